package com.ss.android.article.base.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A list header that makes room for the notice bar shown over the top of a list: while a notice
 * shows, the header is as high as the notice, so the first row is not covered.
 */
public class NotifyHeaderBar {

    private final FrameLayout headerView;
    private boolean expanded;

    public NotifyHeaderBar(Context context) {
        headerView = new FrameLayout(context);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** The view to add as the list's header. */
    public View getHeaderView() {
        return headerView;
    }

    /** Makes room for the notice (its measured height). */
    public void showNotify(View notifyView) {
        int height = 0;
        if (notifyView != null) {
            notifyView.measure(View.MeasureSpec.makeMeasureSpec(Math.max(headerView.getWidth(), 0),
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.UNSPECIFIED);
            height = Math.max(notifyView.getHeight(), notifyView.getMeasuredHeight());
        }
        setHeight(height);
        expanded = true;
    }

    /** Hides the notice and gives its room back to the list. */
    public void hideNotify(View notifyView) {
        if (notifyView != null) {
            notifyView.setVisibility(View.GONE);
        }
        setHeight(0);
        expanded = false;
    }

    /**
     * Follows the list's scroll: once the header has scrolled out of sight (the first visible row
     * is past it) its room is no longer needed and it collapses.
     */
    public void onListScroll(PullToRefreshListView list, int firstVisibleItem, int visibleItemCount,
            int totalItemCount, int totalCount) {
        if (expanded && firstVisibleItem > 0) {
            setHeight(0);
            expanded = false;
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }

    /** Stops what the bar does (it holds no timers). */
    public void release() {
        headerView.clearAnimation();
        expanded = false;
    }
}
