package com.ss.android.sdk.app;

import android.content.Context;

/**
 * The helper the feed list hands its rows: formats the times they show.
 */
public class ListLayoutHelper extends ShareHelper {

    public ListLayoutHelper(Context context) {
        super(context);
    }
}
