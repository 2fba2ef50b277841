package com.ss.android.article.base.feature.detail.activity;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.article.base.ImageProvider;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.db.CityManager;
import com.ss.android.article.base.feature.app.share.WeixinShareHelper;
import com.ss.android.article.base.feature.app.stat.ItemInfo;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.article.VideoAlbum;
import com.ss.android.article.base.feature.detail.model.ArticleExtra;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.article.base.feature.detail.presenter.CommentLoader;
import com.ss.android.article.base.feature.detail.presenter.DetailPageState;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenterCallback;
import com.ss.android.article.base.feature.detail.presenter.DetailRenderer;
import com.ss.android.article.base.feature.favorite.FavoriteState;
import com.ss.android.article.base.feature.feed.card.CardViewHolder;
import com.ss.android.article.base.feature.main.ArticleMainActivity;
import com.ss.android.article.base.feature.share.ShareDispatcher;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.feature.video.VideoHostListener;
import com.ss.android.article.base.feature.video.VideoPlayHelper;
import com.ss.android.article.base.ui.AnimationImageView;
import com.ss.android.article.base.ui.PictureDetailLayout;
import com.ss.android.article.base.utils.RangeUtils;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.FullscreenVideoFrame;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WebViewUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.WebPageHost;
import com.ss.android.newmedia.app.WebPageListener;
import com.ss.android.newmedia.data.LinkResolver;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.comment.CommentItem;
import com.ss.android.sdk.input.InputDialogListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailActivity extends BaseActivity implements ImageProvider.Callback,
        DetailPresenterCallback,
        DetailPresenter.DetailPresenterListener,
        CommentLoader.DetailLoadListener,
        CommentAdapter.CommentAdapterListener, VideoPlayHelper.PlayPositionProvider,
        VideoHostListener, PictureDetailLayout.PictureCallback, MessageHandler.SafeHandlerListener,
        WebPageHost, WebPageListener, ActionHost,
        InputDialogListener {

    String appJsBridgeName;
    String fallbackUserAgent;

    private static class ScrollStats {
        public String url;
        public int screenCount;
        public int maxScrollHeight;
        public float percentage;

        /**
         * Order of first visit among recorded URLs, starting at 0.
         */
        public int consumed = 0;

        @Override
        public String toString() {
            return "url = " + url + ", screencount = " + screenCount + ", precentage = " + percentage
                    + ", maxscrollheight = " + maxScrollHeight;
        }
    }

    class ArticleSlot {
        int index;
        ItemInfo commentItem;
    }

    /**
     * Mirrors DetailPresenter.DEBUG_FLAG, fixed when the class loads.
     */
    static final boolean debugEnabled = DetailPresenter.DEBUG_FLAG;

    protected Context appContext;

    DetailPresenter presenter;
    DetailPageState presenterState;

    ArticleAppData appData;
    protected AccountManager comments;
    ArticleExtra detailAdapter;
    CityManager cityManager;

    long articleGroupId;

    String categoryId;

    String currentCategory;

    int articleType;
    protected AppConfig appConfig;
    public ShareDispatcher shareController;
    DiggActionManager actionHelper;

    int articleIndex;

    Resources resources;

    boolean hasCommentShown;
    ViewGroup container;

    View headerView;

    TextView moreButton;

    private boolean commentEntered;

    private int screenHeight;
    int pageIndex;
    private String groupTitle;
    private String groupUrl;

    final long itemId;

    private int playMode;
    private int pendingPlayIndex;
    private int playSpeed;
    int[] locationRange;

    private int playStyle;

    View bottomBar;

    final long groupId;

    long currentGroupId;

    protected long startTime;

    protected String enterFrom;

    FullscreenVideoFrame fullscreenFrame;

    View actionBarView;

    private final Map<String, ScrollStats> pageRecords;

    private CommentLoader commentPresenter;

    private ItemInfo activeStat;

    Article article;

    private CommentItem pendingRepost;

    long adId;

    WeixinShareHelper jsBridge;
    TextView actionText;
    private final MessageHandler uiHandler;

    final OnClickListener actionClickListener;

    private boolean commentVisibleFlag;
    boolean commentVisible;
    TextView titleView;

    boolean hasAppendedGallery;
    AnimationImageView animImage;

    TextView subtitleView;
    View contentContainer;

    View emptyView;

    protected String sourceCategory;

    private void touchFeedItem(Article article) {
        // A negative sSelectedPosition means no feed card is selected, so nothing is marked. Only
        // the first sub-item with the same groupId gets its read time and read mark.
        if (CardViewHolder.sSelectedPosition >= 0 && article != null) {
            if (appData != null) {
                ArticleMainActivity articleMainAct = appData.getMainActivity();
                if (articleMainAct != null) {
                    List<FeedItem> feeds = new ArrayList<FeedItem>();
                    articleMainAct.insertFeedItems(-1, feeds);
                    // The list index is checked against the size before get(), so a stale selected
                    // position is skipped rather than throwing.
                    if (feeds != null && feeds.size() > CardViewHolder.sSelectedPosition) {
                        FeedItem item = feeds.get(CardViewHolder.sSelectedPosition);
                        if (item != null && item.subItems != null && item.subItems.size() != 0) {
                            for (int i = 0; i < item.subItems.size(); i++) {
                                FeedItem aritem = item.subItems.get(i);
                                if (aritem.article.groupId == article.groupId) {
                                    aritem.article.lastReadTime = System.currentTimeMillis();
                                    CardViewHolder.markArticleRead(this, item, i);
                                    return;
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    private void trackCommentEnter(DetailPageState state)
    {
        if ((state != null) && (state.contentView != null) && (state.infoHolder != null) && (!state.commentEnterLogged)) {
            Article article = this.article;
            // In offline mode nothing is tracked until commentVisible is set. commentEnterLogged
            // on the state makes this log at most once per page state.
            if ((article == null) || ((isOfflineMode()) && (!this.commentVisible)))
                return;
            int[] location = new int[2];
            int bottom;
            // In offline mode the bottom edge comes from locationRange[1] rather than from the
            // content view's window position. Otherwise it is the content view's window top plus
            // its height.
            if ((isOfflineMode()) && (this.locationRange != null))
            {
                bottom = this.locationRange[1];
            } else {
                state.contentView.getLocationInWindow(location);
                bottom = location[1] + state.contentView.getHeight();
            }
            location[1] = Integer.MAX_VALUE;
            // i starts at Integer.MAX_VALUE, so an absent or hidden comment title can never pass
            // the i < bottom test and "enter_comment" is not logged.
            int i = Integer.MAX_VALUE;
            if ((state.infoHolder.commentTitleView != null) && (state.infoHolder.commentTitleView.isShown()))
            {
                state.infoHolder.commentTitleView.getLocationInWindow(location);
                i = location[1] + state.infoHolder.commentTitleView.getHeight();
            }

            // the comment title has scrolled above the bottom of the visible content
            if (i < bottom) {
                state.commentEnterLogged = true;
                logArticleEvent("enter_comment", article, this.articleGroupId);

                if (!(this.appData.hasShownCommentHint()))
                    showHint(this.appContext, 1);

                this.commentEntered = true;
            }
        }
    }

    private void markArticleRead(Article article)
    {
        if (article != null)
        {
            article.hasRead = true;
            article.categoryName = this.currentCategory;
            // Reading an article clears its label and label style and tags it with the current
            // category.
            article.label = "";
            article.labelStyle = 0;
        }
    }

    private void hideWebContent(DetailPageState state)
    {
        // A visibility of 0 is View.VISIBLE. Each ad slot is hidden once per state, because
        // adShowLogged is set only after all six calls.
        if ((state != null) && (!state.adShowLogged) && (state.infoHolder != null) && (state.infoHolder.adContainer.getVisibility() == 0) && (state.infoHolder.info != null) && (state.infoHolder.hasAds()))
        {
            int[] location = new int[2];
            state.contentView.getLocationOnScreen(location);
            int top = location[1];
            int height = state.contentView.getHeight();

            state.infoHolder.adContainer.getLocationOnScreen(location);
            // The ad container counts as on screen when its top lies in [0, top + height], with
            // the far edge included. For content at top 100 and height 800, an ad top of 900 still
            // counts and 901 does not.
            if ((location[1] < 0) || (location[1] > top + height))
                return;
            this.hideFeedView(state.infoHolder.info.bannerAdId);
            this.hideFeedView(state.infoHolder.info.textAdId);
            this.hideFeedView(state.infoHolder.info.imageAdId);
            this.hideFeedView(state.infoHolder.info.videoAdId);
            this.hideFeedView(state.infoHolder.info.appAdId);
            this.hideFeedView(state.infoHolder.info.mixedAdId);
            state.adShowLogged = true;
        }
    }

    private void logUrl(String url)
    {
        if (!(NetworkUtils.isNetworkAvailable(this.appContext)))
        {
            closeVideoNotice();
            showMenuPopup(R.drawable.close_popup_textpage, R.string.network_unavailable);
            // Offline mode additionally posts message 16 with arg1 4 to uiHandler.
            if (this.isOfflineMode())
                this.uiHandler.obtainMessage(16, 4, 0).sendToTarget();

            return;
        }
        // Mobile data without play permission shows an alert instead of playing. Playback starts
        // only on Wi-Fi or when mobile play is allowed.
        if ((!(NetworkUtils.isWifi(this.appContext))) && (!(ArticleAppData.getInstance().isMobilePlayAllowed())))
        {
            showMobileDataAlert(this.appContext, url);
            return;
        }

        playVideo(url);
    }

    private void updateCommentTarget(Article article)
    {
        if ((article == null) || (!article.isCommentAvailable()) || (this.commentPresenter == null))
            return;

        this.commentPresenter.setCommentInfo(article.commentInfo);
        String jsBridgeName = this.fallbackUserAgent;

        // Original articles keep fallbackUserAgent and all others use appJsBridgeName. An empty
        // choice leaves the comment loader's user agent unchanged.
        if (!article.isOriginal())
            jsBridgeName = this.appJsBridgeName;

        if (!(StringUtils.isEmpty(jsBridgeName)))
            this.commentPresenter.setUserAgent(jsBridgeName);
    }

    private void applyTitle(DetailPageState state)
    {
        if ((state == null) || (state.likeShowLogged) || (state.infoHolder == null) || (state.infoHolder.likeView.getVisibility() != 0) || (state.infoHolder.info == null) || (!(state.infoHolder.info.showLike)))
            return;

        int[] location = new int[2];
        state.contentView.getLocationOnScreen(location);
        int top = location[1];
        int bottom = state.contentView.getHeight();

        state.infoHolder.likeView.getLocationOnScreen(location);
        if ((location[1] < 0) || (location[1] >= top + bottom))
            return;

        state.likeShowLogged = true;
        EventLogger.onEvent(this.appContext, "detail", "like_show");
    }

    private void playVideo(String url)
    {
        VideoController videoController = getVideoController();
        if (videoController != null)
        {
            Article article = getCurrentItem();
            if (article != null)
            {
                boolean playVideo = videoController.play(this.groupUrl, this.categoryId, article.categoryName, this.getItemId(), article, this.groupTitle, this.playMode, this.playSpeed, this.playStyle, article.videoDetail, this.pendingPlayIndex, this.enterFrom);
                // Only a positive pendingPlayIndex is consumed, by resetting it to -1 after one
                // play. Zero and negative values are passed again on the next play.
                if (this.pendingPlayIndex > 0)
                    this.pendingPlayIndex = -1;

                if ((this.jsBridge != null) && (playVideo) && (!(StringUtils.isEmpty(url))))
                {
                    // The player position is reported in dip, measured below the header. For
                    // example, at density 2.0 a video bottom of 600px with a 100px header gives
                    // 250dip. groupUrl identifies the page when it is non-empty, and groupTitle is
                    // used otherwise.
                    if (StringUtils.isEmpty(groupUrl))
                    {
                        jsBridge.notifyPlayByTitle(groupTitle, ViewUtils.px2dip(appContext, videoController.getVideoBottom() - headerView.getHeight()), url);
                        return;
                    }

                    jsBridge.notifyPlayByUrl(groupUrl, ViewUtils.px2dip(appContext, videoController.getVideoBottom() - headerView.getHeight()), url);
                }
            }
        }
    }

    private void trackRelatedQaShown(DetailPageState state)
    {
        if ((state != null) && (state.infoHolder != null) && (state.infoHolder.info != null) && (!(state.infoHolder.info.relatedQas.isEmpty())) && (!(state.qaShowLogged)))
        {
            int[] location = new int[2];
            state.contentView.getLocationOnScreen(location);
            int top = location[1];
            int bottom = state.contentView.getHeight();

            state.infoHolder.relatedQaView.getLocationOnScreen(location);
            // Visibility rule shared by the show trackers: the view's screen top must lie in [0,
            // top + height). For content at top 100 and height 800, a view top of 899 counts and
            // 900 does not.
            if ((location[1] < 0) || (location[1] >= top + bottom))
                return;

            state.qaShowLogged = true;
            EventLogger.onEvent(this.appContext, "detail", "related_qa_show", this.currentGroupId, 0L);
        }
    }

    private void recordVisit(String url)
    {
        // A URL that normalizes to null records nothing. Stats are keyed by the normalized form,
        // so variants of one page share an entry.
        String normalizedUrl = normalizeUrl(url);
        if (normalizedUrl == null)
            return;

        String statId = prepareStatItem(normalizedUrl);
        this.pauseStat(statId);
        if (this.activeStat != null)
            this.activeStat.onResume();
        ScrollStats stats = this.pageRecords.get(normalizedUrl);
        // A revisited URL keeps its entry and order, and only its maxScrollHeight is reset to 0.
        if (null != stats)
        {
            stats.maxScrollHeight = 0;
            return;
        }

        stats = new ScrollStats();
        stats.url = normalizedUrl;
        // consumed records the order of first visit: 0 for the first URL, 1 for the second, and so
        // on. It is set from the map size before the put.
        stats.consumed = pageRecords.size();

        this.pageRecords.put(normalizedUrl, stats);
    }

    final void trackRelatedArticlesShown(DetailPageState state)
    {
        if ((state != null) && (!(state.relatedArticleShowLogged)) && (state.infoHolder != null) && (state.infoHolder.info != null) && (!(state.infoHolder.info.relatedArticles.isEmpty())))
        {
            int[] location = new int[2];
            state.contentView.getLocationOnScreen(location);
            int top = location[1];
            int bottom = state.contentView.getHeight();

            state.infoHolder.relatedArticleView.getLocationOnScreen(location);
            if ((location[1] < 0) || (location[1] >= top + bottom))
                return;

            state.relatedArticleShowLogged = true;
            EventLogger.onEvent(this.appContext, "detail", "related_article_show", this.currentGroupId, 0L);
            List relatedArticles = state.infoHolder.info.relatedArticles;
            try
            {
                Uri uri;
                for (Article relatedArticle : (List<Article>) relatedArticles)
                {
                    if ((null != relatedArticle) && (!StringUtils.isEmpty(relatedArticle.openUrl)))
                    {
                        uri = Uri.parse(LinkResolver.resolve(relatedArticle.openUrl));
                        String host = uri.getHost();
                        long fId;
                        if ("forum".equals(host))
                        {
                            String fid = uri.getQueryParameter("fid");
                            // A forum link without fid falls back to the id parameter. A missing
                            // or non-numeric id throws, and the catch below ends the loop.
                            fId = StringUtils.isEmpty(fid) ? -1L : Long.valueOf(fid);
                            if (fId == -1L)
                                fId = Long.valueOf(uri.getQueryParameter("id"));

                            EventLogger.onEvent(this.appContext, "forum_detail", "show_related", fId, this.currentGroupId);

                        }
                        else if ("concern".equals(host))
                        {
                            String cid = uri.getQueryParameter("cid");
                            // A concern link without cid is logged with -1 as its id.
                            fId = StringUtils.isEmpty(cid) ? -1L : Long.valueOf(cid);
                            EventLogger.onEvent(this.appContext, "concern_page", "show_related", fId, this.currentGroupId);
                        }
                    }

                }
            }
            catch (Exception ignored)
            {
                // malformed links or ids stop the reporting
            }

            return;
        }
    }

    final void trackRelatedGalleryShown(DetailPageState state)
    {
        // Skipped entirely while isRefreshEnabled() is true.
        if ((state != null) && (!(isRefreshEnabled())) && (!(state.galleryShowLogged)) && (state.infoHolder != null) && (state.infoHolder.info != null) && (!(state.infoHolder.info.relatedGalleries.isEmpty())))
        {
            int[] location = new int[2];
            state.contentView.getLocationOnScreen(location);
            int top = location[1];
            int bottom = state.contentView.getHeight();

            state.infoHolder.relatedGalleryView.getLocationOnScreen(location);
            if ((location[1] < 0) || (location[1] >= top + bottom))
                return;

            state.galleryShowLogged = true;
            EventLogger.onEvent(this.appContext, "detail", "related_gallery_show", this.currentGroupId, 0L);
        }
    }

    final void trackAlbumShown(DetailPageState state)
    {
        if ((state == null) || (state.infoHolder == null) || (state.infoHolder.info == null) || (state.infoHolder.info.videoAlbums.isEmpty()) || (state.albumShowLogged))
            return;

        int[] location = new int[2];
        state.contentView.getLocationOnScreen(location);
        int top = location[1];
        int bottom = state.contentView.getHeight();

        state.infoHolder.albumView.getLocationOnScreen(location);
        if ((location[1] < 0) || (location[1] >= top + bottom))
            return;

        state.albumShowLogged = true;
        VideoAlbum album = state.infoHolder.info.videoAlbums.get(0);
        // Only the first album is reported, and a null first entry logs nothing while still
        // marking the state as logged.
        if (album != null)
            EventLogger.onEvent(this.appContext, "video", "detail_album_show", album.albumId, album.mediaId);
    }

    final void trackRelatedVideoShown(DetailPageState state)
    {
        if ((state == null) || (state.infoHolder == null) || (state.infoHolder.info == null) || (state.infoHolder.info.relatedVideos.isEmpty()) || (state.relatedVideoShowLogged))
            return;
        int[] location = new int[2];
        int top;
        int bottom;
        int wh;
        if (isOfflineMode())
        {
            if (state.infoHolder.relatedVideoTitle == null) {
                return;
            }

            // In offline mode the related-video title's window span [top, top + height] must
            // overlap locationRange. The content view's screen bounds are not used here.
            state.infoHolder.relatedVideoTitle.getLocationInWindow(location);
            top = location[1];
            bottom = location[1];
            wh = state.infoHolder.relatedVideoTitle.getHeight();

            if (!(RangeUtils.overlaps(new int[] { top, bottom + wh }, this.locationRange))) {
                return;
            }

        }
        else
        {
            state.contentView.getLocationOnScreen(location);
            top = location[1];
            bottom = state.contentView.getHeight();

            state.infoHolder.relatedVideoView.getLocationOnScreen(location);
            if ((location[1] < 0) || (location[1] >= top + bottom)) {
                return;
            }

        }

        state.relatedVideoShowLogged = true;
        EventLogger.onEvent(this.appContext, "detail", "related_video_show", this.currentGroupId, 0L);
    }

    final void trackAdVideoShown(DetailPageState state)
    {
        if ((state == null) || (state.adVideoShowLogged) || (state.infoHolder == null) || (state.infoHolder.info == null) || (state.infoHolder.info.adVideo == null))
            return;

        int[] location = new int[2];
        state.contentView.getLocationOnScreen(location);
        int top = location[1];
        int bottom = state.contentView.getHeight();

        state.infoHolder.adVideoView.getLocationOnScreen(location);
        if ((location[1] < 0) || (location[1] >= top + bottom))
            return;

        state.adVideoShowLogged = true;
        EventLogger.onEvent(this.appContext, "detail", "ad_video_show");
    }

    private void appendRelatedGallery(DetailPageState state)
    {
        Logger.d("DetailActivity", "appendRelatedGallery, mHasAppendRelatedGallery = " + hasAppendedGallery);
        // This runs only while isNightModeActive() returns true. hasAppendedGallery is set before
        // loadUrl, so the gallery script is injected at most once.
        if ((hasAppendedGallery) || !isNightModeActive()) {
            return;
        }
        if ((state != null) && (state.webView != null) && (state.infoHolder != null) && (state.infoHolder.info != null) && (!(StringUtils.isEmpty(state.infoHolder.info.relatedGalleryJson))))
        {
            String relatedGallery = state.infoHolder.info.relatedGalleryJson;
            StringBuilder builder = new StringBuilder();
            hasAppendedGallery = true;
            builder.append("javascript:TTGallery.addRelatedSlides(");
            // The JSON is spliced unescaped into the script as the argument of
            // TTGallery.addRelatedSlides.
            builder.append(relatedGallery);
            builder.append(")");
            state.webView.loadUrl(builder.toString());
            return;
        }
    }

    final boolean hasRenderer(DetailPageState state)
    {
        return (state != null) && (state.renderer != null);
    }

    private boolean ensureRenderer(DetailPageState state)
    {
        if (state == null)
            return false;

        // The renderer is created lazily. The header is created only once, and only when a content
        // view exists.
        if (state.renderer == null)
            state.renderer = new DetailRenderer(this, resources, container, state.infoLayout, appConfig, actionHelper, actionClickListener);

        if ((state.renderer.header == null) && (state.contentView != null))
            state.renderer.header = state.contentView.createHeader(this, this.getOriginalUrlKey());

        // Returns true only once a header exists, so false can mean either no state or no content
        // view yet.
        return (state.renderer.header == null) ? false : true;
    }

    private boolean isInfoViewReady(DetailPageState state)
    {
        if (state == null)
        {
            return false;
        }

        if (state.renderer == null)
        {
            state.renderer = new DetailRenderer(this, resources, container, state.infoLayout, appConfig, actionHelper, actionClickListener);
        }

        // Unlike ensureRenderer, this refreshes on every call and returns true for any non-null
        // state, whether or not a header exists.
        state.renderer.refresh();
        return true;
    }

    public int getAvailableHeight()
    {
        // For example, a 1920px screen minus a 72px status bar, a 144px header and a 120px bottom
        // bar leaves 1584px.
        return (screenHeight - ViewUtils.getStatusBarHeight(appContext) - getHeaderHeight() - getBottomBarHeight());
    }

    public int getHeaderHeight()
    {
        int headerHeight = 0;
        // A visible action bar takes precedence over headerView. The result is 0 when neither is
        // visible.
        if ((actionBarView != null) && (actionBarView.getVisibility() == 0))
        {
            headerHeight = actionBarView.getHeight();
        }
        else if ((headerView != null) && (headerView.getVisibility() == 0))
        {
            headerHeight = headerView.getHeight();
        }

        return headerHeight;
    }

    public int getWebContentHeight() {
        if ((presenterState != null) && (presenterState.webView != null))
            return (int) (WebViewUtils.getScale(presenterState.webView) * presenterState.webView.getContentHeight());
        else {
            return 0;
        }
    }

    protected void refreshReportButton()
    {
        if (this.getCurrentItem() == null)
            return;
        // Light display and active night mode log under the slide-detail event, and all other
        // modes under the detail event. Nothing happens without a current item.
        if ((this.isLightDisplayMode()) || (this.isNightModeActive()))
            this.logSlideDetailEvent("report_button");
        else {
            this.logDetailEvent("report_button");
        }
        loadPresenterData();
    }

    public void toggleFavorite() {
        Article article = this.article;
        if (article == null)
            return;

        long groupId = this.articleGroupId;
        // The flag is flipped and the article redrawn before the popup, count update and server
        // action.
        article.favorited = !(article.favorited);
        this.showArticle(article);

        int type = 0;

        boolean isFavorite = appData.isNightMode();
        if (article.favorited) {
            type = 4;
            // The done icon is themed by appData.isNightMode() when favoriting only. Unfavoriting
            // always uses the plain drawable.
            this.showMenuPopup(ThemeResolver.resolve(R.drawable.doneicon_popup_textpage, isFavorite),
                    R.string.toast_favor);
            article.favoriteCount += 1;
            FavoriteState.hasNewFavorite = true;
        } else {
            type = 5;
            this.showMenuPopup(R.drawable.doneicon_popup_textpage, R.string.toast_unfavor);
            article.favoriteCount -= 1;
            // The favorite count never drops below 0, even when unfavoriting an item whose count
            // is already 0.
            if (article.favoriteCount < 0) {
                article.favoriteCount = 0;
            }
            FavoriteState.hasNewFavorite = false;
        }
        this.appData.setLastFavorTime(System.currentTimeMillis());
        List commentsList = this.comments.getAccounts();
        if (article.favorited) {
            // Accounts are passed only when favoriting with favor sync enabled and at least one
            // account. Type 4 is sent for favor and type 5 for unfavor.
            if (this.appData.isFavorSyncEnabled() && !commentsList.isEmpty()) {
                this.actionHelper.sendAction(type, article,
                        groupId, commentsList);
            }
            else {
                this.actionHelper.sendAction(type, article, groupId);
            }
        } else {
            this.actionHelper.sendAction(type, article, groupId);
        }
    }

    public void reloadComments()
    {
    	 ArticleItem article = getCurrentItem();
    	if(article!=null){
    		// A pending article disables actionText and opens no input. Otherwise input opens with
    		// empty text and id 0, and pageIndex resets to 0.
    		if(article.pending){
    			  this.actionText.setEnabled(false);
    		                return;
    		}
    		 if (this.presenter != null) {
    	            presenter.showInput("", 0L, true);
    	            this.pageIndex = 0;
    	        }
    		}

    }

    protected void updateShareState()
    {
        if (this.shareController == null)
            return;

        // The loading view is shown only when a share controller exists.
        setLoadingVisible(true);
    }

    void showCommentDialog()
    {
        if ((presenterState != null) && (article != null))
        {
            CommentItem pendingRepost = this.pendingRepost;
            // A repost kept for a different article is dropped without opening input. A matching
            // one stays set after use.
            if ((pendingRepost == null) || (this.article.groupId != pendingRepost.groupId))
            {
                this.pendingRepost = null;
                return;
            }

            EventLogger.onEvent(this, "comment", "click_comment");
            EventLogger.onEvent(this, "comment", "repost_menu");
            if (presenter != null)
            {
                presenter.setRepost(true);
                presenter.showInput(pendingRepost.getRepostText(comments), pendingRepost.id, false);
                pageIndex = 0;
            }
        }
    }

    private class DetailViewHolder extends FooterViewHolder {

        public DetailViewHolder(View footerView) {
            super(footerView);
        }

        @Override
        protected void bindAll() {
            if (presenterState == null) {
                return;
            }
            // The state for currentGroupId is reloaded before its font size is applied, so the
            // size reflects the refreshed state.
            getArticleState(currentGroupId, presenterState);
            int fontSize = presenterState.fontConfig.fontSize;
            applyFontSize(fontSize);
        }

        @Override
        public void onDetached() {
            super.onDetached();
            hideEmptyView();

        }
    }
}
