/*
 * Stand-in for MPAndroidChart (not served): a line chart that keeps its data sets and
 * draws them (lines and circles), the left y axis and the x axis (labels through their
 * formatters), the highlight and the marker. A tap selects the entry drawn nearest to it (a tap on
 * the selected one clears it); a drag pans when zoomed in, else moves the selection. The x range
 * is the data's, the y range the axis minimum/maximum if set, else the data's with 10% room.
 * Pinch zoom is not offered (the app turns scaling off).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends Chart {
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = mViewPortHandler.getContentRect();
    private LineData mData;
    private boolean mDragEnabled = true;
    private boolean mHighlightPerDrag = true;
    private float mXMin, mXMax, mYMin, mYMax;
    private float mDownX, mDownY, mLastX;
    private boolean mMoved;

    public LineChart(Context context) { this(context, null); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public YAxis getAxisLeft() { return mAxisLeft; }

    /**
     * Kept but never drawn nor used for the y range in this stub, unlike MPAndroidChart, where the
     * right y axis is enabled by default and drawn at the chart's right edge unless the app turns
     * it off.
     */
    public YAxis getAxisRight() { return mAxisRight; }

    /** The grid background is not drawn (the app turns it off). */
    public void setDrawGridBackground(boolean enabled) { }

    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }

    /**
     * Ignores its argument: in MPAndroidChart false turns off pinch and double-tap zoom and true
     * allows them, while this stub never zooms by touch either way.
     */
    public void setScaleEnabled(boolean enabled) { }

    /**
     * Also ignored; in MPAndroidChart true makes a pinch scale both axes together.
     */
    public void setPinchZoom(boolean enabled) { }

    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDrag = enabled; }

    /** A drag stops when the finger lifts (no fling), so there is nothing to slow down. */
    public void setDragDecelerationFrictionCoef(float coef) { }

    private float px(float x) {
        return mContent.left + mViewPortHandler.getTransX() + (x - mXMin) / (mXMax - mXMin) * mContent.width() * mViewPortHandler.getScaleX();
    }

    private float py(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    private float valueX(float px) {
        return mXMin + (px - mContent.left - mViewPortHandler.getTransX()) / (mContent.width() * mViewPortHandler.getScaleX()) * (mXMax - mXMin);
    }

    /** Works out the value ranges and the content area; false when there is nothing to draw. */
    private boolean prepare() {
        float[] r = mData == null ? null : mData.getRange();
        if (r == null) {
            return false;
        }
        mXMin = r[0] == r[1] ? r[0] - 1 : r[0];
        mXMax = r[0] == r[1] ? r[1] + 1 : r[1];
        float room = (r[3] - r[2]) * 0.1f;
        mYMin = mAxisLeft.mAxisMinimum != null ? mAxisLeft.mAxisMinimum : r[2] - room;
        mYMax = mAxisLeft.mAxisMaximum != null ? mAxisLeft.mAxisMaximum : r[3] + room;
        if (mYMin >= mYMax) {
            mYMin--;
            mYMax++;
        }
        float left = dp(10);
        if (mAxisLeft.mEnabled) {
            text(mAxisLeft, Paint.Align.RIGHT);
            for (float v : mAxisLeft.computeLabels(mYMin, mYMax)) {
                left = Math.max(left, dp(15) + mPaint.measureText(mAxisLeft.getFormattedLabel(v)));
            }
        }
        float bottom = getHeight() - dp(10) - (mXAxis.mEnabled ? dp(mXAxis.mTextSize + 5) : 0);
        mContent.set(left, dp(10), Math.max(left, getWidth() - dp(10)), Math.max(dp(10), bottom));
        mViewPortHandler.pan(0f);
        return true;
    }

    private void line(int color, float widthDp, PathEffect effect) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(dp(widthDp));
        mPaint.setPathEffect(effect);
    }

    private void text(AxisBase axis, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(axis.mTextColor);
        mPaint.setTextSize(dp(axis.mTextSize));
        mPaint.setTextAlign(align);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepare()) {
            return;
        }
        drawAxis(canvas, mAxisLeft, mAxisLeft.computeLabels(mYMin, mYMax), false);
        drawAxis(canvas, mXAxis, mXAxis.computeLabels(valueX(mContent.left), valueX(mContent.right)), true);
        List<ILineDataSet> sets = mData.getDataSets();
        int save = canvas.save();
        canvas.clipRect(mContent);
        for (ILineDataSet set : sets) {
            drawDataSet(canvas, (LineDataSet) set);
        }
        canvas.restoreToCount(save);
        Entry e = mHighlight == null ? null : getEntryForHighlight(mHighlight);
        if (e != null) {
            float x = px(e.getX()), y = py(e.getY());
            line(Color.rgb(255, 187, 115), 0.5f, ((LineDataSet) sets.get(mHighlight.getDataSetIndex())).mHighlightDash);
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            if (mMarker != null && mDrawMarkers && x >= mContent.left && x <= mContent.right) {
                mMarker.refreshContent(e, mHighlight);
                mMarker.draw(canvas, x, y);
            }
        }
    }

    /** Grid lines, axis line and labels of the x axis (below the content) or the left y axis. */
    private void drawAxis(Canvas canvas, AxisBase axis, float[] values, boolean isX) {
        if (!axis.mEnabled) {
            return;
        }
        if (axis.mDrawGridLines) {
            line(Color.GRAY, axis.mGridLineWidth, null);
            for (float v : values) {
                if (isX) {
                    canvas.drawLine(px(v), mContent.top, px(v), mContent.bottom, mPaint);
                } else {
                    canvas.drawLine(mContent.left, py(v), mContent.right, py(v), mPaint);
                }
            }
        }
        if (axis.mDrawAxisLine) {
            line(axis.mAxisLineColor, axis.mAxisLineWidth, null);
            canvas.drawLine(mContent.left, mContent.bottom, isX ? mContent.right : mContent.left, isX ? mContent.bottom : mContent.top, mPaint);
        }
        text(axis, isX ? Paint.Align.CENTER : Paint.Align.RIGHT);
        float size = dp(axis.mTextSize);
        for (float v : values) {
            String label = axis.getFormattedLabel(v);
            if (isX) {
                canvas.drawText(label, px(v), mContent.bottom + dp(5) + size, mPaint);
            } else {
                canvas.drawText(label, mContent.left - dp(5), py(v) + size / 3, mPaint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        int n = (int) Math.ceil(set.getEntryCount() * mPhaseX);
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) {
                path.moveTo(px(e.getX()), py(e.getY()));
            } else {
                path.lineTo(px(e.getX()), py(e.getY()));
            }
        }
        line(set.mColor, set.mLineWidth, set.mDash);
        canvas.drawPath(path, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < n && set.mDrawCircles; i++) {
            Entry e = set.getEntryForIndex(i);
            mPaint.setColor(set.mCircleColor);
            canvas.drawCircle(px(e.getX()), py(e.getY()), dp(set.mCircleRadius), mPaint);
            if (set.mDrawCircleHole && set.mCircleHoleRadius < set.mCircleRadius) {
                mPaint.setColor(set.mCircleHoleColor);
                canvas.drawCircle(px(e.getX()), py(e.getY()), dp(set.mCircleHoleRadius), mPaint);
            }
        }
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        List<ILineDataSet> sets = mData == null ? null : mData.getDataSets();
        if (sets == null || h.getDataSetIndex() >= sets.size()) {
            return null;
        }
        ILineDataSet set = sets.get(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX() && e.getY() == h.getY()) {
                return e;
            }
        }
        return null;
    }

    /** The entry of any data set drawn nearest to the point (within 500 dp), or null. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        // Unlike MPAndroidChart, which first takes each set's entries at the x value nearest the
        // touch and only then the nearest of those by pixel distance, this stub compares the
        // straight-line distance to every drawn point of every set.
        if (!prepare()) {
            return null;
        }
        Highlight best = null;
        double bestDist = dp(500);
        List<ILineDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            for (int i = 0; i < sets.get(s).getEntryCount(); i++) {
                Entry e = sets.get(s).getEntryForIndex(i);
                double d = Math.hypot(px(e.getX()) - x, py(e.getY()) - y);
                if (d < bestDist) {
                    bestDist = d;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = y;
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mMoved && Math.hypot(x - mDownX, y - mDownY) <= dp(3)) {
                    break;
                }
                mMoved = true;
                if (!mDragEnabled) {
                    break;
                }
                if (mViewPortHandler.getScaleX() > 1f) {
                    mViewPortHandler.pan(x - mLastX);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    invalidate();
                } else if (mHighlightPerDrag) {
                    Highlight h = getHighlightByTouchPoint(x, y);
                    if (h != null && !h.equalTo(mHighlight)) {
                        highlightValue(h);
                    }
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    Highlight h = getHighlightByTouchPoint(x, y);
                    highlightValue(h == null || h.equalTo(mHighlight) ? null : h);
                    performClick();
                }
                break;
            default:
                mMoved = true;
        }
        return true;
    }
}
