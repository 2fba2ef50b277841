package com.ss.android.article.base.feature.feed.presenter;

import com.ss.android.article.base.feature.article.FeedItem;

import java.util.List;

/**
 * The items a detail page may page through, and the one opened.
 */
public class DetailParams {

    public List<FeedItem> items;
    public int position;
}
