package com.ss.android.article.base.feature.detail.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.base.ImageProvider;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.data.ItemData;
import com.ss.android.article.base.feature.app.db.CityManager;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.counter.FeedCounter;
import com.ss.android.article.base.feature.detail.model.ArticleExtra;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.article.base.feature.detail.presenter.CommentCache;
import com.ss.android.article.base.feature.detail.presenter.CommentRequest;
import com.ss.android.article.base.feature.detail.presenter.DetailCallback;
import com.ss.android.article.base.feature.detail.presenter.DetailLoader;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter2;
import com.ss.android.article.base.feature.share.ShareDispatcher;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.feature.video.VideoHostListener;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.article.base.ui.PictureDetailLayout;
import com.ss.android.article.base.utils.InfoLRUCache;
import com.ss.android.common.ui.view.FullscreenVideoFrame;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.SafeHandler;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WebViewUtils;
import com.ss.android.newmedia.WebUrlUtils;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.BrowserCallback;
import com.ss.android.newmedia.app.BrowserHost;
import com.ss.android.newmedia.app.WebHelper;
import com.ss.android.newmedia.data.WebResponse;
import com.ss.android.sdk.ContentItem;
import com.ss.android.sdk.ItemKey;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.dialog.InputDialogListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DetailActivity extends BaseActivity implements ImageProvider.ImageCallback,
        DetailCallback, DetailPresenter.DetailPresenterListener, DetailLoader.DetailLoadListener,
        CommentAdapter.CommentAdapterListener, VideoController.VideoListener, VideoHostListener,
        PictureDetailLayout.PictureCallback, SafeHandler.SafeHandlerListener, BrowserHost, BrowserCallback,
        ActionHost, InputDialogListener {
    protected long enterGroupId;

    protected Context appContext;
    protected WeakReference<Dialog> dialogRef;
    private ArrayList<CommentItem> articleItems;
    InfoLRUCache<Long, ArticleInfo> detailCache;
    protected long enterTimeMs;

    private DetailLoader detailLoader;
    DetailPresenter presenter;

    private boolean initialized;
    DetailPresenter2 presenterState;
    ArticleExtra articleExtra;
    Article article;

    String articleSource;
    boolean enterTimeConsumed;
    private String pendingUrl;
    boolean transcodeLogged;
    long trackStartTime;
    int articleType;
    int loadState;
    int pageState;
    boolean webLoaded;
    boolean hasCommentShown;
    boolean isFromCache;
    public ShareDispatcher shareController;
    private FeedCounter feedCounter;
    String originUrl;
    boolean nightMode;
    Resources resources;
    int currentAggrType;
    int groupFlags;
    long currentGroupId;
    long currentItemId;
    long adId;
    ItemKey trackedItem;
    long trackedAdId;
    ImageView actionIcon;
    View bottomBar;
    TextView titleView;
    WebHelper webHelper;
    int articleIndex;
    TextView infoView;
    int themeIndex;
    FrameLayout frameLayout;
    View customView;
    ArticleAppData appData;
    DiggAnimationView diggAnimationView;
    DetailScrollTracker scrollTracker;
    FullscreenVideoFrame fullscreenFrame;
    WebResponse lastResponse;
    final long groupId;
    final long itemId;

    private class DetailViewHolder extends FooterViewHolder {
        public DetailViewHolder(View view) {
            super(view);
        }

        @Override
        protected void bindAll() {
            // Rebinds only while a presenter state exists. It refreshes the comment state and
            // reapplies the stored font size.
            if (DetailActivity.this.presenterState != null) {
                DetailActivity.this.getArticleState(DetailActivity.this.currentGroupId, DetailActivity.this.presenterState);
                DetailActivity.this.setFontSize2(DetailActivity.this.presenterState.fontHolder.fontSize);
            }
        }

        @Override
        public void onDetached() {
            // Detaching the footer also hides the empty view.
            super.onDetached();
            DetailActivity.this.hideEmptyView();
        }
    }

    /**
     * Scroll statistics for one page. toString leaves out consumed.
     */
    private static class ScrollStats {
        public String url;
        public int screenCount;
        public float percentage;
        public int maxScrollHeight;
        public int consumed;

        private ScrollStats() {
            consumed = 0;
        }

        @Override
        public String toString() {
            return "url = " + url + ", screencount = " + screenCount + ", precentage = " + percentage + ", maxscrollheight = " + maxScrollHeight;
        }
    }

    class ItemHolder {
        int position;
        ItemData data;
    }

    @Override
    public void onArticleInfoLoaded(Article article2, ArticleInfo article3) {
        if (!isViewDestroyed() && article2 != null && article2 == article) {
            if (article3 == null) {
                long id = 0;
                if (article2 != null) {
                    id = article2.groupId;
                }
                if (Logger.debug()) {
                    ViewUtils.showToast(appContext, R.drawable.close_popup_textpage, "load info failed: " + id);
                }
                return;
            }
            boolean require_update = false;
            if (Logger.debug()) {
                Logger.d("DetailActivity", "onArticleInfoLoaded " + article3.groupId);
            }
            // The info is cached even when nothing differs from the local article.
            detailCache.put(article3.groupId, article3);
            if (article3.needRefresh) {
                feedCounter.reset();
            }
            originUrl = article3.sourceUrl;
            DetailPresenter2 binding = this.presenterState;
            if (binding != null && !StringUtils.isEmpty(originUrl)) {
                binding.relatedPresenter.setSourceUrl(originUrl);
            }
            // After this merge, article3 keeps only the values that differ from the local article.
            // Unchanged counts become -1, and unchanged strings become null. That reduced object
            // is what CityManager.update receives below.
            if (article3.diggCount >= 0 && article2.diggCount != article3.diggCount) {
                article2.diggCount = article3.diggCount;
                require_update = true;
            } else {
                article3.diggCount = -1;
            }
            if (article3.buryCount >= 0 && article2.buryCount != article3.buryCount) {
                article2.buryCount = article3.buryCount;
                require_update = true;
            } else {
                article3.buryCount = -1;
            }
            // The server vote applies only when the local article has no vote yet, so a local digg
            // or bury is never replaced. A server digg always clears the server bury flag, so digg
            // wins when both are set.
            if (article3.userDigg) {
                if (!article2.userDigg && !article2.userBury) {
                    article2.userDigg = true;
                    require_update = true;
                } else {
                    article3.userDigg = false;
                }
                article3.userBury = false;
            } else if (article3.userBury) {
                if (!article2.userDigg && !article2.userBury) {
                    article2.userBury = true;
                    require_update = true;
                } else {
                    article3.userBury = false;
                }
            }
            if (!StringUtils.isEmpty(article3.label) && !article3.label.equals(article2.label)) {
                article2.label = article3.label;
                require_update = true;
            } else {
                article3.label = null;
            }
            if (!StringUtils.isEmpty(article3.title) && !article3.title.equals(article2.title)) {
                article2.title = article3.title;
                require_update = true;
            } else {
                article3.title = null;
            }
            if (!StringUtils.isEmpty(article3.summary) && !article3.summary.equals(article2.summary)) {
                article2.summary = article3.summary;
                require_update = true;
            } else {
                article3.summary = null;
            }
            // Deletion zeroes the comment count but does not set require_update by itself. Deleted
            // articles are never written through CityManager anyway.
            if (article3.deleted) {
                article2.deleted = true;
                article2.commentCount = 0;
            }
            // The comment ban only moves from false to true; a later info without the ban never
            // lifts it.
            if (article3.commentBanned && !article2.commentBanned) {
                article2.commentBanned = true;
                require_update = true;
            }
            if (require_update && !article3.deleted) {
                CityManager.getInstance(this.appContext).update(article3);
            }
            if (article == article2) {
                showArticle(article2);
            }
            if (binding != null && article == article2) {
                if (article2.deleted) {
                    if (isOfflineMode()) {
                        loadArticleContent(article2, binding);
                    } else {
                        bindContent(binding, articleSource, null);
                    }
                } else if ((!StringUtils.isEmpty(article3.infoHtml) || !StringUtils.isEmpty(article3.infoUrl)) && binding.isActive) {
                    String url1 = normalizeUrl(binding.webView.getOriginalUrl());
                    boolean isLocalPage = url1 != null && url1.startsWith("file:///android_asset/article/");
                    boolean showBrowser = isLocalPage;
                    if (!isLocalPage && !binding.webView.canGoBack() && article2.hasArticleUrl() && url1 != null && url1.equals(article2.articleUrl)) {
                        showBrowser = true;
                    }
                    if (showBrowser) {
                        embedContextInfo(binding, article3, isLocalPage);
                    }
                }
                // A deleted article shows no related, gallery, ad, tag or link entries. The lists
                // are emptied before bindInfo runs, and the loading view goes to GONE (8).
                if (article2.deleted) {
                    article3.relatedItems.clear();
                    article3.galleryItems.clear();
                    article3.adItems.clear();
                    article3.tagItems.clear();
                    article3.linkItems.clear();
                    binding.infoBinder.setVisible(false);
                    binding.loadingView.setVisibility(8);
                    setArticleId(article2.groupId);
                }
                binding.infoBinder.bindInfo(article3);
                if (!article2.deleted && isOfflineMode()) {
                    loadArticleContent(article2, binding);
                }
            }
            // In light display mode, the picture layout also receives the info, once
            // ensureRenderer reports it is ready.
            if (isLightDisplayMode() && ensureRenderer(this.presenterState)) {
                this.presenterState.detailLayout.pictureLayout.setBindArticleInfo(article3);
            }
            if (binding != null) {
                this.presenterState.commentAdapter.bindArticle(article);
                if (binding.relatedPresenter != null && this.presenterState.relatedPresenter.hasRelatedGallery()) {
                    appendRelatedGallery(this.presenterState);
                }
            }
        }
    }

    void loadArticleInfo(Article article2, DetailPresenter2 binding) {
        if (article2 != null && !isLoadingDisabled()) {
            CommentCache cache = getArticleState(article2.groupId, binding);
            // comments older than ten minutes are reloaded
            boolean expired = System.currentTimeMillis() - cache.entries[0].updateTime > 600000;
            if (expired) {
                long start_time = 0;
                // The entry timestamp goes only to the first comment request for the article the
                // activity was opened with. enterTimeConsumed then blocks any reuse.
                if (article2.groupId > 0 && article2.groupId == enterGroupId && !enterTimeConsumed) {
                    start_time = enterTimeMs;
                    enterTimeConsumed = true;
                }
                CommentRequest request = new CommentRequest(cache.entries[0].getKey(), article2, 0, 0, 20, start_time);
                detailLoader.loadComments(request.getKey(), request);
                cache.loadingFlags[0] = true;
                startLoading(1, start_time);
                // The error view is shown only when the network is up and no comments are loaded
                // yet.
                if (binding != null && NetworkUtils.isNetworkAvailable(appContext) && binding.commentAdapter.getCount() == 0) {
                    binding.errorPresenter.show();
                }
            }
        }
    }

    @Override
    public void onArticleFetched(Article article2, ContentItem corpus, ArticleExtra extra) {
        if (!isViewDestroyed()) {
            String fallbackUrl = null;
            String webUrl = null;
            if (extra != null) {
                fallbackUrl = extra.fallbackUrl;
                // A cache hit shows the stored article source instead of the extra's fallback URL,
                // and the article is marked read.
                if (extra.fromCache) {
                    fallbackUrl = this.articleSource;
                    if (article2 != null) {
                        markArticleRead(article2);
                        setArticleId(article2.groupId);
                    }
                } else if (article2 == null && extra.article != null && extra.article.articleType == 1) {
                    webUrl = extra.article.articleUrl;
                }
                // The first article seen is adopted; an article that is already set is never
                // replaced here.
                if (article == null && extra.article != null) {
                    setArticle(extra.article);
                    this.groupFlags = article.groupFlags;
                    this.articleType = article.articleType;
                }
            }
            if (presenterState != null) {
                applyWebSettings(article, presenterState.webView);
            }
            refreshArticleState(article);
            cacheUrl(corpus.groupId, fallbackUrl);
            boolean isBlank = StringUtils.isEmpty(fallbackUrl) && StringUtils.isEmpty(webUrl);
            // Outside light display mode, an empty result is fetched again from the network.
            // Otherwise the result is bound as is.
            if (!isLightDisplayMode() && isBlank && NetworkUtils.isNetworkAvailable(appContext)) {
                detailLoader.loadDetail(corpus.getItemKey(), article2, corpus);
            } else if (!isLightDisplayMode() || (extra != null && extra.hasContent())) {
                onCommentPosted(extra);
            } else if (NetworkUtils.isNetworkAvailable(appContext)) {
                if (ensureRenderer(presenterState)) {
                    presenterState.detailLayout.pictureLayout.setRetryVisible(false);
                }
                detailLoader.loadDetail(corpus.getItemKey(), article2, corpus);
            } else {
                onCommentPosted(extra);
            }
        }
    }

    void onCommentPosted(ArticleExtra request) {
        String fallbackUrl = null;
        String content = null;
        if (request != null) {
            articleExtra = request;
            fallbackUrl = request.fallbackUrl;
            content = request.htmlContent;
            if (article == null && request.article != null) {
                setArticle(request.article);
            }
            if (article != null && request.fromCache) {
                markArticleRead(article);
                fallbackUrl = this.articleSource;
                setArticleId(article.groupId);
            }
        }
        if (article == null) {
            logEnterOnce();
            DetailPresenter2 binding = presenterState;
            if (binding != null) {
                binding.retryView.setVisibility(0);
                binding.progressView.setVisibility(8);
                showNoNetworkView();
            }
        } else {
            // For an ad, the pending URL replaces the article URL before anything reads it.
            if (this.adId > 0 && !StringUtils.isEmpty(this.pendingUrl)) {
                article.articleUrl = this.pendingUrl;
            }
            if (presenterState != null) {
                applyWebSettings(article, presenterState.webView);
            }
            refreshArticleState(article);
            this.groupFlags = article.groupFlags;
            this.articleType = article.articleType;
            logEnterOnce();
            if (this.shareController != null) {
                // Light display and wap modes use a different share mode from other pages.
                int share_mode = isLightDisplayMode() || isWapMode() ? 208 : 200;
                this.shareController.setShareMode(share_mode);
            }
            String url = null;
            boolean isVideo = false;
            Article mArticle = article;
            if (mArticle.hasArticleUrl() && !isOfflineMode()) {
                url = mArticle.articleUrl;
                isVideo = mArticle.isVideo();
            }
            boolean isDone = StringUtils.isEmpty(fallbackUrl) && StringUtils.isEmpty(url);
            if (this.isFromCache) {
                DetailPresenter2 bindingHolder = presenterState;
                // A cached result with neither a fallback URL nor an article URL leaves nothing to
                // show. The method then returns early, so initialized stays false and onReady is
                // not called.
                if (!isDone) {
                    if (bindingHolder != null) {
                        bindArticleActions(mArticle);
                        loadArticleInfo(mArticle, bindingHolder);
                        showDetailPage();
                    }
                    showArticle(mArticle);
                    if (bindingHolder != null) {
                        bindingHolder.infoBinder.bindArticle(mArticle);
                    }
                } else if (bindingHolder != null) {
                    bindingHolder.retryView.setVisibility(0);
                    bindingHolder.progressView.setVisibility(8);
                    showNoNetworkView();
                    return;
                } else {
                    return;
                }
            }
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(appContext);
            DetailPresenter2 binding = presenterState;
            // The page is bound only outside light display mode. It also requires a cache result
            // or a progress view that is still visible (0 = VISIBLE), so a page already on screen
            // is not bound again.
            if (binding != null && !isLightDisplayMode() && (isFromCache || binding.progressView.getVisibility() == 0)) {
                boolean canSecondLoad = !mArticle.deleted && this.adId <= 0 && mArticle.isTranscodeDisabled();
                if (!StringUtils.isEmpty(url)) {
                    if (canSecondLoad && !transcodeLogged) {
                        transcodeLogged = true;
                        logDetailEvent("transcode_false");
                    }
                    ViewUtils.setViewVisibility(presenterState.webContainer, 0);
                    binding.statusLayout.setVisibility(8);
                    binding.progressView.setVisibility(8);
                    hasCommentShown = false;
                    pageState = 0;
                    // Non-ad pages go through detailLoader with loadState 2. Ad pages are loaded
                    // straight into the web view with loadState 0.
                    if (this.adId <= 0) {
                        String final_url = url;
                        if (isWapMode()) {
                            final_url = appendCategoryParams(url);
                        }
                        detailLoader.loadByKey(final_url, this.currentGroupId);
                        loadState = 2;
                    } else {
                        loadState = 0;
                        loadWebUrl(binding, url, isVideo);
                    }
                } else if (StringUtils.isEmpty(fallbackUrl)) {
                    binding.retryView.setVisibility(0);
                    binding.progressView.setVisibility(8);
                    showNoNetworkView();
                } else {
                    if (isOfflineMode()) {
                        loadArticleContent(mArticle, binding);
                    } else {
                        bindContent(binding, fallbackUrl, content);
                    }
                    long current_time = System.currentTimeMillis();
                    long refreshInterval = appData.getDetailCacheTtl();
                    if (request != null) {
                        // The server ttl on the request overrides the app-wide detail TTL only
                        // when it is positive.
                        if (request.cacheTtl > 0) {
                            refreshInterval = request.cacheTtl;
                        }
                        // cache lifetime in seconds, falling back to ten minutes
                        long maxAge;
                        if (refreshInterval > 0) {
                            maxAge = refreshInterval;
                            if (refreshInterval > 3600) {
                                maxAge = 600;
                            }
                        } else {
                            maxAge = 600;
                        }
                        long elapsed = current_time - request.fetchTime;
                        if (Logger.debug()) {
                            Logger.v("DetailActivity",
                                    "check refresh: " + current_time + " - " + request.fetchTime + " = " + elapsed + "  "
                                    + 1000L * maxAge);
                        }
                        // Refreshes only a fresh network result, never a cache hit, and only while
                        // online. elapsed is in milliseconds and maxAge in seconds. For example,
                        // cacheTtl 1800 refreshes once elapsed passes 1,800,000 ms. A ttl of 7200
                        // is above 3600, so it is cut back to 600 s.
                        if (!request.fromCache && elapsed > maxAge * 1000L && networkAvailable) {
                            String cacheTag = request.cacheTag;
                            if (Logger.debug()) {
                                Logger.d("DetailActivity", "try refresh detail: " + mArticle.groupId + " " + cacheTag);
                            }
                            String key = mArticle.getItemKey();
                            detailLoader.refreshDetail(key, mArticle, cacheTag);
                        }
                    }
                }

                updateScrollOver(binding, mArticle);
                updateFooter();
                if (binding.trackingEnabled) {
                    this.trackStartTime = System.currentTimeMillis();
                    this.trackedItem = new ItemKey(mArticle.groupId, mArticle.itemId, mArticle.aggrType);
                    this.trackedAdId = this.adId;
                }
            }
            if (this.isFromCache && !isDone) {
                updateDetailState();
            }
            // The comment list and detail layout are set up on the first pass only. initialized is
            // set afterwards whether or not this block ran.
            if (!this.initialized && isRefreshEnabled() && presenterState != null) {
                if (isLightDisplayMode()) {
                    ensureRenderer(presenterState);
                } else if (isWapMode()) {
                    isInfoViewReady(presenterState);
                }
                initCommentList();
                presenterState.detailLayout.show();
            }
            this.initialized = true;
            onReady();
            if (isLightDisplayMode() && ensureRenderer(presenterState)) {
                ViewUtils.setViewVisibility(presenterState.webContainer, 0);
                presenterState.detailLayout.pictureLayout.setCallback(this);
                presenterState.detailLayout.pictureLayout.setProgressVisible(false);
                // Without content in light display mode, only the retry control is shown, and the
                // method stops here.
                if (request == null || !request.hasContent()) {
                    presenterState.detailLayout.pictureLayout.setRetryVisible(true);
                    return;
                }
                // relatedArticles is replaced wholesale by the request's list rather than merged.
                if (article.relatedArticles == null) {
                    article.relatedArticles = new ArrayList<>();
                }
                article.relatedArticles.clear();
                article.relatedArticles.addAll(request.relatedArticles);
                ViewUtils.setViewVisibility(presenterState.detailLayout.pictureLayout, 0);
                // articleExtra was set from request at the top of this method, and request is
                // non-null here.
                presenterState.detailLayout.pictureLayout.setOriginal(articleExtra.originalData);
                presenterState.detailLayout.pictureLayout.bindArticle(article, nightMode);
                presenterState.detailLayout.pictureLayout.setRetryVisible(false);
                presenterState.detailLayout.pictureLayout.setPgcUserAvatar(articleExtra.pgcAvatar);
                return;
            }
        }
    }

    @Override
    public void addRelatedItem(CommentItem item, boolean append) {
        articleItems.add(item);
    }

    /**
     * When an article is given, its ids replace groupId2, and its aggrType is used as the tracked
     * version.
     */
    void loadWebContent(DetailPresenter2 binding, Article article, long groupId2, long adId2, boolean reload) {
        if (binding != null) {
            long itemId3 = 0;
            int itemVersion = 0;
            String url = null;
            boolean result = false;
            String htmlContent = null;
            boolean useWap = false;
            if (article != null) {
                groupId2 = article.groupId;
                itemId3 = article.itemId;
                itemVersion = article.aggrType;
                // A deleted article shows the stored article source instead of any URL. URLs are
                // also ignored in offline mode.
                if (article.deleted) {
                    htmlContent = this.articleSource;
                } else if (article.hasArticleUrl() && !isOfflineMode()) {
                    url = article.articleUrl;
                    result = article.isVideo();
                    useWap = article.isTranscodeDisabled() && adId2 <= 0;
                }
            }
            binding.webView.setBackgroundColor(resources.getColor(!isWapMode() ? ThemeResolver.resolveTheme(this.themeIndex, this.nightMode) : R.color.black));
            // Light display mode always loads through detailLoader. With no article, a placeholder
            // built from the current ids stands in for the load target.
            if (isLightDisplayMode()) {
                Article a2 = article;
                String key;
                if (a2 == null) {
                    key = Article.makeItemKey(this.currentGroupId, this.currentItemId);
                    a2 = new Article(this.currentGroupId, this.currentItemId, this.currentAggrType);
                } else {
                    key = a2.getItemKey();
                }
                detailLoader.loadArticle(key, article, a2);
            } else if (!StringUtils.isEmpty(url)) {
                if (useWap && !transcodeLogged) {
                    transcodeLogged = true;
                    logDetailEvent("transcode_false");
                }
                // A reload or an ad page is loaded directly in the web view. Other pages are
                // loaded through detailLoader by URL.
                if (reload || adId2 > 0) {
                    boolean validUrl = false;
                    // When the web view already shows this URL, it goes to about:blank first, so
                    // the page is loaded again instead of staying put.
                    if (url.equals(binding.webView.getUrl())) {
                        WebViewUtils.loadUrl(binding.webView, "about:blank");
                    }
                    WebResponse response = lastResponse;
                    String pageUrl = url;
                    // The last response's URL replaces the page URL only for a 200 with non-empty
                    // content. WebUrlUtils must also accept it for this URL.
                    if (response != null && response.statusCode == 200 && !StringUtils.isEmpty(response.content)) {
                        validUrl = WebUrlUtils.isValidUrl(response.url, url);
                    }
                    if (validUrl) {
                        pageUrl = response.url;
                    }
                    // Scroll tracking follows non-ad pages only.
                    if (scrollTracker != null && adId2 <= 0) {
                        scrollTracker.track(pageUrl);
                    }
                    String htmlContent2 = loadWebUrl(binding, pageUrl, result);
                    // On reload, the value returned by loadWebUrl is stored under the
                    // clear-history tag of the web view.
                    if (reload) {
                        binding.webView.setTag(R.id.webview_clear_history_key, htmlContent2);
                    }
                } else {
                    binding.webContainer.setVisibility(0);
                    binding.statusLayout.setVisibility(8);
                    binding.progressView.setVisibility(8);
                    showDetailPage();
                    String pageUrl1 = url;
                    if (isWapMode()) {
                        pageUrl1 = appendCategoryParams(url);
                    }
                    detailLoader.loadByKey(pageUrl1, groupId2);
                    hasCommentShown = false;
                    pageState = 0;
                    loadState = 2;
                }
            } else if (StringUtils.isEmpty(htmlContent)) {
                binding.webContainer.setVisibility(8);
                binding.statusLayout.setVisibility(0);
                binding.retryView.setVisibility(8);
                binding.progressView.setVisibility(0);
                binding.progressView.startLoading();
                showLoadingState();
                String key2;
                Article a3;
                if (article == null) {
                    key2 = Article.makeItemKey(this.currentGroupId, this.currentItemId);
                    a3 = new Article(this.currentGroupId, this.currentItemId, this.currentAggrType);
                } else {
                    key2 = article.getItemKey();
                    a3 = article;
                }
                detailLoader.loadArticle(key2, article, a3);
            } else if (isOfflineMode()) {
                loadArticleContent(article, binding);
            } else {
                bindContent(binding, htmlContent, null);
            }
            if (binding.trackingEnabled) {
                long current_time = System.currentTimeMillis();
                // A view is logged only when the article was read within the last 60 seconds
                // (60000 ms).
                if (article != null && current_time - article.lastReadTime < 60000) {
                    logArticleView(article);
                }
                // The tracking start is set only when none is running, so the first start time and
                // item are kept.
                if (this.trackStartTime <= 0) {
                    this.trackStartTime = current_time;
                    this.trackedItem = new ItemKey(groupId2, itemId3, itemVersion);
                    this.trackedAdId = adId2;
                }
            }
            binding.infoBinder.bindArticle(article);
            bindArticleActions(article);
            loadArticleInfo(article, binding);
        }
    }

}
