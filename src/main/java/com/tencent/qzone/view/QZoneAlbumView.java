/*
 * Lists a user's albums with a thumbnail, name and photo count, and hands album clicks to the
 * hosting activity. The root comes from the main layout: its list shows a progress view while
 * empty, and a bottom bar is added under it. AlbumAdapter wraps each cannon Album in a Valbum and
 * fetches thumbnails through the shared ResLoader. The loader calls back when an image is ready,
 * and the list is then redrawn on the base handler. Clicks do not start an activity here; they
 * send the built intent as a message.
 */
package com.tencent.qzone.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cannon.Album;

import com.tencent.q1.R;
import com.tencent.qzone.QZoneSinglePhotoActivity;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.datamodel.resmodel.ResNotifier;
import com.tencent.qzone.datamodel.resmodel.ResTask;
import com.tencent.qzone.view.component.ViewGroupBarFacade;
import com.tencent.qzone.view.model.AlbumDataProvider;
import com.tencent.qzone.view.model.Valbum;

import java.util.ArrayList;
import java.util.List;

public class QZoneAlbumView extends QZoneBaseView {

  private ListView mListView;

  private AlbumAdapter mItemAdapter;

  private AlbumDataProvider mDataProvider;

  private ViewGroup mRootView;

  private ViewGroupBarFacade barFacade;

  /**
   * Returns the list itself, while getView returns the whole root with the bar.
   */
  public View getViewInstane() {
    return mListView;
  }

  @Override
  public void onDestroy() {
    ResLoader.getInSingleton().removeResNotifier(mItemAdapter);
  }

  @Override
  public boolean onHanlderMessage(Message msg) {

    return false;
  }

  @Override
  public void onMenuRefresh() {

  }

  @Override
  public void onOrientationChange(int w, int h) {

  }

  /**
   * Reloads the album list from the provider and redraws; the returned string is always null.
   */
  @Override
  public String refresh(Message msg) {
    setParam(msg.getData());
    mItemAdapter.updateslef();
    mItemAdapter.notifyDataSetChanged();
    return null;
  }

  /**
   * Empty, so the bundle passed through refresh has no effect.
   */
  void setParam(Bundle data) {

  }

  @Override
  public boolean onKeyDown(int keycode) {
    return false;
  }

  public QZoneAlbumView(Context c, Handler handler, AlbumDataProvider aDataProvider, long uin) {
    super(c, handler);
    mDataProvider = aDataProvider;
    mRootView = (ViewGroup) LayoutInflater.from(c).inflate(R.layout.main, null);
    mListView = (ListView) mRootView.findViewById(R.id.albumList);
    mItemAdapter = new AlbumAdapter(c, aDataProvider, uin);
    mListView.setAdapter(mItemAdapter);
    // The progress view stays visible while the adapter has no albums, which is the case until the
    // provider returns a list.
    mListView.setEmptyView(mRootView.findViewById(R.id.emptyprogress));
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Valbum abm = mItemAdapter.getItem(position);
        String abmid = abm.getId();
        long abmuin = abm.getUin();
        // Carries the album owner's uin under QZ_uin and the album id under QZ_ALBUM_ID for the
        // single photo screen.
        Intent photointent = new Intent(c, QZoneSinglePhotoActivity.class);
        photointent.putExtra("QZ_uin", abmuin);
        photointent.putExtra("QZ_ALBUM_ID", abmid);
        photointent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 100: switch-view message for the hosting activity
        Message m = handler.obtainMessage(100, photointent);
        handler.sendMessage(m);
      }
    });
    // The bottom bar built by QZoneUIUtil is appended into the btnBar container of the root
    // layout.
    barFacade = QZoneUIUtil.createBottom(c, handler);
    ViewGroup bar = (ViewGroup) mRootView.findViewById(R.id.btnBar);
    bar.addView(barFacade.getViewInstance());
  }

  public class AlbumAdapter extends BaseAdapter implements ResNotifier {

    /**
     * The provider is queried right away, so the adapter holds data, or an empty list, before
     * setAdapter runs.
     */
    public AlbumAdapter(Context context, AlbumDataProvider aProvider, long uin) {
      mContext = context;
      mAlbumList = new ArrayList<Valbum>();
      mProvider = aProvider;
      mUin = uin;
      updateslef();

    }

    public void updateslef() {
      updateList(mProvider, mUin);
    }

    private void updateList(AlbumDataProvider aProvider, long uin) {
      List<Album> albumList = aProvider.getAlbumList(uin);
      update(albumList);
    }

    /**
     * Replaces the contents under the adapter lock; a null list clears it. Each Album is wrapped,
     * so getItem hands out Valbum objects.
     */
    private synchronized void update(List<Album> albumList) {
      mAlbumList.clear();
      if (albumList != null) {
        for (Album abm : albumList) {
          mAlbumList.add(new Valbum(abm));
        }
        return;
      }
    }

    public synchronized int getListCount() {
      return mAlbumList.size();
    }

    public int getCount() {
      return getListCount();
    }

    /**
     * The ViewHolder stored as the row's tag spares the findViewById calls when a row is recycled.
     * mAbumView and mHolder are shared fields reset on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        mAbumView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.albumlistitem,
            parent, false);
        mHolder = new ViewHolder(mAbumView);
        mAbumView.setTag(mHolder);
      } else {
        mAbumView = (ViewGroup) convertView;
        mHolder = (ViewHolder) mAbumView.getTag();
      }
      Valbum abm = mAlbumList.get(position);
      Bitmap image = ResLoader.getInSingleton().getImageRes(abm.getUrl(), this);
      mHolder.thumbV.setImageBitmap(image);
      mHolder.titleV.setText(abm.getName());
      // A count of 12 is shown as the text "12".
      mHolder.numV.setText("" + abm.getCount());
      return mAbumView;
    }

    public Valbum getItem(int position) {

      return mAlbumList.get(position);
    }

    /**
     * Every row reports id 0; the click listener reads the position instead.
     */
    public long getItemId(int position) {
      return 0;
    }

    /**
     * Redraws on the handler's thread and returns false, where PhotoGridView's adapter returns
     * true.
     */
    public boolean onComplete(ResTask task) {

      handler.post(new Runnable() {
        public void run() {
          mItemAdapter.notifyDataSetChanged();
        }
      });

      return false;
    }

    public void onError(ResTask task, Exception e) {

    }

    private volatile ArrayList<Valbum> mAlbumList;

    private AlbumDataProvider mProvider;

    private ViewGroup mAbumView;

    private Context mContext;

    private long mUin;

    private ViewHolder mHolder;

    public class ViewHolder {
      ImageView thumbV;

      TextView titleV;

      TextView numV;

      public ViewHolder(ViewGroup aItem) {
        update(aItem);
      }

      /**
       * Looks up the three child views by id, so the item layout must contain albumImage,
       * albumName and albumNumber.
       */
      public void update(ViewGroup aItem) {
        itemV = aItem;
        thumbV = (ImageView) aItem.findViewById(R.id.albumImage);
        titleV = (TextView) aItem.findViewById(R.id.albumName);
        numV = (TextView) aItem.findViewById(R.id.albumNumber);
      }

      ViewGroup itemV;
    }
  }

  public static final String LOG_TAG = "AlbumView";

  @Override
  public ViewGroup getView() {

    return mRootView;
  }

}
