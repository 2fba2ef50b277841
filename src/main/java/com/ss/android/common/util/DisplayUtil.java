package com.ss.android.common.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Screen size helpers.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /** Puts the display's size in pixels into size. */
    public static void getDisplaySize(Display display, Point size) {
        if (display != null && size != null) {
            display.getSize(size);
        }
    }

    /** Puts the screen's size in pixels into size. */
    public static void getScreenSize(Context context, Point size) {
        if (context == null || size == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        size.set(dm.widthPixels, dm.heightPixels);
    }
}
