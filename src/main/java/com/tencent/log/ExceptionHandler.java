/*
 * Records crash stack traces and timestamped event lines in files under ReportConfig.FILES_PATH
 * and uploads log files as gzip-compressed HTTP POST bodies. The submit methods read the last
 * upload time from the "QQ" shared preferences, so each log type gets at most one upload attempt
 * per interval; upLoadLogFile deletes the file afterwards whether or not the post succeeded.
 * Static fields such as cont, timeSetting, the millisecond counters and strBuffer are shared by
 * every caller, and cont must be set before either submit method runs.
 */
package com.tencent.log;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.tencent.gqq2010.DefaultSetting;
import com.tencent.gqq2010.core.config.ConfigManager;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.q1.UICore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

public class ExceptionHandler {

	// exception report constant
	public static String TAG = "wdc";
	public static final String LOG_PATH_SDCARD = "/Vendor/Messenger/log/";
    public static final String LOG_FILE = "exception.log.txt";
    public static final String upLoadLog_File="uploadfile.txt";
    public static final String netChange_File="netChangefile.txt";
    /**
     * Two days in milliseconds: 86400000*2 = 172800000, computed in int arithmetic and still below
     * the int maximum.
     */
    final static long TimeInteval = 86400000*2;
    final static long ExceptionTimeInteval = 86400000;
    

    static class ReportConfig {
		public static String FILES_PATH;
		public static String APP_VERSION = "unknown";
		public static String PHONE_MODEL = "unknown";
		public static String ANDROID_VERSION = "unknown";
		public static String URL = "http://crash-report.example/debug/?hexHead="; // debug_url
		
	}

	/**
	 * An outer instance is needed because DefaultExceptionHandler is a non-static inner class.
	 */
	private static ExceptionHandler exceptH = new ExceptionHandler();
	private static Context cont;
	private static SharedPreferences timeSetting = null;
	private static long lastTimeMillis=0 ;
	private static long curTimeMillis=0;
	private Time curTime = new Time();
	/**
	 * Text for qqWriteFileWithCatch stays here between calls until it is written out.
	 */
	private static StringBuffer strBuffer = new StringBuffer();
	private static Thread submitThread;
	
	

	class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
		private static final String TAG = "UNHANDLED_EXCEPTION";
		private Thread.UncaughtExceptionHandler defaultExceptionHandler;

		// constructor
		public DefaultExceptionHandler(
		        Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
			defaultExceptionHandler = pDefaultExceptionHandler;
		}

		// default exceptionHandler
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			// The full stack trace is rendered into a string first so it can be written after the
			// header fields.
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			try {
				// Opened in append mode, so each crash adds a block after the star line; any write
				// failure is ignored so the process is still killed below.
				BufferedWriter bos = new BufferedWriter(new FileWriter(
				        ReportConfig.FILES_PATH + "/" + LOG_FILE, true));
				 
				bos.write("\t\n**********************\t\n");
				bos.write("APP_VERSION:" + ReportConfig.APP_VERSION + "\t\n");
				bos.write("PHONE_MODEL:" + ReportConfig.PHONE_MODEL + "\t\n");
				bos.write("ANDROID_VERSION:" + ReportConfig.ANDROID_VERSION
				        + "\t\n");
				Time tmtxt = new Time();
				tmtxt.setToNow();
				final String time = tmtxt.format("%Y-%m-%d %H:%M:%S");
				bos.write(time + "\n");
				bos.write(result.toString());
				bos.flush();
				bos.close();
			} catch (Exception ex) {
			}
			
				
			// Also notes the crash as an exception_offline line in the upload file.
			QQuploadWriteFile("exception_offline");
			
			//killProcess here 
			((NotificationManager)UICore.getInstance().getCurContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll() ;
			android.os.Process.killProcess(android.os.Process.myPid());  
		    System.exit(10); 
		}
	}

	public static void register(Context context) {
		// Intentionally does nothing.
	}

	/**
	 * Creates the log directory if needed and reports whether the upload file exists; it never
	 * creates the file.
	 */
	private static boolean getUploadFilePath() {
	    File dir = new File(ReportConfig.FILES_PATH);
			dir.mkdirs();
		File f = new File(ReportConfig.FILES_PATH+"/"+upLoadLog_File);
		return f.exists();
		
    }

	private static void upLoadLogFile(String FullPath) {

		StringBuilder contents = new StringBuilder();
		try {
			BufferedReader input = new BufferedReader(new FileReader(
			        FullPath), 4096);
			
			String line = null;
			// Lines are joined with the {L} marker in place of line breaks, e.g. lines "a" and "b"
			// become "a{L}b{L}".
			while ((line = input.readLine()) != null) {
				contents.append(line);
				contents.append("{L}");
			}
			input.close();
			
			String stacktrace = contents.toString();
			
			// An empty file gives an empty string, compress returns null and the write below
			// throws; the catch swallows it and the finally still deletes the file.
			byte[] reqData = compress(stacktrace);
			// The header is self uin, a literal 0 and lc joined by '|', encrypted with Cryptor
			// under ConfigManager.encryptKey and sent hex-encoded in the query string.
			String head=QQ.getSelfUin()+"|"+"0"+"|"+QQ.getLc();

			Cryptor crp = new Cryptor();
			byte[] ecrGKey = crp.encrypt(head.getBytes("utf-8"), ConfigManager.encryptKey);

			URL url = new URL(ReportConfig.URL+ PkgTools.toHexStr(ecrGKey));
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Q-UA", DefaultSetting.getQUA());
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(reqData);
			outStream.flush();
			outStream.close();
			// Reading the response code makes the connection complete the request; the code itself
			// is not checked.
			conn.getResponseCode();
			
					
		} catch (Exception e) {
		} finally {
			// Deletion is in finally, so the log is removed even when reading or posting failed.
			try{
				File file = new File(FullPath);
				 file.delete();
			}catch(Exception ex){}
			
		}
	}
	
	private static void submitQQNetLog(){
		timeSetting = cont.getSharedPreferences("QQ", Context.MODE_PRIVATE);
		SharedPreferences.Editor timeEditor = timeSetting.edit();
		lastTimeMillis=timeSetting.getLong("uploadTime", 0);
		curTimeMillis=System.currentTimeMillis();
		// On first use the stored time is 0, so the difference exceeds two days and an upload is
		// attempted.
		if((curTimeMillis-lastTimeMillis)>=TimeInteval){
			 // The new time is committed before uploading, so a failed upload still waits a full
			 // interval before the next attempt.
			 lastTimeMillis=System.currentTimeMillis();
			timeEditor.putLong("uploadTime", lastTimeMillis);
			timeEditor.commit();
			if(getUploadFilePath()){
				upLoadLogFile(ReportConfig.FILES_PATH+"/"+upLoadLog_File);
			}
		}
		
	}
	
	
	private static void submitExceptionLog(){
		timeSetting = cont.getSharedPreferences("QQ", Context.MODE_PRIVATE);
		SharedPreferences.Editor timeEditor = timeSetting.edit();
		lastTimeMillis=timeSetting.getLong("exceptionLogTime", 0);
		curTimeMillis=System.currentTimeMillis();
		if((curTimeMillis-lastTimeMillis)>=ExceptionTimeInteval){
			 lastTimeMillis=System.currentTimeMillis();
			timeEditor.putLong("exceptionLogTime", lastTimeMillis);
			timeEditor.commit();
			if(searchForStackTraces()){
				upLoadLogFile(ReportConfig.FILES_PATH+"/"+LOG_FILE);
			}
		}
		
	}
	
	/**
	 * Appends "time|str" with CRLF to the upload file and always writes immediately; returns
	 * qqWriteFile's status code.
	 */
	public static int QQuploadWriteFile(String str){

		StringBuffer tempBuffer = new StringBuffer();
		
		Time curTime=new Time();
		curTime.setToNow();
		String curTimeTxt = curTime.format("%Y-%m-%d %H:%M:%S");
		String qq=Long.toString(UICore.core().getSelfUin());
		String lc = DefaultSetting.lc;
		tempBuffer.append(curTimeTxt).append("|").append(str).append("\r\n");
		return qqWriteFile(tempBuffer.toString(), upLoadLog_File, true);
	}
	
	public static int QQNetlogWriteFile(String str, boolean isFlush){
		Time curTime=new Time();
		curTime.setToNow();
		String curTimeTxt = curTime.format("%Y-%m-%d %H:%M:%S");
		return qqWriteFileWithCatch(curTimeTxt+":"+str+"\r\n", netChange_File, isFlush);
	}
	
	
	/**
	 * Returns 0 on success, -1 if the file could not be created and -2 if writing failed, -2
	 * taking precedence; with isFlush false the file may be created but nothing is written.
	 */
	private static int qqWriteFile(String str, String fileName, boolean isFlush){
		int nRet = 0;
		File wfile = new File(ReportConfig.FILES_PATH+"/"+fileName);
		if(!wfile.exists()){
			try {
				wfile.createNewFile();
			} catch (IOException e) {
				nRet = -1;
			}
		}
		try {
			if(isFlush){
		    	FileOutputStream fileos = new FileOutputStream(wfile, true);
				if(fileos != null){
					fileos.write(str.getBytes());
					fileos.flush();
					fileos.close();
				}
				
			}
		} catch (IOException e) {
			nRet = -2;
		}

		return nRet;
	}
	
	/**
	 * Like qqWriteFile, but text collects in strBuffer and is appended only once it exceeds 256
	 * characters or isFlush is true; e.g. three 100-character lines without flush are written
	 * together on the third call.
	 */
	private static int qqWriteFileWithCatch(String str, String fileName, boolean isFlush){
		int nRet = 0;
		File wfile = new File(ReportConfig.FILES_PATH+"/"+fileName);
		if(!wfile.exists()){
			try {
				wfile.createNewFile();
			} catch (IOException e) {
				nRet = -1;
			}
		}
		
		try {
			strBuffer.append(str);
			if(strBuffer.length() > 256 || isFlush){
		    	FileOutputStream fileos = new FileOutputStream(wfile, true);
				if(fileos != null){
					fileos.write(strBuffer.toString().getBytes());
					fileos.flush();
					fileos.close();
				}
				// Cleared only after a successful write; on IOException the text stays buffered
				// and goes out with a later write.
				strBuffer.setLength(0);
			}
		} catch (IOException e) {
			nRet = -2;
		}

		return nRet;
	}
	
	/***
	 * creates the log directory and checks whether the exception log file exists
	 * @return true if the exception log file exists
	 */
	private static boolean searchForStackTraces() {
	   
		File dir = new File(ReportConfig.FILES_PATH);
			dir.mkdirs();
		File f = new File(ReportConfig.FILES_PATH+"/"+LOG_FILE);
		return f.exists();
		
	}

	public static byte[] compress(String str) throws IOException {

		// Null or empty input returns null instead of an empty gzip stream.
		if (str == null || str.length() == 0) {
			return null;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);

		gzip.write(str.getBytes());

		// Closing the gzip stream writes its trailer, so out is read only after this.
		gzip.close();

		return out.toByteArray();

	}
}
