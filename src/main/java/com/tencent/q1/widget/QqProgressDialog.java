/*
 * A download dialog built on QqDialog's message and button layout, with a progress bar and a size
 * label. Constructing it sets the bar's maximum and the label, such as "0K/500K" for an upper
 * bound of 500. onStart starts a thread that runs DlHttpCmd on the URL, passing downloadPath when
 * one is set. iMessageHandler ignores the message contents and redraws from the public iMessage
 * and curSize fields. When the command returns and the static iIsCanceled flag is still false, the
 * caller's handler receives message 0.
 */
package com.tencent.q1.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.q1.DlHttpCmd;
import com.tencent.q1.R;
import com.tencent.q1.ThemeSettingActivity;

public class QqProgressDialog extends QqDialog implements Runnable
{
	/**
	 * Static, so it is shared by every instance; each constructor resets it to false.
	 */
	public static boolean iIsCanceled = false;

	private Thread iThread = null;
	private String url = null;
	private Handler iHandler = null;

	public DlHttpCmd iHttpCmd = null;
	public String iMessage = null;
	public int curSize = 0;

	private ProgressBar progressBar = null;
	private String downloadPath = null;

	/**
	 * Writing iMessage and curSize and then sending any message here moves the redraw onto the
	 * handler's thread.
	 */
	public Handler iMessageHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{

			QqProgressDialog.this.setProgress(iMessage, curSize);
		}
	};
	
	public QqProgressDialog(Context context, String strMsg,
			Handler aHandler, int contentID, int iTypeTitle, int iType, String body,
			String lButton, String rButton)
	{
		super(context, contentID, iTypeTitle, iType, body, lButton, rButton);
		iIsCanceled = false;
		progressBar = (ProgressBar)findViewById(R.id.qq_dialog_progressBar);
		// The maximum comes from ThemeSettingActivity.dlSize rather than from a parameter.
		progressBar.setMax(ThemeSettingActivity.dlSize);
		url = strMsg;
		iHandler = aHandler;
		iMessage = "0K/"+String.valueOf(ThemeSettingActivity.dlSize)+"K";
		setProgress(iMessage, curSize);
	}
	
	public QqProgressDialog(Context context, String strMsg,
			Handler aHandler, int contentID, int iTypeTitle, int iType, String body,
			String lButton, String rButton, int upperBound)
	{
		super(context, contentID, iTypeTitle, iType, body, lButton, rButton);
		iIsCanceled = false;
		progressBar = (ProgressBar)findViewById(R.id.qq_dialog_progressBar);
		progressBar.setMax(upperBound);
		url = strMsg;
		iHandler = aHandler;
		iMessage = "0K/"+String.valueOf(upperBound)+"K";
		setProgress(iMessage, curSize);
	}

	public void setProgress(CharSequence strMsg, int curSize)
	{
		TextView tv = (TextView)findViewById(R.id.qq_dialog_msg_progress);
		if(tv!=null)
			tv.setText(strMsg);

		progressBar.setProgress(curSize);
	}
	
	public void setdownloadPath(String path){
		downloadPath = path;
	}

	public void onStart()
	{
		super.onStart();
		iThread = new Thread(this);
		iThread.start();
	}

	public void run()
	{
		iHttpCmd = new DlHttpCmd(this);
		// Without a download path, the single-argument form of execute is used.
		if(downloadPath == null){
			iHttpCmd.execute(url);
		}else{
			iHttpCmd.execute(url,downloadPath);
		}
		
		if (iIsCanceled == false) {

			iThread.interrupt();

			if (iHandler != null) {
				iHandler.sendEmptyMessage(0);
			}
		}
	}

}
