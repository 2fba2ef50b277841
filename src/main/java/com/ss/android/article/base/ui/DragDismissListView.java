/*
 * A ListView that reports a downward drag to a weakly held listener. dispatchTouchEvent records
 * the Y position on touch down and, on each move more than 50 pixels below it while dragged is
 * set, calls onDismiss. Up or cancel resets the tracking. dragged is package-visible and this
 * class only ever clears it, so dismissal fires only after other code sets it.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import java.lang.ref.WeakReference;

public class DragDismissListView extends ListView {
    private int touchStartY;
    private int touchY;
    /**
     * The weak reference leaves the listener's lifetime to its owner. Once it is collected, drags
     * call nothing.
     */
    private WeakReference<DismissListener> listener;
    boolean dragged;

    interface DismissListener {
        void onDismiss();
    }

    public DragDismissListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScrollListener();
    }

    public DragDismissListView(Context context) {
        super(context);
        setupScrollListener();
    }

    private void setupScrollListener() {
        setOnScrollListener(new DragScrollListener(this));
    }

    final boolean isAtTop() {
        // True when the first adapter item is shown with its top flush against the list's top
        // edge.
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchY = (int) ev.getY();
                // This fires on every qualifying move, not once per gesture. Example: down at 100,
                // a move to 151 fires, and a move to 150 does not.
                if (touchY - touchStartY > 50 && dragged) {
                    DismissListener listener = this.listener != null ? this.listener.get() : null;
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchStartY = 0;
                touchY = 0;
                dragged = false;
                break;
        }
        // Events always reach the list, so it keeps scrolling normally while drags are tracked.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnDrag(DismissListener dismissListener) {
        listener = new WeakReference<DismissListener>(dismissListener);
    }

}
