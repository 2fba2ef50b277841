package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.feature.feed.presenter.FeedPresenterUtils;
import com.ss.android.article.base.feature.feed.view.FeedImageHelper;
import com.ss.android.article.base.feature.share.FeedShareHelper;
import com.ss.android.article.base.ui.FeedLayoutConfig;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.newmedia.IconLoader;
import com.ss.android.newmedia.app.ToastPresenter;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.app.ActionAuthHelper;
import com.ss.android.sdk.app.ItemActionHelper;
import com.ss.android.sdk.app.ListLayoutHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The row of an article: the title with its large image (where a video plays inline), three
 * images, or one image at the right, or the title alone; and the info line (source, comments,
 * time); a long press shares the article. The large image area is the inline video's
 * container, its image the cover.
 */
public class ArticleViewHolder extends FeedItemViewHolder implements View.OnLongClickListener {

    public Article article;
    public ViewGroup videoContainer;
    public View videoCover;
    private ArticleListAdapter adapter;
    private FeedShareHelper shareHelper;
    private IconLoader avatarLoader;
    private IconLoader smallAvatarLoader;

    public ArticleViewHolder(Context context, NetworkMonitor networkMonitor,
            ArticleListAdapter.ItemEventListener listener, ItemActionHelper actionHelper, ActionAuthHelper authHelper,
            int displayMode, ListLayoutHelper layoutHelper, int columnWidth, int coverHeight, int itemWidth,
            int imageHeight, AtomicBoolean scrolling, ToastPresenter toaster, FeedLayoutConfig layoutConfig) {
        super(context, networkMonitor, listener, actionHelper, displayMode, layoutHelper, columnWidth, coverHeight,
                itemWidth, imageHeight, scrolling);
    }

    /** the share helper of the list: a long press on the row shares its article */
    public void setShareHelper(FeedShareHelper helper) {
        shareHelper = helper;
    }

    /** the loader of the larger avatars, used in the info line until a small one is set */
    public void setAvatarLoader(IconLoader loader) {
        avatarLoader = loader;
    }

    /** the loader of the source avatars in the info line */
    public void setSmallAvatarLoader(IconLoader loader) {
        smallAvatarLoader = loader;
    }

    /** the adapter that plays this row's video */
    public void setAdapter(ArticleListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void applyBindState() {
        super.applyBindState();
        article = feedItem.article;
        videoContainer = null;
        videoCover = null;
        if (article == null) {
            return;
        }
        InfoLayout info = infoLayout;
        boolean video = article.hasVideo();
        ImageInfo large = article.largeImage;
        if (large == null && video && article.imageList != null && !article.imageList.isEmpty()) {
            large = article.imageList.get(0);
        }
        titleText.setText(article.title);
        if (large != null && (video || feedItem.displayType == 2)) {
            inflateLargeImage();
            largeImageLayout.setVisibility(View.VISIBLE);
            setViewSize(largeImage, largeImageWidth,
                    FeedImageHelper.computeImageHeight(large, largeImageWidth, true, feedItem.displayType));
            loadImage(largeImage, large);
            largeVideoPlay.setVisibility(video ? View.VISIBLE : View.GONE);
            largeImageLayout.setOnClickListener(this);
            videoContainer = largeImageLayout;
            videoCover = largeImage;
        } else if (article.imageList != null && article.imageList.size() >= 3) {
            inflateMultiImage();
            multiImageLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 3; i++) {
                loadImage(multiImages[i], article.imageList.get(i));
            }
        } else if (article.middleImage != null) {
            inflateRightTitle();
            titleText.setVisibility(View.GONE);
            rightTitleLayout.setVisibility(View.VISIBLE);
            rightTitle.setText(article.title);
            loadImage(rightPic, article.middleImage);
            info = rightInfoLayout;
        }
        info.avatarLoader = smallAvatarLoader != null ? smallAvatarLoader : avatarLoader;
        rootLayout.setOnLongClickListener(shareHelper != null ? this : null);
        InfoLayout.InfoData data = InfoLayout.InfoData.obtain();
        fillExtraInfo(data);
        if (feedItem.showSourceAvatar() && article.mediaInfo != null && article.mediaInfo.avatarUrl != null) {
            data.flags |= 0x80;
            data.avatarUrl = article.mediaInfo.avatarUrl;
        }
        if (feedItem.showCommentCount() && article.commentCount > 0) {
            data.flags |= 2;
            data.commentText = FeedPresenterUtils.formatCommentCount(context, article.commentCount);
        }
        fillFormattedTime(data);
        bindInfo(info, data);
    }

    @Override
    public void recycle() {
        super.recycle();
        rootLayout.setOnLongClickListener(null);
        if (largeImageLayout != null) {
            largeImageLayout.setVisibility(View.GONE);
            largeImageLayout.setOnClickListener(null);
        }
        if (multiImageLayout != null) {
            multiImageLayout.setVisibility(View.GONE);
        }
        if (rightTitleLayout != null) {
            rightTitleLayout.setVisibility(View.GONE);
            rightInfoLayout.reset();
        }
        videoContainer = null;
        videoCover = null;
    }

    /** shares the row's article (with the favorite action) */
    @Override
    public boolean onLongClick(View v) {
        if (shareHelper == null || article == null) {
            return false;
        }
        shareHelper.shareArticle(article, item.adId, true);
        return true;
    }

    /** a tap on the video cover plays the video in the row when the list can, else opens it */
    @Override
    protected void onRowClick(View v) {
        if (v == largeImageLayout && article != null && article.hasVideo() && adapter != null
                && adapter.getVideoController() != null) {
            adapter.tryPlayVideo(this, item);
            return;
        }
        super.onRowClick(v);
    }
}
