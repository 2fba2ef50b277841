package com.ss.android.article.base.ui;

import android.view.View;

/**
 * The cancel button of an action dialog: closes it (a cancel is logged by its dismiss).
 */
public class CancelClickListener implements View.OnClickListener {

    private final BaseActionDialog dialog;

    public CancelClickListener(BaseActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissIfShowing();
    }
}
