package com.yc.wanjia.ble;

/**
 * Standard Bluetooth GATT UUIDs, written out in full 128-bit string form.
 */
public class SampleGattAttributes {
    /** The client characteristic configuration descriptor, which turns notifications on. */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
