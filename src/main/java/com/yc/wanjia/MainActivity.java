/*
 * Hosts the app's three-tab main screen and keeps the last bound BLE device connected. Bottom-tab
 * clicks and a broadcast receiver both go through setTabSelection, which moves the non-swipeable
 * pager and recolours the tab bar. Connection, battery, version and unbind broadcasts are passed
 * to the home and smart-play fragments. Clock ticks start a sync on the half hour, and locale
 * changes end the process. onResume checks for a stale link and asks for Bluetooth to be turned
 * on; once it is, autoConnectRunnable reconnects or falls back to the smart-play tab, and Back
 * toggles a sliding quit bar.
 */
package com.yc.wanjia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.yc.wanjia.ble.BLEServiceOperate;
import com.yc.wanjia.ble.BluetoothLeService;
import com.yc.wanjia.fragment.CustomViewPager;
import com.yc.wanjia.fragment.FragAdapter;
import com.yc.wanjia.fragment.FragmentHomePage;
import com.yc.wanjia.fragment.FragmentMine;
import com.yc.wanjia.fragment.FragmentSmartPlay;
import com.yc.wanjia.timeout.CommandTimeOut;
import com.yc.wanjia.utils.GattDeviveConnection;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.utils.SyncParameterUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends BaseDrawsActivity implements View.OnClickListener{
	/**
	 * Not used.
	 */
	private static final String MY_UUID = "00001203-0000-1000-8000-00805f9b34fb";
	protected static final String TAG = "MainActivity";
	public static BluetoothSocket _socket;
	
	/***主页*/
	private LinearLayout mHomePage;
	private ImageButton bottom_img_homepage;
	private TextView bottom_text_homepage;
	/**智能玩家*/
	private LinearLayout mSmartPlay;
	private ImageButton bottom_img_smartplay;
	private TextView bottom_text_smartplay;
	/**个人中心*/
	private LinearLayout mPersonalCenter;
	private ImageButton bottom_img_personalcenter;
	private TextView bottom_text_personalcenter;

	private FragmentHomePage mFragmentHomePage;
	private FragmentSmartPlay mFragmentSmartPlay;
	private FragmentMine mFragmentMine;

	private FragAdapter adapter;
	private CustomViewPager vp;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null before the first onCreate and after
	 * the activity is destroyed.
	 */
	public static MainActivity instance;
	/**
	 * Main-thread handler for the delayed exit, the quit-bar visibility changes and auto-connect
	 * runs.
	 */
	private Handler mHandler = new Handler();
	private BluetoothLeService mBluetoothLeService;
	private BLEServiceOperate mBLEServiceOperate;

	private Context mContext;

	/**存放主界面fragemnt的容器*/
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private BluetoothAdapter mBluetoothAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// mContext is assigned inline to the application context, so every later use of mContext
		// in the receiver, runnables and onResume relies on onCreate having run.
		mBLEServiceOperate = BLEServiceOperate.getInstance(mContext = getApplicationContext());
		// This reference is not refreshed here; autoConnectRunnable fetches the service again and
		// checks it for null before connecting.
		mBluetoothLeService = mBLEServiceOperate.getBleService();

		instance = this;

		initView();
		initViewPage();
		// setTabSelection needs both the tab widgets from initView and the pager from
		// initViewPage, so it has to run after them.
		setTabSelection(0);
		registerReceiverMethod();
		initQuitBar();
	}

    private void initView() {
        //主页
        mHomePage = findViewById(R.id.bottom_layout_homepage);
        mSmartPlay = findViewById(R.id.bottom_layout_smartplay);
        mPersonalCenter = findViewById(R.id.bottom_layout_personalcenter);
        bottom_img_homepage = findViewById(R.id.bottom_img_homepage);
        bottom_img_smartplay = findViewById(R.id.bottom_img_smartplay);
        bottom_img_personalcenter = findViewById(R.id.bottom_img_personancenter);
        bottom_text_homepage = findViewById(R.id.bottom_text_homepage);
        bottom_text_smartplay = findViewById(R.id.bottom_text_smartplay);
        bottom_text_personalcenter = findViewById(R.id.bottom_text_personalcenter);

        mHomePage.setOnClickListener(this);
        mSmartPlay.setOnClickListener(this);
        mPersonalCenter.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// Serves both the three bottom tabs and the three quit-bar buttons, because initView and
		// initQuitBar register this activity as their click listener.
		switch (v.getId()) {
		case R.id.bottom_layout_homepage:
			setTabSelection(0);
			break;
		case R.id.bottom_layout_smartplay:
			setTabSelection(1);
			break;
		case R.id.bottom_layout_personalcenter:
			setTabSelection(2);
			break;
			case R.id.yc_quit_bar_cancel:
				// Cancel only acts while the bar is showing; OnKeyBack toggles the bar, so calling
				// it while hidden would open it instead.
				if (back) {
					OnKeyBack();
				}
				break;
			case R.id.yc_quit_bar_quit:

				// Clears the update flag, drops the BLE link and unbinds the service before
				// leaving; System.exit is posted 100 ms later so finish() below runs first.
				GlobalVariable.BLE_UPDATE = false;
				mBLEServiceOperate.disConnect();
				mBLEServiceOperate.unBindService();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						System.exit(0);
					}
				},100);
				finish();
				break;
			case R.id.yc_quit_bar_trunback:
				// Brings the home screen to the front instead of finishing, so this activity and
				// its BLE connection stay alive in the background.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				break;
		}
	}
	/**初始化页面*/
	private void initViewPage() {
		vp = findViewById(R.id.vp_main);
		
		mFragmentHomePage = FragmentHomePage.getInstance();
		mFragmentSmartPlay = FragmentSmartPlay.getInstance();
		mFragmentMine = FragmentMine.getInstance();
		fragments.add(mFragmentHomePage);
		fragments.add(mFragmentSmartPlay);
		fragments.add(mFragmentMine);
		
		adapter = new FragAdapter(getSupportFragmentManager(), fragments);
		vp.setAdapter(adapter);
		// A limit of 3 with only three pages keeps every fragment created, so the receiver can
		// refresh the home and smart-play pages while another tab is shown; with paging disabled,
		// tabs change only through setTabSelection.
		vp.setOffscreenPageLimit(3);
		vp.setPagingEnabled(false);
	}


	/**选择相应页面，切换界面时更换底部按钮的图片和字体颜色*/
	private void setTabSelection(int index) {
		// Greying all three tabs first means only the chosen one ends up highlighted; an index
		// outside 0..2 leaves every tab grey but is still passed to the pager.
		clearSelection();// 清除选择
		vp.setCurrentItem(index);//跳转到对应界面
		switch (index) {
		case 0:
			bottom_img_homepage.setImageResource(R.drawable.tabbar_home_selected);
			bottom_text_homepage.setTextColor(getResources().getColor(R.color.setting_bg_color));
			break;
		case 1:
			bottom_img_smartplay.setImageResource(R.drawable.tabbar_device_selected);
			bottom_text_smartplay.setTextColor(getResources().getColor(R.color.setting_bg_color));
			break;
		case 2:
			bottom_img_personalcenter.setImageResource(R.drawable.tabbar_my_selected);
			bottom_text_personalcenter.setTextColor(getResources().getColor(R.color.setting_bg_color));
			break;
		}
	}
	
	/**清除选择*/
	private void clearSelection() {
		//将底部按钮的字体颜色和图片恢复为灰色
		bottom_img_homepage.setImageResource(R.drawable.tabbar_home_default);
		bottom_text_homepage.setTextColor(Color.parseColor("#82858b"));
		bottom_img_smartplay.setImageResource(R.drawable.tabbar_device_default);
		bottom_text_smartplay.setTextColor(Color.parseColor("#82858b"));
		bottom_img_personalcenter.setImageResource(R.drawable.tabbar_my_default);
		bottom_text_personalcenter.setTextColor(Color.parseColor("#82858b"));
	}

	private void registerReceiverMethod() {
		IntentFilter filter = new IntentFilter();
		// The custom actions are plain strings and must match the ones the senders broadcast
		// exactly.
		filter.addAction("ble_scan_action_wanjia");
		filter.addAction("action_gatt_connect_wanjia");
		filter.addAction("action_gatt_connect_failure_wanjia");
		filter.addAction("setting_exit_action_wanjia");
		filter.addAction(GlobalVariable.READ_BATTERY_ACTION);
		filter.addAction(GlobalVariable.READ_BLE_VERSION_ACTION);
		filter.addAction("action_unbind_device_wanjia");
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		filter.addAction("switch_to_smartplay_action_wanjia");
		Log.d(TAG,"注册广播啦");
		// RECEIVER_NOT_EXPORTED stops other apps from delivering the custom actions; system
		// broadcasts such as time tick and locale change still arrive.
		ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**广播接收者*/
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Two separate if-chains follow: the first handles BLE and unbind events, the second
			// handles time, locale, tab-switch and scan events, so an action can match one branch
			// in each chain.
			final String action = intent.getAction();
			Log.d(TAG, "action =" + action);
			if ("action_gatt_connect_wanjia".equals(action)) {
				// The bound status is stored as 1 before the fragments refresh, so anything they
				// read from SPUtil already shows the device as bound.
				SPUtil.getInstance().setBindDeviceStatus(1);
				if (mFragmentHomePage != null) {
					mFragmentHomePage.updateBindStatus();
				}
				if (mFragmentSmartPlay != null) {
					mFragmentSmartPlay.updateConnectStatus();
				}
				Log.i(TAG, "收到连接成功的广播");
			} else if (action.equals("action_gatt_connect_failure_wanjia")) {
				Log.i(TAG, "收到连接失败的广播");
				if (mFragmentSmartPlay != null) {
					mFragmentSmartPlay.updateConnectStatus();
				}
				if(mFragmentHomePage != null)
					mFragmentHomePage.updateBindStatus();

				// A failed connection turns the BP click flag back on, so that feature can be used
				// again.
				if (!GlobalVariable.BP_CLICK_ENABLE) {
					GlobalVariable.BP_CLICK_ENABLE = true;
				}
			} else if (action.equals(GlobalVariable.READ_BLE_VERSION_ACTION)) {
				if (mFragmentSmartPlay != null) {
					mFragmentSmartPlay.updateConnectStatus();
				}
			} else if (action.equals("setting_exit_action_wanjia")) {
				// The settings screen asks for a full exit; the activity finishes and the process
				// ends at once.
				finish();
				System.exit(0);
			}
			else if (action.equals(GlobalVariable.READ_BATTERY_ACTION)) {
				if (mFragmentSmartPlay != null) {
					mFragmentSmartPlay.updateBattery();
				}
			} else if (action.equals("action_unbind_device_wanjia")) {
				if (mFragmentHomePage != null) {
					mFragmentHomePage.updateBindStatus();
				}
			}


			if (Intent.ACTION_TIME_CHANGED.equals(action)) {
				Log.i(TAG, "手动修改手机时间手动广播");
				// A manual clock change resets the connect command index and sends the next
				// command to the device.
				SyncParameterUtils.getInstance(mContext).connectCommandIndex();
				SyncParameterUtils.getInstance(mContext).writeNextCommand();
			} else if (action.equals(Intent.ACTION_TIME_TICK)) {
				// ACTION_TIME_TICK arrives once a minute. A sync starts only when sync is enabled,
				// the device is stored as connected and the minute is 30; for example, a tick at
				// 14:30 syncs but 14:31 does not, giving at most one sync per hour.
				if (!GlobalVariable.SYNC_CLICK_ENABLE) {
					return;
				}
				boolean ble_connect = SPUtil.getInstance().getBleConnectStatus();
				if (!ble_connect) {
					return;
				}
				Calendar c = Calendar.getInstance();
				int minute = c.get(Calendar.MINUTE);
				if (minute == 30) {
					// Any pending command timeout is cancelled first, so it cannot fire in the
					// middle of the new sync sequence.
					CommandTimeOut.getInstance().cancelCommandTimeOut();
					SyncParameterUtils.getInstance(mContext).syncCommandIndex();
				}
			} else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
				finish();
				// The activity finishes and the app kills its own process, so the next launch
				// starts fresh under the new locale.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);

			} else if(action.equals("switch_to_smartplay_action_wanjia")){
				setTabSelection(1);
			} else if(action.equals("ble_scan_action_wanjia")){
				// Runs auto-connect on the main thread; it uses the same runnable that
				// onActivityResult posts.
				mHandler.post(autoConnectRunnable);
			}
		}
	};

	/**
	 * Request code for the Bluetooth enable dialog, checked in onActivityResult.
	 */
	private final int ENABLE_BT = 1;//开启蓝牙的请求码
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "生命周期--onResume");
		Log.i("BluetoothLeService", "主界面生命周期--onResume");
		// Returning to this screen clears the manual-disconnect flag, so automatic reconnection
		// may happen again.
		GlobalVariable.isManualDisconnect = false;
		checkConnectStatus();//更新连接状态
		// If the quit bar was open when the activity left the foreground, it is hidden and back is
		// reset, so the next Back press opens it again.
		if(back){
			quit_bar.setVisibility(View.GONE);
			back = !back;
		}
		if (mBluetoothAdapter == null) {
			if(!BLEServiceOperate.getInstance(mContext).isSupportBle4_0())
				finish();
		}
		mBluetoothAdapter = BLEServiceOperate.getInstance(mContext).getBluetoothAdapter();
		// If Bluetooth is off, the system enable dialog opens and its answer comes back to
		// onActivityResult with ENABLE_BT.
		if (!mBluetoothAdapter.isEnabled()) {
			Log.i("BluetoothLeService", "在MainActivity开启蓝牙");
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), ENABLE_BT);  //请求开启蓝牙
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiverMethod();
		instance = null;
	}
	
	private void unRegisterReceiverMethod() {
		Log.d(TAG,"解除注册广播啦");
		try {
			// unregisterReceiver throws if the receiver is not registered, so the error is caught
			// and logged instead of crashing onDestroy.
			unregisterReceiver(mReceiver);
		}catch (Exception e){
			Log.d(TAG,"解除注册广播异常啦 "+e);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "生命周期--onPause");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "MainActivity--onActivityResult,requestCode=" + requestCode + ",resultCode=" + resultCode);
		// Auto-connect runs one second later only when the user turns Bluetooth on; refusing
		// closes the main screen.
		if(requestCode == ENABLE_BT){
			if(resultCode == RESULT_OK){
				mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);
				mHandler.postDelayed(autoConnectRunnable,1000);
			}else{
				finish();
			}
		}
	}

	/**
	 * Reconnects to the last bound device if one is stored, or else switches to the smart-play
	 * tab. The address "00:00:00:00:00:00", an empty address and bind status 0 are all handled as
	 * nothing bound.
	 */
	private Runnable autoConnectRunnable = new Runnable() {
		public void run() {
			String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
			if(mBLEServiceOperate != null)
				mBluetoothLeService = mBLEServiceOperate.getBleService();
			if(mBluetoothLeService != null && mBLEServiceOperate != null){
				if(!mBLEServiceOperate.isSupportBle4_0()){
					Toast.makeText(mContext, R.string.not_support_ble, Toast.LENGTH_SHORT).show();
				}else{
					if (lastConnectDeviceAddress.equals("00:00:00:00:00:00") || lastConnectDeviceAddress.equals("") || SPUtil.getInstance().getBindDeviceStatus() == 0) {
						setTabSelection(1);
					} else {
						Log.d(TAG,"MianActivity里面建立重新连接已绑定的设备 CONNECTION_STATUS ="+GlobalVariable.CONNECTION_STATUS);
						// No new connect is started while an attempt is already in progress, so
						// two parallel attempts never start from here.
						if(GlobalVariable.CONNECTION_STATUS != BluetoothProfile.STATE_CONNECTING) {
							mBluetoothLeService.connect(lastConnectDeviceAddress, 20);
						}
					}
				}
			}

			// Removes any further queued copies of this runnable, so a scan broadcast and
			// onActivityResult posting it close together lead to only one run.
			mHandler.removeCallbacks(autoConnectRunnable);
		}
	};


	/**
	 * True while the quit bar is shown or sliding in; only OnKeyBack and onResume change it.
	 */
	private boolean back = false;

	@Override
	public void onBackPressed() {
		// Back never closes the activity directly; it only opens or closes the quit bar.
		OnKeyBack();
	}

	/**退出栏*/
	private LinearLayout quit_bar;
	private TextView yc_quit_bar_trunback,yc_quit_bar_cancel,yc_quit_bar_quit;
	/**初始化退出栏*/
	private void initQuitBar(){
		quit_bar = findViewById(R.id.quit_bar);
		yc_quit_bar_trunback = findViewById(R.id.yc_quit_bar_trunback);
		yc_quit_bar_quit = findViewById(R.id.yc_quit_bar_quit);
		yc_quit_bar_cancel = findViewById(R.id.yc_quit_bar_cancel);
		
		yc_quit_bar_quit.setOnClickListener(this);
		yc_quit_bar_trunback.setOnClickListener(this);
		yc_quit_bar_cancel.setOnClickListener(this);
	}
	
	
	/**
	 * Opening slides the bar up from 400 px below over 400 ms; closing slides it 400 px down over
	 * 200 ms and then hides it. The back flag flips at once, before the animation ends.
	 */
	private void OnKeyBack(){
		if(back){
			TranslateAnimation translateAnimation=new TranslateAnimation
					(Animation.ABSOLUTE,0f, Animation.ABSOLUTE, 0.0f,
							Animation.ABSOLUTE,0f,Animation.ABSOLUTE,400f);
			translateAnimation.setDuration(200);
			quit_bar.startAnimation(translateAnimation);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					quit_bar.setVisibility(View.GONE);
				}
			}, 200);
		}else{
			TranslateAnimation translateAnimation=new TranslateAnimation
					(Animation.ABSOLUTE,0f, Animation.ABSOLUTE, 0.0f,
							Animation.ABSOLUTE,400f,Animation.ABSOLUTE,0.0f);
			translateAnimation.setDuration(400);
			quit_bar.startAnimation(translateAnimation);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					quit_bar.setVisibility(View.VISIBLE);
				}
			}, 200);
		}
		back = !back;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d("stringBuilder", "onLowMemory");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.d("stringBuilder", "onTrimMemory level="+level);

	}

	private boolean isScanEarphoneDialogShow = false;
	/**
	 * Detects a stale link: if the device is bound and stored as connected, but
	 * GattDeviveConnection reports no link and no attempt is under way, it reconnects to the last
	 * saved address.
	 */
	private void checkConnectStatus(){
		int bindStatus = SPUtil.getInstance().getBindDeviceStatus();
		if (bindStatus == 1) {
			boolean ble_connect = SPUtil.getInstance().getBleConnectStatus();
			boolean isConnect = GattDeviveConnection.isConnect(mContext);
			Log.d("BluetoothLeService", "主界面--判断是否是假连接--ble_connect ="+ble_connect+",isConnect ="+isConnect+",CONNECTION_STATUS="+GlobalVariable.CONNECTION_STATUS);

			if (ble_connect && !isConnect && GlobalVariable.CONNECTION_STATUS != BluetoothProfile.STATE_CONNECTING) {
				String lastConnectDeviceAddress = SPUtil.getInstance().getLastConnectDeviceAddress();
				if (lastConnectDeviceAddress.equals("00:00:00:00:00:00")) {
					return;
				}
				if (BLEServiceOperate.getInstance(mContext).getBleService() != null) {
					BLEServiceOperate.getInstance(mContext).getBleService().connect(lastConnectDeviceAddress, 21);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG,"onSaveInstanceState  outState ="+outState);
		// Removing the saved fragment state stops the fragment manager from recreating the three
		// fragments on restore, so the new instances from initViewPage are the only ones shown.
		if (outState != null)
			outState.remove("android:support:fragments");
	}
}
