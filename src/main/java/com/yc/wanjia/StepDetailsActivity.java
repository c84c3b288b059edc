/*
 * Hosts three step pages (day, week, month) in a pager that the tab row switches, plus a back
 * button and a calendar button. onCreate wires the clicks and builds the pager. selectTab uses one
 * index to keep the pager page, the tab highlight and the calendar button in step. The calendar
 * button gathers, from the whole local step table, the days that have steps and passes them to a
 * calendar dialog.
 */
package com.yc.wanjia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.yc.wanjia.dialog.CalendarDialogCommon;
import com.yc.wanjia.fragment.CustomViewPager;
import com.yc.wanjia.fragment.FragAdapter;
import com.yc.wanjia.fragment.StepDayFragment;
import com.yc.wanjia.fragment.StepMonthFragment;
import com.yc.wanjia.fragment.StepWeekFragment;
import com.yc.wanjia.info.StepInfo;
import com.yc.wanjia.sql.UTESQLOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * Step details: the day, week and month pages, and the calendar that picks a day for the day page.
 */
public class StepDetailsActivity extends BaseActivity implements View.OnClickListener {
    private CustomViewPager vp;
    private TextView[] tabs;
    private View calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_details);
        // Tab order is the index order used by selectTab and by the fragment list below: 0 is day,
        // 1 is week, 2 is month.
        tabs = new TextView[]{findViewById(R.id.step_tab_day), findViewById(R.id.step_tab_week),
                findViewById(R.id.step_tab_month)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        calendar = findViewById(R.id.step_calendar);
        calendar.setOnClickListener(this);
        findViewById(R.id.step_back).setOnClickListener(this);

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(StepDayFragment.getInstance());
        fragments.add(StepWeekFragment.getInstance());
        fragments.add(StepMonthFragment.getInstance());
        vp = findViewById(R.id.vp_step);
        vp.setAdapter(new FragAdapter(getSupportFragmentManager(), fragments));
        // A limit of 3 covers more than the two other pages, so all three fragments stay alive
        // while tabs are switched.
        vp.setOffscreenPageLimit(3);
        vp.setPagingEnabled(false);
        // Runs after the adapter is set, so setCurrentItem has pages to move to; it starts on the
        // day page with its tab highlighted and the calendar button shown.
        selectTab(0);
    }

    private void selectTab(int index) {
        vp.setCurrentItem(index);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        // The calendar picks a day, so it belongs to the day page.
        calendar.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void showCalendarDialog() {
        List<String> list = new ArrayList<>();
        // Reads every stored step record on the calling thread, each time the dialog opens.
        for (StepInfo info : UTESQLOperate.getInstance(this).queryStepDataAll()) {
            String day = info.getCalendar();
            // Only records with an 8-character calendar string and more than zero steps are passed
            // on; null strings, other lengths and empty days are left out.
            if (day != null && day.length() == 8 && info.getTotalSteps() > 0) {
                list.add(day);
            }
        }
        CalendarDialogCommon calendarDialog = new CalendarDialogCommon(this, list, getResources().getColor(R.color.step_bg_color));
        calendarDialog.setContext(this);
        calendarDialog.setDialogType(CalendarDialogCommon.TYPE_STEP);
        calendarDialog.show(getFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.step_back:
                finish();
                break;
            case R.id.step_calendar:
                showCalendarDialog();
                break;
            case R.id.step_tab_day:
                selectTab(0);
                break;
            case R.id.step_tab_week:
                selectTab(1);
                break;
            case R.id.step_tab_month:
                selectTab(2);
                break;
        }
    }
}
