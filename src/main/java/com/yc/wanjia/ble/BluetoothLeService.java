/*
 * Keeps a Bluetooth LE link to a blood-pressure and step-counting device: it opens a GATT
 * connection, discovers services, enables notifications on the BP read/write characteristic and
 * then lets SyncParameterUtils and WriteCommandToBLE work through a queue of commands. Each
 * notification is turned into hex and parsed by datePacketOperateFFF6 and dealWithBpProtocol,
 * which store results through SPUtil and UTESQLOperate, inform the ICallback listeners and set
 * mConfigStatus before a delayed handler message moves the queue on. Failures, timeouts, adapter
 * state changes and a periodic check all lead back to reconnecting the address stored in SPUtil,
 * while a foreground notification shows the current step count.
 */
package com.yc.wanjia.ble;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.yc.wanjia.MyApplication;
import com.yc.wanjia.R;
import com.yc.wanjia.bpprotocol.BpProtocolUtils;
import com.yc.wanjia.bpprotocol.CRCUtils;
import com.yc.wanjia.bpprotocol.DeviceStepCountInfo;
import com.yc.wanjia.bpprotocol.UteDeviceType;
import com.yc.wanjia.info.BPVOneDayInfo;
import com.yc.wanjia.listener.ICallback;
import com.yc.wanjia.listener.ServiceStatusCallback;
import com.yc.wanjia.sql.UTESQLOperate;
import com.yc.wanjia.timeout.CommandTimeOut;
import com.yc.wanjia.timeout.CommandTimeOutListener;
import com.yc.wanjia.utils.CalendarUtil;
import com.yc.wanjia.utils.GBUtils;
import com.yc.wanjia.utils.GattDeviveConnection;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.utils.SyncParameterUtils;
import com.yc.wanjia.utils.UUIDUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Implements ServiceStatusCallback so BLEServiceOperate can report when it is ready; only status 1
 * then starts reconnecting the bound device.
 */
public class BluetoothLeService extends Service implements ServiceStatusCallback {

    private final String TAG = BluetoothLeService.class.getSimpleName();
    /**
     * Carries only the discovery watchdog runnableFourSecondNoFoundServer, so removing callbacks
     * from it cancels that watchdog and nothing else.
     */
    private Handler mDiscoveredServiceHandler = new Handler();
    /**
     * Static, and reset to false each time displayGattServices sets up notifications; this class
     * only ever resets it.
     */
    public static boolean hasPassWordCharacteristic;
    /**
     * Cleared on each STATE_CONNECTED and set once onServicesDiscovered succeeds for the current
     * GATT; the watchdog tears the link down while it is still false.
     */
    private boolean isFindService = false;
    /**
     * Holds the result of the last discoverServices() call; the watchdog only logs it.
     */
    private boolean isDiscoverServices = false;
    /**
     * Counts failed connection-state callbacks since the last successful discovery; it is reset
     * there and on the Bluetooth restart message, and only appears in a log line.
     */
    private int CONNECT_COUNT = 0;

    /**
     * Main listener; while it is set, OnResultMethod only forwards statuses to it and does not
     * move the command queue on by itself.
     */
    public void setICallback(ICallback callback) {
        mICallback = callback;
    }

    /**
     * Receives blood-pressure test events: the start confirmation through OnResult and results or
     * stop notices through onBloodPressureChange.
     */
    public void setBpICallback(ICallback mBpICallback) {
        this.mBpICallback = mBpICallback;
    }

    public void setSportICallback(ICallback mSportICallback) {
        this.mSportICallback = mSportICallback;
    }

    private BLEServiceOperate mBLEServiceOperate;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        // init must run first because it sets mContext, which BLEServiceOperate.getInstance
        // receives on the next line.
        init();
        mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);
        // Registering this service as the status callback is what later leads to
        // reConnectBindDevice when BLEServiceOperate reports status 1.
        mBLEServiceOperate.setServiceStatusCallback(this);

        // The resident notification is shown at creation by sending IS_SHOW_NOTIFICATION_MSG with
        // true.
        Message msg = new Message();
        msg.what = IS_SHOW_NOTIFICATION_MSG;
        msg.obj = true;
        notificationHandler.sendMessage(msg);

        //设置后台服务通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 and later need a channel before notifications can be posted; this one
            // has high importance, while showNotification creates and posts on its own
            // low-importance channel.
            String CHANNEL_ONE_ID = "wanjia_function_notice";
            String CHANNEL_ONE_NAME = "Function Notice";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    private void init() {
        // The application context, not the service, is what connectGatt, the singletons and the
        // receiver registration below receive.
        mContext = getApplicationContext();
        mSPUtil = SPUtil.getInstance();
        // CONNECTION_STATUS uses the BluetoothProfile state values: 0 disconnected, 1 connecting
        // (set in connectScanLeDevice) and 2 connected (set after service discovery);
        // judgToConnect and checkConnectStatus compare it with STATE_CONNECTING.
        GlobalVariable.CONNECTION_STATUS = 0;
        // Clearing the persisted flag at start means checkConnectStatus only acts on a true value
        // written after a discovery in this run.
        mSPUtil.setBleConnectStatus(false);

        // The writer gets no GATT here; it receives one through initBluetoothGatt after services
        // are discovered and loses it again on every reset.
        mWriteCommand = WriteCommandToBLE.getInstance(mContext);

        //注册广播供通知栏更新步数变化
        registerBroadcastReceiver();

        mCommandTimeOut = CommandTimeOut.getInstance();
        // Every command timeout is routed to mCommandTimeOutListener, which writes the command
        // once more and on the next timeout moves the queue on.
        mCommandTimeOut.setOnCommandTimeOutListener(mCommandTimeOutListener);
    }

    @Override
    public void onDestroy() {
        // The receiver goes first so a resident-notification broadcast cannot show the
        // notification again after the pending updates and the notification are removed below.
        unRegisterBroadcastReceiver();
        notificationHandler.removeMessages(UPDATE_NOTIFICATION_MSG);
        clearNotification();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A LocalBinder only works for clients in the same process, which then call the public
        // methods through getService.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // onUnbind runs once all clients have unbound, so the GATT is closed then even if the
        // service itself keeps running.
        close();
        return super.onUnbind(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(TAG, "BluetoothLeService onLowMemory");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        flags = START_STICKY;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.i(TAG, "BluetoothLeService onLowMemory level=" + level);
    }

    /**
     * Returned from onBind; clients in this process use getService to call initialize, connect,
     * disconnect and the other public methods directly.
     */
    public class LocalBinder extends Binder {

        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * 初始化蓝牙管理者和工作者
     */
    public boolean initialize() {
        // Both lookups must succeed before connect works, since connectScanLeDevice returns false
        // while mBluetoothAdapter is null; the manager is cached, the adapter is fetched again on
        // every call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * 连接指定地址手环
     *
     * @param address 连接时的设备地址
     */
    public boolean connect(final String address, int where) {
        // The where argument is only used in this log line; each call site passes its own number
        // so the log shows which path asked for the connection.
        Log.i(TAG, "connect  where =" + where + ",address =" + address + ",GlobalVariable.PASS_WORD_VERIFICATION_TIME_OUT=" + GlobalVariable.PASS_WORD_VERIFICATION_TIME_OUT + ",GlobalVariable.isManualDisconnect=" + GlobalVariable.isManualDisconnect);

        // With password verification timed out or a manual disconnect flagged, nothing is
        // attempted yet true is returned, so true does not mean a connection was started.
        if (!GlobalVariable.PASS_WORD_VERIFICATION_TIME_OUT && !GlobalVariable.isManualDisconnect) {
            return connectScanLeDevice(address, where);
        }

        return true;
    }

    /**
     * Does the real connect: it closes any previous GATT, checks that the adapter is on, opens a
     * new GATT to the address and arms a 35-second timeout. It returns false without connecting
     * when the adapter is missing or off or the address is null.
     */
    private boolean connectScanLeDevice(final String address, int where) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        if (mBluetoothGatt != null) {
            // The hidden refresh() call clears the cached service table of the old link before it
            // is closed, so the next discovery reads services from the device again.
            refreshDeviceCache(mBluetoothGatt);
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            // The command writer drops the closed GATT so no command is written to it while the
            // new link is opening.
            mWriteCommand.initBluetoothGatt(null);
        }

        //连接设备前先确认手机上的蓝牙有没有开启
        if (!mBluetoothAdapter.isEnabled()) {
            Log.i(TAG, "手机蓝牙未打开");

            return false;
        }

        Log.i(TAG, "postDelayed mBluetoothGatt=" + mBluetoothGatt + ",where =" + where);

        // A string that is not a valid Bluetooth address makes getRemoteDevice throw
        // IllegalArgumentException, which is not caught here.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "postDelayed Device not found.  Unable to connect.");
            return false;
        }

        // Marks the link as connecting (STATE_CONNECTING) before connectGatt, so judgToConnect and
        // checkConnectStatus do not start a second attempt meanwhile.
        GlobalVariable.CONNECTION_STATUS = 1;
        // From Android 6.0 TRANSPORT_LE forces an LE link; autoConnect false makes one direct
        // attempt whose outcome arrives in onConnectionStateChange.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        }

        Log.i(TAG, "connectGatt mBluetoothGatt=" + mBluetoothGatt);

        // Any earlier timeout is removed so only one is pending; onConnectionStateChange removes
        // it again as soon as any state callback arrives.
        if (connectTimeOutRunnable != null) {
            mHandler.removeCallbacks(connectTimeOutRunnable);
        }
        mHandler.postDelayed(connectTimeOutRunnable, 35000);
        return true;
    }

    // 连接超时
    private Runnable connectTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on mHandler 35 s after connectGatt when no state callback came; it marks the
            // link disconnected and, unless the stored address is the all-zero value, calls
            // connect again, which closes the pending GATT first.
            String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
            GlobalVariable.CONNECTION_STATUS = 0;
            if (!lastConnectDeviceAddress.equals("00:00:00:00:00:00")) {
                connect(lastConnectDeviceAddress, 23);
            }
        }
    };

    /**
     * 手动断开蓝牙连接
     */
    public void disconnect() {
        Log.w(TAG, "disconnect mBluetoothGatt =" + mBluetoothGatt);

        // The status is cleared even when there is no adapter or GATT, so after this call
        // CONNECTION_STATUS always reads disconnected.
        GlobalVariable.CONNECTION_STATUS = 0;

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "disconnect BluetoothAdapter not initialized");
            return;
        }

        //断开连接前先确认手机上的蓝牙有没有开启
        if (!mBluetoothAdapter.isEnabled()) {
            Log.i(TAG, "手机蓝牙未打开");

            return;
        }

        if (mBluetoothGatt != null) {
            // Only disconnect() is called; the GATT stays open until onConnectionStateChange
            // reports STATE_DISCONNECTED, which resets it and, for a bound device, calls connect
            // again, which does nothing while GlobalVariable.isManualDisconnect is set.
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * 关闭数据服务
     */
    private void close() {
        // Does nothing when no GATT is open; otherwise resetBluetoothGatt closes it, detaches the
        // writer and clears the status.
        if (mBluetoothGatt == null) {
            return;
        }

        resetBluetoothGatt();
    }

    /**
     * 调用回调读取远程设备的接收信号
     */
    public void readRssi() {
        // onStepHandler answers message 10 by calling this method, so each call first cancels a
        // queued repeat; the reading itself arrives in onReadRemoteRssi.
        if (onStepHandler != null) {
            onStepHandler.removeMessages(10);
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.readRemoteRssi();
        }
    }

    /**
     * Closes the GATT without calling disconnect, without detaching the command writer and without
     * changing CONNECTION_STATUS, unlike resetBluetoothGatt.
     */
    public void ClearGattForDisConnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    //为血压协议特征设置通知
    private void displayGattServices(List<BluetoothGattService> gattServices, final BluetoothGatt gatt) {
        // Runs on mHandler after a successful discovery: it enables notifications on every
        // characteristic with the BP read/write UUID, then either starts the command queue or
        // treats the link as failed.
        Log.i(TAG, "设置通知");
        if (gattServices == null) {
            return;
        }
        // Ends up holding the result for the last matching characteristic only; when none is found
        // it stays false and the failure branch runs.
        boolean notificationEnabled = false;

        //先初始化所有的变量默认值
        hasPassWordCharacteristic = false;
        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();

            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                charas.add(gattCharacteristic);
                UUID uuid = gattCharacteristic.getUuid();
                Log.i(TAG, "displayGattServices--uuid=" + uuid);

                if (uuid.equals(UUIDUtils.BP_READ_WRITE_UUID)) {
                    if (gatt != null) {
                        //设置通知
                        notificationEnabled = setCharacteristicNotification(gatt, gattCharacteristic, true);
                    }

                    Log.i(TAG, "设置FFF6通知   result = " + notificationEnabled);
                }
            }
        }

        // A working notification marks the link as usable: the connect broadcast goes out, any
        // stale command timeout is cancelled, and connectCommandIndex is called before
        // writeNextCommand sends the first command of the connection sequence.
        if (notificationEnabled) {
            sendBroadcast(new Intent("action_gatt_connect_wanjia"));
            mCommandTimeOut.cancelCommandTimeOut();
            SyncParameterUtils.getInstance(mContext).connectCommandIndex();
            SyncParameterUtils.getInstance(mContext).writeNextCommand();

        } else {
            // Without a usable stored address or a bound device the failure is broadcast;
            // otherwise the stored address is connected again, which closes the current GATT
            // first.
            String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
            //判断是否指定的地址
            if (lastConnectDeviceAddress.equals("00:00:00:00:00:00")
                    || lastConnectDeviceAddress.equals("")
                    || (SPUtil.getInstance().getBindDeviceStatus() == 0)) {
                sendBroadcast(new Intent("action_gatt_connect_failure_wanjia"));
            } else {
                connect(lastConnectDeviceAddress, 20);
            }
        }
    }

    /**
     * 设置数据通知
     *
     * @param gatt           设置过通知时的设备
     * @param characteristic 需要有数据交换的特征
     * @param enabled        是否接收数据通知
     */
    private boolean setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Returns only the result of the local setCharacteristicNotification call; the descriptor
        // write result is just logged, and its completion arrives later in onDescriptorWrite.
        Log.i(TAG, "设置通知--三个参数--enabled=" + enabled + ",uuid=" + characteristic.getUuid());
        // A null adapter also gives false, so no notification is set up before initialize has
        // succeeded.
        if (mBluetoothAdapter == null || gatt == null) {
            return false;
        }

        boolean result = gatt.setCharacteristicNotification(characteristic, enabled);

        if (characteristic.getUuid().equals(UUIDUtils.BP_READ_WRITE_UUID)) {
            //有些硬件特征值需要打开描述开关，才能接受到数据
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            // A characteristic without this descriptor only gets the local registration.
            if (descriptor != null) {
                byte[] val = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                descriptor.setValue(val);
                boolean descriptorWritten = gatt.writeDescriptor(descriptor);
                Log.i(TAG, "FFF6通知--result=" + descriptorWritten + ",Uuid =" + characteristic.getUuid().toString());
            }
        }

        return result;
    }

    /**
     * Discovery watchdog posted 8000 ms after discoverServices; if onServicesDiscovered has not
     * set isFindService by then, the link is torn down and either the failure is broadcast or the
     * stored address is connected again.
     */
    private Runnable runnableFourSecondNoFoundServer = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copy so the watchdog acts once per attempt.
            removeCallbacksFourSecondNoFoundServer();
            Log.i(TAG, "4秒钟后 runnableFourSecondNoFoundServer  isFindService=" + isFindService + ",isDiscoverServices =" + isDiscoverServices);
            if (!isFindService) {
                Log.i(TAG, "4秒钟后没发现服务，tempGatt.disconnect()  mBluetoothGatt =" + mBluetoothGatt);
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                }
                // resetBluetoothGatt closes the GATT right after disconnect, so this runnable
                // starts the reconnect itself instead of leaving it to onConnectionStateChange.
                resetBluetoothGatt();

                String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                //判断是否指定的地址
                if (lastConnectDeviceAddress.equals("00:00:00:00:00:00")) {
                    mSPUtil.setBleConnectStatus(false);
                    sendBroadcast(new Intent("action_gatt_connect_failure_wanjia"));
                } else {
                    connect(lastConnectDeviceAddress, 3);
                }
            }
        }
    };

    /**
     * Removing the runnable from mDiscoveredServiceHandler cancels every pending copy of the
     * watchdog.
     */
    private void removeCallbacksFourSecondNoFoundServer() {
        Log.i(TAG, "runnableFourSecondNoFoundServer =" + runnableFourSecondNoFoundServer);
        if (mDiscoveredServiceHandler != null) {
            if (runnableFourSecondNoFoundServer != null) {
                mDiscoveredServiceHandler.removeCallbacks(runnableFourSecondNoFoundServer);
            }
        }
    }

    @Override
    public void OnServiceStatuslt(int status) {
        // Called by BLEServiceOperate once it is ready; status 1 starts reconnecting the bound
        // device, any other value is only logged.
        Log.d(TAG, "服务启动完成回调 OnServiceStatuslt =" + status);
        if (status == 1) {
            reConnectBindDevice();
        }
    }

    /**
     * Every callback compares its gatt argument with mBluetoothGatt, so events from a closed or
     * replaced connection are ignored or cleaned up instead of being treated as the current link.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            // Any state callback ends the 35-second connect timeout, whichever GATT it came from.
            if (connectTimeOutRunnable != null) {
                mHandler.removeCallbacks(connectTimeOutRunnable);
            }

            Log.i(TAG, "----------->onConnectionStateChange status: " + status + ",newState=" + newState + ",gatt =" + gatt + ",mBluetoothGatt =" + mBluetoothGatt);
            if (gatt.equals(mBluetoothGatt)) {
                // For the current GATT each state change first cancels the command timeout and
                // empties the command queue, so no command is retried on a link that is changing.
                mCommandTimeOut.cancelCommandTimeOut();
                SyncParameterUtils.getInstance(mContext).removeCommandAll();

                // A non-success status is handled the same for every newState: the status is
                // cleared, the failure broadcast sent and the GATT reset before a reconnect is
                // considered.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    CONNECT_COUNT++;
                    mSPUtil.setBleConnectStatus(false);
                    GlobalVariable.CONNECTION_STATUS = 0;
                    //其他异常断开也要发这个广播
                    sendBroadcast(new Intent("action_gatt_connect_failure_wanjia"));

                    resetBluetoothGatt();

                    // Reconnects only when bind status is 1: to the stored address if it is not
                    // all zeros, otherwise to the address of the device that failed.
                    if (SPUtil.getInstance().getBindDeviceStatus() == 1) {
                        //连接不成功应该根据上一次连接的mac地址去连接
                        String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                        Log.i(TAG, "异常状态下的重连次数=" + CONNECT_COUNT);
                        //判断有没有记录上次连接的mac地址
                        if (!lastConnectDeviceAddress.equals("00:00:00:00:00:00")) {
                            if (!TextUtils.isEmpty(gatt.getDevice().getAddress())) {
                                connect(lastConnectDeviceAddress, 7);
                            }

                        } else {
                            //当前连接的蓝牙地址不为空才进行重连
                            if (!TextUtils.isEmpty(gatt.getDevice().getAddress())) {
                                connect(gatt.getDevice().getAddress(), 8);
                            }
                        }
                    }

                    Log.i(TAG, "断开连接2 gatt.close  gatt=" + gatt);
                    // connect may already have opened a new mBluetoothGatt above; this close
                    // targets only the callback's own object, not the new one.
                    gatt.close();

                    if (mICallback != null) {
                        // Status 2 goes to mICallback on each teardown of the current GATT here
                        // and in onServicesDiscovered.
                        mICallback.OnResult(true, 2);
                    }
                    // The discovery watchdog is cancelled so it does not fire against the next
                    // attempt.
                    removeCallbacksFourSecondNoFoundServer();

                } else if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Cleared for this attempt before discovery starts; the watchdog reads it
                        // 8 s later.
                        isFindService = false;
                        Log.i(TAG, "准备执行 isDiscoverServices =" + isDiscoverServices);
                        try {
                            // Blocks the callback thread for 1.6 s before service discovery is
                            // started.
                            Thread.sleep(1600);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // discoverServices only starts discovery; on true the 8000 ms watchdog is
                        // armed and the result comes in onServicesDiscovered, on false the link is
                        // dropped at once.
                        isDiscoverServices = gatt.discoverServices();
                        Log.i(TAG, "执行了isDiscoverServices =" + isDiscoverServices);
                        if (isDiscoverServices) {
                            mDiscoveredServiceHandler.postDelayed(runnableFourSecondNoFoundServer, 8000);
                        } else {
                            if (gatt != null) {
                                gatt.disconnect();
                            }
                            resetBluetoothGatt();

                            String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                            //判断是否指定的地址
                            if (lastConnectDeviceAddress.equals("00:00:00:00:00:00")) {
                                mSPUtil.setBleConnectStatus(false);
                                sendBroadcast(new Intent("action_gatt_connect_failure_wanjia"));
                            } else {
                                connect(lastConnectDeviceAddress, 4);
                            }
                        }

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        Log.i(TAG, "----------->mBluetoothGatt=" + mBluetoothGatt);

                        // A clean disconnect (success status with STATE_DISCONNECTED) gets the
                        // same teardown and reconnect choice as a failed status.
                        GlobalVariable.CONNECTION_STATUS = 0;
                        mSPUtil.setBleConnectStatus(false);
                        sendBroadcast(new Intent("action_gatt_connect_failure_wanjia"));
                        resetBluetoothGatt();

                        if (SPUtil.getInstance().getBindDeviceStatus() == 1) {//0 是没有绑定任何设备。1，是绑定过设备
                            String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                            //判断有没有记录上次连接的mac地址
                            if (!lastConnectDeviceAddress.equals("00:00:00:00:00:00")) {
                                connect(lastConnectDeviceAddress, 5);
                            } else {
                                // The fallback to the device's own address needs a non-empty
                                // address and is skipped while
                                // GlobalVariable.IS_RK_FIRWARE_UPDATING is set.
                                if (gatt.getDevice().getAddress() != null && !gatt.getDevice().getAddress().equals("") && !GlobalVariable.IS_RK_FIRWARE_UPDATING) {
                                    connect(gatt.getDevice().getAddress(), 6);
                                }
                            }
                        }

                        Log.i(TAG, "断开连接1 gatt.close  gatt=" + gatt);
                        gatt.close();
                        if (mICallback != null) {
                            mICallback.OnResult(true, 2);
                        }
                        removeCallbacksFourSecondNoFoundServer();
                    }
                }

            } else {
                // A state change from a GATT other than the current one closes that GATT, also
                // resets the current one and connects the stored address again; the connected flag
                // is cleared but no failure broadcast or status 2 is sent.
                Log.i(TAG, "----------->onConnectionStateChange gatt 不一致 ");
                GlobalVariable.CONNECTION_STATUS = 0;
                mSPUtil.setBleConnectStatus(false);

                if (gatt != null)
                    gatt.close();
                resetBluetoothGatt();

                String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                //判断是否指定的地址
                if (!lastConnectDeviceAddress.equals("00:00:00:00:00:00")) {
                    connect(lastConnectDeviceAddress, 22);
                }

                removeCallbacksFourSecondNoFoundServer();
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            Log.i(TAG, "------------->onServicesDiscovered status: " + status);
            // Discovery results from any other GATT are only logged.
            if (gatt.equals(mBluetoothGatt)) {

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Setting isFindService and removing the watchdog first keeps the watchdog
                    // from tearing down a link whose discovery succeeded.
                    isFindService = true;
                    removeCallbacksFourSecondNoFoundServer();

                    Log.i(TAG, "发现服务前1  mBluetoothGatt=" + mBluetoothGatt);

                    mBluetoothGatt = gatt;
                    Log.i(TAG, "发现服务  mBluetoothGatt=" + mBluetoothGatt);

                    List<BluetoothGattService> bluetoothGattServices = getSupportedGattServices();
                    Log.i(TAG, "发现服务  bluetoothGattServices =" + bluetoothGattServices);
                    // getSupportedGattServices returns null when mBluetoothGatt is null; the link
                    // is then torn down and the stored address connected again.
                    if (bluetoothGattServices == null) {
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.disconnect();
                        }

                        resetBluetoothGatt();
                        if (mICallback != null) {
                            mICallback.OnResult(true, 2);
                        }
                        GlobalVariable.CONNECTION_STATUS = 0;
                        mSPUtil.setBleConnectStatus(false);
                        sendBroadcast(new Intent("action_gatt_connect_failure_wanjia"));

                        Log.i(TAG, "bluetoothGattServices==null,发现服务失败  gatt.close  gatt=" + gatt);
                        gatt.close();

                        String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                        //判断是否指定的地址
                        if (!lastConnectDeviceAddress.equals("00:00:00:00:00:00")) {
                            connect(lastConnectDeviceAddress, 10);
                        }

                        return;
                    }

                    int size = bluetoothGattServices.size();
                    Log.i(TAG, "发现服务  bluetoothGattServices.size() =" + size);
                    // An empty service table gets the same handling as a failed discovery.
                    if (size < 1) {
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.disconnect();
                        }

                        resetBluetoothGatt();
                        if (mICallback != null) {
                            mICallback.OnResult(true, 2);
                        }
                        GlobalVariable.CONNECTION_STATUS = 0;
                        mSPUtil.setBleConnectStatus(false);
                        sendBroadcast(new Intent("action_gatt_connect_failure_wanjia"));
                        Log.i(TAG, "发现服务失败  bluetoothGattServices.size()=" + size);
                        gatt.close();

                        String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                        //判断是否指定的地址
                        if (!lastConnectDeviceAddress.equals("00:00:00:00:00:00")) {
                            connect(lastConnectDeviceAddress, 9);
                        }
                        return;
                    }

                    // Finding the BP read/write characteristic inside the BP service stores the
                    // device type BLOOD_PRESSURE; other devices leave the stored type unchanged.
                    for (int i = 0; i < bluetoothGattServices.size(); i++) {
                        String uuid = bluetoothGattServices.get(i).getUuid().toString();
                        Log.i(TAG, "------------->onServicesDiscovered UUID（遍历所有服务）: " + uuid);
                        if (uuid.equals(UUIDUtils.BP_SERVICE_UUID.toString())) {
                            Log.i(TAG, "包含血压协议的服务");
                            for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattServices.get(i).getCharacteristics()) {
                                UUID id = bluetoothGattCharacteristic.getUuid();
                                Log.i(TAG, "包含血压协议的服务的uuid=" + id);
                                if (id.equals(UUIDUtils.BP_READ_WRITE_UUID)) {
                                    Log.i(TAG, "血压协议的服务的--uuid=" + id);
                                    SPUtil.getInstance().setDeviceType(UteDeviceType.BLOOD_PRESSURE);
                                }
                            }
                        }
                    }

                    // The writer receives the GATT only after discovery, when the characteristics
                    // it writes to are known.
                    mWriteCommand.initBluetoothGatt(mBluetoothGatt);//初始化写命令需要的数据

                    String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                    String addr = gatt.getDevice().getAddress();
                    Log.i("stringBuilder", "发现服务前  lastAddr=" + lastConnectDeviceAddress + ",addr=" + addr);
                    // When the device address changes, the new one is saved and the stored image
                    // version dropped. Step totals and all database tables are cleared only if an
                    // earlier address existed; the all-zero previous address (never bound, or
                    // unbound) means a first connection, and its data is kept.
                    if (!lastConnectDeviceAddress.equals(addr)) {
                        GlobalVariable.IS_SHOW_BACKGROUND_SETTINGS_DIALOG = true;

                        SPUtil.getInstance().setLastConnectDeviceAddress(addr);
                        SPUtil.getInstance().removeImgLocalVersion();

                        //更换了设备，清空之前的计步数据
                        if (!lastConnectDeviceAddress.equals("00:00:00:00:00:00")) {
                            SPUtil.getInstance().setYcPedSteps(0);
                            SPUtil.getInstance().setYcPedDistance(0.00f);
                            SPUtil.getInstance().setYcPedCalories(0.00f);

                            UTESQLOperate.getInstance(mContext).isDeleteAllSQLTable();
                        }
                    }

                    String deviceName = gatt.getDevice().getName();
                    // The name is saved only when present and different from the address, so a
                    // device reporting its address as its name does not replace a stored name.
                    if (!TextUtils.isEmpty(deviceName) && !deviceName.equals(addr)) {
                        SPUtil.getInstance().setConnectDeviceName(deviceName);
                    }

                    //允许同步
                    mSPUtil.setBleConnectStatus(true);
                    // 2 is STATE_CONNECTED; SYNC_CLICK_ENABLE true lets a sync be started.
                    GlobalVariable.CONNECTION_STATUS = 2;
                    GlobalVariable.SYNC_CLICK_ENABLE = true;

                    // Notification setup and the start of the command queue are handed to
                    // mHandler, so displayGattServices runs on the service's main looper instead
                    // of the GATT callback thread.
                    mHandler.sendEmptyMessage(SET_NOTIFY_MSG);

                    // Written again even when unchanged, so the stored address always names the
                    // device that last completed discovery.
                    SPUtil.getInstance().setLastConnectDeviceAddress(gatt.getDevice().getAddress());
                    Log.i("deviceName", "onServicesDiscovered =" + gatt.getDevice().getAddress());
                    if (mICallback != null) {
                        mICallback.OnResult(true, 3);
                    }

                    // The failure counter restarts after every successful discovery.
                    CONNECT_COUNT = 0;
                } else {
                    // A non-success discovery status gets the same teardown and stored-address
                    // reconnect as an empty service table.
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                    }

                    resetBluetoothGatt();
                    if (mICallback != null) {
                        mICallback.OnResult(true, 2);
                    }
                    GlobalVariable.CONNECTION_STATUS = 0;
                    mSPUtil.setBleConnectStatus(false);
                    sendBroadcast(new Intent("action_gatt_connect_failure_wanjia"));

                    Log.i(TAG, "发现服务失败  gatt.close  gatt=" + gatt);
                    gatt.close();

                    String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                    //判断是否指定的地址
                    if (!lastConnectDeviceAddress.equals("00:00:00:00:00:00")) {
                        connect(lastConnectDeviceAddress, 11);
                    }
                }

            } else {
                Log.i(TAG, "----------->onServicesDiscovered gatt 不一致 ");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Reads are only logged as hex; no data is passed on.
            if (gatt.equals(mBluetoothGatt)) {
                final byte[] data = characteristic.getValue();
                String string = null;
                if (data != null && data.length > 0) {
                    final StringBuilder stringBuilder = new StringBuilder(data.length);
                    for (byte byteChar : data) {
                        stringBuilder.append(String.format("%02X", byteChar));
                    }
                    string = stringBuilder.toString();
                }
                Log.w(TAG, "------------->onCharacteristicRead : " + string);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Nothing here moves the command queue on; that happens on device replies parsed in
            // datePacketOperateFFF6 or on command timeouts.
            final byte[] data = characteristic.getValue();
            String string;
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X", byteChar));
                }
                string = stringBuilder.toString();
            }
            if (gatt.equals(mBluetoothGatt)) {
                super.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "读描述的回调----onDescriptorRead");
            if (gatt.equals(mBluetoothGatt)) {
                String string = null;
                byte[] data = descriptor.getValue();
                if (data != null && data.length > 0) {
                    final StringBuilder stringBuilder = new StringBuilder(data.length);
                    for (byte byteChar : data)
                        stringBuilder.append(String.format("%02X ", byteChar));
                    string = stringBuilder.toString();
                }
                super.onDescriptorRead(gatt, descriptor, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The descriptor write started by setCharacteristicNotification completes here; its
            // status is not checked.
            Log.i(TAG, "写描述的回调----onDescriptorWrite");
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {/** 信号强度 */
            if (gatt.equals(mBluetoothGatt)) {
                super.onReadRemoteRssi(gatt, rssi, status);
            }
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Each notification is turned into an uppercase hex string of two characters per byte,
            // so bytes 0xD0 0xC2 become "D0C2"; packets on the BP read/write characteristic go to
            // datePacketOperateFFF6 with both the hex and the raw bytes.
            if (gatt.equals(mBluetoothGatt)) {
                final byte[] data = characteristic.getValue();
                String string = null;
                StringBuilder stringBuilder = null;
                if (data != null && data.length > 0) {
                    stringBuilder = new StringBuilder(data.length);
                    for (byte byteChar : data)
                        stringBuilder.append(String.format("%02X", byteChar));
                    string = stringBuilder.toString();//手环发送数据实时
                }
                SyncParameterUtils.LogI("BLE--->APK = " + string);
                UUID id = characteristic.getUuid();

                //FFF6数据操作处理
                if (id.equals(UUIDUtils.BP_READ_WRITE_UUID)) {
                    // An empty payload leaves the string null and is dropped before parsing.
                    if (TextUtils.isEmpty(string)) {
                        return;
                    } else {
                        datePacketOperateFFF6(stringBuilder, data);
                    }
                }

            } else {
                Log.i(TAG, "----------->onCharacteristicChanged gatt 不一致 ");
            }
        }


    };

    /**
     * 获取支持的服务
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        Log.i(TAG, "getSupportedGattServices mBluetoothGatt =" + mBluetoothGatt);
        if (mBluetoothGatt == null)
            return null;

        return mBluetoothGatt.getServices();
    }


    /**
     * 发送一条数据提供给设备
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Only starts the write; the start result is logged, not returned, and completion is
        // reported later through onCharacteristicWrite.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "writeCharacteristic BluetoothAdapter not initialized");
            return;
        }

        boolean start = false;
        if (characteristic != null && mBluetoothGatt != null)
            start = mBluetoothGatt.writeCharacteristic(characteristic);

        Log.w(TAG, "----------->writeCharacteristic result =" + start);
    }

    /**
     * 读设备特征属性
     *
     * @param characteristic 需要读的特征属性
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        Log.w(TAG, "readCharacteristic---读特征值");
        Log.w(TAG, "readCharacteristic characteristic =" + characteristic + ",string=" + characteristic.getUuid().toString());

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "readCharacteristic BluetoothAdapter not initialized");
            return false;
        }

        boolean readStarted = false;

        if (characteristic != null && mBluetoothGatt != null) {
            Log.w(TAG, "readCharacteristic characteristic.toString =" + characteristic.getUuid().toString());
            readStarted = mBluetoothGatt.readCharacteristic(characteristic);
        }

        Log.w(TAG, "readCharacteristic readStarted =" + readStarted);
        // True only when a read was started; the value arrives in onCharacteristicRead, which just
        // logs it.
        return readStarted;
    }

    /**
     * Teardown used by most failure paths: it closes the GATT while ignoring any exception,
     * detaches the command writer and marks the status disconnected; it does not call disconnect
     * first, and clears the status even when no GATT is open.
     */
    public void resetBluetoothGatt() {

        Log.i(TAG, "----------->resetBluetoothGatt 清空GATT");

        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt.close();
            } catch (Exception e) {
            }
            mBluetoothGatt = null;

            mWriteCommand.initBluetoothGatt(null);
        }

        GlobalVariable.CONNECTION_STATUS = 0;
    }

    /**
     * Schedules message 107, which makes mHandler call OnResultMethod with the current
     * mConfigStatus. With isLastCommd false the delay is 50 ms, or 500 ms when
     * GlobalVariable.isRKPlatform is set; with true the two values swap. Every caller in this
     * class passes false.
     */
    private void sendMessageDelayedForCommand(boolean isLastCommd) {
        Message msg = new Message();
        msg.what = 107;
        int time;
        if (isLastCommd) {
            if (GlobalVariable.isRKPlatform) {
                time = delayWriteTime50;
            } else {
                time = delayWriteTime;
            }
        } else {
            if (GlobalVariable.isRKPlatform) {
                time = delayWriteTime;
            } else {
                time = delayWriteTime50;
            }
        }
        mHandler.sendMessageDelayed(msg, time);
    }

    private int delayWriteTime50 = 50, delayWriteTime = 500;

    /**
     * Sends message 107 with no delay; the timeout listener uses it after a command has timed out
     * twice.
     */
    private void sendMessageForCommand() {
        Message msg = new Message();
        msg.what = 107;
        mHandler.sendMessage(msg);
    }

    /**
     * Runs on mHandler for message 107. Both timeout counters are reset so the next command starts
     * with a fresh retry, then the status is either forwarded to mICallback or, with no listener
     * set, used to move the queue on here.
     */
    private void OnResultMethod(boolean result, final int status) {
        TIME_OUT_COUNT = 0;
        TIME_OUT_COUNT2 = 0;
        if (mICallback != null) {
            mICallback.OnResult(result, status);
        } else {
            SyncParameterUtils.LogI("服务result = " + result + ",status = " + status);
            // Statuses not listed here leave the command timeout running and start no new
            // command from this method.
            switch (status) {
                // Status 4 calls writeNextCommand directly, without the SYNC_CLICK_ENABLE
                // bookkeeping of writeNextCommandMethod.
                case 4:
                    mCommandTimeOut.cancelCommandTimeOut();
                    SyncParameterUtils.getInstance(mContext).writeNextCommand();//从上一个命令中回来启动这个方法
                    break;
                case 6:
                case 8:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    // Cancelling the timeout before the next write keeps the finished command's
                    // timer from firing against the new command.
                    mCommandTimeOut.cancelCommandTimeOut();
                    writeNextCommandMethod(false);
                    break;
            }
        }
    }

    public BluetoothLeService getService() {
        return BluetoothLeService.this;
    }

    /**
     * 反射来调用BluetoothGatt的 refresh()方法清理掉之前连接的设备缓存数据
     *
     * @return 清理掉数据并调用系统的刷新方法返回执行结果, 执行成功返回 true, 失败返回 false
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        // refresh() is a hidden BluetoothGatt method reached by reflection; a null gatt or any
        // failure to find or invoke it gives false.
        if (gatt != null) {
            try {
                Method refreshMethod = gatt.getClass().getMethod("refresh");
                if (refreshMethod != null) {
                    return ((Boolean) refreshMethod.invoke(gatt, new Object[0])).booleanValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 注册广播，主要用于更新状态栏步数，和蓝牙硬件打开关闭状态侦听
     */
    private void registerBroadcastReceiver() {
        IntentFilter mFilter = new IntentFilter();
        // ACTION_TIME_TICK is only delivered to receivers registered in code, once a minute, which
        // is why this receiver is registered at runtime.
        mFilter.addAction(Intent.ACTION_TIME_TICK);//每分
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mFilter.addAction("resident_notification_action_wanjia");//是否显示常驻通知
        registerReceiver(mUpdateBroadcastReceiver, mFilter);
    }

    /**
     * 反注册广播，主要用于更新状态栏步数，和蓝牙硬件打开关闭状态侦听
     */
    private void unRegisterBroadcastReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the exception is swallowed so onDestroy still finishes.
        try {
            unregisterReceiver(mUpdateBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * 断开连接</br>
     */
    private void disconnect(BluetoothGatt gatt) {
        // Overload taking an explicit GATT: it calls disconnect and then blocks the calling thread
        // for 500 ms; it neither closes the GATT nor changes CONNECTION_STATUS.
        Log.d(TAG, "disconnect()");
        if (gatt != null) {
            gatt.disconnect();
            try {
                // 等待断开
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    private final int IS_SHOW_NOTIFICATION_MSG = 5;
    private final int UPDATE_NOTIFICATION_MSG = 4;
    NotificationManager mNotificationManager;
    private Notification mNotification;
    /**
     * Step count last shown; updateNotification posts again only when the count differs. It starts
     * at -1, which no step count equals.
     */
    private int lastNotificationStep = -1;
    /**
     * Built by showNotification and edited in place by updateNotification before mNotification is
     * posted again.
     */
    private RemoteViews mRemoteViews;

    /**
     * 清除通知
     */
    private void clearNotification() {
        // stopForeground(true) removes the foreground notification, and cancel(1000) removes the
        // notification with the id used by startForeground.
        Log.i(TAG, "clearNotification");
        if (this.mNotificationManager == null) {
            this.mNotificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        }
        if (this.mNotificationManager != null) {
            Log.i(TAG, "clearNotification1");
            stopForeground(true);
            this.mNotificationManager.cancel(1000);
        }
    }

    /**
     * 显示通知
     */
    private void showNotification() {

        //同意协议规则才弹出通知
        boolean isagree = mSPUtil.getIsAgreeAgreement();
        // Nothing is shown until the agreement flag in SPUtil is set; in that case the service
        // also does not enter the foreground state.
        if (!isagree)
            return;

        mRemoteViews = new RemoteViews(getPackageName(), R.layout.front_service_notification);
        final String mPackageName = MyApplication.getContext().getPackageName();
        //通知点击跳转的界面处理
        Intent resultIntent = mContext.getPackageManager().getLaunchIntentForPackage(mPackageName);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same launch intent each
        // time the notification is rebuilt.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setAutoCancel(false);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(mRemoteViews);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8.0 and later the channel must exist before posting; creating it again with
        // the same id does not create a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            mBuilder.setChannelId("my_channel_01");
        }

        //初始化最近的步数值
        int YCStep = SPUtil.getInstance().getYcPedSteps();
        // The view starts from the stored step count and lastNotificationStep is set to match, so
        // the first periodic update does not post an unchanged count again.
        lastNotificationStep = YCStep;
        mRemoteViews.setTextViewText(R.id.tv_distance_value, "" + YCStep);
        mNotification = mBuilder.build();
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;//正在运行的
        mNotification.flags |= Notification.FLAG_NO_CLEAR;//通知栏的通知，无法通过手动清除
        mNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        mNotification.flags |= Notification.FLAG_INSISTENT;
        // Id 1000 ties this notification to the foreground state; updateNotification and
        // clearNotification use the same id.
        startForeground(1000, mNotification);
        Log.i(TAG, "执行startForeground");
        if (notificationHandler != null) {
            // Replaces any pending update with a fresh one 5 s out; each update then schedules the
            // next one every 5 s in notificationHandler.
            notificationHandler.removeMessages(UPDATE_NOTIFICATION_MSG);
            notificationHandler.sendEmptyMessageDelayed(UPDATE_NOTIFICATION_MSG, 1000 * 5);
        }
    }

    /**
     * 更新通知
     *
     * @param isTimeTick
     */
    private void updateNotification(boolean isTimeTick) {
        // Reads the stored step count and posts the existing notification again only when the
        // count changed. With isTimeTick true the stored steps, distance and calories are zeroed
        // first and 0 is shown. Example: lastNotificationStep 1200 and stored 1250 give one post
        // and lastNotificationStep 1250; a second call with 1250 does nothing.
        int YCStep = SPUtil.getInstance().getYcPedSteps();

        //如果是跨零点，强制清空计步UI显示
        if (isTimeTick) {
            SPUtil.getInstance().setYcPedSteps(0);
            SPUtil.getInstance().setYcPedDistance(0.00f);
            SPUtil.getInstance().setYcPedCalories(0.00f);

            YCStep = 0;
        }

        if (lastNotificationStep != YCStep) {
            // mRemoteViews stays null until showNotification has run; the view is then left alone
            // and only the post and bookkeeping below happen.
            if (mRemoteViews != null) {
                mRemoteViews.setTextViewText(R.id.tv_distance_value, "" + YCStep);
            }

            if (this.mNotificationManager == null) {
                this.mNotificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
            }
            try {
                this.mNotificationManager.notify(1000, mNotification);
            } catch (Exception ed) {
                Log.i(TAG, "updateNotification Exception=" + ed);
            }

            lastNotificationStep = YCStep;
        }
    }


    /**
     * Created on the service's main thread, so notification show, hide and the 5-second update
     * loop all run there; UPDATE_NOTIFICATION_MSG keeps scheduling itself until it is removed on
     * hide or in onDestroy.
     */
    private Handler notificationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case IS_SHOW_NOTIFICATION_MSG:
                    // msg.obj must be a Boolean, as sent by onCreate and the receiver; on Android
                    // 8.0 and later a request to hide is turned into show, so the notification
                    // stays up there.
                    boolean isShowResidentNotification = (boolean) msg.obj;
                    if (!isShowResidentNotification && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                        isShowResidentNotification = true;
                    }
                    if (isShowResidentNotification) {
                        showNotification();
                    } else {
                        notificationHandler.removeMessages(UPDATE_NOTIFICATION_MSG);
                        clearNotification();
                    }
                    break;
                case UPDATE_NOTIFICATION_MSG:
                    updateNotification(false);
                    notificationHandler.sendEmptyMessageDelayed(UPDATE_NOTIFICATION_MSG, 1000 * 5);
                    break;
            }
        }
    };

    private BroadcastReceiver mUpdateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action =" + action + ",GlobalVariable.IS_MYDEVICEACTIVITY_UPDATE =" + GlobalVariable.IS_MYDEVICEACTIVITY_UPDATE);
            Log.d("zznkey", "action =" + action);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the default when the extra is missing, which falls through to the
                // default case.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // The adapter coming on starts the bound-device reconnect with its
                        // 1-second delay.
                        reConnectBindDevice();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        //检测到手机蓝牙关闭，上报连接失败
                        mSPUtil.setBleConnectStatus(false);
                        // The connected flag is cleared and the failure broadcast sent, but
                        // CONNECTION_STATUS and the GATT are left unchanged here.
                        sendBroadcast(new Intent("action_gatt_connect_failure_wanjia"));
                        break;
                    default:
                        break;
                }
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                // Runs once a minute: at 00:00 the step display and stored daily totals are
                // zeroed, and on every even minute the connection is checked. A tick at 00:00 does
                // both, since minute 0 is even; a tick at minute 7 does neither.
                Calendar calendar = Calendar.getInstance();
                int h = calendar.get(Calendar.HOUR_OF_DAY);// 小时
                Log.d(TAG, "h =" + h);
                int m = calendar.get(Calendar.MINUTE);// 分
                if (h == 0 && m == 0) {
                    Log.d(TAG, "m =" + m);
                    updateNotification(true);
                }
                if (m % 2 == 0) {
                    checkConnectStatus();
                }

            } else if (action.equals("resident_notification_action_wanjia")) {
                // A missing extra defaults to showing the notification.
                boolean isShowResidentNotification = intent.getBooleanExtra("resident_notification_key", true);
                Message msg = new Message();
                msg.what = IS_SHOW_NOTIFICATION_MSG;
                msg.obj = isShowResidentNotification;
                notificationHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Current connection: replaced by connectScanLeDevice and cleared by resetBluetoothGatt;
     * callbacks compare against it to drop events from older GATT objects.
     */
    public BluetoothGatt mBluetoothGatt;
    /**
     * Static, so it is shared by every instance of the service and set by initialize.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private Context mContext;
    private ICallback mICallback;
    private ICallback mBpICallback;
    private ICallback mSportICallback;
    private WriteCommandToBLE mWriteCommand;
    private CommandTimeOut mCommandTimeOut;

    /**
     * Handles RSSI repeats (message 10) and the outcome of a Bluetooth restart
     * (REBOOT_BLUETOOTH_MSG).
     */
    private Handler onStepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    readRssi();
                    break;

                case REBOOT_BLUETOOTH_MSG:

                    // msg.obj is the Boolean from turnOnBluetooth; Boolean.equals(false) compares
                    // it with autoboxed false.
                    boolean turnedOn = msg.obj.equals(false) ? false : true;

                    String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                    // After a restart the failure count begins again; if enabling was accepted the
                    // stored address is connected unless it is all zeros, and if enabling was
                    // refused connect is called with whatever address is stored.
                    CONNECT_COUNT = 0;
                    if (turnedOn) {
                        if (!lastConnectDeviceAddress.equals("00:00:00:00:00:00")) {
                            connect(lastConnectDeviceAddress, 12);
                        }
                    } else {
                        connect(lastConnectDeviceAddress, 13);
                    }
                    break;
            }
        }
    };

    private SPUtil mSPUtil;
    private final int SET_NOTIFY_MSG = 7;
    /**
     * Main-thread handler for connection and queue steps: SET_NOTIFY_MSG sets up notifications,
     * 105 connects the stored address again and 107 reports the pending mConfigStatus through
     * OnResultMethod.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_NOTIFY_MSG:
                    // mBluetoothGatt can be reset between posting and handling; nothing is set up
                    // then.
                    if (mBluetoothGatt != null) {
                        displayGattServices(mBluetoothGatt.getServices(), mBluetoothGatt);
                    }

                    break;

                case 105:
                    String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
                    boolean connectResute = connect(lastConnectDeviceAddress, 30);
                    Log.i(TAG, "connectResute=" + connectResute + ",lastConnectAddr =" + lastConnectDeviceAddress);

                    break;

                case 107:
                    OnResultMethod(true, mConfigStatus);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * 重连之前绑定的设备
     */
    private final void reConnectBindDevice() {
        // Acts only when a non-empty, non-zero address is stored and a device is bound; without
        // BLE support a toast is shown, otherwise autoConnectRunnable runs after 1 s on mHandler.
        String lastConnectDeviceAddress = mSPUtil.getLastConnectDeviceAddress();
        if (!TextUtils.isEmpty(lastConnectDeviceAddress) && !lastConnectDeviceAddress.equals("00:00:00:00:00:00")
                && SPUtil.getInstance().getBindDeviceStatus() != 0) {//0 是没有绑定任何设备。1，是绑定过设备
            if (!mBLEServiceOperate.isSupportBle4_0()) {
                Log.d(TAG, "服务启动完成回调 0");
                Toast.makeText(mContext, R.string.not_support_ble, Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG, "服务启动完成回调 1");
                mHandler.postDelayed(autoConnectRunnable, 1000);
            }
        }
    }

    /**
     * Turns the adapter on if needed and then lets judgToConnect decide whether to connect.
     */
    private Runnable autoConnectRunnable = new Runnable() {
        public void run() {
            boolean isDeviceEnable = mBLEServiceOperate.isBleEnabled();
            if (!isDeviceEnable) {
                Log.d(TAG, "服务启动完成回调 2");
                // enable() only requests the change; the adapter reaches the on state
                // asynchronously, which the polling thread below waits for.
                mBLEServiceOperate.getBluetoothAdapter().enable();

                // 最多等待5秒蓝牙开启
                // This waits up to five seconds for the adapter, checking once a second, on its own
                // thread so the main thread is not held; the connect runs back on mHandler. If the
                // adapter is still off after that, no connect is attempted.
                new Thread(() -> {
                    int index = 0;
                    while (true) {
                        if (index >= 5) {
                            break;
                        }

                        try {
                            Thread.sleep(1000);
                            boolean isEnable = mBLEServiceOperate.isBleEnabled();
                            Log.d(TAG, "服务启动完成回调  isBleEnabled=" + isEnable + ",i =" + index);
                            if (isEnable) {
                                mHandler.post(BluetoothLeService.this::judgToConnect);
                                break;
                            }
                            index++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Log.d(TAG, "服务启动完成回调 InterruptedException =" + e);
                            break;
                        }
                    }
                }).start();


            } else {
                judgToConnect();
            }

            // Removes any other queued copy, so several reConnectBindDevice calls within the
            // 1-second delay end in this single run.
            mHandler.removeCallbacks(autoConnectRunnable);
        }
    };

    /**
     * 判断连接的逻辑
     */
    private final void judgToConnect() {
        // Connects to the stored address when it is usable and a device is bound, unless an
        // attempt is already running, that is CONNECTION_STATUS equals STATE_CONNECTING (1).
        String lastConnectDeviceAddress = mSPUtil.getLastConnectDeviceAddress();
        if (!lastConnectDeviceAddress.equals("00:00:00:00:00:00") && !lastConnectDeviceAddress.equals("") &&
                SPUtil.getInstance().getBindDeviceStatus() != 0) {
            Log.d(TAG, "服务类里面建立重新连接已绑定的设备 CONNECTION_STATUS =" + GlobalVariable.CONNECTION_STATUS);
            if (GlobalVariable.CONNECTION_STATUS == BluetoothProfile.STATE_CONNECTING) {
                Log.d(TAG, "服务启动完成回调 5");
            } else {
                Log.d(TAG, "服务启动完成回调 4");
                connect(lastConnectDeviceAddress, 14);
            }
        } else {
            Log.d(TAG, "服务启动完成回调 3");
        }
    }

    /**
     * 已绑定设备时，检查是否为假连接，是则重新连接
     */
    private void checkConnectStatus() {
        // Finds a false connection: the saved flag says connected, GattDeviveConnection.isConnect
        // says not, and no attempt is running. Example: flag true, isConnect false and status 0
        // lead to a reconnect; the same with status 1 leaves the running attempt alone.
        if (SPUtil.getInstance().getBindDeviceStatus() == 1) {
            boolean isConnectStatus = SPUtil.getInstance().getBleConnectStatus();
            boolean isConnect = GattDeviveConnection.isConnect(mContext);
            Log.d(TAG, "判断是否是假连接--ble_connect =" + isConnectStatus + ",isConnect =" + isConnect + ",CONNECTION_STATUS=" + GlobalVariable.CONNECTION_STATUS);
            if (isConnectStatus && !isConnect && GlobalVariable.CONNECTION_STATUS != BluetoothProfile.STATE_CONNECTING) {
                String addr = SPUtil.getInstance().getLastConnectDeviceAddress();
                Log.d(TAG, "checkConnectStatus--addr =" + addr);
                if (!addr.equals("00:00:00:00:00:00")) {
                    connect(addr, 15);
                }
            }
        }
    }

    private final int REBOOT_BLUETOOTH_MSG = 103;

    /**
     * 重启蓝牙
     */
    private void rebootBluetooth() {
        // Turns the adapter off, requests it on 500 ms later and posts the outcome to
        // onStepHandler as REBOOT_BLUETOOTH_MSG; connectRunnable checks again after 20 s. Nothing
        // happens when disable() is refused.
        boolean turnedOff = turnOffBluetooth();
        if (turnedOff) {
            mHandler.postDelayed(connectRunnable, 20 * 1000);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean turnedOn = turnOnBluetooth();

                    Message msg = new Message();
                    msg.what = REBOOT_BLUETOOTH_MSG;
                    msg.obj = turnedOn;
                    onStepHandler.sendMessage(msg);

                }
            }, 500);
        }
    }

    /**
     * Runs 20 s after a restart request and calls connect for a non-zero stored address only when
     * the adapter still reports off.
     */
    private Runnable connectRunnable = new Runnable() {

        @Override
        public void run() {
            boolean enable = BluetoothAdapter.getDefaultAdapter().isEnabled();
            Log.i(TAG, "20秒后检测蓝牙是否开启=" + enable);
            if (!enable) {
                String lastConnectDeviceAddress = mSPUtil.getLastConnectDeviceAddress();
                //判断是否指定的地址
                if (!lastConnectDeviceAddress.equals("00:00:00:00:00:00")) {
                    connect(lastConnectDeviceAddress, 16);
                }
            }
        }
    };

    /**
     * Returns whether enable() accepted the request, not that the adapter is already on.
     */
    private boolean turnOnBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            boolean enable = adapter.enable();
            Log.i(TAG, "开启蓝牙=" + enable);
            return enable;
        }
        return false;
    }

    /**
     * Returns whether disable() accepted the request, not that the adapter is already off.
     */
    private boolean turnOffBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            boolean disable = adapter.disable();
            Log.i(TAG, "关闭蓝牙=" + disable);
            return disable;

        }
        return false;
    }

    /**
     * 判断是否用悬浮窗权限
     * 6.0以上系统需要用户手动开启悬浮窗
     */
    public boolean isHasOverlayPermission(Context context) {
        // Before Android 6.0 true is returned; from 6.0 the current grant from
        // Settings.canDrawOverlays is returned.
        boolean floatResult = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            floatResult = Settings.canDrawOverlays(context);
        }
        return floatResult;
    }

    /**
     * Counts timeouts of the running command; OnResultMethod resets this and TIME_OUT_COUNT2
     * whenever a result is handled.
     */
    private int TIME_OUT_COUNT = 0;
    private int TIME_OUT_COUNT2 = 0;

    private CommandTimeOutListener mCommandTimeOutListener = new CommandTimeOutListener() {

        @Override
        public void onCommandTimeOut(int CommandType) {
            // First timeout: the counter becomes 1 and the same command is written again. Second
            // timeout: the counter is cleared, the command type chooses the status for
            // OnResultMethod and message 107 is sent at once. Example: a BP history sync that
            // times out twice sets mConfigStatus to 16 and the next command is written.
            TIME_OUT_COUNT++;
            SyncParameterUtils.LogI("指令 " + CommandType + " 超时了 " + TIME_OUT_COUNT + " 次");

            if ((TIME_OUT_COUNT == 1 || TIME_OUT_COUNT2 == 1)) {
                mWriteCommand.writeCommandIndex(CommandType);
            } else {
                TIME_OUT_COUNT = 0;
                // Status 4 stays for command types not listed below; OnResultMethod answers it
                // with writeNextCommand.
                mConfigStatus = 4;
                switch (CommandType) {
                    case SyncParameterUtils.BP_BLE_WAKE_COMMAND:
                        mConfigStatus = 12;
                        break;
                    case SyncParameterUtils.BP_BLE_START_TEST_BP_COMMAND:
                        mConfigStatus = 13;
                        break;
                    case SyncParameterUtils.BP_BLE_STOP_TEST_BP_COMMAND:
                        mConfigStatus = 14;
                        break;
                    case SyncParameterUtils.BP_BLE_GET_BP_HISTORY_COUNT_COMMAND:
                        mConfigStatus = 15;
                        break;
                    case SyncParameterUtils.BP_BLE_SYNC_BP_HISTORY_DATA_COMMAND:
                        mConfigStatus = 16;
                        break;
                    case SyncParameterUtils.BP_BLE_SYNC_STEP_HISTORY_DATA_COMMAND:
                        mConfigStatus = 17;
                        break;
                    case SyncParameterUtils.BP_BLE_SET_TIMED_TEST_BP_COMMAND:
                        mConfigStatus = 18;
                        break;
                    case SyncParameterUtils.BP_BLE_STATUS_BATTERY_COMMAND:
                        mConfigStatus = 19;
                        break;
                    case SyncParameterUtils.BP_BLE_VERSION_MAC_COMMAND:
                        mConfigStatus = 20;
                        break;

                }
                sendMessageForCommand();
            }
        }
    };


    /**
     * 批量同步时候执行
     */
    private void writeNextCommandMethod(boolean isConnect) {
        // Sends the next queued command; if a sync was running (SYNC_CLICK_ENABLE false) and the
        // queue is now empty, the sync is marked finished. A null list leaves the flag unchanged.
        SyncParameterUtils.getInstance(mContext).writeNextCommand();
        List<Integer> commandIndexList = SyncParameterUtils.getInstance(mContext).getCommandIndex();
        if (!GlobalVariable.SYNC_CLICK_ENABLE) {
            if (commandIndexList != null && commandIndexList.size() == 0) {
                GlobalVariable.SYNC_CLICK_ENABLE = true;
                SyncParameterUtils.LogI("所有的数据都同步完成了");
            }
        }
    }

    private static long HONEY_CMD_TIMEOUT = 2 * 1000;

    /**
     * Polls isDeviceBusy every 10 ms until it reports idle or tiemMillis has passed, blocking the
     * calling thread. Returns true when still busy at the deadline; with 2000 and a GATT busy
     * throughout it returns true after about 2 s.
     */
    private boolean isDeviceBusyLockTime(long tiemMillis) {
        long start = System.currentTimeMillis();
        boolean isDeviceBusyLock = true;
        while (System.currentTimeMillis() - start < tiemMillis) {
            if (isDeviceBusy()) {
                Log.i(TAG, "设备忙，等待");
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i(TAG, "设备不忙");
                isDeviceBusyLock = false;
                break;
            }
        }
        return isDeviceBusyLock;
    }

    /**
     * Reads BluetoothGatt's private mDeviceBusy field by reflection; a null GATT or a reflection
     * failure counts as not busy.
     */
    private boolean isDeviceBusy() {
        boolean isDeviceBusyFlag = false;

        if (mBluetoothGatt == null) {
            return false;
        }

        try {
            isDeviceBusyFlag = ((Boolean) readField(mBluetoothGatt, "mDeviceBusy")).booleanValue();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return isDeviceBusyFlag;
    }

    /**
     * Looks the field up on the object's own class only (getDeclaredField finds no inherited
     * fields), makes it accessible and reads it; both reflection exceptions reach the caller
     * unchanged.
     */
    public Object readField(Object object, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (NoSuchFieldException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        }
    }

    /**
     * Status that message 107 hands to OnResultMethod; the parsers and the timeout listener set it
     * just before sending the message, and -1 only holds until the first such assignment.
     */
    private int mConfigStatus = -1;

    /**
     * Takes a yyyyMMdd string and returns the day before in the same format. Calendar is lenient,
     * so day 1 minus one rolls into the last day of the previous month or year. If parsing fails
     * the current date is used, giving yesterday.
     */
    private String getSpecifiedDayBefore(String specifiedDay) {
        Calendar c = Calendar.getInstance();
        Date date = new Date();
        try {
            date = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(specifiedDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, day - 1);

        String dayBefore = new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
        return dayBefore;
    }

    /**
     * Payload length from bytes 2 and 3 of the first BP history packet; the whole transfer is
     * length + 5 bytes, that is (length + 5) * 2 hex characters.
     */
    private int bpProtocolBpDataLength;
    /**
     * Hex of the BP history collected so far; cleared when a new first packet of kind 172 arrives.
     */
    private String bpProtocolBpData = "";
    /**
     * Hex of step history packets; restarted by a packet whose byte 5 is 0 and cleared once 280
     * characters have arrived.
     */
    private String bpProtocolStepData="";
    /**
     * Consecutive CRC failures of a complete BP history; reset on success and after the third
     * failure.
     */
    private int bpHistoryCRCCount = 0;
    /**
     * True while more BP history packets are expected; only then are non-header packets appended.
     */
    private boolean isSyncBpProtocolBpData = false;
    /**
     * CRC computed over the last header packet; it is only logged.
     */
    private int bpCRC;//保存血压协议的CRC

    /**
     * FFF6特征数据包处理
     */
    private void datePacketOperateFFF6(StringBuilder stringBuilder, byte[] data) {
        // Entry point for every packet from the BP read/write characteristic. A single 0xFF byte
        // is read as a rejection of the command stored in SPUtil; a packet beginning D0C2 goes to
        // dealWithBpProtocol; any other packet of at least two bytes can continue a BP history
        // transfer. Shorter packets are dropped.
        String hex = stringBuilder.toString();
        // Only the stop-test and wake commands act on a rejection: stop enables the BP button
        // again and reports the stop, wake sets status 12 and moves the queue on; the others only
        // log and wait for the command timeout.
        if (hex.length() == 2 && hex.equals("FF")) {
            if (SPUtil.getInstance().getBpCurrentCommandType() == BpProtocolUtils.BP_BLE_START_TEST_BP_TYPE) {
                BpProtocolUtils.i("开始测试血压的指令,指令无效");
            } else if (SPUtil.getInstance().getBpCurrentCommandType() == BpProtocolUtils.BP_BLE_STOP_TEST_BP_TYPE) {
                BpProtocolUtils.i("停止测试血压的指令,指令无效");
                GlobalVariable.BP_CLICK_ENABLE = true;
                bloodPressureStopMidway();
            } else if (SPUtil.getInstance().getBpCurrentCommandType() == BpProtocolUtils.BP_BLE_SET_TIMED_TEST_BP_TYPE) {
                BpProtocolUtils.i("血压定时测试的指令,指令无效");
            } else if (SPUtil.getInstance().getBpCurrentCommandType() == BpProtocolUtils.BP_BLE_GET_BP_HISTORY_COUNT_TYPE) {
                BpProtocolUtils.i("血压历史数据条数的指令,指令无效");
            } else if (SPUtil.getInstance().getBpCurrentCommandType() == BpProtocolUtils.BP_BLE_SYNC_BP_HISTORY_DATA_TYPE) {
                BpProtocolUtils.i("血压历史数据同步的指令,指令无效");
            } else if (SPUtil.getInstance().getBpCurrentCommandType() == BpProtocolUtils.BP_BLE_SYNC_STEP_HISTORY_DATA_TYPE) {
                BpProtocolUtils.i("步数历史数据同步的指令,指令无效");
            } else if (SPUtil.getInstance().getBpCurrentCommandType() == BpProtocolUtils.BP_BLE_STATUS_BATTERY_TYPE) {
                BpProtocolUtils.i("设备状态和电量的指令,指令无效");
            } else if (SPUtil.getInstance().getBpCurrentCommandType() == BpProtocolUtils.BP_BLE_VERSION_MAC_TYPE) {
                BpProtocolUtils.i("设备蓝牙地址和版本号的指令,指令无效");
            } else if (SPUtil.getInstance().getBpCurrentCommandType() == BpProtocolUtils.BP_BLE_WAKE_TYPE) {
                BpProtocolUtils.i("唤醒屏幕的指令,指令无效");
                mConfigStatus = 12;
                sendMessageDelayedForCommand(false);
            } else {
                BpProtocolUtils.i("其他的指令,指令无效");
            }

        } else if (stringBuilder.toString().length() >= 4) {
            String header = stringBuilder.toString().substring(0, 4);
            if (header.equals("D0C2")) {
                dealWithBpProtocol(header, stringBuilder, data);
                return;
            } else {
                //如果血压历史数据同步中没有结束
                if (isSyncBpProtocolBpData && bpProtocolBpData.length() < (bpProtocolBpDataLength + 5) * 2) {

                    bpProtocolBpData += stringBuilder.toString();
                    // Completion needs the exact total; the CRC check and parsing then happen in
                    // bpHistoryData.
                    if (bpProtocolBpData.length() == (bpProtocolBpDataLength + 5) * 2) {
                        BpProtocolUtils.i("血压历史数据同步完成 =" + bpProtocolBpData);
                        isSyncBpProtocolBpData = false;

                        bpHistoryData(bpProtocolBpData);
                    } else {
                        BpProtocolUtils.i("血压历史数据同步中");
                        isSyncBpProtocolBpData = true;
                        // Each partial packet restarts the BP history timeout, so a long transfer
                        // only times out when packets stop arriving.
                        mCommandTimeOut.cancelCommandTimeOut();
                        mCommandTimeOut.setCommandTimeOut(SyncParameterUtils.BP_BLE_SYNC_BP_HISTORY_DATA_COMMAND);

                        //上报进度
                        if (mICallback != null)
                            mICallback.OnResult(true, 7);
                    }
                } else {
                    // A packet arriving outside a transfer, or after the total is reached, ends
                    // collection.
                    isSyncBpProtocolBpData = false;
                }
            }
            return;
        } else {
            return;
        }
    }

    /**
     * 处理血压协议数据
     */
    private void dealWithBpProtocol(String header, StringBuilder stringBuilder, byte[] data) {

        // A packet containing this fixed sequence confirms the command stored in SPUtil; the
        // command type chooses the status for the next queue step, with wake as the fallback for
        // any type not listed.
        if (stringBuilder.toString().contains("D0C2000200002A")) {
            if (SPUtil.getInstance().getBpCurrentCommandType() == BpProtocolUtils.BP_BLE_START_TEST_BP_TYPE) {
                BpProtocolUtils.i("开始测试血压的指令,成功执行");
                GlobalVariable.BP_CLICK_ENABLE = false;
                if (mBpICallback != null)
                    mBpICallback.OnResult(true, 11);

                mConfigStatus = 13;
            } else if (SPUtil.getInstance().getBpCurrentCommandType() == BpProtocolUtils.BP_BLE_STOP_TEST_BP_TYPE) {
                BpProtocolUtils.i("停止测试血压的指令,成功执行");
                GlobalVariable.BP_CLICK_ENABLE = true;
                bloodPressureStopMidway();

                mConfigStatus = 14;
            } else if (SPUtil.getInstance().getBpCurrentCommandType() == BpProtocolUtils.BP_BLE_SET_TIMED_TEST_BP_TYPE) {
                BpProtocolUtils.i("血压定时测试的指令,成功执行");
                mConfigStatus = 18;
            } else if (SPUtil.getInstance().getBpCurrentCommandType() == BpProtocolUtils.BP_BLE_TIME_TYPE) {
                BpProtocolUtils.i("同步时间的指令,成功执行");
                mConfigStatus = 4;
            } else {
                BpProtocolUtils.i("唤醒屏幕的指令,成功执行");
                mConfigStatus = 12;
            }
            // Each confirmation moves the queue on 50 ms later (500 ms on RK platforms) with the
            // status chosen above.
            sendMessageDelayedForCommand(false);
        } else {
            // Other packets need at least five bytes because byte 4 holds the packet kind.
            if (data.length < 5) {
                BpProtocolUtils.i("数据包长度不足 data.length =" + data.length);
                return;
            }
            bpCRC = 0;
            // The received CRC is the last byte; here both values are only logged, and the history
            // CRC is checked in bpHistoryData.
            int bleCrc = data[data.length - 1] & 0xFF;
            bpCRC = CRCUtils.calcCrc8ContainsCrc(data);
            BpProtocolUtils.i("bleCrc =" + bleCrc + ",bpCRC =" + (bpCRC & 0xFF));
            // Kinds are compared as unsigned bytes: 0xAA is 170, 0xAC 172, 0xAD 173, 0xAE 174,
            // 0xAF 175, 0xC5 197, 0xCB 203 and 0xCC 204.
            int packetKind = data[4] & 0xFF;
            switch (packetKind) {
                // Kind 197 is only logged and does not move the queue on.
                case 197://设置或获取定时开关屏幕亮度
                    Log.e("TAG", "设置或获取定时开关屏幕亮度语");
                    break;
                case 170:
                    //血压历史数据条数
                    BpProtocolUtils.getInstance().getBpHistoryCountInfo(data, stringBuilder);

                    mConfigStatus = 15;
                    sendMessageDelayedForCommand(false);
                    break;
                case 172:
                    //血压历史数据同步
                    bpProtocolBpData = "";//先清空数据
                    // The length is big-endian in bytes 2 and 3. Example: 0x01 and 0x2C give 256 +
                    // 44 = 300, so the transfer completes at 610 hex characters.
                    bpProtocolBpDataLength = data[2] << 8 & 0xFF00 | data[3] & 0xFF;
                    BpProtocolUtils.i("血压历史数据同步");
                    bpProtocolBpData += stringBuilder.toString();

                    if (bpProtocolBpData.length() == (bpProtocolBpDataLength + 5) * 2) {
                        BpProtocolUtils.i("血压历史数据同步完成 =" + bpProtocolBpData);
                        isSyncBpProtocolBpData = false;

                        bpHistoryData(bpProtocolBpData);
                    } else {
                        BpProtocolUtils.i("血压历史数据同步中");
                        isSyncBpProtocolBpData = true;
                        mCommandTimeOut.cancelCommandTimeOut();
                        mCommandTimeOut.setCommandTimeOut(SyncParameterUtils.BP_BLE_SYNC_BP_HISTORY_DATA_COMMAND);

                        //上报进度
                        if (mICallback != null)
                            mICallback.OnResult(true, 7);
                    }
                    break;
                case 173:
                    //计步历史数据同步
                    DeviceStepCountInfo deviceStepCountInfo = BpProtocolUtils.getInstance().getDeviceStepCountInfo(data);
                    //如果步数大于0才存入数据库
                    if (deviceStepCountInfo.getTotalStepCount() > 0) {
                        UTESQLOperate.getInstance(mContext).saveStepData(deviceStepCountInfo.getCalendar(),
                                deviceStepCountInfo.getTotalStepCount(), deviceStepCountInfo.getTotalDistance(), deviceStepCountInfo.getTotalCalories());
                    }

                    //同步过来当前时间的值，就是手环最新的步数
                    if (deviceStepCountInfo.getCalendar().equals(CalendarUtil.getCalendar())) {
                        SPUtil.getInstance().setYcPedSteps(deviceStepCountInfo.getTotalStepCount());
                        SPUtil.getInstance().setYcPedDistance(deviceStepCountInfo.getTotalDistance());
                        SPUtil.getInstance().setYcPedCalories(deviceStepCountInfo.getTotalCalories());
                    }

                    // 280 hex characters are 140 bytes; once that much has been collected since
                    // the packet numbered 0, the step sync is done and status 6 moves the queue
                    // on. With 20-byte packets adding 40 characters each, the seventh packet
                    // reaches 280.
                    if (data.length > 5 && (data[5] & 0xFF) == 0) {//返回的byte序号，为00，即第一条数据，就开始接收
                        bpProtocolStepData = "";
                    }
                    bpProtocolStepData += stringBuilder.toString();
                    if (bpProtocolStepData.length() >= 280) {
                        mConfigStatus = 6;
                        sendMessageDelayedForCommand(false);

                        BpProtocolUtils.i("步数历史数据同步完成 bpProtocolStepData =" + bpProtocolStepData);
                        bpProtocolStepData = "";
                    } else {
                        BpProtocolUtils.i("步数历史数据同步中");
                        // Otherwise the step history timeout is re-armed per packet and status 5
                        // reports progress.
                        mCommandTimeOut.cancelCommandTimeOut();
                        mCommandTimeOut.setCommandTimeOut(SyncParameterUtils.BP_BLE_SYNC_STEP_HISTORY_DATA_COMMAND);

                        if (mICallback != null)
                            mICallback.OnResult(true, 5);
                    }
                    break;
                case 174:
                    //设备状态和电量
                    BpProtocolUtils.i("设备状态和电量");
                    int ble_battery = BpProtocolUtils.getInstance().getDeviceStatusBatteryInfo(data).getDeviceBattery();
                    // The battery level is stored before READ_BATTERY_ACTION is broadcast, so
                    // receivers can read it from SPUtil.
                    SPUtil.getInstance().setBleCustomBloodBbattery(ble_battery);
                    sendBroadcast(new Intent(GlobalVariable.READ_BATTERY_ACTION));

                    mConfigStatus = 19;
                    sendMessageDelayedForCommand(false);
                    break;
                case 175:
                    //设备蓝牙地址和版本号
                    BpProtocolUtils.i("设备蓝牙地址和版本号");
                    BpProtocolUtils.getInstance().getDeviceVersionMacInfo(data);
                    sendBroadcast(new Intent(GlobalVariable.READ_BLE_VERSION_ACTION));

                    mConfigStatus = 20;
                    sendMessageDelayedForCommand(false);
                    break;
                case 203://血压实时检测数据

                    // Kind 203 comes in two sizes: 9 bytes is a live reading during a test, 19
                    // bytes carries a 10-byte result packet from offset 9; other sizes are
                    // ignored.
                    if (data.length == 9) {
                        BpProtocolUtils.i("血压实时检测数据");

                        GlobalVariable.BP_CLICK_ENABLE = false;
                        mConfigStatus = 13;
                        sendMessageDelayedForCommand(false);

                    } else if (data.length == 19) {//血压测试结果数据
                        BpProtocolUtils.i("血压测试结果数据");
                        GlobalVariable.BP_CLICK_ENABLE = true;

                        //取出后面10个字节的测试结果包
                        byte[] new_data = new byte[10];
                        int index_exact_number = 9;
                        // Bytes 9 to 18 are copied out; their byte 4 must be 0xCC, the kind
                        // handled as 204 below, so the embedded result goes through the same
                        // parser. Otherwise nothing is stored and the queue is not moved on.
                        System.arraycopy(data, index_exact_number, new_data, 0, 10);
                        if ((new_data[4] & 0xFF) == 0xcc) {
                            bloodPressureRealTimeDataOperate2(new_data);

                            mConfigStatus = 14;
                            sendMessageDelayedForCommand(false);
                        }
                    }
                    break;
                case 204:
                    // A direct result packet: the BP button is enabled again, the reading stored
                    // and reported, and status 14 moves the queue on.
                    BpProtocolUtils.i("血压测试结果数据");
                    GlobalVariable.BP_CLICK_ENABLE = true;
                    bloodPressureRealTimeDataOperate2(data);//实时停止血压测量的结果返回

                    mConfigStatus = 14;
                    sendMessageDelayedForCommand(false);

                    break;
            }
        }
    }

    /**
     * Converts the collected hex back to bytes, checks the CRC in the last byte and stores each
     * record. On a mismatch BP history is requested again up to two times; the third failure gives
     * up.
     */
    private void bpHistoryData(String bpProtocolBpData) {
        byte[] data = GBUtils.getInstance().hexStringToBytes(bpProtocolBpData);
        if (data == null || data.length == 0) {
            return;
        }

        byte crc = CRCUtils.calcCrc8ContainsCrc(data);//校验
        byte bleCrc = data[data.length - 1];

        BpProtocolUtils.i("bleCrc =" + (bleCrc & 0xFF) + ",crc =" + (crc & 0xFF));

        if (bleCrc == crc) {
            bpHistoryCRCCount = 0;
            // Records start at offset 5 and take 10 bytes each; the loop stops at a record whose
            // last byte would lie at or past the end of the array.
            int count = data.length / 10;
            BpProtocolUtils.i("血压历史数据检验成功 data.length =" + data.length + ",count =" + count + ",str.length() =" + bpProtocolBpData.length());
            for (int c = 0; c < count; c++) {
                int index = 10 * c;
                if (index + 14 >= data.length) {
                    break;
                }
                // The year byte counts from 2000; month 3 and day 7 become "03" and "07", and hour
                // 8 with minute 30 gives time 510, minutes since midnight; the second byte is only
                // logged.
                int year = 2000 + (data[index + 5] & 0xFF);
                int month = (data[index + 6] & 0xFF);
                int day = (data[index + 7] & 0xFF);
                int hour = (data[index + 8] & 0xFF);
                int minuts = (data[index + 9] & 0xFF);
                int second = (data[index + 10] & 0xFF);
                int d_bloodHigh = (data[index + 11] & 0xFF);
                int d_bloodLow = (data[index + 12] & 0xFF);
                int d_heartRate = (data[index + 13] & 0xFF);
                int d_heartRateStatus = (data[index + 14] & 0xFF);

                String monthStr = String.valueOf(month);
                String dayStr = String.valueOf(day);
                if (day < 10) {
                    dayStr = "0" + day;
                }
                if (month < 10) {
                    monthStr = "0" + month;
                }
                String calendar = year + monthStr + dayStr;

                int time = minuts + hour * 60;
                // Records with a zero systolic or diastolic value are logged but not stored.
                if (d_bloodHigh > 0 && d_bloodLow > 0)
                    UTESQLOperate.getInstance(mContext).saveAllBloodPressure(calendar, time, d_bloodHigh, d_bloodLow, d_heartRate, d_heartRateStatus);//保存

                BpProtocolUtils.i("血压历史数据 calendar =" + calendar + ",time =" + time + ",second =" + second + ",bpHigh =" + d_bloodHigh + ",bpLow =" + d_bloodLow + ",heartRate =" + d_heartRate + ",heartRateStatus =" + d_heartRateStatus);
            }

            // Status 8 moves the queue on after a good transfer and also after the third failed
            // CRC.
            mConfigStatus = 8;
            sendMessageDelayedForCommand(false);
        } else {
            // Failures 1 and 2 ask the writer to sync BP history again; failure 3 resets the
            // counter and moves on.
            bpHistoryCRCCount++;
            if (bpHistoryCRCCount < 3) {
                BpProtocolUtils.i("同步完成,血压历史数据检验失败,重新同步 bpHistoryCRCCount =" + bpHistoryCRCCount);
                mCommandTimeOut.cancelCommandTimeOut();
                mWriteCommand.syncBpProtocol(BpProtocolUtils.BP_BLE_SYNC_BP_HISTORY_DATA_TYPE);
            } else {
                BpProtocolUtils.i("同步完成,血压历史数据检验失败次数" + bpHistoryCRCCount + "，不再同步");
                bpHistoryCRCCount = 0;

                mConfigStatus = 8;
                sendMessageDelayedForCommand(false);
            }
        }
    }

    /**
     * Parses a result packet of at least 9 bytes: bytes 5 to 8 are systolic, diastolic, heart rate
     * and its status. When bytes 6 to 8 are all 0 nothing is stored, and a stored reading also
     * needs both pressures above 0; both listeners receive the info either way.
     */
    public void bloodPressureRealTimeDataOperate2(byte[] data) {
        if (data == null || data.length < 9) {
            return;
        }
        int d_bloodHigh = (data[5] & 0xFF);
        int d_bloodLow = (data[6] & 0xFF);
        int d_heartRate = (data[7] & 0xFF);
        int d_heartRateStatus = (data[8] & 0xFF);
        // The reading is stamped with the phone's current day and minute, not with a time from the
        // device.
        BPVOneDayInfo info = new BPVOneDayInfo
                (CalendarUtil.getCalendar(0), CalendarUtil.getPhoneCurrentMinute(), d_bloodHigh, d_bloodLow, d_heartRate, d_heartRateStatus);
        boolean hasMeasurement = true;
        if ((data[6] & 0xFF) == 0 && (data[7] & 0xFF) == 0 && (data[8] & 0xFF) == 0) {//0,0,0
            hasMeasurement = false;
        }

        if (hasMeasurement) {
            if (d_bloodHigh > 0 && d_bloodLow > 0)
                UTESQLOperate.getInstance(mContext).saveAllBloodPressure(CalendarUtil.getCalendar(0), CalendarUtil.getPhoneCurrentMinute(), d_bloodHigh,
                        d_bloodLow, d_heartRate, d_heartRateStatus);//测量结果保存数据库
        }

        if (mBpICallback != null) {
            mBpICallback.onBloodPressureChange(4, info);
        }

        if (mICallback != null) {
            mICallback.onBloodPressureChange(4, info);
        }

    }

    /**
     * Reports a stopped test by passing null info with the same code 4 used for results, so
     * listeners must accept null.
     */
    public void bloodPressureStopMidway() {
        if (mBpICallback != null) {
            mBpICallback.onBloodPressureChange(4, null);
        }

        if (mICallback != null) {
            mICallback.onBloodPressureChange(4, null);
        }
    }
}
