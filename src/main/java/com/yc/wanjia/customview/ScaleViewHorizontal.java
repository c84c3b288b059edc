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
 * A horizontal ruler (the sideways form of ScaleViewVerticalFt): one tick per unit from mMin to
 * mMax, a long labelled tick on each multiple of mLabelEvery, and a line at the centre. Dragging
 * moves the ticks under the line; on release they settle on the nearest tick, within mMin..mMax.
 * Every drawing reports the value under the centre line, so the first report comes with the
 * first drawing after setCountScale.
 */
public class ScaleViewHorizontal extends View {
    // 刻度间隔
    protected int mScaleMargin;
    // 短刻度线的长度
    protected int mScaleHeight;
    /**
     * This is used as a divisor in onDraw, so it must not be zero.
     */
    protected int mLabelEvery = 10;
    /**
     * If mMax is below mMin, no ticks are drawn and the scroll stays pinned at zero.
     */
    protected int mMin = 0, mMax = 100;
    // 当前中间刻度值
    protected int mCountScale;
    protected Scroller mScroller;
    private int mScrollLastX;
    private Paint mPaint, mTextPaint, mLinePaint;

    public interface OnScrollListener {
        void onScaleScroll(int scale);
    }

    protected OnScrollListener mScrollListener;

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public ScaleViewHorizontal(Context context) {
        super(context);
        init(context);
    }

    public ScaleViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScaleViewHorizontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounded. At density 2, ticks are 16 px apart and short ticks are
        // 24 px long.
        mScaleMargin = (int) (8 * density + 0.5f);
        mScaleHeight = (int) (12 * density + 0.5f);
        mScroller = new Scroller(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.text_gray));
        mPaint.setStrokeWidth(density);
        mTextPaint = new Paint(mPaint);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint = new Paint(mPaint);
        mLinePaint.setColor(getResources().getColor(R.color.setting_bg_color));
        mLinePaint.setStrokeWidth(3 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height defaults to five short-tick lengths (120 px at density 2) unless the parent's
        // spec limits it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mScaleHeight * 5, heightMeasureSpec));
    }

    /** The text under a long tick. */
    protected String label(int value) {
        return String.valueOf(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Tick i sits at half the width plus i margins, so at scroll 0 the first tick is centred.
        int start = getWidth() / 2;
        for (int i = 0; i <= mMax - mMin; i++) {
            int x = start + mScaleMargin * i;
            // Java's % keeps the sign, but zero still marks every multiple, so negative values are
            // labelled too.
            if ((mMin + i) % mLabelEvery == 0) {
                canvas.drawLine(x, 0, x, mScaleHeight * 2, mPaint);
                canvas.drawText(label(mMin + i), x, mScaleHeight * 2 + mTextPaint.getTextSize() * 1.2f, mTextPaint);
            } else {
                canvas.drawLine(x, 0, x, mScaleHeight, mPaint);
            }
        }
        // The scroller's target, not its current place, so a value set or dragged to is reported
        // at once.
        mCountScale = mMin + Math.round(mScroller.getFinalX() / (float) mScaleMargin);
        // This runs on every drawing, even when the value is unchanged, so listeners must accept
        // repeats. For example, a target of 40 with margin 16 and mMin 0 rounds 2.5 up to 3.
        if (mScrollListener != null) {
            mScrollListener.onScaleScroll(mCountScale);
        }
        // The canvas is in scrolled coordinates, so adding the scroll offset keeps the line at the
        // centre on screen.
        int centre = getScrollX() + start;
        canvas.drawLine(centre, 0, centre, mScaleHeight * 3, mLinePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mScrollLastX = x;
                // Keeps an enclosing scroller or refresh layout from taking over the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            // Each move adds the finger's travel to the target, not to the current place, so fast
            // moves lose no distance while an animation runs.
            case MotionEvent.ACTION_MOVE:
                // A drag to the left brings higher values under the line.
                scrollToTarget(mScroller.getFinalX() + mScrollLastX - x);
                mScrollLastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearest tick: a target of 37 with margin 16 rounds 2.31 down to 2,
                // giving 32.
                scrollToTarget(Math.round(mScroller.getFinalX() / (float) mScaleMargin) * mScaleMargin);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Clamps to the span from the first tick to the last, 0 to 1600 for 0..100 at margin 16, then
     * animates there from the present scroll position.
     */
    private void scrollToTarget(int target) {
        target = Math.max(0, Math.min(target, (mMax - mMin) * mScaleMargin));
        mScroller.forceFinished(true);
        mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            invalidate();
        }
    }

    /** Puts value cs under the centre line, on a ruler from min to max. */
    public void setCountScale(int cs, int min, int max) {
        mMin = min;
        mMax = max;
        // For example, cs 65 with min 30 and margin 16 targets 560. The value is reported on the
        // next drawing.
        mScroller.forceFinished(true);
        mScroller.startScroll(getScrollX(), 0, (cs - mMin) * mScaleMargin - getScrollX(), 0);
        postInvalidate();
    }
}
