/*
 * Builds horizontal button bars, wrapped in ViewGroupBarFacade, from either drawable resource ids
 * or Drawable objects, with one public createBtnBar overload for each input kind. Each overload
 * picks a private builder by button count. One button gets a single-element facade, and two get
 * left/right RelativeLayout rules that revertOrder can swap. The id overload alone gives three
 * buttons a left/center/right layout, and any other count becomes a TableRow of single-button
 * child facades. Buttons and listeners are read in parallel by index, so listener needs at least
 * as many entries as btnResource.
 */
package com.tencent.qzone.view.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.tencent.qzone.view.component.BarBaseButton;
import com.tencent.qzone.view.component.BarViewElement;
import com.tencent.qzone.view.component.BarViewFactory;
import com.tencent.qzone.view.component.ViewGroupBarFacade;

public class ViewBarCreator {

	/**
	 * The two-button builders compare only against this value: 0 keeps the first button on the
	 * left, and any other value, BUTTON_REVERT included, swaps the sides.
	 */
	public static final int BUTTON_NO_REVERT = 0;
	
	public static final int BUTTON_REVERT = 1;
	
	public ViewBarCreator() {
	}

	/**
	 * Lengths 1, 2 and 3 each have a dedicated builder; every other length, 0 included, goes to
	 * createMultiBtnBar, which always uses BUTTON_NO_REVERT and, for 0, adds an empty row.
	 */
	public static ViewGroupBarFacade createBtnBar(Context context, int bgid, int[] btnResource, OnClickListener[] listener, int revertOrder) throws IllegalArgumentException {
		ViewGroupBarFacade buttonBar = null;		
		String barType = BarBaseButton.class.getName();
		if (btnResource.length == 1) {
			// For one button, revertOrder is forwarded unchanged as the facade's arrangement
			// parameter.
			buttonBar = createSingleViewBar(context, btnResource[0], listener[0], revertOrder, barType); 
		} else if (btnResource.length == 2){
			buttonBar = createTwoBtnBar(context, btnResource, listener, revertOrder, barType);
		} else if (btnResource.length == 3) {
			buttonBar = createThreeBtnBar(context, btnResource, listener, revertOrder, barType);
		} else {
			buttonBar = createMultiBtnBar(context, btnResource, listener, barType);
		}
		
		if (buttonBar != null){
			View buttonView = buttonBar.getViewInstance();
			// The background goes on the facade's root view after its children are laid out.
			buttonView.setBackgroundResource(bgid);
			// -1 is MATCH_PARENT, so the bar fills its parent in both width and height.
			buttonView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		}
		return buttonBar;
	}
	
	/**
	 * 创建按钮样式是自定义图片的按钮栏
	 * @param context  上下文对象
	 * @param bg  背景图片（未使用）
	 * @param btnResource  按钮样式图片
	 * @param revertOrder	是否逆向排列，默认左边为0，右边为1
	 */
	public static ViewGroupBarFacade createBtnBar(Context context, 
			Drawable bg, Drawable[] btnResource,
			Drawable btnResourcePress[],
			OnClickListener[] listener,
			int revertOrder) throws IllegalArgumentException{
		ViewGroupBarFacade buttonBar = null;		
		String barType = BarBaseButton.class.getName();
		// This overload has no three-button case: a length of 3 or more, and a length of 0, goes
		// to createMultiViewBar.
		if (btnResource.length == 1) {
			buttonBar = createSingleBtnBar(context, btnResource[0], listener[0], revertOrder, barType); 
		} else if (btnResource.length == 2){
			buttonBar = createTwoViewBar(context, btnResource, listener, revertOrder, barType);
		} else {
			buttonBar = createMultiViewBar(context, btnResource, listener, barType);
		}
		
		if (buttonBar != null){
			View buttonView = buttonBar.getViewInstance();
			// Width is MATCH_PARENT (-1) and height is WRAP_CONTENT (-2); unlike the id overload,
			// no background is set.
			buttonView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		}
		return buttonBar;
	}
	
	/**
	 * 创建有多个按钮的Bar
	 */
	private static ViewGroupBarFacade createMultiBtnBar(Context context,
			int[] btnResource, OnClickListener[] listener, String barType) throws IllegalArgumentException {
		// The facade count equals the button count, so five ids give a count of 5.
		ViewGroupBarFacade view = new ViewGroupBarFacade(context, btnResource.length, ViewBarCreator.BUTTON_NO_REVERT);
		TableRow row = new TableRow(context);
		// Padding of 5 px on the left and right only.
		row.setPadding(5, 0, 5, 0);
		for (int i = 0; i < btnResource.length; ++i) {
			// Gravity.BOTTOM fills the revertOrder slot, so each child facade receives it as its
			// arrangement parameter.
			ViewGroupBarFacade childBar = createSingleViewBar(context, btnResource[i], listener[i], Gravity.BOTTOM, barType);
			// The child's view goes into the row for display, and the child facade is registered
			// with the parent facade; the row is added only after the loop, once it holds every
			// child.
			row.addView(childBar.getViewInstance());
			view.addView(childBar);
		}
		view.addRow(row);
		return view;
	}
	
	/**
	 * 得到左、中、右三个按钮的navigator
	 * @param revertOrder 是否逆序
	 */
	private static ViewGroupBarFacade createThreeBtnBar(Context context,
			int[] btnResource, OnClickListener[] listener, int revertOrder, String barType) throws IllegalArgumentException {
		// revertOrder reaches only the facade constructor; the three positions set below are the
		// same for every revertOrder value.
		ViewGroupBarFacade buttonBar = new ViewGroupBarFacade(context, 2, revertOrder);
		BarViewElement btn1 = BarViewFactory.createBarView(context, context.getResources().getDrawable(btnResource[0]), listener[0], barType);
		BarViewElement btn2 = BarViewFactory.createBarView(context, context.getResources().getDrawable(btnResource[1]), listener[1], barType);
		BarViewElement btn3 = BarViewFactory.createBarView(context, context.getResources().getDrawable(btnResource[2]), listener[2], barType);
		
		RelativeLayout.LayoutParams btnLP1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams btnLP2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams btnLP3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// The second argument -1 is RelativeLayout.TRUE, which turns each rule on: the first
		// button is pinned left, the second centered and the third right.
		btnLP1.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
		btnLP2.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
		btnLP3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
		
		btn1.getView().setLayoutParams(btnLP1);
		btn2.getView().setLayoutParams(btnLP2);
		btn3.getView().setLayoutParams(btnLP3);
		
		
		// Buttons are registered in the order left, center, right.
		buttonBar.addView(btn1);
		buttonBar.addView(btn2);
		buttonBar.addView(btn3);
		return buttonBar;
	}

	/**
	 * 得到按钮布局为[x_x]型的navigator
	 * @param revertOrder 是否逆序
	 */
	private static ViewGroupBarFacade createTwoBtnBar(Context context,
			int[] btnResource, OnClickListener[] listener, int revertOrder, String barType) throws IllegalArgumentException {
		ViewGroupBarFacade buttonBar = new ViewGroupBarFacade(context, 2, revertOrder);
		BarViewElement btn1 = BarViewFactory.createBarView(context, context.getResources().getDrawable(btnResource[0]), listener[0], barType);
		BarViewElement btn2 = BarViewFactory.createBarView(context, context.getResources().getDrawable(btnResource[1]), listener[1], barType);
		RelativeLayout.LayoutParams btnLP1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams btnLP2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// The single-argument addRule turns the rule on, the same as passing TRUE.
		btnLP1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Example: with revertOrder 0, btnResource[0] sits left and btnResource[1] right; with 1
		// they swap. The buttons are registered in the same order either way, so only their
		// position changes.
		if (revertOrder == ViewBarCreator.BUTTON_NO_REVERT) {
			btn1.getView().setLayoutParams(btnLP1);
			btn2.getView().setLayoutParams(btnLP2);
		} else {
			btn1.getView().setLayoutParams(btnLP2);
			btn2.getView().setLayoutParams(btnLP1);
		}
		
		buttonBar.addView(btn1);
		buttonBar.addView(btn2);
		return buttonBar;
	}
	
	/**
	 * 得到只有一个按钮的navigator
	 * @param revertOrder 传给ViewGroupBarFacade的排列参数
	 */
	private static ViewGroupBarFacade createSingleViewBar(Context context, 
			int btnResource, OnClickListener listener, int revertOrder, String barType)
			throws IllegalArgumentException {
		// Count 1; the multi-button builders use the revertOrder parameter to pass a Gravity
		// value.
		ViewGroupBarFacade buttonBar = new ViewGroupBarFacade(context, 1, revertOrder);
		// getDrawable throws Resources.NotFoundException for an id it cannot resolve.
		BarViewElement btn = BarViewFactory.createBarView(context, context.getResources().getDrawable(btnResource), listener, barType);
		buttonBar.addView(btn);
		return buttonBar;
	}
	
	/**
	 * 创建有多个按钮的Bar
	 */
	private static ViewGroupBarFacade createMultiViewBar(Context context,
			Drawable[] btnResource, OnClickListener[] listener,
			String barType)
			throws IllegalArgumentException {
		// A count of 3 selects the relative three-button layout in the facade, so three cells use
		// the table count of 4 instead.
		ViewGroupBarFacade view = new ViewGroupBarFacade(context, btnResource.length == 3 ? 4 : btnResource.length, ViewBarCreator.BUTTON_NO_REVERT);
		// Unlike createMultiBtnBar, the row gets no padding, and each child is built with
		// Gravity.CENTER instead of BOTTOM.
		TableRow row = new TableRow(context);
		for (int i = 0; i < btnResource.length; ++i) {
			ViewGroupBarFacade childBar = createSingleBtnBar(context, btnResource[i], listener[i], Gravity.CENTER, barType);
			row.addView(childBar.getViewInstance());
			view.addView(childBar);
		}
		view.addRow(row);
		return view;
	}
	/**
	 * 得到按钮布局为[x_x]型的navigator
	 * @param revertOrder 是否逆序
	 */
	private static ViewGroupBarFacade createTwoViewBar(Context context,
			Drawable[] btnResource, OnClickListener[] listener, int revertOrder,
			String barType)
			throws IllegalArgumentException {
		// Mirrors createTwoBtnBar but takes the Drawables directly instead of resolving resource
		// ids.
		ViewGroupBarFacade buttonBar = new ViewGroupBarFacade(context, 2, revertOrder);
		BarViewElement btn1 = BarViewFactory.createBarView(context, btnResource[0], listener[0], barType);
		BarViewElement btn2 = BarViewFactory.createBarView(context, btnResource[1], listener[1], barType);
		RelativeLayout.LayoutParams btnLP1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams btnLP2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		btnLP1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Any value other than BUTTON_NO_REVERT swaps the buttons: btn1 goes right and btn2 goes
		// left.
		if (revertOrder == ViewBarCreator.BUTTON_NO_REVERT) {
			btn1.getView().setLayoutParams(btnLP1);
			btn2.getView().setLayoutParams(btnLP2);
		} else {
			btn1.getView().setLayoutParams(btnLP2);
			btn2.getView().setLayoutParams(btnLP1);
		}
	
		buttonBar.addView(btn1);
		buttonBar.addView(btn2);
		return buttonBar;
	}
	
	/**
	 * 得到只有一个按钮的navigator
	 * @param revertOrder 传给ViewGroupBarFacade的排列参数
	 */
	private static ViewGroupBarFacade createSingleBtnBar(Context context, 
			Drawable btnResource, OnClickListener listener, int revertOrder, String barType)
			throws IllegalArgumentException {
		// Drawable counterpart of createSingleViewBar; the Drawable reaches the factory as given.
		ViewGroupBarFacade buttonBar = new ViewGroupBarFacade(context, 1, revertOrder);
		BarViewElement btn = BarViewFactory.createBarView(context, btnResource, listener, barType);
		buttonBar.addView(btn);
		return buttonBar;
	}
}
