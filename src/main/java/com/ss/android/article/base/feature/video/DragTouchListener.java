/*
 * Moves a window-manager window with the finger, while a gesture detector reports single taps,
 * double taps and long presses to a TouchHandler. Each move adds the change in raw screen
 * coordinates since the last event to the window's x and y. It clamps them so the window stays
 * inside bounds and pushes the params to the window manager. The touched view can be a child of
 * the window, so windowView walks up its parents to the view whose layout params are this same
 * params object.
 */
package com.ss.android.article.base.feature.video;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Lets the user drag a floating window within bounds; taps, double taps and long presses go to
 * the handler.
 */
class DragTouchListener implements View.OnTouchListener {

    interface TouchHandler {
        void onClick();

        void onDoubleClick();

        void onLongPress();
    }

    /**
     * Screen area the whole window must stay in; the allowed right and bottom positions are
     * reduced by the window's size.
     */
    private final Rect bounds;
    private final View view;
    private final WindowManager.LayoutParams params;
    private final WindowManager windowManager;
    private final GestureDetector detector;
    /**
     * Raw coordinates of the previous event; set on down, so the first move measures from where
     * the finger landed.
     */
    private float lastX;
    private float lastY;

    DragTouchListener(Context context, Rect bounds, View view, WindowManager.LayoutParams params,
            WindowManager windowManager, final TouchHandler handler) {
        this.bounds = bounds;
        this.view = view;
        this.params = params;
        this.windowManager = windowManager;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                handler.onClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                handler.onDoubleClick();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                handler.onLongPress();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event goes to the detector first, so taps and long presses are recognized
        // alongside dragging.
        detector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getRawX and getRawY are screen coordinates and do not shift as the window moves
                // under the finger, unlike getX and getY.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getRawX();
                float y = event.getRawY();
                // Example: bounds left 0, right 1080, width 360, x 700; a move of +100 gives 800,
                // clamped to the maximum 1080 - 360 = 720.
                params.x = clamp(params.x + (int) (x - lastX), bounds.left, bounds.right - params.width);
                params.y = clamp(params.y + (int) (y - lastY), bounds.top, bounds.bottom - params.height);
                lastX = x;
                lastY = y;
                // updateViewLayout needs the view that was added to the window manager, which is
                // not always the touched view.
                View window = windowView();
                if (window != null) {
                    try {
                        windowManager.updateViewLayout(window, params);
                    } catch (Exception e) {
                        // the window is gone
                    }
                }
                break;
            }
            default:
                break;
        }
        // Returning true consumes every event, so the view's own click handling never runs; taps
        // reach only the handler.
        return true;
    }

    /** The view the window manager holds: the one whose layout params are the window's. */
    private View windowView() {
        View target = view;
        // Compares by identity and stops at the first ancestor whose getLayoutParams returns this
        // params object, as MiniVideoWindow.FloatWindow does; gives null if none does.
        while (target != null && target.getLayoutParams() != params) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        return target;
    }

    private static int clamp(int value, int min, int max) {
        // A window larger than the bounds makes the range empty and pins the value to min, e.g.
        // min 0 and max -40 give 0.
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }
}
