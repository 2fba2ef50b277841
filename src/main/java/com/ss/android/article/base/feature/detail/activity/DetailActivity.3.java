package com.ss.android.article.base.feature.detail.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.article.base.ImageProvider;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.data.ItemInfo;
import com.ss.android.article.base.feature.app.share.ShareInterceptor;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.model.ArticleExtra;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.article.base.feature.detail.presenter.CommentCache;
import com.ss.android.article.base.feature.detail.presenter.CommentList;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadTask;
import com.ss.android.article.base.feature.detail.presenter.CommentLoader;
import com.ss.android.article.base.feature.detail.presenter.CommentRequest;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter2;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenterCallback;
import com.ss.android.article.base.feature.detail.presenter.VideoPresenter;
import com.ss.android.article.base.feature.share.ShareDispatcher;
import com.ss.android.article.base.feature.share.WeixinShareHelper;
import com.ss.android.article.base.feature.update.item.CommentUpdateManager;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.feature.video.VideoHostListener;
import com.ss.android.article.base.feature.video.VideoPlayer;
import com.ss.android.article.base.ui.DetailExtraView;
import com.ss.android.article.base.ui.PictureDetailLayout;
import com.ss.android.article.base.utils.InfoLRUCache;
import com.ss.android.common.dialog.AlertDialogs;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.FullscreenVideoFrame;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewLayerHelper;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.dialog.LoginDialogFactory;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.ImageLoader;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.app.DetailEventListener;
import com.ss.android.newmedia.app.DetailStateListener;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.sdk.CommentInputDialog;
import com.ss.android.sdk.ItemKey;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.model.CommentItem;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements ImageProvider.ImageCallback,
        DetailPresenterCallback, DetailPresenter.DetailPresenterListener,
        CommentLoader.DetailLoadListener, CommentAdapter.CommentAdapterListener,
        VideoPlayer.PlayerListener, VideoHostListener, PictureDetailLayout.PictureCallback,
        MessageHandler.SafeHandlerListener, DetailEventListener, DetailStateListener, ActionHost,
        CommentInputDialog.InputDialogListener {

    View headerView_VIEW;
    View contentContainer_VIEW;
    View headerView2_VIEW;
    ProgressBar progressBar_VIEW;
    View emptyView_VIEW;
    TextView searchTitle_VIEW;
    FrameLayout frameLayout; //layout for video
    DetailExtraView extraView;
    PopupHelper abTestHelper;
    DiggActionManager actionHelper;
    final long preloadTimeout;
    protected VideoController videoController;
    final VideoPresenter.VideoListener videoListener;
    protected Context appContext;
    protected LayoutInflater mInflater;
    CoverImageLoader firstShareHelper;
    InfoLRUCache<Long, ArticleInfo> detailCache; // LRU cache for article info
    InfoLRUCache<Long, CommentCache> commentDataCache;
    boolean enterLogged;
    protected boolean commentPending;
    protected String enterFrom; // from where
    protected long startTime;
    protected long enterTimeMs;
    boolean hasShownFirst;
    boolean isLoadingMore;
    FullscreenVideoFrame fullscreenFrame; // full screen frame for video
    View customView;
    protected ImageLoader appConfig;
    final long coverTimeout;
    private AvatarLoader accountHelper;
    private NetworkMonitor listDataHelper;
    boolean isFirstLoad;
    boolean isDetailDataLoaded;
    private WeixinShareHelper shareManager;
    private CommentLoader commentPresenter;
    String articleSource;
    String authorName;
    ShareInterceptor shareInterceptor;
    boolean hasShownWifiTip;
    boolean isWebLoaded2;
    DetailPresenter2 presenterState;
    private boolean mIsFirstVisible;
    private boolean fromNotification;
    boolean backPressed;
    boolean closeButtonClicked;
    boolean closeIconClicked;
    boolean backGestureUsed;
    private final MessageHandler uiHandler;
    DetailPresenter detailPresenter;
    public ShareDispatcher shareController;
    private int enterType;
    private boolean needsTopScroll;
    boolean mIsWebLoaded;
    long lastRefreshTime;
    ItemKey pendingArticleRef;
    long adId;
    boolean fromRecommend;
    long articleGroupId;
    long groupId2;
    long itemId2;
    int aggrType;
    int articleLayout;
    int articleType;
    long enterFromTime;
    ArticleExtra detailAdapter;
    Article article;
    int popPage;
    String categoryId;
    ArticleAppData appData;

    private static class ScrollStats {
        public String url;
        public int screenCount;
        public int maxScrollHeight;
        public float percentage;
        public int consumed = 0;

        @Override
        public String toString() {
            // The consumed field is not part of the text.
            return "url = " + url + ", screencount = " + screenCount +
                ", precentage = " + percentage + ", maxscrollheight = " + maxScrollHeight;
        }
    }

    class ArticleSlot {
        int index;
        ItemInfo commentItem;
    }

    private class DetailViewHolder extends FooterViewHolder {

        public DetailViewHolder(View view) {
            super(view);
        }

        @Override
        protected void bindAll() {
            // Loads comments for whichever tab is currently selected.
            if (presenterState != null) {
                getArticleState(groupId2, presenterState);
                loadMoreComments(presenterState.commentCache.currentTab);
            }
        }

        @Override
        public void onDetached() {
            super.onDetached();
            // The empty view is hidden whenever the footer is detached.
            hideEmptyView();
        }
    }

    /**
     * 显示3/4G播放提醒dialog
     */
    private void showMobileDataAlert(Context context, String playTag) {
        if (isOfflineMode()) {
            uiHandler.obtainMessage(16, 4, 0).sendToTarget();
        }

        AlertDialogs.AlertDialogBuilder builder = LoginDialogFactory.createBuilder(context);
        long itemID = getItemId();
        long groupID = getCurrentItem() == null ? 0 : getCurrentItem().groupId;

        builder.setMessage(R.string.video_mobile_play_dlg_content);
        builder.setPositiveButton(R.string.video_mobile_play,
                new MobilePlayClickListener(this, playTag, itemID, groupID, context));
        builder.setNegativeButton(R.string.video_mobile_stop,
                new MobileStopClickListener(this, itemID, groupID, context));
        EventLogger.onEvent(context, "video", "net_alert_show", groupID, itemID);
        // Not cancelable, so the user must choose play or stop; the event is logged with group 0
        // when there is no current item.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Maps the given mode to a layer type and applies it to the web view.
     */
    private void applyWebViewLayerType(WebView view, int mode) {
        // Mode 1 gives layer type 1, mode 2 gives 3, mode 3 gives 4, and any other mode gives 2.
        int layerType = 1;
        if (view == null) {
            return;
        }
        if (mode != 1) {
            layerType = 2;
        }
        if (mode == 2) {
            layerType = 3;
        }
        if (mode == 3) {
            layerType = 4;
        }
        ViewLayerHelper.setLayerType(view, layerType);
    }

    /**
     * Hides the web page views and binds the article to the video content.
     */
    private void bindVideoContent(Article item, DetailPresenter2 state) {
        if (item == null || !isOfflineMode() || state == null || state.videoPresenter == null) {
            return;
        }
        ViewUtils.setViewVisibility(headerView_VIEW, View.INVISIBLE);
        ViewUtils.setViewVisibility(contentContainer_VIEW, View.INVISIBLE);
        ViewUtils.setViewVisibility(progressBar_VIEW, View.GONE);
        ViewUtils.setViewVisibility(headerView2_VIEW, View.GONE);
        ViewUtils.setViewVisibility(state.errorView, View.GONE);
        ViewUtils.setViewVisibility(state.loadingFlash, View.GONE);
        ViewUtils.setViewVisibility(state.webView, View.GONE);
        ViewUtils.setViewVisibility(state.toolbar, View.GONE);
        if (hasHeaderBar(state)) {
            state.headerBar.setVisible(false, false);
        }

        boolean scrollViewVisible = state.scrollView != null
                && state.scrollView.getVisibility() == View.VISIBLE;
        if (!scrollViewVisible) {
            ViewUtils.setViewVisibility(state.scrollView, View.VISIBLE);
        }
        // If the scroll view was already visible it can scroll now; otherwise the scroll is posted
        // so it runs after the visibility change above has been handled.
        if (needsTopScroll && state.commentListView != null) {
            needsTopScroll = false;
            if (scrollViewVisible) {
                scrollCommentsToTop();
            } else {
                uiHandler.post(new ScrollToTopRunnable(this));
            }
        }

        boolean hasContent = item.hasContent;
        Article boundArticle = item;
        // A deleted article is bound as null and treated as having no content, so bindWebPage gets
        // 4 instead of 1.
        if (item.isDeleted) {
            hasContent = false;
            boundArticle = null;
        }
        ArticleInfo info = null;
        if (state.articleHolder != null) {
            info = state.articleHolder.articleInfo;
        }
        state.videoPresenter.bindData(boundArticle, info, detailAdapter, videoListener);
        state.videoPresenter.setExtraEnabled(detailAdapter != null && detailAdapter.extraEnabled);
        // bindWebPage and refreshVideoState run only while videoContentBound is still false for
        // this state.
        if (!state.videoContentBound) {
            state.videoContentBound = true;
            bindWebPage(hasContent ? 1 : 4, state);
            refreshVideoState(state);
        }
    }

    /**
     * Switches the comment list to the given sort tab.
     */
    private void switchCommentTab(int tab) {
        // The tab is stored before the null-article check, so the choice survives an error
        // display.
        presenterState.commentCache.currentTab = tab;
        if (article == null) {
            presenterState.loadingState.showError();
            return;
        }
        String category = isSlideDetail() ? "slide_detail" : "detail";
        String label = tab == 0 ? "smart_order_comment" : "time_order_comment";
        EventLogger.onEvent(this, category, label);

        CommentCache cache = getArticleState(groupId2, presenterState);
        CommentList commentList = cache.lists[tab];
        bindCommentList(presenterState, cache);
        if (commentList != null && detailPresenter != null) {
            detailPresenter.setDisplayMode(commentList.displayMode == 1);
        }
        // Only an unloaded, empty tab triggers a request; a tab with data is just rebound.
        if (!cache.loaded[tab] && !commentList.hasData()) {
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                // Fetches the first page of 20, then prefetches the other tab: tab 1 prefetches 0,
                // any other tab prefetches 1.
                CommentRequest request = new CommentRequest(cache.lists[tab].getCursor(), article,
                        tab, 0, 20, 0L);
                commentPresenter.load(request.getUrl(), request);
                presenterState.loadingState.showLoading();
                startLoading(tab == 1 ? 0 : 1, 0L);
                return;
            }
            showEmptyView();
        }
    }

    private void applyPresenterState2(DetailPresenter2 state) {
        if (state == null || state.scrollView == null) {
            return;
        }
        // requestLayout makes the new layout type take effect.
        state.scrollView.setLayoutType(2);
        state.scrollView.setDisallowIntercept(true);
        state.scrollView.requestLayout();
    }

    private void handleDiggEvent(CommentItem item) {
        if (item == null) {
            return;
        }
        DetailPresenter2 state = presenterState;
        if (state == null || state.commentCache == null) {
            return;
        }
        // The adapter and list are refreshed only when a comment was actually removed from list 1;
        // the update manager is notified either way, with group 0 when there is no current
        // article.
        if (state.commentCache.removeCommentItem(1, item.commentId)) {
            state.commentAdapter.setItems(state.commentCache.lists[state.commentCache.currentTab].items);
            state.commentAdapter.notifyDataSetChanged();
            bindCommentList(presenterState, presenterState.commentCache);
        }

        Article article = getCurrentItem();
        CommentUpdateManager.getInstance(this).onCommentDeleted(article != null ? article.groupId : 0,
                item.commentId);
    }

    /**
     * 显示评论提示
     * @param tipDurgId
     */
    private void setFontSize2(int tipDurgId) {
    		int resId = 0;
    		// 0 selects the feed hint and 1 the detail hint; any other value shows no dialog.
    		switch (tipDurgId) {
    		case 0:
    		    resId = R.string.hint_interactive_feed_comment;
    		    break;
    		case 1:
    		    resId = R.string.hint_interactive_detail_comment;
    		    break;
    		}
    		if (resId == 0) {
    		    return;
    		}

            AlertDialogs.AlertDialogBuilder builder = LoginDialogFactory.createBuilder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(resId);
            builder.setNegativeButton(R.string.disable, new DisableCommentHintListener(this));
            builder.setPositiveButton(R.string.enable, new EnableCommentHintListener(this));
            // Can be dismissed without choosing either button.
            builder.setCancelable(true);
            builder.show();
    }

    /**
     * album video player frame
     */
    private void initVideoContent(DetailPresenter2 state) {
        // Runs once per state: an existing video presenter stops it.
        if (state == null || state.commentListView == null 
                || mInflater == null || state.videoPresenter != null) {
            return;
        }

        View videoLayout = mInflater.inflate(R.layout.detail_video_content_layout, state.commentListView, false);
        state.videoPresenter = new VideoPresenter(this,
                videoLayout,
                firstShareHelper,
                accountHelper,
                actionHelper,
                extraView);

        // Added as a non-selectable header with no data object.
        state.commentListView.addHeaderView(videoLayout, null, false);
        addVideoCover(state);
    }

    /**
     * 分享当前文章
     */
    private void setLoadingVisible(boolean isSnapShoot) {

        Article currentArticle = getCurrentItem();
            
        if (shareController == null || currentArticle == null) {
            return;
        }

        // The plain path passes no article info; the full path below reads it from the article
        // holder when present.
        if (!isSnapShoot) {
            shareController.setCategory(categoryId);
            shareController.shareArticle(currentArticle, articleGroupId, true);
            return;
        }

        ArticleInfo info = null;
        DetailPresenter2 state = presenterState;
        if (state != null && state.articleHolder != null) {
            info = state.articleHolder.articleInfo;
        }

        // Modes 1 and 2 share with the category; otherwise video articles pass false as the last
        // argument.
        switch (getShareMode()) {
        case 1:
        case 2:
            shareController.setCategory(categoryId);
            shareController.shareArticleWithCategory(currentArticle, info, articleGroupId);
            break;
        default:
            if (!currentArticle.isNativeVideo() && !currentArticle.isWebVideo()) {
                shareController.shareArticle(currentArticle, info, articleGroupId);
            } else {
                shareController.shareArticle(currentArticle, info, articleGroupId, false);
            }

            break;
        }
    }

    /**
     * Shares the current article to Weixin (type 0) or Weixin moments.
     */
    private void shareToWeixin(int type) {
        Article currentArticle = getCurrentItem();
        if (currentArticle == null) {
            return;
        }
        // The interceptor may consume the share; type 0 maps to "weixin", every other value to
        // "weixin_moments".
        if (shareInterceptor != null) {
            String platform = type == 0 ? "weixin" : "weixin_moments";
            if (shareInterceptor.interceptShare(platform)) {
                return;
            }
        }

        JSONObject extra = getExtraLogParams();
        // Without caller log params, a fresh object carries only the category as "source", and
        // only when it is non-empty.
        if (extra == null) {
            extra = new JSONObject();
            if (!StringUtils.isEmpty(categoryId)) {
                try {
                    extra.put("source", categoryId);
                } catch (Exception e) {
                }
            }
        }
        // JSON errors are ignored so logging never stops the share.
        try {
            extra.put("item_id", currentArticle.itemId);
            extra.put("aggr_type", currentArticle.aggrType);
        } catch (Exception e) {
        }

        String label = type == 0 ? "share_weixin" : "share_weixin_moments";
        EventLogger.onEvent(this, "detail_mid_share", label, currentArticle.groupId, articleGroupId, extra);
        if (shareManager == null) {
            shareManager = WeixinShareHelper.create(this);
        }
        // The helper is reused, so it is reset before each share to drop earlier settings.
        shareManager.reset();
        shareManager.setGroupId(articleGroupId);
        shareManager.setShareSource(199);
        shareManager.setExtra(extra);
        shareManager.setActionHelper(actionHelper);
        shareManager.share(currentArticle, type);
    }

    private void setArticle(Article item) {
        article = item;
        // Only articles with a positive group id are pushed to the app data.
        if (article != null && article.groupId > 0L) {
            appData.updateArticle(article);
        }
    }

    /**
     * Attaches the video cover layout to the video frame
     * @param state
     */
    private void addVideoCover(DetailPresenter2 state) {

        // The cover is attached only once per video presenter.
        if (state.videoPresenter.coverView != null) {
            return;
        }
        
        if (mInflater == null || frameLayout == null) {
            return;
        }

        // The cover goes into the video frame, not the list, filling its width and wrapping its
        // height.
        View coverLayout = mInflater.inflate(R.layout.detail_video_cover_layout,
                frameLayout, false);
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.addView(coverLayout, coverParams);
        state.videoPresenter.setCoverView(coverLayout);
    } 

    /**
     * Updates the digg count and state of the current article.
     */
    private void updateDigg(boolean digg) {
        DetailPresenter2 state = presenterState;
        if (state == null) {
            return;
        }
        ArticleInfo info = state.articleHolder.articleInfo;
        Article item = state.articleHolder.article;
        if (item == null || info == null) {
            return;
        }
        // Counts are changed on both the info and the article so the two stay equal; undigg clamps
        // at zero, e.g. 0 becomes -1, then 0.
        if (digg) {
            info.diggCount++;
            item.diggCount++;
            showToast(ThemeResolver.getThemedResId(R.drawable.doneicon_popup_textpage, appData.isNightMode()),
                    R.string.article_detail_like_toast);
        } else {
            info.diggCount--;
            item.diggCount--;
            if (info.diggCount < 0) {
                info.diggCount = 0;
            }
            if (item.diggCount < 0) {
                item.diggCount = 0;
            }
        }
        item.userDigg = digg;
        info.userDigg = digg;
        syncDiggState(item, articleGroupId, digg);
        state.articleHolder.refresh(true);
    }

    /**
     * 返回文章的来源
     */
    private String getArticleSource(Article article) {
        if (article == null) {
            return "";
        }
        // Prefers displayUrl, then url, then articleUrl as is; a null article gives an empty
        // string.
        if (!TextUtils.isEmpty(article.displayUrl)) {
            return article.displayUrl;
        }
        if (!TextUtils.isEmpty(article.url)) {
            return article.url;
        }
        return article.articleUrl;
    }

    /**
     * 加载更多评论
     * @param tab
     */
    private void loadMoreComments(int tab) {
        DetailPresenter2 state = presenterState;
        if (state == null) {
            return;
        }
        
        Article currentArticle = article;
        if (currentArticle == null) {
            state.loadingState.showError();
            return;
        }
        
        boolean isFirst = !state.commentRequested;
        state.commentRequested = true;
        CommentCache cache = getArticleState(currentArticle.groupId, state);
        CommentList commentList;
 
        // Returns while the current tab's request is still marked in flight. Ordering matters
        // below: first page when the list is empty, then group check, then first-bind, then
        // paging.
        if (cache.loaded[cache.currentTab]) {
            return;
        }
        commentList = cache.lists[tab];
        // An empty list loads the first page of 20 from offset 0, marks the current tab as loading
        // and prefetches the other tab (1 prefetches 0, anything else prefetches 1).
        if (!commentList.hasData()) {
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                CommentRequest request = new CommentRequest(cache.lists[tab].getCursor(), currentArticle,
                        tab, 0, 20, 0L);
                commentPresenter.load(request.getUrl(), request);
                cache.loaded[cache.currentTab] = true;
                state.loadingState.showLoading();
                //prefetch other tab
                startLoading(tab == 1 ? 0 : 1, 0L);
            } else {
                showEmptyView();
            }
            return;
        }
        if (currentArticle.groupId != cache.groupId) {
            state.loadingState.showError();
            return;
        }
        // On the first call with a bound adapter, cached comments are shown without a request;
        // "enter_comment" is logged once per state.
        if (isFirst && state.commentAdapter.isBound()) {
            bindCommentList(state, cache);
            if (!state.enterCommentLogged) {
                state.enterCommentLogged = true;
                logCommentEvent("enter_comment", currentArticle, articleGroupId);
            }
            return;
        }

        if (commentList.isExhausted()) {
            state.loadingState.showError();
            return;
        }

        // loaded[tab] is set before the task starts, so repeated calls while a page is pending
        // only show the loading state again.
        if (cache.loaded[tab]) {
            state.loadingState.showLoading();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            showEmptyView();
            return;
        }

        EventLogger.onEvent(this, "detail", "comment_loadmore");
        cache.loaded[tab] = true;
        state.loadingState.showLoading();
        // Paging continues from the list's own cursor and offset, 20 items per page.
        CommentRequest request = new CommentRequest(commentList.getCursor(), currentArticle,
                tab, commentList.offset, 20, 0L);
        
        new CommentLoadTask(appContext, uiHandler, request).start();
        if (!state.finishCommentLogged) {
            state.finishCommentLogged = true;
            logCommentEvent("finish_comment", currentArticle, articleGroupId);
        }
    }

    private void initRelatedAdapter(DetailPresenter2 state) {
        if (state == null) {
            return;
        }
        // The old adapter is paused and destroyed before being replaced, so only one adapter holds
        // the list view.
        if (state.commentAdapter != null) {
            state.commentAdapter.onPause();
            state.commentAdapter.onDestroy();
        }
        state.commentAdapter =
                new CommentAdapter(appContext, null, true, extraView, listDataHelper);
        state.commentAdapter.setArticle(getCurrentItem());
        state.commentAdapter.setListView(state.commentListView);
        state.commentAdapter.setListener(this);
        state.commentAdapter.itemId = getItemId();
        state.commentListView.setAdapter(state.commentAdapter);
        // The adapter also acts as recycler listener for rows leaving the list.
        state.commentListView.setRecyclerListener(state.commentAdapter);
    }
    
    /**
     * Requires presenterState to be non-null.
     */
    private void setContentVisible(boolean isVisible) {
        ViewUtils.setViewVisibility(headerView_VIEW, (isVisible) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(presenterState.webView, (isVisible) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(presenterState.errorView, (isVisible) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(presenterState.loadingFlash, (isVisible) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(headerView2_VIEW, (isVisible) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(contentContainer_VIEW, (isVisible) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(emptyView_VIEW, (isVisible) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(presenterState.toolbar, (isVisible) ? View.VISIBLE : View.GONE);
        // The video frame is hidden whichever way visibility is set.
        ViewUtils.setViewVisibility(frameLayout, View.GONE);
        ViewUtils.setViewVisibility(presenterState.bottomBar, (isVisible) ? View.VISIBLE : View.GONE);
    }
    
    private void resetForArticle(Article article) {
       
        if (article == null) {
            return;
        }
        if (!isOfflineMode()) {
            return;
        }
        setArticle(article);
 
        // Must run before groupId2 is overwritten, so enterFromTime keeps the previous group id.
        enterFromTime = groupId2;
        groupId2 = this.article.groupId;
        itemId2 = this.article.itemId;
        aggrType = this.article.aggrType;
        articleLayout = this.article.groupFlags;
        articleType = this.article.articleType;
        needsTopScroll = true;
          
        enterLogged = false;
        commentPending = false;

        startTime = 0;
        enterTimeMs = 0;

        hasShownFirst = false;
        isLoadingMore = false;

        mIsFirstVisible = false;

        fromNotification = false;
        backPressed = false;
        closeButtonClicked = false;
        closeIconClicked = false;
        backGestureUsed = false;
        isFirstLoad = false;
        isDetailDataLoaded = false;
        isWebLoaded2 = false;
        mIsWebLoaded = false;
     
        if (commentDataCache != null) {
            commentDataCache.clear();
        }
        if (detailCache != null) {
            detailCache.clear();
        }

        if (presenterState != null) {
            presenterState.resetState();
            if (presenterState.videoPresenter != null) {
                presenterState.videoPresenter.release();
            }
            if (presenterState.articleHolder != null) {
                presenterState.articleHolder.setArticleInfo(null);
            }
        }
        bindWebPage(4, presenterState);
        initRelatedAdapter(presenterState);
        // Cleared before openDetail, which therefore always receives 0 here.
        articleGroupId = 0;

        if (presenterState != null && presenterState.commentAdapter != null) {
            presenterState.commentAdapter.itemId = 0;
        }
        reportStayTime();
        lastRefreshTime = 0;
        pendingArticleRef = null;
        adId = 0;

        // enterType is consumed once: 1 gives "click_album", then it is reset to 0, so the next
        // switch reports "click_related" unless it is set again.
        if (enterType == 1) {
            enterFrom = "click_album";
        } else {
            enterFrom = "click_related";
        }

        openDetail(new ItemKey(groupId2, itemId2, aggrType), articleGroupId);
        enterType = 0;
        resetDetailPage();

    }

    /**
     * Passes the scroll position to the comment adapter while the scroll view is idle.
     */
    private void syncCommentScroll(DetailPresenter2 state) {
        // Forwards the offset only while the scroll view is idle.
        if (state == null || state.commentListView == null || state.commentAdapter == null
                || state.scrollView.isScrolling()) {
            return;
        }
        state.commentAdapter.onScrollChanged(state.scrollView.getScrollY());
    }
}
