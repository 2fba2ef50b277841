package com.ss.android.article.base.feature.detail.model;

import com.ss.android.article.base.feature.article.ArticleInfo;

/**
 * The content of an article (its HTML) with the media it comes from.
 */
public class ArticleDetail {
    public String content;
    /** The media (PGC account) of the article, or null. */
    public ArticleInfo articleInfo;

    public ArticleDetail() {
    }
}
