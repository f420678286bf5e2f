package com.tencent.q1.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.q1.ChatWindowsActivity;
import com.tencent.q1.R;
import com.tencent.q1.widget.QqDialog;

import java.io.File;

public class ChatSendPhotoDialog extends QqDialog{
	public static final int PHOTO_UPLOAD_REQUEST = 0;
	public static final int CAMERA_UPLOAD_REQUEST = 1;
	public static final int UPLOAD_FILE_UPLOAD_REQUEST = 2;
	/**
	 * Kept because activities are started for result on this activity's behalf, so their replies
	 * go to it and not to the dialog.
	 */
	private final Activity activity;
	
	private Button btnDialogCancel;
	private TextView uploadPhotoBtn;
	
	public ChatSendPhotoDialog(Activity context) {
		super(context, R.layout.dialogchoosephoto);
		this.activity = context;
		setTitle("请选择");
		
		// Field initializers run after super() and before this body, so the listener fields are
		// already set when they are attached here.
		btnDialogCancel = (Button)findViewById(R.id.ButtonCancel);
		btnDialogCancel.setOnClickListener(cancelOnClickListener);
		uploadPhotoBtn = (TextView)findViewById(R.id.ButtonBrowse);
		uploadPhotoBtn.setOnClickListener(uploadPhotoOnClickListener);
	}
	
	private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChatSendPhotoDialog.this.dismiss();
		}
	};
	
	private View.OnClickListener uploadPhotoOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);							
			getAlbum.setType("image/*");
			// The dialog is dismissed before the picker starts, so it is not showing when the
			// activity regains focus.
			ChatSendPhotoDialog.this.dismiss();
			activity.startActivityForResult(getAlbum, PHOTO_UPLOAD_REQUEST);
		}		
	};
	
	private View.OnClickListener cameraOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT, the camera app writes the full picture to camera.jpg at the
			// external storage root instead of returning a small bitmap in the intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg")));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
			activity.startActivityForResult(intent, CAMERA_UPLOAD_REQUEST);
			ChatSendPhotoDialog.this.dismiss();
		}
	};
	
	private View.OnClickListener fileOnClickListenerTest = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Calls the host's onActivityResult directly, with code 2 as both request and result
			// code and an empty intent. The host must be a ChatWindowsActivity or the cast fails.
			Intent intent = new Intent();
			ChatSendPhotoDialog.this.dismiss();
			((ChatWindowsActivity) activity).onActivityResult(UPLOAD_FILE_UPLOAD_REQUEST, UPLOAD_FILE_UPLOAD_REQUEST, intent);
		}
	};
}
