/*
 * Selects the hot or newest comment tab of the comment page, depending on which view was tapped.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.view.View;

/**
 * The two tab buttons of the comment page (hot and newest): a tap selects its tab.
 */
class TabClickListener implements View.OnClickListener {
    private final CommentActivity activity;

    TabClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any view other than commentModeTime counts as the hot tab, index 0.
        int tab = v == activity.commentModeTime ? 1 : 0;
        activity.commentModeHot.setSelected(tab == 0);
        activity.commentModeTime.setSelected(tab == 1);
        if (activity.commentCache.currentTab != tab) {
            activity.logEvent(tab == 0 ? "hot_tab" : "new_tab");
            activity.commentCache.currentTab = tab;
            activity.refreshComments();
            // Switching to a tab whose list has not loaded yet starts a load; tapping the tab
            // already current only resets the selection.
            if (!activity.commentCache.lists[tab].isLoaded()) {
                activity.loadMoreComments();
            }
        }
    }
}
