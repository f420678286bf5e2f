/*
 * Shows one album photo at full size in a PhotoSwitcher, with a Gallery strip of thumbnails that
 * decides which photo is shown. The adapter mirrors the photo list held by the QZAlbumData
 * singleton. When that list starts empty, or the selection nears its end, a fetch is requested and
 * dataRefresh reloads the list on the UI thread. Images come from the ResLoader singleton: if the
 * full image is not yet available, the small image is used, and onComplete looks the full one up
 * again later. Observers and notifiers are registered in onResume and removed in onPause, and a
 * tap on the big image opens its cached file in another app.
 */
package com.tencent.qzone;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import cannon.Photo;

import com.tencent.q1.R;
import com.tencent.qzone.datamodel.DataObserver;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.datamodel.resmodel.ResNotifier;
import com.tencent.qzone.datamodel.resmodel.ResTask;
import com.tencent.qzone.view.component.PhotoSwitcher;
import com.tencent.qzone.view.component.ViewGroupBarFacade;
import com.tencent.qzone.view.model.AlbumDataProvider;
import com.tencent.qzone.view.model.ProfileModel;
import com.tencent.qzone.view.util.ViewBarCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the switcher's view factory, as the resource notifier for full-size images, as the
 * gallery's selection listener and as the album data observer.
 */
public  class QZoneSinglePhotoActivity  extends 
	QZoneBaseActivity 
	implements ViewSwitcher.ViewFactory, ResNotifier, AdapterView.OnItemSelectedListener,DataObserver{
	public final static String LOG_TAG = QZoneSinglePhotoActivity.class.getSimpleName();
	private long mUin = 0;
	private String mUsername = null;
	private String mAlbumId = null;
	private String mPhotoId = null;
	private String mUrl = null;
	private String mThumb = null;
	/**
	 * True while a photo-list request is outstanding; cleared by dataRefresh, DataError or
	 * DataNotifyError, and checked in onItemSelected so only one next-page request runs at a time.
	 */
	private boolean isRefreshing = false;
	/**
	 * Gallery index of the shown photo, reset to 0 by updateList and read by dataRefresh to pick
	 * mThumb and mPhotoId.
	 */
	private int mCurPosition = 0;

	private final static int SWIPE_MIN_DISTANCE = 120;
	private final static int SWIPE_MAX_OFF_PATH = 250;

	private final static int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gesListener = new GestureDetector(
			new PhotoGestureDetector());


	/**
	 * Photo last selected in the gallery; the comments button does nothing while it is null.
	 */
	Photo mPhoto;


	private PhotoSwitcher mSwitcher;
	private Gallery mGallery;
	private ImageAdapter mPhotoAdapter;
	View mLoading = null;
	private ViewGroup btnLayout;
	private ViewGroupBarFacade barFacade;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read without a null check, so the launching intent must carry a Bundle; a
		// missing uin reads as 0.
		mUsername = getIntent().getExtras().getString("QZ_ALBUM_USERNAME");
		mAlbumId = getIntent().getExtras().getString("QZ_ALBUM_ID");
		mUin = getIntent().getExtras().getLong("QZ_uin");
		setContentView(R.layout.singlephoto);
		mSwitcher = (PhotoSwitcher) findViewById(R.id.singlephoto);
		mSwitcher.setFactory(this);
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));
		mSwitcher.setClickable(true);
		mSwitcher.setGesListener(gesListener);

		mSwitcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the full-size URL only once that image has been shown; while it is
				// null the tap is ignored.
				Object obj = mSwitcher.getTag();
				if (obj == null)
					return;
				String url = (String) obj;
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				File file = new File(ResLoader.getFilePath(url));
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				startActivity(intent);
			}
		});

		mGallery = (Gallery) findViewById(R.id.photogallery);
		mGallery.setVisibility(View.VISIBLE);
		// The adapter starts with whatever list the singleton already holds for this uin and
		// album; an empty list triggers a network request.
		mPhotoAdapter = new ImageAdapter(this, QZAlbumData.getInstance(),
				mUin, mAlbumId);
		mGallery.setAdapter(mPhotoAdapter);
		mGallery.setOnItemSelectedListener(this);
		mGallery.setBackgroundResource(R.color.black);
		if (mPhotoAdapter.getCount() == 0) {
			activeNetWork(mUin, mAlbumId);
		}
		if (mPhoto != null) {
			jumpToSelect(mPhoto.photoid);
		}
		btnLayout=(ViewGroup) findViewById(R.id.bottomButtons);
		int[] icons = { R.drawable.d_back,
				 R.drawable.d_comments,
				 R.drawable.d_menu };
		View.OnClickListener commentsListener = new View.OnClickListener() {
			public void onClick(View v) {
				if(mUin!=0 && mAlbumId!=null && mPhoto!=null ){
					Intent commentsintent = new Intent(QZoneSinglePhotoActivity.this,QZonePhotoCommentActivity.class);
					commentsintent.putExtra("QZ_ALBUM_USERNAME", mUsername);
					commentsintent.putExtra("QZ_uin", mUin);
					commentsintent.putExtra("QZ_ALBUM_ID", mAlbumId);
					commentsintent.putExtra("QZ_PHOTO_ID", mPhoto.getPhotoid());
					commentsintent.putExtra("QZ_PHOTO_THUMB", mPhoto.getUrl());
					commentsintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					
					startActivityForResult(commentsintent, QZoneContant.QZ_START_QZPHOTOCOMMENT_REQ);
				}
			}
		};
		
		
		View.OnClickListener backlistener = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		
		View.OnClickListener menuListener = new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		};
		
		
		// Order must match the icons array: back, comments, menu.
		View.OnClickListener[] listener = {backlistener,commentsListener, menuListener};
		barFacade = ViewBarCreator.createBtnBar(getApplicationContext(),R.drawable.bottom, icons, listener, Gravity.CENTER);
		btnLayout.addView(barFacade.getViewInstance());
		
		this.setCustomTitle(ProfileModel.getTitleAblum(mUsername));
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 737373 from a child screen is passed on to this activity's caller and closes
		// this screen as well; every other result is ignored.
		if (resultCode == 737373) {
			setResult(737373, data);
			finish();
		}

	}




	/**
	 * Linear scan that selects the gallery index whose photo id matches; with duplicate ids the
	 * last match wins, and no match leaves the selection unchanged.
	 */
	private void jumpToSelect(String PhotoId) {
		Photo tempPhoto = null;
		for (int i = 0; i < mPhotoAdapter.getCount(); i++) {
			tempPhoto = mPhotoAdapter.getItem(i);
			if (tempPhoto.photoid.equals(PhotoId)) {
				mGallery.setSelection(i);
			}
		}
	}

	public void activeNetWork(long uin, String ablumid) {
		QZAlbumData qzAlbumData = QZAlbumData.getInstance();
		// Registers as observer before requesting, so dataRefresh or an error callback reaches
		// this activity.
		qzAlbumData.setDataObsver(this);
		updateList(uin, ablumid);
	}

	protected void updateList(long uin, String ablumid) {
		isRefreshing = true;
		// The list is reloaded from its start, so the remembered position goes back to the first
		// photo.
		mCurPosition = 0;
		QZAlbumData.getInstance().updateGetPhotoList(uin, ablumid);

	}

	/**
	 * Builds each view the switcher alternates between: black, filling the parent, image scaled to
	 * fit.
	 */
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		return i;
	}

	@Override
	public boolean onComplete(ResTask taslk) {
		String url = mUrl;
		if (mUrl == null) {
			Photo photo = (Photo) mGallery.getSelectedItem();
			url = photo.getUrl();
		}

		final Bitmap image = ResLoader.getInSingleton().getImageRes(url,
				false);
		if (image != null) {
			if (url != null) {
				// Setting the tag here enables tap-to-open for the image now on screen.
				mSwitcher.setTag(url);
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					hideLoading();
					mSwitcher.changeImageBitmap(image);
				}
			});
		}
		return true;
	}

	@Override
	public void onError(ResTask taslk, Exception e) {
	}

	public void onResume() {
		super.onResume();
		QZoneCheckData.getInstance().setDataObsver(mObserver);
		QZAlbumData.getInstance().setDataObsver(this);
		// Both listen: the activity for the full-size image, the adapter for thumbnails so the
		// gallery can redraw.
		ResLoader.getInSingleton().addNotifier(this);
		ResLoader.getInSingleton().addNotifier(mPhotoAdapter);
	}

	public void onPause() {
		dismissProgress(); 
		dismissLoading();
		// Clearing observers and notifiers stops data and image callbacks while the activity is
		// paused.
		QZoneCheckData.getInstance().setDataObsver(null);
		QZAlbumData.getInstance().setDataObsver(null);
		ResLoader.getInSingleton().removeResNotifier(this);
		ResLoader.getInSingleton().removeResNotifier(mPhotoAdapter);
		super.onPause();
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores positions the adapter holds no photo for.
		if (position >= mPhotoAdapter.getCount()) {
			return;
		}
		mCurPosition = position;
		mPhoto = mPhotoAdapter.getItem(position);
		// Passes this as notifier; when no bitmap is returned, the small image is used instead and
		// the loading state is shown until onComplete finds the full one.
		Bitmap image = ResLoader.getInSingleton().getImageRes(mPhoto.getUrl(),
				this, false);
		if (image == null) {
			image = ResLoader.getInSingleton().getImageRes(mPhoto.SmarlSizeUrl,
					this);
			mSwitcher.setTag(null);
			showLoading();
		} else {
			mSwitcher.setTag(mPhoto.getUrl());
			hideLoading();
		}
		// The small-image lookup can also return null, so the tag is cleared and the switcher is
		// given null.
		if (image == null) {
			mSwitcher.setTag(null);
		}

		mSwitcher.setImageBitmap(image);

		// Near the end of the list: request the next page once
		if (position > mPhotoAdapter.getCount() - 2) {
			// With 20 photos, the request is made at position 19 (19 > 18). isRefreshing is set
			// only when updatemore reports true, blocking repeats until dataRefresh or an error
			// clears it.
			if (isRefreshing == false
					&& mPhotoAdapter.updatemore() == true) {
				isRefreshing = true;
			}
		}

	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void dataRefresh(int id) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				isRefreshing = false;
				if (mPhotoAdapter != null) {
					mPhotoAdapter.updateslef();
					mPhotoAdapter.notifyDataSetChanged();
					mGallery.setSelection(mGallery.getSelectedItemPosition());
					Photo mPhotoInList = mPhotoAdapter.getItem(mCurPosition);
					if (mPhotoInList != null) {
						mThumb = mPhotoInList.SmarlSizeUrl;
						mPhotoId = mPhotoInList.photoid;
					}
				}
			}
		});

	}

	@Override
	public void dataShift(int id) {

	}

	/**
	 * Thumbnail adapter that keeps its own copy of the provider's list; the list methods are
	 * synchronized so that replacing the list and reading it do not interleave.
	 */
	public class ImageAdapter extends BaseAdapter implements ResNotifier {
		int mGalleryItemBackground;
		private Context mContext;
		private volatile ArrayList<Photo> mPhotoList;
		private AlbumDataProvider mProvider;
		private long mUin;
		private String mAlbumid;

		public ImageAdapter(Context c, AlbumDataProvider aProvider, long uin,
				String albumid) {
			// Any exception during setup is swallowed and can leave mPhotoList null, which getItem
			// and getView check for.
			try{
			TypedArray a = obtainStyledAttributes(R.styleable.GalleryPhoto);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
			mContext = c;
			mPhotoList = new ArrayList<Photo>();
			mProvider = aProvider;
			mUin = uin;
			mAlbumid = albumid;
			updateslef();				
			}catch (Exception e){
				
			}


		}

		public boolean updatemore() {
			return mProvider.updateMore(mUin,mAlbumid);
		}
		/**
		 * Replaces the adapter's list with what the provider returns for this uin and album.
		 */
		public void updateslef() {
			isNeedupdate();
			updateList(mProvider, mUin, mAlbumid);
		}
		public boolean isNeedupdate() {
			return mProvider.isPhotoListNeedUpdate(mAlbumid);
		}
		
		private void updateList(AlbumDataProvider aProvider, long uin,
				String albumId) {
			List<Photo> albumList = aProvider.getPhotoList(uin, albumId);
			update(albumList);
		}
		
		
		/**
		 * Copies element by element into the adapter's own list; a null argument leaves it empty.
		 */
		private synchronized void update(List<Photo> albumList) {
			mPhotoList.clear();
			if (albumList != null) {
				for (Photo photo : albumList) {
					mPhotoList.add(photo);
				}
			}
		}
		public synchronized int getListCount() {
			return mPhotoList.size();
		}

		public int getCount() {
			return getListCount();
		}

		/**
		 * Returns null for any position at or past the list size.
		 */
		public synchronized Photo getItem(int position) {
			Photo obj = null;
			if (mPhotoList == null) {
				return null;
			}
			if (mPhotoList.size() > position) {
				obj = mPhotoList.get(position);
			}
			return obj;
		}

		public long getItemId(int position) {
			return position;
		}

		public synchronized View getView(int position, View convertView,
				ViewGroup parent) {
			ImageView i;
			if (convertView == null) {
				i = new ImageView(mContext);					
				i.setScaleType(ImageView.ScaleType.FIT_XY);
				// Thumbnails are 123 px square on screens at least 480 by 800, otherwise 82 px.
				if(QZoneContant.SCREEN_WIDTH >=480 && QZoneContant.SCREEN_HEIGHT>=800){
					i.setLayoutParams(new Gallery.LayoutParams(123, 123));
				}else{
					i.setLayoutParams(new Gallery.LayoutParams(82, 82));
				}
			} else {
				i = (ImageView) convertView;
			}
			i.setBackgroundResource(mGalleryItemBackground);
			if (mPhotoList == null) {
				return i;
			}
			if (position < mPhotoList.size()) {
				Photo obj = mPhotoList.get(position);
				// The adapter is the notifier, so a thumbnail that arrives later triggers
				// onComplete, which redraws the gallery.
				Bitmap image = ResLoader.getInSingleton().getImageRes(
						obj.SmarlSizeUrl, this);
				i.setImageBitmap(image);
			}
			return i;
		}

		public boolean onComplete(ResTask task) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mPhotoAdapter != null) {
						mPhotoAdapter.notifyDataSetChanged();
					}
				}
			});
			return false;
		}

		@Override
		public void onError(ResTask taslk, Exception e) {
		}

	}

	@Override
	public void DataError(int code, final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				isRefreshing = false;
				showError(text);
			}

		});
	}

	@Override
	public void DataNotifyError(int code, final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				isRefreshing = false;
				showNotifyError(text);
			}

		});

	}

	/**
	 * Menu item 11 re-registers the observer and refetches the list from its first photo.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 11:
			activeNetWork(mUin, mAlbumId);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	class PhotoGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (mGallery != null) {
				int pos = mGallery.getSelectedItemPosition();
				if (e1 == null || e2 == null)
					return false;
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (pos < mGallery.getCount() - 1) {
						pos = pos + 1;
					}
					mGallery.setSelection(pos);
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (pos > 0) {
						pos = pos - 1;
					}
					mGallery.setSelection(pos);
					return true;

				}
			}
			return false;
		}

	}




	public void showLoading() {
	}

	public void dismissLoading() {
		dismissProgress(); 
	}
	
	
	/**
	 * Called once the full image is shown; it only dismisses the base class progress indicator.
	 */
	public void hideLoading() {
		dismissProgress(); 
	}



	@Override
	public Context getmContext() {
		return getApplicationContext(); 
	}

	public void showProgress() {
	} 

	@Override
	public void dismissProgress() {
		super.dismissProgress();
	}
	@Override
	public boolean onActivityResultImpl(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
