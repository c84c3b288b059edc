/*
 * Binds the app to BluetoothLeService and wraps the device's BLE adapter behind a single shared
 * instance. getInstance builds that instance once, and its constructor starts the bind. When the
 * service arrives, mConnection stores it, initializes it and reports status 1 to the
 * ServiceStatusCallback if one is set. connect and disConnect forward to the stored service and do
 * nothing until it has arrived. isSupportBle4_0 is the only method that sets mBluetoothAdapter, so
 * it must run before isBleEnabled, startLeScan or stopLeScan. unBindService clears the GATT,
 * unbinds and drops the instance, so the next getInstance binds again.
 */
package com.yc.wanjia.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.yc.wanjia.listener.DeviceScanInterfacer;
import com.yc.wanjia.listener.ServiceStatusCallback;

/**
 * 蓝牙服务操作类
 **/
public class BLEServiceOperate {

    private final String TAG = "BLEServiceInterface";
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeService mLeService = null;
    private DeviceScanInterfacer mDeviceScanInterfacer;
    /**
     * True only when bindService accepted the request; stays false if bindService returned false
     * or threw, and unBindService unbinds only while it is true.
     */
    private boolean connect_result;
    private ServiceStatusCallback mICallback;

    private BLEServiceOperate(Context context) {
        Intent gattServiceIntent = new Intent(context, BluetoothLeService.class);

        try {
            // mConnection is a field initializer, so it is already assigned when this constructor
            // body runs and can be passed to bindService here.
            connect_result = context.bindService(gattServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.d(TAG, "BLEServiceOperate Exception=" + e);
        }

        Log.d(TAG, "bindService,connect_result=" + connect_result);
        mContext = context;
    }

    private static BLEServiceOperate Instance;

    /**
     * 判断当前设备是否兼容BLE
     *
     * @return true support BLE false not support
     */
    public boolean isSupportBle4_0() {
        // Use this check to determine whether BLE is supported on the device.
        boolean status = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        // A device can report the BLE feature and still have no adapter; in that case status is
        // forced to false below.
        final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        Log.d("MainActivity", "isSupportBle4_0,mBluetoothAdapter=" + mBluetoothAdapter);
        if (mBluetoothAdapter == null) {
            status = false;
        }
        Log.d("MainActivity", "isSupportBle4_0,是否支持蓝牙=" + status);
        return status;
    }

    /**
     * 获取适配器对象
     *
     * @return 适配器对象
     */
    public BluetoothAdapter getBluetoothAdapter() {
        Log.d("MainActivity", "mBluetoothAdapter=" + mBluetoothAdapter);
        if (mBluetoothAdapter == null) {
            return null;
        }
        return mBluetoothAdapter;
    }

    /**
     * 是否已经打开蓝牙
     *
     * @return true open ble, false close ble
     */
    public boolean isBleEnabled() {
        // Throws NullPointerException unless isSupportBle4_0 has already stored a non-null
        // adapter.
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * start scan ble device
     */
    public void startLeScan() {
        // Each scan result goes to mLeScanCallback, which forwards it to the listener set through
        // setDeviceScanListener.
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * stop scan device
     */
    public void stopLeScan() {
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }


    /**
     * 监听回调
     */
    public void setDeviceScanListener(DeviceScanInterfacer interfacer) {
        mDeviceScanInterfacer = interfacer;
    }

    /**
     * 获取蓝牙服务
     */
    public BluetoothLeService getBleService() {
        return mLeService;
    }

    /**
     * 获取单例模式
     */
    public static BLEServiceOperate getInstance(Context context) {
        // Not synchronized. Only the first caller's context is kept, and later contexts are
        // ignored until unBindService clears the instance.
        if (Instance == null) {
            Instance = new BLEServiceOperate(context);
        }
        return Instance;
    }

    /**
     * 蓝牙连接
     */
    public boolean connect(String address) {
        Log.i(TAG, "mLeService=" + mLeService);
        if (mLeService != null) {
            // Returns false while the service has not been delivered, so a connect attempted right
            // after getInstance can fail without error.
            return mLeService.connect(address, 1);
        } else {
            return false;
        }
    }

    /**
     * 蓝牙断开连接
     */
    public void disConnect() {
        if (mLeService != null) {
            mLeService.disconnect();
        }
    }

    /**
     * 清除缓存
     */
    public void unBindService() {
        if (connect_result) {
            // Still null when the service has not been delivered yet.
            if (mLeService != null) {
                mLeService.ClearGattForDisConnect();
            }
            try {
                mContext.unbindService(mConnection);
                // The flag is cleared only when unbindService returns normally; if it throws, the
                // exception is swallowed and the flag stays true.
                connect_result = false;
            } catch (Exception e) {

            }
        }
        // Cleared whether or not the unbind happened, so the next getInstance creates a new object
        // and binds again.
        Instance = null;
        Log.d(TAG, "unBindService,connect_result2=" + connect_result);
    }

    /**
     * 服务状态
     */
    public void setServiceStatusCallback(ServiceStatusCallback callback) {
        Log.d("onServiceConnected", "setServiceStatusCallback mICallback =" + mICallback);
        // A callback set after the service has connected receives no status for that earlier
        // connection.
        mICallback = callback;
    }


    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast assumes the binder is BluetoothLeService.LocalBinder, which holds only when
            // the service runs in the same process.
            mLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // 初始化 Service
            mLeService.initialize();
            Log.d("onServiceConnected", "onServiceConnected  mICallback =" + mICallback);
            Log.d(TAG, "服务启动完成  mICallback =" + mICallback);
            if (mICallback != null) {
                mICallback.OnServiceStatuslt(1);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };


    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice bleDevice, int rssi, byte[] scanRecord) {

            // Throws NullPointerException if a scan is started before setDeviceScanListener has
            // supplied a listener.
            mDeviceScanInterfacer.LeScanCallback(bleDevice, rssi);
        }
    };

}
