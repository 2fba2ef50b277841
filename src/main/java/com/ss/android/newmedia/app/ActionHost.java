package com.ss.android.newmedia.app;

import android.content.Context;
import android.widget.Toast;

/**
 * A screen that shows the short result of an action (an icon and a text) its own way. The
 * screens name their way differently (showToast, showTip, showMessage, showMenuPopup); each call
 * goes down showCustomToast -> showToast -> showTip -> showMessage -> showMenuPopup to the one the
 * screen overrides, and a screen that is a Context and overrides none shows a plain toast.
 */
public interface ActionHost {
    /** The toast of an error. */
    default void showCustomToast(int iconRes, int textRes) {
        showToast(iconRes, textRes);
    }

    default void showToast(int iconRes, int textRes) {
        showTip(iconRes, textRes);
    }

    default void showTip(int iconRes, int textRes) {
        showMessage(iconRes, textRes);
    }

    default void showMessage(int iconRes, int textRes) {
        showMenuPopup(iconRes, textRes);
    }

    default void showMenuPopup(int iconRes, int textRes) {
        if (this instanceof Context && textRes != 0) {
            Toast.makeText((Context) this, textRes, Toast.LENGTH_SHORT).show();
        }
    }
}
