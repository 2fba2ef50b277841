package com.ss.android.article.base.feature.feed.model;

/**
 * A group entry of a feed card: a title that opens a page.
 */
public class CardGroupData {

    public String title;
    public String openUrl;
}
