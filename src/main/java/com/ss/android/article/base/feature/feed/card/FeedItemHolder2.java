/*
 * Binds one article row of the feed list and undoes that binding when the row is reused. On bind,
 * applyBindState picks a display type from the item, its images and the current network and
 * image-load mode, then fills in order the title and info rows, the cover images, the abstract,
 * the entity row and the hot comment. recycle walks back over the same areas, and most bind steps
 * have a matching undo step keyed on flags cached at bind time. Image loading is deferred while
 * the shared loadingFlag is set: isPlaying then reports pending images and stopPlaying loads them.
 * Digg and bury taps update the article, broadcast DIGG_STATS_EVENT, which bound holders also
 * listen for, and send an action through DiggActionManager.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.constant.FeedImageConstants;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.ArticleInfo;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.favorite.FavoriteActivity;
import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.feature.feed.presenter.FeedPresenterUtils;
import com.ss.android.article.base.feature.share.ShareDispatcher;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.ui.DiggAnimationListener;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.ui.ForeGroundImageView;
import com.ss.android.article.base.ui.TagIconSpan;
import com.ss.android.article.base.utils.CountFormatter;
import com.ss.android.article.base.utils.ImageConverter;
import com.ss.android.common.callback.AppEventLogger;
import com.ss.android.common.callback.EventListener;
import com.ss.android.common.event.EventLogger;
import com.ss.android.article.base.feature.detail.presenter.CommentLoader;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.app.ActionHelper;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.ShareHelper;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.sdk.model.DiggStats;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息流文章条目的ViewHolder
 */
public class FeedItemHolder2 extends FeedItemHolder implements ArticleListAdapter.ScrollAware {

    /**
     * Action codes handed to DiggActionManager.sendAction by recordDigg: 1 for a digg, 2 for a
     * bury; removeRepin sends 5 directly.
     */
    private static final int DIGG_ACTION_DIGG = 1;
    private static final int DIGG_ACTION_BURY = 2;

    /**
     * Scratch output for resolveCoverType, in the order large cover, multi image, single image. It
     * is static, so every holder shares it; computeDisplayFlags clears it with Arrays.fill before
     * each use and reads it straight after, so its contents mean something only right after that
     * call.
     */
    private static boolean[] zoneFlags = new boolean[3];

    /**
     * The article of the bound feed item, copied from feedItem.article in applyBindState; when it
     * is null the row stays unbound and itemType stays -1.
     */
    public Article article;

    /**
     * Given to every inflated digg and bury layout in bindVideoDiggLayouts, on each bind and when
     * views are copied from another holder.
     */
    public DiggAnimationListener diggAnimationListener;

    /**
     * Set once by setFeedList; bindCover reads it to register the holder for inline video, and
     * bindBottomLayout to release a video controller still bound to this article.
     */
    private SoftReference<ArticleListAdapter> listRef;

    /**
     * Read only in recycle, where it is asked to load the article by groupId when the article
     * needs preloading and the network is up; a null task skips that step.
     */
    private CommentLoader<Long, Article, Void, Void, Boolean> readTask;

    /**
     * Sub-layout for large-cover rows, set in applyLayoutByType from videoType and
     * isPlayerEnabled: 0 info row, 1 digg row, 2 no-digg row, 3 more-comments block, 4 and 5
     * author rows, 6 video switch. It is recomputed only for itemType 2, so other types keep the
     * previous value; bindBottomLayout reads it to undo whichever sub-layout was shown.
     */
    int cellType2;

    /**
     * Set by setShareHelper; when non-null, applyBindState registers dataReceiver for SHARE_EVENT
     * and recycle unregisters it.
     */
    ShareDispatcher shareHelper;

    /**
     * Display type from computeDisplayFlags: 4 grid, 2 large cover, 1 three-image strip, 0 single
     * right image, 3 text only, and -1 when the item is not handled here or has no article. Most
     * bind and recycle steps branch on it.
     */
    private int itemType;

    /**
     * True only for itemType 0 items whose feed item asks for the right-image layout; it gives the
     * right title two lines with fixed margins and makes fillExtraInfo add nothing.
     */
    private boolean isLargeTitle;

    /**
     * Whether the top source bar may be shown: isFlag80Shown() holds and groupId is not above
     * zero.
     */
    private boolean showIndicator;

    /**
     * feedItem.isVideoCell() cached at bind time, so recycle undoes video-specific padding and
     * margins under the same condition they were applied.
     */
    private boolean showCommentArea;

    /**
     * feedItem.displayType cached at bind time; 5 selects the more-comments sub-layout and 9 the
     * video switch handling.
     */
    int videoType;

    private int layoutStyle;

    /**
     * article.hasVideo() at bind time; bindBottomLayout uses it with videoType 2 to restore the
     * play icon on the duration view.
     */
    private boolean hasSpreadFlag;

    /**
     * True when feedItem.groupId is above zero; it adds the spread_video drawable to the cover
     * source text and keeps the top source bar hidden.
     */
    private boolean hasVideoDuration;

    /**
     * Pixel size of feed_item_horizontal_margin, put back as the side margins of the divider and
     * the large image layout on recycle.
     */
    private int horizontalMargin;

    /**
     * Listener objects built once in the constructor, each given this holder, and attached to
     * views on bind; bindBottomLayout, recycle and the hide methods set the matching views'
     * listeners back to null.
     */
    private OnClickListener sourceClickListener;
    private OnClickListener commentClickListener;
    private EventListener diggReceiver;
    private EventListener dataReceiver;
    private final OnClickListener commentAreaClickListener;
    private OnClickListener rootClickListener;
    final OnClickListener dislikeClickListener;
    private final OnClickListener moreClickListener;
    private final OnClickListener likeClickListener;
    private final OnClickListener ugcClickListener;
    private OnClickListener diggClickListener;
    private final OnClickListener videoClickListener;
    private OnPreDrawListener titlePreDrawListener;

    private PopupHelper popupHelper;
    private ActionHelper actionHelper;
    /**
     * Shared flag passed in by the owner; while it is set, bindCover attaches image info without
     * loading and marks imagesPending, leaving the load to a later stopPlaying call.
     */
    private AtomicBoolean loadingFlag;
    private AvatarLoader avatarLoader;
    private AvatarLoader infoAvatarLoader;
    private boolean isPlayerEnabled;
    /**
     * True while cover images are bound but not yet loaded, or while the list scrolls; isPlaying
     * returns it. bindCover, onScrollChanged and recycle overwrite it.
     */
    private boolean imagesPending = false;
    /** the width a large image is drawn at */
    private final int largeImageWidth;
    /** the layer over the large image, sized with it */
    private View largeImageOverlay;
    /** the list adapter the row belongs to (the first one given to setFeedList) */
    private ArticleListAdapter dataProvider;

    /**
     * Convenience form with no ActionHelper and no DiggAnimationListener. Because recordDigg
     * returns early when actionHelper is null, digg and bury taps on holders built here change no
     * counts and send no actions.
     */
    public FeedItemHolder2(Context context, NetworkMonitor networkMonitor,
                           ArticleListAdapter.ItemEventListener eventListener,
                           DiggActionManager diggActionManager,
                           int cellType, ShareHelper timeFormatter, int imageWidth, int imageHeight,
                           int largeImageWidth, int itemSpacing, AtomicBoolean loadingFlag, PopupHelper popupHelper, int layoutType) {
        this(context, networkMonitor, eventListener, diggActionManager, null, cellType, timeFormatter, imageWidth, imageHeight, largeImageWidth,
                itemSpacing, loadingFlag, popupHelper, layoutType, null);
    }

    public FeedItemHolder2(Context context, NetworkMonitor networkMonitor,
                           ArticleListAdapter.ItemEventListener eventListener,
                           DiggActionManager diggActionManager, ActionHelper actionHelper,
                           int cellType, ShareHelper timeFormatter, int imageWidth, int imageHeight,
                           int largeImageWidth, int itemSpacing, AtomicBoolean loadingFlag, PopupHelper popupHelper, int layoutType,
                           DiggAnimationListener listener) {
        // The superclass takes the sizes and layoutType; isPlayerEnabled is read once here, so a
        // later change in appConfig does not reach this holder.
        super(context, networkMonitor, eventListener, diggActionManager, cellType, timeFormatter, imageWidth, imageHeight, largeImageWidth,
                itemSpacing, layoutType);
        sourceClickListener = new SourceClickListener(this);
        commentClickListener = new CommentClickListener(this);
        diggReceiver = new DigReceiver(this);
        dataReceiver = new DataReceiver(this);
        commentAreaClickListener = new CommentAreaClickListener(this);
        rootClickListener = new RootClickListener(this);
        dislikeClickListener = new DislikeClickListener(this);
        moreClickListener = new MoreClickListener(this);
        likeClickListener = new LikeClickListener(this);
        ugcClickListener = new UgcClickListener(this);
        diggClickListener = new DiggClickListener(this);
        videoClickListener = new VideoClickListener(this);
        titlePreDrawListener = new TitlePreDrawListener(this);
        this.loadingFlag = loadingFlag;
        this.popupHelper = popupHelper;
        this.actionHelper = actionHelper;
        diggAnimationListener = listener;
        // appConfig comes from the superclass; when it is null isPlayerEnabled stays false, which
        // sends displayType 3 and 6 video cells to cellType2 2.
        if (appConfig != null) {
            this.isPlayerEnabled = appConfig.isPlayerEnabled();
        }
        horizontalMargin = this.context.getResources().getDimensionPixelSize(R.dimen.feed_item_horizontal_margin);
        this.largeImageWidth = largeImageWidth;
    }

    /**
     * Same as the main constructor with layoutType 0.
     */
    public FeedItemHolder2(Context context, NetworkMonitor networkMonitor,
                           ArticleListAdapter.ItemEventListener eventListener,
                           DiggActionManager diggActionManager, ActionHelper actionHelper,
                           int cellType, ShareHelper timeFormatter, int imageWidth, int imageHeight,
                           int largeImageWidth, int itemSpacing, AtomicBoolean loadingFlag,
                           PopupHelper popupHelper, DiggAnimationListener listener) {
        this(context, networkMonitor, eventListener, diggActionManager, actionHelper, cellType, timeFormatter, imageWidth, imageHeight, largeImageWidth,
                itemSpacing, loadingFlag, popupHelper, 0, listener);
    }

    /**
     * Shows the cover for the current itemType. While loadingFlag is set, the views are only
     * prepared and imagesPending records that images are still pending. Otherwise stopPlaying()
     * runs at once to load the image info attached to the views.
     */
    private void bindCover() {
        // Grid: the image count is the larger of galleryImageCount and the list size, e.g. a count
        // of 3 with five listed images gives 5, while a count of 9 with three images keeps 9.
        if (itemType == 4) {
            inflateGridImage();
            gridImageLayout.setVisibility(View.VISIBLE);
            int itemCount = article.galleryImageCount;
            itemCount = article.imageList != null && itemCount < article.imageList.size() ? article.imageList.size() : itemCount;
            // Layout style 1 puts horizontalMargin on both sides of the grid; bindBottomLayout
            // sets those side margins back to 0 for that style.
            if (feedItem.layoutStyle == 1) {
                ViewUtils.setLayoutMargins(gridImage, horizontalMargin, -3, horizontalMargin, -3);
            }
            gridImage.setImageData(article.imageList, itemCount, article.galleryFlag, layoutStyle);
            if (loadingFlag.get()) {
                imagesPending = true;
            } else {
                stopPlaying();
                imagesPending = false;
            }
        } else if (itemType == 1) {
            if (article.imageList != null && !article.imageList.isEmpty()) {
                inflateMultiImage();
                ViewUtils.setViewVisibility(multiImageLayout, View.VISIBLE);
                int imageNum = article.imageList.size();
                ImageInfo info0 = article.imageList.get(0);
                ImageInfo info1 = null;
                // The second image is looked up only when the first is non-null, and the third
                // only when the second is, so a null first entry leaves the other two slots bound
                // with null and a two-image list leaves the third slot null.
                if (info0 != null && imageNum > 1) {
                    info1 = article.imageList.get(1);
                }
                ImageInfo info2 = null;
                if (info1 != null && imageNum > 2) {
                    info2 = article.imageList.get(2);
                }

                bindImage(multiImage0, info0);
                bindImage(multiImage1, info1);
                bindImage(multiImage2, info2);
                if (!loadingFlag.get()) {
                    stopPlaying();
                    imagesPending = false;
                } else {
                    imagesPending = true;
                }
            } else {
                ViewUtils.setViewVisibility(multiImageLayout, View.GONE);
            }
        } else if (itemType == 0) {
            final boolean deferred = loadingFlag.get();
            ViewGroup.LayoutParams layoutParams = rightPic.getLayoutParams();
            // Wide screens use the fixed small size from FeedImageConstants; others use the
            // imageWidth and imageHeight handed to the constructor.
            if (CountFormatter.isWideScreen(context)) {
                layoutParams.width = FeedImageConstants.SMALL_IMAGE_WIDTH;
                layoutParams.height = FeedImageConstants.SMALL_IMAGE_HEIGHT;
            } else {
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
            }
            rightPic.setLayoutParams(layoutParams);
            // The middle image is preferred and the first list image is the fallback; with
            // neither, the picture is hidden.
            ImageInfo coverImage = article.middleImage;
            if (coverImage == null && article.imageList != null && !article.imageList.isEmpty()) {
                coverImage = article.imageList.get(0);
            }

            if (article.hasVideo()) {
                ViewUtils.setViewVisibility(rightVideoTime, View.VISIBLE);
                // A positive duration is shown as text through formatDuration, e.g. 75 gives
                // 01:15; zero or less shows an empty label with the video icon instead.
                if (article.videoDuration > 0) {
                    rightVideoTime.setLabel(formatDuration(article.videoDuration), true);
                } else {
                    rightVideoTime.setLabel("", false);
                    rightVideoTime.setIconRes(FeedImageConstants.VIDEO_ICON_RES, true);
                }
            } else {
                ViewUtils.setViewVisibility(rightVideoTime, View.GONE);
            }

            if (coverImage != null) {
                bindImage(rightPic, coverImage);
                ViewUtils.setViewVisibility(rightPic, View.VISIBLE);
            } else {
                ViewUtils.setViewVisibility(rightPic, View.GONE);
            }

            if (!deferred) {
                stopPlaying();
                imagesPending = false;
            } else {
                imagesPending = true;
            }
        } else if (itemType == 2) {
            // Large cover. hasGroupId is passed as calcImageHeight's isLargeImage argument, so
            // group items get the 3000 px cap instead of the maxHeight cap.
            final boolean deferred = loadingFlag.get();
            final boolean hasGroupId = feedItem.groupId > 0;
            inflateLargeImage();
            largeImageLayout.setVisibility(View.VISIBLE);
            largeImageLayout.setClickable(false);
            // Stays -1 unless a video cover branch computes a height from the screen width; the
            // check after the switch then falls back to largeImageWidth. A computed 0 is kept,
            // because only negative values fall back.
            int coverHeight = -1;
            boolean attachVideo;
            // Video-styled items make the whole large image open the video; each displayType case
            // then builds its own cover decoration.
            if (feedItem.hasVideoStyle()) {
                largeImageLayout.setOnClickListener(videoClickListener);
                switch (feedItem.displayType) {
                    case 2:
                        ViewUtils.setViewVisibility(largeVideoPlay, View.VISIBLE);
                        largeVideoPlay.setOnClickListener(videoClickListener);
                        if (article.videoDuration > 0) {
                            ViewUtils.setViewVisibility(largeVideoTime, View.VISIBLE);
                            largeVideoTime.setLabel(formatDuration(article.videoDuration), false);
                            largeVideoTime.setIconDrawable(null, true);
                        }
                        break;
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9: {
                        inflateVideoCover();
                        ViewUtils.setViewVisibility(videoCoverLayout, View.VISIBLE);
                        ViewUtils.setTextOrHide(coverTitle, article.title);
                        // Title styling follows the cellType2 chosen in applyLayoutByType, which
                        // runs before bindCover: 16sp themed for author rows 4 and 5, 15sp with
                        // 6dp extra spacing for the switch row. bindBottomLayout resets size to
                        // 17sp and spacing for those rows.
                        if (cellType2 == 4 || cellType2 == 5) {
                            coverTitle.setTextSize(16.0F);
                            coverTitle.setTextColor(ThemeResolver.getThemedTextColor(context, R.color.ssxinzi10, nightMode));
                        } else if (cellType2 == 6) {
                            coverTitle.setTextSize(15.0F);
                            coverTitle.setLineSpacing(ViewUtils.dip2Px(context, 6.0F), 1.0F);
                        }
                        // The cover shows a duration only for digg and author rows, and hides it
                        // when the duration is zero; other sub-layouts hide both cover source and
                        // duration.
                        if (cellType2 == 1 || cellType2 == 4 || cellType2 == 5) {
                            String durationText = formatDuration(article.videoDuration);
                            if (article.videoDuration == 0) {
                                coverDuration.setVisibility(View.GONE);
                            } else {
                                coverDuration.setVisibility(View.VISIBLE);
                                coverDuration.setLabel(durationText, true);
                            }
                        } else {
                            ViewUtils.setViewVisibility(coverSource, View.GONE);
                            ViewUtils.setViewVisibility(coverDuration, View.GONE);
                        }

                        if (cellType2 == 6) {
                            inflateSwitchSource();
                            switchSourceInfoLayout.setVisibility(View.VISIBLE);
                            String durationText = formatDuration(article.videoDuration);
                            if (article.videoDuration == 0) {
                                switchVideoDuration.setVisibility(View.GONE);
                            } else {
                                switchVideoDuration.setVisibility(View.VISIBLE);
                                switchVideoDuration.setText(durationText);
                            }

                            // Builds the stat line as play count, play suffix, two spaces, comment
                            // count and comment suffix, with each count formatted by
                            // CountFormatter.formatCount.
                            StringBuilder sb = new StringBuilder();
                            sb.append(CountFormatter.formatCount(article.playCount));
                            sb.append(context.getString(R.string.video_play_prefix));
                            sb.append("  ");
                            sb.append(CountFormatter.formatCount(article.commentCount));
                            sb.append(context.getString(R.string.comment_prefix));
                            switchCommentCount.setText(sb.toString());
                            ViewUtils.setTextOrHide(switchSourceText, article.source);
                        }

                        // List mode 1 keeps the cover layout's background and any other mode makes
                        // it transparent; bindBottomLayout puts the themed background back.
                        // dataProvider is dereferenced here, so setFeedList must run before a
                        // video cover is bound.
                        if (dataProvider.getListMode() != 1) {
                            videoCoverLayout.setBackgroundColor(Color.TRANSPARENT);
                        }
                        coverPlayIcon.setOnClickListener(videoClickListener);
                        coverHeight = calcImageHeight(article.largeImage, ViewUtils.getScreenWidth(context), hasGroupId, imageMargin);
                        // For group items the source view gets the spread_video icon, made visible
                        // with empty text if it was hidden. On the switch row the icon goes on
                        // switchSourceText instead, and that break leaves the switch statement
                        // early.
                        if (this.hasVideoDuration) {
                            if (cellType2 == 6) {
                                if (switchSourceText.getVisibility() == View.GONE) {
                                    switchSourceText.setVisibility(View.VISIBLE);
                                    switchSourceText.setText("");
                                }
                                switchSourceText.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getThemedResId(R.drawable.spread_video, nightMode), 0, 0, 0);
                                break;
                            }
                            if (coverSource.getVisibility() == View.GONE) {
                                coverSource.setVisibility(View.VISIBLE);
                                coverSource.setText("");
                            }
                            coverSource.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getThemedResId(R.drawable.spread_video, nightMode), 0, 0, 0);
                        }
                        break;
                    }
                    // displayType 5 shows the cover without its title; the source view is shown
                    // only to carry the spread_video icon for group items, and is hidden
                    // otherwise.
                    case 5: {
                        inflateVideoCover();
                        ViewUtils.setViewVisibility(videoCoverLayout, View.VISIBLE);
                        if (dataProvider.getListMode() != 1) {
                            videoCoverLayout.setBackgroundColor(Color.TRANSPARENT);
                        }
                        coverTitle.setVisibility(View.GONE);
                        String durationText = formatDuration(article.videoDuration);
                        if (article.videoDuration == 0) {
                            coverDuration.setVisibility(View.GONE);
                        } else {
                            coverDuration.setVisibility(View.VISIBLE);
                            coverDuration.setLabel(durationText, true);
                        }
                        coverHeight = calcImageHeight(article.largeImage, ViewUtils.getScreenWidth(context), hasGroupId, imageMargin);
                        if (this.hasVideoDuration) {
                            coverSource.setVisibility(View.VISIBLE);
                            coverSource.setText("");
                            coverSource.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getThemedResId(R.drawable.spread_video, nightMode), 0, 0, 0);
                            break;
                        }
                        coverSource.setVisibility(View.GONE);
                        break;
                    }
                    default:
                        break;
                }
                // Only video-styled covers register with the adapter for inline play below.
                attachVideo = true;
            } else {
                // A non-video-styled cover of a video article still gets a duration label or, when
                // the duration is not positive, the video icon.
                if (article.hasVideo()) {
                    ViewUtils.setViewVisibility(largeVideoTime, View.VISIBLE);
                    if (article.videoDuration > 0) {
                        largeVideoTime.setLabel(formatDuration(article.videoDuration), true);
                    } else {
                        largeVideoTime.setLabel("", false);
                        largeVideoTime.setIconRes(FeedImageConstants.VIDEO_ICON_RES, true);
                    }
                }
                attachVideo = false;
            }

            if (coverHeight < 0) {
                coverHeight = calcImageHeight(article.largeImage, largeImageWidth, hasGroupId, imageMargin);
            }

            // The image, its overlay and any visible video cover get the same height so they line
            // up.
            ViewUtils.setLayoutSize(largeImage, -3, coverHeight);
            ViewUtils.setLayoutSize(largeImageOverlay, -3, coverHeight);
            if (videoCoverLayout != null && videoCoverLayout.getVisibility() == View.VISIBLE) {
                ViewUtils.setLayoutSize(videoCoverLayout, -3, coverHeight);
            }
            // listRef is null before setFeedList and its referent may be gone; either case skips
            // video registration.
            final ArticleListAdapter listAdapter = listRef != null ? listRef.get() : null;

            if (attachVideo && listAdapter != null) {
                listAdapter.attachVideoHolder(this);

                FeedItem playingItem = null;
                if (getListAdapter() != null && getListAdapter().weakItemRef != null) {
                    playingItem = getListAdapter().weakItemRef.get();
                }

                // When the list's current item is this row and it is a switch video (displayType
                // 9), the switch info panel opens here, its comment is bound, the divider hidden
                // and any other row's open panel closed, so one panel shows at a time.
                if (playingItem != null
                        && StringUtils.equal(playingItem.key, feedItem.key)
                        && videoType == 9) {
                    ViewUtils.setViewVisibility(videoSwitchInfoLayout, View.VISIBLE);
                    bindCommentText();
                    dividerView.setVisibility(View.GONE);
                    collapseOtherVideoSwitches(rootLayout);
                }
            }
            ImageInfo imageInfo = article.largeImage;
            bindImage(largeImage, imageInfo);

            // Video cells and more-comments cells draw the cover edge to edge; bindBottomLayout
            // restores horizontalMargin and the top margin under the same condition.
            if (feedItem.isVideoCell() || videoType == 5) {
                MarginLayoutParams params = (MarginLayoutParams) largeImageLayout.getLayoutParams();
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.topMargin = 0;
            }

            // Same deferral as the other types: load now through stopPlaying unless loadingFlag is
            // set.
            if (!deferred) {
                stopPlaying();
                imagesPending = false;
            } else {
                imagesPending = true;
            }
        }
    }

    /**
     * Drops the images bound in bindCover for the current itemType. The three slots of the
     * multi-image strip are cleared only while the strip is still visible, then it is hidden; for
     * large covers of video cells the play button and bottom shadow are hidden too. Runs last in
     * recycle, after bindBottomLayout, which leaves the strip visible.
     */
    private void recycleImages() {
        if (itemType == 1) {
            if (multiImageLayout != null && multiImageLayout.getVisibility() == View.VISIBLE && multiImages != null) {
                for (int i = 0; i < 3; i++) {
                    clearImage(multiImages[i]);
                }
            }
            ViewUtils.setViewVisibility(multiImageLayout, View.GONE);
        } else if (itemType == 0) {
            clearImage(rightPic);
        } else if (itemType == 2) {
            if (showCommentArea) {
                ViewUtils.setViewVisibility(largeVideoPlay, View.GONE);
                ViewUtils.setViewVisibility(coverBottomShadow, View.GONE);
            }
            clearImage(largeImage);
        }
    }

    /**
     * Fills the row under a large cover according to cellType2, which applyLayoutByType sets just
     * before calling this. Most branches inflate their own views, format counts through
     * CountFormatter.formatCount, copy digg and bury selection from the article and send taps to
     * diggClickListener; bindBottomLayout undoes the same branch on recycle.
     */
    private void bindInfoLayout() {
        if (cellType2 == 0) {
            infoLayout.setVisibility(View.VISIBLE);
            // The info data is filled in order flags, time, extra, comments, source, tag; each
            // fill method ORs its own bit into infoData.flags before infoLayout.bind reads them.
            final InfoLayout.InfoData infoData = InfoLayout.InfoData.obtain();
            infoLayout.setDislikeOnClickListener(dislikeClickListener);
            fillFlags(infoData);
            fillFormattedTime(infoData);
            fillExtraInfo(infoData);
            fillCommentInfo(infoData);
            fillTitleInfo(infoData);
            fillTagInfo(infoData);
            infoLayout.bind(infoData);
            ((MarginLayoutParams) infoLayout.getLayoutParams()).topMargin = context.getResources()
                    .getDimensionPixelSize(R.dimen.feed_info_layout_image_gap);
        } else if (cellType2 == 1) {
            inflateDiggInfo();
            diggInfoLayout.setVisibility(View.VISIBLE);
            coverDiggLayout.setText(CountFormatter.formatCount(article.diggCount));
            coverBuryLayout.setText(CountFormatter.formatCount(article.buryCount));
            FeedPresenterUtils.setCommentCount(coverCommentCount, article.commentCount);
            coverDiggLayout.setSelected(article.diggedByUser);
            coverBuryLayout.setSelected(article.buriedByUser);
            coverDiggLayout.setOnClickListener(diggClickListener);
            coverBuryLayout.setOnClickListener(diggClickListener);
            coverCommentCount.setOnClickListener(diggClickListener);
            coverRepost.setOnClickListener(diggClickListener);
        } else if (cellType2 == 4) {
            // Author row 4 hides the avatar and shows digg, bury and the divider; row 5 below
            // shows the avatar when a URL exists and hides digg and bury. Without mediaInfo both
            // fall back to the article source as the name.
            inflateAuthorVideo();
            authorVideoLayout.setVisibility(View.VISIBLE);
            final ArticleInfo articleInfo = article.mediaInfo;
            if (articleInfo != null) {
                ViewUtils.setViewVisibility(authorAvatar, View.GONE);
                ViewUtils.setTextOrHide(authorName, articleInfo.name);
                if (authorName.getVisibility() == View.VISIBLE) {
                    ViewUtils.setLayoutMargins(authorName, -3, -3, ViewUtils.screenPercentToPx(context, 0.1F), -3);
                    authorName.setTextColor(ThemeResolver.getThemedTextColor(context, R.color.ssxinzi2, nightMode));
                }
            } else {
                ViewUtils.setViewVisibility(authorAvatar, View.GONE);
                ViewUtils.setTextOrHide(authorName, article.source);
            }

            ViewUtils.setViewVisibility(authorDiggLayout, View.VISIBLE);
            ViewUtils.setViewVisibility(authorBuryLayout, View.VISIBLE);
            authorDiggLayout.setSelected(article.diggedByUser);
            authorBuryLayout.setSelected(article.buriedByUser);
            FeedPresenterUtils.setCommentCount(authorCommentCount, article.commentCount);
            ViewUtils.setViewVisibility(authorDivider, View.VISIBLE);
            authorAction.setImageResource(ThemeResolver.getThemedResId(R.drawable.video_cover_comm_repost, nightMode));
            int leftRight = ViewUtils.screenPercentToPx(context, 0.0375F);
            authorAction.setPadding(leftRight, 0, leftRight, 0);
            ViewUtils.setLayoutMargins(authorAction, 0, -3, -3, -3);
            authorDiggLayout.setOnClickListener(diggClickListener);
            authorBuryLayout.setOnClickListener(diggClickListener);
            authorCommentCount.setOnClickListener(diggClickListener);
            authorAction.setOnClickListener(diggClickListener);
            authorInfoWrapper.setOnClickListener(commentClickListener);

            // Turns the divider into an 11dp band with 0.5dp padding; bindBottomLayout returns it
            // to a 0.5dp line inset by horizontalMargin.
            ViewUtils.setLayoutMargins(dividerView, 0, -3, 0, -3);
            ViewUtils.setLayoutSize(dividerView, -3, (int) ViewUtils.dip2Px(context, 11.0F));
            dividerView.setBackgroundResource(ThemeResolver.getThemedResId(R.color.ssxinxian1, nightMode));
            dividerView.setImageResource(ThemeResolver.getThemedResId(R.color.ssxinmian3, nightMode));
            final int padding = (int) ViewUtils.dip2Px(context, 0.5F);
            dividerView.setPadding(0, padding, 0, padding);
        } else if (cellType2 == 5) {
            inflateAuthorVideo();
            authorVideoLayout.setVisibility(View.VISIBLE);
            final ArticleInfo articleInfo = article.mediaInfo;
            if (articleInfo != null) {
                String url = articleInfo.avatarUrl;
                if (!StringUtils.isEmpty(url)) {
                    ViewUtils.setViewVisibility(authorAvatar, View.VISIBLE);
                    // avatarLoader comes from setAvatarLoader and must be set before rows with an
                    // avatar URL are bound.
                    avatarLoader.loadAvatar(authorAvatar, url);
                } else {
                    ViewUtils.setViewVisibility(authorAvatar, View.GONE);
                }
                ViewUtils.setTextOrHide(authorName, articleInfo.name);
                if (authorName.getVisibility() == View.VISIBLE) {
                    ViewUtils.setLayoutMargins(authorName, -3, -3, ViewUtils.screenPercentToPx(context, 0.25F), -3);
                    authorName.setTextColor(ThemeResolver.getThemedTextColor(context, R.color.ssxinzi1, nightMode));
                }
            } else {
                ViewUtils.setViewVisibility(authorAvatar, View.GONE);
                ViewUtils.setTextOrHide(authorName, article.source);
            }

            ViewUtils.setViewVisibility(authorDiggLayout, View.GONE);
            ViewUtils.setViewVisibility(authorBuryLayout, View.GONE);
            FeedPresenterUtils.setCommentCount(authorCommentCount, article.commentCount);
            ViewUtils.setViewVisibility(authorDivider, View.GONE);
            authorAction.setImageResource(ThemeResolver.getThemedResId(R.drawable.more_video_selector, nightMode));
            int leftRight = ViewUtils.screenPercentToPx(context, 0.015625F);
            int rightPadding = ViewUtils.screenPercentToPx(context, 0.046875F);
            authorAction.setPadding(leftRight, 0, rightPadding, 0);
            ViewUtils.setLayoutMargins(authorAction, (int) ViewUtils.dip2Px(context, 3.0F), -3, -3, -3);
            authorCommentCount.setOnClickListener(diggClickListener);
            authorAction.setOnClickListener(diggClickListener);
            authorInfoWrapper.setOnClickListener(commentClickListener);

            ViewUtils.setLayoutMargins(dividerView, 0, -3, 0, -3);
            ViewUtils.setLayoutSize(dividerView, -3, (int) ViewUtils.dip2Px(context, 11.0F));
            dividerView.setBackgroundResource(ThemeResolver.getThemedResId(R.color.ssxinxian1, nightMode));
            dividerView.setImageResource(ThemeResolver.getThemedResId(R.color.ssxinmian3, nightMode));
            final int padding = (int) ViewUtils.dip2Px(context, 0.5F);
            dividerView.setPadding(0, padding, 0, padding);
        } else if (cellType2 == 2) {
            inflateNoDiggInfo();
            noDiggInfoLayout.setVisibility(View.VISIBLE);
            noDiggVideoSource.setText(article.source);
            noDiggVideoDuration.setText(formatDuration(article.videoDuration));
            ViewUtils.setViewVisibility(coverSource, View.GONE);
            ViewUtils.setViewVisibility(coverDuration, View.GONE);
            FeedPresenterUtils.setCommentCount(noDiggVideoComment, article.commentCount);
            noDiggVideoComment.setOnClickListener(diggClickListener);
            noDiggVideoRepost.setOnClickListener(diggClickListener);
        } else if (cellType2 == 3) {
            inflateMoreComments();
            moreCommentsDigg.rootLayout.setVisibility(View.VISIBLE);
            ViewUtils.setTextOrHide(moreCommentsDigg.titleText, article.title);
            // A locked article, lockTime above zero, gets a disabled title.
            moreCommentsDigg.titleText.setEnabled(article.lockTime > 0 ? false : true);
            moreCommentsDigg.diggLayout.setText(CountFormatter.formatCount(article.diggCount));
            moreCommentsDigg.buryLayout.setText(CountFormatter.formatCount(article.buryCount));
            FeedPresenterUtils.setCommentCount(moreCommentsDigg.commentCountText, article.commentCount);
            moreCommentsDigg.diggLayout.setSelected(article.diggedByUser);
            moreCommentsDigg.buryLayout.setSelected(article.buriedByUser);
            moreCommentsDigg.diggLayout.setOnClickListener(diggClickListener);
            moreCommentsDigg.buryLayout.setOnClickListener(diggClickListener);
            moreCommentsDigg.commentWrapper.setOnClickListener(diggClickListener);
            moreCommentsDigg.moreButton.setOnClickListener(diggClickListener);
            // One TextView is added per comment with non-empty text, prefixed with the user name
            // and a colon in the highlight colour when a name exists. The views are also kept in
            // commentViews; bindBottomLayout calls moreCommentsDigg.reset() for videoType 5 rows.
            if (article.comments != null && article.comments.size() > 0) {
                moreCommentsDigg.commentsWrapper.setVisibility(View.VISIBLE);
                moreCommentsDigg.commentsWrapper.setOnClickListener(diggClickListener);
                for (CommentItem comment : article.comments) {
                    if (comment != null && !StringUtils.isEmpty(comment.text)) {
                        TextView tv = FeedItemHolder.MoreCommentsHolder.obtainCommentView(context);
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                        if (!StringUtils.isEmpty(comment.userName)) {
                            String name = comment.userName + ":  ";
                            stringBuilder.append(name);
                            if (highlightSpan == null) {
                                highlightSpan = new ForegroundColorSpan(ThemeResolver.getThemedColor(context, R.color.ssxinzi5, nightMode));
                            }
                            stringBuilder.setSpan(highlightSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        stringBuilder.append(comment.text);
                        tv.setText(stringBuilder);
                        moreCommentsDigg.commentsWrapper.addView(tv);
                        moreCommentsDigg.commentViews.add(tv);
                    }
                }
            } else {
                moreCommentsDigg.commentsWrapper.setVisibility(View.GONE);
            }
            if (feedItem.hideDivider) {
                moreCommentsDigg.actionsLayout.setVisibility(View.GONE);
                moreCommentsDigg.dividerLine.setVisibility(View.GONE);
            }
        } else if (cellType2 == 6) {
            // Switch row: without mediaInfo the comment button gets no listener. The switch info
            // panel starts hidden and is opened only by bindCover for the row that is the list's
            // current item.
            inflateVideoSwitch();
            final ArticleInfo articleInfo = article.mediaInfo;
            if (articleInfo != null) {
                String url = articleInfo.avatarUrl;
                if (!StringUtils.isEmpty(url)) {
                    ViewUtils.setViewVisibility(switchAvatar, View.VISIBLE);
                    avatarLoader.loadAvatar(switchAvatar, url);
                } else {
                    ViewUtils.setViewVisibility(switchAvatar, View.GONE);
                }
                ViewUtils.setTextOrHide(switchName, articleInfo.name);
                switchCommentButton.setOnClickListener(commentClickListener);
            } else {
                ViewUtils.setViewVisibility(switchAvatar, View.GONE);
                ViewUtils.setTextOrHide(switchName, article.source);
                switchCommentButton.setOnClickListener(null);
            }
            switchDiggLayout.setSelected(article.diggedByUser);
            switchBuryLayout.setSelected(article.buriedByUser);
            switchDiggLayout.setText(CountFormatter.formatCount(article.diggCount));
            switchBuryLayout.setText(CountFormatter.formatCount(article.buryCount));
            switchCommentCount.setText(CountFormatter.formatCount(article.commentCount));
            switchDiggLayout.setOnClickListener(diggClickListener);
            switchBuryLayout.setOnClickListener(diggClickListener);
            switchCommentCount.setOnClickListener(diggClickListener);
            switchActionButton.setOnClickListener(diggClickListener);
            videoSwitchInfoLayout.setVisibility(View.GONE);

            ViewUtils.setLayoutMargins(dividerView, 0, -3, 0, -3);
            ViewUtils.setLayoutSize(dividerView, -3, (int) ViewUtils.dip2Px(context, 2.0F));
            dividerView.setBackgroundResource(ThemeResolver.getThemedResId(R.color.ssxinmian4, nightMode));
        }
    }

    /**
     * Hooks every inflated digg and bury layout to diggAnimationListener; bury layouts also get
     * the video down-vote drawables for the current night mode. Layouts not yet inflated are
     * skipped, which is why this runs at the end of applyLayoutByType and again after
     * copyViewsFrom.
     */
    private void bindVideoDiggLayouts() {
        if (moreCommentsDigg != null && moreCommentsDigg.diggLayout != null) {
            moreCommentsDigg.diggLayout.setDiggAnimationView(diggAnimationListener);
        }
        if (moreCommentsDigg != null && moreCommentsDigg.buryLayout != null) {
            moreCommentsDigg.buryLayout.setDiggAnimationView(diggAnimationListener);
            moreCommentsDigg.buryLayout.updateAnimation(R.drawable.digdown_video_pressed, R.drawable.digdown_video_normal, appConfig.isNightMode());
        }

        if (coverDiggLayout != null) {
            coverDiggLayout.setDiggAnimationView(diggAnimationListener);
        }
        if (coverBuryLayout != null) {
            coverBuryLayout.setDiggAnimationView(diggAnimationListener);
            coverBuryLayout.updateAnimation(R.drawable.digdown_video_pressed, R.drawable.digdown_video_normal, appConfig.isNightMode());
        }

        if (authorDiggLayout != null) {
            authorDiggLayout.setDiggAnimationView(diggAnimationListener);
        }
        if (authorBuryLayout != null) {
            authorBuryLayout.setDiggAnimationView(diggAnimationListener);
            authorBuryLayout.updateAnimation(R.drawable.digdown_video_pressed, R.drawable.digdown_video_normal, appConfig.isNightMode());
        }
        if (switchDiggLayout != null) {
            switchDiggLayout.setDiggAnimationView(diggAnimationListener);
        }

        if (switchBuryLayout != null) {
            switchBuryLayout.setDiggAnimationView(diggAnimationListener);
            switchBuryLayout.updateAnimation(R.drawable.digdown_video_pressed, R.drawable.digdown_video_normal, appConfig.isNightMode());
        }
    }

    /**
     * When the abstract block shows a comment with no abstract text above it, the comment needs no
     * top gap; hideAbstractComment puts feed_item_abstract_comment_gap back on recycle under the
     * same condition.
     */
    private void resetCommentTopMargin() {
        if (abstractCommentLayout != null && abstractCommentLayout.getVisibility() != View.GONE
                && abstractText.getVisibility() == View.GONE && commentContent.getVisibility() == View.VISIBLE) {
            ((MarginLayoutParams) commentContent.getLayoutParams()).topMargin = 0;
        }
    }

    /**
     * Recycle counterpart of bindTopicText and bindCommentText: restores the comment gap where
     * resetCommentTopMargin zeroed it, hides the block and drops the comment tap listener.
     */
    private void hideAbstractComment() {
        if (abstractCommentLayout != null && abstractCommentLayout.getVisibility() != View.GONE) {
            if (abstractText.getVisibility() == View.GONE && commentContent.getVisibility() == View.VISIBLE) {
                ((MarginLayoutParams) commentContent.getLayoutParams()).topMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.feed_item_abstract_comment_gap);
            }
            abstractCommentLayout.setVisibility(View.GONE);
            commentContent.setOnClickListener(null);
        }
    }

    /**
     * 计算可展示的图片类型，outFlags依次为：大图、多图、单图
     */
    private static int resolveCoverType(int coverWidth, int maxHeight, NetworkMonitor networkMonitor, FeedItem feedItem, boolean[] outFlags) {
        // A missing item or article or a buffer shorter than three returns 0 and leaves outFlags
        // unchanged.
        if (feedItem == null || feedItem.article == null || outFlags == null || outFlags.length < 3) {
            return 0;
        }

        final boolean hasGroupId = feedItem.groupId > 0;
        final Article article = feedItem.article;

        int loadImageMode = ArticleAppData.getInstance().getLoadImageMode();
        boolean isWifi = networkMonitor.isWifi();
        boolean isNetworkAvailable = networkMonitor.isNetworkAvailable();

        // Cover height at coverWidth; a missing large image, non-positive width or zero image
        // width gives 0, which rules out the cover.
        final int coverHeight = calcImageHeight(article.largeImage, coverWidth, hasGroupId, maxHeight);

        boolean hasCover = coverHeight > 0;
        boolean hasMultiImage = article.imageList != null && !article.imageList.isEmpty();
        boolean hasSingleImage = article.middleImage != null;
        // displayType 0 video articles never get the large cover.
        if (feedItem.displayType == 0 && article.hasVideo()) {
            hasCover = false;
        }
        // Low-data case: no Wi-Fi, offline or load mode other than 1, no groupId or load mode 2,
        // and not video-styled. Offline, multi images win over a single image; online, a single
        // image wins and multi images alone become a single image. Example: on mobile data in mode
        // 0 with only imageList set and no groupId, single is true and multi false.
        if (!isWifi && (!isNetworkAvailable || loadImageMode != 1) && (!hasGroupId || loadImageMode == 2)
                && !feedItem.hasVideoStyle()) {
            // 当前网络与加载模式下不展示大图
            hasCover = false;
            if (!isNetworkAvailable) {
                if (hasMultiImage) {
                    hasSingleImage = false;
                }
            } else if (hasSingleImage) {
                hasMultiImage = false;
            } else if (hasMultiImage) {
                hasSingleImage = true;
                hasMultiImage = false;
            }
        } else if (hasCover) {
            // Otherwise a usable cover beats both image kinds, and multi images beat the single
            // image.
            hasMultiImage = false;
            hasSingleImage = false;
        } else if (hasMultiImage) {
            hasSingleImage = false;
        }

        outFlags[0] = hasCover;
        outFlags[1] = hasMultiImage;
        outFlags[2] = hasSingleImage;
        return coverHeight;
    }

    /**
     * Maps an item to itemType. Items with a non-zero cellStyle, or a non-zero groupFlag on a
     * group item, give -1, grid items 4, and the rest follow resolveCoverType: 2 for a cover, 1
     * for multi images, 0 for a single image, 3 for none. Example: on Wi-Fi, a zero cover height
     * with two list images and no middle image gives 1.
     */
    private static int computeDisplayFlags(FeedItem feedItem, int coverWidth, int maxHeight, NetworkMonitor networkMonitor) {
        if (feedItem == null || feedItem.article == null) {
            return -1;
        }

        if (feedItem.cellStyle != 0 || (feedItem.groupId > 0 && feedItem.groupFlag != 0)) {
            return -1;
        } else if (feedItem.isGridImage()) {
            return 4;
        } else {
            Arrays.fill(zoneFlags, false);
            resolveCoverType(coverWidth, maxHeight, networkMonitor, feedItem, zoneFlags);
            return zoneFlags[0] ? 2 : (zoneFlags[1] ? 1 : (zoneFlags[2] ? 0 : 3));
        }
    }

    /**
     * Scales the image height to imageWidth in integer arithmetic: a 640x360 image at width 720
     * gives 360*720/640 = 405. Non-large images are capped at maxHeight and large ones at 3000. A
     * null image, non-positive width or zero image width gives 0.
     */
    public static int calcImageHeight(ImageInfo imageInfo, int imageWidth, boolean isLargeImage, int maxHeight) {
        int imageHeight = 0;
        if (imageInfo != null && imageWidth > 0 && imageInfo.mWidth != 0) {
            imageHeight = imageInfo.mHeight * imageWidth / imageInfo.mWidth;
            if (!isLargeImage && imageHeight > maxHeight) {
                imageHeight = maxHeight;
            }
            if (isLargeImage) {
                if (imageHeight > 3000) {
                    imageHeight = 3000;
                }
            }
        }
        return imageHeight;
    }

    /**
     * Formats seconds as MM:SS with two-digit zero padding: 75 gives 01:15 and 0 gives 00:00.
     * Minutes are not folded into hours, so 3725 gives 62:05, since minute is 3725/60 = 62, 3725 %
     * 3600 = 125, and 125 % 60 = 5.
     */
    public static String formatDuration(int seconds) {
        // 计算分钟和秒
        StringBuilder time = new StringBuilder();
        int minute = seconds / 60;
        seconds %= 3600;
        int second = seconds % 60;

        if (minute >= 10) {
            time.append(minute);
        } else if (minute > 0) {
            time.append(0).append(minute);
        } else {
            time.append(0).append(0);
        }
        time.append(":");
        if (second >= 10) {
            time.append(second);
        } else if (second > 0) {
            time.append(0).append(second);
        } else {
            time.append(0).append(0);
        }

        return time.toString();
    }

    /**
     * Sets the bottom padding of the digg row (cellType 1) or no-digg row (cellType 2) views to
     * the with-comment or normal dimension; other types do nothing and null views are skipped.
     * bindCommentText applies the comment form and bindBottomLayout the normal form.
     */
    private void setDiggPadding(int cellType, boolean withComment) {
        View[] views = null;
        if (cellType == 1) {
            views = new View[]{
                    coverDiggLayout, coverBuryLayout,
            };
        } else if (cellType == 2) {
            views = new View[]{
                    noDiggVideoSource, noDiggVideoDuration, noDiggVideoComment, noDiggVideoRepost
            };
        }

        if (views == null || views.length == 0) {
            return;
        }

        int bottomPadding = !withComment
                ? context.getResources().getDimensionPixelSize(R.dimen.video_digg_padding_bottom_normal)
                : context.getResources().getDimensionPixelSize(R.dimen.video_digg_padding_bottom_with_comment);
        for (View v : views) {
            if (v == null) {
                continue;
            }
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomPadding);
        }
    }

    /**
     * Package-level bridge to collapseOtherVideoSwitches for callers outside this class.
     */
    static void collapseOtherSwitches(View view) {
        collapseOtherVideoSwitches(view);
    }

    /**
     * Passes null image info to CountFormatter.bindImageInfo, then removes the drawable when the
     * view is non-null.
     */
    public static void clearImage(ImageView imageView) {
        CountFormatter.bindImageInfo(imageView, null);
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Sets the article title into the given view with feedItem.titleMarks highlighted. An empty
     * title hides the view and sets no strike-through; recycle later clears the strike-through
     * flag and makes titleText visible again. Locked articles get a disabled title.
     */
    private void bindAbstract(TextView titleView) {
        final String titleText = article.title;
        if (StringUtils.isEmpty(titleText)) {
            ViewUtils.setViewVisibility(titleView, View.GONE);
            return;
        }
        titleView.setText(highlightKeywordsDefault(context, titleText, feedItem.titleMarks, appConfig.isNightMode()));
        int paintFlags = titleView.getPaintFlags();
        if (article.strikeThrough) {
            titleView.setPaintFlags(paintFlags | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        titleView.setEnabled(article.lockTime <= 0);
        titleView.requestLayout();
    }

    /**
     * Applies one digg or bury to the article: sets the user flag, bumps the count, broadcasts the
     * new DiggStats under DIGG_STATS_EVENT, to which applyBindState subscribes bound holders
     * through diggReceiver, and sends the action. If diggActionManager, actionHelper, appConfig or
     * article is null, it returns before anything changes.
     */
    private void recordDigg(final Article article, final long groupId, boolean digg) {
        if (diggActionManager == null || actionHelper == null || appConfig == null || article == null) {
            return;
        }
        int act;
        if (digg) {
            article.diggedByUser = true;
            article.diggCount++;
            act = DIGG_ACTION_DIGG;
        } else {
            article.buriedByUser = true;
            article.buryCount++;
            act = DIGG_ACTION_BURY;
        }
        DiggStats stats = new DiggStats();
        stats.userDigg = article.diggedByUser ? 1 : 0;
        stats.diggCount = article.diggCount;
        stats.userBury = article.buriedByUser ? 1 : 0;
        stats.buryCount = article.buryCount;
        AppEventLogger.sendEvent(BaseAppData.DIGG_STATS_EVENT, BaseAppData.DIGG_STATS_EVENT,
                Long.valueOf(article.groupId), stats);

        diggActionManager.sendAction(act, article, groupId);
    }

    /**
     * Static bridges to the private reportEvent and handleDiggClick for code that holds a
     * FeedItemHolder2.
     */
    static void reportEvent(FeedItemHolder2 holder, String eventName) {
        holder.reportEvent(eventName);
    }

    static void handleDiggClick(FeedItemHolder2 holder, boolean isDigg, DiggLayout digg, DiggLayout bury) {
        holder.handleDiggClick(isDigg, digg, bury);
    }

    /**
     * Logs eventName under the xiangping category; a null context or empty name logs nothing.
     */
    private void reportEvent(String eventName) {
        if (context == null || StringUtils.isEmpty(eventName)) {
            return;
        }
        EventLogger.onEvent(context, "xiangping", eventName);
    }

    /**
     * An article can be digged or buried once: if either user flag is already set, a hint popup
     * opens over the other layout, the bury layout for a digg and the digg layout for a bury, and
     * nothing else happens. Otherwise it logs video_list_digg or video_list_bury, records the
     * action and updates the views.
     */
    private void handleDiggClick(boolean digg, DiggLayout diggLayout, DiggLayout buryLayout) {
        DiggLayout tipsView = digg ? buryLayout : diggLayout;

        // 已经顶过，弹出提示，不执行任何操作
        if (article.diggedByUser) {
            showDiggPopup(tipsView, R.drawable.close_popup_textpage, R.string.ss_hint_digg);
            return;
        }

        // 已经踩过，弹出提示，不执行任何操作
        if (article.buriedByUser) {
            showDiggPopup(tipsView, R.drawable.close_popup_textpage, R.string.ss_hint_bury);
            return;
        }
        String eventName = digg ? "video_list_digg" : "video_list_bury";
        reportEvent(eventName);

        // The groupId is sent only when the bound feed item still owns this article; otherwise 0
        // is sent.
        long groupId = 0;
        if (feedItem != null) {
            if (feedItem.article == article) {
                groupId = feedItem.groupId;
            }
        }
        recordDigg(article, groupId, digg);
        // 更新UI
        updateDiggState(digg, diggLayout, buryLayout);
    }

    /**
     * Shows the top source bar and returns true. It returns false when any view is null, and hides
     * the bar first when no source name exists. The name is the trimmed article source, else the
     * media name; the icon is the media avatar, else feedItem.sourceAvatarUrl, else a text badge.
     * The bar is clickable only when sourceOpenUrl is set, and callers zero their title's top
     * margin on true.
     */
    private boolean bindSource(ViewGroup topSourceLayout, ForeGroundImageView topSourceIcon,
                               TextView topSourceIconText, TextView topSourceText) {
        if (topSourceIcon == null || topSourceIconText == null || topSourceText == null || topSourceLayout == null) {
            return false;
        }
        String source = StringUtils.trimString(article.source);
        String iconUrl = null;
        final ArticleInfo articleInfo = article.mediaInfo;
        if (articleInfo != null) {
            iconUrl = StringUtils.trimString(articleInfo.avatarUrl);
            if (StringUtils.isEmpty(source)) {
                source = StringUtils.trimString(articleInfo.name);
            }
        }
        if (StringUtils.isEmpty(source)) {
            topSourceLayout.setVisibility(View.GONE);
            return false;
        }
        if (StringUtils.isEmpty(iconUrl)) {
            iconUrl = StringUtils.trimString(feedItem.sourceAvatarUrl);
        }

        topSourceLayout.setVisibility(View.VISIBLE);
        final boolean clickable = StringUtils.isEmpty(feedItem.sourceOpenUrl) ? false : true;
        topSourceLayout.setOnClickListener(clickable ? sourceClickListener : null);
        topSourceLayout.setClickable(clickable);

        if (!StringUtils.isEmpty(iconUrl)) {
            topSourceIcon.setVisibility(View.VISIBLE);
            topSourceIconText.setVisibility(View.GONE);
            avatarLoader.loadAvatar(topSourceIcon, iconUrl);
        } else {
            topSourceIcon.setVisibility(View.GONE);
            topSourceIconText.setVisibility(View.VISIBLE);
            // source is non-empty here because of the check above, so the badge always has a first
            // character.
            topSourceIconText.setText(source.substring(0, 1));
        }
        topSourceText.setText(source);
        return true;
    }

    /**
     * Shows the entity row for entityStyle 1 with an arrow or 2 with a like toggle, except on grid
     * items and on large covers whose cellType2 is not 0. The list_show event is sent once per
     * feed item, tracked by the adapter's logged state under key 1. Runs before bindCommentText,
     * which hides the hot comment while this row is visible.
     */
    private void bindLikeButton() {
        if (article.entityStyle > 0 && article.entityStyle <= 2 && itemType != 4
                && (itemType != 2 || cellType2 == 0)) {
            inflateEntityLayout();
            entityLayout.setVisibility(View.VISIBLE);

            switch (article.entityStyle) {
                case 1:
                    entityDivider.setVisibility(View.GONE);
                    entityLike.setVisibility(View.GONE);
                    entityArrow.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    entityDivider.setVisibility(View.VISIBLE);
                    entityLike.setVisibility(View.VISIBLE);
                    entityArrow.setVisibility(View.GONE);
                    // entityFollowed above zero marks the like as done, selecting the button and
                    // showing the liked text.
                    boolean liked = article.entityFollowed > 0;
                    entityLike.setSelected(liked);
                    entityLike.setText(liked ? R.string.liked : R.string.like);
                    entityLike.setOnClickListener(likeClickListener);
                    break;
                default:
                    break;
            }

            if (!dataProvider.hasLogged(1, feedItem)) {
                EventLogger.onEventWithExtra(context, "like", "list_show", article.groupId, 0L, buildLikeEventParams());
                dataProvider.setLogged(1, feedItem, true);
            }
            CharSequence desc = highlightKeywords(context, article.entityText, article.entityMarks, R.color.ssxinzi5, appConfig.isNightMode());
            entityDesc.setText(desc);
            entityLayout.setOnClickListener(ugcClickListener);
        }
    }

    /**
     * While the entity row is visible, the block just above it loses its bottom margin: the
     * abstract block if shown, else the info row, else the right title when its info row is shown.
     * applyBottomMargin restores the same block.
     */
    final void resetBottomMargin() {
        if (entityLayout != null && entityLayout.getVisibility() != View.GONE) {
            if (abstractCommentLayout != null && abstractCommentLayout.getVisibility() == View.VISIBLE) {
                ViewUtils.setLayoutMargins(abstractCommentLayout, -3, -3, -3, 0);
            } else if (infoLayout != null && infoLayout.getVisibility() == View.VISIBLE) {
                ViewUtils.setLayoutMargins(infoLayout, -3, -3, -3, 0);
            } else if (rightTitleLayout != null && rightTitleLayout.getVisibility() == View.VISIBLE
                    && rightInfoLayout != null && rightInfoLayout.getVisibility() == View.VISIBLE) {
                ViewUtils.setLayoutMargins(rightTitleLayout, -3, -3, -3, 0);
            }
        }
    }

    /**
     * Recycle counterpart of resetBottomMargin. It runs first in recycle's tail because it needs
     * the entity row and abstract block still visible to find the block it has to restore.
     */
    private void applyBottomMargin() {
        if (entityLayout != null && entityLayout.getVisibility() != View.GONE) {
            if (abstractCommentLayout != null && abstractCommentLayout.getVisibility() == View.VISIBLE) {
                int margin = context.getResources().getDimensionPixelSize(R.dimen.feed_item_vertical_margin);
                ViewUtils.setLayoutMargins(abstractCommentLayout, -3, -3, -3, margin);
            } else if (infoLayout != null && infoLayout.getVisibility() == View.VISIBLE) {
                int margin = context.getResources().getDimensionPixelOffset(R.dimen.feed_info_layout_margin_bottom);
                ViewUtils.setLayoutMargins(infoLayout, -3, -3, -3, margin);
            } else if (rightTitleLayout != null && rightTitleLayout.getVisibility() == View.VISIBLE
                    && rightInfoLayout != null && rightInfoLayout.getVisibility() == View.VISIBLE) {
                int margin = context.getResources().getDimensionPixelOffset(R.dimen.feed_info_layout_margin_bottom);
                ViewUtils.setLayoutMargins(rightTitleLayout, -3, -3, -3, margin);
            }
        }
    }

    /**
     * Hides the entity row and drops its listeners; in recycle it runs after applyBottomMargin,
     * which needs the row still visible.
     */
    private void hideLikeButton() {
        if (entityLayout != null && entityLayout.getVisibility() != View.GONE) {
            entityLayout.setOnClickListener(null);
            entityLike.setOnClickListener(null);
            entityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the abstract only on single-image cells that are not grid, video or displayType 5. It
     * shows when the config enables abstracts, or when the title has no marks but the abstract
     * does, so highlighted abstract matches appear even with abstracts turned off.
     */
    private void bindTopicText() {
        if (article == null || !isSingleImageCell() || itemType == 4
                || feedItem.isVideoCell() || feedItem.displayType == 5) {
            ViewUtils.setViewVisibility(abstractText, View.GONE);
            return;
        }

        final boolean hasTopic = (feedItem.titleMarks == null || feedItem.titleMarks.length == 0)
                && feedItem.abstractMarks != null && feedItem.abstractMarks.length > 0;
        String abstractStr = appConfig.isAbstractEnabled() || hasTopic ? article.abstractContent : null;
        if (!StringUtils.isEmpty(abstractStr)) {
            inflateAbstractComment();
            abstractCommentLayout.setVisibility(View.VISIBLE);
            abstractText.setText(highlightKeywordsDefault(context, abstractStr, feedItem.abstractMarks, appConfig.isNightMode()));
            abstractText.setEnabled(article.lockTime > 0 ? false : true);
            ViewUtils.setViewVisibility(abstractText, View.VISIBLE);
        } else {
            ViewUtils.setViewVisibility(abstractText, View.GONE);
        }
    }

    /**
     * Shows the hot comment in the abstract block. It is skipped for non-card cells, more-comments
     * cells, grid items, switch videos whose panel is closed, and while the entity row is visible.
     * bindCover also calls it after opening the switch panel.
     */
    final void bindCommentText() {
        if (!isCardCell() || videoType == 5 || itemType == 4 || (videoType == 9 &&
                (videoSwitchInfoLayout == null || videoSwitchInfoLayout.getVisibility() == View.GONE)) ||
                (entityLayout != null && entityLayout.getVisibility() == View.VISIBLE)) {
            ViewUtils.setViewVisibility(commentContent, View.GONE);
            return;
        }

        boolean nightMode = appConfig.isNightMode();

        // Comment show mode 2 hides every hot comment; mode 1 with the account's comment filter on
        // hides comments that are not featured.
        boolean showComment = article.hotComment != null;
        if (showComment) {
            int commentFlag = appConfig.getCommentShowMode();
            if (commentFlag == 2) {
                showComment = false;
            } else if (commentFlag == 1 && accountManager.isCommentFilterEnabled() && !article.hotComment.featured) {
                showComment = false;
            }
        }

        if (!showComment) {
            ViewUtils.setViewVisibility(commentContent, View.GONE);
            return;
        }

        inflateAbstractComment();
        commentContent.setOnClickListener(commentAreaClickListener);
        abstractCommentLayout.setVisibility(View.VISIBLE);
        ViewUtils.setViewVisibility(commentContent, View.VISIBLE);
        commentContent.setOnClickListener(commentAreaClickListener);

        final CommentItem commentItem = article.hotComment;
        // The text is name, a v placeholder when verified, a colon and space, then the comment.
        // For name abc, verified, and text hi, the string is abcv: hi; the colour span covers 0 to
        // 3 and the verified icon span sits over the v at 3 to 4.
        StringBuilder sb = new StringBuilder();
        int vStart, vEnd;
        if (!StringUtils.isEmpty(commentItem.userName)) {
            vStart = sb.length();
            sb.append(commentItem.userName);
            vEnd = sb.length();
            if (commentItem.verified) {
                sb.append("v");
            }
            sb.append(": ");
        } else {
            vEnd = 0;
            vStart = 0;
        }
        if (commentItem.text != null) {
            sb.append(commentItem.text);
        }
        // vEnd is above zero only when a name was appended, so comments without a name are set as
        // plain text.
        if (vEnd > 0) {
            SpannableString spannableString = new SpannableString(sb.toString());
            spannableString.setSpan(new ForegroundColorSpan(resources.getColor(ThemeResolver.getThemedResId(R.color.ssxinzi5, nightMode))),
                    vStart, vEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (commentItem.verified) {
                TagIconSpan icon = new TagIconSpan(context, ThemeResolver.getThemedResId(R.drawable.vicon_review_textpage, nightMode), 1);
                icon.setMarginLeft((int) ViewUtils.dip2Px(context, 4.0F));
                spannableString.setSpan(icon, vEnd, vEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            commentContent.setText(spannableString);
        } else {
            commentContent.setText(sb.toString());
        }
        final boolean enable = article.lockTime <= 0;
        Resources resources = context.getResources();
        commentContent.setTextColor(resources.getColor(enable
                ? ThemeResolver.getThemedResId(R.color.ssxinzi2, nightMode)
                : ThemeResolver.getThemedResId(R.color.ssxinzi1_disable, nightMode)));

        // Large video cells tighten the layout: digg rows get the with-comment padding, the
        // comment loses its side padding and background, and the block its bottom margin;
        // bindBottomLayout reverses this when showCommentArea is set.
        if (itemType == 2 && feedItem.isVideoCell()) {
            setDiggPadding(this.cellType2, true);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.feed_comment_video_padding_bottom);
            commentContent.setPadding(0, 0, 0, padding);
            commentContent.setBackgroundResource(0);
            ((MarginLayoutParams) abstractCommentLayout.getLayoutParams()).bottomMargin = 0;
        }
    }

    /**
     * Builds the extra JSON for like events: source is the adapter category, like is 1 for
     * entityStyle 2 and 0 otherwise, plus item_id and keyword. A JSONException goes to
     * Logger.throwException and the object filled so far is returned.
     */
    final JSONObject buildLikeEventParams() {
        JSONObject param = new JSONObject();
        try {
            param.put("source", dataProvider.getCategory());
            int isLike = article.entityStyle == 2 ? 1 : 0;
            param.put("like", isLike);
            param.put("item_id", article.itemId);
            param.put("keyword", article.entityWord);
        } catch (JSONException e) {
            Logger.throwException(e);
        }
        return param;
    }

    /**
     * Shows the hint popup anchored to the given view, creating a PopupHelper on first use when
     * none was passed to the constructor.
     */
    private void showDiggPopup(View anchorView, int popResId, int messageId) {
        if (anchorView == null || context == null) {
            return;
        }
        if (popupHelper == null) {
            popupHelper = new PopupHelper(context);
        }
        popupHelper.show(anchorView, popResId, messageId);
    }

    /**
     * Static bridges to the private removeRepin and fillTitleInfo.
     */
    static void removeRepin(FeedItemHolder2 holder) {
        holder.removeRepin();
    }

    static void fillTitleInfo(FeedItemHolder2 holder, InfoLayout.InfoData infoData) {
        holder.fillTitleInfo(infoData);
    }

    /**
     * Refreshes the two layouts after recordDigg. The layout animated is buryLayout for a digg and
     * diggLayout for a bury, the same view handleDiggClick anchors its hint to. For the author
     * pair only the animation runs; for other pairs buryLayout gets diggCount text and diggLayout
     * buryCount text first. Selection is then set crosswise the same way.
     */
    private void updateDiggState(boolean digg, DiggLayout diggLayout, DiggLayout buryLayout) {
        DiggLayout diggView;

        if (digg) {
            diggView = buryLayout;
        } else {
            diggView = diggLayout;
        }
        if (article == null || diggLayout == null || buryLayout == null || diggView == null) {
            return;
        }

        if (diggLayout == authorBuryLayout || buryLayout == authorDiggLayout) {
            diggView.playAnimation();
        } else {
            buryLayout.setText(CountFormatter.formatCount(article.diggCount));
            diggLayout.setText(CountFormatter.formatCount(article.buryCount));
            diggView.playAnimation();
        }

        buryLayout.setSelected(article.diggedByUser);
        diggLayout.setSelected(article.buriedByUser);
    }

    /**
     * Closes the switch panel on every other row of the ListView holding view and restores each
     * one's 2dp divider. Rows are found through the FeedItemHolder2 set as the child's tag;
     * nothing happens unless view's parent is a ListView with more than one child.
     */
    private static void collapseOtherVideoSwitches(View view) {
        if (view == null || !(view.getParent() instanceof ListView)) {
            return;
        }

        ListView listView = (ListView) view.getParent();
        if (listView.getChildCount() <= 1) {
            return;
        }

        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            if (child == view || child == null) {
                continue;
            }

            if (child.getTag() instanceof FeedItemHolder2) {
                FeedItemHolder2 viewHolder = (FeedItemHolder2) child.getTag();
                if (viewHolder.videoSwitchInfoLayout != null && viewHolder.videoSwitchInfoLayout.getVisibility() == View.VISIBLE) {
                    viewHolder.videoSwitchInfoLayout.setVisibility(View.GONE);
                    viewHolder.dividerView.setVisibility(View.VISIBLE);
                    ViewUtils.setLayoutMargins(viewHolder.dividerView, 0, -3, 0, -3);
                    ViewUtils.setLayoutSize(viewHolder.dividerView, -3, (int) ViewUtils.dip2Px(viewHolder.context, 2.0F));
                    viewHolder.dividerView.setBackgroundResource(ThemeResolver.getThemedResId(R.color.ssxinmian4, viewHolder.nightMode));
                }
            }
        }
    }

    static void fillTagInfo(FeedItemHolder2 holder, InfoLayout.InfoData infoData) {
        holder.fillTagInfo(infoData);
    }

    /**
     * Adds the article reason with flag bit 4 when the feed item has a label.
     */
    private void fillTagInfo(InfoLayout.InfoData infoData) {
        if (feedItem.hasLabel()) {
            infoData.flags |= 4;
            infoData.reason = article.reason;
        }
    }

    /**
     * Puts the source name into the info row with flag bit 1, unless the item is a video cell,
     * hides its source, or the top source bar already shows it. For cellType 4 the name becomes
     * the pgc prefix plus feedItem.pgcCount. When source avatars are shown, flag 0x80 is set and
     * the avatar is the media avatar, else feedItem.sourceAvatarUrl.
     */
    private void fillTitleInfo(InfoLayout.InfoData data) {
        if (feedItem.isVideoCell() || !feedItem.showSource() || ViewUtils.isVisible(topSourceLayout)) {
            return;
        }

        String sourceText = StringUtils.trimString(article.source);
        if (this.cellType == 4) {
            sourceText = context.getString(R.string.pgc_detail_count_prefix) + String.valueOf(feedItem.pgcCount);
        }

        if (sourceText == null || StringUtils.isEmpty(sourceText.trim())) {
            return;
        }

        if (feedItem.showSourceAvatar()) {
            final ArticleInfo articleInfo = article.mediaInfo;
            if (articleInfo != null && !StringUtils.isEmpty(articleInfo.avatarUrl)) {
                data.avatarUrl = StringUtils.trimString(articleInfo.avatarUrl);
            } else if (!StringUtils.isEmpty(feedItem.sourceAvatarUrl)) {
                data.avatarUrl = StringUtils.trimString(feedItem.sourceAvatarUrl);
            }
            data.flags |= 0x80;
        }

        data.flags |= 1;
        data.sourceName = sourceText;
    }

    /**
     * Undoes a repin: clears userRepin, lowers repinCount without going below 0, sends action 5
     * with the item's groupId and asks the adapter to redraw the item.
     */
    private void removeRepin() {
        if (feedItem == null || article == null) {
            return;
        }
        article.userRepin = false;
        article.repinCount--;
        if (article.repinCount < 0) {
            article.repinCount = 0;
        }
        diggActionManager.sendAction(5, article, feedItem.groupId);
        dataProvider.notifyItemChanged(feedItem);
    }

    /**
     * Sets the comment text with flag bit 2, picking in order feedItem.commentInfo when non-empty,
     * then the repin prefix plus repin count for cellType 4, else the comment count plus
     * comment_prefix. Items that hide comment counts get nothing.
     */
    final void fillCommentInfo(InfoLayout.InfoData infoBuilder) {
        if (!feedItem.showCommentCount()) {
            return;
        }

        String feedData = feedItem.commentInfo;
        if (!StringUtils.isEmpty(feedData)) {
            infoBuilder.commentText = feedData;
            infoBuilder.flags |= 2;
            return;
        }

        int commentNum = article.commentCount;
        if (cellType == 4) {
            int repinCount = article.repinCount;
            String repin = context.getString(R.string.pgc_repin);
            infoBuilder.commentText = repin + CountFormatter.formatCount(repinCount);
            infoBuilder.flags |= 2;
            return;
        }
        String commentSubfix = context.getString(R.string.comment_prefix);
        infoBuilder.commentText = CountFormatter.formatCount(commentNum) + commentSubfix;
        infoBuilder.flags |= 2;
    }

    /**
     * Lays out the title and info rows for itemType and, for large covers, picks cellType2 and
     * fills the row under the cover. It must run before bindCover, which reads cellType2.
     * bindBottomLayout mirrors each branch on recycle.
     */
    private void applyLayoutByType() {
        if (itemType == 4) {
            // Grid style 0 keeps the main title above the grid with a 13dp top margin, two lines
            // and a thick divider; style 1 hides the main title and uses the grid's own title and
            // source bar.
            if (layoutStyle == 0) {
                ViewUtils.setLayoutMargins(titleText, -3, (int) ViewUtils.dip2Px(context, 13.0F), -3, -3);
                titleText.setMaxLines(2);
                bindAbstract(titleText);
                infoLayout.setVisibility(View.VISIBLE);
                final InfoLayout.InfoData infoData = InfoLayout.InfoData.obtain();
                infoLayout.setDislikeOnClickListener(dislikeClickListener);
                fillFlags(infoData);
                fillCommentInfo(infoData);
                fillTitleInfo(infoData);
                ((MarginLayoutParams) infoLayout.getLayoutParams()).topMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.feed_info_layout_image_gap);
                infoLayout.bind(infoData);
                //修改分割线
                ViewUtils.setLayoutMargins(dividerView, 0, -3, 0, -3);
                ViewUtils.setLayoutSize(dividerView, -3, (int) ViewUtils.dip2Px(context, 11.0F));
                dividerView.setBackgroundResource(ThemeResolver.getThemedResId(R.color.ssxinxian1, nightMode));
                dividerView.setImageResource(ThemeResolver.getThemedResId(R.color.ssxinmian3, nightMode));
                final int padding = (int) ViewUtils.dip2Px(context, 0.5F);
                dividerView.setPadding(0, padding, 0, padding);
            } else if (layoutStyle == 1) {
                titleText.setVisibility(View.GONE);
                inflateGridImage();
                gridImageLayout.setVisibility(View.VISIBLE);
                gridLayoutTitle.setVisibility(View.VISIBLE);
                bindAbstract(gridLayoutTitle);
                if (showIndicator) {
                    inflateTopSource();
                    if (bindSource(topSourceLayout, topSourceIcon, topSourceIconText, topSourceText)) {
                        ViewUtils.setLayoutMargins(gridLayoutTitle, -3, 0, -3, -3);
                    }
                }

                infoLayout.setVisibility(View.VISIBLE);
                final InfoLayout.InfoData infoData = InfoLayout.InfoData.obtain();
                infoLayout.setDislikeOnClickListener(dislikeClickListener);
                fillFlags(infoData);
                fillCommentInfo(infoData);
                fillTitleInfo(infoData);
                infoLayout.bind(infoData);
            }
        } else if (itemType == 2) {
            // Non-video large covers keep the main title with an optional source bar; video and
            // more-comments cells hide the main title.
            if (!feedItem.isVideoCell() && videoType != 5) {
                titleText.setVisibility(View.VISIBLE);
                bindAbstract(titleText);
                if (showIndicator) {
                    inflateTopSource();
                    if (bindSource(topSourceLayout, topSourceIcon, topSourceIconText, topSourceText)) {
                        ViewUtils.setLayoutMargins(titleText, -3, 0, -3, -3);
                    }
                }
            } else {
                titleText.setVisibility(View.GONE);
            }

            // Example: for a video cell, displayType 3 gives 1 with the player enabled and 2
            // without; 4 gives 2, 7 gives 4, 8 gives 5, 9 gives 6. videoType 5 gives 3 before the
            // video check, and non-video items keep 0.
            cellType2 = 0;
            if (videoType == 5) {
                cellType2 = 3;
            } else if (feedItem.isVideoCell()) {
                if ((feedItem.displayType == 3 || feedItem.displayType == 6) && isPlayerEnabled) {
                    cellType2 = 1;
                } else if (((feedItem.displayType == 3 || feedItem.displayType == 6)
                        && !isPlayerEnabled) || feedItem.displayType == 4) {
                    cellType2 = 2;
                } else if (feedItem.displayType == 7) {
                    cellType2 = 4;
                } else if (feedItem.displayType == 8) {
                    cellType2 = 5;
                } else if (feedItem.displayType == 9) {
                    cellType2 = 6;
                }
            }

            bindInfoLayout();

            // The divider is hidden for items that ask for it, video cells and more-comments
            // cells, but author and switch rows show it unless the item itself hides it, because
            // bindInfoLayout restyled it as their band.
            boolean hideDivider = false;
            if (feedItem.hideDivider || feedItem.isVideoCell() || videoType == 5) {
                hideDivider = true;
            }
            if (!feedItem.hideDivider && (cellType2 == 4 || cellType2 == 5 || cellType2 == 6)) {
                hideDivider = false;
            }
            dividerView.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
        } else if (itemType == 0) {
            titleText.setVisibility(View.GONE);
            inflateRightTitle();
            rightTitleLayout.setVisibility(View.VISIBLE);
            rightInfoLayout.setVisibility(View.VISIBLE);
            final InfoLayout.InfoData infoData = InfoLayout.InfoData.obtain();
            bindAbstract(rightTitle);
            rightInfoLayout.setDislikeOnClickListener(dislikeClickListener);
            if (showIndicator) {
                inflateTopSource();
                if (bindSource(topSourceLayout, topSourceIcon, topSourceIconText, topSourceText)) {
                    ViewUtils.setLayoutMargins(rightTitleLayout, -3, 0, -3, -3);
                }
            }
            fillFlags(infoData);
            fillExtraInfo(infoData);
            fillCommentInfo(infoData);
            fillTitleInfo(infoData);
            // The pre-draw listener is removed before it may be added, so it is never registered
            // twice; recycle removes it as well.
            rightTitle.getViewTreeObserver().removeOnPreDrawListener(titlePreDrawListener);
            if (isLargeTitle) {
                dividerView.setVisibility(View.GONE);
                fillFormattedTime(infoData);
                rightTitle.setMaxLines(2);
                // With displayMode 2, the first row (topInset 0) gets a 20dp top margin and the
                // last row (topInset equal to bottomInset minus 1) a 20dp bottom margin; the rest
                // get 10dp. E.g. topInset 9 and bottomInset 10 give 10dp top and 20dp bottom.
                boolean doubleColumn = displayMode == 2;
                boolean firstRow = topInset == 0;
                boolean lastRow = topInset == bottomInset - 1;
                if (doubleColumn && firstRow) {
                    ViewUtils.setLayoutMargins(rightTitleLayout, -3, (int) ViewUtils.dip2Px(context, 20.0F), -3, -3);
                } else {
                    ViewUtils.setLayoutMargins(rightTitleLayout, -3, (int) ViewUtils.dip2Px(context, 10.0F), -3, -3);
                }
                if (doubleColumn && lastRow) {
                    ViewUtils.setLayoutMargins(rightTitleLayout, -3, -3, -3, (int) ViewUtils.dip2Px(context, 20.0F));
                } else {
                    ViewUtils.setLayoutMargins(rightTitleLayout, -3, -3, -3, (int) ViewUtils.dip2Px(context, 10.0F));
                }
            } else {
                rightTitle.getViewTreeObserver().addOnPreDrawListener(titlePreDrawListener);
            }
            fillTagInfo(infoData);
            rightInfoLayout.bind(infoData);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            final InfoLayout.InfoData infoData = InfoLayout.InfoData.obtain();
            infoLayout.setDislikeOnClickListener(dislikeClickListener);
            bindAbstract(titleText);
            if (showIndicator) {
                inflateTopSource();
                if (bindSource(topSourceLayout, topSourceIcon, topSourceIconText, topSourceText)) {
                    ViewUtils.setLayoutMargins(titleText, -3, 0, -3, -3);
                }
            }
            fillFlags(infoData);
            fillFormattedTime(infoData);
            fillExtraInfo(infoData);
            fillCommentInfo(infoData);
            fillTitleInfo(infoData);
            fillTagInfo(infoData);
            // Text-only rows get a 16dp info bottom margin and two title lines; multi-image rows
            // get the image gap above the info row. bindBottomLayout restores both.
            if (itemType == 3) {
                ((MarginLayoutParams) infoLayout.getLayoutParams()).bottomMargin = (int) ViewUtils.dip2Px(context, 16.0F);
                titleText.setMaxLines(2);
            } else if (itemType == 1) {
                ((MarginLayoutParams) infoLayout.getLayoutParams()).topMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.feed_info_layout_image_gap);
            }
            infoLayout.bind(infoData);
        }

        // Runs last so layouts inflated by the branches above also get the animation listener.
        bindVideoDiggLayouts();
    }

    /**
     * Recycle-time undo of applyLayoutByType and bindCover for the current itemType: hides the top
     * source bar and restores the title's top margin, resets info rows, restores divider shapes,
     * releases a video controller still bound to this article, and puts back margins, paddings and
     * text sizes changed during bind.
     */
    private void bindBottomLayout() {
        if (itemType == 4) {
            if (layoutStyle == 0) {
                ViewUtils.setLayoutMargins(titleText, -3, context.getResources().getDimensionPixelSize(R.dimen.feed_title_margin_top), -3, -3);
                titleText.setMaxLines(3);
                infoLayout.reset();
                infoLayout.setVisibility(View.GONE);
                ((MarginLayoutParams) infoLayout.getLayoutParams()).topMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.feed_info_layout_title_gap);
                //修改分割线
                ViewUtils.setLayoutMargins(dividerView, horizontalMargin, -3, horizontalMargin, -3);
                ViewUtils.setLayoutSize(dividerView, -3, (int) ViewUtils.dip2Px(context, 0.5F));
                dividerView.setPadding(0, 0, 0, 0);
                dividerView.setImageDrawable(null);
                dividerView.setBackgroundResource(ThemeResolver.getThemedResId(R.color.divider, nightMode));
                if (gridImage != null) {
                    gridImage.recycleImages();
                }
                gridImageLayout.setVisibility(View.GONE);
            } else if (layoutStyle == 1) {
                if (ViewUtils.isVisible(topSourceLayout)) {
                    ViewUtils.setViewVisibility(topSourceLayout, View.GONE);
                    topSourceLayout.setOnClickListener(null);
                    avatarLoader.clearAvatar(topSourceIcon);
                    ViewUtils.setLayoutMargins(gridLayoutTitle, -3,
                            context.getResources().getDimensionPixelSize(R.dimen.feed_title_margin_top), -3, -3);
                }
                gridLayoutTitle.setVisibility(View.GONE);
                infoLayout.reset();
                infoLayout.setVisibility(View.GONE);
                ViewUtils.setLayoutMargins(gridImage, 0, -3, 0, -3);
                gridImage.recycleImages();
                gridImageLayout.setVisibility(View.GONE);
            }
        } else if (itemType == 2) {
            if (ViewUtils.isVisible(topSourceLayout)) {
                ViewUtils.setViewVisibility(topSourceLayout, View.GONE);
                topSourceLayout.setOnClickListener(null);
                avatarLoader.clearAvatar(topSourceIcon);
                ViewUtils.setLayoutMargins(titleText, -3, context.getResources().getDimensionPixelSize(R.dimen.feed_title_margin_top), -3, -3);
            }

            if (videoCoverLayout != null && videoCoverLayout.getVisibility() == View.VISIBLE) {
                videoCoverLayout.setVisibility(View.GONE);
                videoCoverLayout.setBackgroundColor(ThemeResolver.getThemedColor(context, R.color.video_cover_layout_background, nightMode));
            }

            if (coverSource != null) {
                coverSource.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (videoType == 5) {
                moreCommentsDigg.rootLayout.setVisibility(View.GONE);
                coverTitle.setVisibility(View.VISIBLE);
                moreCommentsDigg.reset();
            }
            // When the adapter's video controller is bound to this very article, it is released as
            // the row leaves; a leave_list event is sent only if the config enables it and the
            // video is playing.
            final ArticleListAdapter articleListAdapter = listRef != null ? listRef.get() : null;
            if (articleListAdapter != null) {
                VideoController videoController = articleListAdapter.getVideoController();
                if (videoController != null) {
                    Object obj = videoController.getBindData();
                    if (obj instanceof Article && obj == this.article) {
                        if (appConfig.isLeaveListEventEnabled() && videoController.isPlaying()) {
                            videoController.releaseWithEvent(true, "leave_list");
                        } else {
                            videoController.release(true);
                        }
                    }
                }
            }
            if (largeImageLayout != null) {
                // Same condition that zeroed these margins in bindCover, so they are restored only
                // where they were changed.
                if (showCommentArea || videoType == 5) {
                    MarginLayoutParams layoutParams = (MarginLayoutParams) largeImageLayout.getLayoutParams();
                    layoutParams.leftMargin = horizontalMargin;
                    layoutParams.rightMargin = horizontalMargin;
                    layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.feed_large_image_margin_top);
                }

                largeImageLayout.setVisibility(View.GONE);
                largeImageLayout.setOnClickListener(null);
                largeImageLayout.setClickable(false);
                largeImageOverlay.setVisibility(View.GONE);
            }

            if (cellType2 == 0) {
                infoLayout.reset();
                infoLayout.setVisibility(View.GONE);
                ((MarginLayoutParams) infoLayout.getLayoutParams()).topMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.feed_info_layout_title_gap);
            } else if (cellType2 == 1) {
                if (diggInfoLayout != null) {
                    diggInfoLayout.setVisibility(View.GONE);
                    coverDiggLayout.setOnClickListener(null);
                    coverBuryLayout.setOnClickListener(null);
                    coverCommentCount.setOnClickListener(null);
                    coverRepost.setOnClickListener(null);
                }
            } else if (cellType2 == 2) {
                noDiggInfoLayout.setVisibility(View.GONE);
                noDiggVideoComment.setOnClickListener(null);
                noDiggVideoRepost.setOnClickListener(null);
            } else if (cellType2 == 4 || cellType2 == 5) {
                authorVideoLayout.setVisibility(View.GONE);
                authorAction.setOnClickListener(null);
                authorCommentCount.setOnClickListener(null);
                authorBuryLayout.setOnClickListener(null);
                authorDiggLayout.setOnClickListener(null);
                authorInfoWrapper.setOnClickListener(null);

                coverTitle.setTextSize(17.0F);
                coverTitle.setTextColor(ThemeResolver.getThemedTextColor(context, R.color.article_video_cover_txt_color, nightMode));

                //修改分割线
                ViewUtils.setLayoutMargins(dividerView, horizontalMargin, -3, horizontalMargin, -3);
                ViewUtils.setLayoutSize(dividerView, -3, (int) ViewUtils.dip2Px(context, 0.5F));
                dividerView.setPadding(0, 0, 0, 0);
                dividerView.setImageDrawable(null);
                dividerView.setBackgroundResource(ThemeResolver.getThemedResId(R.color.divider, nightMode));
            } else if (cellType2 == 6) {
                videoSwitchInfoLayout.setVisibility(View.GONE);
                avatarLoader.clearAvatar(switchAvatar);
                dividerView.setVisibility(View.VISIBLE);
                ViewUtils.setLayoutMargins(dividerView, horizontalMargin, -3, horizontalMargin, -3);
                ViewUtils.setLayoutSize(dividerView, -3, (int) ViewUtils.dip2Px(context, 0.5F));
                dividerView.setBackgroundResource(ThemeResolver.getThemedResId(R.color.divider, nightMode));
                switchSourceInfoLayout.setVisibility(View.GONE);
                coverTitle.setTextSize(17.0F);
                coverTitle.setLineSpacing(0.0F, 1.0F);
                switchSourceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            ViewUtils.setViewVisibility(largeVideoPlay, View.GONE);

            // A video article with displayType 2 gets the play icon drawable back on its duration
            // view; otherwise an empty duration label gets the reset icon before being hidden.
            if (hasSpreadFlag && videoType == 2) {
                if (largeVideoTime != null && largeVideoTime.getVisibility() == View.VISIBLE) {
                    ViewUtils.setViewVisibility(largeVideoTime, View.GONE);
                    largeVideoTime.setIconDrawable(ThemeResolver.getThemedDrawable(context, R.drawable.palyicon_video_textpage, appConfig.isNightMode()), false);
                }
            } else if (largeVideoTime != null && largeVideoTime.getVisibility() == View.VISIBLE) {
                CharSequence text = largeVideoTime.getText();
                if (text == null || text.length() == 0) {
                    largeVideoTime.setIconRes(FeedImageConstants.VIDEO_ICON_RESET_RES, false);
                }
                ViewUtils.setViewVisibility(largeVideoTime, View.GONE);
            }

            // Reverses the tightening bindCommentText applied to large video cells.
            if (showCommentArea) {
                setDiggPadding(cellType2, false);
                if (abstractCommentLayout != null) {
                    ((MarginLayoutParams) abstractCommentLayout.getLayoutParams()).bottomMargin = context.getResources()
                            .getDimensionPixelSize(R.dimen.feed_item_vertical_margin);
                }

                if (commentContent != null && commentContent.getVisibility() == View.VISIBLE) {
                    int paddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.feed_comment_padding);
                    int paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.feed_comment_padding_bottom);
                    commentContent.setPadding(paddingHorizontal, paddingHorizontal, paddingHorizontal, paddingBottom);
                    commentContent.setBackgroundResource(ThemeResolver.getThemedResId(R.drawable.comment_content_bg, appConfig.isNightMode()));
                }
            }
        } else if (itemType == 0) {
            if (ViewUtils.isVisible(topSourceLayout)) {
                ViewUtils.setViewVisibility(topSourceLayout, View.GONE);
                topSourceLayout.setOnClickListener(null);
                avatarLoader.clearAvatar(topSourceIcon);
                ViewUtils.setLayoutMargins(rightTitleLayout, -3,
                        context.getResources().getDimensionPixelSize(R.dimen.feed_item_vertical_margin), -3, -3);
                if (rightTitle != null) {
                    rightTitle.setMinLines(0);
                }
            }

            if (rightTitleLayout != null) {
                if (rightInfoLayout != null && rightInfoLayout.getVisibility() == View.VISIBLE) {
                    rightInfoLayout.reset();
                    rightInfoLayout.setVisibility(View.GONE);
                }

                if (rightVideoTime.getVisibility() == View.VISIBLE) {
                    CharSequence text = rightVideoTime.getText();
                    if (text == null || text.length() == 0) {
                        rightVideoTime.setIconRes(FeedImageConstants.VIDEO_ICON_RESET_RES, false);
                    }
                }

                if (isLargeTitle) {
                    rightTitle.setMaxLines(3);
                    final int margin = context.getResources().getDimensionPixelSize(R.dimen.feed_info_layout_margin_bottom);
                    ViewUtils.setLayoutMargins(rightTitleLayout, -3, margin, -3, margin);
                }
                rightTitleLayout.setVisibility(View.GONE);

                rightTitle.setVisibility(View.VISIBLE);
                rightTitle.getViewTreeObserver().removeOnPreDrawListener(titlePreDrawListener);
                // A right title that wrapped past two lines hides infoLayout and restores the
                // title's bottom margin and the info row's top gap.
                if (rightTitle.getLineCount() > 2 && infoLayout != null) {
                    infoLayout.reset();
                    infoLayout.setVisibility(View.GONE);

                    ((MarginLayoutParams) rightTitleLayout.getLayoutParams()).bottomMargin = context.getResources()
                            .getDimensionPixelSize(R.dimen.feed_item_vertical_margin);
                    ((MarginLayoutParams) infoLayout.getLayoutParams()).topMargin = context.getResources()
                            .getDimensionPixelSize(R.dimen.feed_info_layout_title_gap);
                }
            }
        } else {
            if (ViewUtils.isVisible(topSourceLayout)) {
                ViewUtils.setViewVisibility(topSourceLayout, View.GONE);
                topSourceLayout.setOnClickListener(null);
                avatarLoader.clearAvatar(topSourceIcon);
                ViewUtils.setLayoutMargins(titleText, -3, context.getResources().getDimensionPixelSize(R.dimen.feed_title_margin_top), -3, -3);
            }

            infoLayout.reset();
            infoLayout.setVisibility(View.GONE);
            if (itemType == 3) {
                ((MarginLayoutParams) infoLayout.getLayoutParams()).bottomMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.feed_info_layout_margin_bottom);
                if (titleText != null) {
                    titleText.setMaxLines(3);
                }
            } else if (itemType == 1) {
                ((MarginLayoutParams) infoLayout.getLayoutParams()).topMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.feed_info_layout_title_gap);
            }
        }
    }

    /**
     * Releases the row before reuse. Event listeners are dropped, the article may be preloaded and
     * strike-through is cleared; rows never bound (itemType -1) stop there. The rest runs in fixed
     * order: margins and the abstract block are restored while the entity and comment blocks are
     * still visible, then bindBottomLayout, then the entity row is hidden and images cleared last.
     */
    @Override
    public void recycle() {
        super.recycle();
        rootLayout.setOnClickListener(null);
        if (shareHelper != null) {
            AppEventLogger.unregisterListener(BaseAppData.SHARE_EVENT, dataReceiver);
        }
        AppEventLogger.unregisterListener(BaseAppData.DIGG_STATS_EVENT, diggReceiver);

        if (article != null && article.needPreload() && networkMonitor.isNetworkAvailable() && readTask != null) {
            readTask.load(Long.valueOf(article.groupId), null);
        }

        imagesPending = false;
        if (article != null && article.strikeThrough) {
            // The right title is the one that was struck for itemType 0, and the grid title for
            // grid layout style 1. Every other type uses the main title.
            TextView titleView = itemType == 0 ? rightTitle
                    : (itemType == 4 && layoutStyle == 1 ? gridLayoutTitle : titleText);
            final int paintFlags = titleView.getPaintFlags();
            titleView.setPaintFlags(paintFlags & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        ViewUtils.setViewVisibility(titleText, View.VISIBLE);

        if (itemType == -1) {
            return;
        }
        applyBottomMargin();
        hideAbstractComment();
        bindBottomLayout();
        hideLikeButton();
        recycleImages();
    }

    /**
     * A null listener is ignored and the current one kept; the listener is also reattached on each
     * bind.
     */
    public void setRootClickListener(OnClickListener rootClickListener) {
        if (rootClickListener == null) {
            return;
        }
        this.rootClickListener = rootClickListener;
        rootLayout.setOnClickListener(this.rootClickListener);
    }

    /**
     * Views taken from another holder may include digg layouts, so they get this holder's
     * animation listener.
     */
    @Override
    protected void copyViewsFrom(FeedItemHolder holder) {
        super.copyViewsFrom(holder);
        bindVideoDiggLayouts();
    }

    /**
     * Only the first adapter is kept, in both listRef and dataProvider; later calls are ignored.
     * It must run before binding video covers, like rows or removing a repin, all of which use
     * dataProvider.
     */
    public void setFeedList(ArticleListAdapter listAdapter) {
        if (listRef == null) {
            this.listRef = new SoftReference<>(listAdapter);
            this.dataProvider = listAdapter;
        }
    }

    /** adds the (hidden) layer over the large image when the large image is first shown */
    @Override
    protected void inflateLargeImage() {
        // The overlay is created once, hidden, full width and zero high; bindCover gives it the
        // cover height.
        super.inflateLargeImage();
        if (largeImageOverlay == null) {
            largeImageOverlay = new View(context);
            largeImageOverlay.setVisibility(View.GONE);
            largeImageLayout.addView(largeImageOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
    }

    /**
     * Adds a source label with flag 0x20: collected_article, type 12, for repinned articles;
     * otherwise the superclass result, and if that set no label on a title cell, recommend_article
     * with type 11 or hot_article with type 10. Inside FavoriteActivity nothing is added.
     */
    @Override
    protected void fillSourceInfo(InfoLayout.InfoData data) {
        if (context instanceof FavoriteActivity) {
            return;
        }

        int type = 0;
        String sourceValue = null;
        if (article != null && article.userRepin) {
            sourceValue = context.getResources().getString(R.string.collected_article);
            type = 12;
        } else {
            super.fillSourceInfo(data);

            //父类已经处理了该显示逻辑
            if ((data.flags & 0x20) > 0 || !isTitleCell()) {
                return;
            }
            if (feedItem.isRecommend()) {
                sourceValue = context.getResources().getString(R.string.recommend_article);
                type = 11;
            } else if (feedItem.isHot()) {
                sourceValue = context.getResources().getString(R.string.hot_article);
                type = 10;
            }
        }

        if (StringUtils.isEmpty(sourceValue)) {
            return;
        }

        data.flags |= 0x20;
        data.sourceLabel = sourceValue;
        data.sourceType = type;
    }

    /**
     * Must be set before bind for applyBindState to register the share event listener.
     */
    public void setShareHelper(ShareDispatcher helper) {
        this.shareHelper = helper;
    }

    /**
     * Writes the article's digg and bury counts and selection, and the comment count, into
     * whichever of the views are non-null.
     */
    public void updateDiggViews(DiggLayout digLayout, DiggLayout buryLayout, TextView commentLayout) {
        if (digLayout != null) {
            digLayout.setText(CountFormatter.formatCount(article.diggCount));
            digLayout.setSelected(article.diggedByUser);
        }
        if (buryLayout != null) {
            buryLayout.setText(CountFormatter.formatCount(article.buryCount));
            buryLayout.setSelected(article.buriedByUser);
        }
        if (commentLayout != null) {
            FeedPresenterUtils.setCommentCount(commentLayout, article.commentCount);
        }
    }

    /**
     * 设置头像加载器
     */
    public void setAvatarLoader(AvatarLoader avatarLoader) {
        // Used for the top source icon and the author and switch avatars; bindBottomLayout clears
        // those avatars through it.
        this.avatarLoader = avatarLoader;
    }

    /**
     * Refreshes the row under a large cover after digg stats change, with counts taken from the
     * bound article. cellType2 1 and 3 update text and selection while their row is visible, 4
     * only selection, 6 whenever the switch panel exists; other sub-layouts and item types do
     * nothing.
     */
    public void applyDiggStats(DiggStats digStats) {
        if (itemType != 2) {
            return;
        }

        switch (cellType2) {
            case 1:
                if (diggInfoLayout != null && diggInfoLayout.getVisibility() != View.GONE) {
                    updateDiggViews(coverDiggLayout, coverBuryLayout, null);
                    return;
                }
                break;
            case 3:
                if (moreCommentsDigg.rootLayout != null && moreCommentsDigg.rootLayout.getVisibility() != View.GONE) {
                    updateDiggViews(moreCommentsDigg.diggLayout, moreCommentsDigg.buryLayout, null);
                    return;
                }
                break;
            case 4:
                if (authorVideoLayout != null && authorVideoLayout.getVisibility() != View.GONE) {
                    authorDiggLayout.setSelected(article.diggedByUser);
                    authorBuryLayout.setSelected(article.buriedByUser);
                    return;
                }
                break;
            case 6:
                if (videoSwitchInfoLayout != null) {
                    updateDiggViews(switchDiggLayout, switchBuryLayout, null);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * While scrolling, imagesPending is set, and isPlaying reports images as pending.
     */
    @Override
    public void onScrollChanged(boolean scrolling) {
        imagesPending = scrolling;
    }

    @Override
    protected void applyBindState() {
        super.applyBindState();
        article = feedItem.article;
        itemType = -1;
        if (article == null) {
            return;
        }
        if (shareHelper != null) {
            AppEventLogger.registerListener(BaseAppData.SHARE_EVENT, dataReceiver);
        }
        AppEventLogger.registerListener(BaseAppData.DIGG_STATS_EVENT, diggReceiver);

        // imageMargin is passed as the height cap for covers of items without a groupId.
        itemType = computeDisplayFlags(feedItem, largeImageWidth, imageMargin, networkMonitor);
        if (moreCommentsDigg != null) moreCommentsDigg.moreButton.setOnClickListener(moreClickListener);
        rootLayout.setOnClickListener(rootClickListener);
        showCommentArea = feedItem.isVideoCell();
        videoType = feedItem.displayType;
        layoutStyle = feedItem.layoutStyle;
        hasSpreadFlag = article.hasVideo();
        this.hasVideoDuration = feedItem.groupId > 0;
        this.showIndicator = isFlag80Shown() && !hasVideoDuration;
        this.isLargeTitle = feedItem.useRightImageLayout() && itemType == 0 ? true : false;
        // The info row gets infoAvatarLoader only if it has none, so setInfoAvatarLoader must be
        // called before the first bind.
        if (infoLayout.avatarLoader == null) {
            infoLayout.avatarLoader = infoAvatarLoader;
        }

        applyLayoutByType();
        bindCover();
        bindTopicText();
        bindLikeButton();
        resetBottomMargin();
        bindCommentText();
        resetCommentTopMargin();
    }

    /**
     * Large-title rows show no extra info; labelled items show their label with flag 0x10; all
     * others use the superclass.
     */
    @Override
    protected void fillExtraInfo(InfoLayout.InfoData data) {
        if (isLargeTitle) {
            return;
        }
        if (feedItem.hasLabel()) {
            data.flags |= 0x10;
            data.label = feedItem.label;
            return;
        }
        super.fillExtraInfo(data);
    }

    public void setInfoAvatarLoader(AvatarLoader avatarLoader) {
        this.infoAvatarLoader = avatarLoader;
    }

    @Override
    public boolean isPlaying() {
        return this.imagesPending;
    }

    /**
     * Null before setFeedList or once the soft reference has been cleared.
     */
    public ArticleListAdapter getListAdapter() {
        return this.listRef != null ? listRef.get() : null;
    }

    /**
     * Loads the images bindCover attached but deferred. For each image view whose getImageInfo
     * result is non-null, the image is loaded through ImageConverter and the view's tag_image_info
     * tag cleared. Multi-image rows are skipped unless the strip is visible, and video cells also
     * reveal the play button when their cover loads.
     */
    @Override
    public void stopPlaying() {
        if (itemType == 4) {
            gridImage.loadImages();
        } else if (itemType == 1) {
            if (multiImageLayout == null || multiImageLayout.getVisibility() != View.VISIBLE || multiImages == null) {
                return;
            }

            for (int i = 0; i < 3; i++) {
                ImageInfo info = getImageInfo(multiImages[i]);
                if (info == null) {
                    continue;
                }
                ImageConverter.loadImage(multiImages[i], info);
                multiImages[i].setTag(R.id.tag_image_info, null);
            }
        } else if (itemType == 0) {
            ImageInfo info = getImageInfo(rightPic);
            if (info != null) {
                ImageConverter.loadImage(rightPic, info);
                rightPic.setTag(R.id.tag_image_info, null);
            }
        } else if (itemType == 2) {
            final ImageInfo info = getImageInfo(largeImage);
            if (info != null) {
                if (feedItem.isVideoCell()) {
                    largeVideoPlay.setVisibility(View.VISIBLE);
                }
                ImageConverter.loadImage(largeImage, info);
                largeImage.setTag(R.id.tag_image_info, null);
            }
        }
    }

    /**
     * Like the main info row, the right info row gets infoAvatarLoader only when it has none, here
     * on inflation.
     */
    @Override
    protected void inflateRightTitle() {
        super.inflateRightTitle();
        if (rightInfoLayout != null && rightInfoLayout.avatarLoader == null) {
            rightInfoLayout.avatarLoader = infoAvatarLoader;
        }
    }
}
