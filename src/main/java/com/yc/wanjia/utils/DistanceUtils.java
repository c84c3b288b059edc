package com.yc.wanjia.utils;

import java.util.Locale;

/** Distance and calories as the screens show them; the callers convert the unit. */
public class DistanceUtils {
    private static DistanceUtils instance;

    public static DistanceUtils getInstance() {
        if (instance == null) {
            instance = new DistanceUtils();
        }
        return instance;
    }

    /** One decimal, as "3.2". */
    public String distanceToDisplay(float distance) {
        // Rounded before formatting, so 3.25 shows "3.3"; Locale.US keeps a dot as the decimal
        // mark.
        return String.format(Locale.US, "%.1f", DecimalUtils.getInstance().roundingToFloat(1, distance));
    }

    /** A whole number, as "120". */
    public String caloriesToDisplay(float calories) {
        // 119.5 shows "120".
        return String.valueOf(DecimalUtils.getInstance().roundingToInt(calories));
    }
}
