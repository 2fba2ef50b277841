package com.ss.android.article.base.feature.feed.model;

/**
 * A forum block of a feed card: the forum's name, a short description and the page it opens.
 */
public class ForumBlockData {

    public String title;
    public String description;
    public String openUrl;
}
