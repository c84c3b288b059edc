package com.yc.wanjia.utils;

import android.app.Activity;

import java.util.Stack;

/** The app's open activities, in the order they were created. */
public class ActivityManager {
    private static ActivityManager instance;
    private final Stack<Activity> activities = new Stack<>();

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // The same activity can be added twice; remove drops only its first entry.
        activities.add(activity);
    }

    /** Drops the activity from the stack and finishes it unless it is finishing already. */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Dropped even when it is finishing already, so the stack never holds it after this
            // call.
            activities.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
