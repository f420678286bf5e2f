/*
 * Previews one image full screen and lets the user send it back to the caller or cancel. Each
 * onResume reads the intent extras and starts a fresh LoadRunnable thread. The thread finds the
 * file path, either from the PATH extra or, when showOption is set, from a camera file or the
 * intent's content URI. It then reads the dimensions and byte size, builds a downscaled bitmap or
 * a GIF drawable, and posts an ImageLookerModel to a Handler that fills in the labels and switcher
 * on the main thread. That Handler sets picLoadingFinished, which the send button waits for.
 * Gestures on the root layout pan a zoomed image and toggle zoom on double tap, and are ignored
 * while mPaused is set.
 */
package com.tencent.q1;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.graphics.GIFDrawable;
import com.tencent.q1.widget.ImageSwitcherTouch;
import com.tencent.q1.widget.ImageViewTouche;
import com.tencent.qzone.util.ImageUtil;

import java.io.File;
import java.io.FileInputStream;

public class ImageLooker extends Activity implements ViewSwitcher.ViewFactory,
		View.OnClickListener {

	/**
	 * Shared instance used only to build the folder path for the compressed copy saved on send.
	 */
	private static final SendRevFileAction srfAction = SendRevFileAction.getInstance();
	ImageButton sendView;
	TextView lw;
	TextView size;
	ImageViewTouche mImageView;
	ImageButton cancelView;
	String[] picPaths;
	long filesize;
	private ImageSwitcherTouch mSwitcher;
	private static final int SUCCESS_WHAT = 0;
	private static final int EXCEPTION_WHAT = 1;

	public static final String SEND_OPTION = "sendOption";
	public static final String SEND_PIC_PATH = "picPath";
	public static final String REV_UNI = "revUni";
	public static final String FILE_REAL_NAME = "fileRealName";
	public static final String RESEND_FILEID = "reSendFileId";
	/**
	 * Relative to external storage; each load's compressed copy is written to this same file.
	 */
	public static final String FILE_TEMP_PATH = "/Tencent/QQ/photo/temp.jpg";
	public static final String RE_SEND = "reSend";
	
	
	public static final String PATH="path";
	public static final String SIZE = "size"; 
	public static final String TYPE = "type";
	public static final String SHOW_OPTION = "showOption";
	
	int maxW;
	int maxH;
	String picPath;
	ProgressBar waitting;
	AnimationDrawable waittingDrawable;
	/**
	 * Starts true and is cleared in onStart, so gestures do nothing before the activity is visible
	 * or after onStop.
	 */
	public boolean mPaused = true;
	Boolean showOption = false;
	Boolean reSend = false;
	String picRealName;

	Uri uri; // 图片的uri,从系统相册进入图片预览界面时使用

	static final int MODE_NORMAL = 1;
    /**
     * Cleared at the start of each load and set by the Handler after both success and failure.
     */
    boolean picLoadingFinished = false;
    long revUni;
    int reSendFileId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_looker);
		Display display = getWindowManager().getDefaultDisplay();
		maxW = display.getWidth();
		// maxW and maxH bound the displayed bitmap, and compression targets twice these sizes.
		maxH = display.getHeight()-150;
		installView();

	}

	private void installView() {
		rootLayout = findViewById(R.id.rootLayout);
		optionView = findViewById(R.id.option);
		sendView = (ImageButton) findViewById(R.id.send);
		sendView.setOnClickListener(this);
		lw = (TextView) findViewById(R.id.TextView_LW);
		size = (TextView) findViewById(R.id.TextView_Size);

		cancelView = (ImageButton) findViewById(R.id.cancel);
		cancelView.setOnClickListener(this);
		waitting = (ProgressBar) findViewById(R.id.waitting);
		mSwitcher = (ImageSwitcherTouch) findViewById(R.id.switcher);
		// The switcher calls makeView to create its child views, so mImageView holds the most
		// recently made one.
		mSwitcher.setFactory(this);
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		setupOnTouchListeners(rootLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		waitting.setVisibility(View.VISIBLE);
		// Extras are read again on every resume, so each resume loads the image anew.
		type = getIntent().getExtras().getInt(TYPE);
		picPath = getIntent().getExtras().getString(PATH);
		showOption = getIntent().getExtras().getBoolean(SHOW_OPTION);
		reSend = getIntent().getExtras().getBoolean(RE_SEND);
		revUni = getIntent().getExtras().getLong(REV_UNI);
		// -1 is the default when no resend id is given; onClick only forwards an id other than -1.
		reSendFileId = getIntent().getExtras().getInt(RESEND_FILEID, -1);
		
		uri = getIntent().getData();
		// A new thread object is needed each time because a Thread can be started only once.
		lr = new LoadRunnable();

		// Without showOption, the path comes from the PATH extra and the send button shows only
		// for a resend. With showOption, the upload type chooses the source inside run.
		if (!showOption) {
			if(reSend){
				sendView.setVisibility(View.VISIBLE);
			}else{
				sendView.setVisibility(View.INVISIBLE);
			}
			lr.setPicPath(picPath);

		} else {
			lr.setUploadType(type);
		}

		lr.start();

	}

	@Override
	public void onStart() {
		super.onStart();

		mPaused = false;

	}

	@Override
	public void onStop() {
		super.onStop();
		mPaused = true;
	}

	@Override
	public void onUserLeaveHint() {
		UICore.getInstance().goToBackground(this, false);
	}

	public View makeView() {
		mImageView = new ImageViewTouche(this);
		FrameLayout.LayoutParams il = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		il.gravity = Gravity.CENTER;
		mImageView.setLayoutParams(il);
		return mImageView;
	}

	public void onClick(View v) {
		Intent data;
		switch (v.getId()) {
		case R.id.send:
			if(picLoadingFinished){
				// The name is revUni + "_" + a generated name + ".jpg" in a folder for the user's
				// own uin; revUni 12345 gives "12345_<generated>.jpg".
				String savePhotopath = srfAction.createSendRevCompressPicFilePath(""+QQ.getSelfUin()
				         ,revUni+"_"+ SendRevFileAction.createFileName(true)+".jpg");
				// The copy source is resolved from uri, and both picPath and picRealName become
				// the path returned by copyImageTo.
				picRealName = picPath = 
					ImageUtil.copyImageTo(this, SendRevFileAction.getRealPathFromContentURI(this, uri), savePhotopath);
				data = new Intent();
				// A resend returns only sendOption and the file id, and only when an id was given;
				// otherwise the result is RESULT_OK with an empty intent.
				if(reSend){
					QLog.v("reSendFileId==="+reSendFileId);
					if(reSendFileId!=-1){
						data.putExtra("sendOption", true);
						data.putExtra("reSendFileId",reSendFileId);
						
					}
				}else {
					data.putExtra("sendOption", true);
					data.putExtra("picPath", picPath);
					data.putExtra("revUni", revUni);
					data.putExtra("fileRealName", picRealName);
				}
				setResult(RESULT_OK, data);
				finish();
				
			}else{
				// A duration of 1 equals Toast.LENGTH_LONG.
				Toast.makeText(this, "图片还未完成载入", 1).show();
			}
			break;
		case R.id.cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;

		default:
			break;
		}

	}

	View rootLayout;
	View optionView;

	GestureDetector mGestureDetector;

	private void setupOnTouchListeners(View rootView) {
		mGestureDetector = new GestureDetector(this, new MyGestureListener());

		final View.OnTouchListener buttonListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		};
		
		// Returning true makes the root consume every touch; each event is fed to the gesture
		// detector, and buttonListener's result is ignored.
		final View.OnTouchListener rootListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				buttonListener.onTouch(v, event);
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		};

		rootView.setOnTouchListener(rootListener);
	}

	LoadRunnable lr;
	int type;

	class LoadRunnable extends Thread {
		String path;
		int what;

		@Override
		public void run() {
			// Written from the loader thread, so send stays refused until the Handler reports
			// back.
			picLoadingFinished = false;
			if (showOption) {
				switch (what) {
				// Type 1 reads the camera output "camera.jpg" on external storage; type 0 uses the
				// intent's content URI. Without a URI the activity finishes and no message is
				// posted.
				case 1:
					uri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "camera.jpg"));
					break;

				case 0: {
					if (uri != null) {
						// Reads the MIME type from the first row. After the switch, path is set
						// from uri in every showOption case.
						Cursor c = managedQuery(uri, null, null, null, null);
						if (c != null) {
							c.moveToFirst();
							int index = c
									.getColumnIndex(Media.MIME_TYPE);
							String mimeType = c.getString(index);
							if (mimeType.endsWith("gif")) {
								index = c.getColumnIndex(MediaStore.MediaColumns.DATA);
								path = c.getString(index);
							}

						}
					} else {
						finish();//关闭窗口
						return;
					}
					break;
				}

				}
				picRealName = path = SendRevFileAction.getRealPathFromContentURI(ImageLooker.this, uri);
				
				QLog.v("picRealName = " + picRealName);
				
				QLog.v("uri ...." + uri);
				QLog.v("path ...." + path);
			}
			
			// Exactly one message is posted per load, except when the type-0 branch finishes
			// early.
			Message msg = new Message();
			if (path != null) {
				ImageLookerModel model = new ImageLookerModel();
				try {
					
					mSwitcher.setAnimationCacheEnabled(true);
					QLog.v("path ----"+path);
					
					int w, h;
					File f;
					// A GIF is recognized only by a lowercase ".gif" ending.
					if (path.endsWith(".gif")) {
						
						f = new File(path);
						FileInputStream fis = new FileInputStream(f);
						Drawable drawable = new GIFDrawable(fis);
						h = drawable.getIntrinsicHeight();
						w = drawable.getIntrinsicWidth();
						
						filesize = f.length();

						model.drawable = drawable;
					} else {
						f = new File(path);
						
						
						FileInputStream fs = new FileInputStream(f);
						
						
						BitmapFactory.Options opts = ImageUtil.getImageOptions(fs);
						
						// These are the original dimensions shown in the label, not the size of
						// the displayed bitmap.
						w = opts.outWidth;
						h = opts.outHeight;
						filesize = f.length();
					
						String compressPath  = ImageUtil.compressImage(ImageLooker.this,path,
								Environment.getExternalStorageDirectory()+FILE_TEMP_PATH,maxW*2,maxH*2);
						
						// Decodes the original file when compression returns null or the same
						// path.
						if(compressPath!=null && !path.equals(compressPath)){
							f = new File(compressPath);
						}
						
						FileInputStream fis = new FileInputStream(f);
						Bitmap bitmap = BitmapFactory.decodeStream(fis);
						model.bitmap = ImageUtil.zoomIn(bitmap, maxW, maxH);
						
					}
					
					
					if(path !=null){
						// Keeps the text after the last '/': "/sdcard/a/b.jpg" gives "b.jpg"; with
						// no '/', i is 0 and name stays null.
						int i = path.lastIndexOf('/')+1; 
						if(i>0){
							model.name = path.substring(i);
						}
					}else{
						model.name = f.getName();
					}
					
					// 文件大小(KB),保留两位小数
					float ff = (float) filesize / 1024f;
					// For example, 123456 bytes gives 120.5625, which becomes round(12056.25) =
					// 12056, then 120.56.
					ff = Math.round(ff * 100);
					ff = ff / 100;
					
					ImageLooker.this.picPath = path;
					model.size = ff;
					model.width = w;
					model.height = h;
					msg.what = SUCCESS_WHAT;
					msg.obj = model;

				} catch (Exception e) {
					QLog.e(e);
					e.printStackTrace();
					msg.what = EXCEPTION_WHAT;
				}
			} else {
				msg.what = EXCEPTION_WHAT;
			}
			handler.sendMessage(msg);
		}

		/**
		 * Built when onResume constructs the LoadRunnable on the main thread, so handleMessage
		 * runs there and may touch views.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case SUCCESS_WHAT:
					if (path != null) {
						final ImageLookerModel result = (ImageLookerModel) msg.obj;
						lw.setText("图片尺寸:" + result.width + " x " + result.height);
						
						size.setText("图片大小:"+result.size+"KB");
						
						TextView nameTv = (TextView) findViewById(R.id.imageName);
						nameTv.setText(result.name);
						
						// The decoded bitmap takes precedence; the drawable is set only for the
						// GIF path.
						if (result.bitmap != null) {
							mSwitcher
									.setImageBitmap(result.bitmap);
						} else if (result.drawable != null) {
							mSwitcher.setDrawable(result.drawable);
						}
					}
					break;
				case EXCEPTION_WHAT:
						// After a failed load the send button is hidden, even for a resend.
						sendView.setVisibility(View.INVISIBLE);
						Toast.makeText(ImageLooker.this, "图片不存在或读取错误,请稍后打开。", 1)
								.show();
					break;

				}
				picLoadingFinished = true;
				waitting.setVisibility(View.INVISIBLE);

			}

		};

		public void setUploadType(int i) {
			what = i;
		}

		public void setPicPath(String picPath) {
			this.path = picPath;
		}

	}

	/**
	 * Carries the load result from the loader thread to the Handler through msg.obj; size is in
	 * KB.
	 */
	class ImageLookerModel {
		public Bitmap bitmap;
		public Drawable drawable;
		public String name;
		public float size;
		public int width;
		public int height;

	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (mPaused) {
				return false;
			}
			ImageViewTouche imageView = mImageView;
			// Pans only when zoomed past 1. The distances are negated because the detector reports
			// the previous position minus the current one, so the image follows the finger.
			if (imageView.getScale() > 1.0f) {
				imageView.postTranslateCenter(-distanceX, -distanceY);
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (mPaused) {
				return false;
			}

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mPaused) {
				return false;
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mPaused) {
				return false;
			}
			// 已放大则还原,否则以点击处为中心放大
			ImageViewTouche imageView = mImageView;
			// Zooming in goes to 3, which is above the 2 threshold, so the next double tap resets
			// to 1.
			if (imageView.getScale() > 2.0f) {
				mImageView.zoomTo(1.0f);
			} else {
				mImageView.zoomToPoint(3.0f, e.getX(), e.getY());
			}
			return true;
		}
	}

}
