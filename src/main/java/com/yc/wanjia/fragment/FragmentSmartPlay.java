/*
 * Shows the bound Bluetooth device's name, MAC, firmware version, battery level and active test
 * mode, and starts the test screens or the bind and unbind flows. Its views are refilled from
 * persisted SPUtil state in onResume, and again after an unbind finishes. Unbinding is a chain of
 * a dialog callback, timed Handler messages and an HTTP call. When connected, the confirm button
 * first sends commands that switch off the device's test mode. It then posts message 108, which
 * calls bindDevice with type 0, and that callback clears local bind and connection state,
 * disconnects, broadcasts the change and later posts UNBIND_DEVICE to refresh the UI.
 */
package com.yc.wanjia.fragment;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.yc.wanjia.BpCustomDetailsActivity;
import com.yc.wanjia.BpTestDescriptionActivity;
import com.yc.wanjia.R;
import com.yc.wanjia.ble.BLEServiceOperate;
import com.yc.wanjia.ble.SearchDeviceActivity;
import com.yc.wanjia.ble.WriteCommandToBLE;
import com.yc.wanjia.dialog.CustomAutoQuitDialog;
import com.yc.wanjia.dialog.NoTitleDoubleDialog;
import com.yc.wanjia.timeout.CommandTimeOut;
import com.yc.wanjia.utils.GattDeviveConnection;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.HttpCallBack;
import com.yc.wanjia.utils.LogUtils;
import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.utils.SyncParameterUtils;
import com.yc.wanjia.utils.UtePermissionsUtils;

import java.util.ArrayList;
import java.util.Arrays;

import rx.functions.Action1;

public class FragmentSmartPlay extends Fragment implements View.OnClickListener {
    /**
     * Set to the host activity in onCreateView and used by every later call that needs a Context,
     * so those calls only work once the view has been created.
     */
    Context mContext;
    private static FragmentSmartPlay instance;
    private Button btn_bind_status;
    private ImageView iv_ble_electricity;
    private TextView tv_device_name, tv_ble_version, tv_ble_mac;
    private RelativeLayout rl_bind_device;

    private TextView tvLoopModel, tvTimingModel;
    private SPUtil mSPUtil;
    private View view;

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static FragmentSmartPlay getInstance() {
        if (instance == null) {
            instance = new FragmentSmartPlay();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_smartplay, container, false);
        mContext = getActivity();
        mSPUtil = SPUtil.getInstance();
        mfindViewById(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both refreshes reread persisted SPUtil state each time the fragment comes back to the
        // foreground, so a bind made on the search screen shows up here.
        updateConnectStatus();
        updateBattery();
    }

    /**
     * Finds the views that the refresh methods write to, and registers this fragment as click
     * listener for the bind row, the unbind button and the three test entries handled in onClick.
     */
    private void mfindViewById(View view) {
        rl_bind_device = view.findViewById(R.id.rl_bind_device);
        rl_bind_device.setOnClickListener(this);
        tv_device_name = view.findViewById(R.id.tv_device_name);
        btn_bind_status = view.findViewById(R.id.btn_bind_status);
        btn_bind_status.setOnClickListener(this);
        iv_ble_electricity = view.findViewById(R.id.iv_ble_electricity);
        tv_ble_version = view.findViewById(R.id.tv_ble_version);
        tv_ble_mac = view.findViewById(R.id.tv_ble_mac);

        tvLoopModel = view.findViewById(R.id.loop_model);
        tvTimingModel = view.findViewById(R.id.timing_model);

        view.findViewById(R.id.test_loop).setOnClickListener(this);
        view.findViewById(R.id.test_timing).setOnClickListener(this);
        view.findViewById(R.id.test_current).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Connection state is read once per click; each of the three test entries needs it and
        // shows dialog type 1 when it is false.
        boolean isBleOnline = SPUtil.getInstance().getBleConnectStatus();
        switch (v.getId()) {
            case R.id.rl_bind_device:
                if (SPUtil.getInstance().getBindDeviceStatus() == 0) {//没绑定的时候跳转到搜索的页面
                    if (getActivity() != null) {
                        // Without foreground location permission the search screen is not opened;
                        // dialog type 11 explains why and asks for the permission on confirm.
                        if (UtePermissionsUtils.getInstance().checkPermissionLocationForeground(getActivity())) {
                            startActivity(new Intent(mContext, SearchDeviceActivity.class));
                        } else {
                            showNormalDialog(getResources().getString(R.string.permission_location_for_bind), 11);
                        }
                    }
                } else {
                    // When already bound, tapping the row only broadcasts a scan request to any
                    // receiver registered for this action.
                    mContext.sendBroadcast(new Intent("ble_scan_action_wanjia"));
                }
                break;
            case R.id.btn_bind_status:
                // Unbinding needs confirmation; type 6 makes the dialog's confirm button start the
                // unbind sequence.
                showNormalDialog(getResources().getString(R.string.unbundled_tip), 6);
                break;
            case R.id.test_loop:
                if (isBleOnline) {
                    startActivity(new Intent(mContext, BpTestDescriptionActivity.class));
                } else {
                    showAlphaDismissDialog(1);
                }
                break;
            case R.id.test_timing:
                if (isBleOnline) {
                    Intent intent = new Intent(mContext, BpTestDescriptionActivity.class);
                    // The same description screen is opened by the loop entry above, and this
                    // extra is the only difference between the two.
                    intent.putExtra("IS_TIMING", true);
                    startActivity(intent);
                } else {
                    showAlphaDismissDialog(1);
                }
                break;
            case R.id.test_current:
                if (isBleOnline) {
                    startActivity(new Intent(mContext, BpCustomDetailsActivity.class));
                } else {
                    showAlphaDismissDialog(1);
                }
                break;
        }
    }


    /**
     * Shows an auto-closing dialog whose content depends on type: 1 not connected or connecting, 2
     * network_disable, 3 syncing_in_background, 5 check icon only with a 500 ms animation, 7
     * unbind success with check icon, 8 bp_detecting with cross icon. Other values set no message
     * or image.
     */
    private void showAlphaDismissDialog(int type) {
        CustomAutoQuitDialog.Builder customBuilder = new CustomAutoQuitDialog.Builder(mContext);
        if (type == 5) {
            customBuilder.setAnimDuration(500);
        }
        customBuilder.create().show();
        switch (type) {
            case 1:
                // While GlobalVariable.CONNECTION_STATUS equals STATE_CONNECTING, the message says
                // a connection is in progress instead of not connected.
                customBuilder.setMessage(GlobalVariable.CONNECTION_STATUS == BluetoothProfile.STATE_CONNECTING ?
                        getResources().getString(R.string.YC_Dolen_connecting) : getResources().getString(R.string.have_not_connect_ble));
                break;
            case 2:
                customBuilder.setMessage(getResources().getString(R.string.network_disable));
                break;
            case 3:
                customBuilder.setMessage(getResources().getString(R.string.syncing_in_background));
                break;
            case 5:
                customBuilder.setMessageVisible(false);
                customBuilder.setImageRes(R.drawable.icon_gou);
                break;
            case 7:
                customBuilder.setMessage(getResources().getString(R.string.unbundled_success));
                customBuilder.setImageRes(R.drawable.icon_gou);
                break;
            case 8:
                customBuilder.setMessage(getResources().getString(R.string.bp_detecting));
                customBuilder.setImageRes(R.drawable.icon_cha);
                break;
        }
    }


    /**
     * Switches off the device's test mode before unbinding, but only when a mode is stored (a
     * value other than -1). It resets GlobalVariable.TIMING_TEST_TIME and sends syncBpProtocol(0).
     * After 500 ms, DELAY_SEND sends the alarm commands and stores mode -1. If the mode is already
     * -1, nothing is sent.
     */
    private void closeBpTestModel() {
        ArrayList<String> times = new ArrayList<>();
        if (SPUtil.getInstance().getBpTestModel() != -1) {
            // Splitting yields the four entries 08:00, 12:00, 16:00 and 20:00, which become the
            // timing list sent with the protocol command.
            String str = "08:00,12:00,16:00,20:00";
            String[] timeArray = str.split(",");
            if (timeArray != null && timeArray.length > 0) {
                times.addAll(Arrays.asList(timeArray));
            }
            if (!times.isEmpty()) {
                GlobalVariable.TIMING_TEST_TIME = times;
                WriteCommandToBLE.getInstance(mContext).syncBpProtocol(0);
                // Delaying DELAY_SEND by 500 ms puts the alarm writes after the protocol write;
                // the caller's unbind request follows at 1500 ms.
                mHandler.sendEmptyMessageDelayed(DELAY_SEND, 500);
            }
        }
    }


    /**
     * Shows the test-mode label and battery icon while connected, and hides the battery icon
     * otherwise. The null check skips the work when the views have not been found yet.
     */
    public void updateBattery() {
        if (iv_ble_electricity != null) {
            boolean isBleOnline = SPUtil.getInstance().getBleConnectStatus();
            if (isBleOnline) {//如果手机已经连接
                int bpTestModel = SPUtil.getInstance().getBpTestModel();
                // Mode -1 hides both labels, 0 shows only the timing label and 1 only the loop
                // label. Any other value leaves both as they were.
                if (-1 == bpTestModel) {
                    tvTimingModel.setVisibility(View.GONE);
                    tvLoopModel.setVisibility(View.GONE);
                } else if (bpTestModel == 0) {
                    tvTimingModel.setVisibility(View.VISIBLE);
                    tvLoopModel.setVisibility(View.GONE);
                } else if (1 == bpTestModel) {
                    tvTimingModel.setVisibility(View.GONE);
                    tvLoopModel.setVisibility(View.VISIBLE);
                }

                iv_ble_electricity.setVisibility(View.VISIBLE);
                int battery = SPUtil.getInstance().getBleCustomBloodBbattery();
                LogUtils.d("battery =" + battery);
                // Only levels 1 to 6 have an icon; any other stored value, such as 0, leaves the
                // previous image on the now visible view.
                switch (battery) {
                    case 1:
                        iv_ble_electricity.setImageResource(R.drawable.custom_blood_battery_1);
                        break;
                    case 2:
                        iv_ble_electricity.setImageResource(R.drawable.custom_blood_battery_2);
                        break;
                    case 3:
                        iv_ble_electricity.setImageResource(R.drawable.custom_blood_battery_3);
                        break;
                    case 4:
                        iv_ble_electricity.setImageResource(R.drawable.custom_blood_battery_4);
                        break;
                    case 5:
                        iv_ble_electricity.setImageResource(R.drawable.custom_blood_battery_5);
                        break;
                    case 6:
                        iv_ble_electricity.setImageResource(R.drawable.custom_blood_battery_6);
                        break;
                }
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout stays the
                // same when connection changes.
                iv_ble_electricity.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Fills the device card from persisted bind state. isAdded guards the getResources calls,
     * which need an attached fragment, and the null check skips calls made before the views exist.
     */
    public void updateConnectStatus() {
        if (tv_device_name != null && isAdded()) {
            if (SPUtil.getInstance().getBindDeviceStatus() == 1) {//如果手机已经绑定设备
                btn_bind_status.setVisibility(View.VISIBLE);
                rl_bind_device.setVisibility(View.GONE);
                boolean online = SPUtil.getInstance().getBleConnectStatus();//读取手机连接的状态
                String lastConnAddress = SPUtil.getInstance().getLastConnectDeviceAddress();//最后连接设备的MAC地址
                tv_ble_mac.setText(lastConnAddress);//设置绑定的MAC地址

                tv_ble_version.setText(SPUtil.getInstance().getImgLocalVersion());// 设备固件Ble版本
                boolean isConnected = GattDeviveConnection.isConnect(mContext);// 判断手机是否已经连接了设备
                // The stored flag and the live GATT connection check must both be true. Then the
                // name is resolved and bindDevice is called with type 1 on every refresh; its
                // callback does nothing for that type.
                if (online && isConnected) {// 如果手机已经连接了设备/服务绑定上了
                    String connDeviceName = getConnectDeviceName(lastConnAddress);
                    tv_device_name.setText(connDeviceName);
                    bindDevice(lastConnAddress, 1);
                } else {// 没有连接上状态
                    // Not connected: the label tells Bluetooth switched off apart from a plain
                    // disconnect, and falls back to disconnect when no service or adapter is
                    // available.
                    BLEServiceOperate mServiceOperate = BLEServiceOperate.getInstance(mContext);
                    if (mServiceOperate != null && mServiceOperate.getBluetoothAdapter() != null) {
                        if (!mServiceOperate.getBluetoothAdapter().isEnabled()) {//判断蓝牙是否打开
                            tv_device_name.setText(mContext.getResources().getString(R.string.bluetooth_not_open));
                        } else {
                            tv_device_name.setText(mContext.getResources().getString(R.string.disconnect));
                        }
                    } else {
                        tv_device_name.setText(mContext.getResources().getString(R.string.disconnect));
                    }
                }
            } else {//没有绑定设备
                // Unbound: the bind row replaces the unbind button, and MAC and version both show
                // the gang_gang string.
                btn_bind_status.setVisibility(View.GONE);
                rl_bind_device.setVisibility(View.VISIBLE);
                tv_device_name.setText(mContext.getResources().getString(R.string.unbind));
                tv_ble_mac.setText(getResources().getString(R.string.gang_gang));
                tv_ble_version.setText(getResources().getString(R.string.gang_gang));
            }
        }
    }

    /**
     * Posts the device MAC with colons stripped (AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF), the
     * member id and the type to the bind endpoint as JSON. Type 1 reports a binding and its result
     * is ignored. Type 0 is the unbind request.
     */
    private void bindDevice(String address, int type) {
        OkHttp okHttp = OkHttp.post(OkHttp.bindURL);
        okHttp.add("macAddress", address.replace(":", ""));
        okHttp.add("memId", SPUtil.getInstance().getMemberId());
        okHttp.add("type", type);
        okHttp.buildByJson(new HttpCallBack<Object>() {
            @Override
            public void success(Object obj) {
                if (type == 0) {
                    SPUtil.getInstance().setBindDeviceStatus(0);
                    mSPUtil.setBleConnectStatus(false);
                    BLEServiceOperate.getInstance(mContext).disConnect();//这里调用断开连接设备的方法
                    BLEServiceOperate.getInstance(mContext).getBleService().resetBluetoothGatt();//这里才是真正断开连接设备的方法
                    // Notifies any receivers registered for these actions. Pending command
                    // timeouts and queued sync commands are then dropped, so nothing more is sent
                    // to the removed device.
                    mContext.sendBroadcast(new Intent("action_gatt_connect_failure_wanjia"));
                    mContext.sendBroadcast(new Intent("action_unbind_device_wanjia"));
                    CommandTimeOut.getInstance().cancelCommandTimeOut();
                    SyncParameterUtils.getInstance(mContext).removeCommandAll();
                    // The final UI refresh runs 500 ms later through UNBIND_DEVICE.
                    mHandler.sendEmptyMessageDelayed(UNBIND_DEVICE, 500);
                }
            }

            @Override
            public void error(String msg) {
                // Same teardown as on success, so the device is unbound locally whether the server
                // request succeeds or fails.
                if (type == 0) {
                    SPUtil.getInstance().setBindDeviceStatus(0);
                    mSPUtil.setBleConnectStatus(false);
                    BLEServiceOperate.getInstance(mContext).disConnect();//这里调用断开连接设备的方法
                    BLEServiceOperate.getInstance(mContext).getBleService().resetBluetoothGatt();//这里才是真正断开连接设备的方法
                    mContext.sendBroadcast(new Intent("action_gatt_connect_failure_wanjia"));
                    mContext.sendBroadcast(new Intent("action_unbind_device_wanjia"));
                    CommandTimeOut.getInstance().cancelCommandTimeOut();
                    SyncParameterUtils.getInstance(mContext).removeCommandAll();
                    mHandler.sendEmptyMessageDelayed(UNBIND_DEVICE, 500);
                }
            }
        });
    }


    /**
     * Handler message codes; the unbind-request message uses the literal 108 in both
     * showNormalDialog and mHandler.
     */
    private final int UNBIND_DEVICE = 107, DELAY_SEND = 123;

    /**
     * Confirm and cancel dialog, where type picks what confirm does: 6 starts unbinding, 11
     * requests foreground location permission and opens the search screen when it is granted. Both
     * buttons dismiss the dialog.
     */
    private void showNormalDialog(String msg, final int type) {
        NoTitleDoubleDialog.Builder customBuilder = new NoTitleDoubleDialog.Builder(mContext);
        customBuilder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            switch (type) {
                case 6:
                    // When connected, the test mode is switched off first and the unbind request
                    // waits 1500 ms, after the 500 ms alarm step. When offline, the request is
                    // posted at once and no device commands are sent.
                    if (SPUtil.getInstance().getBleConnectStatus()) {
                        closeBpTestModel();
                        mHandler.sendEmptyMessageDelayed(108, 1500);
                    } else {
                        mHandler.sendEmptyMessage(108);
                    }
                    break;
                case 11:
                    if (getActivity() != null) {
                        String[] permissionArray = UtePermissionsUtils.getInstance().locationPermissionsForeground();
                        // requestEach reports each permission separately; a granted one opens the
                        // search screen and a denied one does nothing here.
                        new RxPermissions(getActivity())
                                .requestEach(permissionArray)
                                .subscribe(new Action1<Permission>() {
                                    @Override
                                    public void call(Permission permission) {
                                        if (permission.granted) {//同意
                                            mContext.startActivity(new Intent(mContext, SearchDeviceActivity.class));
                                        }
                                    }
                                });
                    }
                    break;
            }
            dialog.dismiss();
        });
        customBuilder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
        });


        customBuilder.create().show();
        customBuilder.setMessage(msg);
    }


    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * delayed unbind steps run there and can update views.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UNBIND_DEVICE:
                    // Replaces the stored last-connected address with a fixed value before the
                    // refresh below reads it.
                    SPUtil.getInstance().setLastConnectDeviceAddress("00:00:00:00:00:00");
                    showAlphaDismissDialog(7);
                    updateConnectStatus();
                    updateBattery();
                    break;
                case 108:
                    // The address is read when the message runs, so the request names the device
                    // still recorded as last connected.
                    String address = SPUtil.getInstance().getLastConnectDeviceAddress();
                    bindDevice(address, 0);
                    break;
                case DELAY_SEND:
                    // Two alarm writes that differ only in the second flag. The mode labels are
                    // then hidden and mode -1 is stored, which updateBattery treats as no mode.
                    WriteCommandToBLE.getInstance(mContext).syncBpAlarm(6, false, true);
                    WriteCommandToBLE.getInstance(mContext).syncBpAlarm(6, true, true);
                    tvTimingModel.setVisibility(View.GONE);
                    tvLoopModel.setVisibility(View.GONE);
                    SPUtil.getInstance().setBpTestModel(-1);
                    break;
            }
        }
    };

    /**
     * Resolves the label for the connected device, defaulting to the app name. With a GATT
     * connection, the custom-name flag is checked for the GATT device's address; without one, for
     * the given address. A custom name is read from SPUtil, unless the device's own name equals
     * its MAC, in which case that name is shown.
     */
    public String getConnectDeviceName(String address) {
        String name = getResources().getString(R.string.app_name);
        BluetoothGatt mBluetoothGatt = null;
        if (BLEServiceOperate.getInstance(mContext).getBleService() != null) {
            mBluetoothGatt = BLEServiceOperate.getInstance(mContext).getBleService().mBluetoothGatt;
        }
        boolean isCustomName =
                (mBluetoothGatt != null) && (SPUtil.getInstance().getCustomDeviceNameStatus(mBluetoothGatt.getDevice().getAddress()));
        if (isCustomName) {
            if (mBluetoothGatt != null) {
                // Example: a device named AA:BB:CC:DD:EE:FF with that same address shows
                // AA:BB:CC:DD:EE:FF; a null or different name uses the stored custom name.
                if (mBluetoothGatt.getDevice().getName() != null && mBluetoothGatt.getDevice().getName().equals(mBluetoothGatt.getDevice().getAddress())) {
                    name = mBluetoothGatt.getDevice().getName();
                } else {
                    name = SPUtil.getInstance().getConnectDeviceName(name);
                }
            }
        } else {
            boolean isCustomDeviceName = SPUtil.getInstance().getCustomDeviceNameStatus(address);
            if (isCustomDeviceName) {
                name = SPUtil.getInstance().getConnectDeviceName(name);
            }
        }
        return name;
    }
}
