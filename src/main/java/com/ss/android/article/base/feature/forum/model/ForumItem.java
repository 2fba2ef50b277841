package com.ss.android.article.base.feature.forum.model;

/**
 * A forum (topic): its id, name, description, avatar and the page to share.
 */
public class ForumItem {

    public long id;
    public String name;
    public String description;
    public String avatarUrl;
    public String shareUrl;
    public String openUrl;
}
