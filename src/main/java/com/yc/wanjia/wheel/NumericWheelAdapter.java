package com.yc.wanjia.wheel;

/**
 * The numbers from minValue to maxValue in steps of step, as the wheel's items:
 * (30, 120, 30) gives 30, 60, 90 and 120.
 */
public class NumericWheelAdapter {
    private final int minValue;
    private final int maxValue;
    private final int step;

    public NumericWheelAdapter(int minValue, int maxValue, int step) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
    }

    public int getItemsCount() {
        // Integer division drops a maxValue that is off the step: (0, 10, 3) gives 4 items, 0, 3,
        // 6 and 9. step must not be 0.
        return (maxValue - minValue) / step + 1;
    }

    public String getItem(int index) {
        // index isn't checked; callers keep it within 0 .. getItemsCount() - 1.
        return String.valueOf(minValue + index * step);
    }
}
