package com.ss.android.newmedia.data;

import android.net.Uri;

/**
 * App urls of the app's screens.
 */
public final class UrlHelper {
    private UrlHelper() {
    }

    /** The app url of a category's feed. */
    public static String wrapUrl(String category) {
        return LinkResolver.APP_SCHEME + "://category_feed?category=" + Uri.encode(category);
    }
}
