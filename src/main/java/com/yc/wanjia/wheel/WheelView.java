package com.yc.wanjia.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical number picker showing five rows, the middle one being the current item. Dragging
 * moves the items; on release the wheel settles on the nearest item. Every change of the current
 * item, by a drag or by setCurrentItem, is reported to the changing listeners with item indexes.
 */
public class WheelView extends View {
    /**
     * Also sets the measured height: five item heights plus padding.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Milliseconds.
     */
    private static final int SETTLE_DURATION = 400;

    private NumericWheelAdapter adapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private int itemHeight;
    // How far, in pixels, the items are drawn below their resting place.
    private int scrollingOffset;
    private int lastTouchY;
    private boolean isScrollingPerformed;
    private Scroller scroller;
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 40 dp rounded to whole pixels: density 2.75 gives 110.5, so 110 px.
        itemHeight = (int) (40 * density + 0.5f);
        itemPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.GRAY);
        // Copies itemPaint, then differs only in size (1.2 times, so 18 sp becomes 21.6 sp),
        // colour and line width.
        valuePaint.set(itemPaint);
        valuePaint.setTextSize(itemPaint.getTextSize() * 1.2f);
        valuePaint.setColor(Color.BLACK);
        // The lines around the middle row are 1 dp wide.
        valuePaint.setStrokeWidth(density);
        scroller = new Scroller(context);
    }

    public void setWheelBackgroundResource(int resId) {
        setBackgroundResource(resId);
    }

    /** The colour of the current item and of the lines around it. */
    public void setValueTextColor(int color) {
        valuePaint.setColor(color);
        invalidate();
    }

    /** A new adapter starts at its first item. */
    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        // Leaves no partial drag offset over the new items.
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    /** A cyclic wheel goes on from the last item to the first and back. */
    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    /** The interpolator of the settling movement after a drag. */
    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    /**
     * Makes index the current item and tells the changing listeners. An index out of range wraps
     * round on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps both ways: with 10 items, -3 becomes 7 and 12 becomes 2.
            index = ((index % count) + count) % count;
        }
        // Setting the current index again tells no listener.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wide enough for four digits in the item paint.
        int width = (int) (itemPaint.measureText("0000") + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Each frame takes the settle position and schedules the next frame until the scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollingOffset = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
        int count = adapter.getItemsCount();
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        // One extra row beyond each edge, i from -3 to 3, so an item sliding in during a drag is
        // drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            Paint paint = i == 0 ? valuePaint : itemPaint;
            // Subtracting half of ascent plus descent (ascent is negative) puts the text's middle
            // on the row's centre line.
            float y = centreY + i * itemHeight + scrollingOffset - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(adapter.getItem(index), centreX, y, paint);
        }
        canvas.drawLine(0, centreY - itemHeight / 2f, getWidth(), centreY - itemHeight / 2f, valuePaint);
        canvas.drawLine(0, centreY + itemHeight / 2f, getWidth(), centreY + itemHeight / 2f, valuePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed, so the parent gets none.
        if (!isEnabled() || adapter == null) {
            return true;
        }
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops the settling where it is and drags on from that offset.
                scroller.forceFinished(true);
                lastTouchY = y;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrollingPerformed) {
                    isScrollingPerformed = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                scrollingOffset += y - lastTouchY;
                lastTouchY = y;
                // Division truncates toward zero. With itemHeight 110, an offset of 230 moves 2
                // items and leaves 10.
                moveItems(scrollingOffset / itemHeight);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles on the nearest item at once, and lets the drawing glide the rest.
                moveItems(Math.round(scrollingOffset / (float) itemHeight));
                if (scrollingOffset != 0) {
                    scroller.startScroll(0, scrollingOffset, 0, -scrollingOffset, SETTLE_DURATION);
                }
                if (isScrollingPerformed) {
                    isScrollingPerformed = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    /** Moves the current item back by items (a drag downwards shows the earlier items). */
    private void moveItems(int items) {
        if (items == 0) {
            return;
        }
        // The current item moves by whole items, so the offset drops by as many heights and the
        // items stay where they were drawn.
        scrollingOffset -= items * itemHeight;
        int count = adapter.getItemsCount();
        int index = currentItem - items;
        if (isCyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            // A non-cyclic wheel stops at its ends. Clearing the offset keeps it from pulling past
            // the first or last item.
            index = index < 0 ? 0 : count - 1;
            scrollingOffset = 0;
        }
        setCurrentItem(index);
    }
}
