/*
 * The contract a button-bar element offers: background, icon, enabled and selected state, plus
 * access to the underlying View.
 */
package com.tencent.qzone.view.component;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface BarViewElement {

	void setBackground(int btnResource);

	void setBackground(Drawable Background);
	
	View getView();
	void setEnable(boolean isEnable);
	
	void setSelect(boolean isSelect);
		
	void setSrc(int btnResource);
}
