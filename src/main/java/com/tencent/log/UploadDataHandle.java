package com.tencent.log;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Usage trace: events are written as "time|uin|event" lines to trace.txt in the app's files
 * directory. Lines wait in memory until a flush is asked for or register has given the directory.
 */
public class UploadDataHandle {
	private static final String TRACE_FILE = "trace.txt";

	private static File dir;
	/**
	 * Until register runs, load time counts from class loading.
	 */
	private static long startTime = System.currentTimeMillis();
	private static long selfUin = 0;
	private static final StringBuffer pending = new StringBuffer();

	/**
	 * Called at start: sets the trace directory and starts the load-time clock.
	 */
	public static synchronized void register(Context context) {
		dir = context.getFilesDir();
		startTime = System.currentTimeMillis();
	}

	public static synchronized void setSelfUin(long uin) {
		selfUin = uin;
	}

	/**
	 * Milliseconds since register, as text.
	 */
	public static synchronized String getCurrentLoadTime() {
		return String.valueOf(System.currentTimeMillis() - startTime);
	}

	public static synchronized void printTraceFile(String event, boolean flushNow) {
		pending.append(System.currentTimeMillis()).append('|').append(selfUin).append('|')
				.append(event).append("\r\n");
		// Without a flush, or before register gives the directory, lines only pile up in pending.
		if (!flushNow || dir == null) {
			return;
		}
		try {
			// Opened in append mode, so earlier traces are kept.
			FileOutputStream fos = new FileOutputStream(new File(dir, TRACE_FILE), true);
			fos.write(pending.toString().getBytes("UTF-8"));
			fos.close();
			// Cleared only after the write and close succeed. On an IOException the lines stay for
			// the next flush.
			pending.setLength(0);
		} catch (IOException e) {
			// kept in memory for the next flush
		}
	}
}
