/*
 * After the list draws its rows, draws one extra header view over the top edge, showing the
 * section of the first visible content row. The section and header view come from the
 * SectionListAdapter, unwrapped from a HeaderViewListAdapter when the list has header or footer
 * views. The one header view is kept in pinnedHeader and handed back to the adapter on each draw
 * for reuse.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps the header of the section at its top drawn over the rows ("pinned"),
 * when its adapter is a {@link SectionListAdapter} and pinning is on.
 */
public class PinnedHeaderListView extends ListView {

    private boolean drawPinnedHeader = true;
    private View pinnedHeader;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawPinnedHeader(boolean draw) {
        // Invalidates only on a real change, which avoids needless redraws.
        if (drawPinnedHeader != draw) {
            drawPinnedHeader = draw;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!drawPinnedHeader || getChildCount() == 0) {
            return;
        }
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionListAdapter)) {
            return;
        }
        // Sections use adapter positions, so list header views are subtracted; with 2 headers and
        // the first visible row at 1, the result is -1 and nothing is pinned.
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        SectionListAdapter<?> sections = (SectionListAdapter<?>) adapter;
        int section = sections.sectionOf(position);
        if (section < 0) {
            return;
        }
        pinnedHeader = sections.getPinnedHeaderView(section, pinnedHeader, this);
        // The width is the list's inner width and the height is whatever the header wants.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        pinnedHeader.measure(widthSpec, heightSpec);
        // Laid out at 0,0, then moved to the padding corner by the canvas translation, so it draws
        // at the top-left inside the padding.
        pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
        // Restoring to the saved count undoes the translation for anything drawn afterwards.
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        pinnedHeader.draw(canvas);
        canvas.restoreToCount(save);
    }
}
