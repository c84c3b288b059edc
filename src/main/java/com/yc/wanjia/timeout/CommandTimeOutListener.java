package com.yc.wanjia.timeout;

public interface CommandTimeOutListener {
    /**
     * Gets the commandType given to the setCommandTimeOut call that ran out, on the main thread.
     */
    void onCommandTimeOut(int commandType);
}
