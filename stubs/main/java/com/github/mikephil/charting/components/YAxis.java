/* Stand-in for MPAndroidChart (not served): a y axis; only the left one is drawn. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** The zero line is not drawn (the app turns it off). */
    public void setDrawZeroLine(boolean enabled) { }
}
