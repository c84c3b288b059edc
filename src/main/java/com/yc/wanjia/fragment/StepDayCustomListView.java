/*
 * ListView that ignores the height limit from its parent and measures to the full height of all
 * its rows, so it can sit inside a scrolling parent without scrolling itself.
 */
package com.yc.wanjia.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

public class StepDayCustomListView extends ListView {

    public StepDayCustomListView(Context context) {
        super(context);
    }

    public StepDayCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepDayCustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    //重写父类中的onMeasure方法
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //第一个参数：我们想要一个多大的高度
        //第二个参数：测量模式，AT_MOST 表示最多这么高

        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        Log.i("sss", "widthMeasureSpec=" + widthMeasureSpec + ",newHeightMeasureSpec=" + newHeightMeasureSpec + ",heightMeasureSpec=" + heightMeasureSpec);
        // The size is shifted right by 2 because MeasureSpec keeps its mode in the top two bits.
        // With such a large AT_MOST limit, ListView measures every row and reports their summed
        // height.
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
