/*
 * Binds a list of plain strings to a RecyclerView, one item_product_use_list row per string.
 */
package com.yc.wanjia.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yc.wanjia.R;

import java.util.List;

/**
 * @Description : 产品规格使用
 */
public class ProductSpecificationAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ProductSpecificationAdapter(List<String> data) {
        super(R.layout.item_product_use_list, data);
    }

    /**
     * Runs for each bound row; it only sets the text, with no click handling.
     */
    @Override
    protected void convert(BaseViewHolder helper, String item) {

        TextView tvContent = helper.getView(R.id.tv_content);
        tvContent.setText(item);
    }


}
