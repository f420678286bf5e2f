package com.tencent.q1;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Keeps the process alive while the app runs: the background notification is posted as this
 * service's foreground notification where the platform offers startForeground.
 */
public class QQService_2 extends Service
{
	private Method mStartForeground;
	private Method mStopForeground;
	private boolean isLogin = false;
	private Vector unreadMsgBuddy;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Looks up startForeground/stopForeground; on a platform without them the notification is
	 * only posted.
	 */
	public void initForgroundMethod() {
		try {
			// Looking the methods up by reflection lets this class load on platforms without them.
			// getMethod also finds inherited public methods.
			mStartForeground = getClass().getMethod("startForeground", int.class, Notification.class);
			mStopForeground = getClass().getMethod("stopForeground", boolean.class);
		} catch (NoSuchMethodException e) {
			mStartForeground = null;
			mStopForeground = null;
		}
	}

	public void startForegroundCompat(NotificationManager nm, int id, Notification notification) {
		// If the method is missing or the call fails, the notification is still posted the plain
		// way.
		if (mStartForeground != null && invoke(mStartForeground, id, notification))
			return;
		nm.notify(id, notification);
	}

	public void stopForegroundCompat(NotificationManager nm, int id) {
		// TRUE also removes the notification together with the foreground state.
		if (mStopForeground != null && invoke(mStopForeground, Boolean.TRUE))
			return;
		nm.cancel(id);
	}

	private boolean invoke(Method method, Object... args) {
		try {
			// Any failure of the call is reported as false, never thrown.
			method.invoke(this, args);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void setLogin(boolean login) {
		isLogin = login;
	}

	public void setUnreadMsgBuddy(Vector unReadedMsgBuddy) {
		unreadMsgBuddy = unReadedMsgBuddy;
	}
}
