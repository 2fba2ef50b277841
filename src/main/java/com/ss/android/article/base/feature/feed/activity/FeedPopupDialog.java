package com.ss.android.article.base.feature.feed.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A short popup over the feed with an icon and a text (e.g. "added to favorites").
 */
public class FeedPopupDialog extends Dialog {

    private final TextView text;

    public FeedPopupDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setCompoundDrawablePadding(padding / 2);
        layout.addView(text);
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }

    /** the icon (0 for none) above the text */
    public void setContent(int iconResId, int textResId) {
        text.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        text.setText(textResId);
    }
}
