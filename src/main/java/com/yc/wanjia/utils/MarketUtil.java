package com.yc.wanjia.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.yc.wanjia.R;

/** Opens an app's page in a market app; an empty market package lets Android choose one. */
public class MarketUtil {

    public static void toMarket(Context context, String appPkg, String marketPkg) {
        // appPkg goes into the URI as it stands, so it must be a bare package name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (marketPkg != null && marketPkg.length() > 0) {
            intent.setPackage(marketPkg);
        }
        // Callers hand in the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Thrown when no app handles the market URI or the named market isn't installed; the
            // user gets a toast instead of a crash.
            Toast.makeText(context, R.string.no_market_app, Toast.LENGTH_SHORT).show();
        }
    }
}
