/*
 * Logs the last-read tap under new_tab for the __all__ category and under category otherwise, then
 * has the adapter's action listener refresh the list; without that listener the tap does nothing.
 */
package com.ss.android.article.base.feature.feed.card;

import android.view.View;

import com.ss.android.common.stats.MobClickCombiner;

/**
 * A tap on the last-read row refreshes the feed.
 */
class LastReadClickListener implements View.OnClickListener {

    private final ArticleListAdapter adapter;

    LastReadClickListener(ArticleListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.actionListener == null) {
            return;
        }
        String label = "__all__".equals(adapter.categoryName) ? "new_tab" : "category";
        MobClickCombiner.onEvent(v.getContext(), label, "last_read_click");
        adapter.actionListener.refreshList();
    }
}
