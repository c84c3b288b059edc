/*
 * Runs a timed BLE scan and keeps a list of seen devices, one entry per address. onCreate checks
 * BLE support, then either scans at once or asks the user to turn Bluetooth on and scans from
 * onActivityResult. scanLeDevice is the single switch: it either clears the list, restarts the
 * 15-second stop timer and starts scanning, or stops the scan; in both cases it toggles the
 * searching banner against the search-again button. Scan results arrive through LeScanCallback and
 * are applied on the UI thread, so mDevices is only touched there.
 */
package com.yc.wanjia.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.yc.wanjia.BaseActivity;
import com.yc.wanjia.R;
import com.yc.wanjia.listener.DeviceScanInterfacer;

import java.util.ArrayList;

/**
 * Scans for cuffs and lists them, strongest signal first. A tap stops the scan and connects to the
 * device; BluetoothLeService then stores the address and broadcasts the connection, on which
 * MainActivity marks the cuff as bound.
 */
public class SearchDeviceActivity extends BaseActivity implements View.OnClickListener, DeviceScanInterfacer {

    /**
     * Scan length in milliseconds: after 15 seconds stopScanRunnable ends the scan.
     */
    private static final long SCAN_PERIOD = 15000;
    private static final int REQUEST_ENABLE_BT = 1;

    private BLEServiceOperate mBLEServiceOperate;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private final ArrayList<BleDevices> mDevices = new ArrayList<BleDevices>();
    /**
     * Main-looper handler, so the stop timer runs on the UI thread like every other change to the
     * list and the views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mScanning;
    private View ll_searching, tv_search_again;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        findViewById(R.id.back).setOnClickListener(this);
        tv_search_again = findViewById(R.id.tv_search_again);
        tv_search_again.setOnClickListener(this);
        ll_searching = findViewById(R.id.ll_searching);
        ListView lv_device = findViewById(R.id.lv_device);
        mLeDeviceListAdapter = new LeDeviceListAdapter(this);
        lv_device.setAdapter(mLeDeviceListAdapter);
        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BleDevices device = mLeDeviceListAdapter.getDevice(position);
                // Stopping first also removes the pending stop timer. finish then leads to
                // onDestroy, whose scanLeDevice(false) finds mScanning false and only resets the
                // views.
                scanLeDevice(false);
                mBLEServiceOperate.connect(device.getAddress());
                finish();
            }
        });

        // The views are already found at this point, so after the early finish below, onDestroy's
        // scanLeDevice(false) still has views to update.
        mBLEServiceOperate = BLEServiceOperate.getInstance(getApplicationContext());
        if (!mBLEServiceOperate.isSupportBle4_0()) {
            Toast.makeText(getApplicationContext(), R.string.not_support_ble, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Set before any scan starts, so the first results already reach LeScanCallback.
        mBLEServiceOperate.setDeviceScanListener(this);
        if (mBLEServiceOperate.isBleEnabled()) {
            scanLeDevice(true);
        } else {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scans only when the enable request returns RESULT_OK; a refusal starts nothing.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            scanLeDevice(true);
        }
    }

    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            scanLeDevice(false);
        }
    };

    private void scanLeDevice(boolean enable) {
        // Always drops the pending stop timer first, so a restart gets a fresh 15 seconds:
        // pressing search again 10 s into a scan ends it 15 s after the press, not 5 s.
        mHandler.removeCallbacks(stopScanRunnable);
        if (enable) {
            // Clearing comes before startLeScan, so results of the new scan never mix with entries
            // from the old one.
            mDevices.clear();
            mLeDeviceListAdapter.setSortDevice(false, mDevices);
            mHandler.postDelayed(stopScanRunnable, SCAN_PERIOD);
            mScanning = true;
            mBLEServiceOperate.startLeScan();
        } else if (mScanning) {
            mScanning = false;
            mBLEServiceOperate.stopLeScan();
        }
        ll_searching.setVisibility(mScanning ? View.VISIBLE : View.GONE);
        tv_search_again.setVisibility(mScanning ? View.GONE : View.VISIBLE);
    }

    @Override
    public void LeScanCallback(final BluetoothDevice device, final int rssi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Results queued before a stop are dropped, so the list stays fixed once the scan
                // has ended.
                if (!mScanning) {
                    return;
                }
                String address = device.getAddress();
                // A device seen again replaces its row, so the list keeps its latest signal.
                for (int i = 0; i < mDevices.size(); i++) {
                    if (mDevices.get(i).getAddress().equals(address)) {
                        mDevices.remove(i);
                        break;
                    }
                }
                // device.getName() can be null for a device without a known name, and it is stored
                // as it is; the new entry goes to the end before the list is passed on with true.
                mDevices.add(new BleDevices(device.getName(), address, rssi, false));
                mLeDeviceListAdapter.setSortDevice(true, mDevices);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_search_again:
                scanLeDevice(true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        scanLeDevice(false);
        super.onDestroy();
    }
}
