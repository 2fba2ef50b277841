package com.ss.android.article.base.feature.detail.model;

import com.ss.android.newmedia.data.ImageInfo;

/**
 * One picture of a picture article, with its caption.
 */
public class PictureItem {
    public ImageInfo image;
    public String text;
}
