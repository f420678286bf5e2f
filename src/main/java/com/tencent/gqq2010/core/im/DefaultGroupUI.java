/*
 * Group event handler in which every callback does nothing; the one boolean callback, for a
 * received group message, returns false.
 */
package com.tencent.gqq2010.core.im;

import java.util.Vector;

class DefaultGroupUI implements GroupEventHandler {

	public void notifyErrorMsg(StringBuffer description, boolean btnOK,
			int retry) {
	}

	public void notifySetMaskSuccess() {
	}

	public void notifyQGroupMsgSendSeccess() {
	}

	public void notifyGetMemberInfoSeccess(int result, Vector members) {
	}

	public boolean notifyQGroupMsgReceived(QGroupInfoRecord dummy_group,
			MsgRecord dummy_msg) {
		return false;
	}

	public void notifyGetInfoReceived(QGroupInfoRecord groupRecord) {
	}

	public void notifyQGroupAddDelSystemMsg(long qqGroupUin,
			long qGroupManagerUin, long qGroupMemberUin, byte cOpType) {
	}

}
