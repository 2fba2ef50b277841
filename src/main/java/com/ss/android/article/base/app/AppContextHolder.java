package com.ss.android.article.base.app;

import android.content.Context;

/**
 * Gives code without a context of its own the application context.
 */
public class AppContextHolder {

    public static Context getContext() {
        return AppHolder.getInstance();
    }
}
