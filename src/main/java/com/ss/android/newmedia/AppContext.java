package com.ss.android.newmedia;

import android.content.Context;

import com.ss.android.article.base.app.AppContextHolder;

/**
 * The application context, for code that runs outside any screen (see AppContextHolder).
 */
public final class AppContext {
    private AppContext() {
    }

    public static Context getInstance() {
        return AppContextHolder.getContext();
    }
}
