package com.ss.android.article.base.feature.article;

import com.ss.android.newmedia.data.ImageInfo;

/**
 * An essay row of the feed: the essay with the image the feed shows.
 */
public class Essay extends Article2 {

    public ImageInfo image;

    public Essay(long groupId) {
        super(groupId);
    }
}
