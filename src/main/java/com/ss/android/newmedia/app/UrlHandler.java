package com.ss.android.newmedia.app;

import android.content.Context;

/** Opens a kind of link itself instead of the page's web view. */
public interface UrlHandler {
    /** True when the link was of this kind and was opened. */
    boolean handle(Context context, String url);

    /** The event logged when a link was opened here. */
    String getEventName();
}
