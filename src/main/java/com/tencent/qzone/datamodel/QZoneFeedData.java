/*
 * Keeps the signed-in user's own feed and friends' feed as two lists of QZoneViewFeed objects, and
 * also tracks an unread-feed count and posts new moods. createUrl builds an encrypted request
 * packet for one of four request types. Replies come back through netDataRecieve (a raw packet
 * that is decrypted) or through onRecieveData (a service message holding serialized feeds). Both
 * pass the decoded QzoneFeed records to addFeedList, save them to a cache and notify observers and
 * handlers. The list getters first fill the lists from the cache and ask the server for fresh
 * data; the paging methods read older pages from the cache and ask the server only when the cache
 * ends at a "MoreFeed" entry.
 */
package com.tencent.qzone.datamodel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cannon.BlogFeed;
import cannon.CommentFeed;
import cannon.MessageFeed;
import cannon.MoodFeed;
import cannon.PhotoCommentFeed;
import cannon.PhotoUploadFeed;
import cannon.QzoneFeed;

import com.tencent.q1.jce.wup.UniAttribute;
import com.tencent.q1.jce.wup.UniPacket;
import com.tencent.q1.jutil.crypto.Cryptor;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneNetCMD;
import com.tencent.qzone.command.QZonePhotoUploadCMD;
import com.tencent.qzone.datamodel.DataFileAccess.FeedInitvAccess;
import com.tencent.qzone.datamodel.DataFileAccess.FeedPassvAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QZoneFeedData extends QZoneBaseData {
    /**
     * The single shared instance: getInstance creates it when it is null, and dataReset sets it
     * back to null so that the next getInstance builds a fresh one.
     */
    static QZoneFeedData mThis = null;
    /**
     * Set by callers; it receives the empty messages 10001, 10002 and 10003 when feed-list replies
     * arrive.
     */
    public Handler feedListViewHandler = null;
    /**
     * Set only by the overloads that take a Handler, and kept for later posts. It receives
     * ACTION_ADDMOOD after a mood is posted successfully.
     */
    Handler mFeedViewHandler;
    /**
     * Friend feeds shown in the view. It stays null until the first non-empty merge, and several
     * methods read it without a null check.
     */
    private List<QZoneViewFeed> mViewFriendFeedList = null;
    /**
     * Cached friend feeds that getMoreFriendFeed holds back while it asks the server for more. The
     * next non-empty friend reply merges them first and then clears them.
     */
    private List<QzoneFeed> mRemainFriendFeedList = null;
    /**
     * Becomes true when a merged own-feed list ends with a "MoreFeed" entry, and false once
     * getMyFeedList returns 200 entries.
     */
    private boolean mMyFeedMore = false;
    /**
     * Same as mMyFeedMore, but for the friend list, using the 200-entry cap in getFriendFeedList.
     */
    private boolean mFriendFeedMore = false;
    /**
     * Sent as cachedtimestamp in every friend-feed request. Each successful friend reply replaces
     * it, a fresh load resets it to "", and getMoreFriendFeed sets it to "lastTime,2147483647".
     */
    private String mCachedtimestamp = "";
    private boolean mMyFeedListUpdate = false;
    /**
     * Static, so it outlives dataReset; getInstance clears it only when it creates a new instance.
     * It records every operator uin whose portrait has already been queued, so each uin is
     * requested at most once.
     */
    private static HashMap<Long, Long> mUinHashMap = null;

    /**
     * Number of friend feeds read from the cache for each "more" page; it also matches the ps
     * value sent in friend requests.
     */
    private final int FRIEND_PAGESIZE = 30;
    /**
     * Number of own feeds read from the cache for each "more" page.
     */
    private final int MY_PAGESIZE = 30;
    /**
     * Number of friend feeds read from the cache when the friend list is first built.
     */
    private final int FRIEND_FEED_INTI_PAGESIZE = 60;
    /**
     * Number of own feeds read from the cache when the own list is first built.
     */
    private final int MY_FEED_INTI_PAGESIZE = 60;
    /**
     * Cap on how many own feeds getMyFeedList returns.
     */
    private final int MY_FEED_MAX_NUM = 200;
    /**
     * Cap on how many friend feeds getFriendFeedList returns.
     */
    private final int FRIEND_FEED_MAX_NUM = 200;
    /**
     * Own feeds shown in the view. Null until the first non-empty merge; its first entry's pubdate
     * becomes lastfeedtime in the next refresh request.
     */
    private List<QZoneViewFeed> mViewMyFeedList = null;
    /**
     * -1 means unknown. It is reset to -1 before each unread-count request and after an own-feed
     * reply whose size equals the count.
     */
    private int mUnreadFeedCount = -1;
    
    final int mPageSize = 50;
    int mCurPage = 1; 
    
    /**
     * The same value serves as the request type in the bundle, as the case label in both reply
     * switches and as the Handler message sent after a post succeeds.
     */
    private static final int ACTION_ADDMOOD = 1001;
    static final String LOG_TAG = "QZoneFeedData";

    /**
     * Creates the instance lazily without locking, and empties or creates the static uin map only
     * at that moment.
     */
    public static QZoneFeedData getInstance() {
        if (mThis == null) {
            mThis = new QZoneFeedData();
            if (mUinHashMap != null) {
                mUinHashMap.clear();
            } else {
                mUinHashMap = new HashMap<Long, Long>();
            }
        }
        return mThis;
    }

    @Override
    public void dataReset() {
        // Drops only the singleton reference; the static uin map is cleared on the next
        // getInstance.
        mThis = null;
    }

    /**
     * 标记数据是否已经修改。
     */
    public boolean mBeChanged = false;

    /**
     * Read-and-clear: it returns true once after a successful mood post or after
     * setFeedDataInvalidDate(true), then false until the flag is set again.
     */
    public boolean dataHaveChanged() {
        boolean bRet = mBeChanged;
        mBeChanged = false;
        return bRet;
    }

    /**
     * Lets callers set or clear the change flag that dataHaveChanged reads and resets.
     */
    public void setFeedDataInvalidDate(boolean BeChanged) {
        mBeChanged = BeChanged;
    }

    /**
     * 更新某条Feed的数据
     * 
     * @param feed
     */
    public void updateFeedData(QZoneViewFeed feed) {
    }

    /**
     * Both Boolean arguments are unboxed, so they must not be null. A true synctoqq puts "qm"
     * before the text, for example "hi" is sent as "qmhi", and synctoMicroblog becomes tweet 1 or
     * 0.
     */
    public void updateAddMood(int emotion, String con, Boolean synctoqq, Boolean synctoMicroblog) {
        Bundle bundle = new Bundle();
        bundle.putInt("QZ_requestTyPe", ACTION_ADDMOOD);
        bundle.putInt("emotion", emotion);
        if (synctoqq)
            bundle.putString("con", "qm" + con);
        else
            bundle.putString("con", con);
        if (synctoMicroblog)
            bundle.putInt("tweet", 1);
        else
            bundle.putInt("tweet", 0);
        // The bundle built here is what createUrl later reads QZ_requestTyPe, emotion, con and
        // tweet from.
        new QZoneNetCMD(bundle, this).excute();

    }

    /**
     * Sends the text as it is and sets no tweet key, so createUrl's getInt("tweet") reads 0.
     */
    public void updateAddMood(int emotion, String con) {
        Bundle bundle = new Bundle();
        bundle.putInt("QZ_requestTyPe", ACTION_ADDMOOD);
        bundle.putInt("emotion", emotion);
        bundle.putString("con", con);
        new QZoneNetCMD(bundle, this).excute();
    }

    /**
     * Returns null when checkRequest rejects the bundle, when the type is unknown or when any step
     * throws. Otherwise the outer packet carries uin, sid, version and "cannon", which holds the
     * per-type attributes encoded and then encrypted. The method also writes QZ_uin and QZ_sid
     * into the bundle, and the reply handlers read QZ_uin back from fromBundle.
     */
    @Override
    public byte[] createUrl(Bundle bundle) {
        byte[] requestData = null;
        try {
            if (!super.checkRequest(bundle)) {
                return null;
            }
            QZoneCheckData checkData = QZoneCheckData.getInstance();
            bundle.putLong("QZ_uin", checkData.getUin());
            bundle.putString("QZ_sid", checkData.getSid());
            UniPacket packet = new UniPacket();
            packet.setEncodeName("utf8");
            packet.put("uin", checkData.getUin());
            packet.put("sid", checkData.getSid());
            packet.put("version", Integer.valueOf("1091030"));
            UniAttribute attr = new UniAttribute();
            int requestType = bundle.getInt("QZ_requestTyPe");
            switch (requestType) {
                case 1:
                    // Only the own-feed request sends UI message 10000, and it does so before the
                    // packet is finished.
                    notifyUI(10000);
                    packet.setServantName("FeedServer");
                    packet.setFuncName("getFeedList");
                    attr.setEncodeName("utf8");
                    attr.put("uin", checkData.getUin());
                    attr.put("flag", 0);
                    attr.put("cat", "");
                    attr.put("ps", 1000);
                    // Uses bundle.get, so the Integer that updateGetMyFeedList stored is passed on
                    // as an object; it is 0 when the view list was empty.
                    attr.put("lastfeedtime", bundle.get("lastfeedtime"));
                    break;
                case 2:
                    packet.setServantName("FeedServer");
                    packet.setFuncName("getFriendFeedV2");
                    attr.setEncodeName("utf8");
                    attr.put("buid", checkData.getUin());
                    attr.put("cat", "all");
                    attr.put("ps", 30);
                    // A value of 0 or Integer.MAX_VALUE comes from a fresh load. getMoreFriendFeed
                    // passes the pubdate to continue from.
                    attr.put("aftertimestamp", bundle.getInt("aftertimestamp"));
                    attr.put("cachedtimestamp", mCachedtimestamp);
                    attr.put("comrel", 1);
                    break;
                case 31:
                    packet.setServantName("FeedServer");
                    // The unread-count request adds no attributes, so "cannon" holds an empty
                    // attribute set that is still encrypted.
                    packet.setFuncName("getUnreadFeedCount");
                    break;
                case ACTION_ADDMOOD:
                    packet.setServantName("MoodServer");
                    packet.setFuncName("addMoodNew");
                    attr.setEncodeName("utf8");
                    attr.put("emotion", bundle.getInt("emotion"));
                    attr.put("con", bundle.getString("con"));
                    attr.put("tweet", bundle.getInt("tweet"));
                    break;
                default:
                    return null;
            }

            Cryptor cryptor = new Cryptor();

            // netDataRecieve decrypts "cannon" with the same key constant, so the two must stay in
            // step.
            packet.put("cannon", cryptor.encrypt(attr.encode(), QZoneContant.QZ_TEAKEY));
            requestData = packet.encode();

        } catch (Exception e) {
            return null;
        }
        return requestData;
    }

    @Override
    public void netError(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        super.netError(bundle);
        bundle.getInt("QZ_requestTyPe");
    }

    @Override
    public void onRecieveData(Bundle fromBundle, FromServiceMsg msg) {
        String serverName = msg.serviceCmd;
        Bundle rspData = msg.extraData;
        if ("QzoneService.FSgetFeedList".equals(serverName)) {
            if (msg.resultCode == 1000) {
                ArrayList<QzoneFeed> feedlist = new ArrayList<QzoneFeed>();
                ArrayList<byte[]> feedBytesList = (ArrayList<byte[]>) rspData
                        .getSerializable("feedBytesList");
                for (int i = 0; i < feedBytesList.size(); i++) {
                    byte[] feedBytes = feedBytesList.get(i);
                    JceInputStream feedJIS = new JceInputStream(feedBytes);
                    QzoneFeed feed = new QzoneFeed();
                    feed.readFrom(feedJIS);
                    feedlist.add(feed);
                }
                // The list is built just above, so only its size matters here; an empty reply
                // changes nothing and still signals the handler.
                if (feedlist != null && feedlist.size() > 0) {// 添加数据到界面
                    mViewMyFeedList = addFeedList(feedlist, mViewMyFeedList, 0);
                    // 添加数据到Cache
                    FeedInitvAccess.getInstance().saveData(feedlist,
                            QZoneCheckData.getInstance().getUin());
                    notifyObserver(323);// 刷新首页
                }
                if (feedListViewHandler != null) {
                    feedListViewHandler.sendEmptyMessage(10001);
                }
            } else {
                showResponseMsg(rspData.getInt("ret"));
            }
        } else if ("QzoneService.FSgetFriendFeedV2".equals(serverName)) {
            if (msg.resultCode == 1000) {
                ArrayList<QzoneFeed> feedlist = new ArrayList<QzoneFeed>();
                ArrayList<byte[]> feedBytesList = (ArrayList<byte[]>) rspData
                        .getSerializable("feedBytesList");
                for (int i = 0; i < feedBytesList.size(); i++) {
                    byte[] feedBytes = feedBytesList.get(i);
                    JceInputStream feedJIS = new JceInputStream(feedBytes);
                    QzoneFeed feed = new QzoneFeed();
                    feed.readFrom(feedJIS);
                    feedlist.add(feed);
                }
                if (feedlist != null && feedlist.size() > 0) {// 添加数据到界面
                    // Cached feeds held back by getMoreFriendFeed are appended before the server's
                    // page, so the server's page, which is older, lands after them. The held-back
                    // list is then cleared.
                    mViewFriendFeedList = addFeedList(mRemainFriendFeedList, mViewFriendFeedList, 1);
                    mRemainFriendFeedList = null;
                    mViewFriendFeedList = addFeedList(feedlist, mViewFriendFeedList, 1);
                    // 添加数据到Cache
                    FeedPassvAccess.getInstance().saveData(feedlist, fromBundle.getLong("QZ_uin"));
                    notifyObserver(324);
                }
                if (feedListViewHandler != null)
                    feedListViewHandler.sendEmptyMessage(10001);
            } else {
                showResponseMsg(rspData.getInt("ret"));
            }
        } else if ("QzoneService.FSgetUnreadFeedCount".equals(serverName)) {
            if (msg.resultCode == 1000) {
                int tempUnreadCount = rspData.getInt("count");
                // Observers hear 903 only when the count actually changes.
                if (tempUnreadCount != mUnreadFeedCount) {
                    mUnreadFeedCount = tempUnreadCount;
                    notifyObserver(903);
                }
            } else {
                showResponseMsg(rspData.getInt("ret"));
            }
        } else if ("QzoneService.FSaddMoodNew".equals(serverName)) {
            if (msg.resultCode == 1000) {
                if (mFeedViewHandler != null) {
                    mFeedViewHandler.sendEmptyMessage(ACTION_ADDMOOD);
                }
                mBeChanged = true;
            } else {
                // ret -4 shows a fixed retry message under code 201; any other failure code goes
                // to showResponseMsg.
                if (rspData.getInt("ret") == -4) {
                    notifyTostaError(201, "发送失败，请稍后再试");
                } else {
                    showResponseMsg(rspData.getInt("ret"));
                }
            }
        }
    }

    @Override
    public void netDataRecieve(Bundle fromBundle, byte[] dataRecieve, int length) {
        try {
            UniPacket packet = new UniPacket();
            packet.setEncodeName("utf8");
            packet.decode(dataRecieve);
            int iRet;
            // The packet is decoded before this check, so a null bundle is found only after
            // decoding.
            if (fromBundle == null) {
                return;
            }
            iRet = (Integer) packet.get("iRet");
            if (!super.checkIRet(iRet)) {
                return;
            }

            UniAttribute attr = new UniAttribute();
            attr.setEncodeName("utf8");
            Cryptor crytor = new Cryptor();
            attr.decode(crytor.decrypt((byte[]) packet.get("cannon"), QZoneContant.QZ_TEAKEY));
            int requestType1 = fromBundle.getInt("QZ_requestTyPe");
            int ret;
            switch (requestType1) {
                case 31:// 获取未读新鲜事数量
                    ret = (Integer) attr.get("ret");
                    if (ret == 0) {
                        int tempUnreadCount = (Integer) attr.get("count");
                        if (tempUnreadCount != mUnreadFeedCount) {
                            mUnreadFeedCount = tempUnreadCount;
                            notifyObserver(903);
                        }
                    } else {
                        showResponseMsg(ret);
                    }
                    break;
                case 1:// 获取我的新鲜事list
                    ret = (Integer) attr.get("ret");
                    if (ret == 0) {
                        List<QzoneFeed> feedlist = (List<QzoneFeed>) attr.get("feedlist");
                        if (feedlist != null && feedlist.size() > 0) {// 添加数据到界面
                            mViewMyFeedList = addFeedList(feedlist, mViewMyFeedList, 0);
                            // 添加数据到Cache
                            FeedInitvAccess.getInstance().saveData(feedlist,
                                    fromBundle.getLong("QZ_uin"));
                            // Treats the unread count as used up when the reply holds that many
                            // feeds, for example a count of 5 with 5 feeds returned resets it to
                            // -1.
                            if (mUnreadFeedCount == feedlist.size()) {
                                mUnreadFeedCount = -1;
                            }
                            notifyObserver(323);
                        }
                        if (feedListViewHandler != null) {
                            // 10002 and then 10001 are sent even when the reply was empty, so the
                            // view always stops waiting.
                            feedListViewHandler.sendEmptyMessage(10002);
                            feedListViewHandler.sendEmptyMessage(10001);
                        }
                    } else {
                        showResponseMsg(ret);
                    }

                    break;
                case 2:// 获取朋友的新鲜事list
                    ret = (Integer) attr.get("ret");
                    if (ret == 0) {
                        // The server's cachedtimestamp is stored even if the feed list is empty,
                        // and the next friend request sends it.
                        mCachedtimestamp = (String) attr.get("cachedtimestamp");
                        List<QzoneFeed> feedlist = (List<QzoneFeed>) attr.get("feedlist");
                        if (feedlist != null && feedlist.size() > 0) {// 添加数据到界面
                            mViewFriendFeedList = addFeedList(mRemainFriendFeedList,
                                    mViewFriendFeedList, 1);
                            mRemainFriendFeedList = null;
                            mViewFriendFeedList = addFeedList(feedlist, mViewFriendFeedList, 1);
                            // 添加数据到Cache
                            FeedPassvAccess.getInstance().saveData(feedlist,
                                    fromBundle.getLong("QZ_uin"));
                            notifyObserver(324);
                        }
                        if (feedListViewHandler != null) {
                            feedListViewHandler.sendEmptyMessage(10003);
                            feedListViewHandler.sendEmptyMessage(10001);
                        }
                    } else {
                        showResponseMsg(ret);
                    }
                    break;
                case ACTION_ADDMOOD:
                    ret = (Integer) attr.get("ret");
                    // On this path any non-negative ret counts as success and marks the data as
                    // changed, while onRecieveData relies on resultCode 1000.
                    if (ret >= 0) {
                        if (mFeedViewHandler != null) {
                            mFeedViewHandler.sendEmptyMessage(ACTION_ADDMOOD);
                        }
                        mBeChanged = true;
                    } else {
                        if (ret == -4) {
                            notifyTostaError(201, "发送失败，请稍后再试");
                        } else {
                            showResponseMsg(ret);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Finds the friend feed whose mKey matches key, ignoring case, and sets its comment or reply
     * count. It then writes the rebuilt feed back to the friend cache. mViewFriendFeedList must
     * already exist. A null key or no match changes nothing, and photo-comment and message feeds
     * are updated in the view only, with no cache write.
     */
    public void modifyFeedCommentNum(String key, int commentNum) {
        if (key == null)
            return;
        QZoneViewFeed tmpViewFeed = null;
        for (int i = 0; i < mViewFriendFeedList.size(); i++) {
            tmpViewFeed = mViewFriendFeedList.get(i);
            if (tmpViewFeed.mKey.compareToIgnoreCase(key) == 0) {
                break;
            }
            tmpViewFeed = null;
        }
        if (tmpViewFeed != null) {
            // A blog feed gets cmtnum here and then drops through the else-if chain to the cache
            // write, unless it also carries a photo-comment or message feed.
            if (tmpViewFeed.mBlogFeed != null) {
                tmpViewFeed.mBlogFeed.cmtnum = commentNum;
            }
            if (tmpViewFeed.mMoodFeed != null) {
                tmpViewFeed.mMoodFeed.cmtnum = commentNum;
            } else if (tmpViewFeed.mCommentFeed != null) {
                tmpViewFeed.mCommentFeed.replynum = commentNum;
            } else if (tmpViewFeed.mPhotoCommentFeed != null || tmpViewFeed.mMessageFeed != null) {
                return;
            }
            QzoneFeed tmpFeed = createFeed(tmpViewFeed);
            FeedPassvAccess.getInstance().replaceData(tmpFeed,
                    QZoneCheckData.getInstance().getUin());
        }
    }

    /**
     * Turns a view feed back into a QzoneFeed for the cache, copying the header fields and
     * encoding each sub-feed that is present. One attribute set builds up the sub-feeds, so each
     * encode includes every sub-feed put so far. mfeedState is not copied, and an exception leaves
     * feeddata as it was at the last successful encode.
     */
    QzoneFeed createFeed(QZoneViewFeed feed) {
        QzoneFeed tmpFeed = new QzoneFeed();
        tmpFeed.state = (byte) feed.mState;
        tmpFeed.opname = feed.mOpname;
        tmpFeed.opuin = feed.mOpuin;
        tmpFeed.pubdate = feed.mPubdate;
        tmpFeed.feedname = feed.mFeedname;
        try {
            UniAttribute uniParameter = new UniAttribute();
            uniParameter.setEncodeName("utf8");
            if (feed.mBlogFeed != null) {
                uniParameter.put("BlogFeed", feed.mBlogFeed);
                tmpFeed.feeddata = uniParameter.encode();
            }
            if (feed.mMessageFeed != null) {
                uniParameter.put("MessageFeed", feed.mMessageFeed);
                tmpFeed.feeddata = uniParameter.encode();
            }
            if (feed.mMoodFeed != null) {
                uniParameter.put("MoodFeed", feed.mMoodFeed);
                tmpFeed.feeddata = uniParameter.encode();
            }
            if (feed.mPhotoUpLoadFeed != null) {
                uniParameter.put("PhotoUploadFeed", feed.mPhotoUpLoadFeed);
                tmpFeed.feeddata = uniParameter.encode();
            }
            if (feed.mPhotoCommentFeed != null) {
                uniParameter.put("PhotoCommentFeed", feed.mPhotoCommentFeed);
                tmpFeed.feeddata = uniParameter.encode();
            }
            if (feed.mCommentFeed != null) {
                uniParameter.put("CommentFeed", feed.mCommentFeed);
                tmpFeed.feeddata = uniParameter.encode();
            }
        } catch (Exception e) {
        }
        return tmpFeed;
    }

    /**
     * Two request bundles count as equal when they carry the same QZ_requestTyPe; the result is
     * false if either one is null.
     */
    @Override
    public boolean compareRquestBundle(final Bundle bundle1, final Bundle bundle2) {
        boolean bReuslt = false;
        if (bundle1 != null && bundle2 != null) {
            int rType1 = bundle1.getInt("QZ_requestTyPe");
            int rType2 = bundle2.getInt("QZ_requestTyPe");
            bReuslt = rType1 == rType2;
        }
        return bReuslt;
    }

    /**
     * Returns the feed's feedname field as it is.
     */
    String getSeedType(QzoneFeed feed) {
        return feed.feedname;
    }

    /**
     * "外部调用入口"更新未读新鲜事条数
     */
    public void updateGetUnreadFeedCount() {
        // Setting the count to -1 first means getUnreadFeedCount reports it as invalid until the
        // reply arrives. Any reply other than -1 then differs from it and triggers 903.
        mUnreadFeedCount = -1;
        Bundle header = new Bundle();
        header.putInt("QZ_requestTyPe", 31);
        new QZoneNetCMD(header, this).excute();
    }

    /**
     * 我的新鲜事未读条数
     * 
     * @return 返回我的新鲜事未读条数，值为-1的为无效值
     */
    public int getUnreadFeedCount() {
        // Returns -1 while no valid count is known.
        return mUnreadFeedCount;
    }

    /**
     * Returns the live list itself, not a capped copy like getMyFeedList.
     */
    public List<QZoneViewFeed> GetmViewMyFeedList() {
        return mViewMyFeedList;
    }

    /**
     * The lasttimestamp argument is not read. The request carries the newest shown pubdate (index
     * 0), or 0 when there is no list, so the server can return only newer feeds.
     */
    public void updateGetMyFeedList(int lasttimestamp) {
        int lastfeedtime = 0;
        if (mViewMyFeedList != null && mViewMyFeedList.size() > 0) {
            lastfeedtime = mViewMyFeedList.get(0).mPubdate;
        }

        Bundle header = new Bundle();
        header.putInt("lastfeedtime", lastfeedtime);
        header.putInt("QZ_requestTyPe", 1);
        new QZoneNetCMD(header, this).excute();
    }

    /**
     * "外部调用入口"从本地缓存中获取新鲜事列表，列表尚未加载时将调用updateGetMyFeedList(0)获取数据
     * 
     * @return 新鲜事列表
     */
    public synchronized List<QZoneViewFeed> getMyFeedList() {
        // Returns null when there is no signed-in uin. When the own list has not been built yet,
        // it is filled with up to 60 cached feeds and a server refresh is sent. The result is a
        // new list of at most 200 entries that shares its elements with the view list. Portraits
        // for its operators are queued before it returns.
        List<QZoneViewFeed> retList = null;
        long uin = QZoneCheckData.getInstance().getUin();
        if (uin <= 0) {
            return retList;
        }

        if (mViewMyFeedList == null) {
            List<QzoneFeed> feedlist = FeedInitvAccess.getInstance().getData(uin, Integer.MAX_VALUE,
                    MY_FEED_INTI_PAGESIZE);
            if (feedlist != null && feedlist.size() > 0) {
                mViewMyFeedList = addFeedList(feedlist, mViewMyFeedList, 0);
            }
            // The refresh is sent whether or not the cache held anything. If the cache was empty,
            // the list stays null, so each further call sends another request until a reply
            // arrives.
            updateGetMyFeedList(0);
        }

        if (mViewMyFeedList != null) {
            retList = new ArrayList<QZoneViewFeed>();
            for (int i = 0; i < mViewMyFeedList.size(); i++) {
                if (i >= MY_FEED_MAX_NUM) {
                    break;
                }
                retList.add(mViewMyFeedList.get(i));
            }
        }

        // Once 200 entries are shown, the "more" link is turned off even if a MoreFeed marker set
        // it.
        if (retList != null && retList.size() >= MY_FEED_MAX_NUM) {
            mMyFeedMore = false;
        }
        updateProtraitUrls(retList);
        return retList;
    }

    /**
     * 是否显示"查看我更多新鲜事"
     */
    public boolean haveMoreMyFeed() {
        // Returns the own-feed "more" flag that addFeedList and getMyFeedList maintain.
        return mMyFeedMore;
    }

    /**
     * 获取更多的我的新鲜事，会发送自定义消息到相应的Handle，以更新数据
     * 
     * @return 数据准备好时返回true，同时更新数据；返回false时将不会更新数据
     */
    public boolean getMoreMyFeed() {
        // Reads the next page of up to 30 older own feeds from the cache only and never calls the
        // server. It sends 323 and 10002 on every path, so the view always refreshes. It returns
        // false when there is no list or nothing more to show.
        boolean bRet = false;

        if (mViewMyFeedList == null || mViewMyFeedList.size() == 0) {
            notifyUI(323);// 刷新首页
            notifyUI(10002);
            return false;
        } else if (!haveMoreMyFeed()) {
            notifyUI(323);// 刷新首页
            notifyUI(10002);
            return false;
        }

        // Starts one second before the oldest shown pubdate, for example 1000 becomes 999, so the
        // oldest shown feed is not read again.
        List<QzoneFeed> feedlist = FeedInitvAccess.getInstance().getData(
                QZoneCheckData.getInstance().getUin(),
                (mViewMyFeedList.get(mViewMyFeedList.size() - 1)).mPubdate - 1, MY_PAGESIZE);

        if (feedlist.size() >= 0) {
            mViewMyFeedList = addFeedList(feedlist, mViewMyFeedList, 0);
            bRet = true;
        }

        if (bRet) {
            notifyUI(323);// 刷新首页
            notifyUI(10002);
        }

        return bRet;
    }

    /**
     * 0 and Integer.MAX_VALUE mark a fresh load. That drops held-back cached feeds and the server
     * cursor before the request is built.
     */
    public void updateGetFriendFeedList(int aftertimestamp) {
        if (aftertimestamp == 0 || aftertimestamp == Integer.MAX_VALUE) {
            mRemainFriendFeedList = null;
            mCachedtimestamp = "";
        }
        Bundle header = new Bundle();
        header.putInt("aftertimestamp", aftertimestamp);
        header.putInt("QZ_requestTyPe", 2);
        new QZoneNetCMD(header, this).excute();
    }

    /**
     * "外部调用入口"
     * 从本地缓存中获取好友新鲜事列表，列表尚未加载时将调用updateGetFriendFeedList(0)获取数据
     * 
     * @return 新鲜事列表
     */
    public synchronized List<QZoneViewFeed> getFriendFeedList() {
        // The friend-side version of getMyFeedList: it returns null without a uin, seeds up to 60
        // cached feeds plus a server refresh on first use, and returns a copy of at most 200
        // entries after queuing portraits.
        List<QZoneViewFeed> retList = null;
        long uin = QZoneCheckData.getInstance().getUin();
        if (uin <= 0) {
            return retList;
        }

        if (mViewFriendFeedList == null) {
            List<QzoneFeed> feedlist = FeedPassvAccess.getInstance().getData(uin,
                    Integer.MAX_VALUE, FRIEND_FEED_INTI_PAGESIZE);
            if (feedlist != null && feedlist.size() > 0) {
                mViewFriendFeedList = addFeedList(feedlist, mViewFriendFeedList, 1);
            }
            // As in getMyFeedList, an empty cache leaves the list null, so later calls keep
            // sending fresh-load requests.
            updateGetFriendFeedList(0);
        }

        if (mViewFriendFeedList != null) {
            retList = new ArrayList<QZoneViewFeed>();
            // 提取200条记录
            for (int i = 0; i < mViewFriendFeedList.size(); i++) {
                if (i >= FRIEND_FEED_MAX_NUM) {
                    break;
                }
                retList.add(mViewFriendFeedList.get(i));
            }
        }

        // Reaching the 200-entry cap hides the "more friend feeds" link.
        if (retList != null && retList.size() >= FRIEND_FEED_MAX_NUM) {
            mFriendFeedMore = false;
        }
        updateProtraitUrls(retList);
        return retList;
    }

    /**
     * 是否显示"查看更多好友新鲜事"
     */
    public boolean haveMoreFriendFeed() {
        // Returns the friend "more" flag that addFeedList and getFriendFeedList maintain.
        return mFriendFeedMore;
    }

    /**
     * 获取更多的好友新鲜事，会发送自定义消息到相应的Handle，以更新数据
     * 
     * @return 数据准备好或已向服务器请求时返回true；返回false时将不会更新数据
     */
    public boolean getMoreFriendFeed() {

        // Tries the friend cache first and asks the server only when the cache runs out. It
        // returns true when a full cached page was merged or a server request was sent, and false
        // when there is no list, nothing more, or the cache's last entries were merged.
        boolean bRet = false;
        if (mViewFriendFeedList == null || mViewFriendFeedList.size() == 0) {
            notifyUI(324);// 刷新首页
            notifyUI(10003);
            return false;
        } else if (!haveMoreFriendFeed()) {
            notifyUI(324);// 刷新首页
            notifyUI(10003);
            return false;
        }

        // Unlike the own-feed version, this starts at the oldest shown pubdate itself, not one
        // second before it.
        List<QzoneFeed> feedlist = FeedPassvAccess.getInstance().getData(
                QZoneCheckData.getInstance().getUin(),
                (mViewFriendFeedList.get(mViewFriendFeedList.size() - 1)).mPubdate,
                FRIEND_PAGESIZE);

        // A full page of 30 is merged at once. A short page means the cache is ending, and what
        // happens next depends on whether it ends with a MoreFeed marker.
        if (feedlist.size() >= FRIEND_PAGESIZE) {
            mViewFriendFeedList = addFeedList(feedlist, mViewFriendFeedList, 1);
            notifyUI(324);// 刷新首页
            notifyUI(10003);
            return true;
        } else {
            // An empty page, or one whose last entry is the MoreFeed marker, means more feeds
            // exist only on the server. A short page without the marker is the true end, so it is
            // merged and false is returned.
            if (feedlist.size() <= 0
                    || feedlist.get(feedlist.size() - 1).feedname.compareToIgnoreCase("MoreFeed") == 0) {
                bRet = true;
            } else {
                mViewFriendFeedList = addFeedList(feedlist, mViewFriendFeedList, 1);
                notifyUI(324);// 刷新首页
                notifyUI(10003);
                return false;
            }
        }

        // 本地缓存不足，向服务器请求更多数据
        if (bRet) {
            // Removes MoreFeed markers at the front, so a page made only of markers ends up empty.
            while (feedlist.size() > 0) {
                if (feedlist.get(0).feedname.compareToIgnoreCase("MoreFeed") == 0) {
                    feedlist.remove(0);
                    continue;
                }
                break;
            }
            // If no cached feeds remain, the request continues from one second before the oldest
            // shown feed. Otherwise the cached feeds are held back, and the cursor becomes the
            // pubdate of the entry before the trailing marker. For example, a page [90, 80,
            // MoreFeed] gives lastTime 80 and the cursor "80,2147483647".
            int lastTime = (mViewFriendFeedList.get(mViewFriendFeedList.size() - 1)).mPubdate - 1;
            if (feedlist.size() > 0) {
                mRemainFriendFeedList = feedlist;
                lastTime = feedlist.get(feedlist.size() - 2).pubdate;
            }

            mCachedtimestamp = String.valueOf(lastTime) + "," + Integer.MAX_VALUE;
            // lastTime is not 0 here, so updateGetFriendFeedList keeps the held-back feeds and the
            // cursor just set.
            updateGetFriendFeedList(lastTime);
        }
        return bRet;
    }

    /**
     * 将新鲜事合并到展示列表中
     * 
     * @param list1 新获取的新鲜事
     * @param list2 当前展示的新鲜事
     * @param type 0:我的新鲜事，1:好友新鲜事
     * @return 合并后的展示列表
     */
    private List<QZoneViewFeed> addFeedList(List<QzoneFeed> list1, List<QZoneViewFeed> list2,
            int type) {

        // Merges incoming feeds (list1) into a view list (list2), where type 0 is own feeds and
        // type 1 is friend feeds, and stamps every incoming feed with that type. An empty list1
        // returns list2 unchanged. The comparisons read index 0 as the newest entry and the last
        // index as the oldest.
        if (list1 == null || list1.size() == 0) {
            return list2;
        }

        for (int i = 0; i < list1.size(); i++) {
            list1.get(i).setfeedState(type);
        }

        List<QZoneViewFeed> retList = null;
        // With no view list yet, every incoming feed is converted except a trailing MoreFeed
        // marker, which turns the "more" flag on. If there is no marker, the flag is turned off.
        if (list2 == null || list2.size() == 0) {
            retList = new ArrayList<QZoneViewFeed>();
            int size = list1.size();
            if (list1.get(list1.size() - 1).feedname.compareToIgnoreCase("MoreFeed") == 0) {
                if (type == 0) {
                    mMyFeedMore = true;
                }
                if (type == 1) {
                    mFriendFeedMore = true;
                }
                size--;
            } else {
                if (type == 0) {
                    mMyFeedMore = false;
                }
                if (type == 1) {
                    mFriendFeedMore = false;
                }
            }
            for (int i = 0; i < size; i++) {
                retList.add(  createViewFeed(list1.get(i)));
            }
            return retList;
        }

        int fristTime = list1.get(0).pubdate;
        int lastTime = list1.get(list1.size() - 1).pubdate;
        // The "more" flag is updated only when the page reaches past the oldest shown feed, that
        // is, when it is a paging result.
        if (lastTime < list2.get(list2.size() - 1).mPubdate) {// 列表include更多
            if (list1.get(list1.size() - 1).feedname.compareToIgnoreCase("MoreFeed") == 0) {
                if (type == 0) {
                    mMyFeedMore = true;
                }
                if (type == 1) {
                    mFriendFeedMore = true;
                }
            } else {
                if (type == 0) {
                    mMyFeedMore = false;
                }
                if (type == 1) {
                    mFriendFeedMore = false;
                }
            }
        }

        // The whole page is newer than the newest shown feed. For example, shown [50, 40] and
        // incoming [70, 60] give [70, 60, 50, 40] for type 0, but only [70, 60] for type 1,
        // because friend lists drop the old entries. Copying stops at the first MoreFeed.
        if (lastTime > list2.get(0).mPubdate) {// 更新feedlist，从头插
            retList = new ArrayList<QZoneViewFeed>();
            for (int i = 0; i < list1.size()
                    && list1.get(i).feedname.compareToIgnoreCase("MoreFeed") != 0; i++) {
                retList.add(createViewFeed(list1.get(i)));
            }
            if (type == 0)
                for (int i = 0; i < list2.size(); i++) {
                    retList.add(list2.get(i));
                }
            return retList;
        } else if (fristTime < list2.get(list2.size() - 1).mPubdate) {// 翻页，从尾部插
            for (int i = 0; i < list1.size()
                    && list1.get(i).feedname.compareToIgnoreCase("MoreFeed") != 0
                    && list1.get(i).feedname.compareToIgnoreCase("MoreFeed") != 0; i++) {
                list2.add(createViewFeed(list1.get(i)));
            }
            retList = list2;
            return retList;
        }

        // Overlapping friend pages insert only their leading entries that are newer than the
        // current head, at their own indexes. For example, shown [50, 40] and incoming [60, 45]
        // give [60, 50, 40]. Overlapping own-feed pages leave list2 unchanged.
        if (type == 1) {// 将比当前首条更新的新鲜事插入到列表头部
            int time = list2.get(0).mPubdate;
            int i = 0;

            for (i = 0; i < list1.size(); i++) {
                int pubDate = list1.get(i).pubdate;
                if (pubDate > time) {
                    list2.add(i, createViewFeed(list1.get(i)));
                } else {
                    break;
                }
            }
        }

        retList = list2;
        return retList;
    }
/**    
 * 函数功能说明  将头像信息放到下载队列中.
 * @param  retList 当前显示的的新鲜事
 *
 */
    private void updateProtraitUrls(List<QZoneViewFeed> retList) {
        // Collects the operator uins not yet in the static map and marks each one as it goes, so a
        // uin that repeats in the same list is queued once. The new uins are copied into an array
        // of exactly that size before they are passed on for portrait download.
        if (retList == null || retList.size() == 0) {
            return;
        }
        long[] uins = new long[retList.size()];
        int pos = 0;

        for (int i = 0; i < retList.size(); i++) {

            long t1 = retList.get(i).mOpuin;
            if (!mUinHashMap.containsKey(t1)) {
                mUinHashMap.put(t1, t1);
                uins[pos++] = t1;
            }
        }

        if (pos > 0) {// 有需要下载头像的UIN
            long[] uinsNew = new long[pos];
            for (int i = 0; i < pos; i++) {
                uinsNew[i] = uins[i];
            }
            QZonePortraitData.getInstance().upDatePortrait(uinsNew);
        }
    }

    /**
     * 将QZoneViewFeed 转化为 QzoneFeed
     */
    QzoneFeed createViewFeed(QZoneViewFeed feed) {
        // Builds a QzoneFeed from a view feed in the same way createFeed does: it copies the
        // header fields and encodes whichever sub-feeds are set into feeddata.
        QzoneFeed tmpFeed = new QzoneFeed();
        tmpFeed.state = (byte) feed.mState;
        tmpFeed.opname = feed.mOpname;
        tmpFeed.opuin = feed.mOpuin;
        tmpFeed.pubdate = feed.mPubdate;
        tmpFeed.feedname = feed.mFeedname;
        try {
            UniAttribute uniParameter = new UniAttribute();
            uniParameter.setEncodeName("utf8");
            if (feed.mBlogFeed != null) {
                uniParameter.put("BlogFeed", feed.mBlogFeed);
                tmpFeed.feeddata = uniParameter.encode();
            }
            if (feed.mMessageFeed != null) {
                uniParameter.put("MessageFeed", feed.mMessageFeed);
                tmpFeed.feeddata = uniParameter.encode();
            }
            if (feed.mMoodFeed != null) {
                uniParameter.put("MoodFeed", feed.mMoodFeed);
                tmpFeed.feeddata = uniParameter.encode();
            }
            if (feed.mPhotoUpLoadFeed != null) {
                uniParameter.put("PhotoUploadFeed", feed.mPhotoUpLoadFeed);
                tmpFeed.feeddata = uniParameter.encode();
            }
            if (feed.mPhotoCommentFeed != null) {
                uniParameter.put("PhotoCommentFeed", feed.mPhotoCommentFeed);
                tmpFeed.feeddata = uniParameter.encode();
            }
            if (feed.mCommentFeed != null) {
                uniParameter.put("CommentFeed", feed.mCommentFeed);
                tmpFeed.feeddata = uniParameter.encode();
            }
        } catch (Exception e) {
        }
        return tmpFeed;
    }

    /**
     * 将QZoneFeed 转化为  QZoneViewFeed
     */
    QZoneViewFeed createViewFeed(QzoneFeed feed) {
        // Converts a cached or received QzoneFeed into a view feed. It copies the header and state
        // and decodes feeddata into its typed sub-feeds, where any absent ones come back as null.
        QZoneViewFeed tmpFeed = new QZoneViewFeed();
        tmpFeed.mState = feed.state;
        tmpFeed.mOpname = feed.opname;
        tmpFeed.mOpuin = feed.opuin;
        tmpFeed.mPubdate = feed.pubdate;
        tmpFeed.mFeedname = feed.feedname;
        tmpFeed.mfeedState = feed.feedState;
        // The key joins pubdate, "_", feedname and uin with no separator before the uin: pubdate
        // 100, feedname "x" and uin 7 give "100_x7". modifyFeedCommentNum looks feeds up by this
        // key.
        tmpFeed.mKey = String.valueOf(tmpFeed.mPubdate) + "_" + tmpFeed.mFeedname
                + String.valueOf(tmpFeed.mOpuin);

        UniAttribute uniParameter = new UniAttribute();
        uniParameter.setEncodeName("utf8");
        // The decode sits outside the try, so a decoding failure reaches the caller, while failed
        // casts below are swallowed and leave the later sub-feeds unset.
        uniParameter.decode(feed.feeddata);
        try {
            tmpFeed.mBlogFeed = (BlogFeed) uniParameter.get("BlogFeed");
            tmpFeed.mMessageFeed = (MessageFeed) uniParameter.get("MessageFeed");
            tmpFeed.mMoodFeed = (MoodFeed) uniParameter.get("MoodFeed");
            tmpFeed.mPhotoUpLoadFeed = (PhotoUploadFeed) uniParameter.get("PhotoUploadFeed");
            tmpFeed.mPhotoCommentFeed = (PhotoCommentFeed) uniParameter.get("PhotoCommentFeed");
            tmpFeed.mCommentFeed = (CommentFeed) uniParameter.get("CommentFeed");
            // For type-1 message feeds with replies, the last reply takes the feed's own pubdate.
            if (tmpFeed.mMessageFeed != null && tmpFeed.mMessageFeed.type == 1
                    && tmpFeed.mMessageFeed.replylist != null
                    && tmpFeed.mMessageFeed.replylist.size() > 0) {
                int i = tmpFeed.mMessageFeed.replylist.size();
                tmpFeed.mMessageFeed.replylist.get(i - 1).pubdate = tmpFeed.mPubdate;
            }
        } catch (Exception e) {
        }
        return tmpFeed;
    }

    /**
     * Stores the handler that will receive ACTION_ADDMOOD before posting the mood.
     */
    public void updateAddMood(int emotion, String con, Handler mHandler) {
        mFeedViewHandler = mHandler;
        updateAddMood(emotion, con);
    }

    /**
     * Stores the handler and gives it to the upload command along with the sync flags, the caption
     * text and the file path. The upload's own reply handling happens in QZonePhotoUploadCMD, not
     * in this class.
     */
    public void uploadPhoto(Context c, String filename, String shuoshuo, Boolean synctoqq,
            Boolean synctoMicroblog, Handler mHandler) {
        mFeedViewHandler = mHandler;
        QZonePhotoUploadCMD photoUploader = new QZonePhotoUploadCMD(
                mFeedViewHandler , c, synctoqq,synctoMicroblog);
        photoUploader.setTaoTao(shuoshuo);
        photoUploader.setFilepath(filename);
        photoUploader.excute();

    }

    /**
     * Stores the handler and then posts with the sync flags, which must not be null.
     */
    public void updateAddMood(int emotion, String con, Boolean synctoqq, Boolean synctoMicroblog,
            Handler mHandler) {
        mFeedViewHandler = mHandler;
        updateAddMood(emotion, con, synctoqq, synctoMicroblog);
    }
}
