/*
 * Binds time strings to item_timing_list rows and reports taps to one OnChildClick callback: type
 * 1 for the time text, type 2 for the delete icon.
 */
package com.yc.wanjia.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yc.wanjia.R;

import java.util.List;

public class TimingTimeListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Stays null until setOnChildClick is called; taps are ignored while it is null.
     */
    private OnChildClick mClick = null;
    public TimingTimeListAdapter(List<String> data) {
        super(R.layout.item_timing_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {

        TextView tvContent = helper.getView(R.id.tv_time);
        tvContent.setText(item);
        // The position is read when tapped, not when bound, so rows shifted by removals report
        // their current index; it can be -1 for a row that has no position.
        tvContent.setOnClickListener(v->{
            if (mClick != null) {
                mClick.onClick(1, helper.getAdapterPosition());
            }
        });
        ImageView mDelTime = helper.getView(R.id.del_time);
        mDelTime.setOnClickListener(v -> {
            if (mClick != null) {
                mClick.onClick(2, helper.getAdapterPosition());
            }
        });
    }

    public interface OnChildClick {
        void onClick(int type, int position);
    }
    public void setOnChildClick(OnChildClick click) {
        mClick = click;
    }

}
