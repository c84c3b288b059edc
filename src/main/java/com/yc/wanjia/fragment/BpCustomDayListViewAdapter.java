package com.yc.wanjia.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yc.wanjia.R;
import com.yc.wanjia.bpprotocol.TimeFormatUtils;
import com.yc.wanjia.info.BPVOneDayInfo;

import java.util.List;

/**
 * 一天的血压记录列表：时间、高压/低压、心率。setCount() 之前只显示前 4 条（“更多”展开全部）。
 */
public class BpCustomDayListViewAdapter extends BaseAdapter {
    private static final int FOLDED_COUNT = 4;
    private final Context mContext;
    private final List<BPVOneDayInfo> mList;
    private boolean showAll = false;

    /**
     * The list is kept by reference, so changes to it show after notifyDataSetChanged().
     */
    public BpCustomDayListViewAdapter(Context context, List<BPVOneDayInfo> list) {
        mContext = context;
        mList = list;
    }

    /** 显示全部记录 */
    public void setCount() {
        // Nothing here clears showAll, so once expanded the list stays expanded.
        showAll = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Folded, 10 records show 4 rows and 2 records show 2; expanded, every record shows.
        return showAll ? mList.size() : Math.min(mList.size(), FOLDED_COUNT);
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bp_day_list, parent, false);
        }
        // Rows follow mList's own order; the adapter does not sort.
        BPVOneDayInfo info = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                TimeFormatUtils.getInstance().minuteToTimeStringNoAMPM(info.getBPV_time(), true));
        ((TextView) convertView.findViewById(R.id.tv_bp)).setText(info.getBPV_H() + "/" + info.getBPV_L() + " "
                + mContext.getString(R.string.bp_value_units));
        ((TextView) convertView.findViewById(R.id.tv_heart_rate)).setText(info.getHeartRate() + " "
                + mContext.getString(R.string.heart_rate_units));
        return convertView;
    }
}
