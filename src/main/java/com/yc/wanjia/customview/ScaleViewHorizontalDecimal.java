package com.yc.wanjia.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A short horizontal ruler with a label on every tick: tenths ("0.x") when it has decimals, plain
 * numbers (such as months) otherwise.
 */
public class ScaleViewHorizontalDecimal extends ScaleViewHorizontal {
    private boolean hasDecimal;

    public ScaleViewHorizontalDecimal(Context context) {
        super(context);
        init();
    }

    public ScaleViewHorizontalDecimal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScaleViewHorizontalDecimal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mLabelEvery = 1;
        // This runs after the parent's init, so it widens the parent's gap fourfold to fit a label
        // under every tick.
        mScaleMargin *= 4;
    }

    public void setHasDecimal(boolean hasDecimal) {
        this.hasDecimal = hasDecimal;
        invalidate();
    }

    @Override
    protected String label(int value) {
        // With decimals on, value 5 reads "0.5".
        return hasDecimal ? "0." + value : String.valueOf(value);
    }
}
