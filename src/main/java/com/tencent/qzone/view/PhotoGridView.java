/*
 * Shows one album's photos in a grid and keeps the grid in step with image downloads. The inner
 * adapter copies the photo list from an AlbumDataProvider and asks the shared ResLoader for each
 * cell's small image, passing itself as the notifier. When a load completes, it posts
 * notifyDataSetChanged to the UI handler, so the cells are redrawn and ask for their images again.
 * refresh re-reads the list, and onDestroy detaches the adapter from ResLoader.
 */
package com.tencent.qzone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cannon.Photo;

import com.tencent.q1.R;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.datamodel.resmodel.ResNotifier;
import com.tencent.qzone.datamodel.resmodel.ResTask;
import com.tencent.qzone.view.model.AlbumDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片浏览视图
 */

public class PhotoGridView {
	/**
	 * mUiHandler is set before the adapter is built because the adapter's onComplete reads it; the
	 * adapter's constructor already loads the first photo list.
	 */
	public PhotoGridView(Context context, Handler uiPostHandler,
			AlbumDataProvider aDataProvider, long uin, String albumid) {
		mContext = context;
		mUiHandler = uiPostHandler;
		mDataProvider = aDataProvider;
		mGridView = (GridView) LayoutInflater.from(mContext).inflate(
				R.layout.photogridview, null);
		mItemAdapter = new PhotoAdapter(mContext, aDataProvider, uin, albumid);
		mGridView.setAdapter(mItemAdapter);
	}

	public View getViewInstane() {
		return mGridView;
	}

	/**
	 * Call when the grid goes away, so that ResLoader stops calling back into this adapter.
	 */
	public void onDestroy() {
		ResLoader.getInSingleton().removeResNotifier(mItemAdapter);
	}

	public void refresh() {
		mItemAdapter.updateslef();
		mItemAdapter.notifyDataSetChanged();
	}

	/**
	 * The id is ignored; any change reloads the whole list.
	 */
	public void notifyDataChange(int id) {
		refresh();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mGridView.setOnItemClickListener(listener);
	}

	public PhotoAdapter getMItemAdapter() {
		return mItemAdapter;
	}

	private AlbumDataProvider mDataProvider;

	private GridView mGridView;

	private PhotoAdapter mItemAdapter;

	private Context mContext;

	private Handler mUiHandler;

	public class PhotoAdapter extends BaseAdapter implements ResNotifier {
		public PhotoAdapter(Context context, AlbumDataProvider aProvider,
				long uin, String albumid) {
			mContext = context;
			mPhotoList = new ArrayList<Photo>();
			mProvider = aProvider;
			mUin = uin;
			mAlbumid = albumid;
			updateslef();
		}

		public void updateslef() {
			updateList(mProvider, mUin, mAlbumid);
		}

		private void updateList(AlbumDataProvider aProvider, long uin,
				String albumId) {
			List<Photo> albumList = aProvider.getPhotoList(uin, albumId);
			update(albumList);
		}

		/**
		 * Copies into the existing list under the adapter lock. A null list leaves it empty rather
		 * than keeping the old photos.
		 */
		private synchronized void update(List<Photo> albumList) {
			mPhotoList.clear();
			if (albumList != null) {
				for (Photo photo : albumList) {
					mPhotoList.add(photo);
				}
				return;
			}
		}

		public synchronized int getListCount() {
			return mPhotoList.size();
		}

		public int getCount() {
			return getListCount();
		}

		/**
		 * Reuses convertView when given, since each cell is a bare ImageView from the item layout.
		 * mPhotoItemView is overwritten on every call and only holds the last view returned.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				mPhotoItemView = (ImageView) LayoutInflater.from(mContext)
						.inflate(R.layout.photogriditem, null);
			} else {
				mPhotoItemView = (ImageView) convertView;
			}

			Photo photo = mPhotoList.get(position);
			// The loader is told that this adapter is the notifier, so a later completion triggers
			// a redraw that calls back here for the bitmap.
			Bitmap image = ResLoader.getInSingleton().getImageRes(
					photo.getSmarlSizeUrl(), this);
			mPhotoItemView.setImageBitmap(image);

			return mPhotoItemView;
		}

		public Photo getItem(int position) {
			return mPhotoList.get(position);
		}

		/**
		 * Every item reports id 0, so ids cannot tell photos apart.
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * May run off the UI thread, so the redraw is posted to mUiHandler rather than done here.
		 */
		public boolean onComplete(ResTask task) {
			mUiHandler.post(new Runnable() {
				public void run() {
					mItemAdapter.notifyDataSetChanged();
				}
			});

			return true;
		}

		public void onError(ResTask task, Exception e) {

		}

		private volatile ArrayList<Photo> mPhotoList;

		private AlbumDataProvider mProvider;

		private ImageView mPhotoItemView;

		private long mUin;

		private String mAlbumid;

		private Context mContext;
	}

	public static final String LOG_TAG = "PhotoGridView";
}
