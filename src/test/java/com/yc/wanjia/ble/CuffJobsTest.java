/*
 * Runs the BLE service against CuffStandIn with Robolectric: setUp enables Bluetooth LE, registers
 * the receiver that does MainActivity's part on connect, and binds the service through
 * BLEServiceOperate. Tests connect, let the main looper run for a stretch of simulated time so
 * queued commands and replies are processed, and then check UTESQLOperate's tables, SPUtil values,
 * GlobalVariable flags and how many frames of each command the cuff took. Start and stop are sent
 * the way the BP screen sends them, as a wake followed by a queued command. The command queue of
 * SyncParameterUtils being empty shows that a sync ran to its end.
 */
package com.yc.wanjia.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.yc.wanjia.AppState;
import com.yc.wanjia.Wait;
import com.yc.wanjia.info.BPVOneDayInfo;
import com.yc.wanjia.listener.ICallback;
import com.yc.wanjia.sql.UTESQLOperate;
import com.yc.wanjia.standin.CuffStandIn;
import com.yc.wanjia.utils.CalendarUtil;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.utils.SyncParameterUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The BLE service's jobs against the cuff stand-in, bound and driven as MainActivity does. */
@RunWith(RobolectricTestRunner.class)
public class CuffJobsTest {
    /**
     * The address given to the cuff, used for direct connects and compared with the stored last
     * address.
     */
    private static final String MAC = "C4:7F:0E:12:34:56";
    private Application app;
    private CuffStandIn cuff;
    private BLEServiceOperate operate;
    private UTESQLOperate db;
    /**
     * Counts connect broadcasts; one per established link.
     */
    private int connectBroadcasts;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        // Without the BLE feature and an enabled adapter, the service cannot scan or connect.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        db = UTESQLOperate.getInstance(app);
        // The cuff advertises under this name, address and RSSI of -58.
        cuff = new CuffStandIn("BP-W8", MAC, -58);
        // MainActivity's part: it binds through BLEServiceOperate and marks the cuff bound when
        // the connect broadcast comes.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver marks the device bound, as MainActivity would, so the service
                // treats the cuff as bound.
                connectBroadcasts++;
                SPUtil.getInstance().setBindDeviceStatus(1);
            }
        }, new IntentFilter("action_gatt_connect_wanjia"), Context.RECEIVER_NOT_EXPORTED);
        operate = BLEServiceOperate.getInstance(app);
        // Lets the service binding finish before any test uses operate.
        idle(100);
    }

    /**
     * idleFor advances the looper's clock by ms of simulated time and runs every post due within
     * it, so a 5000 ms idle covers delayed retries without waiting 5 s in real time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aNewPhoneFindsTheCuffAndSyncsItsReadingsStepsAndState() {
        // Arguments are date, hour, minute, then the values read back as high, low and heart rate.
        cuff.addReading(2025, 1, 2, 8, 30, 120, 80, 72);
        cuff.addReading(2025, 1, 2, 21, 5, 135, 88, 80);
        // Index 0 is today and index 2 is two days ago; the second value 56 is read back as a
        // distance of 5.6.
        cuff.steps[0] = new int[]{8000, 56, 300};
        cuff.steps[2] = new int[]{4321, 30, 150};
        cuff.battery = 4;
        cuff.version = 12;

        List<BluetoothDevice> found = new ArrayList<>();
        List<Integer> signal = new ArrayList<>();
        assertTrue(operate.isSupportBle4_0());
        operate.setDeviceScanListener((device, rssi) -> {
            found.add(device);
            signal.add(rssi);
        });
        operate.startLeScan();
        // The cuff advertises while the scan runs, so the listener receives it with its RSSI.
        cuff.advertise();
        operate.stopLeScan();
        assertEquals("BP-W8", found.get(0).getName());
        assertEquals(-58, (int) signal.get(0));

        assertTrue(operate.connect(found.get(0).getAddress()));
        // Connecting starts the sync queue; 5 s of simulated time lets the history, steps, battery
        // and version exchanges finish.
        idle(5000);

        List<BPVOneDayInfo> day = db.queryBloodPressureOneDayInfo("20250102");
        assertEquals(2, day.size());
        // The time is stored as a minute of the day: 8 × 60 + 30 = 510 for the 08:30 reading.
        assertEquals(510, day.get(0).getBPV_time());
        assertEquals(135, day.get(1).getBPV_H());
        assertEquals(88, day.get(1).getBPV_L());
        assertEquals(8000, db.queryStepData(CalendarUtil.getCalendar()).getTotalSteps());
        assertEquals(5.6f, db.queryStepData(CalendarUtil.getCalendar()).getTotalDistance(), 0.001f);
        assertEquals(4321, db.queryStepData(CalendarUtil.getCalendar(-2)).getTotalSteps());
        // Exactly two days with steps, today and two days ago, so days without steps are not
        // stored.
        assertEquals(2, db.queryStepDataAll().size());
        assertEquals(8000, SPUtil.getInstance().getYcPedSteps());
        assertEquals(4, SPUtil.getInstance().getBleCustomBloodBbattery());
        // Firmware version 12 is stored zero-padded after a fixed prefix: "W8V000012".
        assertEquals("W8V000012", SPUtil.getInstance().getImgLocalVersion());
        assertEquals(MAC, SPUtil.getInstance().getLastConnectDeviceAddress());
        assertEquals(1, connectBroadcasts);
        // An empty command queue means every queued sync step was answered or given up.
        assertTrue(SyncParameterUtils.getInstance(app).getCommandIndex().isEmpty());
    }

    @Test
    public void aMeasurementIsStoredWithThePhonesDateAndMinuteAndReported() {
        // The cuff's next measurement returns 128 over 84 with heart rate 70.
        connect();
        cuff.measurement = new int[]{128, 84, 70, 0};
        List<BPVOneDayInfo> reported = listenToTheBpScreen();
        press(106);
        idle(8000);

        BPVOneDayInfo info = reported.get(reported.size() - 1);
        assertEquals(128, info.getBPV_H());
        assertEquals(84, info.getBPV_L());
        // The result is dated and timed by the phone's clock, not by the cuff's; ±1 minute allows
        // for the minute changing between storing and checking.
        assertEquals(CalendarUtil.getCalendar(0), info.getCalendar());
        assertTrue(Math.abs(CalendarUtil.getPhoneCurrentMinute() - info.getBPV_time()) <= 1);
        List<BPVOneDayInfo> today = db.queryBloodPressureOneDayInfo(CalendarUtil.getCalendar(0));
        assertEquals(1, today.size());
        assertEquals(info.getBPV_time(), today.get(0).getBPV_time());
        assertEquals(70, today.get(0).getHeartRate());
        // The start button is enabled again once the result arrives.
        assertTrue(GlobalVariable.BP_CLICK_ENABLE);
    }

    @Test
    public void stopEndsARunningMeasurementWithoutAResult() {
        connect();
        List<BPVOneDayInfo> reported = listenToTheBpScreen();
        press(106);
        idle(2000);
        // While a measurement runs, the start flag is false.
        assertFalse(GlobalVariable.BP_CLICK_ENABLE);

        press(107);
        idle(8000);
        // taken(0xC1) counts frames of that command the cuff received; the stop was sent once.
        assertEquals(1, cuff.taken(0xC1));
        // A stopped measurement is reported to the screen as a null result, and nothing is stored.
        assertNull(reported.get(reported.size() - 1));
        assertTrue(GlobalVariable.BP_CLICK_ENABLE);
        assertEquals(0, db.queryBloodPressureOneDayInfo(CalendarUtil.getCalendar(0)).size());
    }

    @Test
    public void aStopTheCuffRefusesStillEndsTheMeasurementOnScreen() {
        connect();
        List<BPVOneDayInfo> reported = listenToTheBpScreen();
        GlobalVariable.BP_CLICK_ENABLE = false; // the screen counts a measurement the cuff isn't running
        press(107);
        idle(2000);

        assertEquals(1, cuff.taken(0xC1)); // answered FF
        // The refused stop produces one report only, and it carries no reading.
        assertEquals(1, reported.size());
        assertNull(reported.get(0));
        assertTrue(GlobalVariable.BP_CLICK_ENABLE);
    }

    @Test
    public void scheduleFramesOfTwelveAndSixtySlotsAreAcknowledged() {
        connect();
        // Two schedule times; the first call sends a 12-slot frame, the second a 60-slot frame.
        GlobalVariable.TIMING_TEST_TIME.add("07:30");
        GlobalVariable.TIMING_TEST_TIME.add("19:45");
        WriteCommandToBLE.getInstance(app).syncBpAlarm(6, false, false);
        WriteCommandToBLE.getInstance(app).syncBpAlarm(6, true, false);
        idle(10000);

        assertEquals(2, cuff.taken(0xA5)); // acknowledged: neither is sent again
        // The frame before the last is 41 bytes long.
        assertEquals(41, cuff.taken.get(cuff.taken.size() - 2).length);
        // 60 slots of hour, minute and enable flag make 180 values: 07:30 and 19:45 fill the first
        // six and the rest stay 0.
        int[] slots = new int[180];
        System.arraycopy(new int[]{7, 30, 1, 19, 45, 1}, 0, slots, 0, 6);
        assertArrayEquals(slots, cuff.schedule);
    }

    @Test
    public void aTimedOutCloseScheduleIsSentAgainClosed() {
        connect();
        GlobalVariable.TIMING_TEST_TIME.add("07:30");
        // The cuff leaves two 0xA5 frames unanswered, so the service has to send one again after a
        // time-out.
        cuff.ignore[0xA5] = 2;
        WriteCommandToBLE.getInstance(app).syncBpAlarm(6, false, true);
        WriteCommandToBLE.getInstance(app).syncBpAlarm(6, true, true);
        idle(10000);

        // Three 0xA5 frames in all: the two that went unanswered and the one sent again and
        // acknowledged.
        assertEquals(3, cuff.taken(0xA5));
        int[] slots = new int[180];
        slots[0] = 7;
        slots[1] = 30; // and the enable flag stays 0
        assertArrayEquals(slots, cuff.schedule);
    }

    @Test
    public void afterTheLinkDropsTheServiceReconnectsToTheStoredAddress() {
        connect();
        // After the link drops, the service reconnects to the address stored on the first connect,
        // without a new scan.
        cuff.dropLink();
        idle(5000);

        assertEquals(2, cuff.connections);
        assertEquals(2, connectBroadcasts);
        // The status flag returns to the same connected value and SPUtil again records the link as
        // up.
        assertEquals(2, GlobalVariable.CONNECTION_STATUS);
        assertTrue(SPUtil.getInstance().getBleConnectStatus());
    }

    @Test
    public void aRefreshSyncRunsItsQueueEmpty() {
        connect();
        // The reading is added after the first sync, so only the refresh can bring it into the
        // database.
        cuff.addReading(2025, 1, 3, 7, 0, 118, 76, 66);
        // Queues a fresh sync; it must run to an empty queue and fetch the new reading.
        SyncParameterUtils.getInstance(app).syncCommandIndex();
        idle(5000);

        assertTrue(SyncParameterUtils.getInstance(app).getCommandIndex().isEmpty());
        assertEquals(1, db.queryBloodPressureOneDayInfo("20250103").size());
    }

    @Test
    public void bindingAgainAfterAnUnbindKeepsTheStoredData() {
        // The stored address is reset to its default, as after an unbind, before the old data is
        // saved and the cuff is bound again.
        SPUtil.getInstance().setLastConnectDeviceAddress(SPUtil.LAST_CONNECT_DEVICE_ADDRESS_DEFAULT);
        db.saveAllBloodPressure("20240601", 600, 118, 76, 70, 0);
        db.saveStepData("20240601", 5000, 3.5f, 200f);
        connect();

        assertEquals(1, db.queryBloodPressureOneDayInfo("20240601").size());
        assertEquals(5000, db.queryStepData("20240601").getTotalSteps());
    }

    @Test
    public void aHistoryFrameWithABadCrcIsAskedForAgain() {
        cuff.addReading(2025, 1, 2, 8, 30, 120, 80, 72);
        // The first history frame is sent with a bad CRC; the service asks again and stores the
        // reading once.
        cuff.garble[0xA3] = 1;
        connect();

        assertEquals(2, cuff.taken(0xA3));
        assertEquals(1, db.queryBloodPressureOneDayInfo("20250102").size());
    }

    @Test
    public void anUnansweredCommandIsSentOnceMoreThenGivenUp() {
        cuff.steps[0] = new int[]{3000, 21, 110};
        // The cuff leaves two 0xA7 frames unanswered: the service sends it a second time, then
        // gives up and moves on.
        cuff.ignore[0xA7] = 2;
        assertTrue(operate.connect(MAC));
        // 15 s of simulated time covers both time-outs and the rest of the sync.
        idle(15000);

        assertEquals(2, cuff.taken(0xA7));
        assertEquals(3000, db.queryStepData(CalendarUtil.getCalendar()).getTotalSteps());
        assertTrue(SyncParameterUtils.getInstance(app).getCommandIndex().isEmpty());
    }

    @Test
    public void quittingBeforeTheServiceArrivesStillUnbinds() {
        // Releases the binding from setUp, so the next getInstance makes a new operate whose bind
        // is not yet answered.
        operate.unBindService();
        BLEServiceOperate early = BLEServiceOperate.getInstance(app);
        early.unBindService(); // onServiceConnected has not run yet
        // After the early unbind, getInstance returns a new object instead of the one left
        // half-bound.
        assertNotSame(early, BLEServiceOperate.getInstance(app));
    }

    @Test
    public void withBluetoothOffTheReconnectWaitsForItOffTheMainThread() throws Exception {
        connect();
        operate.unBindService();
        idle(100);
        // A reset and a new instance with the adapter off start a reconnect to the stored address.
        AppState.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BLEServiceOperate.getInstance(app);
        idle(100);
        long start = System.nanoTime();
        idle(1000);
        // One second of simulated time must take under 0.9 s of real time, so the one-second wait
        // for Bluetooth is not slept on the main thread.
        assertTrue(System.nanoTime() - start < 900_000_000L); // the wait sleeps a whole second
        // The reconnect runs off the main thread, so this wait uses real time until the cuff sees
        // its second connection.
        Wait.until(() -> cuff.connections == 2);
    }

    private void connect() {
        assertTrue(operate.connect(MAC));
        idle(5000);
    }

    /** The BP screen's Start/Stop: a wake, then 106 or 107 queued for when the wake is answered. */
    private void press(int command) {
        // Protocol sync 0 wakes the cuff; the queued 106 (start) or 107 (stop) is sent once the
        // wake is answered.
        WriteCommandToBLE.getInstance(app).syncBpProtocol(0);
        SyncParameterUtils.getInstance(app).addCommandIndex(command);
    }

    private List<BPVOneDayInfo> listenToTheBpScreen() {
        List<BPVOneDayInfo> reported = new ArrayList<>();
        // Replaces the service's BP callback with one that records every report, null results
        // included, in the order received.
        operate.getBleService().setBpICallback(new ICallback() {
            @Override
            public void OnResult(boolean state, int statusType) {
            }

            @Override
            public void onBloodPressureChange(int state, BPVOneDayInfo info) {
                reported.add(info);
            }
        });
        return reported;
    }
}
