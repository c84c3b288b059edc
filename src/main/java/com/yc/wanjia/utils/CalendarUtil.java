package com.yc.wanjia.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates as the app stores them ("yyyyMMdd", minutes since midnight) and as it shows them. */
public class CalendarUtil {

    private static String format(Calendar c, String pattern) {
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    private static Calendar parseDay(String yyyyMMdd) {
        Calendar c = Calendar.getInstance();
        try {
            // Only the first 8 characters are read, so "20240304~20240310" parses as its first
            // day; shorter text throws and is caught, giving today.
            Date d = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(yyyyMMdd.substring(0, 8));
            c.setTime(d);
        } catch (ParseException | RuntimeException e) {
            // an unreadable day stands for today
        }
        return c;
    }

    /** Today, "yyyyMMdd". */
    public static String getCalendar() {
        return getCalendar(0);
    }

    /** Today plus the given number of days, "yyyyMMdd". */
    public static String getCalendar(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return format(c, "yyyyMMdd");
    }

    /** Minutes since midnight, now. */
    public static int getPhoneCurrentMinute() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** Days from day to today: 0 for today, positive for the past. */
    public static int getDayDistance(String today, String day) {
        long diff = parseDay(today).getTimeInMillis() - parseDay(day).getTimeInMillis();
        // Rounding absorbs 23 and 25 hour days and a fallback to today's current time; "20240310"
        // and "20240308" give 2.
        return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
    }

    /** The month the given number of months from this one, "yyyyMM". */
    public static String getMonth(int monthOffset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthOffset);
        return format(c, "yyyyMM");
    }

    /** The number of days in the month "yyyyMM". */
    public static int dayCntOfMonth(String month) {
        // "202402" parses as 20240201 and gives 29.
        Calendar c = parseDay(month.substring(0, 6) + "01");
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** "yyyyMM" as a label for the month. */
    public static String subMonth(Context context, String month) {
        // "202403" gives "2024-03"; the text needs at least 6 characters.
        return month.substring(0, 4) + "-" + month.substring(4, 6);
    }

    /** Which week of the month today is. */
    public static int getWeekOfMonth(String month) {
        return Calendar.getInstance().get(Calendar.WEEK_OF_MONTH);
    }

    /** Today's place in its week, 1 (Sunday) to 7 (Saturday). */
    public static int getDayOfWeek(String month) {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /** Today plus the given number of days, as a label "yyyy-MM-dd". */
    public static String displayDateFormat(int dayOffset) {
        return displayDateFormat(getCalendar(dayOffset));
    }

    /** "yyyyMMdd" as a label "yyyy-MM-dd". */
    public static String displayDateFormat(String yyyyMMdd) {
        // Needs at least 8 characters; "20240304" gives "2024-03-04".
        return yyyyMMdd.substring(0, 4) + "-" + yyyyMMdd.substring(4, 6) + "-" + yyyyMMdd.substring(6, 8);
    }

    private static String hourMinute(int minuteOfDay) {
        // 545 gives "09:05"; minutes of 1440 or more give hours above 23.
        return String.format(Locale.US, "%02d:%02d", minuteOfDay / 60, minuteOfDay % 60);
    }

    /** Minutes since midnight as "HH:mm". */
    public static String displayCalendarTime(int minuteOfDay) {
        return hourMinute(minuteOfDay);
    }

    /** A day and minute as "yyyy年M月d日 HH:mm". */
    public static String displayCalendarTime(String yyyyMMdd, int minute) {
        Calendar c = parseDay(yyyyMMdd);
        // Calendar months count from 0, hence the +1.
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH)
                + "日 " + hourMinute(minute);
    }

    /** Today at the given minute, "yyyy-MM-dd HH:mm:ss". */
    public static String getTodayRecordTime(int minuteOfDay) {
        return getRecordTime(getCalendar(), minuteOfDay);
    }

    /** A day and minute, "yyyy-MM-dd HH:mm:ss". */
    public static String getRecordTime(String yyyyMMdd, int minute) {
        // Seconds are always ":00"; "20240304" at 545 gives "2024-03-04 09:05:00".
        return displayDateFormat(yyyyMMdd) + " " + hourMinute(minute) + ":00";
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }
}
