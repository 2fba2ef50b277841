/*
 * Reads a comment on an update from JSON and keeps only comments with a positive id.
 */
package com.ss.android.article.base.feature.update.model;

import org.json.JSONObject;

/**
 * A comment on an update, possibly replying to another user.
 */
public class UpdateComment {
    public final long id;
    public String content;
    public UpdateUser user;
    public UpdateUser replyUser;
    /** Seconds since the epoch. */
    public long createTime;
    public int diggCount;
    public boolean isDigged;

    public UpdateComment(long id) {
        this.id = id;
    }

    public static UpdateComment fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        long id = json.optLong("id");
        // Null JSON or a missing, zero or negative id gives null, so callers must check for it.
        if (id <= 0) {
            return null;
        }
        UpdateComment comment = new UpdateComment(id);
        // The text comes from "text", falling back to "content" and then to an empty string.
        comment.content = json.optString("text", json.optString("content", ""));
        comment.createTime = json.optLong("create_time");
        comment.diggCount = json.optInt("digg_count");
        // Any positive user_digg counts as digged.
        comment.isDigged = json.optInt("user_digg") > 0;
        comment.user = UpdateUser.fromJson(json.optJSONObject("user"), false);
        comment.replyUser = UpdateUser.fromJson(json.optJSONObject("reply_user"), true);
        return comment;
    }
}
