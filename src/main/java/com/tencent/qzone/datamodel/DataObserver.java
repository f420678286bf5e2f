package com.tencent.qzone.datamodel;

import android.content.Context;

public interface DataObserver
{
	/**
	 * Context of the observer, used by callers needing one.
	 */
	Context getmContext();

	/**
	 * 数据准备好，更新相应得View
	 * @param action	更新View的类型
	 */
	void dataRefresh(int action);

	/**
	 * 回退自己的数据的时候回调
	 * @param ActionID	哪一个数据
	 */
	void dataShift(int ActionID);
	/**
	 *	获取数据失败
	 * @param MoodListError
	 * @param msg
	 */
	void DataError(int MoodListError, String msg);

	/**
	 * Reports a notification error with its type code and message.
	 */
	void DataNotifyError(int ErrType, String msg);

}
