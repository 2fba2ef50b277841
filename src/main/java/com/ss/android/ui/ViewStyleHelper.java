/*
 * Gives a view a state-list background: the themed pressed item color while pressed, and
 * transparent otherwise. The day or night color is chosen from the global night mode at the moment
 * apply runs, so a later mode change needs another apply call.
 */
package com.ss.android.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.theme.NightModeManager;

/**
 * Gives a tab view the common tab style: a clear background that shows when pressed.
 */
public final class ViewStyleHelper {

    private ViewStyleHelper() {
    }

    public static void apply(View view) {
        if (view == null) {
            return;
        }
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(view.getResources().getColor(
                ThemeResolver.resolve(R.color.common_item_bg_pressed, NightModeManager.isNightMode()))));
        // The empty state set matches every state, and a StateListDrawable uses the first match in
        // order, so this must be added after the pressed state.
        states.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        view.setBackground(states);
    }
}
