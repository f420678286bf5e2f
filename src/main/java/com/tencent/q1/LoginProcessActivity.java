/*
 * Runs the screen shown while a login is in progress. It reads the account, password and option
 * flags from the launching intent, or from the core on a retry launch, and packs the options into
 * a bit mask for the core login call. Once onResume binds the Handler built on this activity, the
 * core reports back through handleMessage. That method updates the tip text, opens MainActivity on
 * success, or shows a dialog chosen by error type and keeps it in activedDlg. The cancel bar, the
 * back key and most dialog buttons end in cancelLogin.
 */
package com.tencent.q1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.log.ExceptionHandler;
import com.tencent.log.UploadDataHandle;
import com.tencent.q1.widget.QqDialog;

public class LoginProcessActivity  extends QqActivity implements Handler.Callback
{

	/**
	 * Binding released by unbindQQService, which sets it to null so a second call does nothing.
	 */
	private ServiceConnection conn;
	/**
	 * Used both as the Message.what that sets the tip text and as the id of the format-error
	 * dialog in onCreateDialog.
	 */
	private static final int DIALOG_YES_MESSAGE = 0;

	/**
	 * Last dialog shown by handleMessage or setError; onDestroy dismisses it so it does not
	 * outlive the activity.
	 */
	Dialog activedDlg;
	private String uin;
	private String pwd;
	/**
	 * Text for the DIALOG_YES_MESSAGE dialog; it must be set before showDialog because
	 * onCreateDialog reads it.
	 */
	private String msg;
	private boolean savepwdIsChecked = false;
	private boolean isAutoLogin=false;
	private boolean invisibleIsChecked=false;
	private boolean quiteIsChecked=false;
	private boolean receivegroupmsgIsChecked=false;
	private boolean openvibraIsChecked=false;
	private Handler hLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Core messages reach this handler only after onResume binds it; the first tip below is
		// posted to it directly.
		hLogin = new Handler(this);
		
		//带取消的title
		View cancelView = generateQqView_CancelBar(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				cancelLogin();
			}
		});
		
		//正在登录的界面
		View loginingContentView = generateQqAppContent(
				ViewGroup.LayoutParams.FILL_PARENT, 
				null, R.layout.logining_layout, 
				null, FrameLayout.LayoutParams.FILL_PARENT, cancelView);
		this.setContentView(loginingContentView);
		
		//得到动画
	    ImageView loginAnim = (ImageView) findViewById(R.id.logining_anim_imgview);
	    anim = (AnimationDrawable) loginAnim.getBackground();
	        
	    //设置提示文字
	    Message msg = Message.obtain(hLogin, DIALOG_YES_MESSAGE, "正在连接服务器..."); 
	    hLogin.sendMessage(msg);
	    
	    //准备登录参数
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		UICore.getInstance().setCurContext(this);
		if (bundle.getBoolean("refreshList")) {
			UICore.core().refreshList();
		}

		// A retry launch does not start a login here; it takes the last login's account, password
		// and options from the core, for doLogin to use when the timeout dialog's Retry is pressed.
		if (!bundle.getBoolean("retry")) {
			uin = bundle.getString("uin");
			pwd = bundle.getString("pwd");
			savepwdIsChecked = bundle.getBoolean("savepwdIsChecked");
			isAutoLogin=bundle.getBoolean("isAutoLogin");
			invisibleIsChecked= bundle.getBoolean("invisibleIsChecked");
			quiteIsChecked=bundle.getBoolean("quiteIsChecked");
			receivegroupmsgIsChecked=bundle.getBoolean("receivegroupmsgIsChecked");
			openvibraIsChecked=bundle.getBoolean("openvibraIsChecked");
			doLogin(false); 
		} else {
			// The 0x400 test matches the bit doLogin sets for auto login, and the loginOption
			// indexes follow the order in which doLogin stores the array.
			uin = "" + QQ.getSelfUin();
			pwd = UICore.core().getPassWord();
			isAutoLogin = (UICore.core().getCurrentUserSetting() & 0x400) != 0;
			boolean[] loginOption = UICore.getInstance().loginOption;
			savepwdIsChecked = loginOption[0];
			invisibleIsChecked = loginOption[1];
			quiteIsChecked = loginOption[2];
			receivegroupmsgIsChecked = loginOption[3];
			openvibraIsChecked = loginOption[4];
		}
	}

	/**
	 * The finished check and stopLogin run under QQ.loginLock, so once the login has finished a
	 * late cancel does nothing. Otherwise it returns to LoginActivity, clearing the activities
	 * above it, and closes this screen.
	 */
	private void cancelLogin() {
		synchronized (QQ.loginLock) {
			if (!UICore.getCore().isLoginFinished()) {
				UICore.core().stopLogin();

				Intent intent = new Intent(LoginProcessActivity.this,LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				LoginProcessActivity.this.startActivity(intent);
				LoginProcessActivity.this.finish();
			} 
		}
	}

	AnimationDrawable anim;
	@Override
	public void onResume() {
		super.onResume();
		// Routes core messages to handleMessage while this screen is in front.
		UICore.bindHandler(hLogin);
		UICore.mCurActivity = 9;
		
		// After 300 ms the animation is stopped and then started, so it restarts even if it was
		// already running.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (anim != null){
					anim.stop();    //关闭动画
					anim.start(); 
				}
			}
		}, 300L);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Returns true only for codes 0, 1, 2 and 4; any other code is left unhandled.
		boolean bdone = false;
		switch (msg.what) {
		case DIALOG_YES_MESSAGE: {
			TextView tipView = (TextView) findViewById(R.id.logining_tip_textview);
			if (tipView.isShown()) {
				tipView.setText((String) msg.obj);
			}
			bdone = true;
		}
			break;
		case 1: {
			// On success, the load time and own uin are written to the trace and net logs before
			// notifyLoginSuccess leaves for the main screen.
			String timeStr = UploadDataHandle.getCurrentLoadTime();
			
			UploadDataHandle.printTraceFile("load_time:"+timeStr, true);
			UploadDataHandle.setSelfUin(QQ.getSelfUin());
			
			ExceptionHandler.QQNetlogWriteFile("0 sucess:"+QQ.getSelfUin(), true);
			
			this.notifyLoginSuccess();
			bdone = true;
		}
			break;
		case 2: {
			// The error bundle carries the text under "msg" and the kind under "errorType". Types
			// 13, 40 to 42 and 80 get their own dialogs, and any other type goes to setError.
			final String msgInfo = msg.getData().getString("msg");
			int type = msg.getData().getInt("errorType");
			if (type == 13) {
				QqDialog dlg = new QqDialog(this, R.string.log_outtime,
						0, msgInfo, getResources()
						.getString(R.string.login_retry), getResources().getString(R.string.cancel));
				activedDlg = dlg;

				// Retry stops the current core login before doLogin starts a new one with the same
				// fields.
				dlg.setOkListener(new OnClickListener() {
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						UICore.core().stopLogin();
						doLogin(false);
					}// onClick
				});// setOkListener
				dlg.setCancelListener(new OnClickListener() {
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						cancelLogin();
					}// onClick
				});// setCancelListener	
				
				dlg.setBackEquivalentBtn(dlg.getCancelBtn());
				dlg.show();
			} else if (type == 40
					|| type == 41
					|| type == 42) {
				QqDialog netdlg = new QqDialog(this, R.string.log_net_err,
						1, msgInfo, getResources()
						.getString(R.string.net_setting), getResources().getString(R.string.cancel));
				activedDlg = netdlg;
				netdlg.show();
				// Cancels first, which stops the core login and starts LoginActivity, then opens
				// the system wireless settings.
				netdlg.setOkListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						
						cancelLogin();
						LoginProcessActivity.this
						.startActivity(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
				netdlg.setCancelListener(new OnClickListener() {
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						cancelLogin();
					}
				});
				netdlg.setBackEquivalentBtn(netdlg.getCancelBtn());
				
			} else if (type == 80) {
				// A server-supplied srvMsg is shown in place of msgInfo. Both branches set
				// LoginActivity.isErrPass, and their OK button cancels back to the login screen.
				if(msg.getData().getString("srvMsg")!= null)
				{

				
					QqDialog dlg = new QqDialog(this, R.string.error,
							1, msg.getData().getString("srvMsg"), getResources()
							.getString(R.string.ok), null);
					
		
					LoginActivity.isErrPass = true;
					activedDlg = dlg;
					dlg.show();
					dlg.setOkListener(new OnClickListener() {
						public void onClick(View v) {
							UICore.hapticFeedback(v);
							cancelLogin();
						}// onClick
					});// setOkListener
					
					dlg.setBackEquivalentBtn(dlg.getOkBtn());
				}
				else
				{

					
					QqDialog dlg = new QqDialog(this, R.string.psw_err,
							1, msgInfo, getResources()
							.getString(R.string.ok), null);
					

					LoginActivity.isErrPass = true;
					activedDlg = dlg;
					dlg.show();
					dlg.setOkListener(new OnClickListener() {
						public void onClick(View v) {
							UICore.hapticFeedback(v);
							cancelLogin();
						}// onClick
					});// setOkListener
					
					dlg.setBackEquivalentBtn(dlg.getOkBtn());
				}
			} else {
				setError(msgInfo);
			}

			bdone = true;
		}
			break;
		case 4:
			UICore.getInstance().HandleVerfydialog(msg);
			bdone = true;
			break;
		default:
			break;
		}
		return bdone;
	}

	/**
	 * A null account or password closes this screen, while an empty one only shows a tip and
	 * leaves it open. Each checked option ORs in a bit, except bit 1, which is set when group
	 * messages are unchecked. Example: save password and invisible checked, group messages
	 * unchecked, the rest off, gives 4|2|1 = 7.
	 */
	private void doLogin(boolean bSetDefaultAccount) {
		if (uin == null || pwd == null)
		{
        	finish();
        	return;
		}

		if (uin.length() == 0 || pwd.length() == 0) {
			UICore.showTipsMSG("帐号或密码不能为空");
			return;
		}
		
		int option=0;
		if(savepwdIsChecked){
			option|=4;
		}
		if(isAutoLogin){
			option|=0x400;
		}
		
		if(invisibleIsChecked){
			option|=2;
		}
 
		if(quiteIsChecked){
			option|=8;
		}
		if(!receivegroupmsgIsChecked){
			option|=1;
		}
		
		if(openvibraIsChecked){
			option|=0x10;
		}
		

		

		// The core handlers and the SMS validation handler are set before login is called.
		UICore.core().start(UICore.getInstance().basicHandler,
				UICore.getInstance().groupHandler);
		QQ.setSmsValidateEventHandler(UICore.getInstance().smsHandler);
		// An account that parseLong cannot read, or that is too long for a long, gets the format
		// error below.
		int result = -1;
		try {
			result = UICore.core().login(Long.parseLong(uin), pwd
				,(short)option
				);
		} catch (NumberFormatException e) {
		}
		// Stored on every attempt, even one whose parse failed, for the retry branch of onCreate
		// to read back.
		UICore.getInstance().loginOption = new boolean[]{
				savepwdIsChecked,
				invisibleIsChecked,
				quiteIsChecked,
				receivegroupmsgIsChecked,
				openvibraIsChecked};
		
		// -1 is also the value left when parseLong throws, so an account that is not a number
		// reaches this format-error dialog, whose OK finishes the activity.
		if (result == -2
				|| result == -1) {
			
			
			msg =getResources().getString(R.string.QTJ_QQ_WARN_FORMAT_ERR);
			showDialog(DIALOG_YES_MESSAGE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses any open dialog and drops pending tip updates before the handler reference is
		// cleared.
		if (activedDlg != null) {
			activedDlg.dismiss();
		}
		hLogin.removeMessages(DIALOG_YES_MESSAGE);
		hLogin=null;	
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog = null;

        switch (id) {
        case DIALOG_YES_MESSAGE:
            // As a managed dialog it is built once per id, so it shows the text msg held when
            // showDialog was first called.
            dialog = new AlertDialog.Builder(LoginProcessActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(" ")
                    .setMessage(msg)
                    .setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                	UICore.hapticFeedback(null);
                                    LoginProcessActivity.this.finish();
                                }
                            }).create();
            break;
        default:
            activedDlg = dialog;
            break;
        }
        return dialog;
    }

	/**
	 * Fallback error dialog for unlisted error types; its OK cancels the login.
	 */
	private void setError(String _msg) {
		QqDialog dlg = new QqDialog(this, R.string.error,
				1, _msg, getResources().getString(R.string.ok), null);
		activedDlg = dlg;
		dlg.show();
		dlg.setOkListener(new OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				cancelLogin();
			}
		});
	}

	/**
	 * Clears offline mode, marks the service and UICore as logged in, and broadcasts the logon
	 * action. If UICore reports the app as in the background, goToBackground is called.
	 * MainActivity is then started either way, and this screen unbinds and finishes.
	 */
	private void notifyLoginSuccess() {
		OffLineModeController.instance().setOffLineMode(false);
		UICore.service().setLogin(true);
		UICore.getInstance().isLogined = true;
		
		Intent intent = new Intent();
		intent.setAction("android.qq.logonindicate");
		this.sendBroadcast(intent);
		
		if(UICore.getInstance().isBackground()){
			UICore.getInstance().goToBackground(this,true);
		}
		
		intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		unbindQQService();
		finish();
	}

	/**
	 * Any exception from unbindService is ignored, and conn is cleared either way.
	 */
	private void unbindQQService() {
		if (conn != null) {
			try {
				unbindService(conn);
			} catch (Exception e) {
			}
			conn = null;
		}
	}

	
	/**
	 * The back key acts like Cancel and reports the event as handled.
	 */
	@Override
	protected boolean onSysBackClick()
	{
		cancelLogin();
		return true;
	}
}
