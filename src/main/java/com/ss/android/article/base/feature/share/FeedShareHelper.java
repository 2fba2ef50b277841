package com.ss.android.article.base.feature.share;

public class FeedShareHelper {
}
