package com.ss.android.article.base.feature.counter;

import android.content.Context;

/**
 * A counter of new items of a named feed of the server, shown as a badge or a dot (for example
 * the new forum posts on the drawer's topic entry).
 */
public abstract class CountBadge extends RemoteCounter {

    CountBadge(Context context, String name) {
        super(context, name);
    }
}
