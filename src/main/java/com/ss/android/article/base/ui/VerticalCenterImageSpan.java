/*
 * Image span that centres its drawable on the text line. getSize widens the line's font metrics so
 * the line is at least as tall as the image and reserves the image width plus a left margin; draw
 * places the image in the middle of the line and moves it down by a quarter of the offset.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in a text, centred on the text's line, with a margin on its left and a vertical
 * offset.
 */
public class VerticalCenterImageSpan extends ImageSpan {

    private int offset;
    private int marginLeft;

    public VerticalCenterImageSpan(Context context, int resId) {
        super(context, resId);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // Example: ascent -20 and descent 6 give a font height of 26 and a centre of -7; a
            // 40-pixel image gives half 20, so the line spans -27 to 13.
            int fontHeight = pfm.descent - pfm.ascent;
            int half = Math.max(d.getBounds().height(), fontHeight) / 2;
            int center = pfm.ascent + fontHeight / 2;
            fm.ascent = fm.top = center - half;
            fm.descent = fm.bottom = center + half;
        }
        // Width taken in the text is the drawable's right edge plus the margin, so a drawable
        // whose bounds start at 0 takes its own width.
        return d.getBounds().right + marginLeft;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        // The image is centred between top and bottom, then offset/4 is added, so an offset of 8
        // moves it 2 pixels down; integer division drops remainders.
        int transY = top + (bottom - top - d.getBounds().height()) / 2 + offset / 4;
        canvas.translate(x + marginLeft, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
