/*
 * Runs a three-tab main screen in a TabActivity, draws its own skinned tab icons, and keeps the
 * header showing the user's own name, signature, face and online status. onCreate sets the static
 * instance, registers a connectivity receiver, builds the tabs and, when checkCompatibility
 * returns false, posts the status restore or offline login to the handler. The static
 * QQMessageHandler fromCore updates this screen through instance for each core message and then
 * forwards the message to the current tab's activity if it implements Handler.Callback. onResume
 * rebinds fromCore and refreshes the header, and onDestroy unregisters receivers and clears the
 * shared statics only if they still point at this activity. SkinEngine calls back through the
 * SkinListener methods to set the window background, register receivers and restart.
 */
package com.tencent.q1;

import android.app.Activity;
import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.NetworkInfoReceiver;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.log.ExceptionHandler;
import com.tencent.qzone.QZoneActivity;

import java.lang.reflect.Field;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener , View.OnClickListener , SkinEngine.SkinListener 
{
	/**
	 * Each index is used three ways: as the tab spec id via String.valueOf, as a slot in tab[] and
	 * as a child position in the TabWidget. onTabChanged parses the id back into an index, so the
	 * values must stay 0 to 2 in addTab order.
	 */
	public final static int 	TAB_QZONE = 0;
    public final static int     TAB_QQ = 1;
    public final static int     TAB_QQBROWSER = 2;
    
    /**
     * Both extras are read only in onNewIntent.
     */
    public final static String EXTRA_URL = "url";
	public final static String EXTRA_TAB = "tab";
    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to that activity;
     * fromCore drops every message while it is null.
     */
    private static MainActivity instance;


	/**
	 * One icon per tab, indexed by the TAB_ constants; while a notification is shown, the TAB_QQ
	 * icon is swapped out of the widget for tabNotification.
	 */
	private final ImageView[]	tab = new ImageView[3];
   
    /**
     * Message codes for changeTabHandler: TOBROWER selects TAB_QQBROWSER and TOQZONE selects
     * TAB_QZONE.
     */
    public final static int TOBROWER = 3;
    public final static int TOQZONE = 1;
    /**
     * When set, the next switch to TAB_QQ clears it and calls updateSelfInfo once.
     */
    public static boolean   isReGetSelfInfo = false;
	public MainActivity()
	{
	
	}
	private TabWidget		tabWidget;
	private BroadcastReceiver netReceiver;
	
	/**
	 * The null check keeps at most one receiver registered, so repeated calls register nothing
	 * new.
	 */
	private void registerNetReceiver()
	{
		if (netReceiver == null)
		{
			netReceiver = new NetworkInfoReceiver(getApplicationContext());
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(netReceiver, filter);
		}
	}
	/**
	 * Nulling the field lets registerNetReceiver register again and keeps a second call from
	 * unregistering twice, which the platform rejects with IllegalArgumentException.
	 */
	private void unregisterNetReceiver()
	{
		if (netReceiver != null)
		{
			unregisterReceiver(netReceiver);
			netReceiver = null;
		}
	}
	/**
	 * Kept so onNewIntent can put the url extra on the same intent that backs the browser tab.
	 */
	private Intent	qqBrowserIntent;

	private SkinEngine	skinEngine;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExceptionHandler.register(getApplicationContext());

		
		// SkinEngine reaches this activity through the WeakSkinListener wrapper and later calls
		// the SkinListener methods at the end of the class.
		skinEngine = new SkinEngine(new SkinEngine.WeakSkinListener(this));
		skinEngine.startEngine();
        
        // Assigned before anything is posted to fromCore, because the handler ignores messages
        // while instance is null.
        instance = this;
        
		ResProvider.createInstance(getResources());
		UICore.getInstance().setCurContext(this);
		registerNetReceiver();
		// On a restart reported by RestoreManager, onCreate stops here, before the layout, tabs
		// and icons are set up.
		if (RestoreManager.getInstance().checkRestart(this, savedInstanceState))
			return;
		setContentView(R.layout.qq_main);		
		this.tabWidget = getTabWidget();

		qqBrowserIntent = new Intent(this, QQBrowserActivity.class);
	

		// The addTab order fixes the tab ids: "0" shows QZoneActivity, "1" shows
		// ContactListActivity and "2" shows the browser intent.
		TabHost tHost = getTabHost();

		tHost.addTab(tHost.newTabSpec(String.valueOf(TAB_QZONE)).setIndicator("").setContent(
				new Intent(this, QZoneActivity.class)));
		tHost.addTab(tHost.newTabSpec(String.valueOf(TAB_QQ)).setIndicator("")
				.setContent(new Intent(this, ContactListActivity.class)));
		tHost.addTab(tHost.newTabSpec(String.valueOf(TAB_QQBROWSER)).setIndicator("").setContent(qqBrowserIntent));
		
		tabWidget.setFocusable(false);

		// Drops the empty indicators that addTab created, so the widget holds only the three
		// ImageViews added next, in index order.
		tabWidget.removeAllViews();
		clearBottomLine(tabWidget);
		for (int i = 0; i < tab.length; i++)
		{
			tab[i] = new ImageView(this);
			tabWidget.addView(tab[i]);
			tab[i].setFocusable(false);
		}
		// The icons come from the skin resources, so they follow the current skin.
		Drawable d = skinEngine.getSkinResource().getDrawable(R.drawable.bottombar_qzone);


		tab[TAB_QZONE].setImageDrawable(d);
		d = skinEngine.getSkinResource().getDrawable(R.drawable.bottombar_2);
		tab[TAB_QQ].setImageDrawable(d);
		d = skinEngine.getSkinResource().getDrawable(R.drawable.bottombar_navigation);
		tab[TAB_QQBROWSER].setImageDrawable(d);
		
		// Copies TAB_QQ's layout params so it can take that icon's slot; its clicks reach onClick.
		tabNotification = new ImageView(this);
		tabNotification.setLayoutParams(tab[TAB_QQ].getLayoutParams());
		tabNotification.setPadding(5, 5, 5, 5);
		tabNotification.setFocusable(false);
		tabNotification.setOnClickListener(this);

		tHost.setOnTabChangedListener(this);

		// The deferred startup and the header listeners run only when checkCompatibility returns
		// false.
		if (UICore.getInstance().checkCompatibility(this) == false)
		{
            
			// Posted to fromCore, so it runs after onCreate returns and first selects tab 1
			// (TAB_QQ).
			fromCore.post(new Runnable() {

				@Override
				public void run() {
					
					tHost.setCurrentTab(1);
					OffLineModeController.instance().initOffLineInfo();

					// A saved ONLINESTATUS other than 20 is restored through changeStatus 150 ms
					// later, and the saved status is then cleaned so it is applied once. A saved
					// 20 restores nothing.
					if (RestoreManager.getInstance().getLastStatus()!=null)
					{
						int onlinestates = RestoreManager.getInstance().getLastStatus().getInt("ONLINESTATUS");
						if (onlinestates!=20)
						{
							fromCore.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									int onlinestates = RestoreManager.getInstance().getLastStatus().getInt("ONLINESTATUS");
									OffLineModeController.instance().setLoginInfo(MainActivity.this, fromCore);
									OffLineModeController.instance().changeStatus((short) onlinestates,true,null,false);

									RestoreManager.getInstance().cleanStatus();
								}
							}, 150);

						}
					}
                    else
                    {
						// With no saved status, the launch extras decide. With offline and
						// autologin set, the app logs in after 150 ms with 40 (shown as hidden in
						// updateUI) when hidstatus is true or absent, and with 10 (shown as
						// online) otherwise. With offline set but no autologin, it only toasts
						// when the current state is 20.
						Bundle bundle = getIntent().getExtras();
						if (bundle != null && bundle.getBoolean("offline", false)) {
							if (bundle.getBoolean("autologin", false)) {
								boolean hidstatus = bundle.getBoolean("hidstatus", true);
								final int loginStatus = hidstatus?40:10;
                                fromCore.postDelayed(new Runnable(){
                                    @Override
                                    public void run()
                                    {
                                        OffLineModeController.instance().setLoginInfo(MainActivity.this, fromCore);
                                        OffLineModeController.instance().changeStatus((short)loginStatus,true,null);
                                    }
                                }, 150);
                                
                            } else {
                                if (UICore.core().getSelfOnlineState() == 20) {
                                    QqActivity.showToast(MainActivity.this, 0, getString(R.string.offline_notify));
                                }
                            }
                        }                         
                    }
				}
			});
			
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			
			View titleFaceView = findViewById(R.id.title_face);
			if (titleFaceView != null) {
				titleFaceView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UICore.hapticFeedback(v);
                        Intent personalOptIntent = new Intent(getBaseContext(), SettingManagerActivity.class);
                        personalOptIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(personalOptIntent);
					}
				});
			}
            
			View statusView = findViewById(R.id.status_and_title);
			if(statusView != null) {
                statusView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        UICore.hapticFeedback(v);
                        SettingManagerActivity.buildOnlineStateDialog(MainActivity.this);
                    }
                });
            }
		}
	}
	
	/**
	 * The head index is getSelfFace()/3+1 with integer division; for example, face 7 gives 7/3+1 =
	 * 3. The online flag and the own uin are passed along to pick the image.
	 */
	private void updateCustomedHeadShow() {
	    ImageView v = (ImageView)findViewById(R.id.title_face);
	    if (v != null) {
	        v.setImageDrawable(new BitmapDrawable(ResProvider.getHeadById(
	                UICore.core().getSelfFace()/3+1, OffLineModeController.instance().isOnLine(), QQ.getSelfUin())));
	    }
	}
	
	/**
	 * Refreshes both the default header and the browser header from core data, broadcasts a widget
	 * update, sets the sound icon and re-attaches the header click listeners. onResume,
	 * setDefaultHeader and fromCore messages 11 and 36864 call it.
	 */
	private void updateUI() {
	    updateCustomedHeadShow();
	    TextView tView = (TextView)findViewById(R.id.title);
	    if (tView != null) {
	        tView.setText(UICore.core().getSelfName());
	    }
	    TextView sView = (TextView)findViewById(R.id.signature);
        if (sView != null) {
            sView.setText(UICore.core().getSelfOffInfo());
        }
	    ImageView statuicons = (ImageView) findViewById(R.id.statuicons1);
		if (statuicons != null) {
			// The state maps to icons as 10 online, 30 away and 40 hidden; any other value, 20
			// included, shows offline.
			switch (UICore.core().getSelfOnlineState()) {
				case 10:
					statuicons.setImageResource(R.drawable.self_online);
					break;
				case 30:
					statuicons.setImageResource(R.drawable.self_away);
					break;

				case 40:
					statuicons.setImageResource(R.drawable.self_hide);
					break;

				default:
					statuicons.setImageResource(R.drawable.self_offline);
			}
		}
		
		TextView tViewBrowser = (TextView)findViewById(R.id.title_browser);
        if (tViewBrowser != null) {
        	tViewBrowser.setText(UICore.core().getSelfName());
        }
	    ImageView statuiconsBrowser = (ImageView) findViewById(R.id.statuicons1_browser);
		if (statuiconsBrowser != null) {
			switch (UICore.core().getSelfOnlineState()) {
				case 10:
					statuiconsBrowser.setImageResource(R.drawable.self_online);
					break;
				case 30:
					statuiconsBrowser.setImageResource(R.drawable.self_away);
					break;

				case 40:
					statuiconsBrowser.setImageResource(R.drawable.self_hide);
					break;

				default:
					statuiconsBrowser.setImageResource(R.drawable.self_offline);
			}
		}

        // Addressed by explicit class name, so only WidgetProvider in this package receives it;
        // the extra's value is read by that receiver.
        Intent widgetIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        widgetIntent.setClassName("com.tencent.q1", "com.tencent.q1.WidgetProvider");
        widgetIntent.putExtra("widget", 40L);
        sendBroadcast(widgetIntent);
		
		// The variable is reused for the second icon: sound when the quiet hint is off, and
		// otherwise vibrate or silence according to the vibrate hint.
		statuicons = (ImageView)findViewById(R.id.statuicons2);
		if ( statuicons != null ){
			if (!UICore.core().getSelfQuietHint()) {
				statuicons.setImageDrawable(skinEngine.getSkinResource().getDrawable(R.drawable.statue_sound));
			} else {
				if (UICore.core().getSelfVibrateHint()) {
					statuicons.setImageDrawable(skinEngine.getSkinResource().getDrawable(R.drawable.statue_vibrate));
				} else {
					statuicons.setImageDrawable(skinEngine.getSkinResource().getDrawable(R.drawable.statue_silence));
				}
			}
		}
		
		// setOnClickListener replaces any earlier listener, so re-running updateUI does not stack
		// handlers.
		View vTopArea = findViewById(R.id.to_option_area);
		if (vTopArea != null) {
			vTopArea.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UICore.hapticFeedback(v);
                    Intent personalOptIntent = new Intent(getBaseContext(), SettingManagerActivity.class);
                    personalOptIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(personalOptIntent);
				}
			});
		}
        vTopArea = findViewById(R.id.to_change_status);
        if (vTopArea != null) {
            vTopArea.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    UICore.hapticFeedback(v);
                    SettingManagerActivity.buildOnlineStateDialog(MainActivity.this);
                }
            });
        }
		vTopArea = findViewById(R.id.to_sys_option_area);
		if (vTopArea != null) {
			vTopArea.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UICore.hapticFeedback(v);
                    Intent sysOptIntent = new Intent(getBaseContext(), SettingManagerActivity.class);
                    sysOptIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    sysOptIntent.putExtra(SettingManagerActivity.IS_SYS, true);
                    startActivity(sysOptIntent);
				}
			});
		}

	}
	/**
	 * Resets the skinned window background, then passes the change to the current tab's activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		skinEngine.resetWindowBg();
		getCurrentActivity().onConfigurationChanged(newConfig);
	}
	
	/**
	 * Calls onUserLeaveHint itself, so backgrounding from code also reaches goToBackground.
	 */
	@Override
	public boolean moveTaskToBack(boolean nonRoot)
	{		onUserLeaveHint();
		return super.moveTaskToBack(nonRoot);
		
	}
		
	@Override
	protected void onUserLeaveHint()
	{	super.onUserLeaveHint();

		UICore.getInstance().goToBackground(this, false);

	}
	/**
	 * A url is stored on the browser intent and selects tab 2. A tab extra (-1 means absent) then
	 * selects any index, so when both are present the tab extra wins. A non-empty errorMsg raises
	 * the offline login notice.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String url = intent.getStringExtra(EXTRA_URL);
		if (url != null)
		{	qqBrowserIntent.putExtra(EXTRA_URL, url);
			getTabHost().setCurrentTab(TAB_QQBROWSER);
		}
		int tab = intent.getIntExtra(EXTRA_TAB, -1);
		if (tab != -1)
			getTabHost().setCurrentTab(tab);
		
		if (intent.hasExtra("errorMsg"))
		{
			String errorMsg = intent.getStringExtra("errorMsg");
			if (errorMsg != null && errorMsg.length() != 0)
				OffLineModeController.instance().offLineNotify(this, R.string.offline_title_login,
					                   errorMsg, false);
		}
	}

	public void setHeader(View header)
	{
		
	}
	/**
	 * Refreshes the header by re-running updateUI.
	 */
	public void setDefaultHeader()
	{
    	getLocalActivityManager().getCurrentActivity();
    	updateUI();
    	
	}
	/**
	 * Saves the status that RestoreManager reads back on restart and flushes the log buffer.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		RestoreManager.getInstance().saveInstatus(bundle);
		QLog.flush();
	}
	@Override
	public void onRestoreInstanceState(Bundle bundle)
	{
			
	}
	

	
	// Hides the tab widget's bottom strips; the field names differ between platform versions.
	private void clearBottomLine(TabWidget tw)
	{
		Field field;

		// Any failure, including neither field name existing, is swallowed and leaves the strips
		// as drawn. The no-argument ColorDrawable has color 0, which is transparent.
		try
		{
			try
			{
				field = tw.getClass().getDeclaredField("mBottomLeftStrip");
			}
			catch (NoSuchFieldException e)
			{
				field = tw.getClass().getDeclaredField("mLeftStrip");
			}

			if (!field.isAccessible())
			{
				field.setAccessible(true);
			}
			field.set(tw, new ColorDrawable());
            
			try
			{
				field = tw.getClass().getDeclaredField("mBottomRightStrip");
			}
			catch (NoSuchFieldException e)
			{
				field = tw.getClass().getDeclaredField("mRightStrip");
			}
			if (!field.isAccessible())
			{
				field.setAccessible(true);
			}
			field.set(tw, new ColorDrawable());
		}
		catch (Exception e)
		{}
	}

	@Override
	protected void onResume()
	{
		// Login info is set first, and fromCore is bound to UICore only when no status change is
		// running.
		OffLineModeController.instance().setLoginInfo(this, fromCore);
		if (!OffLineModeController.instance().isChangeStatusing())
		{
			UICore.bindHandler(fromCore);
		}
		super.onResume();
		if (UICore.getInstance().isBackground())
		{
			UICore.getInstance().cancelInBackground();
		}
		// With no unread items, the TAB_QQ icon goes back into slot 1 if the notification had
		// replaced it (getParent is null). Otherwise what=8 goes to fromCore, the same code that
		// swaps in the notification icon when a Drawable arrives.
		if (UICore.core().getUnreadedList().size() <= 0)
		{
			if (tab[TAB_QQ].getParent() == null)
			{
				tabWidget.removeView(tabNotification);
				tabWidget.addView(tab[TAB_QQ], TAB_QQ);
			}
		}
		else
		{
			fromCore.sendEmptyMessage(8);
		}
		updateUI();
		// Checked after the refresh so a skin changed while paused is applied.
		skinEngine.checkCurrentSkin();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Hides the soft keyboard, re-enables every icon and disables only the selected one. parseInt
	 * works because the tab ids are "0" to "2". Tabs other than the browser force ADJUST_PAN,
	 * while the browser keeps whatever mode is set.
	 */
	@Override
	public void onTabChanged(String tabId)
	{
		getApplicationContext();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
		for (ImageView view : tab)
		{
			view.setEnabled(true);
		}
		Log.e("", "--------------id = " + tabId);
		int index = Integer.parseInt(tabId);
		tab[index].setEnabled(false);
		if (index != TAB_QQBROWSER)
		{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		// The tab's own activity hears the change too when it implements OnTabChangeListener.
		Activity c = getLocalActivityManager().getActivity(tabId);
		if (c instanceof TabHost.OnTabChangeListener)
		{
			((TabHost.OnTabChangeListener) c).onTabChanged(tabId);
		}
		if (isReGetSelfInfo && index == TAB_QQ)
		{
			isReGetSelfInfo = false;
			UICore.core().updateSelfInfo();
		}
	}

	
	@Override
	protected void onDestroy()
	{	
		// Receivers go first, while the context is still valid; after this skinEngine is null, so
		// skin callbacks must not arrive.
		unregisterNetReceiver();
		skinEngine.unRegisterSkinReceiver();
		skinEngine = null;
		TabHost tHost = getTabHost();
		if (tHost != null)
		{
			tHost.clearFocus();
			tHost.clearAllTabs();
			tHost.setOnTabChangedListener(null);
		}
		// fromCore is static and outlives this activity, so pending what=0 messages are dropped
		// and its context is cleared.
		fromCore.removeMessages(0);
		fromCore.setContext(null);
		// The UICore context and instance are cleared only if they still point here, so a newer
		// activity, such as one started by restartActivity, keeps its references.
		if (UICore.getInstance().getCurContext() == this)
			UICore.getInstance().setCurContext(null);
		if (instance == this)
        {
            instance = null;
        }
		
		netReceiver = null;
		tabNotification = null;
		tabNotification = null;
		
		qqBrowserIntent = null;
		super.onDestroy();
		ResProvider.freeActivities();

	
		
		
	}
	@Override
	protected void finalize() throws Throwable
	{	
		super.finalize();
	}
	

	/**
	 * Built during class initialization, when instance is still null, so the context is supplied
	 * on every message through setContext(instance). The do-while(false) lets break skip all
	 * handling when the UI is exiting or no instance exists. The base handler runs first, then
	 * this switch, then the forward to the current tab.
	 */
	static private final QQMessageHandler fromCore = new QQMessageHandler(instance)
	{
		@Override
		public void handleMessage(Message msg)
		{
			do
			{
				
				if (UICore.getInstance().isUIIsExitQq() || instance == null)
					break;
				
				super.setContext(instance);
				
				super.handleMessage(msg);
				Activity current = instance.getCurrentActivity();
				switch (msg.what)
				{
					// 104 refreshes only the face; 11 sets the title and re-runs updateUI; 36864
					// re-runs updateUI.
					case 104:										
						instance.updateCustomedHeadShow();
						break;
					case 11: {
                        TextView titleView = (TextView) instance.findViewById(R.id.title);
						if ( titleView != null ){
                            titleView.setText(UICore.core().getSelfName());
    					}
						instance.updateUI(); // the own info: the header and the widgets' update broadcast
					}break;
					case 36864: 
					    instance.updateUI();
						break;
						
                    case 8:
                    case 18:
						if (msg.obj instanceof Drawable)
						{									
							// The notification takes the icon's measured size, so an 80x60 icon
							// gives an 80x60 replacement. A size of 0 means re-sending the same
							// message, which repeats until layout, and the return skips
							// forwarding.
							int h = instance.tab[TAB_QQ].getHeight();
							int w = instance.tab[TAB_QQ].getWidth();
							
							if (h == 0 || w == 0) {
								// Tab not laid out yet; retry later.
								Message tempMsg = obtainMessage(msg.what, msg.obj);
								sendMessage(tempMsg);
								return;
							}
							instance.tabNotification.setLayoutParams(new LinearLayout.LayoutParams(w,
								                                                                      h));
							instance.tabNotification.setImageDrawable((Drawable) msg.obj);
							// Only swapped once. Adding at 1 turns [qzone, qq, browser] into
							// [qzone, notification, qq, browser], and removing qq leaves [qzone,
							// notification, browser]; onResume reverses this.
							if (instance.tabNotification.getParent() == null)
							{
								instance.tabWidget.addView(instance.tabNotification, TAB_QQ);
								instance.tabWidget.removeView(instance.tab[TAB_QQ]);
							}
						}
					break;
					case 50:
					{
						// arg1 16 and 170 show success toasts, and any arg1 then refreshes the
						// buddy view. Message 51 shows a failure toast.
						switch(msg.arg1){
							case 16:
								QqActivity.showToast(instance, 0, "分组设置成功！");
								break;
							case 170:
								QqActivity.showToast(instance, 0, "移动好友成功！");
								break;
							default:
								break;
						}
						UICore.core().refreshBuddyView(); 
					}
					break;
					case 51:
					{
						QqActivity.showToast(instance, 1, "移动好友失败！");
					}
					break;
				}
				// Every message not dropped above is forwarded, including codes this switch
				// already handled.
				if (current instanceof Handler.Callback){
					((Handler.Callback) current).handleMessage(msg);
				}
			}
			while (false);
		}

	};

	public static QQMessageHandler getMainHandler()
	{
		return fromCore;
	}

	/**
	 * Returns null before onCreate and after this activity's onDestroy.
	 */
	public static MainActivity getInstance()
	{
		return instance;
	}

	private ImageView			tabNotification;
	@Override
	public void onClick(View v)
	{
		// Only the notification icon reacts; QQMessageHandler.perform handles what the click
		// opens.
		if (v == tabNotification)
		{
			UICore.hapticFeedback(v);
			QQMessageHandler.perform(this);
		}
	}
	
	/**
	 * Tab switching requested by other code via TOBROWER or TOQZONE; any other code is ignored. It
	 * is bound to the Looper of the thread that creates the activity.
	 */
	private Handler changeTabHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOBROWER:
				getTabHost().setCurrentTab(TAB_QQBROWSER);
				break;
			case TOQZONE:
				getTabHost().setCurrentTab(TAB_QZONE);
				break;
			}

		}
	};
    
	/**
	 * When online, the exiting flag is set first so fromCore ignores further messages; status 20
	 * is requested, and the controller is destroyed and the activity finished only once the change
	 * completes. When offline, both happen at once and the flag is set afterwards.
	 */
	public void exitAppWithoutConfirm() {
		unregisterNetReceiver();
		UICore.getInstance().close();
        if (OffLineModeController.instance().isOnLine()) {
        	UICore.getInstance().setUIIsExitQq(true);
            OffLineModeController.instance().changeStatus((short)20, false, new StatusChangeListener() {
                @Override
                public void onStatusChange() {
                    OffLineModeController.instance().destroyController();
                    finish();
                }
            });
            
        }
        else {
            OffLineModeController.instance().destroyController();
            finish();
            UICore.getInstance().setUIIsExitQq(true);
        }
	}

	@Override
    public void finish() {
        super.finish();        
    }
	
    @Override
    public Activity getActivity()
	{
		return this;
	}

	@Override
	public void performWindowBg(Drawable drawable) 
	{
		getWindow().setBackgroundDrawable(drawable);
	}

	@Override
	public void restartActivity() 
	{
		// The saved state travels as extras on a new intent for the same class, not as
		// savedInstanceState; finishing comes before the start.
		Intent intent = new Intent(getBaseContext(),getClass());
		Bundle bundle = new Bundle();
		onSaveInstanceState(bundle);
		intent.putExtras(bundle);
		finish();
		startActivity(intent);
	}

	@Override
	public void setInflaterFactory(LayoutInflater.Factory factory) 
	{
		getLayoutInflater().setFactory(factory);
	}

	@Override
	public boolean isSetBg()
	{
		return true;
	}

	/**
	 * Registered on this activity, so SkinEngine must unregister it before the activity dies,
	 * which onDestroy does through unRegisterSkinReceiver.
	 */
	@Override
	public void registerSkinReceiver(BroadcastReceiver broadcastReceiver,
			IntentFilter filter)
	{
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void unRegisterSkinReceiver(BroadcastReceiver broadcastReceiver)
	{
		unregisterReceiver(broadcastReceiver);
	}

    /**
     * Shows the browser header and hides the default one, then sets the tab content's top margin
     * to the browser header height. The cast requires the tab content to sit in a RelativeLayout.
     */
    public void setBrowserHeader() {
        View browserHeader = findViewById(R.id.header_browser);
        View defaultHeader = findViewById(R.id.header);
        browserHeader.setVisibility(View.VISIBLE);
        defaultHeader.setVisibility(View.GONE);
        
        View content = findViewById(android.R.id.tabcontent);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)content.getLayoutParams();
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.header_bar_height_browser);
        content.setLayoutParams(lp);
    }

    /**
     * Does nothing when the default header is already visible; otherwise it reverses
     * setBrowserHeader using frame_margin_top.
     */
    public void setDefaultQQHeader() {
        View defaultHeader = findViewById(R.id.header);
        if (defaultHeader.getVisibility() != View.VISIBLE) {
            View browserHeader = findViewById(R.id.header_browser);
            browserHeader.setVisibility(View.GONE);
            defaultHeader.setVisibility(View.VISIBLE);

            View content = findViewById(android.R.id.tabcontent);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)content.getLayoutParams();
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.frame_margin_top);
            content.setLayoutParams(lp);
        }
    }

    public Handler getTabChangleHandler() {
        return changeTabHandler;
    }
    
    
    /**
     * Hides the tab bar and the default header and pulls the content to the top with a margin of
     * 0.
     */
    public void setQzoneMode(){
        getTabWidget().setVisibility(View.GONE);
        View defaultHeader = findViewById(R.id.header);
        defaultHeader.setVisibility(View.GONE);
        
        View content = findViewById(android.R.id.tabcontent);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)content.getLayoutParams();
        lp.topMargin =0;
        content.setLayoutParams(lp);
    }
    /**
     * Undoes setQzoneMode without touching header_browser.
     */
    public void setNormalMode(){
        getTabWidget().setVisibility(View.VISIBLE);
        View defaultHeader = findViewById(R.id.header);
        defaultHeader.setVisibility(View.VISIBLE);
        
        View content = findViewById(android.R.id.tabcontent);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)content.getLayoutParams();
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.frame_margin_top);
        content.setLayoutParams(lp);
    }
}
