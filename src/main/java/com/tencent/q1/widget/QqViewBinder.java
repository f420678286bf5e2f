/*
 * Lets SimpleAdapter put String data on a CompoundButton as its text; returning false for any
 * other pair leaves the adapter's default binding in place.
 */
package com.tencent.q1.widget;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;

public class QqViewBinder implements SimpleAdapter.ViewBinder{

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean isSuc = false;
		if((view instanceof CompoundButton) && data instanceof String){
			((CompoundButton)view).setText(textRepresentation);
			isSuc = true;
		}
		return isSuc;
	}

	
}
