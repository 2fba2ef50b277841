/*
 * Passes every touch bound for its children through a GestureDetector first. When a fling counts
 * as a horizontal swipe, it calls the listener. If the listener returns true, the gesture is taken
 * away from the children by sending them a cancel. Detection is skipped while swipes are disabled
 * or no listener is set.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame that tells its listener of a horizontal swipe across it (a fling mostly sideways),
 * for example to go back from a detail page.
 */
public class SwipeOverlayFrameLayout extends FrameLayout {

    /** Told of a swipe; returns true when it acted on it. */
    public interface OnSwipeListener {
        boolean onSwipeLeft();

        boolean onSwipeRight();
    }

    private OnSwipeListener listener;
    private boolean swipeEnabled = true;
    private final GestureDetector detector;

    public SwipeOverlayFrameLayout(Context context) {
        this(context, null);
    }

    public SwipeOverlayFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeOverlayFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The fling must be at least four times the system minimum fling speed and cover 60 dp,
        // which is 180 px at density 3.
        final int minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
        final float minDistance = 60 * context.getResources().getDisplayMetrics().density;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null || listener == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The horizontal distance must be at least twice the vertical, so a fling 100 px
                // sideways and 60 px down is rejected (100 < 120).
                if (Math.abs(dx) < minDistance || Math.abs(dx) < 2 * Math.abs(dy)
                        || Math.abs(velocityX) < minVelocity) {
                    return false;
                }
                // A positive dx is a rightward swipe; the listener's return value decides whether
                // the fling is consumed.
                return dx > 0 ? listener.onSwipeRight() : listener.onSwipeLeft();
            }
        });
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the children and returns true when onFling accepted
        // the swipe.
        if (swipeEnabled && listener != null && detector.onTouchEvent(ev)) {
            // The children get a cancel copy instead of the event, so a press or scroll they began
            // ends cleanly; the copy is recycled afterwards.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
