package com.ss.android.article.base.feature.detail.activity;

import android.view.View;
import android.widget.EditText;

/** A tap on the page's address bar selects its whole address for copying. */
class AddressEditClickListener implements View.OnClickListener {
    private final DetailActivity activity;

    AddressEditClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof EditText) {
            ((EditText) v).selectAll();
        }
    }
}
