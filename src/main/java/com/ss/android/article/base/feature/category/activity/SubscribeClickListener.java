package com.ss.android.article.base.feature.category.activity;

import android.view.View;

import com.ss.android.common.event.EventLogger;

/**
 * The subscribe button of a category screen: adds the category to the user's categories and hides
 * the subscribe bar.
 */
public class SubscribeClickListener implements View.OnClickListener {

    private final CategoryActivity activity;

    public SubscribeClickListener(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.category == null || activity.categoryManager == null) {
            return;
        }
        EventLogger.onEvent(activity, "category", "subscribe_" + activity.category.category);
        activity.categoryManager.subscribeCategory(activity.category, false);
        activity.subscribeLayout.setVisibility(View.GONE);
    }
}
