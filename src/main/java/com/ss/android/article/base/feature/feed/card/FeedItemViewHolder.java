package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.view.View;

import com.ss.android.article.base.feature.article.FeedAd;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.utils.ImageConverter;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.ItemActionHelper;
import com.ss.android.sdk.app.ListLayoutHelper;
import com.ss.android.sdk.app.ShareHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The holder of every row that inflates R.layout.feed_item: articles and the ad and login rows.
 * It keeps the bound item and lets a row of another type take over its views (initFrom), so a
 * recycled feed_item view is never inflated again. A tap on the row opens its item, a tap on the
 * dislike icon of its info line offers to dislike it.
 */
public class FeedItemViewHolder extends FeedItemHolder implements View.OnClickListener {

    public FeedItem item;
    public View divider;
    /** the width of a large image */
    protected final int largeImageWidth;
    protected final AtomicBoolean scrolling;

    public FeedItemViewHolder(Context context, NetworkMonitor networkMonitor,
            ArticleListAdapter.ItemEventListener listener, ItemActionHelper actionHelper, int displayMode,
            ListLayoutHelper layoutHelper, int columnWidth, int coverHeight, int itemWidth, int imageHeight,
            AtomicBoolean scrolling) {
        super(context, networkMonitor, listener, as(actionHelper, DiggActionManager.class),
                displayMode, new ShareHelper(context), columnWidth, coverHeight, itemWidth, imageHeight, displayMode);
        this.largeImageWidth = itemWidth;
        this.scrolling = scrolling;
    }

    /** the object as the given type when it is one, else null */
    static <T> T as(Object object, Class<T> type) {
        return type.isInstance(object) ? type.cast(object) : null;
    }

    /** looks up the views of a freshly inflated feed_item */
    public void initView(View view) {
        bindViews(view);
        divider = dividerView;
    }

    /** takes over the views of the holder a recycled feed_item carried */
    public void initFrom(FeedItemViewHolder old) {
        if (old.bound) {
            old.recycle();
        }
        copyFrom(old);
        divider = old.divider;
    }

    @Override
    public void bindItem(FeedItem feedItem, int pos) {
        if (feedItem == null) {
            return;
        }
        item = feedItem;
        super.bindItem(feedItem, pos);
        rootLayout.setOnClickListener(this);
    }

    @Override
    public void recycle() {
        super.recycle();
        rootLayout.setOnClickListener(null);
        titleText.setVisibility(View.VISIBLE);
        infoLayout.reset();
        if (rightImageAdLayout != null) {
            rightImageAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an ad row: its title beside a small image, with its label and source in the info line
     * below.
     */
    protected void bindAdRow(FeedAd ad, ImageInfo image) {
        if (ad == null) {
            return;
        }
        inflateRightImageAd();
        rightImageAdLayout.setVisibility(View.VISIBLE);
        String title = ad.displayTitle != null && ad.displayTitle.length() > 0 ? ad.displayTitle : ad.title;
        rightImageAdTitle.setText(title);
        loadImage(rightImageAdImage, image);
        titleText.setVisibility(View.GONE);
        InfoLayout.InfoData data = InfoLayout.InfoData.obtain();
        if (ad.label != null && ad.label.length() > 0) {
            data.flags |= 16;
            data.label = ad.label;
        }
        if (ad.source != null && ad.source.length() > 0) {
            data.flags |= 32;
            data.source = ad.source;
        }
        bindInfo(infoLayout, data);
    }

    /** shows the info line with its dislike icon */
    protected void bindInfo(InfoLayout layout, InfoLayout.InfoData data) {
        layout.setVisibility(View.VISIBLE);
        layout.setDislikeOnClickListener(this);
        layout.bind(data);
    }

    /** binds the image to the view and loads it */
    protected static void loadImage(com.ss.android.image.AsyncImageView view, ImageInfo image) {
        if (view == null) {
            return;
        }
        bindImage(view, image);
        if (image != null) {
            ImageConverter.loadImage(view, image);
        }
    }

    /** the image of an ad given by url and size, or null */
    static ImageInfo adImage(FeedAd ad) {
        if (ad == null || ad.imageUrl == null || ad.imageUrl.length() == 0) {
            return null;
        }
        return new ImageInfo(ad.imageUrl, null, ad.imageWidth, ad.imageHeight);
    }

    @Override
    public void onClick(View v) {
        if (item == null) {
            return;
        }
        if (v == infoLayout.dislikeView || (rightInfoLayout != null && v == rightInfoLayout.dislikeView)) {
            onDislike(v);
        } else {
            onRowClick(v);
        }
    }

    /** the list opens the item */
    protected void onRowClick(View v) {
        if (itemListener != null) {
            itemListener.onItemClick(position, v, Boolean.FALSE);
        }
    }

    /** the list offers to dislike the item, next to the icon */
    protected void onDislike(View anchor) {
        if (itemListener != null) {
            itemListener.onDislikeClick(position, anchor, item.cellType);
        }
    }
}
