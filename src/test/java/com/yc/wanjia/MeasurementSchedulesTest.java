/*
 * Drives the timed and loop measurement-schedule screens end to end. Each test signs in, connects
 * to a CuffStandIn cuff over the shadowed Bluetooth adapter, goes from the Device tab through a
 * row's description screen to its settings screen, and confirms. Results are checked in three
 * places: the dialogs and labels on screen, the values SPUtil keeps, and the packets and 180-value
 * schedule the cuff object records. The helpers move the main looper forward by fixed spans, so
 * the 600 ms and 5000 ms waits are what let the delayed dialog and the cuff exchange run. Connect
 * must come before any step that needs a link.
 */
package com.yc.wanjia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.wanjia.ble.BLEServiceOperate;
import com.yc.wanjia.standin.CuffStandIn;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 14 and 15: timed and loop measurement schedules, set from the Device tab and sent to the cuff. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementSchedulesTest {
    /**
     * Cuff address shared by the CuffStandIn and connect, so the service links to exactly that
     * cuff.
     */
    private static final String MAC = "C4:7F:0E:12:34:56";
    private CuffStandIn cuff;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Resets app state for each test, so the stored times and model start from the defaults
        // the last test asserts: 08:00, 12:00, 16:00, 20:00 and -1.
        TestApp.fresh();
        // Sets both the BLE feature flag and an enabled adapter up front. The no-cuff test later
        // turns the adapter off before its second drop, after which the screens report no device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        cuff = new CuffStandIn("BP-W8", MAC, -58);
        main = TestApp.signIn().get();
    }

    /**
     * Moves the main looper clock forward by ms and runs every task due by then; idle(0) runs only
     * what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Connects as a tap on the cuff in the search list does. */
    private void connect() {
        BLEServiceOperate.getInstance(main).connect(MAC);
        // Five seconds of looper time let the connection with the cuff finish before the caller
        // goes on.
        idle(5000);
    }

    /** Opens a Device tab row's description screen. */
    private BpTestDescriptionActivity description(int row) {
        // Switches to the Device tab first, since the row is clicked by id on the main activity;
        // the description screen is taken from the intent that main started.
        main.findViewById(R.id.bottom_layout_smartplay).performClick();
        main.findViewById(row).performClick();
        return TestApp.next(main, BpTestDescriptionActivity.class);
    }

    /**
     * Connects before opening the description screen, because without a link the settings button
     * only shows a not-connected dialog, as the last test checks; screen must be the class that
     * the button starts.
     */
    private <T extends Activity> T settings(int row, Class<T> screen) {
        connect();
        BpTestDescriptionActivity description = description(row);
        description.findViewById(R.id.setting_test_model).performClick();
        return TestApp.next(description, screen);
    }

    /** Turns the wheels of the dialog just opened and confirms. */
    private static void pick(int... items) {
        // idle(0) first lets the just-requested dialog show, so getLatestDialog returns it. items
        // needs at least one value, and a second value turns the second wheel.
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.passw_1)).setCurrentItem(items[0]);
        if (items.length > 1) {
            ((WheelView) dialog.findViewById(R.id.passw_2)).setCurrentItem(items[1]);
        }
        dialog.findViewById(R.id.comfire).performClick();
        // Runs the confirm handler's posted work, so labels and lists show the pick before the
        // caller asserts.
        idle(0);
    }

    /**
     * Returns the message of the most recent dialog after flushing due tasks; that dialog must
     * have a tv_message view.
     */
    private static String shown() {
        idle(0);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The cuff's 60 slots (hour, minute, enabled) holding the given times with the given flag. */
    private static int[] slots(int enabled, int... hourMinute) {
        // Three ints per slot times 60 slots; unused slots stay 0, 0, 0. For slots(1, 13, 15, 16,
        // 0) the array starts 13, 15, 1, 16, 0, 1 and the rest are zero.
        int[] s = new int[180];
        // Pairs are counted by halving the length, so an odd trailing value is ignored.
        for (int i = 0; i < hourMinute.length / 2; i++) {
            s[3 * i] = hourMinute[2 * i];
            s[3 * i + 1] = hourMinute[2 * i + 1];
            s[3 * i + 2] = enabled;
        }
        return s;
    }

    @Test
    public void timedTestsAreAddedEditedDeletedAndSentToTheCuff() {
        TimingTestBpActivity timing = settings(R.id.test_timing, TimingTestBpActivity.class);
        RecyclerView list = timing.findViewById(R.id.rl_time);
        assertEquals(4, list.getChildCount()); // 08:00 12:00 16:00 20:00

        timing.findViewById(R.id.add_time).performClick();
        pick(21, 30);
        // Row 1 is 12:00 before editing; picking 13 and 15 turns it into 13:15.
        list.getChildAt(1).findViewById(R.id.tv_time).performClick();
        pick(13, 15);
        // Row 0 is 08:00. Its view is kept so that the later taps hit the same removed row.
        View removed = list.getChildAt(0);
        removed.findViewById(R.id.del_time).performClick();
        removed.findViewById(R.id.del_time).performClick(); // taps on the row on its way out
        removed.findViewById(R.id.tv_time).performClick();
        idle(0);
        // The four defaults plus 21:30 minus 08:00 leave four, and the edited 13:15 is now first.
        assertEquals("4", text(timing, R.id.timing_count));
        assertEquals("13:15", ((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());

        timing.findViewById(R.id.layout_complete).performClick();
        idle(600);
        // The success dialog appears after 600 ms of looper time; the longer idle then lets the
        // packets reach the cuff.
        assertEquals("设置成功", shown());
        idle(5000);

        // Stored times come back in ascending order, without the deleted 08:00.
        assertEquals("13:15,16:00,20:00,21:30", SPUtil.getInstance().getTimingTime());
        // Model 0 marks timed mode, 1 marks loop mode and -1 marks no mode, as the other tests
        // also check.
        assertEquals(0, SPUtil.getInstance().getBpTestModel());
        // One completion adds two packets of this type to the cuff's count; a start and a stop on
        // the description screen reach four.
        assertEquals(2, cuff.taken(0xA5));
        // The second-to-last packet carries the times; the sixty-time test sees the same length of
        // 41.
        assertEquals(41, cuff.taken.get(cuff.taken.size() - 2).length);
        assertArrayEquals(slots(1, 13, 15, 16, 0, 20, 0, 21, 30), cuff.schedule);
    }

    @Test
    public void theDescriptionScreenStartsAndStopsTheTimedModeOnTheCuff() {
        connect();
        BpTestDescriptionActivity description = description(R.id.test_timing);
        // With no timed mode stored, the button offers to start it.
        assertEquals("开启定时检测模式", text(description, R.id.stop_test_model));

        description.findViewById(R.id.stop_test_model).performClick();
        idle(5000);
        assertEquals("停止定时检测模式", text(description, R.id.stop_test_model));
        // Starting sends the four default times with their flag set. No success dialog is checked
        // here.
        assertArrayEquals(slots(1, 8, 0, 12, 0, 16, 0, 20, 0), cuff.schedule);

        // The second tap stops the mode: the same times go out with flag 0, and the stored model
        // drops back to -1.
        description.findViewById(R.id.stop_test_model).performClick();
        idle(600);
        assertEquals("设置成功", shown());
        idle(5000);
        assertEquals("开启定时检测模式", text(description, R.id.stop_test_model));
        assertEquals(-1, SPUtil.getInstance().getBpTestModel());
        assertEquals(4, cuff.taken(0xA5));
        assertArrayEquals(slots(0, 8, 0, 12, 0, 16, 0, 20, 0), cuff.schedule);
    }

    @Test
    public void theSixtiethTimeHidesAddAndAllSixtyAreSentInTheirOrder() {
        StringBuilder stored = new StringBuilder();
        int[] expected = new int[120];
        for (int i = 0; i < 59; i++) {
            // For i = 0, 1, 2, 3 this gives 23:00, 23:20, 23:40, 22:00, ending at 04:20 for i =
            // 58, a descending list that is not in clock order.
            stored.append(i == 0 ? "" : ",").append(String.format("%02d:%02d", 23 - i / 3, i % 3 * 20));
            expected[2 * i] = 23 - i / 3;
            expected[2 * i + 1] = i % 3 * 20;
        }
        // Stored before the screen opens, so it loads 59 rows and Add is still visible.
        SPUtil.getInstance().setTimingTime(stored.toString()); // set on an earlier day
        TimingTestBpActivity timing = settings(R.id.test_timing, TimingTestBpActivity.class);
        assertEquals(View.VISIBLE, timing.findViewById(R.id.add_time).getVisibility());

        timing.findViewById(R.id.add_time).performClick();
        // The sixtieth time, 00:05, is appended last.
        pick(0, 5);
        assertEquals("60", text(timing, R.id.timing_count));
        // At 60 rows the Add button is hidden.
        assertEquals(View.GONE, timing.findViewById(R.id.add_time).getVisibility());
        timing.findViewById(R.id.layout_complete).performClick();
        idle(5000);

        // expected[118] stays 0, so the last slot reads 00:05.
        expected[119] = 5;
        // Slots follow list order, not clock order: the 59 descending times, then 00:05.
        assertArrayEquals(slots(1, expected), cuff.schedule);
        byte[] twelve = cuff.taken.get(cuff.taken.size() - 2);
        assertEquals(41, twelve.length);
        // From index 4 on, each time takes three bytes, hour first. So index 4 holds the first
        // hour, 23, and index 4 + 11 * 3 + 1 = 38 holds the 12th minute.
        assertEquals(23, twelve[4]);
        assertEquals(40, twelve[4 + 11 * 3 + 1]); // the 12th time, 20:40
    }

    @Test
    public void loopTestsTakeTheIntervalAndTheIgnoredPeriod() {
        LoopTestBpActivity loop = settings(R.id.test_loop, LoopTestBpActivity.class);
        loop.findViewById(R.id.loop_cycle_time).performClick();
        // Wheel item 3 shows as 120 minutes.
        pick(3);
        assertEquals("120分钟", text(loop, R.id.loop_cycle_time));
        ((CheckBox) loop.findViewById(R.id.ignore_switch)).performClick();
        // Checking the ignore box reveals the start and end rows.
        assertEquals(View.VISIBLE, loop.findViewById(R.id.ll_ignore).getVisibility());
        loop.findViewById(R.id.loop_start_time).performClick();
        pick(22, 0);
        loop.findViewById(R.id.loop_end_time).performClick();
        pick(6, 30);
        assertEquals("06:30", text(loop, R.id.loop_end_time));

        loop.findViewById(R.id.layout_complete).performClick();
        idle(600);
        assertEquals("设置成功", shown());
        idle(5000);

        // The expected schedule is every 120 minutes from 08:00 to 20:00, seven times. None falls
        // in the ignored span from 22:00 to 06:30, so all seven are enabled.
        assertArrayEquals(slots(1, 8, 0, 10, 0, 12, 0, 14, 0, 16, 0, 18, 0, 20, 0), cuff.schedule);
        assertEquals(1, SPUtil.getInstance().getBpTestModel());
        assertEquals(120, SPUtil.getInstance().getLoopTime());
        assertTrue(SPUtil.getInstance().getIgnoreModel());
        assertEquals("22:00", SPUtil.getInstance().getIgnoreStartTime());
        assertEquals("06:30", SPUtil.getInstance().getIgnoreEndTime());
    }

    @Test
    public void leavingRightAfterCompleteStillSendsTheLoopAndShowsNoDialogOnTheClosedScreen() {
        LoopTestBpActivity loop = settings(R.id.test_loop, LoopTestBpActivity.class);
        // Counts the dialogs shown so far, so any dialog raised after leaving shows up as a
        // difference.
        int dialogs = ShadowDialog.getShownDialogs().size();
        loop.findViewById(R.id.layout_complete).performClick();
        // Back is tapped before the 600 ms dialog delay has run, so the screen is already
        // finishing when the dialog would fire.
        loop.findViewById(R.id.back).performClick();
        idle(5000);
        // No dialog appeared on the finished screen, yet loop mode is stored and its two packets
        // reached the cuff.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(1, SPUtil.getInstance().getBpTestModel());
        assertEquals(2, cuff.taken(0xA5));
    }

    @Test
    public void withoutTheCuffTheScreensSaySoAndSendNothing() {
        // Nothing has connected yet, so tapping the row shows the not-connected dialog and starts
        // no screen.
        main.findViewById(R.id.bottom_layout_smartplay).performClick();
        main.findViewById(R.id.test_timing).performClick();
        assertEquals("未连接设备", shown());
        assertNull(shadowOf(main).getNextStartedActivity());

        TimingTestBpActivity timing = settings(R.id.test_timing, TimingTestBpActivity.class);
        // Opened now, so its buttons can be tried later, after the link is gone for good.
        BpTestDescriptionActivity description = description(R.id.test_loop);
        cuff.dropLink();
        // Runs exactly one looper task: enough for the service to see the drop and start
        // reconnecting, but not to finish.
        shadowOf(Looper.getMainLooper()).runOneTask(); // lost; the service is connecting again
        timing.findViewById(R.id.layout_complete).performClick();
        assertEquals("正在连接设备…", shown());

        idle(5000);
        // With the adapter off, the second drop cannot be recovered, so both description buttons
        // fail.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        cuff.dropLink();
        idle(5000);
        // Stop is tapped too; neither tap may start a screen or send a packet.
        description.findViewById(R.id.stop_test_model).performClick();
        description.findViewById(R.id.setting_test_model).performClick();
        assertEquals("未连接设备", shown());
        assertNull(shadowOf(description).getNextStartedActivity());
        idle(1000);

        // Nothing reached the cuff, and the stored mode and times are still the defaults.
        assertEquals(0, cuff.taken(0xA5));
        assertEquals(-1, SPUtil.getInstance().getBpTestModel());
        assertEquals("08:00,12:00,16:00,20:00", SPUtil.getInstance().getTimingTime());
    }
}
