package com.yc.wanjia.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.wanjia.AppState;
import com.yc.wanjia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimingTimeListAdapterTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void showsTheTimesAndReportsEditAndDeleteTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimingTimeListAdapter adapter = new TimingTimeListAdapter(new ArrayList<>(Arrays.asList("08:00", "12:00", "16:00")));
        List<String> taps = new ArrayList<>();
        adapter.setOnChildClick((type, position) -> taps.add(type + "@" + position));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(3, list.getChildCount());
        assertEquals("12:00", ((TextView) list.getChildAt(1).findViewById(R.id.tv_time)).getText().toString());
        list.getChildAt(1).findViewById(R.id.tv_time).performClick();
        list.getChildAt(2).findViewById(R.id.del_time).performClick();
        assertEquals(Arrays.asList("1@1", "2@2"), taps);
    }
}
