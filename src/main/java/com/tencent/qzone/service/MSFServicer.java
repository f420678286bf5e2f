/*
 * Holds the current account's uin, session id, nickname and account lists for the process, fetched
 * asynchronously through a BaseServiceHelper wired to the MSFListener dispatcher. init, and
 * changeAccount through it, stores the uin and then sends the getSid and getUser requests, each
 * after registering the inner listener for its command. Results arrive later in that listener,
 * which fills sid, users and accountList. So getSid and getAccountList may return null or an empty
 * list right after a request, and they send the request again while nothing has arrived.
 */
package com.tencent.qzone.service;

import android.os.RemoteException;

import com.tencent.gqq2010.utils.QLog;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.BaseServiceHelper;

import java.util.ArrayList;
import java.util.List;

public class MSFServicer {
	private static MSFServicer instance = null;
	private String uin = "";
	private String sid;
	private String nickName;
	private BaseServiceHelper helper = null;
	
	private ArrayList<String> accountList = new ArrayList<String>();
	private List<String> users = new ArrayList<String>();
	
	/**
	 * Set true only when a getUser response carrying account data has been parsed, and reset by
	 * init, so that getAccountList does not refetch a list that loaded empty.
	 */
	public boolean isLoadedUsers = false;
	
	public static final int BUFlag = 0;
	
	private MSFServicer() {
		// Every response for this helper goes through the MSFListener singleton, which is why each
		// load method registers its command there first.
		this.helper = BaseServiceHelper.getBaseServiceHelper(BUFlag, MSFListener.getInstance());
	}

	public static MSFServicer getInstance() {
		if (instance == null) {
			instance = new MSFServicer();
		}
		return instance;
	}

	public void init(String uin) {
		this.uin = uin;
		this.isLoadedUsers = false;
		
		this.loadSID();
		this.loadAccountList();
	}

	public void changeAccount(String newUin) {
		this.uin = newUin;
		// init does not clear sid itself, so clearing it here keeps getSid from returning the
		// previous account's session while the new one is being fetched.
		this.sid = null;
		this.init(this.uin);
	}

	/**
	 * Registers before sending so the reply is not dropped by the dispatcher. Returns true only
	 * when the request was sent without a RemoteException; sid is filled later by the listener.
	 */
	private boolean loadSID() {
		MSFListener.getInstance().registerCMD("baseSdk.Msf.getSid", listener);
		boolean bln = false;
		try {
			helper.getSID(this.uin);
			bln = true;
		} catch (RemoteException e) {
			QLog.e(e.getMessage());
		}
		return bln;
	}

	public void loadAccountList() {
		try {
			MSFListener.getInstance().registerCMD("baseSdk.auth.getUser", listener);
			this.helper.getUserList();
		} catch (Exception e) {
			QLog.e(e.getMessage());
		}
	}

	public boolean sendVerifyCode(String verifyCode) {
		boolean result = false;
		try {
			this.helper.sendVerifyCode(this.uin, verifyCode);
			result = true;
		} catch (Exception e) {
			QLog.e(e.getMessage());
		}
		return result;
	}

	public String getUin() {
		return uin;
	}

	public void setNickname(String name) {
		this.nickName = name;
	}

	public String getNickname() {
		// Falls back to the uin when no nickname was set, e.g. uin "12345" with a null nickName
		// gives "12345".
		return nickName == null ? this.uin : this.nickName;
	}

	public String getSid() {
		// Sends a new request when sid is null or empty, but still returns the current, possibly
		// null, value because the reply is asynchronous.
		if (this.sid == null || this.sid.length() == 0) {
			this.loadSID();
		}
		return this.sid;
	}

	private BaseActionListener listener = new BaseActionListener() {
		@Override
		public void onActionResult(FromServiceMsg fromServiceMsg) throws RemoteException {
			QLog.d("Receiver:" + fromServiceMsg);
			if (fromServiceMsg.serviceCmd.equals("baseSdk.Msf.getSid")) {
				// Code 1000 carries the sid bytes and 1001 clears sid; any other code leaves sid
				// unchanged.
				if (fromServiceMsg.getResultCode() == 1000) {
					byte[] sidbyte = (byte[])fromServiceMsg.getAttribute("baseSdk.Msf.getSid");
					MSFServicer.this.sid = new String(sidbyte).trim();
				} else if (fromServiceMsg.getResultCode() == 1001) {
					QLog.d("getBusinessFailCode:" + fromServiceMsg.getBusinessFailCode());
					MSFServicer.this.sid = null;
				}
			} else if (fromServiceMsg.serviceCmd.equals("baseSdk.auth.getUser")) {
				if (fromServiceMsg.resultCode == 1000) {
					Object accounts = fromServiceMsg.getAttribute("baseSdk.auth.getUser");
					//清空旧数据，防止重复添加
					MSFServicer.this.accountList.clear();
					MSFServicer.this.users.clear();
					if (accounts != null) {
						// The attribute is read as an array whose element 0 is the uin list and
						// element 1 the nickname list, matched by index; the loop runs over the
						// uin count.
						Object[] lists = (Object[])accounts;
						List<String> uins = (List<String>)lists[0];
						List<String> nicks = (List<String>)lists[1];
						for (int i = 0; i < uins.size(); i++) {
							String temUin = uins.get(i);
							MSFServicer.this.users.add(temUin);
							String nick = nicks.get(i);
							// Example: uin "10001" with nick "Tom" gives "10001 (Tom)", while a
							// null or "null" nick gives just "10001"; users always gets the bare
							// uin.
							if (nick == null || "null".equals(nick)) {
								nick = "";
							} else {
								nick = " (" + nick + ")";
							}
							MSFServicer.this.accountList.add(temUin + nick);
						}
						QLog.d("list:" + lists);
						MSFServicer.this.isLoadedUsers = true;
					} else {
						QLog.d("get account null.");
					}
				} else if (fromServiceMsg.resultCode == 1001) {
					QLog.e("获取账户失败：失败代码=" +  fromServiceMsg.getBusinessFailCode());
				} else if (fromServiceMsg.resultCode == 1002) {
					QLog.e("获取账户列表超时.");
				}
			}
		}
	};
	
	public ArrayList<String> getAccountList() {
		// Refetches only when nothing is stored and no load has completed, and returns the live
		// list, which the listener later clears and refills in place.
		if (this.accountList.size() == 0 && !this.isLoadedUsers) {
			this.loadAccountList();
		}
		return this.accountList;
	}
	
	public List<String> getUsers() {
		return this.users;
	}
	
	public BaseServiceHelper getHelper() {
		return this.helper;
	}
}
