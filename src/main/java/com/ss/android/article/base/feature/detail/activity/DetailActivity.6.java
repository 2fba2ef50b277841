package com.ss.android.article.base.feature.detail.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.dialog.LoginDialogFactory;
import com.ss.android.article.base.ImageProvider;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.model.ItemInfo;
import com.ss.android.article.base.feature.app.jsbridge.WeixinShareHelper;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.model.ArticleExtra;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.article.base.feature.detail.presenter.DetailFooterPresenter;
import com.ss.android.article.base.feature.detail.presenter.DetailLoader;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter2;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenterCallback;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.search.SearchActivity;
import com.ss.android.article.base.feature.video.MediaPlayerActivity;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.feature.video.VideoHostListener;
import com.ss.android.article.base.ui.LoadingFlashView;
import com.ss.android.article.base.ui.PictureDetailLayout;
import com.ss.android.article.base.ui.ScrollWebView;
import com.ss.android.article.base.utils.UrlOpener;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.dialog.AlertDialogs;
import com.ss.android.common.ui.view.FullscreenVideoFrame;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.ParseUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WebDebugUtils;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.ImageLoader;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.ActionListener;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.app.NavigationListener;
import com.ss.android.newmedia.app.ThemeHelper;
import com.ss.android.newmedia.app.UrlHandler;
import com.ss.android.newmedia.app.UrlHandlerFactory;
import com.ss.android.newmedia.ui.webview.WebViewSettingsHelper;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.sdk.comment.InputDialogListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements ImageProvider.ImageCallback,
        DetailPresenterCallback,
        DetailPresenter.DetailPresenterListener,
        DetailLoader.DetailLoadListener,
        CommentAdapter.CommentAdapterListener,
        VideoController.PlayPositionProvider,
        VideoHostListener,
        PictureDetailLayout.PictureCallback,
        MessageHandler.SafeHandlerListener,
        ActionListener,
        NavigationListener,
        ActionHost,
        InputDialogListener {

    /**
     * Scroll record for one loaded url. consumed == 0 marks a record that has not been reported
     * yet.
     */
    private static class ScrollStats {
        public String url;
        public int screenCount;
        public float percentage;
        public int maxScrollHeight;
        public int consumed = 0;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("url = ").append(url).append(", ");
            builder.append("screencount = ").append(screenCount).append(", ");
            builder.append("precentage = ").append(percentage).append(", ");
            builder.append("maxscrollheight = ").append(maxScrollHeight);
            return builder.toString();
        }
    }

    protected Context appContext;
    protected LayoutInflater layoutInflater;

    private NetworkMonitor listDataHelper;
    private AvatarLoader adHelper;
    private CoverImageLoader bottomShareHelper;
    CoverImageLoader secondShareHelper;

    CoverImageLoader firstShareHelper;
    int infoTopMargin;
    int infoBottomMargin;
    int infoLeftMargin;
    int infoRightMargin;

    DiggActionManager actionHelper;

    int newsType;

    WebClientHelper scrollHelper;
    CocosHelper layoutHelper;
    String appJsBridgeName;
    WeixinShareHelper jsBridge;

    DetailPresenter presenter;
    final long groupId;
    final long itemId;
    final View.OnClickListener actionClickListener;
    private final Map<String, ScrollStats> pageRecords;
    private int adWidth;

    long groupId2;
    long itemId2;
    int aggrType;

    boolean hasCommentShown;
    long articleGroupId;
    String fallbackUserAgent;

    DetailPresenter2 presenterState;

    protected int launchMode;
    protected String channelName;

    protected long startTime;

    protected long enterTimeMs;

    ArticleAppData appData;
    protected ImageLoader appConfig;

    protected boolean imageLoadBlocked;
    boolean customViewEnabled;

    protected boolean isFullscreen;

    ProgressBar progressBar2;
    TextView titleView2;
    View bottomBar;

    View emptyView;
    boolean hasAppendedGallery;
    boolean infoLayerDisabled;

    View customView;
    WebChromeClient.CustomViewCallback customViewCallback;
    FullscreenVideoFrame fullscreenFrame;

    Article article;
    ArticleExtra articleExtra;
    int articleIndex;
    String articleSource;

    class ArticleSlot {
        ItemInfo commentItem;
        int index;
    }

    /**
     * Runs when the page reports its DOM is ready. It does nothing for an invalid activity, a null
     * web view, or a missing article or state. Only web articles notify the page loader, while the
     * related gallery is appended in every case that gets this far.
     */
    void onDomReady(WebView webView) {
        if (Logger.debug()) {
            Logger.d("DetailActivity", "onDomReady");
        }
        if (isActivityInvalid() || webView == null) {
            return;
        }

        if (article == null || presenterState == null) {
            return;
        }

        hideLoadingAnimation();

        ViewUtils.setVisibility(progressBar2, View.INVISIBLE);
        // The object is created before put, so extraJson is never null here. A failed put only
        // leaves article_type out.
        JSONObject extraJson = null;
        try {
            extraJson = new JSONObject();
            extraJson.put("article_type", article.articleType);
        } catch (JSONException e) {
        }

        if (null != presenterState && article.isWebArticle()) {
            presenterState.pageLoader.notifyDomReady(webView, article, articleGroupId, null, extraJson);
        }

        appendRelatedGallery(presenterState);
    }

    /**
     * If a custom view is already showing, the new one is refused by calling onCustomViewHidden on
     * the callback just passed in, which is the parameter and not the stored field. customView is
     * set only after addView and setFullscreen succeed, so a failure leaves it null and a later
     * call can try again. Any exception is logged and swallowed.
     */
    void showCustomView(View view,
            android.webkit.WebChromeClient.CustomViewCallback customViewCallback) {
        if (!customViewEnabled) {
            return;
        }
        try {
            if (customView != null) {
                customViewCallback.onCustomViewHidden();
                return;
            }

            this.customViewCallback = customViewCallback;
            fullscreenFrame.addView(view);
            ViewUtils.setFullscreen(this, true);
            customView = view;
            fullscreenFrame.setVisibility(View.VISIBLE);
            fullscreenFrame.requestFocus();
        } catch (Throwable e) {
            Logger.e("DetailActivity", "exception in : client_onHideCustomView : " + e.toString());
        }
    }

    /**
     * Logs how far the article was read. The source is chosen in order: the light-mode web page,
     * then immersive-mode pages, then the last unconsumed scroll record. With no usable source,
     * pct and page_count are still logged as 0. Records are not marked consumed here.
     */
    void reportReadPct(Article article) {
        int pct = 0;
        int pageCount = 0;
        if (article == null) {
            return;
        }

        // the last record that has not been consumed yet
        ScrollStats pctStat = null;
        // "Last" means last in the map's iteration order, since every unconsumed record overwrites
        // pctStat.
        for (ScrollStats scrollStats : pageRecords.values()) {
            if (scrollStats.consumed == 0) {
                pctStat = scrollStats;
            }
            if (Logger.debug()) {
                Logger.v("DetailActivity", "== " + scrollStats.consumed + " " + scrollStats.url + " " +
                        scrollStats.percentage + " " +
                        scrollStats.screenCount);
            }
        }

        if (isLightDisplayMode() && hasRenderer(presenterState) &&
                presenterState.renderer.webPage.scrollRange > 0) {
            pct = (int) (presenterState.renderer.webPage.getReadPct() * 100.f);
            pageCount = presenterState.renderer.webPage.scrollRange;
        } else if (isImmersiveMode() && hasRenderer(presenterState) &&
                presenterState.renderer.pageCount > 0) {
            // The float cast avoids integer division: for pageIndex 2 of 5, the result is 3 / 5 *
            // 100 = 60, not 0.
            pct = (int) ((float) (presenterState.renderer.pageIndex + 1) /
                    presenterState.renderer.pageCount * 100.f);
            pageCount = presenterState.renderer.pageCount;
        } else {
            // A scroll record counts only for a bundled asset article page or the article's own
            // url. Records for pages opened from the article are ignored.
            if (pctStat != null && pctStat.url != null &&
                    (pctStat.url.startsWith("file:///android_asset/article/") ||
                            pctStat.url.equals(article.url))) {
                // The fraction is truncated to a whole percent, for example 0.735 gives 73.
                pct = (int) (pctStat.percentage * 100.f);
                pageCount = pctStat.screenCount;
            }
        }

        try {
            JSONObject json = new JSONObject();
            json.put("pct", pct);
            json.put("page_count", pageCount);
            json.put("item_id", article.itemId);
            json.put("aggr_type", article.aggrType);
            AppLog.onEvent(this, "article",
                    "read_pct",
                    getClickEventName(),
                    article.groupId, articleGroupId, json);
        } catch (JSONException e) {
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initDetailViews(View result) {
        DetailPresenter2 state = new DetailPresenter2();
        state.scrollView = (DetailScrollView) result.findViewById(R.id.webview_layout);
        state.scrollView.setVerticalScrollBarEnabled(true);
        state.webView = (ScrollWebView) result.findViewById(R.id.top_webview);
        state.commentList = (ListView) result.findViewById(R.id.bottom_listview);
        state.commentListLayout = (RelativeLayout) result.findViewById(R.id.bottom_listview_layout);


        if (isRefreshEnabled()) {
            if (isImmersiveMode()) {
                isInfoViewReady(state);
                state.renderer.titleBar.setBackgroundResource(R.drawable.transparent);
                state.renderer.toolbar.setBackgroundResource(R.drawable.transparent);
            } else {
                if (isLightDisplayMode()) {
                    isInfoViewReady(state);
                }
            }
            state.renderer.reset();
        }

        state.altView = result.findViewById(R.id.alt_view);
        state.retryView = result.findViewById(R.id.retry);
        state.progressBar = (LoadingFlashView) result.findViewById(R.id.progressbar);
        state.nightModeOverlay = result.findViewById(R.id.night_mode_overlay);
        state.retryView.setOnClickListener(actionClickListener);

        // Images stay off when blocked by the user, in offline mode, or below Jelly Bean.
        boolean imagesEnabled = !imageLoadBlocked;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN
                || isOfflineMode()) {
            imagesEnabled = false;
        }

        WebViewSettingsHelper.from(this)
                .setImagesEnabled(imagesEnabled)
                .apply(state.webView);
        state.webView.setWebViewClient(scrollHelper);
        state.webView.setWebChromeClient(layoutHelper);

        if (appData.isWebDebugEnabled()) {
            WebDebugUtils.setEnabled(true);
        }

        // The user agent is read before applyUserAgent runs, so AppLog records the web view's own
        // agent and not the one set for the article.
        String oldUA = state.webView.getSettings().getUserAgentString();
        if (!StringUtils.isEmpty(oldUA)) {
            AppLog.setUserAgent(oldUA);
        }

        appJsBridgeName = appData.bindJsBridge(this, state.webView);

        fallbackUserAgent = ErrorHelper.buildUserAgent(this, state.webView);
        applyUserAgent(article, state.webView);
        state.webView.setDownloadListener(new DownloadHandler(this));
        state.webView.setOnScrollChangeListener(new WebScrollListener(this));

        // The share bridge is created once per activity and attached only to the first web view
        // built here.
        if (null == jsBridge) {
            jsBridge = new WeixinShareHelper(appData, this);
            jsBridge.attachWebView(state.webView);
        }

        result.setTag(state);
        ThemeHelper.apply(appData.getThemeBgColor(), appData.getThemeTextColor(), appData.getThemeDividerColor());

        // The footer is inflated against the list for layout params but not attached. It is added
        // as a non-selectable footer with no data.
        final View footerView = layoutInflater.inflate(R.layout.ss_new_comment_footer,
                state.commentList, false);
        state.commentViewHolder = new DetailViewHolder(footerView.findViewById(R.id.ss_footer_content));
        state.commentViewHolder.bindFooter();
        state.moreText = (TextView) footerView.findViewById(R.id.ss_more);
        state.commentList.addFooterView(footerView, null, false);
        final View infoHeader = layoutInflater.inflate(R.layout.detail_info_first_header,
                state.commentList, false);
        final View infoHeader2 = layoutInflater.inflate(R.layout.detail_info_second_header,
                state.commentList, false);
        state.scrollView.setHeaderAndFooter(infoHeader, footerView);
        state.scrollView.setDisableInfoLayer(infoLayerDisabled
                || !appData.isInteractiveEnabled());
        state.footerPresenter = new DetailFooterPresenter(this, listDataHelper,
                layoutInflater, infoHeader,
                infoHeader2, adHelper,
                bottomShareHelper,
                secondShareHelper,
                firstShareHelper, infoTopMargin,
                infoBottomMargin, infoLeftMargin, infoRightMargin, adWidth);

        // Comments are turned off whenever refresh is enabled.
        state.footerPresenter.setCommentsDisabled(isRefreshEnabled());

        CommentModeListener commentModeListener = new CommentModeListener(this);
        state.footerPresenter.commentModeHot.setOnClickListener(commentModeListener);
        state.footerPresenter.commentModeTime.setOnClickListener(commentModeListener);

        state.footerPresenter.likeButton.setOnClickListener(new LikeClickListener(this));
        state.footerPresenter.weixinShareLayout.setOnClickListener(new WeixinShareClickListener(this));
        state.footerPresenter.momentShareLayout.setOnClickListener(new MomentShareClickListener(this));
        SofaClickListener sofaListener = new SofaClickListener(this);
        state.footerPresenter.sofaText.setOnClickListener(sofaListener);

        updateRestrictedFlag();

        // Offline mode embeds the video content and the footer in the page.
        if (isOfflineMode()) {
            initVideoContent(state);
            applyPresenterState2(state);
            state.footerPresenter.enableEmbeddedMode();
        }

        state.commentList.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this));

        // Both info headers are added before initRelatedAdapter runs. ListView on older Android
        // refuses addHeaderView once an adapter is set.
        state.commentList.addHeaderView(infoHeader, null, false);
        state.commentList.addHeaderView(infoHeader2, null, false);

        initRelatedAdapter(state);

        state.commentList.setOnScrollListener(new ListScrollListener(this));
        // presenterState is published only after every view and listener is wired. Callbacks that
        // run during setup still see the previous state, or null.
        presenterState = state;
    }

    /**
     * Progress from any web view other than the current one is ignored. At 100 or more the loading
     * animation is hidden and no progress update follows.
     */
    void onProgressChanged(WebView webView, int newProgress) {
        if (isActivityInvalid()) {
            return;
        }
        DetailPresenter2 state = presenterState;
        if (state != null && state.webView == webView) {
            if (newProgress >= 100) {
                hideLoadingAnimation();
                return;
            }
            updateProgress(newProgress);
        }
    }

    void onReceivedError(WebView webView, int errorCode, String description, String url) {
        if (Logger.debug()) {
            Logger.v("DetailActivity", "onReceivedError " + errorCode + " " + description);
        }

        // Errors before the state exists, or after the activity is invalid, are dropped.
        if (isActivityInvalid() || presenterState == null) {
            return;
        }

        presenterState.pageLoader.notifyError(webView, errorCode, url);
    }

    // Dispatches the callbacks that the article page sends through custom urls.
    void handleUrl(WebView webView, String url) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            uri = null;
        }
        if (uri == null) {
            return;
        }
        // Dispatch uses only the host part of the url.
        final String authority = uri.getHost();
        // Article and group id are read once, so every branch below works with the same pair even
        // if the fields change during dispatch.
        Article currentItem = article;
        long currentGroupId = articleGroupId;
        if ("domReady".equals(authority)) {
            onDomReady(webView);
        } else if ("large_image".equals(authority)) {
            String imgUrl = uri.getQueryParameter("url");
            String sIndex = uri.getQueryParameter("index");
            // A missing or non-numeric index falls back to 0. Integer.parseInt also throws
            // NumberFormatException on null.
            int index = 0;
            try {
                index = Integer.parseInt(sIndex);
            } catch (NumberFormatException e) {
            }
            openImage(imgUrl, index);
        } else if ("origin_image".equals(authority)) {
            logDetailEvent("enlarger_image");
        } else if ("show_image".equals(authority)) {
            logDetailEvent("show_one_image");
        } else if ("video".equals(authority)) {
            String videoUrl = uri.getQueryParameter("play_url");
            String json = uri.getQueryParameter("json");
            String pageUrl = webView.getUrl();

            // Without an article the fallback ids are used. Extras are attached only for a
            // positive group id, while the play event is logged in any case.
            long groupId = (currentItem != null) ? currentItem.groupId : groupId2;
            long itemId = (currentItem != null) ? currentItem.itemId : itemId2;
            int aggrType = (currentItem != null) ? currentItem.aggrType : this.aggrType;
            Bundle extras = null;
            if (groupId > 0) {
                extras = new Bundle();
                extras.putLong("group_id", groupId);
                extras.putLong("item_id", itemId);
                extras.putInt("aggr_type", aggrType);
            }

            MediaPlayerActivity.launch(this,
                    videoUrl,
                    json,
                    pageUrl,
                    ErrorHelper.buildUserAgent(this, webView), extras);

            JSONObject rawData = new JSONObject();
            try {
                rawData.put("item_id", itemId);
                rawData.put("aggr_type", aggrType);
            } catch (JSONException e) {
            }
            EventLogger.onEvent(this, "video", "play", groupId, 0, rawData);
        } else if ("contentchanged".equals(authority)) {
            int height = webView.getHeight();
            int h = webView.getContentHeight();
            if (Logger.debug()) {
                Logger.d("DetailActivity", "content changed " + url + " " + height + " " + h);
            }
        } else if ("toggle_image".equals(authority)) {
            // Tap counter kept in app data: the first tap only counts 0 to 1, the second shows the
            // confirm dialog and counts to 2, and later taps change nothing. The dialog therefore
            // appears at most once, while show_image is logged on every tap.
            int click = appData.getClickShowLargeImageBtn();

            if (click == 1) {
                click++;
                appData.setClickShowLargeImageBtn(click);
                AlertDialogs.AlertDialogBuilder builder = LoginDialogFactory.create(this);

                builder.setTitle(R.string.ss_hint);
                builder.setMessage(R.string.detail_show_large_image_dlg);
                builder.setPositiveButton(getString(R.string.ss_confirm),
                        new ConfirmLargeImageListener(this));
                builder.setNegativeButton(getString(R.string.ss_cancel), null);
                builder.show();
            } else if (click < 1) {
                click++;
                appData.setClickShowLargeImageBtn(click);
            }
            logDetailEvent("show_image");
        } else if ("finish_content".equals(authority)) {
            logDetailEvent("finish_content");
            if (currentItem != null) {
                logArticleEvent("finish_content", currentItem, currentGroupId);
            }
        } else if ("finish_comment".equals(authority)) {
            if (currentItem != null) {
                logArticleEvent("finish_comment", currentItem,
                        currentGroupId);
            }
        } else if ("read_content".equals(authority)) {
            if (currentItem != null) {
                logArticleEvent("read_content", currentItem,
                        currentGroupId);
            }
        } else if ("user_profile".equals(authority)) {
            try {
                // A missing or non-numeric user_id throws, and the exception is logged without
                // opening a profile. Ids of 0 or below are ignored.
                long uid = Long.parseLong(uri.getQueryParameter("user_id"));
                if (uid <= 0) {
                    return;
                }

                String action = uri.getQueryParameter("action");
                if ("digg".equals(action)) {
                    logDetailEvent("click_digg_users");
                } else if ("bury".equals(action)) {
                    logDetailEvent("click_bury_users");
                } else if ("repin".equals(action)) {
                    logDetailEvent("click_favorite_users");
                }
                appData.openUserProfile(this, uid, "", "", "com", true);
            } catch (Exception e) {
                Logger.w("DetailActivity", "url user_profile exception: " + url + " " + e);
                return;
            }
        } else if ("click_source".equals(authority)) {
            logDetailEvent("click_source");
        } else if ("keywords".equals(authority)) {
            try {
                final String kw = uri.getQueryParameter("keyword");
                final String index = uri.getQueryParameter("index");
                if (StringUtils.isEmpty(kw)) {
                    return;
                }

                // A missing index produces the event name click_keyword_null.
                logDetailEvent("click_keyword_" + index);
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("keyword", kw);
                intent.putExtra("from", "content");

                ArticleItem articleItem = getCurrentItem();
                // With no current item the search gets zero ids.
                long gid = 0, iid = 0;
                int at = 0;
                if (articleItem != null) {
                    gid = articleItem.groupId;
                    iid = articleItem.itemId;
                    at = articleItem.aggrType;
                }
                intent.putExtra("group_id", gid);
                intent.putExtra("item_id", iid);
                intent.putExtra("aggr_type", at);

                startActivity(intent);
            } catch (Exception e) {
                Logger.w("DetailActivity", "url search excepton: " + url + " " + e);
                return;
            }
        } else if ("media_account".equals(authority)) {
            try {
                // A missing or bad media_id aborts before anything is logged. A loc above 0 means
                // the bottom author and a missing or 0 loc the top one. A non-numeric loc aborts
                // the launch after the event was already logged.
                final long mediaId = Long.parseLong(uri.getQueryParameter("media_id"));

                logDetailEvent("click_pgc_profile");
                String loc = uri.getQueryParameter("loc");
                int locInt = 0;
                if (!StringUtils.isEmpty(loc)) {
                    locInt = Integer.parseInt(loc);
                }
                String from = "article_top_author";
                if (locInt > 0) {
                    from = "article_bottom_author";
                }
                PgcActivity.launchWithSource(appContext, mediaId, from);
            } catch (Exception e) {
                Logger.w("DetailActivity", "url pgc's media_account excepton: " + url + " " + e);
                return;
            }
        } else if ("open_origin_url".equals(authority)) {
            try {
                String linkUrl = uri.getQueryParameter("url");
                // Invalid target urls are ignored. Valid ones go through the source-browser
                // handlers.
                if (!ErrorHelper.isValidUrl(linkUrl)) {
                    return;
                }
                openUrl(webView, linkUrl, true);
            } catch (Exception e) {
                Logger.w("DetailActivity", "open_origin_url exception: " + url + " " + e);
                return;
            }
        } else if ("article_impression".equals(authority)) {
            try {
                // Missing or bad values default to 0, and an impression is logged only when both
                // the current and the shown group id are positive.
                long impressionGroupId = ParseUtils.parseLongOrDefault(uri.getQueryParameter("groupid"), 0);
                long impressionItemId = ParseUtils.parseLongOrDefault(uri.getQueryParameter("item_id"), 0);
                int impressionAggr = ParseUtils.parseIntOrDefault(uri.getQueryParameter("aggr_type"), 0);

                if (null != currentItem && currentItem.groupId > 0 && impressionGroupId > 0) {
                    appData.logArticleImpression(currentItem.groupId, impressionGroupId, impressionItemId, impressionAggr);
                }
            } catch (Exception e) {
            }
        } else if ("transcode_error".equals(authority)) {
            // Applies only to a visible transcoded head article. newsType returns to 0 and the
            // transform tags on the web view are cleared.
            if (presenterState != null && currentItem != null) {
                if (!currentItem.isHidden && currentItem.isTcHeadArticle()) {
                    newsType = 0;
                    showMenuPopup(R.drawable.close_popup_textpage, R.string.detail_transform_failed);
                    presenterState.webView.setTag(R.id.webview_transform_key, null);
                    presenterState.webView.setTag(R.id.webview_client_transform_key, null);
                    presenterState.webView.setTag(R.id.webview_support_js, null);
                }
            }
        } else if (jsBridge != null && jsBridge.canHandleUri(uri)) {
            try {
                jsBridge.handleUri(uri);
            } catch (Exception e) {
                Logger.w("DetailActivity", "TTAndroidObj handleUri exception: " + e);
            }
        }
    }

    /**
     * With jumpSrcUrl set, each configured handler type is tried in order. Unknown types are
     * skipped, and the first handler that accepts the url ends the call after logging its own
     * event. Otherwise the url opens in-app with the current page as referrer, but only if that
     * page url is valid. All exceptions are swallowed.
     */
    void openUrl(WebView webView, String url, boolean jumpSrcUrl) {
        try {
            if (Logger.debug()) {
                Logger.d("DetailActivity", webView.getUrl() + " " + url);
            }

            boolean isHandled = false;
            int[] urlHandlerTypes = appData.getOpenSrcBrowserHosts();

            if (jumpSrcUrl && urlHandlerTypes != null && urlHandlerTypes.length > 0) {
                for (int urlHandlerType : urlHandlerTypes) {
                    UrlHandler urlHandler =
                            UrlHandlerFactory.create(urlHandlerType);
                    if (urlHandler == null) {
                        continue;
                    }

                    if (urlHandler.handle(appContext, url)) {
                        isHandled = true;
                        logDetailEvent(urlHandler.getEventName());
                        break;
                    }
                }
            }

            if (isHandled) {
                return;
            }

            if (jumpSrcUrl) {
                logDetailEvent("open_src_url");
            } else {
                logDetailEvent("open_url");
            }

            String referUrl = webView.getUrl();
            if (!ErrorHelper.isValidUrl(referUrl)) {
                referUrl = null;
            }
            UrlOpener.openUrl(this, url, true, referUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onPageLoaded(WebView webView, String url, boolean success, boolean reload) {
        if (isActivityInvalid() || webView == null) {
            return;
        }
        DetailPresenter2 state = presenterState;
        // The loader is told only when an article with a positive group id is shown.
        if (state != null && article != null && articleGroupId > 0) {
            state.pageLoader.notifyPageLoaded(webView, url, success);
        }
    }

    void reportArticleEvent(Article item, long key, boolean inAction) {
        if (item == null) {
            return;
        }
        // 18 is sent when inAction is set and 19 otherwise, so an action is always sent for a
        // non-null item.
        int actionType = -1;
        if (inAction) {
            actionType = 18;
        } else {
            actionType = 19;
        }

        if (actionType > -1) {
            actionHelper.sendAction(actionType, item, key);
        }
    }

    /**
     * Ignores an extra that belongs to a different group. On refresh, the stored articleSource
     * replaces extra.title, and the article is marked read and its id set. These side effects
     * happen even if the activity is no longer valid.
     */
    @Override
    public void onArticleRefresh(Article article, ArticleExtra extra) {
        if (article == null || extra == null || article.groupId != extra.groupId) {
            return;
        }

        boolean pullUp = extra.refresh;

        String html = extra.title;
        String pageUrl = extra.contentUrl;
        if (pullUp) {
            html = articleSource;
            article.refreshState = 0;
            markArticleRead(article);
            setArticleId(article.groupId);
        }

        if (isActivityInvalid() || StringUtils.isEmpty(html)) {
            return;
        }

        DetailPresenter2 state = presenterState;
        Article item = this.article;

        // An identity check: only the very article object currently shown is rebound, not merely
        // one with the same group id.
        if (state == null || item == null || item != article) {
            return;
        }

        Logger.d("DetailActivity", "rebind content upon refresh: " + item.groupId);

        // Offline mode reloads from the article itself. Otherwise the html is bound with the
        // extra's content url.
        if (isOfflineMode()) {
            loadArticleContent(item, state);
        } else {
            bindContent(state, html, pageUrl);
        }
        updateScrollOver(state, item);
        updateFooter();
    }

    /**
     * Footer holder whose bindAll reloads the state for groupId2 and then takes the article id
     * from the detail state. onDetached also hides the empty view.
     */
    private class DetailViewHolder extends FooterViewHolder {

        public DetailViewHolder(View footerView) {
            super(footerView);
        }

        @Override
        protected void bindAll() {
            if (presenterState != null) {
                getArticleState(groupId2, presenterState);
                setArticleId(presenterState.detailState.articleId);
            }
        }

        @Override
        public void onDetached() {
            // The superclass runs first, then the empty view is hidden.
            super.onDetached();
            hideEmptyView();
        }
    }

}
