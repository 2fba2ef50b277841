package com.ss.android.sdk.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a comment row opens its menu (digg, bury, repost).
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    private final CommentActivity activity;

    ItemClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.showCommentMenu(view, position);
    }
}
