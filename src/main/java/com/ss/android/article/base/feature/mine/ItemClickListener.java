package com.ss.android.article.base.feature.mine;

import android.view.View;

/**
 * A config entry row of the mine page: opens the entry.
 */
public class ItemClickListener implements View.OnClickListener {
    private final MyPageFragment.MineItemHolder holder;

    public ItemClickListener(MyPageFragment.MineItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.onItemClick(v);
    }
}
