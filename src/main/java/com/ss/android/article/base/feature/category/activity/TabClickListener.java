/*
 * Routes each tab tap. The strip's listener hears either a reselect or a click, and only a tab
 * that is not already shown changes the pager page, which then switches without smooth scrolling.
 */
package com.ss.android.article.base.feature.category.activity;

import android.view.View;

/**
 * A tap on a category tab: selects its page, or tells the strip's listener it was tapped again.
 */
public class TabClickListener implements View.OnClickListener {

    private final CategoryTabStrip strip;
    private final int position;

    public TabClickListener(CategoryTabStrip strip, int position) {
        this.strip = strip;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A tap counts as a reselect only when a pager exists and already shows this position;
        // with no pager, every tap is a click.
        boolean reselected = strip.viewPager != null && strip.viewPager.getCurrentItem() == position;
        if (strip.tabClickListener != null) {
            if (reselected) {
                strip.tabClickListener.onTabReselected(position);
            } else {
                strip.tabClickListener.onTabClick(position);
            }
        }
        if (!reselected && strip.viewPager != null) {
            strip.viewPager.setCurrentItem(position, false);
        }
    }
}
