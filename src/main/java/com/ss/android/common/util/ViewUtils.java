/*
 * Null-guarded helpers for views, sizes, backgrounds, text and toasts, with many alias methods
 * that only forward to one implementation. The visibility, size and margin setters compare with
 * the current values and apply only on a change. Size and margin setters take KEEP for any value
 * that should stay as it is. Every toast goes through one private showToast that builds a text
 * view with an optional icon above the message.
 */
package com.ss.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * View helpers. In the layout and margin setters a value of {@link #KEEP} (-3) leaves that
 * value as it is.
 */
public final class ViewUtils {

    /** Leaves a size or margin unchanged. */
    private static final int KEEP = -3;

    private ViewUtils() {
    }

    // ---- visibility ----

    /** Sets the visibility only when it changes. */
    public static void setViewVisibility(View view, int visibility) {
        // A null view is ignored, and an unchanged visibility skips the setVisibility call.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisibility(View view, int visibility) {
        setViewVisibility(view, visibility);
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static boolean isViewVisible(View view) {
        return isVisible(view);
    }

    // ---- sizes and margins ----

    public static float dip2Px(Context context, float dip) {
        // Multiplies by the display density: 10dp on a density-2.0 screen gives 20.0px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static float dipToPx(Context context, float dip) {
        return dip2Px(context, dip);
    }

    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest dp: 25px at density
        // 2.0 gives 12.5 + 0.5, cast to 13.
        return (int) (px / density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The given fraction of the screen width, in pixels. */
    public static int getScreenWidthPart(Context context, float fraction) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel.
        return (int) (getScreenWidth(context) * fraction + 0.5f);
    }

    public static int screenPercentToPx(Context context, float fraction) {
        return getScreenWidthPart(context, fraction);
    }

    /** The width shared by the digg and bury layouts of a feed item: 18.75% of the screen width. */
    public static int getDiggLayoutWidth(Context context) {
        // On a 1080px-wide screen, 1080 * 0.1875 = 202.5, which rounds to 203.
        return getScreenWidthPart(context, 0.1875f);
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the height is then reported as 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Sets the layout width and height; {@link #KEEP} leaves one as it is. */
    public static void setLayoutSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        // Width and height are checked separately, and setLayoutParams, which asks the view to lay
        // out again, runs only when one of them really changed.
        boolean changed = false;
        if (width != KEEP && lp.width != width) {
            lp.width = width;
            changed = true;
        }
        if (height != KEEP && lp.height != height) {
            lp.height = height;
            changed = true;
        }
        if (changed) {
            view.setLayoutParams(lp);
        }
    }

    public static void updateLayout(View view, int width, int height) {
        setLayoutSize(view, width, height);
    }

    /** Sets the layout margins; {@link #KEEP} leaves one as it is. */
    public static void setLayoutMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams p = view.getLayoutParams();
        // Margins need MarginLayoutParams; a view with plain layout params or none is left as it
        // is.
        if (!(p instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) p;
        // KEEP sides take the current margin, so the check below compares the full resulting set:
        // (KEEP, 8, KEEP, KEEP) with a top margin already at 8 changes nothing.
        int l = left == KEEP ? lp.leftMargin : left;
        int t = top == KEEP ? lp.topMargin : top;
        int r = right == KEEP ? lp.rightMargin : right;
        int b = bottom == KEEP ? lp.bottomMargin : bottom;
        if (l != lp.leftMargin || t != lp.topMargin || r != lp.rightMargin || b != lp.bottomMargin) {
            lp.setMargins(l, t, r, b);
            view.setLayoutParams(lp);
        }
    }

    public static void updateLayoutMargin(View view, int left, int top, int right, int bottom) {
        setLayoutMargins(view, left, top, right, bottom);
    }

    public static void updateMargins(View view, int left, int top, int right, int bottom) {
        setLayoutMargins(view, left, top, right, bottom);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        setLayoutMargins(view, left, top, right, bottom);
    }

    // ---- backgrounds ----

    public static void setBackgroundResource(View view, int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    public static void setBackgroundRes(View view, int resId) {
        setBackgroundResource(view, resId);
    }

    public static void setBackground(View view, int resId) {
        setBackgroundResource(view, resId);
    }

    public static void setViewBackground(View view, int resId) {
        setBackgroundResource(view, resId);
    }

    /** Sets the background color of the color resource colorRes. */
    public static void setBackgroundColor(View view, Resources res, int colorRes) {
        if (view != null && res != null) {
            view.setBackgroundColor(res.getColor(colorRes));
        }
    }

    public static void setViewBackground(View view, Resources res, int colorRes) {
        setBackgroundColor(view, res, colorRes);
    }

    /** Sets a background resource and keeps the view's padding. */
    public static void setViewBackgroundWithPadding(View view, int resId) {
        if (view == null) {
            return;
        }
        // The padding is saved first because a background drawable can carry its own padding and
        // replace the view's.
        int l = view.getPaddingLeft();
        int t = view.getPaddingTop();
        int r = view.getPaddingRight();
        int b = view.getPaddingBottom();
        view.setBackgroundResource(resId);
        view.setPadding(l, t, r, b);
    }

    /** The color with its alpha replaced. */
    public static int applyAlpha(int color, int alpha) {
        // Keeps red, green and blue and sets the alpha: applyAlpha(0xFFFF0000, 128) gives
        // 0x80FF0000.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    // ---- text ----

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /** Shows the text, or hides the view when the text is empty. */
    public static void setTextOrHide(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        // Null and empty text both hide the view; the text is set only when it is shown, so a
        // hidden view keeps its old text.
        if (text == null || text.length() == 0) {
            setViewVisibility(view, View.GONE);
        } else {
            view.setText(text);
            setViewVisibility(view, View.VISIBLE);
        }
    }

    /** Sets the text size in sp. */
    public static void setTextSize(TextView view, int sp) {
        if (view != null) {
            // Scaled pixels also follow the user's font size setting.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    /** A count as shown on buttons: as is below 10000, else in units of 10000 ("1.2万"). */
    public static String getDisplayCount(int count) {
        // Counts below 10000, negatives included, are returned as plain numbers.
        if (count < 10000) {
            return String.valueOf(count);
        }
        double wan = count / 10000.0;
        // Locale.US keeps '.' as the decimal separator, and a trailing ".0" is dropped: 12345
        // gives "1.2万", 20000 gives "2万", and 99999 rounds to "10.0", so it gives "10万".
        String s = String.format(Locale.US, "%.1f", wan);
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s + "万";
    }

    public static String formatCount(int count) {
        return getDisplayCount(count);
    }

    // ---- toasts and windows ----

    public static void showToast(Context context, int iconRes, int messageRes) {
        if (context != null) {
            // Resolves the message resource, then uses the String overload.
            showToast(context, iconRes, context.getString(messageRes));
        }
    }

    /** Shows a short toast with the icon above the message. */
    public static void showToast(Context context, int iconRes, String message) {
        // NO_GRAVITY tells the private showToast to leave the toast's default position.
        showToast(context, iconRes, message, Gravity.NO_GRAVITY);
    }

    public static void showImageToast(Context context, int iconRes, int messageRes) {
        showToast(context, iconRes, messageRes);
    }

    /** As showToast, in the middle of the screen. */
    public static void showCenterToast(Context context, int iconRes, int messageRes) {
        if (context != null) {
            showToast(context, iconRes, context.getString(messageRes), Gravity.CENTER);
        }
    }

    private static void showToast(Context context, int iconRes, String message, int gravity) {
        if (context == null) {
            return;
        }
        // The application context is preferred for the toast when there is one, while the text
        // view below is built with the passed context.
        Toast toast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                message, Toast.LENGTH_SHORT);
        // The text view replaces the toast's default layout, so the message is set on it too.
        TextView view = new TextView(context);
        view.setText(message);
        view.setGravity(Gravity.CENTER);
        // An iconRes of 0 means no icon; any other value is drawn on top of the text.
        if (iconRes != 0) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
        toast.setView(view);
        if (gravity != Gravity.NO_GRAVITY) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }

    /** Shows or leaves full screen mode. */
    public static void setFullscreen(Activity activity, boolean fullscreen) {
        if (activity == null) {
            return;
        }
        if (fullscreen) {
            // FLAG_FULLSCREEN hides the status bar for this window, and clearing it brings the bar
            // back.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
