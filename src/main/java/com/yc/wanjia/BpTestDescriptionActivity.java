/*
 * Explains and toggles one of two blood pressure auto-measure modes, timed or loop, chosen by the
 * IS_TIMING intent extra. The mode saved in SPUtil sets the stop button's label and background,
 * and the setting button opens the matching configuration screen. Toggling needs the stored BLE
 * connection flag to be true. It rewrites the saved mode, publishes the time list to
 * GlobalVariable.TIMING_TEST_TIME and sends a protocol sync. After 500 ms the handler sends two
 * alarm syncs and refreshes the button. Without a connection, both buttons show the not-connected
 * dialog instead.
 */
package com.yc.wanjia;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.yc.wanjia.ble.WriteCommandToBLE;
import com.yc.wanjia.dialog.CustomAutoQuitDialog;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class BpTestDescriptionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the IS_TIMING extra, false when absent; it selects every title, text and target
     * screen below.
     */
    private boolean mIsTiming;
    private int mBpTestModel;  //1：启用循环测量  0：启用定时测量  -1：禁用循环和定时测量
    private TextView mStopModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_test_description);
        initView();
    }

    private void initView() {
        mIsTiming=getIntent().getBooleanExtra("IS_TIMING",false);
        mBpTestModel=SPUtil.getInstance().getBpTestModel();
        ImageView mBack=findViewById(R.id.back);
        TextView mSettingModel=findViewById(R.id.setting_test_model);
        mStopModel=findViewById(R.id.stop_test_model);
        mBack.setOnClickListener(this);
        mSettingModel.setOnClickListener(this);
        mStopModel.setOnClickListener(this);
        parseButtonStatus();

        TextView test_title=findViewById(R.id.test_title);
        TextView test_tip=findViewById(R.id.test_tip);
        TextView test_ready_content=findViewById(R.id.test_ready_content);
        test_title.setText(mIsTiming ? R.string.timing_test_des_title : R.string.loop_test_des_title);
        test_tip.setText(mIsTiming ?R.string.timing_test_des_content:R.string.loop_test_des_content);
        test_ready_content.setText(mIsTiming ?R.string.timing_test_ready_des:R.string.loop_test_ready_des);

        TextView tv_title =findViewById(R.id.tv_title);
        tv_title.setText(mIsTiming ? R.string.timing_test_title:R.string.loop_test_title);
    }

    /**
     * Three cases: mode -1 shows the start look for whichever mode this screen covers. Otherwise
     * the stop look appears only when the saved mode equals this screen's mode (0 for timed, 1 for
     * loop), and the start look appears when the other mode is active.
     */
    private void parseButtonStatus(){
         if(-1==mBpTestModel){
             mStopModel.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_setting_test_model));
             mStopModel.setText(mIsTiming ?"开启定时检测模式":"开启循环检测模式");
         }else if(mIsTiming){
             if(0==mBpTestModel){
                 mStopModel.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_stop_test_model));
                 mStopModel.setText("停止定时检测模式");
             }else{
                 mStopModel.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_setting_test_model));
                 mStopModel.setText("开启定时检测模式");
             }
         }else{
             if(1==mBpTestModel){
                 mStopModel.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_stop_test_model));
                 mStopModel.setText("停止循环检测模式");
             }else{
                 mStopModel.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_setting_test_model));
                 mStopModel.setText("开启循环检测模式");
             }
         }
    }

    @Override
    public void onClick(View view) {
        // Read from SPUtil on every click, including back, where the value is not used.
        boolean connnectStatus=SPUtil.getInstance().getBleConnectStatus();
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.setting_test_model:
                if(connnectStatus){
                    // Opens the timed or loop settings screen and finishes this one, so going back
                    // from there does not return here.
                    Intent intent=new Intent(this,mIsTiming ? TimingTestBpActivity.class: LoopTestBpActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    showAlphaDismissDialog(1);
                }
                break;
            case R.id.stop_test_model:
                if(connnectStatus){
                    ArrayList<String> time_list=new ArrayList<>();
                    // Timed test times are stored as one comma-separated string; a null string
                    // leaves the list empty.
                    if(mIsTiming){
                        String time=SPUtil.getInstance().getTimingTime();
                        if(null!=time){
                            String[] timing_str=time.split(",");
                            if (null!=timing_str&&timing_str.length > 0) {
                                time_list.addAll(Arrays.asList(timing_str));
                            }
                        }
                        // Toggle rule on the timed screen: any mode other than 0 becomes 0, and 0
                        // becomes -1. For example, with loop mode 1 active, pressing here switches
                        // to 0, which also ends loop mode because only one value is saved.
                        if(0!=mBpTestModel){
                            mBpTestModel=0;
                            SPUtil.getInstance().setBpTestModel(0);
                        }else{
                            mBpTestModel=-1;
                            SPUtil.getInstance().setBpTestModel(-1);
                        }
                    }else{
                        // The loop interval is turned into the list by
                        // SPUtil.parseTimeIntervalCommand; the toggle follows the same rule as the
                        // timed branch, with 1 in place of 0.
                        int repeatingTestTimeInterval=SPUtil.getInstance().getLoopTime();
                        time_list=SPUtil.getInstance().parseTimeIntervalCommand(repeatingTestTimeInterval);
                        if(1!=mBpTestModel){
                            mBpTestModel=1;
                            SPUtil.getInstance().setBpTestModel(1);
                        }else{
                            mBpTestModel=-1;
                            SPUtil.getInstance().setBpTestModel(-1);
                        }
                    }
                    // The list is published globally before the BLE sync, and mBpTestModel already
                    // holds the new mode, which the delayed message reads.
                    GlobalVariable.TIMING_TEST_TIME=time_list;
                    WriteCommandToBLE.getInstance(this).syncBpProtocol(0);
                    // The alarm syncs and the UI refresh are deferred by 500 ms through mHandler,
                    // after the protocol sync has been sent.
                    mHandler.sendEmptyMessageDelayed(DELAY_SEND,500);
                }else{
                    showAlphaDismissDialog(1);
                }
                break;
        }

    }

    private final int DELAY_SEND=123;
    /**
     * The no-argument constructor binds this Handler to the looper of the thread that creates the
     * activity, the main thread, so handleMessage can update views.
     */
    private Handler mHandler =new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what){
                case DELAY_SEND:
                    // switch_status is true only when both modes are now disabled; the same flag
                    // goes into two syncBpAlarm calls that differ only in the middle boolean
                    // argument.
                    boolean switch_status=(-1==mBpTestModel);
                    WriteCommandToBLE.getInstance(BpTestDescriptionActivity.this).syncBpAlarm(6, false, switch_status);
                    WriteCommandToBLE.getInstance(BpTestDescriptionActivity.this).syncBpAlarm(6, true, switch_status);
                    // The success dialog is skipped if the activity is finishing when the delay
                    // ends, but the button is still refreshed.
                    if (!isFinishing()) {
                        showAlphaDismissDialog(5);
                    }
                    parseButtonStatus();
                    break;
            }
        }
    };

    /**
     * Builds an auto-dismissing dialog whose message depends on type. This screen uses type 1,
     * which says not connected, or connecting when GlobalVariable.CONNECTION_STATUS is
     * STATE_CONNECTING. It also uses type 5, a success message with a check icon and a 500 ms
     * animation. Types outside the switch get no message set here.
     */
    private void showAlphaDismissDialog(int type){
        final CustomAutoQuitDialog.Builder builder = new CustomAutoQuitDialog.Builder(this);
        if(type==5){
            builder.setAnimDuration(500);
        }
        builder.create();
        switch (type){
            case 1:
                builder.setMessage((GlobalVariable.CONNECTION_STATUS==BluetoothProfile.STATE_CONNECTING)? getResources().getString(R.string.YC_Dolen_connecting):
                        getResources().getString(R.string.have_not_connect_ble));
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
