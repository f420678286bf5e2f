/*
 * Builds a bar of views whose container type depends on the button count, and keeps a list of
 * BarViewElement wrappers that every other method addresses by its index in that list.
 * addView(BarViewElement) adds the element to the list and also attaches its view to the
 * container. addView(ViewGroupBarFacade) only adds the other facade's first element to the list.
 * addRow casts the container to TableLayout, so it needs a bar built with a count other than 1, 2
 * or 3.
 */
package com.tencent.qzone.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import java.util.ArrayList;

public class ViewGroupBarFacade
{
	private ViewGroup buttonBar;
	private ArrayList<BarViewElement> views = new ArrayList<BarViewElement>();
	
	public ViewGroupBarFacade(Context c, int buttonNumber ,int gravity)
	{		
		// A count of 1 gives a horizontal LinearLayout that uses gravity; 2 or 3 gives a
		// RelativeLayout, which ignores gravity; any other count, including 0, gives a
		// TableLayout.
		switch(buttonNumber)
		{
		case 1:
			buttonBar = new LinearLayout(c);
			((LinearLayout)buttonBar).setOrientation(LinearLayout.HORIZONTAL);
			((LinearLayout)buttonBar).setGravity(gravity);		
			break;
		case 2:
			buttonBar = new RelativeLayout(c);
			break;
		case 3:
			buttonBar = new RelativeLayout(c);
			break;
		default:
			buttonBar = new TableLayout(c);			
		}
	}

	public ViewGroup getViewInstance()
	{
		return buttonBar;
	}

	public void changeViewBackground(int btnIndex, int btnResource)
	{
		BarViewElement b = views.get(btnIndex);
		b.setBackground(btnResource);
	}
	
	public void changeViewSrc(int btnIndex, int btnResource){
		BarViewElement b = views.get(btnIndex);
		b.setSrc(btnResource);
	}
	
	public void changeViewBackground(int btnIndex, Drawable btnResource)
	{
		BarViewElement b = views.get(btnIndex);
		b.setBackground(btnResource);
	}
	
	/**
	 * A disabled element's background is dimmed to alpha 30 of 255, so the view must have a
	 * background.
	 */
	public void setEnable(int btnIndex, boolean isEnable){
		getView(btnIndex).getView().setEnabled(isEnable);		
		//set view back ground alpha	
		if(isEnable)
			getView(btnIndex).getView().getBackground().setAlpha(255);
		else 
			getView(btnIndex).getView().getBackground().setAlpha(30);
	}

	public void addView(BarViewElement btn)
	{
		views.add(btn);
		buttonBar.addView(btn.getView());
	}
	
	/**
	 * The element stays attached to the other facade's container, but it takes the next index in
	 * this list.
	 */
	public void addView(ViewGroupBarFacade f){
		BarViewElement btn = f.getView(0);
		views.add(btn);
	}

	public BarViewElement getView(int butIndex)
	{
		return views.get(butIndex);
	}
	
	/**
	 * Stretch-all-columns is applied again after each row is added.
	 */
	public void addRow(View c){
		buttonBar.addView(c);
		((TableLayout)buttonBar).setStretchAllColumns(true);
	}
	
	public void addListener(int i,View.OnClickListener l){
		getView(i).getView().setOnClickListener(l);
	}
	
	public void setVisibility(int i, int visibility){
		getView(i).getView().setVisibility(visibility);
	}
}
