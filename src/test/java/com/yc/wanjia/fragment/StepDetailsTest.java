package com.yc.wanjia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.yc.wanjia.MainActivity;
import com.yc.wanjia.R;
import com.yc.wanjia.StepDetailsActivity;
import com.yc.wanjia.TestApp;
import com.yc.wanjia.ble.BLEServiceOperate;
import com.yc.wanjia.dialog.CalendarDialogCommon;
import com.yc.wanjia.sql.UTESQLOperate;
import com.yc.wanjia.standin.CuffStandIn;
import com.yc.wanjia.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;

/** The step details screen, opened from the Home tab's step card: the day, week and month pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StepDetailsTest {
    /**
     * The form saveStepData is given days in: eight digits, year then month then day, with no
     * separators.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private final LocalDate today = LocalDate.now();
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
        app = RuntimeEnvironment.getApplication();
        // Set before signIn, so the activity it starts already finds a Bluetooth LE capable device
        // with the adapter enabled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main = TestApp.signIn().get();
        // the week and month pages load in an AsyncTask: run it at once, its result on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Clicks the step card and takes the StepDetailsActivity that main started; idle(0) then runs
     * the posted work, and with the inline AsyncTask executor from setUp that includes the page
     * loads, so callers can assert at once.
     */
    private StepDetailsActivity openFromHome() {
        main.findViewById(R.id.rl_step_data).performClick();
        StepDetailsActivity steps = TestApp.next(main, StepDetailsActivity.class);
        idle(0);
        return steps;
    }

    /**
     * Advances the paused main looper's clock by ms and runs every message due by then; idle(0)
     * runs only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void save(LocalDate day, int steps, float km, float kcal) {
        UTESQLOperate.getInstance(RuntimeEnvironment.getApplication()).saveStepData(day.format(DAY), steps, km, kcal);
    }

    /**
     * Finds the view of the first fragment of the given class that the activity's support fragment
     * manager holds; when none is there, for example because the tab tap added no page, it fails
     * with the class's simple name.
     */
    private static View pageView(StepDetailsActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** A finger drags the bars one bar to the right, holds still and lifts (no fling): the bar before snaps to the middle. */
    private static void dragOneBarBack(View page) {
        View bars = page.findViewById(R.id.auto_locate_horizontal_view);
        float x = bars.getWidth() / 2f, y = bars.getHeight() / 2f;
        // the list moves by what the finger moves past the touch slop
        float dx = ((ViewGroup) bars).getChildAt(0).getWidth() + ViewConfiguration.get(bars.getContext()).getScaledTouchSlop();
        long down = SystemClock.uptimeMillis();
        bars.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger reaches x + dx by the tenth move (min(i, 10) / 10 gives 0.1, 0.2, up to 1.0)
        // and then rests there for twenty more moves, about 320 ms, so the velocity at lift is
        // near zero and no fling starts.
        for (int i = 1; i <= 30; i++) {
            // Advancing the clock before each move gives every event a later time, so the velocity
            // tracker sees a real drag.
            idle(16);
            bars.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * Math.min(i, 10) / 10, y, 0));
        }
        bars.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
        // Two seconds cover the snap of the nearest bar to the middle and any load the new bar
        // starts.
        idle(2000);
    }

    @Test
    public void theDayPageShowsTheSyncedDaysBackAndForthAndAPickedDay() throws Exception {
        CuffStandIn cuff = new CuffStandIn("BP-W8", "C4:7F:0E:12:34:56", -58);
        // Index is days back from today: [0] today, [1] yesterday, [5] five days back; the values
        // are steps, tenths of a kilometre (42 shows as 4.2) and kilocalories.
        cuff.steps[0] = new int[]{6000, 42, 210};
        cuff.steps[1] = new int[]{3500, 25, 120};
        cuff.steps[5] = new int[]{9000, 63, 330};
        BLEServiceOperate.getInstance(app).connect(cuff.mac);
        // Gives the connection and the sync of the cuff's days time to run on the looper before
        // the screen opens.
        idle(5000);

        StepDetailsActivity steps = openFromHome();
        View day = steps.getWindow().getDecorView();
        assertEquals(today.toString(), text(day, R.id.tv_calendar));
        assertEquals("6000 4.2 210 公里", text(day, R.id.totalStep) + " " + text(day, R.id.totalDistance) + " "
                + text(day, R.id.totalCalories) + " " + text(day, R.id.totalDistance_unit));
        tap(steps, R.id.calendar_back);
        assertEquals(today.minusDays(1).toString(), text(day, R.id.tv_calendar));
        assertEquals("3500 2.5 120", text(day, R.id.totalStep) + " " + text(day, R.id.totalDistance) + " " + text(day, R.id.totalCalories));
        tap(steps, R.id.calendar_back);
        // Two days back has no record on the cuff, so the page shows zeros in the same formats.
        assertEquals("0 0.0 0", text(day, R.id.totalStep) + " " + text(day, R.id.totalDistance) + " " + text(day, R.id.totalCalories));
        // From two days back two taps reach today; the third must not move past it, which the date
        // check below proves.
        for (int i = 0; i < 3; i++) {
            tap(steps, R.id.calendar_ahead);
        }
        assertEquals(today.toString(), text(day, R.id.tv_calendar));
        assertEquals("6000", text(day, R.id.totalStep));

        // the calendar marks the synced days; a tap on one shows it
        tap(steps, R.id.step_calendar);
        // The dialog lives in the platform fragment manager, not the support one that pageView
        // searches.
        CalendarDialogCommon dialog = (CalendarDialogCommon) steps.getFragmentManager().findFragmentByTag("");
        View month = dialog.getDialog().getWindow().getDecorView().findViewById(R.id.monthDateView);
        LocalDate picked = today.minusDays(5);
        // When five days back falls in the previous month, the dialog is made to show that month
        // before the cell is located.
        if (picked.getMonthValue() != today.getMonthValue()) {
            dialog.getDialog().getWindow().getDecorView().findViewById(R.id.iv_left).performClick();
        }
        // The grid starts on Sunday: getValue gives Monday 1 to Sunday 7, so % 7 puts Sunday in
        // column 0. Example: a month starting on Wednesday (3) and day 10 give cell 3 + 9 = 12,
        // row 1, column 5.
        int cell = picked.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + picked.getDayOfMonth() - 1;
        // A grid of seven columns and six rows; integer division drops leftover pixels at the
        // right and bottom edges.
        int w = month.getWidth() / 7, h = month.getHeight() / 6, left = cell % 7 * w, top = cell / 7 * h;
        Bitmap bm = Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888);
        month.draw(new Canvas(bm));
        int mark = steps.getResources().getColor(R.color.calendar_data_mark);
        int[] px = new int[w * h];
        // Copies only the picked cell's w by h pixels, with row stride w, and expects at least one
        // of them to be exactly the mark colour.
        bm.getPixels(px, 0, w, left, top, w, h);
        assertTrue(Arrays.stream(px).anyMatch(p -> p == mark));
        long t = SystemClock.uptimeMillis();
        // A down and an up at the cell's centre 50 ms apart, with no move, count as a tap on that
        // day.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + w / 2f, top + h / 2f, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, left + w / 2f, top + h / 2f, 0));
        idle(200);
        // The pick closes the dialog and switches the day page to the picked day with its synced
        // numbers.
        assertFalse(dialog.isAdded());
        assertEquals(picked.toString(), text(day, R.id.tv_calendar));
        assertEquals("9000 6.3 330", text(day, R.id.totalStep) + " " + text(day, R.id.totalDistance) + " " + text(day, R.id.totalCalories));
    }

    @Test
    public void theWeekPageAveragesTheDaysWithStepsOfTheWeekItScrollsTo() throws Exception {
        // Weeks here run Sunday to Saturday: previousOrSame gives this week's Sunday and
        // minusWeeks(1) the Sunday starting last week.
        LocalDate sunday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).minusWeeks(1);
        save(today, 2000, 1.4f, 80);
        // The Saturday before last week: its large numbers would change every average below if the
        // week page counted it.
        save(sunday.minusDays(1), 50000, 35f, 2000);
        save(sunday, 9000, 6.3f, 300);
        save(sunday.plusDays(1), 6000, 4.2f, 200);
        // Last week's Saturday, its last day; its 100.5 kcal make the total 600.5, which the page
        // shows rounded up to 601.
        save(sunday.plusDays(6), 3001, 2.1f, 100.5f);
        StepDetailsActivity steps = openFromHome();
        tap(steps, R.id.step_tab_week);
        // The calendar button is hidden, not removed, while the week page is shown.
        assertEquals(View.INVISIBLE, steps.findViewById(R.id.step_calendar).getVisibility());
        View week = pageView(steps, StepWeekFragment.class);
        // this week: one day with steps, so its average is that day
        assertEquals("2000 25%", text(week, R.id.tv_step) + " " + text(week, R.id.tv_goal));

        dragOneBarBack(week);
        assertEquals(sunday + "~" + sunday.plusDays(6), text(week, R.id.calendar));
        // 18001 steps over 3 days: 6000 a day, 75% of the 8000 goal; 12.6 km, 600.5 kcal
        assertEquals("6000 75% 12.6 公里 601", text(week, R.id.tv_step) + " " + text(week, R.id.tv_goal) + " "
                + text(week, R.id.tv_distance) + " " + text(week, R.id.distance_unit) + " " + text(week, R.id.tv_calories));
    }

    @Test
    public void inImperialUnitsTheMonthPageAveragesTheMonthItScrollsToInMiles() throws Exception {
        SPUtil.getInstance().setMetriceUnit(false);
        YearMonth last = YearMonth.now().minusMonths(1);
        // Today lies in the current month, so this record must not enter last month's average
        // after the drag.
        save(today, 4000, 3.2f, 150);
        // The last day of the month before last, outside the month the page scrolls to.
        save(last.atDay(1).minusDays(1), 50000, 35f, 2000);
        save(last.atDay(1), 10000, 8f, 400);
        save(last.atEndOfMonth(), 5000, 4.1f, 200);
        StepDetailsActivity steps = openFromHome();
        View day = steps.getWindow().getDecorView();
        // 3.2 km is 2.0 miles
        assertEquals("2.0 英里", text(day, R.id.totalDistance) + " " + text(day, R.id.totalDistance_unit));

        tap(steps, R.id.step_tab_month);
        View month = pageView(steps, StepMonthFragment.class);
        dragOneBarBack(month);
        assertEquals(last.toString(), text(month, R.id.calendar));
        // 15000 steps over 2 days: 7500 a day, 94% of the goal; 12.1 km is 7.5 miles
        assertEquals("7500 94% 7.5 英里 600", text(month, R.id.tv_step) + " " + text(month, R.id.tv_goal) + " "
                + text(month, R.id.tv_distance) + " " + text(month, R.id.distance_unit) + " " + text(month, R.id.tv_calories));
    }
}
