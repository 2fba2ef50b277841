/*
 * Builds a focusable popup that holds one white-on-dark text entry of 140 by 44 dp. Callers read
 * its pixel size to place it, attach the click handler with setItemClickListener, and then show
 * and dismiss it.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.article.base.R;

/**
 * The simple dislike menu shown beside a row's dislike icon, for items without filter words: one
 * "not interested" entry.
 */
public class DislikeDialog {

    private final PopupWindow popup;
    private final TextView entry;
    private final int width;
    private final int height;

    public DislikeDialog(Activity activity) {
        // Both sizes are dp times the screen density, cut to whole pixels: at density 3 the popup
        // is 420 by 132 px, and at 1.5 it is 210 by 66 px.
        float density = activity.getResources().getDisplayMetrics().density;
        width = (int) (140 * density);
        height = (int) (44 * density);
        entry = new TextView(activity);
        entry.setText(R.string.feed_dislike_menu_entry);
        entry.setGravity(Gravity.CENTER);
        entry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        entry.setTextColor(0xffffffff);
        entry.setBackgroundColor(0xe0222222);
        // The true argument makes the popup focusable, so it takes input focus while it is shown.
        popup = new PopupWindow(entry, width, height, true);
        // The background is fully transparent, so only the entry's own colour shows. Together with
        // setOutsideTouchable, a touch outside the window reaches the popup, so the popup can
        // close.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        entry.setOnClickListener(listener);
    }

    public int getDialogWidth() {
        return width;
    }

    public int getDialogHeight() {
        return height;
    }

    /** shows the menu at the given screen position */
    public void show(View anchor, int gravity, int x, int y) {
        // START and TOP are ORed into the caller's gravity, so with a plain gravity of 0 the x and
        // y offsets count from the window's top-left corner.
        popup.showAtLocation(anchor, gravity | Gravity.START | Gravity.TOP, x, y);
    }

    public void dismiss() {
        // dismiss may be called when nothing is shown, and the check makes that a no-op.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
