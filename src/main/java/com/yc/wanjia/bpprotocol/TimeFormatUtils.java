/*
 * Shared helper, reached through getInstance, that turns minute and second counts into display
 * strings and reads the phone's current minute of the day. Counts are split by integer division
 * and remainder, then padded either by hand or with String.format. The hand-padded 24-hour paths
 * fold a negative count under a day into the previous day. No state is kept besides the single
 * instance, so calls can be made in any order.
 */
package com.yc.wanjia.bpprotocol;

import java.util.Calendar;

public class TimeFormatUtils {
    private static TimeFormatUtils instance;

    /**
     * The instance is created on the first call and the same object is returned after that.
     */
    public static TimeFormatUtils getInstance() {
        if (instance == null) {
            instance = new TimeFormatUtils();
        }
        return instance;
    }

    private TimeFormatUtils() {

    }

    /**
     * 将分钟值转换成时间字符串
     *
     * @param time_minute 分钟为单位的int 值
     * @param is24        true 24小时制 ，false 非24小时制
     */
    public String minuteToTimeString(int time_minute, boolean is24) {
        int hour = 0, minute = 0;
        hour = time_minute / 60;
        minute = time_minute % 60;
        String strTime = "";
        String minute_tem = String.valueOf(minute);
        if (is24) {
            // Java division truncates toward zero, so -90 gives hour -1 and minute -30. Adding 23
            // and 60 gives "22:30", the matching time on the previous day.
            if (minute < 0) {
                if (hour <= 0) {
                    hour = hour + 23;
                    minute = minute + 60;
                }
            }
            // Pads each part to two digits by hand. For example, 545 gives "09:05". Hours are not
            // wrapped, so 1500 gives "25:00".
            if (minute < 10 && hour < 10) {
                strTime = "0" + hour + ":" + "0" + minute;

            } else if (minute < 10 && hour > 9) {
                strTime = hour + ":" + "0" + minute;

            } else if (minute > 9 && hour < 10) {
                strTime = "0" + hour + ":" + minute;

            } else {
                strTime = hour + ":" + minute;

            }
        } else {

            String pm;

            // Sets the AM/PM suffix from the 24-hour value, then converts the hour to 12-hour
            // form. For example, 780 gives "1:00  PM", 30 gives "12:30  AM" and 720 gives "12:00
            // PM". Only the minute is padded, and two spaces come before the suffix.
            if (hour >= 12) {

                pm = "PM";
            } else {
                pm = "AM";
            }
            if (hour > 12) {
                hour = hour % 12;
            }
            if (hour == 0) {
                hour = 12;
            }
            if (minute < 10) {
                minute_tem = "0" + minute;
            }
            if (pm.equals("PM")) {
                strTime = hour + ":" + minute_tem + "  " + "PM";
            } else {
                strTime = hour + ":" + minute_tem + "  " + "AM";
            }

        }
        return strTime;

    }

    /**
     * 将分钟值转换成24小时制时间字符串
     *
     * @param time_minute 分钟为单位的int 值
     * @param is24        未使用
     */
    public String minuteToTimeStringNoAMPM(int time_minute, boolean is24) {
        // Same result as the 24-hour branch of minuteToTimeString, whatever is24 holds.
        int hour = 0, minute = 0;
        hour = time_minute / 60;
        minute = time_minute % 60;
        String strTime = "";
        String minute_tem = String.valueOf(minute);

        if (minute < 0) {
            if (hour <= 0) {
                hour = hour + 23;
                minute = minute + 60;
            }
        }
        if (minute < 10 && hour < 10) {
            strTime = "0" + hour + ":" + "0" + minute;

        } else if (minute < 10 && hour > 9) {
            strTime = hour + ":" + "0" + minute;

        } else if (minute > 9 && hour < 10) {
            strTime = "0" + hour + ":" + minute;

        } else {
            strTime = hour + ":" + minute;

        }
        return strTime;

    }

    //以秒来显示
    public String getTimeStringInSecond(int totalSeconds) {
        // Always gives three zero-padded parts. For example, 3725 seconds gives "01:02:05". Hours
        // are not wrapped at 24.
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        String times;
        try {
            times = String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds);
        } catch (Exception e) {
            times = hours + ":" + minutes + ":" + seconds;
        }
        return times;
    }

    //以分钟来显示
    public String getTimeStringInMinute(int totalMinutes) {

        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        String times;
        try {
            // Seconds are always shown as zero, so 125 minutes gives "02:05:00".
            times = String.format("%1$02d:%2$02d:%3$02d", hours, minutes, 0);
        } catch (Exception e) {
            times = hours + ":" + minutes + ":" + 0;
        }

        return times;
    }

    //分钟转换为小时
    public float minuteToHour(int timeMinute) {
        // Whole hours plus the remaining minutes as a fraction of an hour. For example, 90 gives 1
        // + 30/60 = 1.5.
        return timeMinute / 60 + ((timeMinute % 60) / 60f);
    }
    /**
     * 单独是s/min
     *
     * @param time
     */
    public String secondToSecondStr(int time) {
        int iminute = 0;// 分
        int isecond = 0;// 秒
        isecond = time % 60;
        iminute = time / 60;
        String strminute = String.valueOf(iminute);
        String strsecond = String.valueOf(isecond);
        // Each part is padded to two digits. For example, 125 gives "02'05\"". Minutes are not
        // capped, so 6000 gives "100'00\"".
        if (iminute == 0) {
            strminute = "00";
        } else if (iminute < 10) {
            strminute = "0" + iminute;
        }
        if (isecond == 0) {
            strsecond = "00";
        } else if (isecond < 10) {
            strsecond = "0" + isecond;
        }
        return strminute + "'" + strsecond + "\"";
    }

    public int getPhoneCurrentMinute() {
        Calendar ca = Calendar.getInstance();
        int hour_of_day = ca.get(Calendar.HOUR_OF_DAY);
        int minute = ca.get(Calendar.MINUTE);

        // Minute of the day, from 0 to 1439, taken from the device's default calendar and time
        // zone.
        return hour_of_day * 60 + minute;
    }
}
