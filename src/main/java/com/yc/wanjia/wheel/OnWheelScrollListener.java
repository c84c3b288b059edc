package com.yc.wanjia.wheel;

/**
 * Told when the user starts dragging the wheel and when the drag ends.
 */
public interface OnWheelScrollListener {
    /**
     * Called on the first move of a drag, not on touch down. A tap without movement calls neither
     * method.
     */
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
