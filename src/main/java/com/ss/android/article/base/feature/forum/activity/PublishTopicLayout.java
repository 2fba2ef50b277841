package com.ss.android.article.base.feature.forum.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;

/**
 * The bar at the bottom of an update's page that opens the comment box: a button with a hint.
 */
public class PublishTopicLayout extends LinearLayout {

    private final TextView button;

    public PublishTopicLayout(Context context) {
        this(context, null);
    }

    public PublishTopicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        button = new TextView(context);
        button.setDuplicateParentStateEnabled(true);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setBtnText(String text) {
        button.setText(text);
    }

    /** Day or night colors; style 1 is the bar of the update page. */
    public void applyNightMode(boolean nightMode, int style) {
        setBackgroundColor(getResources().getColor(R.color.ssxinmian4));
        button.setTextColor(getResources().getColor(nightMode ? R.color.ssxinzi3 : R.color.ssxinzi1));
        if (nightMode) {
            button.setAlpha(style == 1 ? 0.8f : 0.6f);
        } else {
            button.setAlpha(1f);
        }
    }
}
