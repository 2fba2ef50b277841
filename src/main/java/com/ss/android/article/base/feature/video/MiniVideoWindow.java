/*
 * Builds, once per instance, a floating overlay window in the application context: a FloatWindow
 * root holding the inflated media_play_layout, with window params fixed at construction. show
 * sizes the window and places it near the bottom right before adding it to the window manager, and
 * dismiss removes it. The showing flag tracks whether the window is currently added, so repeated
 * show or dismiss calls do nothing. The window manager, root and inner view are exposed so callers
 * can attach touch handling and player views.
 */
package com.ss.android.article.base.feature.video;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppContextHolder;

/**
 * The small floating window that a video moves into when its page is left: one video layout in a
 * window of the window manager, placed at the bottom right.
 */
class MiniVideoWindow {

    /** The window's root view; its layout params are the window's. */
    static class FloatWindow extends FrameLayout {
        /**
         * The same params object is passed to addView and returned here, so code that compares
         * layout params by identity, like DragTouchListener.windowView, finds this view.
         */
        private final WindowManager.LayoutParams params;

        FloatWindow(Context context, WindowManager.LayoutParams params) {
            super(context);
            this.params = params;
        }

        @Override
        public WindowManager.LayoutParams getLayoutParams() {
            return params;
        }
    }

    private final Context context;
    private final WindowManager windowManager;
    private final FloatWindow floatWindow;
    private final View view;
    /**
     * True only between a successful addView and dismiss.
     */
    private boolean showing;

    MiniVideoWindow() {
        // The application context keeps the window free of any one activity, so it can outlive a
        // page.
        context = AppContextHolder.getContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android 8.0 apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older
        // releases use TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // RGBA_8888 gives the window an alpha channel.
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so keys and the keyboard stay with the app below; FLAG_LAYOUT_NO_LIMITS
        // lets the window extend past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which the
        // bottom-right placement and dragging rely on.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        floatWindow = new FloatWindow(context, params);
        // The parent is given only to resolve the layout's params (attach false); the view is then
        // added explicitly at match_parent.
        view = LayoutInflater.from(context).inflate(R.layout.media_play_layout, floatWindow, false);
        floatWindow.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    View getView() {
        return view;
    }

    FloatWindow getFloatWindow() {
        return floatWindow;
    }

    WindowManager getWindowManager() {
        return windowManager;
    }

    boolean isShowing() {
        return showing;
    }

    /** Shows the window at the bottom right of the screen. */
    void show(int width, int height) {
        // A repeated show keeps the current size and position.
        if (showing) {
            return;
        }
        WindowManager.LayoutParams params = floatWindow.getLayoutParams();
        params.width = width;
        params.height = height;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Example: screen 1080x1920, window 480x270 gives x = 600 and y = 1920 - 540 = 1380,
        // leaving a gap one window high below it; Math.max keeps both at 0 or more.
        params.x = Math.max(0, screenWidth - width);
        params.y = Math.max(0, screenHeight - height * 2);
        try {
            windowManager.addView(floatWindow, params);
            showing = true;
        } catch (Exception e) {
            // addView throws when the window can't be added, for instance without overlay
            // permission; it then counts as not showing, so a later show tries again.
            showing = false;
        }
    }

    void updateLayoutParams(WindowManager.LayoutParams params) {
        // Ignored while not showing, since updateViewLayout on a view that was never added throws.
        if (showing) {
            windowManager.updateViewLayout(floatWindow, params);
        }
    }

    void dismiss() {
        if (!showing) {
            return;
        }
        // Cleared before removeView, so the window counts as gone even if removal throws.
        showing = false;
        try {
            windowManager.removeView(floatWindow);
        } catch (Exception e) {
            // already gone with its window
        }
    }
}
