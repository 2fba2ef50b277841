package com.ss.android.sdk.app;

/**
 * Keeps track of the ads pages load, so that a page going away cancels its own.
 */
public class AdItemManager {
    private static final AdItemManager INSTANCE = new AdItemManager();

    public static AdItemManager getInstance() {
        return INSTANCE;
    }

    /** The page of the tag no longer wants the ad. */
    public void cancel(AdItem ad, String tag) {
        if (ad != null) {
            ad.cancelledTag = tag != null ? tag : "";
        }
    }
}
