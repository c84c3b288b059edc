package com.yc.wanjia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tints the status bar: a view the height of the status bar at the top of the window's
 * decor, shown when enabled, with the given background (0: none, so the window shows through).
 */
public class SystemBarTintManager {
    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        // Uses the platform's own status bar dimension. If it is missing, the height is 0 and the
        // view tints nothing.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        statusBarTintView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Stays hidden until setStatusBarTintEnabled(true) is called.
        statusBarTintView.setVisibility(View.GONE);
        // Added after the decor's existing children, so it draws over them.
        decor.addView(statusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int res) {
        statusBarTintView.setBackgroundResource(res);
    }
}
