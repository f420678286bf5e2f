/*
 * A choose-photo dialog with Cancel and Browse. Browse marks feed data as changed, closes the
 * dialog and opens an image picker for result code 605. startCaptureAndDismissSelf opens the
 * camera with a new randomly named file under SAVE_PIC_FILE_PATH as output. It writes that path
 * into the caller's StringBuffer so the result handler can find the captured file.
 */
package com.tencent.qzone.view.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.q1.R;
import com.tencent.q1.widget.QqDialog;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.datamodel.QZoneFeedData;

import java.io.File;
import java.util.UUID;

public class UploadPhotoDialog extends QqDialog {

	private final Activity activity;
	private Button btnDialogCancel;
	private TextView btnBrowse;
	/**
	 * This is the caller's buffer, not a copy. Each capture empties it and refills it with the
	 * newest path.
	 */
	private StringBuffer mstrbuf = null;

	private View.OnClickListener btnDialogCancelOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private View.OnClickListener btnBrowseOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			QZoneFeedData.getInstance().dataHaveChanged();

			// ACTION_GET_CONTENT with an image MIME type lets the user pick an existing image.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

			// Filter to show only images, using the image MIME data type.
			intent.setType("image/*");

			UploadPhotoDialog.this.dismiss();
			activity.startActivityForResult(
					intent, 605);
		}
	};

	private View.OnClickListener btnCameraOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startCaptureAndDismissSelf(true);
		}
	};

	/**
	 * Passing false keeps the dialog open while the camera starts.
	 */
	public void startCaptureAndDismissSelf(boolean bdismiss)
	{
		QZoneFeedData.getInstance().dataHaveChanged();
		// Cleared first so the buffer holds only this capture's path.
		mstrbuf.delete(0, mstrbuf.length());
		// A random UUID is appended to the directory constant, giving a name with no extension
		// that does not collide with earlier captures.
		String tmpPath = FileMsg.SAVE_PIC_FILE_PATH + UUID.randomUUID().toString();
		File dirphoto = new File(FileMsg.SAVE_PIC_FILE_PATH);
		// The directory is created first because the camera app writes the file into it.
		if(!dirphoto.exists())
		{
			dirphoto.mkdirs();
		}
		File f = new File(tmpPath);
		if (f.exists()) {
			f.delete();
		}
		Uri fuir =  Uri.fromFile(f);
		Intent mIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		// EXTRA_OUTPUT asks the camera app to save the full-size image to this file.
		mIntent.putExtra(MediaStore.EXTRA_OUTPUT,fuir)	;
		if(bdismiss)
			UploadPhotoDialog.this.dismiss();
		// Request code QZ_TAKE_PICTURE_REQUEST identifies the camera result.
		activity.startActivityForResult(mIntent, QZoneContant.QZ_TAKE_PICTURE_REQUEST);
		// Appended after startActivityForResult returns. The result comes back later through the
		// activity, so the path is already in place by then.
		mstrbuf.append(tmpPath);
	}

	public UploadPhotoDialog(Activity activity,StringBuffer CaptureImagePath) {
		super(activity, R.layout.dialogchoosephoto);
		this.activity = activity;
		mstrbuf = CaptureImagePath;
		// The title is set in code. Cancel and Browse are looked up in the dialogchoosephoto
		// layout passed to the superclass.
		setTitle("请选择");

		btnDialogCancel = (Button) findViewById(R.id.ButtonCancel);
		btnDialogCancel.setOnClickListener(btnDialogCancelOnClickListener);

		btnBrowse = (TextView) findViewById(R.id.ButtonBrowse);
		btnBrowse.setOnClickListener(btnBrowseOnClickListener);
	}
}
