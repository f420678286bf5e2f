/*
 * Keeps the client's in-memory buddy collections (a display view sorted by defaultShowFormula,
 * strangers, temporary talks and a fixed space list) and updates them, along with the lists held
 * in QQ.userData, from server replies. Polling loops, each a paused flag plus a tick counter,
 * advance only in onTimer, and only after startTimer has cleared the master pause. The simple-info
 * loop runs first; its last reply calls simpleInfoFinished, which starts the memo, offline-info,
 * flag, status and other loops. Most paged loops request their next page straight from the reply
 * handler in handleIMMsg, and the timer resends if replies stop. Status replies are buffered in
 * statusCache and applied together only after the final packet of a round, and custom face images
 * are fetched over HTTP by getHeadImg and handed to the UI in decode.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.CustomFaceItem;
import com.tencent.gqq2010.core.comm.struct.FriendFlagExEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetFriendMemEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetSmpInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.MQQInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.MQQIngInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.QueryStat2EchoMsg;
import com.tencent.gqq2010.core.im.util.VectorUtil;
import com.tencent.gqq2010.net.HttpCommunicator;
import com.tencent.gqq2010.net.HttpMsg;
import com.tencent.gqq2010.net.IProcessor;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.SearchDBTools;
import com.tencent.q1.ResProvider;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Serves as both the IM reply listener and the HTTP processor: every request it sends passes this
 * as the callback, so protocol replies come back to handleIMMsg and custom-face HTTP replies come
 * back to decode.
 */
class BuddyController implements ImListener, IProcessor {

    /**
     * 默认显示的最大陌生人个数
     */
    public final static int MAX_SRANGER_NUM = 20;
    /**
     * Capacity passed to VectorUtil.fifo when adding to the recent list; the SMS phone, temp talk
     * and black list limits below are used the same way for their lists.
     */
    public final static int MAX_RECENT_NUM = 20;
    public final static int MAX_SMS_PHONE_NUM = 20;
    public final static int MAX_TEMP_TALK_NUM = 10;
    public final static int MAX_BLACK_NUM = 10;
    /**
     * 能够接受手机陌生人的最大个数
     */
    public final static int MAX_MOBILE_STRANGER_NUM = 20;

    /**
     * Display name of the reserved record with uin 10000 that createQQSpace appends last to
     * spaceView and logon recreates.
     */
    public static final String NAME_10000 = "系统消息";

    /**
     * Tick thresholds for the polling loops: while a loop is unpaused, onTimer adds one to its
     * counter on each call, and the loop's request goes out when the counter reaches its
     * threshold.
     */
    private static final int SIMPLE_INFO_INTERVAL = 1;
    private static final int MEMO_INTERVAL = 8;
    private static final int FLAG_INTERVAL = 5;
    private static final int OFF_INFO_INTERVAL = 8;
    private static final int MQQ_INTERVAL = 10;
    private static final int MQQIng_INTERVAL = 30;
    private static final int MQQ_MQQIng_INTERVAL = 1;
    private static final int OTHER_FEATURE_INTERVAL = 15;
    /**
     * Bounds checked by setQueryStateInterval; a doubled hello interval outside 120..2000 is
     * replaced by the default of 360 ticks.
     */
    private static final int QUERY_STATE_INTERVAL_MIN = 120;
    private static final int QUERY_STATE_INTERVAL_MAX = 2000;
    /**
     * While the network is reported suspended, the status loop sends no queries, and once its
     * counter passes this many ticks it resets the counter and calls netController.disconnected.
     */
    private static final int QUERY_STATE_SUSPEND_MAX = 1200;

    /**
     * <b>Initial Condition:</b><br>
     * 无
     *
     * <br><br><b>Action:</b><br>
     *  <ul>
     *    <li>按照好友分组标志结构中的计算规则建立一个新的Vector BuddyView; </li>
     *    <li>
     *      按照排序算法，对BuddyView进行排序；<br>
     *      如果磁盘排序已提前，则需保证BuddyView是按照Group信息排序的
     *    </li>
     *    <li>通知UI重画好友LIST</li>
     *  </ul>
     */
    private Vector buddyView;
    /**
     * Rebuilt by createQQSpace from config slots in config order, followed by server10000; it is
     * not sorted, so inSpaceList scans it linearly.
     */
    private Vector spaceView;

    /**
     * Bounded at MAX_SRANGER_NUM entries by fifo and searched with ordinalSearch; it is cleared by
     * logon and onAccountChanged.
     */
    private Vector strangerList;

    /**
     * Bounded at MAX_TEMP_TALK_NUM entries by fifo and cleared together with the stranger list.
     */
    private Vector tempTalkList;

    /*************************

    以上是相关本地数据

    *************************/

    /*************************

    以下是利用的循环任务

    *************************/

    /**
     * <b>Fields:</b><br>
     *  判断定时器是否运行的标志
     */
    private boolean isPaused;

    /**
     * <b>Fields:</b><br>
     *  好友状态查询循环
     */
    private boolean isQueryStatePaused;
    /**
     * Tick counter for the status loop; startQuerryStatQuick sets it to the interval so that the
     * next unsuspended tick sends a query at once.
     */
    private int queryStateTimer;
    /**
     * Ticks between status rounds; it starts at 360 and is changed only by setQueryStateInterval.
     */
    private int queryStateInteval;
    /**
     * Start uin of a status round; queryStateFirstTime resets it to 0, and later pages use the
     * largest uin of each reply instead.
     */
    private long queryStateUin;

    /**
     * Flat buffer holding four arrays per status reply, in the order uin, status, protocol, level;
     * updateStatusForWholeResponse reads them back four at a time, so the adds in handleIMMsg must
     * keep this order.
     */
    private Vector statusCache;

    private boolean isSimpleInfoPaused;
    private int simpleInfoTimer;
    /**
     * Paging position for simple-info requests, copied from each accepted reply's wNextFriendPos;
     * a negative value marks the last page.
     */
    private short simpleInfoUinPos;

    private boolean isOffInfoPaused;
    private int offInfoTimer;
    /**
     * Friend-list index where the next offline-info batch starts; each batch holds at most
     * MAX_OFF_INFO_NUM entries, and clearRuntimeState resets it to 0.
     */
    private int offInfoStartPos;
    private static final int MAX_OFF_INFO_NUM = 10;


    /**
     * <b>Fields:</b><br>
     *  获取手机参数<br>
     */
    private int mqqStartPos;
    private boolean isMQQPaused;
    private int mqqTimer;
    private boolean isBuddyViewBuildPaused;
    private int buildTimer;
    private static final int BUDDY_VIEW_BUILD_INTERVAL = 45;

    /**
     * <b>Fields:</b><br>
     *  取手机和手机秀   <br>
     */
    private boolean isGetMQQandMQQingPaused;
    private int getMQQandMQQingTimer;

    private int mqqIngStartPos;
    private boolean isMQQIngPaused;
    private int mqqIngTimer;

    private boolean isMemoPaused;
    private int memoTimer;
    /**
     * <b>Fields:</b><br>
     *  获取好友备注的页号<br>
     */
    private byte memoPageNum;

    /**
     * <b>Fields:</b><br>
     *  获取好友标记<br>
     */
    private boolean isFlagPaused;
    private int flagTimer;
    /**
     * Paging position for friend flag requests; the 114 reply moves it forward, and
     * refreshFriendFlag resends from it on each FLAG_INTERVAL.
     */
    private short nextFlagPos;


    /**
     * <b>Fields:</b><br>
     *  第一次上线时作的事情<br>
     *
     *  1、发送Mail请求<br>
     *  2、向服务器发送客户设置<br>
     */
    private boolean isOtherFeaturePaused;
    /**
     * Counts ticks up to OTHER_FEATURE_INTERVAL for the one-shot mail and client-setting step that
     * runs after login.
     */
    private int otherFeatureTimer;

    /**
     * <b>Fields:</b><br>
     *  默认好友显示排列的标准
     */
    private static DefaultShowFormula defaultShowFormula = new DefaultShowFormula();


    /**
     * <b>Fields:</b><br>
     *  系统消息
     */
    public static ReservedBuddyRecord server10000 = new ReservedBuddyRecord(10000L, NAME_10000);

    /**
     * Stored by setCommunicator.
     */
    private HttpCommunicator httpCommunicator;
 

    /**
     * Starts with the master isPaused set and each request loop paused, so onTimer does nothing
     * until startTimer and the individual start methods run.
     */
    public BuddyController() {

        strangerList = new Vector();
        buddyView = new Vector();
        spaceView = new Vector();
        tempTalkList = new Vector();

        statusCache = new Vector();

        isPaused = true;

        isQueryStatePaused = true;
        queryStateTimer = 0;
        // Default of 360 ticks, which is the same fallback setQueryStateInterval uses for
        // out-of-range input.
        queryStateInteval = 2 * 180;

        queryStateUin = 0L;

        isSimpleInfoPaused = true;
        simpleInfoTimer = 0;
        simpleInfoUinPos = 0;

        isOffInfoPaused = true;
        offInfoTimer = 0;
        offInfoStartPos = 0;
        mqqStartPos = 0;

        isMQQPaused = true;
        isBuddyViewBuildPaused = false;

        isGetMQQandMQQingPaused = true;
        mqqTimer = 0;
        buildTimer = 0;
        getMQQandMQQingTimer = 0;

        isMQQIngPaused = true;
        mqqIngStartPos = 0;
        mqqIngTimer = 0;

        isMemoPaused = true;
        memoTimer = 0;
        memoPageNum = 0;

        isFlagPaused = true;
        flagTimer = 0;
        nextFlagPos = 0;

        isOtherFeaturePaused = true;
        otherFeatureTimer = 0;
    }


    /**
     * <b>Initial Condition:</b><br>
     *  空间初始化
     *
     * <br><br><b>Action:</b><br>
     * 1. 组装空间UIN表，放入SpaceView， 不判断是否在最近列表 <br>
     * 2. 最后加入系统消息 <br>
     * 3. 通知UI重画空间列表
     *
     */
    protected void createQQSpace() {
        // Cleared first so that repeated calls rebuild the list rather than append duplicates.
        spaceView.removeAllElements();

        if (QQ.config != null) {
            // 从配置中取得个数
            int spaceNum = QQ.config.getNums(10);

            // Each config slot i supplies the uin, description and face id, and the record also
            // keeps its own slot index i.
            for (int i = 0; i < spaceNum; ++i) {
                ReservedBuddyRecord spaceItem = new ReservedBuddyRecord(
                                                QQ.config.getUin4Space(i),
                                                QQ.config.getImgDesc(10, i),
                                                QQ.config.getFaceID4Space(i),
                                                i);

                spaceView.addElement(spaceItem);
            }
        }

        // Appended whether or not config exists, so after this call the list holds at least
        // server10000.
        spaceView.addElement(server10000);

        // 通知UI重画主界面
        if (QQ.basicUI != null) {
            QQ.basicUI.qqSpaceChanged();
        }
    }


    /**
     * <b>Initial Condition:</b><br>
     * Buddy View准备就绪
     *
     * <br><b>Action:</b><br>
     * 1. 将所有好友放入BuddyView<br>
     * 2. 所在分组不存在的好友移到0组<br>
     * 3. 通知UI重画好友列表<br>
     *
     */
    protected void buildBuddyViewAndClearNotExistGroup(byte[] groupNo) {

        // Rebuilds the view from the whole friend list; any friend whose group number is not in
        // groupNo is moved to group 0 and the per-group counters are adjusted.
        Vector tmp = QQ.userData.getFriendList();

        // The lock is held for the entire clear-and-refill, so other code that synchronizes on
        // buddyView never sees it half built.
        synchronized (buddyView) {

            buddyView.removeAllElements();
            // 某个分组被删除后，好友属性没有从bdd/idx更新
            if (groupNo == null || groupNo.length == 0) {
                // A null or empty groupNo is treated as if only group 0 exists, so every friend
                // outside group 0 is moved there.
                groupNo = new byte[] {0};
            }

            for (int i = 0; i < tmp.size(); ++i) {
                BuddyRecord buddy = (BuddyRecord) tmp.elementAt(i);
                boolean isBuddyGroupExisted = false;
                for (int j = 0; j < groupNo.length; j++)
                {
                    if (groupNo[j] == buddy.getGroup())
                    {
                        isBuddyGroupExisted = true;
                        break;
                    }
                }

                if(isBuddyGroupExisted == false)
                {
                    // 不存在的分组，设为0组
                    QQ.userData.getGroupUinNum()[buddy.getGroup()]--;
                    QQ.userData.getGroupUinNum()[0]++;
                    buddy.setGroup((byte) 0);
                }

                // Sorted insertion with defaultShowFormula keeps the view in the order that
                // binarySearch in removeBuddyFromBuddyView relies on.
                VectorUtil.appendSortedVector(buddyView, buddy, defaultShowFormula);
            }
        }

        // The UI is notified after the lock is released.
        QQ.basicUI.notifyBuddyViewRefreshed();
    }

    /**
     * Performs the same rebuild without repairing groups; reQueryStateFinished calls it because
     * the order depends on status, as the remove-and-reinsert in updateSingleState shows.
     */
    protected void buildBuddyView() {
        Vector tmp = QQ.userData.getFriendList();

        synchronized (buddyView) {
            buddyView.removeAllElements();
            for (int i = 0; i < tmp.size(); ++i) {
                BuddyRecord buddy = (BuddyRecord) tmp.elementAt(i);
                VectorUtil.appendSortedVector(buddyView, buddy, defaultShowFormula);
            }
        }

        QQ.basicUI.notifyBuddyViewRefreshed();
    }


    /**
     * 从BuddyView移除好友,并显示
     */
    public void removeBuddyFromBuddyView(BuddyRecord buddy) {
        synchronized (buddyView) {
            // Searches with the same formula used for insertion; the search must run before any
            // sort field of the buddy changes, or the entry may not be found and would stay in the
            // view.
            int index = VectorUtil.binarySearch(buddyView, buddy , defaultShowFormula);
            if (index >= 0) {
                buddyView.removeElementAt(index);
            }
        }
        QQ.basicUI.notifyBuddyViewRefreshed();
    }


    /**
     * <b>Initial Condition:</b><br>
     * 无
     *
     * <br><br><b>Action:</b><br>
     * 1. 好友变为新好友属性，加入到好友列表中，更新分组信息; 请求获取好友详细信息
     * 2. 删除出黑名单
     * 3. 从陌生人列表移动到到好友列表
     */
    protected void addBuddySuccess(long uin) {

        // Probe record holding the uin; its two shorts are the same status and record type that
        // are written onto a reused stranger record below.
        BuddyRecord buddy = new BuddyRecord(uin, (short) 10, (short) 1);

        // 1. 不在好友列表中
        if (VectorUtil.ordinalSearch(QQ.userData.getFriendList(), buddy) < 0) {

            // 2. 陌生人列表中删除
            int index = VectorUtil.ordinalSearch(strangerList, buddy);
            if (index >= 0) {
                BuddyRecord strangBuddy = (BuddyRecord)strangerList.elementAt(index);
                // The stranger's existing record is reused and saved, so its loaded data moves
                // into the friend list instead of a bare new record.
                buddy = strangBuddy;
                buddy.setOnlineStatus((short) 10);
                buddy.setRecordType((short) 1);
                buddy.update();
                strangerList.removeElementAt(index);
            }

            // 3. 黑名单中删除
            index = VectorUtil.ordinalSearch(QQ.userData.getBlackList(), buddy);
            if (index >= 0) {
                QQ.userData.getBlackList().removeElementAt(index);
            }

            // 4. 添加到好友列表
            QQ.buddyController.appendBuddyRecord(buddy);

            // 5. 添加到buddy view
            QQ.buddyController.appendBuddyRecordForView(buddy);

            // 6. 获取好友信息
            QQ.buddyController.getDetailsForNewAddedBuddy(buddy);
        }
    }


    /**
     * 获取某好友的详细信息
     */
    protected void getDetailsForNewAddedBuddy(BuddyRecord buddy) {
        // Five separate requests for this one uin; each reply comes back through handleIMMsg,
        // which finds the record by uin and updates it.
        QQ.commEngine.sendGetRichInfo(buddy.getUin(), (short)0x0002, this);
        QQ.commEngine.sendGetOffInfo(new long[]{buddy.getUin()} , new long[]{buddy.getSignatureSeq()}, this);
        QQ.commEngine.sendFriendFlagEx((byte)0x02, (short)0x0000, buddy.getUin(), this);
        QQ.commEngine.sendGetMQQInfo(new long[]{buddy.getUin()}, this);
        QQ.commEngine.sendGetMQQIngInfo(new long[]{buddy.getUin()}, this);
    }


    /**
     * 删除好友列表和BuddyView中的好友
     */
    public void removeFromBuddyList(BuddyRecord buddy) {
        // 好友列表中删除
        int index = VectorUtil.binarySearch(QQ.userData.getFriendList(), buddy);
        if (index >= 0) {
            QQ.userData.getFriendList().removeElementAt(index);

            // 从索引表中删除
            QQ.userData.getFriendListHashTable().remove(new Long(buddy.getUin()));

            // Remove From BuddyView
            removeBuddyFromBuddyView(buddy);

            QQ.groupInfoController.removeGroupBuddy(buddy);

            // 在好友文件中删除
            UserDataManager.deleteBuddyFromList(buddy, QQ.userData.friendList);
        }

    }


    /**
     * 从所有列表中删除
     */
    public BuddyRecord removeFromAllList(BuddyRecord buddy) {
        // Returns the record taken from the recent list or, if the stranger list also held it, the
        // stranger record, since the later match overwrites the result; the result is null if
        // neither list held it.
        BuddyRecord result = null;
        // 1. 最近联系人
        int index = VectorUtil.ordinalSearch(QQ.userData.getRecentList(), buddy);
        if (index >= 0) {
            result = (BuddyRecord)QQ.userData.getRecentList().elementAt(index);
            QQ.userData.getRecentList().removeElementAt(index);

            // 磁盘中删除
            UserDataManager.deleteBuddyFromList(buddy, QQ.userData.recentList);

            QQ.basicUI.recentListChanged();
        }

        // 3. 陌生人列表
        index = VectorUtil.ordinalSearch(strangerList, buddy);
        if (index >= 0) {
            result = (BuddyRecord)strangerList.elementAt(index);
            strangerList.removeElementAt(index);
            QQ.basicUI.strangeListListChanged();
        }

        // 2. 黑名单缓存中删除
        index = VectorUtil.ordinalSearch(QQ.userData.getBlackList(), buddy);
        if (index >= 0) {
            QQ.userData.getBlackList().removeElementAt(index);
            // Black list entries are also removed from storage, while the stranger, SMS and
            // temp-talk removals here stay in memory only.
            UserDataManager.deleteBuddyFromList(buddy, QQ.userData.blackList);
            QQ.basicUI.blackListChanged();
        }

        // 4. 手机群发列表
        index = VectorUtil.ordinalSearch(QQ.userData.getSmsPhoneFriendList(), buddy);
        if (index >= 0) {
            QQ.userData.getSmsPhoneFriendList().removeElementAt(index);
            QQ.smsValidateUI.smsPhoneFriendListChanged();
        }

        index = VectorUtil.ordinalSearch(tempTalkList, buddy);
        if (index >= 0) {
            tempTalkList.removeElementAt(index);
        }
        return result;
    }

    /**
     * 往BuddyView中添加好友
     */
    public boolean appendBuddyRecordForView(BuddyRecord buddy) {

        synchronized (buddyView) {
            // Returns false when appendSortedVector does not insert the buddy, and in that case
            // the UI is not notified.
            if (VectorUtil.appendSortedVector(buddyView, buddy, defaultShowFormula)) {

                // 通知主界面好友列表有刷新了

                QQ.basicUI.notifyBuddyViewRefreshed();
                return true;
            }
            else {
                return false;
            }
        }
    }


    /**
     * 获取BuddyView，如果BuddyView为空，
     * 则返回好友列表，否则，使用有序的BuddyView对象
     */
    public Vector getBuddyView() {
        // Falls back to the friend list while the view is empty, such as after logon has cleared
        // it and before a rebuild; in both cases the live vector is returned.
        if (buddyView != null && buddyView.size() != 0) {
            return buddyView;
        } else {
            return QQ.userData.getFriendList();
        }
    }


    /**
     * 获取默认排列格式算法
     */
    protected static DefaultShowFormula getDefaultShownFormula() {
        return defaultShowFormula;
    }


    /**
     * Returns the index of the largest uin, using the first one on ties, or -1 for null or empty
     * input; for example, {5, 9, 9, 2} gives 1.
     */
    public static int findMaxUINIndex(long[] uins) {
        if (uins == null || uins.length <= 0) {
            return -1;
        }

        long max = uins[0];
        int maxIndex = 0;

        for (int i = 0; i < uins.length; ++i) {
             if (uins[i] > max) {
                 max = uins[i];
                 maxIndex = i;
             }
        }

        return maxIndex;
    }


    public void appendRecentBuddy(CommonBuddyRecord buddy) {
        // The user's own uin is never added to the recent list.
        if (QQ.getSelfUin() == buddy.getUin()) {
            // 自己不用加到最近联系人列表
            return;
        }

        // The UI is notified only when fifo reports that the list changed.
        if (VectorUtil.fifo(QQ.userData.getRecentList(), buddy, MAX_RECENT_NUM)) {
            QQ.basicUI.recentListChanged();
        }
    }

    /**
     * 往黑名单中添加BuddyRecord
     */

    public boolean appendBlackBuddy(BuddyRecord buddy) {

        // Status 20 and record type 4 are written only when fifo accepts the record; a refused
        // record keeps its old values.
        if (VectorUtil.fifo(QQ.userData.getBlackList(), buddy, MAX_BLACK_NUM)) {
            buddy.setOnlineStatus((short) 20);
            buddy.setRecordType((short) 4);

            QQ.basicUI.blackListChanged();

            return true;
        }
        else {
            return false;
        }
    }


    /**
     * 往好友列表添加BuddyRecord
     */
    public boolean appendBuddyRecord(BuddyRecord buddy) {
        // Sorted insert first; only on success are the hash index and group counts updated, so the
        // three stay consistent if the insert is refused.
        if (VectorUtil.appendSortedVector(QQ.userData.getFriendList(), buddy)) {
            QQ.userData.getFriendListHashTable().put(new Long(buddy.getUin()), buddy);
            QQ.groupInfoController.groupBuddyAdded(buddy);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 往陌生人列表添加BuddyRecord
     */
    public boolean appendStrangerRecord(BuddyRecord buddy) {
        if (VectorUtil.fifo(strangerList, buddy, MAX_SRANGER_NUM)) {
            buddy.setOnlineStatus((short) 10);
            // A record whose type is already 10 keeps it, and every other record is set to type 2.
            if ( buddy.recordType != 10 ) {
                buddy.setRecordType((short) 2);
            }

            QQ.basicUI.strangeListListChanged();
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 添加到通讯录好友列表
     */
    public void appendSmsPhoneBuddy(CommonBuddyRecord buddy) {
        // Bounded at MAX_SMS_PHONE_NUM; the SMS validation UI is told only when fifo reports a
        // change.
        if (VectorUtil.fifo(QQ.userData.getSmsPhoneFriendList(), buddy, MAX_SMS_PHONE_NUM)) {
            QQ.smsValidateUI.smsPhoneFriendListChanged();
        }
    }


    /**
     * 添加到临时会话列表
     */
    public void appendTempTalkBuddy(CommonBuddyRecord buddy) {
        // No UI is notified for temp-talk changes.
        VectorUtil.fifo(tempTalkList, buddy, MAX_TEMP_TALK_NUM);
    }



    /**
     * 临时会话好友判断
     */
    public BuddyRecord inTempTalkList(long uin) {
        // An invalid uin returns null without searching.
        if (!QQ.isValidQQNum(uin)) {
            return null;
        }

        int index = VectorUtil.ordinalSearch(tempTalkList, new BuddyRecord(uin));

        return ( (index >= 0) ? (BuddyRecord)tempTalkList.elementAt(index) : null);
    }


    /**
     * 黑名单中好友判断
     */
    public boolean inBlackList(long uin) {

        if (!QQ.isValidQQNum(uin)) {
            return false;
        }

        int index = VectorUtil.ordinalSearch(QQ.userData.getBlackList(), new BuddyRecord(uin));

        return (index >= 0);
    }


    /**
     * 是否在空间列表
     */
    public ReservedBuddyRecord inSpaceList(long uin) {

        ReservedBuddyRecord buddy = null;

        // Linear scan for the first matching uin; unlike the other lookups it does not check
        // isValidQQNum, so any uin is compared, including 10000.
        for (int i = 0; i < spaceView.size(); ++i) {
            if (((ReservedBuddyRecord)spaceView.elementAt(i)).getUin() == uin) {
                buddy = (ReservedBuddyRecord)spaceView.elementAt(i);
                break;
            }
        }

        return buddy;
    }

    /**
     * 从buddy列表中查找buddy
     */
    public BuddyRecord inBuddyList(long uin) {

        if (!QQ.isValidQQNum(uin)) {
            return null;
        }

        return QQ.userData.getBuddyByUinFromFriendList(uin);
    }


    /**
     * 在最近联系人中查找
     */
    public CommonBuddyRecord inRecentList(long uin) {

        if (!QQ.isValidQQNum(uin)) {
            return null;
        }

        return QQ.userData.getBuddyByUinFromRecentList(uin);
    }



    /**
     * 在好友列表和陌生人列表中分别查找
     */
    public BuddyRecord inAllBuddyList(long uin) {

        if (!QQ.isValidQQNum(uin)) {
            return null;
        }
        else if (QQ.userData.getBuddyByUinFromFriendList(uin) != null) {
            return QQ.userData.getBuddyByUinFromFriendList(uin);
        } else {
            int index = VectorUtil.ordinalSearch(strangerList, new BuddyRecord(uin));
            return ( (index >= 0) ? (BuddyRecord)strangerList.elementAt(index) : null );
        }
    }



    /**
     * 由断线引起
     *     包括用户自己断线以及服务器断线通知
     *     1. 清除所有好友状态;
     *     2. 显示好友列表
     */
    public void setOffLine() {

        // 所有的都离线
        for (Enumeration enu = QQ.userData.getFriendList().elements(); enu.hasMoreElements(); ) {
            BuddyRecord buddy = (BuddyRecord)enu.nextElement();
            buddy.setOnlineStatus((short) 20);
            buddy.setMQQIngStatus((byte)0x00);
        }

        // Strangers get the same reset, but the black list is left untouched here, unlike in
        // clearAllStatus.
        for (Enumeration enu = strangerList.elements(); enu.hasMoreElements(); ) {
            BuddyRecord buddy = (BuddyRecord)enu.nextElement();
            buddy.setOnlineStatus((short) 20);
            buddy.setMQQIngStatus((byte)0x00);
        }

        // Only the buddy view is refreshed; the stranger list UI is not notified.
        QQ.basicUI.notifyBuddyViewRefreshed();
    }

    /**
     * 手动强制开始一次updateQuerryStat请求
     */
    public void startQuerryStatQuick() {
         isQueryStatePaused = false;
         // Making the counter equal to the interval means the next onTimer tick sends the query,
         // provided the network is not suspended.
         queryStateTimer = queryStateInteval;
    }

    public BuddyRecord inSmsPhoneList(long uin, String phoneNum) {
        BuddyRecord tempBuddy;
        
        // The probe's last argument is 100 for positive uins and 101 otherwise; ordinalSearch then
        // matches the probe against the SMS phone list.
        if(uin > 0){
    		tempBuddy = new BuddyRecord(uin, "", phoneNum, (short) 9, 100);
    	}
    	else
    	{
    		tempBuddy = new BuddyRecord(uin, "", phoneNum, (short) 9, 101);
    	}
        
        int index = VectorUtil.ordinalSearch(QQ.userData.getSmsPhoneFriendList(), tempBuddy);

        if (index >= 0) {
            return (BuddyRecord)QQ.userData.getSmsPhoneFriendList().elementAt(index);
        }
        else {
            // A null, empty or whitespace-only phone number returns null at this point.
            if (phoneNum == null || phoneNum.length() == 0 || phoneNum.trim().length() == 0) {
                return null;
            }
            index = VectorUtil.ordinalSearch(QQ.userData.getSmsPhoneFriendList(), tempBuddy);
            return ( (index >= 0) ? (BuddyRecord)QQ.userData.getSmsPhoneFriendList().elementAt(index) : null );
        }
    }

    /**
     * 根据一次get offinfo的返回更新相应的BuddyRecord (C)
     *
     */
    protected boolean updateUserOffInfo(long[] uinBody, long[] seq, String[] offlineStatus) {

        // All three arrays must have the same length; otherwise nothing is applied and the method
        // returns false.
        if (uinBody.length != seq.length) {
            return false;
        }

        if (uinBody.length != offlineStatus.length) {
            return false;
        }

        // 根据UIN循环处理
        for (int i = 0; i < uinBody.length; ++i) {
            // Both friends and strangers are updated, and uins that match neither are skipped.
            BuddyRecord buddy = inAllBuddyList(uinBody[i]);
            if (buddy != null) {
                buddy.setSignature(offlineStatus[i]);
                // The sequence is narrowed to int before it is stored and saved with updateSign.
                buddy.setSignatureSeq((int)seq[i]);
                buddy.updateSign();
            }
        }

        // 更新Sign后，刷新界面
        QQ.basicUI.notifyBuddyViewRefreshed();

        return true;
    }


    /**
     * 根据一次Get User Base Info的返回结果更新相应的BuddyRecord(A)，
     * 如果该号码的好友不存在，则新建一个BuddyRecord返回
     */
    protected BuddyRecord updateUserInfo(long uinBody, String nick, short face) {

        BuddyRecord buddy = inAllBuddyList(uinBody);
        if (buddy != null) {
            // A negative face value keeps the current face, while the nickname is always replaced.
            if (face >= 0) {
                buddy.setFace(face);
            }

            buddy.setNickname(nick);
        }
        else {
            // An unknown uin gets a new record that is returned but not added to any list.
            buddy = new BuddyRecord(uinBody, face, nick);
        }

        return buddy;
    }


    /**
     * 更新相应的Buddy Record在线状态
     * 缓存中的数组
     *  1）uin
     *  2）online status
     *  3）protocol
     *  4）uin level
     */
    protected void updateStatusForAResponse(long[] uinBody, short[] status,short[] protocol,long[] uinLevel) {

        // Nothing is applied for null or empty input or when the uin and status lengths differ.
        if (uinBody == null || status == null || uinBody.length != status.length ||
                uinBody.length == 0) {
            return;
        }

        for (int i = 0; i < uinBody.length; ++i) {
            // Only friends are updated; strangers' statuses are not changed by status replies.
            BuddyRecord buddy = inBuddyList(uinBody[i]);

            if (buddy != null) {
                if (buddy.getOnlineStatus() != status[i]) {
                    buddy.setOnlineStatus(status[i]);
                }

                // protocol and uinLevel may be null and are then skipped, but when present they
                // are read at index i, so they must be at least as long as uinBody.
                if(protocol!=null) {
                  buddy.setProtocol(protocol[i]);
                }
                // Uin等级
                if (uinLevel != null) {
                    buddy.setUinLevel(uinLevel[i]);
                }
            }
        }
    }


    /**
     * 用缓存的所有回应包更新好友状态，然后清空缓存
     */
    private void updateStatusForWholeResponse() {

        // The index advances four times per pass; for example, two cached replies give a size of 8
        // and two calls to updateStatusForAResponse.
        for (int i = 0; i < statusCache.size();) {
            long[] uinBody = (long[])statusCache.elementAt(i++);
            short[] status = (short[])statusCache.elementAt(i++);
            short[] protocols= (short[])statusCache.elementAt(i++);
            long[] uinLevel = (long[])statusCache.elementAt(i++);
            updateStatusForAResponse(uinBody, status,protocols,uinLevel);
        }

        // Cleared afterwards so the next round starts with an empty buffer.
        statusCache.removeAllElements();
    }


    private void reQueryStateFinished() {

        // Everyone is reset first, so a friend missing from every reply keeps the reset status;
        // the buffered statuses are applied next, and the view is rebuilt last because the order
        // may have changed.
        clearAllStatus();

        updateStatusForWholeResponse();

        // 重新构建一遍buddyView
        buildBuddyView();
    }


    /**
     * 接收到回应后直接更新buddy view
     */
    public BuddyRecord updateSingleState(long uinBody, short status) {

        // Returns the buddy only when its status actually changed; if the status is the same or
        // the uin is not a friend, it returns null.
        BuddyRecord buddy = inBuddyList(uinBody);

        // 如果原有状态与新状态不一致
        if (buddy != null && buddy.getOnlineStatus() != status) {
            if (buddyView != null) {

                // 在Buddy View中移除
        		synchronized (buddyView) {
        			// The buddy is removed while it still has its old status, so the binary search
        			// looks for it at its old sorted position.
        			int index = VectorUtil.binarySearch(buddyView, buddy , defaultShowFormula);
    	            if (index >= 0) {
    	                buddyView.removeElementAt(index);
    	            }
                }
            }

            // 同组Buddy状态改变，并通知界面更新该Buddy所在的Group
            QQ.groupInfoController.groupBuddyStateChanged(buddy.getOnlineStatus(), buddy);

            // 修改该Buddy的状态
            buddy.setOnlineStatus(status);

            // 移动到合适的位置
            if (buddyView != null) {
            	// Reinserting puts the buddy at the position its new status calls for and
            	// refreshes the UI.
            	appendBuddyRecordForView(buddy);
            }
        }else{
            buddy = null;
        }
        return buddy;
    }


    /**
     * 获取好友简单信息的请求函数
     */
    private void refreshSimpleInfo() {
        // Only sends the request; the 105 reply handler carries the paging on from there.
        QQ.commEngine.sendGetSimpleInfo(simpleInfoUinPos, this);
    }


    /**
     * 获取好友在线状态的请求函数
     */
    private void queryStateFirstTime() {
        // A round always starts from uin 0; the 113 handler requests the following pages.
        queryStateUin = 0L;
        byte subCmd = 0x02;
        QQ.commEngine.sendQueryStat2(subCmd, queryStateUin, this);
    }


    /**
     * 获取好友备注的请求函数
     */
    private void refreshAllMemo() {
        QQ.commEngine.sendGetFriendMemo(memoPageNum, this);
        // The page number advances with every send, so the next call, from either the reply
        // handler or the timer, asks for the following page.
        ++memoPageNum;
    }


    /**
     * 获取好友标记
     */
    private void refreshFriendFlag() {
        byte subCmd = 0x01;
        int startUin = 0;
        // Sends the page at nextFlagPos; the 114 reply only moves that position forward, so the
        // flag timer is what sends each following page.
        QQ.commEngine.sendFriendFlagEx(subCmd, nextFlagPos, startUin, this);
    }


    /**
     * 获取Offline信息的请求函数
     */
    private void refreshAllOffInfo() {

        Vector tmp = QQ.userData.getFriendList();

        // 每次最多获取10个号码
        if (tmp != null && tmp.size() > offInfoStartPos) {

            // 每次发送的个数
            int offInfoNum = tmp.size() - offInfoStartPos;

            if (offInfoNum >= MAX_OFF_INFO_NUM) {
                offInfoNum = MAX_OFF_INFO_NUM;
            }

            long[] uinBody = new long[offInfoNum];
            long[] uinSeq = new long[offInfoNum];

            // offInfoStartPos --> offInfoStartPos + offInfoNum
            for (int i = 0; i < uinBody.length; ++i) {
                BuddyRecord buddy = (BuddyRecord)tmp.elementAt(offInfoStartPos + i);
                uinBody[i] = buddy.getUin();
                uinSeq[i] = buddy.getSignatureSeq();
            }

            // 更新
            offInfoStartPos += uinBody.length;
            QQ.commEngine.sendGetOffInfo(uinBody, uinSeq, this);
        }
        else {
            stopOffInfoTimer();
            QQ.userData.friendOffInfoFinished();
        }
    }

    public void getMQQandMQQing() {
        // Asks for two info ids in one request with zeroed timestamps, then pauses its own loop,
        // so it runs once per start.
        byte[] ids={(byte)0x02,(byte)0x03};
        long[] timeStamp = new long[2];
        QQ.commEngine.sendGetMutilBuddyInfo(ids, timeStamp, this);
        stopGetMQQandMQQingTimer();
    }


    /**
     * 处理 105
     * 更新好友的简单信息
     */
    private void updateSimpleInfo(short num, long[] uinBody, long[] uinLevel, String[] nick, short[] face) {

        // The reply is ignored unless every array is non-null and exactly num entries long.
        if (num == 0 || uinBody == null || uinLevel == null ||
            nick == null || face == null) {
            return;
        }

        if (num == uinBody.length && num == uinLevel.length &&
            num == nick.length && num == face.length) {

        } else {
            return;
        }

        for (int i = 0; i < num; ++i) {

            BuddyRecord buddy = inBuddyList(uinBody[i]);

            // Uin等级
            if (buddy != null) {
                buddy.setFace(face[i]);
                buddy.setNickname(nick[i]);
                buddy.setUinLevel(uinLevel[i]);
                // The record is saved before the search database update so that both reflect the
                // new nickname.
                buddy.update(false);

                // 更新搜索数据库
                SearchDBTools.updateSearchDB(buddy);
            }

            // A separate recent-list object for the same uin gets the same face, nickname and
            // level; within that branch the SMS phone list entry for the uin, if any, is updated
            // as well.
            CommonBuddyRecord bd = inRecentList(uinBody[i]);
            if (bd != null && bd != buddy) {
	            if(bd instanceof BuddyRecord){
	                buddy = (BuddyRecord) bd;
	                buddy.setFace(face[i]);
	                buddy.setNickname(nick[i]);
	                buddy.setUinLevel(uinLevel[i]);
	            }

	            // 手机秀的更新
	            buddy = inSmsPhoneList(uinBody[i], "");
	            if (buddy != null) {
	                buddy.setFace(face[i]);
	                buddy.setNickname(nick[i]);
	                buddy.setUinLevel(uinLevel[i]);
	            }
            }
        }

        // The view is refreshed once per reply, not once per buddy.
        QQ.basicUI.notifyBuddyViewRefreshed();
    }


    /**
     * 处理 114
     * 更新好友的标志信息
     */
    private void updateBuddyFlag(long[] uinBody, byte[][] flag, boolean isClientAbility) {
        if (uinBody == null || flag == null || uinBody.length != flag.length ||
                uinBody.length == 0) {
            return;
        }

        for (int i = 0; i < uinBody.length; ++i) {
           // 没有自定义头像时删除本地保存的头像
           boolean  bcustom = BuddyRecord.isIdentityFlagEx(flag[i], (byte) 12);
            if(!bcustom) ResProvider.deleteHeadByuin(uinBody[i],true);
            BuddyRecord buddy = inBuddyList(uinBody[i]);

            if (buddy != null) {
                // isClientAbility chooses which field the bytes go into; the paging handler always
                // passes false, which selects the UinFlagEx field.
                if (isClientAbility) {
                    buddy.setClientAbility(flag[i]);
                }
                else {
                    buddy.setUinFlagEx(flag[i]);
                }

                buddy.update(false);

                // The recent-list copy is updated only for uins that are friends, and only when it
                // is a different object.
                CommonBuddyRecord bd = inRecentList(uinBody[i]);
                if (bd != null && bd != buddy) {
                    if(bd instanceof BuddyRecord){
	                    buddy = (BuddyRecord) bd;
	                    if (isClientAbility) {
	                        buddy.setClientAbility(flag[i]);
	                    }
	                    else {
	                        buddy.setUinFlagEx(flag[i]);
	                    }
                    }
                }
            }
        }
    }


    /**
     * 处理 107
     * 更新好友备注
     */
    public boolean updateBuddyMemo(long[] uinBody, String[] realName) {
        // Returns false only for null, empty or mismatched input; uins that are not friends are
        // simply skipped.
        if (uinBody == null || realName == null || uinBody.length != realName.length ||
                uinBody.length == 0) {
            return false;
        }

        for (int i = 0; i < uinBody.length; ++i) {

            BuddyRecord buddy = inBuddyList(uinBody[i]);

            if (buddy != null) {
                // The alias is saved and pushed into the search database so that searching by
                // alias finds the buddy.
                buddy.setAlterName(realName[i]);
                buddy.update(false);
                SearchDBTools.updateSearchDB(buddy);
            }

            // A separate recent-list object and, in the same branch, any SMS phone entry get the
            // same alias.
            CommonBuddyRecord bd = inRecentList(uinBody[i]);
            if (bd != null && bd != buddy) {
	            if(bd instanceof BuddyRecord){
	                buddy = (BuddyRecord)bd;
	            	buddy.setAlterName(realName[i]);
	            }

	            /*
	             *  手机秀的更新
	             */
	            buddy = inSmsPhoneList(uinBody[i], "");
	            if (buddy != null) {
	            	buddy.setAlterName(realName[i]);
	            }
            }
        }

        QQ.basicUI.notifyBuddyViewRefreshed();
        return true;
    }



    /**
     * 初始化
     * 为登陆准备好正确状态数据
     */
    public void logon() {

        // Clears the lists kept for each session before login.
        tempTalkList.removeAllElements();
        strangerList.removeAllElements();

       synchronized (buddyView) {
       	buddyView.removeAllElements();
       }

        spaceView.removeAllElements();
        // A fresh server10000 replaces the static record, dropping any state left on it, so
        // createQQSpace must run again for spaceView to contain it.
        server10000 = new ReservedBuddyRecord(10000L, NAME_10000);

    }

    /**
     * 定时器
     *  包括获取好友状态信息以及好友备注信息等循环
     */
    public void onTimer() {

        boolean bFlag;
        // bFlag is true outside saving mode, and it only decides whether the mail request is sent
        // below.
        if (QQ.userData.getSavingMode()) {
            bFlag = false;
        } else {
            bFlag = true;
        }

        // Paused
        if (isPaused) {
            // The master pause stops every loop, including their counters.
            return;
        }

        if (!isSimpleInfoPaused) {
            // Because the counter starts at 0 and the threshold is 1, the request goes out on the
            // second tick after starting; the loop then pauses itself, and the 105 replies drive
            // the remaining pages.
            if (simpleInfoTimer >= SIMPLE_INFO_INTERVAL) {
                simpleInfoTimer = 0;
                refreshSimpleInfo();
                stopSimpleInfoTimer();
            }
            simpleInfoTimer++;

        }


        if (!isMemoPaused) {
            // The memo reply handler resets this counter and sends the next page itself, so this
            // branch only fires when no reply has arrived for 8 ticks.
            if (memoTimer >= MEMO_INTERVAL) {
                memoTimer = 0;
                refreshAllMemo();
            }
            memoTimer++;
        }

        if (!isFlagPaused) {
            // The 114 handler does not reset this counter, so every 5 ticks the next flag page is
            // sent until the last page stops the loop.
            if (flagTimer >= FLAG_INTERVAL) {
                flagTimer = 0;
                refreshFriendFlag();
            }
            flagTimer++;
        }

        if (!isOffInfoPaused) {
            // As with memos, each offline-info reply resets the counter and requests the next
            // batch, so the timer acts as a fallback when replies stop.
            if (offInfoTimer >= OFF_INFO_INTERVAL) {
                offInfoTimer = 0;
                refreshAllOffInfo();
            }
            offInfoTimer++;
        }


        if (!isQueryStatePaused) {

            // While suspended no status queries are sent, but the counter keeps rising; for
            // example, after 1201 suspended ticks it is reset and a disconnect is reported.
            if (NetworkInfoReceiver.isNetWorkSuspend()) {

                if (queryStateTimer > QUERY_STATE_SUSPEND_MAX) {
                    queryStateTimer = 0;
                    QQ.netController.disconnected();
                }
            }
            else {
                // A new round drops any partial buffer from an unfinished earlier round, so
                // replies from different rounds are never mixed.
                if (queryStateTimer >= queryStateInteval) {
                    queryStateTimer = 0;
                    statusCache.removeAllElements();
                    // 好友状态(包含自己)
                    queryStateFirstTime();
                }
            }
            queryStateTimer++;
        }

        if (!isGetMQQandMQQingPaused) {
            // With a threshold of 1 this fires on the second tick after a normal start, or on the
            // first after startGetMQQandMQQingQuick, which presets the counter.
            if (getMQQandMQQingTimer >= MQQ_MQQIng_INTERVAL) {
                getMQQandMQQingTimer = 0;
                getMQQandMQQing();
            }
        getMQQandMQQingTimer++;
        }
        if (!isOtherFeaturePaused) {
            // Runs once, about 15 ticks after simpleInfoFinished starts it, and then pauses
            // itself.
            if (otherFeatureTimer >= OTHER_FEATURE_INTERVAL) {
                otherFeatureTimer = 0;

                // 非省流量模式下发送Mail请求
                if (bFlag) {
                    QQ.commEngine.sendMail((byte) 1, QQ.msgController);
                }

                // 发送客户设置
                QQ.selfInfoController.sendClientSetting(QQ.userData.getMsgMask());

                // 停止首次登陆之后需要做的事件
                stopOtherFeature();
            }
            otherFeatureTimer ++;
        }
    }


    /**
     * Changes only the master switch; each loop's flag and counter are left as they were.
     */
    public void startTimer() {
        isPaused = false;
    }

    public void stopTimer() {
        isPaused = true;
    }

    private void clearAllStatus() {

        // Resets strangers, the black list and friends alike before a status round's results are
        // applied.
        int i;
        for (i = 0; i < strangerList.size(); ++i) {
            ((BuddyRecord)strangerList.elementAt(i)).setOnlineStatus((short) 20);
        }

        Vector tmp = QQ.userData.getBlackList();
        for (i = 0; i < tmp.size(); ++i) {
            ((BuddyRecord)tmp.elementAt(i)).setOnlineStatus((short) 20);
        }

        tmp = QQ.userData.getFriendList();
        for (i = 0; i < tmp.size(); ++i) {
            ((BuddyRecord)tmp.elementAt(i)).setOnlineStatus((short) 20);
        }
    }



    /**
     * 简单信息刷新结束
     */
    public void simpleInfoFinished() {
        // Reached from the 105 handler on the last page; the loops below start only after every
        // simple-info page has been applied.
        stopSimpleInfoTimer();

        // 启动好友备注获取循环
        startGetMemoTimer();

        // 启动Offline Info循环
        startOffInfoTimer();

        // 启动好友标记的循环
        startFriendFlagTimer();

        // 启动QM_HEART_BEAT循环
        QQ.netController.startHelloTimer();

        // 启动状态刷新循环
        startQueryStateTimer();


        startOtherFeature();

        // 启动获取手机和手机秀的循环
        startGetMQQandMQQingTimer();

        // User data is told last, after every loop has been started.
        QQ.userData.simpleInfoFinished();
    }


    private void startQueryStateTimer() {
        // 开始实时状态获取
        isQueryStatePaused = false;
    }


    private void stopQueryStateTimer() {
        // 停止实时状态获取
        isQueryStatePaused = true;
        // The counter is zeroed so that a later start waits a full interval again.
        queryStateTimer = 0;
    }

    /**
     * 启动好友备注循环
     */
    private void startGetMemoTimer() {
        isMemoPaused = false;
    }


    /**
     * 停止好友备注循环
     */
    private void stopGetMemoTimer() {
        isMemoPaused = true;
        memoTimer = 0;
    }

    /**
     * 启动好友标记循环
     */
    private void startFriendFlagTimer() {
        isFlagPaused = false;
    }

    /**
     * 停止好友标记循环
     */
    private void stopFriendFlagTimer() {
        isFlagPaused = true;
        flagTimer = 0;
    }

    /**
     * 启动简单信息循环
     */
    public void startSimpleInfoTimer() {
        isSimpleInfoPaused = false;
    }

    /**
     * 停止简单信息循环
     */
    private void stopSimpleInfoTimer() {
        isSimpleInfoPaused = true;
        simpleInfoTimer = 0;
    }



    /**
     * 启动Offline Info循环
     */
    private void startOffInfoTimer() {
        isOffInfoPaused = false;
    }


    /**
     * 停止Offline Info循环
     */
    private void stopOffInfoTimer() {
        isOffInfoPaused = true;
        offInfoTimer = 0;
    }


    private void startMQQTimer() {
        isMQQPaused =false;
    }


    private void stopMQQTimer() {

        isMQQPaused = true;
        mqqTimer = 0;
    }

    /**
     * Presetting the counter to the threshold makes the request go out on the next tick.
     */
    public void startGetMQQandMQQingQuick() {
        getMQQandMQQingTimer = MQQ_MQQIng_INTERVAL;
        startGetMQQandMQQingTimer();
    }

    private void startGetMQQandMQQingTimer() {
        isGetMQQandMQQingPaused = false;
    }

    private void stopGetMQQandMQQingTimer() {
        isGetMQQandMQQingPaused = true;
        getMQQandMQQingTimer = 0;
    }

    private void startOtherFeature() {
       isOtherFeaturePaused = false;
    }

    private void stopOtherFeature() {
       isOtherFeaturePaused = true;
       otherFeatureTimer = 0;
    }

    /**
     *  清除相关运行时的参数,并停止运行状态
     */
    protected void clearRuntimeState() {
        // Paging positions return to 0 so that the next login fetches every page from the start.
        offInfoStartPos = 0;
        simpleInfoUinPos = 0;
        memoPageNum = 0;
        queryStateUin = 0L;
        nextFlagPos = 0;
        mqqStartPos = 0;
        mqqIngStartPos = 0;

        // The master switch and the listed loops are paused, with their counters zeroed by the
        // stop methods.
        stopTimer();
        stopOffInfoTimer();
        stopQueryStateTimer();
        stopGetMemoTimer();
        stopSimpleInfoTimer();
        stopFriendFlagTimer();
        stopMQQTimer();
        stopOtherFeature();
    }


    /**
     * Returns the live vector, not a copy.
     */
    public Vector getQQSpaceView() {
        return spaceView;
    }




    public Vector getStrangerList() {
        return strangerList;
    }


    /*********************************

    MSG Processor

    *********************************/
    public void handleIMMsg(ImMsg msg) {

        // 错误处理
        if (msg.getReplyCode() == 1) {
            QQError.onRespError(msg.getCmd(), msg.strError);
            return;
        }

        switch(msg.getCmd()) {
        case 90:
            switch (msg.getReplyCode()) {
            case 0:
                GetInfoEchoMsg infoMsg = (GetInfoEchoMsg)msg;
                // Level 0x0001 is left to other code; 0x0002 is the level that
                // getDetailsForNewAddedBuddy requests.
                switch (infoMsg.wLevel) {
                case 0x0001: // 自己的，自己处理
                    break;
                case 0x0002:
                    updateUserInfo(infoMsg.dwUinBody, infoMsg.sNick, infoMsg.wFace);
                    break;
                }
                break;
            default:
                break;
            }
            break;
        case 113:
            switch (msg.getReplyCode()) {
            case 0:

                QueryStat2EchoMsg queryStat2EchoMsg = (QueryStat2EchoMsg)msg;


                // 将一次回应包中的好友数据加入到缓存中
                statusCache.addElement(queryStat2EchoMsg.dwQQUin);
                statusCache.addElement(queryStat2EchoMsg.wStatus);
                statusCache.addElement(queryStat2EchoMsg.wProtocol);
                statusCache.addElement(queryStat2EchoMsg.dwUinLevel);

                // 未结束时从最大UIN继续请求
                if (queryStat2EchoMsg.cKeep == 0x00) {
                    QQ.commEngine.sendQueryStat2((byte)0x02,
                                queryStat2EchoMsg.dwQQUin[findMaxUINIndex(queryStat2EchoMsg.dwQQUin)], this);
                } else {
                    reQueryStateFinished();
                }
                break;
            default:
                break;
            }
            break;
        case 106:
            switch (msg.getReplyCode()) {
            case 0:
                GetOffInfoEchoMsg offInfoMsg = (GetOffInfoEchoMsg)msg;
                switch (offInfoMsg.cSubCmd) {
                case 0x03:
                    // 1. 更新
                    // 2. 在自动刷新中，取下10个以及之后好友的离线资料
                    updateUserOffInfo(offInfoMsg.dwUinBody, offInfoMsg.dwSeq, offInfoMsg.sOfflineStatus);
                    refreshAllOffInfo();
                    offInfoTimer = 0;
                    break;
                default:
                    break;
                }
                break;
            }
            break;
        case 107:
            switch (msg.getReplyCode()) {
            case 0:
                GetFriendMemEchoMsg getFriendMemEchoMsg = (GetFriendMemEchoMsg)msg;
                switch (getFriendMemEchoMsg.cSubProtocol) {
                case 0x00:
                    updateBuddyMemo(getFriendMemEchoMsg.dwQQuin, getFriendMemEchoMsg.sRealName);

                    // ***** 结束流程 *****
                    if (getFriendMemEchoMsg.cEnd == 0x01) {
                        QQ.userData.friendMemoFinished();
                        stopGetMemoTimer();
                    }
                    else {
                        // 取下一组好友的备注,并重置获取循环
                        refreshAllMemo();
                        memoTimer = 0;
                    }
                    break;
                }
                break;
            }
            break;

        case 105:
            switch (msg.getReplyCode()) {
            case 0:
                GetSmpInfoEchoMsg getSmpInfoEchoMsg = (GetSmpInfoEchoMsg)msg;
                // A reply is accepted only when the next position moved forward or is negative;
                // for example, at position 0 a reply with 50 is applied and paging continues from
                // 50, while a later repeat carrying 50 is ignored.
                if ( (getSmpInfoEchoMsg.wNextFriendPos < 0 || getSmpInfoEchoMsg.wNextFriendPos > simpleInfoUinPos) ) {

                    //1. 更新
                    //2. 取下一批好友的信息
                    simpleInfoUinPos = getSmpInfoEchoMsg.wNextFriendPos;
                    updateSimpleInfo(getSmpInfoEchoMsg.wNum, getSmpInfoEchoMsg.dwUinBody,
                            getSmpInfoEchoMsg.dwUinLevel, getSmpInfoEchoMsg.sNick, getSmpInfoEchoMsg.wFace);
                    // A negative position ends paging, and simpleInfoFinished starts the other
                    // loops.
                    if (simpleInfoUinPos <= -1) {
                        simpleInfoFinished();
                    }
                    else {
                        QQ.commEngine.sendGetSimpleInfo(simpleInfoUinPos, this);
                        stopSimpleInfoTimer();
                    }
                }
                break;
            default:
                break;
            }
            break;
        case 114:
            switch (msg.getReplyCode()) {
            case 0:
                FriendFlagExEchoMsg friendFlagExEchoMsg = (FriendFlagExEchoMsg)msg;

                switch (friendFlagExEchoMsg.cSubCmd) {
                case 1:

                    // Uses the same forward-only rule as simple info, so repeated or older flag
                    // pages are ignored.
                    if ( (friendFlagExEchoMsg.wNextFriendPos < 0 || friendFlagExEchoMsg.wNextFriendPos > nextFlagPos) ) {
                        // 1. 更新
                        // 2. 在自动刷新中，取下一批好友的Flag
                        nextFlagPos = friendFlagExEchoMsg.wNextFriendPos;
                        updateBuddyFlag(friendFlagExEchoMsg.dwUinBody, friendFlagExEchoMsg.flag, false);
                        if (friendFlagExEchoMsg.wNextFriendPos <= -1) {
                            QQ.userData.friendFlagFinished();
                            stopFriendFlagTimer();
                        }
                    }
                    break;
                case 2:
                    friendFlagExEchoMsg = (FriendFlagExEchoMsg)msg;

                    // Sub-command 2 answers the single-uin request sent for a newly added buddy,
                    // and strangers can match as well.
                    BuddyRecord buddy = inAllBuddyList(friendFlagExEchoMsg.dwUinBodySingle);
                    if (buddy != null) {
                        buddy.setUinFlagEx(friendFlagExEchoMsg.flagSingle);
                    }
                    break;
                }
                break;
            }
            break;
        case 0x0082: // 获取自定义头像地址
        	CustomFaceItem customFaceItem = (CustomFaceItem) msg;
            // Only the first user entry is used; a timestamp newer than the stored one triggers a
            // download, and the stamp is stored first so a later reply with the same stamp is
            // skipped.
            if (customFaceItem.cResult == 0x00 && customFaceItem.cUserNum > 0)
            {
            	BuddyRecord buddy = inBuddyList(customFaceItem.dwUinBodyArr[0]);
                if (buddy != null)
                {
                	if(customFaceItem.dwTimestamp[0] > buddy.getCustomFaceTimeStamp())
                	{
                		buddy.setCustomFaceTimeStamp(customFaceItem.dwTimestamp[0]);
                    	getHeadImg(customFaceItem, buddy);
                	}
                }
            }
        	break;

        case 131:
		switch (msg.getReplyCode()) {
        case 0:
        	updateBuddyMQQInfo(msg);
        	break;
        default:
        }
		break;
        case 132:
		switch (msg.getReplyCode()) {
        case 0:
        	updateBuddyMQQIngInfo(msg);
        	break;
        default:
	    }
		break;
        }
    }




    /**
     * 更新手机秀信息
     *	@in
     *  	msg ImMsg
     *
     *  @return 成功true
     */
    private boolean updateBuddyMQQIngInfo(ImMsg msg) 
    {
    	MQQIngInfoEchoMsg infoMsg = (MQQIngInfoEchoMsg)msg;
    	// Walks the uin array and reads cStatus at the same index; it always returns true, and
    	// unknown uins are skipped.
    	for (int i = 0; i < infoMsg.dwUinFriend.length;i++)
        {
            BuddyRecord buddy = inAllBuddyList(infoMsg.dwUinFriend[i]);
            if (buddy != null) 
            {
            	buddy.setMQQIngStatus(infoMsg.cStatus[i]);
            }
        }
        return true;
	}

    /**
     * 更新手机信息
     *	@in
     *  	msg ImMsg
     *
     *  @return 成功true
     */
    private boolean updateBuddyMQQInfo(ImMsg msg) 
    {
    	MQQInfoEchoMsg infoMsg = (MQQInfoEchoMsg)msg;
    	// The loop length comes from iLevels, and uins is read at the same index.
    	for (int i = 0; i < infoMsg.iLevels.length;i++)
        {
            BuddyRecord buddy = inAllBuddyList(infoMsg.uins[i]);
            if (buddy != null) 
            {
            	buddy.setMQQLevel(infoMsg.iLevels[i]);
            }
        }
        return true;
	}


	public void handleIMError(int errCode, String err) {

    }


    public void handleRequestDiscard(short requestCmd) {
    }


    public void sendGetCustomFace(BuddyRecord buddy) {
        // Nothing is sent for buddies without a custom face; otherwise a one-entry request with
        // type bytes of 1 is sent for the buddy's uin.
        if (!buddy.hasCustomFace())
        {
        	return;
        }
    	
    	byte[] cUserType= new byte[1];
        long[] dwDstUin = new long[1];
        byte[] cGetImageType = new byte[1];
        cUserType[0] = ((byte)0x01);
        cGetImageType[0] = ((byte)0x01);
        dwDstUin[0] =  buddy.getUin();
        QQ.commEngine.sendGetCustomFaceUrl(cUserType, dwDstUin, cGetImageType, this);
    }
    

    public void getHeadImg(CustomFaceItem customFaceItem, BuddyRecord buddy)
    {
        // A positive server address, a user entry and a valid first uin are required; otherwise
        // the method returns without doing anything.
        if (customFaceItem.dwOptionDLIP1 <= 0 || customFaceItem.dwUinBodyArr == null
        		|| customFaceItem.cUserNum <= 0 || !QQ.isValidQQNum(customFaceItem.dwUinBodyArr[0])) 
        {
            return;
        }
        
        // Any exception, for example an image type byte outside IMAGE_TYPE, abandons the download
        // without notice.
        try{
        	
            String ip = PkgTools.int2IPNet(customFaceItem.dwOptionDLIP1);

            if (ip != null && ip.length() != 0)
            {
            	// The request is a POST to port 80, path /GetFile, on the address converted from
            	// the reply.
            	String headImgUrl = "http://" + ip + ":80" + "/GetFile";
            	
            	StringBuffer buffer = new StringBuffer();
            	// The form body names the requester and target uins, the signature from the reply,
            	// and the source image type looked up by the first type byte, and it asks for PNG.
            	buffer.append("VERSION=").append(1)
            	.append("&SRCUSERTYPE=").append(1).append("&SRCUIN=")
            	.append(QQ.userData.getSelfUin()).append("&DSTUSERTYPE=")
            	.append(1).append("&DSTUIN=").append(customFaceItem.dwUinBodyArr[0]).append("&IMAGETYPE=")
            	.append(1)
            	.append("&SIGNSTRING=").append(customFaceItem.signString)
            	.append("&SRC-IMAGE-TYPE=").append(CustomFaceItem.IMAGE_TYPE[customFaceItem.cImageType[0]])
            	.append("&TO-IMAGE-TYPE=").append("PNG");
            	
            	byte[] request = PkgTools.convertUnicode2UTF8Byte(buffer.toString());
            	
            	HttpMsg headImgMsg = new HttpMsg(headImgUrl, request, this, true);
            	headImgMsg.setRequestMethod("POST");
            	headImgMsg.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            	// The buddy travels as user info so that decode can tell which record the returned
            	// image belongs to.
            	headImgMsg.setUserInfo(buddy);
            	QQManager.communicator.sendMsg(headImgMsg);
            }
        }
        catch(Exception e)
        {
        }
    }
    

    public void setCommunicator(HttpCommunicator communicator) {
        httpCommunicator = communicator;
    }

    /* (non-Javadoc)
     * @see com.tencent.gqq2010.net.IProcessor#handleError(com.tencent.gqq2010.net.HttpMsg, com.tencent.gqq2010.net.HttpMsg)
     */
    public void handleError(HttpMsg request, HttpMsg response) 
    {
    }

    /* (non-Javadoc)
     * @see com.tencent.gqq2010.net.IProcessor#statusChanged(com.tencent.gqq2010.net.HttpMsg, com.tencent.gqq2010.net.HttpMsg, int)
     */
    public boolean statusChanged(HttpMsg request, HttpMsg response, int status) 
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.tencent.gqq2010.net.IProcessor#decode(com.tencent.gqq2010.net.HttpMsg, com.tencent.gqq2010.net.HttpMsg)
     */
    public void decode(HttpMsg req, HttpMsg response) 
    {
        // A 4-byte body is read as a return code and otherwise ignored; any other non-null body is
        // treated as image data, and its buddy is saved and passed with it to the UI.
        byte[] data = response.getData();

        if (data != null)
        {
            // 服务器返回错误信息
            if (data.length == 4)
            {
            	long retCode = PkgTools.getLongData(data, 0);
                switch ((int)retCode)
                {
                default:
                    break;
              }
            }
            else
            {
                try
                {
                    if (req.getUserInfo() instanceof BuddyRecord)
                    {
                        ((BuddyRecord)req.getUserInfo()).update(false);
                        QQ.basicUI.notifyGetFriendCustomFace(((BuddyRecord)req.getUserInfo()), data);
                    }
                    
                }
                catch(Exception e)
                {
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.tencent.gqq2010.net.IProcessor#decode(com.tencent.gqq2010.net.HttpMsg, byte[])
     */
    public void decode(HttpMsg req, byte[] buf) 
    {
    }
    
    public void onAccountChanged()
    {
        // Only the stranger and temp-talk lists are cleared here; the other lists are left as they
        // are.
        if (strangerList!=null) strangerList.clear();
        if (tempTalkList!=null) tempTalkList.clear();
    }

    protected void setQueryStateInterval(short wHelloInterval)
    {
        // Doubles the hello interval; for example, 90 gives 180 and is used, while 30 gives 60,
        // which is below 120, so 360 is used; a product beyond the short range wraps when cast and
        // is replaced by 360 if the result is out of range.
        short s = (short)(wHelloInterval * 2);
        this.queryStateInteval = ((s < QUERY_STATE_INTERVAL_MIN || s > QUERY_STATE_INTERVAL_MAX) ? (2 * 180) : s);
    }
}
