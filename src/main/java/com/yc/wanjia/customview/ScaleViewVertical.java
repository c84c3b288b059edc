package com.yc.wanjia.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.yc.wanjia.R;

/**
 * A vertical centimetre ruler, like ScaleViewVerticalFt: one tick per unit from mMin (top) to
 * mMax, a long labelled tick on each multiple of 10, and a line at the centre. Dragging moves the
 * ticks under the line; on release they settle on the nearest tick, within mMin..mMax. Every
 * drawing reports the value under the centre line, so the first report comes with the first
 * drawing after setCountScale.
 */
public class ScaleViewVertical extends View {
    private static final int LABEL_EVERY = 10;
    // 刻度间隔
    protected int mScaleMargin;
    // 短刻度线的长度
    protected int mScaleHeight;
    protected int mMin = 91, mMax = 241;
    // 当前中间刻度值
    protected int mCountScale;
    protected Scroller mScroller;
    private int mScrollLastY;
    private Paint mPaint, mTextPaint, mLinePaint;

    public interface OnScrollListener_Ver {
        void onScaleScroll(int scale);
    }

    protected OnScrollListener_Ver mScrollListener;

    public void setOnScrollListener_Ver(OnScrollListener_Ver listener) {
        mScrollListener = listener;
    }

    public ScaleViewVertical(Context context) {
        super(context);
        init(context);
    }

    public ScaleViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScaleViewVertical(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        mScaleMargin = (int) (8 * density + 0.5f);
        mScaleHeight = (int) (12 * density + 0.5f);
        mScroller = new Scroller(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.text_gray));
        mPaint.setStrokeWidth(density);
        mTextPaint = new Paint(mPaint);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mLinePaint = new Paint(mPaint);
        mLinePaint.setColor(getResources().getColor(R.color.setting_bg_color));
        mLinePaint.setStrokeWidth(3 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 100 by 300 dp unless the parent's spec limits it.
        setMeasuredDimension(resolveSize((int) (100 * density), widthMeasureSpec),
                resolveSize((int) (300 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Tick i sits at half the height plus i margins, so at scroll 0 the first tick is centred.
        int start = getHeight() / 2;
        for (int i = 0; i <= mMax - mMin; i++) {
            int y = start + mScaleMargin * i;
            if ((mMin + i) % LABEL_EVERY == 0) {
                canvas.drawLine(0, y, mScaleHeight * 2, y, mPaint);
                // Labels start past the long tick. Lowering the baseline by a third of the text
                // size sets them roughly level with their tick.
                canvas.drawText(String.valueOf(mMin + i), mScaleHeight * 3, y + mTextPaint.getTextSize() / 3, mTextPaint);
            } else {
                canvas.drawLine(0, y, mScaleHeight, y, mPaint);
            }
        }
        // The scroller's target, not its current place, so a value set or dragged to is reported
        // at once.
        mCountScale = mMin + Math.round(mScroller.getFinalY() / (float) mScaleMargin);
        // This runs on every drawing, so listeners see repeats. For example, a target of 1264 with
        // margin 16 and mMin 91 gives 91 + 79 = 170.
        if (mScrollListener != null) {
            mScrollListener.onScaleScroll(mCountScale);
        }
        // Adding the scroll offset keeps the line at the view's centre on screen while the ticks
        // move.
        int centre = getScrollY() + start;
        canvas.drawLine(0, centre, mScaleHeight * 3, centre, mLinePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mScrollLastY = y;
                if (getParent() != null) {
                    // Keeps an enclosing scroll view from claiming the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            // Adds each move's travel to the target, not to the current place, so quick drags lose
            // no distance mid-animation.
            case MotionEvent.ACTION_MOVE:
                // A drag upwards brings higher values under the line.
                scrollToTarget(mScroller.getFinalY() + mScrollLastY - y);
                mScrollLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearest tick: a target of 50 with margin 16 rounds 3.13 down to 3,
                // giving 48.
                scrollToTarget(Math.round(mScroller.getFinalY() / (float) mScaleMargin) * mScaleMargin);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollToTarget(int target) {
        // Limits the scroll to the span from the first tick to the last: 0 to 2400 for the default
        // 91..241 at margin 16.
        target = Math.max(0, Math.min(target, (mMax - mMin) * mScaleMargin));
        mScroller.forceFinished(true);
        mScroller.startScroll(0, getScrollY(), 0, target - getScrollY());
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    /** Puts value cs under the centre line, on a ruler from min to max. */
    public void setCountScale(int cs, int min, int max) {
        mMin = min;
        mMax = max;
        // The scroll runs from the present place to the new value. Its report comes on the next
        // drawing.
        mScroller.forceFinished(true);
        mScroller.startScroll(0, getScrollY(), 0, (cs - mMin) * mScaleMargin - getScrollY());
        postInvalidate();
    }
}
