/*
 * Wraps android.util.Log with a threshold from BaseConstants.LOG_LEVEL. Each method logs only when
 * LOG_LEVEL is at or below its own number: print 0, v 1, d 2, i 3, w 4, e 5. One-argument forms
 * use the fixed tag QQLog. The private file helpers append timestamped lines through the shared
 * writer w and roll over to numbered files past 4 MB. They are not called by any public method
 * here, and w and f are only assigned inside them.
 */
package com.tencent.qphone.base.util;

import android.util.Log;

import com.tencent.qphone.base.BaseConstants;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

public class QLog
{
    private static final String LOG_TAG = "QQLog";
    private static final boolean FILE_LOG = false;
    private static final String LOG_FILE = "/sdcard/qqservicec.log";
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes, checked against the current file after every write.
     */
    private static final long MAX_SIZE = 1024 * 1024 * 4L;
    private static int logIndex = 0;
    private static FileWriter w;
    private static File f;
    /**
     * Two-digit-year timestamp prefixed to each file line.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

    public static void d(String msg)
    {
        d(LOG_TAG, msg);
    }

    public static void d(String tag, String msg)
    {

        // Example: with LOG_LEVEL 3, debug and verbose calls are dropped while info, warn and
        // error pass.
        if (BaseConstants.LOG_LEVEL <= 2)
        {
            Log.d(tag, msg);
        }


    }

    public static void d(String tag, String msg, Throwable t)
    {

        if (BaseConstants.LOG_LEVEL <= 2)
        {
            Log.d(tag, msg, t);
        }

    }

    public static void e(String msg)
    {
        e(LOG_TAG, msg);
    }


    public static void e(String tag, String msg)
    {

        if (BaseConstants.LOG_LEVEL <= 5)
        {
            Log.e(tag, msg);
        }

    }

    public static void e(String tag, String msg, Throwable t)
    {

        if (BaseConstants.LOG_LEVEL <= 5)
        {
            Log.e(tag, msg, t);
        }

    }

    public static void i(String msg)
    {
        i(LOG_TAG, msg);
    }


    public static void i(String tag, String msg)
    {
        if (BaseConstants.LOG_LEVEL <= 3)
        {
            Log.i(tag, msg);
        }

    }

    public static void i(String tag, String msg, Throwable t)
    {

        if (BaseConstants.LOG_LEVEL <= 3)
        {
            Log.i(tag, msg, t);
        }
    }

    private static void logToFile(String msg)
    {
        try
        {
            w.write(sdf.format(System.currentTimeMillis()) + " " + msg + "\n");
            w.flush();
            // After a write pushes the file past MAX_SIZE, logIndex is incremented and output
            // moves to LOG_FILE plus ".1", ".2" and so on, opened for append. Exceptions are
            // swallowed so that logging never throws into the caller.
            if (f.length() > MAX_SIZE)
            {
                w.close();
                logIndex++;
                w = new FileWriter(LOG_FILE + "." + logIndex, true);
                f = new File(LOG_FILE + "." + logIndex);
            }
        }
        catch (Exception e)
        {
        }
    }

    private static void logToFile(String msg, Throwable t)
    {
        try
        {
            w.write(sdf.format(System.currentTimeMillis()) + " " + msg + "\n");
            // The stack trace is written on the lines after the message, then both are flushed
            // together.
            w.write(Log.getStackTraceString(t) + "\n");
            w.flush();
            if (f.length() > MAX_SIZE)
            {
                w.close();
                logIndex++;
                w = new FileWriter(LOG_FILE + "." + logIndex, true);
                f = new File(LOG_FILE + "." + logIndex);
            }
        }
        catch (Exception e)
        {
        }
    }


    public static void print(Object msg)
    {
        // Lowest level: it goes to System.out rather than logcat, and only when LOG_LEVEL is 0 or
        // less.
        if (BaseConstants.LOG_LEVEL <= 0)
        {
            System.out.println(msg);
        }

    }

    /**
     * Logs at error level under the default tag, together with the throwable.
     */
    public static void t(String msg, Throwable tr)
    {
        e(LOG_TAG, msg, tr);
    }

    public static void v(String msg)
    {
        v(LOG_TAG, msg);
    }


    public static void v(String tag, String msg)
    {

        if (BaseConstants.LOG_LEVEL <= 1)
        {
            Log.v(tag, msg);
        }

    }

    public static void v(String tag, String msg, Throwable tr)
    {
        if (BaseConstants.LOG_LEVEL <= 1)
        {
            Log.v(tag, msg, tr);
        }
    }


    public static void w(String msg)
    {
        w(LOG_TAG, msg);
    }


    public static void w(String tag, String msg)
    {

        if (BaseConstants.LOG_LEVEL <= 4)
        {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr)
    {

        if (BaseConstants.LOG_LEVEL <= 4)
        {
            Log.w(tag, msg, tr);
        }

    }


}
