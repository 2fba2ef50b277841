package com.ss.android.article.base.feature.update.model;

/**
 * An action on an update, sent to the server or shown in the comment dialog: a digg of the
 * update or of one comment (type 4), a comment or reply, or a repost.
 */
public class UpdateAction {
    /** Digg of an update. */
    public static final int ACTION_DIGG = 1;
    /** Digg of a comment. */
    public static final int ACTION_DIGG_COMMENT = 4;

    public int actionType = ACTION_DIGG;
    /** The update acted on. */
    public long groupId;
    /** The comment digged, or 0. */
    public long commentId;
    /** The comment replied to, or 0 for a comment on the update itself. */
    public long replyCommentId;
    public UpdateUser replyUser;
    /** The comment replied to; after sending, the comment posted. */
    public UpdateComment comment;
    public String text;
    public String quoteText;
    /** 0: no repost; 1: also repost the article. */
    public int repostType;
    public UpdateItem originUpdate;
    /** Set once this digg has been done. */
    public boolean digged;
    /** Set when the update was already digged: the digg is refused. */
    public boolean isDigged;

    public UpdateAction(int actionType) {
        this.actionType = actionType;
    }

    public UpdateAction(long updateId, UpdateUser replyUser, UpdateComment replyComment, String text, int repostType) {
        this.groupId = updateId;
        this.replyUser = replyUser;
        this.comment = replyComment;
        this.replyCommentId = replyComment != null ? replyComment.id : 0L;
        this.text = text;
        this.repostType = repostType;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }
}
