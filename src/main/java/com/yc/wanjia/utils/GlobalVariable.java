package com.yc.wanjia.utils;

import java.util.ArrayList;

/**
 * App-wide state shared between the BLE service and the screens, and the keys and actions
 * that several classes name.
 */
public class GlobalVariable {
    /** 0 idle or disconnected, 1 connecting, 2 services discovered */
    public static int CONNECTION_STATUS = 0;
    /** true while no sync is running */
    public static boolean SYNC_CLICK_ENABLE = true;
    /** false while a measurement is running */
    public static boolean BP_CLICK_ENABLE = true;
    /** the timed-test slots, "HH:mm" */
    public static ArrayList<String> TIMING_TEST_TIME = new ArrayList<>();
    public static boolean IS_APP_RUNNING_BACKGROUND = false;
    public static boolean PASS_WORD_VERIFICATION_TIME_OUT = false;
    public static boolean isManualDisconnect = false;
    public static boolean IS_RK_FIRWARE_UPDATING = false;
    public static boolean isRKPlatform = false;
    public static boolean IS_SHOW_BACKGROUND_SETTINGS_DIALOG = false;
    public static boolean IS_MYDEVICEACTIVITY_UPDATE = false;
    public static boolean BLE_UPDATE = false;
    public static boolean IS_SYNC_FROM_REFRESH = false;
    public static boolean SYNC_STEPS_SUCCESS = false;
    public static boolean IS_CHANGE_INFO = false;
    public static boolean IS_HEIGHT_OR_WEIGHT_CHANGE = false;
    /** days back from today shown by the day pages */
    public static int stepDayPageCount = 0;
    /**
     * Each kind of day page keeps its own count, so paging one leaves the others where they are.
     */
    public static int sleepDayPageCount = 0;
    public static int rateDayPageCount = 0;
    public static int bpDayPageCount = 0;

    /**
     * Broadcast actions: the sender and every receiver must use these exact strings.
     */
    public static final String READ_BATTERY_ACTION = "read_battery_action_wanjia";
    public static final String READ_BLE_VERSION_ACTION = "read_ble_version_action_wanjia";

    /**
     * Names that values are looked up by. Renaming one leaves anything kept under the old name out
     * of reach.
     */
    public static final String QQ_WX_LOGIN_STATUS = "qq_wx_login_status";
    public static final String USER_IS_CHANGE = "user_is_change";
    public static final String OPEN_ID = "open_id";
    public static final String TOKEN = "token";
    public static final String APP_NANE = "wanjia";
}
