package com.ss.android.article.base.ui;

import android.view.View;

/**
 * Told when an action (share target, favourite, report...) of an action dialog is tapped.
 */
public interface ActionClickListener {
    /** Returns whether the action was handled. */
    boolean onActionClick(BaseActionDialog.ShareItem item, View view, BaseActionDialog dialog);
}
