/*
 * Holds the BLE service and read/write characteristic UUIDs for the blood-pressure device.
 */
package com.yc.wanjia.utils;

import java.util.UUID;

public class UUIDUtils {

    //血压设备 UUID
    public static final UUID BP_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID BP_READ_WRITE_UUID = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
}
