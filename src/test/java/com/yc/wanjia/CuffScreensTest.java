/*
 * End-to-end Robolectric tests that sign a user in and drive Home, the Device tab and the
 * blood-pressure details screen with taps and touch events. A simulated cuff advertises, accepts
 * connections and commands, and serves readings, step days and measurements. The backend's static
 * maps record bindings, readings and steps. Most tests bind through bind(), which answers Home's
 * location question, grants the permission, picks the cuff from the search list and idles while it
 * connects and syncs. Main-looper time is advanced in fixed steps so timers and Bluetooth
 * callbacks run, while Wait.until polls for work that finishes off the main thread.
 */
package com.yc.wanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.yc.wanjia.ble.BLEServiceOperate;
import com.yc.wanjia.ble.SearchDeviceActivity;
import com.yc.wanjia.fragment.FragmentHomePage;
import com.yc.wanjia.fragment.FragmentSmartPlay;
import com.yc.wanjia.sql.UTESQLOperate;
import com.yc.wanjia.standin.BackendServer;
import com.yc.wanjia.standin.CuffStandIn;
import com.yc.wanjia.utils.CalendarUtil;
import com.yc.wanjia.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** Home, the Device tab and the blood-pressure screen, from sign-in on, with the cuff and the server. */
@RunWith(RobolectricTestRunner.class)
public class CuffScreensTest {
    /**
     * The backend keys bindings by this address with the colons removed.
     */
    private static final String MAC = "C4:7F:0E:12:34:56";
    /**
     * Taken once when the test instance is built. It is used for the greeting hour and today's
     * calendar cell.
     */
    private final Calendar now = Calendar.getInstance();
    private Application app;
    private CuffStandIn cuff;
    private MainActivity main;
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        app = RuntimeEnvironment.getApplication();
        // With Bluetooth LE reported and the adapter on, the app's Bluetooth checks pass and it
        // goes on to bind and connect.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Signal -58 is expected to show as signal3 in the search list. Battery 4 and version 12
        // appear on the Device tab as custom_blood_battery_4 and W8V000012.
        cuff = new CuffStandIn("BP-W8", MAC, -58);
        cuff.battery = 4;
        cuff.version = 12;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running every posted task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private String string(int id) {
        return app.getString(id);
    }

    private static void tap(View v, float x, float y) {
        // DOWN and UP share one down time and are 50 ms apart at the same point, so the view
        // handles them as a click.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private View home() {
        // The singleton fragment's view, which is null until that fragment has been created.
        return FragmentHomePage.getInstance().getView();
    }

    private View device() {
        // Switches to the Device tab first so its fragment exists and has a view to return.
        main.findViewById(R.id.bottom_layout_smartplay).performClick();
        return FragmentSmartPlay.getInstance().getView();
    }

    private void reading(int daysBack, int hour, int sys, int dia, int hr) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysBack);
        // Calendar.MONTH counts from 0, hence the +1. Every reading is on the hour, at minute 0.
        cuff.addReading(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), hour, 0, sys, dia, hr);
    }

    /** A new user signs in and looks at Home a moment. */
    private void signIn() throws Exception {
        // The 3 s idle lets Home's startup work run. It leaves Home's location question as the
        // latest dialog, which bind() and the refusal test then answer.
        screen = TestApp.signIn();
        main = screen.get();
        idle(3000);
    }

    private void answer(Activity a, boolean grant) {
        // Answers the most recent permission request. On grant, the permissions are first granted
        // on the shadow application so later checks see them. onRequestPermissionsResult is then
        // called directly with one result per requested permission, all granted or all denied.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (grant) {
            shadowOf(app).grantPermissions(r.requestedPermissions);
        }
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        idle(100);
    }

    /** Home asks for location to bind; the user agrees, the search lists the cuff, a tap binds it. */
    private View bind() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        answer(main, true);
        SearchDeviceActivity search = TestApp.next(main, SearchDeviceActivity.class);
        // The cuff advertises only once the search screen is open, so its scan picks it up.
        cuff.advertise();
        idle(100);
        ListView list = search.findViewById(R.id.lv_device);
        // The row is built from the adapter at position 0 and clicked through performItemClick.
        // The 5 s idle covers connecting and the first sync, and the row is returned so the caller
        // can check what it shows.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        idle(5000);
        return row;
    }

    @Test
    public void bindListsTheCuffAndTheDeviceTabShowsItAndTellsTheServer() throws Exception {
        signIn();
        View row = bind();
        assertEquals("MAC: " + MAC, text(row, R.id.device_mac));
        ImageView signal = row.findViewById(R.id.device_rssi_signal);
        assertEquals(R.drawable.signal3, shadowOf(signal.getDrawable()).getCreatedFromResId());

        View device = device();
        assertEquals(string(R.string.app_name), text(device, R.id.tv_device_name));
        assertEquals(MAC, text(device, R.id.tv_ble_mac));
        assertEquals("W8V000012", text(device, R.id.tv_ble_version));
        ImageView battery = device.findViewById(R.id.iv_ble_electricity);
        assertEquals(R.drawable.custom_blood_battery_4, shadowOf(battery.getDrawable()).getCreatedFromResId());
        // The binding upload runs off the main thread, so the test polls until the server holds
        // the member id for the cuff's address.
        Wait.until(() -> SPUtil.getInstance().getMemberId().equals(BackendServer.BINDINGS.get("C47F0E123456")));
        assertEquals(View.GONE, home().findViewById(R.id.rl_bind_device).getVisibility());
    }

    @Test
    public void refusingLocationOnTheDeviceTabOpensNoSearch() throws Exception {
        signIn();
        // Dismissing Home's question first makes the Device tab's question the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick(); // Home's question
        device().findViewById(R.id.rl_bind_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        answer(main, false);
        // Drains every started activity. The loop ends when none is left, and any started screen
        // with a component, such as the search screen, fails the test.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent()); // only the permission request
        }
    }

    @Test
    public void connectingBringsTheCuffsReadingsAndStepDaysToHome() throws Exception {
        reading(0, 7, 118, 76, 66);
        reading(0, 9, 131, 85, 74);
        // Each step entry holds steps, distance in tenths and calories. Slot 0 is today and slot 3
        // is three days back, so 56 shows as 5.6 and two step days are stored.
        cuff.steps[0] = new int[]{8000, 56, 300};
        cuff.steps[3] = new int[]{4321, 30, 150};
        signIn();
        bind();

        assertEquals(2, UTESQLOperate.getInstance(app).queryStepDataAll().size());
        View home = home();
        assertEquals("8000", text(home, R.id.tv_steps_item));
        assertEquals("5.6", text(home, R.id.tv_distance));
        assertEquals("300", text(home, R.id.tv_calories));
        assertEquals("131", text(home, R.id.tv_bp_high_pressure));
        assertEquals("85", text(home, R.id.tv_bp_low_pressure));
        assertEquals("74", text(home, R.id.tv_heart_rate));
        // Home shows the latest reading of the day, taken at 09:00, which is minute 540.
        assertEquals(CalendarUtil.displayCalendarTime(540), text(home, R.id.tv_date_time));
    }

    @Test
    public void homeGreetsByTheHourAndAPullSyncsSaysSoAndUploads() throws Exception {
        signIn();
        int[] greetings = {R.string.bp_custom_time_0_6, R.string.bp_custom_time_6_12, R.string.bp_custom_time_12_18, R.string.bp_custom_time_18_24};
        // Hours 0 to 5 pick index 0, 6 to 11 index 1, and so on, e.g. hour 14 gives 14 / 6 = 2.
        assertEquals(string(greetings[now.get(Calendar.HOUR_OF_DAY) / 6]), text(home(), R.id.bp_custom_good_morning));
        bind();
        // Added after binding, so only the pull's sync can bring this reading and these steps in.
        reading(0, 10, 142, 91, 80);
        cuff.steps[0] = new int[]{1200, 8, 45};

        pull(home().findViewById(R.id.swipe_container));
        idle(5000);
        assertEquals(string(R.string.sync_finish), ShadowToast.getTextOfLatestToast());
        assertEquals("142", text(home(), R.id.tv_bp_high_pressure));
        String id = SPUtil.getInstance().getMemberId();
        // The server files readings by member id, then by record time. Hour 10 is minute 600.
        String at = CalendarUtil.getRecordTime(CalendarUtil.getCalendar(), 600);
        Wait.until(() -> BackendServer.READINGS.containsKey(id) && BackendServer.READINGS.get(id).containsKey(at));
        assertEquals(142, BackendServer.READINGS.get(id).get(at).get("bloodH").getAsInt());
        assertTrue(BackendServer.STEPS.get(id).values().stream().anyMatch(s -> s.get("steps").getAsInt() == 1200));

        // An upload the server refuses after the user has left Home is still told.
        SPUtil.getInstance().setMemberToken("stale");
        // With a stale token the upload is refused. The screen is destroyed right away, and the
        // toast must still appear after that.
        FragmentHomePage.getInstance().onRefresh();
        screen.pause().stop().destroy();
        Wait.until(() -> "登录已过期,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A finger drags Home down from the top and lets go. */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // The drag goes down from y 50 to 450 in 30 px steps, each timed y ms after the start,
        // then lifts at 500 ms. The 500 ms idle runs the refresh spinner's animation.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 450; y += 30) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
        idle(500);
        // Robolectric runs the spinner's animation but not View.onAnimationEnd, where the layout
        // calls its listener: done here as the framework does when the animation ends
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(v, "mCircleView"), "onAnimationEnd");
    }

    @Test
    public void reportsOpenTheirPagesWithTokenPhoneAndMember() throws Exception {
        signIn();
        // Every report URL must end with this same query, built from the stored token, phone and
        // member id.
        String query = "?token=" + SPUtil.getInstance().getMemberToken() + "&phone=" + SPUtil.getInstance().getPersonTelephone()
                + "&memId=" + SPUtil.getInstance().getMemberId();
        int[] ids = {R.id.tv_day_report, R.id.tv_week_report, R.id.tv_month_report, R.id.tv_year_report};
        String[] pages = {"daily", "weekly", "monthlyReport", "annualReport"};
        for (int i = 0; i < 4; i++) {
            home().findViewById(ids[i]).performClick();
            // Each report link opens the agreement screen, whose WebView's last loaded URL is
            // checked.
            UserAgreementActivity page = TestApp.next(main, UserAgreementActivity.class);
            String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
            assertTrue(url, url.endsWith("/" + pages[i] + query));
        }
    }

    @Test
    public void unbindClearsTheTestModeTellsTheServerAndForgetsTheCuff() throws Exception {
        signIn();
        bind();
        Wait.until(() -> BackendServer.BINDINGS.containsKey("C47F0E123456"));
        SPUtil.getInstance().setBpTestModel(0); // a timed test was set up on the cuff
        device().findViewById(R.id.btn_bind_status).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle(2000);
        // Unbinding finishes asynchronously, so the test polls for bind status 0 and then idles so
        // the remaining steps can land.
        Wait.until(() -> SPUtil.getInstance().getBindDeviceStatus() == 0);
        idle(1000);

        assertTrue(BackendServer.BINDINGS.isEmpty());
        // cuff.taken counts the frames the cuff received with a given command byte, and two 0xA5
        // frames are expected here.
        assertEquals(2, cuff.taken(0xA5));
        assertEquals(0, cuff.schedule[2]); // the first time no longer enabled
        assertEquals(-1, SPUtil.getInstance().getBpTestModel());
        // After unbinding, the stored address is all zeros, the test mode is back to -1, and Home
        // shows its bind prompt again.
        assertEquals("00:00:00:00:00:00", SPUtil.getInstance().getLastConnectDeviceAddress());
        assertEquals(string(R.string.unbind), text(device(), R.id.tv_device_name));
        assertEquals(View.VISIBLE, home().findViewById(R.id.rl_bind_device).getVisibility());
        // In 40 s after unbinding there is no further connection attempt, so the count stays at
        // the one made while binding.
        idle(40000);
        assertEquals(1, cuff.connections);
    }

    @Test
    public void measureNowStoresAndShowsTheResultAndStopAbortsOne() throws Exception {
        signIn();
        bind();
        // The result the cuff returns for a measurement. 128/84 and pulse 70 are expected on the
        // details screen and on Home.
        cuff.measurement = new int[]{128, 84, 70, 0};
        device().findViewById(R.id.test_current).performClick();
        BpCustomDetailsActivity bp = TestApp.next(main, BpCustomDetailsActivity.class);
        View start = bp.findViewById(R.id.layout_start);
        start.performClick();
        idle(2000);
        // Two seconds in, the button reads stop; after six more the result is shown and the button
        // reads start again.
        assertEquals(string(R.string.stop_test), text(bp, R.id.bp_start));
        idle(6000);
        assertEquals(string(R.string.start_test), text(bp, R.id.bp_start));
        assertEquals("128", text(bp, R.id.bp_high_pressure));
        assertEquals("84", text(bp, R.id.bp_low_pressure));
        assertEquals("70", text(bp, R.id.tv_pulse_rate));
        assertEquals("128", text(home(), R.id.tv_bp_high_pressure));

        // A second run is started and stopped after 2 s. Across both runs exactly one 0xC1 frame
        // reached the cuff, and today still has only the first run's row.
        start.performClick();
        idle(2000);
        start.performClick();
        idle(6000);
        assertEquals(1, cuff.taken(0xC1));
        assertEquals(string(R.string.start_test), text(bp, R.id.bp_start));
        assertEquals(1, UTESQLOperate.getInstance(app).queryBloodPressureOneDayInfo(CalendarUtil.getCalendar()).size());
    }

    @Test
    public void withNoCuffConnectedTheScreensSaySo() throws Exception {
        signIn();
        device().findViewById(R.id.test_current).performClick();
        // With no cuff connected, the Device tab's measure button shows a message dialog and opens
        // no screen.
        assertEquals(string(R.string.have_not_connect_ble), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message));
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.bottom_layout_homepage).performClick();
        home().findViewById(R.id.rl_bp_data).performClick();
        // The details screen still opens from Home, but its start button only shows a toast.
        TestApp.next(main, BpCustomDetailsActivity.class).findViewById(R.id.layout_start).performClick();
        assertEquals(string(R.string.please_connect_bracelet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsBrowseTheDaysChartListAndCalendarAndShareTheScreen() throws Exception {
        // Six readings today at hours 1 to 6, the last being 116/76/66, and one of 150/95/88 two
        // days back.
        for (int h = 1; h <= 6; h++) {
            reading(0, h, 110 + h, 70 + h, 60 + h);
        }
        reading(2, 12, 150, 95, 88);
        signIn();
        bind();
        home().findViewById(R.id.rl_bp_data).performClick();
        BpCustomDetailsActivity bp = TestApp.next(main, BpCustomDetailsActivity.class);
        idle(1500);

        ListView list = bp.findViewById(R.id.MyListView);
        // The list first shows 4 of the day's 6 readings; rl_more expands it to all 6.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(String.format(string(R.string.today_dynamic), 6), text(bp, R.id.today_dynamic));
        bp.findViewById(R.id.rl_more).performClick();
        assertEquals(6, list.getAdapter().getCount());

        bp.findViewById(R.id.icon_button_curve).performClick();
        Chart chart = bp.findViewById(R.id.mLineChart);
        idle(1500);
        tap(chart, chart.getWidth() / 2f, chart.getHeight() / 2f);
        // Drawing once into a throwaway bitmap makes the chart refresh its marker for the tapped
        // point, whose text is then read.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(text((View) ReflectionHelpers.getField(chart, "mMarker"), R.id.tvContent).contains("mmHg"));

        bp.findViewById(R.id.calendar_back).performClick();
        // Two steps back land on the day with the 150 reading. One step ahead lands on a day with
        // none, which shows the gang_gang placeholder.
        bp.findViewById(R.id.calendar_back).performClick();
        idle(100);
        assertEquals(CalendarUtil.displayDateFormat(-2), text(bp, R.id.tv_calendar));
        assertEquals("150", text(bp, R.id.bp_high_pressure));
        bp.findViewById(R.id.calendar_ahead).performClick();
        idle(100);
        assertEquals(string(R.string.gang_gang), text(bp, R.id.bp_high_pressure));

        bp.findViewById(R.id.showDateDialog).performClick(); // and a tap on today
        idle(100);
        View month = ShadowDialog.getLatestDialog().findViewById(R.id.monthDateView);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DATE, 1);
        // Today's cell is the first-of-month column plus today - 1. E.g. a month starting on
        // Tuesday (column 2) with today the 20th gives cell 21, which is column 0, row 3.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + now.get(Calendar.DATE) - 1;
        tap(month, (cell % 7 + 0.5f) * month.getWidth() / 7, (cell / 7 + 0.5f) * month.getHeight() / 6);
        idle(500);
        // Picking today again shows its latest reading, the 116 taken at hour 6.
        assertEquals("116", text(bp, R.id.bp_high_pressure));

        // With storage granted and a network up, share starts a chooser for a PNG image. With no
        // active network it shows the network_disable dialog.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        bp.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        bp.findViewById(R.id.share).performClick();
        assertEquals(string(R.string.network_disable), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message));
    }

    @Test
    public void theServiceShowsTodaysStepsReconnectsAndResyncsOnATimeChange() throws Exception {
        cuff.steps[0] = new int[]{6543, 45, 210};
        signIn();
        bind();
        idle(6000);
        // Inflates the foreground notification's RemoteViews to read what it shows. Today's 6543
        // steps are expected in the view with id tv_distance_value.
        View shown = shadowOf(BLEServiceOperate.getInstance(app).getBleService()).getLastForegroundNotification().contentView.apply(app, null);
        assertEquals("6543", text(shown, R.id.tv_distance_value));

        // After the link drops, the app reconnects within 5 s without user action, which makes two
        // connections in all.
        cuff.dropLink();
        idle(5000);
        assertEquals(2, cuff.connections);
        assertEquals(string(R.string.app_name), text(device(), R.id.tv_device_name));

        // A system time change must make the app send exactly one more 0xA4 frame.
        int times = cuff.taken(0xA4);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle(3000);
        assertEquals(times + 1, cuff.taken(0xA4));
    }
}
