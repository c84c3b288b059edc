/*
 * A horizontal RecyclerView whose items each take a fixed fraction of its width, with side padding
 * so any item can sit in the middle. A LinearSnapHelper settles scrolling on the item nearest the
 * center, and when scrolling goes idle that item becomes the selection. setAdapter scrolls to the
 * wanted position and arms pendingSelect. The next layout that has items and a width then reports
 * that position through select, which updates every attached child and calls the listener.
 */
package com.yc.wanjia.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.wanjia.R;

/**
 * 横向列表：一屏显示 itemCount 项，停下时把离中间最近的一项移到正中并选中它（item 的
 * setSelected），选中项变化时回调 OnSelectedPositionChangedListener。设置 adapter 后先定位到
 * setInitPos 的位置（已有选中项时保持该项）并回调一次。
 */
public class AutoLocateHorizontalView extends RecyclerView {
    private int itemCount = 7;
    private int initPos = 0;
    /**
     * Adapter position of the selected item; -1 until the first select.
     */
    private int selectedPos = -1;
    private boolean bgColor;
    /**
     * Set by setAdapter and cleared by the first onLayout that has items and a width, so the start
     * position is reported once per adapter.
     */
    private boolean pendingSelect;
    private final LinearLayoutManager mLayoutManager;
    private final LinearSnapHelper mSnapHelper = new LinearSnapHelper();
    private OnSelectedPositionChangedListener listener;

    public interface OnSelectedPositionChangedListener {
        void selectedPositionChanged(int pos);
    }

    public AutoLocateHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 每一项宽度为控件宽度的 1/itemCount
        mLayoutManager = new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                // Params of any other width are rejected, which makes RecyclerView build new ones
                // through generateLayoutParams; with a width of 700 and 7 items, each child is 100
                // px wide.
                return lp.width == getWidth() / itemCount;
            }

            @Override
            public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(lp);
                params.width = getWidth() / itemCount;
                return params;
            }
        };
        setLayoutManager(mLayoutManager);
        setClipToPadding(false);
        mSnapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    // Once the snap has settled, the snap view is the item nearest the center; it
                    // is null when there are no children.
                    View center = mSnapHelper.findSnapView(mLayoutManager);
                    if (center != null) {
                        select(getChildAdapterPosition(center));
                    }
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 首尾两项也能移到正中
        int side = (w - w / itemCount) / 2;
        setPadding(side, getPaddingTop(), side, getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingSelect && getAdapter() != null && getAdapter().getItemCount() > 0 && getWidth() > 0) {
            pendingSelect = false;
            // A selection kept from an earlier adapter wins over initPos. Resetting selectedPos to
            // -1 makes select() treat the same position as new, so the listener fires again.
            final int pos = selectedPos >= 0 ? selectedPos : initPos;
            selectedPos = -1;
            // Deferred until after this layout pass, so child states change and the listener runs
            // outside onLayout.
            post(new Runnable() {
                @Override
                public void run() {
                    select(pos);
                }
            });
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // Views scrolled into sight or rebound get the current selected state when attached, since
        // select() only reaches the children attached at that moment.
        markSelected(child);
    }

    private void markSelected(View child) {
        boolean selected = getChildAdapterPosition(child) == selectedPos;
        child.setSelected(selected);
        if (bgColor) {
            child.setBackgroundColor(selected ? getResources().getColor(R.color.auto_locate_selected_bg) : Color.TRANSPARENT);
        }
    }

    private void select(int pos) {
        // NO_POSITION comes from a view no longer tied to the adapter; repeating the current
        // position changes nothing and does not call the listener.
        if (pos == NO_POSITION || pos == selectedPos) {
            return;
        }
        selectedPos = pos;
        for (int i = 0; i < getChildCount(); i++) {
            markSelected(getChildAt(i));
        }
        if (listener != null) {
            listener.selectedPositionChanged(pos);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Offset 0 is measured from the start padding, so the chosen item lands in the center
        // slot.
        mLayoutManager.scrollToPositionWithOffset(selectedPos >= 0 ? selectedPos : initPos, 0);
        pendingSelect = true;
    }

    /** 一屏显示的项数 */
    public void setItemCount(int itemCount) {
        // Item widths read this value on every params check, but the side padding reads it only
        // when the size changes.
        this.itemCount = itemCount;
    }

    /** 初始选中的位置 */
    public void setInitPos(int initPos) {
        this.initPos = initPos;
    }

    /** 选中项是否加背景色 */
    public void setBgColor(boolean bgColor) {
        this.bgColor = bgColor;
    }

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener listener) {
        this.listener = listener;
    }
}
