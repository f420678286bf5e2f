/*
 * Builds request messages for the main base service and sends them through an IBaseService, with
 * results going to a listener. Nearly every public request method follows one pattern: create a
 * ToServiceMsg addressed to BaseConstants.MAIN_SERVICE with a uin and command name, put the
 * arguments in its extra data or attributes, attach a listener, pass it through beforeSend, then
 * hand it to getBaseService(). beforeSend rejects an empty uin and stamps the business id and this
 * helper's timeout, so requests not tied to a passed-in user use the uin "0". Instances come only
 * from the static factories, which also create the shared AppInfo once, bound to the first helper
 * made.
 */
package com.tencent.qphone.base.util;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.io.IOException;
import java.net.URI;

public class BaseServiceHelper {
	/**
	 * Shared by all helpers; created by whichever factory call first finds it null and never
	 * replaced afterwards, so it stays bound to that first helper. registerPush and setKeepConn go
	 * through it.
	 */
	static AppInfo appInfo ;
	/**
	 * Attribute keys: beforeSend and sendMsg store bid under the first, the config checks store
	 * their request kind under the second, and the business verify calls set the last two to 1.
	 */
	private final static String ServiceAttr_Key_Bid = "__base_tag_bid";
	private final static String ServiceAttr_Key_UpdateConfig = "__base_tag_updateConfig";
	private final static String ServiceAttr_Key_BusinessSubVer = "__base_tag_businessSubVer";
	private final static String ServiceAttr_Key_BusinessRefVer = "__base_tag_businessRefVer";
	
	private final static String COMMNAD_ALIVE = "Heartbeat.Alive";
	private final static String COMMNAD_PING = "Heartbeat.Ping";
	private final static String COMMNAD_UPLOAD = "Upload.file";
	private final static String COMMNAD_HA3 = "Upload.gethA3";
	private final static String tag = "BaseServiceHelper";
	/**
	 * Business id added to outgoing messages as the __base_tag_bid attribute.
	 */
	private int bid =0;
	/**
	 * Applied by beforeSend to each message it handles, and by sendMsg(ToServiceMsg) only when the
	 * message's timeout is still -1; change it with setTimeout.
	 */
	protected long timeout = 30000;
	
	/**
	 * Listener attached by every request method that takes no explicit listener.
	 */
	private BaseActionListener callbacker;
	/**
	 * When null, getBaseService falls back to the service held by BaseApplication.
	 */
	protected BaseServiceConnManager connManager;
	
	/**
	 * Private, so only the getBaseServiceHelper factories build helpers; both set appInfo before
	 * returning, so appInfo is non-null whenever an instance method runs.
	 */
	private BaseServiceHelper(int bid, BaseActionListener callbacker, BaseServiceConnManager connManager){
		this.bid = bid;
		this.callbacker = callbacker;
		if (connManager != null)
			this.connManager = connManager;
	}
	
	/**
	 * The three config checks build the same ConfigService.ClientReq request and differ only in
	 * the __base_tag_updateConfig value: 2 here, 4 in checkServerList, 1 in checkUpgrade.
	 */
	public void checkSdkConf() throws RemoteException {
		QLog.d(tag, "checkSdkConf() send()");
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, "", "ConfigService.ClientReq");
		toServiceMsg.setTimeout(toServiceMsg.getTimeout() * 5);
		toServiceMsg.addAttribute(ServiceAttr_Key_UpdateConfig, 2);
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	public void checkServerList() throws RemoteException {
		QLog.d(tag, "checkServerList() send()");
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, "", "ConfigService.ClientReq");
		toServiceMsg.setTimeout(toServiceMsg.getTimeout() * 5);
		toServiceMsg.addAttribute(ServiceAttr_Key_UpdateConfig, 4);
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	public void checkUpgrade() throws RemoteException {
		QLog.d(tag, "checkUpgrade() send()");
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, "", "ConfigService.ClientReq");
		toServiceMsg.setTimeout(toServiceMsg.getTimeout() * 5);
		toServiceMsg.addAttribute(ServiceAttr_Key_UpdateConfig, 1);
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	public int getBid() {
		return bid;
	}
	
	/**
	 * Sends the Upload.gethA3 command for the given uin.
	 */
	public void getHA3(String uin) throws RemoteException {
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, COMMNAD_HA3);
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}

	public void getSID(String uin) throws RemoteException {
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.Msf.getSid");
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	/**
	 * 获得简版用户表
	 */
	public void getSimpleUserList() throws Exception {
		// The placeholder uin "0" lets the request pass beforeSend's non-empty uin check, since no
		// uin is passed in.
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, "0", "baseSdk.auth.getSimpleUser");
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	public long getTimeout() {
		return timeout;
	}

	/**
	 * 获得用户表
	 */
	public void getUserList() throws Exception {
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, "0", "baseSdk.auth.getUser");
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	/**
	 * 查询该uin在服务端是否仍然有效
	 * @param uin
	 * @throws Exception
	 */
	public void isUserLogined(String uin) throws Exception {
		// The uin goes both in the message header and in extra data under "uin".
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.auth.status");
		toServiceMsg.getExtraData().putString("uin", uin);
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	/**
	 * @param uin
	 * @param pwd (非md5过的真密码）
	 * @throws Exception
	 */
	public void login(String uin, String pwd) throws Exception {
		// Delegates with the storePass flag false.
		login(uin, pwd, false);
	}
	
	/**
	 * @param uin
	 * @param pwd (非md5过的真密码）
	 * @param isSrotePass 是否保存密码到msf内存内
	 * @throws RemoteException
	 */
	public void login(String uin, String pwd, boolean isSrotePass) throws RemoteException {
		// A null or empty password throws an unchecked exception before any message is built;
		// pwd_type names the kind of password sent, "pwd" here versus "pwd_md5" in the byte-array
		// overload.
		if(pwd == null || pwd.length() == 0) {
			throw new RuntimeException("login password is empty");
		}
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "login.auth");
		toServiceMsg.getExtraData().putString("uin", uin);
		toServiceMsg.getExtraData().putString("pwd_type", "pwd");
		toServiceMsg.getExtraData().putString("pwd", pwd);
		toServiceMsg.getExtraData().putBoolean("storePass", isSrotePass);
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	

	/**
	 * @param uin
	 * @param pwdMd5 (md5过的真密码）
	 * @throws Exception
	 */
	public void login(String uin, byte[] pwdMd5) throws Exception {
		login(uin, pwdMd5, false);
	}
	/**
	 * @param uin
	 * @param pwdMd5 (md5过的真密码）
	 * @param isStorePass 是否保存密码到msf内存内
	 * @throws RemoteException
	 */
	public void login(String uin, byte[] pwdMd5, boolean isStorePass) throws RemoteException {
		// Same empty check as the string overload; the digest travels under "pwd_md5" with
		// pwd_type "pwd_md5".
		if(pwdMd5 == null || pwdMd5.length == 0) {
			throw new RuntimeException("login password is empty");
		}
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "login.auth");
		Bundle data = toServiceMsg.getExtraData();
		data.putString("uin", uin);
		data.putString("pwd_type", "pwd_md5");
		data.putByteArray("pwd_md5", pwdMd5);
		data.putBoolean("storePass", isStorePass);
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	public void ping() throws Exception {
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, "0", COMMNAD_PING);
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	/**
	 * Runs just before the send in every request method here except sendMsg(ToServiceMsg): a null
	 * or empty uin throws RuntimeException, otherwise the bid attribute is added and the message
	 * timeout is set to this helper's timeout.
	 */
	protected void beforeSend(ToServiceMsg toServiceMsg) {
		if (toServiceMsg.getUin() == null || toServiceMsg.getUin().length() == 0) {
			throw new RuntimeException("uin is empty");
		}
		toServiceMsg.addAttribute(ServiceAttr_Key_Bid, bid);
		toServiceMsg.setTimeout(timeout);
	}
	
	/**
	 * 查询baseservice版本信息
	 */
	public int queryBaseSeviceVersion(Context context){
		return SignatureTools.getBaseSeviceVersion(context);
	}
	
	/**
	 * The command name is the caller's suffix plus ".__refresh", e.g. "Biz" becomes
	 * "Biz.__refresh"; verifySeq travels as "verifySid", businessSeq as "verifyAppSeq", and
	 * BusinessRefVer is set to 1.
	 */
	public void refreshBusinessVerifyPicBuffer(String commandSuffix, String uin, String verifySeq, int businessSeq) throws RemoteException {
		String commandName = commandSuffix + ".__refresh";
		
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, commandName);
		toServiceMsg.extraData.putString("verifySid", verifySeq);
		toServiceMsg.extraData.putInt("verifyAppSeq", businessSeq);
		toServiceMsg.actionListener = callbacker;
		toServiceMsg.addAttribute(ServiceAttr_Key_BusinessRefVer, 1);
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
		
		
	}
	public void refreshVerifyPicBuffer(String uin) throws Exception {
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.refer.verifyCode");
		toServiceMsg.getExtraData().putString("uin", uin);
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	//register push
	/**
	 * 注册long型的push
	 * @param uin
	 * @param pushSign
	 * @throws RemoteException 
	 */
	public void registerPush(String uin, long pushSign) throws RemoteException {
		// Uses the helper's own listener.
		registerPush(uin, pushSign, callbacker);
	}
	/**
	 * 注册long型的push
	 * @param uin
	 * @param pushSign
	 * @param callbacker
	 * @throws RemoteException
	 */
	public void registerPush(String uin, long pushSign, BaseActionListener callbacker) throws RemoteException {
		// A null uin returns silently, with nothing registered or sent.
		if(uin == null)
			return;
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.Msf.RegisterPush");
		// The push sign is stored as a long under the command name used as the extra key.
		toServiceMsg.getExtraData().putLong("baseSdk.Msf.RegisterPush", pushSign);
		toServiceMsg.actionListener = callbacker;
		// Also records the registration in the shared AppInfo.
		appInfo.registerPush(uin, pushSign, callbacker);
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	/**
	 * 注册String型的push
	 * @param uin
	 * @param pushSign
	 * @throws RemoteException 
	 */
	public void registerPush(String uin, String pushSign) throws RemoteException {
		registerPush(uin, pushSign, callbacker);
	}
	/**
	 * 注册String型的push
	 * @param uin
	 * @param pushSign
	 * @param callbacker
	 * @throws RemoteException 
	 */
	public void registerPush(String uin, String pushSign, BaseActionListener callbacker) throws RemoteException {
		// Unlike the long variant, a null pushSign also returns silently.
		if(uin == null || pushSign == null)
			return;
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.Msf.RegisterPush");
		toServiceMsg.getExtraData().putString("baseSdk.Msf.RegisterPush", pushSign);
		toServiceMsg.actionListener = callbacker;
		appInfo.registerPush(uin, pushSign, callbacker);
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	/**
	 * 移除用户
	 * @param uin
	 * @throws Exception
	 */
	public void removeUser(String uin) throws Exception {
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.auth.remove");
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	
	/**
	 * The command is the suffix plus ".__verify"; the code, verifySeq and businessSeq go into
	 * extras, and BusinessSubVer is set to 1, mirroring refreshBusinessVerifyPicBuffer.
	 */
	public void sendBusinessVerifyCode(String commandSuffix, String uin, String verify, String verifySeq, int businessSeq) throws RemoteException {
		String commandName = commandSuffix + ".__verify";
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, commandName);
		toServiceMsg.extraData.putString("verifyCode", verify);
		toServiceMsg.extraData.putString("verifySid", verifySeq);
		toServiceMsg.extraData.putInt("verifyAppSeq", businessSeq);
		toServiceMsg.actionListener = callbacker;
		toServiceMsg.addAttribute(ServiceAttr_Key_BusinessSubVer, 1);
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	/**
	 * No callback is requested for the heartbeat, though the listener is still attached; uin "0"
	 * satisfies beforeSend.
	 */
	public void sendHeartBeat() throws Exception {
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, "0", COMMNAD_ALIVE);
		toServiceMsg.setNeedCallback(false);
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	/**
	 * For prebuilt messages: keeps any bid attribute and any timeout the caller set, filling in
	 * this helper's values only when the bid is absent or the timeout is -1, and leaves the
	 * message's listener as the caller set it.
	 */
	public void sendMsg(ToServiceMsg msg) throws RemoteException {
		if (msg.getUin() == null || msg.getUin().length() == 0) {
			throw new RuntimeException("uin is empty");
		}
		if(msg.getAttribute(ServiceAttr_Key_Bid) == null)
			msg.addAttribute(ServiceAttr_Key_Bid, bid);
		if(msg.getTimeout() == -1)
			msg.setTimeout(timeout);
		getBaseService().sendToServiceMsg(msg);
	}
	/**
	 * Uses the helper's own listener.
	 */
	public void sendMsg(String serviceName, String uin, String serviceCmd, byte[] wupBuffer) throws RemoteException {
		sendMsg(serviceName, uin, serviceCmd, wupBuffer, callbacker);
	}
	
	/**
	 * Wraps a raw wup buffer for any service and command; it still goes through beforeSend, so an
	 * empty uin throws.
	 */
	public void sendMsg(String serviceName, String uin, String serviceCmd, byte[] wupBuffer, BaseActionListener callback) throws RemoteException {
		ToServiceMsg toServiceMsg = new ToServiceMsg(serviceName, uin, serviceCmd);
		toServiceMsg.putWupBuffer(wupBuffer);
		toServiceMsg.actionListener = callback;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	/**
	 * 发送签名请求
	 * @throws Exception
	 */
	public void sendSignatureReq(int commandType, String[] commandArguments) throws Exception {
		// The message and its uin come from Utils.createSignToServiceMsg; beforeSend still rejects
		// it if that uin is empty.
		ToServiceMsg toServiceMsg = Utils.createSignToServiceMsg(commandType, commandArguments);
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	public void sendVerifyCode(String uin, String code) throws Exception {
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, "baseSdk.send.verifyCode");
		toServiceMsg.getExtraData().putString("uin", uin);
		toServiceMsg.getExtraData().putString("verifyCode", code);
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	/**
	 * 保持msf常连接
	 * @param keep
	 * @throws RemoteException 
	 */
	public void setKeepConn(boolean keep) throws RemoteException {
		// Only updates the shared AppInfo; no message is sent here.
		appInfo.setKeepConn(keep);
	}
	/**
	 * 存储新建简版用户
	 * @param simpleAccount
	 * @throws Exception
	 */
	public void setSimpleUser(SimpleAccount simpleAccount) throws Exception {
		// The whole SimpleAccount object travels as an attribute keyed by the command name, and
		// its uin addresses the message.
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, simpleAccount.getUin(), "baseSdk.auth.setSimpleUser");
		toServiceMsg.addAttribute("baseSdk.auth.setSimpleUser", simpleAccount);
		toServiceMsg.actionListener = callbacker;
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * 更新baseservice
	 */
	public void updateBaseService(Context context) throws IOException{
		PackageUtil.updateBaseService(context);
	}
	
	/**
	 * 文件上传
	 */
	public void uploadFile(String url, String uin, URI uri, String haStr) throws RemoteException {
		// Both overloads send the same Upload.file command; this one carries the target as a
		// serialized URI under "uriToUpload", the other a path string under "filePath", and both
		// add the validation URL and the HA3 string.
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, COMMNAD_UPLOAD);
		toServiceMsg.actionListener = callbacker;
		toServiceMsg.getExtraData().putString("validationURL", url);
		toServiceMsg.getExtraData().putSerializable("uriToUpload", uri);
		toServiceMsg.getExtraData().putString("authHA3", haStr);
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	/**
	 * 文件上传
	 */
	public void uploadFile(String url, String uin, String path, String haStr) throws RemoteException {
		ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, uin, COMMNAD_UPLOAD);
		toServiceMsg.actionListener = callbacker;
		toServiceMsg.getExtraData().putString("validationURL",url);
		toServiceMsg.getExtraData().putString("filePath", path);
		toServiceMsg.getExtraData().putString("authHA3", haStr);
		beforeSend(toServiceMsg);
		getBaseService().sendToServiceMsg(toServiceMsg);
	}
	
	private IBaseService getBaseService() {
		// Looked up on each send rather than cached in a field.
		return connManager != null ? connManager.getBaseService() : BaseApplication.getBaseService();
	}
	
	/**
	 * Returns a new helper on every call; synchronized so that concurrent first calls cannot each
	 * create an AppInfo. Both branches build the helper the same way, and only the first also
	 * wraps it in AppInfo. This overload passes no connection manager.
	 */
	public static synchronized BaseServiceHelper getBaseServiceHelper(int bid, BaseActionListener callbacker) {
		BaseServiceHelper baseServiceHelper;
		if(appInfo == null) {
			baseServiceHelper = new BaseServiceHelper(bid, callbacker, null);
			appInfo = new AppInfo(baseServiceHelper);
		}else {
			baseServiceHelper = new BaseServiceHelper(bid, callbacker, null);
		}
		return baseServiceHelper;
	}	
	
	/**
	 * Same as the two-argument factory, but sends go through connManager when it is non-null.
	 */
	public static synchronized BaseServiceHelper getBaseServiceHelper(int bid, BaseActionListener callbacker, BaseServiceConnManager connManager) {
		BaseServiceHelper baseServiceHelper;
		if(appInfo == null) {
			baseServiceHelper = new BaseServiceHelper(bid, callbacker, connManager);
			appInfo = new AppInfo(baseServiceHelper);
		}else {
			baseServiceHelper = new BaseServiceHelper(bid, callbacker, connManager);
		}
		return baseServiceHelper;
	}
	
}
