package com.ss.android.article.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.newmedia.data.ImageInfo;

/**
 * Counts as short text (12000 gives "1.2万") and small helpers of the feed's image views.
 */
public class CountFormatter {

    /** A count as text: below 10000 as it is, else in units of 10000 with one decimal. */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(Math.max(count, 0));
        }
        int tenths = count / 1000;
        if (tenths % 10 == 0) {
            return (tenths / 10) + "万";
        }
        return (tenths / 10) + "." + (tenths % 10) + "万";
    }

    /** The same as {@link #formatCount(int)}, for the digg and bury texts of a dialog. */
    public static String format(int count) {
        return formatCount(count);
    }

    /** Whether the screen is wider than 720 pixels (the feed then uses fixed image sizes). */
    public static boolean isWideScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels) > 720;
    }

    /** Remembers which image a view shows (null: none). */
    public static void bindImageInfo(ImageView imageView, ImageInfo info) {
        if (imageView != null) {
            imageView.setTag(R.id.tag_image_info, info);
        }
    }

    /** Forgets the image of a view and clears it. */
    public static void clearImage(ImageView imageView) {
        if (imageView != null) {
            bindImageInfo(imageView, null);
            imageView.setImageDrawable(null);
        }
    }

    /** Darkens an image view in night mode. */
    public static void applyNightFilter(boolean nightMode, ImageView imageView) {
        if (imageView != null) {
            imageView.setColorFilter(nightMode ? ArticleAppData.getNightColorFilter() : null);
        }
    }
}
