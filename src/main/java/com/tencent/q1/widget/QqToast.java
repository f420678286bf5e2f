package com.tencent.q1.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.q1.R;

/**
 * Toast shown in its own window: unlike android.widget.Toast it can stay up until cancelled
 * (duration -1) and reports whether it is showing. Durations are in milliseconds.
 */
public class QqToast
{
	private WindowManager mWM;
	private View mView;
	private int mDuration = 2000;
	private boolean mShowing = false;
	private Handler mHandler = new Handler();
	private Runnable mHide = new Runnable() {
		public void run() {
			cancel();
		}
	};

	private QqToast(Context context)
	{
		mWM = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	public static QqToast getQqToast(Context context)
	{
		return new QqToast(context);
	}

	public static QqToast makeFailText(Context context, int resId, int duration)
	{
		return makeText(context, context.getText(resId), false, duration);
	}

	public static QqToast makeSuccessText(Context context, int resId, int duration)
	{
		return makeText(context, context.getText(resId), true, duration);
	}

	/**
	 * A success toast carries the default icon, a failure toast the error icon.
	 */
	public static QqToast makeText(Context context, CharSequence text, boolean success, int duration)
	{
		QqToast toast = new QqToast(context);
		View v = LayoutInflater.from(context).inflate(success ? R.layout.qq_transient_notification
				: R.layout.qq_transient_notification_err, null);
		((TextView) v.findViewById(R.id.message)).setText(text);
		toast.setView(v);
		toast.setDuration(duration);
		return toast;
	}

	public void setView(View view)
	{
		mView = view;
	}

	public View getView()
	{
		return mView;
	}

	public void setDuration(int duration)
	{
		mDuration = duration;
	}

	/**
	 * Showing again first takes the toast down, so the duration starts over.
	 */
	public void show()
	{
		cancel();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.gravity = Gravity.CENTER;
		params.windowAnimations = android.R.style.Animation_Toast;
		mWM.addView(mView, params);
		mShowing = true;
		if (mDuration >= 0)
			mHandler.postDelayed(mHide, mDuration);
	}

	public void cancel()
	{
		mHandler.removeCallbacks(mHide);
		if (mShowing)
		{
			mShowing = false;
			mWM.removeView(mView);
		}
	}

	public boolean isShowing()
	{
		return mShowing;
	}
}
