package com.tencent.gqq2010.utils.coreui;

import android.content.Context;
import android.os.Bundle;

import com.tencent.gqq2010.core.im.QQ;

/**
 * Form that accumulates text and command names into the bundle.
 */
public class Form extends ConfigDialog {
	private int commandSize=0;

	private StringBuffer sb=new StringBuffer();

	public Form(Context context) {
		super(context);
	
	}
	public Form(String title) {
		
		super(QQ.getContext());
		this.title=title;
		bundle.putString(ConfigDialog.TITLE, title);
	}
	
	public void append(String msg){
		sb.append(msg);
		this.content=sb.toString();
		// content always holds the whole accumulated text, not just the last piece.
		bundle.putString(ConfigDialog.CONTECT, content);
	}

	public void setCommandListener(CommandListener cmdListener){
		this.commandListener=cmdListener;
	}
	public void addCommand(Command command){
        // Commands are stored under keys CMD0, CMD1, ... in the order added.
        bundle.putString("CMD"+commandSize, command.toString());
        commandSize++;
        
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
