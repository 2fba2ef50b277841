package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label with an icon before its text (the video duration and action buttons of the feed). The
 * boolean of each setter tells whether the view lays itself out again at once.
 */
public class DrawableButton extends TextView {

    public DrawableButton(Context context) {
        super(context);
    }

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void relayout(boolean now) {
        if (now) {
            requestLayout();
            invalidate();
        }
    }

    public void setText(String text, boolean relayout) {
        setText(text);
        relayout(relayout);
    }

    public void setLabel(String text, boolean relayout) {
        setText(text, relayout);
    }

    public void setTextColor(ColorStateList colors, boolean relayout) {
        if (colors != null) {
            setTextColor(colors);
        }
        relayout(relayout);
    }

    public void setTextColorList(ColorStateList colors, boolean relayout) {
        setTextColor(colors, relayout);
    }

    /** The icon before the text; null removes it. */
    public void setIconDrawable(Drawable icon, boolean relayout) {
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        relayout(relayout);
    }

    /** The icon before the text from a resource; 0 removes it. */
    public void setIconRes(int resId, boolean relayout) {
        setIconDrawable(resId == 0 ? null : getResources().getDrawable(resId), relayout);
    }

    /** The background of the button. */
    public void setButtonDrawable(Drawable drawable, boolean relayout) {
        setBackgroundDrawable(drawable);
        relayout(relayout);
    }

    public void setContentGravity(int gravity, boolean relayout) {
        setGravity(gravity);
        relayout(relayout);
    }
}
