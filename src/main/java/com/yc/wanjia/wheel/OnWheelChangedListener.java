package com.yc.wanjia.wheel;

/**
 * Told each time the wheel's current item changes, with the old and the new item index.
 */
public interface OnWheelChangedListener {
    /**
     * Called synchronously inside setCurrentItem, before the wheel redraws.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
