/*
 * Singleton Handler that carries file transfers onto the Looper of the thread that first loads the
 * class, since the instance comes from the no-argument Handler constructor. sendFile and reSend
 * post what 0, whose handling starts an online send using the buddy's levels. revFile prepares a
 * picture receive through SendRevFileAction and posts what 1, whose handling adds a chat record
 * and accepts the file, or cancels when there is no external storage.
 */
package com.tencent.q1;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.OffLineFileController;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.QLog;

public class SendRevFileHandler extends Handler {
	
	private static final String TAG = "SendRevFileHandler";
	
	
	private static final SendRevFileHandler srfHandler = new SendRevFileHandler();
	
	public static final SendRevFileHandler getInstance() {
		return srfHandler;
	}
	
	private SendRevFileHandler() {
		
	}

	public void updateUI(OffLineFileController controller) {
	}

	
	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		// Every message posted by this class carries a FileMsg in obj.
		FileMsg fileMsg = (FileMsg) msg.obj;
		
		switch(what) {
			// send
			case 0 : {
				QLog.v("**SendRevFileHandler** "+"FILE_SEND");	
				BuddyRecord mRecord = UICore.core().getBuddyRecordUseUin(
						fileMsg.oppositUin);
				
				// Both buddy levels are passed to startSendOLFile along with the package.
				long mMlevel = mRecord.getMQQLevel();
				long uQlevel = mRecord.getUinLevel();
				QQ qq = UICore.core();
				qq.startSendOLFile(mMlevel,uQlevel,fileMsg);
				break;
			}
				
			// receive
			case 1 : {
				QLog.v("**SendRevFileHandler** "+"FILE_RECV");		
				
				// With no external storage, a text record of type 1 is added to the chat and the
				// receive is cancelled.
				if(Environment.getExternalStorageDirectory() == null) {
					MsgRecord msgRecord = new MsgRecord(
							0, fileMsg.oppositUin,
							QQ.getSelfUin(), 1,
							"对方发送了图片,SD卡不存在无法接受图片!");
					UICore.getCore().appendMsgRecord(
							fileMsg.oppositUin,msgRecord);
					UICore.core().cancelCurRecvingFile(fileMsg);
				}else {
					MsgRecord msgRecord = new MsgRecord(
							0, fileMsg.oppositUin,
							QQ.getSelfUin(), 3,
							"",fileMsg);
					UICore.getCore().appendMsgRecord(
							fileMsg.oppositUin,msgRecord);
					

					// Only state 28 skips acceptFile: state 34 and every other state accept the
					// file.
					if (fileMsg.getState() == 34) {
						UICore.core().acceptFile(fileMsg);
						QLog.i("Start revFile.");
					} else if(fileMsg.getState() != 28){
						UICore.core().acceptFile(fileMsg);
						QLog.i("Start revFile.");						
					}
					
				}
				
				break;
			}
		}
	}
	
	/**
	 * Start to send obj
	 * @param fileMsg FileMsg
	 */
	public void sendFile(FileMsg fileMsg) {
		Message msg = new Message();
		msg.obj = fileMsg;
		msg.what = 0;
		sendMessage(msg);
	}
	
	/**
	 * resend file
	 * @param context
	 * @param fileMsg
	 */
	public void reSend(Context context, FileMsg fileMsg) {		
		// createReSendPackage updates fileMsg in place, so its return value is not needed before
		// the send is posted.
		SendRevFileAction.getInstance().createReSendPackage(context, fileMsg);
		sendFile(fileMsg);
	}
	
	/**
	 * receive file(picture) 
	 * @param revFile FileMsg
	 */
	public void revFile(FileMsg revFile) {
		QLog.i(TAG,revFile.toString());
		// Only pictures (type 2) are received; other types are reset. Storage must exist and be
		// mounted, and a message is posted only after the receive package is created.
		if (revFile.fileType == 2) {
			if(Environment.getExternalStorageDirectory() == null
					|| !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				QLog.e("SDCard is not exist"); 
				UICore.core().cancelCurRecvingFile(revFile);	
				return;
			}
			boolean beCreate = SendRevFileAction.getInstance().createRevPicPackage(revFile);	
			if(beCreate){
				Message msg = new Message();
				msg.obj = revFile;
				msg.what = 1;
				sendMessage(msg);
			}
		}else {
			UICore.core().reset(revFile);
			QLog.i("Current object type is not pic.");
		}
	}
	
}
