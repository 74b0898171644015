/*
 * Formats and parses times as "yyyy-MM-dd HH:mm:ss" text and classifies them against the current
 * day. setServerTime stores the gap between the server clock and the device clock in serverOffset.
 * getCurrentTime and getDateKind add that gap to the device clock; getCurrentDate, isSameDay and
 * the sales-query helpers use the device clock alone. Every call creates its own SimpleDateFormat,
 * so no formatter instance is shared between threads.
 */
package com.jd.im.seller.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts in the server's form "yyyy-MM-dd HH:mm:ss". setServerTime keeps the gap between the
 * server clock and this device's, so getCurrentTime stamps local messages in server time.
 */
@SuppressLint("SimpleDateFormat")
public final class DateUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Milliseconds to add to the device clock, and 0 until setServerTime succeeds. For example, a
     * server time of 10:00:05 read while the device shows 10:00:00 gives 5000.
     */
    private static long serverOffset = 0;

    private DateUtils() {
    }

    public static String format(Date date) {
        return new SimpleDateFormat(PATTERN).format(date);
    }

    private static Date parse(String datetime) {
        if (TextUtils.isEmpty(datetime)) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so out-of-range text such as month 13 rolls
            // over into the next year instead of failing.
            return new SimpleDateFormat(PATTERN).parse(datetime);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Takes the server's datetime text; unreadable text keeps the previous offset. */
    public static void setServerTime(String datetime) {
        Date server = parse(datetime);
        if (server != null) {
            // The device time is read after the server text arrives, so any delay before this call
            // becomes part of the offset.
            serverOffset = server.getTime() - System.currentTimeMillis();
        }
    }

    /** Now, in server time. */
    public static String getCurrentTime() {
        return format(new Date(System.currentTimeMillis() + serverOffset));
    }

    /** Now, by this device's clock. */
    public static String getCurrentDate() {
        return format(new Date());
    }

    private static Calendar dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Zeroing the time fields makes two Calendars from the same local day compare equal.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * -2 for an empty text, -1 for one that cannot be read; otherwise 0 today, 1 yesterday, 2 an
     * earlier day of this year, 3 another year.
     */
    public static int getDateKind(String datetime) {
        if (TextUtils.isEmpty(datetime)) {
            return -2;
        }
        Date date = parse(datetime);
        if (date == null) {
            return -1;
        }
        Calendar day = dayOf(date);
        // Today is taken in server time, so a device clock that is a day wrong still classifies by
        // the server's day.
        Calendar today = dayOf(new Date(System.currentTimeMillis() + serverOffset));
        if (day.equals(today)) {
            return 0;
        }
        // Stepping back one day crosses month and year boundaries, so the first of a month becomes
        // the last day of the previous month.
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (day.equals(today)) {
            return 1;
        }
        // The year is compared with yesterday's year. On the first day of a year, an earlier day
        // of the previous year therefore gives 2, not 3.
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? 2 : 3;
    }

    /** False when either text cannot be read. */
    public static boolean isSameDay(String first, String second) {
        Date a = parse(first);
        Date b = parse(second);
        if (a == null || b == null) {
            return false;
        }
        // Both days are taken by the device's time zone and clock; serverOffset plays no part
        // here.
        return dayOf(a).equals(dayOf(b));
    }

    /**
     * Display text: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, "yyyy-MM-dd" before; with
     * withTime the time of day follows for days other than today. Unreadable text is returned as
     * is.
     */
    public static String formatDate(String datetime, boolean withTime) {
        Date date = parse(datetime);
        if (date == null) {
            return datetime;
        }
        String day;
        // getDateKind parses the text again. It cannot return -1 or -2 here, because parse has
        // already succeeded.
        switch (getDateKind(datetime)) {
            case 0:
                // Today always gives only the time of day, whatever withTime is.
                return new SimpleDateFormat("HH:mm").format(date);
            case 1:
                day = "昨天";
                break;
            case 2:
                day = new SimpleDateFormat("MM-dd").format(date);
                break;
            default:
                day = new SimpleDateFormat("yyyy-MM-dd").format(date);
                break;
        }
        // For example, yesterday at 09:30 gives "昨天 09:30" with withTime and just "昨天" without it.
        return withTime ? day + " " + new SimpleDateFormat("HH:mm").format(date) : day;
    }

    /** Yesterday, the default day for the daily sales query. */
    public static Calendar getDayCalendar() {
        Calendar c = Calendar.getInstance();
        // Uses the device clock, not server time.
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c;
    }

    /** Last month, the default month for the monthly sales query. */
    public static Calendar getMonthCalendar() {
        Calendar c = Calendar.getInstance();
        // Calendar keeps the day of month within range, so on the 31st of a month the result is
        // the last day of a shorter previous month.
        c.add(Calendar.MONTH, -1);
        return c;
    }

    /** Monday of last week as "yyyy-MM-dd", the weekly sales query's time id. */
    public static String getWeekQueryDate() {
        Calendar c = Calendar.getInstance();
        // With Monday set as the first day, the week runs Monday to Sunday. On a Sunday the result
        // is the Monday thirteen days earlier; with a Sunday-first week it would be the Monday six
        // days earlier.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.add(Calendar.WEEK_OF_YEAR, -1);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
