/*
 * Callback invoked whenever a status changes, letting the UI update its display.
 */
package com.tencent.q1;

public interface StatusChangeListener
{
	/** 当状态发生变化时被调用，UI 实现时可以改变状态显示 */
	public void onStatusChange();
}
