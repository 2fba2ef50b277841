package com.ss.android.article.base.feature.detail.model;

import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.app.Mergeable;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.model.Comment;
import com.ss.android.sdk.model.UserInfo;

import org.json.JSONObject;

/**
 * A comment as a row of a comment list: who wrote it, its text, its digg and bury state, and
 * {@link #comment}, the comment with its item that the row shows (the row itself for comments
 * read from the API, which are {@link Comment}s).
 * <p>
 * The screens name some fields twice: id and commentId, text and content, userDigg and hasDigg,
 * userBury and hasBury, userVerified and verified. The setters set both names, and so do the
 * comments read from the API; a screen that sets one field itself should keep the other in step.
 */
public class CommentItem implements Mergeable {
    /** The comment this row shows. */
    public Comment comment;
    /** The kind of row: 1 a comment picked out on top of the list, 0 a plain one. */
    public int type;
    /** Set by the list: 1 on the last top row before plain ones, 2 on the last row, else 0. */
    public int positionFlag;

    public long id;
    public long commentId;
    public String text;
    public String content;
    public long userId;
    public String userName;
    public String avatarUrl;
    public boolean userVerified;
    public boolean verified;
    public UserInfo user;
    /** Seconds. */
    public long createTime;
    public int diggCount;
    public int buryCount;
    public boolean userDigg;
    public boolean hasDigg;
    public boolean userBury;
    public boolean hasBury;
    public int replyCount;
    public boolean fromFriend;
    /** Whether the comment is picked out (a featured comment of the feed). */
    public boolean featured;

    public void setId(long id) {
        this.id = id;
        this.commentId = id;
    }

    public void setText(String text) {
        this.text = text;
        this.content = text;
    }

    public void setDigg(boolean digg) {
        userDigg = digg;
        hasDigg = digg;
    }

    public void setBury(boolean bury) {
        userBury = bury;
        hasBury = bury;
    }

    public void setVerified(boolean verified) {
        this.userVerified = verified;
        this.verified = verified;
    }

    /**
     * The text to repost this comment with: "//@name: text", or the text alone for the signed-in
     * user's own comment.
     */
    public String buildShareText(AccountManager accountManager) {
        String body = text != null ? text : (content != null ? content : "");
        if (accountManager != null && accountManager.isLogin() && accountManager.getUserId() == userId
                || StringUtils.isEmpty(userName)) {
            return body;
        }
        return "//@" + userName + ": " + body;
    }

    /**
     * Reads a comment of the API: {"comment_id" or "id", "text", "user_id", "user_name" or
     * "screen_name", "avatar_url", "user_verified", "create_time", "digg_count", "bury_count",
     * "user_digg", "user_bury", "reply_count", "from_friend", "is_featured", "group_id",
     * "item_id"}. Returns null without a positive id.
     */
    public static CommentItem fromJson(JSONObject json) {
        return fromJson(json, new Comment());
    }

    /** Reads a comment of the API into the comment given; null without a positive id. */
    public static <T extends Comment> T fromJson(JSONObject json, T c) {
        long id = json.optLong("comment_id", json.optLong("id", 0));
        if (id <= 0) {
            return null;
        }
        c.setId(id);
        c.setText(json.optString("text", ""));
        c.userId = json.optLong("user_id");
        c.userName = json.optString("user_name", json.optString("screen_name", ""));
        c.avatarUrl = json.optString("avatar_url", "");
        c.setVerified(json.optBoolean("user_verified", false));
        c.createTime = json.optLong("create_time");
        c.diggCount = json.optInt("digg_count");
        c.buryCount = json.optInt("bury_count");
        c.setDigg(json.optInt("user_digg") > 0);
        c.setBury(json.optInt("user_bury") > 0);
        c.replyCount = json.optInt("reply_count");
        c.fromFriend = json.optInt("from_friend") > 0;
        c.featured = json.optInt("is_featured") > 0;
        c.type = json.optInt("type");
        c.groupId = json.optLong("group_id");
        c.itemId = json.optLong("item_id");
        c.user = new UserInfo(c.userId);
        return c;
    }

    /** The row of a comment: the comment itself. */
    public static CommentItem fromComment(Comment comment) {
        return comment;
    }

    /** The row of a comment the user just posted. */
    public static CommentItem fromPosted(Comment comment) {
        return fromComment(comment);
    }

    @Override
    public String getKey() {
        return String.valueOf(id > 0 ? id : commentId);
    }

    @Override
    public boolean isGroupItem() {
        return false;
    }
}
