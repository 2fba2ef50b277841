package com.ss.android.article.base.ui;

import android.support.v4.view.ViewPager;

import com.ss.android.article.base.feature.article.Article;

/**
 * Follows the page of the picture pager: the read index, the bars of the last and related pages
 * and the page text.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    private final PictureDetailLayout layout;
    private final Article article;

    public PageChangeListener(PictureDetailLayout layout, Article article) {
        this.layout = layout;
        this.article = article;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position < layout.pageCount) {
            layout.readIndex = Math.max(layout.readIndex, position);
        }
        layout.setPageVisibility(position);
        if (layout.article == article) {
            layout.refreshPageText();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
