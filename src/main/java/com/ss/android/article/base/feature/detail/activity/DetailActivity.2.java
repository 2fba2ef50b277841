package com.ss.android.article.base.feature.detail.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.article.base.ImageProvider;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.DisplayModes;
import com.ss.android.article.base.feature.app.db.CityManager;
import com.ss.android.article.base.feature.app.detail.DetailHelper;
import com.ss.android.article.base.feature.app.image.AppImageLoader;
import com.ss.android.article.base.feature.app.stats.ItemInfo;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.article.base.feature.detail.presenter.CommentCache;
import com.ss.android.article.base.feature.detail.presenter.CommentList;
import com.ss.android.article.base.feature.detail.presenter.CommentLoader;
import com.ss.android.article.base.feature.detail.presenter.CommentRequest;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter2;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenterCallback;
import com.ss.android.article.base.feature.detail.presenter.VideoPresenter;
import com.ss.android.article.base.feature.share.WeixinShareHelper;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.feature.video.VideoController2;
import com.ss.android.article.base.feature.video.VideoHostListener;
import com.ss.android.article.base.ui.AnimationImageView;
import com.ss.android.article.base.ui.PictureDetailLayout;
import com.ss.android.article.base.ui.SafetyEditText;
import com.ss.android.article.base.utils.InfoLRUCache;
import com.ss.android.common.dialog.AppAlertDialog;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.FullscreenVideoFrame;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.SafeHandler;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WebViewUtils;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.MediaHelper;
import com.ss.android.newmedia.ad.AdData;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.AppCallback;
import com.ss.android.newmedia.app.AppListener;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.newmedia.app.PresenterHelper;
import com.ss.android.sdk.CommentInputDialog;
import com.ss.android.sdk.ItemKey;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.prefs.SdkPrefs;
import com.ss.android.ui.DialogFactory;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements ImageProvider.ImageListener,
        DetailPresenterCallback, DetailPresenter.Observer, CommentLoader.DetailLoadListener,
        CommentAdapter.CommentAdapterListener, VideoController.PlayPositionProvider, VideoHostListener,
        PictureDetailLayout.PictureCallback, SafeHandler.SafeHandlerListener, AppCallback, AppListener,
        ActionHost, CommentInputDialog.InputDialogListener {

    static final boolean IS_DEBUG = DetailPresenter.DEBUG_FLAG;

    CityManager mCityManager;
    ViewGroup mRootView;
    TextView mCategoryView;
    TextView mBackButton;
    TextView mTitleView;
    ProgressBar mLoadingView;
    View mEmptyView;
    AnimationImageView mLoadingImage;
    TextView mEmptyViewText;
    ImageView mEmptyViewIcon;
    View mBottomBar;
    TextView mSourceView;
    PresenterHelper mAppPresenter;
    DiggActionManager mActionManagerForFeed;
    ImageView mHintImg;
    final long mStartTime;
    JSONObject jsonResult;
    protected VideoController2 mVideoController;
    final VideoController.OnDismissListener mDismissListener;
    final SdkPrefs.ActivityResultHandler mActivityResultHandler;
    final VideoPresenter.Callback mVideoCallback;
    protected Context mAppContext;
    protected LayoutInflater mLayoutInflater;
    AppImageLoader mImageProvider;
    PopupHelper mPopupHelper;
    ScrollHelper mScrollHelper;
    LayoutHelper mLayout;
    String appJsBridgeName;
    String fallbackUserAgent;
    int mFontSizePref;
    float mDensity;
    InfoLRUCache<Long, ArticleInfo> mItemCache;
    InfoLRUCache<Long, CommentCache> mCommentCache;
    boolean mSourceDisabled;
    int mThemeBgColor;
    boolean mEnteredLog;
    protected boolean mCommentPending;
    protected boolean mFullscreenPending;
    protected String mCacheTag;
    protected long mEnterGroupId;
    protected long mEnterTime;
    boolean mShownFirst;
    protected boolean mDataLoaded;
    protected boolean mViewCreated;
    protected int mState2;
    protected String mEnterCategory;
    protected WeakReference<Dialog> mDialogRef;
    FullscreenVideoFrame mFullscreenFrame;
    View mCustomView;
    WebChromeClient.CustomViewCallback mCustomViewCallback;
    protected ImageCache mImageCache;
    protected MediaHelper mMediaHelper;
    final long mDelayTime;
    private String groupTitle;
    private String groupUrl;
    int mLastPlayPos;
    private WeixinShareHelper mWeixinShare;
    private CommentLoader mCommentPresenter;
    String mErrorHtml;
    String mErrorText;
    DetailHelper mDetailHelper;
    boolean mSlideToNext;
    final View.OnClickListener actionClickListener;
    DetailPresenter2 mState;
    DetailPresenter mPresenter;
    SafetyEditText mAddressEdit;
    private String mEnterTag;
    private int mVideoState;
    private Boolean mIsIndependentMode;
    private int mCategoryIndex;
    private boolean mIsVideoSeries;
    private int mScrollY;
    boolean mIsCommentMode;
    private final Map<String, ScrollStats> mPageRecordMap;
    private ItemInfo mStatItem;
    long mLastUpdateItemTime;
    ItemKey moreItemKey;
    long mAdId;
    boolean isFromCache;
    boolean mContainsGallery;
    long mGroupId;
    long mSrcAuthorId;
    int mSrcFrom;
    long mFromGid;
    Article mArticle;
    int mArticleIndex;
    ArticleAppData mAppData;

    /**
     * Per-URL reading progress. precentage is a fraction of the page, and consumed is the order in
     * which the record was created.
     */
    private static class ScrollStats {

        public String url;

        public float precentage;

        public int maxScrollHeight;

        public int screenCount;

        public int consumed = 0;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("url = ");
            sb.append(url);
            sb.append(", screencount = ");
            sb.append(screenCount);
            sb.append(", precentage = ");
            sb.append(precentage);
            sb.append(", maxscrollheight = ");
            sb.append(maxScrollHeight);
            return sb.toString();
        }

    }

    class StatEntry {
        int index;
        ItemInfo statItem;
    }

    private class DetailViewHolder extends FooterViewHolder {

        public DetailViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bindAll() {
            // Does nothing until a presenter state exists.
            if (mState != null) {
                getArticleState(mSrcAuthorId, mState);
                loadComments(mState.commentCache.currentTab);
            }
        }

        @Override
        public void onDetached() {
            super.onDetached();
            hideEmptyView();
        }
    }

    private void applyUserAgent(Article article, WebView webView) {

        if (webView != null) {
            String userAgent = appJsBridgeName;
            // Web articles carrying group flag 80 use the fallback user agent; an empty choice
            // leaves the WebView's current one untouched.
            if (article != null && article.isWebArticle()
                    && article.hasGroupFlag80()) {
                userAgent = fallbackUserAgent;
            }
            if (!StringUtils.isEmpty(userAgent)) {
                webView.getSettings().setUserAgentString(userAgent);
                return;
            }
        }
    }

    private void updateItemVisibility(DetailPresenter2 state, int visibility) {

        if (state == null || state.videoHolder == null) {
            return;
        }
        // The container is always made visible; the argument is passed only to updateLayout.
        addVideoCover(state);
        ViewUtils.setVisibility(state.videoHolder.container, 0);
        ViewUtils.updateLayout(state.videoHolder.container, -3, visibility);
    }

    private void updateScrollOver(DetailPresenter2 state, Article article) {

        if (mState == null) {
            return;
        }
        mState.scrollView.setDisableScrollOver(article != null ? article.isNatantArticle() : false);
    }

    private void bindDetailList(DetailPresenter2 state, Article article, CommentCache commentCache) {

        boolean flag = false;
        if (state != null && commentCache != null) {
            state.footerPresenter.bindArticle(article);
            CommentList commentList = commentCache.lists[commentCache.currentTab];
            // Once loaded, the footer reflects the list state and the adapter shows its items;
            // until then the adapter is emptied below and the first page is requested.
            if (commentList.isLoaded())
            {
                if (commentCache.loading[commentCache.currentTab])
                {
                    state.loadMoreFooter.showLoading();
                } else if (commentList.isFinished()) {
                    state.loadMoreFooter.hide();
                    // Commenting is disabled when either the list or the article bans comments; a
                    // null article counts as not banned.
                    boolean flag1 = commentList.commentBanned;
                    if (!flag1)
                    {
                        flag1 = flag;
                        if (article != null)
                        {
                            flag1 = article.banComment;
                        }
                    } else {
                        flag1 = true;
                    }
                    state.footerPresenter.setCommentEnabled(flag1 ^ true);
                    state.footerPresenter.tipView.setVisibility(View.GONE);
                } else {
                    state.footerPresenter.tipView.setVisibility(View.VISIBLE);
                    if (commentList.hasMore) {
                        state.loadMoreFooter.showMore();
                    } else {
                        state.loadMoreFooter.hide();
                    }
                }
                state.commentAdapter.setItems(commentList.items);
                state.commentAdapter.notifyDataSetChanged();
                return;
            } else if (article != null) {
                if (NetworkUtils.isNetworkAvailable(mAppContext)) {

                    CommentRequest commentRequest =
                            new CommentRequest(commentList.getTag(), article, commentCache.currentTab, 0, 20, 0L);
                    mCommentPresenter.enqueue(commentRequest.getKey(), commentRequest);
                    state.loadMoreFooter.showLoading();
                    // Every tab except tab 1 starts loading with argument 1.
                    if (commentCache.currentTab != 1) {
                        flag = true;
                    }
                    startLoading(((flag ? 1 : 0)), 0L);
                } else {
                    // Without a network no request is queued; the empty view is shown instead.
                    showEmptyView();
                }
            } else {
                state.loadMoreFooter.hide();
            }
            state.commentAdapter.setItems(null);
            state.commentAdapter.notifyDataSetChanged();
            return;
        } else {
            return;
        }
    }

    private void showDetailAd(AdData ad) {

        // No impression is logged while refresh is enabled or for a null or invalid ad.
        if (ad == null || !ad.isValid() || isRefreshEnabled()) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("log_extra", ad.logExtra);
        } catch (Exception exception) {
            jsonObject = null;
        }

        EventLogger.onEvent(mAppContext, "detail_ad", "show", ad.adId, 0L, jsonObject);
        ErrorHelper.sendUrls(ad.showUrls, mAppContext);
    }

    /**
     * Resets every flag to 0, sets 1 on a type-1 item directly followed by a non-type-1 item, and
     * sets 2 on the last item. Example: types [1,1,0,0] give flags [0,1,0,2]. Null or empty lists
     * are left alone.
     */
    public static void markItemPositions(List<CommentItem> viewHolder) {
        if (viewHolder == null || viewHolder.size() == 0) {
            return;
        }
        for (int i = 0; i < viewHolder.size(); i++) {
            CommentItem commentItem = viewHolder.get(i);
            commentItem.positionFlag = 0;
            if (commentItem.type != 1 && i > 0) {
                CommentItem commentItem2 = viewHolder.get(i - 1);
                if (commentItem2.type == 1) {
                    commentItem2.positionFlag = 1;
                }
            }
            if (i == viewHolder.size() - 1) {
                viewHolder.get(i).positionFlag = 2;
            }
        }
    }

    private void scrollToPosition(boolean flag, int mode, boolean flag1) {
        if (isDetailHidden()) {
            return;
        }
        if (mState == null) {
            return;
        }
        int i = mState.listView.getHeaderViewsCount();
        Article article = getCurrentItem();
        int j = mode;
        // For a natant article, when flag1 is set, mode 2 replaces the caller's mode and the
        // target stays at the header count.
        if (article != null && article.isNatantArticle() && flag1) {
            j = 2;
        }
        switch (j) {
            case 1:
            case 2:
            case 3:
                break;

            case 4:
                // Mode 4 targets the first row after the headers: row 2 in offline mode, row 1
                // otherwise.
                if (isOfflineMode()) {
                    i = 2;
                } else {
                    i = 1;
                }
                break;

            default:
                break;
        }
        // In offline mode, when the list is already scrolled past its top and the target row is
        // visible, it jumps back to row 0 instead.
        if (isOfflineMode() && mState.listView.getFirstVisiblePosition() > 0
                && mState.listView.getLastVisiblePosition() >= i && j == 4) {
            i = 0;
        }
        // Any target past the top counts as entering comment mode.
        if (i > 0) {
            mIsCommentMode = true;
        }
        // setSelection failures are ignored so the scroll-view step below still runs.
        try {
            mState.listView.setSelection(i);
        } catch (Exception exception) {
        }
        if (mState.commentAdapter.pendingSelection) {
            mState.commentAdapter.pendingSelection = false;
        }
        if (flag) {
            mState.scrollView.scrollToList();
        } else {
            handlePageVisible();
        }
    }

    private void updateVideoState() {
        // Paused is checked before playing; if neither holds, the previous state is kept.
        if (mVideoController == null) {
            mVideoState = -1;
        } else if (mVideoController.isPaused()) {
            mVideoState = 2;
        } else if (mVideoController.isPlaying()) {
            mVideoState = 1;
        }
    }

    final void resetDetailPage() {
        if (mState == null) {
            return;
        }
        applyDisplayMode();
        mState.scrollView.setMyOnChangedListener(new ScrollChangedListener(this, mState));
        // Clears history so back and forward cannot reach the previous article's pages in the
        // reused WebView.
        if (mState.webView.canGoBack() || mState.webView.canGoForward()) {
            mState.webView.clearHistory();
        }
        mState.webView.setTag(R.id.webview_history_key, null);
        // Page flags are reset before loadWebContent so callbacks from the new load start from a
        // clean state.
        mState.pageFinished = false;
        mState.pageStarted = false;
        mState.pageFailed = false;
        mState.pendingViewLog = false;
        mState.contentLoaded = false;
        mState.showBottomOnFirstLayout = false;
        mState.commentAdapter.setItems(null);
        mState.commentAdapter.notifyDataSetChanged();

        Article article = mArticle;
        long groupId = mGroupId;
        long sourceId = mSrcAuthorId;
        mState.footerPresenter.bindArticle(article);
        // The article's group id takes precedence over mSrcAuthorId for the comment adapter; a
        // non-positive id leaves the adapter's id unchanged.
        if (article != null) {
            sourceId = article.groupId;
        }
        if (sourceId > 0L) {
            mState.commentAdapter.setGroupId(String.valueOf(sourceId));
        }
        mState.scrollView.scrollTo(0, 0);
        // Shows the bottom view on first layout only once per activity, and only for the article
        // it was entered with.
        if (article != null && article.groupId == mEnterGroupId
                && mEnterGroupId > 0L && !mShownFirst) {
            mShownFirst = true;
            mState.showBottomOnFirstLayout = true;
            mState.scrollView.setShowBottomViewOnFirstLayout(true);
        }
        loadWebContent(mState, article, sourceId, groupId, false);
        applyNightMode(mState, mAppData.isNightMode());
        updateScrollOver(mState, article);
        updateFooter();
        showDetailPage();
    }

    final ScrollStats getOrCreatePageRecord() {
        if (isOfflineMode()) {
            return null;
        }
        String webUrl = getOriginalUrlKey();
        if (webUrl == null) {
            return null;
        }
        ScrollStats pageRecord = mPageRecordMap.get(webUrl);
        if (pageRecord == null) {
            pageRecord = new ScrollStats();
            pageRecord.url = webUrl;
            // Set from the map size before the put, so records are numbered 0, 1, 2… in the order
            // their URLs are first seen.
            pageRecord.consumed = mPageRecordMap.size();
            mPageRecordMap.put(webUrl, pageRecord);
        }
        return pageRecord;
    }

    private String getOriginalUrlKey() {
        if (mState == null || mState.webView == null) {
            return null;
        }
        String url = mState.webView.getOriginalUrl();
        // Blank pages and missing URLs get no record; keys are the normalized URL, so variants of
        // one address share a record.
        if (StringUtils.isEmpty(url) || url.equals("about:blank")) {
            return null;
        }
        return normalizeUrl(url);
    }

    /**
     * Rounds up to whole screens: 2500 px of content over 1000 px screens gives 3. availableHeight
     * must be positive, or the integer division throws.
     */
    private int getPageCount() {
        int availableHeight = getAvailableHeight();
        int webContentHeight = getWebContentHeight();
        int count = webContentHeight / availableHeight;
        if (webContentHeight % availableHeight != 0) {
            count += 1;
        }
        return count;
    }

    private void recordPageProgress() {
        if (isOfflineMode() || isRefreshEnabled()) {
            return;
        }
        prepareStatItem("");
        if (mStatItem != null) {
            mStatItem.onPause();
        }
        int availableHeight = getAvailableHeight();
        int webContentHeight = getWebContentHeight();
        ScrollStats scrollStats = getOrCreatePageRecord();
        if (scrollStats == null) {
            return;
        }
        // Fraction of the page seen, counting the screen below the deepest scroll. Example: max
        // scroll 1500, screen 1000, content 5000 gives 0.5. It can exceed 1 when the content is
        // shorter than one screen.
        float pageProgress = (scrollStats.maxScrollHeight + availableHeight) / (float) webContentHeight;
        // Keeps the highest value, so scrolling back up never lowers the recorded progress.
        scrollStats.precentage = Math.max(scrollStats.precentage, pageProgress);
        int count = webContentHeight / availableHeight;
        if (webContentHeight % availableHeight != 0) {
            count += 1;
        }
        scrollStats.screenCount = count;
    }

    private void onCommentEntered() {
        // One-shot: the pending flag is cleared before acting so a repeated call does nothing.
        if (!mCommentPending) {
            return;
        }
        mCommentPending = false;
        if (!StringUtils.isEmpty(mEnterTag)) {
            EventLogger.onEvent(this, "enter_comment", mEnterTag);
        }
        scrollToPosition(true, 4, true);
    }

    private void runPendingFullscreen() {
        if (!mFullscreenPending) {
            return;
        }
        // One-shot, cleared before reloading comments.
        mFullscreenPending = false;
        reloadComments();
    }

    private void logEnterOnce() {
        // Logs "enter" at most once per activity; light and embedded modes log the slide variant.
        if (mEnteredLog) {
            return;
        }
        if (!isLightDisplayMode() && !isEmbeddedMode()) {
            logDetailEvent("enter");
        } else {
            logSlideDetailEvent("enter");
        }
        mEnteredLog = true;
    }

    private void initAddressEdit() {
        // The address field is wired up only in debug builds and only in the full display mode.
        if (!isDebugMode()) {
            return;
        }
        if (isLightDisplayMode() || isEmbeddedMode()) {
            return;
        }
        mAddressEdit = (SafetyEditText) findViewById(R.id.address_edit);
        mAddressEdit.setOnClickListener(new AddressEditClickListener(this));
    }

    /**
     * True when either the logger or the app data has debugging enabled.
     */
    private boolean isDebugMode() {
        if (!Logger.debug()) {
            if (mAppData == null || !mAppData.isDebugEnabled()) {
                return false;
            }
            return true;
        }
        return true;
    }

    private void initData() {
        mLayoutInflater = LayoutInflater.from(this);
        mFontSizePref = mAppData.getFontSize();
        mDensity = getResources().getDisplayMetrics().density;
        mThemeBgColor = R.color.detail_activity_bg_color;
        mItemCache = new InfoLRUCache<Long, ArticleInfo>(
                8, 8);
        mCommentCache = new InfoLRUCache<Long, CommentCache>(
                8, 8);
        mImageProvider = new AppImageLoader(mAppContext);
        mImageCache = new ImageCache();
        // Honeycomb and later use their own scroll helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mScrollHelper = new ScrollHelperHoneycomb(this);
        } else {
            mScrollHelper = new ScrollHelper(this);
        }
        mLayout = new LayoutHelper(this);

        ImageProvider.setImageListener(this);

        mErrorText = mAppContext.getString(R.string.info_article_deleted);
        // Centered paragraph shown in place of a deleted article.
        mErrorHtml = new StringBuilder().append("<p style=\"text-align: center\">")
                .append(mErrorText).append("</p>").toString();
        mSourceDisabled = mAppData.isDisableArticleInfoLayer();
    }

    private void scheduleHintShow() {
        // Nothing is scheduled when the hint view is missing or already visible; otherwise it
        // appears after 300 ms.
        if (mHintImg == null || mHintImg.getVisibility() == View.VISIBLE) {
            return;
        }
        mHintImg.postDelayed(new DelayedShowRunnable(this), 300);
    }

    final void restoreVideoPosition() {
        // Seeks only when the article has video and a controller exists.
        if (mArticle != null && mArticle.hasVideo() && mVideoController != null) {
            mVideoController.seekTo(mLastPlayPos);
        }
    }

    // Suggests installing the external video player once per configured alert version.
    private void showVideoAppTip() {
        Article article = mArticle;
        long groupId = mGroupId;
        // Only when mGroupId is not positive and video alerts are enabled.
        if (article != null && groupId <= 0L && article.hasVideo() && mAppData.isVideoAlertEnabled()) {
            int alertVersion = mAppData.getAppSettings().getVideoAlertVersion();
            int shownVersion = mAppData.getVideoAlertShownVersion();
            // An alert version below 1 never shows the dialog; each version shows it at most once.
            if (alertVersion >= 1 && alertVersion > shownVersion
                    && !IntentUtils.isPackageInstalled(this, "com.storm.smart")) {
                // Recorded before showing, so skipping or dismissing the dialog does not make it
                // appear again.
                mAppData.setVideoAlertShownVersion(this, alertVersion);
                AppAlertDialog.Builder builder = DialogFactory.createBuilder(this);
                builder.setTitle(R.string.tip);
                builder.setMessage(R.string.hint_download_baofeng);
                builder.setNegativeButton(R.string.label_skip_baofeng, null);
                builder.setPositiveButton(R.string.label_download_baofeng, new BaofengDownloadClickListener(this));
                logDetailEvent("video_alert_impression");
                builder.show();
            }
        }
    }

    final void onPageReady() {
        // With interactive mode off, the font size is set and the page is not scrolled to
        // comments.
        if (!mAppData.isInteractiveEnabled()) {
            setFontSize2(1);
            return;
        }
        scrollToPosition(false, 4, false);
    }

    private void loadPresenterData() {
        Article article = getCurrentItem();
        if (mPresenter != null) {
            mPresenter.loadArticle(article, null, mGroupId);
        }
    }

    private boolean canLoad() {
        int displayTab = getDisplayTab();
        // Only tabs 1 and 2 count as loadable.
        return displayTab == 1 || displayTab == 2;
    }

    private void updateDetailState() {
        DetailPresenter2 detailPresenter2 = mState;
        Article article = mArticle;
        long groupId = mGroupId;

        // Cleared first so a timestamp or key from an earlier article never survives when this one
        // has not loaded.
        mLastUpdateItemTime = 0;
        moreItemKey = null;

        if (article != null) {

            if (detailPresenter2 != null && detailPresenter2.pendingViewLog) {
                logArticleView(article);
            }

            if (detailPresenter2 != null && detailPresenter2.contentLoaded) {
                mLastUpdateItemTime = System.currentTimeMillis();
                moreItemKey = new ItemKey(article.groupId, article.itemId, article.aggrType);
                mAdId = groupId;
            }
        }

        // progress bar and webview
        if (!isFromCache && article != null && detailPresenter2 != null
                && !detailPresenter2.contentLoaded) {
            if (detailPresenter2.contentView.getVisibility() != View.VISIBLE) {
                loadWebContent(detailPresenter2, article, article.groupId, groupId, false);
            }
        }

        int progress;
        // Progress is shown only for a WebView bound to this article that is strictly between 0
        // and 100; otherwise the loading animation is hidden.
        if (detailPresenter2 == null
                || !detailPresenter2.isBoundTo(article)
                || (progress = detailPresenter2.webView.getProgress()) <= 0
                || progress >= 100) {
            hideLoadingAnimation();
        } else {
            setCurrentTab(progress);
        }

        // comments
        CommentCache commentCache = getArticleState(mSrcAuthorId, mState);
        if (detailPresenter2 != null) {
            bindDetailList(detailPresenter2, article, commentCache);
        }
    }

    private void updateFooter() {
        Article article = getCurrentItem();
        if (article == null || (isLightDisplayMode() || isEmbeddedMode())) {
            return;
        }
        boolean nightMode = mAppData.isNightMode();

        // more
        mBackButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, ThemeResolver.getThemedDrawable(
                R.drawable.btn_more_title_detail, nightMode), 0);
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(actionClickListener);

        if (mState != null) {

            // Tabs 1 and 2 hide the comment area and empty the adapter; every other tab shows it
            // and rebinds cached comments.
            switch (getDisplayTab()) {
                case 1:
                case 2:
                    mEmptyView.setVisibility(View.GONE);
                    mState.loadMoreFooter.hide();
                    mState.footerPresenter.setVisibility(View.GONE);
                    mState.commentAdapter.setItems(null);
                    mState.commentAdapter.notifyDataSetChanged();
                    break;
                default:
                    mEmptyView.setVisibility(View.VISIBLE);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mEmptyViewText.setVisibility(View.VISIBLE);
                    mBottomBar.setVisibility(View.VISIBLE);
                    mEmptyViewIcon.setVisibility(View.VISIBLE);
                    mState.footerPresenter.setVisibility(View.VISIBLE);
                    if (mState.commentCache != null) {
                        bindCommentList(mState, mState.commentCache);
                    }
                    break;
            }

            if (IS_DEBUG) {
                supportInvalidateOptionsMenu();
            }

            showCommentModeTip();
        }
    }

    final boolean canShare() {
        // Created on first use and reused afterwards.
        if (mWeixinShare == null) {
            mWeixinShare = WeixinShareHelper.getInstance(this);
        }
        return mWeixinShare.isWeixinReady();
    }

    private void initCommentList() {
        refreshCommentState();
        applyPresenterState2(mState);
    }

    private JSONObject buildExtraJson() {
        JSONObject jsonObj = null;

        try {
            // mCacheTag is parsed as JSON when present; unparsable text is dropped. from_gid is
            // added only when positive. Returns null when neither applies.
            if (!StringUtils.isEmpty(mCacheTag)) {
                try {
                    jsonObj = new JSONObject(mCacheTag);
                } catch (Exception e) {
                    jsonObj = null;
                }
            }
            if (mFromGid > 0L) {
                if (jsonObj == null) {
                    jsonObj = new JSONObject();
                }
                jsonObj.put("from_gid", mFromGid);
            }
        } catch (JSONException e) {
        }
        return jsonObj;
    }

    final void closeVideoNotice() {
        if (isOfflineMode()) {
            return;
        }
        try {
            DetailPresenter2 state = mState;
            // The URL is preferred over the title. Both pass through toJsStringLiteral before
            // going into the script.
            if (!StringUtils.isEmpty(groupUrl)) {
                WebViewUtils.loadUrl(state.webView, "javascript:appCloseVideoNoticeWeb(" + toJsStringLiteral(groupUrl) + ")");
            } else {
                WebViewUtils.loadUrl(state.webView, "javascript:appCloseVideoNoticeWeb(" + toJsStringLiteral(groupTitle) + ")");
            }
        } catch (Exception e) {
        }
    }

    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int p = hex.length(); p < 4; p++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    final boolean isOfflineMode() {
        updateRestrictedFlag();
        // Non-null here because updateRestrictedFlag has just set it, so unboxing cannot fail.
        return mIsIndependentMode;
    }

    /**
     * Computed once and cached in the Boolean; null means not yet decided, and later changes to
     * mArticle or isFromCache are not seen. The mode holds only when DisplayModes reports it for
     * mSrcFrom and the article has a playable video. From cache, a null article keeps the mode;
     * otherwise a null article clears it.
     */
    private void updateRestrictedFlag() {
        if (mIsIndependentMode == null) {
            mIsIndependentMode = DisplayModes.isIndependent(mSrcFrom);
            if (!mIsIndependentMode) return;
            if (isFromCache) {
                if ((mArticle != null && !mArticle.hasPlayableVideo())) {
                    mIsIndependentMode = false;
                }
            } else if (mArticle == null || !mArticle.hasPlayableVideo()) {
                mIsIndependentMode = false;
            }
        }
    }
}
