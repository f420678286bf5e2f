/*
 * Asks the user, as a small dialog, whether to open the app; Widget shows it when a widget tap
 * finds no core or an offline state. OK launches SplashActivity by class name in a new task, shows
 * a toast if that is not found, and then finishes; Cancel only finishes.
 */
package com.tencent.q1;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

public class WidgetDialog extends Activity{
Button okBtn = null;
Button cancelBtn = null;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The left-icon feature must be requested before setContentView, and the icon is set after
        // it.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.widget_dialog);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
        
        okBtn = (Button) findViewById(R.id.ok_btn);
        
        okBtn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			final Intent intent = new Intent();
    		 intent.setClassName("com.tencent.q1",
    		 "com.tencent.q1.SplashActivity");
    		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
    		 Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		 try{
    		 WidgetDialog.this.startActivity(intent);
    		 } catch ( ActivityNotFoundException e)
    		 {
    		 Toast.makeText(WidgetDialog.this,"Not Found",Toast.LENGTH_SHORT).show();
    		  }
    			finish();
    		}
    	});
        
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			finish();
    		}
    	});
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// D-pad center acts as OK and Back acts as Cancel; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && okBtn != null) {
			okBtn.performClick();
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && cancelBtn != null) {
			cancelBtn.performClick();
			ret = true;
		}else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}
}
