package com.ss.android.article.base.feature.user.account;

import android.content.Context;

import com.ss.android.common.event.EventLogger;

/**
 * Logs the events of the login and register flow under one category.
 */
public class LoginEventHelper {
    private final String category;

    public LoginEventHelper(String category) {
        this.category = category;
    }

    public void onEvent(Context context, String label) {
        EventLogger.onEvent(context, category, label);
    }
}
