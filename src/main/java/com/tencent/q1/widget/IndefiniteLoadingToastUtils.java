/*
 * Shows a toast holding a progress layout and optional text, animates its progress icon, and
 * returns a Canceler that dismisses it. Both overloads inflate the same layout and replace its
 * text only when one is given. Each then shows the toast and starts a MyHandler, which steps the
 * icon's drawable level every 100 ms until the toast stops showing or the step limit is reached.
 */
package com.tencent.q1.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.q1.R;

public class IndefiniteLoadingToastUtils
{
	public static Canceler showIndefiniteLoadingToast(Context context)
	{
		// A null text keeps the text already in the inflated layout. The duration passed on is -1.
		return showIndefiniteLoadingToast(context, null);
	}

	public static Canceler showIndefiniteLoadingToast(Context context, String text)
	{
		QqToast toast = QqToast.getQqToast(context);
		ViewGroup dialogView = (ViewGroup)((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.simple_progress_dialog, null);
		if (text != null)
		{
			TextView textView = (TextView)dialogView.findViewById(R.id.TextView01);
			textView.setText(text);
		}
		toast.setView(dialogView);
		toast.setDuration(-1);
		toast.show();
		// Message 0 is delivered on the calling thread's looper. Each handled message schedules
		// the next one while the toast is still showing.
		new MyHandler(toast).sendEmptyMessage(0);
		return new Canceler(toast);
	}

	public static Canceler showIndefiniteLoadingToast(Context context, String text, int duration)
	{
		QqToast toast = QqToast.getQqToast(context);
		ViewGroup dialogView = (ViewGroup)((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.simple_progress_dialog, null);
		if (text != null)
		{
			TextView textView = (TextView)dialogView.findViewById(R.id.TextView01);
			textView.setText(text);
		}
		toast.setView(dialogView);
		toast.setDuration(duration);
		toast.show();
		new MyHandler(toast).sendEmptyMessage(0);
		return new Canceler(toast);
	}

	public static class Canceler
	{
		private QqToast mToast;

		private Canceler(QqToast toast)
		{
			this.mToast = null;
			this.mToast = toast;
		}

		public void cancel()
		{
			// Clearing the reference makes any later cancel() do nothing.
			if (this.mToast != null)
			{
				this.mToast.cancel();
				this.mToast = null;
			}
		}
	}

	private static class MyHandler extends Handler
	{
		private static final float MAX_LEVEL = 10000.0F;
		private int level = 0;
		private QqToast mToast;
		private int time;
		private int timeOut;

		public MyHandler(QqToast toast)
		{
			this.mToast = null;
			// time grows by 100 per handled message rather than by real elapsed time, so the toast
			// is cancelled on the message after 1200 steps.
			this.timeOut = 120000;
			this.time = 0;
			this.mToast = toast;
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (this.mToast == null)
				return;
			if (this.time >= this.timeOut)
			{
				this.mToast.cancel();
				return;
			}
			// advance the progress icon's level, wrapping around at the maximum
			this.level = (500 + this.level);
			// The check is strict, so a level of 10000 is kept. The next step gives 10500, which
			// wraps to 500.
			if (this.level > 10000.0F)
				this.level = ((int)(this.level - 10000.0F));
			if (this.mToast.isShowing())
			{
				this.mToast.getView().findViewById(R.id.progress_icon).getBackground().setLevel(this.level);
				sendEmptyMessageDelayed(0, 100L);
			}
			this.time += 100;
		}
	}
}
