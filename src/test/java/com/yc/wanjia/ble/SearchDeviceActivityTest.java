package com.yc.wanjia.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yc.wanjia.AppState;
import com.yc.wanjia.R;
import com.yc.wanjia.utils.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Binding a cuff: the scan lists what the phone's Bluetooth reports, and a tap connects. */
@RunWith(RobolectricTestRunner.class)
public class SearchDeviceActivityTest {
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // the app binds its BLE service; the bind hands over the service's own binder
        ServiceController<BluetoothLeService> service = Robolectric.buildService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.get().onBind(null));
        service.create();
    }

    @Test
    public void aScannedCuffIsListedAndATapConnectsToIt() {
        SearchDeviceActivity activity = Robolectric.setupActivity(SearchDeviceActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothDevice cuff = adapter.getRemoteDevice("C4:7C:8D:6A:12:34");
        shadowOf(cuff).setName("RM07");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(cuff, -60, new byte[0]);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(cuff, -50, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.lv_device);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("MAC: C4:7C:8D:6A:12:34", ((TextView) row.findViewById(R.id.device_mac)).getText().toString());

        list.performItemClick(row, 0, 0);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(1, GlobalVariable.CONNECTION_STATUS);
        assertEquals(1, shadowOf(cuff).getBluetoothGatts().size());
        assertTrue(activity.isFinishing());
    }
}
