/*
 * Caches the guest messages of one uin and sends the requests that list, fetch, add and reply to
 * them. Each public request method puts a request type (100 to 103) and its parameters into a
 * Bundle and runs a QZoneNetCMD. createUrl turns that Bundle into an encoded packet with an
 * encrypted payload, and replies come back through netDataRecieve (an encrypted packet) or
 * onRecieveData (a service message with extra data). Both reply paths update the shared fields
 * mCurUin, mTotalNum, mMessageList and mMessage, store the first page through MessageAccess and
 * notify observers with event codes. Readers such as getMessageList return cached data at once and
 * start a refresh when the cache is empty or holds another uin.
 */
package com.tencent.qzone.datamodel;

import android.os.Bundle;

import cannon.GuestMessage;

import com.tencent.q1.jce.wup.UniAttribute;
import com.tencent.q1.jce.wup.UniPacket;
import com.tencent.q1.jutil.crypto.Cryptor;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneNetCMD;
import com.tencent.qzone.datamodel.DataFileAccess.MessageAccess;

import java.util.ArrayList;
import java.util.List;

public class QZoneMessageData extends QZoneBaseData
{
    private final String TAG = getClass().getSimpleName();
    private static final String MESSAGE_SERVER = "MessageServer";
    /**
     * Used both as the "ps" page size of list requests and as the number of entries read back from
     * MessageAccess storage.
     */
    private static final int MESSAGE_DEFAULT_PAGESIZE = 20;

    /**
     * Shared instance built lazily by getInstance; dataReset nulls it so the next getInstance
     * builds a fresh, empty instance.
     */
    static QZoneMessageData mThis = null;
    /**
     * The uin whose messages are cached; getMessageList and getMessage drop the cache when asked
     * about a different uin.
     */
    long mCurUin = 0;
    /**
     * 1-based number of the last list page requested; updateMoreMessageList increments it before
     * deciding whether to fetch.
     */
    int mCurPage = 1;
    /**
     * Total count reported by the server for the last list reply, compared with the cached size to
     * tell if more pages exist.
     */
    int mTotalNum = 0;
    int mPageSize = MESSAGE_DEFAULT_PAGESIZE;
    /**
     * Pages in the order they arrive; a page-1 reply replaces the list and later pages are
     * appended to it.
     */
    List<GuestMessage> mMessageList = null;
    /**
     * Last single message fetched by type 101; getMessage checks it before scanning the list.
     */
    GuestMessage mMessage = null;

    public static QZoneMessageData getInstance()
    {
        if (null == mThis) {
            mThis = new QZoneMessageData();
        }
        return mThis;
    }

    @Override
    public void dataReset()
    {
        // Only the static reference is dropped; an instance still held elsewhere keeps its fields.
        mThis = null;
    }

    @Override
    public void clearDataCache()
    {
        // Clears only the single-message cache; the list, page and total are kept.
        mMessage = null;
    }

    @Override
    public void netError(Bundle rqdBundle)
    {
        // A null bundle is ignored before base handling. Only list requests (type 100) raise
        // observer event 3080; other types get only the base handling.
        if (null == rqdBundle) {
            return;
        }
        super.netError(rqdBundle);
        int iRquestCmd = rqdBundle.getInt("QZ_requestTyPe");
        switch (iRquestCmd)
        {
            case 100: { // message list
                notifyObserver(3080);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public byte[] createUrl(Bundle rqdBundle)
    {
        byte[] buf = null;
        Cryptor ptor;
        int iRequestCmd = 0;
        UniAttribute uniAttribute = null;
        try {
            // A bundle rejected by the base check yields null and no packet.
            if (!super.checkRequest(rqdBundle)) {
                return null;
            }
            UniPacket request = new UniPacket();
            QZoneCheckData qd = QZoneCheckData.getInstance();
            // Every request carries the session uin and sid from QZoneCheckData plus a fixed
            // version value.
            request.put("uin", qd.getUin());
            request.put("sid", qd.getSid());
            request.setEncodeName("utf8");
            request.put("version", Integer.valueOf("1091030"));

            // All four operations go to the same servant; the function name chosen below selects
            // the operation.
            request.setServantName(MESSAGE_SERVER);
            iRequestCmd = rqdBundle.getInt("QZ_requestTyPe");
            switch (iRequestCmd) {
                case 100: { // message list
                    request.setFuncName("getMessageList");
                    uniAttribute = new UniAttribute();
                    uniAttribute.setEncodeName("utf8");
                    uniAttribute.put("uin", rqdBundle.getLong("uin"));
                    // "ps" is the page size and "pn" the 1-based page number, both set by
                    // updateGetMessageList.
                    uniAttribute.put("ps", rqdBundle.getInt("ps"));
                    uniAttribute.put("pn", rqdBundle.getInt("pn"));
                    break;
                }
                case 101: { // single message
                    request.setFuncName("getMessage");
                    uniAttribute = new UniAttribute();
                    uniAttribute.setEncodeName("utf8");
                    uniAttribute.put("uin", rqdBundle.getLong("uin"));
                    uniAttribute.put("msgid", rqdBundle.getInt("msgid"));
                    break;
                }
                case 102: { // add message
                    request.setFuncName("addMessage");
                    uniAttribute = new UniAttribute();
                    uniAttribute.setEncodeName("utf8");
                    uniAttribute.put("ownerid", rqdBundle.getLong("ownerid"));
                    uniAttribute.put("isshowsign", rqdBundle.getBoolean("isshowsign"));
                    uniAttribute.put("content", rqdBundle.getString("content"));
                    break;
                }
                case 103: { // add reply
                    request.setFuncName("addMessageReply");
                    uniAttribute = new UniAttribute();
                    uniAttribute.setEncodeName("utf8");
                    uniAttribute.put("ownerid", rqdBundle.getLong("ownerid"));
                    uniAttribute.put("messageid", rqdBundle.getInt("messageid"));
                    // archive is 0 when the request comes from the three-argument addMessageReply.
                    uniAttribute.put("archive", rqdBundle.getInt("archive"));
                    uniAttribute.put("content", rqdBundle.getString("content"));
                    break;
                }
                // Unknown request types return null without building a packet.
                default:
                    return null;
            }
            if (uniAttribute == null) {
                return null;
            }
            // The encoded parameters are encrypted with QZoneContant.QZ_TEAKEY and placed under
            // "cannon"; netDataRecieve decrypts that key with the same constant.
            ptor = new Cryptor();
            request.put("cannon", ptor.encrypt(uniAttribute.encode(), QZoneContant.QZ_TEAKEY));

            buf = request.encode();
        } catch (Exception e) {
        }
        // Any exception leaves buf null, so the caller gets the same null as for a rejected
        // request.
        return buf;
    }

    @Override
    public void onRecieveData(Bundle rqdBundle, FromServiceMsg msg) {
        // Dispatches on the service command rather than on the bundle's request type; a result
        // code of 1000 means success.
        String serviceCmd = msg.serviceCmd;
        msg.isSuccess();
        Bundle data = msg.extraData;
        
        if ("QzoneService.FSgetMessageList".equals(serviceCmd)) {
            int resultCode = msg.resultCode; 
            if (resultCode == 1000) {
                // When the total is zero or less, a page-1 reply sets an empty list and a later
                // page keeps the current list; observers still get 3082 either way.
                mTotalNum = data.getInt("total");
                if (mTotalNum <= 0) {
                    if (rqdBundle.getInt("pn") == 1) {
                        mMessageList = new ArrayList<GuestMessage>();
                    }
                } else {
                    List<GuestMessage> messageList = new ArrayList<GuestMessage>();
                    // Each entry is one serialized GuestMessage read through a JceInputStream; a
                    // missing list gives an empty page.
                    ArrayList<byte[]> dataList = (ArrayList<byte[]>)data.getSerializable("messageBytes");
                    if (dataList !=null){
                        for(int i=0; i<dataList.size(); i++) {
                            JceInputStream jis = new JceInputStream(dataList.get(i));
                            GuestMessage m = new GuestMessage();
                            m.readFrom(jis);
                            messageList.add(m);
                        }
                    }
                    // Page 1 replaces the cache and is stored. A later page is appended only if a
                    // list exists. For example, 20 cached plus a pn=2 reply of 20 gives 40. With
                    // no list the method returns without notifying.
                    if (rqdBundle.getInt("pn") == 1) {
                        mMessageList = messageList;
                        MessageAccess.getInstance().saveData(mMessageList, rqdBundle.getLong("uin"));
                    } else {
                        if (null == mMessageList) {
                            return;
                        }
                        for (int i=0; i<messageList.size(); i++) {
                            mMessageList.add(messageList.get(i));
                        }
                    }
                    // Refreshes portraits for the owner and for every author now in the cached
                    // list.
                    updatePortrait(rqdBundle.getLong("uin"));
                }
                notifyObserver(3082);
            } else {
                // -4 reports "content missing" as error -10006. -3 replaces the cached list with
                // an empty one and stores it before the generic message is shown.
                int error = msg.getBusinessFailCode();
                if (error == -4) {
                    notifyError(-10006, "该条内容不存在");
                } else {
                    if(error == -3){
                            mMessageList = new ArrayList<GuestMessage>();
                            MessageAccess.getInstance().saveData(mMessageList, rqdBundle.getLong("uin"));
                    }
                    showResponseMsg(error);
                }
            }
        } else if ("QzoneService.FSgetMessage".equals(serviceCmd)) {
            int resultCode = msg.resultCode; 
            if(resultCode == 1000) {
                // The fetched message also replaces the list entry with the same msgid, so list
                // and detail views agree, then observers get 309.
                mMessage = new GuestMessage();
                byte[] messageBytes = data.getByteArray("messageBytes");
                JceInputStream jis = new JceInputStream(messageBytes);
                mMessage.readFrom(jis);
                if (null != mMessage && null != mMessageList) {
                    int iLen = mMessageList.size();
                    GuestMessage msg2 = null;
                    for (int iIndex=0; iIndex<iLen; ++iIndex) {
                        msg2 = mMessageList.get(iIndex);
                        if (msg2.msgid == mMessage.msgid) {
                            mMessageList.set(iIndex, mMessage);
                            break;
                        }
                    }
                }
                notifyObserver(309);
            } else {
                int error = msg.getBusinessFailCode();
                if(error == -4){
                    notifyError(-10006, "该条内容不存在");
                }else{
                    showResponseMsg(error);
                }
            }
        } else if ("QzoneService.FSaddMessage".equals(serviceCmd)) {
            int resultCode = msg.resultCode; 
            if(resultCode == 1000) {
                // Adding a message marks the feed data stale before observers get 308.
                QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
                notifyObserver(308);
            } else {
                int error = msg.getBusinessFailCode();
                if(error == -4){
                    notifyError(-10006, "该条内容不存在");
                }else{
                    showResponseMsg(error);
                }
            }
        } else if ("QzoneService.FSaddMessageReply".equals(serviceCmd)) {
            int resultCode = msg.resultCode; 
            if (resultCode == 1000) {
                // After a reply succeeds the message is fetched again, so its new reply reaches
                // observers through the 309 path.
                notifyUI(5001);
                QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
                updateGetMessage(rqdBundle.getLong("ownerid"),rqdBundle.getInt("messageid"));
            } else {
                int error = msg.getBusinessFailCode();
                if(error == -4){
                    notifyError(-10006, "该条内容不存在");
                }else{
                    showResponseMsg(error);
                }
            }
        }
    }

    @Override
    public synchronized void netDataRecieve(Bundle rqdBundle, byte[] data, int resultcode) {
        try {
            UniPacket unipacket = new UniPacket();
            unipacket.setEncodeName("utf8");
            unipacket.decode(data);
            if (null == rqdBundle) {
                return;
            }
            int iRet = ((Integer)unipacket.get("iRet")).intValue();
            if (!super.checkIRet(iRet)) {
                return;
            }
            UniAttribute uniParameter = new UniAttribute();
            uniParameter.setEncodeName("utf8");
            Cryptor ptor = new Cryptor();
            uniParameter.decode(ptor.decrypt((byte[]) unipacket.get("cannon"), QZoneContant.QZ_TEAKEY));

            int iRquestCmd = rqdBundle.getInt("QZ_requestTyPe");
            int ret = ((Integer)uniParameter.get("ret")).intValue();
            if (ret >= 0) {

                // mCurUin is taken from the bundle's "uin" on every successful reply type.
                mCurUin = rqdBundle.getLong("uin");
                switch (iRquestCmd) {
                    case 100: {
                        mTotalNum = ((Integer)uniParameter.get("total")).intValue();
                        if (mTotalNum <= 0) {
                            if (rqdBundle.getInt("pn") == 1) {
                                mMessageList = new ArrayList<GuestMessage>();
                            }
                        } else {
                            // The list comes straight from the decoded parameters. Page 1 replaces
                            // and stores it, and any other page is appended to the current cache.
                            List<GuestMessage> messageList = (List<GuestMessage>) uniParameter.get("messagelist");
                            if (rqdBundle.getInt("pn") == 1) {
                                mMessageList = messageList;
                                MessageAccess.getInstance().saveData(mMessageList, rqdBundle.getLong("uin"));
                            } else {
                                for (int i=0; i<messageList.size(); i++) {
                                    mMessageList.add(messageList.get(i));
                                }
                            }
                            updatePortrait(rqdBundle.getLong("uin"));
                        }
                        notifyObserver(3082);
                        break;
                    }
                    case 101: {
                        // Same replacement of the matching list entry as in onRecieveData,
                        // followed by observer event 309.
                        mMessage = (GuestMessage) uniParameter.get("message");
                        if (null != mMessage && null != mMessageList) {
                            int iLen = mMessageList.size();
                            GuestMessage msg = null;
                            for (int iIndex=0; iIndex<iLen; ++iIndex) {
                                msg = mMessageList.get(iIndex);
                                if (msg.msgid == mMessage.msgid) {
                                    mMessageList.set(iIndex, mMessage);
                                    break;
                                }
                            }
                        }
                        notifyObserver(309);
                        break;
                    }
                    case 102: {
                        QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
                        notifyObserver(308);
                        break;
                    }
                    case 103: {
                        notifyUI(5001);
                        QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
                        updateGetMessage(rqdBundle.getLong("ownerid"),rqdBundle.getInt("messageid"));
                        break;
                    }
                }
            } else {
                // Failure handling order: a reply request always shows toast 201 whatever ret is.
                // Otherwise -4 becomes error -10006, and -3 on a list request clears and stores an
                // empty list. Every other code goes to showResponseMsg.
                if (iRquestCmd == 103) {
                    notifyTostaError(201, "评论发表不成功!");
                } else if (ret == -4) {
                    notifyError(-10006, "该条内容不存在");
                } else {
                    if(iRquestCmd == 100 && ret == -3){
                            mMessageList = new ArrayList<GuestMessage>();
                            MessageAccess.getInstance().saveData(mMessageList, rqdBundle.getLong("uin"));
                    }
                    showResponseMsg(ret);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restarts paging at page 1 with the default page size and records the uin as current.
     */
    public void updateGetMessageList(long uin) {
        mCurUin = uin;
        mCurPage = 1;
        updateGetMessageList(uin, mPageSize, mCurPage);
    }

    /**
     * Returns false only when this uin's cache already holds at least mTotalNum entries. For
     * another uin or no cache it returns true without sending. Example: total 45 with 40 cached
     * moves mCurPage to 3 and requests page 3. With 45 cached it returns false, though mCurPage
     * has still been incremented.
     */
    public boolean updateMoreMessageList(long uin) {
        boolean canBeThread = true;
        if (mCurUin != uin || mMessageList == null) {
            canBeThread = true;
        } else if (mCurUin == uin) {
            mCurPage++;
            if (null == mMessageList || mTotalNum <= mMessageList.size()) {
                canBeThread = false;
            } else {
                updateGetMessageList(uin, mPageSize, mCurPage);
            }
        } else {
            updateGetMessageList(uin);
        }

        return canBeThread;
    }

    /**
     * compareRquestBundle matches list requests on uin and pn only, so ps does not tell two
     * requests apart.
     */
    private void updateGetMessageList(long uin, int ps, int pn) {
        Bundle bundle = new Bundle();
        bundle.putInt("QZ_requestTyPe", 100);
        bundle.putLong("uin", uin);
        bundle.putInt("ps", ps);
        bundle.putInt("pn", pn);
        new QZoneNetCMD(bundle, this).excute();
    }

    /**
     * Switching uin clears every cache and resets paging. With no cached list it returns the first
     * page from MessageAccess storage and starts a page-1 refresh. Otherwise it returns a copy, so
     * callers cannot change the cached list.
     */
    public List<GuestMessage> getMessageList(long uin) {
        if (mCurUin != uin) {
            mCurPage = 1;
            mCurUin = uin;
            mMessageList = null;
            mMessage = null;
        }
        List<GuestMessage> retList = null;
        if (mMessageList == null) {
            retList = MessageAccess.getInstance().getData(uin, 0, mPageSize);
            updateGetMessageList(uin);
        } else {
            retList = new ArrayList<GuestMessage>();
            for (int i=0; i<mMessageList.size(); i++) {
                retList.add(mMessageList.get(i));
            }
        }
        return retList;
    }

    /**
     * Returns 0 until a list for this uin is cached, even if mTotalNum holds a count from
     * elsewhere.
     */
    public int getMessageTotalNum(long uin) {
        int iRet = 0;
        if (mCurUin != uin || null == mMessageList) {
            iRet = 0;
        } else {
            iRet = mTotalNum;
        }
        return iRet;
    }

    /**
     * Checks mMessage first, then scans the list, where the last entry with a matching msgid wins.
     * On a miss it returns null and starts a fetch whose result reaches observers as 309. Unlike
     * getMessageList it leaves mCurPage as it is.
     */
    public GuestMessage getMessage(long uin, int msgid) {
        if (mCurUin != uin) {
            mCurUin = uin;
            mMessageList = null;
            mMessage = null;
        }
        GuestMessage retMessage = null;
        if (mMessage != null && mMessage.msgid == msgid) {
            retMessage = mMessage;
        } else if (mMessageList != null) {
            for(GuestMessage gm : mMessageList){
                if(gm.getMsgid() == msgid){
                    retMessage = gm;
                }
            }
        }
        if (retMessage == null) {
            updateGetMessage(uin, msgid);
        }
        return retMessage;
    }

    public void updateGetMessage(long uin, int msgid) {
        Bundle bundle = new Bundle();
        bundle.putInt("QZ_requestTyPe", 101);
        bundle.putLong("uin", uin);
        bundle.putInt("msgid", msgid);
        new QZoneNetCMD(bundle, this).excute();
    }

    public void addMessage(long ownerid, boolean isshowsign, String content) {
        Bundle bundle = new Bundle();
        bundle.putInt("QZ_requestTyPe", 102);
        bundle.putLong("ownerid", ownerid);
        bundle.putBoolean("isshowsign", isshowsign);
        bundle.putString("content", content);
        new QZoneNetCMD(bundle, this).excute();
    }

    /**
     * Replies sent through this overload always carry archive 0.
     */
    public void addMessageReply(long ownerid, int messageid, String content) {
        addMessageReply(ownerid, messageid, 0, content);
    }

    public void addMessageReply(long ownerid, int messageid, int archive, String content) {
        Bundle bundle = new Bundle();
        bundle.putInt("QZ_requestTyPe", 103);
        bundle.putLong("ownerid", ownerid);
        bundle.putInt("messageid", messageid);
        bundle.putInt("archive", archive);
        bundle.putString("content", content);
        new QZoneNetCMD(bundle, this).excute();
    }

    /**
     * mMessageList must be non-null; both callers set it just before. The array holds the owner
     * first and then each message's userid in list order, keeping duplicates, so 3 messages give 4
     * entries.
     */
    public void updatePortrait(long ownerid) {
        long[] uins = new long[mMessageList.size() + 1];
        int index = 0;
        uins[index++] = ownerid;
        for (GuestMessage gm : mMessageList) {
            uins[index++] = gm.userid;
        }
        QZonePortraitData.getInstance().upDatePortrait(uins);
    }

    @Override
    public boolean compareRquestBundle(Bundle bundleA, Bundle bundleB) {
        if (null == bundleA || null == bundleB) {
            return false;
        }
        int iRequestType = bundleA.getInt("QZ_requestTyPe");
        if (iRequestType != bundleB.getInt("QZ_requestTyPe")) {
            return false;
        }
        switch (iRequestType) {
            case 100: {
                if (bundleA.getLong("uin") != bundleB.getLong("uin")) {
                    return false;
                }
                if (bundleA.getInt("pn") != bundleB.getInt("pn")) {
                    return false;
                }
                break;
            }
            case 101: {
                if (bundleA.getLong("uin") != bundleB.getLong("uin")) {
                    return false;
                }
                if (bundleA.getInt("msgid") != bundleB.getInt("msgid")) {
                    return false;
                }
                break;
            }
            case 102: {
                if (bundleA.getLong("ownerid") != bundleB.getLong("ownerid")) {
                    return false;
                }
                if (bundleA.getInt("msgid") != bundleB.getInt("msgid")) {
                    return false;
                }
                if (!compareStr(bundleA.getString("content"), bundleB.getString("content"))) {
                    return false;
                }
                break;
            }
            case 103: {
                if (bundleA.getLong("ownerid") != bundleB.getLong("ownerid")) {
                    return false;
                }
                if (bundleA.getInt("messageid") != bundleB.getInt("messageid")) {
                    return false;
                }
                if (!compareStr(bundleA.getString("content"), bundleB.getString("content"))) {
                    return false;
                }
                break;
            }
        }
        return true;
    }
}
