/*
 * Maps the comment menu's item ids to CommentActivity actions: digg and bury share applyVote, with
 * true for digg and false for bury, and repost has its own call.
 */
package com.ss.android.sdk.activity;

import com.ss.android.common.menu.ActionItem;
import com.ss.android.common.menu.ActionMenu;

/**
 * The comment menu's choices: 1 digg, 2 bury, 3 repost.
 */
class MenuListenerImpl implements ActionMenu.ActionMenuListener {
    private final CommentActivity activity;

    MenuListenerImpl(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActionSelected(ActionItem item) {
        switch (item.getId()) {
            case 1:
                activity.applyVote(true);
                break;
            case 2:
                activity.applyVote(false);
                break;
            case 3:
                activity.repost();
                break;
            default:
                break;
        }
    }
}
