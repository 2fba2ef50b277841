package com.ss.android.article.base.feature.feed.model;

/**
 * The login prompt of a video cell; once dismissed it is not shown again.
 */
public class LoginInfo {

    public long id;
    public boolean dismissed;
    /** when the prompt was last shown (ms), 0 to show it again */
    public long lastShowTime;
}
