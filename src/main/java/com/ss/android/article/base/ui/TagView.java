/*
 * Pill-shaped badge: white text on a rounded red background, with a darker red and grey text in
 * night mode; counts above 99 are capped as "99+".
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A red badge with a count or a short text (new messages, "new"), darker in night mode.
 */
public class TagView extends TextView {

    /**
     * One drawable stays as the background, so a mode change only recolours it instead of
     * replacing the background.
     */
    private final GradientDrawable background = new GradientDrawable();

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // A radius this large rounds the short sides fully for any badge up to 200 pixels high,
        // giving the pill shape.
        background.setCornerRadius(100f);
        setBackgroundDrawable(background);
        setNightMode(false);
    }

    /** Shows a count; above 99 shows "99+". */
    public void setCount(int count, boolean nightMode) {
        // For example 5 shows "5" and 120 shows "99+"; a negative count is shown as it is.
        setText(count > 99 ? "99+" : String.valueOf(count), nightMode);
    }

    public void setText(String text, boolean nightMode) {
        setText(text);
        setNightMode(nightMode);
    }

    public void setNightMode(boolean nightMode) {
        background.setColor(nightMode ? 0xff935656 : 0xfff85959);
        setTextColor(nightMode ? 0xffcacaca : Color.WHITE);
    }
}
