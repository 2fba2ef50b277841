package com.ss.android.newmedia.data;

import android.net.Uri;

/**
 * Builds the url an item's "open_url" is opened with.
 */
public final class OpenUrlHelper {
    private OpenUrlHelper() {
    }

    /** The open url in the app's own scheme (see LinkResolver). */
    public static String resolveOpenUrl(String openUrl) {
        return LinkResolver.resolve(openUrl);
    }

    /** Adds the category (and the extra params "a=b&c=d" when given) to the url's query. */
    public static String appendCategory(String url, String category, String extraParams) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url);
        if (category != null && category.length() > 0) {
            sb.append(url.indexOf('?') >= 0 ? '&' : '?').append("category=").append(Uri.encode(category));
        }
        if (extraParams != null && extraParams.length() > 0) {
            sb.append(sb.indexOf("?") >= 0 ? '&' : '?').append(extraParams);
        }
        return sb.toString();
    }
}
