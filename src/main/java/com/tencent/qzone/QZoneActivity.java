/*
 * Hosts a stack of swappable views inside a tab of a parent MainActivity, choosing by name which
 * view fills the content area and keeping a back stack of the views shown. Messages posted to the
 * inherited handler drive navigation (message type 202 goes to setView), refreshes (203), input
 * and upload-dialog state. onActivityResultImpl turns results from the publish screen, camera and
 * image picker into further launches and feed refreshes. Views are cached in fields and reused,
 * and setup runs in onTabChanged while main is null, so it must run before selectView, which calls
 * main. onResume attaches the shared observer to the data singletons and onPause detaches it.
 */
package com.tencent.qzone;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.tencent.q1.MainActivity;
import com.tencent.q1.QqActivity;
import com.tencent.q1.R;
import com.tencent.q1.ResProvider;
import com.tencent.q1.UICore;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.command.QZoneRefreshCMD;
import com.tencent.qzone.database.ProfileDAO;
import com.tencent.qzone.database.ProtraitUrlDAO;
import com.tencent.qzone.datamodel.DataObserver;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZMoodData;
import com.tencent.qzone.datamodel.QZoneBlogData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.datamodel.QZoneMessageData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.view.QZoneAlbumView;
import com.tencent.qzone.view.QZoneBaseView;
import com.tencent.qzone.view.QZoneBlogFeedView;
import com.tencent.qzone.view.QZoneFeedCommentView;
import com.tencent.qzone.view.QZoneFeedListView;
import com.tencent.qzone.view.component.DialogCreator;
import com.tencent.qzone.view.component.UploadPhotoDialog;
import com.tencent.qzone.view.component.UploaderDialog;
import com.tencent.qzone.view.model.ProfileModel;

public class QZoneActivity extends QZoneBaseActivity implements TabHost.OnTabChangeListener {

    public InputMethodManager mImm = null;
    public String curAlertStr = null;
    public Dialog input;
    /**
     * Parent activity, assigned from getParent() in onTabChanged and nulled in onDestroy; its null
     * state is what makes onTabChanged run setup.
     */
    private MainActivity main;
    ImageView imgPreview;
    ImageButton btnDialogCancel;
    ImageButton btnUpload;
    ImageButton btnCamera;
    ImageButton btnBrowse;
    EditText edit;

    /**
     * Built in initPhotoUploadDialog with CaptureImagePath and dismissed once a picked image comes
     * back under request 605.
     */
    public UploadPhotoDialog photoUpload;
    /**
     * Created with the handler; the upload cases of handleMessageImpl switch its mode between 0
     * and 1 and set its progress, so it must exist before those messages arrive.
     */
    UploaderDialog uploaderDialog;

    /**
     * Returns the inherited observer that setObserver registers with every data singleton.
     */
    public DataObserver getMObserver() {
        return mObserver;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResProvider.createInstance(this.getResources());
    }

    /**
     * Destroys each cached view except the one now shown in mView and nulls its field, so
     * selectView builds a fresh one the next time that view is chosen.
     */
    @Override
    public void free() {
        if (mFeedListView != null && mView != mFeedListView) {
            mFeedListView.onDestroy();
            mFeedListView = null;
        }

        if (mBlogFeedView != null && mView != mBlogFeedView) {
            mBlogFeedView.onDestroy();
            mBlogFeedView = null;
        }

        if (mAlbumView != null && mView != mAlbumView) {
            mAlbumView.onDestroy();
            mAlbumView = null;
        }

        if (mMoodFeedView != null && mView != mMoodFeedView) {
            mMoodFeedView.onDestroy();
            mMoodFeedView = null;
        }
    }

    /**
     * Called once from onTabChanged; until then both dialog fields are null.
     */
    void initPhotoUploadDialog() {
        photoUpload = new UploadPhotoDialog(this, CaptureImagePath); // 图片上传对话框
        uploaderDialog = DialogCreator.getUploadDialog(this, handler);
    }

    /**
     * The keyboard is hidden only while the input method is active; with a null view, as
     * handleMessageImpl passes for 2005, the token is null.
     */
    public void dismissInput(View view) {

        input.dismiss();

        IBinder token = view == null ? null : view.getWindowToken();
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Input happens in a separate publish activity rather than the dialog; the
     * PUBLISMOOD_REQUESTCODE result is handled in onActivityResultImpl. CLEAR_TOP drops activities
     * above an existing instance, and NO_USER_ACTION suppresses this activity's user-leave hint.
     */
    public void showInput() {
        Intent intent = new Intent(this, QZonePublishMoodActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, QZoneContant.PUBLISMOOD_REQUESTCODE);
    }

    @Override
    protected void onResume() {
        // The feed list view is ensured to exist even before any view is selected, so comparisons
        // against it in onPause and haveOtherLoading have an object to match.
        if (mFeedListView == null) {
            mFeedListView = new QZoneFeedListView(this, handler);
        }

        // A non-feed view gets BeforeChangeView and the parent switches mode; onPause reverses
        // both with AfterChangeView and setNormalMode.
        if (mView != null && !mView.equals(mFeedListView)) {
            mView.BeforeChangeView();
            main.setQzoneMode();
        }
        dismissProgress();
        setObserver();
        super.onResume();
    }

    /**
     * Registers one observer with eight data singletons; onPause clears the same eight with null,
     * so a data class added here must also be cleared there.
     */
    private void setObserver() {
        QZoneCheckData.getInstance().setDataObsver(mObserver);
        QZoneFeedData.getInstance().setDataObsver(mObserver);
        QZAlbumData.getInstance().setDataObsver(mObserver);
        QZoneBlogData.getInstance().setDataObsver(mObserver);
        QZonePortraitData.getInstance().setDataObsver(mObserver);
        QZMoodData.getInstance().setDataObsver(mObserver);
        QZoneMessageData.getInstance().setDataObsver(mObserver);
        QZoneUserInfoData.getInstance().setDataObsver(mObserver);
    }

    @Override
    protected void onPause() {
        // 取消进度条
        new QZonePrograssCMD(handler, false, "").excute();
        // Pairs with the check in onResume so each view that got BeforeChangeView on resume gets
        // AfterChangeView on pause.
        if (this.mView != null && !mView.equals(mFeedListView)) {
            mView.AfterChangeView();
            main.setNormalMode();
        }
        QZoneFeedData.getInstance().setFeedDataInvalidDate(false);
        // Detaching the observers leaves the data singletons holding no callback into this
        // activity while it is paused.
        QZoneCheckData.getInstance().setDataObsver(null);
        QZoneFeedData.getInstance().setDataObsver(null);
        QZAlbumData.getInstance().setDataObsver(null);
        QZoneBlogData.getInstance().setDataObsver(null);
        QZonePortraitData.getInstance().setDataObsver(null);
        QZMoodData.getInstance().setDataObsver(null);
        QZoneMessageData.getInstance().setDataObsver(null);
        QZoneUserInfoData.getInstance().setDataObsver(null);
        super.onPause();
        saveQZData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called at the end of onPause; protected and empty, it does nothing unless a subclass
     * overrides it.
     */
    protected void saveQZData() {

    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        // The current view and the cached feed list are destroyed before the data reset, then
        // every field is nulled so nothing keeps references to views, dialogs or the parent. With
        // main null, a later onTabChanged redoes the setup.
        if (this.mView != null) {
            this.mView.onDestroy();
        }
        if (mFeedListView != null) {
            mFeedListView.onDestroy();
            mFeedListView = null;
        }

        // 释放资源
        ResLoader.getInSingleton().clearResNotifier();
        // 清理数据;
        this.dataReset();
        btnBrowse = null;
        btnCamera = null;
        btnDialogCancel = null;
        btnUpload = null;
        curAlertStr = null;
        edit = null;
        imgPreview = null;
        input = null;
        main = null;
        mAlbumView = null;
        mBlogFeedView = null;
        mImm = null;
        mMessageFeedView = null;
        mMoodFeedView = null;
        photoUpload = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        display.getWidth();
        display.getHeight();
    }

    private QZoneAlbumView mAlbumView = null;
    private QZoneFeedListView mFeedListView = null;
    private QZoneBlogFeedView mBlogFeedView = null;
    /**
     * One instance serves six view names (mood, message, blog comment, messageview, mood comment
     * reply, photo comment); they differ only in the msg.what passed to refresh.
     */
    private QZoneFeedCommentView mMoodFeedView = null;
    private QZoneFeedCommentView mMessageFeedView = null;

    /**
     * Matches viewName case-insensitively, reuses or creates the cached view, swaps the content
     * view, refreshes it and sets the title. The backreresh argument is not read here. When no
     * branch matches, mView is left unchanged and that earlier view gets BeforeChangeView and is
     * returned. Example: the album name creates mAlbumView with the current uin, sets what 300,
     * refreshes, and takes the title from getTitleHomePage.
     */
    public QZoneBaseView selectView(String viewName, Bundle bundle, Boolean backreresh) {
        if (viewName == null) {
            return null;
        }

        String titlename = "";
        clearDataCache();
        // Carries the bundle into refresh for every branch except the feed list, which builds its
        // own handler message.
        Message msg = Message.obtain();
        if (bundle != null) {
            msg.setData(bundle);
        }

        UICore.bindHandler(MainActivity.getMainHandler());
        main.setQzoneMode();
        // The feed list branch resets the mode set just above back to normal and posts what 313
        // through the handler, so its refresh runs later in handleMessageImpl rather than inside
        // this call.
        if (viewName.compareToIgnoreCase(QZoneContant.QZONE_FEED_LIST_VIEW) == 0) {
            main.setNormalMode();
            main.setDefaultHeader();
            if (mFeedListView == null) {
                mFeedListView = new QZoneFeedListView(this, handler);
            }
            this.mView = mFeedListView;
            this.setContentView(this.mView.getView());
            Message message = handler.obtainMessage();
            if (bundle != null) {
                message.setData(bundle);
            }
            message.what = 313;

            handler.sendMessage(message);
            titlename = ProfileModel.getTitlePersonCenter();
        } else if (viewName.compareToIgnoreCase(QZoneContant.QZONE_ALBUM_LIST_VIEW) == 0) {
            if (mAlbumView == null) {
                mAlbumView = new QZoneAlbumView(c, handler, QZAlbumData.getInstance(),
                        QZoneCheckData.getInstance().getUin());
            }
            this.mView = mAlbumView;
            this.setContentView(this.mView.getView());
            msg.what = 300;
            this.mView.refresh(msg);
            titlename = ProfileModel.getTitleHomePage();
        } else if (viewName.compareToIgnoreCase(QZoneContant.QZONE_BLOG_FEED_VIEW) == 0) {
            if (mBlogFeedView == null) {
                mBlogFeedView = new QZoneBlogFeedView(this, handler);
            }
            // The blog view is reset on each selection, not only when first built.
            mBlogFeedView.resetView(this);
            this.mView = mBlogFeedView;
            this.setContentView(this.mView.getView());
            // msg.what is never set in this branch, so refresh receives 0 from Message.obtain.
            titlename = this.mView.refresh(msg);
        } else if (viewName.compareToIgnoreCase(QZoneContant.QZONE_MOOD_FEED_VIEW) == 0) {
            if (mMoodFeedView == null) {
                mMoodFeedView = new QZoneFeedCommentView(this, handler);
            }
            // With a bundle, the view's bitmap is replaced by the photo or cleared to null; with
            // no bundle any earlier bitmap stays set.
            if (bundle != null) {
                Bitmap bitmap = (Bitmap) bundle.getParcelable("photo");
                if (null != bitmap) {
                    mMoodFeedView.setBitmap(bitmap);
                } else {
                    mMoodFeedView.setBitmap(null);
                }
            }
            this.mView = mMoodFeedView;
            this.setContentView(this.mView.getView());
            msg.what = 307;
            titlename = this.mMoodFeedView.refresh(msg);
        } else if (viewName.compareToIgnoreCase(QZoneContant.QZONE_MESSAGE_FEED_VIEW) == 0) {
            if (mMoodFeedView == null) {
                mMoodFeedView = new QZoneFeedCommentView(this, handler);
            }
            this.mView = mMoodFeedView;
            this.setContentView(this.mView.getView());
            msg.what = 309;
            titlename = this.mMoodFeedView.refresh(msg);
        } else if (viewName.compareToIgnoreCase("blogcommentview") == 0) {
            if (mMoodFeedView == null) {
                mMoodFeedView = new QZoneFeedCommentView(this, handler);
            }
            this.mView = mMoodFeedView;
            this.setContentView(this.mView.getView());
            msg.what = 3032;
            titlename = this.mMoodFeedView.refresh(msg);
        } else if (viewName.compareToIgnoreCase("messageview") == 0) {
            if (mMoodFeedView == null) {
                mMoodFeedView = new QZoneFeedCommentView(this, handler);
            }
            this.mView = mMoodFeedView;
            this.setContentView(this.mView.getView());
            msg.what = 3033;
            titlename = this.mMoodFeedView.refresh(msg);
        } else if (viewName.compareToIgnoreCase("moodcommentreplyview") == 0) {
            if (mMoodFeedView == null) {
                mMoodFeedView = new QZoneFeedCommentView(this, handler);
            }
            this.mView = mMoodFeedView;
            this.setContentView(this.mView.getView());
            msg.what = 3034;
            titlename = this.mMoodFeedView.refresh(msg);
        } else if (viewName.compareToIgnoreCase("photocommentview") == 0) {
            if (mMoodFeedView == null) {
                mMoodFeedView = new QZoneFeedCommentView(this, handler);
            }
            this.mView = mMoodFeedView;
            this.setContentView(this.mView.getView());
            msg.what = 3035;
            titlename = this.mMoodFeedView.refresh(msg);
        }

        // Called after the content view is set, on whichever view is now current.
        if (this.mView != null) {
            this.mView.BeforeChangeView();
        }

        // An empty title keeps the previous one; the feed list branch always supplies a title from
        // ProfileModel.
        if (titlename != null && titlename.length() != 0) {
            this.setCustomTitle(titlename);
        }
        this.getWindow().getDecorView().requestFocus();
        return this.mView;
    }

    /**
     * Wraps the bundle as the obj of a what-0 message, the form case 0 of handleMessageImpl reads;
     * a null bundle is dropped since case 0 dereferences it.
     */
    public void sendMsg(Bundle b) {
        if (b != null) {
            Message h = handler.obtainMessage(0, 0, 0, b);
            handler.sendMessage(h);

        }
    }

    public void clearView() {
        this.clear();
    }

    /**
     * Selection happens first; then, when viewCanBack is false and the stack is not empty, the top
     * is popped so the new view replaces it. Example: stack [feed, album] and setView(blog, b,
     * false) gives [feed, blog], so back from the blog returns to the feed. The popped view is not
     * destroyed here.
     */
    public void setView(String viewName, Bundle bundle, Boolean viewCanBack) {
        QZoneBaseView theView = this.selectView(viewName, bundle, true);
        if (theView != null) {
            if (viewCanBack == false && (this.isEmpty() == false)) {
                this.ViewStackPop();
            }
            this.viewStackPush(theView);
        }
    }

    protected void onViewChange() {

    }

    /**
     * The current view may consume back first. With one or zero views on the stack the home screen
     * is shown; otherwise the top is popped and the class name of the new top is passed to
     * selectView as the view name, along with the popped view's refresh flag.
     */
    public void back() {
        if (this.mView != null && this.mView.onBack()) {
            return;
        }

        if (this.ViewSize() <= 1) {
            backtoHome();
        } else {
            QZoneBaseView v = this.ViewStackPop();
            boolean isrefresh = v.getBackReresh();
            // A cached view stays alive because selectView reuses it and the stack may still hold it.
            if (v != mFeedListView && v != mAlbumView && v != mBlogFeedView && v != mMoodFeedView) {
                v.onDestroy();
            }
            selectView(this.ViewStackTop().getClass().getName(), null, isrefresh);
        }
    }

    /**
     * Sends the user to the home screen, leaving this activity running in the background instead
     * of finishing it.
     */
    protected void backtoHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Returns true when a case handles the message; unknown what values and unknown message types
     * inside case 0 go to the superclass.
     */
    @Override
    public boolean handleMessageImpl(Message msg) {
        switch (msg.what) {
            case 0:
                // Case 0 needs obj to be a Bundle, as sendMsg builds it.
                Bundle b = (Bundle) msg.obj;
                // 取入参的值
                int msgType = b.getInt("QZ_messageType");
                switch (msgType) {
                    case 202:
                        String viewName = b.getString("QZ_ViewName");
                        Bundle bundle = b.getBundle("QZ_para_1");
                        // getBoolean yields false when the key is absent, so a navigation bundle
                        // without QZ_VIEW_CANBACK replaces the top of the stack.
                        Boolean backreresh = b.getBoolean("QZ_VIEW_CANBACK");
                        this.dismissProgress();
                        setView(viewName, bundle, backreresh);
                        break;
                    case 203:
                        int refreshType = b.getInt("QZ_refreshType");
                        // 903 only refreshes unread items, and only while the feed list is shown;
                        // otherwise it is ignored.
                        if (refreshType == 903) {
                            if (mView != null && mView.equals(mFeedListView)) {
                                mView.refreshunreadfeed();
                            }
                            break;
                        }

                        // Types below 300 are raised to 300; a bundle with no QZ_refreshType reads
                        // 0 and becomes 300. The refresh that follows needs mView to be non-null.
                        if (refreshType < 300) {
                            refreshType = 300;
                        }
                        this.dismissProgress();
                        Message msg1 = Message.obtain();
                        msg1.what = refreshType;
                        msg1.obj = b;
                        String titleName = this.mView.refresh(msg1);
                        if (titleName != null && titleName.length() != 0) {
                            this.setCustomTitle(titleName);
                        }

                        break;
                    default:
                        return super.handleMessageImpl(msg); // 交给父类处理
                }
                break;
            case 102:
                back();
                break;
            // Posted by selectView's feed-list branch; the message is handed to the current view
            // unchanged.
            case 313:
                if (this.mView != null) {
                    this.mView.refresh(msg);
                }
                break;
            case 1001:
                edit.setText("");
                dismissInput(edit);
                QqActivity.showToast(this, Toast.LENGTH_SHORT, "说说发表成功！");
                break;
            // 显示输入框
            case 2004:
                showInput();
                break;
            // 取消输入
            case 2005:
                dismissInput(null);
                break;
            // Opens an image picker under request 605, which onActivityResultImpl turns into a
            // publish launch.
            case 2006:
                QZoneFeedData.getInstance().dataHaveChanged();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 605);
                break;
            // Success completes the progress bar, closes the dialog and returns it to mode 0;
            // QZ_PHOTOS_UPLOAD sets mode 1, and failure or cancel go back to mode 0.
            case QZoneContant.QZ_PHOTO_UPLOAD_SUCCESS:
                // 上传照片成功
                uploaderDialog.setProgress(100);
                uploaderDialog.dismiss();
                uploaderDialog.changeMode(0);
                Toast toast = Toast.makeText(c, "上传照片成功", Toast.LENGTH_LONG);
                toast.show();
                break;
            case QZoneContant.QZ_PHOTO_UPLOAD_FAILED:
                // 上传照片失败
                uploaderDialog.changeMode(0);
                Toast.makeText(c, "图片上传失败!", Toast.LENGTH_LONG).show();
                break;
            case QZoneContant.QZ_PHOTOS_UPLOAD:
                uploaderDialog.changeMode(1);
                break;
            case QZoneContant.QZ_PHOTOS_UPLOAD_CANCEL:
                uploaderDialog.changeMode(0);
                break;
            default:
                return super.handleMessageImpl(msg); // 交给父类处理
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed: the view's own key handling first, otherwise back(), so the
        // default finish never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.mView != null && this.mView.onKeyDown(keyCode)) {
                return true;
            } else {
                back();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class adds its default menu items first; the refresh item (id 11, group 2) is
        // then appended.
        super.SetIsNeedAddDefaultMenu(true);
        boolean result = super.onCreateOptionsMenu(menu);
        menu.add(2, 11, Menu.NONE, R.string.menu_refresh)
                .setIcon(R.drawable.menu_refresh);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Refresh goes to the top of the view stack, not to mView.
        switch (item.getItemId()) {
            case 11:
                QZoneBaseView view = this.ViewStackTop();
                view.onMenuRefresh();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onActivityResultImpl(int requestCode, int resultCode, Intent data) {
        // resultCode 0 (RESULT_CANCELED) is treated as handled with no action. QZ_RESULT_EXIT_QZAPP
        // closes this activity.
        if (resultCode == 0) {
            return true;
        } else if (resultCode == QZoneContant.QZ_RESULT_EXIT_QZAPP) {
            finish();
            return true;
        } else {
            switch (requestCode) {
                case QZoneContant.PUBLISMOOD_REQUESTCODE:
                    // FEED_ADDMOOD_SUCCESS from the publish screen means a post was made, so the
                    // feed is refreshed with 313. SWITCH_ACCOUT switches the account.
                    if (resultCode == QZoneContant.FEED_ADDMOOD_SUCCESS) {
                        new QZoneRefreshCMD(handler, 313).excute();
                    } else {
                        if (resultCode == QZoneContant.SWITCH_ACCOUT) {
                            UICore.getInstance().switchAccout();
                        }
                    }
                    break;
                // The result's uri is used if present, else the preset capture path as a String,
                // so the publish screen gets either a Uri or a String under "uri".
                case QZoneContant.QZ_TAKE_PICTURE_REQUEST:
                    Intent intent = new Intent(this, QZonePublishMoodActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Uri uri2 = null;
                    if (data != null) {
                        uri2 = data.getData();
                    }
                    if (null != uri2) {
                        intent.putExtra("uri", uri2);
                    } else {
                        // 没有返回 uri 时使用预设的拍照路径
                        intent.putExtra("uri", CaptureImagePath.toString());
                    }
                    // Launching under PUBLISMOOD_REQUESTCODE routes the publish outcome back to
                    // the first case of this switch.
                    startActivityForResult(intent, QZoneContant.PUBLISMOOD_REQUESTCODE);
                    new QZoneRefreshCMD(handler, 313).excute();
                    break;
                // The "uri" extra holds either the picked Uri or, when none came back, the Bitmap
                // from the "data" extra. This case returns true directly and skips the stack check
                // below.
                case 605:
                    Intent intent1 = new Intent(this, QZonePublishMoodActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Uri uri = data.getData();
                    Bitmap bmp = null;
                    if (uri != null) {
                        intent1.putExtra("uri", uri);
                    } else {
                        bmp = (Bitmap) data.getExtras().get("data");
                        intent1.putExtra("uri", bmp);
                    }
                    photoUpload.dismiss();

                    startActivityForResult(intent1, QZoneContant.PUBLISMOOD_REQUESTCODE);
                    new QZoneRefreshCMD(handler, 313).excute();
                    return true;
                default:
                    break;
            }

            // Only the camera result and unknown codes reach this point; an empty view stack shows
            // an error, and false is returned either way.
            if (this.ViewStackTop() == null) {
                this.showError("拍摄照片出错,请重新拍摄");
            }
            return false;
        }
    }

    /**
     * Reports loading only while the feed list is the current view and its isRefresh flag is set.
     */
    @Override
    public boolean haveOtherLoading() {
        if (this.mView != null) {
            if (mFeedListView != null && this.mView.equals(mFeedListView)) {
                if (mFeedListView.isRefresh == true) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Setup runs only while main is null: the first tab change after creation or after
        // onDestroy. The parent cast requires this activity to be hosted under MainActivity. The
        // session is fetched before the feed list is shown, the stack is cleared, and the feed
        // view becomes the first entry. The upload dialogs are created last.
        if (main == null) {
            // 初始化
            main = (MainActivity) getParent();
            ProtraitUrlDAO.getInstance().setDAO(this.getApplicationContext(), "PortraitUrl");
            ProfileDAO.getInstance().setDAO(this.getApplicationContext(), "Profile");
            setObserver();
            // The session (uin, 3G sid) that every request carries.
            fetchUinAndSid();
            clearView();
            setView(QZoneContant.QZONE_FEED_LIST_VIEW, null, true);

            initPhotoUploadDialog();
        }

    }

    @Override
    public boolean isSetBg() {
        return false;
    }
}
