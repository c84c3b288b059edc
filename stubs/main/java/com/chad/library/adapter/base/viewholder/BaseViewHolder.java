/* Stand-in for BaseRecyclerViewAdapterHelper (v3 API, not served): a row that finds its views. */
package com.chad.library.adapter.base.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }

    /** The row's view with this id; there must be one. */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = itemView.findViewById(viewId);
        if (view == null) {
            throw new IllegalStateException("No view found with id " + viewId);
        }
        return (V) view;
    }
}
