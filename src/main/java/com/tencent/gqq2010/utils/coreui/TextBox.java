/*
 * A dialog that holds a fixed title and text given at construction. getString and getContent both
 * return that text, and nothing in this class puts values into the bundle.
 */
package com.tencent.gqq2010.utils.coreui;

import android.content.Context;
import android.os.Bundle;

import com.tencent.gqq2010.core.config.struct.ADMsg;
import com.tencent.gqq2010.core.im.QQ;

public class TextBox extends ConfigDialog {

	public TextBox(Context context) {
		super(context);
			}

	public TextBox(String title,String text,int type) {
		super(QQ.getContext());
		this.title=title;
		this.content=text;
	}
	
	
	
	public void addCommand(Command command) {
	}
	public void setCommandListener(ADMsg cmdListener) {
	}
	public String getString() {
		return content;
	}
	public String getTitle() {
		
		return title;
	}

	public String getContent() {
		return content;
	}

	@Override
	public Bundle getBundle() {
		
		return bundle;
	}




}
