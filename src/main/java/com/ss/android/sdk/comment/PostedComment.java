package com.ss.android.sdk.comment;

import com.ss.android.sdk.model.Comment;

/**
 * A comment the user just posted through the comment input dialog.
 */
public class PostedComment extends Comment {
}
