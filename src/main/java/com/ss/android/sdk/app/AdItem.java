package com.ss.android.sdk.app;

/**
 * An ad shown on a page (the slot of an article page), whose loading a page may cancel.
 */
public class AdItem {
    /** The tag of the page that cancelled it, or null while it is wanted. */
    volatile String cancelledTag;
}
