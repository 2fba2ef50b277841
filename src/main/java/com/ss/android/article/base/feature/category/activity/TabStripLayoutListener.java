package com.ss.android.article.base.feature.category.activity;

import android.view.ViewTreeObserver;

/**
 * After the tabs were laid out once, scrolls the strip to the selected tab.
 */
public class TabStripLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final CategoryTabStrip strip;

    public TabStripLayoutListener(CategoryTabStrip strip) {
        this.strip = strip;
    }

    @Override
    public void onGlobalLayout() {
        strip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (strip.viewPager != null) {
            strip.selectedIndex = strip.viewPager.getCurrentItem();
            strip.scrollToCurrentTab(strip.selectedIndex, 0);
        }
    }
}
