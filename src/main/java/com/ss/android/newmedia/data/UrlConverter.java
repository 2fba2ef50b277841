package com.ss.android.newmedia.data;

/**
 * The feed's name for {@link LinkResolver#resolve}.
 */
public final class UrlConverter {
    private UrlConverter() {
    }

    public static String convert(String url) {
        return LinkResolver.resolve(url);
    }
}
