/*
 * Full-screen dialog that shows a message above a progress icon, animated by stepping the level of
 * the icon's background drawable. Each MyHandler tick adds 500 to the level, wrapping past 10000
 * (10000, then 10500 - 10000 = 500). The handler reschedules itself 100 ms later only while the
 * content view is shown, so one cycle lasts two seconds and stops once the dialog is hidden.
 * beforeShow starts a fresh handler, from level 0.
 */
package com.tencent.q1;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

public class OffLineDialog extends Dialog {	
	View viewContent = null;
	
	public OffLineDialog(Context context, String strShow) {		
		super(context, R.style.MyDialogStyle);
		
		viewContent = LayoutInflater.from(context).inflate(R.layout.offline_progress_dialog, null);

		TextView tv = (TextView)viewContent.findViewById(R.id.TextView01);
		tv.setText(strShow);

		getWindow().setContentView(viewContent);

		final int FP = LayoutParams.FILL_PARENT;
		getWindow().setLayout(FP, FP);

		new MyHandler(viewContent).sendEmptyMessage(0);
	}
	
	public void beforeShow(){
		if(viewContent!=null)
			new MyHandler(viewContent).sendEmptyMessage(0);
	}
	
	private static class MyHandler extends Handler {
		private static final float MAX_LEVEL = 10000.0f;

		private int level = 0;
		private View viewContent = null;
		
		public MyHandler(View view) {
			viewContent = view;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(viewContent!=null){
				level += 500;
				if (level > MAX_LEVEL) {
					level -= MAX_LEVEL;
				}
				
				if(viewContent.isShown()){
					viewContent.findViewById(R.id.progress_icon).getBackground().setLevel(level);					
					sendEmptyMessageDelayed(0, 100);
				}
			}			
		}
	}
}
