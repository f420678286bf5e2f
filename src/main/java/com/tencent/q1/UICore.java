/*
 * Coordinates the app's UI from one lazily created singleton that holds the current context, the
 * core session object, the bound service and three handler wrappers. The core calls back into it
 * through the configuration-UI interface. init creates the core, loads two client settings and
 * registers a receiver that, while the screen is off, wakes the device on alarms and holds a
 * partial wake lock for a while. Going to background posts an ongoing status notification, and
 * incoming messages add unread notifications until cancelInBackground clears them all. The class
 * also runs the login verification-code dialogs through a small state byte, plays message sounds
 * and vibration, writes files to external storage, and checks for listed packages by signature.
 * Most methods need setCurContext to have been given a live context first, and many cast it to
 * Activity.
 */
package com.tencent.q1;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Html;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gqq2010.DefaultSetting;
import com.tencent.gqq2010.core.config.ConfigManager;
import com.tencent.gqq2010.core.config.UIInterface4ADConfig;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.core.im.QQManager;
import com.tencent.gqq2010.data.CollectiveDataManager;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.gqq2010.utils.SMSSender;
import com.tencent.gqq2010.utils.coreui.Command;
import com.tencent.gqq2010.utils.coreui.ConfigDialog;
import com.tencent.gqq2010.utils.coreui.Form;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.q1.ui.ChatHeader;
import com.tencent.q1.ui.EmoWindow;
import com.tencent.q1.widget.QqDialog;
import com.tencent.q1.widget.QqToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the configuration-UI callbacks: several are empty, and the rest route to the main
 * screen's tab handler, the in-app browser, SMS sending or a dialog built from a form.
 */
public class UICore implements UIInterface4ADConfig {
	/**
	 * Screen identifiers held in mCurActivity; the login-return methods compare it against
	 * Login_Process_Activity so they do not restart a screen that is already showing.
	 */
	public static final int							Login_Activity				= 1;
	public static final int							ContactList_Activity		= 2;
	public static final int							ChatWindow_Activity			= 3;
	public static final int							GroupInfo					= 4;
	public static final int							Buddylist					= 5;
	public static final int							ShowUserInfo				= 6;
	public static final int							AddFriend					= 7;
	public static final int							ChatHistory					= 8;
	public static final int							Login_Process_Activity		= 9;
	public static final int							other						= 10;

	/**
	 * Custom broadcast actions: mWakeIntent delivers ACTION_WAKE_ON and mWakeIntent2 delivers
	 * ACTION_WAKE_OFF, and mReceiver handles both alongside the screen on/off broadcasts.
	 */
	private static final String						ACTION_WAKE_ON				= "com.tencent.q1.action.DEVICE_TO_WAKEUP";
	private static final String						ACTION_WAKE_OFF				= "com.tencent.q1.action.DEVICE_TO_SUSPAND";

	/**
	 * Sound types for playMedia: AUDIO_MSG selects the msg raw resource and AUDIO_GLOBAL selects
	 * the global one.
	 */
	public static final int							AUDIO_MSG					= 1;
	public static final int							AUDIO_GLOBAL				= 2;

	/**
	 * Created eagerly, but freeInstance can set it to null; getInstance and bindHandler then build
	 * a fresh instance with no core, context or service.
	 */
	private static UICore							ins							= new UICore();
	public static int								mCurActivity				= 0;
	public static UpdateManager						updateManager				= new UpdateManager();
	public static Toast								toast						= null;

	/**
	 * The three wrappers are created by delayLoad; bindHandler creates them if any is missing, but
	 * the single-wrapper bind methods expect them to exist already.
	 */
	public BasicUIHandler							basicHandler;
	public GroupUIHandler							groupHandler;
	public SmsEventHandler							smsHandler;

	private Context									context;
	private ConnectivityManager						conMgr;
	private QQ										core;
	private QQService_2								svr;

	/**
	 * Pending chat request, kept only as plain state for other screens through the getters and
	 * setters below.
	 */
	private boolean									isRequestChat				= false;
	private int										requestType					= 0;
	private long									requestUin					= 0;

	/**
	 * Guards init so the core and the receiver are set up once; core() clears it to force a
	 * rebuild when the core is missing.
	 */
	private boolean									inited						= false;
	public boolean									isLogined					= false;
	public boolean									isRefreshList				= false;
	public boolean									isPassValidatae				= true;

	private boolean									mIsNewLogin					= false;		// 是否是新登录

	public Vector									tempData;
	public Vector									groupTempData;

	public CommonBuddyRecord						curChatBuddy;
	/**
	 * Longest own name shown in the background notification; for example a 10-character name
	 * becomes its first 8 characters plus "...".
	 */
	private static final int						MSG_TITLE_BAR_DISPLAY_NAME_MAX_SIZE	= 8;

	/**
	 * fillAutologinData reads indexes 0 to 4, so the array must be assigned with at least five
	 * entries before that call.
	 */
	public boolean[]								loginOption;

	/**
	 * Set true by goToBackground and false by cancelInBackground; the background task polls it and
	 * the login-error path uses it to pick a notification over starting an activity.
	 */
	boolean											mIsBackground				= false;
	private int										mBackgroundSemo				= 1;
	/**
	 * Counts buddy messages received while in background and fills the unread prompt;
	 * cancelInBackground resets it to 0, and group messages get a notification only while it is
	 * still 0.
	 */
	int												mBackgroundMsgCount			= 0;
	public boolean									needRefresh					= false;
	public ChatHeader								mChatHeaderHandle			= null;

	/**
	 * Static and created on the first "change image" click; it keeps the dialog it was constructed
	 * with and is reused for later clicks.
	 */
	static VerifyProgressHandle						progressHandle;

	/**
	 * Set together with OffLineErroMsg when a login error arrives while the app is in background,
	 * so the error can be acted on later.
	 */
	public boolean									OffLineExitQq				= false;
	private boolean									UIIsExitQq					= false;

	private boolean									isJustGoneBackground		= false;
	public String									OffLineErroMsg;

	public static UICore getInstance() {
		if (ins == null) {
			ins = new UICore();
		}
		return ins;
	}

	/**
	 * True when the singleton has been freed or its core has not been created yet.
	 */
	public static boolean isKilled() {
		return ins == null || ins.core == null;
	}

	/**
	 * Drops the temporary vectors and then the singleton itself; the next getInstance call starts
	 * again from an uninitialised object.
	 */
	public static void freeInstance() {
		if (ins != null) {
			ins.freeData();
		}
		ins = null;
	}

	public void freeData() {
		ins.groupTempData = null;
		ins.tempData = null;
	}

	/**
	 * Polls every 3 seconds in an endless loop and ignores interruption. The notifications are
	 * removed once, on the first poll that finds the app back in foreground after a poll had seen
	 * it in background.
	 */
	Runnable mBackgroundTask = new Runnable() {

		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				// The latch stays set while in background, so doCancelInBackground runs once per
				// background-to-foreground change rather than on every poll.
				if (mIsBackground) {
					isJustGoneBackground = true;
				} else if (isJustGoneBackground) {
					doCancelInBackground();
					isJustGoneBackground = false;
				}
			}
		}
	};

	/**
	 * Drives a wake cycle while the screen is off, with dura1 = 120000 ms and dura2 = 60000 ms.
	 * Screen off schedules WAKE_ON after 120 s; WAKE_ON takes a partial wake lock and schedules
	 * WAKE_OFF 60 s later; WAKE_OFF releases the lock and schedules the next WAKE_ON after 120 s.
	 * Screen on releases any lock and cancels the pending WAKE_ON alarm.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				// Clearing the reference after release keeps a later WAKE_OFF or screen-on
				// broadcast from releasing the same lock a second time.
				if (wlQQCore != null) {
					wlQQCore.release();
					wlQQCore = null;
				}
				if (mWakeIntent != null) {
					mAlarmManager.cancel(mWakeIntent);
				}
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// request a wake-up after dura1
				long triggerTime = System.currentTimeMillis() + dura1;
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, mWakeIntent);
			} else if (action.equals(ACTION_WAKE_ON)) {
				// hold a wake lock until the suspend alarm fires after dura2
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// A new partial wake lock is made for each WAKE_ON, keeping the CPU running while
				// the screen may stay off; RTC_WAKEUP alarms wake the device for the broadcast.
				wlQQCore = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MYTag");
				wlQQCore.acquire();
				long triggerTime = System.currentTimeMillis() + dura2;
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, mWakeIntent2);
			} else if (action.equals(ACTION_WAKE_OFF)) {
				if (wlQQCore != null) {
					wlQQCore.release();
					wlQQCore = null;
				}
				// schedule the next wake-up
				long triggerTime = System.currentTimeMillis() + dura1;
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, mWakeIntent);
			}
		}
	};

	/**
	 * Created in registerForBroadcasts together with the two pending broadcasts, which both use
	 * request code 0 but differ by action, so they are distinct.
	 */
	private AlarmManager mAlarmManager = null;
	private PendingIntent mWakeIntent;
	private PendingIntent mWakeIntent2;

	/**
	 * Alarm delays in milliseconds, set by registerForBroadcasts.
	 */
	private int dura1;
	private int dura2;
	private PowerManager.WakeLock wlQQCore = null;

	/**
	 * Forwards to the service, so setService must have supplied a non-null service first.
	 */
	public void setUnreadMsgBuddy(Vector unReadedMsgBuddy) {
		svr.setUnreadMsgBuddy(unReadedMsgBuddy);
	}

	/**
	 * Clearing preContext makes the next showVerifyDialog build a new dialog even if the same
	 * context comes back.
	 */
	public void setCurContext(Context context) {
		this.context = context;
		preContext = null;
	}

	@Override
	public Context getCurContext() {
		return context;
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		return context.openOrCreateDatabase(name, mode, factory);
	}

	public void sendBroadcast(Intent intent) {
		context.sendBroadcast(intent);
	}

	/**
	 * Caches the connectivity service on first use; returns null while no context is set, and the
	 * active network itself may also be null.
	 */
	public NetworkInfo getNetWorkInfo() {
		if (conMgr == null) {
			if (context == null) {
				return null;
			} else {
				conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			} 
		}
		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		return networkInfo;
	}

	/**
	 * Returns an empty string without querying while no context is set.
	 */
	public String getApnType() {
		return context == null ? "" : PkgTools.getApnType(context);
	}

	/**
	 * Order matters: the core is created with this object as its UI callback, resources come from
	 * the core's context, settings are read through the core, and the receiver needs the context
	 * set by setCurContext.
	 */
	public void init() {
		if (!inited) {
			if (core == null) {
				core = QQManager.initQQ(this);
			}
			ResProvider.createInstance(QQ.getContext().getResources());
			RestoreManager.getInstance().init();
			loadSetting();
			inited = true;
			registerForBroadcasts();
		}
	}

	/**
	 * Reads client settings 8 and 9 as booleans and writes them back through the setters, which
	 * store 0 for true and 1 for false.
	 */
	private void loadSetting() {
		setOrientation(core.getClientSettingsBoolean(8));
		setTouchVibrate(core.getClientSettingsBoolean(9));
	}

	/**
	 * Reuses one static toast and only updates its text and duration; the first call needs the
	 * singleton's context to be set.
	 */
	public static void showTipsMSG(String msg) {
		if (toast != null) {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_LONG);
		} else {
			toast = Toast.makeText(ins.context.getApplicationContext(), msg, Toast.LENGTH_LONG);
		}
		toast.show();
	}

	/**
	 * Dropping the reference makes the next showTipsMSG create a new toast instead of reusing the
	 * cancelled one.
	 */
	public static void dismissTipsMSG() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	/**
	 * Shows a failure toast for the given string resource with a 2000 ms duration.
	 */
	public static void showFailTipsMSG(int msgID) {
		QqToast.makeFailText(ins.context, msgID, 2000).show();
	}

	/**
	 * initForgroundMethod is called as soon as the service is stored, before doGotoBackground can
	 * call startForegroundCompat on it; passing null makes doGotoBackground fall back to a plain
	 * notify.
	 */
	public static void setService(QQService_2 service) {
		ins.svr = service;
		if (service != null) {
			service.initForgroundMethod();
		}
	}

	public static QQService_2 service() {
		return ins.svr;
	}

	/**
	 * Each call makes new wrappers, so handlers bound to the earlier wrappers are no longer
	 * attached.
	 */
	public void delayLoad() {
		basicHandler = new BasicUIHandler();
		groupHandler = new GroupUIHandler();
		smsHandler = new SmsEventHandler();
	}

	/**
	 * Resets inited before calling init so initialisation runs again whenever the core is missing,
	 * even if it ran earlier.
	 */
	public static QQ core() {
		if (getInstance().core == null) {
			ins.inited = false;
			ins.init();
		}
		return ins.core;
	}

	/**
	 * Needs basicHandler to exist, which delayLoad or bindHandler provides.
	 */
	public static void bindBasicHandler(Handler h) {
		ins.basicHandler.bindHandler(h);
	}

	public static void bindGroupHandler(Handler h) {
		ins.groupHandler.bindHandler(h);
	}

	public static void bindSmsHandler(Handler h) {
		ins.smsHandler.bindHandler(h);
	}

	public static void processCommomHandler(Message msg, Context context) {

	}

	private MediaPlayer	mp;
	private boolean amIsPlaying;
	private Vibrator mVibrator;
	/**
	 * Durations in milliseconds, alternating off and on, 800 ms in total; playMedia passes repeat
	 * index -1 so the pattern plays once.
	 */
	long[] pattern = { 100, 200, 200, 200, 100 };   // OFF/ON/OFF/ON...
	
	/**
	 * Vibration is handled first and does not depend on the sound checks. Sound plays only when
	 * the quiet hint is off, no sound is already playing and the ringer is not silent. A delayed
	 * message releases the player after 1.5 s even if playback has not finished, and any exception
	 * is swallowed.
	 */
	public void playMedia(int type) {
		try {
			if (mVibrator == null) {
				mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			}
			if (core.getSelfVibrateHint()) {

				mVibrator.vibrate(pattern, -1);
			} else {
				mVibrator.cancel();
			}
			AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Silent ringer mode suppresses the sound but not the vibration decided above.
			boolean statusFlag = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT ? true : false;
			if (core.getSelfQuietHint() || amIsPlaying || statusFlag)
				return;
			// Set before the player is created, so calls made during playback return at the check
			// above instead of overlapping.
			amIsPlaying = true;
			switch (type) {
				case AUDIO_MSG:
					mp = MediaPlayer.create(context, R.raw.msg);
					break;
				case AUDIO_GLOBAL:
					mp = MediaPlayer.create(context, R.raw.global);
					break;
			}
			// On natural completion the player is released and the pending delayed release is
			// removed, so the player is not released twice.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					amIsPlaying = false;
					playMeidaHandle.removeMessages(0);
				}
			});
			mp.start();
			// Caps playback at 1500 ms; handleMessage then releases the player and clears the
			// playing flag.
			playMeidaHandle.sendEmptyMessageDelayed(0, 1500);
		} catch (Exception e) {
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs UICore, so that
	 * thread needs a Looper.
	 */
	private Handler	playMeidaHandle	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mp.release();
			amIsPlaying = false;
		}
	};

	private Handler	currentHandler	= null;

	/**
	 * Ensures the singleton and its wrappers exist, records h as the current handler, binds it to
	 * all three wrappers, then sends it an empty message with what = 65.
	 */
	public static void bindHandler(Handler h) {
		if (ins == null) {
			ins = new UICore();
			ins.delayLoad();
		} else if ((ins.basicHandler == null) || (ins.groupHandler == null) || (ins.smsHandler == null)) {
			ins.delayLoad();
		}
		ins.setCurrentHandler(h);
		ins.basicHandler.bindHandler(h);
		ins.groupHandler.bindHandler(h);
		ins.smsHandler.bindHandler(h);
		if (h != null) {
			h.sendEmptyMessage(65);
		}
	}

	/**
	 * Stores the caller's Vector reference, so later changes made by the caller are visible here.
	 */
	public void setVector(Vector memberList) {
		tempData = memberList;
	}

	public void setGroupVector(Vector memberList) {
		groupTempData = memberList;
	}

	public void setNewLogin(boolean aIsNewLogin) {
		mIsNewLogin = aIsNewLogin;
	}

	public boolean getNewLogin() {
		return mIsNewLogin;
	}

	Toast	servMsg	= null;
	
	/**
	 * Builds a new custom toast with the rich layout and default icon on every call, replacing
	 * servMsg; it needs an Activity for its layout inflater.
	 */
	public void showCommonSrvMsg(String aMsgBody, Activity context) {

		servMsg = new Toast(context);
		View view = context.getLayoutInflater().inflate(R.layout.richtoast, null);
		TextView tv = (TextView) view.findViewById(R.id.message);
		tv.setText(aMsgBody);
		ImageView iv = (ImageView) view.findViewById(R.id.icon);
		iv.setImageResource(R.drawable.qq_dialog_default_icon);
		servMsg.setView(view);
		servMsg.setDuration(Toast.LENGTH_LONG);
		servMsg.show();
	}

	public void BackChatWindow() {
		mBackgroundSemo++;
	}

	/**
	 * Does nothing without a context; the background flag is set before the notification is built
	 * and before the restore manager is told.
	 */
	public void goToBackground(Activity mActivity, boolean isTick) {
		if (context != null) {
			mIsBackground = true;
			doGotoBackground(mActivity, isTick);
			RestoreManager.getInstance().gotoBackgroud();
		}
	}

	/**
	 * Shows only the clock time for a timestamp from today and only the date otherwise, both in
	 * the device's formats.
	 */
	private CharSequence getCurrentTime() {
		long when = System.currentTimeMillis();
		boolean isToday = DateUtils.isToday(when);
		Date date = new Date(when);
		return isToday ? DateFormat.getTimeFormat(context).format(date) : DateFormat.getDateFormat(context).format(date);
	}

	/**
	 * Returns -1 for any code other than 0, 10, 20, 30 and 40; doGotoBackground then skips the
	 * status image and uses the re-open intent.
	 */
	private int getStatusRes(short status) {
		int statusResId = -1;
		switch (status) {
		case 0:
		case 10:
			statusResId = R.drawable.status_online;
			break;
		case 20:
			statusResId = R.drawable.status_offline;
			break;
		case 30:
			statusResId = R.drawable.status_away;
			break;
		case 40:
			statusResId = R.drawable.status_invisible;
			break;
		default:
			break;
		}

		return statusResId;

	}

	/**
	 * Unlike getStatusRes, an unknown code falls back to the offline icon rather than -1.
	 */
	private int getStatusIcon(short status) {
		int icon = R.drawable.icon_offline;
		switch (status) {
		case 0:
		case 10:
			icon = R.drawable.icon_online;
			break;
		case 20:
			icon = R.drawable.icon_offline;
			break;
		case 30:
			icon = R.drawable.icon_away;
			break;
		case 40:
			icon = R.drawable.icon_invisiable;
			break;
		default:
			break;
		}
		return icon;
	}

	/**
	 * Returns an empty label for an unknown code; 0 and 10 share the same label.
	 */
	private String getStatusInfo(short status) {
		String info = "";
		switch (status) {
		case 0:
		case 10:
			info = "在线";
			break;
		case 20:
			info = "离线";
			break;
		case 30:
			info = "离开";
			break;
		case 40:
			info = "隐身";
			break;
		default:
			break;
		}
		return info;
	}

	/**
	 * The login-process screen counts as not logged in only until isLogined has been set.
	 */
	private boolean isUnloginStatus(Activity mActivity) {
		return (mActivity instanceof LoginActivity || mActivity instanceof HelpActivity ||
				(mActivity instanceof LoginProcessActivity && !isLogined));
	}

	/**
	 * Builds the ongoing status notification. The icon, face and text come either from the
	 * not-logged-in case or from the core's own state. For a logged-in user it also sends a widget
	 * update broadcast. Through the service it becomes a foreground notification; without one it
	 * is posted directly.
	 */
	private void doGotoBackground(Activity mActivity, boolean isTick) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String tickStr = null;
		if (isTick) {
			tickStr = "Mobile QQ正在运行";
		}
		int iconId;
		if (isUnloginStatus(mActivity)) {
			iconId = R.drawable.icon_unlogin;
		} else {
			iconId = getStatusIcon(core().getSelfOnlineState());
		}
		Notification notif = new Notification(iconId, tickStr, System.currentTimeMillis());
		// Computed in both cases; while not logged in it does not set the image, but it still
		// chooses the intent below.
		int statusResId = getStatusRes(core().getSelfOnlineState());
		notif.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_app_running);
		if (!isUnloginStatus(mActivity) && statusResId != -1) {
			notif.contentView.setImageViewResource(R.id.status_icon, statusResId);
		}
		Bitmap faceImg;
		String selfName;
		String selfStatus;
		if (isUnloginStatus(mActivity)) {
			faceImg = ResProvider.getHeadById(0, false, -1L);
			selfName = "";
			selfStatus = " 未登录";
		}
		else {
			// The face index is derived from the core's face value, for example 7 / 3 + 1 = 3 by
			// integer division.
			faceImg = ResProvider.getHeadById((core().getSelfFace() / 3 + 1), true, QQ.getSelfUin());
			String fullName = core.getSelfName();
			// Example: a 10-character name keeps its first 8 characters and gains "...", then is
			// wrapped in parentheses.
			if (fullName.length() > MSG_TITLE_BAR_DISPLAY_NAME_MAX_SIZE) {
				fullName = fullName.substring(0, MSG_TITLE_BAR_DISPLAY_NAME_MAX_SIZE) + "...";
			}
			selfName = "(" + fullName + ")";
			selfStatus = getStatusInfo(core().getSelfOnlineState());
			Intent widgetIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			widgetIntent.setClassName("com.tencent.q1", "com.tencent.q1.WidgetProvider");
			// The extra is stored as a long, so the widget provider must read it as a long.
			widgetIntent.putExtra("widget", 40L);
			sendBroadcast(widgetIntent);
		}
		// An ongoing notification cannot be swiped away and stays until doCancelInBackground
		// cancels it.
		notif.flags |= Notification.FLAG_ONGOING_EVENT;
		notif.contentView.setImageViewBitmap(R.id.face, faceImg);
		notif.contentView.setTextViewText(R.id.message, "Mobile QQ " + selfName);
		notif.contentView.setTextViewText(R.id.status_info, selfStatus);
		notif.contentView.setTextViewText(R.id.time, getCurrentTime());
		Intent intent0 = new Intent(mActivity, mActivity.getClass());
		// With an unknown state the same activity class is reopened with CLEAR_TOP; otherwise a
		// launcher-style intent brings the existing task forward.
		if (statusResId == -1) {
			intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent0.setAction(Intent.ACTION_MAIN);
			intent0.addCategory(Intent.CATEGORY_LAUNCHER);
			intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent0.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		// With flags 0, an already existing matching PendingIntent is returned as it is rather
		// than updated.
		PendingIntent contentIntent = PendingIntent.getActivity(mActivity, 0, intent0, 0);
		notif.contentIntent = contentIntent;
		// Both paths use R.drawable.icon as the id, which is the id doCancelInBackground passes to
		// stopForegroundCompat.
		if (svr != null) {
			svr.startForegroundCompat(nm, R.drawable.icon, notif);
		} else {
			nm.notify(R.drawable.icon, notif);
		}
	}

	/**
	 * Resets the unread counter and the background flag before clearing, so later messages start a
	 * new count.
	 */
	public void cancelInBackground() {
		if (context != null) {
			mBackgroundMsgCount = 0;
			mIsBackground = false;
			doCancelInBackground();
		}
	}

	/**
	 * Clears the last background sender, stops the foreground state and cancels every notification
	 * of the app, including unread ones. Each step has its own try so a failure in one does not
	 * block the other.
	 */
	private void doCancelInBackground() {
		if (context != null) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			uidFromBackground = 0;
			typeFromBackground = 0;
			try {
				if (UICore.getInstance().service() != null) 
					UICore.getInstance().service().stopForegroundCompat(manager, R.drawable.icon);
			} catch (Exception e) {

			}
			try {
				manager.cancelAll();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Id and record type of the buddy behind the latest background notification; both return to 0
	 * when notifications are cleared.
	 */
	public long uidFromBackground = 0;
	public int typeFromBackground = 0;
	/**
	 * Each buddy message raises the counter and replaces the single unread notification with the
	 * same id. The intent opens the chat with this buddy, and FLAG_UPDATE_CURRENT replaces the
	 * extras of the existing pending intent, so a tap opens the latest sender.
	 */
	public void onReceiveMsgInBackground(BuddyRecord buddy, MsgRecord msgRecord) {
		RestoreManager.getInstance().updateRecord(msgRecord);
		mBackgroundMsgCount++;
		Intent i = new Intent(context, ChatWindowsActivity.class);
		i.putExtra("id", buddy.getUin());
		i.putExtra("type", (int) buddy.getRecordType());
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		typeFromBackground = buddy.getRecordType();
		uidFromBackground = buddy.getUin();
		String msgbody;
		// A message with a picture parameter shows a fixed label instead of converted text.
		if (msgRecord.olPicParam == null || msgRecord.olPicParam.length() == 0) {
			msgbody = EmoWindow.msg2EmoCode(msgRecord.getMsgBody());
		} else {
			msgbody = "图片";
		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon_unread_msg, new StringBuilder(String.valueOf(buddy.getName()))
				.append(":").append(msgbody).toString(), System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Green light, on for 1000 ms and off for 300 ms; FLAG_NO_CLEAR keeps the notification
		// until it is cancelled in code.
		notification.ledARGB = 0xFF00FF00;
		notification.ledOffMS = 300;
		notification.ledOnMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_NO_CLEAR;
		// The first "X" in the prompt string is replaced by the count, for example the third
		// message puts 3 in its place.
		notification.setLatestEventInfo(context,
				context.getText(R.string.unread_msg_prompt).toString().replaceFirst("X", String.valueOf(mBackgroundMsgCount)),
				new StringBuilder(String.valueOf(buddy.getNickname())).append(":").append(msgbody).toString(), contentIntent);
		nm.notify(R.drawable.icon_unread_msg, notification);
	}

	/**
	 * Posts only while no buddy message has been counted; group messages do not raise the counter,
	 * so each one replaces the notification while the count stays 0. It shares its id with the
	 * buddy notification, so a later buddy message replaces it.
	 */
	public void onReceiveMsgInBackground(QGroupInfoRecord group, MsgRecord aMsg) {
		RestoreManager.getInstance().updateRecord(aMsg);
		if (mBackgroundMsgCount == 0) {
			Intent intent = new Intent(context, ChatWindowsActivity.class);
			intent.putExtra("type", (int) group.getRecordType());
			intent.putExtra("id", group.getGroupCode());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Notification notification = new Notification(R.drawable.icon_unread_msg, new StringBuilder(String.valueOf(group.getName()))
					.append(":").append(EmoWindow.msg2EmoCode(aMsg.getMsgBody())).toString(), System.currentTimeMillis());
			notification.ledARGB = 0xFF00FF00;
			notification.ledOffMS = 300;
			notification.ledOnMS = 1000;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_NO_CLEAR;
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notification.setLatestEventInfo(context, group.getName(), context.getText(R.string.unread_group_msg_prompt), contentIntent);
			manager.notify(R.drawable.icon_unread_msg, notification);
		}
	}

	/**
	 * Uses its own icon and id, so it coexists with the chat notifications; both branches build
	 * the same intent to the main screen, and the content text is empty.
	 */
	public void onReceiveMsgInBackground(MsgRecord msg) {
		RestoreManager.getInstance().updateRecord(msg);

		Notification notification = new Notification(R.drawable.icon_unread_system_msg, msg.getSenderName(), System
				.currentTimeMillis());
		Intent intent;
		String contentText = "";
		if (context != null && context instanceof Activity) {
			intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, "系统消息", contentText, contentIntent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(R.drawable.icon_unread_system_msg, notification);
	}

	/**
	 * Copies the five login options into the intent in fixed index order.
	 */
	public void fillAutologinData(Intent intent) {
		intent.putExtra("savepwdIsChecked", loginOption[0]);
		intent.putExtra("invisibleIsChecked", loginOption[1]);
		intent.putExtra("quiteIsChecked", loginOption[2]);
		intent.putExtra("receivegroupmsgIsChecked", loginOption[3]);
		intent.putExtra("openvibraIsChecked", loginOption[4]);
	}

	/**
	 * Starts the login-process screen with the retry flag unless that screen is already current.
	 */
	public void returnToLoginProcess() {
		if (mCurActivity != Login_Process_Activity) {
			Intent intent = new Intent(context, LoginProcessActivity.class);
			intent.putExtra("retry", true);
			context.startActivity(intent);
		}
	}

	/**
	 * Acts only after login. In background it clears notifications, posts an ongoing error
	 * notification that opens the login screen and records the error for later. In foreground it
	 * opens the login screen with the error, unless the login-process screen is current. The
	 * background path casts the context to Activity.
	 */
	public void returnToLoginByQQError(String errorMsg) {
		if(isLogined) {
			if (mIsBackground) {
				doCancelInBackground();
				NotificationManager nm = (NotificationManager) ((Activity) context)
				.getSystemService(Context.NOTIFICATION_SERVICE);
				CharSequence from = "Mobile QQ";
				CharSequence message = errorMsg;
				Notification notif = new Notification(R.drawable.icon_unlogin, null, System.currentTimeMillis());
				Intent intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notif.flags |= Notification.FLAG_ONGOING_EVENT; 
				notif.setLatestEventInfo((Activity) context, from, message, contentIntent);
				nm.notify(R.drawable.icon, notif);
				OffLineExitQq = true;
				OffLineErroMsg = errorMsg;
			} else if (mCurActivity != Login_Process_Activity) {
				Intent intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("errorMsg", errorMsg);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Also removes a pending delayed media release.
	 */
	public void close() {
		doCancelInBackground();
		playMeidaHandle.removeMessages(0);
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestUin(long requestUin) {
		this.requestUin = requestUin;
	}

	public long getRequestUin() {
		return requestUin;
	}

	public void setRequestChat(boolean isRequestChat) {
		this.isRequestChat = isRequestChat;
	}

	public boolean isRequestChat() {
		return isRequestChat;
	}

	/**
	 * Closes notifications and chat headers first. When offline it releases the service and
	 * returns to the login screen at once; otherwise it first changes the status to 20, which
	 * getStatusRes maps to offline, and does the same in the callback. The context must be an
	 * Activity.
	 */
	public void switchAccout() {
		UICore.getInstance().close();
		if (UICore.getInstance().mChatHeaderHandle != null)
			UICore.getInstance().mChatHeaderHandle.closeAll();
		if (!OffLineModeController.instance().isOnLine()) {
			OffLineModeController.instance().releaseService();
			Intent intentSwitch = new Intent(context, LoginActivity.class);
			intentSwitch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			context.startActivity(intentSwitch);
			((Activity) context).finish();
		} else {
			OffLineModeController.instance().setLoginInfo(context, basicHandler.handler);
			OffLineModeController.instance().changeStatus((short) 20, false, new StatusChangeListener() {
				@Override
				public void onStatusChange() {
					OffLineModeController.instance().releaseService();
					Intent intentSwitch = new Intent(context, LoginActivity.class);
					intentSwitch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intentSwitch);
					((Activity)context).finish();
					
				}
			});
		}	
	}
	
	/**
	 * When offline it exits at once. When online it asks for confirmation, and the OK handler
	 * checks the online state again because it can change while the dialog is open. The context
	 * must be an Activity.
	 */
	public void exitApp() {
		if (!OffLineModeController.instance().isOnLine()) {
			UICore.getInstance().close();
			OffLineModeController.instance().destroyController();
			((Activity) context).finish();
			UICore.getInstance().setUIIsExitQq(true);
		} else {
			QqDialog logoutDialog = new QqDialog(context, R.string.confirm_logout_title,
					2, ((Activity) context).getResources().getText(R.string.confirm_logout_second).toString(),
					((Activity) context).getResources().getText(R.string.yes).toString(), 
					((Activity) context).getResources().getText(R.string.no).toString());
			logoutDialog.show();
			logoutDialog.setOkListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hapticFeedback(v);
					UICore.getInstance().close();
					if (OffLineModeController.instance().isOnLine()) {
						UICore.getInstance().setUIIsExitQq(true);
						OffLineModeController.instance().setLoginInfo(context, basicHandler.handler);
						OffLineModeController.instance().changeStatus((short) 20, false, new StatusChangeListener() {
							@Override
							public void onStatusChange() {
								OffLineModeController.instance().destroyController();
								((Activity) context).finish();
							}
						});
					} else {
						OffLineModeController.instance().destroyController();
						((Activity) context).finish();
						UICore.getInstance().setUIIsExitQq(true);
					}
				}
			});
		}
	}

	/**
	 * Context the current verification dialog was built for; showVerifyDialog rebuilds the dialog
	 * when it differs.
	 */
	private Context	preContext;
	private QqDialog toVerifyDialog;
	private QqDialog verifyErrDialog;
	private QqDialog veriffyTimeoutDialog;
	private QqDialog frontVerifyDialog;
	/**
	 * State of the verification flow: NONE before a code is shown, EDIT while the user can enter
	 * one, SEND after OK until the server answers.
	 */
	private static final int VERIFY_STATUS_NONE = 0;
	private static final int VERIFY_STATUS_EDIT = 1;
	private static final int VERIFY_STATUS_SEND = 2;
	public static byte verifyState = VERIFY_STATUS_NONE;

	/**
	 * Stops the login; on the login-process screen it returns to the login screen and finishes,
	 * otherwise the offline controller cancels the login.
	 */
	private void cancelVerfyDialog() {
		core().stopLogin();
		((Activity)context).getIntent().getExtras();
		if((Activity)context instanceof LoginProcessActivity) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			((Activity) context).finish();
		} else {
			OffLineModeController.instance().cancelLogin();
		}
	}

	/**
	 * Dismisses and forgets the dialog, so the next showVerifyDialog builds a new one.
	 */
	public void destroyVerifyDialog() {
		if(toVerifyDialog != null) {
			toVerifyDialog.dismiss();
			toVerifyDialog = null;
		}
	}

	/**
	 * Animates the progress drawable's level by 500 every 100 ms and wraps past 10000, for example
	 * 9800 becomes 10300 and then 300. The level persists between runs, and ticking stops once the
	 * dialog is no longer showing.
	 */
	private static class VerifyProgressHandle extends Handler {
		private QqDialog mDialog = null;
		private static final float MAX_LEVEL = 10000.0f;
		private int level = 0;
		public VerifyProgressHandle(QqDialog dlg) {
			this.mDialog = dlg;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Removing pending ticks first keeps at most one 100 ms tick queued when ticks are
			// started while one is waiting.
			removeMessages(0);
			if(mDialog != null) {
				level += 500;
				if(level > MAX_LEVEL) {
					level -= MAX_LEVEL;
				}
				if(mDialog.isShowing()) {
					mDialog.findViewById(R.id.progress_icon).getBackground().setLevel(level);
					sendEmptyMessageDelayed(0, 100);
				}
			}
		}

	} 

	/**
	 * Reuses the dialog for the same context and re-attaches every listener on each call. Input is
	 * limited to 16 characters. OK sends the code and continues the login; Cancel abandons it;
	 * "change image" requests a new code and shows the spinner. The image is scaled, shown, and
	 * the login paused.
	 */
	public void showVerifyDialog(final Message msg) {
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(16);
		if (context != preContext || toVerifyDialog == null) {	
			preContext = context;
			toVerifyDialog = new QqDialog(context, R.layout.login_verify_code_view, R.id.login_verify_edittext);
		}
		EditText et = (EditText) toVerifyDialog.findViewById(R.id.login_verify_edittext);
		et.setFilters(filters);
		toVerifyDialog.setTitle(R.string.sVerifyTitle);

		// set ok button 
		toVerifyDialog.findViewById(R.id.login_verify_ok_btn).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				hapticFeedback(v);
				EditText et = (EditText) toVerifyDialog.findViewById(R.id.login_verify_edittext);
				// The code is sent with sub-command 2, the same value the change-image request
				// uses with an empty code.
				core().sendValidateCode((byte) 2, et.getText().toString());
				toVerifyDialog.dismiss();
				// The state becomes SEND so the next server reply is read as the answer to this
				// code.
				verifyState = VERIFY_STATUS_SEND;
				core().loginContinue();
			}
		});

		// set cancel button
		Button cancelBtn = (Button) toVerifyDialog.findViewById(R.id.login_verify_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hapticFeedback(v);
				cancelVerfyDialog();
				toVerifyDialog.dismiss();
				verifyState = VERIFY_STATUS_NONE;
				core().loginPause();
			}
		});
		toVerifyDialog.setBackEquivalentBtn(cancelBtn);

		// set reload button
		TextView tv = (TextView) toVerifyDialog.findViewById(R.id.ChangeImageView);
		String tvStr = "<u>" + this.context.getResources().getString(R.string.change_image) + "</u>";
		tv.setText(Html.fromHtml(tvStr));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty code asks for a new image; the image and link are hidden and the
				// spinner runs until the next showVerifyDialog hides it again.
				core().sendValidateCode((byte) 2, "");
				((TextView) toVerifyDialog.findViewById(R.id.ChangeImageView)).setText("");
				((ImageView) toVerifyDialog.findViewById(R.id.login_verify_img)).setVisibility(View.INVISIBLE);
				ImageView progressView = ((ImageView) toVerifyDialog.findViewById(R.id.progress_icon));
				progressView.setVisibility(View.VISIBLE);
				if(progressHandle == null) {
					progressHandle = new VerifyProgressHandle(toVerifyDialog);
				}
				progressHandle.sendEmptyMessage(0);
				core().loginPause();
			}
		});

		// set icon
		ImageView iv = (ImageView) toVerifyDialog.findViewById(R.id.login_verify_img);
		iv.setVisibility(View.VISIBLE);
		ImageView progressView = (ImageView) toVerifyDialog.findViewById(R.id.progress_icon);
		progressView.setVisibility(View.INVISIBLE);

		final byte[] bmpdata = msg.getData().getByteArray("picData");
		if (bmpdata != null) {
			Bitmap verifyImg = BitmapFactory.decodeByteArray(bmpdata, 0, bmpdata.length);
			float density = context.getResources().getDisplayMetrics().density;
			// Example: at density 2.0 the image becomes 266 x 106 pixels, since 400 * 2 / 3 =
			// 266.67 and 160 * 2 / 3 = 106.67 are truncated.
			int newWidth = (int) (400 * density / 3);
			int newHeight = (int) (160 * density / 3);
			Bitmap scaledImg = Bitmap.createScaledBitmap(verifyImg, newWidth, newHeight, false);
			// The decoded original is recycled once the scaled copy exists, so only the scaled
			// bitmap is kept.
			verifyImg.recycle();
			iv.setImageBitmap(scaledImg);
			// With an image present the state resets to NONE; callers that want EDIT set it after
			// this call, as HandleVerfydialog's NONE case and the retry button do.
			verifyState = VERIFY_STATUS_NONE;
		} 

		toVerifyDialog.show();
		core().loginPause();
	}

	/**
	 * Closes the entry and error dialogs, then shows a one-button timeout dialog whose OK cancels
	 * the login.
	 */
	private void showVerifyTimeoutDialog() {
		if(toVerifyDialog != null) {
			toVerifyDialog.dismiss();
		}
		if(verifyErrDialog != null) {
			verifyErrDialog.dismiss();
		}
		veriffyTimeoutDialog = new QqDialog(context, R.string.error, 1,
				context.getResources().getString(R.string.vertify_timeout),
				context.getResources().getString(R.string.ok), null);
		veriffyTimeoutDialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelVerfyDialog();
				veriffyTimeoutDialog.dismiss();
			}
		});
		veriffyTimeoutDialog.show();
	}

	/**
	 * Pauses the login while shown. Retry reopens the entry dialog with the same message and so
	 * the same image bytes; quit cancels the login.
	 */
	public void showVerifyErrDialog(final Message msg) {
		verifyErrDialog = new QqDialog(context, R.layout.login_verify_code_err_view);
		verifyErrDialog.setType(1);
		verifyErrDialog.setTitle(R.string.input_err_tip_title);
		verifyErrDialog.show();
		core().loginPause();
		View retryBtn = verifyErrDialog.findViewById(R.id.login_verify_err_retrybtn);
		Button quitBtn = (Button) verifyErrDialog.findViewById(R.id.login_verify_err_quitbtn);
		retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hapticFeedback(v);
				verifyErrDialog.dismiss();
				showVerifyDialog(msg);
				verifyState = VERIFY_STATUS_EDIT;
			}
		});

		quitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hapticFeedback(v);
				verifyErrDialog.dismiss();
				cancelVerfyDialog();
				verifyState = VERIFY_STATUS_NONE;
				core().loginPause();
			}
		});
		verifyErrDialog.setBackEquivalentBtn(quitBtn);
	}

	/**
	 * Missing bundle keys read as 0, so only a message carrying -1 in both fields is treated as a
	 * timeout.
	 */
	public void HandleVerfydialog(Message msg) {
		byte cmd = msg.getData().getByte("cSubCmd");
		byte result = msg.getData().getByte("cResult");
		//if cmd == -1 && result == -1 then the old vcode timed out
		//else a new vcode arrived
		if(cmd == -1 && result == -1) {
			showVerifyTimeoutDialog();
		} else {
			switch(verifyState) {
			case VERIFY_STATUS_NONE:
				showVerifyDialog(msg);
				verifyState = VERIFY_STATUS_EDIT;
				break;
			case VERIFY_STATUS_EDIT:
				showVerifyDialog(msg);
				break;
			case VERIFY_STATUS_SEND:
				// Only result 1 shows the error dialog; any other reply while in SEND just returns
				// to EDIT without a dialog.
				if(result == 1) {
					showVerifyErrDialog(msg);
				}
				verifyState = VERIFY_STATUS_EDIT;
				break;
			default:
				break;
			}
		}
	}

	public void dismissDlg() {
	}

	/**
	 * Returns 0, -1 when external storage is missing, or -2 when the folder cannot be made.
	 * filePath is concatenated directly, so it must end with a separator. When the file already
	 * exists, fileName is changed in place, and fileClass must occur in it.
	 */
	public static int JustOnExistFileAndAddSuffix(String filePath, StringBuffer fileName, String fileClass) {
		File wfileDir = new File(filePath);
		File wfile = new File(filePath + fileName.toString());
		File sdcardFile = new File(Environment.getExternalStorageDirectory().getPath());
		int ret = 0;
		if (!sdcardFile.exists())
			ret = -1;// 读取不到存储卡
		else {
			// 判断文件夹是否有存在，没有就新建
			if ((!wfileDir.exists() && !wfileDir.mkdirs()))
				ret = -2;// 新建文件夹失败

			// 文件已存在 文件名重命名
			if (wfileDir.exists() && wfile.exists()) {
				// A copy suffix is inserted before the first occurrence of fileClass, and the
				// number inside that suffix is then raised until the name is free. For
				// example, "a.txt" becomes "a(0).txt", then "a(1).txt". The first check is on
				// "a(0).txt" only after one increment, so numbering effectively starts at 1.
				int suffixStart = fileName.indexOf(fileClass);
				fileName.insert(suffixStart, "(0)");
				while (wfile.exists()) {
					// The suffix is located from the position where it was inserted, so
					// parentheses earlier in the name are not parsed.
					int suffixStart1 = suffixStart + 1;
					// Example: "a(9).txt" has its inner number at index 2, so it becomes
					// "a(10).txt" and the next search still finds the new closing parenthesis.
					int suffixEnd = fileName.indexOf(")", suffixStart1);
					int suffixInt = Integer.parseInt(fileName.substring(suffixStart1, suffixEnd));
					String suffixStr = String.valueOf(suffixInt + 1);
					fileName.replace(suffixStart1, suffixEnd, suffixStr);
					wfile = new File(filePath + fileName);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns 0, -1 with no external storage, -2 when the folder cannot be made, -3 when the file
	 * cannot be created, or -4 when writing fails. The file is overwritten, never appended to, and
	 * receives three fixed bytes followed by the content plus CRLF in UTF-8.
	 */
	public static int WriteFile(String filePath, StringBuffer fileName, String content) {
		File wfileDir = new File(filePath);
		File sdcardFile = new File(Environment.getExternalStorageDirectory().getPath());
		File wfile = new File(filePath + fileName.toString());
		int ret = 0;
		try {
			if (!sdcardFile.exists())
				ret = -1;// 读取不到存储卡
			else {
				// 判断文件夹是否有存在，没有就新建
				if ((!wfileDir.exists() && !wfileDir.mkdirs()))
					ret = -2;// 新建文件夹失败

				if (wfileDir.exists()) {
					if (!wfile.exists())
						try {
							wfile.createNewFile();
						} catch (IOException e) {
							// ret keeps -3 unless the write below also fails and sets -4.
							ret = -3;// 新建文件失败
						}
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(wfile, false);
						content += "\r\n";
						// These three fixed bytes are written before the content on every write.
						byte[] format = {(byte) 0xef, (byte) 0xbb,  
	                             (byte) 0xbf };   
						if (out != null) {
							out.write(format);
							out.write(content.getBytes("UTF-8"));
							out.flush();
							out.close();
						}
					} catch (IOException e) {
						ret = -4;// 写入文件失败
					} catch (Exception e) {
						return ret;
					}
				}
			}
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Maps 10, 40, 30 and 20 to indexes 0 to 3 of the status string array; any other code,
	 * including 0, gives an empty string.
	 */
	public String getOnlineStateStr(short state) {
		String statusText = "";
		if (state == 10)
			statusText = context.getResources().getStringArray(R.array.status_strs)[0];
		else if (state == 40)
			statusText = context.getResources().getStringArray(R.array.status_strs)[1];
		else if (state == 30)
			statusText = context.getResources().getStringArray(R.array.status_strs)[2];
		else if (state == 20)
			statusText = context.getResources().getStringArray(R.array.status_strs)[3];
		return statusText;
	}

	public String getSelfOnlineStateStr() {
		return getOnlineStateStr(core().getSelfOnlineState());
	}

	/**
	 * Vibrates for 20 ms only when client setting 9 reads as enabled.
	 */
	public static void hapticFeedback(View v) {
		if (getInstance().isTouchVibrate()) {
			((Vibrator)getInstance().context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
		}
	}

	public static QQ getCore() {
		return UICore.core();
	}

	/**
	 * Does not initialise anything, so it returns null while no core exists.
	 */
	public static QQ getCoreForWidget() {
		return ins.core;
	}

	/**
	 * Goes through core(), which rebuilds the core before destroying it when the core is missing.
	 */
	public void ExitQQ() {
		UICore.core().destroy();
	}

	@Override
	public void onDestroyApp() {}
	@Override
	public void schedule(TimerTask task, long firetime, boolean wait) {}
	@Override
	public void onNextCmd() {}
	@Override
	public void back() {}
	@Override
	public void openIM() {}
	@Override
	public void openQzone() {}
	/** Opens the social tab of the main screen. */
	@Override
	public void openMyQzone(String url) {
		// Has no effect when no main activity instance exists.
		if (MainActivity.getInstance() != null)
			MainActivity.getInstance().getTabChangleHandler().sendEmptyMessage(MainActivity.TOQZONE);
	}
	@Override
	public void openContent() {}
	@Override
	public void openStartPage() {}
	@Override
	public void openChatRoom() {}
	/** Opens the page in the browser tab, with the own number in place of ||QQNO||. */
	@Override
	public void respWAP(String dest, int browserType, boolean jumpFlag) {
		gotoWeb(PkgTools.replace(dest, "||QQNO||", getUin()), context);
	}
	@Override
	public void respIVR(String dest) {}
	@Override
	public void respHTTP(String des) {}
	@Override
	public void respSMS(String des, String sms) {
		// The own number replaces the ||QQNO|| marker in the message text before sending to des.
		new SMSSender(null).send(des, PkgTools.replace(sms, "||QQNO||", getUin()), 0);
	}
	
	/**
	 * Shows a form as one of the app's dialogs: its first command on OK, a second one on Cancel;
	 * the chosen command goes back to the form's listener.
	 */
	@Override
	public void setCurrent(ConfigDialog d, boolean popup) {
		// Dialogs that are not a Form are ignored. Building happens on the main looper, so this
		// can be called from any thread. The form must have at least one command.
		if (d instanceof Form) {
			final Form form = (Form) d;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					final Command[] cmds = form.getCommands();
					QqDialog dialog = new QqDialog(context, R.string.app_name, 0, form.getContent(),
							cmds[0].toString(), cmds.length > 1 ? cmds[1].toString() : null);
					dialog.setTitle(form.getTitle());
					dialog.setOkListener(new View.OnClickListener() {
						public void onClick(View v) {
							form.getCommandListener().commandAction(cmds[0], form);
						}
					});
					dialog.setCancelListener(new View.OnClickListener() {
						public void onClick(View v) {
							form.getCommandListener().commandAction(cmds[1], form);
						}
					});
					dialog.show();
				}
			});
		}
	}

	@Override
	public String getUin() {
		// Reads the number from the core held by QQManager, not from this object's core field.
		return String.valueOf(QQManager.core.getUin());
	}
	
	/**
	 * MainActivity is brought forward with CLEAR_TOP and receives the address in its url extra.
	 */
	public void gotoWeb(String url, Context context) {
		Intent i = new Intent(context, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("url", url);
		context.startActivity(i);
	}
	
	public boolean isBackground() {
		return mIsBackground;	
	}
	
	/**
	 * Clears existing notifications, then posts an ongoing error notification that opens the main
	 * screen. It uses the same id as the status notification and casts the context to Activity.
	 */
	public void logoutBackground(String errorMsg) {
		doCancelInBackground();
		NotificationManager nm = (NotificationManager) ((Activity) context)
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence from = "Mobile QQ";
		CharSequence message = errorMsg;
		Notification notif = new Notification(R.drawable.icon_offline, null, System.currentTimeMillis());
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notif.flags |= Notification.FLAG_ONGOING_EVENT; 
		notif.setLatestEventInfo((Activity) context, from, message, contentIntent);
		nm.notify(R.drawable.icon, notif);
	}
	
	/**
	 * Formats the current time as month-day, a literal T, a space, then hour:minute.
	 */
	public static String time2StringEx(long currentTimeMillis) {
		Time tm = new Time();
		tm.setToNow();
		return tm.format("%m-%dT %H:%M");
	}
	
	/**
	 * Stores 0 in client setting 8 for true and 1 for false.
	 */
	public void setOrientation(boolean isOrientation) {
		if(isOrientation)
			core.setClientSettings(8, (short)0);
		else  core.setClientSettings(8, (short)1);
	} 
	
	public boolean isOrientation() {
		return false;
	}
	
	/**
	 * Stores 0 in client setting 9 for true and 1 for false; isTouchVibrate reads the same setting
	 * back.
	 */
	public void setTouchVibrate(boolean isTouchVibrate) {
		if(isTouchVibrate)
			core.setClientSettings(9, (short)0);
		else  core.setClientSettings(9, (short)1);
	} 
	
	public boolean isTouchVibrate() {
		return core.getClientSettingsBoolean(9);
	}
	
	/**
	 * Passes the flag to the core. When exiting while the own state is 20, it also closes the
	 * database and restarts the package through the activity manager.
	 */
	public void setUIIsExitQq(boolean uIIsExitQq) {
		UIIsExitQq = uIIsExitQq;
		core().setExiting(uIIsExitQq);
		if(uIIsExitQq && core.getSelfOnlineState() == 20) {
			SQLiteManager.closeDatabase();
			ActivityManager am = (ActivityManager) QQApplication.getAppContext().
					getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(QQApplication.getAppContext().getPackageName());
		}
	}

	public boolean isUIIsExitQq() {
		return UIIsExitQq;
	}
	
	private void setCurrentHandler(Handler currentHandler) {
		this.currentHandler = currentHandler;
	}

	public Handler getCurrentHandler() {
		return currentHandler;
	}

	/**
	 * Shows the incompatibility alert when a listed package is installed.
	 * Returns true if the alert was shown.
	 */
	public boolean checkCompatibility(final Context context) {
		try {
			String list_str = CollectiveDataManager.getString(2);
			String twoUrl_str = CollectiveDataManager.getString(3);
			String msg = CollectiveDataManager.getString(1);
			String detail_url = null ;
			String uploadUrl = null ;
			Pattern p;
			Matcher m;
			if (twoUrl_str != null) {
				p = Pattern.compile("[^|]+");
				m = p.matcher(twoUrl_str);
				while(m.find()) {
					if(detail_url == null) {
						detail_url = m.group();
					} else {
						if(uploadUrl == null) {
							uploadUrl = m.group();
						}
					}
				}
			}
			final String detailUrl = detail_url;

			if (list_str != null) {
				p = Pattern.compile("[^;]+");
				m = p.matcher(list_str);
				while (m.find()) {
					String temp = m.group();
					if (temp.startsWith("ad:")) {
						temp = temp.substring("ad:".length());
						p = Pattern.compile("[^,]+");
						m = p.matcher(temp);
						while (m.find()) {
							temp = m.group();
							p = Pattern.compile("[^|]+");
							Matcher m2 = p.matcher(temp);
							String signature = null;
							String pkg = null;
							while (m2.find()) {
								if (signature == null) {
									signature = m2.group();
								} else
									pkg = m2.group();
							}
							// Both parts must be present; an item with one part is skipped, and
							// with more than two parts the last part becomes the package.
							if ((signature != null) && (pkg != null) && checkCompatibility(context, pkg, signature, uploadUrl)) {
								// Overriding dismiss with an empty body keeps the alert open
								// through the dialog's own dismiss paths, and close is the only
								// way to really dismiss it.
								class D extends QqDialog {
									public D(Context mContext, int titleId, int type, String msgInfo, String string, String string2) {
										super(mContext, titleId, type, msgInfo, string, string2);
									}

									@Override
									public void dismiss() {
									}

									public void close() {
										super.dismiss();
									}
								};
								final D qd = new D(context,
										R.string.incompatible_info,
										1, msg, "详情",
										"退出");
								qd.setOkListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The details button opens the link and leaves the alert
										// showing.
										if (detailUrl != null) {
											Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(detailUrl));
											context.startActivity(i);
										}
									}
								});
								qd.setCancelListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The exit button ends the app in the way the hosting
										// activity supports, then closes the alert.
										if (context instanceof LoginActivity) {
											((LoginActivity) context).exitQQ();
										} else if (context instanceof MainActivity) {
											((MainActivity) context).exitAppWithoutConfirm();
										}
										qd.close();
									}
								});
								qd.setCancelable(false);
								qd.show();
								return true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true if the package is installed with the given signature
	 * (the match is reported), false otherwise.
	 */
	private boolean checkCompatibility(final Context context, final String pkg,
			final String signature, String url) {
		// A built-in address is used when the configuration provides no upload address.
		final String uploadUrl = url == null ? "http://report.example/active/report/login/" : url;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
			Signature[] s = info.signatures;
			for (int i = 0; i < s.length; i++) {
				Signature sig = s[i];
				if (sig.toCharsString().equals(signature)) {
					Runnable r = new Runnable() {
						@Override
						public void run() {
							// Fields are joined with '|' after a fixed prefix, and the package
							// name appears twice.
							String log = "10004,"
								+ "|" + "android"
								+ "|" + QQ.getLc()
								+ "|" + signature
								+ "|" + pkg
								+ "|" + pkg ;

							InputStream in = null;
							OutputStream os = null;
							try {
								// The record is encrypted with the configured key, hex-encoded and
								// sent as the form field LOG in a POST, with a 6-second connect
								// timeout.
								Cryptor ecr = new Cryptor();
								byte[] ecrGKey = ecr.encrypt(log.getBytes("utf-8"),
										ConfigManager.encryptKey);
								String hexStr = PkgTools.toHexStr(ecrGKey);
								hexStr = "LOG=" + hexStr;
								URL url = new URL(uploadUrl);
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								conn.setConnectTimeout(6000);
								conn.setDoOutput(true);
								conn.setUseCaches(false);
								conn.setRequestMethod("POST");
								conn.setRequestProperty("Q-UA", DefaultSetting.getQUA());
								conn.setRequestProperty("Content-Type",
										"application/x-www-form-urlencoded");
								os = conn.getOutputStream();
								os.write(hexStr.getBytes());
								os.flush();

								if (conn.getResponseCode() == 200) {
									in = conn.getInputStream();
									byte data[] = new byte[in.available()];
									in.read(data);
									QLog.i("return code:" + new String(data));
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (in != null) {
									try {
										in.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (os != null) {
									try {
										os.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					};
					// On the main thread the upload runs on a new thread; on any other thread it
					// runs synchronously before returning.
					if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
						new Thread(r).start();
					} else {
						r.run();
					}
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return false;
	}

	/**
	 * Sets the two alarm delays, creates the alarm service and the pending broadcasts once, then
	 * registers the receiver on the application context so it is not tied to the current screen.
	 */
	private void registerForBroadcasts() {
		dura1 = 120000;
		dura2 = 60000;
		if (mAlarmManager == null) {
			mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent idleIntent = new Intent(ACTION_WAKE_ON, null);
			mWakeIntent = PendingIntent.getBroadcast(context, 0, idleIntent, 0);
			Intent idleIntent2 = new Intent(ACTION_WAKE_OFF, null);
			mWakeIntent2 = PendingIntent.getBroadcast(context, 0, idleIntent2, 0);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(ACTION_WAKE_ON);
		intentFilter.addAction(ACTION_WAKE_OFF);
		this.context.getApplicationContext().registerReceiver(this.mReceiver, intentFilter);
	}

}
