/*
 * Handles finding, adding, removing and fetching details of buddies. Each request goes out through
 * commEngine with this object as listener, and handleIMMsg sends each reply, by command code, on
 * to buddyController and basicUI. An add in progress is held in uinToAdd and newAddUin, and a
 * removal in progress is held in bWaitServerBackDelFriendResult. Both are timed by the tick
 * counters that advance only when onTimer is called. Detail lookups store their target in
 * buddyToGetInfo and details, and later replies fill details only when their uin matches that
 * target.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.Add2ListEchoMsg;
import com.tencent.gqq2010.core.comm.struct.AddFriendQuestionMsg;
import com.tencent.gqq2010.core.comm.struct.FingerByNickEcho;
import com.tencent.gqq2010.core.comm.struct.FingerEchoMsg;
import com.tencent.gqq2010.core.comm.struct.FingerMEchoMsg;
import com.tencent.gqq2010.core.comm.struct.FriendValidateInfoMsg;
import com.tencent.gqq2010.core.comm.struct.GetFriendMemEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.NewAddFriendMsg;
import com.tencent.gqq2010.core.comm.struct.ReverselyDelMsg;

import java.util.Vector;

class BuddyAssistantController implements ImListener {

    /**
     * Ticks an add may wait; the counter must exceed this, so the wait ends on the 21st onTimer
     * call after startAddTimer.
     */
    private static final int MAX_ADD_TIMER = 20;
    /**
     * Ticks a removal may wait for its server answer, with the same greater-than test as the add
     * timer.
     */
    private static final int MAX_REVERSELY_DEL = 20;

    /**
     * Holds at most one record, built by getNewAddBuddyInfo; a level 2 reply to command 90 fills
     * in its face and nick in place.
     */
    private Vector vNewAddBuddy = new Vector();
    /**
     * Nonzero while an add is pending: fingerByNumber then returns 2 at once, and command 92
     * replies are handled only while it is set.
     */
    private long uinToAdd = 0;    
    /**
     * Not cleared by resetBuddyToAdd, so command 145 and 146 replies still use it after the add
     * timer has cleared uinToAdd.
     */
    private long newAddUin=0;  
               
    /**
     * While true, onTimer does not count add ticks; startAddTimer clears it and stopAddTimer sets
     * it.
     */
    private boolean isAddPaused = true;
    private int addTimerCounter = 0;
    
    /**
     * While true, onTimer does not count removal ticks.
     */
    private boolean isReverselyDelPaused=true;
    private int reverselyDelCounter=0;
    

    /**
     * Target of the current detail request; detail replies for any other uin only update
     * buddyController.
     */
    private BuddyRecord buddyToGetInfo = null;
    /**
     * Object handed back to the caller and filled in place as detail replies arrive; set together
     * with buddyToGetInfo, so it is non-null whenever that is.
     */
    private RedundantBuddyInfo details = null;
    
    /**
     * Uin of the last buddy whose deletion was sent, reused for the reverse delete when command 94
     * answers a blacklist removal.
     */
    private long delUin=0;
    /**
     * True from sending a deletion until a command 94 success reply or the removal timeout; while
     * true, removeBuddy and addToBlack only tell the UI.
     */
    private boolean bWaitServerBackDelFriendResult = false;
    /**
     * Marks the pending deletion as a blacklist removal so that the command 94 reply also sends a
     * reverse delete.
     */
    private boolean bRemoveBuddyToBlack = false;

    /**
     * In mobile mode the values are shifted before fingerM, so age 0, gender 0, area 0 go out as
     * 1, 1, 2; otherwise they are sent unchanged and the reply arrives as command 91.
     */
    protected void fingerByCondition(short age, short gender, short area,
                    boolean fingerMobile) {
        if (fingerMobile) {
            fingerM((short) (age + 1), (short) (gender + 1),
                            (short) (area + 2), this);
        } else {
            QQ.commEngine.sendFinger(age, gender, area, this);
        }

    }

    /**
     * The reply arrives as command 120 and is shown through notifyFingerResult.
     */
    protected void fingerByNick(String sNick) {

        QQ.commEngine.sendFinger(sNick, this);
    }

    /**
     * Each value is narrowed to a byte, so anything above 127 wraps negative; the reply arrives as
     * command 111.
     */
    protected void fingerM(short age, short gender, short area,
                    ImListener listener) {
        QQ.commEngine.sendFingerM((byte) 10, (byte) gender, (byte) age,
                        (byte) area, listener);
    }

    /**
     * Returns 2 while another add is pending, 4 for the user's own uin, 3 if already in the buddy
     * list, and otherwise 0, also for an invalid number, for which nothing is sent. Example: with
     * uinToAdd at 12345, any call returns 2 without further checks.
     */
    protected short fingerByNumber(long uin) {
        short retVal = 0;
        if (uinToAdd != 0) {
            retVal = 2;
        } else if (uin == QQ.userData.getSelfUin()) {
            retVal = 4;
        } else {
            if (QQ.isValidQQNum(uin))
            {
                BuddyRecord buddy= QQ.buddyController.inBuddyList(uin);
                if(buddy!=null)
                {
                    return 3;
                }
                // Both fields are set: uinToAdd gates command 92 replies, and newAddUin is read by
                // the command 145 and 146 handlers.
                uinToAdd = uin;
                newAddUin=uin;
                // The answer arrives as command 145, whose cAllow picks the next step of the add.
                QQ.commEngine.sendGetFriendValidateInfo(uin, this);                                                               
                // If no command 92 reply clears the add first, onTimer clears uinToAdd after the
                // tick limit so a new lookup can start.
                this.startAddTimer();
            }
            
            
            retVal = 0;
        }
        return retVal;
    }

    /**
     * Called from the command 145 handler when the target allows adding without checks; the
     * two-byte payload carries allow flag 1 and group id 0.
     */
    public void sendDirectAddFriend(long friendUin) {
        byte cType = 0;
        byte cMyAllowFlag = 0x01;  
        byte cMyFriendGroupID = 0x00;
        byte[] buf = new byte[2];
        buf[0] = cMyAllowFlag;
        buf[1] = cMyFriendGroupID;
        QQ.commEngine.sendDirectAddFriend(cType, friendUin, buf, this);
    }

    /**
     * This method, acceptAuthRequest and denyAuthRequest share sendAckAddFriend and differ only in
     * the short code (2, 0, 1) and text; an invalid number is dropped silently.
     */
    protected void sendAuthRequest(long uin, String authRequest)
    {                        
        if(QQ.isValidQQNum(uin))
        {
            QQ.commEngine.sendAckAddFriend(uin, (short) 2, authRequest, (ImListener)this);
        }
    }

    protected void acceptAuthRequest(long uin)
    {
        if(QQ.isValidQQNum(uin))
        {
            // Accepting carries no text, so null is passed.
            QQ.commEngine.sendAckAddFriend(uin, (short) 0, null, (ImListener)this);
        }
    }
    protected void denyAuthRequest(long uin, String denyReason)
    {
        if(QQ.isValidQQNum(uin))
        {
            QQ.commEngine.sendAckAddFriend(uin, (short) 1, denyReason, (ImListener)this);
        }
    }
   
    
    /**
     * remove friend && append to blacklist
     * @param buddyRemoved
     */
    public void addToBlack(BuddyRecord buddyRemoved)
    {
        // Only one deletion may wait for its server answer at a time; the UI is told and nothing
        // is removed or blacklisted.
        if (bWaitServerBackDelFriendResult)
        {
            QQ.basicUI.notifyDelFriendToFast();
        }
        else
        {
            // Set before removeBuddy so that, if a deletion goes out, its command 94 reply knows
            // to send the reverse delete.
            bRemoveBuddyToBlack = true;
            removeBuddy(buddyRemoved);
            // Afterwards the flag stays true only if removeBuddy started a server deletion (record
            // type 1); for other types it drops back to false.
            bRemoveBuddyToBlack = bWaitServerBackDelFriendResult;
            // The record is blacklisted locally whatever its type, even when no server deletion
            // was sent.
            QQ.buddyController.appendBlackBuddy(buddyRemoved);
        }
    }

    /**
     * remove friend
     */
    public short removeBuddy(BuddyRecord buddyRemoved) {
        // Returns 1 when blocked by a pending deletion, otherwise 0.
        short removeBuddyRet = 0;
        if (bWaitServerBackDelFriendResult)
        {
            QQ.basicUI.notifyDelFriendToFast();
            removeBuddyRet = 1;
        }
        else
        {
            // Every record is dropped from all local lists; only type 1 records are also removed
            // from the buddy list and reported to the server.
            QQ.buddyController.removeFromAllList(buddyRemoved);
                                   

            int type = buddyRemoved.getRecordType();
            if (type == 1) {

                QQ.buddyController.removeFromBuddyList(buddyRemoved);
                
                delUin=buddyRemoved.getUin();
                QQ.commEngine.sendDelFriend(buddyRemoved.getUin(), this);
                bWaitServerBackDelFriendResult = true;
                // Starts the removal wait; until command 94 or the tick limit, further removals
                // are blocked.
                startReverselyDelTimer();

            }

            // Unread state is cleared for every removed record, whatever its type, so no unread
            // marker is left for it.
            buddyRemoved.clearHasUnReadedMsg();
            QQ.msgController.removeUnreadedBuddy(buddyRemoved);
        }
        return removeBuddyRet;
    }

    /**
     * Returns an empty Vector when uinBody is null or empty or the three arrays differ in length;
     * face and nick must not be null when uinBody has entries. Example: 3 uins, 3 faces and 2
     * nicks give an empty result.
     */
    private Vector buildFingerResult(long[] uinBody, short[] face,
                    String[] nick) {
        Vector retVal = new Vector();

        if (uinBody == null || uinBody.length == 0
                        || uinBody.length != face.length
                        || uinBody.length != nick.length) {
            // Silently return here
            return retVal;
        }

        for (int i = 0; i < uinBody.length; ++i) {
            BuddyRecord buddy = new BuddyRecord(uinBody[i], face[i], nick[i]);
            // Every result gets online status 10 before it is shown.
            buddy.setOnlineStatus((short) 10);
            retVal.addElement(buddy);
        }

        return retVal;
    }
    /**
     * Same checks and output as buildFingerResult, used for command 120 replies.
     */
    private Vector buildFingerByNickResult(long[] uinBody, short[] face,
                    String[] nick) {
        Vector retVal = new Vector();

        if (uinBody == null || uinBody.length == 0
                        || uinBody.length != face.length
                        || uinBody.length != nick.length) {
            // Silently return here
            return retVal;
        }

        for (int i = 0; i < uinBody.length; ++i) {
            BuddyRecord buddy = new BuddyRecord(uinBody[i], face[i], nick[i]);
            buddy.setOnlineStatus((short) 10);
            retVal.addElement(buddy);
        }

        return retVal;
    }

    /**
     * Like the other builders, but each record is built with the extra value 3.
     */
    protected Vector buildFingerMResult(long[] uinBody, short[] face,
                    String[] nick) {
        Vector retVal = new Vector();

        if (uinBody == null || uinBody.length == 0
                        || uinBody.length != face.length
                        || uinBody.length != nick.length) {
            // Silently return here
            return retVal;
        }

        for (int i = 0; i < uinBody.length; ++i) {
            BuddyRecord buddy = new BuddyRecord(uinBody[i], face[i], nick[i],
                            (short) 3);
            buddy.setOnlineStatus((short) 10);
            retVal.addElement(buddy);
        }

        return retVal;
    }

    /**
     * Clears the old target first, then sends three requests and returns details at once, still
     * empty. It fills later from command 90 level 3, command 107 sub 3 and command 106 sub 3
     * replies, and each of those notifies the UI.
     */
    protected RedundantBuddyInfo getDetailsForExistBuddy(BuddyRecord buddy) {
        resetBuddyToChangeMemo();
        this.buddyToGetInfo = buddy;
        this.details = new RedundantBuddyInfo(buddy, null);

        QQ.commEngine.sendGetRichInfo(buddy.getUin(),
                        (short) 3, this);

        QQ.commEngine.sendGetSingleFriendMemo(buddy.getUin(), this);

        QQ.commEngine
                        .sendGetOffInfo(new long[] { buddy.getUin() },
                                        new long[] { buddy.getSignatureSeq() },
                                        this);

        return details;

    }

    /**
     * Fills the caller's own object instead of a new one and sends no off-info request, so no
     * signature update arrives for it.
     */
    protected RedundantBuddyInfo getSelfDetailsInfo(BuddyRecord self, RedundantBuddyInfo selfDetails) 
    {
        resetBuddyToChangeMemo();
        this.buddyToGetInfo = self;
        this.details = selfDetails;

        QQ.commEngine.sendGetRichInfo(self.getUin(),
                        (short) 3, this);
        QQ.commEngine.sendGetSingleFriendMemo(self.getUin(), this);
        return details ;
    }
    
    /**
     * Asks for level 1 rich info, whose command 90 reply only updates the nickname through
     * buddyController and never touches details; memo and off-info replies still fill details.
     */
    protected void getLv1DetalsForExistBuddy(BuddyRecord buddy) {
        resetBuddyToChangeMemo();
        this.buddyToGetInfo = buddy;
        this.details = new RedundantBuddyInfo(buddy, null);

        {
            QQ.commEngine.sendGetRichInfo(buddy.getUin(),
                            (short) 1, this);

        }

        QQ.commEngine.sendGetSingleFriendMemo(buddy.getUin(), this);

        QQ.commEngine
                        .sendGetOffInfo(new long[] { buddy.getUin() },
                                        new long[] { buddy.getSignatureSeq() },
                                        this);

    }

    /**
     * Sets the alter name locally before the request and always returns 0; the server result
     * arrives as command 107 sub 1 and the local name is not rolled back.
     */
    public short changeBuddyMemo(BuddyRecord buddy, String newAlterName) {

        buddy.setAlterName(newAlterName);
        sendChangeMemo(buddy);

        return 0;
    }

    private void getInfoReturned(GetInfoEchoMsg infoMsg) {
        // Every level 3 reply updates the shared buddy data, even when it is not for the current
        // target.
        QQ.buddyController.updateUserInfo(infoMsg.dwUinBody, infoMsg.sNick,
                        infoMsg.wFace);

        if (this.buddyToGetInfo != null
                        && infoMsg.dwUinBody == buddyToGetInfo.getUin()) {
            this.details.setDetails(infoMsg);
            QQ.basicUI.notifyGetInfoReceived();
        }
    }

    private void getOffInfoReturned(GetOffInfoEchoMsg offInfoMsg) {
        // Only a true result from updateUserOffInfo copies the signature into details and notifies
        // the UI.
        boolean result = QQ.buddyController.updateUserOffInfo(
                        offInfoMsg.dwUinBody, offInfoMsg.dwSeq,
                        offInfoMsg.sOfflineStatus);

        if (result == true) {
            // notify ui about new signature
            if (buddyToGetInfo != null && details.uin == buddyToGetInfo.getUin()) {
                details.signature = buddyToGetInfo.getSignature();
                QQ.basicUI.notifyOffInfoReceived();
            }
        }
    }

    private void getMemoReturned(GetFriendMemEchoMsg getFriendMemEchoMsg) {
        // Only the first uin in the reply is compared with the target, so a reply listing several
        // uins is matched by its first entry.
        boolean result = QQ.buddyController.updateBuddyMemo(
        		getFriendMemEchoMsg.dwQQuin, getFriendMemEchoMsg.sRealName);

        if (result == true) {
            if (buddyToGetInfo != null
                            && getFriendMemEchoMsg.dwQQuin[0] == buddyToGetInfo
                                            .getUin()) {
                details.alterName = buddyToGetInfo.getAlterName();
                QQ.basicUI.notifyMemoReceived();
            }

        } else {
            // nothing is done for an uncertain result
            if (buddyToGetInfo != null) {
                long[] dwQQuin = getFriendMemEchoMsg.dwQQuin;
            }
        }
    }

    private void sendChangeMemo(BuddyRecord buddy) {

        // Flag 0 is sent, so only this buddy's memo is changed.
        byte cClearList = 0x00;
        QQ.commEngine.sendSetSingleFriendMemo(cClearList, buddy.getUin(),
                        buddy.getAlterName(), this);
    }

    /**
     * Leaves newAddUin untouched.
     */
    private void resetBuddyToAdd() {
        this.uinToAdd = 0;
        this.addTimerCounter = 0;
    }

    private void resetBuddyToChangeMemo() {
        this.buddyToGetInfo = null;
        this.details = null;
    }

    /**
     * Clears add and detail state at logon; a pending removal and its flags are kept.
     */
    protected void logon() {
        resetBuddyToAdd();
        resetBuddyToChangeMemo();
    }

    /**
     * Only the add wait is stopped; the removal wait keeps its state.
     */
    protected void clearRuntimeState() {
        stopAddTimer();
    }

    /**
     * Each call is one tick for both waits. Example: after startAddTimer sets the counter to 0,
     * the 21st call makes it 21, which is greater than 20, so stopAddTimer clears uinToAdd.
     */
    public void onTimer() {
        if (isAddPaused == false) {
            addTimerCounter++;
            if (addTimerCounter > MAX_ADD_TIMER) {
                stopAddTimer();
            }
        }
        
        if(isReverselyDelPaused==false)
        {
			reverselyDelCounter++;
			if(reverselyDelCounter>MAX_REVERSELY_DEL)
			{
				// Reaching the limit frees removals again even though no server answer came.
				stopReverselyDelTimer();
			}
        }
    }

    private void stopAddTimer() {
        resetBuddyToAdd();
        isAddPaused = true;
    }

    private void startAddTimer() {
        addTimerCounter = 0;
        isAddPaused = false;
    }
    
    private void startReverselyDelTimer()
    {
    	reverselyDelCounter = 0;
    	isReverselyDelPaused = false;
    	bWaitServerBackDelFriendResult = true;
    }
    
    /**
     * Clears all three removal flags, so a blacklist removal that times out never sends its
     * reverse delete.
     */
    private void stopReverselyDelTimer()
    {
    	isReverselyDelPaused = true;
    	bWaitServerBackDelFriendResult = false;
    	bRemoveBuddyToBlack = false;
    }

    public void handleIMMsg(ImMsg msg) {
        // Reply code 1 is only passed to QQError.onRespError; every other reply code goes on to
        // the per-command handlers below.
        if (msg.getReplyCode() == 1) {
            QQError.onRespError(msg.getCmd(), msg.strError);
            final int cmd = msg.getCmd();
            switch (cmd) {
            
            default:

            }
        } else {
            switch (msg.getCmd()) 
            {
            case 90: {
                switch (msg.getReplyCode()) {
                case 0:
                    final GetInfoEchoMsg infoMsg = (GetInfoEchoMsg) msg;
                    // The level tells which request this reply answers: 1 from
                    // getLv1DetalsForExistBuddy, 2 from getNewAddBuddyInfo, 3 from the full detail
                    // requests.
                    switch (infoMsg.wLevel) {
                    case 1:
                        // Face -1 is passed, so level 1 replies change only the nickname.
                        QQ.buddyController.updateUserInfo(infoMsg.dwUinBody,
                                        infoMsg.sNick, (short) -1);
                        break;
                    case 2:
                        // A level 2 reply applies only when a pending new-add record exists and
                        // its uin matches.
                        if (vNewAddBuddy == null || vNewAddBuddy.size() <= 0) {
                            break;
                        }
                        BuddyRecord buddy = (BuddyRecord) vNewAddBuddy
                                        .elementAt(0);
                        if (buddy == null || infoMsg == null) {
                            break;
                        }
                        if (infoMsg.dwUinBody == buddy.getUin()) {
                            buddy.setFace(infoMsg.wFace);
                            buddy.setNickname(infoMsg.sNick); 
                            buddy.setOnlineStatus((short) 10);
                            QQ.basicUI.notifyGetInfoReceived();
                        }
                        break;
                    case 3:
                        getInfoReturned(infoMsg);
                        break;
                    default:
                    }

                    break;


                }
            }
                break;

            case 91: {
                switch (msg.getReplyCode()) {
                case 0:
                    final FingerEchoMsg fingerEchoMsg = (FingerEchoMsg) msg;
                    final Vector result = buildFingerResult(
                                    fingerEchoMsg.dwUinBody,
                                    fingerEchoMsg.wFace, fingerEchoMsg.strNick);
                    QQ.basicUI.notifyFingerResult(result);
                    break;

                default:

                }
            }
                break;
            // Unlike the other finder replies, command 120 is used without checking its reply
            // code.
            case 120: {
            	final FingerByNickEcho fingerByNickEcho = (FingerByNickEcho) msg;
                final Vector resultFinger = buildFingerByNickResult(
                                    fingerByNickEcho.dwUinBody,
                                    fingerByNickEcho.wFace, fingerByNickEcho.sNick);
                QQ.basicUI.notifyFingerResult(resultFinger);
                    break;
            }
            case 111: {

                switch (msg.getReplyCode()) {
                case 0:
                    final FingerMEchoMsg fingerMEchoMsg = (FingerMEchoMsg) msg;
                    final Vector result = buildFingerMResult(
                                    fingerMEchoMsg.dwUinBody,
                                    fingerMEchoMsg.wFace, fingerMEchoMsg.sNick);
                    QQ.basicUI.notifyFingerResult(result);
                    break;

                default:

                }
            }
                break;

            case 92: {
                switch (msg.getReplyCode()) {
                case 0:
                    // Replies that arrive after the add timed out, or with no add started, are
                    // ignored.
                    if (uinToAdd == 0)
                    {
                    	break;
                    }

                    final Add2ListEchoMsg add2ListEchoMsg = (Add2ListEchoMsg) msg;
                    // The server code picks the UI result: 0 adds the buddy and reports 2, 1
                    // reports 4, 2 reports 3, and any other value reports 5.
                    switch (add2ListEchoMsg.wCode) {
                    case 0:
                        QQ.buddyController.addBuddySuccess(uinToAdd);
                        QQ.basicUI.notifyAddBuddyResult(
                                        (short) 2, uinToAdd);
                        break;
                    case 1:
                        QQ.basicUI.notifyAddBuddyResult(
                                        (short) 4,
                                        uinToAdd);
                        break;
                    case 2:
                        QQ.basicUI.notifyAddBuddyResult(
                                        (short) 3,uinToAdd);
                        break;
                    default:
                        QQ.basicUI.notifyAddBuddyResult(
                                        (short) 5,
                                        uinToAdd);
                        break;
                    }
                    // Clears the pending add after any answer, so fingerByNumber accepts a new
                    // number.
                    resetBuddyToAdd();
                    break;

                default:

                }

                break;

            }

            // answer to the friend deletion
            case 94:
            {
            	switch(msg.getReplyCode())
            	{
            	case 0:
            		// The reverse delete is sent only for a blacklist removal that is still
            		// waiting; the flag is then cleared so it goes out at most once.
            		if (bRemoveBuddyToBlack && bWaitServerBackDelFriendResult)
            		{
            				
            			QQ.commEngine.sendReverselyDel(delUin, this);
            			bRemoveBuddyToBlack = false;
            		}
            		// Any success reply ends the removal wait; a non-zero reply code leaves it to
            		// the timeout.
            		stopReverselyDelTimer();
            		bWaitServerBackDelFriendResult = false;
            		break;
            	default:
            		break;
            	}

        		
            }
            	break;
            case 145: {
                final FriendValidateInfoMsg friendValidateInfoMsg = (FriendValidateInfoMsg) msg;       
                // Masked to read the byte as unsigned, so a result of 0 stays 0 and any other byte
                // value is skipped.
                final int iResult=friendValidateInfoMsg.cResult & 0xFF;  
                
                switch(iResult)
                {
                case 0:                           
                    // cAllow picks the next step: 0 adds directly, 1 reports UI code 4, 2 reports
                    // code 3, and 3 asks the server for the target's question.
                    switch (friendValidateInfoMsg.cAllow)
                    {
                    case 0:                        	
                        sendDirectAddFriend(newAddUin);
                        break;                            
                    case 1:
                        QQ.basicUI.notifyAddBuddyResult((short) 4, newAddUin);
                        break;
                    case 2:
                        QQ.basicUI.notifyAddBuddyResult((short) 3, newAddUin);  
                        break;
                    case 3:
                        QQ.commEngine.sendGetAutoQandA(newAddUin, this);
                        break;
                    default:                                
                        break;
                    }
                    break;			                     
                default:
                    break;
                }
                break;
            }


            case 93:
            {
                switch(msg.getReplyCode())
                {
                default:
                    break;
                }
                break;
            }
            case 107: {
                switch (msg.getReplyCode()) {
                case 0:
                    GetFriendMemEchoMsg getFriendMemEchoMsg = (GetFriendMemEchoMsg) msg;
                    // Sub-protocol 1 is the result of changeBuddyMemo, and 3 is a memo fetched for
                    // a detail request.
                    switch (getFriendMemEchoMsg.cSubProtocol) {
                    case 1:
                        QQ.basicUI.notifyChangeMemoResult(getFriendMemEchoMsg.cResult);
                        break;
                    case 3:

                        getMemoReturned(getFriendMemEchoMsg);
                        break;
                    }
                }
                break;
            }

            case 106: {
                switch (msg.getReplyCode()) {
                case 0:
                    GetOffInfoEchoMsg offInfoMsg = (GetOffInfoEchoMsg) msg;
                    // Only sub-command 3 replies, from the detail requests, are handled.
                    switch (offInfoMsg.cSubCmd) {
                    case 3:
                        getOffInfoReturned(offInfoMsg);
                        break;
                    default:
                        
                    }
                    
                }
                break;
            }
            case 133:
            {
            	QQ.basicUI.notifyUploadLocalMsg();
            	break;
            }
            case 146:
            {
            	AddFriendQuestionMsg addFriendQuestionMsg = (AddFriendQuestionMsg)msg;
            	// Sub-command 7 with result 0 shows the target's question; sub-command 8 with
            	// result 0 adds using the returned signature, and result 1 reports UI code 18.
            	switch (addFriendQuestionMsg.cSubCmd)
            	{
            	case 7:
            		{
            			switch (addFriendQuestionMsg.cResult)
            			{
            			case 0:
            				QQ.basicUI.notifyNewAddFriendTips((short) 16, newAddUin, addFriendQuestionMsg.strQuestion);
            				break;
            			default:
            				break;
            			}            						
            		}
            		break;
            	case 8:
            		{
            			switch (addFriendQuestionMsg.cResult)
            			{
            			case 0:
            				this.sendAddUsingSig(newAddUin, addFriendQuestionMsg.questionSig);
            				break;
            			case 1:
            				QQ.basicUI.notifyAddBuddyResult((short) 18, newAddUin);
            			default:
            				break;
            			}            						
            		}
            		break;
            	default:
            		break;
            	}
            	break;
            }
            case 147:
            {
                NewAddFriendMsg newAddFriendMsg = (NewAddFriendMsg)msg;
                // Success needs result 0 and a type of 0, 1, 3 or 16; anything else shows tip code
                // 17 with the server message.
                if (newAddFriendMsg.cResult == 0 && 
                		(newAddFriendMsg.cType == 0 ||
                				newAddFriendMsg.cType == 1
                				|| newAddFriendMsg.cType == 3
                				|| newAddFriendMsg.cType == 16))
                {
                	QQ.buddyController.addBuddySuccess(newAddFriendMsg.dwFriendUin);
                    QQ.basicUI.notifyAddBuddyResult(
		                        (short) 2, newAddFriendMsg.dwFriendUin);
                }
                else
                {
                    QQ.basicUI.notifyNewAddFriendTips((short) 17, newAddFriendMsg.dwFriendUin, newAddFriendMsg.strMsg); 
                }
                break;
            }
            case 154:
            {
                // Command 154 replies are received but cause no action.
                switch (msg.getReplyCode()) {
                case 0:
                    ReverselyDelMsg reverselyDelMsg = (ReverselyDelMsg) msg;
                    switch (reverselyDelMsg.cResult) {
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
                break;
            }
            default:
                
            }
        }

    }

    public void handleIMError(int errCode, String err) {
                
    }

    public void handleRequestDiscard(short requestCmd) {        

    }

    public Vector getNewAddBuddyInfo(long uin) {
        // Only one pending new-add record is kept; a second call replaces the first.
        vNewAddBuddy.removeAllElements();
        BuddyRecord buddy = new BuddyRecord(uin);
        vNewAddBuddy.addElement(buddy);

        QQ.commEngine.sendGetRichInfo(uin, (short) 2,
                        this);

        // The returned Vector is the field itself, so the caller sees its record updated by the
        // later command 90 level 2 reply.
        return vNewAddBuddy;
    }
    public void uploadLocalMsg(int count, byte[] cSend, long friendUin, String[] message)
    {
    	QQ.commEngine.uploadLocalMsg(count, cSend, friendUin, message, this);
    }
    public void sendAddUsingSig(long uinToAdd, byte[] sig)
    {
        if (QQ.isValidQQNum(uinToAdd))           
        {
            // Type 16 is among the types the command 147 handler accepts as success.
            QQ.commEngine.sendDirectAddFriendUsingSig((byte) 16, uinToAdd, sig, this);
        }
    }
    
    /**
     * Each of these add-request senders passes its own fixed type byte from 2 to 6 and drops
     * invalid numbers silently.
     */
    public void sendNewAddNeedVal(long uinToAdd, String valMsg)
    {
        if (QQ.isValidQQNum(uinToAdd))           
        {
            QQ.commEngine.sendNewAddNeedVal((byte) 2, uinToAdd, valMsg, this);
        }
    }
    public void sendAcceptAndAdd(long uinToAdd)
    {
        if (QQ.isValidQQNum(uinToAdd))           
        {
            QQ.commEngine.sendAcceptAndAdd((byte) 3, uinToAdd, this);
        }
    }
    public void sendAccept(long uinToAdd)
    {
        if (QQ.isValidQQNum(uinToAdd))           
        {
            QQ.commEngine.sendAccept((byte) 4, uinToAdd, this);
        }
    }
    public void sendReject(long uinToAdd, String rejMsg)
    {
        if (QQ.isValidQQNum(uinToAdd))           
        {
            QQ.commEngine.sendReject((byte) 5, uinToAdd, rejMsg, this);
        }
    }

    public void sendAcceptAndValidate(long uinToAdd, String valMsg)
    {
        if (QQ.isValidQQNum(uinToAdd))           
        {
            QQ.commEngine.sendAcceptAndValidate((byte) 6, uinToAdd, valMsg, this);
        }
    }
    
    /**
     * Does not start the add timer, so the value stays until a command 92 reply or a later
     * stopAddTimer.
     */
    public void setUinToAdd(long uin)
    {
    	this.uinToAdd = uin;
    }
    
    /**
     * Unlike the other senders, no number check is made before sending.
     */
    public void sendAnswerQuestion(long uin, String answer)
    {
    	QQ.commEngine.sendAnswerQuestion(uin, answer, this);
    }
    
    /**
     * Only the new-add record is dropped; add, removal and detail state are kept.
     */
    public void onAccountChanged() {
        if (vNewAddBuddy != null) {
            vNewAddBuddy.clear();
        }
    }
}
