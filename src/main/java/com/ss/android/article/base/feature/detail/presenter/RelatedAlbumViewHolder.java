/*
 * Binds one related album into a row view. initView looks up the views, sizes the cover, sets the
 * title size from the font preference and applies the theme; bindData then fills them for an
 * album, and onClick opens the album's url and logs the click. initView has to run before bindData
 * or applyTheme, since both use the views it finds. relatedGroupId, set in bindData, is the id of
 * the article the row sits under, and it is sent with the click event.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.article.RelatedAlbum;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * One related album at the foot of an article: its cover, title and item count; a tap opens it.
 */
class RelatedAlbumViewHolder implements View.OnClickListener {
    private final Activity activity;
    private final CoverImageLoader coverLoader;
    private final int imageWidth;
    private final int imageHeight;
    TextView titleText;
    private TextView countText;
    private ImageView coverImage;
    private RelatedAlbum album;
    private long relatedGroupId;

    RelatedAlbumViewHolder(Activity activity, NetworkMonitor clickHandler, CoverImageLoader thumbLoader,
            CoverImageLoader coverLoader, int imageWidth, int imageHeight, int verticalGap, int horizontalGap) {
        this.activity = activity;
        // The cover loader is preferred, and the thumbnail loader is used only when no cover
        // loader is given; with both null, bindData loads no covers.
        this.coverLoader = coverLoader != null ? coverLoader : thumbLoader;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    void initView(View view) {
        titleText = (TextView) view.findViewById(R.id.related_album_title);
        countText = (TextView) view.findViewById(R.id.related_album_count);
        coverImage = (ImageView) view.findViewById(R.id.related_album_image);
        // The layout size is overridden only when both dimensions are positive and the view has
        // layout params; otherwise the layout file's size stands.
        if (coverImage.getLayoutParams() != null && imageWidth > 0 && imageHeight > 0) {
            coverImage.getLayoutParams().width = imageWidth;
            coverImage.getLayoutParams().height = imageHeight;
        }
        view.setOnClickListener(this);
        int level = ArticleAppData.getInstance().getFontSizePref();
        // Font preferences outside 0..3 fall back to index 0, so a level of 5 gives 16 sp.
        titleText.setTextSize(RelatedNewsViewHolder.TEXT_SIZES[level >= 0 && level < 4 ? level : 0]);
        applyTheme();
    }

    void bindData(RelatedAlbum album, long relatedGroupId) {
        this.album = album;
        this.relatedGroupId = relatedGroupId;
        titleText.setText(album.title);
        countText.setText(String.valueOf(album.itemCount));
        // No picture is requested for an empty url.
        if (coverLoader != null && !StringUtils.isEmpty(album.imageUrl)) {
            coverLoader.bindImage(coverImage, new ImageInfo(album.imageUrl, null), false);
        }
    }

    void applyTheme() {
        boolean night = ArticleAppData.getInstance().isNightModeToggled();
        titleText.setTextColor(activity.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi1, night)));
        countText.setTextColor(activity.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi3, night)));
        coverImage.setColorFilter(night ? ArticleAppData.getNightColorFilter() : null);
    }

    @Override
    public void onClick(View v) {
        // A row clicked before bindData, or an album without an open url, does nothing and logs
        // nothing.
        if (album == null || StringUtils.isEmpty(album.openUrl)) {
            return;
        }
        EventLogger.onEvent(activity, "detail", "click_related_album", relatedGroupId, album.id);
        ErrorHelper.openUrl(activity, album.openUrl);
    }
}
