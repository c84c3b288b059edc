package com.yc.wanjia.fragment;

import android.content.Context;

import com.yc.wanjia.R;

import java.util.List;

/** 月步数柱状列表：每月一根柱，months 的每项以 yyyyMM 开头，标签显示 “M月”。 */
public class StepMonthListViewAdapter extends StepWeekDataAdapter {

    public StepMonthListViewAdapter(Context context, List<Integer> steps, List<String> months) {
        super(context, steps, months);
    }

    @Override
    protected String label(int position) {
        // "202403" gives 3 through parseInt, so the label has no leading zero; entries shorter
        // than 6 characters throw.
        return mContext.getString(R.string.step_month_label, Integer.parseInt(dates.get(position).substring(4, 6)));
    }
}
