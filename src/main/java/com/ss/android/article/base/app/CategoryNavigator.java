package com.ss.android.article.base.app;

import android.content.Context;
import android.content.Intent;

import com.ss.android.article.base.feature.main.ArticleMainActivity;

/**
 * Builds the intents that open a category of the main screen.
 */
public class CategoryNavigator {

    private static final CategoryNavigator INSTANCE = new CategoryNavigator();

    public static CategoryNavigator getInstance() {
        return INSTANCE;
    }

    /** The intent of the main screen; the caller adds the category extras. */
    public Intent createIntent() {
        Context context = AppHolder.getInstance();
        return new Intent(context, ArticleMainActivity.class);
    }
}
