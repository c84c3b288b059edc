/*
 * Wraps string resource lookups and a few string conversions around a Context kept from the first
 * getInstance call; later calls reuse that instance and ignore the context they pass. The percent
 * helpers put the localised percent sign before the value when the default locale text contains
 * "ar", and after it otherwise. StrToInt turns text into an int, giving 0 for anything unparsable
 * or out of range, and list2Str joins strings with commas.
 */
package com.yc.wanjia.utils;

import android.content.Context;

import com.yc.wanjia.R;

import java.util.ArrayList;
import java.util.Locale;

public class StringUtil {

    private static StringUtil Instance;

    private Context mContext;

    public static StringUtil getInstance(Context context) {
        if (null == Instance) {
            Instance = new StringUtil(context);
        }
        return Instance;
    }

    public StringUtil(Context context) {
        mContext = context;
    }

    /**
     * Uses the passed context rather than the stored one.
     */
    public String getStringResources(Context context, int id) {
        return context.getResources().getString(id);
    }

    public String getStringResources(int id) {
        return mContext.getResources().getString(id);
    }

    public String getStringResourcesPercent() {
        return mContext.getResources().getString(R.string.Percent_sign);
    }

    public String getStringResourcesPercent(int tag) {
        // The check is a case-sensitive substring match on Locale.toString, so "ar_SA" matches.
        // For 50, that locale gets the sign followed by 50, and other locales get 50 followed by
        // the sign.
        if (Locale.getDefault().toString().contains("ar")) {
            return mContext.getResources().getString(R.string.Percent_sign) + tag;
        } else {
            return tag + mContext.getResources().getString(R.string.Percent_sign);
        }

    }

    public String getStringResourcesPercent(float tag) {
        if (Locale.getDefault().toString().contains("ar")) {
            return mContext.getResources().getString(R.string.Percent_sign) + tag;
        } else {
            return tag + mContext.getResources().getString(R.string.Percent_sign);
        }

    }

    public String getStringResourcesPercent(String tag) {
        if (Locale.getDefault().toString().contains("ar")) {
            return mContext.getResources().getString(R.string.Percent_sign) + tag;
        } else {
            return tag + mContext.getResources().getString(R.string.Percent_sign);
        }

    }

    public Integer StrToInt(String valuestr) {
        try {
            // Parsing as a long first lets values just past the int range be caught: "3000000000"
            // returns 0 and "-42" returns -42. Null, "" and "1.5" throw, so they also return 0.
            long value = Long.valueOf(valuestr);
            if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
                return 0;
            } else {
                return Integer.valueOf(valuestr);
            }
        } catch (Exception e) {
            return 0;
        }
    }

    //列表转字符串
    public String list2Str(ArrayList<String> strList) {
        String str = "";
        // Null and empty entries are skipped, but whether a comma follows depends only on the
        // index, so ["08:00", ""] gives "08:00,".
        for (int i = 0; i < strList.size(); i++) {
            String tempStr = strList.get(i);
            if (tempStr != null && !tempStr.isEmpty()) {
                if (i == strList.size() - 1) {
                    str += tempStr;
                } else {
                    str += tempStr + ",";
                }
            }
        }
        return str;
    }

}
