/*
 * Keeps a list of icon entries, each tying a QQ number to a description, an image reference and an
 * action string, and saves them to SQLite alongside a header row. init supplies six built-in
 * entries, numbered 9901 to 9906, only when cType is 10. removeAll strips every entry numbered
 * below 9900, so those built-ins are kept while other entries go. getUin and getFaceID read an
 * entry by list index, and add places a new entry next to any existing one with the same number.
 * insertTo, loadSubItemData and updateSubItemData write, read and refresh the entry table keyed by
 * cType and cID.
 */
package com.tencent.gqq2010.core.config.struct;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.ArrayList;
import java.util.List;

public class SpaceConf extends PicAndAdConf {
    /**
     * Stored as both StructType and subStructGroup in the header row.
     */
    private static final int SPACECONF = 3;

    public static final String SUBTABLENAME = "qq_config_space";

    /**
     * Numbers from 9900 up mark built-in entries; removeAll keeps them and removes anything lower.
     */
    public final static int UIN_99XX = 9900;
    public final static int UIN_QQFUN = UIN_99XX + 1;
    public final static int UIN_QZONE = UIN_99XX + 2;
    public final static int UIN_QQMAIL = UIN_99XX + 3;
    public final static int UIN_QQVIP = UIN_99XX + 4;
    public final static int UIN_MY_SUBSCRIPTION = UIN_99XX + 5;
    public final static int UIN_MINI_PAGE = UIN_99XX + 6;

    /**
     * 构造函数
     *
     * @param id   系统配置号
     * @param type 配置类型
     */
    public SpaceConf(short id, byte type) {
        super(id, type);

        // Sets the inherited isPicAndAdConf flag to false for this subclass.
        isPicAndAdConf = false;
    }

    /**
     * 图标配置
     *
     * @param cid    配置项编号
     * @param uin    图标对应的号码
     * @param desc   头像的描述
     * @param imageT 头像存储方式
     * @param addr   头像存在地址
     * @param data   头像数据
     * @param adMsg  头像的短信代码
     * @return 图标配置句柄
     */
    public SpaceStruct newSpaceStruct(long cid, long uin, String desc, byte imageT, String addr, byte[] data, String adMsg) {
        // dwUin and imageType are stored as given; getFaceID later reads imageAddress as a number
        // only when imageType is 2.
        SpaceStruct e = new SpaceStruct();
        e.cID = cid;
        e.description = desc;
        e.imageAddress = addr;
        e.imageData = data;
        e.adStr = adMsg;
        e.dwUin = uin;
        e.imageType = imageT;
        return e;
    }

    /**
     * 默认图标配置
     */
    @Override
    public void init() {
        this.setDefault(true);
        dwSTM = 0xFFFFFFFF;
        dwETM = 0xFFFFFFFF;

        items.clear();
        // Only cType 10 receives defaults; any other type is left with an empty list after the
        // clear above.
        switch (cType) {
            case 10:
                // Each default uses a negative cID (-1 to -6), imageType 2 and a numeric
                // imageAddress. Several action strings carry the ||QQNO|| token, the same
                // placeholder SMSConf fills with a QQ number.
                items.add(newSpaceStruct(-1, UIN_QQFUN, "手机QQ下载频道", (byte) 2, "-4", null, "SUBJECT=&" + "DESC=&" + "RESPCONDITION=AUTO&" + "RESPDESC=&" + "RESPCONTENTTYPES=TMTWAPI&" + "RESPDEST=http://portal.example:8080/forward.jsp?g_q=3%26bid=42&" + "RESPCONTENTS="));
                items.add(newSpaceStruct(-2, UIN_QQVIP, "我的超级QQ", (byte) 2, "-6", null, "SUBJECT=&" + "DESC=&" + "RESPCONDITION=AUTO&" + "RESPDESC=&" + "RESPCONTENTTYPES=TMTWAPI&" + "RESPDEST=http://portal.example:8080/forward.jsp?g_f=750%26g_q=3%26bid=102%26B_UID=||QQNO||"));
                items.add(newSpaceStruct(-3, UIN_QZONE, "我的QQ空间", (byte) 2, "-3", null, "SUBJECT=&" + "DESC=&" + "RESPCONDITION=AUTO&" + "RESPDESC=&" + "RESPCONTENTTYPES=LOCAL&" + "RESPDEST=6&RESPCONTENTS=http://portal.example:8080/forward.jsp?g_q=3%26bid=44%26autoReg=true"
                        + "%26B_UID=||QQNO||"));
                items.add(newSpaceStruct(-4, UIN_QQMAIL, "我的邮箱", (byte) 2, "-5", null, "SUBJECT=&" + "DESC=&" + "RESPCONDITION=AUTO&" + "RESPDESC=&" + "RESPCONTENTTYPES=TMTWAPI&" + "RESPDEST=http://portal.example:8080/forward.jsp?g_q=3%26bid=41%26B_UID=||QQNO||"));
                items.add(newSpaceStruct(-5, UIN_MY_SUBSCRIPTION, "我的订阅", (byte) 2, "-7", null, "SUBJECT=&" + "DESC=&" + "RESPCONDITION=AUTO&" + "RESPDESC=&" + "RESPCONTENTTYPES=TMTWAPI&" + "RESPDEST=http://portal.example:8080/forward.jsp?bid=105%26g_q=3"));
                items.add(newSpaceStruct(-6, UIN_MINI_PAGE, "迷你新闻首页", (byte) 2, "-8", null, "SUBJECT=&" + "DESC=&" + "RESPCONDITION=AUTO&" + "RESPDESC=&" + "RESPCONTENTTYPES=TMTWAPI&" + "RESPDEST=http://portal.example:8080/forward.jsp?bid=6%26g_q=3"));
                break;
            default:
                break;
        }
    }

    public long getUin(int index) {
        long uin = 0;

        // An out-of-range index gives 0, which is below every built-in number.
        if ((index >= 0) && (index < items.size())) {
            SpaceStruct tmpItm = (SpaceStruct) items.get(index);
            uin = tmpItm.dwUin;
        }

        return uin;
    }

    public short getFaceID(int index) {
        short faceID = -1;

        if ((index >= 0) && (index < items.size())) {
            SpaceStruct tmpItm = (SpaceStruct) items.get(index);
            // Only imageType 2 keeps a face number in imageAddress; for the built-ins, "-4" parses
            // to -4. Any other type, or a null or non-numeric address, leaves -1.
            if (tmpItm.imageType == 2) {
                try {
                    faceID = Short.parseShort(tmpItm.imageAddress);
                } catch (Exception e) {
                }
            }
        }

        return faceID;
    }

    /* 删除所有的表项 */
    @Override
    public void removeAll() {
        // Walks backwards so removing an entry does not shift the indexes still to be visited.
        // Example: with numbers [9901, 12345, 9903], only index 1 is removed.
        for (int i = items.size() - 1; i >= 0; i--) {
            SpaceStruct tmpItm = (SpaceStruct) items.get(i);
            if (tmpItm.dwUin < UIN_99XX) {
                items.remove(i);
            }
        }
    }

    /* 加入 */
    public void add(Object tmpData) {
        // Inserts before the first entry with the same number rather than replacing it: with
        // numbers [9901, 9902], adding 9902 gives [9901, new 9902, old 9902]. With no match the
        // entry is appended.
        long tmpUin = ((SpaceStruct) tmpData).dwUin;
        for (int i = 0; i < items.size(); i++) {
            SpaceStruct tmpItm = (SpaceStruct) items.get(i);
            if (tmpItm.dwUin == tmpUin) {
                items.add(i, tmpData);

                return;
            }
        }

        items.add(tmpData);
    }

    /**
     * 图标配置的序列化写操作
     *
     * @param db 数据库句柄
     * @return 固定返回1
     */
    @Override
    public long insertTo(SQLiteDatabase db) {
        // Writes the header row first, then each entry through its own insertTo; returns 1
        // regardless of the insert results.
        checkStructure(db);
        ContentValues cv = new ContentValues();

        cv = new ContentValues();
        cv.put("wCID", wCID);
        cv.put("dwSEQ", dwSEQ);
        cv.put("dwSTM", dwSTM);
        cv.put("dwETM", dwETM);
        cv.put("StructType", SPACECONF);
        cv.put("cType", this.cType);
        cv.put("subStructGroup", SPACECONF);
        db.insert("qq_config", null, cv);

        for (int i = 0; i < items.size(); i++) {
            TableData each = (TableData) items.get(i);
            each.insertTo(db);
        }

        return 1;
    }

    @Override
    public TableData readFrom(Cursor c) {
        // Only header fields are read. Column 5 is skipped, and entries come later from
        // loadSubItemData.
        SpaceConf conf = new SpaceConf((short) 0, (byte) 0);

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
        // No selection is passed, so rows are not narrowed by this object's cType.
        List<TableData> dataList = SQLiteManager.query(new SpaceStruct(), SUBTABLENAME, null, null, null, null, null,
                null, null);

        // Replaces the list, dropping any defaults from init; the order follows the query.
        items = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            items.add(dataList.get(i));
        }
    }

    @Override
    public void updateSubItemData() {
        // Rows are matched by cType and cID; an item with no matching row is inserted.
        for (int j = 0; j < items.size(); j++) {
            // cID and cType serve only to match and are not rewritten, while dwUin and the image
            // fields are.
            SpaceStruct data = (SpaceStruct) items.get(j);

            ContentValues cv = new ContentValues();
            cv.put("description", data.description);
            cv.put("imageType", data.imageType);
            cv.put("imageAddress", data.imageAddress);
            cv.put("adStr", data.adStr);
            cv.put("imageData", data.imageData);
            cv.put("dwUin", data.dwUin);

            if (SQLiteManager.update(data, SUBTABLENAME, cv, "cType=? AND cID=?", new String[]{"" + SpaceConf.this.cType,
                    "" + data.cID,}) == 0) {
                SQLiteManager.add(data);
            }
        }

    }

    /**
     * 图标信息的数据类
     */
    class SpaceStruct extends PicStruct {
        /**
         * Cursor positions matching the column order in checkStructure, with _ID at 0; readFrom
         * depends on this order.
         */
        public static final int DWUIN = 1;
        public static final int CID = 2;
        public static final int DESCRIPTION = 3;
        public static final int IMAGETYPE = 4;
        public static final int IMAGEADDRESS = 5;
        public static final int ADSTR = 6;
        public static final int IMAGEDATA = 7;
        public static final int CTYPE = 8;

        /**
         * QQ number of the entry; removeAll keeps values from 9900 up.
         */
        protected long dwUin = 0;

        @Override
        public void checkStructure(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SUBTABLENAME + " (" + "_ID INTEGER PRIMARY KEY autoincrement,"
                    + "dwUin INTEGER," + "cID INTEGER," + "description TEXT," + "imageType INTEGER," + "imageAddress TEXT," + "adStr TEXT,"
                    + "imageData BLOB," + "cType INTEGER" + ");");
        }

        @Override
        public long insertTo(SQLiteDatabase db) {
            checkStructure(db);

            ContentValues cv = new ContentValues();

            cv = new ContentValues();
            cv.put("cID", cID);
            cv.put("description", description);
            cv.put("imageType", imageType);
            cv.put("imageAddress", imageAddress);
            cv.put("adStr", adStr);
            cv.put("imageData", imageData);
            cv.put("dwUin", dwUin);
            // Stamps the owning SpaceConf's cType, which updateSubItemData uses to find this row
            // again.
            cv.put("cType", SpaceConf.this.cType);

            return db.insert(SUBTABLENAME, null, cv);
        }

        @Override
        public TableData readFrom(Cursor c) {
            SpaceStruct space = new SpaceStruct();

            space.cID = c.getLong(CID);
            space.description = c.getString(DESCRIPTION);
            space.imageType = (byte) c.getShort(IMAGETYPE);
            space.imageAddress = c.getString(IMAGEADDRESS);
            space.adStr = c.getString(ADSTR);
            space.imageData = c.getBlob(IMAGEDATA);
            // cType is not read back into the entry.
            space.dwUin = c.getLong(DWUIN);

            return space;
        }
    }
}
