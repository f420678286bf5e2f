/*
 * Singleton that builds and tracks FileMsg transfer packages, keeping outgoing ones in
 * sendFileList and incoming ones in revFileQueue, and finds or removes them by real path, database
 * id or fileID. Sends go through createSendPackage, which opens an input stream (mode 1), reads
 * the size, picks online mode and state from the buddy record, then records the package. Picture
 * receives go through createRevPicPackage, which names the file with createFileName, creates a
 * folder under SAVE_PIC_FILE_PATH, then lets createRevPackage open an output stream (mode 4) and
 * queue it. The static fileNameSer and todayString are shared by every createFileName call.
 */
package com.tencent.q1;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.FileSystemTool;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.gqq2010.utils.QQInputStream;
import com.tencent.gqq2010.utils.QQOutputStream;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * handler for send&recv
 *
 */
public class SendRevFileAction {

	private static final String TAG = "SendRevFileAction";
	
	/**
	 * Serial appended to generated names by createFileName; it grows per call while the timestamp
	 * contains todayString and drops back to 1 otherwise.
	 */
	private static long fileNameSer = 1; 
	static String todayString;
	
	/**
	 * Gets every package with a positive size from createSendPackage; entries leave only through
	 * delFileMsgFromListById.
	 */
	private ArrayList<FileMsg> sendFileList;
	/**
	 * Gets every non-null FileMsg passed to createRevPackage.
	 */
	private ArrayList<FileMsg> revFileQueue;
	
	private static final SendRevFileAction SEND_FILE_ACTION;
	static {
		// Built eagerly at class load, so the constructor sets the static todayString before any
		// createFileName call.
		SEND_FILE_ACTION = new SendRevFileAction();
	}
	
	public static final SendRevFileAction getInstance() {
		return SEND_FILE_ACTION;
	}
	
	private SendRevFileAction() {
		sendFileList = new ArrayList<FileMsg>();
		revFileQueue = new ArrayList<FileMsg>();
		
		Date currentTime = new Date();    
        SimpleDateFormat formatterToday = new SimpleDateFormat ("yyyyMMdd");    
        // Day stamp in yyyyMMdd form, which createFileName looks for inside its longer
        // yyyyMMddHHmmss stamp.
        todayString = formatterToday.format(currentTime);
	}
	

	/**
	 *  generate package to send a file/picture
	 * @param revQQUid opposite uin
	 * @param willSendFilePath file path
	 * @return FileMsg, or null if the file is empty
	 */
	private FileMsg createSendPackage(long revQQUid, String willSendFilePath, String realFileName, int sendType, boolean isOLFileOnlineMode) {

		// Splits at the last '/': "/a/b/c.jpg" gives fileName "c.jpg" and fileDir "/a/b/" with the
		// slash kept; with no '/', fileName is the whole path and fileDir is "".
		String fileName = willSendFilePath.substring(willSendFilePath.lastIndexOf("/")+1, willSendFilePath.length());
		String fileDir = willSendFilePath.substring(0, willSendFilePath.lastIndexOf("/")+1);;

		int streamId = -1;
		// mode 1: input stream
		streamId = FileSystemTool.openFileConnection(fileName, fileDir, 1, false);
		
		FileMsg sendFile = new FileMsg();
		sendFile.selfUin = QQ.getSelfUin();
		sendFile.oppositUin = revQQUid;
		
		sendFile.sendStream = new QQInputStream(streamId);
		
		sendFile.fileName = fileName;
		sendFile.fileDir = fileDir;				
		sendFile.sendOrRecv = 0;
		if(realFileName == null || "".equalsIgnoreCase(realFileName.trim())){
			// Without a real name, the display name is the path relative to the external storage
			// root, so fileDir must start with that root plus one more character or substring
			// throws StringIndexOutOfBoundsException.
			sendFile.fileRealName = fileDir.substring(Environment.getExternalStorageDirectory().getPath().length()+1)+"/"+fileName;
		}else{
			sendFile.fileRealName = realFileName;
		}
		
		// A size of zero or less sends the package down the null branch below, so it is neither
		// returned nor tracked.
		sendFile.fileSize = sendFile.sendStream.getStreamLength();
		sendFile.fileType = sendType;
		
		
		
		/*如果文件大小小于等于0则返回*/
		if(sendFile.fileSize <= 0){
			QLog.i("stop file trans... file size < = 0");

			sendFile = null;
		}else{
			// The buddy record is used without a null check, so the opposite uin must be a known
			// buddy.
			BuddyRecord record = UICore.getCore().getBuddyRecordUseUin(sendFile.oppositUin);
			
			// online status 30 or 10 allows online transfer
			if(!record.isMobileUser() && (record.getOnlineStatus() == 30
					|| record.getOnlineStatus() == 10)){
				isOLFileOnlineMode = true;
			}else if(record.isMobileUser() && (record.getOnlineStatus() == 30
					|| record.getOnlineStatus() == 10)){
				isOLFileOnlineMode = true;
			}
			
			// Status 30 or 10 forces online mode whether or not the buddy is a mobile user;
			// otherwise the passed flag stands, and both public callers pass false.
			sendFile.isOnlineMode = isOLFileOnlineMode;
			
			// Offline sends become type 1 with state 2; online pictures get state 0 only for a
			// mobile buddy above 204800 bytes (300000 bytes gives 0, 100000 gives 2); other online
			// files get 0.
			if(!isOLFileOnlineMode){

				sendFile.fileType = 1;
				sendFile.state = 2;
			
			}else if(sendFile.fileType == 2){
				
				if(record.isMobileUser() && sendFile.fileSize > 204800){
					sendFile.state = 0;
				}else{
					sendFile.state = 2;
				}	
				
			}else{

				sendFile.state = 0;
			}
			
			QLog.i(TAG, "createSendPackage ="+sendFile.toString());
			
			// Only tracked packages can be found later by the lookup and delete methods.
			sendFileList.add(sendFile);
		}		
		
		return sendFile;
	}
	
	
	/**
	 * OMF Send a photo request(Send file after call this method)
	 * @param revQQUid opposite
	 * @param sendFilePath file path
	 * @param realFileName photo name(only name)
	 * @return FileMsg
	 */
	public FileMsg createSendPicPackage(long revQQUid, String sendFilePath, String realFileName) {

		// Type 2 marks a picture, which gets the size rule for mobile buddies.
		return createSendPackage(revQQUid, sendFilePath, realFileName, 2, false);
	}
	

	

	/**
	 * OMF Send a file request (Send file after call this method)
	 * @param revQQUid opposite
	 * @param filePath file path
	 * @param fileName file name
	 * @return FileMsg
	 */
	public FileMsg createSendFilePackage(long revQQUid, String filePath,String fileName) {

		// Type 1 marks a plain file, which gets state 0 when online.
		return createSendPackage(revQQUid, filePath, fileName, 1, false);
	}
	

	
	/**
	 * OMF rev function(relative)
	 * @param revFile FileMsg
	 * @return true,succeed~
	 */
	public boolean createRevPicPackage(FileMsg revFile) {
		// Name is the sender uin, '_', then "RevPhoto_" plus timestamp and serial, then ".jpg":
		// uin 12345 gives "12345_RevPhoto_<yyyyMMddHHmmss>_<serial>.jpg".
		revFile.fileName = revFile.oppositUin+"_"+createFileName(false)+".jpg";;
		revFile.fileType = 2;
		
		// Received pictures go in a subfolder named after the own uin.
		String fileDir = createSendRevCompressPicFileDir(QQ.getSelfUin()+"");
		revFile.fileDir = fileDir;
		revFile.fileRealName = fileDir+"/"+revFile.fileName;
	
		// revFile has already been dereferenced above, so createRevPackage gets a non-null value
		// and reports true.
		return createRevPackage(revFile, fileDir);
	}
	

	/**
	 * Returns false only for a null revFile; otherwise it opens an output stream in fileDir, marks
	 * the package as a receive (sendOrRecv 1) and appends it to revFileQueue.
	 */
	public boolean createRevPackage(FileMsg revFile, String fileDir) {
		boolean isOk = false;
		
		if(revFile == null) {
			isOk = false;
		}else {			
			int outPutStreamId = -1;
			
			// mode 4: output stream
			outPutStreamId = FileSystemTool.openFileConnection(revFile.fileName, fileDir, 4, false);
			QQOutputStream qos = new QQOutputStream(outPutStreamId);
			revFile.recvStream = qos;
			revFile.sendOrRecv = 1;
			
			QLog.i(TAG, "createRevPackage ="+revFile.toString());
			revFileQueue.add(revFile);
			isOk = true;
		}
		
		return isOk;
	}
	
	
	

	/**
	 * Resend file package
	 * @param context 
	 * @param sendFile resend info
	 * @return FileMsg
	 */
	public FileMsg createReSendPackage(Context context, FileMsg sendFile) {
		// Reuses the given FileMsg in place, reopening the input stream from its stored fileName
		// and fileDir and refreshing the size; unlike createSendPackage it neither checks the size
		// nor adds the package to sendFileList.
		sendFile.reCreate();
		sendFile.sendOrRecv = 0;
		
		int streamId = FileSystemTool.openFileConnection(sendFile.fileName, sendFile.fileDir, 1, false);
		sendFile.sendStream = new QQInputStream(streamId);
		sendFile.fileSize = sendFile.sendStream.getStreamLength();
		
		BuddyRecord record = UICore.getCore().getBuddyRecordUseUin(sendFile.oppositUin);
		// Starts false, so only buddy status 30 or 10 selects online mode on a resend.
		boolean isOLFileOnlineMode = false;

		
		if(!record.isMobileUser() && (record.getOnlineStatus() == 30
				|| record.getOnlineStatus() == 10)){
			isOLFileOnlineMode = true;
		}else if(record.isMobileUser() && (record.getOnlineStatus() == 30
				|| record.getOnlineStatus() == 10)){
			isOLFileOnlineMode = true;
		}
		
		sendFile.isOnlineMode = isOLFileOnlineMode;
		// Because the type is forced to 2 here, an online resend always follows the picture size
		// rule.
		sendFile.fileType = 2;
		
		if(!isOLFileOnlineMode){
			sendFile.state = 2;
		}else if(sendFile.fileType == 2){
			if(record.isMobileUser() && sendFile.fileSize > 204800){
				sendFile.state = 0;
			}else{
				sendFile.state = 2;
			}	
		}else{
			sendFile.state = 0;
		}
		
		QLog.i(TAG, "createReSendPackage ="+sendFile.toString());
	
		return sendFile;
	}
	
	
	
	/**
	 * create compressed picture file path
	 * @param saveSendFilePath file path
	 * @param saveSendFileName  file name
	 * @return picture path
	 */
	public String createSendRevCompressPicFilePath(String saveSendFilePath, String saveSendFileName) {
		
		String dir = createSendRevCompressPicFileDir(saveSendFilePath);
		
		// dir already ends with '/', so no separator is added.
		return dir+saveSendFileName;
	}
	
	/**
	 * Creates SAVE_PIC_FILE_PATH with its parents, then its subfolder. The returned path always
	 * ends with '/'.
	 */
	public String createSendRevCompressPicFileDir(String saveSendFilePath) {
		
		File dir = new File(FileMsg.SAVE_PIC_FILE_PATH);
		if(!dir.isDirectory()) {
			// mkdirs creates missing parents; its result is ignored, so the path is returned even
			// when creation fails.
			dir.mkdirs();
		}
		
		//creat sub folder 
		File dir1 = new File(FileMsg.SAVE_PIC_FILE_PATH+saveSendFilePath+"/");
		if(!dir1.isDirectory()) {
			// mkdir, not mkdirs, so this relies on the base folder made just above.
			dir1.mkdir();
		}
		
		// getAbsolutePath drops the trailing slash, so it is added back.
		return dir1.getAbsolutePath()+"/";
	}
	


	
	/**
	 * Builds "SendPhoto_" or "RevPhoto_" + yyyyMMddHHmmss + "_" + serial; the serial is read
	 * before it is bumped, so the first name after a reset ends in "_1" and the next in "_2".
	 */
	public static String createFileName(boolean isSend) {
		Date currentTime = new Date();    
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");    
        String dateString = formatter.format(currentTime);
        String fileName = dateString+"_"+fileNameSer;
        // Otherwise the serial resets to 1 and todayString is replaced by a prefix of the new
        // stamp.
        if(-1 != dateString.indexOf(todayString)) {
        	fileNameSer++;
        }else {
        	fileNameSer = 1;
        	todayString =  dateString.subSequence(0, todayString.length() -1).toString(); 
        }
        
        if(isSend) {
        	fileName = "SendPhoto_"+fileName;
        }else {
        	fileName = "RevPhoto_"+fileName;
        }
        
        return fileName;
    }
	
	
	/**
	 * use path to get FileMsg
	 * @param isSend isSend, else revQueue
	 * @param path realFile path
	 * @return FileMsg
	 */
	public FileMsg getSendRevFileMsgByPath(boolean isSend, String path) {
		// Returns the first entry of the chosen list whose fileRealName matches path ignoring
		// case, or null; path must not be null.
		FileMsg fm = null;
		
		List<FileMsg> sendRevFileTemp;
		if(isSend) {
			sendRevFileTemp = sendFileList;
		}else {
			sendRevFileTemp = revFileQueue;
		}
		
		if(sendRevFileTemp == null) {
			return fm;
		}
		
		if(sendRevFileTemp.isEmpty()) {
			return fm;
		}
		
		
		
		Iterator<FileMsg> iter = sendRevFileTemp.iterator();
		while(iter.hasNext()) {
			FileMsg s_fm = iter.next();
			
			if(path.equalsIgnoreCase(s_fm.fileRealName)) {
				fm = s_fm;
				break;
			}
		}
	
		
		return fm;
	}	
	
	
	/**
	 * use msgId to get FIleMsg
	 * @param isSend isSend, else revQueue
	 * @param id   msg id
	 * @return FileMsg
	 */
	public FileMsg getSendRevFileMsgById(boolean isSend, long id) {
		// Matches on the database id of each entry's MsgRecord, so every entry in the chosen list
		// must have a MsgRecord.
		FileMsg fm = null;
		
		List<FileMsg> sendRevFileTemp;
		if(isSend) {
			sendRevFileTemp = sendFileList;
		}else {
			sendRevFileTemp = revFileQueue;
		}
		
		if(sendRevFileTemp == null) {
			return fm;
		}
		
		if(sendRevFileTemp.isEmpty()) {
			return fm;
		}
		
		
		
		Iterator<FileMsg> iter = sendRevFileTemp.iterator();
		while(iter.hasNext()) {
			FileMsg s_fm = iter.next();
			
			if(id == s_fm.getMsgRecord().getDbId()) {
				fm = s_fm;
				break;
			}
		}
	
		
		return fm;
	}
	
	
	
	/**
	 * del FIleMsg
	 * @param isSend isSend, else revQueue
	 * @param filemsgId   filemsg id
	 * @return true, succeed
	 */
	public boolean delFileMsgFromListById(boolean isSend, int filemsgId) {
		// Finds the first entry with the given fileID and removes it; returns false when the list
		// is empty or nothing matches.
		FileMsg fm = null;
		
		List<FileMsg> sendRevFileTemp;
		if(isSend) {
			sendRevFileTemp = sendFileList;
		}else {
			sendRevFileTemp = revFileQueue;
		}
		
		if(sendRevFileTemp == null) {
			return false;
		}
		
		if(sendRevFileTemp.isEmpty()) {
			return false;
		}
		
		
		
		Iterator<FileMsg> iter = sendRevFileTemp.iterator();
		while(iter.hasNext()) {
			FileMsg s_fm = iter.next();
			
			if(filemsgId == s_fm.fileID) {
				fm = s_fm;
				break;
			}
		}
	
		if(fm == null) {
			return false;
		}
		
		return sendRevFileTemp.remove(fm);
	}

	
	/**
	 * get picture path
	 * @param act 
	 * @param contentUri
	 * @return pic path
	 */
	public static String getRealPathFromContentURI(Activity act, Uri  contentUri) {	
		// A "file" URI gives its path directly; a "content" URI is queried for the "_data" column
		// and the first row is read; any other scheme gives "".
		String uriScheme = contentUri.getScheme();	
		String pathName = "";	
		if("file".equals(uriScheme)){	
			pathName = contentUri.getPath();	
		}else if("content".equals(uriScheme)){		
			String[] projection = {"_data"};	       
			@SuppressWarnings("deprecation")
			Cursor cursor =act.managedQuery(contentUri, projection, null, null, null); 	        
			int column_index = cursor.getColumnIndexOrThrow("_data");   
			cursor.moveToFirst();	        
			pathName = cursor.getString(column_index);	
		}else{	
			pathName = "";	
		}	
		return pathName;	
	} 
	
	
	/**
	 * delete picture
	 * @param picDir picture folder path
	 * @param picName picture name
	 */
	public void delSendTempPic(final String picDir, final String picName) {
		/**child thread*/
		 Thread t = new Thread() {
		    	public void run() {
		    		QLog.v("--picDir"+picDir+"  picName"+picName);
		    		// picDir and picName are joined with no separator, so picDir must end with
		    		// '/'.
		    		String picPath = picDir+picName;
		    		File f = new File(picPath);
		    	    // Runs on a new thread so the caller does not wait for the delete; its result
		    	    // is ignored.
		    	    f.delete();
		     }
		};
		t.start();              
					
	}
}
