/*
 * Opens the schema string kept as the clicked view's tag, and first logs an event whose name ends
 * in the fragment's category.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.ErrorHelper;

/**
 * A sub channel button above the feed: opens the schema kept in its tag.
 */
class SubChannelClickListener implements View.OnClickListener {

    private final ArticleRecentFragment fragment;

    SubChannelClickListener(ArticleRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // A view whose tag is not a String, or a detached fragment, makes the click do nothing,
        // not even the log.
        if (!(tag instanceof String) || fragment.getActivity() == null) {
            return;
        }
        // For category "video" the event is "click_sub_channel_video".
        EventLogger.onEvent(fragment.getActivity(), "category", "click_sub_channel_" + fragment.category);
        ErrorHelper.openSchema(fragment.getActivity(), (String) tag);
    }
}
