package com.yc.wanjia.listener;

import android.bluetooth.BluetoothDevice;

/**
 * Listener called for each scanned Bluetooth device with its rssi.
 */
public interface DeviceScanInterfacer {
	/**
	 * 扫描设备回调
	 * 
	 * @param device
	 * @param rssi
	 */
	public void LeScanCallback(BluetoothDevice device, int rssi);
}
