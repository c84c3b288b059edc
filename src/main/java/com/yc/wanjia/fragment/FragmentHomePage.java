/*
 * Shows the home screen: today's step totals and the latest blood pressure reading, both read from
 * the local database, and uploads stored readings to a server. onCreateView registers iCallback on
 * the Bluetooth service, retrying once after two seconds if the service is not ready yet, then
 * binds views and sets the greeting. The callback receives sync statuses, cancels the command
 * timeout and advances the SyncParameterUtils command queue through writeNextCommandMethod, then
 * posts codes to mHandler. The handler refreshes the UI from UTESQLOperate queries and calls
 * upload, which posts all stored pressure records plus today's step totals as JSON.
 * GlobalVariable.SYNC_CLICK_ENABLE and isSecondList together decide when a sync round counts as
 * finished.
 */
package com.yc.wanjia.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.yc.wanjia.BpCustomDetailsActivity;
import com.yc.wanjia.MyApplication;
import com.yc.wanjia.R;
import com.yc.wanjia.StepDetailsActivity;
import com.yc.wanjia.UserAgreementActivity;
import com.yc.wanjia.ble.BLEServiceOperate;
import com.yc.wanjia.ble.BluetoothLeService;
import com.yc.wanjia.ble.SearchDeviceActivity;
import com.yc.wanjia.bpprotocol.BpCustomChartView;
import com.yc.wanjia.bpprotocol.UteDeviceType;
import com.yc.wanjia.customview.VpSwipeRefreshLayout;
import com.yc.wanjia.dialog.NoTitleDoubleDialog;
import com.yc.wanjia.info.BPVOneDayInfo;
import com.yc.wanjia.info.StepInfo;
import com.yc.wanjia.listener.ICallback;
import com.yc.wanjia.sql.UTESQLOperate;
import com.yc.wanjia.timeout.CommandTimeOut;
import com.yc.wanjia.utils.CalendarUtil;
import com.yc.wanjia.utils.DistanceUtils;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.HttpCallBack;
import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.utils.SyncParameterUtils;
import com.yc.wanjia.utils.UtePermissionsUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentHomePage extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BpCustomChartView.OnClickBpJumpLisenter {
    protected static final String TAG = "FragmentHomePage";
    private VpSwipeRefreshLayout swipeRefreshLayout;
    private CommandTimeOut mCommandTimeOut;
    /**
     * Handler message codes. These and the UPDATA_* and OFFLINE_* codes below must all be
     * distinct, because handleMessage switches on msg.what and a shared value would run the wrong
     * branch.
     */
    private final int DISCONNECT_MSG = 18;
    private final int CONNECTED_MSG = 19;
    private final int SYNC_SUCCESS_MSG = 23;
    private final int SYNC_STEPS_SUCCESS_MSG = 52;
    private final int SYNC_TIMEOUT_MSG = 24;
    private Context mContext;
    private TextView tv_steps_item;
    private TextView tv_distance;
    private TextView tv_distance_unit;
    private TextView tv_calories;
    private TextView tv_heart_rate;
    private RelativeLayout rl_bind_device;
    private RelativeLayout rl_step_data;
    private RelativeLayout rl_bp_data;

    private BLEServiceOperate mBLEServiceOperate;
    private BluetoothLeService mBluetoothLeService;
    /**
     * Shared page object returned by getInstance. It is created on the first call and kept in a
     * static field for later calls.
     */
    private static FragmentHomePage instance;
    private final int UPDATA_ONRESUME_MSG = 28;
    private final int UPDATA_REAL_BLOOD_PRESSURE_MSG = 29;
    private final int OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG = 30;
    private BpCustomChartView mBpChartView;
    private TextView tv_bp_high_pressure;
    private TextView tv_bp_low_pressure;
    private TextView tv_date_time;
    private TextView bp_custom_good_morning;
    private TextView tv_measure_now;
    /**
     * Latest real-time reading. iCallback writes these fields and mHandler reads them when it
     * handles UPDATA_REAL_BLOOD_PRESSURE_MSG.
     */
    private int high_pressure;
    private int low_pressure;
    private int bpTime;
    private int heartRate;
    private final int OFFLINE_STEP_SYNC_OK_MSG = 44;
    private TextView tvDayReport;
    private TextView tvWeekReport;
    private TextView tvMonthReport;
    private TextView tvYearReport;
    /**
     * Read once in onCreateView and embedded in the report page addresses built in onClick. A
     * later change in SPUtil is not seen here until the view is created again.
     */
    String memId;
    String token;
    String mac;
    String phone;

    /**
     * Returns the same fragment object on every call after the first.
     */
    public static FragmentHomePage getInstance() {
        if (instance == null) {
            instance = new FragmentHomePage();
        }
        return instance;
    }

    /**
     * Order matters here. initonRefresh runs before mfindViewById, so the scroll listener already
     * finds swipeRefreshLayout set. updateTimeOfDay runs after mfindViewById, because it writes to
     * bp_custom_good_morning, which mfindViewById looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homepage_0, container, false);
        mContext = getActivity();
        mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);
        mBluetoothLeService = mBLEServiceOperate.getBleService();
        Log.i(TAG, "BLEServiceOperate=" + mBLEServiceOperate + ",mBluetoothLeService=" + mBluetoothLeService);
        memId = SPUtil.getInstance().getMemberId();
        // Colons are stripped from the stored device address, in the same form upload sends as
        // macAddress.
        mac = SPUtil.getInstance().getLastConnectDeviceAddress().replace(":", "");
        token = SPUtil.getInstance().getMemberToken();
        phone = SPUtil.getInstance().getPersonTelephone();
        //手环信息的回调
        if (mBluetoothLeService != null) {
            mBluetoothLeService.setICallback(iCallback);
        } else {
            // Makes only one retry, after 2000 ms. If the service is still null then, the callback
            // stays unregistered and sync statuses never reach this page.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //再获取一次
                    mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);
                    mBluetoothLeService = mBLEServiceOperate.getBleService();
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.setICallback(iCallback);
                    }
                }
            }, 2000);
        }

        mCommandTimeOut = CommandTimeOut.getInstance();
        initonRefresh(view);
        mfindViewById(view);
        //根据时间显示不同的问候
        updateTimeOfDay();
        //没有位置权限时 提示请求位置权限
        if (getActivity() != null && !UtePermissionsUtils.getInstance().checkPermissionLocationForeground(getActivity())) {
            String text = getResources().getString(R.string.permission_location_for_bind);
            showNormalDialog(text, 11);
        }
        return view;
    }

    /**
     * Looks up every view the page updates and routes the clickable rows and report links to
     * onClick.
     */
    private void mfindViewById(View view) {
        solveSlipConflict(view);
        rl_bind_device = view.findViewById(R.id.rl_bind_device);
        rl_bind_device.setOnClickListener(this);

        rl_step_data = view.findViewById(R.id.rl_step_data);
        rl_step_data.setOnClickListener(this);
        rl_bp_data = view.findViewById(R.id.rl_bp_data);
        rl_bp_data.setOnClickListener(this);

        tv_steps_item = view.findViewById(R.id.tv_steps_item);
        tv_distance = view.findViewById(R.id.tv_distance);
        tv_distance_unit = view.findViewById(R.id.tv_distance_unit);
        tv_calories = view.findViewById(R.id.tv_calories);
        tv_bp_high_pressure = view.findViewById(R.id.tv_bp_high_pressure);
        tv_bp_low_pressure = view.findViewById(R.id.tv_bp_low_pressure);
        tv_heart_rate = view.findViewById(R.id.tv_heart_rate);
        tv_date_time = view.findViewById(R.id.tv_date_time);
        mBpChartView = view.findViewById(R.id.mBpChartView);
        bp_custom_good_morning = view.findViewById(R.id.bp_custom_good_morning);
        tv_measure_now = view.findViewById(R.id.tv_measure_now);
        tvDayReport = view.findViewById(R.id.tv_day_report); //血压日报
        tvDayReport.setOnClickListener(this);
        tvWeekReport = view.findViewById(R.id.tv_week_report); //血压周报
        tvWeekReport.setOnClickListener(this);
        tvMonthReport = view.findViewById(R.id.tv_month_report); //血压月报
        tvMonthReport.setOnClickListener(this);
        tvYearReport = view.findViewById(R.id.tv_year_report);  //血压年报
        tvYearReport.setOnClickListener(this);

    }

    //解决滑动冲突
    private void solveSlipConflict(View view) {
        final NestedScrollView mNestedScrollView = view.findViewById(R.id.mNestedScrollView);
        if (mNestedScrollView != null) {
            mNestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (swipeRefreshLayout != null) {
                        boolean enable = false;
                        if (mNestedScrollView != null && mNestedScrollView.getScrollY() == 0) {
                            enable = true;
                        } else {
                            enable = false;
                        }
                        if (enable) {
                            if (!swipeRefreshLayout.isEnabled()) {
                                swipeRefreshLayout.setEnabled(enable);
                                Log.d("onOffsetChanged", "下拉刷新 ---5");
                            }
                        } else {
                            if (swipeRefreshLayout.isEnabled()) {
                                swipeRefreshLayout.setEnabled(enable);
                                Log.d("onOffsetChanged", "下拉刷新 ---6");
                            }
                        }
                    } else {
                        Log.d("onOffsetChanged", "下拉刷新 ---7：" + String.valueOf(swipeRefreshLayout));
                    }

                }
            });
        }

    }

    //初始化下拉属性
    private void initonRefresh(View view) {
        // 下拉刷新
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // 设置下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        boolean ble_connecte = SPUtil.getInstance().getBleConnectStatus();
        Log.d(TAG, "下拉刷新 ble_connecte =" + ble_connecte + ",GlobalVariable.SYNC_CLICK_ENABLE =" + GlobalVariable.SYNC_CLICK_ENABLE);
        if (!isOpenBluetooth()) {
            return;
        }
        if (ble_connecte) {
            GlobalVariable.IS_SYNC_FROM_REFRESH = true;
            // When no sync is running, any pending timeout is cancelled and isSecondList is
            // re-armed so this round can report completion once. syncCommandIndex then starts the
            // command queue, and data is uploaded right away if the app is in the foreground.
            if (GlobalVariable.SYNC_CLICK_ENABLE) {
                mCommandTimeOut.cancelCommandTimeOut();
                isSecondList = true;
                SyncParameterUtils.getInstance(mContext).syncCommandIndex();
                if (!GlobalVariable.IS_APP_RUNNING_BACKGROUND) {
                    Log.d("----->tag", "下拉同步");
                    upload();//立即请求后台
                }
            } else {
                // While a sync is already running, these three command indices are added to the
                // existing queue instead of starting a new round.
                SyncParameterUtils.getInstance(mContext).addCommandIndex(110);
                SyncParameterUtils.getInstance(mContext).addCommandIndex(109);
                SyncParameterUtils.getInstance(mContext).addCommandIndex(108);
            }
            SPUtil.getInstance().getLastConnectDeviceAddress();
        } else {
            String toast;
            // The toast reason is picked in order: not bound, then still connecting, then simply
            // not connected.
            if (SPUtil.getInstance().getBindDeviceStatus() == 0) {
                toast = getStringResources(R.string.unbind);
            } else if (GlobalVariable.CONNECTION_STATUS == BluetoothProfile.STATE_CONNECTING) {
                toast = getStringResources(R.string.YC_Dolen_connecting);
            } else {
                toast = getStringResources(R.string.have_not_connect_ble);
            }
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets SYNC_SUCCESS_MSG be sent only once per sync round. writeNextCommandMethod clears it,
     * and onRefresh sets it again, as does status 6 on blood-pressure devices.
     */
    private boolean isSecondList = true;
    /**
     * Receives sync statuses from the Bluetooth service. Statuses that end a sync step cancel the
     * command timeout before sending the next command, so a timeout left from the finished step
     * cannot fire. Statuses 5 and 7 mark a sync as running.
     */
    public ICallback iCallback = new ICallback() {
        @Override
        public void OnResult(boolean result, int status) {
            //同步状态回调
            SyncParameterUtils.LogI("homepage result = " + result + ",status = " + status);
            Log.e("TAG", "homepage result = " + result + ",status = " + status);
            switch (status) {
                case 3:
                    break;
                case 8: //血压离线数据同步完成
                    mCommandTimeOut.cancelCommandTimeOut();
                    writeNextCommandMethod(false);
                    mHandler.sendEmptyMessage(OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG);

                    break;
                case 7:
                    GlobalVariable.SYNC_CLICK_ENABLE = false;
                    break;
                case 5:
                    GlobalVariable.SYNC_CLICK_ENABLE = false;
                    GlobalVariable.SYNC_STEPS_SUCCESS = false;
                    break;

                case 6://计步同步完成的逻辑
                    mCommandTimeOut.cancelCommandTimeOut();
                    // On blood-pressure devices, isSecondList is re-armed after the step sync, so
                    // the later pressure sync can still report that everything is finished.
                    if (SPUtil.getInstance().getDeviceType() == UteDeviceType.BLOOD_PRESSURE) {
                        isSecondList = true;
                    }
                    // The true argument makes writeNextCommandMethod also post
                    // SYNC_STEPS_SUCCESS_MSG. It can also mark the sync idle when the queue is
                    // empty.
                    writeNextCommandMethod(true);
                    mHandler.sendEmptyMessage(OFFLINE_STEP_SYNC_OK_MSG);
                    break;
                case 4:
                    mCommandTimeOut.cancelCommandTimeOut();
                    // Advances the queue without the empty-queue check, so this status never
                    // triggers the completion message.
                    SyncParameterUtils.getInstance(mContext).writeNextCommand();
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    mCommandTimeOut.cancelCommandTimeOut();
                    writeNextCommandMethod(false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onBloodPressureChange(int status, BPVOneDayInfo info) {
            //血压数据实时变化的回调
            Log.i(TAG, "主界面 onBloodPressureChange status =" + status + ",info =" + info);
            if (info != null) {
                high_pressure = info.getBPV_H();
                low_pressure = info.getBPV_L();
                heartRate = info.getHeartRate();
                bpTime = info.getBPV_time();
            } else {
                high_pressure = 0;
                low_pressure = 0;
                heartRate = 0;
            }
            Message message = new Message();
            message.what = UPDATA_REAL_BLOOD_PRESSURE_MSG;
            // The handler reads arg1. Status 4 makes it reload from the database and upload. Any
            // other status goes to the range check on the copied values.
            message.arg1 = status;
            mHandler.sendMessage(message);
        }
    };
    /**
     * Request code for the system enable-Bluetooth screen; onActivityResult matches on it.
     */
    private final int ENABLE_BT = 1;
    /**
     * Cached values, written by updateStep, updateBp and updateRealBp.
     */
    int steps;
    BigDecimal distance;
    BigDecimal calorie;
    BigDecimal duration;
    int heartCount;
    int bloodH;
    int bloodL;
    String recordTime;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bind_device:
                //用户没有信息绑定设备
                if (SPUtil.getInstance().getBindDeviceStatus() == 0) {
                    if (getActivity() != null) {
                        if (UtePermissionsUtils.getInstance().checkPermissionLocationForeground(getActivity())) {
                            startActivity(new Intent(mContext, SearchDeviceActivity.class));
                        } else {
                            String text = getResources().getString(R.string.permission_location_for_bind);
                            showNormalDialog(text, 11);
                        }
                    }
                } else {
                    mContext.sendBroadcast(new Intent("ble_scan_action_wanjia"));
                }
                break;
            case R.id.rl_step_data:
                mContext.startActivity(new Intent(mContext, StepDetailsActivity.class));
                break;
            case R.id.rl_bp_data:
                mContext.startActivity(new Intent(mContext, BpCustomDetailsActivity.class));
                break;
            case R.id.tv_day_report:
                String daily = "https://reports.example/webpage/h5/#/pages/index/daily?token=" + token + "&phone=" + phone + "&memId=" + memId;
                Intent intent = new Intent(mContext, UserAgreementActivity.class);
                intent.putExtra("is_agreement", false);
                intent.putExtra("url", daily);
                intent.putExtra("title", "血压健康日报");
                mContext.startActivity(intent);
                break;
            case R.id.tv_week_report:
                String weekly = "https://reports.example/webpage/h5/#/pages/index/weekly?token=" + token + "&phone=" + phone + "&memId=" + memId;
                Intent weeklyIntent = new Intent(mContext, UserAgreementActivity.class);
                weeklyIntent.putExtra("is_agreement", false);
                weeklyIntent.putExtra("url", weekly);
                weeklyIntent.putExtra("title", "血压健康周报");
                mContext.startActivity(weeklyIntent);
                break;
            case R.id.tv_month_report:
                String monthly = "https://reports.example/webpage/h5/#/pages/index/monthlyReport?token=" + token + "&phone=" + phone + "&memId=" + memId;
                Intent monthlyIntent = new Intent(mContext, UserAgreementActivity.class);
                monthlyIntent.putExtra("is_agreement", false);
                monthlyIntent.putExtra("url", monthly);
                monthlyIntent.putExtra("title", "血压健康月报");
                mContext.startActivity(monthlyIntent);
                break;
            case R.id.tv_year_report:
                String annualReport = "https://reports.example/webpage/h5/#/pages/index/annualReport?token=" + token + "&phone=" + phone + "&memId=" + memId;
                Intent annualIntent = new Intent(mContext, UserAgreementActivity.class);
                annualIntent.putExtra("is_agreement", false);
                annualIntent.putExtra("url", annualReport);
                annualIntent.putExtra("title", "血压健康年报");
                mContext.startActivity(annualIntent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //当app再次进入到前台，主动更新数据
        mHandler.sendEmptyMessage(UPDATA_ONRESUME_MSG);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service outlives this page: it lets go of the callback, and the retry is dropped.
        mHandler.removeCallbacksAndMessages(null);
        if (mBluetoothLeService != null) {
            mBluetoothLeService.setICallback(null);
        }
    }

    /**
     * Created with no Looper, so it uses the Looper of the thread that built the fragment. All UI
     * updates go through this handler. The disconnect and connect codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISCONNECT_MSG:
                    break;
                case CONNECTED_MSG:
                    break;
                case SYNC_SUCCESS_MSG:
                    // Puts the sync back into the idle state, so the next pull-to-refresh starts a
                    // new round instead of adding commands to the queue.
                    GlobalVariable.SYNC_CLICK_ENABLE = true;
                    GlobalVariable.SYNC_STEPS_SUCCESS = true;
                    if (!GlobalVariable.IS_APP_RUNNING_BACKGROUND) {
                        Log.d("----->tag", "1");
                        upload();//立即请求后台
                        Toast.makeText(mContext, getResources().getString(R.string.sync_finish), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SYNC_STEPS_SUCCESS_MSG:
                    updateStep();
                    break;
                case UPDATA_ONRESUME_MSG:
                    updateBindStatus();

                    updateStep();
                    updateBp(false);
                    break;
                case OFFLINE_STEP_SYNC_OK_MSG:
                    updateStep();
                    break;
                case OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG:
                    updateBp(true);
                    break;
                case UPDATA_REAL_BLOOD_PRESSURE_MSG:
                    // Status 4 reloads the latest stored reading instead of trusting the copied
                    // fields.
                    if (msg.arg1 == 4) {
                        Log.d("----->tag", "2");
                        upload();
                        updateBp(false);
                    } else {
                        //需要判断是否在合理范围内 否则就使用原同步的数据
                        if (high_pressure >= 70 && low_pressure >= 40) {//合理范围
                            updateRealBp(high_pressure, low_pressure, heartRate, bpTime);
                            Log.d("----->tag", "3");
                            upload();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Looks up the string through mContext, the activity stored in onCreateView.
     */
    private String getStringResources(int rid) {
        return mContext.getResources().getString(rid);
    }

    /**
     * 判断设备蓝牙是否可用
     * 若不可用
     * 先请求用户打开蓝牙
     */
    private boolean isOpenBluetooth() {
        BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                if (!GlobalVariable.IS_APP_RUNNING_BACKGROUND) {
                    //没有打开就直接请求打开
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, ENABLE_BT);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("MainActivity", "FragmentHomePage--onActivityResult,requestCode=" + requestCode + ",resultCode=" + resultCode);
        if (requestCode == ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
            } else {
                getActivity().finish();
            }
        }
    }


    /**
     * 获取同步命令
     */
    private void writeNextCommandMethod(boolean syncSteps) {
        SyncParameterUtils.getInstance(mContext).writeNextCommand();
        List<Integer> commandIndex = SyncParameterUtils.getInstance(mContext).getCommandIndex();
        if (syncSteps) {//同步计步
            Message message = new Message();
            message.what = SYNC_STEPS_SUCCESS_MSG;
            message.obj = false;
            mHandler.sendMessage(message);
            SyncParameterUtils.LogI("计步数据同步完成了");
            //同步计步的时候 如果所有数据都同步完成了 那么也显示完成图标(如果不点击同步)
            if (!GlobalVariable.SYNC_CLICK_ENABLE) {
                if (commandIndex != null && commandIndex.size() == 0) {
                    GlobalVariable.SYNC_CLICK_ENABLE = true;
                }
            }
        } else {
            // All four conditions must hold. Clearing isSecondList first means repeated
            // empty-queue callbacks in the same round send only one SYNC_SUCCESS_MSG.
            if (!GlobalVariable.SYNC_CLICK_ENABLE && commandIndex != null && commandIndex.size() == 0 && isSecondList) {//命令集合为空时 说明所有的数据同步完成
                isSecondList = false;
                Message message = new Message();
                message.what = SYNC_SUCCESS_MSG;
                message.obj = false;
                mHandler.sendMessage(message);
                SyncParameterUtils.LogI("homepage 所有的数据都同步完成了");

            }
        }
    }

    //更新计步搜索结果
    private void updateStep() {
        StepInfo info = UTESQLOperate.getInstance(MyApplication.getContext()).queryStepData(CalendarUtil.getCalendar());
        tv_steps_item.setText(String.valueOf(info.getTotalSteps()));
        tv_distance.setText(DistanceUtils.getInstance().distanceToDisplay(info.getTotalDistance()));
        tv_calories.setText(DistanceUtils.getInstance().caloriesToDisplay(info.getTotalCalories()));
        steps = info.getTotalSteps();
        distance = BigDecimal.valueOf(info.getTotalDistance());
        calorie = BigDecimal.valueOf(info.getTotalCalories());
        duration = BigDecimal.valueOf(0);
    }


    /**
     * 从数据库中查询 当天的血压数据 并更新UI
     *
     * @param isUpdateFromWatch 是否是从手环进行的同步
     */
    private void updateBp(boolean isUpdateFromWatch) {
        List<BPVOneDayInfo> infoList = UTESQLOperate.getInstance(MyApplication.getContext())
                .queryBloodPressureOneDayInfo(CalendarUtil.getCalendar(), " ASC");
        if (null != infoList && infoList.size() > 0) {
            BPVOneDayInfo info = infoList.get(infoList.size() - 1);
            int oneDay = info.getBPV_time();
            tv_bp_high_pressure.setText(String.valueOf(info.getBPV_H()));
            tv_bp_low_pressure.setText(String.valueOf(info.getBPV_L()));
            tv_date_time.setText(CalendarUtil.displayCalendarTime(oneDay));
            tv_heart_rate.setText(String.valueOf(info.getHeartRate()));

            bloodH = info.getBPV_H();
            bloodL = info.getBPV_L();
            // Replaces the Chinese year and month characters with "-" and drops the day character,
            // so the date part becomes dash-separated.
            recordTime = CalendarUtil.displayCalendarTime(info.getCalendar(), oneDay)
                    .replace("年", "-")
                    .replace("月", "-")
                    .replace("日", "");
            heartCount = info.getHeartRate();

            Log.d("ssssss", String.valueOf(info.getBPV_H()));
            // Only a sync from the watch uploads and shows the finish toast. Resume and status-4
            // refreshes pass false and only redraw.
            if (isUpdateFromWatch) {//如果是手环同步数据 不是实时
                if (!GlobalVariable.IS_APP_RUNNING_BACKGROUND) {
                    Log.d("----->tag", "主动同步");
                    upload();//立即请求后台
                    Toast.makeText(mContext, getResources().getString(R.string.sync_finish), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            tv_bp_high_pressure.setText(getStringResources(R.string.gang_gang));
            tv_bp_low_pressure.setText(getStringResources(R.string.gang_gang));
            tv_date_time.setText(getStringResources(R.string.no_data));
            tv_heart_rate.setText(getStringResources(R.string.gang_gang));
        }
        mBpChartView.setData(infoList, mBpChartView.HOME_VIEW);
        mBpChartView.setOnClickBpJumpLisenter(this);
    }

    /**
     * Returns every stored pressure reading from all days, newest first. upload sends this whole
     * list each time.
     */
    private List<BPVOneDayInfo> searchAllBloodInfo() {
        String order = " DESC";
        return UTESQLOperate.getInstance(MyApplication.getContext())
                .queryAllBloodPressureList(order);
    }

    /**
     * Returns every stored step record.
     */
    private List<StepInfo> searchAllStepInfo() {
        return UTESQLOperate.getInstance(MyApplication.getContext())
                .queryStepDataAll();
    }

    /**
     * Returns the step record for the current calendar day.
     */
    private StepInfo searchStepInfo() {
        return UTESQLOperate.getInstance(MyApplication.getContext())
                .queryStepData(CalendarUtil.getCalendar());
    }


    @Override
    public void OnClickBpJump() {
        mContext.startActivity(new Intent(mContext, BpCustomDetailsActivity.class));
    }

    /**
     * 实时血压更新状态
     */
    private void updateRealBp(int high_pressure, int low_pressure, int heartRate, int time) {
        if (high_pressure > 0 && low_pressure > 0) {
            tv_bp_high_pressure.setText(String.valueOf(high_pressure));
            tv_bp_low_pressure.setText(String.valueOf(low_pressure));
            tv_date_time.setText(CalendarUtil.displayCalendarTime(time));
            bloodH = high_pressure;
            bloodL = low_pressure;
            recordTime = CalendarUtil.getTodayRecordTime(time);
        } else {
            tv_bp_high_pressure.setText(getStringResources(R.string.gang_gang));
            tv_bp_low_pressure.setText(getStringResources(R.string.gang_gang));
            tv_date_time.setText(getStringResources(R.string.no_data));
        }

        if (heartRate > 0) {
            tv_heart_rate.setText(String.valueOf(heartRate));
            heartCount = heartRate;
        } else {
            tv_heart_rate.setText(getStringResources(R.string.gang_gang));
        }

    }

    /**
     * 上传后台数据
     */
    private void upload() {
        Log.d("tag---->", "请求。。。。");
        /**
         * 数据如下
         * variables：{
         *     "memId": "<memId>",
         *     "macAddress": "<macAddress>",
         *     "healthBpDataList": [
         *       {
         *         "bloodH": 148,
         *         "bloodL": 78,
         *         "heartCount": 70,
         *         "recordTime": "yyyy-MM-dd HH:mm:ss"
         *       }
         *     ],
         *     "motionDataList": [
         *       {
         *         "distance": 249.8801,
         *         "duration": 0,
         *         "calorie": 4.987499,
         *         "steps": 249,
         *         "recordTime": "yyyy-MM-dd HH:mm:ss"
         *       }
         *     ]
         *   }
         */


        //血压测量数据
        List<BPVOneDayInfo> oneDayInfoList = searchAllBloodInfo();
        List<JsonObject> healthBpDataList = new ArrayList<>();
        for (int i = 0; i < oneDayInfoList.size(); i++) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("bloodH", oneDayInfoList.get(i).getBPV_H());
            jsonObject.addProperty("bloodL", oneDayInfoList.get(i).getBPV_L());
            jsonObject.addProperty("heartCount", oneDayInfoList.get(i).getHeartRate());
            jsonObject.addProperty("recordTime", CalendarUtil.getRecordTime(oneDayInfoList.get(i).getCalendar(), oneDayInfoList.get(i).getBPV_time()));
            // Inserting at index i, which equals the current size, appends, so the list keeps the
            // newest-first order of the query.
            healthBpDataList.add(i, jsonObject);
        }
        System.out.println(healthBpDataList);

        //步数数据
        List<JsonObject> motionDataList = new ArrayList<>();
        StepInfo stepInfo = searchStepInfo();
        JsonObject object = new JsonObject();
        object.addProperty("distance", stepInfo.getTotalDistance());
        object.addProperty("duration", BigDecimal.valueOf(0));
        object.addProperty("calorie", stepInfo.getTotalCalories());
        object.addProperty("steps", stepInfo.getTotalSteps());
        // SimpleDateFormat uses the device's default locale and time zone, so recordTime is local
        // time.
        object.addProperty("recordTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        motionDataList.add(object);

        //请求数据
        OkHttp okHttp = OkHttp.post(OkHttp.uploadListURL + "?token=" + SPUtil.getInstance().getMemberToken());
        okHttp.add("memId", SPUtil.getInstance().getMemberId());
        okHttp.add("macAddress", SPUtil.getInstance().getLastConnectDeviceAddress().replace(":", ""));
        okHttp.add("healthBpDataList", healthBpDataList);
        okHttp.add("motionDataList", motionDataList);
        System.out.println("okHttp: " + okHttp);
        okHttp.buildByJson(new HttpCallBack<Object>() {
            @Override
            public void success(Object object) {
            }

            @Override
            public void error(String err) {
                Toast.makeText(MyApplication.getContext(), err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 为了根据时间不同显示不同的问候
     */
    private void updateTimeOfDay() {
        int oneDayTime = CalendarUtil.getPhoneCurrentMinute();
        if (oneDayTime < 6 * 60) {
            bp_custom_good_morning.setText(mContext.getResources().getString(R.string.bp_custom_time_0_6));
        } else if (oneDayTime < 12 * 60) {
            bp_custom_good_morning.setText(mContext.getResources().getString(R.string.bp_custom_time_6_12));
        } else if (oneDayTime < 18 * 60) {
            bp_custom_good_morning.setText(mContext.getResources().getString(R.string.bp_custom_time_12_18));
        } else if (oneDayTime < 24 * 60) {
            bp_custom_good_morning.setText(mContext.getResources().getString(R.string.bp_custom_time_18_24));
        }
    }

    /**
     * 每次进入前台都需要更新绑定状态
     * 绑定信息
     * 0未绑定设备
     * 1已绑定设备
     */
    public void updateBindStatus() {
        if (SPUtil.getInstance().getBindDeviceStatus() == 1) {
            rl_bind_device.setVisibility(View.GONE);
        } else {
            rl_bind_device.setVisibility(View.VISIBLE);
        }
        if (SPUtil.getInstance().getBindDeviceStatus() == 0 || !SPUtil.getInstance().getBleConnectStatus()) {
            tv_measure_now.setVisibility(View.GONE);
            tv_date_time.setVisibility(View.GONE);
        } else {
            tv_measure_now.setVisibility(View.VISIBLE);
            tv_date_time.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 正常弹窗
     */
    private void showNormalDialog(String content, int type) {
        NoTitleDoubleDialog.Builder builder = new NoTitleDoubleDialog.Builder(mContext);
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == 11) {
                            if (getActivity() != null) {
                                //请求位置权限
                                String[] LOCATION_PERMISSIONS_FOREGROUND = UtePermissionsUtils.getInstance().locationPermissionsForeground();
                                RxPermissions rxPermissions = new RxPermissions(getActivity());
                                rxPermissions.requestEach(LOCATION_PERMISSIONS_FOREGROUND)
                                        .subscribe(permission -> {
                                            if (permission.granted) {
                                                mContext.startActivity(new Intent(mContext, SearchDeviceActivity.class));
                                            }
                                        });
                            }
                        }
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(this.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
        builder.setMessage(content);
    }

}
