package com.ss.android.article.base.ui;

/** A panel of the detail page that follows the day/night theme. */
public interface ThemedPanel {
    /** Applies the current theme again. */
    void refreshTheme();
}
