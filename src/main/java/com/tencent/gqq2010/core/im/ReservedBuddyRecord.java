/*
 * Represents a service account in the buddy list and sorts its incoming system messages into
 * separate queues. appendUnsavedMsg routes each message by subtype. Savable messages go into a
 * static buffer that all instances share, which is flushed to user data under server10000's uin.
 * Subtype 15 becomes the single preload message, subtype 11 goes to the semiauto queue, and the
 * rest go to a queue that is never stored. getSingleMsgToShow drains these queues in a fixed
 * priority order and clears the unread state once they are empty. As an IProcessor, decode turns
 * an HTTP response body into a subtype 15 message and hands it to msgController.
 */
package com.tencent.gqq2010.core.im;

import android.graphics.Bitmap;

import com.tencent.gqq2010.net.HttpMsg;
import com.tencent.gqq2010.net.IProcessor;
import com.tencent.gqq2010.utils.PkgTools;

import java.util.Date;
import java.util.Vector;

public class ReservedBuddyRecord extends CommonBuddyRecord implements IProcessor {

    /**
     * This is the sentinel stored in configIndex when the record has no configured image.
     */
    public final static short NOT_CONFIG_ITEM = -1;

    /**
     * 全局共享
     */
    private static Vector unsavedServerMsg = new Vector();

    /**
     * getName falls back to the uin when this name is null or empty.
     */
    private String spaceBuddyName = "";

    private int configIndex = 0;

    /**
     * 各种不需要历史记录的消息
     */
    private Vector needNotSaveServerMsg = new Vector();

    /**
     * 半自动服务号的服务
     */
    private Vector semiautoServerMsg = new Vector();

    /**
     * Holds the latest subtype 15 message, or one loaded lazily from storage by loadOldPreload.
     */
    private MsgRecord preloadMsg = null;

    /**
     * Set when a new preload message arrives, and cleared the first time getSingleMsgToShow
     * returns that message.
     */
    private boolean hasNewPreloadMsg = false;

    /**
     * Counts savable messages appended through this instance that have not been shown yet.
     * getSingleMsgToShow also uses it as an index into the merged list.
     */
    private int unreadServerMsgNum = 0;

    /**
     * 各种服务号
     * 
     * @param uin
     * @param nickName
     */
    protected ReservedBuddyRecord(long uin, String nickName) {
        // This constructor sets record type 7, face -2 and NOT_CONFIG_ITEM. The four-argument
        // constructor sets none of these defaults itself.
        this.uin = uin;
        spaceBuddyName = nickName;
        configIndex = NOT_CONFIG_ITEM;
        face = -2;

        super.setRecordType((short) 7);
    }

    protected ReservedBuddyRecord(long uin, String name, short face, int index) {
        this.configIndex = index;
        this.uin = uin;
        this.spaceBuddyName = name;
        this.face = face;
    }

    /**
     * For example, uin 10000 with an empty name yields "10000".
     */
    public String getName() {
        if (spaceBuddyName != null && spaceBuddyName.length() != 0) {
            return spaceBuddyName;
        }
        return "" + uin;
    }

    public void setName(String newName) {
        this.spaceBuddyName = newName;
    }

    public Bitmap getFaceImage() {
        return QQ.config.getImage(10, configIndex);
    }

    public int getConfigIndex() {
        return configIndex;
    }

    /**
     * Loads from storage only while preloadMsg is null, so later calls return the cached message.
     * It also assigns the inherited unsavedMsg field.
     */
    public MsgRecord loadOldPreload() {
        if (preloadMsg == null) {
            unsavedMsg = QQ.userData.getMsgVct(getUin());
            if (unsavedMsg != null && unsavedMsg.size() > 0) {
                preloadMsg = (MsgRecord) unsavedMsg.elementAt(0);
            }
        }
        return preloadMsg;
    }

    public Vector getMsgToShow() {
        return getServerMsgRecords(getUin());
    }

    protected void appendUnsavedMsg(MsgRecord msg) {

        if (needSave(msg)) {
            unsavedServerMsg.insertElementAt(msg, 0);
            this.unreadServerMsgNum++;
            // The size check runs after the insert, so the 100th buffered message triggers the
            // flush. Because inserts go to the front, the flushed vector is newest first. The
            // flush is stored under server10000's uin no matter which instance triggers it, and
            // unreadServerMsgNum is not reset.
            if (unsavedServerMsg.size() >= 100) {
                QQ.userData.appendNewMsg(BuddyController.server10000.getUin(),
                    unsavedServerMsg);
                unsavedServerMsg.removeAllElements();
            }
        } else if (msg.getSubType() == 15) {
            // Stored messages for this uin are replaced by this single message, so loadOldPreload
            // will later find only this message.
            preloadMsg = msg;
            hasNewPreloadMsg = true;
            QQ.userData.removeMsgs(this.getUin());
            QQ.userData.addMsg(this.getUin(), preloadMsg);
        } else if (msg.getSubType() == 11) {
            semiautoServerMsg.insertElementAt(msg, 0);
            // Inserts go to the front, so removing the last element drops the oldest message and
            // keeps at most 100.
            if (semiautoServerMsg.size() > 100) {
                semiautoServerMsg.removeElementAt(semiautoServerMsg.size() - 1);
            }
        } else {
            needNotSaveServerMsg.insertElementAt(msg, 0);
            if (needNotSaveServerMsg.size() > 100) {
                needNotSaveServerMsg.removeElementAt(needNotSaveServerMsg.size() - 1);
            }
        }
    }

    public Vector getSemiautoMsgs() {
        return semiautoServerMsg;
    }

    /**
     * 按顺序取出一条消息
     * 
     * @param isNext
     * @return
     */
    public MsgRecord getSingleMsgToShow(boolean isNext) {
        MsgRecord result = null;
        int noSavedSize = needNotSaveServerMsg.size();
        int semiautoSize = semiautoServerMsg.size();

        if (hasNewPreloadMsg) {
            // 首先显示最新的预加载消息
            result = preloadMsg;
            hasNewPreloadMsg = false;
        } else if (semiautoSize > 0) {
            // Taking the last element returns the oldest queued message, so these queues are shown
            // in arrival order.
            result = (MsgRecord) semiautoServerMsg.elementAt(semiautoSize - 1);
            semiautoServerMsg.removeElementAt(semiautoSize - 1);
            semiautoSize--;
        } else if (!isNext && noSavedSize > 0) {
            result = (MsgRecord) needNotSaveServerMsg.elementAt(noSavedSize - 1);
            needNotSaveServerMsg.removeElementAt(noSavedSize - 1);
            noSavedSize--;
        } else {

            if (unreadServerMsgNum > 0) {
                // The merged list is a fresh Vector, so the removal affects only this local copy
                // and not storage. With 3 unread, index 2 is read first, then 1, then 0.
                Vector tmp = getServerMsgRecords(this.getUin());
                if (tmp.size() > 0) {
                    result = (MsgRecord) tmp.elementAt(unreadServerMsgNum - 1);
                    tmp.removeElementAt(unreadServerMsgNum - 1);
                    unreadServerMsgNum--;
                }
            }
        }

        // The sizes are checked after the decrements above. A pending preload message does not
        // keep the record marked unread.
        if (semiautoSize <= 0 && noSavedSize <= 0 && unreadServerMsgNum <= 0) {
            hasUnReadedMsg = false;
            QQ.msgController.removeUnreadedBuddy(this);
        }

        return result;
    }

    public boolean hasUnreadServerMsg() {
        return unreadServerMsgNum > 0;
    }

    /**
     * 按指定的UIN过滤
     * 
     * @param uin
     * @return
     */
    private static Vector getServerMsgRecords(long uin) {
        // The buffer is copied before it is flushed, so its messages appear once in the result and
        // are not duplicated in storage.
        Vector tmp = new Vector();
        tmp.addAll(unsavedServerMsg);
        tmp.addAll(QQ.userData.getMsgVct(BuddyController.server10000.getUin()));

        if (unsavedServerMsg.size() > 0) {
            QQ.userData.appendNewMsg(BuddyController.server10000.getUin(), unsavedServerMsg);
            unsavedServerMsg.removeAllElements();
        }

        Vector result = new Vector();
        for (int i = 0; i < tmp.size(); i++) {
            MsgRecord msg = (MsgRecord) tmp.elementAt(i);
            // A message is kept unchanged when its sender equals uin, or when uin is 10000 and the
            // sender is at most 10000. For any other message, it is kept only when uin equals
            // server10000's uin and the sender is not in the space list. For example, with uin
            // 10000, a sender of 20001 outside the space list is kept with its text rewritten,
            // while a sender of 20001 inside the list is dropped.
            if (msg.getSenderUin() != uin && (uin != 10000L || msg.getSenderUin() > 10000L)) {
                // 10000 号码只收取不在空间名单中的发送者的消息,并补全好友相关的提示文字
                if (uin == BuddyController.server10000.getUin()
                    && QQ.buddyController.inSpaceList(msg.getSenderUin()) == null) {
                    result.addElement(msg);
                    // These cases rewrite the message body in place, prefixing the sender uin.
                    // Subtype 6 keeps the original body after the prefix.
                    switch (msg.getSubType()) {
                    case 0:
                        msg.setMsgBody("(" + msg.getSenderUin() + ")同意您加他为好友");
                        break;
                    case 1:
                        msg.setMsgBody("(" + msg.getSenderUin() + ")拒绝添加您为好友");
                        break;
                    case 2:
                        msg.setMsgBody("(" + msg.getSenderUin() + ")成功添加您为好友");
                        break;
                    case 6:
                        msg.setMsgBody("(" + msg.getSenderUin() + ")请求添加您为好友：\n"
                            + msg.getMsgBody());
                        break;
                    case 7:
                        msg.setMsgBody("(" + msg.getSenderUin() + ")已添加您为好友");
                        break;
                    default:
                        break;
                    }
                }
            } else {
                result.addElement(msg);
            }
        }
        return result;
    }

    /**
     * Subtypes 11, 12, 14 and 15 return false, and every other subtype returns true.
     */
    private static boolean needSave(MsgRecord msg) {
        boolean rt = true;

        switch (msg.getSubType()) {
        case 11:
        case 12:
        case 14:
        case 15:
            rt = false;
            break;
        default:
            break;
        }
        return rt;
    }

    /**
     * 解码完成后...
     */
    public void decode(HttpMsg request, HttpMsg response) {
        byte[] buf = response.getData();
        // If the UTF-8 conversion gives an empty string, the bytes are decoded again with the
        // platform default charset. An empty body gives an empty string either way.
        String wmlText = PkgTools.utf8Byte2String(buf, 0, buf.length);
        if (wmlText.length() <= 0) {
            wmlText = new String(buf);
        }
        // The message is addressed from this service uin to the user and stamped with the current
        // time. Subtype 15 is the preload subtype that appendUnsavedMsg treats specially.
        MsgRecord msg = new MsgRecord(1, getUin(),
            QQ.userData.getSelfUin(), wmlText);
        msg.setTimeflag(new Date().getTime());
        msg.setSubType(15);
        QQ.msgController.appendServerMsg(getUin(), msg);
    }

    public void decode(HttpMsg req, byte[] buf) {
    }

    public void handleError(HttpMsg request, HttpMsg response) {
    }

    /**
     * This always returns true, and the two callbacks above do nothing.
     */
    public boolean statusChanged(HttpMsg request, HttpMsg response, int status) {
        return true;
    }

    public int getUnreadMsgNum() {
        return unreadServerMsgNum;
    }

    /**
     * This always returns null, so callers must handle a missing history.
     */
    public Vector<MsgRecord> getHistoryMsg() {
        return null;
    }

}
