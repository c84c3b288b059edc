package com.yc.wanjia.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/** Whether the system holds a live GATT link to the bound cuff. */
public class GattDeviveConnection {
    public static boolean isConnect(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // With no Bluetooth service there is no link to report.
        if (manager == null) {
            return false;
        }
        String address = SPUtil.getInstance().getLastConnectDeviceAddress();
        try {
            for (BluetoothDevice device : manager.getConnectedDevices(BluetoothProfile.GATT)) {
                // The match ignores case; a missing stored address never matches.
                if (device.getAddress().equalsIgnoreCase(address)) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            return false;
        }
        return false;
    }
}
