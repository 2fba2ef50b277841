package com.ss.android.article.base.feature.detail.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a comment of the comment page opens its menu.
 */
class CommentItemClickListener implements AdapterView.OnItemClickListener {
    private final CommentActivity activity;

    CommentItemClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.showCommentMenu(view, position - activity.commentList.getHeaderViewsCount());
    }
}
