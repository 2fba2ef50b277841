package com.ss.android.sdk.app;

import android.content.Context;

import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.common.app.ComponentHost;

/**
 * Checks that the user may do an action on an item (signed in, platform bound) before it is
 * sent, for the screen hosting the list.
 */
public class ActionAuthHelper {

    public ActionAuthHelper(Context context, ComponentHost host, ArticleAppData appData, boolean requireBind) {
    }
}
