package com.ss.android.article.base.feature.detail.activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.article.base.ImageProvider;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.db.CityManager;
import com.ss.android.article.base.feature.app.jsbridge.JsBridge;
import com.ss.android.article.base.feature.app.stat.ItemInfo;
import com.ss.android.article.base.feature.detail.model.ArticleDetail;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.presenter.CommentPresenter;
import com.ss.android.article.base.feature.detail.presenter.DetailActionHelper;
import com.ss.android.article.base.feature.detail.presenter.DetailLoader;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter2;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenterCallback;
import com.ss.android.article.base.feature.detail.presenter.DetailQueryHelper;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.update.item.CommentUpdateManager;
import com.ss.android.article.base.feature.video.VideoController2;
import com.ss.android.article.base.feature.video.VideoEventHelper;
import com.ss.android.article.base.feature.video.VideoHostListener;
import com.ss.android.article.base.ui.PictureDetailLayout;
import com.ss.android.article.base.ui.ScrollWebView;
import com.ss.android.article.base.ui.ThemedPanel;
import com.ss.android.article.base.utils.InfoLRUCache;
import com.ss.android.article.base.utils.JsonBuilder;
import com.ss.android.common.event.EventCenter;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.JsUtils;
import com.ss.android.common.util.LayerTypeUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.SafeHandler;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.NewMediaConstants;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.ItemActionListener;
import com.ss.android.newmedia.app.ItemStateListener;
import com.ss.android.newmedia.data.LinkResolver;
import com.ss.android.newmedia.data.PageResponse;
import com.ss.android.newmedia.ui.webview.ArticleUrlHelper;
import com.ss.android.night.NightModeHelper;
import com.ss.android.sdk.CommentHelper;
import com.ss.android.sdk.ItemIdInfo;
import com.ss.android.sdk.action.ItemActionHelper;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.sdk.app.ThemeColors;
import com.ss.android.sdk.model.CommentItem;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements ImageProvider.ImageListener,
        DetailPresenterCallback, DetailQueryHelper.Listener, DetailLoader.Listener,
        DetailActionHelper.Listener, VideoEventHelper.Listener, VideoHostListener,
        PictureDetailLayout.SwipeListener, SafeHandler.Callback, ItemActionListener, ItemStateListener,
        ActionHost, CommentHelper.Listener {

    private static class ScrollStats {
        public String url;
        public int screenCount;
        public float percentage;
        public int maxScrollHeight;
        public int consumed = 0;

        @Override
        public String toString() {
            return "url = " + this.url + ", screencount = " + this.screenCount + ", precentage = "
                    + this.percentage + ", maxscrollheight = " + this.maxScrollHeight;
        }
    }

    private class DetailViewHolder extends FooterViewHolder {

        public DetailViewHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void reset() {
            super.reset();
            hideEmptyView();
        }

        /**
         * Loads the next comment page for groupId2 and updates the footer with the current offset.
         * Does nothing before a presenter exists.
         */
        @Override
        protected void onLoadMore() {
            if (presenterState != null) {
                loadComments(groupId2, presenterState);
                updateCommentFooter(presenterState.commentState.offset);
            }
        }
    }

    class ArticleSlot {
        int index;
        ItemInfo commentItem;
    }

    final long groupId;
    final long itemId;
    final ItemActionHelper.Callback itemActionCallback;
    final CommentPresenter.Callback commentCallback;
    protected Context appContext;
    Resources resources;
    ArticleAppData appData;
    CityManager appSettings;

    TextView infoView;
    View headerView2;
    SwipeOverlayFrameLayout swipeLayout;
    View emptyView;
    FrameLayout frameLayout;
    View bottomBar;
    TextView titleView2;
    TextView titleBarBackText;

    int themeIndex;
    private final SafeHandler uiHandler;
    ProgressBar progressBar2;
    DetailPresenter2 presenterState;
    protected int loadState;
    protected boolean fromApn;
    protected String enterFrom;
    protected String categoryName;
    protected long startTime;
    protected int launchMode;
    WebChromeClient.CustomViewCallback customViewCallback;

    protected VideoController2 videoController;

    InfoLRUCache<Long, ArticleInfo> infoCache;
    boolean firstLoad;
    int playPosition;
    private CommentItem pendingRepost;
    private DetailLoader detailLoader;
    JsBridge jsBridge;
    boolean reloadPending;
    boolean resumePending;
    PageResponse lastResponse;
    boolean backPressed;
    boolean closeButtonClicked;
    boolean closeIconClicked;
    boolean backGestureUsed;
    DetailQueryHelper queryHelper;
    int[] locationRange;
    private ThemedPanel actionPanel;
    private ThemedPanel fontPanel;
    private final Map<String, ArticleSlot> adRequests;
    private ItemInfo activeStat;
    long stayStartTime;
    ItemIdInfo stayItem;
    long adId;
    boolean openedFromOutside;
    boolean pageFinished;
    long webAdId;
    long groupId2;
    long itemId2;
    int aggrType;
    int detailMode;
    ArticleDetail articleDetail;
    Article article;

    @Override
    public boolean isFirstLoad() {
        return this.firstLoad;
    }

    void exitPage() {
        boolean finished = false;
        // In offline mode the back key first leaves video fullscreen. Otherwise the page is
        // rebound as mode 4, or as mode 5 with offline play when video caching is on and the video
        // can play offline.
        if (videoController != null && isOfflineMode()) {
            if (videoController.isFullScreen() && videoController.handleBackPress(this)) {
                return;
            } else if (!appData.isVideoCacheEnabled()) {
                bindWebPage(4, presenterState);
            } else if (!videoController.canPlayOffline()) {
                bindWebPage(4, presenterState);
            } else {
                videoController.setOfflinePlay(true);
                bindWebPage(5, presenterState);
            }
        } else {
            // Outside offline mode the video controller may consume back, e.g. to leave
            // fullscreen, and the page then stays open.
            if (videoController != null && videoController.handleBackPress(this)) {
                return;
            }
            if (isNightMode() && jsBridge != null) {
                jsBridge.sendEvent("close", null);
            }
        }

        onPageExit();
        // Priority is back gesture, then close icon, then close button or back click, then the
        // hardware key.
        String exitType = null;
        if (this.backGestureUsed) {
            exitType = "back_gesture";
        } else if (this.closeIconClicked) {
            exitType = "close_button";
        } else if (this.closeButtonClicked || this.backPressed) {
            exitType = "page_close_button";
        } else {
            exitType = "page_close_key";
        }

        if (isLightDisplayMode() || isNightMode()) {
            logSlideDetailEvent(exitType);
        } else {
            logDetailEvent(exitType);
        }

        // Only these two flags are reset; the gesture and close-icon flags keep their values.
        this.backPressed = false;
        this.closeButtonClicked = false;

        // Pages opened from inside the app return RESULT_OK to the caller and finish.
        if (!this.openedFromOutside) {
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        }

        boolean maybeQuick = this.launchMode == ActivityInfo.LAUNCH_MULTIPLE;

        // When this page is the task root and not LAUNCH_MULTIPLE, the app's launch intent is
        // started, so leaving does not end the task. If no launch intent is found, this falls
        // through to the normal finish.
        Intent intent = (isTaskRoot() && !maybeQuick) ? IntentUtils.getLaunchIntent(this, getPackageName()) : null;
        if (intent != null) {
            finish();
            if(appData != null){
                // The quick-launch time is stored before the relaunch; the started screen also
                // gets the quick_launch extra.
                appData.setLastQuickLaunchTime(System.currentTimeMillis());
            }
            intent.putExtra("quick_launch",true);
            startActivity(intent);
            return;
        }

        // go back to the task this page was opened from
        if (maybeQuick && loadState > 0 && !StringUtils.isEmpty(categoryName)) {
            // Here loadState is compared with a task id and categoryName is parsed as an intent
            // URI. The entry at index 1 of the recent tasks is the one before the current task,
            // and it must exist and match.
            try {

                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(2,
                        ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                ActivityManager.RecentTaskInfo task = null;
                if (tasks != null && tasks.size() > 1) {
                    task = tasks.get(1);
                }
                if (task != null && task.id == loadState) {
                    Intent backIntent = Intent.parseUri(categoryName, Intent.URI_INTENT_SCHEME);
                    // The selector and the URI read/write grant flags are removed before use, and
                    // only an exported activity that resolves is started. Otherwise the page just
                    // finishes.
                    backIntent.setSelector(null);
                    backIntent.setFlags(backIntent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    ActivityInfo targetInfo = backIntent.resolveActivityInfo(getPackageManager(), 0);
                    if (targetInfo != null && targetInfo.exported) {
                        finish();
                        startActivity(backIntent);
                        finished = true;
                    }
                }
            } catch (Exception e) {
                // ignore anything here
            }
        }

        // Reached when no back intent was started, including when parsing or resolving threw.
        if (!finished) {
            finish();
        }

    }

    @Override
    public void onPendingRepost(CommentItem comment) {
        if (!isActive() || comment == null) {
            return;
        }
        this.pendingRepost = comment;
        showCommentDialog();
    }

    @Override
    public void checkCommentUpdate(CommentItem comment) {
        // A dialog callback is registered only when the comment has a pending update.
        if (comment != null) {
            CommentUpdateManager manager = CommentUpdateManager.getInstance(this);
            if (manager.hasPendingUpdate(comment.id)) {
                manager.requestUpdate(this, new CommentDialogCallback(this, comment));
            }
        }
    }

    public void resumeVideo() {
        if (hasRenderer(presenterState) && !presenterState.videoHelper.isPlaying) {
            presenterState.videoHelper.resume();
        }
    }

    void playVideo() {
        if (!hasRenderer(presenterState)) {
            return;
        }
        presenterState.videoHelper.play(getVideoContext(), groupId2);
    }

    @Override
    public void disableSwipe() {
        if (swipeLayout != null) {
            swipeLayout.setSwipeEnabled(false);
        }
    }

    @Override
    public int getPlayPosition() {
        return playPosition;
    }

    void updateReadProgress(int absolutePosition) {
        prepareStatItem("");
        ItemInfo item = activeStat;
        if (item != null) {
            // Despite its name this holds the available height, so the division gives whole
            // screens scrolled: 2500 / 1000 records 2. A height of 0 records nothing.
            int percent = getAvailableHeight();
            if (percent > 0) {
                item.setScreenProgress(absolutePosition / percent);
            }
        }
    }

    /**
     * Needs a header view. Tracking runs before the header location and scroll position are
     * applied.
     */
    void applyPresenterState(DetailPresenter2 dp) {
        if (dp == null || dp.headerView == null) {
            return;
        }

        applyTitle(dp);
        hideWebContent(dp);

        trackCommentEnter(dp);
        trackRelatedQaShown(dp);
        trackRelatedArticlesShown(dp);
        trackRelatedGalleryShown(dp);
        trackRelatedVideoShown(dp);
        trackAlbumShown(dp);
        trackAdVideoShown(dp);

        if (dp.headerView != null) {
            dp.headerView.setLocation(locationRange);
        }

        if (dp.adapter.needReset) {
            dp.adapter.needReset = false;
        }

        updateScrollPosition(dp);
    }

    /**
     * The mode is stored and applied before the change is broadcast and panels are re-themed. The
     * action panel is skipped when skipPanelRefresh() says so.
     */
    void switchNightMode(boolean nightMode) {
        appData.setNightMode(nightMode);
        NightModeHelper.apply(this, nightMode);
        EventCenter.post(NewMediaConstants.NIGHT_MODE_CHANGED);
        applyTheme();
        if (fontPanel != null) {
            fontPanel.refreshTheme();
        }
        if (actionPanel != null && !skipPanelRefresh()) {
            actionPanel.refreshTheme();
        }
    }

    /**
     * The page script takes 0 for night and 1 for day. The background and script are touched only
     * for web-rendered content. Night display forces black, while the page uses the theme color
     * for the requested mode.
     */
    void applyDayMode(boolean nightMode) {
        String js;
        if (nightMode) {
            js = "javascript: TouTiao.setDayMode(0)";
        } else {
            js = "javascript: TouTiao.setDayMode(1)";
        }
        DetailPresenter2 dp = this.presenterState;
        if (dp == null) {
            return;
        }
        Article item = article;
        if (!dp.isNativeRendered(item) || item != null && item.isWebContent()) {
            ScrollWebView webView = dp.webView;
            int color;
            if (isNightMode()) {
                color = R.color.black;
            } else {
                color = ThemeColors.getBackgroundColor(themeIndex, nightMode);
            }
            webView.setBackgroundColor(resources.getColor(color));
            JsUtils.loadJs(dp.webView, js);
            Logger.d("DetailActivity", js);
        }
        updateDayMode(dp, nightMode);
        updateTitleBarTheme();
        dp.adapter.notifyDataSetChanged();
    }

    /**
     * Native pages change the font size directly unless they fell back to web rendering. Web pages
     * get it through TouTiao.setFontSize.
     */
    void setFontSize(String fontSize, int fontSizeIndex) {
        String js = "javascript: TouTiao.setFontSize('" + fontSize + "')";
        DetailPresenter2 dp = this.presenterState;
        if (dp == null) {
            return;
        }
        LayerTypeUtils.setLayerType(dp.webView, 2);
        if (dp.isNativeRendered(article) && !dp.isWebFallback()) {
            setNativeFontSize(dp.webView, fontSizeIndex);
        } else {
            JsUtils.loadJs(dp.webView, js);
        }
        dp.adapter.notifyDataSetChanged();
        dp.headerView.setFontSize(fontSizeIndex);
    }

    public boolean showArticle(Article item) {
        return openDetail(item, 0);
    }

    protected void logSlideDetailEvent(String event) {
        EventLogger.onEvent(this, "slide_detail", event);
    }

    public void logDetailEvent(String event) {
        EventLogger.onEvent(this, "detail", event);
    }

    public void setInfoLayerDisabled(boolean disable) {
        DetailPresenter2 dp = this.presenterState;
        if (dp == null) {
            return;
        }
        dp.detailView.setDisableInfoLayer(disable);
    }

    public String normalizeUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        final int indexHash = url.indexOf('#');
        if (indexHash > 0) {
            int indexFontSize = url.indexOf("tt_font=", indexHash);
            if (indexFontSize == indexHash + 1) {
                url = url.substring(0, indexHash);
            } else if (indexFontSize > indexHash) {
                indexFontSize = url.indexOf("&tt_font=", indexHash);
                if (indexFontSize > indexHash) {
                    url = url.substring(0, indexFontSize);
                }
            }
        }

        if (url.startsWith("file:///android_asset/article/")) {
            int indexToken = url.indexOf("&token=");
            if (indexToken > 0) {
                url = url.substring(0, indexToken);
            }
        }

        return url;
    }

    /**
     * Finds or creates the stat item for a page, makes it activeStat and returns its map key. An
     * empty url falls back to the original url key. Returns null when no usable key can be built.
     */
    String prepareStatItem(String url) {
        String normalized;
        if (StringUtils.isEmpty(url)) {
            normalized = getOriginalUrlKey();
        } else {
            normalized = normalizeUrl(url);
        }
        if (StringUtils.isEmpty(normalized)) {
            return null;
        }
        Article item = getCurrentItem();
        long itemGroupId = 0L;
        if (item != null) {
            itemGroupId = item.groupId;
        }
        // The map key is "<groupId>_<url>", and the item id also carries the slot index. Group 12
        // with url "u" gives key "12_u" and, as the first slot, item id "12_0_u". A missing
        // article uses group 0.
        String key = String.valueOf(itemGroupId) + "_" + normalized;
        ArticleSlot slot = adRequests.get(key);
        ItemInfo statItem;
        if (slot == null) {
            ArticleSlot newSlot = new ArticleSlot();
            // The index is the map size at creation, so slots are numbered 0, 1, 2… in the order
            // pages are first seen.
            newSlot.index = adRequests.size();
            String extra;
            if (item != null) {
                JsonBuilder builder = new JsonBuilder();
                builder.put("item_id", item.itemId);
                builder.put("aggr_type", item.aggrType);
                extra = builder.create().toString();
            } else {
                extra = null;
            }
            statItem = new ItemInfo(String.valueOf(itemGroupId) + "_" + newSlot.index + "_" + normalized, 4, extra);
            newSlot.commentItem = statItem;
            registerItem(statItem);
            adRequests.put(key, newSlot);
        } else {
            statItem = slot.commentItem;
        }
        if (statItem != null) {
            statItem.bind(getImpressionOwner(), 31);
            activeStat = statItem;
            return key;
        }
        return null;
    }

    /**
     * Pauses only the item stored under exactly this key, and only if its slot index is not
     * negative.
     */
    void pauseStatItem(String key) {
        if (!StringUtils.isEmpty(key) && !adRequests.isEmpty()) {
            for (Map.Entry<String, ArticleSlot> entry : adRequests.entrySet()) {
                if (key.equals(entry.getKey())) {
                    ArticleSlot slot = entry.getValue();
                    if (slot != null && slot.index >= 0) {
                        ItemInfo statItem = slot.commentItem;
                        if (statItem != null) {
                            statItem.onPause();
                        }
                    }
                }
            }
        }
    }

    String appendCategoryParams(String webLink) {
        if (StringUtils.isEmpty(webLink)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(webLink);

        if (webLink.indexOf('#') > 0) {
            builder.append("&");
        } else {
            builder.append("#");
        }
        builder.append("category_name=").append(getFromSource());
        builder.append("&group_id=").append(groupId2);

        return builder.toString();
    }

    /**
     * Returns the last response only for a non-null url matching its url, otherwise null.
     */
    PageResponse getLastResponseFor(String url) {
        PageResponse response = lastResponse;
        if (url != null && response != null && response.url != null) {
            if (!ErrorHelper.isSameUrl(url, response.url)) {
                return null;
            }
            return response;
        }
        return null;
    }

    /**
     * pageLoaded is cleared before the article check, so it resets even when there is no article.
     * Bundled pages report their own url, and others the article url.
     */
    void handlePageStarted(WebView view, String url) {
        if(Logger.debug()) {
            Logger.v("DetailActivity", "onPageStarted " + url + " " + view.getOriginalUrl());
        }
        DetailPresenter2 dp = this.presenterState;
        this.pageFinished = false;
        if (dp != null) {
            dp.pageLoaded = false;
        }
        Article article = getCurrentItem();
        if (dp == null || article == null) {
            return;
        }

        boolean loadArticle = !dp.isContentLoaded();
        if (url.startsWith("file:///android_asset/article/")) {
            dp.pageTracker.onPageStarted(view, url, loadArticle, url);
            return;
        }
        dp.pageTracker.onPageStarted(view, url, loadArticle, article.articleUrl);
    }

    /**
     * Bundled article pages always count as the article. An http page counts only for web articles
     * and only when the loaded, original or last response final url matches the article url. Such
     * a match also stamps the read and load times.
     */
    void handlePageFinished(WebView view, String url) {
        if (isActivityDestroyed()) {
            return;
        }
        if(Logger.debug()) {
            Logger.v("DetailActivity", "onPageFinished " + url);
        }
        if (url == null || url.equals("about:blank")) {
            return;
        }

        boolean article = false;
        boolean checkError = false;
        DetailPresenter2 dp = this.presenterState;
        if (dp == null) {
            return;
        }
        Article item = this.getCurrentItem();
        if (item == null) {
             return;
        }
        if (url.startsWith("file:///android_asset/article/")) {
            dp.pageLoaded = true;
            article = true;
        } else {
            if (ErrorHelper.isHttpUrl(url)) {
                dp.pageLoaded = true;
                if (item.isWebArticle()) {
                    String originUrl = view.getOriginalUrl();
                    if (ErrorHelper.isSameUrl(item.articleUrl, url)
                            || ErrorHelper.isSameUrl(item.articleUrl, originUrl)
                            || this.lastResponse != null
                            && ErrorHelper.isSameUrl(this.lastResponse.finalUrl, url)) {
                        long curTime = System.currentTimeMillis();
                        item.readTime = item.loadTime = curTime;
                        this.appSettings.updateReadTimestamp(item.groupId, item.itemId,
                                curTime, true);
                        this.appSettings.updateReadTimestamp(item.groupId, item.itemId,
                                curTime, false);
                        checkError = true;
                    }
                }
            }
        }
        // For web ads the ad script built from the configured pattern is loaded into the page
        // after every finished load.
        if ((webAdId > 0) && (view != null) && (appData != null)) {
            String url2 = ArticleUrlHelper.buildAdJs(appData.getJsPattern(), webAdId);
            if (!StringUtils.isEmpty(url2)) {
                view.loadUrl(url2);
            }
        }
        dp.pageTracker.onPageFinished(view, url);
        if (article || checkError) {
            ArticleInfo cacheInfo = infoCache.get(item.groupId);
            long curTime = System.currentTimeMillis();
            // the ttl is 10 minutes
            if ((cacheInfo == null) || (curTime - cacheInfo.fetchTime >= 10 * 60 * 1000)) {
                loadArticleInfo(item);
            } else {
                embedContextInfo(dp, cacheInfo, article);
            }
        }
        String statItemKey = prepareStatItem(url);
        if (!StringUtils.isEmpty(statItemKey) && (activeStat != null)) {
            if (activeStat.getRecords().isEmpty()) {
                // A new stat item with no records gets a ReadyRunnable after one second.
                uiHandler.postDelayed(new ReadyRunnable(this), 1000);
            }
        }
        appendRelatedGallery(this.presenterState);
    }

    /**
     * Loads info only when the cache entry is missing or older than 600000 ms and the network is
     * up. The source is "apn" for push opens, else enterFrom.
     */
    void loadArticleInfo(Article item) {
        if (item != null) {
            ArticleInfo cacheInfo = infoCache.get(item.groupId);
            long curTime = System.currentTimeMillis();
            boolean expired = cacheInfo == null || curTime - cacheInfo.fetchTime > 600000L;
            if (expired && NetworkUtils.isNetworkAvailable(appContext)) {
                DetailLoader loader = this.detailLoader;
                String itemKey = item.getItemKey();
                String source;
                if (fromApn) {
                    source = "apn";
                } else {
                    source = enterFrom;
                }
                loader.loadInfo(itemKey, item, source);
            }
        }
    }

    /**
     * Listeners are notified only when the read time could be stored through CityManager.
     */
    void markArticleRead(Article item) {
        if (item != null) {
            item.visitTime = System.currentTimeMillis();
            CityManager manager = CityManager.getInstance(appContext);
            if (manager != null) {
                manager.updateReadTime(item);
                notifyArticleUpdated(item);
            }
        }
    }

    /**
     * Logs only stays over 3 seconds for an item with a positive group id. ad_id is added as extra
     * and stay_page2 is sent only when adId is positive.
     */
    void logStayPage() {
        if (stayItem != null && stayItem.groupId > 0L && stayStartTime > 0L) {
            long duration = System.currentTimeMillis() - stayStartTime;
            if (duration > 3000L) {
                JSONObject extra;
                if (adId > 0L) {
                    try {
                        extra = new JSONObject("{\"ad_id\":" + adId + "}");
                    } catch (Exception e) {
                        extra = null;
                    }
                } else {
                    extra = null;
                }
                onEventWithExtra("stay_page", stayItem, duration, extra);
                if (presenterState != null && webAdId > 0L) {
                    presenterState.pageTracker.onStayPage(this, duration, webAdId);
                }
                if (adId > 0L) {
                    onEventWithValue("stay_page2", stayItem, adId);
                }
            }
        }
    }

    /**
     * Without an article, a page opened from outside builds one from groupId2, itemId2 and
     * aggrType. The loader still receives the original item, which may be null.
     */
    void loadDetail() {
        DetailPresenter2 dp = this.presenterState;
        if (dp != null) {
            Article item = article;
            if (openedFromOutside || item != null) {
                dp.loadingView.setVisibility(View.VISIBLE);
                dp.loadingView.startLoading();
                dp.retryView.setVisibility(View.GONE);
                onStartLoading();
                String itemKey;
                Article target;
                if (item != null) {
                    itemKey = item.getItemKey();
                    target = item;
                } else {
                    itemKey = Article.buildKey(groupId2, itemId2);
                    target = new Article(groupId2, itemId2, aggrType);
                }
                detailLoader.loadDetail(itemKey, item, target);
            }
        }
    }

    /**
     * Follows shouldOverrideUrlLoading: true means the WebView does not load the url. Empty,
     * unparseable or post-destroy urls are swallowed.
     */
    boolean handleUrlLoading(WebView view, String urlString) {
        if (StringUtils.isEmpty(urlString) || isActivityDestroyed()) {
            return true;
        }

        if(Logger.debug()) {
            Logger.v("DetailActivity", "check url: " + System.currentTimeMillis() + " " + urlString);
        }

        Uri uri = null;
        String protocol = null;
        try {
            uri = Uri.parse(urlString);
            protocol = uri.getScheme();
        } catch (Exception e) {
        }

        if (uri == null || protocol == null) {
            return true;
        }

        boolean handle = true;
        if (protocol.equals("bytedance")) {
            handleUrl(view, urlString);
        } else if (ErrorHelper.isHttpUrl(urlString)) {
            // http(s) links load in the WebView itself. The transform and JS-support tags are
            // cleared first, and progress and the visit are recorded before leaving the current
            // page.
            view.setTag(R.id.webview_client_transform_key, null);
            view.setTag(R.id.webview_transform_key, null);
            view.setTag(R.id.webview_support_js, null);
            recordPageProgress();
            recordVisit(urlString);
            DetailPresenter2 dp = this.presenterState;
            if (dp != null) {
                dp.pageTracker.onUrlLoading(view, urlString);
            }
            return false;
        } else if (protocol.equals("about") || "about:blank".equals(urlString)) {
            view.setTag(R.id.webview_transform_key, null);
            handle = false;
        }else {
            // Any other scheme is resolved when it is sslocal or localsdk, then opened outside the
            // WebView unless appData intercepts it. Either way the WebView does not load it.
            try {
                if (protocol.equals("sslocal") || protocol.equals("localsdk")) {
                    urlString = LinkResolver.resolve(urlString);
                }

                if (this.appData.isInterceptUrl(urlString)) {
                    return true;
                }

                ErrorHelper.openUrl(this, urlString);
            } catch (Exception e) {
                // the url is consumed even if opening it failed
            }
        }
        return handle;
    }

    public Article getCurrentItem() {
        return this.article;
    }

    @Override
    public int getSpecialType() {
        Article article = getCurrentItem();
        if (article == null) {
            return 0;
        }
        return article.getArticleType();
    }

    @Override
    public void onBackClicked() {
        this.backPressed = true;
        this.onBackPressed();
    }

    @Override
    public void hideLoading() {
        setLoadingVisible(false);
    }
}
