/*
 * Stand-in for MPAndroidChart (not served): the entries of one line and how it is drawn (sizes in
 * dp; the library's defaults). Values and the fill are not drawn (the app turns them off), and
 * lines are straight.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR }

    private final List<Entry> mValues;
    public int mColor = Color.rgb(140, 234, 255);
    public int mCircleColor = Color.rgb(140, 234, 255);
    public int mCircleHoleColor = Color.WHITE;
    public float mLineWidth = 2.5f;
    public float mCircleRadius = 8f;
    public float mCircleHoleRadius = 4f;
    public boolean mDrawCircles = true;
    public boolean mDrawCircleHole = true;
    public DashPathEffect mDash;
    public DashPathEffect mHighlightDash;

    public LineDataSet(List<Entry> yVals, String label) {
        mValues = yVals;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        mHighlightDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setColor(int color) { mColor = color; }

    public void setCircleColor(int color) { mCircleColor = color; }

    public void setCircleColorHole(int color) { mCircleHoleColor = color; }

    public void setLineWidth(float width) { mLineWidth = Math.max(0.2f, Math.min(10f, width)); }

    public void setCircleRadius(float radius) { mCircleRadius = Math.max(1f, radius); }

    public void setCircleHoleRadius(float radius) { mCircleHoleRadius = Math.max(0.5f, radius); }

    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }

    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }

    public void setValueTextSize(float size) { }

    public void setDrawFilled(boolean filled) { }

    public void setFillColor(int color) { }

    public void setDrawValues(boolean enabled) { }

    public void setFormLineWidth(float width) { }

    public void setMode(Mode mode) { }

    @Override
    public int getEntryCount() { return mValues.size(); }

    @Override
    public Entry getEntryForIndex(int index) { return mValues.get(index); }
}
