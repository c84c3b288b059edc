/*
 * Lets the user keep a list of up to 60 hour:minute times for timed blood-pressure tests. The list
 * is loaded from the comma-joined string in SPUtil and shown through TimingTimeListAdapter.
 * Tapping a time edits it in a wheel dialog, and the delete icon removes it. On completion with a
 * BLE connection, the list is stored, copied into GlobalVariable and sent with syncBpProtocol(0).
 * Half a second later mHandler sends the alarm writes, resets the stored test model and shows the
 * success dialog.
 */
package com.yc.wanjia;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.wanjia.adapter.TimingTimeListAdapter;
import com.yc.wanjia.ble.WriteCommandToBLE;
import com.yc.wanjia.bpprotocol.BpProtocolUtils;
import com.yc.wanjia.bpprotocol.BpTimedTestInfo;
import com.yc.wanjia.bpprotocol.BpTimedTestTimeSetDialog;
import com.yc.wanjia.customview.NoScrollRecyclerView;
import com.yc.wanjia.dialog.CustomAutoQuitDialog;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimingTestBpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing data for the list shown by mAdapter; each change here is followed by an adapter
     * notify call and setTimeCount, so the rows and the counter stay in step.
     */
    private ArrayList<String> mTimeList = new ArrayList<>();
    private final int DELAY_SEND = 123;
    private TimingTimeListAdapter mAdapter;
    private TextView mTimeCount;
    private TextView mAddTime;

    /**
     * Runs the delayed part of saving. It makes two syncBpAlarm writes with the same first
     * argument, the second with its middle flag true, then resets the stored test model to 0 and
     * shows dialog type 5.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DELAY_SEND) {
                WriteCommandToBLE.getInstance(TimingTestBpActivity.this).syncBpAlarm(6, false, false);
                WriteCommandToBLE.getInstance(TimingTestBpActivity.this).syncBpAlarm(6, true, false);

                SPUtil.getInstance().setBpTestModel(0);
                showAlphaDismissDialog(5);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_test_bp);
        initView();
    }

    /**
     * Splits the stored comma-joined string, so a stored "a,b" becomes two entries, then wires the
     * views and the adapter's child click callback.
     */
    private void initView() {
        String timingTime = SPUtil.getInstance().getTimingTime();
        if (timingTime != null) {
            String[] split = timingTime.split(",");
            if (split != null && split.length > 0) {
                mTimeList.clear();
                List<String> strings = Arrays.asList(split);
                mTimeList.addAll(strings);
            }
        }
        RelativeLayout layoutComplete = findViewById(R.id.layout_complete);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(this);
        layoutComplete.setOnClickListener(this);
        TextView timeTip = findViewById(R.id.time_tip);
        // The limit of 60 shown in this tip matches the cap applied in setTimeCount.
        timeTip.setText(Html.fromHtml("设置次数或直接添加时间,最多支持<font color='#01B063'>" + 60 + "</font>条;<br/>到定时点后,设备会留给您1分钟准备时间,在设定时间自动开始测量"));
        NoScrollRecyclerView rlTime = findViewById(R.id.rl_time);
        mTimeCount = findViewById(R.id.timing_count);
        mAddTime = findViewById(R.id.add_time);
        mAddTime.setOnClickListener(this);
        mAdapter = new TimingTimeListAdapter(mTimeList);
        rlTime.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        setTimeCount();
        // Type 1 comes from tapping a time and opens the editor; type 2 comes from the delete
        // icon. Positions are bounds-checked because the adapter reports the holder's position at
        // click time, which can be -1.
        mAdapter.setOnChildClick((type, position) -> {
            if (1 == type) {
                // 显示闹钟时间设置
                BpTimedTestInfo info = new BpTimedTestInfo();
                if (position >= 0 && position < mTimeList.size()) {
                    String s = mTimeList.get(position);
                    if (s != null) {
                        // An entry is read as hour and minute around the colon; an entry without a
                        // colon leaves info at its defaults.
                        String[] split1 = s.split(":");
                        if (split1.length > 1) {
                            info.setHour(Integer.parseInt(split1[0]));
                            info.setMinute(Integer.parseInt(split1[1]));
                        }
                    }
                    showAlarmTimeSetDialog(false, position, info);
                }
            } else if (2 == type) {
                if (position >= 0 && position < mTimeList.size()) {
                    // Uses notifyItemRemoved rather than a full refresh, so only the removed row
                    // is updated.
                    mTimeList.remove(position);
                    mAdapter.notifyItemRemoved(position);
                    setTimeCount();
                }
            }
        });
    }

    /**
     * Shows the entry count and hides the add button at 60 or more, so no entry can be added past
     * the limit stated in the tip.
     */
    private void setTimeCount() {
        if (mTimeCount != null) {
            int size = mTimeList.size();
            mTimeCount.setText(String.valueOf(size));
            mAddTime.setVisibility(size >= 60 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * With isCreate true the picked time is appended; with false it replaces the entry at
     * position. The time is formatted by BpProtocolUtils before the comparison, so duplicates are
     * found on the formatted string.
     */
    private void showAlarmTimeSetDialog(boolean isCreate, int position, BpTimedTestInfo info) {
        // 定时自测时间设置
        BpTimedTestTimeSetDialog.Builder builder = new BpTimedTestTimeSetDialog.Builder(this);
        builder.setConfirmButton((dialog, which) -> {
            String s = BpProtocolUtils.getInstance().timeStringFormat(builder.getBpTimedTestInfo().getHour(), builder.getBpTimedTestInfo().getMinute());
            // A duplicate keeps the dialog open because return skips dismiss; confirming an
            // entry's current time unchanged also matches that entry and is refused.
            if (mTimeList.contains(s)) {
                Toast.makeText(this, "时间已存在,请重新设置", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isCreate) {
                mTimeList.add(s);
            } else {
                // A position past the end leaves the list unchanged.
                if (position < mTimeList.size()) {
                    mTimeList.set(position, s);
                }
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            setTimeCount();
            dialog.dismiss();
        });
        builder.setCancelButton((dialog, which) -> dialog.dismiss());
        builder.create().show();

        // The wheels are set from info only after the dialog has been created and shown.
        builder.initWheelWiew(info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.layout_complete:
                // An empty list is refused before anything is stored or sent.
                if (mTimeList.isEmpty()) {
                    Toast.makeText(this, "请先添加检测时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (SPUtil.getInstance().getBleConnectStatus()) {
                    SPUtil.getInstance().setTimingTime(StringUtil.getInstance(this).list2Str(mTimeList));
                    // The global gets a copy, so later unsaved edits here leave the sent times alone.
                    GlobalVariable.TIMING_TEST_TIME = new ArrayList<>(mTimeList);
                    WriteCommandToBLE.getInstance(this).syncBpProtocol(0);
                    // The alarm writes follow 500 ms later through mHandler instead of directly
                    // after syncBpProtocol(0).
                    mHandler.sendEmptyMessageDelayed(DELAY_SEND, 500);
                } else {
                    showAlphaDismissDialog(1);
                }
                break;
            case R.id.add_time:
                // 显示闹钟时间设置
                BpTimedTestInfo info = new BpTimedTestInfo();
                showAlarmTimeSetDialog(true, -1, info);
                break;
        }
    }

    /**
     * The type picks the message and icon, and type 5 also gets a 500 ms animation. Types outside
     * the switch show the dialog with no message set.
     */
    private void showAlphaDismissDialog(int type) {
        CustomAutoQuitDialog.Builder builder = new CustomAutoQuitDialog.Builder(this);
        if (type == 5) {
            builder.setAnimDuration(500);
        }
        builder.create();

        switch (type) {
            case 1:
                // Shows the connecting text while a connection is in progress, and the
                // not-connected text otherwise.
                builder.setMessage((GlobalVariable.CONNECTION_STATUS == BluetoothProfile.STATE_CONNECTING) ? getResources().getString(R.string.YC_Dolen_connecting) : getResources().getString(R.string.have_not_connect_ble));
                break;
            case 2:
                builder.setMessage(getResources().getString(R.string.network_disable));
                break;
            case 3:
                builder.setMessage(getResources().getString(R.string.syncing_in_background));
                break;
            case 5:
                builder.setMessage(getResources().getString(R.string.setting_success));
                builder.setImageRes(R.drawable.icon_gou);
                break;
            case 7:
                builder.setMessage(getResources().getString(R.string.unbundled_success));
                builder.setImageRes(R.drawable.icon_gou);
                break;
            case 8:
                builder.setMessage(getResources().getString(R.string.bp_detecting));
                builder.setImageRes(R.drawable.icon_cha);
                break;
        }
        builder.showDialog();
    }
}
