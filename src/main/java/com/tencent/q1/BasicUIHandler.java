/*
 * Turns events from the IM core into Android Handler messages for the UI, with some side effects
 * on the UICore singleton. Core code calls these callbacks, and each one that posts builds a
 * message keyed by a numeric what code, often with a Bundle of fields, and sends it to the single
 * Handler set by bindHandler. While the app is logged in and in the background, incoming chat and
 * server messages go to UICore instead of the Handler. Two callbacks also write face images as PNG
 * files under ResProvider.customFaceDir on external storage.
 */
package com.tencent.q1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2010.core.im.BasicEventHandler;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.core.im.RedundantBuddyInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

//send sth to UI from here.
public class BasicUIHandler implements BasicEventHandler {
    /**
     * Target for UI messages; it stays null until bindHandler runs, and callbacks that test it
     * drop their event while it is null.
     */
    Handler handler;

    /**
     * Replaces any earlier handler, so only the latest bound Handler receives later events.
     */
    public void bindHandler(Handler ahandler){
        handler=ahandler;
    }

    public void buddyComeOnline(BuddyRecord aSender) {

    }

    public void mobileStrangeListChanged() {

    }

    /**
     * What code 7 asks the UI to redraw the buddy view; strangeListListChanged reuses it.
     */
    public void notifyBuddyViewRefreshed() {
        if (handler != null) handler.sendEmptyMessage(7);
    }

    public void notifyLoginState(short errorCode) {
    }

    public void notifyMsgSendSeccess() {
    }

    /**
     * Always plays media 1 first, then picks one route and returns false either way. When logged
     * in and in the background, only msg type 0 is passed to UICore; other types are dropped,
     * because the else-if is skipped and the Handler never sees them.
     */
    public boolean notifyMsgReceived(BuddyRecord aSender, MsgRecord aMsg) {
    	UICore.getInstance().playMedia(1);

        if (UICore.getInstance().isLogined && UICore.getInstance().mIsBackground) {
            if (aMsg.getMsgType() == 0) {
                UICore.getInstance().onReceiveMsgInBackground(aSender, aMsg);
            }
        } else if (handler != null) {

            Message m = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            bundle.putLong("senderid", aSender.getUin());
            bundle.putString("sendername", aSender.getName());
            bundle.putLong("receiveruid", aMsg.getReceiverUin());
            bundle.putString("body", aMsg.getMsgBody());
            bundle.putLong("time", aMsg.getTimeflag());
            bundle.putInt("bodyType", aMsg.getMsgBodyType());
            bundle.putString("olPicParam", aMsg.olPicParam);

            m.what = 8;
            m.setData(bundle);
            // The file part rides in obj beside the Bundle fields, so the receiver of what 8 reads
            // both.
            m.obj = aMsg.fileMsg;
            handler.sendMessage(m);
        }
        return false;
    }

    /**
     * The group-info results share one shape: what 50 success, 51 failed, 52 group full, with arg1
     * carrying subCmd so the receiver knows which change it answers.
     */
    public void modGrpInfoFailed(int subCmd){
        if (handler != null) {
            Message m = Message.obtain();
            m.what = 51;
            m.arg1 = subCmd;
            handler.sendMessage(m);
        }
    }
    
    public void modGrpInfoSuccess(int subCmd){
        if (handler != null) {
            Message m = Message.obtain();
            m.what = 50;
            m.arg1 = subCmd;
            handler.sendMessage(m);
        }
    }
    
    public void modGrpInfoGrpFull(int subCmd){
        if (handler != null) {
            Message m = Message.obtain();
            m.what = 52;
            m.arg1 = subCmd;
            handler.sendMessage(m);
        }
    }
    
    /**
     * Only msgType 1 takes the background route; any other type, or the foreground case, is sent
     * as what 18 with body and time only, and msgType itself is not passed on.
     */
    public boolean notifyServerMsgReceived(int msgType, MsgRecord aMsg) {
    	UICore.getInstance().playMedia(1);

        if (UICore.getInstance().isLogined && UICore.getInstance().mIsBackground
                && msgType == 1) {
            UICore.getInstance().onReceiveMsgInBackground(aMsg);
        } else if (handler != null) {
            Message m = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("body", aMsg.getMsgBody());
            bundle.putLong("time", aMsg.getTimeflag());
            
            //for SvnServer Msg
            m.setData(bundle);
            m.what = 18;
            handler.sendMessage(m);
        }
        return false;
    }

    /**
     * Returns the app to the login process directly, without posting to the Handler.
     */
    public void notifyReconnect() {
        UICore.getInstance().returnToLoginProcess();
    }

    /**
     * Forwards the error as what 2 only if the current screen is a login screen, a status change
     * is under way, or logoutErr is false for errorCode; otherwise the error is dropped.
     */
    public void notifyErrorMsg(StringBuffer msg, boolean canIgnore, int errorCode) {
        if(handler!=null){
            
            Context currContext = UICore.getInstance().getCurContext();

            if(currContext instanceof LoginProcessActivity ||
               currContext instanceof LoginActivity ||
               OffLineModeController.instance().isChangeStatusing() ||
               !OffLineModeController.instance().logoutErr(errorCode)){
                //正在登录界面,或者正在切换状态
                
                Message m = Message.obtain();
                Bundle b = new Bundle();
                b.putString("msg", msg.toString());
                b.putInt("errorType", errorCode);
                m.what = 2;
                m.setData(b);
                handler.sendMessage(m);
                
                // A blocking error also sends the user back to login with the same text, except
                // during a status change.
                if(!canIgnore && !OffLineModeController.instance().isChangeStatusing()){
                    UICore.getInstance().returnToLoginByQQError(msg.toString());
                }
            }
        }
    }

    /**
     * Reuses what 2 with errorType 80, so the error receiver handles activation; the text goes
     * under both msg and srvMsg.
     */
    public void notifyActivation(String msg, boolean getFixedImgReq) {
        if(handler!=null){
            
            Message m = Message.obtain();
            Bundle b = new Bundle();
            b.putInt("errorType", 80);
            b.putString("srvMsg", msg);
            b.putString("msg", msg);
            m.what = 2;
            m.setData(b);
            handler.sendMessage(m);
        }
    }

    public void notifyLoginSeccess() {
        // The new-login flag is set before what 1 is sent, so the receiver already sees it.
        UICore.getInstance().setNewLogin(true);
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    public void notifyLogoutSecess() {
        // Clearing isLogined first makes later incoming messages skip the background route; what
        // 32768 is shared with notifyDisconnected.
        UICore.getInstance().isLogined = false;
        if (handler != null) {
            handler.sendEmptyMessage(32768);
        }
    }

    public void qqSpaceChanged() {
    }

    public void recentListChanged() {
    }

    public void strangeListListChanged() {
        notifyBuddyViewRefreshed();
    }

    public void notifyRemoveBuddyResult(boolean opResult) {
        if (opResult) {
            String str = QQ.getContext().getResources().getString(R.string.QTJ_QQ_DELETESUCCESS);
        }
    }

    /**
     * Shares what 20 with notifyNewAddFriendTips; this one carries no strMsg key.
     */
    public void notifyAddBuddyResult(short opResult, long uin) {
        if(handler!=null){
            
            Message m = Message.obtain();
            Bundle b = new Bundle();
            b.putShort("msgtype", opResult);
            b.putLong("uin", uin);
            m.what = 20;
            m.setData(b);
            handler.sendMessage(m);
        }

    }

    public void notifyFingerResult(Vector result) {
        // The result list is stored on UICore, not in the message, so the receiver of what 19
        // reads it from there.
        UICore.getInstance().setVector(result);
        if (handler != null) {
            handler.sendEmptyMessage(19);
        }
    }

    public void notifyGetInfoReceived() {

        if (handler != null) {
            handler.sendEmptyMessage(11);
        }

    }

    public void notifyOffInfoReceived() {
        if (handler != null) {
            handler.sendEmptyMessage(12);
        }
    }

    @Override
    public void notifyOffInfoSetResult(final boolean setSuccess) {
        // at the temp, only show tips when set offfline info failed!
        if (handler != null) {
            // Posting a Runnable runs the tip on the Handler's thread; only a failed set shows
            // anything.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!setSuccess) {
                        UICore.getInstance().showFailTipsMSG(R.string.change_sign_fail);
                    } else {
                        // set success, do nothing
                    }
                }
            });
        }

    }

    /**
     * Writes the bytes to customFaceDir plus the own uin plus ".png", then sends what 104. If
     * storage is not mounted it returns with no message; if the write fails the error is swallowed
     * and 104 is still sent.
     */
    public void notifySelfFacesUpdate(byte[] faces) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }
        File files = new File(ResProvider.customFaceDir);
        if (!files.exists())
            files.mkdirs();
        // Checked again because mkdirs can fail, leaving no directory to write into.
        if (files.exists()) {
            File file = new File(ResProvider.customFaceDir
                    + QQ.getSelfUin() + ".png");
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fis = new FileOutputStream(file);
                fis.write(faces);
                fis.flush();
                fis.close();
            } catch (Exception e) {
            }
        }
        if (handler != null) {
            handler.sendEmptyMessage(104);
        }
    }

    /**
     * Stores a friend's face as customFaceDir plus the sender uin plus ".png". What 22 is sent
     * only after the write succeeds; an unmounted card returns early with no message.
     */
    public void notifyGetFriendCustomFace(BuddyRecord sender, byte[] faceData) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        try {
            File files = new File(ResProvider.customFaceDir);
            if (!files.exists())
                files.mkdirs();
            if (files.exists()) {
                File file = new File(ResProvider.customFaceDir
                        + sender.getUin() + ".png");
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream fis = new FileOutputStream(file);
                    fis.write(faceData);
                    fis.flush();
                    fis.close();
                    
                    Message event = Message.obtain();
                    // The cast keeps only the low 32 bits of the uin; for example 3000000000
                    // becomes -1294967296.
                    event.arg1 = (int) sender.getUin();
                    event.what = 22;
                    handler.sendMessage(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return;

    }

    public void notifyIllegalUserOperation(short errorCode) {
    }

    public void notifyMemoReceived() {
    }


    /**
     * Same what 104 as the byte[] overload, but writes no file.
     */
    public void notifySelfFacesUpdate() {
        if (handler != null) {
            handler.sendEmptyMessage(104);
        }
    }

    public void blackListChanged() {

    }

    /**
     * May return null before bindHandler has run.
     */
    public Handler getHandler()
    {
        return handler;
    }

    /**
     * Same what 20 as notifyAddBuddyResult, plus a strMsg text.
     */
    public void notifyNewAddFriendTips(short msgtype, long uin, String strMsg) {
        if(handler!=null){
            
            Message m = Message.obtain();
            Bundle b = new Bundle();
            b.putShort("msgtype", msgtype);
            b.putLong("uin", uin);
            b.putString("strMsg", strMsg);
            m.what = 20;
            m.setData(b);
            handler.sendMessage(m);
        }
    }

	public void notifyChangeMemoResult(short errorCode) {
		
	}

    public void notifyDelFriendToFast() {
        
    }

    public void notifyDisconnected() {
    	// An explicit class name aims the widget-update broadcast at WidgetProvider, with widget
    	// set to 40L.
    	Intent fast = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
		fast.setClassName("com.tencent.q1", "com.tencent.q1.WidgetProvider");
		fast.putExtra("widget", 40L);
		UICore.getInstance().sendBroadcast(fast);
    	
        // The logged-out state and what 32768 go out before UICore closes and exits, so the UI is
        // told first.
        UICore.getInstance().isLogined = false;
        if (handler != null) {
            handler.sendEmptyMessage(32768);
        }
        UICore.getInstance().close();
        UICore.getInstance().ExitQQ();
    }

    public void notifyFileTransStatus(int ret) {
    	
    }

    public void notifyFrugalLiteLoginFailed() {

    }

	public void notifyGetInfoReceived4Chatroom(RedundantBuddyInfo self) {	    
	}

	public void notifyGroupInfoRefreshed() {
	}

	public void notifyGroupInfoUpToDate() {
	}

	public void notifyGroupInfoUpToDate(byte[] faceId) {
	}

    public void notifySendTempTalkMsgResult(int retCode) {
    }

    public boolean notifyTempTalkMsg(BuddyRecord sender, MsgRecord aMsg) {
        // Temp-talk messages follow the same background and foreground rules as normal chat
        // messages.
        return notifyMsgReceived(sender, aMsg);
    }

    public void notifyUploadLocalMsg() {

    }
    
    /**
     * Each reconnect stage rebinds the offline-mode handler, then sends 62 for start, 63 for
     * success or 64 for failure.
     */
    public void notifyReconnectStart(){
        OffLineModeController.instance().bindoffLineModeHandler();
        if (handler != null) {
            handler.sendEmptyMessage(62);
        }
    }
    
    public void notifyReconnectSucess(){
        OffLineModeController.instance().bindoffLineModeHandler();
        if (handler != null) {
            handler.sendEmptyMessage(63);
        }        
    }
    
    public void notifyReconnectFail(){
        OffLineModeController.instance().bindoffLineModeHandler();
        if (handler != null) {
            handler.sendEmptyMessage(64);
        }        
    }
}
