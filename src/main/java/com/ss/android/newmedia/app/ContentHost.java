package com.ss.android.newmedia.app;

/**
 * Marks a screen that hosts an item's content view.
 */
public interface ContentHost {
}
