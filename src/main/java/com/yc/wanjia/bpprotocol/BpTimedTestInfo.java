/*
 * Holds one timed blood-pressure test: a slot ID, an on/off switch, and an hour and minute, which
 * default to slot 1, off, 12:00. BpTimedTestTimeSetDialog's builder reads the hour and minute to
 * place its wheels and writes the chosen values back through the setters.
 */
package com.yc.wanjia.bpprotocol;

/**
 * 血压定时检测信息类
 */
public class BpTimedTestInfo {
    /**
     * 默认的闹钟时间（时分）
     */
    public static final int ALARM_DEFAULT_HOUR = 12;
    public static final int ALARM_DEFAULT_MINUTE = 0;
    /**
     * 定时检测项的ID
     */
    private int timedTestId = BpProtocolUtils.BP_TIMED_TEST_TIME_ID_1;
    /**
     * 定时检测开关（true开启，false：关闭）
     */
    private boolean timedTestSwitch = false;
    /**
     * 时钟的小时
     */
    private int hour = ALARM_DEFAULT_HOUR;
    /**
     * 时钟的分钟
     */
    private int minute = ALARM_DEFAULT_MINUTE;

    /**
     * Leaves every field at its default.
     */
    public BpTimedTestInfo() {
    }

    /**
     * Stores the values as given, with no range checks.
     */
    public BpTimedTestInfo(int timedTestId, boolean timedTestSwitch, int hour, int minute) {
        this.timedTestId = timedTestId;
        this.timedTestSwitch = timedTestSwitch;
        this.hour = hour;
        this.minute = minute;
    }

    public int getTimedTestId() {
        return timedTestId;
    }

    public void setTimedTestId(int timedTestId) {
        this.timedTestId = timedTestId;
    }

    public boolean isTimedTestSwitch() {
        return timedTestSwitch;
    }

    public void setTimedTestSwitch(boolean timedTestSwitch) {
        this.timedTestSwitch = timedTestSwitch;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
