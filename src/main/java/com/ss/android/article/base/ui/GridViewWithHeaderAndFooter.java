package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid of the related pictures with a spacer above its first row ({@link #addHeaderView(View)})
 * and one below its last row ({@link #addFooterView(View)}): the spacers keep the rows clear of the
 * page's bars.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private View header;
    private View footer;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the space above the first row to the header's height. */
    public void addHeaderView(View headerView) {
        header = headerView;
        applySpacers();
    }

    /** Sets the space below the last row to the footer's height. */
    public void addFooterView(View footerView) {
        footer = footerView;
        applySpacers();
    }

    private static int heightOf(View v) {
        if (v == null) {
            return 0;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return lp != null && lp.height > 0 ? lp.height : v.getHeight();
    }

    private void applySpacers() {
        setClipToPadding(false);
        setPadding(getPaddingLeft(), heightOf(header), getPaddingRight(), heightOf(footer));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        applySpacers();
    }
}
