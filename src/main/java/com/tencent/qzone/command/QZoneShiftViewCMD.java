/*
 * Command that asks the handler's owner to switch to a named view. It posts message type 202 with
 * the view name, an optional parameter bundle and a flag for whether the back key acts on the
 * switch. Constructors either take that flag directly or get it from viewFilter, which returns
 * true only for six fixed view names.
 */
package com.tencent.qzone.command;

import android.os.Bundle;
import android.os.Handler;

import com.tencent.qzone.QZoneContant;

public class QZoneShiftViewCMD extends QZoneBaseCMD {
	String mViewname = null;
	boolean isCanBack = false;
	Bundle mBundle = null;

	public QZoneShiftViewCMD(String viewname, Bundle bundle, Handler ahandler) {
		this.onCreate(ahandler);
		mViewname = viewname;
		mBundle = bundle;
		isCanBack = viewFilter(mViewname);
	}

	/**
	 * 切换 Activity
	 * 
	 * @param viewname
	 *            要切换到的视图名
	 * @param bundle
	 *            传入参数
	 * @param ahandler
	 *            父Activity 的Handler
	 * @param canBack
	 *            是否在back按键中起作用
	 */
	public QZoneShiftViewCMD(String viewname, Bundle bundle,
			Handler ahandler, boolean canBack) {
		this.onCreate(ahandler);
		mViewname = viewname;
		mBundle = bundle;
		isCanBack = canBack;
	}

	/**
	 * Without a bundle, mBundle stays null and excute stores null under QZ_para_1.
	 */
	public QZoneShiftViewCMD(String viewname, Handler ahandler) {
		this.onCreate(ahandler);
		mViewname = viewname;
		isCanBack = viewFilter(mViewname);
	}

	/**
	 * 切换 Activity
	 * 
	 * @param Activity
	 *            要切换到的视图名
	 * @param ahandler
	 *            父Activity 的Handler
	 * @param canBack
	 *            是否在back按键中起作用
	 */
	public QZoneShiftViewCMD(String Activity, Handler ahandler, boolean canBack) {
		this.onCreate(ahandler);
		mViewname = Activity;
		isCanBack = canBack;
		// A false canBack can still turn true through the name filter, unlike the four-argument
		// constructor, which uses canBack as given.
		if (!isCanBack)
			isCanBack = viewFilter(mViewname);
	}

	@Override
	public void excute() {
		Bundle msgBundle = new Bundle();
		msgBundle.putInt("QZ_messageType", 202);
		msgBundle.putString("QZ_ViewName", mViewname);
		msgBundle.putBundle("QZ_para_1", mBundle);
		msgBundle.putBoolean("QZ_VIEW_CANBACK", isCanBack);
		sendMessage(msgBundle);
	}

	/**
	 * 返回键的Act 消费了这些，其他的不消费
	 */
	private boolean viewFilter(String viewname) {
		boolean Iscancel = false;

		if ((viewname.equals(QZoneContant.QZONE_MOOD_FEED_VIEW))
				|| (viewname.equals(QZoneContant.QZONE_BLOG_FEED_VIEW))
				|| (viewname.equals(QZoneContant.QZONE_MESSAGE_FEED_VIEW))
				|| (viewname.equals("moodcommentreplyview"))
				|| (viewname.equals("blogcommentview"))
				|| (viewname.equals("photocommentview")))
			Iscancel = true;

		return Iscancel;
	}

}
