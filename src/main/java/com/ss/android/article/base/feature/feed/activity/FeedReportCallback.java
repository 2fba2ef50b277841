/*
 * Starts the report screen for the fragment's currentItem. It passes the article's group, item and
 * aggregation ids and the item's ad id as extras.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.content.Intent;

import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.user.social.ReportActivity;

/**
 * Opens the report page for the item whose dislike dialog is shown.
 */
class FeedReportCallback implements DislikeDialogCallbacks.ReportCallback {

    private final BaseArticleListFragment fragment;

    FeedReportCallback(BaseArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReport() {
        FeedItem item = fragment.currentItem;
        // With no item, no article, or a detached fragment there is nothing to report or no place
        // to start from, so the call returns without a word.
        if (item == null || item.article == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), ReportActivity.class);
        intent.putExtra("group_id", item.article.groupId);
        intent.putExtra("item_id", item.article.itemId);
        intent.putExtra("aggr_type", item.article.aggrType);
        intent.putExtra("ad_id", item.adId);
        fragment.startActivity(intent);
    }
}
