/*
 * Shows one day of stored blood pressure readings from the local database as a list, a custom
 * chart and a line chart, and runs a live measurement on a connected band. The BLE service's
 * callback and a broadcast receiver only post messages to mHandler, and all screen changes happen
 * in its handleMessage. The day shown is held in GlobalVariable.bpDayPageCount, counted in days
 * back from today, which is shared with other screens. onCreate registers the receiver and hooks
 * the callback into the service, retrying once after two seconds if the service is not there yet.
 * onDestroy undoes both.
 */
package com.yc.wanjia;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.yc.wanjia.ble.BLEServiceOperate;
import com.yc.wanjia.ble.BluetoothLeService;
import com.yc.wanjia.ble.WriteCommandToBLE;
import com.yc.wanjia.bpprotocol.BpCustomChartView;
import com.yc.wanjia.bpprotocol.BpMarkerView;
import com.yc.wanjia.bpprotocol.CustomBpXValueFormatter;
import com.yc.wanjia.dialog.CalendarDialogCommon;
import com.yc.wanjia.dialog.ShowAlphaDialog;
import com.yc.wanjia.fragment.BpCustomDayListViewAdapter;
import com.yc.wanjia.fragment.StepDayCustomListView;
import com.yc.wanjia.info.BPVOneDayInfo;
import com.yc.wanjia.listener.ICallback;
import com.yc.wanjia.listener.ICallbackStatus;
import com.yc.wanjia.sql.UTESQLOperate;
import com.yc.wanjia.utils.CalendarUtil;
import com.yc.wanjia.utils.CustomShareUtils;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.NetworkUtils;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.utils.SyncParameterUtils;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 血压界面
 */

public class BpCustomDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag used for every log line in this activity.
     */
    private String TAG = "BpCustomDetailsActivity";
    private Context mContext;
    private LineChart mLineChart;
    private UTESQLOperate mySQLOperate;
    private BpCustomDayListViewAdapter mAdapter;
    private WriteCommandToBLE mWriteCommand;
    private BpCustomChartView mBpChartView;
    private RelativeLayout rl_all,rl_calendar, rl_more, rl_bp_protocol_testing, rl_bp_label;
    private LinearLayout ll_bp_testing_des, ll_bp_data;
    private StepDayCustomListView mListView;
    private ImageView back, share, showDateDialog, calendar_back, calendar_ahead,icon_button_curve;
    //蓝牙服务操作类
    private BLEServiceOperate mBLEServiceOperate;
    //蓝牙service功能类
    private BluetoothLeService mBluetoothLeService;
    //进度比例
    private int progress = 0;
    //定时器
    private MyCount mc;
    /**
     * Live or latest readings appear in bp_high_pressure, bp_low_pressure and tvHeartRate;
     * bp_start's text also doubles as the running-state flag that mReceiver checks.
     */
    private TextView tv_calendar, today_dynamic, tv_title, bp_start, bp_high_pressure, bp_low_pressure, tvHeartRate;

    /**
     * Start and stop tap target; its handling is in onClick under R.id.layout_start.
     */
    private RelativeLayout layout_start;
    /**
     * 高压值
     */
    private int high_pressure;
    /**
     * 低压值
     */
    private int low_pressure;
    /**
     * 心率值
     */
    private int heartRate;
    /**
     * When true, changeCurve shows mBpChartView and hides mLineChart; when false it does the
     * reverse, so the name describes the opposite of the line chart's visibility.
     */
    private boolean isCurveVisibile=true;//是否显示曲线
    private IntentFilter mFilter;
    /**
     * Message codes handled by mHandler; the numeric values only need to be distinct from each
     * other.
     */
    private final int UPDATE_UI_MSG = 4;
    private final int BLOOD_PRESSURE_TEST_TIME_OUT_MSG = 1;//血压测试超时或错误
    private final int BLOOD_PRESSURE_TEST_START_MSG = 2;//血压设备端开始测量
    private final int UPDATA_REAL_BLOOD_PRESSURE_MSG = 3;//实时更新血压数据
    /**
     * Public so the value is visible outside this class; inside this file it is sent only by
     * mReceiver.
     */
    public static final int BLUETOOTH_DISCONNET_MSG = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up before the first UPDATE_UI_MSG is handled, because updateRateUI
        // writes into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_bp_custom);
        mContext = getApplicationContext();
        mfindViewById();
        // Two broadcasts are handled: one asks for a reload of the current day, the other reports
        // a GATT connection failure.
        mFilter = new IntentFilter();
        mFilter.addAction("Bp_calendar_action_wanjia");
        mFilter.addAction("action_gatt_connect_failure_wanjia");
        registerReceiver(mReceiver, mFilter);

        mySQLOperate = UTESQLOperate.getInstance(mContext);
        mWriteCommand = WriteCommandToBLE.getInstance(mContext);
        // Zero pages back means today, so opening the screen always starts on today's readings.
        GlobalVariable.bpDayPageCount = 0;
        // The message is queued rather than run now, so the first load happens after onCreate
        // returns.
        mHandler.sendEmptyMessage(UPDATE_UI_MSG);
        mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);
        // The service can still be null at this point; without a registered callback, live
        // measurement results never reach this screen.
        mBluetoothLeService = mBLEServiceOperate.getBleService();
        if (mBluetoothLeService != null) {
            mBluetoothLeService.setBpICallback(iCallback);
        } else{
        // Single retry after 2000 ms; if the service is still null then, no further attempt is
        // made.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);
                mBluetoothLeService = mBLEServiceOperate.getBleService();
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.setBpICallback(iCallback);
                }
            }
        }, 2000);}
    }

    /**
     * Looks up every view and attaches click handling; changeCurve runs last because it needs
     * mLineChart, mBpChartView and icon_button_curve already assigned.
     */
    private void mfindViewById() {
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        share = findViewById(R.id.share);
        share.setOnClickListener(this);
        rl_all=findViewById(R.id.rl_all);
        mBpChartView = findViewById(R.id.mBpChartView);
        bp_high_pressure = findViewById(R.id.bp_high_pressure);
        bp_low_pressure = findViewById(R.id.bp_low_pressure);
        tvHeartRate = findViewById(R.id.tv_pulse_rate);
        bp_start = findViewById(R.id.bp_start);
        layout_start = findViewById(R.id.layout_start);
        layout_start.setOnClickListener(this);
        mListView = findViewById(R.id.MyListView);
        showDateDialog = findViewById(R.id.showDateDialog);
        showDateDialog.setOnClickListener(this);
        tv_calendar = findViewById(R.id.tv_calendar);
        calendar_back = findViewById(R.id.calendar_back);
        calendar_ahead = findViewById(R.id.calendar_ahead);
        calendar_back.setOnClickListener(this);
        calendar_ahead.setOnClickListener(this);
        rl_more = findViewById(R.id.rl_more);
        rl_more.setOnClickListener(this);
        today_dynamic = findViewById(R.id.today_dynamic);
        rl_calendar = findViewById(R.id.rl_calendar);
        rl_bp_protocol_testing = findViewById(R.id.rl_bp_protocol_testing);
        ll_bp_testing_des = findViewById(R.id.ll_bp_testing_des);
        ll_bp_data = findViewById(R.id.ll_bp_data);
        tv_title = findViewById(R.id.tv_title);

        icon_button_curve=findViewById(R.id.icon_button_curve);

        rl_bp_label=findViewById(R.id.rl_bp_label);
        // The label row starts visible; startAnimation hides it during a measurement and
        // stopAnimation shows it again.
        rl_bp_label.setVisibility(View.VISIBLE);
        //曲线
        mLineChart=findViewById(R.id.mLineChart);
        // Applies the initial isCurveVisibile value (true), so the custom chart is visible first
        // and the line chart is hidden.
        changeCurve();
        icon_button_curve.setOnClickListener(this);
    }

    /**
     * Routes every click on this screen; several branches only change shared state and then post a
     * message so that mHandler redraws.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // While GlobalVariable.BP_CLICK_ENABLE is false, leaving is refused with a toast;
                // onKeyDown applies the same gate to hardware keys.
                if (GlobalVariable.BP_CLICK_ENABLE) {
                    finish();
                } else {
                    Toast.makeText(mContext, getStringResources(R.string.bp_detecting), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.calendar_ahead:
                Log.d(TAG, "点击了calendar_ahead");
                // Ahead moves toward today; a page count of 0 is today, so the count is never
                // decremented below zero, e.g. from 3 days back to 2 days back.
                if (GlobalVariable.bpDayPageCount <= 0) {
                    return;
                }
                GlobalVariable.bpDayPageCount--;
                mHandler.sendEmptyMessage(UPDATE_UI_MSG);
                break;
            case R.id.calendar_back:
                Log.d(TAG, "点击了calendar_back");
                // Back moves one day further into the past; this file sets no upper bound on the
                // count.
                GlobalVariable.bpDayPageCount++;
                mHandler.sendEmptyMessage(UPDATE_UI_MSG);
                break;
            case R.id.icon_button_curve:
                // Toggles between the two chart views without reloading any data.
                isCurveVisibile = !isCurveVisibile;
                changeCurve();
                break;
            case R.id.layout_start:
                // The connection state is read from SPUtil, not from the service, so a stale
                // stored flag decides whether a command is sent.
                if (SPUtil.getInstance().getBleConnectStatus()) {
                    // Both branches send syncBpProtocol(0) when sync is allowed and queue a
                    // command index; only this branch starts the on-screen test right away, while
                    // the other waits for the device callback.
                    if (GlobalVariable.BP_CLICK_ENABLE) {
                        if (GlobalVariable.SYNC_CLICK_ENABLE) {
                            mWriteCommand.syncBpProtocol(0);
                        }
                        // Command index 106 is queued for SyncParameterUtils before the test UI
                        // starts.
                        SyncParameterUtils.getInstance(mContext).addCommandIndex(106);
                        mHandler.sendEmptyMessage(BLOOD_PRESSURE_TEST_START_MSG);
                    } else {
                        if (GlobalVariable.SYNC_CLICK_ENABLE) {
                            mWriteCommand.syncBpProtocol(0);
                        }
                        // Command index 107 is queued here instead of 106, and the screen state is
                        // left for the service callback to change.
                        SyncParameterUtils.getInstance(mContext).addCommandIndex(107);
                    }
                } else {
                    Toast.makeText(mContext, getStringResources(R.string.please_connect_bracelet), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_more:
                // mAdapter is rebuilt by every updateRateUI, and rl_more is shown only when the
                // day has more than four rows, so this expands the current day's list.
                mAdapter.setCount();
                rl_more.setVisibility(View.GONE);
                break;
            case R.id.share:
                // Sharing asks for storage read and write permission first; on grant it shares the
                // root layout rl_all if the network is up, otherwise it shows alpha dialog type 2.
                // A refusal does nothing.
                new RxPermissions(BpCustomDetailsActivity.this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                                CustomShareUtils.getInstance(BpCustomDetailsActivity.this).shareApk(rl_all);
                            } else {
                                ShowAlphaDialog.show(2, BpCustomDetailsActivity.this);
                            }
                        }
                    }
                });
                break;
            case R.id.showDateDialog:
                showCalendarDialog();
                break;
        }
    }

    /**
     * Called by BluetoothLeService; each branch only records values and posts a message, so views
     * are changed only inside mHandler, which runs on the main thread.
     */
    public ICallback iCallback =new ICallback() {

        public void OnResult(boolean result, final int state) {

            switch (state) {
                // A test started from the device side drives the same UI path as a tap on start.
                case ICallbackStatus.BLOOD_PRESSURE_TEST_START:    //设备端开始测试血压
                    Log.i(TAG, "血压界面OnResult 血压设备端开始测试");
                    mHandler.sendEmptyMessage(BLOOD_PRESSURE_TEST_START_MSG);
                    break;
                // Timeout and error share one message, which returns the screen to the idle layout
                // and cancels the timer.
                case ICallbackStatus.BLOOD_PRESSURE_TEST_TIME_OUT:
                case ICallbackStatus.BLOOD_PRESSURE_TEST_ERROR:
                    Log.i(TAG, "血压界面OnResult 血压检测超时或错误");
                    mHandler.sendEmptyMessage(BLOOD_PRESSURE_TEST_TIME_OUT_MSG);
                    break;
            }
        }

        // The values are stored in fields and read later by the handler, so the handler shows
        // whatever the most recent callback stored. A null info stores zeros, which updateBp turns
        // into placeholders.
        public void onBloodPressureChange(int status, BPVOneDayInfo bpvOneDayInfo) {
            Log.i(TAG, "血压界面 onBloodPressureChange status =" + status + ",info =" + bpvOneDayInfo);
            if (bpvOneDayInfo != null) {
                high_pressure = bpvOneDayInfo.getBPV_H();
                low_pressure = bpvOneDayInfo.getBPV_L();
                heartRate = bpvOneDayInfo.getHeartRate();
            } else {
                high_pressure = 0;
                low_pressure = 0;
                heartRate = 0;

            }
            Message message = new Message();
            message.what = UPDATA_REAL_BLOOD_PRESSURE_MSG;
            // The status travels in arg1 so the handler can tell the final result from the live
            // updates.
            message.arg1 = status;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Created on the main thread when the activity is built, so it is bound to the main looper,
     * and every message below touches views safely.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI_MSG:
                    // Disabling ahead on today matches the guard in onClick, which also refuses to
                    // go past page 0.
                    if (GlobalVariable.bpDayPageCount <= 0) {
                        calendar_ahead.setClickable(false);
                    } else {
                        calendar_ahead.setClickable(true);
                    }
                    // getCalendar is passed the negated page count, so a count of 2 loads the date
                    // two days before today.
                    updateRateUI(CalendarUtil.getCalendar(-GlobalVariable.bpDayPageCount));
                    break;
                case BLUETOOTH_DISCONNET_MSG:
                    // A disconnect during a test resets the screen to idle and then shows alpha
                    // dialog type 1.
                    startStaticRateTest(false);
                    ShowAlphaDialog.show(1, BpCustomDetailsActivity.this);
                    break;
                case BLOOD_PRESSURE_TEST_TIME_OUT_MSG:
                    Log.i(TAG, "血压界面OnResult 血压检测超时或错误---收到");
                    startStaticRateTest(false);
                    break;
                // startStaticRateTest(true) creates and starts the timer only if none exists; the
                // lines after it reset progress and call start() again, so a repeated start
                // message restarts the 61-second window.
                case BLOOD_PRESSURE_TEST_START_MSG:
                    Log.i(TAG, "血压界面OnResult 血压设备端开始测试--收到");
                    startStaticRateTest(true);
                    bp_start.setText(getStringResources(R.string.stop_test));
                    if (mc == null) {
                        mc = new MyCount(61 * 1000, 1000);
                    }
                    progress = 0;
                    mc.start();
                    break;
                case UPDATA_REAL_BLOOD_PRESSURE_MSG:
                    // On the final status the screen jumps back to today and reloads, so the new
                    // stored reading appears in the list and charts.
                    if (msg.arg1 == 4) {  //血压测试结束，刷新界面
                        startStaticRateTest(false);
                        GlobalVariable.bpDayPageCount = 0;
                        mHandler.sendEmptyMessage(UPDATE_UI_MSG);
                    } else {         //实时显示血压值
                        // Other statuses only refresh the three numbers from the fields set in
                        // onBloodPressureChange.
                        updateBp(high_pressure, low_pressure, heartRate);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Collects the date string of every stored reading for the calendar dialog, skipping null
     * values, the literal text "calendar" and any string whose length is not 8. Duplicate dates
     * are passed on as they are.
     */
    private void showCalendarDialog() {
        List<String> list = new ArrayList<String>();
        List<BPVOneDayInfo> bpInfos = mySQLOperate.queryAllBloodPressureInfo();
        if (bpInfos != null) {
            int size = bpInfos.size();
            for (int i = 0; i < size; i++) {
                String calendar = bpInfos.get(i).getCalendar();
                if (calendar != null && !calendar.equals("calendar") && calendar.length() == 8) {
                    list.add(calendar);
                }
            }
        }
        // The dialog is colored with bp_bg_color and typed as TYPE_BP before it is shown.
        CalendarDialogCommon calendarDialog = new CalendarDialogCommon(mContext, list, getResources().getColor(R.color.bp_bg_color));
        calendarDialog.setContext(BpCustomDetailsActivity.this);
        calendarDialog.setDialogType(CalendarDialogCommon.TYPE_BP);
        calendarDialog.show(getFragmentManager(), "");
    }

    /**
     * Loads one day's readings newest first for the list and the headline numbers. It then
     * re-queries oldest first for both charts, so they plot in time order.
     */
    private void updateRateUI(String date) {
        List<BPVOneDayInfo> mList = mySQLOperate.queryBloodPressureOneDayInfo(date, " DESC");
        tv_calendar.setText(CalendarUtil.displayDateFormat(-GlobalVariable.bpDayPageCount));
        mAdapter = new BpCustomDayListViewAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
        int count = mList.size();
        if (count > 0) {
            // Index 0 of the descending query is the newest reading, so the headline shows the
            // latest measurement of that day.
            updateBp(mList.get(0).getBPV_H(), mList.get(0).getBPV_L(), mList.get(0).getHeartRate());
            // The day's count is formatted into today_dynamic, e.g. 6 readings fill in 6.
            String today_str = String.format(getStringResources(R.string.today_dynamic), count);
            today_dynamic.setText(today_str);
            // Replacing mList here means initChart and mBpChartView receive ascending data only
            // when the day has readings; an empty day passes the empty descending list.
            mList = mySQLOperate.queryBloodPressureOneDayInfo(date, " ASC");
        } else {

            updateBp(0, 0, 0);
            String today_str = String.format(getStringResources(R.string.today_dynamic), 0);
            today_dynamic.setText(today_str);
        }

        // With more than four rows the expand control is offered; mAdapter.setCount in onClick
        // uses it.
        if (count > 4) {
            rl_more.setVisibility(View.VISIBLE);
        } else {
            rl_more.setVisibility(View.GONE);
        }
        initChart(mList);
        mBpChartView.setData(mList, mBpChartView.HISTORY_VIEW);
    }

    /**
     * If any of the three values is zero, all three fields show the placeholder string. For
     * example, 120/80 with heart rate 0 shows placeholders throughout.
     */
    private void updateBp(int high, int low, int heartRate) {
        if (high == 0 || low == 0 || heartRate == 0) {
            bp_high_pressure.setText(getStringResources(R.string.gang_gang));
            bp_low_pressure.setText(getStringResources(R.string.gang_gang));
            tvHeartRate.setText(getStringResources(R.string.gang_gang));
        } else {
            bp_high_pressure.setText(String.valueOf(high));
            bp_low_pressure.setText(String.valueOf(low));
            tvHeartRate.setText(String.valueOf(heartRate));
        }
    }

    /**
     * With true, the screen switches to the testing layout and starts the timer only if none is
     * running. With false, it restores the normal layout and cancels the timer, so repeated calls
     * are harmless to the timer state.
     */
    private void startStaticRateTest(boolean flag) {
        if (flag) {
            bp_start.setText(getStringResources(R.string.stop_test));
            if (mc == null) {
                progress = 0;
                mc = new MyCount(61 * 1000, 1000);
                mc.start();
            }
            startAnimation();
        } else {
            bp_start.setText(getStringResources(R.string.start_test));
            stopAnimation();
            cancelTimer();
        }
    }

    /**
     * Hides the calendar row, both charts, the numbers and the label row, and shows the testing
     * area and description.
     */
    private void startAnimation() {
        rl_calendar.setVisibility(View.INVISIBLE);
        tv_title.setText(getResources().getString(R.string.body_temperature_testting));
        rl_bp_protocol_testing.setVisibility(View.VISIBLE);
        ll_bp_testing_des.setVisibility(View.VISIBLE);
        mBpChartView.setVisibility(View.GONE);
        mLineChart.setVisibility(View.GONE);
        ll_bp_data.setVisibility(View.GONE);
        rl_bp_label.setVisibility(View.GONE);
    }

    /**
     * Restores the normal layout; changeCurve decides which chart comes back, so the user's chart
     * choice survives a measurement.
     */
    private void stopAnimation() {
        rl_calendar.setVisibility(View.VISIBLE);
        tv_title.setText(getResources().getString(R.string.blood_pressure));
        rl_bp_protocol_testing.setVisibility(View.GONE);
        ll_bp_testing_des.setVisibility(View.GONE);
        ll_bp_data.setVisibility(View.VISIBLE);
        changeCurve();
        rl_bp_label.setVisibility(View.VISIBLE);
    }

    //取消定时器
    private void cancelTimer() {
        // Clearing mc to null lets the next startStaticRateTest(true) build a fresh timer.
        progress = 0;
        if (mc != null) {
            mc.cancel();
            mc = null;
        }
    }

    //定时器，设置进度值
    private class MyCount extends CountDownTimer {

        /**
         * Constructed with 61 s total and 1 s ticks by both start paths.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * progress counts 1 to 60 and then wraps back to 1; ticks after the activity starts
         * finishing are ignored.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            if (!isFinishing()) {
                if (progress >= 60) {
                    progress = 0;
                }
                progress++;
            }
        }

        /**
         * If no end or error message arrives within 61 seconds, the screen returns to idle on its
         * own.
         */
        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish");
            startStaticRateTest(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is removed here, and the timer is cancelled so its
        // ticks and finish callback do not touch this screen afterwards; the pending callback
        // retry is dropped and the service lets go of this screen's callback.
        unregisterReceiver(mReceiver);
        // Restoring the layout also runs changeCurve, and cancelTimer clears mc so no later tick
        // or finish callback runs.
        stopAnimation();
        cancelTimer();
        mHandler.removeCallbacksAndMessages(null);
        if (mBluetoothLeService != null) {
            mBluetoothLeService.setBpICallback(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * While BP_CLICK_ENABLE is false, every key event is consumed with a toast, not only back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (GlobalVariable.BP_CLICK_ENABLE) {
            return super.onKeyDown(keyCode, event);
        } else {
            Toast.makeText(mContext, getStringResources(R.string.bp_detecting), Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    /**
     * Strings are resolved through the application context held in mContext.
     */
    private String getStringResources(int resId) {
        return mContext.getResources().getString(resId);
    }

    /**
     * The disconnect broadcast is acted on only while bp_start shows the stop text, that is, while
     * this screen shows a running test.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("Bp_calendar_action_wanjia")) {
                mHandler.sendEmptyMessage(UPDATE_UI_MSG);
            } else if (action.equals("action_gatt_connect_failure_wanjia")) {
                if (bp_start.getText().equals(getStringResources(R.string.stop_test))) {
                    mHandler.sendEmptyMessage(BLUETOOTH_DISCONNET_MSG);
                }
            }
        }
    };
    /**
     * initData sets the data and the horizontal zoom first and returns the x values, which the
     * axis formatter then needs; the rest only styles the chart.
     */
    private void initChart ( List < BPVOneDayInfo > bpvOneDayInfoList) {
        ArrayList<Integer> xValueList = initData(bpvOneDayInfoList);
        setChartProperties();
        setChartXAxis(xValueList);
        setChartYAxis();
        setChartLegend();
    }
    /**
     * Builds clamped y lists for plotting and unclamped true lists for the marker. For example,
     * 230/45 is drawn at 210/50, but the marker shows 230/45. With no readings, one point of zeros
     * is added without clamping.
     */
    private ArrayList<Integer> initData(List < BPVOneDayInfo > bpvOneDayInfoList){
        ArrayList<Integer> xValueList = new ArrayList<>();
        ArrayList<Integer> yValueList = new ArrayList<>();
        ArrayList<Integer> yValueList2 = new ArrayList<>();
        ArrayList<Integer> yValueListTrue = new ArrayList<>();
        ArrayList<Integer> yValueListTrue2 = new ArrayList<>();
        // Y 轴的血压显示范围最小为 50，最大为 210.当数据小于 50 或大于 210 时，点会在边界上显示
        int lower = 50, maxBloodPressure = 210; // 血压显示在图表上的最小值和最大值
        if (bpvOneDayInfoList == null || bpvOneDayInfoList.size() == 0) {
            xValueList.add(0);
            yValueList.add(0);
            yValueList2.add(0);
            yValueListTrue.add(0);
            yValueListTrue2.add(0);
        } else {
            for (int i = 0; i < bpvOneDayInfoList.size(); i++) {
                // The x list keeps each reading's raw time value, while the entries in setData use
                // the list index as x; CustomBpXValueFormatter maps the index back.
                xValueList.add(bpvOneDayInfoList.get(i).getBPV_time());
                int y = bpvOneDayInfoList.get(i).getBPV_H();
                int y2 = bpvOneDayInfoList.get(i).getBPV_L();
                yValueListTrue.add(y);
                yValueListTrue2.add(y2);
                // 图表上最大血压显示值为 maxBloodPressure，最小值为 lower 如果有超过这个范围的值，则取最大最小值
                if (y > maxBloodPressure) {
                    y = maxBloodPressure;
                }
                if (y < lower) {
                    y = lower;
                }
                if (y2 > maxBloodPressure) {
                    y2 = maxBloodPressure;
                }
                if (y2 < lower) {
                    y2 = lower;
                }
                yValueList.add(y);
                yValueList2.add(y2);
            }
        }
        setData(xValueList, yValueList, yValueList2,yValueListTrue, yValueListTrue2);
        // 根据点的个数横向缩放图表
        Matrix matrix = new Matrix();
        // The horizontal scale is count/10, so 25 readings give 2.5 and roughly ten points fit in
        // the visible width, with dragging to see the rest.
        matrix.postScale(xValueList.size() / 10.0f, 1.0f);
        mLineChart.getViewPortHandler().refresh(matrix, mLineChart, false);
        return xValueList;
    }
    /**
     * Scaling by the user is disabled, so the zoom set in initData stays fixed and dragging only
     * pans. The later setDrawGridBackground(false) call overrides the earlier true.
     */
    private void setChartProperties() {
        // 不显示描述
        mLineChart.getDescription().setEnabled(false);
        mLineChart.setDrawGridBackground(true); //是否显示网格

        // 启用图形的触摸
        mLineChart.setTouchEnabled(true);
        // 表示的减速函数
         mLineChart.setDragDecelerationFrictionCoef(0.9f);

        // 启用/禁用拖动
        mLineChart.setDragEnabled(true);
        // 启用/禁用缩放
        mLineChart.setScaleEnabled(false);
        mLineChart.setDrawGridBackground(false);
        // 拖动时高亮选中点
        mLineChart.setHighlightPerDragEnabled(true);
        // 如果 false， x轴和y轴可以分别缩放
        mLineChart.setPinchZoom(true);

        // The one-second x animation replays every time updateRateUI rebuilds the chart.
        mLineChart.animateX(1000);
    }

    /**
     * The legend is fully styled but then disabled, so none of these settings show on screen.
     */
    private void setChartLegend() {
        Legend l = mLineChart.getLegend(); //图例
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(true);
        l.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(8f);//设置图示器大小
        l.setFormLineWidth(2f);
        l.setTextColor(getResources().getColor(R.color.white));
        l.setEnabled(false);  //是否显示图列
    }

    /**
     * 设置 X 轴属性
     * @param xValueList
     */
    private void setChartXAxis(final ArrayList<Integer> xValueList) {
        // The x axis has its labels at the bottom, no grid lines and no axis line, with labels in
        // white.
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setTextColor(getResources().getColor(R.color.white));
        xAxis.setDrawGridLines(false);
        xAxis.setGridLineWidth(1f);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Labels are capped at 10 and forced to even spacing; a single point still gets 3 labels,
        // e.g. 4 readings give 4 labels and 15 give 10.
        if (xValueList.size() > 10) {
            xAxis.setLabelCount(10, true);
        } else if (xValueList.size() == 1) {
            xAxis.setLabelCount(3, true);
        } else {
            xAxis.setLabelCount(xValueList.size(), true);
        }
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(false);
        xAxis.setAxisLineColor(getResources().getColor(R.color.white));
        xAxis.setAxisLineWidth(1f);
        xAxis.setEnabled(true);// 该轴是否启用
        // The formatter receives the raw time list so each index label shows that reading's time.
        xAxis.setValueFormatter(new CustomBpXValueFormatter(true, xValueList));
        mLineChart.invalidate();
    }

    /**
     * The fixed 50 to 210 range matches the clamping in initData, so every real reading lands
     * inside the chart. Five forced labels give 50, 90, 130, 170 and 210.
     */
    private void setChartYAxis() {
        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.setGridLineWidth(1f);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setGranularity(1f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawZeroLine(false);

        leftAxis.setTextSize(10f);
        leftAxis.setTextColor(getResources().getColor(R.color.white));
        leftAxis.setEnabled(true);// 该轴是否启用
        leftAxis.setAxisLineColor(getResources().getColor(R.color.white));
        leftAxis.setAxisLineWidth(1f);
        YAxis rightAxis = mLineChart.getAxisRight();
        //以下代码表示是否启用图表右边的y轴,true为启用,false为禁用
        rightAxis.setEnabled(false);
        leftAxis.setAxisMinimum(50f);
        leftAxis.setAxisMaximum(210f);
        leftAxis.setLabelCount(5, true);
    }

    /**
     * Each point's x is its list index; set1 holds the high values and set2 the low values.
     */
    private void setData(final ArrayList<Integer> xValueList, ArrayList<Integer> yValueList, ArrayList<Integer> yValueList2, final ArrayList<Integer> yValueListTrue, final ArrayList<Integer> yValueListTrue2) {
        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<Entry> values2 = new ArrayList<>();
        for (int i = 0; i < xValueList.size(); i++) {
            values.add(new Entry(i, yValueList.get(i)));
            values2.add(new Entry(i, yValueList2.get(i)));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(values, getStringResources(R.string.bp_high_pressure));
        // A dash gap of 0 makes the high line look solid, while set2 uses 10/10 dashes so the two
        // lines stay distinguishable in the same color.
        set1.enableDashedLine(5f/*虚线实线的长度*/, 0f/*虚线空白间隙的长度*/, 0f);

        // 在点被选择之后绘制线和点之间的虚线
        set1.enableDashedHighlightLine(5f/*虚线实线的长度*/, 0f/*虚线空白间隙的长度*/, 0f);

        set1.setColor(getResources().getColor(R.color.white));
        set1.setCircleColor(getResources().getColor(R.color.white));
        set1.setLineWidth(1.5f);
        set1.setCircleRadius(4f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(false);
        set1.setFormLineWidth(1f);

        set1.setFillColor(getResources().getColor(R.color.black));

        set1.setDrawValues(false);
        set1.setDrawCircles(true);
        set1.setMode(LineDataSet.Mode.LINEAR);
        // create a dataset and give it a type
        LineDataSet set2 = new LineDataSet(values2, getStringResources(R.string.bp_low_pressure));
        set2.enableDashedLine(10f/*虚线实线的长度*/, 10f/*虚线空白间隙的长度*/, 0f);

        // 在点被选择之后绘制线和点之间的虚线
        set2.enableDashedHighlightLine(10f/*虚线实线的长度*/, 10f/*虚线空白间隙的长度*/, 0f);

        set2.setColor(getResources().getColor(R.color.white));
        set2.setCircleColor(getResources().getColor(R.color.white));
        // Low points are hollow circles whose hole is filled with the screen background color,
        // unlike the filled high points.
        set2.setCircleColorHole(getResources().getColor(R.color.bp_bg_color));
        set2.setCircleHoleRadius(3f);
        set2.setLineWidth(1.5f);
        set2.setCircleRadius(4f);
        set2.setDrawCircleHole(true);
        set2.setValueTextSize(9f);
        set2.setDrawFilled(false);
        set2.setFormLineWidth(1f);

        set2.setFillColor(getResources().getColor(R.color.black));

        set2.setDrawValues(false);
        set2.setDrawCircles(true);
        set2.setMode(LineDataSet.Mode.LINEAR);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the data sets
        dataSets.add(set2);

        // create a data object with the data sets
        LineData data = new LineData(dataSets);
        // set data
        mLineChart.setData(data);
        // Markers stay off until a point is picked; then they are turned on, and a marker is built
        // from the unclamped lists, so it shows true values rather than clamped ones.
        mLineChart.setDrawMarkers(false);
        mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                mLineChart.setDrawMarkers(true);
                // MarkerView
                if (mLineChart.isDrawMarkersEnabled())
                    createBpMarkerView(xValueList, yValueListTrue, yValueListTrue2);
            }

            @Override
            public void onNothingSelected() {
                Log.d(TAG, "onValueSelected");
            }
        });
        mLineChart.invalidate();
    }

    /**
     * 创建 MarkerView，点击点时会显示数值
     *
     * @param xValueList
     */
    private void createBpMarkerView(final ArrayList<Integer> xValueList, final ArrayList<Integer> yValueList, final ArrayList<Integer> yValueList2) {
        // A new marker view is created and attached on every selection.
        BpMarkerView bpMarkerView = new BpMarkerView(mContext, R.layout.line_chart_marker_view);
        bpMarkerView.setChartView(mLineChart, xValueList, yValueList, yValueList2);
        mLineChart.setMarker(bpMarkerView);
    }
    /**
     * Swaps which chart is visible and updates the toggle icon to match isCurveVisibile.
     */
    private void changeCurve(){
        if (isCurveVisibile){
            mLineChart.setVisibility(View.GONE);
            mBpChartView.setVisibility(View.VISIBLE);
            icon_button_curve.setImageResource(R.drawable.icon_button_vertical_line);
        }else{
            mLineChart.setVisibility(View.VISIBLE);
            mBpChartView.setVisibility(View.GONE);
            icon_button_curve.setImageResource(R.drawable.icon_button_curve);
        }
    }
}
