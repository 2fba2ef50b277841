package com.ss.android.newmedia.data;

import android.net.Uri;

/**
 * Turns the app's link schemes ("snssdk&lt;id&gt;://", "localsdk://") into the one scheme its
 * link screen handles, "sslocal://"; other urls are returned as they are.
 */
public final class LinkResolver {
    public static final String APP_SCHEME = "sslocal";

    private LinkResolver() {
    }

    public static String resolve(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        String scheme = Uri.parse(u).getScheme();
        if (scheme == null) {
            return u;
        }
        if (scheme.matches("snssdk\\d*") || scheme.equals("localsdk")) {
            return APP_SCHEME + u.substring(scheme.length());
        }
        return u;
    }
}
