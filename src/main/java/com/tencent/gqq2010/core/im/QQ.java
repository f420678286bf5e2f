/*
 * Acts as the central facade of the client core: each constructor fills a set of static fields
 * with controllers, user data, global settings and a CommEngine bound to the message and network
 * controllers, and nearly every public method hands its work to one of them. run() drives a single
 * low-priority timer thread that calls each controller's onTimer roughly every 500 ms while the
 * loop is not paused, and switches to the energy-save controller alone when that mode is on. The
 * usual order is to construct, call start() with UI handlers, then login() or refreshList();
 * stopLogin(), pauseQQ() and destroy() end the loop. Every collaborator is static, so a newly
 * constructed instance replaces the controllers seen by every caller, while userData and
 * globalSettings are created only once and survive. save() and restoreState() carry unread-message
 * counts across an Android Bundle.
 */
package com.tencent.gqq2010.core.im;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.gqq2010.core.comm.CommEngine;
import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.core.im.util.VectorUtil;
import com.tencent.gqq2010.data.CollectiveDataManager;
import com.tencent.gqq2010.data.RmsSeed;
import com.tencent.gqq2010.net.HttpCommunicator;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.q1.SendRevFileHandler;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public class QQ implements Runnable {
    /**
     * Public table of region names; a name's position in the array is its code, so reordering
     * entries changes the meaning of any stored index.
     */
    public final static String[] PROVICE_CODE = { "江苏", "湖南", "广东",
            "四川", "辽宁", "湖北", "浙江", "河南", "河北", "北京", "吉林", "黑龙江", "安徽",
            "山东", "福建", "重庆", "上海", "江西", "陕西", "天津", "广西", "内蒙", "山西",
            "贵州", "云南", "香港", "新疆", "甘肃", "海南", "宁夏", "青海", "澳门", "台湾",
            "西藏" };

    // 客户端类型编码，值由外部提供
    private static String clientCode = "";

    /**
     * Device identifier loaded or generated once per construction by getRMSGUID and exposed to the
     * package through getGuid.
     */
    private static String guid = "";

    /**
     * Static and overwritten by each constructor, so the most recently built instance decides it
     * for the whole process.
     */
    public static boolean WITH_FILE_TRANSFER = true;

    // 文件传输单元的ID
    private static final int UNITID_FILETRANS = 32760;

    // 设置对象
    // 可以定义声音、震动、离线自动回复等项值
    public static final int CLIENT_SETTING_SOUND = 0;
    /**
     * These setting IDs are keys into globalSettings.getSettingByID and setSettingByID;
     * getClientSettings and setClientSettings pass them through unchanged.
     */
    public static final int CLIENT_SETTING_VIBRATE = 1;
    public static final int CLIENT_SETTING_SKIN = 2;
    public static final int CLIENT_SETTING_USER1 = 3;
    public static final int CLIENT_SETTING_USER2 = 4;
    public static final int CLIENT_SETTING_FILE = 5;

    // 离线自动回复相关项
    public static final int CLIENT_TEXT_SETTING_OFFLINE_AUTO_REPLY = 6;
    public static final int CLIENT_TEXT_SETTING_SHOTCUT_REPLY = 7;
    // 横竖屏
    public static final int CLIENT_SETTING_ORIENTATION = 8;
    // 触屏震动
    public static final int CLIENT_SETTING_TOUCH_VIBRATE = 9;

    /**
     * OPEN is 0 and CLOSE is 1, so getClientSettingsBoolean reports true exactly when a setting
     * holds SETTING_VALUE_OPEN.
     */
    public static final short SETTING_VALUE_OPEN = 0x0000;
    public static final short SETTING_VALUE_CLOSE = 0x0001;

    // 登录时使用的各种标志
    public static final short LOGIN_PARAM_VALID = 0x0;
    /**
     * Single-bit login flags that are ORed together into one short by getUserSetting and
     * clearUserLoginInfo and tested with a bitwise AND in initCoreOfflineMode; each needs a
     * distinct bit for the others to stay readable.
     */
    public static final short LOGIN_STATUS_IGNORE_QGROUP_MSG = 0x0001;
    public static final short LOGIN_STATUS_INVISIBLE = 0x0002;
    public static final short LOGIN_STATUS_SAVE_PASSWORD = 0x0004;
    public static final short LOGIN_STATUS_SET_DEFAULT_ACCOUNT = 0x0200;
    public static final short LOGIN_STATUS_QUIET = 0x0008;
    public static final short LOGIN_STATUS_VIBRATE = 0x0010;
    public static final short LOGIN_STATUS_PHONIC_PIC = 0x0020;
    public static final short LOGIN_STATUS_MAIL = 0x0040;
    public static final short LOGIN_STATUS_QZONE = 0x0080;
    public static final short LOGIN_STATUS_BUDDY_LOGIN = 0x0100;
    public static final short LOGIN_STATUS_AUTO_LOGIN = 0x0400;

    // 登录失败原因
    // -1代表是qq号码无效
    public static final short LOGIN_ERROR_INVALID_QQ_NUM = -1;
    // -2代表是密码无效
    public static final short LOGIN_ERROR_INVALID_PASSWORD = -2;
    // -3代表取config文件错误
    public static final short LOGIN_ERROR_GET_CONFIG = -3;

    // 邮件子命令
    public static final byte SUB_CMD_MAIL_NUM = 1;
    public static final byte SUB_CMD_MAIL_SUM = 2;
    /**
     * All collaborators are static: they are shared by every QQ instance and are replaced
     * wholesale when another instance is constructed.
     */
    protected static UserData userData;
    protected static BuddyController buddyController;
    protected static BuddyAssistantController buddyAssistantController;
    protected static SelfInfoController selfInfoController;
    protected static GroupInfoController groupInfoController;
    protected static MsgController msgController;
    protected static LoginController loginController;
    protected static NetController netController;
    protected static QGroupInfoController qgroupInfoController;
    protected static EnergySaveController energySaveController;
    protected static LiteLoginController liteLoginController;
    protected static OffLineFileControllerPool offLineFileControllerPool;
    protected static SendRevFileHandler srfHandler;

    /**
     * Built in the constructors from msgController and netController; setConfig(Config)
     * dereferences it, so it must exist before that static setter is called.
     */
    protected static CommEngine commEngine;

    public static Config config;
    public static GlobalData globalSettings;

    protected static BasicEventHandler basicUI;
    protected static SmsValidateCodeEventHandler smsValidateUI;

    protected static GroupEventHandler groupUI;

    /**
     * Starts true, so the timer loop is off until startQQThread clears it; writing true makes
     * run() leave its loop after the current pass.
     */
    private static boolean isQQPaused = true;
    /**
     * Zero-length array that serves only as a shared monitor object.
     */
    public static int[] loginLock = new int[0];
    // 是否是在线调试模式
    private static boolean onlineDebugMode = false;

    /**
     * Android context supplied through setContext and shared statically with the rest of the core.
     */
    private static Context uiContext;
    // 缓存在线好友列表
    private Vector<BuddyRecord> onlineBuddy = new Vector<BuddyRecord>();
    // 缓存群列表
    private Vector QGroupBuddy = new Vector();

    /**
     * Thread running run(); startQQThread replaces it and destroy sets it to null.
     */
    private Thread QQTimer = null;
    /**
     * Monitor used only for the timed wait between timer passes.
     */
    private int[] lock = new int[0];
    /**
     * Held by run() for the whole life of its loop, so a second thread started on this instance
     * blocks until the first loop ends.
     */
    private Object qqLock = new Object();
    private boolean isExiting = false;

    /**
     * globalSettings and userData are created only when still null, so settings and user state
     * loaded by an earlier instance are kept, while every controller is recreated and commEngine
     * is rebuilt over the new message and network controllers.
     */
    QQ(String clientCode, boolean withFileTrans) {
        QQ.clientCode = clientCode;
        QQ.guid = getRMSGUID();
        QQ.WITH_FILE_TRANSFER = withFileTrans;

        if (globalSettings == null) {
            globalSettings = new GlobalData();
        }
        if (userData == null) {
            userData = new UserData();
        }
        msgController = new MsgController();
        buddyController = new BuddyController();
        selfInfoController = new SelfInfoController();
        buddyAssistantController = new BuddyAssistantController();
        groupInfoController = new GroupInfoController();
        loginController = new LoginController();
        netController = new NetController();
        qgroupInfoController = new QGroupInfoController();
        energySaveController = new EnergySaveController();
        liteLoginController = new LiteLoginController();
        offLineFileControllerPool = OffLineFileControllerPool.getInstance();
        srfHandler = SendRevFileHandler.getInstance();
        commEngine = new CommEngine(msgController, netController);
    }

    /**
     * Same wiring as the two-argument constructor, but it stores the config and registers this
     * instance with it before the controllers exist, then passes the config to the new commEngine
     * once that engine is created.
     */
    QQ(String clientCode, boolean withFileTrans, Config config) {
        QQ.clientCode = clientCode;
        QQ.guid = getRMSGUID();
        QQ.WITH_FILE_TRANSFER = withFileTrans;
        QQ.config = config;
        QQ.config.setCore(this);

        if (globalSettings == null) {
            globalSettings = new GlobalData();
        }
        if (userData == null) {
            userData = new UserData();
        }
        msgController = new MsgController();
        buddyController = new BuddyController();
        selfInfoController = new SelfInfoController();
        buddyAssistantController = new BuddyAssistantController();
        groupInfoController = new GroupInfoController();
        loginController = new LoginController();
        netController = new NetController();
        qgroupInfoController = new QGroupInfoController();
        energySaveController = new EnergySaveController();
        liteLoginController = new LiteLoginController();
        offLineFileControllerPool = OffLineFileControllerPool.getInstance();
        srfHandler = SendRevFileHandler.getInstance();
        commEngine = new CommEngine(msgController, netController);
        commEngine.setConfig(QQ.config);
    }

    /**
     * Reads the raw short for nSetting and maps 0, which is SETTING_VALUE_OPEN, to true and every
     * other value, including CLOSE (1), to false.
     */
    public boolean getClientSettingsBoolean(int nSetting) {
        short tmp = globalSettings.getSettingByID(nSetting);
        if (tmp == 0)
            return true;
        else
            return false;
    }

    /**
     * Only the file-transfer unit ID yields the engine; any other ID returns null.
     */
    public CommEngine getCommEngine(int unitId) {
        if (unitId == UNITID_FILETRANS)
            return commEngine;
        else
            return null;
    }

    public static void setBasicEventHandler(BasicEventHandler eventBasicUI) {
        basicUI = eventBasicUI;
    }

    public static void setSmsValidateEventHandler(
            SmsValidateCodeEventHandler eventSmsUI) {
        smsValidateUI = eventSmsUI;
    }

    public static void setGroupEventHandler(GroupEventHandler eventGroupUI) {
        groupUI = eventGroupUI;
    }

    /**
     * Timer loop body: each pass calls the offline-file pool first, then either every regular
     * controller or, while energy saving is on, only the energy-save controller. The lite-login
     * timer runs only while that mode is active. Any exception ends the loop silently, and the
     * thread exits.
     */
    public void run() {
        synchronized (qqLock) {
            try {
                // The loop condition is checked once per pass, so pausing takes effect only after
                // the current onTimer calls and the wait finish.
                while (!isQQPaused) {
                    // This runs even in energy-save mode, so file transfers keep advancing while
                    // the other controllers are idle.
                    offLineFileControllerPool.onTimer();
                    if (!energySaveController.isEnergySaveOn()) {
                        loginController.onTimer();
                        buddyController.onTimer();
                        netController.onTimer();
                        groupInfoController.onTimer();
                        qgroupInfoController.onTimer();
                        buddyAssistantController.onTimer();
                        selfInfoController.onTimer();
                        if (liteLoginController.isLiteLoginOn()) {
                            liteLoginController.onTimer();
                        }
                    } else {
                        energySaveController.onTimer();
                    }

                    // Waits up to 500 ms between passes; an interrupt only cuts that wait short
                    // and the loop carries on while not paused.
                    synchronized (lock) {
                        try {
                            lock.wait(500);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null handler is replaced with the default implementation, so basicUI and groupUI are
     * non-null after this call; the SMS validation handler is not touched here.
     */
    public void start(BasicEventHandler eventBasicUI,
                      GroupEventHandler eventGroupUI) {
        BasicEventHandler eventUI = eventBasicUI;
        if (eventUI == null) {
            eventUI = new DefaultBasicUI();
        }
        GroupEventHandler eventGUI = eventGroupUI;
        if (eventGUI == null) {
            eventGUI = new DefaultGroupUI();
        }
        setGroupEventHandler(eventGUI);
        setBasicEventHandler(eventUI);
        startQQThread();
    }

    /**
     * Starts a fresh low-priority thread when none exists or the previous one has died. Otherwise
     * it waits up to 3 s for the old thread, interrupts it and starts another. Because run() holds
     * qqLock, the replacement cannot enter its loop until the old one returns.
     */
    private void startQQThread() {
        if (QQTimer == null
                || (QQTimer != null && (!QQTimer.isAlive()))) {
            // The paused flag must be cleared before start(), or the new thread would see it still
            // set and exit at once.
            isQQPaused = false;
            QQTimer = new Thread(this);
            QQTimer.setPriority(Thread.MIN_PRIORITY);
            QQTimer.start();
        } else {
            if (QQTimer != null) {
                try {
                    QQTimer.join(3000);
                    QQTimer.interrupt();
                    QQTimer = null;
                } catch (Exception e) {
                }
                isQQPaused = false;
                QQTimer = new Thread(this);
                QQTimer.setPriority(Thread.MIN_PRIORITY);
                QQTimer.start();
            }
        }
    }

    public void refreshBuddyView() {
        buddyController.buildBuddyView();
    }

    /**
     * Reloads the lists and computes login options from the current online state. If the loop is
     * paused, it restarts the thread, saves and clears the network runtime state and begins a
     * fresh login. If the loop is running, it logs out instead. In both cases, unread markers are
     * cleared at the end.
     */
    public void refreshList() {
        userData.refreshList();

        loginController.setLoginOptions(getSelfOnlineState());
        if (isQQPaused) {
            startQQThread();
            netController.saveRuntimeInfo();
            netController.clearRuntimeState();

            loginController.startLogin();
        } else {
            netController.logout(true);
        }
        msgController.clearAllUnReadedMsgBuddy(0);
    }

    /**
     * Sets the pause flag and waits up to 2 s for the loop to notice it, then drops the thread
     * reference even if the thread is still running.
     */
    public void destroy() {
        if (QQTimer != null) {
            isQQPaused = true;
            try {
                QQTimer.join(2000);
            } catch (InterruptedException ex) {
            }
            QQTimer = null;
        }
    }

    /***
     * 停止登录计时器和节能模式，并登出
     */
    public void stop() {
        // The login timer is stopped first, so it cannot start another attempt during the logout
        // that follows.
        loginController.stopTimer();
        energySaveController.stopEnergySave();
        netController.logout(false);
    }

    /**
     * Stops the login and any lite login, then pauses the loop, so run() exits after its current
     * pass.
     */
    public void stopLogin() {
        loginController.stopLogin();
        if (liteLoginController != null && liteLoginController.isLiteLoginOn()) {
            liteLoginController.stopliteLogin();
        }
        pauseQQ();
    }

    public static void pauseQQ() {
        isQQPaused = true;
    }

    public static boolean isQQRunning() {
        return !isQQPaused;
    }

    /**
     * Accepts numbers from 10001 to 4294967294; the upper bound is one less than the largest
     * unsigned 32-bit value, 4294967295. For example, 10000 returns false and 10001 returns true.
     */
    public static boolean isValidQQNum(long qqNum) {
        if (qqNum <= 10000) {
            return false;
        } else {
            return qqNum <= 4294967294L;
        }
    }

    public boolean clearLoginInfoByUin(long uin) {
        return userData.clearLoginInfoByUin(uin);
    }

    private boolean hasDefaultUser() {
        return globalSettings.getDefaultUserUin() > 0;
    }

    /**
     * Returns {uin as decimal text, password} for the saved default user, or null when
     * globalSettings has no default uin above 0 or userData cannot supply the saved record.
     */
    public String[] getDefaultUser() {
        if (!hasDefaultUser()) {
            return null;
        } else {
            long[] uins = null;
            String[] pwds = null;
            int[] userSettings = null;
            byte[] genders = null;
            byte[][] faceDatas = null;
            String[] headName = null;
            // One-element arrays act as output parameters that getSavedUser fills; only the uin
            // and password slots are used afterwards.
            uins = new long[1];
            pwds = new String[1];
            userSettings = new int[1];
            genders = new byte[1];
            faceDatas = new byte[1][];
            headName = new String[1];
            boolean isSucc = userData.getSavedUser(uins, pwds, userSettings, genders, faceDatas,
                    headName);
            if (!isSucc) {
                return null;
            }
            return new String[]{uins[0] + "", pwds[0]};
        }
    }

    public void setDefaultUser(long uin, String sPwd, String gui) {
        userData.setDefaultUserInfo(uin, sPwd, gui);
    }

    public void clearDefaultUserInfo() {
        userData.clearDefaultUserInfo();
    }

    public boolean getSelfQuietHint() {
        return userData.getSelfQuietHint();
    }

    public boolean getSelfVibrateHint() {
        return userData.getSelfVibrateHint();
    }

    /**
     * Before login completes, this reports the fixed value 20 in place of the stored status.
     */
    public short getSelfOnlineState() {
        if (isLoginFinished()) {
            return userData.getCurrentStatus();
        } else {
            return (short) 20;
        }
    }

    /**
     * Falls back to the uin in decimal when the nickname is null or empty, so the result is never
     * empty for a uin that is set.
     */
    public String getSelfName() {
        String nick = userData.getSelfNick();
        if (nick == null || nick.length() == 0) {
            nick = userData.getSelfUin() + "";
        }
        return nick;
    }

    public int getSelfFace() {
        return userData.getSelfFace();
    }

    public boolean getSavingMode() {
        return userData.getSavingMode();
    }

    public void setSavingMode(boolean bSaving) {
        userData.setSavingMode(bSaving);
    }

    public boolean getDormancyMode() {
        return userData.getDormancyMode();
    }

    public void setDormancyMode(boolean bDormancy) {
        userData.setDormancyMode(bDormancy);
    }

    /**
     * The hint is written in two places: the CLIENT_SETTING_FILE slot in globalSettings (OPEN for
     * true, CLOSE for false) and the per-user flag in userData.
     */
    public void setSelfPhonicPicHint(boolean isSelfPhonicPicHint) {
        setClientSettings(CLIENT_SETTING_FILE,
                isSelfPhonicPicHint ? SETTING_VALUE_OPEN : SETTING_VALUE_CLOSE);
        userData.setSelfPhonicPicHint(isSelfPhonicPicHint);
    }

    public void setSelfMailHint(boolean isMailHint) {
        userData.setSelfMailHint(isMailHint);
    }

    public void setSelfQuietHint(boolean isSelfQuietHint) {
        userData.setSelfQuietHint(isSelfQuietHint);
    }

    public void setSelfVibrateHint(boolean isSelfVibrateHint) {
        userData.setSelfVibrateHint(isSelfVibrateHint);
    }

    public void setSelfQzoneHint(boolean isSelfQzoneHint) {
        userData.setSelfQzoneHint(isSelfQzoneHint);
    }

    public void setSelfAutoLogin(boolean isAutoLogin) {
        userData.setAutoFlag(isAutoLogin);
    }

    public void setSelfBuddyLoginHint(boolean isBuddyLogin) {
        userData.setSelfBuddyLoginHint(isBuddyLogin);
    }

    public void setGroupMask(boolean on) {
        loginController.setGroupMask(on);
    }

    public byte getSelfGender() {
        return userData.getSelfGender();
    }

    public byte[] getCustomFace() {
        return userData.getCustomFace();
    }

    public RedundantBuddyInfo getSelfDetails4Chatroom() {
        return userData.getSelfDetails();
    }

    public RedundantBuddyInfo getSelfDetails() {
        return selfInfoController.getDetails();
    }

    public void changeSelfOffInfo() {
        selfInfoController.changeSelfOffInfo();
    }

    public void changeSelfOffInfo(String offlineInfo) {
        selfInfoController.changeSelfOffInfo(offlineInfo);
    }

    public boolean isLoginFinished() {
        return loginController.isLoginFinished();
    }

    /**
     * Packs the boolean options into one bit set. For example, forceStatus, invisibleState 40 and
     * isSaving give 0x0008 | 0x0002 | 0x0004 = 0x000E. The SET_DEFAULT_ACCOUNT bit is never set
     * here.
     */
    static int getUserSetting(short invisibleState, boolean isSaving,
                              boolean isAutoLogin, boolean uncommission, boolean bVibrate,
                              boolean bVoice, boolean mailReminder, boolean blogReminder,
                              boolean buddyReminder, boolean forceStatus) {

        short state = 0;
        if (forceStatus) {
            state |= LOGIN_STATUS_QUIET;
        }

        // Only the exact state value 40 turns on the invisible bit; any other value leaves it
        // clear.
        if (invisibleState == 40) {
            state |= LOGIN_STATUS_INVISIBLE;
        }
        if (isSaving) {
            state |= LOGIN_STATUS_SAVE_PASSWORD;
        }
        if (isAutoLogin) {
            state |= LOGIN_STATUS_AUTO_LOGIN;
        }
        if (uncommission) {
            state |= LOGIN_STATUS_IGNORE_QGROUP_MSG;
        }
        if (bVibrate) {
            state |= LOGIN_STATUS_VIBRATE;
        }
        if (bVoice) {
            state |= LOGIN_STATUS_PHONIC_PIC;
        }
        if (mailReminder) {
            state |= LOGIN_STATUS_MAIL;
        }
        if (blogReminder) {
            state |= LOGIN_STATUS_QZONE;
        }
        if (buddyReminder) {
            state |= LOGIN_STATUS_BUDDY_LOGIN;
        }
        return state;
    }

    public Vector getBuddyView() {
        return buddyController.getBuddyView();
    }

    /**
     * When the uin differs from the one in userData, the current uin is switched, user data is
     * reset to defaults and the account-sensitive controllers are told before the login begins;
     * logging in again with the same uin keeps existing data.
     */
    public int login(long username, String password, short loginState) {
        if (username != userData.getSelfUin()) {
            globalSettings.setCurrentUin(username);
            initUserData();
            onAccountChanged();
        }
        return loginController.startLogin(username, password, loginState);
    }

    private void onAccountChanged() {
        buddyAssistantController.onAccountChanged();
        buddyController.onAccountChanged();
        msgController.onAccountChanged();
        qgroupInfoController.onAccountChanged();
    }

    public void initUserData() {
        userData.initDefault();
    }

    /**
     * Accepts only the states 10, 20, 30 and 40. It returns -1 for any other value and -2 when the
     * state equals the current one, without sending anything. Otherwise the change is sent first,
     * then stored locally, and the new state is returned.
     */
    public short changeUserState(short newState) {
        if (newState == 30
                || newState == 40
                || newState == 20
                || newState == 10) {
            short oldState = userData.getCurrentStatus();
            if (newState == oldState) {
                return (short) -2; // 新状态与旧的相同，不作任何操作
            }
            selfInfoController.changeSelfState(newState);
            userData.setCurrentStatus(newState);
            return newState;
        } else {
            return -1; // 错误参数
        }
    }

    /**
     * Indexes 16 and above yield null; group names live in a 16-slot table.
     */
    public String getGroupName(int nIndex) {
        if (nIndex >= 16) {
            return null;
        }
        return userData.getGroupNameById(nIndex);
    }

    /**
     * Returns -1 for an index of 16 or more, otherwise the member count held in that slot.
     */
    public int getGroupUinNum(int nIndex) {
        if (nIndex >= 16) {
            return -1;
        }
        return userData.getGroupUinNum()[nIndex];
    }

    public void SendGetGroupInfo() {
        groupInfoController.startGroupInfoTimer();
    }

    /**
     * Makes two passes over slots 1 to 15 (slot 0 is skipped): the first counts the used slots to
     * size the array, and the second copies their group numbers in slot order. A slot is used when
     * its name is non-empty or its member count is non-zero. For example, if slots 2 and 5 are
     * used, the result is {groupNo[2], groupNo[5]}. Null is returned when no slot is used.
     */
    public int[] getGroupID() {
        int nGroupNum = 0;
        int[] nGroupID = null;
        for (int i = 1; i < 16; i++) {
            if (userData.getGroupName()[i].length() != 0
                    || userData.getGroupUinNum()[i] != 0) {
                nGroupNum++;
            }
        }
        if (nGroupNum != 0) {
            nGroupID = new int[nGroupNum];
            int j = 0;
            for (int i = 1; i < 16; i++) {
                if (userData.getGroupName()[i].length() != 0
                        || userData.getGroupUinNum()[i] != 0)
                    nGroupID[j++] = userData.getGroupNo()[i];
            }
            return nGroupID;
        } else
            return null;
    }

    // 获得组的顺序
    public int[] getGroupSeq() {
        // Uses the same two-pass slot scan as getGroupID, but collects each used slot's sequence
        // value, so the two arrays line up index by index.
        int nGroupNum = 0;
        int[] nGroupSeq = null;
        for (int i = 1; i < 16; i++) {
            if (userData.getGroupName()[i].length() != 0
                    || userData.getGroupUinNum()[i] != 0) {
                nGroupNum++;
            }
        }
        if (nGroupNum != 0) {
            nGroupSeq = new int[nGroupNum];
            int j = 0;
            for (int i = 1; i < 16; i++) {
                if (userData.getGroupName()[i].length() != 0
                        || userData.getGroupUinNum()[i] != 0)
                    nGroupSeq[j++] = userData.getGroupSeq()[i];
            }
            return nGroupSeq;
        } else
            return null;
    }

    public CommonBuddyRecord firstUserHaveLastMsg() {
        return msgController.firstUserHaveLastMsg();
    }


    /**
     * Returns null for a null buddy. The user's own uin is routed to the self-info controller; any
     * other uin goes to the assistant controller's details for an existing buddy.
     */
    public RedundantBuddyInfo getBuddyDetails(BuddyRecord buddy) {
        if (buddy == null) {
            return null;
        }
        if (buddy.getUin() == userData.getSelfUin()) {
            return getSelfDetails();
        } else {
            return buddyAssistantController.getDetailsForExistBuddy(buddy);
        }
    }

    public void getBuddyInfoLv1(BuddyRecord buddy) {
        if (buddy == null) {
            return;
        }
        if (buddy.getUin() == userData.getSelfUin()) {
            getSelfDetails();
        } else {
            buddyAssistantController.getLv1DetalsForExistBuddy(buddy);
        }

    }

    public void sendMessage(BuddyRecord dest, MsgRecord msg) {
        msgController.sendMsg(dest, msg);
    }

    public short removeBuddy(BuddyRecord dest) {
        return buddyAssistantController.removeBuddy(dest);
    }

    public void clearUserAllHistory() {
        userData.clearUserAllHistory();
    }

    public void clearServerHistory() {
        userData.clearServerHistory();
    }

    public void addToBlack(BuddyRecord record) {
        buddyAssistantController.addToBlack(record);
    }

    public void fingerByCondition(short cOnlineOpt, short cGender,
                                  short cContactOpt, boolean bOnlyShowMobile) {
        buddyAssistantController.fingerByCondition(cOnlineOpt, cGender,
                cContactOpt, bOnlyShowMobile);
    }

    public void fingerByNick(String sNick) {
        buddyAssistantController.fingerByNick(sNick);
    }

    public short addBuddyByUin(long uin) {
        return buddyAssistantController.fingerByNumber(uin);
    }

    public void addGroup(String newGroupName) {
        groupInfoController.addGroup(newGroupName);
    }

    public void modGroupName(int num, String name) {
        groupInfoController.modGroupName(num, name);
    }

    public void delGroup(int groupNo) {
        groupInfoController.delGroup(groupNo);
    }

    public void modGroupSeq(int nGroupNum, int[] nGroupNo, int[] nGroupSeq) {
        groupInfoController.modGroupSeq(nGroupNum, nGroupNo, nGroupSeq);
    }

    public void sendAuthRequest(long uin, String msg) {
        buddyAssistantController.sendAuthRequest(uin, msg);
    }

    public void acceptAuthRequest(long uin) {
        buddyAssistantController.acceptAuthRequest(uin);
    }

    public void sendUpdateProfile(long time) {
        msgController.sendUpdateProfile(time);

    }

    public void sendSynchronizeProfile2SuperQQ() {
        commEngine.sendSynchronizeProfile(System.currentTimeMillis(),
                msgController);
    }

    public void updateSelfInfo() {
        selfInfoController.startSelfInfoTimer(false);
    }

    public void denyAuthRequest(long uin, String reason) {
        buddyAssistantController.denyAuthRequest(uin, reason);
    }

    /**
     * A null destination returns -1 without calling the controller.
     */
    public short changeBuddyMemo(BuddyRecord dest, String newMemo) {
        return dest != null ? buddyAssistantController.changeBuddyMemo(dest,
                newMemo) : -1;
    }

    public void setCurrentOfflineAutoReply(String autoReply) {
        msgController.setCurAutoReply(autoReply);
    }

    public short getClientSettings(int nSettingType) {
        return globalSettings.getSettingByID(nSettingType);
    }

    public Vector getPreText(int type) {
        return globalSettings.getPreText(type);
    }

    public void setPreText(int type, Vector buffer) {
        globalSettings.savePreText(type, buffer);
    }

    /**
     * Turns off password saving, then rebuilds the login flags from stored preferences: quiet when
     * the sound setting is CLOSE, invisible when the saved hide-login state is 40, and
     * ignore-group-messages when the mask flag is set.
     */
    public void clearUserLoginInfo() {
        userData.setSaveFlag(false);
        short loginState = 0;
        if (globalSettings
                .getSettingByID(CLIENT_SETTING_SOUND) == SETTING_VALUE_CLOSE) {
            loginState |= LOGIN_STATUS_QUIET;
        }
        if (userData
                .getSelfHideLogin() == 40) {
            loginState |= LOGIN_STATUS_INVISIBLE;
        }
        if (userData.getMaskFlag()) {
            loginState |= LOGIN_STATUS_IGNORE_QGROUP_MSG;
        }
        loginController.setLoginState(loginState);
    }

    public void setClientSettings(int nSettingType, short value) {
        globalSettings.setSettingByID(nSettingType, value);

    }

    public static void resetGroupData() {
        groupInfoController.resetGroupData();
    }

    public static long getSelfUin() {
        return (userData != null ? userData.getSelfUin() : 0);
    }

    public Vector getBlackList() {
        return userData.getBlackList();
    }

    public Vector getSmsPhoneList() {
        return userData.getSmsPhoneFriendList();
    }

    public Vector getRecentList() {
        return userData.getRecentList();
    }

    public Vector getStrangerList() {
        return buddyController.getStrangerList();
    }

    public Vector getQQSpaceView() {
        return buddyController.getQQSpaceView();
    }

    public void refreshQQSpace() {
        buddyController.createQQSpace();
    }

    /**
     * Copies the group list from userData into QGroupBuddy, then rebuilds QGroupBuddy by sorted
     * insertion of each element; the instance field itself is returned, so the next call clears
     * and refills it.
     */
    public Vector getQGroupList() {
        QGroupBuddy.removeAllElements();
        for (int i = 0; i < userData.getQGroupList().size(); i++) {
            QGroupBuddy.addElement(userData.getQGroupList().elementAt(i));
        }
        // A snapshot is needed because QGroupBuddy is emptied before it is refilled in sorted
        // order.
        Vector temp = new Vector(QGroupBuddy);
        QGroupBuddy.removeAllElements();

        for (int i = 0; i < temp.size(); i++) {
            Object keyrecord = temp.elementAt(i);
            VectorUtil.appendSortedVectorForGroup(QGroupBuddy, keyrecord);
        }
        return QGroupBuddy;
    }

    /**
     * The record's mask changes at once, but the controller update is posted to the Android main
     * looper and runs later on the UI thread, not before this method returns.
     */
    public void setGroupMask(QGroupInfoRecord q, byte mask) {
        q.setGroupMask(mask);
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            public void run() {
                qgroupInfoController.setGroupMask();
            }
        });
    }

    /**
     * Applies one mask byte to every stored group that is still in the controller's list, saves
     * the masked group uins with that byte, pushes the mask through the controller and sets the
     * block flag to true for any byte other than 1. Nothing happens when userData holds no mask
     * array.
     */
    public void setAllGroupMaskInSingleStatus(byte bGroupMask) {
        long[] groupMask = userData.getGroupMask();
        if (groupMask != null) {
            for (int i = 0; i < groupMask.length; i++) {
                // Only the low 32 bits of each entry carry the group uin, read as unsigned; for
                // example, 0x00000003_00001234 gives 0x1234.
                long qgroupuin = groupMask[i] & 0xFFFFFFFFL;
                QGroupInfoRecord groupInfo = qgroupInfoController
                        .inQGroupList(qgroupuin);
                if (groupInfo != null) {
                    groupInfo.setGroupMask(bGroupMask);
                }
            }
            userData.saveGroupMaskInSingleStatus(
                    qgroupInfoController.getMaskGroupUin(), bGroupMask);
            qgroupInfoController.setGroupMask();
            userData.setMaskFlag(bGroupMask != 1);

        }
    }

    public void getQGroupInfo(QGroupInfoRecord q) {
        if (q != null) {
            qgroupInfoController.getSingleQgroupInfo(q.getUin());
        }
    }

    public void showQGroupMemberInfo(long uin) {
        if (uin > 0) {
            qgroupInfoController.queryGroupMemberList(uin);
        }
    }

    public void discardShowQGroupMemberInfo() {
        qgroupInfoController.getQGroupMemberInfoDiscard();
    }

    public void sendQGroupMessage(QGroupInfoRecord dest, MsgRecord msg) {
        msgController.sendQGroupMsg(dest, msg);
    }

    public QGroupInfoRecord removeQGroup(long qqgrpno) {
        return qgroupInfoController.removeQGroupFromAllList(qqgrpno);
    }

    public void notifyGetConfigFinished() {
        loginController.getConfigFinished();
    }

    public void respQQMsg(String respType, String url) {
        msgController.respQQMsg(respType, url);
    }

    public boolean needUrlBySid() {
        if (loginController.isShortKeyOK()) {
            return false;
        }
        return true;
    }

    /**
     * Returns {"0", "00"} when no valid session id exists. The stored default pair is used only
     * when a default user exists and a specific app ID was requested; otherwise the pair is the
     * current uin and the stored id.
     */
    public String[] get3gSidUIN(boolean isSpecifiedAppID) {
        boolean isDefault = hasDefaultUser();
        String[] saveSid;
        if (!hasValid3gSid()) {
            saveSid = new String[]{"0", "00"};
        } else {
            if (isDefault && isSpecifiedAppID) {
                saveSid = userData.getDefault3gSidUIN();
            } else {
                saveSid = new String[]{getSelfUin() + "",
                        userData.get3gSid()};
            }
        }

        return saveSid;
    }

    /**
     * A default user always counts as valid. Otherwise a stored id counts only when password
     * saving is on and the id is longer than 2 characters.
     */
    public boolean hasValid3gSid() {
        boolean isDefault = hasDefaultUser();
        if (isDefault) {
            return true;
        }
        boolean bSaving = userData.getSaveFlag();
        boolean exist = false;
        if (bSaving) {
            String saveSid = userData.get3gSid();
            exist = (saveSid != null && saveSid.length() > 2);
        }
        return exist;
    }

    public boolean isShowBulletin() {
        return globalSettings.getSettingByID(CLIENT_SETTING_USER1) == SETTING_VALUE_OPEN;
    }

    public void setBulletinShowSetting(boolean bBulletin) {
        if (bBulletin) {
            globalSettings.setSettingByID(CLIENT_SETTING_USER1,
                    SETTING_VALUE_OPEN);
        } else {
            globalSettings.setSettingByID(CLIENT_SETTING_USER1,
                    SETTING_VALUE_CLOSE);
        }
    }

    /**
     * Searches the friend list, then the strangers, then the black list, which may be null, and
     * returns the first record whose uin matches. Numbers that fail isValidQQNum return null. When
     * nothing matches, a new record is built each time and is not added to any list.
     */
    public BuddyRecord getBuddyRecordUseUin(long uin) {
        if (!QQ.isValidQQNum(uin)) {
            return null;
        }
        Vector vec = userData.getFriendList();
        Iterator iter = vec.iterator();
        while (iter.hasNext()) {
            BuddyRecord record = (BuddyRecord) iter.next();
            if (record.uin == uin) {
                return record;
            }
        }
        vec = buddyController.getStrangerList();
        iter = vec.iterator();
        while (iter.hasNext()) {
            BuddyRecord record = (BuddyRecord) iter.next();
            if (record.uin == uin) {
                return record;
            }
        }
        vec = userData.getBlackList();
        if (vec != null) {
            iter = vec.iterator();
            while (iter.hasNext()) {
                BuddyRecord record = (BuddyRecord) iter.next();
                if (record.uin == uin) {
                    return record;
                }
            }
        }
        BuddyRecord result = new BuddyRecord(uin, (short) 10,
                (short) 2);
        return result;
    }

    public QGroupInfoRecord getGroupRecord(long qGroupCode) {
        if (qGroupCode < 0) {
            return null;
        }
        QGroupInfoRecord qg = qgroupInfoController
                .inQGroupListByCode(qGroupCode);
        return qg;
    }

    public byte[] getKey() {
        return loginController.getKey();
    }

    public byte[] getShortKey() {

        return loginController.getShortKey();
    }

    /**
     * Derives the SMS gender byte from the user's details: 0 becomes 1 and every other value
     * becomes 0. The user's display name from getSelfName goes out as the sender.
     */
    public void sendSmsMessage(String s20byteStrGsmNO, BuddyRecord dest,
                               String msg, int type) {

        byte charImGender = (byte) getSelfDetails().gender;
        byte charSmsGender;
        if (charImGender == 0) {
            charSmsGender = 1;
        } else {
            charSmsGender = 0;
        }
        msgController.sendSmsMsg(getSelfName(), charSmsGender, s20byteStrGsmNO,
                dest, msg, type);
    }

    public void sendValidateCode(byte cSubCmd, String sValidateCode) {
        msgController.sendValidateCode(cSubCmd, sValidateCode);
    }

    public void loginPause() {
        loginController.loginPauseByValidateCode();
    }

    public void loginContinue() {
        loginController.loginContinueByValidateCode();
    }

    public boolean isLogining() {
        return loginController.isLogining();
    }

    public boolean isLoginPausedByValidateCode() {
        return loginController.isLoingPausedByValidateCode();
    }

    public boolean isLoginPausedByNet() {
        return loginController.isLoginPausedByNet();
    }

    public Vector getNewAddBuddyInfo(long buddyUin) {
        return buddyAssistantController.getNewAddBuddyInfo(buddyUin);
    }

    public BuddyRecord constructANewSmsBuddy(long uin, String nick,
                                             String sampleInfo, short onlintType, int userType) {
        return new BuddyRecord(uin, nick, sampleInfo, onlintType, userType);
    }

    public void sendStat(String url) {
        netController.sendStat(url);
    }

    public boolean isReconnecting() {
        return netController.isReconnecting();
    }

    public void stopReconnect() {
        netController.stopReconnect();
    }

    public void cancelReconnectAndLogout() {
        loginController.stopTimer();
        netController.cancelReconnectAndLogout();
    }

    public boolean inBuddyList(long uin) {
        BuddyRecord buddy = buddyController.inBuddyList(uin);
        return buddy != null;
    }

    public void sendGetQMail(byte subcmd) {
        commEngine.sendMail(subcmd, msgController);
    }

    /**
     * Returns an empty string for a null or empty input. Otherwise it decrypts with the given key
     * and decodes the bytes as ISO-8859-1, so each byte becomes exactly one char, falling back to
     * the platform charset if that encoding is unavailable.
     */
    public static String decodeCryptor(byte[] encryptKey, byte[] _internalKey) {
        byte[] pwd = null;
        String pwst = "";
        if (encryptKey != null && encryptKey.length > 0) {
            Cryptor cr = new Cryptor();
            pwd = cr.decrypt(encryptKey, _internalKey);
            try {
                pwst = new String(pwd, "ISO8859_1");
            } catch (UnsupportedEncodingException ex) {
                pwst = new String(pwd);
            }
        }
        return pwst;
    }

    public boolean isSelfVip() {
        return selfInfoController.isVip();
    }

    void setHttpCommunicator(HttpCommunicator httpCommunicator) {
        loginController.setHttpCommunicator(httpCommunicator);
        selfInfoController.setHttpCommunicator(httpCommunicator);
    }

    public MsgRecord getMsgRecord(int msgType, long sender, long receiver, int msgBodyType,
                                  String msgBody) {
        return new MsgRecord(msgType, sender, receiver, msgBodyType, msgBody);
    }

    /***
     * 增加普通消息到MsgController，仅在登录完成后有效
     *
     * @param fromId
     * @param msgRecord
     */
    public void appendMsgRecord(long fromId, MsgRecord msgRecord) {
        if (!isLoginFinished()) {
            return;
        }
        msgController.appendCommonBuddyMsg(fromId, msgRecord);
    }

    public void uploadLocalMsg(int count, byte[] cSend, long friendUin,
                               String[] message) {
        buddyAssistantController.uploadLocalMsg(count, cSend, friendUin, message);
    }

    /**
     * 发送临时会话消息
     *
     * @param dest（收件人）
     * @param sMsg（实际发送的消息）
     */
    public void sendTempTalkMsg(BuddyRecord dest, String sMsg) {
        msgController.sendTempTalkMsg(dest, sMsg);
    }

    public boolean getQGroupMaskFlag() {
        return userData.getMaskFlag();
    }

    public void sendClientSetting(byte[] _settingBuf) {
        selfInfoController.sendClientSetting(_settingBuf);
    }

    public byte[] getMsgMask() {
        return userData.getMsgMask();
    }

    public String getSelfOffInfo() {
        return userData.getSelfOffInfo();
    }

    public void sendGetCustomFaceUrl() {
        selfInfoController.sendGetCustomFaceUrl();
    }

    /**
     * Converts a 1-based face ID to the value sent by the controller: (id - 1) * 3, so ID 1 sends
     * 0 and ID 4 sends 9.
     */
    public void setAndRegetSelfFaceID(int _faceID) {
        selfInfoController
                .sendGetSystemFace((short) ((_faceID - 1) * 3));
    }

    public void enterLiteLogin() {
        liteLoginController.sendLiteLogin();
    }

    public boolean isLiteLoginModeOn() {
        return liteLoginController.isLiteLoginOn();
    }

    public void changeToEnergySaveMode() {
        energySaveController.sendEnerySave();
    }

    public boolean isEnergySaveModeOn() {
        return energySaveController.isEnergySaveOn();
    }

    public void stopEnergySaveMode() {
        energySaveController.stopEnergySave();
    }

    /**
     * The UI is notified only when something was actually removed; basicUI must already be set, as
     * start() guarantees.
     */
    public boolean removeFromRecent(long uin) {
        boolean suc = userData.removeFromRecentList(uin);
        if (suc) {
            basicUI.recentListChanged();
        }
        return suc;
    }

    public void clearRecentList() {
        userData.clearRecentList();
        // Unlike removeFromRecent, this always notifies the UI, even if the list was already
        // empty.
        basicUI.recentListChanged();
    }

    public static void setOnlineDebugMode() {
        onlineDebugMode = true;
    }

    public static boolean isOnlineDebugMode() {
        return onlineDebugMode;
    }

    public long getQzoneUpdates() {
        return selfInfoController.getQzoneUpdates();
    }

    public long getUnReadMailNum() {
        return selfInfoController.getUnReadMailNum();
    }

    public void setQzoneUpdates(long updates) {
        selfInfoController.setQzoneUpdates(updates);
    }

    /**
     * Reason codes 10 to 15, 40 to 42, 50 and 60 count as network errors; every other code,
     * including unknown ones, returns false.
     */
    public boolean isNetError(int reason) {
        boolean netError = false;
        switch (reason) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 40:
            case 41:
            case 42:
            case 50:
            case 60:
                netError = true;
                break;
        }
        return netError;
    }

    public void modUinGrp(long[] uin, int[] groupNo) {
        groupInfoController.switchFriendsGroupByUin(uin, groupNo);
    }

    /**
     * Every friend whose uin appears in the array gets the destination group, so duplicate records
     * are all updated. Each updated record is removed and reinserted at the same index, which
     * keeps the list order intact. The cost is the array length times the list size.
     */
    public void moveFriendsToGrpSuccess(long[] uin, int desGrpNo) {
        Vector vector = userData.getFriendList();

        for (int i = 0; i < uin.length; i++) {
            for (int j = 0; j < vector.size(); j++) {
                BuddyRecord bRecord = (BuddyRecord) vector.elementAt(j);
                if (bRecord.getUin() == uin[i]) {
                    bRecord.setGroup((byte) desGrpNo);
                    vector.removeElementAt(j);
                    vector.insertElementAt(bRecord, j);
                }
            }
        }
    }

    public void groupSyncOk(int nModNo, int cGroupOldSeq, String grpName) {
        groupInfoController.setGroupData(nModNo, cGroupOldSeq, grpName);
    }

    public void setProgramExecuted() {
        globalSettings.setProgramExecuted();
    }

    public void setTriedToLogin() {
        globalSettings.setTriedToLogin();
    }

    public boolean isQQFirstRun() {
        return globalSettings.isQQFirstRun();
    }

    public boolean isTriedToLogIn() {
        return globalSettings.isTriedToLogIn();
    }

    public void sendAnswerQuestion(long uin, String answer) {
        buddyAssistantController.sendAnswerQuestion(uin, answer);
    }

    public void sendNewAddNeedVal(long uin, String memoname) {
        buddyAssistantController.sendNewAddNeedVal(uin, memoname);
    }

    public void sendAcceptAndAdd(long uin) {
        buddyAssistantController.sendAcceptAndAdd(uin);
    }

    public void sendNewAgree(long uin) {
        buddyAssistantController.sendAccept(uin);
    }

    public void sendNewRej(long uin, String msg) {
        buddyAssistantController.sendReject(uin, msg);

    }

    public void setWaitForUpdate(boolean b) {
        loginController.setWaitUpdate(b);
    }

    public void saveShowPicHint(boolean isShow) {
        userData.setBrowserShowPicHint(isShow);
    }

    public void saveCurSettings() {
        userData.saveCurSettings();
    }

    public boolean[] getPreSettings() {
        return userData.getPreSettings();
    }

    public boolean getShowPicHint() {
        return userData.getShowPicHint();
    }

    /**
     * Restores the saved mask for each group from the previous settings, saves the mask list and
     * the white roll, and sends the mask set with a count equal to the length of the code array.
     * It returns early when no masks were saved.
     */
    public void restorePreSettings() {
        long[] qgroupMasks = userData.getPreGrpMasks();
        if (qgroupMasks == null || qgroupMasks.length == 0) {
            return; // 无需恢复
        } else {
            for (int i = 0; i < qgroupMasks.length; i++) {
                // Each stored long packs two values: the low 32 bits are the group uin and bits 32
                // to 39 are the mask byte. For example, (3L << 32) | 12345 gives uin 12345 and
                // mask 3.
                long qgroupuin = qgroupMasks[i] & 0xFFFFFFFFL;
                byte mask = (byte) (qgroupMasks[i] >> 32 & 0xFFL);
                QGroupInfoRecord groupInfo = qgroupInfoController
                        .inQGroupList(qgroupuin);
                if (groupInfo != null) {
                    groupInfo.setGroupMask(mask);
                }
            }
            userData.saveGroupMask(
                    qgroupInfoController.getMaskGroupUin(),
                    qgroupInfoController.getGroupWhiteRoll());
            commEngine.sendSetGroupMask((short) qgroupInfoController
                            .getMaskGroupCode().length,
                    qgroupInfoController.getGroupWhiteRoll(),
                    qgroupInfoController.getMaskGroupCode(),
                    qgroupInfoController);
        }

    }

    public void stopSendFile(FileMsg fileMsg) {
        offLineFileControllerPool.stopSendFile(fileMsg);
    }

    public void startSendOLFile(long otherAccout, long toUin, FileMsg file) {
        offLineFileControllerPool.offLineFileSend(otherAccout, toUin, file);
    }

    public void cancelCurRecvingFile(FileMsg fileMsg) {
        offLineFileControllerPool.cancelRecvingFile(fileMsg);
    }

    public void reset(FileMsg fileMsg) {
        offLineFileControllerPool.reset(fileMsg);
    }

    public void refuseFile(int batchID) {
        offLineFileControllerPool.refuseFile(batchID);
    }

    public void acceptFile(FileMsg file) {
        offLineFileControllerPool.acceptFile(file);
    }

    public void cancelAllFiles() {
        offLineFileControllerPool.cancelAllFiles();
    }

    public void getQGroupInfo(long uin) {
        if (uin > 0) {
            qgroupInfoController.getSingleQgroupInfo(uin);
        }
    }

    public void sendCheckAndGetFriendCustomFace(CommonBuddyRecord buddy) {
        if (buddy instanceof BuddyRecord) {
            buddyController.sendGetCustomFace((BuddyRecord) buddy);
        }
    }

    public ReservedBuddyRecord get10000() {
        return BuddyController.server10000;
    }

    public Vector getUnreadedList() {
        return msgController.getUnreadedList();
    }

    public boolean isBlockGroupMsg() {
        return userData.getMaskFlag();
    }

    public void setBlockGroupMsg(boolean flag) {
        userData.setMaskFlag(flag);
    }

    public void setSelfOffInfoLocal(String sOffInfo) {
        userData.selfOffInfoFinished(sOffInfo,
                userData.getSelfOffInfoSeq());
        selfInfoController.rebuildDetail();
    }

    public void setVerifyingCode(boolean isVerifyingCode) {
        loginController.setVerifyingCode(isVerifyingCode);
    }

    /**
     * Static setter that dereferences commEngine, so it is valid only after a constructor has run.
     */
    public static void setConfig(Config config) {
        QQ.config = config;
        commEngine.setConfig(QQ.config);
    }

    public boolean getAllSavedUserInfo(long[] uins, String[] pwds,
                                       int[] userSettings, byte[] genders, byte[][] faceDatas,
                                       short[] sysFaces) {

        return userData.getSavedUser(uins, pwds, userSettings, genders,
                faceDatas, sysFaces);
    }

    public boolean clearLoginInfoByUin(long uin, boolean isDelAllRecords,
                                       String pw) {
        return userData.clearLoginInfoByUin(uin, isDelAllRecords, pw);
    }

    public void clearUserHistoryByUin(long uin) {
        userData.removeMsgs(uin);
    }

    /**
     * Your own uin is never added to the recent list.
     */
    public void addRecentBuddy(CommonBuddyRecord buddy) {
        if (getSelfUin() != buddy.uin) {
            buddyController.appendRecentBuddy(buddy);
        }
    }

    /**
     * Keeps buddies whose status is neither 20 nor 0, then re-inserts them one at a time into
     * onlineBuddy in the order given by ExternalShowFormula. The returned vector is the shared
     * field, so it changes on the next call.
     */
    public Vector getOnlineBuddyList() {
        ExternalShowFormula formula = new ExternalShowFormula();
        onlineBuddy.removeAllElements();
        Vector<BuddyRecord> buddylist = getBuddyView();
        for (int i = 0; i < buddylist.size(); i++) {
            if (buddylist.elementAt(i).getOnlineStatus() != 20
                    && buddylist.elementAt(i).getOnlineStatus() != 0) {
                onlineBuddy.addElement(buddylist.elementAt(i));
            }
        }
        // A copy is needed because onlineBuddy is cleared before the sorted rebuild reads the
        // filtered buddies.
        Vector<BuddyRecord> temp = new Vector<BuddyRecord>(onlineBuddy);
        onlineBuddy.removeAllElements();

        for (int i = 0; i < temp.size(); i++) {
            BuddyRecord keybuddy = temp.elementAt(i);
            VectorUtil.appendSortedVector(onlineBuddy, keybuddy, formula);
        }
        return onlineBuddy;
    }

    /**
     * 方法描述：初始化Android上下文信息
     */
    public static void setContext(Context context) {
        QQ.uiContext = context;
    }

    public static Context getContext() {
        return QQ.uiContext;
    }

    public static String getLc() {
        return QQ.clientCode;
    }

    static String getGuid() {
        return QQ.guid;
    }

    /**
     * Returns the identifier stored by CollectiveDataManager, or creates and stores a new one when
     * none exists. If the store throws, a fresh identifier is returned without being saved, so a
     * different one can be produced on the next construction.
     */
    private static String getRMSGUID() {
        String g = null;
        try {
            String tmp = CollectiveDataManager
                    .getString(RmsSeed.QQ_GUID);
            if (tmp == null) {
                g = genGUID();
                CollectiveDataManager.setString(RmsSeed.QQ_GUID, g);
            } else {
                g = tmp;
            }

        } catch (Exception e) {
            g = genGUID();
        }
        return g;
    }

    /**
     * Builds 16 characters, each from a random value in 0 to 35 written as one base-36 digit and
     * then upper-cased; for example, 35 becomes "z", then "Z". The remainder is taken before
     * Math.abs, so the value cannot overflow.
     */
    private static String genGUID() {
        Random rand = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            sb.append(Integer.toString(Math.abs(rand.nextInt() % 36), 36));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 方法描述：获取多账号支持的当前用户
     */
    public long getUin() {
        return globalSettings.getCurrentUin();
    }

    /**
     * Reads the save-password and auto-login bits from the state flags, makes loginUin the current
     * account, stores the user info and flags and loads every list for that user, with no network
     * login taking place.
     */
    public void initCoreOfflineMode(long loginUin, String password, short state) {
        boolean isSaving = false;
        boolean isAutoLogin = false;
        if ((state & QQ.LOGIN_STATUS_SAVE_PASSWORD) != 0) {
            isSaving = true;
        }
        boolean setAccount = true;
        if ((state & QQ.LOGIN_STATUS_SET_DEFAULT_ACCOUNT) != 0) {
            setAccount = true;
        }
        if ((state & QQ.LOGIN_STATUS_AUTO_LOGIN) != 0) {
            isAutoLogin = true;
        }
        // 设置当前的账号
        globalSettings.setCurrentUin(loginUin);
        // 保存设置
        userData.setUserInfo(loginUin, password, isSaving, setAccount,
                isAutoLogin, state);
        userData.loadAllList();
    }

    /**
     * Acts only when a uin is set and the loaded friend list belongs to that same uin. It then
     * saves the lists and packs unread counts into the parallel arrays "uins" and "nums", which
     * restoreState(long[], int[]) reads back. It saves every message and returns the Bundle, or
     * returns null when the condition fails.
     */
    public Bundle save() {
        if (userData != null && userData.getSelfUin() > 0
                && userData.friendList != null
                && userData.friendList.selfUin == userData.getSelfUin()) {
            Bundle bun = new Bundle();
            userData.saveAllList();
            // Both arrays are sized from the same unread list, so the entry at index i in each
            // refers to the same buddy or group.
            long[] uins = new long[msgController.getUnreadedList().size()];
            int[] nums = new int[msgController.getUnreadedList().size()];
            for (int unreadBuddyCount = 0; unreadBuddyCount < uins.length; unreadBuddyCount++) {
                CommonBuddyRecord record = (CommonBuddyRecord) msgController.getUnreadedList().get(unreadBuddyCount);
                uins[unreadBuddyCount] = record.uin;
                nums[unreadBuddyCount] = record.getUnreadMsgNum();
            }
            bun.putLongArray("uins", uins);
            bun.putIntArray("nums", nums);
            saveAllMsge();
            return bun;
        }
        return null;
    }

    /**
     * Adds num to the existing unread count rather than replacing it. The friend table is checked
     * first, then the group list, and any match is registered with the message controller. A uin
     * or count of 0 or less is ignored.
     */
    public void restoreState(long uin, int num) {
        if (uin > 0 && num > 0) {
            BuddyRecord br = (BuddyRecord) userData.friendList.hashtable
                    .get(uin);
            if (br != null) {
                int sum = br.getMsgNumToShow() + num;
                br.setMsgNumToShow(sum);
                br.setHasUnReadedMsg();
                msgController.appendUnreadedMsgUser(br);
            } else {
                // Every group with the matching uin is updated, since the scan does not stop at
                // the first match.
                Vector vec = userData.getQGroupList();
                for (int j = 0; j < vec.size(); j++) {
                    QGroupInfoRecord qi = (QGroupInfoRecord) vec.get(j);
                    if (qi != null && qi.uin == uin) {
                        int sum = qi.getUnreadMsgNum() + num;
                        qi.setHasUnReadedMsg();
                        qi.setUnreadMsgNum(sum);
                        msgController.appendUnreadedMsgUser(qi);
                    }
                }
            }
        }

    }

    /**
     * Restores nothing when either array is null or the lengths differ, as the entries are matched
     * by index.
     */
    public void restoreState(long[] uins, int[] nums) {
        if (uins != null && nums != null) {
            if (uins.length == nums.length) {
                for (int i = 0; i < uins.length; i++) {
                    restoreState(uins[i], nums[i]);
                }
            }
        }
    }

    public int getCurrentUserSetting() {
        return userData.getCurrentUserSetting();
    }

    public String getPassWord() {
        return userData.getPassWord();
    }

    /**
     * Turning auto login on also turns password saving on; turning it off leaves password saving
     * unchanged.
     */
    public void saveAutoLogin(boolean isAutoLogin) {
        userData.setAutoFlag(isAutoLogin);
        if (isAutoLogin) {
            userData.setSaveFlag(true);
        }
    }

    public void saveAllMsge() {
        userData.saveAllMsg();
    }

    public short getSelfOnlineStateForReconnect() {
        return userData.getSelfHideLogin();
    }

    /**
     * Closes the shared database when this instance is garbage collected, which also affects any
     * other instance using the same database.
     */
    @Override
    public void finalize() {
        SQLiteManager.closeDatabase();
    }

    /**
     * 设置正在退出状态
     */
    public void setExiting(boolean value) {
        isExiting = value;
    }

    /**
     * 检查是否正在退出
     */
    public boolean isExiting() {
        return this.isExiting;
    }

    /**
     * 是否具备历史消息
     */
    public boolean hasHistoryMsg() {
        return userData.hasHistoryMsg();
    }
}
