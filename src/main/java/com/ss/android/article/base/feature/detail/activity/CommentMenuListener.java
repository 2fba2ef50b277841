/*
 * Maps the chosen item's id to an activity call; a null item or an unknown id does nothing.
 */
package com.ss.android.article.base.feature.detail.activity;

import com.ss.android.common.menu.ActionItem;
import com.ss.android.common.menu.ActionMenu;

/**
 * The menu of a comment: 1 digg, 2 bury, 3 repost.
 */
class CommentMenuListener implements ActionMenu.ActionMenuListener {
    private final CommentActivity activity;

    CommentMenuListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActionSelected(ActionItem item) {
        if (item == null) {
            return;
        }
        switch (item.getId()) {
            case 1:
                // true asks for a digg here, and false in the next case asks for a bury, through
                // the same handler.
                activity.handleDiggMenu(true);
                break;
            case 2:
                activity.handleDiggMenu(false);
                break;
            case 3:
                activity.onRepostClick();
                break;
            default:
                break;
        }
    }
}
