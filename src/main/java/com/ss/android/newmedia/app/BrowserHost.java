package com.ss.android.newmedia.app;

/**
 * Marks a screen that hosts the in-app browser view.
 */
public interface BrowserHost {
}
