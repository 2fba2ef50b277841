package com.ss.android.article.base.feature.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.ui.DetailScrollView;
import com.ss.android.article.base.ui.LoadingFlashView;
import com.ss.android.article.base.ui.PictureDetailLayout;
import com.ss.android.article.base.ui.ScrollWebView;
import com.ss.android.common.event.EventLogger;
import com.ss.android.sdk.app.FooterViewHolder;

import org.json.JSONObject;

/**
 * What a detail page keeps for the article it shows: its views (web view over the comment list),
 * the presenters bound to them, the comments of its tabs and which one-shot events were logged.
 */
public class ArticleDetailHolder {
    /** The comments of the article; the page swaps in the cache of the group it shows. */
    public CommentCache commentCache;

    public DetailScrollView scrollView;
    public ScrollWebView webView;
    public ListView commentList;
    public RelativeLayout commentListLayout;
    public FooterViewHolder commentViewHolder;
    public TextView moreText;
    public TextView footerText;
    public View altView;
    public View retryView;
    public LoadingFlashView progressBar;
    public View nightModeOverlay;
    public View bottomBar;
    public View bottomView;
    public View emptyView;
    public View errorView;
    public View statusLayout;
    public View webContainer;
    public View tipView;
    public ViewGroup noDataContainer;
    public DetailFooterPresenter footerPresenter;
    public CommentAdapter commentAdapter;
    public VideoPresenter videoPresenter;
    public RelatedPresenter relatedPresenter;
    public DetailRenderer renderer;
    public ContentView contentView;
    public InfoLayout infoLayout;
    public HeaderView headerView;
    public DetailLayout detailLayout;
    public PictureDrawer pictureLayout = new PictureDrawer();
    public ArticleHolder articleHolder = new ArticleHolder();
    public AdState adState = new AdState();
    public PageInfo pageInfo;
    public Toolbar toolbar;
    public HeaderBar headerBar = new HeaderBar();
    public InfoBinder infoBinder = new InfoBinder();
    public ErrorPresenter errorPresenter = new ErrorPresenter();
    public CommentHelper commentHelper = new CommentHelper();
    public GalleryHelper galleryHelper = new GalleryHelper();
    public VideoHelper videoHelper = new VideoHelper();
    public VideoHolder videoHolder = new VideoHolder();
    public RelatedView relatedView = new RelatedView();
    public PageLoader pageLoader = new PageLoader();
    public PageTracker pageTracker = new PageTracker();
    public StatHelper statHelper = new StatHelper();
    public WebHelper webHelper = new WebHelper();

    public boolean adShowLogged;
    public boolean adVideoShowLogged;
    public boolean albumShowLogged;
    public boolean commentEnterLogged;
    public boolean enterCommentLogged;
    public boolean finishCommentLogged;
    public boolean galleryShowLogged;
    public boolean likeShowLogged;
    public boolean qaShowLogged;
    public boolean relatedArticleShowLogged;
    public boolean relatedVideoShowLogged;
    public boolean commentRequested;
    public boolean commentsExpanded;
    public boolean contentLoaded;
    public boolean contentLoading;
    public boolean infoShown;
    public boolean isActive;
    public boolean nightMode;
    public boolean pageStarted;
    public boolean pageFinished;
    public boolean pageFailed;
    public boolean pageLoaded;
    public boolean pageReady;
    public boolean pendingViewLog;
    public boolean showBottomOnFirstLayout;
    public boolean trackingEnabled;
    public boolean videoContentBound;
    public boolean webMode;
    public boolean webPageShown;
    public int loadToken;
    public long loadedGroupId;

    /** True when the page shows this article. */
    public boolean isBoundTo(Article article) {
        return article != null && articleHolder != null && articleHolder.article == article;
    }

    public boolean isContentLoaded() {
        return contentLoaded;
    }

    /** True when the article is drawn by the app's own template rather than its web page. */
    public boolean isNativeRendered(Article article) {
        return article != null && !article.isWebArticle() && !webMode;
    }

    /** True when a native page fell back to the web page after a failure. */
    public boolean isWebFallback() {
        return pageFailed && webMode;
    }

    /** Forgets what was loaded and logged for the previous article. */
    public void resetState() {
        contentLoaded = false;
        contentLoading = false;
        pageStarted = false;
        pageFinished = false;
        pageFailed = false;
        pageLoaded = false;
        pendingViewLog = false;
        infoShown = false;
        webPageShown = false;
        adShowLogged = adVideoShowLogged = albumShowLogged = false;
        commentEnterLogged = enterCommentLogged = finishCommentLogged = false;
        galleryShowLogged = likeShowLogged = qaShowLogged = false;
        relatedArticleShowLogged = relatedVideoShowLogged = false;
        commentRequested = false;
        commentsExpanded = false;
        videoContentBound = false;
    }

    /** The article and its detail info the page is bound to. */
    public static class ArticleHolder {
        public Article article;
        public ArticleInfo articleInfo;

        public void setArticleInfo(ArticleInfo info) {
            this.articleInfo = info;
        }

        /** Takes the article's digg state (changed by the user) into its info. */
        public void refresh(boolean animate) {
            if (article != null && articleInfo != null) {
                articleInfo.userDigg = article.userDigg;
                articleInfo.diggCount = article.diggCount;
            }
        }
    }

    /** The ad shown on the page. */
    public static class AdState {
        public long adId;
    }

    /** The pages of a paged article. */
    public static class PageInfo {
        public int currentPage;
        public boolean[] pageLoaded = new boolean[0];
        public Page[] pages = new Page[0];

        public static class Page {
            public boolean hasContent;
        }
    }

    /** The text view of a natively drawn article. */
    public static class ContentView extends FrameLayout {
        public boolean displayFlag;
        private final TextView textView;

        public ContentView(Context context, AttributeSet attrs) {
            super(context, attrs);
            textView = new TextView(context);
            addView(textView);
        }

        public View createHeader(Context context, String key) {
            View header = new LinearLayout(context);
            header.setTag(key);
            return header;
        }

        public void setContent(Article article) {
            textView.setText(article != null ? article.title : null);
        }

        public void setNotice(String notice) {
            if (notice != null) {
                textView.setText(notice);
            }
        }

        public void updateStatus(boolean ok, String message) {
            setNotice(ok ? null : message);
        }

        public void setProgress(int state, int count) {
            setTag(count);
        }
    }

    /** The info area (source, time, actions) over the content. */
    public static class InfoLayout extends LinearLayout {
        public boolean needCommentHint;

        public InfoLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public boolean isFullyVisible() {
            android.graphics.Rect rect = new android.graphics.Rect();
            return getLocalVisibleRect(rect) && rect.height() == getHeight();
        }

        public void onPageBack() {
            needCommentHint = false;
        }

        public void updateTheme() {
            invalidate();
        }
    }

    /** The header of a natively drawn article (its view, once the page has one). */
    public static class HeaderView {
        public View view;
        public int fontSize;

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
            if (view != null) {
                view.requestLayout();
            }
        }

        /** Writes the header's place in the window into location (zeros without a view). */
        public void setLocation(int[] location) {
            if (view != null) {
                view.getLocationInWindow(location);
            } else {
                location[0] = 0;
                location[1] = 0;
            }
        }

        public int getHeight() {
            return view != null ? view.getHeight() : 0;
        }
    }

    /** The layout of a picture article. */
    public static class DetailLayout extends FrameLayout {
        public PictureDetailLayout pictureLayout;
        private boolean detectSizeChange;

        public DetailLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void show() {
            setVisibility(VISIBLE);
        }

        public void setEnableDetectContentSizeChange(boolean enable) {
            detectSizeChange = enable;
        }
    }

    /** The comment drawer of a picture article. */
    public static class PictureDrawer {
        public final CommentPanel commentPanel = new CommentPanel();
        public boolean drawerOpened;
        public boolean drawerAnimating;
        public boolean writeRequested;

        public void openDrawer(Activity activity, boolean webMode) {
            drawerOpened = true;
        }

        public void closeDrawer(boolean webMode) {
            drawerOpened = false;
        }

        public void onWebShown() {
            drawerAnimating = false;
        }
    }

    /** The comment list in the picture drawer. */
    public static class CommentPanel {
        public boolean loading;
        public boolean error;
        public boolean active;

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public void showError(boolean error) {
            this.error = error;
        }

        public void onResume() {
            active = true;
        }

        public void onDestroy() {
            active = false;
        }
    }

    /** The bottom tool bar of the page. */
    public static class Toolbar extends LinearLayout {
        public ActionBar actionBar;
        public Article article;

        public Toolbar(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void bindArticle(Article article) {
            this.article = article;
            if (actionBar != null && article != null) {
                actionBar.setCommentIconTag(article.commentCount);
            }
        }

        public void handleAction(String action) {
            if (actionBar != null) {
                actionBar.lastAction = action;
            }
        }

        public void updateTheme() {
            if (actionBar != null) {
                actionBar.setNightMode(actionBar.nightMode);
            }
        }
    }

    /** The action row of the tool bar. */
    public static class ActionBar {
        public boolean nightMode;
        public int commentCount;
        public String lastAction;

        public void setNightMode(boolean nightMode) {
            this.nightMode = nightMode;
        }

        public void setCommentIconTag(int count) {
            this.commentCount = count;
        }
    }

    /** The title bar over the page. */
    public static class HeaderBar {
        public View view;

        public void setVisible(boolean visible, boolean animate) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Binds the article's info to the info area. */
    public class InfoBinder {
        public View view;
        public Article article;
        public ArticleInfo info;

        /** The page's article, which its digg acts on. */
        public void bindArticle(Article article) {
            this.article = article;
            articleHolder.article = article;
        }

        /** The article's info: its digg state, and the footer's related items. */
        public void bindInfo(ArticleInfo info) {
            this.info = info;
            articleHolder.setArticleInfo(info);
            articleHolder.refresh(false);
            if (footerPresenter != null) {
                footerPresenter.bindData(info);
            }
        }

        public void setVisible(boolean visible) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Shows that the page failed to load. */
    public static class ErrorPresenter {
        public View view;

        public void show() {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /** The comment area of a picture article. */
    public static class CommentHelper {
        public ViewGroup container;
        public View loadingView;

        public ViewGroup getContainer() {
            return container;
        }

        public void hideLoading() {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /** The related gallery of the page. */
    public static class GalleryHelper {
        public boolean visible;
        public boolean expanded;
        public String lastEvent;

        public void setMode(boolean visible, boolean expanded) {
            this.visible = visible;
            this.expanded = expanded;
        }

        public void onEvent(String event) {
            lastEvent = event;
        }
    }

    /** Plays the video of the page. */
    public static class VideoHelper {
        public boolean isPlaying;
        public long groupId;

        public void play(Object videoContext, long groupId) {
            this.groupId = groupId;
            isPlaying = true;
        }

        public void resume() {
            isPlaying = true;
        }
    }

    /** The video area of the page. */
    public static class VideoHolder {
        public View container;
    }

    /** The related items under the page. */
    public static class RelatedView {
        public View view;

        public void refresh() {
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /** Tells the page template what the page loaded. */
    public static class PageLoader {
        public boolean domReady;
        public boolean loaded;
        public int errorCode;

        public void notifyDomReady(WebView webView, Article article, long groupId, String category, JSONObject extra) {
            domReady = true;
        }

        public void notifyError(WebView webView, int errorCode, String url) {
            this.errorCode = errorCode;
        }

        public void notifyPageLoaded(WebView webView, String url, boolean success) {
            loaded = success;
        }
    }

    /** Tracks the web page's loads and the time stayed. */
    public static class PageTracker {
        public String startUrl;
        public String finishedUrl;
        public long stayTime;

        public void onPageStarted(WebView view, String url, boolean loadArticle, String articleUrl) {
            startUrl = url;
        }

        public void onPageFinished(WebView view, String url) {
            finishedUrl = url;
        }

        public void onUrlLoading(WebView view, String url) {
            startUrl = url;
        }

        public void onStayPage(Context context, long duration, long adId) {
            stayTime += duration;
        }
    }

    /** Keeps the read position of an article. */
    public static class StatHelper {
        private final java.util.Map<Long, String> positions = new java.util.HashMap<Long, String>();

        public void clearPosition(Context context, long groupId) {
            positions.remove(groupId);
        }

        public void savePosition(Context context, long groupId, String source) {
            positions.put(groupId, source);
        }

        /** Logs that the article was read through (the page's read_content). */
        public void sendReadEvent(WebView webView, Article article, long groupId, String category, JSONObject extra) {
            if (webView != null) {
                EventLogger.onEventWithExtra(webView.getContext(), "detail", "read_content", groupId,
                        article != null ? article.itemId : 0L, extra);
            }
        }
    }

    /** The web page's lifecycle. */
    public static class WebHelper {
        public boolean resetPending;
        public boolean ready;

        public boolean isReady() {
            return ready;
        }

        public void onResume() {
            ready = true;
        }

        public void onPause() {
        }

        public void onStop() {
        }

        public void onDestroy() {
            ready = false;
        }
    }
}
