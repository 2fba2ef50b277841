/*
 * Async image view that, after drawing its image, writes a white, shadowed "GIF" label in its
 * bottom-right corner when its flag is FLAG_GIF; any other flag draws nothing more.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ss.android.image.AsyncImageView;

/**
 * A thumbnail that marks what kind of image it shows in its corner (flag 2: "GIF").
 */
public class WatermarkImageView extends AsyncImageView {

    /** Watermark of an animated image. */
    public static final int FLAG_GIF = 2;

    private int watermarkFlag;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WatermarkImageView(Context context) {
        super(context);
    }

    public WatermarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWatermarkFlag(int flag) {
        // Only a real change of flag triggers a redraw.
        if (watermarkFlag != flag) {
            watermarkFlag = flag;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (watermarkFlag == FLAG_GIF) {
            // 12 dp in pixels; it serves as the text size and as the label's inset from the right
            // and bottom edges, so density 2 gives 24-pixel text whose baseline sits 12 pixels
            // above the bottom.
            float size = 12f * getResources().getDisplayMetrics().density;
            paint.setTextSize(size);
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(2f, 0f, 0f, Color.BLACK);
            canvas.drawText("GIF", getWidth() - paint.measureText("GIF") - size / 2, getHeight() - size / 2, paint);
        }
    }
}
