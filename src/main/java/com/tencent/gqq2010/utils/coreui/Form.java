/*
 * A dialog whose content grows as text is appended and whose commands are kept in the order they
 * are added. Each change is copied into the bundle, so anything built from the bundle shows the
 * same title, text and command names.
 */
package com.tencent.gqq2010.utils.coreui;

import android.content.Context;
import android.os.Bundle;

import com.tencent.gqq2010.core.im.QQ;

import java.util.ArrayList;

public class Form extends ConfigDialog {
	private int commandSize=0;

	private StringBuffer sb=new StringBuffer();
	private ArrayList<Command> commands=new ArrayList<Command>();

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
		bundle.putString(ConfigDialog.CONTECT, content);
	}

	public void setCommandListener(CommandListener cmdListener){
		this.commandListener=cmdListener;
	}
	public void addCommand(Command command){
        // Command names are stored under keys CMD0, CMD1 and so on, with commandSize giving the
        // next index; the third command added goes under CMD2.
        bundle.putString("CMD"+commandSize, command.toString());
        commandSize++;
        commands.add(command);
	}

	/** The commands in the order added, as the listener receives them. */
	public Command[] getCommands() {
		return commands.toArray(new Command[commands.size()]);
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
