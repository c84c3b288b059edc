/* Stand-in for MPAndroidChart (not served): the chart description, which the app turns off. */
package com.github.mikephil.charting.components;

public class Description {
    /** Not drawn either way. */
    public void setEnabled(boolean enabled) { }
}
