package com.yc.wanjia.bpprotocol;

/**
 * Device type codes.
 */
public class UteDeviceType {
    public static final int NORMAL = 0;
    public static final int BLOOD_PRESSURE = 1;  //UTE 血压测量设备

}
