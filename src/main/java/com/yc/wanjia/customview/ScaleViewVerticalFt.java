/*
 * Draws a vertical ruler with one tick per value from mMin to mMax and a long, labelled tick every
 * 12 values, and lets the user drag it to pick a value. Touch moves feed deltas into a Scroller,
 * and computeScroll applies the animated offset with scrollTo. onDraw reads the scroller's final
 * Y, turns it into the value under a fixed centre line and reports it to the listener. On release
 * the value is clamped and the scroller's target is snapped to that value's tick. setCountScale
 * sets the range and a starting value, and flags the next onDraw to use its own computed offset
 * instead of the scroller's.
 */
package com.yc.wanjia.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.yc.wanjia.R;

public class ScaleViewVerticalFt extends View {


    // 标尺的高
    protected int mScaleHeight;
    // 标尺中短刻度线与中刻度线中间的间隔
    protected int mScaleMaxHeight;
    // 标尺中刻度线、短刻度线之间的间隔
    protected int mScaleMargin;

    // 矩形的宽度
    protected int mRectWidth;
    // 矩形的高度
    protected int mRectHeight;


    // 当前中间刻度值
    protected int mCountScale;
    // 中间刻度线
    protected int mMidCountScale;
    // 最大、小值
    protected int mMax, mMin;
    // 标尺总长度
    protected int mScaleScrollViewRange;

    // 中间长的标线显示数值的临时变量
    protected int mTempScale;
    // 滑动辅助类
    protected Scroller mScroller;
    /**
     * Y of the last handled touch point; each move scrolls by the difference from it and then
     * stores the new Y.
     */
    protected int mScrollLastY;





    // 画笔
    private Paint mPaint;
    private Paint mTextPaint;
    /**
     * Replaced in init by 25 or 50 depending on screen width.
     */
    private int textSize = 50;

    /**
     * Receives the value under the centre line; onDraw calls it on every frame, so the same value
     * can arrive many times.
     */
    public interface OnScrollListener_VerFt {
        void onScaleScroll(int scale);
    }


    protected OnScrollListener_VerFt mScrollListener;
    // 设置滑动监听
    public void setOnScrollListener_VerFt(OnScrollListener_VerFt listener) {
        mScrollListener = listener;
    }

    private Rect rect;
    /**
     * Ticks are drawn in content coordinates from y 0 downward, one every mScaleMargin pixels, so
     * the view's scroll offset decides which part of the ruler shows.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制刻度
        mTextPaint.setColor(getResources().getColor(R.color.text_gray));

        int labelValue = mMin;

        for (int i = 0; i <= mMax - mMin; i++) {
            // Every 12th tick is long and labelled, and each label adds 10 to labelValue, so
            // label k reads numToFt(mMin + 10k).
            if (i % 12 == 0) {
                canvas.drawLine(mScaleHeight, mScaleMargin * (i), mScaleHeight / 2 + mScaleHeight * 2, mScaleMargin * i, mPaint);
                canvas.drawText(numToFt(labelValue), mScaleMaxHeight + mScaleHeight + 40, mScaleMargin * i + (mTextPaint.getTextSize() / 3), mTextPaint);
                labelValue += 10;
            } else {
                canvas.drawLine(mScaleHeight, mScaleMargin * (i), mScaleHeight * 2, mScaleMargin * i, mPaint);
            }
        }

        //绘制中间线
        mTextPaint.setColor(getResources().getColor(R.color.setting_bg_color));
        // Tick index at the middle of the ruler height; with mScaleMargin 15 and a 600 px range it
        // is 600 / 15 / 2 = 20.
        int centreTick = (mScaleScrollViewRange / mScaleMargin) / 2;

        // Right after setCountScale the offset computed there is used once, and later frames take
        // the scroller's final Y.
        if (hasSetInitScale) {
            hasSetInitScale = false;
        } else {
            finalY = mScroller.getFinalY();
        }

        //中间的初始数
        mCountScale = ((int) Math.rint(finalY / (double) mScaleMargin)) + centreTick + mMin;      //高度的精确值
        // mCountScale above rounds the offset to the nearest tick and adds the centre index and
        // mMin: finalY 120 with margin 15 and centreTick 20 gives 8 + 20 + 32 = 60.
        if (mScrollListener != null) {
            mScrollListener.onScaleScroll(mCountScale);
        }

        // Adding finalY to the y makes the line follow the scroll target, so once the scroll
        // settles it sits at the same screen height, over the tick that mCountScale names.
        canvas.drawLine(mScaleHeight, mScaleMargin * centreTick + finalY, mScaleMaxHeight + mScaleHeight/2  , mScaleMargin * centreTick + finalY, mTextPaint);
    }

    private int finalY;
    private boolean hasSetInitScale = false;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running scroll animation so the drag does not compete with
                // it.
                if (mScroller != null) {
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                }
                mScrollLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // Clamps the value to the range and then aims the scroller at that value's tick:
                // mCountScale 60, mMidCountScale 52 and margin 15 give targetY 120. setFinalY
                // changes where the running animation ends, which also snaps a drag that stopped
                // between ticks.
                if (mCountScale < mMin) {
                    mCountScale = mMin;
                }

                if (mCountScale > mMax) {
                    mCountScale = mMax;
                }

                int targetY = (mCountScale - mMidCountScale) * mScaleMargin;
                mScroller.setFinalY(targetY);
                postInvalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up.
                int dy = mScrollLastY - y;

                // Compares the value with the one seen on the previous move to tell the drag
                // direction. At mMin a further drag in the same direction is passed to the
                // default handler instead of scrolling, and at mMax the same happens in the other
                // direction.
                if (mCountScale - mTempScale < 0) {// 范围右端不能向左滑动
                    if (mCountScale > mMin || dy > 0) {
                        smoothScrollBy(0, dy);
                        // 复值
                        mScrollLastY = y;
                        postInvalidate();
                    } else {
                        return super.onTouchEvent(event);
                    }
                } else if (mCountScale - mTempScale > 0) {// 范围左端不能向右滑动
                    if (mCountScale < mMax || dy < 0) {
                        smoothScrollBy(0, dy);
                        // 复值
                        mScrollLastY = y;
                        postInvalidate();

                    } else {
                        return super.onTouchEvent(event);
                    }
                } else {
                    smoothScrollBy(0, dy);
                    // 复值
                    mScrollLastY = y;
                    postInvalidate();
                }
                // Saved so the next move can compare against it.
                mTempScale = mCountScale;
                return true;
        }

        // Other actions, such as cancel, go to the default handler.
        return super.onTouchEvent(event);
    }

    /**
     * Starts from the scroller's final position, not its current one, so each move adds to the
     * previous move's target instead of restarting from a point mid-animation.
     */
    public void smoothScrollBy(int dx, int dy) {
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset returns true while an animation is still moving; each step scrolls
        // the view and requests another frame, which calls back here.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());

            // 必须
            invalidate();
        }
    }

    public ScaleViewVerticalFt(Context context) {
        super(context);
        init(context);
    }

    public ScaleViewVerticalFt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScaleViewVerticalFt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        // Only the screen width is used, to pick sizes: 720 px or less gets smaller text, ticks
        // and spacing.
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final int width = dm.widthPixels;// 得到宽度
        final int height = dm.heightPixels;// 得到高度

        mScroller = new Scroller(getContext());

        int mWidthSize = dp2px(100f,context);
        // The 300 dp height becomes mScaleScrollViewRange, the distance used to find the centre
        // tick and the centre value.
        int mHeightSize = dp2px(300f,context);
        // Values count inches from 32 (3'0", 91 cm) to 91 (7'11", 241 cm), 12 ticks a foot.
        mMin = 32;
        mMax = 91;
        /**
         * width=320 heigth=480
         * width=480 heigth=800
         * width=720 heigth=1280
         */
        if (width <= 720) {
            textSize = 25;
            mScaleMargin = 15;
            mScaleHeight = 20;
        } else {
            textSize = 50;
            mScaleMargin = 30;
            mScaleHeight = 50;
        }


        // Fixed tick span 59 that matches mMin and mMax as set above; setCountScale can change
        // those without updating this width.
        int mMaxDefault = 91 - 32;
        mRectWidth = mMaxDefault * mScaleMargin;
        // 标尺中矩形的高度(标尺中的数字、横线所在的矩形的高度)
        mRectHeight = mScaleHeight * 8;

        // 标尺中高刻度线和中刻度线、小刻度线之间的间隔
        mScaleMaxHeight = mScaleHeight * 3;
        // 控件大小设置时候的宽、高
        mScaleScrollViewRange =mHeightSize;
        // 默认显示第一个距离中间的距离top值
        mTempScale = mHeightSize / mScaleMargin / 2 + mMin;

        // 标尺中间矩形上，刻度线，数字对应的中间的值
        mMidCountScale = mHeightSize / mScaleMargin / 2 + mMin;

        // the color of scroll line
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.text_gray));
        mPaint.setTextSize(textSize);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextAlign(Paint.Align.CENTER);

        //the color of scroll text
        mTextPaint = new Paint();
        // mTextPaint draws the labels and, recoloured in onDraw, the centre line; centre alignment
        // puts each label's middle at the given x, and the 3 px stroke sets the centre line's
        // width.
        mTextPaint.setColor(getResources().getColor(R.color.text_gray));
        mTextPaint.setTextSize(textSize);
        mTextPaint.setStrokeWidth(3f);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Rounds to the nearest pixel: 300 dp at density 2.625 is 787.5, and adding 0.5 before
     * truncating gives 788.
     */
    private int dp2px(float dpValue,Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Sets the range and shows cs at the centre. The new Scroller drops any running animation, and
     * the offset is (cs - mMidCountScale) * mScaleMargin, e.g. (60 - 52) * 15 = 120.
     * hasSetInitScale makes the next onDraw use that offset directly, so the listener hears cs at
     * once.
     */
    public void setCountScale(int cs, int min, int max) {

        mMin = min;
        mMax = max;
        mTempScale = mScaleScrollViewRange / mScaleMargin / 2 + mMin;
        mMidCountScale = mScaleScrollViewRange / mScaleMargin / 2 + mMin;
        mScroller = new Scroller(getContext());

        finalY = (cs - mMidCountScale) * mScaleMargin;
        smoothScrollBy(0, finalY);
        hasSetInitScale = true;
        postInvalidate();
    }
    private String numToFt(int value){
        // Labels sit on the foot ticks, where onDraw passes 32, 42, 52...; integer division
        // gives the foot, so 42 becomes "4'0\"". The inch part is always the literal 0.
        return value/10+ "'0\"";
    }
}
