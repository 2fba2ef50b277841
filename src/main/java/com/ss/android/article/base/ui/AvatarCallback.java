/*
 * transform() scales a loaded bitmap to the configured width and height. When round is set, it
 * also masks the bitmap to an oval on a transparent bitmap.
 */
package com.ss.android.article.base.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.ss.android.newmedia.AvatarLoader;

/**
 * Makes the icons of an action dialog: scaled to the icon size, round when asked.
 */
public class AvatarCallback implements AvatarLoader.BitmapTransform {

    private final BaseActionDialog dialog;
    private final int width;
    private final boolean round;
    private final int height;

    public AvatarCallback(BaseActionDialog dialog, int width, boolean round, int height) {
        this.dialog = dialog;
        this.width = width;
        this.round = round;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap src) {
        // A null bitmap or a non-positive size is passed through unchanged.
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
        if (!round) {
            return scaled;
        }
        // ARGB_8888 keeps the area outside the oval transparent. The shader paints the scaled
        // image only where the oval is drawn, so a 96 by 96 icon becomes a circle of diameter 96,
        // and unequal sides give an ellipse.
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        return out;
    }
}
