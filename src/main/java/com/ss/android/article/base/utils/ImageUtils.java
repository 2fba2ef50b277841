package com.ss.android.article.base.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Image helpers of the mine page: a blurred copy of the avatar behind the login area.
 */
public class ImageUtils {

    /**
     * With blur, replaces the view's bitmap with a blurred copy (scaled down to an eighth and back
     * up); without, clears the view.
     */
    public static void setImageBlur(ImageView view, boolean blur) {
        if (view == null) {
            return;
        }
        if (!blur) {
            view.setImageDrawable(null);
            return;
        }
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        Bitmap src = ((BitmapDrawable) drawable).getBitmap();
        if (src == null || src.isRecycled() || src.getWidth() < 8 || src.getHeight() < 8) {
            return;
        }
        Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / 8),
                Math.max(1, src.getHeight() / 8), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), true);
        view.setImageBitmap(blurred);
    }

    /** Frees the bitmap of a drawable that no view shows any more. */
    public static void recycleBitmap(BitmapDrawable drawable) {
        Bitmap bitmap = drawable == null ? null : drawable.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
