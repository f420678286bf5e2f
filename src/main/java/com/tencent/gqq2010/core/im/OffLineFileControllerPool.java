/*
 * Keeps a single shared list of OffLineFileController objects, one per offline file transfer.
 * Incoming IM messages, UI actions and timer ticks are routed to the matching controller by file
 * id, sender uin or file MD5. Message routing creates a new controller when no match is found; UI
 * actions do nothing in that case. Each controller is created with the current login time;
 * initLogInTime stamps a new time and resets every controller. Controllers leave the list through
 * releaseOffLineFileController. Loops whose callbacks may change the list walk over a copy.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileCCMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileInteractionCCMsg;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.q1.UICore;

import java.util.ArrayList;
import java.util.List;

public class OffLineFileControllerPool {
    public static final byte CC_OFFLINE_PROTOCOL_ACCEPT = 1;
    /**
     * Gates the one-time post-login query in onTimer and the shortcut for idle controllers in
     * offLineFileMsgComein. In the shown code it is only ever set to true.
     */
    private static boolean isLogInForTwoMinnute = true;
    private static final String TAG = "OffLineFileControllerPool";
    private static final OffLineFileControllerPool offlineFileControllerPool = new OffLineFileControllerPool();
    public static final byte STATE_UPLOAD_FILE_SUCCESS = 0;
    public static final byte STATE_UPLOAD_FILE_FAILED = 1;
    public static final byte STATE_UPLOAD_FILE_CANCELED = 2;
    public static final byte STATE_DOWNLOAD_FILE_SUCCESS = 3;
    /**
     * 1048576 bytes is 1 MiB.
     */
    public static final long MAX_FILE_SIZE = 1048576;
    
    public static final short OFFLINEFILE_TYPE_FILE = 0;
    public static final short OFFLINEFILE_TYPE_PIC = 1;
    
    /**
     * 200 * 1024 = 204800 bytes.
     */
    public static final int MAX_RECV_PIC_FILE_SIZE = 200*1024;
    
    public static final byte CC_ANSWER_REFUSE = 2;
    
    public static final byte CC_ONLINE_PROTOCOL_ACCEPT = 0x03; 
    
    /**
     * 33 * 1024 = 33792 bytes.
     */
    public static final int MAX_CMWAP_PACK_SIZE = 33*1024;
    
    /**
     * 1000 * 60 * 2 = 120000 ms, which is two minutes.
     */
    public static final int MAX_WAIT_TIME = 1000*60*2; 
    
    public static final int MAX_KEEP_FILEMSG_NUM = 5;
    
    public static final byte ACTION_REQ_FROM_FRIEND = 0x01;
    public static final byte ACTION_ANSWER_TO_FRIEND = 0x02;
    public static final byte ACTION_CANCEL_OLFILE_TO_FRIEND = 0x03; 
    
    public static final byte ACTION_REQ_FROM_TRANS_SERVER = 0x05;
    public static final byte ACTION_ANSWER_TO_TRANS_SERVER= 0x06;
    public static final byte ACTION_CANCEL_OLFILE_TO_TRANS_SERVER = 0x07;
     /**
      * 30000 ms; onTimer waits this long after login before running the query.
      */
     public static final int MAX_IGNORE_FILE_CC_TIME = 30*1000;
    
    public static final int FIRST_PKG_SIZE = 1024;
    public static final long MIN_MEM_LEFT = 256000L;
    
    public static final String URL_UPDATE_WAP_OLFILE = "http://files.example/active/mobile/sendFromMobile/onewayRequest?";
    public static final String URL_WAP_OLFILE_MNG = "http://files.example/active/mobile/sendFromMobile/mngPanel.jsp?buddyuin=";
    public static final String URL_WAP_UPDATE_OL_PIC = "http://files.example/active/mobile/sendFromMobile/imgList.jsp?";
	
	/**
	 * Read only by onTimer; the post-login query runs only while this is non-null.
	 */
	OffLineFileController fileController = null ;
	
	/**
	 * Stays -1 until initLogInTime runs. Each new controller receives the current value, so
	 * controllers created before login get -1, and onTimer requires a positive value.
	 */
	private long checkLogInTime = -1;
	
	/**
	 * Kept in creation order; every lookup returns the first match.
	 */
	private List<OffLineFileController> controllers = new ArrayList<OffLineFileController>();
	
	private OffLineFileControllerPool(){
		
	}
	 
	public void offLineFileSend( long friendMQQLevel,  long friendUinLevel , FileMsg file){
		/**create controller */
		
		createController().startSendOLFile(friendMQQLevel, friendUinLevel, file);
	}
	
	
	/**
	 * 油离线文件到来时的处理方式
	 * @param msg
	 */
	public void offLineFileMsgComein(ImMsg msg){
		QLog.i(TAG,msg.toString());
		if(msg instanceof OLFileCCMsg){
			//接收方处理
			OLFileCCMsg msgPtr = (OLFileCCMsg)msg;
			// Subcommand 2 is accepted and ignored; only subcommand 1 is routed to a controller.
			if(msgPtr.cSubCmd == 2){
				
			}else if(msgPtr.cSubCmd == 1){
				
					// While the flag is false and an idle controller exists, the message is
					// dropped without being routed.
					if(!isLogInForTwoMinnute){
						OffLineFileController controller = getNullFileMsgController();
						if(controller != null ){
							//有one way
							QLog.i("wap file come");
							return ; 
						}
					}
				
				// A receiving controller for the same sender with no uuid yet takes the message;
				// otherwise a new controller is registered for it.
				OffLineFileController controller = getController((OLFileCCMsg)msg);
				if(controller != null){
				   controller.handleIMMsg(msg);  
				}else{
				   	controller = createController();
				    controller.handleIMMsg(msg);  
				}
			 
			}
			
		}else if(msg instanceof OLFileInteractionCCMsg) {
			//发送方和接收方处理
			OLFileInteractionCCMsg msgPtr = (OLFileInteractionCCMsg)msg;
			// No null check is needed because getControllerByMD5 creates a controller when none
			// matches.
			OffLineFileController controller = getControllerByMD5(msgPtr.cbFileMD5);
			controller.handleIMMsg(msg);
		}
		
	}
	 
	/**
	 * The controller is added to the pool before it is returned, so every caller's controller can
	 * be found by later lookups.
	 */
	private OffLineFileController createController(){
		OffLineFileController controller  = new OffLineFileController(checkLogInTime);
		controllers.add(controller);
		QLog.i(TAG,"checkLogInTime="+checkLogInTime+",controllers.size"+controllers.size());
		return controller;
	}
	
	
	
	/**
	 * 初始化登入时间，并重置所有controller
	 */
	public void initLogInTime(){
		// Each controller's reset removes it from the pool, so the loop runs over a copy and the pool is empty after it.
		checkLogInTime = System.currentTimeMillis();
		for(OffLineFileController controller:new ArrayList<OffLineFileController>(controllers)){
			controller.reset();
		}
		QLog.i(TAG,"controller size="+controllers.size());
		
	}
	
	/**
	 * 定时器
	 */
	public void onTimer(){ 
		boolean hasLogInTwoMinute = isLogInForTwoMinnute;
		
		// All five conditions must hold. For example, with login at t and a tick at t + 31000,
		// 31000 > 30000 passes. Setting the flag makes this block run at most once.
		if( !hasLogInTwoMinute & fileController != null  && UICore .getCore().isLoginFinished() && checkLogInTime > 0 && ( System.currentTimeMillis() - checkLogInTime ) > MAX_IGNORE_FILE_CC_TIME){
			
			isLogInForTwoMinnute = true;
			fileController.updateAllWapOLFiles();
			QQ.commEngine.sendOLFileQueryFiles(OFFLINEFILE_TYPE_FILE, (short) 0, fileController);
		}
		 
		// Walks a copy so controllers can be added or removed while their ticks run.
		for(OffLineFileController controller:new ArrayList<OffLineFileController>(controllers)){
			controller.onTimer();
		}
		
		
	}
	 
	/**
	 * 把file pool中某个文件设为取消状态
	 * @param file
	 */
	public void cancelRecvingFile(FileMsg file){
		// A file with no matching controller is ignored.
		OffLineFileController controller = getController(file);
		if(controller != null){
			controller.cancelCurRecvingFile();
		}
	}

	
	public void reset(FileMsg file){
		OffLineFileController controller = getController(file);
		if(controller != null){
			controller.reset();
		}
	}
	
	public void refuseFile(int fileId ){
		OffLineFileController controller = getController(fileId);
		
		if(controller != null){
			controller.refuseFile(fileId);
		} 
	
	}
	
	public void cancelAllFiles(){
		
		for(OffLineFileController controller:new ArrayList<OffLineFileController>(controllers)){
			controller.cancelAllFiles();
		}
		
	}
	
	public void cancelRevingFile(long fromUni){
		// Every controller whose current file comes from the given uin is cancelled, not only the
		// first.
		for(OffLineFileController controller:controllers){
			FileMsg msg = controller.getCurFileMsg();
			if(msg != null && msg.oppositUin == fromUni){
				controller.cancelCurRecvingFile();
			}
		}
	}
	
	//要取消发送的文件过程中，只允许调用该方法来取消。
	public void stopSendFile(FileMsg file){
		OffLineFileController controller = getController(file);
		if(controller!= null){
			controller.stopSendFile();
		}
	}
	
	//当文件被接收的情况下，只允许接收方调用该方法来接受文件。
	public void acceptFile(final FileMsg file){
		OffLineFileController controller = getController(file);
		if(controller!= null){
			controller.acceptFile(file.fileID,file.recvStream);  
		}
	}
	
	/**
	 * Linear search by the id of each controller's current file; returns null when nothing
	 * matches. Controllers without a current file are skipped.
	 */
	private OffLineFileController getController(int fileId){
		OffLineFileController controller = null;
		for(OffLineFileController temp:controllers){
			FileMsg fileMsg = temp.getCurFileMsg();
			if(fileMsg != null && fileMsg.getFileID() == fileId){
				controller = temp;
				break;
			}
		} 
		return controller;
	}
	
	
	private OffLineFileController getController(FileMsg  fileMsg){
		 
		// fileMsg must be non-null, since its id is read directly.
		return getController(fileMsg.getFileID());
		
	}
	
	
	private OffLineFileController getController(OLFileCCMsg fileMsg){
		OffLineFileController controller = null;
		
		for(OffLineFileController temp:controllers){
			FileMsg file = temp.getCurFileMsg();
			// Matches only receiving transfers (sendOrRecv == 1) from the same uin that have no
			// uuid assigned yet.
			if(file != null && file.oppositUin == fileMsg.dwFromUin && file.sUuid == null && file.sendOrRecv == 1){
				controller = temp;
				break;
			}
		}
		
		return controller;
	}
	 
	/**
	 * 返回没有当前文件的controller
	 */
	private OffLineFileController getNullFileMsgController(){
		OffLineFileController controller = null;
		for(OffLineFileController temp:controllers){
			FileMsg file = temp.getCurFileMsg();
			if(file == null ){
				controller = temp;
				break;
			}
		}
		return controller;
	}
	
	private OffLineFileController getControllerByMD5(byte[] md5){
		OffLineFileController controller = null;
		for(OffLineFileController temp:controllers){
			FileMsg fileMsg = temp.getCurFileMsg();
			QLog.v("PkgTools.toHexStr(md5) = " + PkgTools.toHexStr(md5));
			
			if(fileMsg != null){
				QLog.v("msg.curFileKey = " + fileMsg.curFileKey);
				
				// A key made only of '0' characters is treated as unset and is never matched; for
				// example "0000" collapses to "" and is skipped, while "00A0" collapses to "A" and
				// is compared in full.
				String key = fileMsg.curFileKey.replaceAll("0", "");
				if(!"".equals(key)){
					if(fileMsg.curFileKey.equals(PkgTools.toHexStr(md5)))
					{
						controller = temp;
						break;
					}
				}
			}
		} 
		
		// Falls back to a newly registered controller, so this method never returns null.
		if(controller == null){
		   	controller = createController();
		}
		
		return controller;
	}
	
	/**
	 * The instance is created when the class loads and is the only one, since the constructor is
	 * private.
	 */
	public static final OffLineFileControllerPool getInstance(){
		return offlineFileControllerPool;
	}
 
	public void releaseOffLineFileController(OffLineFileController offLineFileController){
		// Uses List.remove, so removing a controller that is not in the pool has no effect.
		controllers.remove(offLineFileController);
	}
	
	public void recyclController(int controllderId ){
		
	}

	 

}
