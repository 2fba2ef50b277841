package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * A row of the drawer's entry list: opens the entry.
 */
public class DrawerItemClickListener implements View.OnClickListener {
    private final LeftDrawerFragment fragment;

    public DrawerItemClickListener(LeftDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onItemClick(v);
    }
}
