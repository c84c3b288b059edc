package com.yc.wanjia.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.wanjia.R;

import java.util.List;

/**
 * 周步数柱状列表：每周一根柱，高度与该周步数成正比（最多的一周为满高），下面是日期。
 * dates 的每项为 “yyyyMMdd~yyyyMMdd”，标签显示该周第一天 “MM/dd”。
 */
public class StepWeekDataAdapter extends RecyclerView.Adapter<StepWeekDataAdapter.BarHolder> {
    protected final Context mContext;
    private final List<Integer> steps;
    protected final List<String> dates;

    public StepWeekDataAdapter(Context context, List<Integer> steps, List<String> dates) {
        mContext = context;
        this.steps = steps;
        this.dates = dates;
    }

    protected String label(int position) {
        String d = dates.get(position);
        // "20240304~20240310" gives "03/04".
        return d.substring(4, 6) + "/" + d.substring(6, 8);
    }

    @Override
    public BarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BarHolder(LayoutInflater.from(mContext).inflate(R.layout.item_step_bar, parent, false));
    }

    @Override
    public void onBindViewHolder(final BarHolder holder, int position) {
        // The maximum is taken over all weeks on every bind, so each bar is scaled against the
        // tallest week.
        int max = 0;
        for (int s : steps) {
            max = Math.max(max, s);
        }
        // 3000 steps against a maximum of 6000 gives 0.5; when every week is 0 all bars are flat
        // instead of dividing by zero.
        final float ratio = max == 0 ? 0 : steps.get(position) / (float) max;
        holder.label.setText(label(position));
        // 柱高按柱区实际高度算，布局完成后才知道
        holder.area.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = holder.bar.getLayoutParams();
                // An area 200 px high with ratio 0.5 gives a 100 px bar.
                lp.height = (int) (holder.area.getHeight() * ratio);
                holder.bar.setLayoutParams(lp);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows dates, so steps needs at least as many entries.
        return dates.size();
    }

    static class BarHolder extends RecyclerView.ViewHolder {
        final View area, bar;
        final TextView label;

        BarHolder(View itemView) {
            super(itemView);
            area = itemView.findViewById(R.id.step_bar_area);
            bar = itemView.findViewById(R.id.step_bar);
            label = itemView.findViewById(R.id.step_label);
        }
    }
}
