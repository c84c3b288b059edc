package com.yc.wanjia;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.StrictMode;

import com.yc.wanjia.utils.GlobalVariable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Robolectric makes a new application for each test but keeps static fields: this drops the
 * app's singletons (which hold the old application, database or Bluetooth objects) and puts
 * GlobalVariable back to its defaults, as a fresh start of the app has them.
 */
public final class AppState {
    /**
     * Classes whose static object fields are cleared before each test. A name that does not load
     * is skipped, so every name here must stay exact: a misspelt one is silently ignored.
     */
    private static final String[] SINGLETONS = {
            "com.yc.wanjia.utils.SPUtil", "com.yc.wanjia.sql.UTESQLOperate", "com.yc.wanjia.sql.UTESQLiteHelper",
            "com.yc.wanjia.timeout.CommandTimeOut", "com.yc.wanjia.ble.BLEServiceOperate",
            "com.yc.wanjia.ble.WriteCommandToBLE", "com.yc.wanjia.ble.BluetoothLeService",
            "com.yc.wanjia.utils.StringUtil", "com.yc.wanjia.utils.SyncParameterUtils",
            "com.yc.wanjia.utils.ActivityManager", "com.yc.wanjia.utils.UtePermissionsUtils",
            "com.yc.wanjia.utils.NetworkUtils", "com.yc.wanjia.fragment.FragmentHomePage",
            "com.yc.wanjia.fragment.FragmentSmartPlay", "com.yc.wanjia.utils.CustomShareUtils",
            "com.yc.wanjia.dialog.ShowAlphaDialog", "com.yc.wanjia.fragment.FragmentMine",
            "com.yc.wanjia.bpprotocol.BpProtocolUtils",
    };

    private AppState() {
    }

    public static void reset() throws Exception {
        // A new process has no StrictMode policy (PersonageActivity sets one that dies on leaks).
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        // The thread policy goes back to lax as well, so a policy set in one test cannot fail a
        // later one.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        for (String name : SINGLETONS) {
            Class<?> c;
            try {
                c = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, non-final, non-primitive fields are cleared: final fields cannot be
                // set this way, and primitives cannot hold null.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    // The helper is closed before the field is nulled, since afterwards nothing
                    // here can reach it to close it.
                    if (f.get(null) instanceof SQLiteOpenHelper) {
                        ((SQLiteOpenHelper) f.get(null)).close(); // as the old process's end would
                    }
                    f.set(null, null);
                }
            }
        }
        // These fields are reset by hand. Any other mutable GlobalVariable field keeps whatever
        // the previous test left in it.
        GlobalVariable.CONNECTION_STATUS = 0;
        GlobalVariable.SYNC_CLICK_ENABLE = true;
        GlobalVariable.BP_CLICK_ENABLE = true;
        // A new list rather than clear(), so a list a previous test still holds is not emptied
        // under it.
        GlobalVariable.TIMING_TEST_TIME = new ArrayList<>();
        GlobalVariable.IS_APP_RUNNING_BACKGROUND = false;
        GlobalVariable.isManualDisconnect = false;
        GlobalVariable.IS_CHANGE_INFO = false;
        GlobalVariable.IS_HEIGHT_OR_WEIGHT_CHANGE = false;
        GlobalVariable.stepDayPageCount = 0;
        GlobalVariable.sleepDayPageCount = 0;
        GlobalVariable.rateDayPageCount = 0;
        GlobalVariable.bpDayPageCount = 0;
    }
}
