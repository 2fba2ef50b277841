package com.ss.android.newmedia.app;

/**
 * When the lists load images: always, or never (only what is already loaded is shown).
 */
public enum LoadImagePolicy {
    ALWAYS, NEVER
}
