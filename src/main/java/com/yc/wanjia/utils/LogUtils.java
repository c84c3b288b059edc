/*
 * Writes debug messages to Android's log under one fixed tag.
 */
package com.yc.wanjia.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "wanjia";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
