/*
 * Base for the QZone screens: it routes UI messages, shows the shared dialogs and progress toast,
 * controls the soft keyboard and keeps a popup profile window. onCreateContent builds the state
 * that the rest of the class reads: the context, the preferences, the view stack, the Handler and
 * the data observer. Each message reaches the Handler, which offers it first to the current view
 * (mView) and only passes it to handleMessageImpl when that view does not consume it. Subclasses
 * change behaviour by overriding handleMessageImpl, haveOtherLoading and onActivityResultImpl.
 */
package com.tencent.qzone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cannon.Profile;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.q1.QqActivity;
import com.tencent.q1.R;
import com.tencent.q1.RestoreManager;
import com.tencent.q1.UICore;
import com.tencent.q1.widget.IndefiniteLoadingToastUtils;
import com.tencent.q1.widget.IndefiniteLoadingToastUtils.Canceler;
import com.tencent.qzone.command.QZoneShiftViewCMD;
import com.tencent.qzone.datamodel.DataObserver;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZMoodData;
import com.tencent.qzone.datamodel.QZoneBlogData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.datamodel.QZoneMessageData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.datamodel.UIDataObserver;
import com.tencent.qzone.view.QZoneBaseView;
import com.tencent.qzone.view.QZoneUIUtil;
import com.tencent.qzone.view.component.DialogCreator;
import com.tencent.qzone.view.model.ProfileModel;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class QZoneBaseActivity extends QqActivity {

    /**
     * Base context captured in onCreateContent. It stays null until onCreateContent has run, and
     * it is used for toasts and for the photo comment intents.
     */
    protected Context c;
    InputMethodManager imm;
    private ViewGroup profileWindow;
    /**
     * Public mutable buffer, so other code can fill it in place instead of replacing the
     * reference.
     */
    public StringBuffer CaptureImagePath = new StringBuffer();

    public Handler getHandler()
    {
        return handler;
    }

    public static final int MSG_DEFAULT_CMD = 0;//默认

    public static final int MSG_SET_INPUT_CMD = 50;//输入法控制消息
    public static final int MSG_SET_INPUT_DISABLE = 0;       //隐藏输入法
    public static final int MSG_SET_INPUT_SHOW = 1;//显示
    public static final int MSG_START_ACTIVITY = 100;        //打开特定activity
    public static final int MSG_FINISH_ACTIVITY = 101;       //finish掉当前activity
    public static final int MSG_BACK = 102;
    public static final int MSG_RELOGIN = 103;                //重新登录
    public static final int MSG_SHOW_PROFILE = 10;        //显示用户info
    public static final int MSG_SHOW_MENU    = 300;
    public static final int MSG_SHOW_PROGRESS            = 110;      //显示progress
    public static final int MSG_HIDE_PROGRESS            = 111;      //隐藏

    public static final int MSG_SHOW_VERIFY             = 210;
    public static final int MSG_DATA_ERROR              = 500;
    public static final int MSG_NOTIFY_ERROR            = 501;



    //Dialog编号
    public static final int DIALOG_ERROR   = 0; //错误提示Dialog
    public static final int DIALOG_CONFIRM = 1; //确认Dialog
    public static final int DIALOG_INPUT   = 2; //输入Dialog

    //Menu归属
    public static final int MENU_GROUP_HOME = 1;
    public static final int MENU_GROUP_ALL  = 2;

    public static final int MENU_ITEM_REFRESH         = 11;
    public static final int MENU_ITEM_SWITCH_ACOUNT   = 12;
    public static final int MENU_ITEM_EXIT                = 13;
    public static final int MENU_ITEM_SETTING              = 14;
    public static final int MENU_ITEM_HELP             = 15;
    public static final int MENU_ITEM_APP             = 16;


    /**
     * Created only in onCreateContent, so it stays null when onCreate skips content creation after
     * a restore restart.
     */
    public  Handler handler = null;

    /**
     * The head of the list is the top of the stack. push, top and pop all work on the first
     * element.
     */
    private LinkedList<QZoneBaseView> mViewStack = null;
    public SharedPreferences mSetting = null;
    /**
     * The view that gets first refusal on every Handler message and that answers refresh requests
     * (case 203).
     */
    public QZoneBaseView mView = null;
    protected DataObserver mObserver = null;
    protected Dialog verifyDialog = null;
    protected AlertDialog errorDialog = null;
    /**
     * Shared by the confirm and error dialogs, so each button just closes its dialog.
     */
    private OnClickListener okListener = new OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
    };
    /**
     * Handle to the loading toast now on screen, or null when none is showing. dismissProgress
     * relies on the null to make repeated calls harmless.
     */
    private Canceler dlgProgress = null;

    private boolean hasSet = false;
    private int mheight = 0;

    /**
     * Returns true when the message was handled here. The QZoneContant cases still do their work
     * but fall through to the final return false.
     */
    public boolean handleMessageImpl( Message msg )
    {
        switch (msg.what)
        {
        case MSG_DEFAULT_CMD:
        {
            // msg.obj must be a Bundle, because getInt is called on it straight away. Its
            // QZ_messageType chooses the sub-action.
            Bundle bundle = (Bundle) msg.obj;
            switch (bundle.getInt("QZ_messageType")) {
            case MSG_SHOW_PROGRESS:
                showProgress(bundle.getString("strShow"));
                break;

            case MSG_HIDE_PROGRESS:
                dismissProgress();
                break;

            case 203:
            {
                int refreshType = bundle.getInt("QZ_refreshType");
                // Refresh codes below 300 are raised to 300. For example 0 becomes 300, while 305
                // is passed to the view unchanged.
                if (refreshType < 300) {
                    refreshType = 300;
                }
                if (mView != null) {
                    dismissProgress();
                    Message refreshMsg = Message.obtain();
                    refreshMsg.what = refreshType;
                    // The view returns a title. Only a non-empty title replaces the custom title
                    // bar text.
                    String titleName = mView.refresh(refreshMsg);
                    if (titleName != null && titleName.length() != 0) {
                        setCustomTitle(titleName);
                    }
                    return true;
                }
                // With no current view the refresh is reported as not handled.
                return false;
            }

            case 204:
                if (bundle != null) {
                    int type = bundle.getInt("QZ_MSG_TOAST_TIME");
                    String msgText = bundle.getString("QZ_MSG_TOAST_MSG");
                    long uin = bundle.getLong("QZ_uin");
                    // The toast-time key is reused here as the dialog id for showDialog, and the
                    // uin only matters for the profile case.
                    showDialog(type, msgText, uin);
                }
                break;

            case 205:
                if (bundle != null) {
                    String text = bundle.getString("QZ_MSG_TOAST_MSG");
                    int duration = bundle.getInt("QZ_MSG_TOAST_TIME");
                    // QZ_MSG_TOAST_TIME is passed straight to Toast as its duration, normally
                    // LENGTH_SHORT or LENGTH_LONG.
                    Toast.makeText(c, text, duration).show();
                }
                break;

            default:
                return false;
            }
        }
            return true;

        case MSG_SET_INPUT_CMD:
        {
            // arg1 selects show or hide. Any other value does nothing, but the message still
            // counts as handled.
            View _imm = (View)msg.obj;
            switch (msg.arg1) {
            case MSG_SET_INPUT_SHOW:
                showInputMothed(_imm);
                break;

            case MSG_SET_INPUT_DISABLE:
                dismissInputMothed(_imm);
                break;
            }
        }
            return true;

        case MSG_START_ACTIVITY:
        {
            Intent it = (Intent) msg.obj;
            // CLEAR_TOP brings an instance of the target that is already in the task to the front
            // and closes the activities above it.
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(it.getComponent().getClassName().equalsIgnoreCase("com.qzone.QZoneSinglePhotoActivity")){
                this.startActivityForResult(it, 737373);
            }else{
                this.startActivity(it);
            }
        }
            return true;

        case MSG_BACK:
        case MSG_FINISH_ACTIVITY:
            this.finish();
            return true;
        case MSG_RELOGIN:
            fetchUinAndSid();
            return true;
        case MSG_SHOW_VERIFY:
            showVerify();
            return true;
        case MSG_SHOW_MENU:
            openOptionsMenu();
            return true;
        case MSG_DATA_ERROR:
        // haveOtherLoading returns false here, so the error dialog appears only in subclasses that
        // override it to return true.
        if (haveOtherLoading()) {
            String errormsg = (String) msg.obj;
            showError(errormsg);
        }
        // Drops any queued copies of this exact message object, so the same error is not shown
        // again.
        handler.removeMessages(MSG_DATA_ERROR, msg);
        return true;
        case MSG_NOTIFY_ERROR:
        {
            dismissProgress();
            showToast(this, Toast.LENGTH_SHORT, (String)msg.obj);
            handler.removeMessages(MSG_DATA_ERROR, msg);
        }
            return true;

        case QZoneContant.QZONE_BACKT0_PERSONCENTER:
            (new QZoneShiftViewCMD(QZoneContant.QZONE_FEED_LIST_VIEW , handler)).excute();
            mViewStack.clear();
            break;

        case QZoneContant.CHANGE_APP_TITLE://设置标题
        {
            Bundle b = msg.getData();
            // A missing "title" key sets an empty title rather than leaving the old one.
            String title = "";
            if (b.containsKey("title")) {
                title = msg.getData().getString("title");
            }
            setTitle(title);
        }
            break;
        case QZoneContant.SHIFT_APPCENTER: {
            // The app centre result returns through onActivityResult with request code
            // QZ_START_QZAPP_REQ.
            Intent it = new Intent(this, QZoneAppActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(it, QZoneContant.QZ_START_QZAPP_REQ);
        }
                     break;
        case QZoneContant.SHIFT_PHOTO_COMMENT: {
            final Bundle bundle = msg.getData();
            final Intent intent = new Intent(c,QZonePhotoCommentActivity.class);
            intent.putExtras(bundle);
            // Comment and reply screens share one request code, so a result handler cannot tell
            // them apart by that code alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent,QZoneContant.QZ_START_QZPHOTOCOMMENT_REQ);
        }
            break;
        case QZoneContant.SHIFT_PHOTO_COMMENT_REPLY: {
            final Bundle bundle = msg.getData();
            final Intent intent = new Intent(c, QZonePhotoReplyActivity.class);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent, QZoneContant.QZ_START_QZPHOTOCOMMENT_REQ);
        }
                     break;
        default:
            break;
        }

        return false;
    }

    /**
     * Hook for subclasses. The default false suppresses MSG_DATA_ERROR dialogs.
     */
    public boolean haveOtherLoading() {
        return false;
    }

    /**
     * Calls dataReset on each of the eight singleton data models, in a fixed order.
     */
    public void dataReset() {
        QZAlbumData.getInstance().dataReset();
        QZMoodData.getInstance().dataReset();
        QZoneBlogData.getInstance().dataReset();
        QZoneCheckData.getInstance().dataReset();
        QZoneFeedData.getInstance().dataReset();
        QZoneMessageData.getInstance().dataReset();
        QZonePortraitData.getInstance().dataReset();
        QZoneUserInfoData.getInstance().dataReset();
    }

    /**
     * Same set of eight models as dataReset, but calls clearDataCache on each.
     */
    public void clearDataCache()
    {
        QZAlbumData.getInstance().clearDataCache();
        QZMoodData.getInstance().clearDataCache();
        QZoneBlogData.getInstance().clearDataCache();
        QZoneCheckData.getInstance().clearDataCache();
        QZoneFeedData.getInstance().clearDataCache();
        QZoneMessageData.getInstance().clearDataCache();
        QZonePortraitData.getInstance().clearDataCache();
        QZoneUserInfoData.getInstance().clearDataCache();
    }

    /**
     * Builds the content without the restore check that onCreate makes, so it always runs
     * onCreateContent.
     */
    public void onCreateForWidget(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        onCreateContent(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When the restore manager restarts the app, content creation is skipped, and the handler,
        // the stack and the observer stay null.
        if( ! RestoreManager.getInstance().checkRestart(this, savedInstanceState) )
        {
            onCreateContent(savedInstanceState);
        }
    }

    public void onCreateContent(Bundle savedInstanceState) {
        // Must run before any view stack method, handler use or showVerify, because those read the
        // fields set here.
        c = getBaseContext();
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mViewStack = new LinkedList<QZoneBaseView> ();
        mSetting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        handler = new Handler()
        {
            public void handleMessage(Message msg) {
                // The current view sees the message first. Returning true stops handleMessageImpl
                // from also acting on it.
                if ((mView != null) && (mView.onHanlderMessage(msg)))
                {
                    return;
                }
                handleMessageImpl(msg);
            }
        };



        mObserver = new UIDataObserver(handler, mSetting,
                getApplicationContext());


        //设置数据观察者
        QZoneCheckData.getInstance().setDataObsver(mObserver);

        // The uin and sid are saved to preferences only when a uin is already known (greater than
        // 0). Each edit is committed on its own.
        if (QZoneCheckData.getInstance().getUin() > 0){
            mSetting.edit()
                .putLong("QZ_uin", QZoneCheckData
                    .getInstance().getUin()).commit();
            mSetting.edit()
                .putString("QZ_sid",
                        QZoneCheckData.getInstance().getSid()).commit();
        }

        verifyDialog = DialogCreator.getverifyDialog(this);
        WindowManager mWm = this.getWindowManager();
        Display display = mWm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // The screen size is stored in shared static constants, so the most recently created
        // activity sets them for all the others.
        QZoneContant.SCREEN_HEIGHT = screenHeight;
        QZoneContant.SCREEN_WIDTH = screenWidth ;

        // Both limits must hold. 480x854 gets sizes 22/25, 320x480 gets 14/16, and landscape
        // 800x480 also gets 14/16 because the height is under 800.
        if(screenWidth >=480 && screenHeight >= 800){
            QZoneContant.FONT_SIZE_USERINFO = 22;
            QZoneContant.FONT_SIZE_USERNAME = 25;
        }else{
            QZoneContant.FONT_SIZE_USERINFO = 14;
            QZoneContant.FONT_SIZE_USERNAME = 16;
        }

    }

    protected void viewStackPush(QZoneBaseView v) {
        // Views are pushed onto the head, so ViewStackTop returns the most recently pushed view.
        mViewStack.addFirst(v);
    }

    protected QZoneBaseView ViewStackTop() {
        // getFirst on an empty LinkedList throws NoSuchElementException, so check isEmpty first.
        return mViewStack.getFirst();
    }

    protected QZoneBaseView ViewStackPop() {
        // Like ViewStackTop, this throws NoSuchElementException when the stack is empty.
        return mViewStack.removeFirst();
    }

    protected boolean isEmpty() {
        return mViewStack.isEmpty();
    }

    protected void clear() {
        mViewStack.clear();
    }

    protected int ViewSize() {
        return mViewStack.size();
    }

    public void showNotifyError(String msg) {
        // Closes any loading toast first so the message is not hidden behind it.
        dismissProgress();
        Toast toast = Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showProfile(long uin)
    {
        Profile profile = QZoneUserInfoData.getInstance().getUserInfo(uin);
        // When the user is not in the info cache the popup is not shown, and nothing else happens.
        if( profile != null )
        {
            updateProfile( new ProfileModel(profile) );
            showProfileWindow();
        }
    }

    /**
     * nID selects the dialog. MSG_SHOW_PROFILE (10) is also accepted, and then code is read as the
     * uin to show. Any id not listed is treated as an error.
     */
    public void showDialog(int nID, String text, long code) {
        switch (nID) {
        case DIALOG_CONFIRM: {
            dismissProgress();
            String titles = this.getResources().getString(R.string.dialog_confirm_title);
            OnClickListener[] listener = { okListener };
            QZoneUIUtil.showAlertDialog(this, titles, text, R.drawable.tipsicon, listener);
        }

                             break;
        case MSG_SHOW_PROFILE: {
            showProfile(code);
        }
                               break;

        case DIALOG_ERROR:
        default: {
                     dismissProgress();
                     // The error dialog is built once and then reused. Later errors only swap its
                     // message and show it again.
                     if (errorDialog == null) {
                         String titles = this.getResources().getString(R.string.dialog_error_title);
                         OnClickListener[] listener = { okListener };
                         errorDialog = QZoneUIUtil.showAlertDialog(this, titles, text, R.drawable.erroricon, listener);
                     } else {
                         errorDialog.setMessage(text);
                         errorDialog.show();
                     }
                 }
                 break;
        }
    }

    public void showError(String text) {
        showDialog(DIALOG_ERROR,text, 0);
    }

    public void showConfrim(String text) {
        showDialog(DIALOG_CONFIRM,text, 0);
    }


    /**
     * 显示验证码弹出
     */
    public void showVerify() {
        // The keyboard is forced open a second later on a Timer thread, giving the dialog time to
        // appear before its input field is focused.
        verifyDialog.show();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                imm.showSoftInput(verifyDialog.findViewById(R.id.verifyIpnut), InputMethodManager.SHOW_FORCED);
            }
        },1000);
    }

    public void dissableVerify() {
        verifyDialog.dismiss();
    }

    /**
     * 显示输入法
     */
    public void showInputMothed(View v) {
        // Flag 0 asks for the keyboard without forcing it, unlike the forced request in
        // showVerify.
        InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(v, 0);
    }

    /**
     * 隐藏输入法
     */
    public void dismissInputMothed(View v) {
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view gives a null window token. HIDE_IMPLICIT_ONLY leaves a keyboard the user
        // opened explicitly in place.
        m.hideSoftInputFromWindow(v == null ? null : v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    //显示progressdialog
    public void showProgress(String strShow) {
        // The toast cancels itself after 60 * 1000 = 60000 ms. A new call replaces the stored
        // handle without cancelling the earlier toast.
        dlgProgress = IndefiniteLoadingToastUtils.showIndefiniteLoadingToast(this, strShow, 60* 1000);
    }

    //隐藏progressdialog
    public void dismissProgress() {
        if (dlgProgress != null) {
            dlgProgress.cancel();
            dlgProgress = null;
        }
    }

    public void showProfileWindow() {
        // A null parent means the view is not yet attached. It is added to the window manager
        // once, and later calls only change its visibility.
        if (getProfileView().getParent() == null) {

            WindowManager mWm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            LayoutParams lp = new LayoutParams( LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,0x00040020, PixelFormat.TRANSLUCENT);
            mWm.addView(profileWindow, lp);
        }
        getProfileView().setVisibility(View.VISIBLE);
    }

    public ViewGroup getProfileView() {
        // Created lazily from the application context and then cached for the activity's lifetime.
        if( profileWindow == null )
        {
            LayoutInflater li = LayoutInflater.from(getApplicationContext());
            profileWindow = (ViewGroup) li.inflate(R.layout.profileview,null);
            profileWindow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideProfileWindow();
                }
            });
            profileWindow.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = false;
                    // ACTION_OUTSIDE hides the popup on a tap outside the window. Taps inside it
                    // are handled by the click listener.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        hideProfileWindow();
                        result = true;
                    }
                    return result;
                }
            });
        }
        return profileWindow;
    }

    public void updateProfile(ProfileModel pm) {
        // Each field is looked up in the lazily created profile view, so this can be called before
        // showProfileWindow.
        TextView tv = (TextView) this.getProfileView().findViewById(R.id.profileName);
        tv.setText( pm.getName() );

        tv = (TextView) this.getProfileView().findViewById(R.id.profileSex);
        tv.setText( pm.getSex() );

        tv = (TextView) this.getProfileView().findViewById(R.id.profileAge);
        tv.setText( pm.getAge() );

        tv = (TextView) this.getProfileView().findViewById(R.id.profileBirth);
        tv.setText( pm.getBirth() );

        tv = (TextView) this.getProfileView().findViewById(R.id.profileConstellation);
        tv.setText( pm.getConstellation() );

        tv = (TextView) this.getProfileView().findViewById(R.id.profileLocate);
        tv.setText( pm.getLocate() );

        tv = (TextView) this.getProfileView().findViewById(R.id.profileMatrimony);
        tv.setText( pm.getMatrimony() );
    }
    //******************profile 当前是window***********************

    private void hideProfileWindow(){
        // Hides the popup but leaves it attached, so showProfileWindow only has to make it visible
        // again.
        getProfileView().setVisibility(View.GONE);
    }

    public boolean onActivityResultImpl(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The hook's result is ignored. The base activity's onActivityResult is not called here.
        if( onActivityResultImpl(requestCode, resultCode, data) )
        {
            ;
        }
    }

    protected void changeTitle( String title )
    {
        TextView tvTitle = (TextView ) findViewById(R.id.ActivityPageTitle);
        // Layouts without the custom title TextView fall back to the window's standard title.
        if( tvTitle != null )
            tvTitle.setText(title);
        else
            setTitle(title);
    }

    public void setCustomTitle(String title) {
        // The custom title feature is set only once per activity, tracked by hasSet.
        if ( ! hasSet )
        {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
            hasSet = true;
        }

        // A leading space is added, so "Feeds" is displayed as " Feeds".
        changeTitle( " " +title);
    }

    public void  SetbottomHeight(int height) {
        mheight = height;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the current UI context each time it returns to the
        // foreground.
        UICore.getInstance().setCurContext(this);
    }

    //获取sid
    public static boolean fetchUinAndSid(){
        QZoneCheckData qZoneCheckData = QZoneCheckData.getInstance();
        long uin = QQ.getSelfUin();
        String[] sid = UICore.core().get3gSidUIN(false);
        // The second element of the returned array is taken as the sid.
        String passSid = sid[1];
        qZoneCheckData.setUin(uin);
        qZoneCheckData.setSid(passSid);
        // A sid is accepted only if it is longer than five characters. A 6-character sid returns
        // true, while a 5-character or empty one returns false.
        return qZoneCheckData.getSid().length() > 5;
    }
}
