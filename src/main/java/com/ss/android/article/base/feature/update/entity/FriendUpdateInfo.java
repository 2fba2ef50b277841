package com.ss.android.article.base.feature.update.entity;

/**
 * The latest friend with a new update, shown beside the friend updates entry.
 */
public class FriendUpdateInfo {
    public String avatarUrl;
}
