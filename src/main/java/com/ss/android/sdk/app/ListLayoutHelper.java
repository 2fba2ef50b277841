package com.ss.android.sdk.app;

import android.content.Context;

/**
 * Sizes of the feed list's rows, from the screen.
 */
public class ListLayoutHelper {
    private final Context context;

    public ListLayoutHelper(Context context) {
        this.context = context;
    }
}
