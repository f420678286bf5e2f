/*
 * Handler for basic and SMS-validation events in which every callback does nothing, and each
 * callback that returns a boolean returns false. It can be used wherever a handler for these two
 * interfaces is needed but no screen listens, and a maintainer changing either interface must add
 * the new method here too.
 */
package com.tencent.gqq2010.core.im;

import java.util.Vector;

class DefaultBasicUI implements BasicEventHandler,
		SmsValidateCodeEventHandler {

	public boolean notifyAuthoritionSeccess(long uin) {
		return false;
	}

	public void notifyMsgSendSeccess() {
	}

	public void notifyOffInfoSetResult(boolean bResult) {
	}

	/**
	 * Returns false without looking at the buddy or the message.
	 */
	public boolean notifyMsgReceived(BuddyRecord buddy, MsgRecord dummy_msg) {
		return false;
	}

	public void notifyGetInfoReceived() {
	}

	public void notifyMemoReceived() {
	}

	public void notifyOffInfoReceived() {
	}

	public void buddyComeOnline(BuddyRecord record) {
	}

	public void recentListChanged() {
	}

	public void blackListChanged() {
	}

	public void strangeListListChanged() {
	}

	public void mobileStrangeListChanged() {
	}

	public void notifyLoginSeccess() {
	}

	public void selfDetailsRefreshed() {
	}

	/**
	 * Drops the error text and the button and retry arguments without showing anything.
	 */
	public void notifyErrorMsg(StringBuffer description, boolean btnOK,
			int retry) {
	}

	public void notifyBuddyViewRefreshed() {
	}

	public void notifyAddBuddyResult(short status, long uin) {
	}

	public void notifyFingerResult(Vector buddies) {
	}

	public void notifyIllegalUserOperation(short resp) {
	}

	public void notifyLogoutSecess() {
	}

	/**
	 * Ignores the message class and the message and returns false.
	 */
	public boolean notifyServerMsgReceived(int dummy_msgclass, MsgRecord dummy_msg) {
		return false;
	}

	public void notifyRemoveBuddyResult(boolean result) {
	}

	public void notifyLoginState(short state) {
	}

	public void notifyGroupInfoRefreshed() {
	}

	public void notifyChangeMemoResult(short result) {
	}

	public void notifyGetInfoReceived4Chatroom(RedundantBuddyInfo details4Chatroom) {
	}

	public void qqSpaceChanged() {
	}

	public void smsPhoneFriendListChanged() {
	}

	/**
	 * All ten reply fields of an SMS send result are ignored.
	 */
	public void notifySmsSendEcho(byte cResult, long dwSenderRemainQMoney,
			byte charSenderStatus, String strSvrReply, byte charGsmResult,
			byte charGsmStatus, String sGsmNo, long dwUinOpposit,
			byte charUinResult, byte charUinStatus) {

	}

	/**
	 * The validation-code result and its byte buffer are ignored.
	 */
	public void notifyValidateCodeEcho(byte cSubCmd, byte charResult,
			String strErrReason, byte[] byteBuf) {

	}

	public void notifyReconnect() {

	}

	public void notifyActivation(String humanMsg, boolean bPopADurFrugal) {

	}

	public void notifyFileTransStatus(int status) {

	}

	public void notifySelfFacesUpdate() {

	}

	/**
	 * Returns false, the same as notifyMsgReceived, for temp-talk messages.
	 */
	public boolean notifyTempTalkMsg(BuddyRecord sender, MsgRecord dummy_msg) {
		return false;
	}

	public void notifySendTempTalkMsgResult(int result) {

	}

	public void notifyUploadLocalMsg() {

	}

	public void notifyFrugalLiteLoginFailed() {
	}

	public void notifyGroupInfoUpToDate() {
	}

	public void modGrpInfoSuccess(int cSubCmd) {
	}

	public void modGrpInfoGrpFull(int cSubCmd) {
	}

	public void modGrpInfoFailed(int cSubCmd) {
	}

	public void notifyNewAddFriendTips(short wResult, long dwUid,
			String sTipMsg) {

	}

	public void notifyDisconnected() {

	}

	public void notifyDelFriendToFast() {
	}

	public void notifyGetFriendCustomFace(BuddyRecord friend, byte[] data) {
	}

	/**
	 * Overload of the no-argument notifyGroupInfoUpToDate that takes a byte list; both forms do
	 * nothing.
	 */
	public void notifyGroupInfoUpToDate(byte[] list) {
	}

	/**
	 * Overload of notifySelfFacesUpdate that takes custom face bytes; both forms do nothing.
	 */
	public void notifySelfFacesUpdate(byte[] custom) {
	}

	public void notifyReconnectSucess() {
	}

	public void notifyReconnectFail() {
	}

	public void notifyReconnectStart() {
	}
}
