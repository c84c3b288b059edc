/*
 * Draws the week names from a string array resource as centred white text, one per seventh of the
 * width, with the text size set from the view's current height on each draw.
 */
package com.yc.wanjia.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yc.wanjia.R;

/**
 * 日历头部：周日到周六的星期名，一列一个，与 MonthDateView 的列对齐。
 */
public class WeekDayView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] weekNames;

    public WeekDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        weekNames = getResources().getStringArray(R.array.calendar_week_names);
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        mPaint.setTextSize(getHeight() * 0.45f);
        // Moving the baseline by half of ascent plus descent centres the glyphs vertically: with
        // ascent -20 and descent 5, the baseline sits 7.5 px below the middle.
        float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
        for (int i = 0; i < weekNames.length; i++) {
            // Name i is centred in cell i, so at a width of 700 the first sits at x 50 and the
            // seventh at x 650.
            canvas.drawText(weekNames[i], (i + 0.5f) * cellW, y, mPaint);
        }
    }
}
