package com.ss.android.article.base.utils.link;

/**
 * Told when a link in a text is tapped.
 */
public interface LinkClickListener {
    void onLinkClick(String url);
}
