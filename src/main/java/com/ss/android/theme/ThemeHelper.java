package com.ss.android.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * Theme helpers of the drawer and the detail page.
 */
public final class ThemeHelper {

    private static int sBgColor;
    private static int sTextColor;
    private static int sDividerColor;

    private ThemeHelper() {
    }

    /** Sets the colors of the current reading theme. */
    public static void apply(int bgColor, int textColor, int dividerColor) {
        sBgColor = bgColor;
        sTextColor = textColor;
        sDividerColor = dividerColor;
    }

    /** The background resource of a list item in the mode. */
    public static int getItemBackground(Context context, boolean nightMode) {
        return ThemeResolver.resolve(R.color.common_item_bg, nightMode);
    }

    /** Sets the background resource, keeping the view's padding. */
    public static void setBackgroundRes(View view, int resId) {
        if (view == null) {
            return;
        }
        int l = view.getPaddingLeft();
        int t = view.getPaddingTop();
        int r = view.getPaddingRight();
        int b = view.getPaddingBottom();
        view.setBackgroundResource(resId);
        view.setPadding(l, t, r, b);
    }

    /** Redraws the view's background, after its state or theme changed. */
    public static void refreshBackground(View view) {
        if (view == null) {
            return;
        }
        Drawable bg = view.getBackground();
        if (bg != null) {
            bg.setState(view.getDrawableState());
            bg.invalidateSelf();
        }
        view.invalidate();
    }
}
