/*
 * Creates QZone dialogs in the qZoneInputDialog style from layout resources, returning them
 * unshown. The verify dialog passes the entered text to QZoneCheckData and closes. The upload
 * dialog turns its upload, cancel and stop-upload buttons into handler messages, and hands its
 * image view and progress bar to UploaderDialog for later updates.
 */
package com.tencent.qzone.view.component;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.q1.R;
import com.tencent.qzone.QZoneBaseActivity;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.datamodel.QZoneCheckData;

public class DialogCreator {
	/**
	 * Held statically, so this one pair is shared by every caller of registinputDialogListener.
	 */
	static ImageButton btnOk,  btnCancel;
	
	public static Dialog getLoginDialog(Activity act) {
		Dialog login = new Dialog(act, R.style.qZoneInputDialog);
		login.setContentView(R.layout.logindialog);

		return login;
	}

	public static Dialog getinputDialog(Activity act) {
		Dialog inputDialog = new Dialog(act, R.style.qZoneInputDialog);
		inputDialog.setContentView(R.layout.inputdialog);
		

		return inputDialog;
	}

	public static void registinputDialogListener(View.OnClickListener clk1, View.OnClickListener clk2) {
		btnOk.setOnClickListener(clk1);
		btnCancel.setOnClickListener(clk2);
	}

	public static Dialog getverifyDialog(Activity act) {
		final Dialog verify = new Dialog(act, R.style.qZoneInputDialog);
		verify.setContentView(R.layout.verifydialog);

		// The EditText is captured as final so the click handler reads whatever text is there at
		// click time.
		final EditText ed = (EditText) verify.findViewById(R.id.verifyIpnut);

		Button but = (Button) verify.findViewById(R.id.verifyButton);
		but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String vtext = ed.getText().toString();
				if (vtext != null) {
					QZoneCheckData.getInstance().verify(vtext);
				}
				// The dialog closes after every click, whether the text was empty or not.
				verify.dismiss();
			}

		});

		return verify;
	}
	
	/**
	 * The handler receives all upload events. The returned dialog is not shown yet.
	 */
	public static UploaderDialog getUploadDialog(QZoneBaseActivity act, final Handler handle) {
		final UploaderDialog upload = new UploaderDialog(act, R.style.qZoneInputDialog);
		
		//设置显示区域
		upload.setContentView(R.layout.uploaddialog);
		
		//上传点
		Button butupload = (Button) upload.findViewById(R.id.uploadButton);
		//取消点
		Button butcancel = (Button) upload.findViewById(R.id.cancelButton);
		
		butupload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// QZ_PHOTOS_UPLOAD asks the handler to start the upload. The dialog stays open to show
				// progress.
				Message m = handle.obtainMessage(QZoneContant.QZ_PHOTOS_UPLOAD);
				handle.sendMessage(m);	
			}
		});
		
		butcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before telling the handler about the cancel with QZ_UPLOADER_DIALOG_DISMISS.
				upload.dismiss();
				handle.sendEmptyMessage(QZoneContant.QZ_UPLOADER_DIALOG_DISMISS);
			}
		});
		
		//上传进度取消点
		Button cancelUpload = (Button) upload.findViewById(R.id.uploadcancelButton);
		
		// Hidden until an upload is running. Clicking it posts QZ_PHOTOS_UPLOAD_CANCEL.
		cancelUpload.setVisibility(View.GONE);
		cancelUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message m = handle.obtainMessage(QZoneContant.QZ_PHOTOS_UPLOAD_CANCEL);
				handle.sendMessage(m);
			}
		});
		
		//显示图片区域
		ImageView vimg = (ImageView) upload.findViewById(R.id.uploadImage);
		// The image view and progress bar are passed to UploaderDialog so it keeps references to
		// them after this method returns.
		upload.setUploadImage(vimg);
		
		//显示上传进度
    	ProgressBar progress= (ProgressBar) upload.findViewById(R.id.uploadprogress);
    	upload.setProgress(progress);

		return upload;
	}
}
