package com.ss.android.article.base.feature.article;

import java.util.List;

/**
 * A banner ad of the feed, possibly served by an ad SDK (sdkAdId).
 */
public class BannerAd extends FeedAd {

    public String sdkAdId;
    public String sdkAdExtra;
    public List<String> clickTrackUrls;
}
