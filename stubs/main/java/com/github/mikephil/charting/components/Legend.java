/* Stand-in for MPAndroidChart (not served): the legend settings; the app turns it off. */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendVerticalAlignment { TOP }

    public enum LegendHorizontalAlignment { RIGHT }

    public enum LegendOrientation { VERTICAL }

    public enum LegendDirection { RIGHT_TO_LEFT }

    public enum LegendForm { CIRCLE }

    public void setVerticalAlignment(LegendVerticalAlignment a) { }

    public void setHorizontalAlignment(LegendHorizontalAlignment a) { }

    public void setOrientation(LegendOrientation o) { }

    public void setDrawInside(boolean inside) { }

    public void setDirection(LegendDirection d) { }

    public void setForm(LegendForm form) { }

    public void setFormSize(float size) { }

    public void setFormLineWidth(float width) { }

    public void setTextColor(int color) { }

    /** Not drawn either way. */
    public void setEnabled(boolean enabled) { }
}
