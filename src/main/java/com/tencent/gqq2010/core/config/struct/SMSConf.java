/*
 * Holds a list of value-added SMS service entries, shows a confirm form for the chosen entry,
 * sends its instruction as an SMS and reports the outcome, and saves the entries to SQLite. init
 * fills four built-in entries. active must run before the OK command, since it stores the list
 * index and QQ number that commandAction later uses to fill the ||QQNO|| and ||KEY|| placeholders.
 * The same index travels with the send as the SMS id and is checked against curID in
 * receiveSMSSenderResult. insertTo writes one header row to qq_config plus one row per entry, and
 * loadSubItemData and updateSubItemData read and refresh the entry table.
 */
package com.tencent.gqq2010.core.config.struct;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.core.config.ConfigManager;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.SMSSender;
import com.tencent.gqq2010.utils.SMSSenderListener;
import com.tencent.gqq2010.utils.coreui.Command;
import com.tencent.gqq2010.utils.coreui.CommandListener;
import com.tencent.gqq2010.utils.coreui.ConfigDialog;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.ArrayList;
import java.util.List;

public class SMSConf extends BaseConf implements CommandListener, SMSSenderListener {
    /**
     * 菜单描述的最大长度
     */
    public static final int MAX_MENU_LEN = 6;

    /**
     * Written to both StructType and subStructGroup of the header row by insertTo.
     */
    private static final int SMSCONF = 2;
    /**
     * commandAction compares commands by identity, so forms must be built with these same
     * instances.
     */
    private static final Command CMD_OK_TRY = new Command("确定", 1, 1);
    private static final Command CMD_BACK = new Command("返回", 2, 1);
    /**
     * Placeholders in an instruction; commandAction replaces them with the QQ number and with the
     * hex form of the short key.
     */
    private static final String PARA_QQNO = "||QQNO||";
    private static final String PARA_KEY = "||KEY||";

    /**
     * List index of the entry last passed to active. It is -1 until then, so OK does nothing
     * before an entry is chosen.
     */
    private int curID = -1;
    /**
     * QQ number given to active; only a positive value replaces ||QQNO||.
     */
    private long uin = -1;

    /**
     * 构造函数
     *
     * @param id   系统配置号
     * @param type 配置类型
     */
    public SMSConf(short id, byte type) {
        super(id, type);
    }

    /**
     * 增值码项配置
     *
     * @param id          发给终点的指令编号
     * @param desc        指令项的描述
     * @param instruction 发送的指令
     * @param dest        终点的地址
     * @param helpMsg     指令项的帮助文字
     * @param echoMsg     指令项的回显文字
     * @return 新建的短信配置项
     */
    public SMSStruct newSmsStruct(byte id, String desc, String instruction, String dest, String helpMsg, String echoMsg) {
        // Fields are stored as given, with no null or range checks; the getters map null strings
        // to empty.
        SMSStruct e = new SMSStruct();
        e.businessID = id;
        e.description = desc;
        e.instruction = instruction;
        e.dest = dest;
        e.helpMsg = helpMsg;
        e.echoMsg = echoMsg;

        return e;
    }

    /**
     * 增值码具体服务配置 进入短信菜单
     */
    @Override
    public void init() {
        this.setDefault(true);
        dwSTM = 0xFFFFFFFF;
        dwETM = 0xFFFFFFFF;

        // Clearing first means repeated init calls leave exactly these four entries.
        items.clear();
        // businessID starts at 1, so the entries get IDs 1 to 4 while sitting at list indexes 0 to
        // 3; add relies on this offset.
        byte itemID = 1;
        items.add(newSmsStruct(
                itemID++, "移动在线",
                "83,||QQNO||,||KEY||",
                "10600000",
                "开通超级QQ，不用上网也能让QQ全天自动在线，做手机QQ上的VIP用户。还有金色昵称和金色小手机尊贵标识，最高1.6倍QQ等级加速以及好友上线通知等多项功能特权（10元/月）。确定开通后，按短信提示操作。",
                "发送成功"
        ));
        items.add(newSmsStruct(
                itemID++, "关注该好友",
                "83,||QQNO||,||KEY||",
                "10600000",
                "超级QQ用户享受好友一上线就有短信通知的特权。还能尊享金色昵称、金色小手机尊贵身份，不用上网也能让QQ全天24小时在线，最高1.6倍QQ等级加速等多项功能特权（10元/月）。确定开通后，按短信提示操作。",
                "发送成功"
        ));
        items.add(newSmsStruct(
                itemID++, "自写短信",
                "83,||QQNO||,||KEY||",
                "10600000",
                "开通超级QQ高级版，做手机QQ的VIP，每月可免费用QQ给好友发至少100条短信。还能尊享全天挂QQ、金色昵称、金色小手机尊贵身份、最高1.6倍QQ等级加速等多项功能特权（15元/月）。确定开通后，按短信提示操作。",
                "发送成功"
        ));
        items.add(newSmsStruct(
                itemID++, "开通超级QQ",
                "83,||QQNO||,||KEY||",
                "10600000",
                "开通超级QQ，就可以免费用QQ给好友发短信。还能尊享全天挂QQ、金色昵称、金色小手机尊贵身份、最高1.6倍QQ等级加速等多项功能特权（10元/月）。",
                "发送成功"
        ));
    }

    /**
     * 激活发送短信的动作
     *
     * @param id  发给终点的指令编号
     * @param uin 替换指令中QQ号的号码
     */
    public void active(byte id, long uin) {
        // id here is a list index, not a businessID: id 0 selects the entry with businessID 1.
        // Out-of-range ids are ignored and keep the previous selection.
        if ((id >= 0) && (id < items.size())) {
            curID = id;
            this.uin = uin;

            SMSStruct tmp = (SMSStruct) items.get(id);
            String des = (tmp.description == null) ? "" : tmp.description;
            String instr = (tmp.helpMsg == null) ? "" : tmp.helpMsg;

            // Passes the description and help text to the form together with OK and Back, with
            // this object as the listener that receives the chosen command.
            ConfigManager.showForm(des, instr, this, new Command[]{CMD_OK_TRY, CMD_BACK}, false);
        }
    }

    public String getMenuDesc(byte id) {
        String menu9 = "";
        if ((id >= 0) && (id < items.size())) {
            SMSStruct tmp = (SMSStruct) items.get(id);
            menu9 = (tmp.description == null) ? "" : tmp.description;
            // Example: a seven-character description keeps its first six characters, while
            // "开通超级QQ" is exactly six and is returned whole.
            if (menu9.length() > MAX_MENU_LEN) {
                menu9 = menu9.substring(0, MAX_MENU_LEN);
            }
        }
        return menu9;
    }

    public String getHelpMsg(byte id) {
        String phoneMsg = "";

        if ((id >= 0) && (id < items.size())) {
            SMSStruct tmp = (SMSStruct) items.get(id);
            phoneMsg = (tmp.helpMsg == null) ? "" : tmp.helpMsg;
        }

        return phoneMsg;
    }

    public String getEcho(byte id) {
        String des = "";

        if ((id >= 0) && (id < items.size())) {
            SMSStruct tmp = (SMSStruct) items.get(id);
            des = (tmp.echoMsg == null) ? "" : tmp.echoMsg;
        }

        return des;
    }

    public String getDest(byte id) {
        String des = "";

        if ((id >= 0) && (id < items.size())) {
            SMSStruct tmp = (SMSStruct) items.get(id);
            des = (tmp.dest == null) ? "" : tmp.dest;
        }

        return des;
    }

    public String getInstr(byte id) {
        String des = "";

        if ((id >= 0) && (id < items.size())) {
            SMSStruct tmp = (SMSStruct) items.get(id);
            des = (tmp.instruction == null) ? "" : tmp.instruction;
        }

        return des;
    }

    @Override
    public void removeAll() {
    }

    public void add(Object tmpData) {
        // Maps businessID to a list position by subtracting one, so businessID 3 replaces the
        // entry at index 2. A businessID of 0 or one beyond the list size is dropped, so add can
        // only replace entries and never grows the list.
        int index = ((SMSStruct) tmpData).businessID - 1;
        if ((index >= 0) && (index < items.size())) {
            items.remove(index);
            items.add(index, tmpData);
        }
    }

    @Override
    public void commandAction(Command c, ConfigDialog d) {
        if (c == CMD_BACK) {
            Config.ui.back();
        }

        // Needs a prior active call to have set a valid curID.
        if ((c == CMD_OK_TRY) && (curID >= 0) && (curID < items.size())) {
            SMSStruct tmp = (SMSStruct) items.get(curID);

            SMSSender smsSend = new SMSSender(this);

            String inputMsg = tmp.instruction;

            // Only a positive uin fills ||QQNO||; otherwise the text keeps the token as written.
            if (uin > 0) {
                inputMsg = PkgTools.replace(inputMsg, 0, PARA_QQNO, "" + uin);
            }

            byte[] keyA = Config.qq.getShortKey();
            // The key is substituted only when it is non-empty and the instruction has a ||KEY||
            // token, and only then is the profile sync request sent.
            if ((keyA != null) && (keyA.length > 0) && (inputMsg.indexOf(PARA_KEY) != -1)) {
                String keyStr = PkgTools.toHexStr(keyA);
                inputMsg = PkgTools.replace(inputMsg, PARA_KEY, keyStr);

                Config.qq.sendSynchronizeProfile2SuperQQ();
            }

            // curID is passed as the SMS id so the result callback can tell which entry the send
            // belonged to.
            smsSend.send(tmp.dest, inputMsg, curID);
        }
    }

    @Override
    public void receiveSMSSenderResult(int iResult, int smsID) {
        // Results for any id other than the currently selected entry are ignored, for example a
        // late result that arrives after active has switched to another entry.
        if ((smsID >= 0) && (smsID < items.size())) {
            if (curID == smsID) {
                SMSStruct tmp = (SMSStruct) items.get(smsID);

                String des = (tmp.description == null) ? "" : tmp.description;
                String phoneMsg = (tmp.echoMsg == null) ? "" : tmp.echoMsg;

                // 2 表示发送成功
                if (iResult == 2) {
                    // Both outcomes offer only Back, so a failed send cannot be retried from this
                    // form.
                    ConfigManager.showForm(des, "发送成功", this, new Command[]{CMD_BACK}, false);
                } else {
                    ConfigManager.showForm(des, "发送失败！", this, new Command[]{CMD_BACK}, false);
                }
            }
        }
    }

    /**
     * 辅助设置短信结构
     */
    class SMSStruct implements TableData {
        /**
         * Entry table, separate from the qq_config header table; rows are told apart by the cType
         * of the owning SMSConf.
         */
        public static final String SUBTABLENAME = "qq_config_sms";

        /**
         * Cursor positions matching the CREATE TABLE column order, with _ID at position 0.
         * readFrom reads by these, so adding or reordering columns means updating them.
         */
        public static final int BUSINESSID = 1;
        public static final int DESCRIPTION = 2;
        public static final int INSTRUCTION = 3;
        public static final int DEST = 4;
        public static final int HELPMSG = 5;
        public static final int ECHOMSG = 6;
        public static final int CTYPE = 7;

        byte businessID = 0;
        String instruction = null;
        String description = null;
        String dest = null;
        String helpMsg = null;
        String echoMsg = null;

        @Override
        public void checkStructure(SQLiteDatabase db) {
            // IF NOT EXISTS lets this run before every insert without altering an existing table.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SUBTABLENAME + " (" + "_ID INTEGER PRIMARY KEY autoincrement,"
                    + "businessID INTEGER," + "description TEXT," + "instruction TEXT," + "dest TEXT," + "helpMsg TEXT,"
                    + "echoMsg TEXT," + "cType INTEGER" + ");");
        }

        @Override
        public long insertTo(SQLiteDatabase db) {
            // Makes sure the table exists before inserting, so a first save works on an empty
            // database.
            checkStructure(db);
            ContentValues cv = new ContentValues();

            cv = new ContentValues();
            cv.put("businessID", businessID);
            cv.put("description", description);
            cv.put("instruction", instruction);
            cv.put("dest", dest);
            cv.put("helpMsg", helpMsg);
            cv.put("echoMsg", echoMsg);
            // cType is the enclosing SMSConf's field, since this inner class declares none; it
            // ties the row to its owner for the match in updateSubItemData.
            cv.put("cType", cType);

            // Returns the new row id, or -1 if SQLite rejects the insert.
            return db.insert(SUBTABLENAME, null, cv);
        }

        @Override
        public TableData readFrom(Cursor c) {
            SMSStruct sms = new SMSStruct();

            // cType is not read back; the entry keeps only the six content fields.
            sms.businessID = (byte) c.getShort(BUSINESSID);
            sms.description = (c.getString(DESCRIPTION));
            sms.instruction = (c.getString(INSTRUCTION));
            sms.dest = (c.getString(DEST));
            sms.helpMsg = (c.getString(HELPMSG));
            sms.echoMsg = (c.getString(ECHOMSG));

            return sms;
        }
    }

    @Override
    public long insertTo(SQLiteDatabase db) {
        // Writes the header row first, then each entry into its own table; the method returns 1
        // whatever the inserts report.
        checkStructure(db);
        ContentValues cv = new ContentValues();

        cv = new ContentValues();
        cv.put("wCID", wCID);
        cv.put("dwSEQ", dwSEQ);
        cv.put("dwSTM", dwSTM);
        cv.put("dwETM", dwETM);
        cv.put("StructType", SMSCONF);
        cv.put("cType", this.cType);
        cv.put("subStructGroup", SMSCONF);
        db.insert("qq_config", null, cv);

        for (int i = 0; i < items.size(); i++) {
            TableData each = (TableData) items.get(i);
            each.insertTo(db);
        }

        return 1;
    }

    @Override
    public TableData readFrom(Cursor c) {
        // Builds a new object from the header row alone. Column 5 is skipped, and entries are not
        // loaded here but come from loadSubItemData.
        SMSConf conf = new SMSConf((short) 0, (byte) 0);

        conf.wCID = c.getShort(1);
        conf.dwSEQ = c.getLong(2);
        conf.dwSTM = c.getLong(3);
        conf.dwETM = c.getLong(4);
        conf.cType = (byte) c.getShort(6);
        conf.dwSEQ = c.getLong(2);

        return conf;
    }

    @Override
    public void loadSubItemData() {
        // No selection is passed, so the query is not narrowed to this configuration's cType.
        List<TableData> dataList = SQLiteManager.query(new SMSStruct(), SMSStruct.SUBTABLENAME, null, null, null, null,
                null, null, null);

        // A fresh list replaces items, so entries added by init are discarded and the order
        // follows the query result.
        items = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            items.add(dataList.get(i));
        }
    }

    @Override
    public void updateSubItemData() {
        // Rows are matched by cType and businessID; an item with no matching row is inserted.
        for (int j = 0; j < items.size(); j++) {
            // businessID and cType serve only as match keys and are not rewritten; only the five
            // text fields are.
            SMSStruct data = (SMSStruct) items.get(j);

            ContentValues cv = new ContentValues();
            cv.put("description", data.description);
            cv.put("instruction", data.instruction);
            cv.put("dest", data.dest);
            cv.put("helpMsg", data.helpMsg);
            cv.put("echoMsg", data.echoMsg);

            if (SQLiteManager.update(data, SMSStruct.SUBTABLENAME, cv, "cType=? AND businessID=?", new String[]{
                    "" + SMSConf.this.cType, "" + data.businessID,}) == 0) {
                SQLiteManager.add(data);
            }
        }
    }
}
