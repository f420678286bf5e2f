/*
 * Base for dialogs that carry a title, a content text and a Bundle of display values, plus an
 * optional listener for chosen commands; each subclass decides what goes into the bundle.
 */
package com.tencent.gqq2010.utils.coreui;

import android.content.Context;
import android.os.Bundle;

public abstract class ConfigDialog {
	/**
	 * Bundle keys under which subclasses store the title and the content.
	 */
	public   static String TITLE="TITLE";
	public static String CONTECT="CONTENT";
	public static int MSG_TYPE_FORM=10001;
	public static int MSG_TYPE_TEXTBOX=10002;
	protected Bundle bundle;
	protected String title;
	protected String content;
	protected CommandListener commandListener;

	/**
	 * The context is not stored.
	 */
	public ConfigDialog(Context context) {
		bundle = new Bundle();
	}
	
	
	abstract public String getTitle();
	abstract public String getContent();			
	public abstract Bundle getBundle();

	public CommandListener getCommandListener() {
		return commandListener;
	}



}
