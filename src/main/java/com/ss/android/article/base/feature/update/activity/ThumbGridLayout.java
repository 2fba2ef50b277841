/*
 * Lays out an update's thumbnails. onMeasure picks one cell size for all children: a third of the
 * width minus the gaps, or, for a lone image of known size, a width capped at two thirds of the
 * view. onLayout then places child i at column i % 3 and row i / 3. The night flag reaches every
 * child now and each child added later.
 */
package com.ss.android.article.base.feature.update.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.article.base.app.ArticleAppData;

/**
 * The thumbnails of an update in a grid of three columns of square cells; a single image keeps
 * its aspect ratio (set by setImageSize) within the width.
 */
public class ThumbGridLayout extends ViewGroup {
    private static final int COLUMNS = 3;
    /**
     * Gap between cells in both directions: 3 dp, e.g. 6 px at density 2.
     */
    private final int spacing;
    private int imageWidth;
    private int imageHeight;
    private boolean nightMode;

    public ThumbGridLayout(Context context) {
        this(context, null);
    }

    public ThumbGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    /** The size of a single image, in pixels of the image. */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        requestLayout();
    }

    /** Tints the thumbnails at night. */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        for (int i = 0; i < getChildCount(); i++) {
            tint(getChildAt(i));
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Tinting here keeps children added after setNightMode in step with the flag.
        tint(child);
    }

    private void tint(View child) {
        if (child instanceof ImageView) {
            ((ImageView) child).setColorFilter(nightMode ? ArticleAppData.getNightColorFilter() : null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int cell;
        int cellHeight;
        // A lone image with both sizes set keeps its ratio; e.g. width 900 and an image 400 x 800
        // give cell min(600, 400) = 400 and height min(800, 900) = 800.
        if (count == 1 && imageWidth > 0 && imageHeight > 0) {
            cell = Math.min(width * 2 / 3, imageWidth);
            cellHeight = Math.min(cell * imageHeight / imageWidth, width);
        } else {
            // Grid case, e.g. width 900 and spacing 6: (900 - 12) / 3 = 296 px square cells.
            cell = (width - spacing * (COLUMNS - 1)) / COLUMNS;
            cellHeight = cell;
        }
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        // Rows round up: 5 children give 2 rows and a height of 2 * 296 + 6 = 598.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, rows * cellHeight + (rows - 1) * spacing);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int col = i % COLUMNS;
            int row = i / COLUMNS;
            // Every child has the same measured size, so position follows from the index; child 4
            // lands at left = top = 296 + 6 = 302.
            int left = col * (child.getMeasuredWidth() + spacing);
            int top = row * (child.getMeasuredHeight() + spacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
