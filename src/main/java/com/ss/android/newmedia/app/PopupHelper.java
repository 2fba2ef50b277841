package com.ss.android.newmedia.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ss.android.article.base.feature.feed.activity.FeedPopupDialog;

/**
 * Shows a short message (an icon and a text) in a small popup near the top of an anchor view,
 * and hides it after a while. One popup at a time.
 */
public class PopupHelper {
    private static final long SHOW_MS = 2000L;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private FeedPopupDialog dialog;

    public PopupHelper(Context context) {
        this.context = context;
    }

    /** The popup last shown, or null. */
    public FeedPopupDialog getDialog() {
        return dialog;
    }

    /** Whether no popup of this helper is showing (none shown yet, hidden or dismissed). */
    public boolean isDismissed() {
        return dialog == null || !dialog.isShowing();
    }

    /** Shows the text of textRes with the icon iconRes (0 for none) over the anchor. */
    public void show(View anchor, int iconRes, int textRes) {
        showToast(anchor, iconRes, textRes != 0 ? context.getString(textRes) : "");
    }

    public void showPopup(TextView anchor, int iconRes, int textRes) {
        show(anchor, iconRes, textRes);
    }

    public void showPopup(TextView anchor, int iconRes, String text) {
        showToast(anchor, iconRes, text);
    }

    public void showToast(View anchor, int iconRes, String text) {
        if (anchor == null || anchor.getWindowToken() == null && !(context instanceof android.app.Activity)) {
            return;
        }
        dismiss();
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 16, 24, 16);
        if (iconRes != 0) {
            view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            view.setCompoundDrawablePadding(12);
        }
        dialog = new FeedPopupDialog(context);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            int[] loc = new int[2];
            anchor.getLocationOnScreen(loc);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.y = loc[1];
            window.setAttributes(lp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        try {
            dialog.show();
        } catch (Exception e) {
            dialog = null;
            return;
        }
        handler.postDelayed(dismissRunnable, SHOW_MS);
    }

    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                // window already gone
            }
        }
    }

    /** Hides the popup and forgets it; call when the screen goes away. */
    public void release() {
        dismiss();
        dialog = null;
    }
}
