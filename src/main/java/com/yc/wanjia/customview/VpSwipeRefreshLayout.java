/*
 * Decides for each gesture whether SwipeRefreshLayout's own interception gets a say. The down
 * point is stored, and each move compares the horizontal distance from it with both the touch slop
 * and the vertical distance. Once a move is judged horizontal, a flag makes every later move
 * return false, so the child keeps the gesture until up or cancel resets the flag.
 */
package com.yc.wanjia.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh that leaves sideways drags to its children (the home page's scrollable chart):
 * once a gesture turns out to be mostly horizontal, it is not intercepted any more.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int mTouchSlop;
    private float startX, startY;
    private boolean mIsHorizontalDrag;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                mIsHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsHorizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                // With a slop of 8 px, a move of dx 20 and dy 5 marks the gesture horizontal,
                // while dx 6 and dy 2 is still below the slop and falls through to the refresh
                // layout.
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - startY)) {
                    mIsHorizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsHorizontalDrag = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
