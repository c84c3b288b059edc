package com.yc.wanjia.timeout;

import android.os.Handler;
import android.os.Looper;

/**
 * One timer for the command that waits for the cuff's answer: arming it replaces the pending
 * one, and when it runs out the listener is told which command went unanswered.
 */
public class CommandTimeOut {
    /**
     * Four seconds for the cuff to answer.
     */
    public static final long TIME_OUT_MS = 4000;
    private static CommandTimeOut instance;
    /**
     * Posted on the main looper, so the listener is always called on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CommandTimeOutListener listener;
    private Runnable pending;

    public static CommandTimeOut getInstance() {
        if (instance == null) {
            instance = new CommandTimeOut();
        }
        return instance;
    }

    public void setOnCommandTimeOutListener(CommandTimeOutListener listener) {
        this.listener = listener;
    }

    public void setCommandTimeOut(final int commandType) {
        // Cancelling first keeps at most one timer pending; a new command replaces the old one's
        // timeout.
        cancelCommandTimeOut();
        pending = new Runnable() {
            @Override
            public void run() {
                // Cleared before the callback, so a listener that arms a new timeout does not have
                // it wiped afterwards.
                pending = null;
                if (listener != null) {
                    listener.onCommandTimeOut(commandType);
                }
            }
        };
        handler.postDelayed(pending, TIME_OUT_MS);
    }

    public void cancelCommandTimeOut() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
