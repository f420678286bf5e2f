/*
 * Shows the photos of one album in a grid and opens a single-photo screen when one is tapped.
 * onCreate reads the uin and album id, registers this activity as the album observer, sends a 402
 * request for the album, and then builds the PhotoGridView bound to the same album data. Album
 * callbacks arrive through dataRefresh, which refreshes the grid on the UI thread. Observers are
 * set again in onResume and cleared in onPause.
 */
package com.tencent.qzone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cannon.Photo;

import com.tencent.qzone.datamodel.DataObserver;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.view.PhotoGridView;

public class QZonePhotosActivity extends QZoneBaseActivity implements DataObserver
{
    private final static String LOG_TAG = "QzonePhotosActivity";
    private long mUin = 0;
    private String mAlbumId = null;
    private PhotoGridView mPhotoGrid = null;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mAlbumId = this.getIntent().getExtras().getString("QZ_ALBUM_ID");
        mUin = this.getIntent().getExtras().getLong("QZ_uin");
        if (mUin != 0)
        {
        }
        activeNetWork(mUin, mAlbumId);

        mPhotoGrid = new PhotoGridView(getApplicationContext(), getHandler(),QZAlbumData.getInstance(), mUin, mAlbumId);
        mPhotoGrid.setOnItemClickListener(mItemListener);
        setContentView(mPhotoGrid.getViewInstane());
    }
    
    /**
     * Registers this activity as the observer before sending the request, so callbacks for this
     * request reach dataRefresh.
     */
    public void activeNetWork(long uin, String ablumid)
    {
    	QZAlbumData.getInstance().setDataObsver(this);
    	Bundle bundle = new Bundle();
    	bundle.putInt("QZ_requestTyPe", 402);
    	bundle.putLong("uin", uin);
    	bundle.putString("QZ_ALBUM_ID", ablumid);
    	QZAlbumData.getInstance().updateData(bundle);
    }

    /**
     * Grid items must be Photo objects; the uin passed on is the photo's own, not mUin, along with
     * its ids, full URL and small-size URL.
     */
    private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View arg1, int position, long id)
        {
            Object obj = mPhotoGrid.getMItemAdapter().getItem(position);
            Photo photo = (Photo)obj;
            String photoid = photo.photoid;
            String albumid = photo.albumid;
            long uin = photo.getUin();

            Intent photointent = new Intent(getApplicationContext(), QZoneSinglePhotoActivity.class);
            photointent.putExtra("QZ_uin", uin);
            photointent.putExtra("QZ_ALBUM_ID", albumid);
            photointent.putExtra("QZ_PHOTO_ID", photoid);
            photointent.putExtra("QZ_PHOTO_URL", photo.getUrl());
            photointent.putExtra("QZ_PHOTO_THUMB", photo.getSmarlSizeUrl());

            // CLEAR_TOP removes any activities above an existing single-photo screen instead of
            // adding another one on top.
            photointent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(photointent);
        }
    };

    @Override
    protected void onResume()
    {
        QZoneCheckData.getInstance().setDataObsver(mObserver);
        QZAlbumData.getInstance().setDataObsver(this);
        super.onResume();
    }

    public void onPause()
    {
        QZoneCheckData.getInstance().setDataObsver(null);
        QZAlbumData.getInstance().setDataObsver(null);
        // Unregisters the grid adapter from ResLoader so it gets no image callbacks while paused.
        // The album observer is set again in onResume, so updates continue after a pause.
        ResLoader.getInSingleton().removeResNotifier(mPhotoGrid.getMItemAdapter());
        super.onPause();
    };

    /**
     * May be called off the UI thread, so the grid refresh is posted with runOnUiThread and the id
     * passed through unchanged.
     */
    public void dataRefresh(final int id)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                mPhotoGrid.notifyDataChange(id);
            }
        });
    }

    /**
     * Shift and error callbacks from the album data are ignored here, so failed loads leave the
     * grid as it was.
     */
    public void dataShift(int id)
    {

    }

    public void DataError(int errorCode, String errorMsg)
    {
    }

    public void DataNotifyError(int notifyId, String message)
    {
    }

    @Override
    public boolean onActivityResultImpl(int requestCode, int resultCode, Intent intent)
    {
    	return false;
    }

    /**
     * Hands out the application context rather than the activity, so it does not keep this screen
     * alive.
     */
    @Override
    public Context getmContext()
    {
        return getApplicationContext();
    }
}
