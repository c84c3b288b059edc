/*
 * Sends blood-pressure protocol frames to the connected device over GATT. syncBpProtocol and
 * syncBpAlarm map a command key to a timeout id, arm CommandTimeOut, build the bytes with
 * BpProtocolUtils, store the key in SPUtil and pass the bytes to writeChara. writeCommandIndex
 * maps a timeout id back to a key, so a command can be sent again. writeChara writes to every
 * characteristic whose UUID equals BP_READ_WRITE_UUID on the GATT supplied by initBluetoothGatt.
 * When that GATT has no services, or a service has no characteristics, writeChara marks the link
 * as down, closes it and asks the bound service to reconnect to the last saved address.
 */
package com.yc.wanjia.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.yc.wanjia.bpprotocol.BpProtocolUtils;
import com.yc.wanjia.timeout.CommandTimeOut;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.utils.SyncParameterUtils;
import com.yc.wanjia.utils.UUIDUtils;

import java.lang.reflect.Field;
import java.util.List;

public class WriteCommandToBLE {

    private static final String TAG = "WriteCommandToBLE";
    /**
     * Upper bound in milliseconds on how long a write waits for the GATT to stop being busy.
     */
    private long HONEY_CMD_TIMEOUT = 1000;
    private SPUtil mSPUtil;
    private CommandTimeOut mCommandTimeOut;
    private Context mContext;

    private static WriteCommandToBLE Instance;

    /**
     * Not synchronized, and only the first caller's context is kept. The public constructor allows
     * other instances, but all of them share the static GATT field.
     */
    public static WriteCommandToBLE getInstance(Context context) {
        if (Instance == null) {
            Instance = new WriteCommandToBLE(context);
        }
        return Instance;
    }


    public WriteCommandToBLE(Context context) {
        mContext = context;
        mSPUtil = SPUtil.getInstance();
        mCommandTimeOut = CommandTimeOut.getInstance();
    }


    /**
     * Static, so every instance writes through the same GATT; the recovery paths in writeChara
     * close it and set it to null.
     */
    private static BluetoothGatt mBluetoothGatt;

    /**
     * Must be called before any write. Without a GATT, getSupportedGattServices returns null and
     * writeChara takes the null-services branch.
     */
    public void initBluetoothGatt(BluetoothGatt bluetoothGatt) {
        mBluetoothGatt = bluetoothGatt;
    }

    public void writeChara(byte[] bytes) {
        Log.e("ellison123", "-------->mBluetoothLeService  writeChara" + bytes);
        List<BluetoothGattService> bluetoothGattServices = getSupportedGattServices();
        if (bluetoothGattServices != null) {
            int GattServicesSize = bluetoothGattServices.size();
            // An empty service list is handled as a broken link. Sync clicks are re-enabled and
            // the stored connect status is cleared, and unless a connection is in progress the
            // GATT is closed and connect is called with 17.
            if (GattServicesSize < 1) {

                Log.i("stringBuilder", "GattServicesSize =" + GattServicesSize);
                GlobalVariable.SYNC_CLICK_ENABLE = true;
                mSPUtil.setBleConnectStatus(false);
                // While CONNECTION_STATUS is STATE_CONNECTING, only the flags above are reset; the
                // GATT is neither closed nor reconnected.
                if (GlobalVariable.CONNECTION_STATUS != BluetoothProfile.STATE_CONNECTING) {
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.close();
                            mBluetoothGatt = null;
                        }
                    }
                    Log.i("stringBuilder", "GattServicesSize  17");
                    String mMacAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                    // The reconnect is skipped when the saved address equals this all-zeros
                    // string, and also when the service has not been bound yet.
                    if (!mMacAddress.equals("00:00:00:00:00:00")) {
                        if (BLEServiceOperate.getInstance(mContext).getBleService() != null) {
                            BLEServiceOperate.getInstance(mContext).getBleService().connect(mMacAddress, 17);
                        }
                    }

                }
                return;
            }
            for (int i = 0; i < bluetoothGattServices.size(); i++) {
                BluetoothGattService service = bluetoothGattServices.get(i);
                List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = service.getCharacteristics();
                int GattServicesCharacteristicsSize = bluetoothGattCharacteristics.size();
                // A service without characteristics triggers the same recovery with 18 and ends
                // the write. If a connection is in progress there is no return, so the empty inner
                // loop runs and the next service is checked.
                if (GattServicesCharacteristicsSize < 1) {
                    Log.i("stringBuilder", "GattServicesCharacteristicsSize =" + GattServicesCharacteristicsSize);
                    GlobalVariable.SYNC_CLICK_ENABLE = true;
                    mSPUtil.setBleConnectStatus(false);
                    if (GlobalVariable.CONNECTION_STATUS != BluetoothProfile.STATE_CONNECTING) {
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.disconnect();
                            if (mBluetoothGatt != null) {
                                mBluetoothGatt.close();
                                mBluetoothGatt = null;
                            }
                        }
                        Log.i("stringBuilder", "GattServicesCharacteristicsSize  18,");
                        String mMacAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                        if (!mMacAddress.equals("00:00:00:00:00:00")) {

                            if (BLEServiceOperate.getInstance(mContext).getBleService() != null) {
                                BLEServiceOperate.getInstance(mContext).getBleService().connect(mMacAddress, 18);
                            }
                        }
                        // The link is closed, so the remaining services are not set up on it.
                        return;


                    }


                }

                // Every matching characteristic in every service receives the same bytes, so each
                // match produces one write.
                for (int j = 0; j < GattServicesCharacteristicsSize; j++) {
                    BluetoothGattCharacteristic bluetoothGattCharacteristic = service.getCharacteristics().get(j);
                    if (bluetoothGattCharacteristic.getUuid().equals(UUIDUtils.BP_READ_WRITE_UUID)) {
                        // The busy check runs although its result is only logged, so this line can
                        // block the calling thread for up to HONEY_CMD_TIMEOUT (1000 ms) before
                        // the value is set.
                        SyncParameterUtils.LogI("APK--->BLE isBusy = " + isDeviceBusyLockTime(HONEY_CMD_TIMEOUT));
                        bluetoothGattCharacteristic.setValue(bytes);
                        boolean writeResult = writeCharacteristic(bluetoothGattCharacteristic);


                        // Hex dump for the log only; for example, the bytes 0x0A, 0xFF produce
                        // "0AFF".
                        if (bytes != null && bytes.length > 0) {
                            final StringBuilder stringBuilder = new StringBuilder(bytes.length);
                            for (byte byteChar : bytes)
                                stringBuilder.append(String.format("%02X", byteChar));
                            SyncParameterUtils.LogI("APK--->BLE = " + stringBuilder.toString() + " ," + writeResult);
                        }
                    }

                }

            }

        } else {
            Log.i("stringBuilder", "bluetoothGattServices为空  19");
            GlobalVariable.SYNC_CLICK_ENABLE = true;
            // 设备处于连接状态时才继续
            boolean bleConnectStatus = SPUtil.getInstance().getBleConnectStatus();
            if (!bleConnectStatus) return;
            mSPUtil.setBleConnectStatus(false);
            if (GlobalVariable.CONNECTION_STATUS != BluetoothProfile.STATE_CONNECTING) {
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                }
                String mMacAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                if (!mMacAddress.equals("00:00:00:00:00:00")) {
                    if (BLEServiceOperate.getInstance(mContext).getBleService() != null) {
                        BLEServiceOperate.getInstance(mContext).getBleService().connect(mMacAddress, 19);
                    }
                }

            }

        }
    }


    private List<BluetoothGattService> getSupportedGattServices() {

        // Null before initBluetoothGatt is called and after a recovery path has closed and cleared
        // the GATT.
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }


    /**
     * Returns false without a GATT. Otherwise it returns Android's writeCharacteristic result,
     * which reports only whether the write was started, not whether the device received it.
     */
    private boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        Log.e("TAG", "执行到写入结果: mBluetoothGatt != null");
        boolean result = mBluetoothGatt.writeCharacteristic(characteristic);
        Log.w("stringBuilder", "----------->writeCharacteristic result =" + result);

        byte[] bytes = characteristic.getValue();
        if (bytes != null && bytes.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(bytes.length);
            for (byte byteChar : bytes) {
                stringBuilder.append(String.format("%02X", byteChar));
            }
        }
        return result;
    }

    /**
     * sync bp
     */
    public void syncBpProtocol(int commandKey) {

        // The default: any key without a case below, including BP_BLE_WAKE_TYPE, is timed under
        // the wake command id.
        int commandType = SyncParameterUtils.BP_BLE_WAKE_COMMAND;
        switch (commandKey) {
            case BpProtocolUtils.BP_BLE_TIME_TYPE:
                commandType = SyncParameterUtils.SYNC_TIME_COMMAND;
                break;
            case BpProtocolUtils.BP_BLE_START_TEST_BP_TYPE:
                commandType = SyncParameterUtils.BP_BLE_START_TEST_BP_COMMAND;
                break;
            case BpProtocolUtils.BP_BLE_STOP_TEST_BP_TYPE:
                commandType = SyncParameterUtils.BP_BLE_STOP_TEST_BP_COMMAND;
                break;
            case BpProtocolUtils.BP_BLE_GET_BP_HISTORY_COUNT_TYPE:
                commandType = SyncParameterUtils.BP_BLE_GET_BP_HISTORY_COUNT_COMMAND;
                break;
            case BpProtocolUtils.BP_BLE_SYNC_BP_HISTORY_DATA_TYPE:
                commandType = SyncParameterUtils.BP_BLE_SYNC_BP_HISTORY_DATA_COMMAND;
                break;
            case BpProtocolUtils.BP_BLE_SYNC_STEP_HISTORY_DATA_TYPE:
                commandType = SyncParameterUtils.BP_BLE_SYNC_STEP_HISTORY_DATA_COMMAND;
                break;
            case BpProtocolUtils.BP_BLE_SET_TIMED_TEST_BP_TYPE:
                commandType = SyncParameterUtils.BP_BLE_SET_TIMED_TEST_BP_COMMAND;
                break;
            case BpProtocolUtils.BP_BLE_STATUS_BATTERY_TYPE:
                commandType = SyncParameterUtils.BP_BLE_STATUS_BATTERY_COMMAND;
                break;
            case BpProtocolUtils.BP_BLE_VERSION_MAC_TYPE:
                commandType = SyncParameterUtils.BP_BLE_VERSION_MAC_COMMAND;
                break;
            case BpProtocolUtils.LIGHT_BLE_TEST_TYPE:
                commandType = SyncParameterUtils.BLE_LIGHT_COMMAND;
                break;
        }

        // The timeout is armed before the write, so it also runs when writeChara returns early or
        // writes nothing.
        mCommandTimeOut.setCommandTimeOut(commandType);
        Log.e("TAG", "原始值-----: " + commandKey);
        byte[] bpBytes = BpProtocolUtils.getInstance().getBpProtocolKey(commandKey);
        Log.e("TAG", "获取的: "+bpBytes );
        // Stores the protocol key, not the timeout id chosen above.
        SPUtil.getInstance().setBpCurrentCommandType(commandKey);

        writeChara(bpBytes);

    }


    /**
     * Arguments of the last syncBpAlarm call, kept so that writeCommandIndex can send the same
     * alarm frame again.
     */
    private boolean mAlarmIs60, mAlarmIsClose;

    /**
     * 同步报警
     */
    public void syncBpAlarm(int commandKey, boolean is60, boolean isClose) {
        // Uses the same timeout id as command key 6; writeCommandIndex(0x6F) resends the last
        // alarm frame with the same slot count and enable flag.
        mAlarmIs60 = is60;
        mAlarmIsClose = isClose;
        mCommandTimeOut.setCommandTimeOut(SyncParameterUtils.BP_BLE_SET_TIMED_TEST_BP_COMMAND);
        byte[] bpBytes = BpProtocolUtils.getInstance().getBpAlarmKey(is60, isClose);
        SPUtil.getInstance().setBpCurrentCommandType(commandKey);

        writeChara(bpBytes);
    }


    /**
     * 根据返回的index 发送同步数据
     */
    public void writeCommandIndex(int index) {
        // Inverse of the mapping in syncBpProtocol. The timed-test id goes to syncBpAlarm with the
        // stored flags, and an id with no case does nothing.
        switch (index) {
            case SyncParameterUtils.BP_BLE_WAKE_COMMAND:
                syncBpProtocol(BpProtocolUtils.BP_BLE_WAKE_TYPE);
                break;
            case SyncParameterUtils.BP_BLE_START_TEST_BP_COMMAND:
                syncBpProtocol(BpProtocolUtils.BP_BLE_START_TEST_BP_TYPE);
                break;
            case SyncParameterUtils.BP_BLE_STOP_TEST_BP_COMMAND:
                syncBpProtocol(BpProtocolUtils.BP_BLE_STOP_TEST_BP_TYPE);
                break;
            case SyncParameterUtils.BP_BLE_GET_BP_HISTORY_COUNT_COMMAND:
                syncBpProtocol(BpProtocolUtils.BP_BLE_GET_BP_HISTORY_COUNT_TYPE);
                break;
            case SyncParameterUtils.BP_BLE_SYNC_BP_HISTORY_DATA_COMMAND:
                syncBpProtocol(BpProtocolUtils.BP_BLE_SYNC_BP_HISTORY_DATA_TYPE);
                break;
            case SyncParameterUtils.BP_BLE_SYNC_STEP_HISTORY_DATA_COMMAND:
                syncBpProtocol(BpProtocolUtils.BP_BLE_SYNC_STEP_HISTORY_DATA_TYPE);
                break;
            case SyncParameterUtils.BP_BLE_SET_TIMED_TEST_BP_COMMAND:
                syncBpAlarm(BpProtocolUtils.BP_BLE_SET_TIMED_TEST_BP_TYPE, mAlarmIs60, mAlarmIsClose);
                break;
            case SyncParameterUtils.BP_BLE_STATUS_BATTERY_COMMAND:
                syncBpProtocol(BpProtocolUtils.BP_BLE_STATUS_BATTERY_TYPE);
                break;
            case SyncParameterUtils.BP_BLE_VERSION_MAC_COMMAND:
                syncBpProtocol(BpProtocolUtils.BP_BLE_VERSION_MAC_TYPE);
                break;
            case SyncParameterUtils.SYNC_TIME_COMMAND:
                syncBpProtocol(BpProtocolUtils.BP_BLE_TIME_TYPE);
                break;
            case SyncParameterUtils.BLE_LIGHT_COMMAND:
                syncBpProtocol(BpProtocolUtils.LIGHT_BLE_TEST_TYPE);
                break;
        }
    }


    /**
     * 长连接，当需要执行写入数据操作时，锁定时间，直到发送蓝牙锁定状态为false时，才解锁
     *
     * @param lockTimeMillis 锁定时间
     */


    private boolean isDeviceBusyLockTime(long lockTimeMillis) {
        // Polls every 10 ms on the calling thread. It returns false as soon as the GATT is not
        // busy, or true if it is still busy after lockTimeMillis; an interrupt is printed and
        // polling continues.
        long startTime = System.currentTimeMillis();
        while ((System.currentTimeMillis() - startTime) < lockTimeMillis) {
            if (isDeviceBusy()) {
                Log.i("WriteCommandToBLE", "设备忙，等待");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("WriteCommandToBLE", "设备不忙");
                return false;
            }
        }
        return true;
    }


    private boolean isDeviceBusy() {
        if (mBluetoothGatt != null) {
            try {
                // Reads BluetoothGatt's hidden mDeviceBusy field through reflection. If the field
                // is missing or cannot be accessed, the exception is printed and the GATT is
                // reported as not busy.
                return (Boolean) readField(mBluetoothGatt, "mDeviceBusy");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * getDeclaredField searches only the object's runtime class, not its superclasses, and throws
     * NoSuchFieldException when the name is absent there.
     */
    public Object readField(Object object, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Class clazz = object.getClass();
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(object);
    }


}
