package com.ss.android.sdk.comment;

import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.sdk.model.Comment;

/**
 * Told when the comment input dialog posted a comment (a {@link PostedComment}). The screens
 * take it under different names; each name passes it on to the next, so a screen overrides the
 * one it uses.
 */
public interface InputDialogListener {
    default void onCommentPosted(CommentItem comment) {
        if (comment instanceof PostedComment) {
            onCommentPosted((PostedComment) comment);
        } else {
            onCommentPublished(comment);
        }
    }

    default void onCommentPosted(PostedComment comment) {
        onCommentPublished((CommentItem) comment);
    }

    default void onCommentPublished(CommentItem comment) {
        if (comment instanceof Comment) {
            onCommentPublished((Comment) comment);
        }
    }

    default void onCommentPublished(Comment comment) {
    }
}
