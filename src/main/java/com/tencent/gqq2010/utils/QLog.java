/*
 * Wraps android.util.Log behind one static threshold: each v, d, i, w and e method passes its
 * message to the matching Log method only when logLevel is at or below that level's constant, and
 * the one-argument forms use the fixed tag. The default level 0 is below every Log priority, so
 * everything is logged, while NONE_LOG (10) is above all of them and silences these methods. It
 * also holds the Z, z and flush hooks, whose bodies are empty, and a helper that chooses a
 * writable log directory.
 */
package com.tencent.gqq2010.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.tencent.log.ExceptionHandler;

import java.io.File;
import java.util.Date;

public class QLog {
	/**
	 * For example, setLogLevel(Log.WARN) lets w and e through and drops v, d and i.
	 */
	private static int logLevel = 0;

	public static void setLogLevel(int logLevel) {
		QLog.logLevel = logLevel;
	}

	private static final String LOG_TAG = "QQLog";

	/**
	 * The message is logged at verbose level and then passed with the flush flag to
	 * ExceptionHandler.QQNetlogWriteFile; the file write is not gated by logLevel.
	 */
	public static void netCheck(String tag, String msg, boolean isFlush) {
		v(tag, msg);
		ExceptionHandler.QQNetlogWriteFile(msg, isFlush);
	}

	public static void v(String tag, String msg) {
		if (logLevel <= Log.VERBOSE) {
			Log.v(tag, msg);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (logLevel <= Log.VERBOSE) {
			Log.v(tag, msg, tr);
		}
	}

	public static void v(String msg) {
		v(LOG_TAG, msg);
	}

	public final static int NONE_LOG = 10;

	public static void d(String tag, String msg) {
		if (logLevel <= Log.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (logLevel <= Log.DEBUG) {
			Log.d(tag, msg, tr);
		}
	}

	public static void d(String msg) {
		d(LOG_TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (logLevel <= Log.INFO) {
			Log.i(tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (logLevel <= Log.INFO) {
			Log.i(tag, msg, tr);
		}
	}

	public static void i(String msg) {
		i(LOG_TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (logLevel <= Log.WARN) {
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (logLevel <= Log.WARN) {
			Log.w(tag, msg, tr);
		}
	}

	public static void w(String msg) {
		w(LOG_TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (logLevel <= Log.ERROR) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (logLevel <= Log.ERROR) {
			Log.e(tag, msg, tr);
		}
	}

	public static void e(String msg) {
		e(LOG_TAG, msg);
	}

	/**
	 * Only the message is logged, without a stack trace; a throwable with a null message logs
	 * nothing.
	 */
	public static void e(Throwable tr) {
		String ErrInfo = tr.getMessage();
		if (ErrInfo != null)
			e(LOG_TAG, tr.getMessage());
	}

	public static void t(String msg, Throwable tr) {
		e(LOG_TAG, msg, tr);
	}

	/**
	 * Tag and message are joined with two spaces, and the one-argument Z, which has an empty body,
	 * discards the text.
	 */
	public static void Z(String tag, String msg) {
		Z(tag + "  " + msg);
	}

	public static void Z(String msg) {
	}

	public static void z(String tag, String msg) {
		z(tag + "  " + msg);
	}

	public static void z(String msg) {
	}

	public static void flush() {
	}

	/**
	 * Built once when the class loads, from the deprecated java.util.Date year, month and day
	 * getters, so it does not change while the process runs.
	 */
	public static final String DATE = new Date().getYear() + "_"
			+ (new Date().getMonth() + 1) + "_" + (new Date().getDate() + 1);
	public static Context context = null;
	public static final String LOG_PATH_SDCARD = "/ExampleSoft/QQ/log/";

	/**
	 * Returns the app's internal files directory when external storage is not mounted or not
	 * writable. Otherwise it creates LOG_PATH_SDCARD under the external storage root if needed and
	 * returns that path.
	 */
	private static String getStorePath(Context context) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus
				.equals(android.os.Environment.MEDIA_MOUNTED)
				|| !Environment.getExternalStorageDirectory().canWrite()) {
			return context.getFilesDir().getAbsolutePath();
		} else {
			File dirguard = new File(Environment.getExternalStorageDirectory()
					.getPath() + LOG_PATH_SDCARD);
			if (!dirguard.exists()) {
				dirguard.mkdirs();
			}
			return dirguard.getAbsolutePath();
		}
	}

	private final static int BUFFERSIZE = 10;

	/**
	 * Prints to System.out only at level 0 or below, so raising the level above the default turns
	 * it off.
	 */
	public static void print(Object obj) {
		if (logLevel <= 0) {
			System.out.println(obj);
		}
	}

}
