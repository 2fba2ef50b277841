package com.ss.android.article.base.feature.app.constant;

/**
 * The app's API constants. The API host is the one setting: the system property "newsapi.host"
 * (a URL such as "http://127.0.0.1:PORT"), default http://127.0.0.1:8765, the news API stand-in on this machine.
 * Every API URL of the app is built from it with {@link #url(String)}.
 */
public final class Constants {

    /** The system property that names the API host. */
    public static final String API_HOST_PROPERTY = "newsapi.host";

    /** Comments of an update (the updates list), paged by offset. */
    public static final String COMMENT_LIST_URL = url("/2/data/update_comments/");

    /** The report web page of an item. */
    public static final String REPORT_URL = url("/2/wap/report/");

    private Constants() {
    }

    private static String readHost() {
        String host = System.getProperty(API_HOST_PROPERTY);
        if (host == null || host.trim().length() == 0) {
            host = "http://127.0.0.1:8765";
        }
        host = host.trim();
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    /**
     * The full URL of an API path of the host; the path starts with '/'. The host is read at each
     * call, so URLs built after the setting is made use it even when this class was loaded before.
     */
    public static String url(String path) {
        return readHost() + path;
    }
}
