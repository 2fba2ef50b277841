package com.ss.android.newmedia.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The handlers of the kinds of source links the server says open outside the page
 * (open_src_browser_types): 1 web links (in the browser), 2 app store links.
 */
public final class UrlHandlerFactory {
    public static final int TYPE_BROWSER = 1;
    public static final int TYPE_MARKET = 2;

    private UrlHandlerFactory() {
    }

    /** The handler of the kind, or null for an unknown kind. */
    public static UrlHandler create(int type) {
        switch (type) {
            case TYPE_BROWSER:
                return new ViewHandler("open_src_browser", "http");
            case TYPE_MARKET:
                return new ViewHandler("open_src_market", "market");
            default:
                return null;
        }
    }

    /** Opens links of a scheme (http also covers https) with the app that views them. */
    private static final class ViewHandler implements UrlHandler {
        private final String eventName;
        private final String scheme;

        ViewHandler(String eventName, String scheme) {
            this.eventName = eventName;
            this.scheme = scheme;
        }

        @Override
        public boolean handle(Context context, String url) {
            if (url == null || !url.startsWith(scheme)) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public String getEventName() {
            return eventName;
        }
    }
}
