/*
 * Plain data holder for one day's step totals from the cuff.
 */
package com.yc.wanjia.bpprotocol;

/**
 * Holds one day of the cuff's step history. All fields start at zero until set.
 */
public class DeviceStepCountInfo {
    /**
     * The fields are package-private, so code in bpprotocol can set them directly; outside that
     * package only the four getters below can read them.
     */
    int dataLength = 0;
    int instructionFlag = 0;
    int serialNumber = 0;
    int year = 0;
    int month = 0;
    int day = 0;
    String calendar;
    int totalStepCount = 0;
    float totalDistance = 0;
    float totalCalories = 0;

    public DeviceStepCountInfo() {
    }

    /**
     * Copies each argument into the field of the same name; calendar is stored as given, null
     * included.
     */
    public DeviceStepCountInfo(int dataLength, int instructionFlag, int serialNumber, int year, int month, int day,
                               String calendar, int totalStepCount, float totalDistance, float totalCalories) {
        this.dataLength = dataLength;
        this.instructionFlag = instructionFlag;
        this.serialNumber = serialNumber;
        this.year = year;
        this.month = month;
        this.day = day;
        this.calendar = calendar;
        this.totalStepCount = totalStepCount;
        this.totalDistance = totalDistance;
        this.totalCalories = totalCalories;
    }

    public String getCalendar() {
        return calendar;
    }

    public int getTotalStepCount() {
        return totalStepCount;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public float getTotalCalories() {
        return totalCalories;
    }
}
