package com.yc.wanjia.bpprotocol;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.yc.wanjia.AppState;
import com.yc.wanjia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BpMarkerViewTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void tappedReadingShowsPressuresAndTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Integer> minutes = new ArrayList<>(Arrays.asList(480, 735, 1200));
        ArrayList<Integer> high = new ArrayList<>(Arrays.asList(120, 135, 150));
        ArrayList<Integer> low = new ArrayList<>(Arrays.asList(80, 88, 95));
        ArrayList<Entry> highEntries = new ArrayList<>();
        ArrayList<Entry> lowEntries = new ArrayList<>();
        for (int i = 0; i < minutes.size(); i++) {
            highEntries.add(new Entry(i, high.get(i)));
            lowEntries.add(new Entry(i, low.get(i)));
        }
        ArrayList<ILineDataSet> sets = new ArrayList<>();
        sets.add(new LineDataSet(highEntries, "high"));
        sets.add(new LineDataSet(lowEntries, "low"));
        LineChart chart = new LineChart(activity);
        chart.setData(new LineData(sets));
        chart.getXAxis().setValueFormatter(new CustomBpXValueFormatter(true, minutes));
        BpMarkerView marker = new BpMarkerView(activity, R.layout.line_chart_marker_view);
        marker.setChartView(chart, minutes, high, low);
        chart.setMarker(marker);
        activity.setContentView(chart);
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 400);

        // a tap at the middle reading's height, half way across: the second systolic point
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 330, 90, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 330, 90, 0));
        chart.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));

        assertEquals("135 / 88mmHg 12:15", ((TextView) marker.findViewById(R.id.tvContent)).getText().toString());
    }
}
