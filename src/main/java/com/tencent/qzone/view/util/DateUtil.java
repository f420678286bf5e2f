package com.tencent.qzone.view.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Display forms of the server's times (unix seconds).
 */
public class DateUtil {
    private static final long MINUTE = 60 * 1000L;

    private static final long HOUR = 60 * MINUTE;

    public static String getDisplayTime(int unixSeconds) {
        // 1000L makes the product long; int seconds times 1000 overflows past 2,147,483 s. For
        // example, 1,300,000,000 s gives 1,300,000,000,000 ms.
        return getDisplayTime(new Date(unixSeconds * 1000L));
    }

    /**
     * "刚刚", minutes or hours ago within the last day, else the date, with the year only when it
     * is not this year.
     */
    public static String getDisplayTime(Date date) {
        long diff = System.currentTimeMillis() - date.getTime();
        // A time in the future gives a negative diff and skips all three relative forms, falling
        // through to the date form.
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < HOUR) {
            // Integer division: a diff of 150,000 ms shows "2分钟前".
            return diff / MINUTE + "分钟前";
        }
        if (diff >= 0 && diff < 24 * HOUR) {
            return diff / HOUR + "小时前";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern = now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
        // A new formatter per call, since a shared SimpleDateFormat is not safe across threads.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Whole hours from unixSeconds until now.
     */
    public static long getHourOffset(int unixSeconds) {
        // A future time gives a negative result, truncated toward zero.
        return (System.currentTimeMillis() - unixSeconds * 1000L) / HOUR;
    }

    public static String getBirthString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}
