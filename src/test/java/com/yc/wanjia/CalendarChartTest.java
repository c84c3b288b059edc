/*
 * Robolectric tests with native graphics that put the blood-pressure calendar dialog and three
 * day-chart views on screen, draw them into bitmaps and check what a user would see. Each test
 * resets the app's static state and builds a bare Activity to use as context and fragment host.
 * The draw helper renders a laid-out view and saves a PNG under target/. The count helper counts
 * exact-colour pixels in a rectangle. Most assertions are pixel probes at positions derived from
 * the view's size, plus checks on the broadcasts and globals that a calendar tap leaves behind.
 */
package com.yc.wanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.yc.wanjia.bpprotocol.BPDetailsDraw;
import com.yc.wanjia.bpprotocol.BPHistory_Ondraw;
import com.yc.wanjia.bpprotocol.BpChartView;
import com.yc.wanjia.bpprotocol.BpCustomChartView;
import com.yc.wanjia.customview.MonthDateView;
import com.yc.wanjia.dialog.CalendarDialogCommon;
import com.yc.wanjia.info.BPVOneDayInfo;
import com.yc.wanjia.utils.CalendarUtil;
import com.yc.wanjia.utils.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The BP day screen's calendar dialog and its chart, drawn as a user sees them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarChartTest {
    /**
     * A fresh, empty Activity for each test, built only after the static state has been reset.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Must run before the Activity is built, or singletons from the previous test's
        // application would serve this one.
        AppState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The view must already be measured and laid out: with a width or height of 0, createBitmap
     * throws. The PNG goes into target/, so that directory must exist or FileOutputStream throws.
     * The bitmap is returned for pixel checks.
     */
    private static Bitmap draw(View v, String png) throws Exception {
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        try (FileOutputStream out = new FileOutputStream("target/" + png)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bm;
    }

    /** How many pixels of the given colour lie in the rectangle. */
    private static int count(Bitmap bm, int color, int left, int top, int right, int bottom) {
        // The rectangle is half-open, covering [left, right) by [top, bottom), and must lie inside
        // the bitmap or getPixels throws. Matching is exact, alpha included, so anti-aliased edge
        // pixels are not counted.
        int[] px = new int[(right - left) * (bottom - top)];
        bm.getPixels(px, 0, right - left, left, top, right - left, bottom - top);
        return (int) Arrays.stream(px).filter(p -> p == color).count();
    }

    @Test
    public void calendarMarksDaysWithReadingsAndATapOpensThatDay() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The offset is 1 - today days, e.g. -14 on the 15th. The test treats the result as the
        // first of this month and passes it as the only date with a reading.
        String firstOfMonth = CalendarUtil.getCalendar(1 - today);
        int color = activity.getResources().getColor(R.color.bp_bg_color);
        CalendarDialogCommon dialog = new CalendarDialogCommon(activity, new ArrayList<>(Arrays.asList(firstOfMonth)), color);
        dialog.setContext(activity);
        dialog.setDialogType(CalendarDialogCommon.TYPE_BP);
        dialog.show(activity.getFragmentManager(), "");
        // Idling the main looper runs the pending fragment transaction, so the dialog's window and
        // views exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.getDialog().getWindow().getDecorView();
        draw(root, "calendar_dialog.png");
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1 in the expected header.
        assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月",
                ((TextView) root.findViewById(R.id.date_text)).getText().toString());

        MonthDateView month = root.findViewById(R.id.monthDateView);
        Bitmap bm = draw(month, "calendar_month.png");
        c.set(Calendar.DAY_OF_MONTH, 1);
        // The grid starts on Sunday, so this is 0 for a Sunday and 6 for a Saturday. E.g. a month
        // starting on Wednesday (DAY_OF_WEEK 4) puts day 1 in column 3.
        int firstColumn = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Seven columns and six rows. Integer division drops any remainder pixels at the right and
        // bottom edges.
        int w = month.getWidth() / 7, h = month.getHeight() / 6;
        int mark = activity.getResources().getColor(R.color.calendar_data_mark);
        // day 1 has a reading and carries the mark; day 10 has none and does not
        assertTrue(count(bm, mark, firstColumn * w, 0, firstColumn * w + w, h) > 0);
        // Day 10 is nine cells after day 1. With firstColumn 3 it is cell 12, which is column 12 %
        // 7 = 5 and row 12 / 7 = 1.
        int cell10 = firstColumn + 9;
        assertEquals(0, count(bm, mark, cell10 % 7 * w, cell10 / 7 * h, cell10 % 7 * w + w, cell10 / 7 * h + h));

        // A DOWN then an UP at the centre of day 1's cell, 50 ms apart, to act as a tap.
        float x = firstColumn * w + w / 2f, y = h / 2f;
        long t = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        // After the tap, bpDayPageCount holds how many days day 1 lies before today, and the last
        // broadcast carries the BP calendar action. The 200 ms idle lets the dialog dismiss
        // itself.
        assertEquals(today - 1, GlobalVariable.bpDayPageCount);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("Bp_calendar_action_wanjia", sent.get(sent.size() - 1).getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aCalendarTheSystemRecreatesStillGoesToToday() {
        // Its own controller is used here so that recreate() can tear the Activity down and
        // rebuild it with the dialog restored under the tag "". No dialog type is set, and the
        // step action is the one expected.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        new CalendarDialogCommon(screen.get(), new ArrayList<>(), 0xFF1FD36D).show(screen.get().getFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        CalendarDialogCommon again = (CalendarDialogCommon) screen.get().getFragmentManager().findFragmentByTag("");
        again.getDialog().findViewById(R.id.tv_today).performClick();

        // Broadcasts are read through the setUp Activity's application, which is the same
        // application the recreated screen sends through.
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("step_calendar_action_wanjia", sent.get(sent.size() - 1).getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(again.isAdded());
    }

    @Test
    public void chartDrawsEachReadingOfTheDay() throws Exception {
        // The bgcolor attribute sets the chart's background, which is checked at the top-right
        // corner. Exact measure specs give it a 1080 x 540 size to draw into.
        BpCustomChartView chart = new BpCustomChartView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bgcolor, "@color/bp_bg_color").build());
        chart.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 1080, 540);
        String day = CalendarUtil.getCalendar();
        // Times are minutes of the day, so the readings fall at 08:00, 12:00 and 18:00 with highs
        // 120, 160, 100 and lows 80, 100, 60.
        chart.setData(Arrays.asList(new BPVOneDayInfo(day, 480, 120, 80, 70, 0),
                new BPVOneDayInfo(day, 720, 160, 100, 80, 0),
                new BPVOneDayInfo(day, 1080, 100, 60, 60, 0)), chart.HISTORY_VIEW);
        Bitmap bm = draw(chart, "bp_chart.png");

        assertEquals(activity.getResources().getColor(R.color.bp_bg_color), bm.getPixel(1070, 5));
        // each reading is a white bar from its high to its low value: find the three bars
        int[] px = new int[1080 * 540];
        bm.getPixels(px, 0, 1080, 0, 0, 1080, 540);
        List<int[]> bars = new ArrayList<>();
        int[] bar = null;
        for (int x = 0; x < 1080; x++) {
            int top = -1, bottom = -1;
            for (int y = 0; y < 540; y++) {
                if (px[y * 1080 + x] == 0xFFFFFFFF) {
                    if (top < 0) top = y;
                    bottom = y;
                }
            }
            if (top < 0) {
                bar = null;
            } else if (bar == null) {
                bar = new int[]{top, bottom};
                bars.add(bar);
            } else {
                bar[0] = Math.min(bar[0], top);
                bar[1] = Math.max(bar[1], bottom);
            }
        }
        // Smaller y means higher on screen. The 160/100 bar (index 1) must start and end above the
        // 120/80 bar, and that bar above the 100/60 one.
        assertEquals(3, bars.size());
        // 160 reaches highest, then 120, then 100; the lows 100, 80, 60 end lower and lower
        assertTrue(bars.get(1)[0] < bars.get(0)[0] && bars.get(0)[0] < bars.get(2)[0]);
        assertTrue(bars.get(1)[1] < bars.get(0)[1] && bars.get(0)[1] < bars.get(2)[1]);
    }

    /** Readings of the given high values, an hour apart, each low 40 below its high. */
    private static ArrayList<BPVOneDayInfo> day(int... highs) {
        // Readings start at minute 480 (08:00) and step by 60. The date string is left empty.
        ArrayList<BPVOneDayInfo> list = new ArrayList<>();
        for (int i = 0; i < highs.length; i++) {
            list.add(new BPVOneDayInfo("", 480 + 60 * i, highs[i], highs[i] - 40, 70, 0));
        }
        return list;
    }

    private static void size(View v, int w, int h) {
        // Exact specs plus layout give the view a fixed size, which draw() needs before it can
        // make a bitmap.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void dayDetailChartPlacesEachReadingAndRedrawsOnlyTheNewOnes() throws Exception {
        // the test screen is 320 x 470 px, lower than 1080
        BPDetailsDraw chart = new BPDetailsDraw(activity);
        // The plot bottom is 300 - 20 = 280, and 80/150 of 280 is about 149.3, hence the probe at
        // y 149.
        size(chart, 320, 300);
        chart.startOndraw(day(120, 160, 100));
        Bitmap bm = draw(chart, "bp_details.png");
        // 120 sits 80/150 of the way down to the plot bottom (300 - 20), in the first column (x 53)
        assertEquals(activity.getResources().getColor(R.color.bp_values_level_normal), bm.getPixel(53, 149));

        // Redrawing with one reading must wipe the earlier lines. Colour 0 is fully transparent,
        // and 5 columns by 260 rows is 1300 pixels, so any leftover stroke pixel fails the check.
        chart.startOndraw(day(120));
        bm = draw(chart, "bp_details_one.png");
        // nothing is left of the second column's lines (x 80)
        assertEquals(5 * 260, count(bm, 0, 78, 0, 83, 260));

        // Eleven readings of 120 and a twelfth of 190. Only the 190 reading should use the high-3
        // colour, so finding that colour anywhere shows the twelfth reading is drawn.
        chart.startOndraw(day(120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 190));
        bm = draw(chart, "bp_details_twelve.png");
        // the twelfth reading is on screen too
        assertTrue(count(bm, activity.getResources().getColor(R.color.bp_values_level_high_3), 0, 0, 320, 300) > 0);
    }

    @Test
    public void historyChartDrawsItsBackgroundAndRedrawsOnlyTheNewReadings() throws Exception {
        BPHistory_Ondraw chart = new BPHistory_Ondraw(activity, Robolectric.buildAttributeSet().build());
        // The plot ending at 180, two thirds upper band, puts the band border at y 120. y 60
        // therefore lies in the upper band and y 150 in the lower.
        size(chart, 320, 200);
        chart.startOndraw(day(120, 160, 100));
        draw(chart, "bp_history.png");
        chart.startOndraw(day(120));
        Bitmap bm = draw(chart, "bp_history_one.png");
        // on this screen the chart is 200 px high and its plot ends at 180, two thirds of it upper band
        assertEquals(activity.getResources().getColor(R.color.bp_history_bg_up), bm.getPixel(300, 60));
        assertEquals(activity.getResources().getColor(R.color.bp_history_bg_low), bm.getPixel(300, 150));
        assertEquals(0, count(bm, activity.getResources().getColor(R.color.bp_history_text_color), 78, 0, 83, 170));
    }

    @Test
    public void selectingAReadingLeavesTheChartTextAsItWas() throws Exception {
        BpChartView chart = new BpChartView(activity);
        size(chart, 320, 300);
        chart.setData(day(120, 160), chart.HISTORY_VIEW);
        // The x of the first time label and the y of the axis origin are private fields, read by
        // reflection. The tap lands 5 px below the axis on that label.
        float x = ReflectionHelpers.getField(chart, "xInit");
        int yOri = ReflectionHelpers.getField(chart, "yOri");
        long t = SystemClock.uptimeMillis();
        // tap the first time label, which draws the callout
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, yOri + 5, 0));
        draw(chart, "bp_chart_selected.png");
        // Drawing the callout must leave the shared axis text paint with its grey colour and 12 px
        // size.
        Paint text = ReflectionHelpers.getField(chart, "xyTextPaint");
        assertEquals(0xff7e7e7e, text.getColor());
        assertEquals(12f, text.getTextSize(), 0f);
    }
}
