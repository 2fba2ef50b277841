package com.ss.android.sdk.app;

import android.content.Context;

/**
 * Sizes of the feed list's rows, from the screen.
 */
public class ListLayoutHelper {

    public ListLayoutHelper(Context context) {
    }
}
