/*
 * Keeps one process-wide controller that lets the app start in offline mode from saved credentials
 * and later move between online states. offLineLogic reads the first saved account, starts the
 * core in offline mode and binds QQService; a polling thread then waits for the service before
 * opening MainActivity. changeStatus either logs in again through doLogin or stops the core. While
 * either runs, core events go to mLoginHandler instead of the screen's handler cached by
 * setLoginInfo, and the finishing paths bind that cached handler again. Progress and error
 * dialogs, isChangeStatusing and isOfflineMode are shared state that those handler callbacks
 * update.
 */
package com.tencent.q1;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gqq2010.core.im.PhoneStatusReceiver;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.log.UploadDataHandle;
import com.tencent.q1.widget.MyCheckBox;
import com.tencent.q1.widget.QqDialog;
import com.tencent.q1.widget.QqViewBinder;
import com.tencent.qzone.QZoneActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton reached through instance(), since the constructor is private. Most state lives on the
 * instance, but savedBundle and offlineCanBeReconnect are static and outlive it.
 */
public class OffLineModeController {
	private static final String TAG = "OffLineModeController";
	/**
	 * Created lazily by the first call to instance().
	 */
	private static OffLineModeController offLineModeController = null;
	private PhoneStatusReceiver phoneStatusreceiver;
	private StatusChangeListener mStatusListener;
	/**
	 * Screen handler supplied by setLoginInfo. It receives OFFLINE_UPDATE_UI messages and is bound
	 * to the core again when a login or logout ends or is cancelled. notifyUpdateUI and message 62
	 * dereference it without a null check.
	 */
	private Handler mCacheFromCore;
	/**
	 * Guards the one-time UICore init and delayLoad in perload. destroyController resets it, so
	 * the next offLineLogic runs them again.
	 */
	private boolean perloadFinished = false;
	/**
	 * Credentials of the account used for offline start or relogin. offLineLogic fills them from
	 * saved slot 0, and getUserInfo fills them for a matching uin. doLogin reads all three.
	 */
	private long m_uin;
	private String m_pwd;
	private int m_flag;
	/**
	 * Context from setLoginInfo, used for dialogs, toasts and broadcasts. Several paths cast it to
	 * Activity, so it must be an Activity when those paths run. free clears it.
	 */
	private Context mLoginContext;
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that built the
	 * controller. BindQQServiceThread posts its activity switches through it.
	 */
	private Handler mOffLineHandler = new Handler();
	// 是否已离线，离线时禁用写操作
	private boolean isOfflineMode = false;
	/**
	 * True while a login or logout started here is in progress. doLogin, state 20 and message 62
	 * set it. The success messages, dismissWait with an open dialog, and cancelling the logout
	 * dialog clear it.
	 */
	private boolean isChangeStatusing = false;
	/**
	 * Application context that owns the QQService binding. It is non-null only between
	 * offLineLogic taking the offline path and releaseService.
	 */
	private Context mControllerContext;
	// 服务连接
	private QQServiceConnection conn = null;
	/**
	 * Held by each BindQQServiceThread for its whole poll, so two polls never run at the same
	 * time.
	 */
	private Object mLockBind = new Object();
	/**
	 * Whether the success or logout toast is shown for the current change; changeStatus sets it
	 * before acting.
	 */
	private boolean mIsShowTip;
	/**
	 * Target state parked while a login must happen first. Message 1 applies it through
	 * changeUserState; message 64 overwrites it with the core's reconnect state.
	 */
	private short mCacheState;

	private static Bundle savedBundle;
	/**
	 * Last error dialog opened by mLoginHandler; free clears it.
	 */
	private Dialog activedDlg;
	/**
	 * Static, so it survives the controller. Messages 1 and 63 reset it to false after each
	 * successful login.
	 */
	private static boolean offlineCanBeReconnect = false;
	/**
	 * Message code sent to screen handlers to refresh the UI.
	 */
	public final static int OFFLINE_UPDATE_UI = 36864;
	/**
	 * mLoginHandler handles this code as the end of a logout.
	 */
	public final static int OFFLINE_LOGOUT_SUCCESS = 32768;

	private OffLineModeController() {
	}

	public static OffLineModeController instance() {
		if (offLineModeController == null) {
			offLineModeController = new OffLineModeController();
		}
		return offLineModeController;
	}

	/**
	 * Looks up the saved entry for the current uin and unpacks m_flag into UICore.loginOption.
	 * Example: m_flag 0x6 gives {true, true, false, false, false}, because only bits 0x4 and 0x2
	 * are set. If the uin is not saved, m_pwd becomes empty and m_flag keeps its earlier value.
	 */
	public void initOffLineInfo() {
		UICore.getCore();
		m_uin = QQ.getSelfUin();
		getUserInfo(m_uin);
		boolean savepwdIsChecked = false;
		boolean invisibleIsChecked = false;
		boolean quiteIsChecked = false;
		boolean receivegroupmsgIsChecked = false;
		boolean openvibraIsChecked = false;
		savepwdIsChecked = (m_flag & 0x4) != 0;
		invisibleIsChecked = (m_flag & 0x2) != 0;
		quiteIsChecked = (m_flag & 0x8) != 0;
		receivegroupmsgIsChecked = (m_flag & 0x1) != 0;
		openvibraIsChecked = (m_flag & 0x10) != 0;
		UICore.getInstance().loginOption = new boolean[] { savepwdIsChecked, invisibleIsChecked, quiteIsChecked,
				receivegroupmsgIsChecked, openvibraIsChecked };
	}

	/**
	 * Must run before any status change: mLoginContext and mCacheFromCore are used without null
	 * checks in changeStatus, doLogin and notifyUpdateUI.
	 */
	public void setLoginInfo(Context c, Handler fromCore) {
		mLoginContext = c;
		mCacheFromCore = fromCore;
	}

	public void setOffLineMode(boolean bMode) {
		isOfflineMode = bMode;
	}

	public boolean isOffLineMode() {
		return isOfflineMode;
	}

	/**
	 * State 20 counts as offline; every other core state counts as online.
	 */
	public boolean isOnLine() {
		return (UICore.getCore().getSelfOnlineState() != 20);
	}

	public boolean isChangeStatusing() {
		return isChangeStatusing;
	}

	/**
	 * 变灰色处理。
	 * 
	 * @param view
	 * @param id
	 * @param skinActivity
	 */
	public void setGray(View view, int id, SkinActivity skinActivity) {
		// Acts only while offline, and only makes the item look and act disabled. The child with
		// the given id is cast to TextView. enableClick is the way back.
		if (!(isOnLine())) {
			view.setClickable(false);
			view.setEnabled(false);
			TextView t = (TextView) view.findViewById(id);
			t.setTextColor(skinActivity.getDisableColor());
		}
	}

	/**
	 * 激活item.
	 * 
	 * @param view
	 * @param id
	 */
	public void enableClick(View view, int id) {
		view.setClickable(true);
		view.setEnabled(true);
		TextView t = (TextView) view.findViewById(id);
		t.setTextColor(R.color.item_color);
	}

	/**
	 * Reads up to three saved accounts. Offline mode starts only when slot 0 has a positive uin, a
	 * non-empty password and bit 0x4 set in its flags. Otherwise, or when the bind request fails,
	 * the user is sent to LoginActivity and this activity is finished. Example: ls[0] = 0x5 passes
	 * the bit test, while ls[0] = 0x1 does not.
	 */
	public void offLineLogic(Activity activity) {
		String ps[] = new String[3];
		long us[] = new long[3];
		int ls[] = new int[3];
		byte fs[] = new byte[3];
		byte sign[][] = new byte[3][];
		short face[] = new short[3];
		loadAllSavedUserInfo(ps, us, ls, fs, sign, face);

		if (isCanOfflineMode(ps, us) && ((ls[0] & 0x4) != 0)) {
			isOfflineMode = true;
			mControllerContext = activity.getApplicationContext();

			m_uin = us[0];
			m_pwd = ps[0];
			m_flag = ls[0];

			// The core enters offline mode with slot 0's credentials before perload runs UICore
			// init and binds the service.
			UICore.core().initCoreOfflineMode(us[0], ps[0], (short) ls[0]);
			// perload returns true as soon as bindService accepts the request. The move to
			// MainActivity happens later, from BindQQServiceThread.
			if (perload(activity)) {
				// 注册IM消息响应
				QQ.setBasicEventHandler(UICore.getInstance().basicHandler);
				QQ.setGroupEventHandler(UICore.getInstance().groupHandler);

			} else {
				activity.startActivity(new Intent(activity, LoginActivity.class));
				activity.finish();
			}
		} else {
			activity.startActivity(new Intent(activity, LoginActivity.class));
			activity.finish();
		}

		// 重新登陆情况
		if (activity instanceof RestoreActivity) {
			RestoreManager.getInstance().restoreQQStatus();
		}
	}

	/** 停止离线模式下启动的服务 */
	public void releaseService() {
		// A second call does nothing, because mControllerContext is cleared here after unbinding.
		if (mControllerContext != null) {
			mControllerContext.unbindService(conn);
			phoneStatusreceiver = null;
			mControllerContext = null;
		}
	}

	public void destroyController() {
		releaseService();
		perloadFinished = false;
	}

	/**
	 * Scans the saved slots for uin and copies the matching password and flags, stopping at the
	 * first match. m_pwd is reset to empty first, so a miss makes doLogin refuse for lack of a
	 * password. Returns whether a slot matched.
	 */
	private boolean getUserInfo(long uin) {
		m_pwd = "";
		String ps[] = new String[3];
		long us[] = new long[3];
		int ls[] = new int[3];
		byte fs[] = new byte[3];
		byte sign[][] = new byte[3][];
		short face[] = new short[3];
		loadAllSavedUserInfo(ps, us, ls, fs, sign, face);

		boolean bFind = false;
		for (int i = 0; i < us.length; i++) {
			if (us[i] == uin) {
				m_pwd = ps[i];
				m_flag = ls[i];
				bFind = true;
				break;
			}
		}

		return bFind;
	}

	/**
	 * The parameter order differs from the core call: us and ps swap places there.
	 */
	private void loadAllSavedUserInfo(String[] ps, long[] us, int[] ls, byte[] fs, byte[][] sign, short[] face) {
		UICore.core().getAllSavedUserInfo(us, ps, ls, fs, sign, face);
	}

	/**
	 * Only slot 0 is checked; the other saved accounts never start offline mode.
	 */
	private boolean isCanOfflineMode(String[] ps, long[] us) {
		return (us[0] > 0 && ps[0].length() > 0);
	}

	/**
	 * UICore init and delayLoad run once until destroyController, but the service is bound again
	 * on every call.
	 */
	private boolean perload(Activity activity) {
		if (!perloadFinished) {
			UICore.getInstance().init();
			UICore.getInstance().delayLoad();
			perloadFinished = true;
		}

		return bindQQService(activity);
	}

	/**
	 * <pre>
	 * 绑定QQ服务
	 * </pre>
	 */
	private boolean bindQQService(Activity activity) {
		// One connection object is reused, so unbindService receives the same instance that
		// bindService got.
		if (conn == null) {
			conn = new QQServiceConnection();
		}

		// Drops any earlier binding first. An exception, such as the one unbindService throws for
		// a connection that is not bound, is ignored.
		try {
			if (UICore.service() != null) {
				mControllerContext.unbindService(conn);
			}
		} catch (Exception e) {
		}

		// Cleared so that BindQQServiceThread waits for the new onServiceConnected instead of
		// seeing the old service.
		UICore.setService(null);
		boolean bRet = mControllerContext.bindService(new Intent(mControllerContext, QQService.class), conn,
				Context.BIND_AUTO_CREATE);
		// The polling thread starts only when the bind request was accepted. onServiceConnected
		// arrives later on the main thread and sets UICore's service.
		if (bRet) {
			BindQQServiceThread bindThread = new BindQQServiceThread(activity);
			bindThread.start();
		}
		
		return bRet;
	}

	/**
	 * Polls once a second for up to eight seconds until onServiceConnected has stored the service.
	 * It then posts the next screen to mOffLineHandler, so the activity calls run on that
	 * handler's thread. An interrupt ends polling early, and the result is still judged by whether
	 * the service is set.
	 */
	private class BindQQServiceThread extends Thread {
		private Activity mStartActivity;

		public BindQQServiceThread(Activity activity) {
			mStartActivity = activity;
		}

		@Override
		public void run() {
			synchronized (mLockBind) {
				for (int i = 0; i < 8; i++) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						break;
					}

					if (UICore.service() != null) {
						break;
					}
				}

				// 超时后服务仍然无法绑定，系统异常
				if (UICore.service() == null) {
					mOffLineHandler.post(new Runnable() {
						public void run() {
							mStartActivity.startActivity(new Intent(mStartActivity, LoginActivity.class));
							mStartActivity.finish();
						}
					});
				} else if (!(UICore.getInstance().getCurContext() instanceof MainActivity)) { // 如果界面已经是MainActivity，则不需要再跳转至MainActivity
					// MainActivity is opened with CLEAR_TOP and three extras: offline is true,
					// autologin comes from bit 0x400 of m_flag and hidstatus from bit 0x2.
					// Example: m_flag 0x402 sets both autologin and hidstatus to true.
					mOffLineHandler.post(new Runnable() {
						public void run() {
							Intent intent = new Intent(mStartActivity, MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							intent.putExtra("offline", true);
							// 自动登录、隐身状态标志
							intent.putExtra("autologin", ((m_flag & 0x400) != 0));
							intent.putExtra("hidstatus", ((m_flag & 0x2) != 0));
							mStartActivity.startActivity(intent);
							mStartActivity.finish();
						}
					});
				}
			}
		}
	}

	/**
	 * Hands the bound service to UICore, where BindQQServiceThread looks for it. A disconnect
	 * leaves UICore's reference unchanged.
	 */
	class QQServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			UICore.setService(((QQService.QQServiceBinder) service).getService());
			UICore.getInstance().cancelInBackground();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	/**
	 * Shows its dialogs in mLoginContext; showLoginProcess controls whether the login wait dialog
	 * appears.
	 */
	public void changeStatus(short state, boolean bShowTip, StatusChangeListener lis, boolean showLoginProcess) {
		changeStatus(mLoginContext, state, bShowTip, lis, showLoginProcess);
	}

	/**
	 * 需要显示 正在登录。 即：变成离线之后在上线时用。
	 * 
	 * @param tipInActivity
	 * @param state
	 * @param bShowTip
	 * @param lis
	 * @param showLoginProcess
	 *            是否显示 正在登录提示。
	 */
	private void changeStatus(Context tipInActivity, short state, boolean bShowTip, StatusChangeListener lis,
			boolean showLoginProcess) {

		// The listener is stored before the early return. A request for the current state
		// therefore leaves it pending until some later notifyUpdateUI calls it.
		mStatusListener = lis;

		short oldState = UICore.getCore().getSelfOnlineState();
		if (oldState == state) {
			return;
		}

		mIsShowTip = bShowTip;
		// States 10, 30 and 40 go online. Coming from 20 that needs a full login, so the target
		// waits in mCacheState until message 1. From any other state the core switches directly
		// and the UI is told at once. State 20 stops the core and waits for 32768 on
		// mLoginHandler. Other values are ignored.
		switch (state) {
		// 请求登陆
		case 10:
		case 30:
		case 40: {
			// 如果原来是离线，则先登陆
			if (oldState == 20) {
				mCacheState = state;
				UICore.core();
				// Reloads the password and flags for the current uin, so doLogin uses that uin's
				// saved entry.
				getUserInfo(QQ.getSelfUin());
				doLogin(tipInActivity, showLoginProcess);
			} else {
				UICore.getCore().changeUserState(state);
				notifyUpdateUI();
			}
			break;
		}

		// 请求下线
		case 20: {
			UploadDataHandle.printTraceFile("status_offline", true);
			logoutBegin = System.currentTimeMillis();
			isOfflineMode = true;
			isChangeStatusing = true;
			// Bound before stop, so the logout result reaches mLoginHandler rather than the screen
			// handler.
			UICore.bindHandler(mLoginHandler);
			UICore.getCore().stop();
			waitLogout();
			break;
		}
		default: {
			break;
		}
		}
	}

	public void changeStatus(short state, boolean bShowTip, StatusChangeListener lis) {
		changeStatus(mLoginContext, state, bShowTip, lis, true);
	}

	/** 外部调用。 */
	public void changeStatus(Context tipInActivity, short state, boolean bShowTip, StatusChangeListener lis) {
		changeStatus(tipInActivity, state, bShowTip, lis, true);
	}

	/**
	 * Sends OFFLINE_UPDATE_UI to the screen handler before calling the pending listener, so the
	 * refresh is queued first.
	 */
	private void notifyUpdateUI() {
		Message msgUpdate = mCacheFromCore.obtainMessage(OFFLINE_UPDATE_UI);
		mCacheFromCore.sendMessage(msgUpdate);

		// One change, one call: a logout reports 32768 twice (logout, then disconnect).
		StatusChangeListener listener = mStatusListener;
		mStatusListener = null;
		if (listener != null) {
			listener.onStatusChange();
		}
	}

	/**
	 * Routes core events to mLoginHandler, as happens during a status change.
	 */
	public void bindoffLineModeHandler() {
		UICore.bindHandler(mLoginHandler);
	}

	/**
	 * Receives core events while a status change runs. Codes 1 and 63 end a login, 2 reports a
	 * login error by its errorType, and 62 shows the login wait dialog. Code 64 starts a relogin
	 * with the reconnect state, 4 is forwarded, and 32768 ends a logout. The success paths and
	 * cancelLogin bind mCacheFromCore again, so later events reach the screen.
	 */
	private Handler mLoginHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The core's state is set to mCacheState and the screen handler is bound again before
			// notifyUpdateUI, so the refresh sees the new state.
			case 1: {
				UploadDataHandle.printTraceFile("lite_login", true);
				isChangeStatusing = false;

				UICore.getInstance().isLogined = true;
				isOfflineMode = false;

				Intent intent = new Intent();
				intent.setAction("android.qq.logonindicate");
				mLoginContext.sendBroadcast(intent);

				UICore.getCore().changeUserState(mCacheState);

				UICore.bindHandler(mCacheFromCore);

				notifyUpdateUI();
				dismissWait();
				setOfflineCanBeReconnect(false);
				// In the background, goToBackground replaces the toast; in the foreground, the
				// toast appears only if requested.
				if (UICore.getInstance().isBackground()) {
					UICore.getInstance().goToBackground((Activity) mLoginContext, true);
				} else {
					if (mIsShowTip) {
						QqActivity.showToast((Activity) mLoginContext, Toast.LENGTH_SHORT,
								mLoginContext.getString(R.string.offline_login_success));
					}
				}

				break;
			}
			case 2: {
				String strErr = msg.getData().getString("msg");
				int type = msg.getData().getInt("errorType");
				// Type 13 offers a retry whose OK stops the pending login before starting a new
				// one. Types 40 to 42 offer network settings through NothingActivity after
				// cancelling. Type 80 sets LoginActivity.isErrPass and cancels on OK. Any other
				// type shows the message.
				switch (type) {
				case 13:
					QqDialog logOutTime = new QqDialog(mLoginContext, R.string.log_outtime, 0,
							strErr, mLoginContext.getResources().getString(R.string.login_retry),
							mLoginContext.getResources().getString(R.string.cancel));

					activedDlg = logOutTime;
					logOutTime.setOkListener(new OnClickListener() {
						public void onClick(View v) {
							UICore.core().stopLogin();
							doLogin(true);
						}
					});
					logOutTime.setCancelListener(new OnClickListener() {
						public void onClick(View v) {
							cancelLogin();
						}
					});
					logOutTime.setBackEquivalentBtn(logOutTime.getCancelBtn());
					logOutTime.show();
					break;

				case 40:
				case 41:
				case 42:
					QqDialog logNetErr = new QqDialog(mLoginContext, R.string.log_net_err, 1,
							strErr, mLoginContext.getResources().getString(R.string.net_setting),
							mLoginContext.getResources().getString(R.string.cancel));
					activedDlg = logNetErr;
					logNetErr.show();
					logNetErr.setOkListener(new OnClickListener() {
						public void onClick(View v) {
							cancelLogin();
							Intent i = new Intent(mLoginContext, NothingActivity.class);
							mLoginContext.startActivity(i);
						}
					});
					logNetErr.setCancelListener(new OnClickListener() {
						public void onClick(View v) {
							cancelLogin();
						}
					});
					logNetErr.setBackEquivalentBtn(logNetErr.getCancelBtn());
					break;

				case 80:
					QqDialog logPwdErr = new QqDialog(mLoginContext, R.string.psw_err, 1, strErr,
							mLoginContext.getResources().getString(R.string.ok), null);
					LoginActivity.isErrPass = true;
					activedDlg = logPwdErr;
					logPwdErr.show();
					logPwdErr.setOkListener(new OnClickListener() {
						public void onClick(View v) {
							cancelLogin();
						}
					});
					logPwdErr.setBackEquivalentBtn(logPwdErr.getOkBtn());
					break;
				default:
					QqDialog errorDialog = new QqDialog(mLoginContext, R.string.error, 1, strErr,
							mLoginContext.getResources().getString(R.string.ok), null);
					activedDlg = errorDialog;
					errorDialog.show();
					// Unlike the other cases, this OK does not stop the core's login. It only
					// gives events back to the screen handler and closes the wait dialog.
					errorDialog.setOkListener(new OnClickListener() {
						public void onClick(View v) {
							if (mCacheFromCore != null) {
								UICore.bindHandler(mCacheFromCore);
							}
							dismissWait();
						}
					});

					break;
				}

				break;
			}
			// Refreshes the screen and shows the wait dialog in mLoginContext; waitLogin adds
			// nothing if one is already open.
			case 62: {
				Message m = mCacheFromCore.obtainMessage(OFFLINE_UPDATE_UI);
				mCacheFromCore.sendMessage(m);
				isChangeStatusing = true;

				waitLogin();
				break;
			}
			// Ends a logout started by state 20: it clears the busy flag, binds the screen handler
			// again, notifies, and closes the logout dialog. isOfflineMode stays true.
			case OffLineModeController.OFFLINE_LOGOUT_SUCCESS: {
				isChangeStatusing = false;
				UICore.bindHandler(mCacheFromCore);

				notifyUpdateUI();
				dismissWaitLogout();
				if (mIsShowTip) {
					QqActivity.showToast((Activity) mLoginContext, Toast.LENGTH_SHORT,
							mLoginContext.getString(R.string.offline_notify));
				}

				break;
			}
			case 4:
				/*
				 * 对handler的消息进行调用forward
				 */
				UICore.getInstance().HandleVerfydialog(msg);
				break;
			// Starts a new login with the state the core reports for reconnect, always showing the
			// wait dialog.
			case 64:
				mCacheState = UICore.getCore().getSelfOnlineStateForReconnect();
				UICore.core();
				getUserInfo(QQ.getSelfUin());
				doLogin(true);
				break;
			// Like code 1, but it takes the target from the core's current state instead of
			// mCacheState. It sends no broadcast, does not call the listener and toasts whenever
			// in the foreground.
			case 63: {
				isChangeStatusing = false;
				UICore.getInstance().isLogined = true;
				isOfflineMode = false;

				mCacheState = UICore.getCore().getSelfOnlineState();
				UICore.getCore().changeUserState(mCacheState);

				UICore.bindHandler(mCacheFromCore);
				Message msgUpdate = mCacheFromCore.obtainMessage(OFFLINE_UPDATE_UI);
				mCacheFromCore.sendMessage(msgUpdate);

				dismissWait();
				setOfflineCanBeReconnect(false);
				if (UICore.getInstance().isBackground()) {
					UICore.getInstance().goToBackground((Activity) mLoginContext, false);
				} else {
					QqActivity.showToast((Activity) mLoginContext, Toast.LENGTH_SHORT,
							mLoginContext.getString(R.string.offline_login_success));
				}

				break;
			}

			default:
				break;
			}
		};
	};

	/**
	 * Refuses with a toast when no password is known. Otherwise it binds mLoginHandler, pushes the
	 * quiet and vibrate hints from m_flag, starts the core with UICore's handlers and calls login.
	 * A return of -1 or -2 shows a format-error toast and returns false. Any other value means the
	 * login is under way, and its result arrives later as a message to mLoginHandler.
	 */
	private boolean doLogin(Context tipInActivity, boolean isShowTips) {
		if (m_pwd.length() <= 0) {
			Toast.makeText(mLoginContext, mLoginContext.getString(R.string.offline_no_pwd), Toast.LENGTH_LONG).show();
			return false;
		}

		isChangeStatusing = true;

		UICore.bindHandler(mLoginHandler);
		boolean savepwdIsChecked = false;
		boolean invisibleIsChecked = false;
		boolean quiteIsChecked = false;
		boolean receivegroupmsgIsChecked = false;
		boolean openvibraIsChecked = false;
		savepwdIsChecked = (m_flag & 0x4) != 0;
		invisibleIsChecked = (m_flag & 0x2) != 0;
		quiteIsChecked = (m_flag & 0x8) != 0;
		receivegroupmsgIsChecked = (m_flag & 0x1) != 0;
		openvibraIsChecked = (m_flag & 0x10) != 0;

		UICore.core().setSelfQuietHint(quiteIsChecked);
		UICore.core().setSelfVibrateHint(openvibraIsChecked);

		UICore.core().setClientSettings(5, (short) 0);

		QQ.config.initIMServer();
		UICore.core().start(UICore.getInstance().basicHandler, UICore.getInstance().groupHandler);

		// 接收验证码回来的事件
		QQ.setSmsValidateEventHandler(UICore.getInstance().smsHandler);

		// 用户登录
		int value = UICore.core().login(m_uin, m_pwd, (short) m_flag);
		// loginOption is rebuilt from the same m_flag bits that initOffLineInfo reads.
		UICore.getInstance().loginOption = new boolean[] { savepwdIsChecked, invisibleIsChecked, quiteIsChecked,
				receivegroupmsgIsChecked, openvibraIsChecked };

		if (value != -2 && value != -1) {
			// 登录时弹出一个进度提示框
			if (isShowTips) {
				waitLogin(tipInActivity);
			}
			return true;
		} else {
			String msg = QQ.getContext().getResources().getString(R.string.QTJ_QQ_WARN_FORMAT_ERR);
			Toast.makeText(mLoginContext, msg, Toast.LENGTH_LONG).show();
			return false;
		}
	}

	public boolean doLogin(boolean isShowTips) {
		return doLogin(mLoginContext, isShowTips);
	}

	/**
	 * <pre>
	 * 判断离线后（异常或正常）是否可以重新登录
	 * </pre>
	 * 
	 * @return boolean
	 */
	public boolean getOfflineCanBeReconnect() {
		// instance() creates the singleton if needed, so the static flag is what gets returned.
		if (instance() != null) {
			return offlineCanBeReconnect;
		} else {
			return false;
		}
	}

	/**
	 * <pre>
	 * 设置离线后（异常或正常）是否可以重新登录
	 * </pre>
	 * 
	 * @param c
	 */
	public void setOfflineCanBeReconnect(boolean c) {
		offlineCanBeReconnect = c;
	}

	public void cancelLogin() {
		// Runs under QQ.loginLock and stops the core's login only if it has not finished.
		// Afterwards events go to the screen handler again and the wait dialog closes.
		synchronized (QQ.loginLock) {
			if (!UICore.getCore().isLoginFinished()) {
				UICore.core().stopLogin();
			}
			if (mCacheFromCore != null) {
				UICore.bindHandler(mCacheFromCore);
			}
			dismissWait();
		}
	}

	protected void waitLogin() {
		waitLogin(mLoginContext);
	}

	/**
	 * The only login wait dialog; null when none is shown.
	 */
	private OffLineDialog dlgProgress = null;

	/**
	 * Opens at most one dialog. When the user cancels it, the field is cleared and the login is
	 * cancelled. Any exception while building or showing it is ignored.
	 */
	protected void waitLogin(Context context) {

		String str = context.getResources().getString(R.string.offline_logining);
		try {
			if (dlgProgress == null) {
				dlgProgress = new OffLineDialog(context, str);
				dlgProgress.show();
				dlgProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dlgProgress = null;
						cancelLogin();
					}
				});
			}

		} catch (Exception ee) {
		}
	}

	/**
	 * isChangeStatusing is cleared only when a dialog was open.
	 */
	protected void dismissWait() {
		if (dlgProgress != null) {
			isChangeStatusing = false;
			dlgProgress.dismiss();
			dlgProgress = null;
		}

	}

	private OffLineDialog dlgWaitLogout = null;
	long logoutBegin = 0;

	/**
	 * Unlike waitLogin, this replaces dlgWaitLogout on every call. Cancelling it clears the busy
	 * flag but does not stop the logout.
	 */
	protected void waitLogout() {
		String str = mLoginContext.getResources().getString(R.string.offline_logout);
		dlgWaitLogout = new OffLineDialog(mLoginContext, str);
		dlgWaitLogout.show();
		dlgWaitLogout.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				isChangeStatusing = false;
				dlgWaitLogout = null;
			}
		});
	}

	protected void dismissWaitLogout() {
		if (dlgWaitLogout != null) {
			dlgWaitLogout.dismiss();
			dlgWaitLogout = null;
		}
	}

	/**
	 * Current offline notice; offLineNotify dismisses it before showing a new one.
	 */
	private QqDialog notifyDlg = null;

	/**
	 * 注意：离线之后 再次登录。
	 * 
	 * @param curActivity
	 */
	public void offLineNotify(final Activity curActivity) {
		// Uses the default title, message and relogin and back buttons, and finishes the activity
		// when relogin is chosen.
		offLineNotify(curActivity, R.string.offline_title_login, curActivity.getText(R.string.offline_sendmsg)
				.toString(), true);
	}

	public void offLineNotify(final Activity curActivity, int titleId, String content, boolean finishActivity,
			int btnFirstRes, int btnSecondRes) {
		offLineNotify(curActivity, titleId, content, finishActivity, curActivity.getString(btnFirstRes),
				curActivity.getString(btnSecondRes));
	}

	public void offLineNotify(final Activity curActivity, int titleId, String content, boolean finishActivity) {
		offLineNotify(curActivity, titleId, content, finishActivity,
				curActivity.getString(R.string.offline_relogin), curActivity.getString(R.string.button_back));
	}

	/**
	 * 离线后弹出的两个按钮dialog。 此处的“正在登录” 不准确。 实际上是离线后 弹出的按钮。
	 * 
	 * @param titleId
	 * @param content
	 * @param finishActivity
	 * @param firstButton
	 * @param secondButton
	 */
	public void offLineNotify(final Activity curActivity, int titleId, String content, final boolean finishActivity,
			String firstButton, String secondButton) {
		if (notifyDlg != null) {
			notifyDlg.dismiss();
			notifyDlg = null;
		}

		QqDialog loginDialog = new QqDialog(curActivity, titleId, 2, content, firstButton,
				secondButton);
		notifyDlg = loginDialog;
		loginDialog.show();

		loginDialog.setOkListener(new OnClickListener() {
			public void onClick(View v) {
				if (finishActivity) {
					curActivity.finish();
					changeStatus(UICore.getCore().getSelfOnlineStateForReconnect(), true, null);
				} else {
					changeStatus(curActivity, UICore.getCore().getSelfOnlineStateForReconnect(), true, null);
				}

				notifyDlg.dismiss();
				notifyDlg = null;
			}
		});

		loginDialog.setCancelListener(new OnClickListener() {
			public void onClick(View v) {
				notifyDlg.dismiss();
				notifyDlg = null;
			}
		});
	}

	/**
	 * Rows appear in the order of states 10, 40, 30 and 20, each pre-checked when it equals the
	 * core's state. OK takes the first checked row and indexes the same order; example: a checked
	 * third row gives state 30. finishActivity finishes the context, which must then be an
	 * Activity.
	 */
	private void buildOnlineStateDialog(final Context context, final boolean finishActivity) {
		QqDialog.QqDialogBuilder builder = new QqDialog.QqDialogBuilder(context);
		builder.setTitle(R.string.my_status, R.drawable.qq_dialog_default_icon);

		final ListView body = new ListView(context);
		body.setItemsCanFocus(true);
		body.setCacheColorHint(0);

		List<HashMap<String, Object>> myData = new ArrayList<HashMap<String, Object>>();
		String[] statuss = context.getResources().getStringArray(R.array.status_strs);
		addItem(myData, R.drawable.status_online, statuss[0], UICore.core().getSelfOnlineState() == 10);
		addItem(myData, R.drawable.status_invisible, statuss[1], UICore.core().getSelfOnlineState() == 40);
		addItem(myData, R.drawable.status_away, statuss[2], UICore.core().getSelfOnlineState() == 30);
		addItem(myData, R.drawable.status_offline, statuss[3], UICore.core().getSelfOnlineState() == 20);

		SimpleAdapter adapter = new SimpleAdapter(context, myData, R.layout.qq_dialog_list_item_1, new String[] {
				"img", "name", "isChecked" }, new int[] { R.id.ImageView01, R.id.radio_btn, R.id.radio_btn });
		adapter.setViewBinder(new QqViewBinder());

		body.setAdapter(null);
		body.removeAllViewsInLayout();
		body.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		builder.setBody(body);

		builder.setPositiveButton(R.string.ok, new OnClickListener() {
			public void onClick(View v) {
				UICore.hapticFeedback(v);

				short[] states = new short[] { 10, 40, 30, 20 };
				for (int j = 0; j < body.getChildCount(); j++) {
					MyCheckBox checkBox = ((MyCheckBox) body.getChildAt(j).findViewById(R.id.radio_btn));
					if (checkBox.isChecked()) {
						if (finishActivity) {
							((Activity) context).finish();
						}
						instance().changeStatus(states[j], true, null);
						break;
					}
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);

		QqDialog statusDialog = builder.create();
		statusDialog.show();

		// Posted so it runs after the list has created its rows. The listeners make the checkboxes
		// act as one radio group: a click checks that box and unchecks the rest.
		Handler h = new Handler();
		h.post(new Runnable() {
			public void run() {
				final MyCheckBox[] checkBoxs = new MyCheckBox[body.getChildCount()];
				for (int i = 0; i < checkBoxs.length; i++) {
					checkBoxs[i] = ((MyCheckBox) body.getChildAt(i).findViewById(R.id.radio_btn));
					checkBoxs[i].setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							UICore.hapticFeedback(v);

							for (int j = 0; j < checkBoxs.length; j++) {
								if (v == checkBoxs[j]) {
									checkBoxs[j].setChecked(true);
								} else {
									checkBoxs[j].setChecked(false);
								}
							}
						}
					});
				}
			}
		});
	}

	/**
	 * The keys match the from-array given to SimpleAdapter; isChecked and name both bind to
	 * radio_btn through QqViewBinder.
	 */
	private void addItem(List<HashMap<String, Object>> myData, int imgFlag, String name, boolean isChecked) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("img", imgFlag);
		map.put("name", name);
		map.put("isChecked", isChecked);
		myData.add(map);
	}

	// 弹出“被踢”的对话框。
	public boolean logoutErr(final int type) {
		boolean bLogoutError = true;
		final StringBuffer errorMsg = new StringBuffer();
		switch (type) {
		case 2: // 异地登录
			errorMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_LOGIN_OTHER_PLACE))
					.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=')
					.append(type);
			break;
		case 1: // 网络中断
			errorMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_LINE_BROKEN))
					.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=')
					.append(type);
			break;
		// 网络错误
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 40:
		case 41:
		case 42:
			errorMsg.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_NET_ERROR))
					.append(QQ.getContext().getResources().getString(R.string.QTJ_QQ_ERROR_ID)).append('=')
					.append(type);
			break;
		default:
			bLogoutError = false;
			break;
		}

		if (!bLogoutError) {
			return false;
		} else {
			Message msgUpdate = MainActivity.getMainHandler().obtainMessage(OFFLINE_UPDATE_UI);
			MainActivity.getMainHandler().sendMessage(msgUpdate);

			// Every error except type 2 is only reported, by toast or background notice. Type 2
			// offers a reconnect dialog. Toast and dialog are posted to mLoginHandler so they run
			// on that handler's thread, not on the core's.
			if (type != 2) {
				if (UICore.getInstance().isBackground()) {
					UICore.getInstance().logoutBackground(errorMsg.toString());
				} else {
					mLoginHandler.post(new Runnable() {
						public void run() {
							QqActivity.showToast((Activity) mLoginContext, Toast.LENGTH_LONG, errorMsg.toString());
						}
					});
				}
				return true;
			} else {
				// Contact list, main, browser and QZone screens keep the activity when the notice
				// is shown. Settings gets a UI refresh first. Chat keeps the default of finishing.
				// Any other screen is sent to MainActivity with the message as errorMsg, and no
				// notice is shown here.
				mLoginHandler.post(new Runnable() {
					public void run() {
						errorMsg.append(",是否重新登录？");
						Activity curActivity = (Activity) UICore.getInstance().getCurContext();
						boolean bFinishActivity = true;
						boolean bCurDispose = true;
						if (curActivity instanceof ContactListActivity || curActivity instanceof MainActivity
								|| curActivity instanceof QQBrowserActivity || curActivity instanceof QZoneActivity) // 在好友列表
						{
							bFinishActivity = false;
							curActivity = (Activity) UICore.getInstance().getCurContext();
						} else if (curActivity instanceof SettingManagerActivity) {
							Message update = SettingManagerActivity.getCurHandler().obtainMessage(OFFLINE_UPDATE_UI);
							SettingManagerActivity.getCurHandler().sendMessage(update);
							curActivity = (Activity) UICore.getInstance().getCurContext();
						} else if (curActivity instanceof ChatWindowsActivity) {
							curActivity = (Activity) UICore.getInstance().getCurContext();
						} else {
							curActivity = (Activity) UICore.getInstance().getCurContext();
							Intent intent = new Intent(curActivity, MainActivity.class);
							intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("errorMsg", errorMsg.toString());
							curActivity.startActivity(intent);

							bCurDispose = false;
						}
						if (bCurDispose) {
							offLineNotify((Activity) UICore.getInstance().getCurContext(), R.string.offline_title_login, errorMsg.toString(), bFinishActivity, "重新登录", "返回");
							if (UICore.getInstance().isBackground()) {
								UICore.getInstance().logoutBackground(errorMsg.toString());
							}
						}
					}
				});
				return true;
			}
		}
	}

	/**
	 * Drops the login context, listener and last error dialog; mCacheFromCore and the service
	 * binding are kept.
	 */
	public void free() {
		mLoginContext = null;
		mStatusListener = null;
		activedDlg = null;
	}
}
