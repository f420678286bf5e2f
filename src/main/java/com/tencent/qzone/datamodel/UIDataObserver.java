/*
 * Connects the data models to the UI thread. Data callbacks become either Handler messages or
 * command objects that run against the same Handler. It also holds the SharedPreferences and the
 * Context that models read through getSetting and getmContext. Every sending method uses
 * mUIHandler directly, so the handler passed to the constructor must not be null.
 */
package com.tencent.qzone.datamodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.tencent.qzone.QZoneBaseActivity;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneDialogCMD;
import com.tencent.qzone.command.QZoneRefreshCMD;
import com.tencent.qzone.command.QZoneShiftViewCMD;

public class UIDataObserver implements DataObserver
{

	private Handler mUIHandler = null;
	/**
	 * Returned by getSetting; QZonePortraitData reads "isReadHead" from it.
	 */
	private SharedPreferences mSetting = null;
	private Context mContext = null;

	public UIDataObserver(Handler hander, SharedPreferences setting, Context c)
	{
		mUIHandler = hander;
		mSetting = setting;
		this.mContext = c;
	}

	public SharedPreferences getSetting()
	{
		return mSetting;
	}

	protected Handler getHandler()
	{
		return mUIHandler;
	}

	/**
	 * @see com.tencent.qzone.datamodel.DataObserver#dataRefresh(int)
	 */
	@Override
	public void dataRefresh(int id)
	{
		// The refresh id is passed on to the command unchanged.
		new QZoneRefreshCMD(mUIHandler, id).excute();
	}

	/**
	 * @see com.tencent.qzone.datamodel.DataObserver#dataShift(int)
	 */
	@Override
	public void dataShift(int id)
	{
		// The id is ignored; this always shifts to the feed-list view.
		new QZoneShiftViewCMD(QZoneContant.QZONE_FEED_LIST_VIEW, mUIHandler, true).excute();
	}

	/**
	 * @see com.tencent.qzone.datamodel.DataObserver#DataError(int, String)
	 */
	@Override
	public void DataError(int code, String str)
	{
		// What MSG_DATA_ERROR carries: code in arg1 and the text in obj; DataNotifyError uses
		// MSG_NOTIFY_ERROR with the same layout.
		Message m = mUIHandler.obtainMessage(QZoneBaseActivity.MSG_DATA_ERROR, code, 0, str);
		mUIHandler.sendMessage(m);
	}

	/**
	 * @see com.tencent.qzone.datamodel.DataObserver#DataNotifyError(int, String)
	 */
	@Override
	public void DataNotifyError(int code, String str)
	{
		// Same layout as DataError, but with MSG_NOTIFY_ERROR.
		Message m = mUIHandler.obtainMessage(QZoneBaseActivity.MSG_NOTIFY_ERROR, code, 0, str);
		mUIHandler.sendMessage(m);
	}

	public void showDialog(long time, String str)
	{
		// Overload taking a long time and a String text.
		QZoneDialogCMD cmd = new QZoneDialogCMD(mUIHandler, time, str);
		cmd.excute();
	}

	public void showDialog(int time, long str)
	{
		// Overload taking an int time and a long value, which selects a different QZoneDialogCMD
		// constructor.
		QZoneDialogCMD cmd = new QZoneDialogCMD(mUIHandler, time, str);
		cmd.excute();
	}

	public void showVerify()
	{
		// MSG_SHOW_VERIFY with no arguments asks the UI to show verification.
		Message m = mUIHandler.obtainMessage(QZoneBaseActivity.MSG_SHOW_VERIFY);
		mUIHandler.sendMessage(m);
	}

	public void sendEmptyMessage(int msg)
	{
		// Sends a message that carries only the given what code.
		this.getHandler().sendEmptyMessage(msg);
	}

	@Override
	public Context getmContext()
	{
		return this.mContext;
	}

}
