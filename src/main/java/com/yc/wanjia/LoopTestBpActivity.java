/*
 * Edits the settings for repeated blood-pressure tests and pushes them to a connected band. The
 * interval in minutes and an optional ignored time window are read from and written to SPUtil as
 * the user edits them through wheel dialogs and a switch. Tapping complete while Bluetooth is
 * connected builds the list of HH:mm test times, stores it in GlobalVariable.TIMING_TEST_TIME,
 * sends syncBpProtocol(0), and 500 ms later the handler sends two syncBpAlarm commands and shows a
 * success dialog. Without a connection a dialog reports the Bluetooth state instead.
 */
package com.yc.wanjia;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yc.wanjia.ble.WriteCommandToBLE;
import com.yc.wanjia.bpprotocol.BpProtocolUtils;
import com.yc.wanjia.bpprotocol.BpTimedTestInfo;
import com.yc.wanjia.bpprotocol.BpTimedTestTimeSetDialog;
import com.yc.wanjia.customview.BodyInformationSelectDialog;
import com.yc.wanjia.dialog.CustomAutoQuitDialog;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.SPUtil;

import java.util.ArrayList;

/**
 *
 * Loop time
 */
public class LoopTestBpActivity extends BaseActivity implements View.OnClickListener{

    private TextView mLoopTime;
    private TextView mIgnoreEnd;
    private TextView mIgnoreStart;
    private CheckBox mIgnoreSwitch;
    /**
     * Message code used only for the delayed send posted from the complete button.
     */
    private final int DELAY_SEND = 123;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity, so the
     * commands below run on the main thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==DELAY_SEND){
                // Two alarm syncs go out in order, first with the second argument false and then
                // with it true, followed by saving test model 1.
                WriteCommandToBLE.getInstance(LoopTestBpActivity.this).syncBpAlarm(6,
                        false,false);
                WriteCommandToBLE.getInstance(LoopTestBpActivity.this).syncBpAlarm(6,
                        true,false);
                SPUtil.getInstance().setBpTestModel(1);

                // The message arrives 500 ms after the tap, so the dialog is skipped if the
                // activity is already closing by then.
                if (!isFinishing()) {
                    showAlphaDismissDialog(5);
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loop_test_bp);
        initView();
    }

    private void initView() {
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(this);
        mLoopTime = findViewById(R.id.loop_cycle_time);
        mIgnoreSwitch = findViewById(R.id.ignore_switch);
        mIgnoreStart = findViewById(R.id.loop_start_time);
        mIgnoreEnd = findViewById(R.id.loop_end_time);
        LinearLayout llIgnore = findViewById(R.id.ll_ignore);

        //Settings of the completion
        RelativeLayout layoutComplete = findViewById(R.id.layout_complete);
        layoutComplete.setOnClickListener(this);

        // The screen opens showing the stored interval, e.g. a stored 30 shows as "30分钟".
        int loopTime = SPUtil.getInstance().getLoopTime();
        String ignoreTimeStart = SPUtil.getInstance().getIgnoreStartTime();
        String ignoreTimeEnd = SPUtil.getInstance().getIgnoreEndTime();
        boolean ignoreSwitch = SPUtil.getInstance().getIgnoreModel();

        mLoopTime.setText(loopTime+"分钟");
        mLoopTime.setOnClickListener(this);
        mIgnoreStart.setText(ignoreTimeStart);
        mIgnoreStart.setOnClickListener(this);
        mIgnoreEnd.setText(ignoreTimeEnd);
        mIgnoreEnd.setOnClickListener(this);

        // Registered before setChecked, so restoring a checked state also shows the ignore-time
        // row and writes the value back.
        mIgnoreSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            llIgnore.setVisibility(isChecked?View.VISIBLE:View.GONE);
            SPUtil.getInstance().setIgnoreModel(isChecked);
        });

        mIgnoreSwitch.setChecked(ignoreSwitch);
    }

    /**
     * Builds the HH:mm test times for the given interval, skipping the ignored period when enabled
     * @param timeInterval interval in minutes
     * @return list of test times
     */
    private ArrayList<String> parseTimeIntervalCommand(int timeInterval){
        // -1 marks a time that could not be split into hour and minute; the ignore filter is
        // applied only when all four values parsed.
        int startHour = -1, startMinute = -1, endHour = -1, endMinute = -1;
        String ignoreTimeStart = SPUtil.getInstance().getIgnoreStartTime();
        if(ignoreTimeStart!=null){
            String[] split = ignoreTimeStart.split(":");
            if(split.length>1){
                startHour = Integer.parseInt(split[0]);
                startMinute = Integer.parseInt(split[1]);
            }
        }
        String ignoreTimeEnd = SPUtil.getInstance().getIgnoreEndTime();
        if(ignoreTimeEnd!=null){
            String[] split = ignoreTimeEnd.split(":");
            if(split.length>1){
                endHour = Integer.parseInt(split[0]);
                endMinute = Integer.parseInt(split[1]);
            }
        }

        ArrayList<String> timeList = new ArrayList<>();
        int totalMinutes = 0;
        // The hour advances by the carried minutes. With a 90-minute interval: 00:00, then total
        // 90 gives hour 1, minute 30 (01:30), then total 30+90=120 gives hour 3, minute 0 (03:00).
        for(int hour= 0,minute;hour<24;hour+=(totalMinutes/60)){
            minute = totalMinutes%60;
            if(hour>=24){
                break;
            }
            String hourStr = String.valueOf(hour);
            String minuteStr = String.valueOf(minute);

            if(hourStr.length()<2){
                hourStr = "0"+hourStr;
            }
            if(minuteStr.length()<2){
                minuteStr = "0"+minuteStr;
            }

            // The window is used only when the switch is checked at call time and both stored
            // times parsed; otherwise every generated time is kept.
            if(mIgnoreSwitch!=null && mIgnoreSwitch.isChecked() && startHour>-1 && startMinute>-1
            && endHour>-1 && endMinute>-1){
                // Same-day window, e.g. 12:00–14:00: hours 13 are dropped, at 12 only minutes
                // before 00 are kept, at 14 only minutes after 00 are kept.
                if(startHour<=endHour){
                    if(hour>startHour && hour <endHour){
                        //Hour lies outside the kept range
                    }else if(hour==startHour){
                        if(minute<startMinute){
                            timeList.add(hourStr+":"+minuteStr);
                        }
                    }else if(hour==endHour){
                        if(minute>endMinute){
                            timeList.add(hourStr+":"+minuteStr);
                        }
                    }else{
                        timeList.add(hourStr+":"+minuteStr);
                    }
                }else{// eg. 22:00 - 08:00
                    // With ignore 22:30–07:15 and a 60-minute interval: 22:00 is kept (0<30),
                    // 23:00 and 00:00–06:00 are dropped, 07:00 is dropped (0 is not >15), and
                    // 08:00 onward is kept.
                    if(hour>startHour || hour <endHour){
                        //Hour lies outside the kept range
                    }else if(hour==startHour){
                        if(minute<startMinute){
                            timeList.add(hourStr+":"+minuteStr);
                        }
                    }else if(hour==endHour){
                        if(minute>endMinute){
                            timeList.add(hourStr+":"+minuteStr);
                        }
                    }else{
                        timeList.add(hourStr+":"+minuteStr);
                    }
                }
            }else{
                timeList.add(hourStr+":"+minuteStr);
            }
            // Only the remainder minute is carried, so the next pass adds the full hours in
            // totalMinutes/60 and keeps totalMinutes%60 as the minute.
            totalMinutes=minute+timeInterval;
        }

        return timeList;
    }

    private void showLoopCycleInformationSelectDialog() {
        BodyInformationSelectDialog.Builder builder = new BodyInformationSelectDialog.Builder(this);
        builder.setConfirmButton((dialogInterface, i) -> {
            // The label is refreshed from SPUtil right after saveData, so it shows whatever
            // interval is stored at that point.
            builder.saveData();
            int loopTime = SPUtil.getInstance().getLoopTime();
            mLoopTime.setText(loopTime+"分钟");
            dialogInterface.dismiss();
        });
        builder.setCancelButton((dialogInterface, i) -> dialogInterface.dismiss());
        builder.create().show();
        // The wheel is set up after show(), with 4 passed as its mode argument.
        builder.initWheelWiew(4);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.layout_complete:
                int loopTime = SPUtil.getInstance().getLoopTime();

                boolean bleConnectStatus = SPUtil.getInstance().getBleConnectStatus();
                if(bleConnectStatus){
                    // The time list is placed in the shared global before any command is sent, and
                    // the alarm commands follow 500 ms after the protocol command.
                    GlobalVariable.TIMING_TEST_TIME=parseTimeIntervalCommand(loopTime);
                    WriteCommandToBLE.getInstance(LoopTestBpActivity.this).syncBpProtocol(0);
                    mHandler.sendEmptyMessageDelayed(DELAY_SEND,500);
                }else{
                    showAlphaDismissDialog(1);
                }
                break;
            case R.id.loop_cycle_time:
                showLoopCycleInformationSelectDialog();
                break;
            case R.id.loop_start_time:
                // The dialog opens on the stored start time; if it cannot be split, the info
                // object keeps its defaults.
                BpTimedTestInfo startTimeInfo = new BpTimedTestInfo();
                String ignoreStartTime = SPUtil.getInstance().getIgnoreStartTime();
                if(ignoreStartTime!=null){
                    String[] split = ignoreStartTime.split(":");
                    if(split.length>1){
                        startTimeInfo.setHour(Integer.parseInt(split[0]));
                        startTimeInfo.setMinute(Integer.parseInt(split[1]));
                    }
                }
                showAlarmTimeSetDialog(true,startTimeInfo);
                break;
            case R.id.loop_end_time:
                BpTimedTestInfo endTimeInfo = new BpTimedTestInfo();
                String ignoreEndTime = SPUtil.getInstance().getIgnoreEndTime();
                if(ignoreEndTime!=null){
                    String[] split = ignoreEndTime.split(":");
                    if(split.length>1){
                        endTimeInfo.setHour(Integer.parseInt(split[0]));
                        endTimeInfo.setMinute(Integer.parseInt(split[1]));
                    }
                }
                showAlarmTimeSetDialog(false,endTimeInfo);
                break;
        }
    }

    /**
     * START selects whether the chosen time updates the ignore-window start or end, both on screen
     * and in SPUtil.
     */
    private void showAlarmTimeSetDialog(boolean START,BpTimedTestInfo bpTimedTestInfo){
        BpTimedTestTimeSetDialog.Builder builder = new BpTimedTestTimeSetDialog.Builder(this);
        builder.setConfirmButton(((dialogInterface, i) -> {
            // The picked hour and minute are formatted into the same time string that
            // parseTimeIntervalCommand later splits on ":".
            String s = BpProtocolUtils.getInstance().timeStringFormat(builder.getBpTimedTestInfo().getHour(), builder.getBpTimedTestInfo().getMinute());
            if(START){
                mIgnoreStart.setText(s);
                SPUtil.getInstance().setIgnoreStartTime(s);
            }else{
                mIgnoreEnd.setText(s);
                SPUtil.getInstance().setIgnoreEndTime(s);
            }
            dialogInterface.dismiss();
        }));
        builder.setCancelButton((dialogInterface, i) -> dialogInterface.dismiss());
        builder.create().show();
        builder.initWheelWiew(bpTimedTestInfo);
    }

    /**
     * The type picks the message and icon; type 5 also gets a 500 ms animation duration, set
     * before create().
     */
    private void showAlphaDismissDialog(int type){
        CustomAutoQuitDialog.Builder builder = new CustomAutoQuitDialog.Builder(this);
        if(type==5){
            builder.setAnimDuration(500);
        }
        builder.create();
        switch (type){
            case 2://Network disconnection
                builder.setMessage(getResources().getString(R.string.network_disable));
                break;
            case 1://Not connected to a Bluetooth device
                // While GlobalVariable reports a connection in progress, the connecting message is
                // shown instead of the not-connected one.
                String message = GlobalVariable.CONNECTION_STATUS==BluetoothProfile.STATE_CONNECTING?getResources().getString(R.string.YC_Dolen_connecting):getResources().getString(R.string.have_not_connect_ble);
                builder.setMessage(message);
                break;
            case 3:
                builder.setMessage(getResources().getString(R.string.syncing_in_background));
                break;
            case 5:
                builder.setMessage(getResources().getString(R.string.setting_success));
                builder.setImageRes(R.drawable.icon_gou);
                break;
            case 8:
                builder.setMessage(getResources().getString(R.string.bp_detecting));
                builder.setImageRes(R.drawable.icon_cha);
                break;
            case 7://Unbind success
                builder.setMessage(getResources().getString(R.string.unbundled_success));
                builder.setImageRes(R.drawable.icon_gou);
                break;
        }
        builder.showDialog();
    }
}
