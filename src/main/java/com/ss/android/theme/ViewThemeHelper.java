package com.ss.android.theme;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * Themes the entries of the "mine" page.
 */
public final class ViewThemeHelper {

    private ViewThemeHelper() {
    }

    /** The color resource of an entry's background in the mode. */
    public static int getBackgroundColor(Activity activity, boolean nightMode) {
        return ThemeResolver.resolve(R.color.common_item_bg, nightMode);
    }

    /** Sets the background to the color resource colorRes. */
    public static void setBackgroundColor(View view, int colorRes) {
        if (view != null) {
            view.setBackgroundColor(view.getResources().getColor(colorRes));
        }
    }

    /** Gives the entry a background that darkens while it is pressed. */
    public static void applyPressEffect(View view) {
        if (view == null) {
            return;
        }
        boolean night = NightModeManager.isNightMode();
        StateListDrawable states = new StateListDrawable();
        Drawable pressed = new ColorDrawable(view.getResources().getColor(
                ThemeResolver.resolve(R.color.common_item_bg_pressed, night)));
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        Drawable normal = view.getBackground();
        states.addState(new int[0], normal != null ? normal : new ColorDrawable(view.getResources().getColor(
                ThemeResolver.resolve(R.color.common_item_bg, night))));
        view.setBackground(states);
    }

    /** Gives the entry the item background of the mode. */
    public static void applyItemTheme(View view, boolean nightMode) {
        setBackgroundColor(view, getBackgroundColor(null, nightMode));
    }
}
