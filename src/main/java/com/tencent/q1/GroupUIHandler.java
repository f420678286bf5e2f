/*
 * Bridges group events from the IM core to the UI: each notify method that reports something packs
 * the event's data into a Message with a fixed what code and posts it to the Handler set by
 * bindHandler. Until bindHandler runs, those posts are skipped, and received member lists are not
 * stored. An incoming group message always plays a sound first. While logged in and in the
 * background, it goes to the background notifier instead of the Handler. When a group is deleted,
 * or the user is removed from it, the group is dropped from the core before the UI is told.
 */
package com.tencent.q1;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2010.core.im.GroupEventHandler;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.core.im.QQ;

import java.util.Vector;

/**
 * 处理群组消息
 *
 */
public class GroupUIHandler implements GroupEventHandler {

	/**
	 * Null until bindHandler is called; every method that posts checks it first.
	 */
	private Handler handler;
	
	public void notifyGetInfoReceived(QGroupInfoRecord qgroup) {
		if(handler!=null){
			Message msg=Message.obtain();
			
			Bundle b = new Bundle();
			b.putLong("uin", qgroup.getUin());
			b.putLong("groupid", qgroup.getGroupCode());
			b.putLong("groupCreater", qgroup.getConstructorUin());
			b.putString("groupName",qgroup.getName());
			b.putString("groupNotice",qgroup.getGroupMemo());
			b.putString("groupInfo",qgroup.getGroupFingerMemo());
			msg.what = 16;
			msg.setData(b);
			this.handler.sendMessage(msg);
		}
	}


	//获取群中成员信息
	public void notifyGetMemberInfoSeccess(int result, Vector vector) {
		if (handler != null) {
			// The list is stored in UICore before the empty message 17 is sent, so the receiver
			// reads it from there rather than from the message.
			UICore.getInstance().setGroupVector(vector);			
			this.handler.sendEmptyMessage(17);
		}
	}
	//收到群中信息
	public boolean notifyQGroupMsgReceived(QGroupInfoRecord qgroup,MsgRecord aMsg) {
		// Plays for every group message, before the background and handler checks.
		UICore.getInstance().playMedia(1);
		
		// Returning false means the message was not shown here; only type-2 messages reach the
		// background path.
		if(UICore.getInstance().isLogined&&UICore.getInstance().mIsBackground){
			if(aMsg.getMsgType() == 2) {
				UICore.getInstance().onReceiveMsgInBackground(qgroup,aMsg);
			}
			return false;
		}
		
		if(handler!=null){    //显示收到的消息
			
			Message msg=Message.obtain();
			Bundle b = new Bundle();
			b.putInt("type", 2);
			// The "senderid" key carries the group code, not the sender's uin.
			b.putLong("senderid", qgroup.getGroupCode());
			b.putString("sendername", aMsg.getSenderName());
			b.putLong("receiveruid", aMsg.getReceiverUin());
			b.putString("body", aMsg.getMsgBody());
			b.putLong("time", aMsg.getTimeflag());

			msg.what = 8;
			msg.setData(b);
			this.handler.sendMessage(msg);
			return true;
		}
		return false;
	}
	
	public void notifyQGroupMsgSendSeccess() {
	}

	public void bindHandler(Handler h){
		handler=h;
	}	

	public void notifySetMaskSuccess() {
	}
	
	public void notifyErrorMsg(StringBuffer aErrorMsg, boolean aIsFatalError, int aErrorCode) {
	}
	
	public void  notifyQGroupAddDelSystemMsg(final long groupUin, final long operPeopleUin, final long memberUin,byte cOpType) {
		QGroupInfoRecord qr = null;
		// Op type 1 removes the group for everyone; any other type removes it only when the
		// removed member is the signed-in user.
		if(cOpType==1) {    //删除群
			qr = UICore.core().removeQGroup(groupUin);
		} else {
			if(memberUin==QQ.getSelfUin()) {    //自己被移出群
				qr = UICore.core().removeQGroup(groupUin);
			}
		}

		// Posts only when a group was actually removed and a chat header handle exists.
		if((qr!=null) && (UICore.getInstance().mChatHeaderHandle!=null) && (handler!=null)) {
			Message message = this.handler.obtainMessage();
			message.what = 61;
			Bundle bundle = new Bundle();
			bundle.putLong("groupcode", qr.getGroupCode());
			message.setData(bundle);
			this.handler.sendMessage(message);
		}
	}
}
