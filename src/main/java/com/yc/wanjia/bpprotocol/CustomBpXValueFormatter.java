/*
 * Turns chart x-axis positions into "HH:MM" labels by using each position as an index into the
 * list of minute counts passed to the constructor. A label is blank when drawing is off, the
 * position is negative, or no usable time matches it.
 */
package com.yc.wanjia.bpprotocol;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;

/**
 * 自定义x轴格式化
 */
public class CustomBpXValueFormatter implements IAxisValueFormatter {
    private boolean drawValue;
    ArrayList<Integer> xValueList;

    public CustomBpXValueFormatter(boolean tag, ArrayList<Integer> bpXlabelTimes) {
        this.drawValue = tag;
        xValueList = bpXlabelTimes;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (drawValue && value >= 0) {
            // With a single time, only position 0 gets a label, and a stored time of 0 gives a
            // blank label.
            if (xValueList.size() == 1) {
                int bloodTime = xValueList.get(0);
                if (bloodTime != 0 && (int) value < 1) {
                    return getTimeStringInSecond(bloodTime);
                }
            } else {
                // The position is truncated to an index, so 1.8 shows entry 1. A position past the
                // end, or any position with an empty list, gives a blank label.
                if ((int)value<xValueList.size())
                    return getTimeStringInSecond(xValueList.get((int)value));
                return "";
            }

        }
        return "";
    }

    /**
     * Splits a minute count into zero-padded hours and minutes. For example, 545 gives "09:05".
     * Hours are not wrapped, so 1500 gives "25:00".
     */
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
