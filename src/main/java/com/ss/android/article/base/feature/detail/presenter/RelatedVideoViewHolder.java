/*
 * Binds one related video row, either in the list under an article or embedded in a video page.
 * initView finds the views and sets the title size and theme; bindData fills in an article, sizes
 * the picture by style and loads it; a click logs the event and opens the article in
 * DetailActivity. initView must run before bindData, applyTheme or hideDivider, which all use the
 * views it finds.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.activity.DetailActivity;
import com.ss.android.article.base.feature.feed.card.FeedItemHolder2;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * One related video at the foot of an article or a video: its picture, title, source and length;
 * a tap opens its video page.
 */
class RelatedVideoViewHolder implements View.OnClickListener {
    /** The row of the list under an article. */
    static final int STYLE_NORMAL = 0;
    /** The row embedded in a video page: a smaller picture. */
    static final int STYLE_EMBEDDED = 1;

    private final Activity activity;
    private final CoverImageLoader thumbLoader;
    private final int imageWidth;
    private final int imageHeight;
    TextView titleText;
    private TextView sourceText;
    private TextView durationText;
    private ImageView image;
    private View divider;
    private Article article;
    private long relatedGroupId;

    RelatedVideoViewHolder(Activity activity, NetworkMonitor clickHandler, CoverImageLoader thumbLoader,
            CoverImageLoader coverLoader, int imageWidth, int imageHeight, int verticalGap, int horizontalGap) {
        this.activity = activity;
        // Unlike the album row, this row prefers the thumbnail loader and falls back to the cover
        // loader.
        this.thumbLoader = thumbLoader != null ? thumbLoader : coverLoader;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    void initView(View view) {
        titleText = (TextView) view.findViewById(R.id.related_video_title);
        sourceText = (TextView) view.findViewById(R.id.related_video_source);
        durationText = (TextView) view.findViewById(R.id.related_video_duration);
        image = (ImageView) view.findViewById(R.id.related_video_image);
        divider = view.findViewById(R.id.related_video_divider);
        view.setOnClickListener(this);
        int level = ArticleAppData.getInstance().getFontSizePref();
        // Font preferences outside 0..3 fall back to index 0, which is 16 sp.
        titleText.setTextSize(RelatedNewsViewHolder.TEXT_SIZES[level >= 0 && level < 4 ? level : 0]);
        applyTheme();
    }

    void bindData(Article article, long relatedGroupId, int style) {
        this.article = article;
        this.relatedGroupId = relatedGroupId;
        titleText.setText(article.title);
        sourceText.setText(article.source);
        // A zero or negative duration hides the length label.
        if (article.videoDuration > 0) {
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(FeedItemHolder2.formatDuration(article.videoDuration));
        } else {
            durationText.setVisibility(View.GONE);
        }
        if (image.getLayoutParams() != null && imageWidth > 0 && imageHeight > 0) {
            // Each dimension becomes the given size times 2/(scale+1). Scale 1 in the normal style
            // keeps the given size, while scale 2 in the embedded style gives two thirds, so 300
            // by 180 becomes 200 by 120. Integer division rounds down. The size is set on every
            // bind, so a reused view takes the size of the current style.
            int scale = style == STYLE_EMBEDDED ? 2 : 1;
            image.getLayoutParams().width = imageWidth * 2 / (scale + 1);
            image.getLayoutParams().height = imageHeight * 2 / (scale + 1);
        }
        if (thumbLoader != null) {
            // The middle picture is used when there is one, else the large one.
            thumbLoader.bindImage(image, article.middleImage != null ? article.middleImage : article.largeImage, false);
        }
        // Shown on each bind because hideDivider may have hidden it on a reused row.
        divider.setVisibility(View.VISIBLE);
    }

    void hideDivider() {
        divider.setVisibility(View.GONE);
    }

    void applyTheme() {
        boolean night = ArticleAppData.getInstance().isNightModeToggled();
        titleText.setTextColor(activity.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi1, night)));
        sourceText.setTextColor(activity.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi3, night)));
        durationText.setTextColor(activity.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi3, night)));
        divider.setBackgroundResource(ThemeResolver.getThemedResId(R.color.ssxinxian1, night));
        // In night mode the picture is darkened with the shared night colour filter; day mode
        // clears the filter.
        image.setColorFilter(night ? ArticleAppData.getNightColorFilter() : null);
    }

    @Override
    public void onClick(View v) {
        if (article == null) {
            return;
        }
        EventLogger.onEvent(activity, "detail", "click_related_video", relatedGroupId, article.groupId);
        DetailActivity.start(activity, article);
    }
}
