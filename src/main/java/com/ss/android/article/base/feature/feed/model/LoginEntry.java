package com.ss.android.article.base.feature.feed.model;

/**
 * A row of the feed that invites the user to log in.
 */
public class LoginEntry {

    public long id;
    public String title;
    public String text;
}
