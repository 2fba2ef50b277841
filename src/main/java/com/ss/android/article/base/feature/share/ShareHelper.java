package com.ss.android.article.base.feature.share;

import android.app.Activity;

/**
 * The share actions of a feed or an essay page: share, preferences and favourite of its items.
 * The host is the screen the helper works for; showFavor and showReport tell which entries its
 * dialog offers.
 */
public class ShareHelper extends ShareActionHelper {

    protected final Object host;
    protected final boolean showFavor;
    protected final boolean showReport;

    public ShareHelper(Activity activity, Object host, int source, boolean showFavor, boolean showReport) {
        super(activity, source);
        this.host = host;
        this.showFavor = showFavor;
        this.showReport = showReport;
    }

    public ShareHelper(Activity activity, Object host, Object listener, int source, boolean showFavor,
            boolean showReport) {
        this(activity, host, source, showFavor, showReport);
    }
}
