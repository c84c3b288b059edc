/*
 * Labels chart x-axis values as "HH:MM" by reading each value itself as a count of minutes. When
 * built with false, every label is blank.
 */
package com.yc.wanjia.bpprotocol;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * x轴格式化
 */
public class CustomRateXValueFormatter implements IAxisValueFormatter {
    private boolean drawValue;

    public CustomRateXValueFormatter(boolean tag) {
        this.drawValue = tag;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (drawValue) {
                // The fraction is dropped before formatting, so 90.6 becomes 90 and shows as
                // "01:30".
                return getTimeStringInSecond((int) value);

        }
        return "";
    }

    public String getTimeStringInSecond(int totalMinutes) {

        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        String times;
        try {
            times = String.format("%1$02d:%2$02d", hours, minutes);
        } catch (Exception e) {
            times = hours + ":" + minutes;
        }

        return times;
    }
}
