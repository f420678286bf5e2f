/*
 * Shows a preview of the image to upload and a simulated upload progress bar. setImage decodes
 * either a content Uri, in two passes so the image is scaled down to about mWidth by mHeight, or a
 * file path, and keeps the result in mBtp; that bitmap is recycled before each replacement and
 * when the dialog stops. changeMode switches between the button group and the progress group. In
 * uploading mode a Timer raises mProgress every 300 ms until stopProgress cancels it. The
 * ProgressBar and ImageView are never looked up here, so callers must pass them through the
 * setters before setImage or changeMode.
 */
package com.tencent.qzone.view.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.q1.R;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class UploaderDialog extends Dialog
{	
	/**
	 * Mode codes taken by changeMode; any other value leaves the dialog unchanged.
	 */
	public final static int TYPE_PREPARE = 0;
	public final static int TYPE_UPLOADING = 1;  
	
	ProgressBar progress;
	ImageView uploadImage;
	Timer uploadTimer;	
	/**
	 * Written by the Timer thread on every tick and reset to 0 each time uploading mode starts.
	 */
	int mProgress = 0; 
	/**
	 * The bitmap currently shown, owned by this dialog; it is recycled before being replaced and
	 * in onStop.
	 */
	Bitmap mBtp = null;
	/**
	 * Target box for subsampling; values of zero or below become 300 and 240 on the first Uri
	 * decode.
	 */
	int mWidth = 0;
	int mHeight = 0;
	
	public UploaderDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public UploaderDialog(Context context) {
	    super(context);
	}

	public UploaderDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
	    super(context, cancelable, cancelListener);
	}

	
	public ProgressBar getProgress() {
		return progress;
	}

	public void setProgress(ProgressBar progress) {
		this.progress = progress;
	}

	public ImageView getUploadImage() {
		return uploadImage;
	}

	public void setUploadImage(ImageView uploadImage) {
		this.uploadImage = uploadImage;
	}
	
	protected void onStop()
	{
		super.onStop();
		try
		{
			if(mBtp != null)
			{
				// The view is cleared first so it no longer draws the bitmap that is recycled
				// next.
				uploadImage.setImageBitmap(null);
				mBtp.recycle();
				mBtp = null;		
			}			
		}
		catch(Exception ex){}
	}
	
	public void setImage(Uri uri)
	{
		InputStream is = null;
		try
		{			// show the default image while decoding
			// The placeholder is shown while decoding, so a failed decode leaves it (or nothing)
			// on screen.
			Drawable image = getContext().getResources().getDrawable(R.drawable.defaultphoto);
			if(image != null)
			{
				uploadImage.setImageBitmap(null);
				uploadImage.setImageDrawable(image);
			}
			else
			{
				uploadImage.setImageBitmap(null);
				uploadImage.setImageDrawable(null);
			}
			
			if(mBtp != null)
			{
				mBtp.recycle();
				mBtp = null;		
			}

			is = getContext().getContentResolver().openInputStream(uri);			
			if(is != null)
			{
				// get bitmap information
				BitmapFactory.Options ops = new BitmapFactory.Options();
				// The bounds-only pass fills outWidth and outHeight and returns no bitmap, so mBtp
				// is null here; the stream is consumed, which is why it is closed and opened
				// again.
				ops.inJustDecodeBounds = true;				
				mBtp = BitmapFactory.decodeStream(is, null, ops); 
				is.close();
				is = null;				

				// resize bitmap				
				if(mWidth <= 0) mWidth = 300;
				if(mHeight <= 0) mHeight = 240;
				
				// These are ceiling divisions, and the larger ratio wins so both sides fit:
				// 1000x600 into 300x240 gives nw 4 and nh 3, so inSampleSize is 4.
				int nw = ops.outWidth / mWidth;
				int nh = ops.outHeight / mHeight;						
				if(ops.outWidth % mWidth!= 0) ++nw;				
				if(ops.outHeight % mHeight != 0) ++nh;			
		
				BitmapFactory.Options ops2 = new BitmapFactory.Options();					
				is = getContext().getContentResolver().openInputStream(uri); 				
				if(nw > nh)
					ops2.inSampleSize = nw;
				else
					ops2.inSampleSize = nh;					 

				// A null result makes getWidth throw, so that case also ends in the catch block
				// below.
				mBtp = BitmapFactory.decodeStream(is, null, ops2); 
				mBtp.getWidth();
				mBtp.getHeight();

				is.close();				
				is = null;
				}

			// If the stream could not be opened, mBtp is null here and the placeholder is cleared.
			uploadImage.setImageBitmap(mBtp);
		}
		catch(Exception ex)
		{
			// Any failure while decoding shows a short parse-error toast, and the stream is closed
			// if it is still open.
			Toast toast = Toast.makeText(getContext(), "图片解析错误", Toast.LENGTH_SHORT );
			toast.show();

			if(is != null)
			{
				try {
					is.close();
				} catch (Exception e) {
					// nothing need to do
				}				
			}
		}
	}
	
	/**
	 * Decodes the file at full size in a single pass, with no subsampling.
	 */
	public void setImage(String url)
	{
		try
		{			
			if(mBtp != null)
			{
				uploadImage.setImageBitmap(null);
				mBtp.recycle();
				mBtp = null;		
			}
			mBtp = BitmapFactory.decodeFile(url);
			uploadImage.setImageBitmap(mBtp);
		}
		catch(Exception ex)
		{
			Toast toast = Toast.makeText(getContext(), "图片解析错误", Toast.LENGTH_SHORT );
			toast.show();			
		}
	}
	
	public void changeMode(int nType)
	{	
		// Both groups are looked up in the dialog's content view, so the layout must contain these
		// ids.
		ViewGroup uploadprogressgroup = (ViewGroup)findViewById(R.id.uploadprogressgroup);
		ViewGroup uploadbuttongroup = (ViewGroup)findViewById(R.id.uploadbuttongroup);						
		
		switch(nType)
		{
		case TYPE_PREPARE:
			stopProgress();
			uploadbuttongroup.setVisibility(View.VISIBLE);
			uploadprogressgroup.setVisibility(View.GONE);
			break;
		case TYPE_UPLOADING:
			setProgress(0);
			uploadbuttongroup.setVisibility(View.GONE);
			uploadprogressgroup.setVisibility(View.VISIBLE);
			// A new Timer is created for every upload because a cancelled Timer cannot schedule
			// again; it first runs at once, then every 300 ms.
			uploadTimer = new Timer();
			mProgress = 0;
			uploadTimer.schedule(new TimerTask(){

				public void run() {
					int nPlus = 0;
					// The step shrinks as progress grows: from 0 it goes 8, 16 … 56, then 60 … 72,
					// then 74 … 82, then 83 … 95, and it stays at 95.
					if(mProgress >= 95)
						nPlus = 0;
					else if(mProgress > 80)
						nPlus = 1;
					else if(mProgress > 70)
						nPlus = 2;
					else if(mProgress > 50)
						nPlus = 4;
					else 
						nPlus = 8;
						
					mProgress += nPlus;
					// This runs on the Timer's background thread, not the UI thread.
					UploaderDialog.this.setProgress(mProgress);
				}
				
			}, 0, 300);
			break;
		default:
			break;
		}	
	}
	
	/**
	 * Does nothing until a ProgressBar has been supplied through setProgress(ProgressBar).
	 */
	public void setProgress(int pro)
	{
		if(getProgress() != null)
		{
			getProgress().setProgress(pro);
		}
	}
	
	public void stopProgress()
	{
		if(uploadTimer != null)
			uploadTimer.cancel();
	}

}
