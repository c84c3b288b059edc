package com.yc.wanjia.info;

/** The step totals of one day, "yyyyMMdd". */
public class StepInfo {
    private String calendar;
    private int totalSteps;
    private float totalDistance;
    private float totalCalories;

    /**
     * Leaves calendar null and every total zero; no setters exist, so it stays that way.
     */
    public StepInfo() {
    }

    public StepInfo(String calendar, int totalSteps, float totalDistance, float totalCalories) {
        this.calendar = calendar;
        this.totalSteps = totalSteps;
        this.totalDistance = totalDistance;
        this.totalCalories = totalCalories;
    }

    public String getCalendar() {
        return calendar;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public float getTotalCalories() {
        return totalCalories;
    }
}
