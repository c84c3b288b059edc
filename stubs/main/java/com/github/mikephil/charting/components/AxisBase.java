/*
 * Stand-in for MPAndroidChart (not served): an axis: shown or not, its line, grid lines and labels
 * (count, spread evenly over the range, text from the formatter; size in dp), and its range.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

public abstract class AxisBase {
    public boolean mEnabled = true;
    public float mTextSize = 10f;
    public int mTextColor = Color.BLACK;
    public boolean mDrawGridLines = true;
    public boolean mDrawAxisLine = true;
    public float mGridLineWidth = 1f;
    public float mAxisLineWidth = 1f;
    public int mAxisLineColor = Color.GRAY;
    public Float mAxisMinimum;
    public Float mAxisMaximum;
    private int mLabelCount = 6;
    private IAxisValueFormatter mAxisValueFormatter;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    /** In dp, kept between 6 and 24. */
    public void setTextSize(float size) { mTextSize = Math.max(6f, Math.min(24f, size)); }

    public void setTextColor(int color) { mTextColor = color; }

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }

    public void setGridLineWidth(float width) { mGridLineWidth = width; }

    public void setAxisLineWidth(float width) { mAxisLineWidth = width; }

    public void setAxisLineColor(int color) { mAxisLineColor = color; }

    /** Between 2 and 25 labels, always spread evenly from the lowest to the highest value. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
    }

    /** Labels are spread evenly, so no step is rounded to the granularity. */
    public void setGranularity(float granularity) { }

    public void setGranularityEnabled(boolean enabled) { }

    public void setValueFormatter(IAxisValueFormatter f) { mAxisValueFormatter = f; }

    public void setAxisMinimum(float min) { mAxisMinimum = min; }

    public void setAxisMaximum(float max) { mAxisMaximum = max; }

    public String getFormattedLabel(float value) {
        if (mAxisValueFormatter != null) {
            return mAxisValueFormatter.getFormattedValue(value, this);
        }
        return Utils.formatNumber(value, value == Math.round(value) ? 0 : 1, false);
    }

    /** The label values for the range min..max. */
    public float[] computeLabels(float min, float max) {
        float[] v = new float[mLabelCount];
        for (int i = 0; i < mLabelCount; i++) {
            v[i] = min + (max - min) * i / (mLabelCount - 1);
        }
        return v;
    }
}
