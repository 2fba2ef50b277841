package com.ss.android.article.base.feature.video;

import com.ss.android.article.base.feature.app.DisplayModes;
import com.ss.android.article.base.feature.detail.activity.DetailActivity;

/**
 * The detail page of a video article: the article page with its video playing in the header. It
 * is a screen of its own, so that video articles are opened (and declared) apart from the others.
 */
public class VideoDetailActivity extends DetailActivity {

    public VideoDetailActivity() {
        mSrcFrom = DisplayModes.SRC_VIDEO_TAB;
    }
}
