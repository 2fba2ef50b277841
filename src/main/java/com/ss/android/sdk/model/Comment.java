package com.ss.android.sdk.model;

import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.sdk.app.AccountManager;

/**
 * A comment with the item it is on (group, item and the item's key). It is its own row:
 * {@link #comment} is the comment itself.
 */
public class Comment extends CommentItem {
    public long groupId;
    public long itemId;
    public String itemKey;

    public Comment() {
        comment = this;
    }

    public String buildRepostText(AccountManager accountManager) {
        return buildShareText(accountManager);
    }
}
