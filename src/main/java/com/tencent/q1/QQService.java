package com.tencent.q1;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The bindable form of the app's service; a binding hands over the service itself.
 */
public class QQService extends QQService_2
{
	/**
	 * Each service instance has one binder, and every binding gets that same binder.
	 */
	private final IBinder binder = new QQServiceBinder();

	public class QQServiceBinder extends Binder
	{
		public QQService_2 getService() {
			// The binder returns the outer service, so a caller in this process calls its methods
			// directly.
			return QQService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
