/*
 * Draws one line of text with its own antialiased Paint, starting at the left edge of the bounds
 * and centred vertically. Each setter changes the text or the paint and then calls invalidateSelf,
 * so the host redraws. The intrinsic width comes from measuring the whole text, and the intrinsic
 * height is the font's ascent-to-descent span. A host that sizes the drawable to these values
 * therefore fits the text.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A drawable that draws one line of text; its intrinsic size is the size of the text.
 */
public class TextDrawable extends Drawable {

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";

    public TextDrawable(Context context) {
        this.context = context;
        paint.setTextAlign(Paint.Align.LEFT);
    }

    public void setText(CharSequence text) {
        // Null becomes the empty string, so measureText and drawText never receive a null
        // sequence.
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    /** Sets the text size in the unit (a TypedValue COMPLEX_UNIT_ constant). */
    public void setTextSize(int unit, float size) {
        // Converts the size to pixels with the display metrics; for example, 14 in COMPLEX_UNIT_SP
        // at a scaled density of 2 gives 28 px.
        paint.setTextSize(TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics()));
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounds up, so a measured width of 40.3 gives 41 and the last glyph is not cut off.
        return (int) Math.ceil(paint.measureText(text, 0, text.length()));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Ascent is negative, so this gives the full line height; for example, an ascent of -22
        // and a descent of 6 give 28.
        return fm.descent - fm.ascent;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Top 0, height 40, line height 28: (40 - 28) / 2 = 6 is the top of the line, and
        // subtracting the ascent of -22 puts the baseline at 28.
        float baseline = bounds.top + (bounds.height() - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        canvas.drawText(text, 0, text.length(), bounds.left, baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the colour or alpha, since only the glyphs are painted.
        return PixelFormat.TRANSLUCENT;
    }
}
