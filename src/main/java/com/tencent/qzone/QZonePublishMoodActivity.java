/*
 * Lets the user write a mood post of at most 140 characters, with an optional image that is picked
 * or passed in, and sends it through QZoneFeedData as either a photo upload or a text mood. The
 * editor text drives the character counter and whether OK is enabled. A chosen image stores its
 * path in imageUri and shows a small thumbnail. Two toggle icons keep bSynchronizeToQQ and
 * bSynchronizeToBlog in step with booleans in a private preferences file. Message 1001 in
 * handleMessageImpl clears the draft, sets the result and closes the screen, while cancel and
 * onStop save the text as a draft in mSetting.
 */
package com.tencent.qzone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.log.UploadDataHandle;
import com.tencent.q1.QqActivity;
import com.tencent.q1.R;
import com.tencent.q1.UICore;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZMoodData;
import com.tencent.qzone.datamodel.QZoneBlogData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.datamodel.QZoneMessageData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.util.ImageUtil;
import com.tencent.qzone.util.StringUtil;
import com.tencent.qzone.view.component.UploadPhotoDialog;

/***
 * 编辑发布说说界面
 */

public class QZonePublishMoodActivity extends QZoneBaseActivity {
	// defaut shared preferences
	String PREFS_NAME = "qzonepublishmood";

	// button id for putting in setting
	private final int SYNCHRONIZE_QQ_BUTTON = 1;
	/**
	 * These ids pick the preference key used by SetSynchronizeStatus and GetSynchronizeStatus. Any
	 * other id writes nothing and reads as false.
	 */
	private final int SYNCHRONIZE_BLOG_BUTTON = 2;
	private final int SYNCHRONIZE_QQ_TOAST = 3;

	/**
	 * These are loaded from preferences in onCreate and passed to both send paths in
	 * btnPostMoodOnClick.
	 */
	boolean bSynchronizeToQQ = false;
	boolean bSynchronizeToBlog = false;
	
	/***
	 * 发布说说编辑界面
	 */

	Context appContext;
	EditText edit;
	/**
	 * 发表说说文字框字数 计数
	 */
	TextView txtCharCnt;
	private ImageButton btnOk;
	private ImageButton btnCancel;
	private ImageView preview; // image preview view
	private ImageView btnSynchronize_signature; // syn the mood to qq
	private ImageView btnSynchronize_blog; // syn the mood to blog

	/**
	 * This is built in onCreate with CaptureImagePath. onResume uses it to start capture directly
	 * when the screen is launched with widget 100 or 101.
	 */
	private UploadPhotoDialog photoUpload = null;

	/**
	 * This holds the path returned by ImageUtil.compressImage. When it is non-null, posting goes
	 * through uploadPhoto instead of updateAddMood.
	 */
	private String imageUri;

	/**
	 * goBack runs before finish so it can still read and rewrite the widget extra. The text is
	 * saved as a draft even though the screen closes.
	 */
	private View.OnClickListener btnCancelOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			goBack();
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

			// store
			String draft = edit.getText().toString();
			mSetting.edit().putString("draft", draft).commit();

			finish();
		}
	};

	View.OnClickListener btnPostMoodOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The text is filtered and trimmed before the 140 limit is checked. Longer text does
			// nothing at all: no progress dialog and no message.
			String str = StringUtil.filterText(edit.getText()
					.toString().trim());
			if (str.length() <= 140) {
				// This shows the sending progress. Any early exit must hide it again, which is why
				// the no-sdcard branch runs a second command with false.
				new QZonePrograssCMD(handler, true,
						getString(R.string.sSending)).excute();

				if (imageUri != null) {
					// A photo with no caption gets the publishphoto string as its text, so the
					// upload never carries an empty description.
					if (str.length() == 0)
						str = getResources().getText(R.string.publishphoto)
								.toString();

					// if sdcard not exist, return
					if(!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)){
						QqActivity.showToast(QZonePublishMoodActivity.this, 0, getString(R.string.nosdcard));					
						// This hides the progress shown above, because no upload was started that
						// could report back.
						new QZonePrograssCMD(handler, false, "").excute();
						return;
					}
					
					QZoneFeedData.getInstance().uploadPhoto(appContext,
							imageUri, str, bSynchronizeToQQ, bSynchronizeToBlog, getHandler());
				} else {
					QZoneFeedData.getInstance().updateAddMood(0, str,
							bSynchronizeToQQ, bSynchronizeToBlog, getHandler());
				}
				// The trace lines are written as soon as the request starts, not when it succeeds,
				// so they count attempts.
				if (bSynchronizeToQQ) {
					UploadDataHandle.printTraceFile("mood_synchqq", false);
				}
				
				if (bSynchronizeToBlog) {
					UploadDataHandle.printTraceFile("mood_synchblog", false);
				}
				
				UploadDataHandle.printTraceFile("mood", false);
				
			}
		}
	};

	/**
	 * onTextChanged updates the counter as length/140 and re-checks OK. afterTextChanged cuts
	 * longer text; for example, 145 characters keep the first 140. That setText fires the watcher
	 * again, but the second pass finds 140 characters and stops.
	 */
	private TextWatcher editMoodWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int len = edit.getText().length();
			txtCharCnt.setText(len + "/140");
			txtCharCnt.postInvalidate();

			checkText();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			String str = edit.getText().toString();
			if (str.length() > 140) {
				edit.setText(str.substring(0, 140));
			}

		}
	};

    @Override
    public boolean handleMessageImpl(Message msg) {
        boolean result = true;
        switch (msg.what) {
        	case 1001:
        		dismissProgress();
            	imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            	
            	// 同步到QQ
            	String str = edit.getText().toString();
            	// The text must be read before the editor is cleared below. It is stored locally
            	// through UICore only when bSynchronizeToQQ is set.
            	if(bSynchronizeToQQ){
            		UICore.core().setSelfOffInfoLocal(str);
            	}
				QqActivity.showToast(this, 0, "说说发表成功！");
				// reset
				edit.setText("");
				// clear store
				String draft = edit.getText().toString();
				// The draft key is overwritten with the now empty text, so the saved draft no
				// longer holds the posted mood.
				mSetting.edit().putString("draft", draft).commit();
				// FEED_ADDMOOD_SUCCESS tells the caller that a mood was published.
				setResult(QZoneContant.FEED_ADDMOOD_SUCCESS);
            	finish();
            	break;
			default:
				result = super.handleMessageImpl(msg);
        }
        return result;
    }
    
	public void onCreate(Bundle savedInstanceState) {
		// Widget values 100, 101, 200 and 201 go through onCreateForWidget. Any other value,
		// including the default 0, goes through the normal onCreate. Views are looked up only
		// after this base step and setContentView.
		long bwidget = getIntent().getLongExtra("widget", 0);
		if(bwidget != 200 && bwidget != 100 && bwidget != 201 && bwidget != 101){
			super.onCreate(savedInstanceState);
		}else {
			super.onCreateForWidget(savedInstanceState);
		}
			
			
		appContext = getApplicationContext();
		setContentView(R.layout.inputdialog);
		preview = (ImageView) findViewById(R.id.preview);
		edit = (EditText) findViewById(R.id.entry);
		txtCharCnt = (TextView) findViewById(R.id.TextViewCharCnt);
		edit.addTextChangedListener(editMoodWatcher);

		btnOk = (ImageButton) findViewById(R.id.ok);
		btnOk.setOnClickListener(btnPostMoodOnClick);

		btnCancel = (ImageButton) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(btnCancelOnClick);

		// OK stays disabled until text is typed or a preview is set.
		btnOk.setEnabled(false);

		// add synchronize button to qq and blog
		btnSynchronize_signature = (ImageView) findViewById(R.id.synchronize_signature);
		// init with default status:disable
		if (GetSynchronizeStatus(SYNCHRONIZE_QQ_BUTTON)) {
			btnSynchronize_signature
					.setImageResource(R.drawable.synchronize_signature_enable);
			bSynchronizeToQQ = true;
		} else {
			btnSynchronize_signature
					.setImageResource(R.drawable.synchronize_signature_disable);
			bSynchronizeToQQ = false;
		}

		// Each tap flips the flag, the icon and the stored value together. The first time the
		// option is turned on, the toast appears and SYNCHRONIZE_QQ_TOAST is stored as true, so
		// later taps skip it.
		btnSynchronize_signature.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bSynchronizeToQQ) {
					btnSynchronize_signature
							.setImageResource(R.drawable.synchronize_signature_disable);
					bSynchronizeToQQ = false;
					SetSynchronizeStatus(SYNCHRONIZE_QQ_BUTTON, false);
				} else {
					btnSynchronize_signature
							.setImageResource(R.drawable.synchronize_signature_enable);
					bSynchronizeToQQ = true;
					SetSynchronizeStatus(SYNCHRONIZE_QQ_BUTTON, true);
					// if never show Toast before, show it now because it's the first time use the function
					if(!GetSynchronizeStatus(SYNCHRONIZE_QQ_TOAST)){
						QqActivity.showToast(QZonePublishMoodActivity.this, 0, getString(R.string.SynchronizeToQQToast));
						SetSynchronizeStatus(SYNCHRONIZE_QQ_TOAST, true);
					}
				}
			}
		});

		btnSynchronize_blog = (ImageView) findViewById(R.id.synchronize_blog);
		// init with default status:disable
		if (GetSynchronizeStatus(SYNCHRONIZE_BLOG_BUTTON)) {
			btnSynchronize_blog
					.setImageResource(R.drawable.synchronize_blog_enable);
			bSynchronizeToBlog = true;
		} else {
			btnSynchronize_blog
					.setImageResource(R.drawable.synchronize_blog_disable);
			bSynchronizeToBlog = false;
		}

		btnSynchronize_blog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bSynchronizeToBlog) {
					btnSynchronize_blog
							.setImageResource(R.drawable.synchronize_blog_disable);
					bSynchronizeToBlog = false;
					SetSynchronizeStatus(SYNCHRONIZE_BLOG_BUTTON, false);
				} else {
					btnSynchronize_blog
							.setImageResource(R.drawable.synchronize_blog_enable);
					bSynchronizeToBlog = true;
					SetSynchronizeStatus(SYNCHRONIZE_BLOG_BUTTON, true);
				}
			}
		});

		ImageView imgCamera = (ImageView) findViewById(R.id.ImageViewCamera);
		photoUpload = new UploadPhotoDialog(this, CaptureImagePath);
		// This marks the feed data as changed and then asks for any image. The result comes back
		// in onActivityResultImpl under request code 605.
		imgCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				QZoneFeedData.getInstance().dataHaveChanged();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 605);
			}
		});
		Intent intent = this.getIntent();
		Bundle extra = intent.getExtras();
		// The uri extra may be a Uri, a String or a Bitmap; each is compressed and previewed. Any
		// other type is ignored and no preview is set.
		if (extra != null && extra.containsKey("uri")) {
			Object ouri = extra.get("uri");
			if (ouri instanceof Uri) {
				updatePhotoPreview(ImageUtil.compressImage(this, (Uri) ouri));
			} else if (ouri instanceof String) {
				updatePhotoPreview(ImageUtil.compressImage(this, (String) ouri));
			} else if (ouri instanceof Bitmap) {
				updatePhotoPreview(ImageUtil.compressImage(this, (Bitmap) ouri));
			}
			
		}			
	}

	/*
	 * set synchronize status
	 * 
	 * @param button_id: the id we use
	 * 
	 * @param isshow: if show the button
	 */
	public void SetSynchronizeStatus(int button_id, boolean isshow) {
		// The flag is written under the key for the id and committed at once. An unknown id still
		// commits an empty edit.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		switch (button_id) {
		case SYNCHRONIZE_QQ_BUTTON:
			editor.putBoolean("SynchronizeToQQ", isshow);
			break;
		case SYNCHRONIZE_BLOG_BUTTON:
			editor.putBoolean("SynchronizeToBlog", isshow);
			break;
		case SYNCHRONIZE_QQ_TOAST:
			editor.putBoolean("SynchronizeToQQToast", isshow);
			break;
		default:
			break;
		}
		editor.commit();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// The current height of LinearLayout01 is passed to the base class before it builds the
		// default menu.
		super.SetbottomHeight(findViewById(R.id.LinearLayout01).getHeight());
		super.SetIsNeedAddDefaultMenu(true);
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * get the synchronize status
	 * 
	 * @param button_id: the id we use
	 * 
	 * @return if need showed
	 */
	public boolean GetSynchronizeStatus(int button_id) {

		// Every key defaults to false, so before anything is stored both sync options start off
		// and the toast has not yet been shown.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		boolean bReturn = false;
		switch (button_id) {
		case SYNCHRONIZE_QQ_BUTTON:
			bReturn = settings.getBoolean("SynchronizeToQQ", false);
			break;
		case SYNCHRONIZE_BLOG_BUTTON:
			bReturn = settings.getBoolean("SynchronizeToBlog", false);
			break;
		case SYNCHRONIZE_QQ_TOAST:
			bReturn = settings.getBoolean("SynchronizeToQQToast", false);
			break;
		default:
			break;
		}
		return bReturn;
	}

	private void updatePhotoPreview(String filename) {
		// The compressed file path becomes imageUri, and the file is decoded again to build the
		// on-screen thumbnail.
		imageUri = filename;
		Bitmap bitmap = BitmapFactory.decodeFile(filename);
		// Width and height get separate factors, so the aspect ratio is not kept. An 800x600 image
		// scales by 0.05 on both axes; a 400x600 image scales by 0.1 and 0.05.
		Matrix matrix = new Matrix();
		// scale the thumbnail to 40x30
		matrix.postScale((float) 40 / bitmap.getWidth(), (float) 30
				/ bitmap.getHeight());
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		preview.setImageBitmap(bitmap);
		preview.setVisibility(View.VISIBLE);
		// A preview alone is enough to enable OK, even when the text is empty.
		btnOk.setEnabled(true);
	}

	protected void onResume() {
		// hide "加载中..."
		dismissProgress();
		// Observers are attached before super.onResume. For widget 100 or 101 the extra is
		// rewritten to 200 or 201 before capture starts, so a later resume with the same intent
		// does not start capture again.
		setObserver();
		super.onResume();
		Intent intent = getIntent();
		if (intent != null) {
	        long bwidget = intent.getLongExtra("widget", 0);
	        if(bwidget == 100 || bwidget == 101){
	        	if(bwidget == 100)
	        		intent.putExtra("widget", 200L);
	        	else
	        		intent.putExtra("widget", 201L);
	        	if (photoUpload != null) {
	        		// 如果是widget，直接起
	        		photoUpload.startCaptureAndDismissSelf(false);
	        	}
	        }
		}
	}

	private void setObserver() {
		// All eight data singletons are pointed at mObserver. onPause sets the same eight back to
		// null, so they stop notifying this screen while it is paused.
		QZoneCheckData.getInstance().setDataObsver(mObserver);

		QZoneFeedData.getInstance().setDataObsver(mObserver);

		QZAlbumData.getInstance().setDataObsver(mObserver);

		QZoneBlogData.getInstance().setDataObsver(mObserver);

		QZonePortraitData.getInstance().setDataObsver(mObserver);

		QZMoodData.getInstance().setDataObsver(mObserver);

		QZoneMessageData.getInstance().setDataObsver(mObserver);

		QZoneUserInfoData.getInstance().setDataObsver(mObserver);
	}

	protected void onPause() {
		QZoneCheckData.getInstance().setDataObsver(null);

		QZoneFeedData.getInstance().setDataObsver(null);

		QZAlbumData.getInstance().setDataObsver(null);

		QZoneBlogData.getInstance().setDataObsver(null);

		QZonePortraitData.getInstance().setDataObsver(null);

		QZMoodData.getInstance().setDataObsver(null);

		QZoneMessageData.getInstance().setDataObsver(null);

		QZoneUserInfoData.getInstance().setDataObsver(null);
		super.onPause();
	}

	protected void checkText() {
		// OK is disabled only when the trimmed text is empty and the preview is INVISIBLE. Text
		// made only of spaces, with no picture, counts as empty.
		String txt = edit.getText().toString().trim();
		if (txt.length() == 0 && preview.getVisibility() == View.INVISIBLE) {
			btnOk.setEnabled(false);
		} else {
			btnOk.setEnabled(true);
		}
	}

	

	public boolean onActivityResultImpl(int requestCode, int resultCode, android.content.Intent data) {
	    // Any result other than cancel for request 600 or 605 sets a preview. It uses the returned
	    // data Uri when there is one, otherwise the file at CaptureImagePath. The method returns
	    // true in every case.
	    if (resultCode != RESULT_CANCELED) {
	    	Uri mImageUri = null;
	        switch (requestCode) {
	        case 600:
	    	case 605:
	    		if(data != null)
	    			mImageUri = data.getData();
	    		if(mImageUri != null) {
	    			updatePhotoPreview(ImageUtil.compressImage(getApplicationContext(),mImageUri));   		
	    		}
	    		else {
	                updatePhotoPreview(ImageUtil.compressImage(getApplicationContext(),CaptureImagePath.toString()));	    			
	    		}
	    		break;
	        default:
	            break;
	            } 
	    	}
		return true;
	}

	protected void onStop() {
		super.onStop();

		// store
		String draft = edit.getText().toString();
		// The text is saved on every stop, so a draft is kept even when the screen is left without
		// pressing cancel.
		mSetting.edit().putString("draft", draft).commit();
	}
	
	/**
	 * 返回前的处理
	 */
	private void goBack() {
				
		// Only widget 200 gets past the early return. Value 201 just has its extra removed, and
		// other values leave the intent unchanged. For 200 the extra is removed, and if the app is
		// not in the background the activity calls onUserLeaveHint and moves its task to the back.
		Intent intent = getIntent();
		if (intent != null) {
	        long bwidget = intent.getLongExtra("widget", 0);
	        if(bwidget != 200){
	        	if(bwidget == 201)
	        		intent.removeExtra("widget");
	        	return;
	        }
    		intent.removeExtra("widget");
	        // 已经在前台，不用再后台了
	        if(bwidget == 200 && UICore.getInstance().isBackground() == false){
	        	QZonePublishMoodActivity act = (QZonePublishMoodActivity)this.getActivity();
                act.onUserLeaveHint();
	        	act.moveTaskToBack(true);
	        }
		}
	}	
	
}
