package com.ss.android.article.base.feature.detail.model;

import com.ss.android.newmedia.data.ImageInfo;

import java.util.List;

/**
 * What comes with an article's content: its images (gifs apart) and its page options.
 */
public class ArticleExtra {
    public List<ImageInfo> gifImages;
    public List<ImageInfo> otherImages;
    /** The page offers the praise (reward) button. */
    public boolean showPraise;

    public ArticleExtra() {
    }
}
