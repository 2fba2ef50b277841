/*
 * Forwards each call unchanged to one ViewUtils method, so these names keep the same null checks
 * and behaviour. Two of the names, setViewBackground and setBackgroundResource, reach the same
 * ViewUtils.setBackgroundResource.
 */
package com.ss.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * UI helpers of the video and feed screens; they share their behaviour with {@link ViewUtils}.
 */
public final class UIUtils {

    private UIUtils() {
    }

    public static void setViewVisibility(View view, int visibility) {
        ViewUtils.setViewVisibility(view, visibility);
    }

    public static void setViewBackground(View view, int resId) {
        ViewUtils.setBackgroundResource(view, resId);
    }

    public static void setBackgroundResource(View view, int resId) {
        ViewUtils.setBackgroundResource(view, resId);
    }

    public static void setText(TextView view, CharSequence text) {
        ViewUtils.setText(view, text);
    }

    public static float dip2Px(Context context, float dip) {
        return ViewUtils.dip2Px(context, dip);
    }

    public static void updateLayoutMargin(View view, int left, int top, int right, int bottom) {
        // A margin of -3 leaves that side unchanged, as in ViewUtils.setLayoutMargins, and nothing
        // is applied when no margin differs.
        ViewUtils.setLayoutMargins(view, left, top, right, bottom);
    }

    public static void setFullScreen(Activity activity, boolean fullscreen) {
        ViewUtils.setFullscreen(activity, fullscreen);
    }

    public static void displayToast(Context context, int iconRes, int messageRes) {
        // The message is a string resource that is resolved first; a null context shows nothing.
        ViewUtils.showToast(context, iconRes, messageRes);
    }
}
