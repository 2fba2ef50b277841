package com.ss.android.newmedia.data;

/**
 * The drawer's name for {@link LinkResolver#resolve}.
 */
public final class SchemeHelper {
    private SchemeHelper() {
    }

    public static String adaptUrl(String url) {
        return LinkResolver.resolve(url);
    }
}
