/*
 * Draws the view's image as a circle inside a circular border ring, scaled to cover the inner
 * circle in the way center-crop does. Each image setter turns its input into a Bitmap.
 * updateShader then builds a clamped BitmapShader, sizes the ring and the image circle from the
 * current view size, and fits the shader matrix. Calls made while the superclass constructor runs,
 * before init, only set pendingUpdate, and init replays that update. onDraw paints only when a
 * drawable is set and borderWidth is positive.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.ss.android.article.base.R;

public class CircularImageView extends ImageView {
    /**
     * The scale type is fixed, because the setScaleType override ignores its argument.
     */
    private static final ScaleType scaleType = ScaleType.CENTER_CROP;

    private static final Config bitmapConfig = Config.ARGB_8888;

    private final RectF contentRect = new RectF();
    private final RectF viewRect = new RectF();

    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint fillPaint = new Paint();

    private int borderColor = Color.BLACK;
    private int defaultColor = Color.BLACK;
    private int fallbackColor = Color.BLACK;
    private int borderWidth = 0;

    private Bitmap image;
    private BitmapShader shader;
    private int imageWidth;
    private int imageHeight;

    private float imageRadius;
    private float borderRadius;

    private boolean initialized;
    private boolean pendingUpdate;

    private boolean drawFill;
    private int fillColor;
    private Resources resources;

    public CircularImageView(Context ctx) {
        this(ctx, null, 0);
    }

    public CircularImageView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public CircularImageView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);

        // This calls super directly, because this class's own setScaleType does nothing.
        super.setScaleType(scaleType);

        if (attrs != null) {
            // Only the border width comes from attributes, with a default of 0. Without attrs it
            // stays 0, and onDraw then paints nothing.
            TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);
            borderWidth = typedArray.getDimensionPixelSize(R.styleable.CircularImageView_border_width, 0);
            typedArray.recycle();
        }

        init(ctx);
    }

    /**
     * A BitmapDrawable gives back its own bitmap. A ColorDrawable or a drawable without a positive
     * intrinsic size becomes a 1x1 bitmap, and other drawables are drawn at their intrinsic size.
     * Returns null on a null drawable or
     * OutOfMemoryError.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            // A 1x1 bitmap filled by a ColorDrawable becomes a solid circle, because the CLAMP
            // shader spreads its single pixel across the whole area.
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            // The bounds match the bitmap so the drawable fills it completely.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Recomputes the geometry from the view size. Example: a 100x100 view with border 4 gives
     * borderRadius min(96/2, 96/2) = 48 and contentRect (4,4,96,96), so imageRadius is 46. The 4px
     * stroke centred on 48 covers 46 to 50, meeting both the image edge and the view edge.
     */
    private void updateShader() {
        if (!initialized) {
            pendingUpdate = true;
            return;
        }

        // With no bitmap, the paints and shader keep their earlier values.
        if (image == null) {
            return;
        }

        shader = new BitmapShader(image, TileMode.CLAMP, TileMode.CLAMP);
        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        // These are cached for updateShaderMatrix.
        imageHeight = image.getHeight();
        imageWidth = image.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2,
                (viewRect.width() - borderWidth) / 2);

        contentRect.set(borderWidth, borderWidth, viewRect.width()
                - borderWidth, viewRect.height() - borderWidth);
        imageRadius = Math
                .min(contentRect.height() / 2, contentRect.width() / 2);

        updateShaderMatrix();

        invalidate();
    }

    private void init(Context ctx) {
        resources = ctx.getResources();
        // The overlay is black at alpha 128, drawn over the image when drawFill is set.
        fillColor = Color.argb(128, 0, 0, 0);
        borderColor = resources.getColor(R.color.ssxinmian4);
        initialized = true;

        // This replays the update that was deferred while the superclass constructor was still
        // running.
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    /**
     * The ratios are compared by cross-multiplying, so the scale chosen makes the image cover
     * contentRect. Example: a 200x100 image in a 92x92 content area gives 200*92 > 92*100, so
     * scale = 0.92 and dx = (92-184)/2 = -46. Then (int)(-45.5) = -45, and adding the border gives
     * a shift of -41.
     */
    private void updateShaderMatrix() {
        float scale = 0;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        if (imageWidth * contentRect.height() > contentRect.width() * imageHeight) {
            scale = contentRect.height() / (float) imageHeight;
            dx = (contentRect.width() - imageWidth * scale) * 0.5f;
        } else {
            scale = contentRect.width() / (float) imageWidth;
            dy = (contentRect.height() - imageHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        // shader is non-null here only because updateShader creates it before calling this method.
        shader.setLocalMatrix(shaderMatrix);
    }

    public void setDrawFill(boolean drawFill) {
        if (this.drawFill == drawFill) {
            return;
        }
        this.drawFill = drawFill;
        // The border color is reloaded from resources, replacing any color set through
        // setBorderColor.
        borderColor = resources.getColor(R.color.ssxinmian4);
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        // The image is painted first, then the ring, then the optional translucent fill over the
        // image. All share the centre found by integer halves of the view size.
        if (borderWidth > 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
            if (drawFill) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, fillPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both radii and the matrix depend on the view size, so they are rebuilt here.
        updateShader();
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        // A width change needs the full rebuild because it moves contentRect and both radii, while
        // a color change only repaints.
        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        image = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        // A null drawable gives a null image, so updateShader returns early and onDraw stops at
        // the getDrawable check.
        image = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        // This reads back the drawable that super just loaded from the resource.
        image = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
    }
}
