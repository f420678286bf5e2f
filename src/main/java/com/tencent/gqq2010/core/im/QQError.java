/*
 * Turns numeric error codes into messages for the user and reports them. onNetError looks up a
 * localized message for a network or login error code, shows it through the UI, writes upload and
 * trace logs, pauses the client while login is still in progress, and sends a login error report.
 * The two onRespError overloads build messages for server response errors from a command id, and
 * for one command also from a sub-command and error id, and they return how the caller should
 * continue.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.log.ExceptionHandler;
import com.tencent.log.UploadDataHandle;
import com.tencent.q1.R;

public class QQError {
	public static final int DEFAULT_ERROR = 0;
	public static final int NO_RESP_ERROR = 1;        //无响应
	public static final int USER_LOG_IN_OTHER = 2; 	//用户已经在其他地方登陆
	public static final int REDIRECT_TOO_MANY_TIMES = 3;
	public static final int GETKEY_OUTTIME_ERROR = 10; 
	public static final int LOGIN_WRONG_RESP = 11;
	public static final int GETKEY_WRONG_RESP = 12;
	public static final int LOGIN_OUTTIME_ERROR = 13;
	public static final int LOGIN_INTERRUPT_ERROR = 14;
	public static final int SIMPLEINFO_WRONG_RESP = 15;//请求用户信息失败
	public static final int SECURITY_ERROR = 16;		
	public static final int LIST_OUTTIME_ERROR = 17;	
	public static final int LITE_LOGIN_ERR=50;
	public static final int NOT_IN_WHITELIST=60;
	
	/**
	 * 非常严重的错误，一般是无法恢复的，甚至需要排除问题本身
	 */
	public static  final int LOGIN_FAIL_0x0a=31;  				//0x0a,无充值QQ币，退出
	public static final int LOGIN_FAIL_0x0b=32;					//0x0b,QQ号过期，退出
	public static final int LOGIN_FAIL_0x0d=33;					//0x0d,指定的QQ服务对该用户关闭,退出

	public static final int SOCKET_OPEN_ERR=40;
	public static final int SOCKET_READ_ERR=41;
	public static final int SOCKET_WRITE_ERR=42;
	public static void onNetError(int id) {		
		StringBuffer errMsg = new StringBuffer();
		switch (id) {
		// Every case adds a resource message, then the error-id label, '=' and the code; for
		// example code 13 gives the network-error text, the label and "=13".
		case DEFAULT_ERROR:
			errMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_UNKNOWN)).append(
						QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=').append(
						id);
				
			break;
		case USER_LOG_IN_OTHER:        
			errMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_LOGIN_OTHER_PLACE)).append(
						QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=').append(
						id);
			// Code 2 also leaves a force_quit trace, in addition to the error_offline trace
			// written below for every code.
			UploadDataHandle.printTraceFile("force_quit" + id, true);
			break;
		case REDIRECT_TOO_MANY_TIMES:      
			errMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_SERVER_MODIFY)).append(
						QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=').append(
						id);
			break;
		case NO_RESP_ERROR:
			errMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_LINE_BROKEN)).append(
					QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=').append(id);
			break;
		case GETKEY_OUTTIME_ERROR: 
		case LOGIN_WRONG_RESP:
		case GETKEY_WRONG_RESP:
		case LOGIN_OUTTIME_ERROR:
		case LOGIN_INTERRUPT_ERROR:
		case SIMPLEINFO_WRONG_RESP:
		// Socket open, read and write failures share the general network-error message with the
		// timeout and bad-response codes.
		case SOCKET_OPEN_ERR:
		case SOCKET_READ_ERR:
		case SOCKET_WRITE_ERR:
			errMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_NET_ERROR)).append(
					QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=').append(id);
			break;
		case SECURITY_ERROR:
			errMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_NO_RIGHT)).append(
					QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=').append(id);
			break;
		case LIST_OUTTIME_ERROR:
			errMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_LIST_FRIEND)).append(
					QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=').append(id);
			break;
		case LOGIN_FAIL_0x0a:
			errMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_LOGINERR_NO_MONEY)).append(
					QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=').append(id);
			break;
		case LOGIN_FAIL_0x0b:
			errMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_LOGINERR_EXPIRED)).append(
					QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=').append(id);
			break;
		case LOGIN_FAIL_0x0d:
			errMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_LOGINERR_SERVICE_CLOSED)).append(
					QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=').append(id);
			break;
		case LITE_LOGIN_ERR:
			errMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_LITE_LOGIN)).append(
					QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=').append(id);
			break;
		case NOT_IN_WHITELIST:
			errMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_NOT_IN_WHITELIST)).append(
					QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=').append(id);
			break;
		// Codes not listed here get the same unknown-error text as DEFAULT_ERROR.
		default:
			errMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_UNKNOWN)).append(
					QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=').append(id);
			break;
		}
		// The UI is notified first, then error_offline logs are written for every code, whatever
		// its case.
		QQ.basicUI.notifyErrorMsg(errMsg, false, id);
		ExceptionHandler.QQuploadWriteFile("error_offline" + id);
		UploadDataHandle.printTraceFile("error_offline" + id, true);
		// The client is paused only while login has not finished; the login error report after it
		// is sent in both cases.
		if (!QQ.loginController.isLoginFinished()) {
			//暂停Communicator，供正常登录过程中使用。
			QQ.pauseQQ();
		}
		QQ.loginController.sendLoginErrReport();
	}

	public static boolean onRespError(int cmd, String msg) {
		StringBuffer errMsg = new StringBuffer();
		// The cancel flag defaults to true and is cleared only for commands 73, 80 and 84; it is
		// passed to the UI and also returned.
		boolean needCancelFile = true;
		switch (cmd) {
		case 73:
		case 80:
		case 84:
			needCancelFile = false;
			errMsg.append(msg).append(".错误ID=").append(cmd);
			break;

		case 86:
		case 90:
		case 91:
		case 105:
		case 106:
		case 107:
		case 108:
		case 109:
		case 113:
			errMsg.append(msg).append("命令ID").append(cmd);
			break;
		// Command 121 returns true at once, so the UI is not notified and no report is sent.
		case 121:
			errMsg.append("邮件信息无法获取");
			return true;
		default:
			errMsg.append("unknow error: unknow cmd");
			break;
		}
		QQ.basicUI.notifyErrorMsg(errMsg, needCancelFile, 0);
		// Unlike onNetError, the login error report is sent only while login is still in progress.
		if (!QQ.loginController.isLoginFinished()) {
			QQ.loginController.sendLoginErrReport();
		}
		return needCancelFile;
	}

	/**
	 * Returns errId for command 109 with error ids 1 to 5 and -1 for everything else; each path
	 * notifies the UI exactly once with the cancel flag set to true.
	 */
	public static int onRespError(int cmd, int subCmd, int errId, String msg) {
		StringBuffer errMsg = new StringBuffer();
		int reCode = errId;
		switch (cmd) {
		case 109:
			// Each inner case returns directly, so control never falls through to the outer
			// default.
			switch (errId) {
			case 1:
			case 2:
			case 3:
			case 4:
				errMsg.append(msg).append("错误ID").append(errId).append("命令ID").append(cmd).append("子命令ID")
						.append(subCmd);				
				QQ.basicUI.notifyErrorMsg(errMsg, true, 0);
				return reCode;
			case 5:
				errMsg.append("被查用户没有设置个人信息").append("错误ID").append(errId).append("命令ID").append(cmd)
				.append("子命令ID").append(subCmd);				
		        QQ.basicUI.notifyErrorMsg(errMsg, true, 0);
				return reCode;
			default:
				errMsg.append("unknow error: unknow subcmd");
				reCode = -1;
				QQ.basicUI.notifyErrorMsg(errMsg, true, 0);
				return reCode;
			}
		default:
			errMsg.append("unknow error: unknow cmd and subcmd");
			reCode = -1;			
			break;
		}

		QQ.basicUI.notifyErrorMsg(errMsg, true, 0);

		return reCode;
	}
}
