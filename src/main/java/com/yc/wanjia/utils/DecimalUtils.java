package com.yc.wanjia.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Rounding half up. */
public class DecimalUtils {
    private static DecimalUtils instance;

    public static DecimalUtils getInstance() {
        if (instance == null) {
            instance = new DecimalUtils();
        }
        return instance;
    }

    /** The value rounded to the given number of decimals. */
    public float roundingToFloat(int scale, float v) {
        // Float.toString yields the short decimal, so 2.35f becomes "2.35" and rounds to 2.4; the
        // float's binary value is just below 2.35.
        return new BigDecimal(Float.toString(v)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    /** The value rounded to a whole number. */
    public int roundingToInt(float v) {
        // 2.5 gives 3 and -2.5 gives -3, since HALF_UP rounds ties away from zero.
        return new BigDecimal(Float.toString(v)).setScale(0, RoundingMode.HALF_UP).intValue();
    }
}
