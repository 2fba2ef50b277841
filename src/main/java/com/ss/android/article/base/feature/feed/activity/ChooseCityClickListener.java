/*
 * Logs a "click_choose_city" event under "category" and starts the city list screen from the
 * fragment.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.feature.category.activity.CityListActivity;
import com.ss.android.common.event.EventLogger;

/**
 * The city tip above the local news: opens the city list.
 */
class ChooseCityClickListener implements View.OnClickListener {

    private final ArticleRecentFragment fragment;

    ChooseCityClickListener(ArticleRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A fragment detached from its activity has no context for either the event or the intent,
        // so the tap is dropped.
        if (fragment.getActivity() == null) {
            return;
        }
        EventLogger.onEvent(fragment.getActivity(), "category", "click_choose_city");
        fragment.startActivity(new Intent(fragment.getActivity(), CityListActivity.class));
    }
}
