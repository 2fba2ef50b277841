/*
 * Presents the footer of an article detail screen, below the body: like and share buttons, related
 * question, news, gallery, album and video lists, several ad layouts, a video teaser and the
 * comment header. The constructor looks up every view once from the root and comment containers.
 * bindData then takes an ArticleInfo, hides every section, and shows each section again only when
 * its data is present and valid, reusing or inflating row views. Impression tracking is restarted
 * per related section on a group change, and updateVisibleRange turns on-screen pixel ranges into
 * row ranges for the current tracker. applyNightMode and setTextSizeLevel restyle views that
 * already exist, and enableEmbeddedMode switches the layout to the in-feed video variant.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.impression.ImpressionTracker;
import com.ss.android.article.base.feature.article.AppAd;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.RelatedAlbum;
import com.ss.android.article.base.feature.article.RelatedQuestion;
import com.ss.android.article.base.feature.detail.activity.DetailActivity;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.model.ImageAd;
import com.ss.android.article.base.feature.detail.model.TaobaoAd;
import com.ss.android.article.base.feature.share.WeixinShareHelper;
import com.ss.android.article.base.ui.AdjustImageView;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.utils.ImpressionJsonUtils;
import com.ss.android.common.app.ImpressionHost;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.ad.BaseAd;
import com.ss.android.newmedia.ad.TaoBaoAdManager;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.data.AppAdHelper;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.data.UrlHelper;
import com.ss.android.sdk.app.ThemeResolver;

import org.json.JSONObject;

/**
 * Holds references to all footer views and to the last bound ArticleInfo and Article; every public
 * method reads these shared fields, so bindData must run before the methods that depend on
 * detailData.
 */
public class DetailFooterPresenter {

    /**
     * The ad container starts hidden on each bind and is shown again by any single valid ad, so
     * the container shows when at least one ad is valid.
     */
    private void setAdLayoutVisible(boolean visible) {
        ViewUtils.setViewVisibility(adLayout, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Embedded mode hides likeShareLayout outright, so this method does nothing there and the row
     * is left hidden.
     */
    private void updateActionButtons() {
        if (inFeedMode) {
            return;
        }
        if (detailData == null) {
            return;
        }

        // Refreshes the like count and selected state without animation before visibility is
        // decided.
        setDiggState(false);

        ArticleInfo info = detailData;
        boolean showLike = info.showLike;
        boolean showWeixin = info.showWeixinShare;
        boolean showMoment = info.showMomentShare;

        // A share button shows only when the server enables it and the share helper reports the
        // sharing app as ready, so a server flag alone cannot show the button.
        weixinShareLayout.setVisibility(showWeixin && shareManager.isWeixinReady() ? View.VISIBLE : View.GONE);
        momentShareLayout.setVisibility(showMoment && shareManager.isWeixinReady() ? View.VISIBLE : View.GONE);
        likeButton.setVisibility(showLike ? View.VISIBLE : View.GONE);
        likeFriendsText.setVisibility(showLike ? View.VISIBLE : View.GONE);
        // The outer row collapses only when all three action buttons are gone; any one visible
        // button keeps it shown.
        if (likeButton.getVisibility() == View.GONE &&
                weixinShareLayout.getVisibility() == View.GONE &&
                momentShareLayout.getVisibility() == View.GONE) {
            likeShareLayout.setVisibility(View.GONE);
        } else {
            likeShareLayout.setVisibility(View.VISIBLE);
        }
        // Runs after the showLike-based assignment above, so whether the friends text shows in the
        // end depends only on whether the text is empty.
        likeFriendsText.setVisibility(StringUtils.isEmpty(info.likeFriendsText) ? View.GONE : View.VISIBLE);
    }

    /**
     * 相关QA部分展示
     */
    private void setRelatedQaVisible(boolean visible) {
        // ViewUtils.setViewVisibility is used by these helpers instead of calling setVisibility
        // directly on the field.
        ViewUtils.setViewVisibility(relatedQaLayout, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 相关新闻部分展示
     * */
    private void setRelatedNewsVisible(boolean visible) {
        ViewUtils.setViewVisibility(relatedNewsLayout, visible ? View.VISIBLE : View.GONE);
    }

    private void setRelatedGalleryVisible(boolean visible) {
        ViewUtils.setViewVisibility(relatedGalleryLayout, visible ? View.VISIBLE : View.GONE);
    }

    private void setRelatedAlbumVisible(boolean visible) {
        ViewUtils.setViewVisibility(relatedAlbumLayout, visible ? View.VISIBLE : View.GONE);
    }

    private void setRelatedVideosVisible(boolean visible) {
        ViewUtils.setViewVisibility(relatedVideosLayout, visible ? View.VISIBLE : View.GONE);
    }

    private void setVideoDetailRelatedVisible(boolean visible) {
        ViewUtils.setViewVisibility(videoDetailRelatedLayout, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets callers show or hide the whole comment-area wrapper, for example with View.GONE when
     * there is nothing to list.
     */
    public void setContentsVisibility(int visibility) {
        contentsWrapper.setVisibility(visibility);
    }

    /**
     * Dispatches an ad click by ad.type: 1 goes through the download flow with a confirmation, 2
     * opens the ad's app link or web page, and any other type does nothing but the embedded-mode
     * log below.
     */
    protected void trackAdClick(Context context, BaseAd ad) {
        if (ad == null) {
            return;
        }
        // Both branches pass "detail_ad" as the event tag, so click events from this footer are
        // grouped under the detail ad label.
        if (ad.type == 1) {
            AppAdHelper.handleDownloadAd(
                    context, ad.downloadUrl, ad.appName, ad.packageName, ad.openUrl, ad.id,
                    ad.source, true, true, "detail_ad", null,
                    "download_confirm", ad.source, "",
                    ad.extraParam, true, ad.logExtra);
        } else if (ad.type == 2) {
            AppAdHelper.handleOpenAd(
                    context, ad.openUrl, ad.webUrl, ad.id, ad.webTitle,
                    true, true, "detail_ad", null, ad.logExtra);
        }
        // In embedded mode an extra video event is logged with the current group id; this reads
        // detailData, which bindData sets.
        if (inFeedMode) {
            EventLogger.onEvent(context, "video", "detail_selfad", detailData.groupId, 0L);
        }
    }

    /**
     * Passed to the album and video row holders and the app ad controller as their click handler.
     */
    final Activity activity;
    final NetworkMonitor itemClickHandler;
    private final View rootView;
    final LayoutInflater inflater;
    /**
     * The Article currently shown; its groupId is passed to each related row as the id of the
     * source article.
     */
    public Article detailInfo;

    private final ArticleAppData appConfig;

    /**
     * Loads the icon of the banner ad only; other ad images go through imageLoader.
     */
    private final AvatarLoader bannerLoader;
    private final CoverImageLoader imageLoader;

    /**
     * Grid sizes handed unchanged to each album and video row holder.
     */
    final int horizontalGap;
    final int verticalGap;
    final int imageWidth;
    final int imageHeight;

    /**评论标题栏底部分割线*/
    private View commentTitleBottomLine;

    /**
     * Reused for each getLocationInWindow call in updateVisibleRange.
     */
    private int[] locationBuffer = new int[2];

    /**
     * Section code of the active impression tracker: 8 embedded videos, 9 news, 10 gallery, 11
     * videos, 17 questions; updateVisibleRange picks its container from it.
     */
    private int currentRelatedType;

    public final View commentContainer;

    /**
     * Set to true only by enableEmbeddedMode; it picks the embedded video container, caps the
     * video count and skips the like and share row.
     */
    private boolean inFeedMode;

    /**
     * Found inside commentContainer, not rootView, so setContentsVisibility and the night theme
     * act on the comment area.
     */
    public View contentsWrapper;

    /**赞、分享布局**/
    public View likeShareLayout;
    /**赞，分享 start*/
    public DiggLayout likeButton;
    private TextView likeFriendsText;
    private TextView alertText;
    public View weixinShareLayout;
    public View momentShareLayout;
    private TextView weixinText;
    private TextView momentText;
    /**赞，分享 end*/

    /**相关视频*/
    public RelativeLayout videoLayout;
    private ImageView videoImage;
    private TextView videoTitle;

    /**相关qa*/
    public ViewGroup relatedQaLayout;
    private LinearLayout relatedQaList;
    private TextView relatedQaSectionText;
    private View relatedQaBottomLine;

    /**相关新闻*/
    public ViewGroup relatedNewsLayout;
    private LinearLayout relatedNewsList;
    private TextView relatedSectionText;

    // related image gallery
    public ViewGroup relatedGalleryLayout;
    private TextView relatedGalleryTitle;
    private GridView relatedPictureGrid;
    private RelatedImageAdapter relatedGridAdapter;

    // related album
    public ViewGroup relatedAlbumLayout;
    private LinearLayout relatedAlbumContents;

    // related videos
    public ViewGroup relatedVideosLayout;
    public TextView relatedVideosTitle;
    private LinearLayout relatedVideosContents;

    // related videos in detail
    public ViewGroup videoDetailRelatedLayout;
    public LinearLayout videoDetailRelatedContents;
    /**
     * Row that opens more related videos; its click listener is replaced on every bind with the
     * current data and container.
     */
    LinearLayout videoMoreLayout;
    private TextView videoMoreText;

    public View adLayout;

    public View adImageLayout;
    private ImageView adImage;
    private TextView adImageLabel;

    public View adBannerLayout;
    private ImageView adBannerImage;
    private TextView adBannerTitle;
    private TextView adBannerDesc;
    private TextView adBannerLabel;

    public View adTextlinkLayout;
    private TextView adTextlinkLabel;
    private TextView adTextlinkTitle;

    public View adTaobaoLayout;
    private AdjustImageView adTaobaoImage;
    private TextView adTaobaoLabel;

    public View adAppLayout;
    /**
     * Created anew on each bind that shows a valid app ad; refreshAd uses the last one created.
     */
    private AppAdController adController;

    public View adMixBannerLayout;
    private AdjustImageView adMixBannerImage;
    private TextView adMixBannerDesc;

    /**沙发布局*/
    private View sofaLayout;

    public TextView sofaText;

    /**评论标题*/
    public TextView commentTitleText;

    /**评论排序模式开关*/
    public LinearLayout commentModeLayout;
    public TextView commentModeHot;
    public TextView commentModeTime;
    private View commentModeDivider;

    /**
     * Last data passed to bindData, possibly null; most methods return early while it is null.
     */
    public ArticleInfo detailData;

    CoverImageLoader coverImageLoader;
    CoverImageLoader thumbImageLoader;

    /**
     * Theme applied last; starts false, so applyNightMode does nothing until the app setting
     * differs from it.
     */
    private boolean nightMode = false;
    /**
     * Pixel width used to scale ad and video images to their aspect ratio.
     */
    private final int contentWidth;

    private final WeixinShareHelper shareManager;

    /**
     * Tracker for the related section currently tracked; it is flushed and unregistered before a
     * new one replaces it.
     */
    private ImpressionTracker impressionTracker;

    /**
     * When true, impression tracking stops and the related gallery is never shown.
     */
    private boolean commentsDisabled;

    /**
     * Every id looked up here must exist in rootView or commentContainer; sofa and comment views
     * come from the comment container and the rest from the root.
     */
    public DetailFooterPresenter(
            Activity activity,
            NetworkMonitor clickHandler,
            LayoutInflater inflater,
            View rootView,
            View commentContainer,
            AvatarLoader bannerLoader,
            CoverImageLoader imageLoader,
            CoverImageLoader thumbImageLoader,
            CoverImageLoader coverImageLoader,
            int itemWidth, int itemHeight, int verticalGap, int horizontalGap, int contentWidth) {
        this.activity = activity;
        appConfig = ArticleAppData.getInstance();
        this.inflater = inflater;
        this.rootView = rootView;
        this.commentContainer = commentContainer;
        this.bannerLoader = bannerLoader;
        this.imageLoader = imageLoader;
        this.contentWidth = contentWidth;
        this.imageWidth = itemWidth;
        this.imageHeight = itemHeight;
        this.verticalGap = verticalGap;
        this.horizontalGap = horizontalGap;
        this.thumbImageLoader = thumbImageLoader;

        this.coverImageLoader = coverImageLoader;
        this.itemClickHandler = clickHandler;

        // The share helper is a per-activity instance queried later for whether sharing is ready.
        shareManager = WeixinShareHelper.getInstance(this.activity);
        likeShareLayout = rootView.findViewById(R.id.like_share_layout);
        likeButton = (DiggLayout) rootView.findViewById(R.id.detail_like_ll);
        weixinShareLayout = rootView.findViewById(R.id.detail_share_weixin_ll);
        momentShareLayout = rootView.findViewById(R.id.detail_share_moment_ll);
        likeFriendsText = (TextView) rootView.findViewById(R.id.like_friends_text);
        alertText = (TextView) rootView.findViewById(R.id.alert_text);
        weixinText = (TextView) rootView.findViewById(R.id.detail_share_weixin_text);
        momentText = (TextView) rootView.findViewById(R.id.detail_share_moment_text);

        adLayout = rootView.findViewById(R.id.ad_layout);

        adImageLayout = rootView.findViewById(R.id.ad_image_layout);
        adImage = (ImageView) rootView.findViewById(R.id.ad_image);
        adImageLabel = (TextView) rootView.findViewById(R.id.ad_image_label);

        adBannerLayout = rootView.findViewById(R.id.ad_banner_layout);
        adBannerImage = (ImageView) rootView.findViewById(R.id.ad_banner_image);
        adBannerTitle = (TextView) rootView.findViewById(R.id.ad_banner_title);
        adBannerDesc = (TextView) rootView.findViewById(R.id.ad_banner_desc);
        adBannerLabel = (TextView) rootView.findViewById(R.id.ad_banner_label);

        adTextlinkLayout = rootView.findViewById(R.id.ad_textlink_layout);
        adTextlinkLabel = (TextView) rootView.findViewById(R.id.ad_textlink_label);
        adTextlinkTitle = (TextView) rootView.findViewById(R.id.ad_textlink_title);

        adTaobaoLayout = rootView.findViewById(R.id.ad_taobao_layout);
        adTaobaoImage = (AdjustImageView) rootView.findViewById(R.id.ad_taobao_image);
        adTaobaoLabel = (TextView) rootView.findViewById(R.id.ad_taobao_label);

        adAppLayout = rootView.findViewById(R.id.ad_app_layout);

        adMixBannerLayout =  rootView.findViewById(R.id.ad_mix_banner_layout);
        adMixBannerImage = (AdjustImageView) rootView.findViewById(R.id.ad_mix_banner_image);
        adMixBannerDesc = (TextView) rootView.findViewById(R.id.ad_mix_banner_desc);

        relatedNewsLayout = (ViewGroup) rootView.findViewById(R.id.related_news_layout);
        relatedNewsList = (LinearLayout) rootView.findViewById(R.id.related_news);
        videoLayout = (RelativeLayout) rootView.findViewById(R.id.video_layout);
        videoImage = (ImageView) rootView.findViewById(R.id.video_image);
        videoTitle = (TextView) rootView.findViewById(R.id.video_title);
        relatedQaLayout = (ViewGroup) rootView.findViewById(R.id.related_qa_layout);
        relatedQaList = (LinearLayout) rootView.findViewById(R.id.related_qa);
        // Looked up inside the question layout, so relatedQaLayout must be found first.
        relatedQaSectionText = (TextView) relatedQaLayout.findViewById(R.id.related_qa_section_text);
        relatedQaBottomLine = relatedQaLayout.findViewById(R.id.related_qa_title_bottom_line);
        relatedSectionText = (TextView) relatedNewsLayout.findViewById(R.id.related_section_text);

        // related picture gallery
        relatedGalleryLayout = (ViewGroup) rootView.findViewById(R.id.related_gallery_layout);
        relatedGalleryTitle = (TextView) rootView.findViewById(R.id.related_gallery_title);
        relatedPictureGrid = (GridView) rootView.findViewById(R.id.related_picture_gridview);

        // related album
        relatedAlbumLayout = (ViewGroup) rootView.findViewById(R.id.related_album_layout);
        relatedAlbumContents = (LinearLayout) rootView.findViewById(R.id.related_album_contents);

        // related videos
        relatedVideosLayout = (ViewGroup) rootView.findViewById(R.id.related_videos_layout);
        relatedVideosTitle = (TextView) rootView.findViewById(R.id.related_videos_title);
        relatedVideosContents = (LinearLayout) rootView.findViewById(R.id.related_videos_contents);

        // related videos in detail
        videoDetailRelatedLayout = (ViewGroup) rootView.findViewById(R.id.video_detail_related_videos_layout);
        videoDetailRelatedContents = (LinearLayout) rootView.findViewById(R.id.video_detail_related_videos_contents);
        videoMoreLayout = (LinearLayout) rootView.findViewById(R.id.video_detail_related_videos_more);
        videoMoreText = (TextView) rootView.findViewById(R.id.video_detail_more_text);

        contentsWrapper = commentContainer.findViewById(R.id.contents_wrapper);

        sofaLayout = commentContainer.findViewById(R.id.sofa_layout);
        sofaText = (TextView) sofaLayout.findViewById(R.id.sofa_text);
        commentTitleText = (TextView) commentContainer.findViewById(R.id.comment_title_text);
        commentTitleBottomLine = commentContainer.findViewById(R.id.comment_title_bottom_line);
        commentModeLayout = (LinearLayout) commentContainer.findViewById(R.id.comment_mode_layout);
        commentModeHot = (TextView) commentContainer.findViewById(R.id.comment_mode_hot);
        commentModeTime = (TextView) commentContainer.findViewById(R.id.comment_mode_time);
        commentModeDivider = commentContainer.findViewById(R.id.comment_mode_devider);

        // The hot ordering starts selected as the default comment sort mode.
        commentModeHot.setSelected(true);

        // Sets the pressed and normal like icons for the current theme, then enables tapping the
        // like button.
        likeButton.updateAnimation(R.drawable.likeicon_actionbar_details_press, R.drawable.likeicon_actionbar_details, nightMode);
        likeButton.setDiggEnabled(true);
    }

    /**
     * Scales the ad to the content width while keeping its aspect ratio: with contentWidth 720 and
     * an ad of 600 by 300, 720 * 300 / 600 = 360. A null ad or zero width gives 0.
     */
    private int computeScaledHeight(ImageAd ad) {
        int height = 0;
        if (ad != null
                && ad.width > 0) {
            // Multiplies before dividing so integer division loses as little as possible.
            height = contentWidth * ad.height / ad.width;
        }
        return height;
    }

    /**
     * Falls back to MATCH_PARENT, which is negative, when there is no image view or no valid
     * image; bindData applies the height only when it is positive.
     */
    private int computeImageHeight(ImageInfo imageInfo) {
        if (videoImage == null || imageInfo == null ||
                !imageInfo.isValid()) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Same aspect-ratio scaling as computeScaledHeight, based on the image's own width and
        // height.
        return contentWidth * imageInfo.mHeight / imageInfo.mWidth;
    }

    /**
     * Starts impression tracking for one related section. It returns without change when comments
     * are disabled, the section is empty or no data is bound. Otherwise the old tracker is flushed
     * and unregistered, a new one is built with group, item and video ids, registered with the
     * activity and started.
     */
    private void startImpressionTracking(int itemCount, int relatedType) {
        if (commentsDisabled || itemCount <= 0 || detailData == null) {
            return;
        }
        // Flushing first sends the old section's pending impressions before the tracker is
        // dropped.
        if (impressionTracker != null) {
            impressionTracker.flush();
            if (activity instanceof ImpressionHost) {
                ImpressionHost reporter = (ImpressionHost) activity;
                reporter.unregisterImpressionTracker(impressionTracker);
            }
        }
        // type 8: related videos embedded in the video detail
        final boolean isVideo = relatedType == 8;
        long groupId = detailData.groupId;
        long itemId = detailData.itemId;
        String videoId = null;
        if (isVideo) {
            if (detailInfo != null) {
                videoId = detailInfo.videoId;
            }
        }
        String extJsonStr = ImpressionJsonUtils.buildExtraJson(groupId, itemId, videoId);
        // The section code is passed twice, in the order the constructor takes its arguments.
        impressionTracker = new RelatedImpressionTracker(this, extJsonStr, relatedType, relatedType, isVideo);
        if (activity instanceof ImpressionHost) {
            ImpressionHost reporter = (ImpressionHost) activity;
            reporter.registerImpressionTracker(impressionTracker);
        }
        // Passes 36 for the embedded video list and 37 otherwise, along with the row count.
        impressionTracker.start(itemCount, isVideo ? 36 : 37);
        // Recorded last, so updateVisibleRange reads rows from the section that was just started.
        currentRelatedType = relatedType;
    }

    /**
     * Opens a related item in the first way that applies: an external app link when that app can
     * open it, then the category URL wrapped by UrlHelper, and otherwise a new DetailActivity for
     * the group. Both ids must be positive or nothing happens.
     */
    final void openRelatedItem(long groupId, long itemId, int aggrType, long from_gid, String category, String youkuUrl) {
        if (groupId <= 0 || from_gid <= 0) {
            return;
        }
        // Every error from URL handling or starting the activity is caught and printed, so a
        // failed open never reaches the click handler.
        try {
            logEvent("click_large_video");
            // The app link is used only when it is non-empty and ErrorHelper confirms the named
            // package can handle it; otherwise the category branch is tried.
            if (!StringUtils.isEmpty(youkuUrl) && ErrorHelper.canOpenInApp(activity, "com.youku.phone", youkuUrl)) {
                ErrorHelper.openUrl(activity, youkuUrl);
                EventLogger.onEvent(activity, "detail", "enter_youku");
                return;
            } else if (!StringUtils.isEmpty(category)) {
                ErrorHelper.openUrl(activity, UrlHelper.wrapUrl(category));
                return;
            }
            Intent intent = new Intent(activity, DetailActivity.class);
            // The extras tell the new detail screen to load just this one group and that it came
            // from a related click.
            intent.putExtra("view_single_id", true);
            intent.putExtra("group_id", groupId);
            intent.putExtra("item_id", itemId);
            intent.putExtra("aggr_type", aggrType);
            intent.putExtra("detail_source", "click_related");
            // Already checked positive at the top, so this always adds from_gid.
            if (from_gid > 0) {
                intent.putExtra("from_gid", from_gid);
            }
            activity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新详情页数据
     */
    public void setDetailInfo(Article detailInfo) {
        this.detailInfo = detailInfo;
        if (detailData == null || detailInfo == null
                || detailData.groupId != detailInfo.groupId) {
            relatedQaLayout.setVisibility(View.GONE);
            relatedNewsLayout.setVisibility(View.GONE);
            relatedVideosLayout.setVisibility(View.GONE);
            videoDetailRelatedLayout.setVisibility(View.GONE);
            sofaLayout.setVisibility(View.GONE);
        }
        // Refreshes the like button from detailData; it does nothing if no data is bound yet.
        setDiggState(false);
    }

    /**
     * Rebuilds the footer from data in a fixed order: alert text, action buttons, related
     * questions, news, gallery, albums, videos, then each ad type and the video teaser. Every
     * section is hidden first and a null argument leaves them all hidden.
     */
    public void bindData(final ArticleInfo data) {
        // changed is true only for non-null data whose group differs from the previous one, or
        // when nothing was bound before; impression tracking restarts only then, so binding the
        // same group again keeps the current tracker.
        boolean changed = (detailData == null && data != null) || (detailData != null && data != null && detailData.groupId != data.groupId);
        detailData = data;
        setRelatedQaVisible(false);
        setRelatedNewsVisible(false);
        setRelatedGalleryVisible(false);
        setRelatedAlbumVisible(false);
        setRelatedVideosVisible(false);
        setAdLayoutVisible(false);
        setVideoDetailRelatedVisible(false);
        if (data == null) {
            return;
        }

        if (!StringUtils.isEmpty(data.alertText)) {
            alertText.setVisibility(View.VISIBLE);
            alertText.setText(data.alertText);
        } else {
            alertText.setVisibility(View.GONE);
        }
        updateActionButtons();

        // qa
        int childCount = relatedQaList.getChildCount();
        int relatedQaCount = data.relatedQa.size();
        if (relatedQaCount > 0) {
            if (changed) {
                // Each section that calls startImpressionTracking replaces the tracker an earlier
                // section started in the same bind, so the last non-empty tracked section ends up
                // in currentRelatedType.
                startImpressionTracking(relatedQaCount, 17);
            }
            setRelatedQaVisible(true);
            final int maxViewCount = Math.max(childCount, relatedQaCount);
            for (int i = 0; i < maxViewCount; ++i) {
                RelatedQaViewHolder holder = null;
                if (i < relatedQaCount) {
                    if (i < childCount) {
                        View view = relatedQaList.getChildAt(i);
                        view.setVisibility(View.VISIBLE);
                        // Rows are always built with their holder set as the view tag, so reused
                        // rows get it back through getTag.
                        holder = (RelatedQaViewHolder) view.getTag();
                    } else {
                        View view = inflater.inflate(R.layout.related_qa_item, relatedQaList, false);
                        relatedQaList.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        holder = new RelatedQaViewHolder(this.activity);
                        holder.initView(view);
                        view.setTag(holder);
                    }
                } else {
                    if (i < childCount) {
                        relatedQaList.removeViews(i, childCount - i);
                        break;
                    }
                }
                if (holder != null) {
                    RelatedQuestion questionInfo = data.relatedQa.get(i);
                    long relatedId = detailInfo != null ? detailInfo.groupId : 0;
                    holder.bindData(questionInfo, relatedId);
                    // The last visible row hides its divider so the list has no trailing
                    // separator.
                    if (i == relatedQaCount -1){
                        holder.hideDivider();
                    }
                }
            }
        }
        // article
        childCount = relatedNewsList.getChildCount();
        // The question count variable is reused here to hold the number of related news items.
        relatedQaCount = data.relatedNews.size();
        if (relatedQaCount > 0) {
            if (changed) {
                startImpressionTracking(relatedQaCount, 9);
            }
            setRelatedNewsVisible(true);
            final int maxViewCount = Math.max(childCount, relatedQaCount);
            for (int i = 0; i < maxViewCount; ++i) {
                RelatedNewsViewHolder holder = null;
                if (i < relatedQaCount) {
                    if (i < childCount) {
                        View view = relatedNewsList.getChildAt(i);
                        view.setVisibility(View.VISIBLE);
                        holder = (RelatedNewsViewHolder) view.getTag();
                    } else {
                        View view = inflater.inflate(R.layout.related_news_item, relatedNewsList, false);
                        relatedNewsList.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        holder = new RelatedNewsViewHolder(this.activity);
                        holder.initView(view);
                        view.setTag(holder);
                    }
                } else {
                    if (i < childCount) {
                        relatedNewsList.removeViews(i, childCount - i);
                        break;
                    } else {
                        continue;
                    }
                }
                if (holder != null) {
                    Article article = data.relatedNews.get(i);
                    long relatedId = detailInfo != null ? detailInfo.groupId : 0;
                    holder.bindData(article, relatedId);
                    if (i == relatedQaCount -1){
                        holder.hideDivider();
                    }
                }
            }
        }

        // related gallery
        int mRelatedGroupCount = data.relatedGallery.size();
        // The gallery needs at least two items and is never shown when comments are disabled.
        if (!commentsDisabled && mRelatedGroupCount >= 2) {
            if (changed) {
                startImpressionTracking(mRelatedGroupCount, 10);
            }
            setRelatedGalleryVisible(true);
            // The adapter is made once on first use and given new data on later binds; it keeps
            // the Article given on that first creation.
            if (relatedGridAdapter == null) {
                relatedGridAdapter = new RelatedGalleryAdapter(activity, data.relatedGallery, detailInfo, 1);
                relatedPictureGrid.setAdapter(relatedGridAdapter);
            } else {
                relatedGridAdapter.setData(data.relatedGallery);
            }
        }

        // related album
        int relatedAlbumCount = data.relatedAlbums.size();
        childCount = relatedAlbumContents.getChildCount();
        if (relatedAlbumCount > 0) {
            setRelatedAlbumVisible(true);
            final int maxViewCount = Math.max(childCount, relatedAlbumCount);
            for (int i = 0; i < maxViewCount; ++i) {
                RelatedAlbumViewHolder holder = null;
                if (i < relatedAlbumCount) {
                    if (i < childCount) {
                        View view = relatedAlbumContents.getChildAt(i);
                        view.setVisibility(View.VISIBLE);
                        holder = (RelatedAlbumViewHolder) view.getTag();
                    } else {
                        View view = inflater.inflate(R.layout.related_album_layout, relatedAlbumContents, false);
                        relatedAlbumContents.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        holder = new RelatedAlbumViewHolder(this.activity,
                                this.itemClickHandler,
                                this.thumbImageLoader,
                                this.coverImageLoader,
                                this.imageWidth,
                                this.imageHeight,
                                this.verticalGap,
                                this.horizontalGap);
                        holder.initView(view);
                        view.setTag(holder);
                    }
                } else {
                    if (i < childCount) {
                        relatedAlbumContents.removeViews(i, childCount - i);
                        break;
                    } else {
                        continue;
                    }
                }
                if (holder != null) {
                    RelatedAlbum albumInfo = data.relatedAlbums.get(i);
                    long relatedId = detailInfo != null ? detailInfo.groupId : 0;
                    holder.bindData(albumInfo, relatedId);
                }
            }
        }

        // related videos
        LinearLayout videosContainer = inFeedMode ? videoDetailRelatedContents : relatedVideosContents;
        childCount = videosContainer.getChildCount();
        int validVideoCount = data.relatedVideos.size();
        if (inFeedMode) {
            // 内嵌的情况下限制显示的视频数量
            if (data.relatedVideoShowCount > 0 && data.relatedVideoShowCount < data.relatedVideos.size()) {
                validVideoCount = data.relatedVideoShowCount;
            }
        }
        // 内嵌和独立列表的item布局不同
        int imageStyle = inFeedMode ? RelatedVideoViewHolder.STYLE_EMBEDDED : RelatedVideoViewHolder.STYLE_NORMAL;
        int videoCount = data.relatedVideos.size();
        if (videoCount > 0) {
            if (inFeedMode) {
                if (changed) {
                    // Tracking is started with the full video count, not the capped count.
                    startImpressionTracking(videoCount, 8);
                }
                setVideoDetailRelatedVisible(true);
                // The more-videos row appears only when the cap actually hides videos.
                if (data.relatedVideoShowCount > 0 && data.relatedVideoShowCount < videoCount) {
                    videoMoreLayout.setVisibility(View.VISIBLE);
                } else {
                    videoMoreLayout.setVisibility(View.GONE);
                }
            } else {
                if (changed) {
                    startImpressionTracking(videoCount, 11);
                }
                setRelatedVideosVisible(true);
            }
            final int maxViewCount = Math.max(childCount, validVideoCount);
            for (int i = 0; i < maxViewCount; ++i) {
                RelatedVideoViewHolder holder = null;
                // A row is built only below both the cap and the list size; past that, surplus
                // children are removed.
                if ((i < validVideoCount) && i < videoCount) {
                    if (i < childCount) {
                        View view = videosContainer.getChildAt(i);
                        view.setVisibility(View.VISIBLE);
                        holder = (RelatedVideoViewHolder) view.getTag();
                    } else {
                        View view = inflater.inflate(R.layout.related_videos_item, videosContainer, false);
                        videosContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        holder = new RelatedVideoViewHolder(this.activity,
                                this.itemClickHandler,
                                this.thumbImageLoader,
                                this.coverImageLoader,
                                this.imageWidth,
                                this.imageHeight,
                                this.verticalGap,
                                this.horizontalGap);
                        holder.initView(view);
                        view.setTag(holder);
                    }
                } else {
                    if (i < childCount) {
                        videosContainer.removeViews(i, childCount - i);
                        break;
                    } else {
                        continue;
                    }
                }
                if (holder != null) {
                    Article article = data.relatedVideos.get(i);
                    long relatedId = detailInfo != null ? detailInfo.groupId : 0;
                    holder.bindData(article, relatedId, imageStyle);
                    // In embedded mode the last row keeps its divider.
                    if (i == validVideoCount - 1 && !inFeedMode) {
                        holder.hideDivider();
                    }
                }
            }
        }

        // Bound even when there are no videos, so the row's click handler always refers to the
        // latest data and container.
        videoMoreLayout.setOnClickListener(new VideoMoreClickListener(this, data, videosContainer));

        final AppAd appAd = data.appAd;
        // The app ad shows only when valid and either its package is not installed or the
        // installed app cannot be opened by the ad.
        if (appAd != null && appAd.isValid()
                && (!PackageUtils.isInstalled(activity, appAd.packageName) || !appAd.canOpen(activity))) {
            adController = new AppAdController(activity, itemClickHandler, imageLoader);
            adController.bindView(adAppLayout);
            adController.bindAd(appAd);
            try {
                if (!StringUtils.isEmpty(appAd.logExtra)) {
                    JSONObject adRequestExtra = new JSONObject();
                    adRequestExtra.put("log_extra", appAd.logExtra);
                }
            } catch (Exception e) {

            }

            // Fires the ad's tracking URLs each time the app ad is bound, not only on the first
            // display.
            ErrorHelper.sendTrackUrls(appAd.trackUrls, activity);
            setAdLayoutVisible(true);
            adAppLayout.setVisibility(View.VISIBLE);
        } else {
            adAppLayout.setVisibility(View.GONE);
        }

        final TaobaoAd taobaoAd = data.taobaoAd;
        if (taobaoAd != null && taobaoAd.isValid()) {
            // Uses the ad's own position id when present and a fixed default id otherwise.
            String adPosition = !StringUtils.isEmpty(taobaoAd.adPositionId) ? taobaoAd.adPositionId : "65655";
            boolean init = TaoBaoAdManager.getInstance().init(activity, adPosition);
            String taobaoData = TaoBaoAdManager.getInstance().getAdData();
            // Hidden before the attempt, so it stays hidden if setup fails, no data comes back or
            // parsing throws.
            adTaobaoLayout.setVisibility(View.GONE);
            if (init && !StringUtils.isEmpty(taobaoData)) {
                try {

                    JSONObject adJsonData = new JSONObject(taobaoData);
                    // The creative-detail event is logged once per combination of ad data, log
                    // extra and position; the app data store remembers which were already shown.
                    if (!appConfig.hasShownTaobaoAd(taobaoData, taobaoAd.logExtra, adPosition)) {
                        //show ad tracking
                        appConfig.markTaobaoAdShown(taobaoData, taobaoAd.logExtra, adPosition);
                        JSONObject adExtra = new JSONObject();
                        JSONObject jo = new JSONObject(taobaoData);
                        jo.put("ad_type", TaoBaoAdManager.getInstance().getTaoBaoAdType(taobaoData, adPosition));
                        adExtra.put("taobao_data", jo);
                        adExtra.put("log_extra", taobaoAd.logExtra);
                        // This block reads detailInfo, so it needs setDetailInfo to have been
                        // called before bindData.
                        adExtra.put("group_id", detailInfo.groupId);
                        adExtra.put("item_id", detailInfo.itemId);
                        adExtra.put("aggr_type", detailInfo.aggrType);
                        EventLogger.onEvent(activity, "detail_ad", "creative_detail", taobaoAd.id, taobaoAd.extValue, adExtra);
                    }
                    // Image URL and title come from the manager's JSON; a missing title hides the
                    // label.
                    String adImgUrl = adJsonData.optString("img");
                    String adLabel = adJsonData.optString("title");
                    if (imageLoader != null) {
                        imageLoader.displayImage(adTaobaoImage, new ImageInfo(adImgUrl, null), false);
                    }
                    if (StringUtils.isEmpty(adLabel)) {
                        this.adTaobaoLabel.setVisibility(View.GONE);
                    } else {
                        adTaobaoLabel.setVisibility(View.VISIBLE);
                        adTaobaoLabel.setText(adLabel);
                    }

                    JSONObject requestExtra = new JSONObject();
                    if (!StringUtils.isEmpty(taobaoAd.logExtra)) {
                        requestExtra.put("log_extra", taobaoAd.logExtra);
                    }
                    adTaobaoLayout.setOnClickListener(
                            new TaobaoAdClickListener(this, taobaoData,
                                    adPosition, taobaoAd, requestExtra));
                    // Reports the display to the ad manager on every bind that shows the ad,
                    // unlike the one-time logged event above.
                    TaoBaoAdManager.getInstance().onAdShow(activity, taobaoData, adPosition);

                    setAdLayoutVisible(true);
                    adTaobaoLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        } else {
            adTaobaoLayout.setVisibility(View.GONE);
        }

        // mix banner ad
        if (data.mixBannerAd != null && data.mixBannerAd.isValid()) {
            setAdLayoutVisible(true);
            adMixBannerDesc.setText(data.mixBannerAd.description);
            if (imageLoader != null) {
                imageLoader.displayImage(adMixBannerImage, new ImageInfo(data.mixBannerAd.imageUrl, null), false);
            }
            adMixBannerLayout.setVisibility(View.VISIBLE);
            adMixBannerLayout.setOnClickListener(new MixBannerAdClickListener(this));
        } else {
            adMixBannerLayout.setVisibility(View.GONE);
        }

        // image ad
        if (data.imageAd != null && data.imageAd.isValid()) {
            setAdLayoutVisible(true);
            // Sizes the image view to the content width at the ad's aspect ratio before loading,
            // so the layout does not jump when the image arrives; the cast needs a RelativeLayout
            // parent.
            int imageHeight = computeScaledHeight(data.imageAd);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
            if (params != null) {
                params.height = imageHeight;
                adImage.setLayoutParams(params);
            }

            if (imageLoader != null) {
                imageLoader.displayImage(adImage, new ImageInfo(data.imageAd.imageUrl, null, data.imageAd.width, data.imageAd.height), false);
            }
            adImageLabel.setText(data.imageAd.label);
            adImageLayout.setVisibility(View.VISIBLE);
            adImageLayout.setOnClickListener(new ImageAdClickListener(this));
        } else {
            adImageLayout.setVisibility(View.GONE);
        }

        // Banner Ad
        if (data.bannerAd != null && data.bannerAd.isValid()) {
            setAdLayoutVisible(true);
            adBannerDesc.setText(data.bannerAd.description);
            ImageInfo icon = data.bannerAd.icon;
            bannerLoader.loadImage(adBannerImage, icon);
            adBannerLabel.setText(data.bannerAd.label);
            adBannerTitle.setText(data.bannerAd.title);
            adBannerLayout.setVisibility(View.VISIBLE);
            adBannerLayout.setOnClickListener(new BannerAdClickListener(this));
        } else {
            adBannerLayout.setVisibility(View.GONE);
        }

        // Text link Ad
        if (data.textLinkAd != null && data.textLinkAd.isValid()) {
            setAdLayoutVisible(true);
            adTextlinkLabel.setText(data.textLinkAd.label);
            adTextlinkTitle.setText(data.textLinkAd.title);
            adTextlinkLayout.setVisibility(View.VISIBLE);
            // The click listener goes on the title text rather than on the whole text-link layout.
            adTextlinkTitle.setOnClickListener(new TextLinkAdClickListener(this));
        } else {
            adTextlinkLayout.setVisibility(View.GONE);
        }

        // The video teaser shows only for a valid image; its height is set only when
        // computeImageHeight returns a positive value.
        if (data.videoImage != null && data.videoImage.isValid()) {
            ViewUtils.setViewVisibility(videoLayout, View.VISIBLE);
            int height = computeImageHeight(data.videoImage);
            if (height > 0) {
                ViewGroup.LayoutParams params = videoImage.getLayoutParams();
                if (params != null) {
                    params.height = height;
                    videoImage.setLayoutParams(params);
                }
            }
            if (imageLoader != null) {
                imageLoader.displayImage(videoImage, data.videoImage, false);
            }
            videoTitle.setText(data.videoTitle);
            View.OnClickListener listener = new VideoClickListener(this, data);
            videoLayout.setOnClickListener(listener);
        } else {
            ViewUtils.setViewVisibility(videoLayout, View.GONE);
        }
    }

    /**
     * Logs an event under the "detail" category with the given tag.
     */
    void logEvent(String tag) {
        EventLogger.onEvent(activity, "detail", tag);
    }

    /**
     * 设置沙发布局是否显示
     */
    public void setSofaVisible(boolean visible) {
        sofaLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps the visible vertical pixel range, with index 0 the top and index 1 the bottom, to the
     * first and last visible row of the tracked section and passes them to the tracker, or -1 and
     * -1 when none is visible. It returns early when comments are disabled, no tracker exists, the
     * range is null, the container has no children or row height is still 0.
     */
    public void updateVisibleRange(int[] visibleRange) {
        if (commentsDisabled) {
            return;
        }
        if (impressionTracker == null) {
            return;
        }
        if (visibleRange == null) {
            return;
        }
        ViewGroup relatedContainer = null;
        int columnCount = 1;
        int verticalSpacing = 0;
        // The gallery is a two-column grid with vertical spacing between rows; the other sections
        // are single-column lists with no spacing.
        switch (currentRelatedType) {
            case 8:
                // related videos embedded in the video detail
                relatedContainer = videoDetailRelatedContents;
                break;
            case 9:
                // related news
                relatedContainer = relatedNewsList;
                break;
            case 10:
                // related gallery grid
                columnCount = 2;
                verticalSpacing = activity.getResources().getDimensionPixelOffset(R.dimen.related_grid_view_vertical_spacing);
                relatedContainer = relatedPictureGrid;
                break;
            case 11:
                // related videos
                relatedContainer = relatedVideosContents;
                break;
            case 17:
                // related qa
                relatedContainer = relatedQaList;
                break;
        }
        int startPosition = -1;
        int endPosition = -1;
        if (relatedContainer != null) {
            final int childCount = relatedContainer.getChildCount();
            // Rows are assumed to share the first child's height, and the container span runs from
            // the top child's top to the bottom child's top plus one row.
            if (childCount <= 0) {
                return;
            }
            int rowCount = childCount;
            if (relatedContainer.getVisibility() == View.VISIBLE &&
                    visibleRange[1] > visibleRange[0]) {
                View topChild = relatedContainer.getChildAt(0);
                View bottomChild = relatedContainer.getChildAt(childCount - 1);
                final int childHeight = topChild.getHeight();
                if (childHeight <= 0) {
                    return;
                }
                final int rowHeight = childHeight + verticalSpacing;
                topChild.getLocationInWindow(locationBuffer);
                final int containerTop = locationBuffer[1];
                bottomChild.getLocationInWindow(locationBuffer);
                final int containerBottom = locationBuffer[1] + rowHeight;
                // Example: rows 100 px high with no spacing, first row top at 500, last of 5 rows
                // at 900, so bottom is 1000. For a range of 600 to 850, start is (600 - 500) / 100
                // = 1 and end is (850 - 500) / 100 = 3.
                if (containerTop > visibleRange[1] || containerBottom < visibleRange[0]) {
                    startPosition = -1;
                    endPosition = -1;
                } else {
                    if (containerTop < visibleRange[0]) {
                        startPosition = (visibleRange[0] - containerTop) / rowHeight;
                    } else {
                        startPosition = 0;
                    }
                    if (containerBottom < visibleRange[1]) {
                        endPosition = rowCount - 1;
                    } else {
                        // An exact multiple means the range ends right on a row's top edge, so
                        // that row is not counted: with a bottom of 800, 300 / 100 = 3 becomes 2.
                        endPosition = (visibleRange[1] - containerTop) / rowHeight;
                        if ((visibleRange[1] - containerTop) % rowHeight == 0) {
                            endPosition--;
                        }
                    }
                    // Rows become item positions in the grid: rows 1 to 3 with two columns give
                    // items 2 to 7, then clamped to the last child.
                    if (columnCount > 1) {
                        endPosition = (endPosition + 1) * columnCount - 1;
                        startPosition = startPosition * columnCount;
                    }
                    if (endPosition > childCount -1) {
                        endPosition = childCount -1;
                    }
                }
            } else {
                startPosition = -1;
                endPosition = -1;
            }
            // Reported even when the result is -1 and -1, so the tracker learns the section went
            // off screen.
            impressionTracker.onVisibleRangeChanged(startPosition, endPosition);
        }
    }

    /**
     * 是否有广告内容
     */
    public boolean hasAdContent() {
        if (detailData == null) {
            return false;
        }
        if (detailData.textLinkAd != null && detailData.textLinkAd.isValid()) {
            // text link ad
            return true;
        }
        if (detailData.bannerAd != null && detailData.bannerAd.isValid()) {
            // banner ad
            return true;
        }
        if (detailData.mixBannerAd != null && detailData.mixBannerAd.isValid()) {
            // mix banner ad
            return true;
        }
        if (detailData.imageAd != null && detailData.imageAd.isValid()) {
            // image ad
            return true;
        }
        if (detailData.appAd != null && detailData.appAd.isValid()) {
            // app ad
            return true;
        }
        if (detailData.taobaoAd != null && detailData.taobaoAd.isValid()) {
            // taobao ad
            return true;
        }
        return false;
    }

    /**
     * 刷新应用广告
     */
    public void refreshAd() {
        // Only refreshes the controller made by the last bind of a valid app ad.
        if (detailData != null && detailData.appAd != null && detailData.appAd.isValid()
                && adController != null) {
            adController.refresh();
        }
    }

    /**
     * Applies a text size level to every existing row of the question, news, video and album
     * lists. Levels outside 0 to 3 become 0, which also keeps the index within the four-entry size
     * table.
     */
    public void setTextSizeLevel(int textSizeLevel) {
        if (relatedQaList != null) {
            if (textSizeLevel < 0 || textSizeLevel > 3) {
                textSizeLevel = 0;
            }
            for (int i = 0; i < relatedQaList.getChildCount(); ++i) {
                RelatedQaViewHolder holder = (RelatedQaViewHolder) relatedQaList.getChildAt(i).getTag();
                if (holder != null) {
                    holder.setTextSizeLevel(textSizeLevel);
                }
            }
        }

        if (relatedNewsList != null) {
            if (textSizeLevel < 0 || textSizeLevel > 3) {
                textSizeLevel = 0;
            }
            for (int i = 0; i < relatedNewsList.getChildCount(); ++i) {
                RelatedNewsViewHolder holder = (RelatedNewsViewHolder) relatedNewsList.getChildAt(i).getTag();
                if (holder != null) {
                    // News, video and album titles share the news holder's size table; question
                    // rows handle the level themselves.
                    holder.titleText.setTextSize(RelatedNewsViewHolder.TEXT_SIZES[textSizeLevel]);
                }
            }
        }

        if (relatedGridAdapter != null) {
            // The gallery has no per-row loop; notifying the adapter makes it rebuild its cells.
            relatedGridAdapter.notifyDataSetChanged();
        }

        LinearLayout layout = inFeedMode ? videoDetailRelatedContents : relatedVideosContents;
        if (layout != null) {
            if (textSizeLevel < 0 || textSizeLevel > 3) {
                textSizeLevel = 0;
            }
            for (int i = 0; i < layout.getChildCount(); ++i) {
                RelatedVideoViewHolder holder = (RelatedVideoViewHolder) layout.getChildAt(i).getTag();
                if (holder != null) {
                    holder.titleText.setTextSize(RelatedNewsViewHolder.TEXT_SIZES[textSizeLevel]);
                }
            }
        }

        if(relatedAlbumContents != null){
            if(textSizeLevel < 0 || textSizeLevel > 3){
                textSizeLevel = 0;
            }
            for(int i = 0; i < relatedAlbumContents.getChildCount(); i++){
                RelatedAlbumViewHolder holder = (RelatedAlbumViewHolder) relatedAlbumContents.getChildAt(i).getTag();
                if(holder != null){
                    holder.titleText.setTextSize(RelatedNewsViewHolder.TEXT_SIZES[textSizeLevel]);
                }
            }
        }
    }

    /**
     * 设置赞动画，传参true为设置点击赞动画，false为设置相应的赞状态。
     */
    public void setDiggState(boolean needAnim) {
        // With animation it plays the like animation and leaves the selected state as is; without
        // it, the selected state is synced to userDigg. Both paths then refresh the count, shown
        // as "0" when it is not positive.
        if (detailData == null) {
            return;
        }
        if (needAnim) {
            likeButton.playAnimation();
        } else {
            likeButton.setSelected(detailData.userDigg);
        }
        likeButton.setText(detailData.diggCount > 0 ? ViewUtils.formatCount(detailData.diggCount) : "0");
        likeFriendsText.setText(detailData.likeFriendsText);
    }

    /**
     * Restyles every themed view only when the app's night setting differs from the last applied
     * theme, then records the new theme. Rows that already exist are updated through their
     * holders; rows inflated later are not restyled here.
     */
    public void applyNightMode(){
        final Resources resources = activity.getResources();
        boolean night = appConfig.isNightModeToggled();
        if(nightMode == night){
            return;
        }
        nightMode = night;

        // Root and comment wrapper share one background color resource, chosen per theme.
        rootView.setBackgroundResource(ThemeResolver.getThemedResId(R.color.article_detail_color, night));

        contentsWrapper.setBackgroundResource(ThemeResolver.getThemedResId(R.color.article_detail_color, night));
        /**赞，分享**/
        int actionBg = ThemeResolver.getThemedResId(R.drawable.bg_detail_action_like, night);

        likeButton.applyTheme(nightMode);

        weixinShareLayout.setBackgroundResource(actionBg);
        momentShareLayout.setBackgroundResource(actionBg);

        // actionBg is reused: first the like-style background for the share buttons, then the
        // general action background for sections and ad layouts.
        actionBg = ThemeResolver.getThemedResId(R.drawable.bg_detail_action, night);

        /**相关视频**/
        videoLayout.setBackgroundResource(actionBg);
        ViewUtils.setViewBackground(relatedQaBottomLine, ThemeResolver.getThemedResId(R.drawable.comment_title_line_bg, night));
        relatedNewsLayout.setBackgroundResource(actionBg);
        relatedGalleryLayout.setBackgroundResource(actionBg);
        relatedVideosLayout.setBackgroundResource(actionBg);
        adAppLayout.setBackgroundResource(actionBg);
        adBannerLayout.setBackgroundResource(actionBg);
        adImageLayout.setBackgroundResource(actionBg);
        adMixBannerLayout.setBackgroundResource(actionBg);
        adTaobaoLayout.setBackgroundResource(actionBg);
        adTextlinkLayout.setBackgroundResource(actionBg);
        adTextlinkLabel.setTextColor(resources.getColorStateList(ThemeResolver.getThemedResId(R.color.ssxinzi8, night)));
        adTextlinkLabel.setBackgroundResource(ThemeResolver.getThemedResId(R.color.detail_ad_label_bg, night));

        ColorStateList seriesColor = resources.getColorStateList(ThemeResolver.getThemedResId(R.color.detail_action_count_text, night));
        likeFriendsText.setTextColor(seriesColor);
        weixinText.setTextColor(seriesColor);
        momentText.setTextColor(seriesColor);
        weixinText.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getThemedResId(R.drawable.weixinicon_actionbar_details, night), 0, 0, 0);
        momentText.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getThemedResId(R.drawable.pyqicon_actionbar_details, night), 0, 0, 0);

        /**沙发布局**/
        sofaText.setTextColor(resources.getColor(ThemeResolver.getThemedResId(R.color.ssxinzi5, night)));

        /**评论标题**/
        commentTitleText.setTextColor(resources.getColor(ThemeResolver.getThemedResId(R.color.ssxinzi2, night)));
        ViewUtils.setViewBackground(commentModeLayout, ThemeResolver.getThemedResId(R.drawable.detail_comment_mode_bg, night));
        ViewUtils.setViewBackground(commentTitleBottomLine, ThemeResolver.getThemedResId(R.drawable.comment_title_line_bg, night));
        ViewUtils.setViewBackground(commentModeDivider, ThemeResolver.getThemedResId(R.color.ssxinxian1, night));
        commentModeHot.setTextColor(resources.getColorStateList(ThemeResolver.getThemedResId(R.color.detail_comment_mode_text, night)));
        commentModeTime.setTextColor(resources.getColorStateList(ThemeResolver.getThemedResId(R.color.detail_comment_mode_text, night)));

        alertText.setTextColor(resources.getColor(ThemeResolver.getThemedResId(R.color.ssxinzi3, night)));

        /**相关标签**/
        relatedSectionText.setTextColor(resources.getColor(ThemeResolver.getThemedResId(R.color.ssxinzi3, night)));
        relatedQaSectionText.setTextColor(resources.getColor(ThemeResolver.getThemedResId(R.color.ssxinzi3, night)));
        relatedGalleryTitle.setTextColor(resources.getColor(ThemeResolver.getThemedResId(R.color.ssxinzi3, night)));
        relatedVideosTitle.setTextColor(resources.getColor(ThemeResolver.getThemedResId(R.color.ssxinzi3, night)));

        int adBannerBg = ThemeResolver.getThemedResId(R.drawable.detail_ad_banner_bg, night);
        ViewUtils.setViewBackground(adImage, adBannerBg);
        ViewUtils.setViewBackground(adBannerImage, adBannerBg);
        ViewUtils.setViewBackground(adMixBannerImage, adBannerBg);
        ViewUtils.setViewBackground(adTaobaoImage, adBannerBg);

        ColorStateList adBannerSeriesColor = resources.getColorStateList(ThemeResolver.getThemedResId(R.color.ssxinzi3, night));
        adMixBannerDesc.setTextColor(adBannerSeriesColor);
        adTaobaoLabel.setTextColor(adBannerSeriesColor);
        adBannerTitle.setTextColor(resources.getColorStateList(ThemeResolver.getThemedResId(R.color.detail_ad_banner_title, night)));
        adBannerDesc.setTextColor(resources.getColorStateList(ThemeResolver.getThemedResId(R.color.detail_ad_banner_desc, night)));
        adTextlinkTitle.setTextColor(resources.getColorStateList(ThemeResolver.getThemedResId(R.color.detail_ad_textlink_title, night)));

        // The mix banner layout and description are set again here with the banner drawable and
        // description color, after the earlier assignments.
        ViewUtils.setViewBackground(adMixBannerLayout, ThemeResolver.getThemedResId(R.drawable.detail_ad_banner_bg, night));
        adMixBannerDesc.setTextColor(resources.getColorStateList(ThemeResolver.getThemedResId(R.color.detail_ad_banner_desc, night)));

        // Follows the same container choice as bindData, so only the video list currently in use
        // is restyled.
        LinearLayout layout = inFeedMode ? videoDetailRelatedContents : relatedVideosContents;
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            RelatedVideoViewHolder holder = (RelatedVideoViewHolder) layout.getChildAt(i).getTag();
            holder.applyTheme();
        }

        videoMoreText.setTextColor(resources.getColorStateList(ThemeResolver.getThemedResId(R.color.zi3, night)));
        videoMoreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, ThemeResolver.getThemedResId(R.drawable.related_video_more, night), 0);

        childCount = relatedQaList.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            RelatedQaViewHolder holder = (RelatedQaViewHolder) relatedQaList.getChildAt(i).getTag();
            holder.applyTheme();
        }

        childCount = relatedAlbumContents.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RelatedAlbumViewHolder holder = (RelatedAlbumViewHolder) relatedAlbumContents.getChildAt(i).getTag();
            holder.applyTheme();
        }

        childCount = relatedNewsList.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            RelatedNewsViewHolder holder = (RelatedNewsViewHolder) relatedNewsList.getChildAt(i).getTag();
            holder.applyTheme();
        }

        if (relatedGridAdapter != null) {
            relatedGridAdapter.notifyDataSetChanged();
        }
        videoTitle.setTextColor(resources.getColorStateList(ThemeResolver.getThemedResId(R.color.ssxinzi8, night)));
    }

    /**
     * Takes effect on the next bindData or visibility update; it does not hide sections already
     * shown.
     */
    public void setCommentsDisabled(boolean commentsDisabled) {
        this.commentsDisabled = commentsDisabled;
    }

    /**
     * Switches to the in-feed video layout: the like and share row is hidden and, when the app ad
     * layout comes before the embedded related videos, the whole ad container is removed and
     * re-added as its parent's last child so ads show after the videos. The flag stays set for
     * later binds.
     */
    public void enableEmbeddedMode() {
        inFeedMode = true;
        ViewUtils.setViewVisibility(likeShareLayout, View.GONE);
        if (adLayout == null) {
            return;
        }
        if (videoDetailRelatedLayout == null) {
            return;
        }
        ViewParent parent = adLayout.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup adParent = (ViewGroup) parent;
            // indexOfChild returns -1 for a view that is not a direct child, and that also counts
            // as coming first.
            if (adParent.indexOfChild(adAppLayout) < adParent.indexOfChild(videoDetailRelatedLayout)) {
                adParent.removeView(adLayout);
                adParent.addView(adLayout);
            }
        }
    }
}
