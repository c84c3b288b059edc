/*
 * A calendar View that draws one month into a 6×7 grid sized from the view, and maps touches back
 * to day numbers through the same grid. It keeps two dates: the month on show (mCurrYear,
 * mCurrMonth) and the selected date (mSelYear, mSelMonth, mSelDay). Paging moves only the first; a
 * tap sets the second within the month on show. Months are zero-based in both, and each change
 * refreshes the optional date and week labels through updateText before redrawing.
 */
package com.yc.wanjia.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.yc.wanjia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 月历：一个月的日期排成 6 行 7 列（周日开头），选中日画圆，有数据的日子在数字下方画点。
 * 点击某天即选中并回调 DateClick；点到空格时 mSelDay 为 0。
 */
public class MonthDateView extends View {
    /**
     * Six rows fit every month: a 31-day month that starts on Saturday puts day 31 in cell 6 + 30
     * = 36, which is row 5.
     */
    private static final int ROWS = 6;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCircleColor;
    // 当前显示的年月（月份从 0 开始）
    private int mCurrYear, mCurrMonth;
    // 选中的年月日（月份从 0 开始），日为 0 表示没有选中
    private int mSelYear, mSelMonth, mSelDay;
    private TextView tv_date, tv_week;
    private List<Integer> daysHasThingList = new ArrayList<>();
    private List<String> daysHasDataList = new ArrayList<>();
    private DateClick dateClick;

    public interface DateClick {
        void onClickOnDate();
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCircleColor = getResources().getColor(R.color.blue);
        setTodayToView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f, cellH = getHeight() / (float) ROWS;
        // The circle radius is 40% of the smaller cell side, so it stays round in cells that are
        // not square.
        float r = Math.min(cellW, cellH) * 0.4f;
        mPaint.setTextSize(Math.min(cellW, cellH) * 0.38f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Calendar today = Calendar.getInstance();
        int first = firstColumn(), days = daysOfMonth();
        for (int day = 1; day <= days; day++) {
            // Example: a month starting on Wednesday has first = 3, so day 10 is cell 12, which is
            // column 5, row 1.
            int cell = first + day - 1;
            float cx = (cell % 7 + 0.5f) * cellW, cy = (cell / 7 + 0.5f) * cellH;
            // The selection circle shows only while its own month is on show.
            boolean selected = day == mSelDay && mSelYear == mCurrYear && mSelMonth == mCurrMonth;
            if (selected) {
                mPaint.setColor(mCircleColor);
                canvas.drawCircle(cx, cy, r, mPaint);
                mPaint.setColor(getResources().getColor(R.color.white));
            } else if (day == today.get(Calendar.DAY_OF_MONTH) && mCurrMonth == today.get(Calendar.MONTH)
                    && mCurrYear == today.get(Calendar.YEAR)) {
                mPaint.setColor(getResources().getColor(R.color.calendar_today_text));
            } else {
                mPaint.setColor(getResources().getColor(R.color.calendar_text));
            }
            // Ascent is negative, so subtracting half of descent + ascent centers the digits
            // vertically on cy.
            canvas.drawText(String.valueOf(day), cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
            String date = String.format(Locale.US, "%04d%02d%02d", mCurrYear, mCurrMonth + 1, day);
            // Marked days are matched by day number alone, so the same numbers are marked in every
            // month shown; data dates must match the full yyyyMMdd.
            if (daysHasDataList.contains(date) || daysHasThingList.contains(day)) {
                mPaint.setColor(getResources().getColor(R.color.calendar_data_mark));
                canvas.drawCircle(cx, cy + r * 0.7f, r * 0.15f, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Consuming ACTION_DOWN is what lets this view receive the ACTION_UP below.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int column = (int) (event.getX() * 7 / getWidth());
            int row = (int) (event.getY() * ROWS / getHeight());
            // The inverse of the cell formula in onDraw: with first = 3, row 0 column 1 gives -1,
            // a blank cell, so no day is selected.
            int day = row * 7 + column - firstColumn() + 1;
            mSelYear = mCurrYear;
            mSelMonth = mCurrMonth;
            // A touch at the far right edge gives column 7, which would otherwise wrap into the
            // next row.
            mSelDay = day >= 1 && day <= daysOfMonth() && column < 7 ? day : 0;
            updateText();
            invalidate();
            if (dateClick != null) {
                dateClick.onClickOnDate();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private Calendar firstOfMonth() {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time of day and all other fields, so the result is exactly
        // midnight on day 1.
        c.clear();
        c.set(mCurrYear, mCurrMonth, 1);
        return c;
    }

    private int firstColumn() {
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so the column is 0 for Sunday through
        // 6 for Saturday.
        return firstOfMonth().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int daysOfMonth() {
        return firstOfMonth().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void showMonth(int monthOffset) {
        Calendar c = firstOfMonth();
        // Calendar carries over into the year: January minus one month becomes December of the
        // previous year.
        c.add(Calendar.MONTH, monthOffset);
        mCurrYear = c.get(Calendar.YEAR);
        mCurrMonth = c.get(Calendar.MONTH);
        // The selected date is left as it is, so paging away and back brings its circle back.
        updateText();
        invalidate();
    }

    private void updateText() {
        if (tv_date != null) {
            tv_date.setText(getResources().getString(R.string.calendar_month_format, mCurrYear, mCurrMonth + 1));
        }
        if (tv_week != null) {
            if (mSelDay == 0) {
                tv_week.setText("");
            } else {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(mSelYear, mSelMonth, mSelDay);
                // Week numbers follow the default locale's first day of the week and its minimal
                // days in the first week.
                tv_week.setText(getResources().getString(R.string.calendar_week_format, c.get(Calendar.WEEK_OF_YEAR)));
            }
        }
    }

    /** 上个月 */
    public void onLeftClick() {
        showMonth(-1);
    }

    /** 下个月 */
    public void onRightClick() {
        showMonth(1);
    }

    /** 选中今天并显示今天所在的月 */
    public void setTodayToView() {
        Calendar today = Calendar.getInstance();
        // Both dates move to today, so the selection circle is visible at once.
        mSelYear = mCurrYear = today.get(Calendar.YEAR);
        mSelMonth = mCurrMonth = today.get(Calendar.MONTH);
        mSelDay = today.get(Calendar.DAY_OF_MONTH);
        updateText();
        invalidate();
    }

    /**
     * Fills both labels right away with the current month and selection.
     */
    public void setTextView(TextView dateText, TextView weekText) {
        tv_date = dateText;
        tv_week = weekText;
        updateText();
    }

    public void setmCircleColor(int color) {
        mCircleColor = color;
        invalidate();
    }

    /** 当前显示月中要标记的日（1..31） */
    public void setDaysHasThingList(List<Integer> days) {
        daysHasThingList = days;
        invalidate();
    }

    /** 有数据的日期，yyyyMMdd */
    public void setDaysHasDataList(List<String> dates) {
        daysHasDataList = dates;
        invalidate();
    }

    public void setDateClick(DateClick dateClick) {
        this.dateClick = dateClick;
    }

    /**
     * The month is zero-based; the day is 0 when a blank cell was tapped.
     */
    public int getmSelYear() {
        return mSelYear;
    }

    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }
}
