/*
 * Lets a pull-to-refresh layout hand a touch gesture over to its children once the finger has
 * moved sideways further than the platform touch slop. Each down event resets the state and
 * records the starting X position. Each later move is measured against that position.
 */
package com.eldedex.commonlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A Custom SwipeRefreshLayout that stops intercepting touches once a gesture has moved
 * horizontally beyond the touch slop, leaving those touches to its children
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private float mPrevX;
    private int mTouchSlop;
    /**
     * Once set during a gesture, this stays true until the next down event, so later small moves
     * do not resume interception.
     */
    private boolean mDeclined;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = MotionEvent.obtain(event).getX();
                mDeclined = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float eventX = event.getX();
                float xDiff = Math.abs(eventX - mPrevX);

                if (mDeclined || xDiff > mTouchSlop) {
                    mDeclined = true;
                    return false;
                }
        }

        // Down events and moves within the slop still reach the base class, so it keeps tracking
        // the refresh pull.
        return super.onInterceptTouchEvent(event);
    }

}
