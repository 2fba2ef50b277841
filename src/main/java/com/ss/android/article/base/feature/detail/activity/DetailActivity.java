package com.ss.android.article.base.feature.detail.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.article.base.ImageProvider;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.app.ForegroundTracker;
import com.ss.android.article.base.feature.app.AppFeatures;
import com.ss.android.article.base.feature.app.ArticleHelper;
import com.ss.android.article.base.feature.app.DisplayModes;
import com.ss.android.article.base.feature.app.LoginGuideDialog;
import com.ss.android.article.base.feature.app.db.CityManager;
import com.ss.android.article.base.feature.app.detail.DetailConfig;
import com.ss.android.article.base.feature.app.image.AppImageLoader;
import com.ss.android.article.base.feature.app.item.ItemInfo;
import com.ss.android.article.base.feature.app.share.ShareInterceptor;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.counter.FeedCounter;
import com.ss.android.article.base.feature.detail.model.ArticleDetail;
import com.ss.android.article.base.feature.detail.model.ArticleExtra;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.model.DetailAd;
import com.ss.android.article.base.feature.article.RelatedAlbum;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.newmedia.data.MediaInfo;
import com.ss.android.sdk.model.Comment;
import com.ss.android.article.base.feature.app.jsbridge.JsBridge;
import com.ss.android.article.base.feature.detail.presenter.ActivityStackManager;
import com.ss.android.article.base.feature.detail.presenter.ArticleDetailHolder;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.article.base.feature.detail.presenter.CommentCache;
import com.ss.android.article.base.feature.detail.presenter.CommentList;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadTask;
import com.ss.android.article.base.feature.detail.presenter.CommentLoader;
import com.ss.android.article.base.feature.detail.presenter.CommentRequest;
import com.ss.android.article.base.feature.detail.presenter.ContentLoader;
import com.ss.android.article.base.feature.detail.presenter.DetailFooterPresenter;
import com.ss.android.article.base.feature.detail.presenter.DetailLoader;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenterCallback;
import com.ss.android.article.base.feature.detail.presenter.DetailRenderer;
import com.ss.android.article.base.feature.detail.presenter.RelatedPresenter;
import com.ss.android.article.base.feature.detail.presenter.VideoPresenter;
import com.ss.android.article.base.feature.favorite.FavoriteState;
import com.ss.android.article.base.feature.feed.card.CardViewHolder;
import com.ss.android.article.base.feature.feed.presenter.FeedState;
import com.ss.android.article.base.feature.feed.view.FeedImageHelper;
import com.ss.android.article.base.feature.game.CocosPlayProxy;
import com.ss.android.article.base.feature.main.ArticleMainActivity;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.search.SearchActivity;
import com.ss.android.article.base.feature.share.ShareDispatcher;
import com.ss.android.article.base.feature.share.WeixinShareHelper;
import com.ss.android.article.base.feature.update.item.CommentUpdateManager;
import com.ss.android.article.base.feature.video.FullscreenListener;
import com.ss.android.article.base.feature.video.MediaPlayerActivity;
import com.ss.android.article.base.feature.video.MediaViewLayout;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.feature.video.VideoController2;
import com.ss.android.article.base.feature.video.VideoDetailActivity;
import com.ss.android.article.base.feature.video.VideoHostListener;
import com.ss.android.article.base.ui.AnimationImageView;
import com.ss.android.article.base.ui.DetailScrollView;
import com.ss.android.article.base.ui.DiggAnimationListener;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.article.base.ui.LoadingFlashView;
import com.ss.android.article.base.ui.NoDataView;
import com.ss.android.article.base.ui.NoDataViewFactory;
import com.ss.android.article.base.ui.PictureDetailLayout;
import com.ss.android.article.base.ui.SafetyEditText;
import com.ss.android.article.base.ui.ScrollWebView;
import com.ss.android.article.base.ui.ThemedPanel;
import com.ss.android.article.base.utils.ImageConverter;
import com.ss.android.article.base.utils.InfoLRUCache;
import com.ss.android.article.base.utils.JsonBuilder;
import com.ss.android.newmedia.data.UrlOpener;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.callback.AppEventLogger;
import com.ss.android.common.callback.EventListener;
import com.ss.android.common.dialog.AlertDialogs;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.FullscreenVideoFrame;
import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UIUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WebViewUtils;
import com.ss.android.dialog.LoginDialogFactory;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.DownloadUtils;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.ImageLoader;
import com.ss.android.newmedia.ad.AdSdkManager;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.BrowserHost;
import com.ss.android.newmedia.app.ContentHost;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.newmedia.app.PresenterHelper;
import com.ss.android.theme.ThemeHelper;
import com.ss.android.newmedia.app.UrlHandler;
import com.ss.android.newmedia.app.UrlHandlerFactory;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.data.LinkResolver;
import com.ss.android.theme.NightModeHelper;
import com.ss.android.sdk.ActivityResultHelper;
import com.ss.android.sdk.ItemIdInfo;
import com.ss.android.sdk.ItemKey;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.account.AccountHelper;
import com.ss.android.sdk.activity.SplashAdActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.ActionHelper;
import com.ss.android.sdk.app.AdItem;
import com.ss.android.sdk.app.AdItemManager;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.sdk.app.ShareHelper;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.comment.InputDialogListener;
import com.ss.android.sdk.model.ItemData;
import com.ss.android.sdk.prefs.SdkPrefs;
import com.ss.android.topic.activity.ThumbPreviewActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情页.
 */
public class DetailActivity extends BaseActivity implements ImageProvider.Callback, DetailPresenterCallback,
		DetailPresenter.DetailPresenterListener, CommentLoader.DetailLoadListener, CommentAdapter.CommentAdapterListener,
		VideoController.PlayPositionProvider, VideoHostListener, PictureDetailLayout.PictureCallback,
		MessageHandler.SafeHandlerListener, BrowserHost, ContentHost, ActionHost, CommentInputDialog.InputDialogListener,
		DetailLoader.Callback {

	/**
	 * Reading record for one normalized page URL, kept in scrollStats. recordPageProgress updates
	 * percentage and screenCount from the scroll and content heights. reportReadPct reads the
	 * record whose consumed is 0.
	 */
	private static class ScrollStats {
		public String url;
		public int screenCount;
		public int maxScrollHeight;
		public float percentage;
		/**
		 * Set to the map's size when the record is created, so the first URL recorded gets 0 and
		 * every later one a larger number; reportReadPct uses the 0 to find the first page
		 * visited.
		 */
		public int consumed = 0;

		@Override
		public String toString() {
			return "url = " + url + ", screencount = " + screenCount + ", precentage = " + percentage
					+ ", maxscrollheight = " + maxScrollHeight;
		}

	}

	/**
	 * Value in adRequests: the ItemInfo statistics item for one "groupId_url" key and its creation
	 * index. The index is the map's size at creation, so it starts at 0 and grows.
	 * cancelPendingAdRequests and pauseStatItem skip slots with a negative index.
	 */
	class ArticleSlot {
		int index;
		ItemInfo commentItem;
	}

	/**
	 * Footer of the comment list. Its load-more action re-resolves the comment cache for groupId2
	 * and re-binds the current tab, and its reset also hides the comment area's no-network view.
	 */
	private class DetailViewHolder extends FooterViewHolder {

		public DetailViewHolder(View mainView) {
			super(mainView);
		}

		@Override
		protected void onLoadMore() {
			// presenterState stays null until initDetailViews has finished building the holder.
			if (presenterState != null) {
				// getArticleState attaches the cache of groupId2 to presenterState first, so
				// switchCommentTab works on the shown article's lists.
				getArticleState(groupId2, presenterState);
				switchCommentTab(presenterState.commentCache.currentTab);
			}
		}

		@Override
		public void reset() {
			super.reset();
			// emptyView2 is the no-network view that showEmptyView puts over the comment area.
			hideEmptyView();
		}

	}

	/**
	 * Gates the debug options menu (onCreateOptionsMenu, onOptionsItemSelected,
	 * onPrepareOptionsMenu) and the menu invalidation in updateToolbarState.
	 */
	static final boolean debugEnabled = DetailPresenter.DEBUG_FLAG;
	Resources resources;
	CityManager cityManager;
	ViewGroup contentRoot;
	View titleBar;
	View titleBarShadow;
	TextView backButton;
	TextView subtitleView;
	View bottomBar;
	TextView commentCountView;
	TextView writeCommentView;
	ProgressBar loadingProgress;
	ProgressBar pageProgress;
	View favorContainer;
	AnimationImageView favorIcon;
	TextView favorTextView;
	ImageView commentIcon;
	View shareContainer;
	ImageView shareIcon;
	TextView shareTextView;
	FrameLayout videoFrame;
	NoDataView noDataView;
	PresenterHelper presenterHelper;
	DiggActionManager diggActionManager;
	ImageView backIcon;
	/**
	 * Set to 600000 ms, ten minutes, in the constructor, the same age limit the comment and info
	 * caches use for staleness.
	 */
	final long refreshInterval;
	JSONObject eventExtra;
	final VideoController.Listener videoListener;
	final AccountHelper.Listener accountListener;
	final ContentLoader.Callback contentLoaderCallback;
	protected Context appContext;
	protected LayoutInflater layoutInflater;
	AppImageLoader imageLoader;
	PopupHelper popupHelper;
	/**
	 * Font size level 0 to 3, read from appData on each resume; 1, 2 and 3 map to "s", "l" and
	 * "xl" and anything else to "m" where page URLs and templates are built.
	 */
	int fontSizeLevel;
	int imageMode;
	int scrollY;
	int contentHeight;
	CoverImageLoader thumbImageLoader;
	DetailPageController pageController;
	DetailCommentController commentController;
	String enterFrom;
	String logExtra;
	int pageIndex;
	int lastPageIndex;
	float readPercent;
	/**
	 * ArticleInfo by group id, created in initData. onArticleInfoLoaded puts fresh info here, and
	 * handlePageFinished and loadArticleInfo treat an entry older than ten minutes as stale.
	 */
	InfoLRUCache<Long, ArticleInfo> articleInfoCache;
	/**
	 * CommentCache by group id, created in initData. getArticleState is where entries are created,
	 * and resetForArticle empties the map when the page switches articles.
	 */
	InfoLRUCache<Long, CommentCache> commentCaches;
	boolean infoLoaded;
	int scrollState;
	boolean firstResume;
	boolean paused;
	protected boolean fromNotification;
	protected boolean fromPush;
	protected String gdExtJson;
	protected int viewType;
	protected String detailSource;
	protected String clickFrom;
	protected AccountManager accountManager;
	protected long adId;
	protected long resumeTime;
	boolean backPressed;
	boolean closeIconClicked;
	protected boolean jumpToComment;
	protected boolean fromAppLink;
	protected int selectedTab;
	protected String openUrl;
	/**
	 * Weak reference to the share controller's dialog, fetched in exportContent, so the activity
	 * checks the dialog without keeping it alive.
	 */
	protected WeakReference<Dialog> dialogRef;
	FullscreenVideoFrame fullscreenFrame;
	View customView;
	WebChromeClient.CustomViewCallback customViewCallback;
	boolean showTitleBar;
	String pendingUrl;
	protected ImageCache imageCache;
	protected AvatarLoader avatarLoader;
	final long refreshDelay;
	private FeedCounter feedCounter;
	private ImageLoader largeImageLoader;
	private ImageLoader smallImageLoader;
	private CoverImageLoader coverImageLoader;
	private int commentOffset;
	private NetworkMonitor networkMonitor;
	private String currentVideoId;
	private int videoStartPosition;
	private int videoDuration;
	private int videoWidth;
	private String videoTitle;
	boolean isVideoFullscreen;
	boolean videoCompleted;
	private String videoSource;
	private OrientationEventListener orientationListener;
	int screenOrientation;
	private WeixinShareHelper weixinShareHelper;
	private EventListener eventListener;
	private int displayType;
	private ItemData pendingItem;
	private CommentLoader commentLoader;
	int commentTabIndex;
	private boolean loadingMore;
	private boolean noMoreComments;
	boolean commentShown;
	private boolean writeCommentClicked;
	String webTitle;
	String webUrl;
	DetailConfig detailConfig;
	int lastProgress;
	boolean progressShown;
	boolean loadFinished;
	int webScrollY;
	int maxWebScrollY;
	boolean webLoaded;
	int webHeight;
	MediaInfo mediaInfo;
	final View.OnClickListener actionClickListener;
	private boolean canSwipe;
	/**
	 * The page's one ArticleDetailHolder, assigned as the last step of initDetailViews. Nearly
	 * every method returns early while it is null.
	 */
	ArticleDetailHolder presenterState;
	private boolean detailLoaded;
	private boolean articleDeleted;
	boolean infoRequested;
	boolean relatedShown;
	boolean commentRequested;
	boolean adShown;
	/**
	 * Routes messages to handleMsg: 14 hides the progress bar, 15 switches to another article, 16
	 * sets the header video state from arg1, 1003 and 1004 carry comment results, and 10011 blocks
	 * network loads of a page left in the background.
	 */
	private final MessageHandler handler;
	public ShareDispatcher shareController;
	private ArrayList<CommentItem> pendingComments;
	SafetyEditText commentEdit;
	private int inputHeight;
	private String replyUserName;
	private boolean keyboardShown;
	private int videoState;
	private boolean fullscreen;
	private Boolean autoPlayEnabled;
	private int playPosition;
	private boolean pendingVideoRelease;
	private int screenWidth;
	int[] location;
	private int lastVideoHeight;
	boolean videoDetached;
	private DiggAnimationListener diggAnimation;
	private DiggAnimationListener buryAnimation;
	/**
	 * Statistics slots keyed "groupId_normalizedUrl"; prepareStatItem fills it and
	 * cancelPendingAdRequests walks it when the page is destroyed.
	 */
	private final Map<String, ArticleSlot> adRequests;
	/**
	 * ScrollStats keyed by normalized URL, filled by recordVisit and getOrCreatePageRecord and
	 * read by reportReadPct.
	 */
	private final Map<String, ScrollStats> scrollStats;
	/**
	 * The ItemInfo of the URL last passed to prepareStatItem; recordPageProgress pauses it and
	 * updateReadProgress writes screen progress into it.
	 */
	private ItemInfo activeStat;
	long lastRefreshTime;
	ItemKey itemKey;
	long resumeTimestamp;
	boolean destroyed;
	boolean fromFeed;
	boolean viewSingleId;
	long mediaId;
	String categoryName;
	long groupId;
	long itemId;
	int aggrType;
	int groupFlags;
	long behotTime;
	int listIndex;
	long pageStartTime;
	ArticleExtra articleExtra;
	Article article;
	int contentType;
	int pictureIndex;
	String articleUrl;
	boolean isPictureMode;
	SwipeOverlayFrameLayout swipeLayout;
	ArticleAppData appData;

    /**
     * Same value as debugEnabled; updateFooter uses it to refresh the options menu.
     */
    static final boolean IS_DEBUG = DetailPresenter.DEBUG_FLAG;

    CityManager mCityManager;
    ViewGroup mRootView;
    TextView mCategoryView;
    TextView mTitleView;
    ProgressBar mLoadingView;
    TextView mSourceView;
    PresenterHelper mAppPresenter;
    DiggActionManager mActionManagerForFeed;
    ImageView mHintImg;
    JSONObject jsonResult;
    AppImageLoader mImageProvider;
    PopupHelper mPopupHelper;
    ScrollHelper mScrollHelper;
    LayoutHelper mLayout;
    String bridgeUserAgent;
    String fallbackUserAgent;
    int mFontSizePref;
    float mDensity;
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
    private String groupTitle;
    private String groupUrl;
    int mLastPlayPos;
    private WeixinShareHelper mWeixinShare;
    String mErrorHtml;
    String mErrorText;
    boolean mSlideToNext;
    private String mEnterTag;
    private int mVideoState;
    /**
     * Computed once by updateRestrictedFlag and returned by isOfflineMode; null means not computed
     * yet, and later calls keep the first result even when the article changes.
     */
    private Boolean mIsIndependentMode;
    private int mCategoryIndex;
    private boolean mIsVideoSeries;
    private int mScrollY;
    boolean mIsCommentMode;
    long mLastUpdateItemTime;
    ItemKey moreItemKey;
    long mAdId;
    boolean isFromCache;
    boolean mContainsGallery;
    /**
     * Copy of articleGroupId made at the end of parseIntentExtras; resetDetailPage passes it to
     * loadWebContent as the ad id.
     */
    long mGroupId;
    /**
     * Copy of groupId2 made at the end of parseIntentExtras; resetDetailPage and updateDetailState
     * use it as the fallback group id.
     */
    long mSrcAuthorId;
    protected int mSrcFrom;
    long mFromGid;
    int mArticleIndex;

    View emptyView_VIEW;
    TextView searchTitle_VIEW;
    boolean enterLogged;
    protected boolean commentPending; // from where
    protected long startTime;
    protected long enterTimeMs;
    boolean hasShownFirst;
    boolean isLoadingMore;
    boolean isFirstLoad;
    boolean isDetailDataLoaded;
    private WeixinShareHelper shareManager;
    String articleSource;
    String authorName;
    ShareInterceptor shareInterceptor;
    boolean hasShownWifiTip;
    boolean isWebLoaded2;
    private boolean mIsFirstVisible;
    boolean closeButtonClicked;
    boolean backGestureUsed;
    private int enterType;
    private boolean needsTopScroll;
    boolean mIsWebLoaded;
    /**
     * Article whose stay time is being measured since lastRefreshTime; logStayPage reports it, and
     * onPause and resetForArticle clear it.
     */
    ItemKey pendingArticleRef;
    boolean fromRecommend;
    /**
     * Ad id of the page: the "ad_id" extra, or the feed item's adId. Many events log it as their
     * extra value, and handleDownload and onPageLoaded treat a positive value as an ad page.
     */
    long articleGroupId;
    /**
     * Group id of the shown article, from the intent or the feed item; resetForArticle replaces it
     * when the page switches articles in offline mode.
     */
    long groupId2;
    long itemId2;
    /**
     * Group flags of the article. Bit 0x20000 together with articleType 0 or 1 selects the two
     * picture modes tested by isLightDisplayMode, isDarkDisplayMode and isRefreshEnabled.
     */
    int articleLayout;
    int articleType;
    long enterFromTime;
    int popPage;
    String categoryId;

    DetailPresenter presenter;

    String currentCategory;

    int articleIndex;

    boolean hasCommentShown;
    ViewGroup container;

    View headerView;

    TextView moreButton;

    private boolean commentEntered;

    private int screenHeight;

    private int playMode;
    private int pendingPlayIndex;
    private int playSpeed;
    /**
     * Visible range [top, bottom] of the page in offline mode, given to the header view and
     * compared by trackCommentEnter and trackRelatedVideoShown.
     */
    int[] locationRange;

    private int playStyle;


    View actionBarView;

    private Comment pendingRepost;

    JsBridge jsBridge;

    private boolean commentVisibleFlag;
    boolean commentVisible;

    boolean hasAppendedGallery;
    View titleBarDivider;

    View toolBar;

    protected String sourceCategory;
    int newsType;
    int currentTab;
    boolean needScrollBottom;
    boolean nightMode;
    int themeIndex;

    private boolean isLoading;

    private NoDataView emptyView2;

    View infoTitleBar;
    TextView titleBarBackText;
    TextView infoView;

    ImageView repostIcon;

    View actionLayout;

    ProgressBar progressBar;
    ProgressBar secondaryProgressBar;




    private boolean commentModeApplied;
    private AvatarLoader adHelper;
    private CoverImageLoader adImageLoader;
    int thumbImageWidth;
    int thumbImageHeight;
    int coverImageWidth;
    int coverImageHeight;

    /**
     * Created in initData and installed on the web view in initDetailViews, so initData has to run
     * first, as onCreate does.
     */
    WebClientHelper webViewClient;
    CocosHelper chromeClient;
    private int adWidth;

    protected int launchMode;
    protected String channelName;

    protected boolean imageLoadBlocked;
    boolean customViewEnabled;

    protected boolean isFullscreen;

    ProgressBar centerProgressBar;
    boolean infoLayerDisabled;
    protected long enterGroupId;

    private DetailLoader detailLoader;

    private boolean initialized;
    boolean enterTimeConsumed;
    boolean transcodeLogged;
    long trackStartTime;
    /**
     * The "previous_task_id" extra, read only when "stay_tt" is 0; exitPage compares it with the
     * id of the previous recent task.
     */
    int loadState;
    int pageState;
    String originUrl;
    ItemKey trackedItem;
    long trackedAdId;
    DiggAnimationView diggAnimationView;
    DetailScrollTracker scrollTracker;


	int shareFlag;

	boolean entered;

	long time;

	int loadMore;
  ShareHelper userManager;
  ActionHelper shareHelper;
  boolean actionModeActive;
  protected boolean fullscreenPending;
  protected long articleId;
  protected boolean isFromNotification;
  protected String previousTaskIntent;
  protected ImageCache fileCache;
  protected ImageLoader imageFileLoader;
  /**
   * 2 while a page URL is being requested through detailLoader.loadByKey. onWapContentLoaded loads
   * the page only in that state, then resets the value to 0.
   */
  int loadState2;
  /**
   * Last response handed to onWapContentLoaded; loadWebContent and handlePageFinished compare URLs
   * against it to follow redirects.
   */
  MediaInfo lastResponse;
  SafetyEditText addressEdit;
  private String commentEnterTag;
  String commentSource;
  /**
   * Holds the intent's "flags" extra; parseIntentExtras maps its bits onto articleLayout and
   * articleType when it is non-zero.
   */
  long commentId;
  long fromGroupId;
    protected boolean fromApn;

    protected VideoController2 videoController;
    boolean firstLoad;
    boolean reloadPending;
    boolean resumePending;
    private ThemedPanel actionPanel;
    private ThemedPanel fontPanel;
    long stayStartTime;
    ItemIdInfo stayItem;
    boolean openedFromOutside;
    boolean pageFinished;
    long webAdId;
    /**
     * Not assigned by the methods shown.
     */
    int detailMode;
    ArticleDetail articleDetail;
	JSONObject articleJson;
	protected boolean isProfile;
	protected long startFlingTime;
	protected boolean isSwipeOverlayMode;
	protected String categoryName2;
	boolean shouldRefreshOnResume;
	int detailStyle;
	private boolean isFirstVisible;
	private boolean isFeedMode;
	int commentCount;

	/**
	 * Sets the defaults before onCreate runs. The listener objects are built here with this
	 * activity, so they exist before any view or loader can call them.
	 */
	public DetailActivity() {
		refreshInterval = 600000L;
		refreshDelay = 3000L;
		lastRefreshTime = 0L;
		resumeTimestamp = 0L;
		fromFeed = false;
		viewSingleId = false;
		groupFlags = 0;
		listIndex = -1;
		contentType = 0;
		isPictureMode = false;
		canSwipe = true;
		firstResume = true;
		paused = false;
		fromNotification = false;
		fromPush = false;
		gdExtJson = null;
		viewType = 1;
		detailSource = null;
		clickFrom = null;
		adId = 0L;
		resumeTime = 0L;
		backPressed = false;
		closeIconClicked = false;
		jumpToComment = false;
		fromAppLink = false;
		selectedTab = -1;
		openUrl = null;
		dialogRef = null;
		detailLoaded = false;
		articleDeleted = false;
		infoRequested = false;
		relatedShown = false;
		commentRequested = false;
		adShown = false;
		showTitleBar = true;
		pendingUrl = null;
		// Every message sent through handler comes back to handleMsg on the main thread.
		handler = new MessageHandler(this);
		screenOrientation = 1;
		videoListener = new DetailVideoListener(this);
		accountListener = new DetailAccountListener(this);
		contentLoaderCallback = new DetailContentCallback(this);
		eventListener = new DetailEventListener(this);
		displayType = 0;
		enterFrom = null;
		lastPageIndex = 0;
		pendingItem = null;
		webTitle = "";
		lastProgress = -1;
		progressShown = false;
		loadFinished = false;
		webScrollY = 0;
		maxWebScrollY = 0;
		webLoaded = false;
		loadingMore = false;
		noMoreComments = false;
		commentShown = false;
		writeCommentClicked = false;
		pendingComments = new ArrayList<>();
		actionClickListener = new DetailActionClickListener(this);
		keyboardShown = false;
		videoState = -1;
		// Starts at Integer.MIN_VALUE, so the first accepted state in updateVideoState with any
		// real height resizes the video header.
		lastVideoHeight = Integer.MIN_VALUE;
		adRequests = new HashMap<>();
		scrollStats = new HashMap<>();
	}

	/**
	 * Returns the CommentCache for a group and attaches it to the holder. The LRU cache is checked
	 * first, then the holder's current cache if its groupId matches, and only then is an empty one
	 * made; the result is stored under id. Example: no entry for 5 and holder.commentCache.groupId
	 * is 5, so the holder's cache is kept; if it were 7, a new CommentCache(5) would replace it.
	 * holder must not be null.
	 */
	private CommentCache getArticleState(long id, ArticleDetailHolder holder) {
		CommentCache cached = commentCaches.get(id);
		CommentCache cache = cached;
		if (cached == null) {
			CommentCache current = holder.commentCache;
			// the holder's cache is reused only when it belongs to the same group
			if (current != null && id == current.groupId) {
				cache = current;
			} else {
				cache = new CommentCache(id);
			}
			commentCaches.put(id, cache);
		}
		// Reassigned only when it differs, so callers can rely on holder.commentCache being the
		// cache for id afterwards.
		if (holder.commentCache != cache) {
			holder.commentCache = cache;
		}
		return cache;
	}

	/**
	 * Requests a page of 20 comments for one tab, starting at the list's cursor, only when
	 * preloading is enabled and that tab's list is not already loading. The offset is passed
	 * through to the request unchanged.
	 */
	private void loadMoreComments(int tab, long offset) {
		if (presenterState != null && presenterState.commentCache != null && appData.isCommentPreloadEnabled()) {
			CommentList list = presenterState.commentCache.commentLists[tab];
			if (!list.isLoading()) {
				CommentRequest request = new CommentRequest(list.getCursor(), article, tab, 0, 20, offset);
				commentLoader.load(request.getKey(), request);
				// Marks the tab busy so the next call skips it until a response clears the flag.
				presenterState.commentCache.loadingFlags[tab] = true;
			}
		}
	}

	/**
	 * Drives the header video in video header mode. State 1 starts playback, 2 closes it (detaches
	 * it under autoplay, otherwise releases it), 3 resumes or restarts it, 4 pauses it, and 5
	 * records a pause under autoplay only. Asking for the state already held does nothing. After
	 * an accepted state the header height is recomputed and the content below is moved under the
	 * header.
	 */
	private void updateVideoState(int state, ArticleDetailHolder holder) {
		if (isVideoHeaderMode()) {
			prepareVideoLayout();
			if (videoState != state) {
				Article current = article;
				// With no article or holder nothing can play, so the state resets to -1 and no
				// layout change is made.
				if (current == null || holder == null) {
					videoState = -1;
					return;
				}
				// The screen width is read once and cached for later height computations.
				if (screenWidth == 0) {
					screenWidth = ViewUtils.getScreenWidth(this);
				}
				// Height of the large image scaled to the screen width, which is also the height
				// the video header gets.
				int height = FeedImageHelper.computeImageHeight(current.largeImage, screenWidth, false, displayType);
				switch (state) {
				case 1: {
					String videoId = current.videoId;
					if (getVideoController() != null && !StringUtils.isEmpty(videoId)) {
						// Starts playback only when the player is hidden or detached, so a video
						// already playing is not restarted.
						if (!videoController.isVideoVisible() || videoController.isDetached()) {
							playVideo(videoId, 0, screenWidth, height, -1, "");
						}
						videoState = 1;
						break;
					}
					// Without a controller or a video id the header cannot play, so the state
					// stays unknown.
					videoState = -1;
					break;
				}
				case 2:
					if (videoController != null && videoController.isVideoVisible()) {
						if (appData.isDetailVideoAutoPlay()) {
							// Under autoplay the player is detached with the "close_detail" tag so
							// it can be reattached later; otherwise the media is released.
							videoController.setDetached(true, "close_detail");
						} else {
							videoController.releaseMedia();
						}
					}
					videoState = 2;
					break;
				case 3:
					if (appData.isDetailVideoAutoPlay()) {
						// A paused or detached player that holds this article's video is resumed
						// in place. Any other player is rebuilt in the video frame and plays
						// currentVideoId from the start.
						if (videoController != null && (videoController.isPaused() || videoController.isDetached())) {
							if (!StringUtils.isEmpty(current.videoId)
									&& current.videoId.equals(videoController.getVideoId())) {
								// A detached player is reattached; a paused one is resumed.
								if (videoController.isDetached()) {
									videoController.setDetached(false, "");
								} else {
									videoController.resumeMedia();
								}
							} else {
								VideoController controller = VideoController.getInstance();
								FrameLayout container = videoFrame;
								EnumSet<MediaViewLayout.CtrlFlag> flags;
								// In header mode the media view hides its close button, always
								// shows back and the media view, and keeps a fixed size; otherwise
								// no flags are passed.
								if (isVideoHeaderMode()) {
									flags = EnumSet.of(MediaViewLayout.CtrlFlag.hideCloseBtn,
											MediaViewLayout.CtrlFlag.alwayShowBackBtn,
											MediaViewLayout.CtrlFlag.alwayShowMediaView,
											MediaViewLayout.CtrlFlag.fixedSize);
								} else {
									flags = null;
								}
								controller.initMediaView(this, container, false, flags);
								((VideoController) videoController).setListener(videoListener);
								playVideo(currentVideoId, 0, screenWidth, height, -1, "");
							}
						} else {
							// The player is neither paused nor detached, so it is always rebuilt
							// and started with the stored video id.
							VideoController controller = VideoController.getInstance();
							FrameLayout container = videoFrame;
							EnumSet<MediaViewLayout.CtrlFlag> flags;
							if (isVideoHeaderMode()) {
								flags = EnumSet.of(MediaViewLayout.CtrlFlag.hideCloseBtn,
										MediaViewLayout.CtrlFlag.alwayShowBackBtn,
										MediaViewLayout.CtrlFlag.alwayShowMediaView,
										MediaViewLayout.CtrlFlag.fixedSize);
							} else {
								flags = null;
							}
							controller.initMediaView(this, container, false, flags);
							((VideoController) videoController).setListener(videoListener);
							playVideo(currentVideoId, 0, screenWidth, height, -1, "");
						}
					} else if (videoController != null && videoController.isPaused()) {
						videoController.resumeMedia();
					}
					videoState = 1;
					break;
				case 4:
					if (videoController != null && videoController.isPlaying()) {
						videoController.pauseMedia();
					}
					videoState = 4;
					break;
				case 5:
					// State 5 marks the video paused only under autoplay; otherwise videoState
					// keeps its value, though the header can still be resized.
					if (appData.isDetailVideoAutoPlay()) {
						videoState = 4;
					}
					break;
				// Unknown states reset to -1 and return before any resizing.
				default:
					videoState = -1;
					return;
				}
				// Any state except close clears a pending release.
				if (videoState != 2 && pendingVideoRelease) {
					pendingVideoRelease = false;
				}
				// Resizes only when the height changed since the last time. Example: a 400 px
				// header with a 48 px title bar and a 1 px divider gives the content a top margin
				// of 400 - 49 = 351.
				if (lastVideoHeight != height) {
					resizeVideoHeader(holder, height);
					int titleBarHeight = getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
					int dividerHeight = getResources().getDimensionPixelOffset(R.dimen.title_bar_divider_height);
					// the content below starts right under the video header
					ViewUtils.updateLayoutMargin(swipeLayout, -3, height - (titleBarHeight + dividerHeight), -3, -3);
					lastVideoHeight = height;
				}
			}
		}
	}

	/**
	 * Drops pending comment updates that CommentUpdateManager keeps for the group.
	 */
	private void clearGroupUpdates(long id) {
		CommentUpdateManager.getInstance(this).removeGroup(id);
	}

	/**
	 * 把正文转成邮件内容，通过系统分享发出
	 */
	void exportContent(long id, String content) {
		// Runs only while the activity is active, for the shown group, on a page not destroyed,
		// and only when the share controller's dialog is open. It dismisses that dialog, converts
		// the page HTML into mail text and hands it to the system chooser.
		if (!isActive()) {
			return;
		}

		Article current = getCurrentItem();
		// A callback for another group is stale and is dropped.
		if (current == null || current.groupId != id) {
			return;
		}

		if (isPageDestroyed()) {
			return;
		}
		Dialog moreDlg = null;
		dialogRef = shareController.getDialogRef();
		if (dialogRef != null) {
			moreDlg = dialogRef.get();
		}
		// Without a visible share dialog nothing is sent at all.
		if (moreDlg != null && moreDlg.isShowing()) {
			moreDlg.dismiss();
			// The dialog is dismissed first, so an empty page still closes it before the toast.
			if (StringUtils.isEmpty(content)) {
				ViewUtils.showToast(this, R.drawable.close_popup_textpage,
						R.string.toast_article_content_not_loaded);
				return;
			}
			EventLogger.onEvent(this, "xiangping", "system_share_content");
			String output = content;
			// The replacements run in order: drop the toggle_img div, add a dashed separator after
			// the time span, make the title div bold, turn each large_image anchor into an img tag
			// followed by its URL, blank the src div and blank style blocks. Each step assigns
			// output, so if one throws, the steps before it are kept.
			try {
				output = output
						.replaceFirst(
								"\\s*<div\\s+id=\"toggle_img\"\\s*>\\s*<a(\\s+[a-zA-Z_]+=\"[^\"]*\")*\\s*>[^<>]*</a>\\s*</div>\\s*",
				"");
				output = output.replaceFirst("<span\\s+class=\"time\"\\s*>[^<>]+</span>", "$0 <br/>" + "-----------------------------" + "<br/>");
				output = output.replaceFirst("<div\\s+class=\"title\"\\s*>([^<>]+)</div>", "<b>$1</b><br/>");
				output = output
						.replaceAll(
								"<a\\s+class=\"image\"\\s+href=\"bytedance://large_image[^\"]+\"\\s+origin_src=\"([^\"]+)\"\\s+thumb_src=\"[^\"]+\"(\\s+[a-zA-Z_]+=\"[^\"]*\")*\\s*>\\s*<span\\s+class=\"i-holder\"></span>\\s*<span\\s+class=\"t-holder\"\\s*>[^<>]*</span>",
								"<img src=\"$1\" /> $1 ");
				output = output
						.replaceFirst(
								"<div\\s*id=\"src\">\\s*<a\\s*href=\"([^\"]+)\"\\s*>([^<>]+)</a>\\s*</div>",
								" ");
				output = output.replaceAll("<style>[^<>]+</style>", " ");
			} catch (Exception e) {
				Logger.w("DetailActivity", "convert content exception: " + e);
			}

			// NEW_TASK is set on both the send intent and the chooser.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The download link text serves as both the href and the visible text around the app
			// name.
			final String downloadText = getString(R.string.app_download_content_link);
			final String appName = getString(R.string.app_name);
			StringBuilder sb = new StringBuilder();
			sb.append("<p>(").append(getString(R.string.html_share_text));
			sb.append(" <a href=\"").append(downloadText).append("\">");
			sb.append(appName).append("</a> ").append(downloadText).append(")</p>");
			sb.append(output);
			// Source and comment links are added only when the article has a share URL; the
			// comment link's text is the count formatted into html_share_view_comment.
			if (!StringUtils.isEmpty(current.shareUrl)) {
				sb.append("<br/><a href=\"").append(current.shareUrl).append("\">");
				sb.append(getString(R.string.html_share_view_src)).append("</a> ");
				sb.append(current.shareUrl);

				String commentFmt = getString(R.string.html_share_view_comment);
				commentFmt = String.format(commentFmt, current.commentCount);
				sb.append("<br/><a href=\"").append(current.shareUrl).append("\">");
				sb.append(commentFmt).append("</a> ").append(current.shareUrl);
			}
			sb.append("<p> </p>");
			sb.append("-----------------------------").append("<br/>");
			sb.append(getString(R.string.html_share_slogan));
			sb.append("<p>").append(getString(R.string.html_share_desc)).append("</p>");
			sb.append("<p>").append(getString(R.string.html_share_download));
			sb.append(" <a href=\"").append(downloadText).append("\">");
			sb.append(appName).append("</a> ").append(downloadText).append("</p>");

			// Html.fromHtml turns the built HTML into styled text for EXTRA_TEXT.
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()));
			intent.putExtra(Intent.EXTRA_SUBJECT,
					String.format(getString(R.string.share_subject_fmt), current.title));
			// The message/rfc822 type asks the chooser for mail apps.
			intent.setType("message/rfc822");
			Intent chooser = Intent.createChooser(intent, getResources().getString(
					R.string.action_html_share));
			chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If no activity can take the intent, the exception is swallowed and nothing happens.
			try {
				startActivity(chooser);
			} catch (Exception e) {
				/* catch exceptions */}
		}
	}

	/**
	 * Type 1 shows the comment login guide when the user is logged out and appData allows it for
	 * kind 5, then records the time. Type 2 shows the favourite login alert when logged out and
	 * the dialog flag is on. Any other type does nothing.
	 */
	private void showLoginDialog(Context context, int type) {
		if (type == 1) {
			if (!accountManager.isLogin() && appData.shouldShowLoginDialog(5)) {
				showLoginGuideDialog(context, type, new CommentLoginClickListener(this));
				appData.setLastLoginDialogTime(System.currentTimeMillis());
				appData.onLoginDialogShown(5);
			}
		} else if (type == 2 && !accountManager.isLogin() && appData.isLoginDialogEnabled()) {
			AlertDialogs.Builder builder = LoginDialogFactory.newBuilder(this);
			builder.setMessage(R.string.permision_login_favor_content);
			builder.setPositiveButton(R.string.permision_login_favor_btn, new FavorLoginClickListener(this));
			builder.setNegativeButton(R.string.label_cancel, new FavorLoginCancelListener(this));
			EventLogger.onEvent(this, "auth", "login_detail_favor");
			builder.setCancelable(true);
			if (isActive()) {
				builder.show();
			}
			// The flag is switched off even when the alert was not shown because the activity was
			// inactive, so it is offered at most once.
			appData.setLoginDialogEnabled(false);
		}
	}

	private void showLoginGuideDialog(Context context, int type, View.OnClickListener listener) {
		LoginGuideDialog dialog = null;
		// Type 1 builds the comment guide and type 2 the favourite guide; any other type leaves
		// dialog null and nothing is shown.
		if (type == 1) {
			dialog = new LoginGuideDialog(context, "login_detail_comment");
			dialog.setContent(R.drawable.comments_picture_android, R.string.permision_login_dlg_title_comment,
					R.string.permision_login_dlg_text_comment);
			dialog.setPositiveButton(R.string.permision_login_dlg_positive_btn_comment, listener);
		} else if (type == 2) {
			dialog = new LoginGuideDialog(context, "login_detail_favor");
			dialog.setContent(R.drawable.collection_picture_android, R.string.permision_login_dlg_title_faver,
					R.string.permision_login_dlg_text_faver);
			dialog.setPositiveButton(R.string.permision_login_dlg_positive_btn, listener);
		}
		// Showing the guide also switches off the login dialog flag, as showLoginDialog does for
		// its alert.
		if (dialog != null && context != null && isActive()) {
			dialog.show();
			appData.setLoginDialogEnabled(false);
		}
	}

	public static void start(Context context, long groupId, long itemId, int aggrType, String detailSource,
			boolean jumpToComment) {
		// view_single_id true makes parseIntentExtras read the ids from these extras instead of
		// the feed list's state.
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("view_single_id", true);
		intent.putExtra("group_id", groupId);
		intent.putExtra("item_id", itemId);
		intent.putExtra("aggr_type", aggrType);
		intent.putExtra("detail_source", detailSource);
		intent.putExtra("is_jump_comment", jumpToComment);
		// A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void start(Context context, Article article) {
		// A null article starts nothing. Video articles open VideoDetailActivity with the same
		// extras. No detail_source or jump flag is passed.
		if (article == null) {
			return;
		}
		Intent intent = new Intent(context, DetailActivity.class);
		if (ArticleHelper.isVideoArticle(article)) {
			intent.setClass(context, VideoDetailActivity.class);
		}
		intent.putExtra("view_single_id", true);
		intent.putExtra("group_id", article.groupId);
		intent.putExtra("item_id", article.itemId);
		intent.putExtra("aggr_type", article.aggrType);
		intent.putExtra("group_flags", article.groupFlags);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

    private void applyUserAgent(Article article, WebView webView) {

        if (webView != null) {
            // Web articles with hasGroupFlag80 use fallbackUserAgent and every other article uses
            // bridgeUserAgent. Both are set in initDetailViews, and an empty choice leaves the web
            // view's agent unchanged.
            String userAgent = bridgeUserAgent;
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

    private void updateItemVisibility(ArticleDetailHolder state, int visibility) {

        // Needs a holder with a video holder. The container is always made visible, and the second
        // argument is passed to ViewUtils.updateLayout as its height.
        if (state == null || state.videoHolder == null) {
            return;
        }
        addVideoCover(state);
        ViewUtils.setVisibility(state.videoHolder.container, View.VISIBLE);
        ViewUtils.updateLayout(state.videoHolder.container, -3, visibility);
    }

    private void updateScrollOver(ArticleDetailHolder state, Article article) {

        // Acts on presenterState, not on the state argument: natant articles turn off the scroll
        // view's scroll-over, and a null article turns it on.
        if (presenterState == null) {
            return;
        }
        presenterState.scrollView.setDisableScrollOver(article != null ? article.isNatantArticle() : false);
    }

    private void bindDetailList(ArticleDetailHolder state, Article article, CommentCache commentCache) {

        // Binds footer and comments of the current tab. A loaded list is shown with its status: a
        // loading spinner, a hidden footer when there is no more, or a visible "more" footer. An
        // unloaded list, given an article and a network, is requested with the other tab
        // prefetched; without a network the empty view shows.
        boolean flag = false;
        if (state != null && commentCache != null) {
            state.footerPresenter.setDetailInfo(article);
            CommentList commentList = commentCache.lists[commentCache.currentTab];
            if (commentList.isLoaded())
            {
                if (commentCache.loading[commentCache.currentTab])
                {
                    state.commentViewHolder.showLoading();
                } else if (!commentList.hasMore) {
                    state.commentViewHolder.hide();
                    // Comments count as disabled when the list says so, or else when the article
                    // has comments banned.
                    boolean flag1 = commentList.banComment;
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
                    state.footerPresenter.setCommentsDisabled(flag1);
                    state.footerPresenter.setSofaVisible(false);
                } else {
                    state.footerPresenter.setSofaVisible(true);
                    if (commentList.hasMore) {
                        state.commentViewHolder.showMore();
                    } else {
                        state.commentViewHolder.hide();
                    }
                }
                // A loaded list is handed to the adapter and the method returns here.
                state.commentAdapter.setItems(commentList.items);
                state.commentAdapter.notifyDataSetChanged();
                return;
            } else if (article != null) {
                if (NetworkUtils.isNetworkAvailable(appContext)) {

                    // First page of 20 from the tab's cursor, enqueued under the request's key.
                    CommentRequest commentRequest =
                            new CommentRequest(commentList.getCursor(), article, commentCache.currentTab, 0, 20, 0L);
                    commentLoader.enqueue(commentRequest.getKey(), commentRequest);
                    state.commentViewHolder.showLoading();
                    // Prefetches the other tab: current tab 0 gives flag true and startLoading(1),
                    // current tab 1 gives startLoading(0).
                    if (commentCache.currentTab != 1) {
                        flag = true;
                    }
                    startLoading((flag ? 1 : 0), 0L);
                } else {
                    showEmptyView();
                }
            } else {
                state.commentViewHolder.hide();
            }
            // Reached only while the list is not loaded, so the adapter shows nothing yet.
            state.commentAdapter.setItems(null);
            state.commentAdapter.notifyDataSetChanged();
            return;
        } else {
            return;
        }
    }

    private void showDetailAd(DetailAd ad) {

        // Invalid ads show nothing, and nothing is logged in either picture mode.
        if (ad == null || !ad.isValid() || isRefreshEnabled()) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("log_extra", ad.logExtra);
        } catch (Exception exception) {
            // If building the JSON fails, the event is still logged without extras.
            jsonObject = null;
        }

        EventLogger.onEvent(appContext, "detail_ad", "show", ad.id, 0L, jsonObject);
        // Sends the ad's show tracking URLs.
        ErrorHelper.sendUrls(ad.showUrls, appContext);
    }

    public static void markItemPositions(List<CommentItem> viewHolder) {
        // Sets each comment's positionFlag: 0 by default, 1 on a type-1 item directly followed by
        // a non-type-1 item, and 2 on the last item, which wins. Example: types [1, 1, 0] give
        // flags [0, 1, 2]. Each item is reset before its follower can mark it, so the order of the
        // two writes matters.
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
        // Nothing happens while the scroll view is missing or hidden.
        if (isDetailHidden()) {
            return;
        }
        if (presenterState == null) {
            return;
        }
        // By default the target is the first row after the list headers, the first comment.
        int i = presenterState.commentList.getHeaderViewsCount();
        Article article = getCurrentItem();
        int j = mode;
        // Natant articles take mode 2 when flag1 is set, which keeps the header count as the
        // target.
        if (article != null && article.isNatantArticle() && flag1) {
            j = 2;
        }
        switch (j) {
            case 1:
            case 2:
            case 3:
                break;

            // Mode 4 targets the second info header. In offline mode the video layout is header 0,
            // so that header is row 2; otherwise it is row 1.
            case 4:
                if (isOfflineMode()) {
                    i = 2;
                } else {
                    i = 1;
                }
                break;

            default:
                break;
        }
        // In offline mode, when the list is already scrolled and the target row is visible, mode 4
        // goes back to row 0 instead.
        if (isOfflineMode() && presenterState.commentList.getFirstVisiblePosition() > 0
                && presenterState.commentList.getLastVisiblePosition() >= i && j == 4) {
            i = 0;
        }
        // Any target past row 0 puts the page into comment mode.
        if (i > 0) {
            mIsCommentMode = true;
        }
        try {
            // setSelection can throw while the list is being laid out; the failure is ignored.
            presenterState.commentList.setSelection(i);
        } catch (Exception exception) {
        }
        if (presenterState.commentAdapter.pendingSelection) {
            presenterState.commentAdapter.pendingSelection = false;
        }
        // flag makes the scroll view jump to the list; without it the page only re-checks what
        // became visible.
        if (flag) {
            presenterState.scrollView.scrollToList();
        } else {
            handlePageVisible();
        }
    }

    private void updateVideoState() {
        // Maps the controller to mVideoState: -1 without one, 2 when paused, 1 when playing. Any
        // other controller state leaves the value unchanged.
        if (videoController == null) {
            mVideoState = -1;
        } else if (videoController.isPaused()) {
            mVideoState = 2;
        } else if (videoController.isPlaying()) {
            mVideoState = 1;
        }
    }

    final void resetDetailPage() {
        // Resets the holder for a fresh load of the shown article: display mode, scroll listener,
        // web history and load flags, empty comments, comment group id, scroll to top. It then
        // starts loadWebContent and re-applies the theme. onResume calls it on the first resume,
        // and resetForArticle after a switch.
        if (presenterState == null) {
            return;
        }
        applyDisplayMode();
        presenterState.scrollView.setMyOnChangedListener(new ScrollChangedListener(this, presenterState));
        // History is cleared so back navigation cannot return into pages of the previous article.
        if (presenterState.webView.canGoBack() || presenterState.webView.canGoForward()) {
            presenterState.webView.clearHistory();
        }
        presenterState.webView.setTag(R.id.webview_history_key, null);
        presenterState.pageFinished = false;
        presenterState.pageStarted = false;
        presenterState.pageFailed = false;
        presenterState.pendingViewLog = false;
        presenterState.contentLoaded = false;
        presenterState.showBottomOnFirstLayout = false;
        presenterState.commentAdapter.setItems(null);
        presenterState.commentAdapter.notifyDataSetChanged();

        Article article = this.article;
        // mGroupId, the ad id from the intent, becomes the ad id passed to loadWebContent.
        long groupId = mGroupId;
        long sourceId = mSrcAuthorId;
        presenterState.footerPresenter.setDetailInfo(article);
        if (article != null) {
            // The article's group id wins over the intent's id when an article is known.
            sourceId = article.groupId;
        }
        if (sourceId > 0L) {
            presenterState.commentAdapter.setGroupId(String.valueOf(sourceId));
        }
        presenterState.scrollView.scrollTo(0, 0);
        // Only for the article the page was entered with, matched by a positive mEnterGroupId, and
        // only once: the bottom view is shown on the first layout.
        if (article != null && article.groupId == mEnterGroupId
                && mEnterGroupId > 0L && !mShownFirst) {
            mShownFirst = true;
            presenterState.showBottomOnFirstLayout = true;
            presenterState.scrollView.setShowBottomViewOnFirstLayout(true);
        }
        loadWebContent(presenterState, article, sourceId, groupId, false);
        applyNightMode(presenterState, appData.isNightMode());
        updateScrollOver(presenterState, article);
        updateFooter();
        showDetailPage();
    }

    final ScrollStats getOrCreatePageRecord() {
        // Returns the record for the web view's current normalized URL, creating it with consumed
        // set to the map's size. Returns null in offline mode or when no real URL is loaded.
        if (isOfflineMode()) {
            return null;
        }
        String webUrl = getOriginalUrlKey();
        if (webUrl == null) {
            return null;
        }
        ScrollStats pageRecord = this.scrollStats.get(webUrl);
        if (pageRecord == null) {
            pageRecord = new ScrollStats();
            pageRecord.url = webUrl;
            pageRecord.consumed = this.scrollStats.size();
            this.scrollStats.put(webUrl, pageRecord);
        }
        return pageRecord;
    }

    private String getOriginalUrlKey() {
        // Key for statistics: the web view's original URL after normalizeUrl; null when nothing or
        // about:blank is loaded.
        if (presenterState == null || presenterState.webView == null) {
            return null;
        }
        String url = presenterState.webView.getOriginalUrl();
        if (StringUtils.isEmpty(url) || url.equals("about:blank")) {
            return null;
        }
        return normalizeUrl(url);
    }

    private int getPageCount() {
        // Number of screens the page spans, rounded up. Example: 2500 px of content over 1000 px
        // of available height gives 2 plus 1 = 3.
        int availableHeight = getAvailableHeight();
        int webContentHeight = getWebContentHeight();
        int count = webContentHeight / availableHeight;
        if (webContentHeight % availableHeight != 0) {
            count += 1;
        }
        return count;
    }

    private void recordPageProgress() {
        // Skipped in offline mode and in either picture mode.
        if (isOfflineMode() || isRefreshEnabled()) {
            return;
        }
        // prepareStatItem("") makes activeStat the item of the URL currently loaded, so the pause
        // hits the page being left.
        prepareStatItem("");
        if (activeStat != null) {
            activeStat.onPause();
        }
        int availableHeight = getAvailableHeight();
        int webContentHeight = getWebContentHeight();
        ScrollStats scrollStats = getOrCreatePageRecord();
        if (scrollStats == null) {
            return;
        }
        // Share of the page seen so far: the deepest scroll plus one screen, over the content
        // height; only the largest value is kept. Example: maxScrollHeight 1500, available 1000,
        // content 5000 gives 0.5.
        float pageProgress = (scrollStats.maxScrollHeight + availableHeight) / (float) webContentHeight;
        scrollStats.percentage = Math.max(scrollStats.percentage, pageProgress);
        // Screens rounded up the same way as getPageCount: 5000 over 1000 gives 5.
        int count = webContentHeight / availableHeight;
        if (webContentHeight % availableHeight != 0) {
            count += 1;
        }
        scrollStats.screenCount = count;
    }

    private void onCommentEntered() {
        // Runs once after comments arrive when mCommentPending is set: logs enter_comment with
        // mEnterTag when present, then scrolls to the comments with mode 4.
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
        // Once per pending request, opens the comment input through reloadComments after comments
        // have loaded.
        if (!mFullscreenPending) {
            return;
        }
        mFullscreenPending = false;
        reloadComments();
    }

    private void logEnterOnce() {
        // Logs "enter" once per page: to slide_detail in light picture or offline mode, otherwise
        // to detail.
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
        // The debug address field exists only in debug builds or with appData's debug flag, and
        // not in light picture or offline mode.
        if (!isDebugMode()) {
            return;
        }
        if (isLightDisplayMode() || isEmbeddedMode()) {
            return;
        }
        addressEdit = (SafetyEditText) findViewById(R.id.address_edit);
        addressEdit.setOnClickListener(new AddressEditClickListener(this));
    }

    private boolean isDebugMode() {
        // True when Logger is in debug or appData has debugging enabled; false while appData is
        // null.
        if (!Logger.debug()) {
            if (appData == null || !appData.isDebugEnabled()) {
                return false;
            }
            return true;
        }
        return true;
    }

    private void initData() {
        // Runs in onCreate after initViews and before initDetailViews, which installs
        // webViewClient and chromeClient built here.
        layoutInflater = LayoutInflater.from(this);
        mFontSizePref = appData.getFontSize();
        mDensity = getResources().getDisplayMetrics().density;
        themeIndex = mThemeBgColor = R.color.detail_activity_bg_color;
        // Both caches are created with the same sizing arguments (8, 8).
        articleInfoCache = new InfoLRUCache<Long, ArticleInfo>(
                8, 8);
        commentCaches = new InfoLRUCache<Long, CommentCache>(
                8, 8);
        mImageProvider = new AppImageLoader(appContext);
        mImageCache = new ImageCache();
        // Honeycomb and later get their own scroll helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mScrollHelper = new ScrollHelperHoneycomb(this);
        } else {
            mScrollHelper = new ScrollHelper(this);
        }
        mLayout = new LayoutHelper(this);
        webViewClient = new WebClientHelper(this);
        chromeClient = new CocosHelper(this);

        // Registers this activity for image results, which arrive in imageBind; onDestroy removes
        // it.
        ImageProvider.setImageListener(this);

        mErrorText = appContext.getString(R.string.info_article_deleted);
        // articleSource and mErrorHtml hold the same centered "article deleted" paragraph. Pages
        // of deleted articles are built from it, and so are results marked fromCache.
        articleSource = mErrorHtml = new StringBuilder().append("<p style=\"text-align: center\">")
                .append(mErrorText).append("</p>").toString();
        mSourceDisabled = appData.isDisableArticleInfoLayer();
    }

    private void scheduleHintShow() {
        // Shows the hint image 300 ms after a back step inside the web view, unless it is already
        // visible.
        if (mHintImg == null || mHintImg.getVisibility() == View.VISIBLE) {
            return;
        }
        mHintImg.postDelayed(new DelayedShowRunnable(this), 300);
    }

    final void restoreVideoPosition() {
        // Seeks back to mLastPlayPos only for video articles with a controller.
        if (article != null && article.hasVideo() && videoController != null) {
            videoController.seekTo(mLastPlayPos);
        }
    }

    // Suggests installing the external video player once per configured alert version.
    private void showVideoAppTip() {
        Article article = this.article;
        long groupId = mGroupId;
        // Only for non-ad pages (mGroupId not positive) showing a video article, and only when the
        // alert is enabled.
        if (article != null && groupId <= 0L && article.hasVideo() && appData.isVideoAlertEnabled()) {
            int alertVersion = appData.getAppSettings().getVideoAlertVersion();
            int shownVersion = appData.getVideoAlertShownVersion();
            // The server's alert version must be at least 1 and newer than the one last shown, and
            // the package must be missing. The version is saved before the dialog opens, so each
            // version is shown once.
            if (alertVersion >= 1 && alertVersion > shownVersion
                    && !IntentUtils.isPackageInstalled(this, "com.storm.smart")) {
                appData.setVideoAlertShownVersion(this, alertVersion);
                AlertDialogs.AlertDialogBuilder builder = LoginDialogFactory.createBuilder(this);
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
        // With interactive features off, the detail comment hint dialog opens instead of
        // scrolling. Otherwise the list scrolls to the comments in mode 4 without moving the
        // scroll view, which also checks what is now visible.
        if (!appData.isInteractiveEnabled()) {
            showCommentHintDialog(1);
            return;
        }
        scrollToPosition(false, 4, false);
    }

    private void loadPresenterData() {
        // Report action: the presenter loads the shown article with mGroupId.
        Article article = getCurrentItem();
        if (presenter != null) {
            presenter.loadArticle(article, null, mGroupId);
        }
    }

    private boolean canLoad() {
        // True in either picture mode, where the comment list is not shown; onCommentLoaded and
        // getNextPageIndex check it.
        int displayTab = getDisplayTab();
        return displayTab == 1 || displayTab == 2;
    }

    private void updateDetailState() {
        // Refreshes the page on return: logs a pending view, notes when content was already
        // loaded, restarts a web load if needed, sets the progress bar from the web view, and
        // re-binds comments.
        ArticleDetailHolder detailPresenter2 = presenterState;
        Article article = this.article;
        long groupId = mGroupId;

        // Cleared first, so the update time and key exist only when content is loaded.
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
        // Progress shows only while the holder is bound to this article and the web view is
        // between 1 and 99 percent; otherwise it is hidden.
        if (detailPresenter2 == null
                || !detailPresenter2.isBoundTo(article)
                || (progress = detailPresenter2.webView.getProgress()) <= 0
                || progress >= 100) {
            hideLoadingAnimation();
        } else {
            showProgress(progress);
        }

        // comments
        CommentCache commentCache = getArticleState(mSrcAuthorId, presenterState);
        if (detailPresenter2 != null) {
            bindDetailList(detailPresenter2, article, commentCache);
        }
    }

    private void updateFooter() {
        Article article = getCurrentItem();
        // No footer is set in light picture or offline mode.
        if (article == null || (isLightDisplayMode() || isEmbeddedMode())) {
            return;
        }
        boolean nightMode = appData.isNightMode();

        // more
        moreButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, ThemeResolver.getThemedDrawable(
                R.drawable.btn_more_title_detail, nightMode), 0);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(actionClickListener);

        if (presenterState != null) {

            // In picture modes the tool bar and comment footer are hidden and the adapter is
            // emptied. Otherwise the tool bar, favourite, write, comment and repost controls show,
            // and the comments are bound.
            switch (getDisplayTab()) {
                case 1:
                case 2:
                    toolBar.setVisibility(View.GONE);
                    presenterState.commentViewHolder.hide();
                    presenterState.footerPresenter.setContentsVisibility(View.GONE);
                    presenterState.commentAdapter.setItems(null);
                    presenterState.commentAdapter.notifyDataSetChanged();
                    break;
                default:
                    toolBar.setVisibility(View.VISIBLE);
                    favorIcon.setVisibility(View.VISIBLE);
                    writeCommentView.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    repostIcon.setVisibility(View.VISIBLE);
                    presenterState.footerPresenter.setContentsVisibility(View.VISIBLE);
                    if (presenterState.commentCache != null) {
                        bindCommentList(presenterState, presenterState.commentCache);
                    }
                    break;
            }

            if (IS_DEBUG) {
                supportInvalidateOptionsMenu();
            }

            // Logs the special comment mode at most once per page; the article was checked
            // non-null above.
            showCommentModeTip();
        }
    }

    final boolean canShare() {
        // Gets the Weixin helper on first use and reports whether it is ready to share.
        if (mWeixinShare == null) {
            mWeixinShare = WeixinShareHelper.getInstance(this);
        }
        return mWeixinShare.isWeixinReady();
    }

    private void initCommentList() {
        // Re-binds the current comments, then switches the scroll view to its list layout.
        refreshCommentState();
        applyPresenterState2(presenterState);
    }

    private JSONObject buildExtraJson() {
        // Extra JSON for go_detail: mCacheTag parsed as JSON, or a new object when it does not
        // parse, plus from_gid when it is positive. Returns null when there is neither.
        JSONObject jsonObj = null;

        try {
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
        // Tells the page script to close its video notice. The video is named by groupUrl, or by
        // groupTitle when the URL is empty, quoted by toJsStringLiteral. Skipped in offline mode;
        // any error is ignored.
        if (isOfflineMode()) {
            return;
        }
        try {
            ArticleDetailHolder state = presenterState;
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
        // The flag is computed on first use and cached.
        updateRestrictedFlag();
        return mIsIndependentMode;
    }

    private void updateRestrictedFlag() {
        // Starts from DisplayModes.isIndependent(mSrcFrom). Pages opened by id keep true while the
        // article is unknown and drop it once a known article has no playable video; other pages
        // also drop it when no article is known yet.
        if (mIsIndependentMode == null) {
            mIsIndependentMode = DisplayModes.isIndependent(mSrcFrom);
            if (!mIsIndependentMode) return;
            if (isFromCache) {
                if ((article != null && !article.hasPlayableVideo())) {
                    mIsIndependentMode = false;
                }
            } else if (article == null || !article.hasPlayableVideo()) {
                mIsIndependentMode = false;
            }
        }
    }

    /**
     * 显示3/4G播放提醒dialog
     */
    private void showMobileDataAlert(Context context, String playTag) {
        // In offline mode the header video is paused first, through message 16 with state 4.
        if (isOfflineMode()) {
            handler.obtainMessage(16, 4, 0).sendToTarget();
        }

        AlertDialogs.AlertDialogBuilder builder = LoginDialogFactory.createBuilder(context);
        // The ids go to both button listeners and the impression event; the group id is 0 without
        // an article.
        long itemID = getCurrentItemId();
        long groupID = getCurrentItem() == null ? 0 : getCurrentItem().groupId;

        builder.setMessage(R.string.video_mobile_play_dlg_content);
        builder.setPositiveButton(R.string.video_mobile_play,
                new MobilePlayClickListener(this, playTag, itemID, groupID, context));
        builder.setNegativeButton(R.string.video_mobile_stop,
                new MobileStopClickListener(this, itemID, groupID, context));
        EventLogger.onEvent(context, "video", "net_alert_show", groupID, itemID);
        // Not cancelable, so the user has to choose play or stop.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Maps the given mode to a layer type and applies it to the web view.
     */
    private void applyWebViewLayerType(WebView view, int mode) {
        // Maps mode 1 to layer type 1, mode 2 to 3, mode 3 to 4, and every other mode to 2.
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
        WebViewUtils.setLayerType(view, layerType);
    }

    /**
     * Hides the web page views and binds the article to the video content.
     */
    private void bindVideoContent(Article item, ArticleDetailHolder state) {
        // Works only in offline mode with a video presenter. It hides the web page views and title
        // bars, shows the scroll view, binds the article to the video content, and starts the
        // header video the first time.
        if (item == null || !isOfflineMode() || state == null || state.videoPresenter == null) {
            return;
        }
        ViewUtils.setViewVisibility(headerView, View.INVISIBLE);
        ViewUtils.setViewVisibility(titleBarDivider, View.INVISIBLE);
        ViewUtils.setViewVisibility(progressBar, View.GONE);
        ViewUtils.setViewVisibility(infoTitleBar, View.GONE);
        ViewUtils.setViewVisibility(state.errorView, View.GONE);
        ViewUtils.setViewVisibility(state.progressBar, View.GONE);
        ViewUtils.setViewVisibility(state.webView, View.GONE);
        ViewUtils.setViewVisibility(state.toolbar, View.GONE);
        if (hasHeaderBar(state)) {
            state.headerBar.setVisible(false, false);
        }

        // Remembered before showing the view, because a scroll view that has just become visible
        // has not laid out yet.
        boolean scrollViewVisible = state.scrollView != null
                && state.scrollView.getVisibility() == View.VISIBLE;
        if (!scrollViewVisible) {
            ViewUtils.setViewVisibility(state.scrollView, View.VISIBLE);
        }
        // Scrolls comments to the top once after an article switch: at once if the view was
        // already visible, otherwise posted so it runs after layout.
        if (needsTopScroll && state.commentList != null) {
            needsTopScroll = false;
            if (scrollViewVisible) {
                scrollCommentsToTop();
            } else {
                handler.post(new ScrollToTopRunnable(this));
            }
        }

        boolean hasContent = item.hasDetail;
        Article boundArticle = item;
        // A deleted article is bound as null and counts as having no content.
        if (item.deleted) {
            hasContent = false;
            boundArticle = null;
        }
        ArticleInfo info = null;
        if (state.articleHolder != null) {
            info = state.articleHolder.articleInfo;
        }
        state.videoPresenter.bindData(boundArticle, articleDetail, articleExtra, null);
        state.videoPresenter.setExtraEnabled(articleExtra != null && articleExtra.extraEnabled);
        // The first binding per holder starts the header video: state 1 when there is content, 4
        // (pause) when there is none.
        if (!state.videoContentBound) {
            state.videoContentBound = true;
            bindWebPage(hasContent ? 1 : 4, state);
            refreshVideoState(state);
        }
    }

    /**
     * Switches the comment list to the given sort tab.
     */
    void switchCommentTab(int tab) {
        // The tab is stored before any check, so it changes even when no article is known.
        presenterState.commentCache.currentTab = tab;
        if (article == null) {
            presenterState.commentViewHolder.showError();
            return;
        }
        // Logged to slide_detail in light picture mode, otherwise to detail; tab 0 logs smart
        // order and the other tab logs time order.
        String category = isSlideDetail() ? "slide_detail" : "detail";
        String label = tab == 0 ? "smart_order_comment" : "time_order_comment";
        EventLogger.onEvent(this, category, label);

        CommentCache cache = getArticleState(groupId2, presenterState);
        CommentList commentList = cache.lists[tab];
        bindCommentList(presenterState, cache);
        if (commentList != null && presenter != null) {
            presenter.setDisplayMode(commentList.displayMode == 1);
        }
        // A tab never requested and still empty is loaded now when online, with the other tab
        // prefetched; offline shows the empty view instead.
        if (!cache.loaded[tab] && commentList.isEmpty()) {
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                CommentRequest request = new CommentRequest(cache.lists[tab].getCursor(), article,
                        tab, 0, 20, 0L);
                commentLoader.load(request.getUrl(), request);
                presenterState.commentViewHolder.showLoading();
                startLoading(tab == 1 ? 0 : 1, 0L);
                return;
            }
            showEmptyView();
        }
    }

    private void applyPresenterState2(ArticleDetailHolder state) {
        // Sets the scroll view's layout type 2 and stops it intercepting touches, then relayouts;
        // offline mode and picture-mode comment lists use this.
        if (state == null || state.scrollView == null) {
            return;
        }
        state.scrollView.setLayoutType(2);
        state.scrollView.setDisallowIntercept(true);
        state.scrollView.requestLayout();
    }

    private void removeDeletedComment(CommentItem item) {
        // Asks the cache to remove the comment, passing 1. On success the adapter and footer
        // re-bind the current tab. The update manager is told in every case, with group 0 when no
        // article is shown.
        if (item == null) {
            return;
        }
        ArticleDetailHolder state = presenterState;
        if (state == null || state.commentCache == null) {
            return;
        }
        if (state.commentCache.removeComment(1, item.commentId)) {
            state.commentAdapter.setItems(state.commentCache.lists[state.commentCache.currentTab].items);
            state.commentAdapter.notifyDataSetChanged();
            bindCommentList(presenterState, presenterState.commentCache);
        }

        Article article = getCurrentItem();
        CommentUpdateManager.getInstance(this).onCommentDeleted(article != null ? article.groupId : 0,
                item.commentId);
    }

    /** A long press on the user's own comment: once confirmed, it is deleted. */
    @Override
    public void confirmDeleteComment(final CommentItem item) {
        CommentUpdateManager manager = CommentUpdateManager.getInstance(this);
        // The dialog is offered only when CommentUpdateManager lets the comment's user delete it.
        if (item != null && manager.canDelete(item.userId)) {
            manager.showDeleteDialog(this, v -> removeDeletedComment(item));
        }
    }

    /**
     * 显示评论提示
     * @param hintType
     */
    private void showCommentHintDialog(int hintType) {
    		int resId = 0;
    		// Type 0 uses the feed hint text and type 1 the detail hint; any other type shows
    		// nothing.
    		switch (hintType) {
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
            // The negative button disables the hint's feature and the positive one enables it,
            // through the two listeners.
            builder.setNegativeButton(R.string.disable, new DisableCommentHintListener(this));
            builder.setPositiveButton(R.string.enable, new EnableCommentHintListener(this));
            builder.setCancelable(true);
            builder.show();
    }

    /**
     * album video player frame
     */
    private void initVideoContent(ArticleDetailHolder state) {
        // Builds the video content once per holder and adds it as the first header of the comment
        // list. Later headers then come after it, so in offline mode the info headers are rows 1
        // and 2.
        if (state == null || state.commentList == null 
                || layoutInflater == null || state.videoPresenter != null) {
            return;
        }

        View videoLayout = layoutInflater.inflate(R.layout.detail_video_content_layout, state.commentList, false);
        state.videoPresenter = new VideoPresenter(this,
                videoLayout,
                coverImageLoader,
                avatarLoader,
                diggActionManager,
                diggAnimation);

        state.commentList.addHeaderView(videoLayout, null, false);
        addVideoCover(state);
    }

    /**
     * 分享当前文章
     */
    private void shareArticle(boolean withArticleInfo) {

        Article currentArticle = getCurrentItem();
            
        // Without a share controller or an article nothing is shared.
        if (shareController == null || currentArticle == null) {
            return;
        }

        // false gives the quick share, with the category and the final flag true.
        if (!withArticleInfo) {
            shareController.setCategory(categoryId);
            shareController.shareArticle(currentArticle, articleGroupId, true);
            return;
        }

        ArticleInfo info = null;
        ArticleDetailHolder state = presenterState;
        if (state != null && state.articleHolder != null) {
            info = state.articleHolder.articleInfo;
        }

        // Picture modes share with category and article info. Other articles share with info, and
        // video articles pass false as the last argument.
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
    void shareToWeixin(int type) {
        Article currentArticle = getCurrentItem();
        if (currentArticle == null) {
            return;
        }
        // An interceptor may consume the share, and then nothing is logged or sent.
        if (shareInterceptor != null) {
            String platform = type == 0 ? "weixin" : "weixin_moments";
            if (shareInterceptor.interceptShare(platform)) {
                return;
            }
        }

        JSONObject extra = getExtraLogParams();
        if (extra == null) {
            extra = new JSONObject();
            if (!StringUtils.isEmpty(categoryId)) {
                try {
                    extra.put("source", categoryId);
                } catch (Exception e) {
                }
            }
        }
        // The item id and aggregation type are added to whatever extras getExtraLogParams
        // returned.
        try {
            extra.put("item_id", currentArticle.itemId);
            extra.put("aggr_type", currentArticle.aggrType);
        } catch (Exception e) {
        }

        String label = type == 0 ? "share_weixin" : "share_weixin_moments";
        EventLogger.onEvent(this, "detail_mid_share", label, currentArticle.groupId, articleGroupId, extra);
        if (shareManager == null) {
            shareManager = WeixinShareHelper.getInstance(this);
        }
        // The helper is one shared instance, so its state from an earlier share is cleared before
        // this one is set up.
        shareManager.clearState();
        shareManager.setSourceId(articleGroupId);
        // Shares go out with share type 199 and the page's ad id as source.
        shareManager.setShareType(199);
        shareManager.setExtraJson(extra);
        shareManager.setListener(diggActionManager);
        shareManager.share(currentArticle, type);
    }

    private void setArticle(Article item) {
        article = item;
        // Articles with a positive group id are written back to appData so other screens see the
        // same object.
        if (article != null && article.groupId > 0L) {
            appData.updateArticle(article);
        }
    }

    /**
     * Attaches the video cover layout to the video frame
     * @param state
     */
    private void addVideoCover(ArticleDetailHolder state) {

        // The cover is inflated and attached once per video presenter; later calls return at once.
        if (state.videoPresenter.coverLayout != null) {
            return;
        }
        
        // Needs the inflater and the video frame; before initViews and initData neither exists.
        if (layoutInflater == null || videoFrame == null) {
            return;
        }

        View coverLayout = layoutInflater.inflate(R.layout.detail_video_cover_layout,
                videoFrame, false);
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        videoFrame.addView(coverLayout, coverParams);
        state.videoPresenter.bindCover(coverLayout);
    } 

    /**
     * Updates the digg count and state of the current article.
     */
    void updateDigg(boolean digg) {
        // Digg raises both counts and shows a toast. Undigg lowers them and clamps each at 0, so
        // undigging at count 0 leaves 0. The new state goes to both objects, is synced through
        // syncDiggState, and is shown in the header and footer.
        ArticleDetailHolder state = presenterState;
        if (state == null) {
            return;
        }
        ArticleInfo info = state.articleHolder.articleInfo;
        Article item = state.articleHolder.article;
        if (item == null || info == null) {
            return;
        }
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
        if (state.footerPresenter != null) {
            state.footerPresenter.setDiggState(digg);
        }
    }

    /**
     * 返回文章的来源
     */
    private String getArticleSource(Article article) {
        // Debug tag source: displayUrl first, then url, then articleUrl, which may be null; a null
        // article gives "".
        if (article == null) {
            return "";
        }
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
        // Needs the holder and an article; without an article the footer shows an error.
        ArticleDetailHolder state = presenterState;
        if (state == null) {
            return;
        }
        
        Article currentArticle = article;
        if (currentArticle == null) {
            state.commentViewHolder.showError();
            return;
        }
        
        // First call per holder: true until this line sets commentRequested.
        boolean isFirst = !state.commentRequested;
        state.commentRequested = true;
        CommentCache cache = getArticleState(currentArticle.groupId, state);
        CommentList commentList;
 
        // Nothing more happens once the current tab has been loaded.
        if (cache.loaded[cache.currentTab]) {
            return;
        }
        commentList = cache.lists[tab];
        // An empty list gets its first page of 20 when online and marks the current tab loaded,
        // then prefetches the other tab; offline shows the empty view.
        if (commentList.isEmpty()) {
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                CommentRequest request = new CommentRequest(cache.lists[tab].getCursor(), currentArticle,
                        tab, 0, 20, 0L);
                commentLoader.load(request.getUrl(), request);
                cache.loaded[cache.currentTab] = true;
                state.commentViewHolder.showLoading();
                //prefetch other tab
                startLoading(tab == 1 ? 0 : 1, 0L);
            } else {
                showEmptyView();
            }
            return;
        }
        // The cache belongs to another group, so an error shows instead of mixing comments.
        if (currentArticle.groupId != cache.groupId) {
            state.commentViewHolder.showError();
            return;
        }
        // On the first call with a bound adapter, the cached comments are shown and enter_comment
        // is logged once per holder.
        if (isFirst && state.commentAdapter.isBound()) {
            bindCommentList(state, cache);
            if (!state.enterCommentLogged) {
                state.enterCommentLogged = true;
                logCommentEvent("enter_comment", currentArticle, articleGroupId);
            }
            return;
        }

        // The footer shows the error state when the list has no more comments.
        if (!commentList.hasMore) {
            state.commentViewHolder.showError();
            return;
        }

        if (cache.loaded[tab]) {
            state.commentViewHolder.showLoading();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            showEmptyView();
            return;
        }

        EventLogger.onEvent(this, "detail", "comment_loadmore");
        // The tab is marked loaded before the request, so a second tap only shows the spinner.
        cache.loaded[tab] = true;
        state.commentViewHolder.showLoading();
        // Next page of 20 from the list's offset, run by a CommentLoadTask that reports through
        // the handler.
        CommentRequest request = new CommentRequest(commentList.getCursor(), currentArticle,
                tab, commentList.offset, 20, 0L);
        
        new CommentLoadTask(appContext, handler, request).start();
        // finish_comment is logged once per holder, with the first load-more.
        if (!state.finishCommentLogged) {
            state.finishCommentLogged = true;
            logCommentEvent("finish_comment", currentArticle, articleGroupId);
        }
    }

    private void initRelatedAdapter(ArticleDetailHolder state) {
        if (state == null) {
            return;
        }
        // The old adapter is paused and destroyed before it is replaced.
        if (state.commentAdapter != null) {
            state.commentAdapter.onPause();
            state.commentAdapter.onDestroy();
        }
        // The new adapter is bound to the list, receives click callbacks and takes the shown item
        // id.
        state.commentAdapter =
                new CommentAdapter(appContext, null, true, diggAnimation, networkMonitor);
        state.commentAdapter.setArticle(getCurrentItem());
        state.commentAdapter.bindListView(state.commentList);
        state.commentAdapter.setCommentClickListener(this);
        state.commentAdapter.itemId = getCurrentItemId();
        state.commentList.setAdapter(state.commentAdapter);
        state.commentList.setRecyclerListener(state.commentAdapter);
    }
    
    /**
     * presenterState has to exist. The video frame is hidden in both cases; every other view
     * follows isVisible.
     */
    private void setContentVisible(boolean isVisible) {
        ViewUtils.setViewVisibility(headerView, (isVisible) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(presenterState.webView, (isVisible) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(presenterState.errorView, (isVisible) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(presenterState.progressBar, (isVisible) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(infoTitleBar, (isVisible) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(titleBarDivider, (isVisible) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(emptyView_VIEW, (isVisible) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(presenterState.toolbar, (isVisible) ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(videoFrame, View.GONE);
        ViewUtils.setViewVisibility(presenterState.bottomBar, (isVisible) ? View.VISIBLE : View.GONE);
    }
    
    private void resetForArticle(Article article) {
       
        // Switches the page in place to another article, only in offline mode; showPendingDetail
        // posts message 15 to get here.
        if (article == null) {
            return;
        }
        if (!isOfflineMode()) {
            return;
        }
        setArticle(article);
 
        // enterFromTime takes the previous group id before groupId2 is overwritten.
        enterFromTime = groupId2;
        groupId2 = this.article.groupId;
        itemId2 = this.article.itemId;
        aggrType = this.article.aggrType;
        articleLayout = this.article.groupFlags;
        articleType = this.article.articleType;
        needsTopScroll = true;
          
        // Entry, load and close flags are reset so the new article logs and loads as if just
        // opened.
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
     
        // Cached comments and infos belong to the old article and are dropped.
        if (commentCaches != null) {
            commentCaches.clear();
        }
        if (articleInfoCache != null) {
            articleInfoCache.clear();
        }

        if (presenterState != null) {
            presenterState.resetState();
            if (presenterState.videoPresenter != null) {
                presenterState.videoPresenter.reset();
            }
            if (presenterState.articleHolder != null) {
                presenterState.articleHolder.setArticleInfo(null);
            }
        }
        // State 4 pauses the header video of the previous article.
        bindWebPage(4, presenterState);
        initRelatedAdapter(presenterState);
        // The new article is treated as not an ad, so openDetail logs 0 as its value.
        articleGroupId = 0;

        if (presenterState != null && presenterState.commentAdapter != null) {
            presenterState.commentAdapter.itemId = 0;
        }
        // pendingArticleRef still names the previous article, so its stay time is reported before
        // the reference is cleared.
        logStayPage();
        lastRefreshTime = 0;
        pendingArticleRef = null;
        adId = 0;

        // enterType 1 means the album list and anything else related content; it is reset to 0
        // after logging go_detail.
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
    void syncCommentScroll(ArticleDetailHolder state) {
        // Passes the scroll offset to the adapter only while the scroll view is idle.
        if (state == null || state.commentList == null || state.commentAdapter == null
                || state.scrollView.isScrolling()) {
            return;
        }
        state.commentAdapter.onScrollChanged(state.scrollView.getScrollY());
    }

    private void touchFeedItem(Article article) {
        // Marks the article read in the feed card the user last selected. The card's sub-items are
        // searched for the same group id, and the first match gets a read time; nothing happens
        // without a selected position, a main activity or a match.
        if (CardViewHolder.sSelectedPosition >= 0 && article != null) {
            if (appData != null) {
                ArticleMainActivity articleMainAct = appData.getMainActivity();
                if (articleMainAct != null) {
                    List<FeedItem> feeds = new ArrayList<FeedItem>();
                    articleMainAct.insertFeedItems(-1, feeds);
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

    private void trackCommentEnter(ArticleDetailHolder state)
    {
        // Logs enter_comment once per holder, when the comment title has scrolled above the bottom
        // of the visible content. In offline mode this needs commentVisible, and the bottom comes
        // from locationRange.
        if ((state != null) && (state.contentView != null) && (state.footerPresenter != null) && (!state.commentEnterLogged)) {
            Article article = this.article;
            if ((article == null) || ((isOfflineMode()) && (!this.commentVisible)))
                return;
            int[] location = new int[2];
            int bottom;
            if ((isOfflineMode()) && (this.locationRange != null))
            {
                bottom = this.locationRange[1];
            } else {
                state.contentView.getLocationInWindow(location);
                bottom = location[1] + state.contentView.getHeight();
            }
            // Defaults to Integer.MAX_VALUE, so a hidden title never counts as entered. Example:
            // content bottom 1800 and title bottom 1500 log the event; title bottom 1900 does not.
            location[1] = Integer.MAX_VALUE;
            int i = Integer.MAX_VALUE;
            if ((state.footerPresenter.commentTitleText != null) && (state.footerPresenter.commentTitleText.isShown()))
            {
                state.footerPresenter.commentTitleText.getLocationInWindow(location);
                i = location[1] + state.footerPresenter.commentTitleText.getHeight();
            }

            // the comment title has scrolled above the bottom of the visible content
            if (i < bottom) {
                state.commentEnterLogged = true;
                logArticleEvent("enter_comment", article, this.articleGroupId);

                // The first entry also offers the comment login guide, unless the hint was shown
                // before.
                if (!(this.appData.hasShownCommentHint()))
                    showLoginDialog(this.appContext, 1);

                this.commentEntered = true;
            }
        }
    }

    /**
     * Marks the article read: its label goes, it joins the current category, and its visit time
     * is stored so the feed shows it read.
     */
    void markArticleRead(Article article) {
        if (article != null) {
            // Clears the label and style, moves the article to the current category, and stamps
            // its visit time before saving it through CityManager.
            article.hasRead = true;
            article.categoryName = this.currentCategory;
            article.label = "";
            article.labelStyle = 0;
            article.visitTime = System.currentTimeMillis();
            CityManager manager = CityManager.getInstance(appContext);
            if (manager != null) {
                manager.updateReadTime(article);
                notifyArticleUpdated(article);
            }
        }
    }

    private void trackAdShown(ArticleDetailHolder state)
    {
        // Each ad slot is logged once per state, because
        // adShowLogged is set only after all six calls.
        if ((state != null) && (!state.adShowLogged) && (state.footerPresenter != null) && (state.footerPresenter.adLayout.getVisibility() == View.VISIBLE) && (state.footerPresenter.detailData != null) && (state.footerPresenter.hasAdContent()))
        {
            // The ad layout's top must lie between 0 and the content's bottom on screen. Example:
            // content at 200 with height 1600 accepts tops 0 to 1800.
            int[] location = new int[2];
            state.contentView.getLocationOnScreen(location);
            int top = location[1];
            int height = state.contentView.getHeight();

            state.footerPresenter.adLayout.getLocationOnScreen(location);
            if ((location[1] < 0) || (location[1] > top + height))
                return;
            this.logAdShown(state.footerPresenter.detailData.bannerAdId);
            this.logAdShown(state.footerPresenter.detailData.textAdId);
            this.logAdShown(state.footerPresenter.detailData.imageAdId);
            this.logAdShown(state.footerPresenter.detailData.videoAdId);
            this.logAdShown(state.footerPresenter.detailData.appAdId);
            this.logAdShown(state.footerPresenter.detailData.mixedAdId);
            state.adShowLogged = true;
        }
    }

    private void playVideoIfAllowed(String url)
    {
        // Without a network the page's video notice closes and a popup shows; in offline mode the
        // header video is also paused through message 16 with state 4.
        if (!(NetworkUtils.isNetworkAvailable(this.appContext)))
        {
            closeVideoNotice();
            showMenuPopup(R.drawable.close_popup_textpage, R.string.network_unavailable);
            if (this.isOfflineMode())
                this.handler.obtainMessage(16, 4, 0).sendToTarget();

            return;
        }
        // Off Wi-Fi, playback needs mobile play to be allowed; otherwise the mobile data alert
        // asks first.
        if ((!(NetworkUtils.isWifi(this.appContext))) && (!(ArticleAppData.getInstance().isMobilePlayAllowed())))
        {
            showMobileDataAlert(this.appContext, url);
            return;
        }

        playVideo(url);
    }

    private void updateCommentTarget(Article article)
    {
        // Needs an article with comments available and a comment loader.
        if ((article == null) || (!article.isCommentAvailable()) || (this.commentLoader == null))
            return;

        this.commentLoader.setCommentInfo(article.commentInfo);
        String jsBridgeName = this.fallbackUserAgent;

        // Original articles keep fallbackUserAgent and all others use bridgeUserAgent. An empty
        // choice leaves the comment loader's user agent unchanged.
        if (!article.isOriginal())
            jsBridgeName = this.bridgeUserAgent;

        if (!(StringUtils.isEmpty(jsBridgeName)))
            this.commentLoader.setUserAgent(jsBridgeName);
    }

    private void trackLikeShown(ArticleDetailHolder state)
    {
        // Logs like_show once per holder, when the like and share layout is visible, the data
        // enables it, and its top lies from 0 to just above the content's bottom.
        if ((state == null) || (state.likeShowLogged) || (state.footerPresenter == null) || (state.footerPresenter.likeShareLayout.getVisibility() != View.VISIBLE) || (state.footerPresenter.detailData == null) || (!(state.footerPresenter.detailData.showLike)))
            return;

        int[] location = new int[2];
        state.contentView.getLocationOnScreen(location);
        int top = location[1];
        int bottom = state.contentView.getHeight();

        state.footerPresenter.likeShareLayout.getLocationOnScreen(location);
        if ((location[1] < 0) || (location[1] >= top + bottom))
            return;

        state.likeShowLogged = true;
        EventLogger.onEvent(this.appContext, "detail", "like_show");
    }

    private void playVideo(String url)
    {
        // Plays the shown article in the controller with the title, play settings and pending
        // start index.
        VideoController2 videoController = getVideoController();
        if (videoController != null)
        {
            Article article = getCurrentItem();
            if (article != null)
            {
                boolean playVideo = videoController.play(this.groupUrl, this.categoryId, article.categoryName, this.getCurrentItemId(), article, this.groupTitle, this.playMode, this.playSpeed, this.playStyle, article.detailVideoLargeImage, this.pendingPlayIndex, this.enterFrom);
                // A positive start index is used once and then reset to -1.
                if (this.pendingPlayIndex > 0)
                    this.pendingPlayIndex = -1;

                // When playback starts and url is not empty, the page script learns where the
                // video ends, in dip below the header. It is told by title when groupUrl is empty.
                // Example: bottom 600 px, header 96 px, density 2 gives 252.
                if ((this.jsBridge != null) && (playVideo) && (!(StringUtils.isEmpty(url))))
                {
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

    private void trackRelatedQaShown(ArticleDetailHolder state)
    {
        // Logs related_qa_show once per holder, when there are related questions and their
        // layout's top is on screen within the content.
        if ((state != null) && (state.footerPresenter != null) && (state.footerPresenter.detailData != null) && (!(state.footerPresenter.detailData.relatedQa.isEmpty())) && (!(state.qaShowLogged)))
        {
            int[] location = new int[2];
            state.contentView.getLocationOnScreen(location);
            int top = location[1];
            int bottom = state.contentView.getHeight();

            state.footerPresenter.relatedQaLayout.getLocationOnScreen(location);
            if ((location[1] < 0) || (location[1] >= top + bottom))
                return;

            state.qaShowLogged = true;
            EventLogger.onEvent(this.appContext, "detail", "related_qa_show", this.groupId2, 0L);
        }
    }

    private void recordVisit(String url)
    {
        // A URL that normalizes to null is not recorded.
        String normalizedUrl = normalizeUrl(url);
        if (normalizedUrl == null)
            return;

        // Selects the URL's statistics item, pauses it and then resumes it, so its timing restarts
        // with the visit.
        String statId = prepareStatItem(normalizedUrl);
        this.pauseStat(statId);
        if (this.activeStat != null)
            this.activeStat.onResume();
        // A revisited URL keeps its record but restarts its deepest scroll at 0; a new URL gets a
        // record whose consumed is the map's size.
        ScrollStats stats = this.scrollStats.get(normalizedUrl);
        if (null != stats)
        {
            stats.maxScrollHeight = 0;
            return;
        }

        stats = new ScrollStats();
        stats.url = normalizedUrl;
        stats.consumed = scrollStats.size();

        this.scrollStats.put(normalizedUrl, stats);
    }

    final void trackRelatedArticlesShown(ArticleDetailHolder state)
    {
        // Logs related_article_show once per holder, then walks the related articles. Links with
        // host "forum" or "concern" log their own show events with the id taken from the link.
        if ((state != null) && (!(state.relatedArticleShowLogged)) && (state.footerPresenter != null) && (state.footerPresenter.detailData != null) && (!(state.footerPresenter.detailData.relatedNews.isEmpty())))
        {
            int[] location = new int[2];
            state.contentView.getLocationOnScreen(location);
            int top = location[1];
            int bottom = state.contentView.getHeight();

            state.footerPresenter.relatedNewsLayout.getLocationOnScreen(location);
            if ((location[1] < 0) || (location[1] >= top + bottom))
                return;

            state.relatedArticleShowLogged = true;
            EventLogger.onEvent(this.appContext, "detail", "related_article_show", this.groupId2, 0L);
            List relatedArticles = state.footerPresenter.detailData.relatedNews;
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
                            // The forum id comes from "fid", or from "id" when fid is missing.
                            String fid = uri.getQueryParameter("fid");
                            fId = StringUtils.isEmpty(fid) ? -1L : Long.valueOf(fid);
                            if (fId == -1L)
                                fId = Long.valueOf(uri.getQueryParameter("id"));

                            EventLogger.onEvent(this.appContext, "forum_detail", "show_related", fId, this.groupId2);

                        }
                        else if ("concern".equals(host))
                        {
                            String cid = uri.getQueryParameter("cid");
                            fId = StringUtils.isEmpty(cid) ? -1L : Long.valueOf(cid);
                            EventLogger.onEvent(this.appContext, "concern_page", "show_related", fId, this.groupId2);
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

    final void trackRelatedGalleryShown(ArticleDetailHolder state)
    {
        // Logs related_gallery_show once per holder, never in picture modes, when related
        // galleries exist and their layout's top is on screen.
        if ((state != null) && (!(isRefreshEnabled())) && (!(state.galleryShowLogged)) && (state.footerPresenter != null) && (state.footerPresenter.detailData != null) && (!(state.footerPresenter.detailData.relatedGallery.isEmpty())))
        {
            int[] location = new int[2];
            state.contentView.getLocationOnScreen(location);
            int top = location[1];
            int bottom = state.contentView.getHeight();

            state.footerPresenter.relatedGalleryLayout.getLocationOnScreen(location);
            if ((location[1] < 0) || (location[1] >= top + bottom))
                return;

            state.galleryShowLogged = true;
            EventLogger.onEvent(this.appContext, "detail", "related_gallery_show", this.groupId2, 0L);
        }
    }

    final void trackAlbumShown(ArticleDetailHolder state)
    {
        // Logs detail_album_show once per holder with the id of the first related album, when the
        // album layout's top is on screen.
        if ((state == null) || (state.footerPresenter == null) || (state.footerPresenter.detailData == null) || (state.footerPresenter.detailData.relatedAlbums.isEmpty()) || (state.albumShowLogged))
            return;

        int[] location = new int[2];
        state.contentView.getLocationOnScreen(location);
        int top = location[1];
        int bottom = state.contentView.getHeight();

        state.footerPresenter.relatedAlbumLayout.getLocationOnScreen(location);
        if ((location[1] < 0) || (location[1] >= top + bottom))
            return;

        state.albumShowLogged = true;
        RelatedAlbum album = state.footerPresenter.detailData.relatedAlbums.get(0);
        if (album != null)
            EventLogger.onEvent(this.appContext, "video", "detail_album_show", album.id, 0L);
    }

    final void trackRelatedVideoShown(ArticleDetailHolder state)
    {
        if ((state == null) || (state.footerPresenter == null) || (state.footerPresenter.detailData == null) || (state.footerPresenter.detailData.relatedVideos.isEmpty()) || (state.relatedVideoShowLogged))
            return;
        int[] location = new int[2];
        int top;
        int bottom;
        int wh;
        // In offline mode the related videos title, from its top to top plus height, has to
        // overlap locationRange. Example: a title at 900 with height 40 gives [900, 940], which
        // overlaps [0, 1000].
        if (isOfflineMode())
        {
            if (state.footerPresenter.relatedVideosTitle == null) {
                return;
            }

            state.footerPresenter.relatedVideosTitle.getLocationInWindow(location);
            top = location[1];
            bottom = location[1];
            wh = state.footerPresenter.relatedVideosTitle.getHeight();

            if (!(overlaps(new int[] { top, bottom + wh }, this.locationRange))) {
                return;
            }

        }
        else
        {
            // Otherwise the layout's top has to lie on screen, from 0 up to the content's bottom.
            state.contentView.getLocationOnScreen(location);
            top = location[1];
            bottom = state.contentView.getHeight();

            state.footerPresenter.relatedVideosLayout.getLocationOnScreen(location);
            if ((location[1] < 0) || (location[1] >= top + bottom)) {
                return;
            }

        }

        state.relatedVideoShowLogged = true;
        EventLogger.onEvent(this.appContext, "detail", "related_video_show", this.groupId2, 0L);
    }

    final void trackAdVideoShown(ArticleDetailHolder state)
    {
        // Logs ad_video_show once per holder when there is an ad video and its layout's top is on
        // screen.
        if ((state == null) || (state.adVideoShowLogged) || (state.footerPresenter == null) || (state.footerPresenter.detailData == null) || (state.footerPresenter.detailData.adVideo == null))
            return;

        int[] location = new int[2];
        state.contentView.getLocationOnScreen(location);
        int top = location[1];
        int bottom = state.contentView.getHeight();

        state.footerPresenter.videoLayout.getLocationOnScreen(location);
        if ((location[1] < 0) || (location[1] >= top + bottom))
            return;

        state.adVideoShowLogged = true;
        EventLogger.onEvent(this.appContext, "detail", "ad_video_show");
    }

    private void appendRelatedGallery(ArticleDetailHolder state)
    {
        Logger.d("DetailActivity", "appendRelatedGallery, mHasAppendRelatedGallery = " + hasAppendedGallery);
        // Runs only in dark picture mode and only once per page.
        if ((hasAppendedGallery) || !isNightModeActive()) {
            return;
        }
        if ((state != null) && (state.webView != null) && (state.footerPresenter != null) && (state.footerPresenter.detailData != null) && (!(StringUtils.isEmpty(state.footerPresenter.detailData.relatedGalleryJson))))
        {
            String relatedGallery = state.footerPresenter.detailData.relatedGalleryJson;
            StringBuilder builder = new StringBuilder();
            // The flag is set before the call, so a failed load is not retried. The gallery JSON
            // is passed to TTGallery.addRelatedSlides on the page.
            hasAppendedGallery = true;
            builder.append("javascript:TTGallery.addRelatedSlides(");
            builder.append(relatedGallery);
            builder.append(")");
            state.webView.loadUrl(builder.toString());
            return;
        }
    }

    final boolean hasRenderer(ArticleDetailHolder state)
    {
        return (state != null) && (state.renderer != null);
    }

    private boolean ensureRenderer(ArticleDetailHolder state)
    {
        // Creates the renderer on first use and asks the content view for a header keyed by the
        // current URL. Returns true only when a header exists.
        if (state == null)
            return false;

        if (state.renderer == null)
            state.renderer = new DetailRenderer(this, resources, container, state.infoLayout, imageFileLoader, diggActionManager, actionClickListener);

        if ((state.renderer.header == null) && (state.contentView != null))
            state.renderer.header = state.contentView.createHeader(this, this.getOriginalUrlKey());

        return (state.renderer.header == null) ? false : true;
    }

    private boolean isInfoViewReady(ArticleDetailHolder state)
    {
        // Creates the renderer when missing and refreshes it; returns true for any non-null
        // holder.
        if (state == null)
        {
            return false;
        }

        if (state.renderer == null)
        {
            state.renderer = new DetailRenderer(this, resources, container, state.infoLayout, imageFileLoader, diggActionManager, actionClickListener);
        }

        state.renderer.refresh();
        return true;
    }

    public int getAvailableHeight()
    {
        // Screen height minus the status bar, the visible header and the visible bottom bar.
        // Example: 1920 - 50 - 96 - 96 = 1678.
        return (screenHeight - ViewUtils.getStatusBarHeight(appContext) - getHeaderHeight() - getBottomBarHeight());
    }

    public int getHeaderHeight()
    {
        // A visible action bar wins over the title bar; 0 when neither is visible.
        int headerHeight = 0;
        if ((actionBarView != null) && (actionBarView.getVisibility() == View.VISIBLE))
        {
            headerHeight = actionBarView.getHeight();
        }
        else if ((headerView != null) && (headerView.getVisibility() == View.VISIBLE))
        {
            headerHeight = headerView.getHeight();
        }

        return headerHeight;
    }

    public int getWebContentHeight() {
        // Content height scaled to pixels. Example: 3000 at scale 2.0 gives 6000; 0 without a web
        // view.
        if ((presenterState != null) && (presenterState.webView != null))
            return (int) (WebViewUtils.getScale(presenterState.webView) * presenterState.webView.getContentHeight());
        else {
            return 0;
        }
    }

    protected void refreshReportButton()
    {
        // Logged to slide_detail in light or dark picture mode and to detail otherwise; then the
        // presenter loads the article for the report.
        if (this.getCurrentItem() == null)
            return;
        if ((this.isLightDisplayMode()) || (this.isNightModeActive()))
            this.logSlideDetailEvent("report_button");
        else {
            this.logDetailEvent("report_button");
        }
        loadPresenterData();
    }

    public void toggleFavorite() {
        // Flips the favourite flag, shows the article, and shows a popup. The count rises or
        // falls, clamped at 0. The global flag and last time are updated, and the action is sent:
        // 4 for favourite, 5 for unfavourite.
        Article article = this.article;
        if (article == null)
            return;

        long groupId = this.articleGroupId;
        article.favorited = !(article.favorited);
        this.showArticle(article);

        int type = 0;

        boolean isFavorite = appData.isNightMode();
        if (article.favorited) {
            type = 4;
            this.showMenuPopup(ThemeResolver.resolve(R.drawable.doneicon_popup_textpage, isFavorite),
                    R.string.toast_favor);
            article.favorCount += 1;
            FavoriteState.hasNewFavorite = true;
        } else {
            type = 5;
            this.showMenuPopup(R.drawable.doneicon_popup_textpage, R.string.toast_unfavor);
            article.favorCount -= 1;
            if (article.favorCount < 0) {
                article.favorCount = 0;
            }
            FavoriteState.hasNewFavorite = false;
        }
        this.appData.setLastFavorTime(System.currentTimeMillis());
        List commentsList = this.accountManager.getAccounts();
        // A favourite is sent with the account list when favourite sync is on and accounts exist;
        // every other case sends the plain action.
        if (article.favorited) {
            if (this.appData.isFavorSyncEnabled() && !commentsList.isEmpty()) {
                this.diggActionManager.sendAction(type, article,
                        groupId, commentsList);
            }
            else {
                this.diggActionManager.sendAction(type, article, groupId);
            }
        } else {
            this.diggActionManager.sendAction(type, article, groupId);
        }
    }

    public void reloadComments()
    {
    	 ArticleItem article = getCurrentItem();
    	if(article!=null){
    		// A pending article disables writeCommentView and opens no input. Otherwise input opens with
    		// empty text and id 0, and pageIndex resets to 0.
    		if(article.pending){
    			  this.writeCommentView.setEnabled(false);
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
        // Does nothing without a share controller; otherwise shares with the article's info.
        if (this.shareController == null)
            return;

        shareArticle(true);
    }

    void showCommentDialog()
    {
        // Opens input only for a pending repost of the shown article. A repost kept for another
        // group is dropped without opening anything.
        if ((presenterState != null) && (article != null))
        {
            Comment pendingRepost = this.pendingRepost;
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
                // Input is pre-filled with the repost text and replies to the repost's id.
                presenter.showInput(pendingRepost.buildRepostText(accountManager), pendingRepost.id, false);
                pageIndex = 0;
            }
        }
    }

    void applyTheme() {
        // Changes colours only when the night setting differs from the last one applied. nightMode
        // starts false, so a day-mode first resume changes nothing.
        if (!isActive())
            return;

        final boolean night = appData.isNightMode();
        if (night == nightMode) {
            return;
        }
        nightMode = night;
        presenter.onThemeChanged();

        Resources res = getResources();

        // Picture modes keep a black background whatever the theme.
        if (isRefreshEnabled()) {
            container.setBackgroundResource(R.color.black);
        } else {
            container.setBackgroundResource(ThemeResolver.getResId(R.color.detail_activity_bg_color, night));
        }

        UIUtils.setViewBackground(bottomBar, ThemeResolver.getResId(R.drawable.detail_tool_bar_bg, night));

        UIUtils.setViewBackground(commentCountView, ThemeResolver.getResId(R.drawable.main_tab_badge_bg, night));
        commentCountView.setTextColor(res.getColor(ThemeResolver.getResId(R.color.action_comment_text, night)));

        writeCommentView.setTextColor(res.getColorStateList(
                ThemeResolver.getResId(R.color.detail_action_write_comment_text, night)));
        UIUtils.setViewBackground(writeCommentView,
                ThemeResolver.getResId(R.drawable.bg_detail_comment_btn, night));
        commentIcon.setImageResource(ThemeResolver.getResId(R.drawable.ic_action_comment, night));
        favorIcon.setNightMode(night);
        repostIcon.setImageResource(ThemeResolver.getResId(R.drawable.ic_action_repost, night));

        int colorResId = ThemeResolver.getResId(R.color.detail_title_bar_url, night);
        infoView.setTextColor(res.getColor(colorResId));

        titleBarBackText.setTextColor(res.getColorStateList(
                ThemeResolver.getResId(R.drawable.btn_detail_title_bar_back, night)));
        infoTitleBar.setBackgroundResource(
                ThemeResolver.getResId(R.drawable.detail_bg_titlebar, night));
        titleBarDivider.setBackgroundResource(
                ThemeResolver.getResId(R.color.detail_divider, night));

        int rid = ThemeResolver.getResId(R.drawable.btn_back, night);
        backButton.setCompoundDrawablesWithIntrinsicBounds(rid, 0, 0, 0);
        int rid2 = ThemeResolver.getResId(R.drawable.btn_more_title_detail, night);
        moreButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, rid2, 0);
        int rid4 = ThemeResolver.getResId(R.drawable.detail_bg_titlebar, night);
        headerView.setBackgroundResource(rid4);

        // Passes the theme to the page script and the holder's views.
        applyDayMode(night);
    }

    void showDetailPage() {
        // The tip stays invisible until the holder's page is ready. After that it hides for
        // non-web articles and for web video types.
        if (presenterState == null || presenterState.tipView == null) {
            return;
        }

        if (!presenterState.pageReady) {
            presenterState.tipView.setVisibility(View.INVISIBLE);
            return;
        }

        Article a = article;
        boolean hidden = a != null && (!a.isWebArticle()
                || (presenterState.webMode ? a.isWebVideoType() : a.isWebVideoType()));

        presenterState.tipView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    public void showCommentModeTip() {
        Article a = this.getCurrentItem();

        // Logs once per page: special type 1 as no_comments_mode, 2 as hide_mode, other types
        // nothing. The caller must have checked the article; updateFooter does.
        if (!commentModeApplied) {
            commentModeApplied = true;
            String label = "";
            switch (a.getSpecialType()) {
            case 1:
                label = "no_comments_mode";
                break;
            case 2:
                label = "hide_mode";
                break;

            default:
                break;
            }
            if (!StringUtils.isEmpty(label)) {
                logSpecialMode(label, a);
            }
        }
    }

    public String getFromSource() {
        // enterFrom wins when set. Otherwise the list type decides: 1 gives "headline" for
        // "__all__" or the category id, 3 "search", 4 "pgc_list", 2 "favorite", and other types
        // "". Type 1 with no category leaves enterFrom as it was.
        String s = enterFrom;
        if (StringUtils.isEmpty(s)) {
            if (currentTab == 1) {
                if ("__all__".equals(categoryId)) {
                    s = "headline";
                } else if (!StringUtils.isEmpty(categoryId)) {
                    s = categoryId;
                }
            } else if (currentTab == 3) {
                s = "search";
            } else if (currentTab == 4) {
                s = "pgc_list";
            } else if (currentTab == 2) {
                s = "favorite";
            } else {
                s = "";
            }
        }
        return s;
    }

    public String getClickEventName() {
        // Same choice as getFromSource, with "click_" names. Types without a match keep enterFrom,
        // which may be null.
        String s = enterFrom;
        if (StringUtils.isEmpty(s)) {
            if (currentTab == 1) {
                if ("__all__".equals(categoryId)) {
                    s = "click_headline";
                } else if (!StringUtils.isEmpty(categoryId)) {
                    s = "click_" + categoryId;
                }
            } else if (currentTab == 3) {
                s = "click_search";
            } else if (currentTab == 4) {
                s = "click_pgc_list";
            } else if (currentTab == 2) {
                s = "click_favorite";
            }
        }
        return s;
    }

    @Override
    public VideoController2 getVideoController() {
        // Built on first use once videoFrame exists. The shared controller is reused while it is
        // busy or reuse is enabled; otherwise a new one is made on the frame.
        if (videoController == null && videoFrame != null) {
            if (!VideoController.getInstance().isIdle() || appData.isVideoReuseEnabled()) {
                videoController = VideoController.getInstance();
                VideoController.getInstance().initMediaView(this,
                        videoFrame, false,
                        isOfflineMode() ? EnumSet.of(MediaViewLayout.CtrlFlag.hideCloseBtn,
                                MediaViewLayout.CtrlFlag.alwayShowBackBtn,
                                MediaViewLayout.CtrlFlag.alwayShowMediaView,
                                MediaViewLayout.CtrlFlag.fixedSize)
                        : null);
            } else {
                videoController = new VideoController(this,
                        videoFrame, false,
                        isOfflineMode() ? EnumSet.of(MediaViewLayout.CtrlFlag.hideCloseBtn,
                                MediaViewLayout.CtrlFlag.alwayShowBackBtn,
                                MediaViewLayout.CtrlFlag.alwayShowMediaView,
                                MediaViewLayout.CtrlFlag.fixedSize)
                        : null);
            }
            ((VideoController) videoController).setDismissListener(videoListener);
        }
        return videoController;
    }

    @Override
    public void onPlayComplete() {

    }

    public void applyDisplayMode() {
        // Picture modes hide the regular content. Dark mode shows the web view on black with the
        // info view; light mode uses the renderer. Outside picture modes only an existing
        // renderer's gallery mode is turned off.
        if (presenterState == null) {
            return;
        }

        if (isRefreshEnabled()) {
            setContentVisible(false);
            if (isDarkDisplayMode()) {

                UIUtils.setViewVisibility(presenterState.webView, View.VISIBLE);
                container.setBackgroundResource(R.color.black);

                isInfoViewReady(presenterState);

                presenterState.galleryHelper.setMode(true, true);
            } else if (isLightDisplayMode()) {
                ensureRenderer(presenterState);
                presenterState.galleryHelper.setMode(true, false);
            }
        } else {
            if (hasRenderer(presenterState)) {
                presenterState.galleryHelper.setMode(false, false);
            }
        }
    }

    boolean isLightDisplayMode() {
        // Light picture mode: bit 0x20000 of the group flags with article type 0.
        return (articleLayout & 0x20000) > 0 && articleType == 0;
    }

    boolean isDarkDisplayMode() {
        // Dark picture mode: bit 0x20000 with article type 1.
        return (articleLayout & 0x20000) > 0 && articleType == 1;
    }

    boolean isRefreshEnabled() {
        // True in either picture mode, bit 0x20000 with type 0 or 1.
        if ((articleLayout & 0x20000) > 0
                && (articleType == 1 || articleType == 0)) {
            return true;
        }
        return false;
    }

    public void hideNoNetworkView() {
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    public void showNoNetworkView() {
        // Shown only while the device is offline. The view is created once with a retry button and
        // styled for dark mode, and the content and bottom views are hidden.
        if (presenterState == null) {
            return;
        }
        if(NetworkUtils.isNetworkAvailable(this)){
            return;
        }

        if (noDataView == null) {
            noDataView = NoDataViewFactory.attach(this, presenterState.noDataContainer,
                    NoDataViewFactory.ImageConfig.create(NoDataViewFactory.ImgType.NOT_NETWORK, 0),
                    NoDataViewFactory.TextConfig.create(getString(R.string.not_network_tip)),
                    NoDataViewFactory.ButtonConfig
                            .create(new NoDataViewFactory.ButtonInfo(
                                    getString(R.string.label_retry),
                                    actionClickListener)));

        }

        UIUtils.setViewVisibility(presenterState.noDataContainer, View.VISIBLE);

        if (isDarkDisplayMode()) {
            ColorStateList csl = getResources().getColorStateList(
                    R.color.tv_no_data_action_night);
            noDataView.setButtonStyle(csl, R.drawable.btn_no_data_action_night);
            container.setBackgroundResource(R.color.black);

        } else {
            noDataView.refreshStyle();
        }
        noDataView.setVisibility(View.VISIBLE);

        presenterState.contentView.setVisibility(View.GONE);
        presenterState.bottomView.setVisibility(View.GONE);
    }

    public void hideEmptyView() {
        if (emptyView2 != null) {
            emptyView2.setVisibility(View.GONE);
        }
    }

    public void showEmptyView() {
        // No-network view of the comment area, shown only while offline. It is created once, and
        // its retry goes to CommentRetryClickListener; the comment spinner is hidden.
        if (presenterState == null || presenterState.commentHelper == null ||
                presenterState.commentHelper.getContainer() == null){
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            return;
        }

        if (emptyView2 == null) {
            emptyView2 = NoDataViewFactory.attach(this, presenterState.commentHelper.getContainer(),
                    NoDataViewFactory.ImageConfig.create(NoDataViewFactory.ImgType.NOT_NETWORK, 0),
                    NoDataViewFactory.TextConfig.create(getString(R.string.not_network_tip)),
                    NoDataViewFactory.ButtonConfig
                            .create(new NoDataViewFactory.ButtonInfo(
                                    getString(R.string.label_retry),
                                    new CommentRetryClickListener(this))));

        }

        emptyView2.refreshStyle();

        emptyView2.setVisibility(View.VISIBLE);
        presenterState.commentHelper.hideLoading();
    }

    void hideLoadingAnimation() {
        // Fades the top progress bar out if visible and clears isLoading; animation errors are
        // ignored.
        if (isActivityInvalid()) {
            return;
        }
        try {
            Animation anim = AnimationUtils.loadAnimation(appContext,
                    android.R.anim.fade_out);
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.startAnimation(anim);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
            // a failed fade-out is ignored
        }

        isLoading = false;
    }

    void hideCustomView() {
        // Undoes showCustomView: hides the fullscreen frame, removes the view, leaves fullscreen
        // and tells the page. Without a custom view only the callback is dropped.
        if (customView == null) {
            customViewCallback = null;
            return;
        }

        try {
            fullscreenFrame.setVisibility(View.GONE);
            fullscreenFrame.removeView(customView);
            UIUtils.setFullScreen(this, false);
            customView = null;
            customViewCallback.onCustomViewHidden();
        } catch (Throwable t) {
            Logger.e("DetailActivity", "exception in : client_onHideCustomView : "
                    + t.toString());
        }
    }

    void cancelPendingAdRequests() {
        // Cancels the ad request of every statistics slot with an index of 0 or more; called from
        // onDestroy.
        Set<Entry<String, ArticleSlot>> set = adRequests.entrySet();
        Iterator<Entry<String, ArticleSlot>> it = set.iterator();
        while (it.hasNext()) {
            Entry<String, ArticleSlot> s = it.next();
            ArticleSlot slot = s.getValue();
            if (slot == null || slot.index < 0) {
                continue;
            }
            ItemInfo item = slot.commentItem;
            if (item != null) {
                AdItem ad = item.adItem;
                if (ad != null) {
                    AdItemManager.getInstance().cancel(ad, item.tag);
                }
            }
        }
    }

    int getNextPageIndex(final ArticleDetailHolder state) {
        // Returns the current page index when that page is not loaded yet and has content, else
        // -1. Also -1 without page info and in picture modes.
        if (state == null) {
            return -1;
        }
        if (state.pageInfo == null) {
            return -1;
        }
        if (canLoad()) {
            return -1;
        }
        int pageIndex = state.pageInfo.currentPage;
        boolean loaded = state.pageInfo.pageLoaded[pageIndex];
        boolean hasContent = state.pageInfo.pages[pageIndex].hasContent;
        if (!loaded && hasContent) {
            return pageIndex;
        }
        return -1;
    }

    String loadPageUrl(final ArticleDetailHolder state, String url, boolean reload) {
        // Loads a URL into the web view and returns the URL actually loaded, or "" when offline or
        // without a holder.
        if (state == null) {
            return "";
        }
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            showNoNetworkView();
            return "";
        }

        // The first load of the page logs the enter event.
        logEnterOnce();
        UIUtils.setViewVisibility(state.scrollView, View.VISIBLE);
        UIUtils.setViewVisibility(state.webView, View.VISIBLE);
        // Fresh loads set the background to the theme colour, or black in dark picture mode,
        // before the page draws.
        if (reload) {
            final boolean isNight = appData.isNightMode();
            final Resources res = this.resources;
            final int color =
                    isDarkDisplayMode() ? R.color.black
                            : ThemeResolver
                            .getResId(themeIndex, isNight);
            state.webView.setBackgroundColor(res.getColor(color));
        }

        state.noDataContainer.setVisibility(View.GONE);
        state.contentView.setVisibility(View.GONE);
        state.bottomView.setVisibility(View.GONE);
        hideNoNetworkView();
        showDetailPage();

        state.webView.setTag(R.id.webview_history_key, null);
        state.webMode = true;

        // Append font size, day mode and image mode to the url.
        if (reload) {
            String font_size = "m";
            if (fontSizeLevel == 1) {
                font_size = "s";
            } else if (fontSizeLevel == 2) {
                font_size = "l";
            } else if (fontSizeLevel == 3) {
                font_size = "xl";
            }

            int loadImages = 1;
            int loadImageMode = appData.getLoadImageMode();
            NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(appContext);
            // Images are off when offline, and off Wi-Fi when the image mode is 2.
            if (type == NetworkUtils.NetworkType.NONE
                    || (type != NetworkUtils.NetworkType.WIFI && loadImageMode == 2)) {
                loadImages = 0;
            }

            boolean isNightTheme = appData.isNightMode();

            int dayMode = 0;
            if (!isNightTheme) {
                dayMode = 1;
            }

            StringBuilder tempUrl = new StringBuilder(url);
            if (url != null && url.indexOf('#') > 0) {
                tempUrl.append("&");
            } else {
                tempUrl.append("#");
            }
            tempUrl.append("tt_font=").append(font_size);
            tempUrl.append("&tt_daymode=").append(dayMode);
            tempUrl.append("&tt_image=").append(loadImages);
            tempUrl.append("&tt_from=app");
            if (isDarkDisplayMode()) {
                tempUrl.append("&support_gallery=true");
            }

            url = tempUrl.toString();
        } else {
            // Without reload no parameters are added, and the font size is applied as text zoom
            // instead.
            applyWebViewFontSize(state.webView, fontSizeLevel);
        }
        // The support-js tag marks pages loaded with the parameters; the transform tags are
        // cleared for every load.
        state.webView.setTag(R.id.webview_support_js, reload ? Boolean.TRUE : null);
        state.webView.setTag(R.id.webview_client_transform_key, null);
        state.webView.setTag(R.id.webview_transform_key, null);
        Map<String, String> headerMap = new HashMap<>();
        // The header value defaults to bridgeUserAgent. A web article with hasGroupFlag80 uses
        // fallbackUserAgent instead. Without an article no headers are added and the map stays
        // empty.
        String bc = this.bridgeUserAgent;

        // Without an article no headers are added.
        if (article != null) {
            if (article.isWebArticle() && article.hasGroupFlag80()) {
                bc = this.fallbackUserAgent;
            }
            ErrorHelper
                    .addHeaders(headerMap, bc, article.wapHeaders);
        }
        ErrorHelper.loadUrl(url, state.webView, headerMap);

        // Records the visit under the normalized URL, logs the view, and starts stay timing
        // through onPresenterReady.
        recordVisit(url);
        if (article != null) {
            logArticleView(article);
        }

        onPresenterReady(state);
        // Content size changes are watched from now on.
        state.scrollView.setEnableDetectContentSizeChange(true);
        return url;
    }

    void setFontSize(int newFontSize) {
        // Level 1 maps to "s", 2 to "l", 3 to "xl" and anything else to "m".
        String font = "m";
        if (newFontSize == 1) {
            font = "s";
        } else if (newFontSize == 2) {
            font = "l";
        } else if (newFontSize == 3) {
            font = "xl";
        }
        setFontSize(font, newFontSize);
    }

    @Override
    public void showMenuPopup(int iconId, int textId) {
        // Does nothing on an invalid activity. The popup is reused until it has been dismissed,
        // then a new one is made.
        if (isActivityInvalid()) {
            return;
        }
        if (popupHelper == null || popupHelper.isDismissed()) {
            popupHelper = new PopupHelper(this);
        }
        ViewGroup group = container;
        if (group != null) {
            popupHelper.show(group, iconId, textId);
        }
    }

    @Override
    public void imageBind(long groupId, int index, boolean succeed, boolean fromCache) {
        if(isActivityInvalid()){
            return;
        }
        if(groupId > 0 && index >= 0){
            if(Logger.debug()){
                Logger.v("DetailActivity", "onRemoteImageLoaded "+groupId+" "+index+" "+succeed+" "+fromCache);
            }
            ArticleDetailHolder state = presenterState;
            if(state != null){
                // groupId2 stands in for the group while no article is known.
                long currentGroupId = article != null ? article.groupId : groupId2;
                if(Logger.debug()){
                    Logger.v("DetailActivity", "== check image_load_cb " +groupId+" "+index+" "+currentGroupId+" "+state.loadedGroupId);
                }
                if(currentGroupId == groupId && state.webMode){
                    StringBuilder sb = new StringBuilder();
                    sb.append("javascript:image_load_cb(");
                    sb.append(index);
                    sb.append(", ");
                    sb.append(succeed?"true":"false");
                    sb.append(", ");
                    sb.append(fromCache?"true":"false");
                    sb.append(")");
                    String js = sb.toString();
                    WebViewUtils.loadUrl(state.webView,js);
                }
            }
        }
    }

    public void onPictureEvent(Context context, String prefix) {
        // Forwards a picture event to the gallery helper when a renderer exists.
        if (hasRenderer(presenterState)) {
            presenterState.galleryHelper.onEvent(prefix);
        }
    }

    @Override
    public void handleMsg(final Message msg) {
        // The presenter handles its own messages first; a message it consumes goes no further.
        if (!isViewValid()) {
            return;
        }
        if (presenter != null) {
            if(presenter.handleMessage(msg)){
                return;
            }
        }

        final boolean night = appData.isNightMode();
        boolean isTrue = false;
        switch (msg.what) {
            case 14:
                hideLoadingAnimation();
                return;

            case 15:
                resetForArticle((Article) msg.obj);
                return;

            case 16:
                if (msg.arg1 != 0) {
                    bindWebPage(msg.arg1,presenterState);
                }
                return;

            // 1003 carries a successful comment result and 1004 a failed one; both reach
            // onCommentLoaded below.
            case 1003:
                isTrue = true;
                break;
            case 1004:
                break;

            case 10001:
                showMenuPopup(ThemeResolver.getResId(R.drawable.doneicon_popup_textpage, night),
                        R.string.toast_report_ok);
                return;
            case 10002:
                showMenuPopup(ThemeResolver.getResId(R.drawable.close_popup_textpage, night),
                        R.string.toast_report_fail);
                return;

            case 10011:
                // Sent delayed by onPause; if the page is still inactive, network loads are
                // blocked. onResume removes the message and unblocks them.
                if (!isActive() && presenterState != null) {
                    try {
                        presenterState.webView.getSettings().setBlockNetworkLoads(true);
                    } catch (Exception e) {
                    }
                }
                return;

            default:
                return;
        }
        if (msg.obj instanceof CommentRequest) {
            onCommentLoaded((CommentRequest) msg.obj, isTrue);
        }
    }

    void onDomReady(WebView webView) {
        if (Logger.debug()) {
            Logger.d("DetailActivity", "onDomReady");
        }
        // Ignored for an invalid activity, a null view, or no article or holder.
        if (isActivityInvalid() || webView == null) {
            return;
        }

        if (article == null || presenterState == null) {
            return;
        }

        hideLoadingAnimation();

        ViewUtils.setVisibility(centerProgressBar, View.INVISIBLE);
        JSONObject extraJson = null;
        try {
            extraJson = new JSONObject();
            extraJson.put("article_type", article.articleType);
        } catch (JSONException e) {
        }

        // For web articles the page loader is told the DOM is ready, with the article type as
        // extra.
        if (null != presenterState && article.isWebArticle()) {
            presenterState.pageLoader.notifyDomReady(webView, article, articleGroupId, null, extraJson);
        }

        appendRelatedGallery(presenterState);
    }

    void showCustomView(View view,
            android.webkit.WebChromeClient.CustomViewCallback customViewCallback) {
        // Fullscreen elements from the page are honoured only when customViewEnabled is set.
        if (!customViewEnabled) {
            return;
        }
        try {
            // A second request while one is shown is refused by hiding the new one at once.
            if (customView != null) {
                customViewCallback.onCustomViewHidden();
                return;
            }

            this.customViewCallback = customViewCallback;
            fullscreenFrame.addView(view);
            // The view goes into the fullscreen frame and the window goes fullscreen;
            // hideCustomView reverses this.
            ViewUtils.setFullscreen(this, true);
            customView = view;
            fullscreenFrame.setVisibility(View.VISIBLE);
            fullscreenFrame.requestFocus();
        } catch (Throwable e) {
            Logger.e("DetailActivity", "exception in : client_onHideCustomView : " + e.toString());
        }
    }

    void reportReadPct(Article article) {
        // Reports read percent and page count for the article, then logs read_pct with the click
        // event name.
        int pct = 0;
        int pageCount = 0;
        if (article == null) {
            return;
        }

        // the last record that has not been consumed yet
        ScrollStats pctStat = null;
        for (ScrollStats scrollStats : this.scrollStats.values()) {
            if (scrollStats.consumed == 0) {
                pctStat = scrollStats;
            }
            if (Logger.debug()) {
                Logger.v("DetailActivity", "== " + scrollStats.consumed + " " + scrollStats.url + " " +
                        scrollStats.percentage + " " +
                        scrollStats.screenCount);
            }
        }

        // Light picture mode uses the web page's read share and scroll range. Dark mode uses (page
        // index + 1) over the page count. Example: index 2 of 5 gives 60.
        if (isLightDisplayMode() && hasRenderer(presenterState) &&
                presenterState.renderer.webPage.scrollRange > 0) {
            pct = (int) (presenterState.renderer.webPage.getReadPct() * 100.f);
            pageCount = presenterState.renderer.webPage.scrollRange;
        } else if (isImmersiveMode() && hasRenderer(presenterState) &&
                presenterState.renderer.pageCount > 0) {
            pct = (int) ((float) (presenterState.renderer.pageIndex + 1) /
                    presenterState.renderer.pageCount * 100.f);
            pageCount = presenterState.renderer.pageCount;
        } else {
            // Other pages use the first record, but only when it is the local template page or the
            // article's own URL; otherwise both values stay 0.
            if (pctStat != null && pctStat.url != null &&
                    (pctStat.url.startsWith("file:///android_asset/article/") ||
                            pctStat.url.equals(article.url))) {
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

    /**
     * Builds the holder from the detail layout, sets up the web view, headers, footer and
     * listeners, and assigns presenterState only at the end, so no method sees a half-built
     * holder.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initDetailViews(View result) {
        ArticleDetailHolder state = new ArticleDetailHolder();
        state.scrollView = (DetailScrollView) result.findViewById(R.id.webview_layout);
        state.scrollView.setVerticalScrollBarEnabled(true);
        state.webView = (ScrollWebView) result.findViewById(R.id.top_webview);
        state.commentList = (ListView) result.findViewById(R.id.bottom_listview);
        state.commentListLayout = (RelativeLayout) result.findViewById(R.id.bottom_listview_layout);

        // Picture modes get a renderer first; dark mode also makes its title and tool bars
        // transparent.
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

        // One view serves as alt, status, error and empty view.
        state.altView = state.statusLayout = state.errorView = state.emptyView = result.findViewById(R.id.alt_view);
        state.webContainer = state.detailLayout = (ArticleDetailHolder.DetailLayout) result.findViewById(R.id.detail_layout);
        state.detailLayout.pictureLayout = (PictureDetailLayout) result.findViewById(R.id.picture_detail_layout);
        state.retryView = result.findViewById(R.id.retry);
        state.progressBar = (LoadingFlashView) result.findViewById(R.id.progressbar);
        state.nightModeOverlay = result.findViewById(R.id.night_mode_overlay);
        state.retryView.setOnClickListener(actionClickListener);

        boolean imagesEnabled = !imageLoadBlocked;

        // Images are off below Jelly Bean and in offline mode.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN
                || isOfflineMode()) {
            imagesEnabled = false;
        }

        WebViewUtils.applySettings(state.webView, imagesEnabled);
        state.webView.setWebViewClient(webViewClient);
        state.webView.setWebChromeClient(chromeClient);

        if (appData.isWebDebugEnabled()) {
            WebViewUtils.setDebugEnabled(true);
        }

        // The web view's default user agent goes to AppLog before the bridge changes it.
        String oldUA = state.webView.getSettings().getUserAgentString();
        if (!StringUtils.isEmpty(oldUA)) {
            AppLog.setUserAgent(oldUA);
        }

        // bindJsBridge returns the user agent used for bridge pages; fallbackUserAgent is built
        // for web articles with hasGroupFlag80.
        bridgeUserAgent = appData.bindJsBridge(this, state.webView);

        fallbackUserAgent = ErrorHelper.buildUserAgent(this, state.webView);
        applyUserAgent(article, state.webView);
        state.webView.setDownloadListener(new DownloadHandler(this));
        state.webView.setOnScrollChangeListener(new WebScrollListener(this));

        // The bridge is created and attached once per activity.
        if (null == jsBridge) {
            jsBridge = new JsBridge(appData, this);
            jsBridge.attachWebView(state.webView);
        }

        result.setTag(state);
        ThemeHelper.apply(appData.getThemeBgColor(), appData.getThemeTextColor(), appData.getThemeDividerColor());

        final View footerView = layoutInflater.inflate(R.layout.ss_new_comment_footer,
                state.commentList, false);
        state.commentViewHolder = new DetailViewHolder(footerView.findViewById(R.id.ss_footer_content));
        state.commentViewHolder.bindFooter();
        state.moreText = (TextView) footerView.findViewById(R.id.ss_more);
        state.footerText = (TextView) footerView.findViewById(R.id.ss_text);
        state.infoLayout = new ArticleDetailHolder.InfoLayout(this, null);
        state.contentView = new ArticleDetailHolder.ContentView(this, null);
        state.commentList.addFooterView(footerView, null, false);
        final View infoHeader = layoutInflater.inflate(R.layout.detail_info_first_header,
                state.commentList, false);
        final View infoHeader2 = layoutInflater.inflate(R.layout.detail_info_second_header,
                state.commentList, false);
        // The scroll view gets the first info header and the footer. The info layer is disabled
        // when asked, or when interactive features are off.
        state.scrollView.setHeaderAndFooter(infoHeader, footerView);
        state.scrollView.setDisableInfoLayer(infoLayerDisabled
                || !appData.isInteractiveEnabled());
        state.footerPresenter = new DetailFooterPresenter(this, networkMonitor,
                layoutInflater, infoHeader,
                infoHeader2, adHelper,
                adImageLoader,
                thumbImageLoader,
                coverImageLoader, thumbImageWidth,
                thumbImageHeight, coverImageWidth, coverImageHeight, adWidth);

        state.relatedPresenter = new RelatedPresenter(this, null, article, 0);

        // Comments are disabled in picture modes.
        state.footerPresenter.setCommentsDisabled(isRefreshEnabled());

        CommentModeListener commentModeListener = new CommentModeListener(this);
        state.footerPresenter.commentModeHot.setOnClickListener(commentModeListener);
        state.footerPresenter.commentModeTime.setOnClickListener(commentModeListener);

        state.footerPresenter.likeButton.setOnClickListener(new LikeClickListener(this));
        state.footerPresenter.weixinShareLayout.setOnClickListener(new WeixinShareClickListener(this));
        state.footerPresenter.momentShareLayout.setOnClickListener(new MomentShareClickListener(this));
        SofaClickListener sofaListener = new SofaClickListener(this);
        state.footerPresenter.sofaText.setOnClickListener(sofaListener);

        // The offline flag is computed here, before the video content decision below.
        updateRestrictedFlag();

        if (isOfflineMode()) {
            // In offline mode the video content becomes the first list header, before the two info
            // headers added below.
            initVideoContent(state);
            applyPresenterState2(state);
            state.footerPresenter.enableEmbeddedMode();
        }

        state.commentList.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this));

        state.commentList.addHeaderView(infoHeader, null, false);
        state.commentList.addHeaderView(infoHeader2, null, false);

        initRelatedAdapter(state);

        state.commentList.setOnScrollListener(new ListScrollListener(this));
        // Assigned last: from here on every method sees the finished holder.
        presenterState = state;
    }

    void onProgressChanged(WebView webView, int newProgress) {
        if (isActivityInvalid()) {
            return;
        }
        ArticleDetailHolder state = presenterState;
        // Progress from any other web view is ignored; 100 percent hides the bar.
        if (state != null && state.webView == webView) {
            if (newProgress >= 100) {
                hideLoadingAnimation();
                return;
            }
            showProgress(newProgress);
        }
    }

    void onReceivedError(WebView webView, int errorCode, String description, String url) {
        if (Logger.debug()) {
            Logger.v("DetailActivity", "onReceivedError " + errorCode + " " + description);
        }

        if (isActivityInvalid() || presenterState == null) {
            return;
        }

        // Errors go to the page loader.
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
        final String authority = uri.getHost();
        Article currentItem = article;
        long currentGroupId = articleGroupId;
        if ("domReady".equals(authority)) {
            onDomReady(webView);
        } else if ("large_image".equals(authority)) {
            String imgUrl = uri.getQueryParameter("url");
            String sIndex = uri.getQueryParameter("index");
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
            // First tap counts to 1 silently. The second counts to 2 and shows the large-image
            // dialog. Later taps only log.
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
            // A missing or non-positive user id returns; digg, bury and repin actions log their
            // own events before the profile opens.
            try {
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
            // Opens search with the keyword and the article's ids; an empty keyword does nothing.
            try {
                final String kw = uri.getQueryParameter("keyword");
                final String index = uri.getQueryParameter("index");
                if (StringUtils.isEmpty(kw)) {
                    return;
                }

                logDetailEvent("click_keyword_" + index);
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("keyword", kw);
                intent.putExtra("from", "content");

                ArticleItem articleItem = getCurrentItem();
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
            // loc greater than 0 marks the bottom author link, otherwise the top one; an
            // unparsable id stops here.
            try {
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
            // Only valid URLs are opened, as source links.
            try {
                String linkUrl = uri.getQueryParameter("url");
                if (!ErrorHelper.isValidUrl(linkUrl)) {
                    return;
                }
                openUrl(webView, linkUrl, true);
            } catch (Exception e) {
                Logger.w("DetailActivity", "open_origin_url exception: " + url + " " + e);
                return;
            }
        } else if ("article_impression".equals(authority)) {
            // Logs the impression only when both the shown and the seen group ids are positive;
            // bad numbers become 0.
            try {
                long impressionGroupId = parseLongOrDefault(uri.getQueryParameter("groupid"), 0);
                long impressionItemId = parseLongOrDefault(uri.getQueryParameter("item_id"), 0);
                int impressionAggr = parseIntOrDefault(uri.getQueryParameter("aggr_type"), 0);

                if (null != currentItem && currentItem.groupId > 0 && impressionGroupId > 0) {
                    appData.logArticleImpression(currentItem.groupId, impressionGroupId, impressionItemId, impressionAggr);
                }
            } catch (Exception e) {
            }
        } else if ("transcode_error".equals(authority)) {
            // A visible transcoded head article falls back: the type is reset, a popup shows and
            // the transform tags are cleared.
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

    void openUrl(WebView webView, String url, boolean jumpSrcUrl) {
        try {
            if (Logger.debug()) {
                Logger.d("DetailActivity", webView.getUrl() + " " + url);
            }

            // Source links try each configured handler in order; the first that takes the URL logs
            // its event and ends the method.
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

            // The current page is passed as referer only when it is a valid URL.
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
        ArticleDetailHolder state = presenterState;
        // Only ad pages report the finished load to the page loader.
        if (state != null && article != null && articleGroupId > 0) {
            state.pageLoader.notifyPageLoaded(webView, url, success);
        }
    }

    void reportArticleEvent(Article item, long key, boolean inAction) {
        if (item == null) {
            return;
        }
        // Action 18 while in action and 19 otherwise.
        int actionType = -1;
        if (inAction) {
            actionType = 18;
        } else {
            actionType = 19;
        }

        if (actionType > -1) {
            diggActionManager.sendAction(actionType, item, key);
        }
    }

    @Override
    public void onArticleRefresh(Article article, ArticleExtra extra) {
        // Applies refreshed content, only when the extra belongs to this article's group.
        if (article == null || extra == null || article.groupId != extra.groupId) {
            return;
        }

        boolean pullUp = extra.refresh;

        String html = extra.title;
        String pageUrl = extra.contentUrl;
        // With extra.refresh set, the page is built from articleSource, and the article is marked
        // read and its id stored.
        if (pullUp) {
            html = articleSource;
            article.refreshState = 0;
            markArticleRead(article);
            setArticleId(article.groupId);
        }

        if (isActivityInvalid() || StringUtils.isEmpty(html)) {
            return;
        }

        ArticleDetailHolder state = presenterState;
        Article item = this.article;

        // Nothing is rebound unless the refreshed article is still the one shown.
        if (state == null || item == null || item != article) {
            return;
        }

        Logger.d("DetailActivity", "rebind content upon refresh: " + item.groupId);

        // Offline mode binds the video content; other pages rebuild the template page.
        if (isOfflineMode()) {
            loadArticleContent(item, state);
        } else {
            bindContent(state, html, pageUrl);
        }
        updateScrollOver(state, item);
        updateFooter();
    }

    @Override
    public void onArticleInfoLoaded(Article article2, ArticleInfo article3) {
        // Merges fresh info into the shown article. Each changed field is copied over; each
        // unchanged field is cleared in the info (-1, false or null), so bindInfo sees only
        // changes.
        if (!isActivityInvalid() && article2 != null && article2 == article) {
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
            // Cached even when nothing changes, so later pages reuse it for ten minutes.
            articleInfoCache.put(article3.groupId, article3);
            if (article3.needRefresh) {
                feedCounter.reset();
            }
            originUrl = article3.sourceUrl;
            ArticleDetailHolder binding = this.presenterState;
            if (binding != null && !StringUtils.isEmpty(originUrl)) {
                binding.relatedPresenter.setSourceUrl(originUrl);
            }
            // Example: article count 10, info 12 makes the article 12. Info 10 sets the info to
            // -1.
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
            // The server's digg or bury is taken only when the user has neither dugg nor buried
            // locally; otherwise the info's flag is cleared.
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
            if (!StringUtils.isEmpty(article3.summary) && !article3.summary.equals(article2.abstractText)) {
                article2.abstractText = article3.summary;
                require_update = true;
            } else {
                article3.summary = null;
            }
            if (article3.deleted) {
                article2.deleted = true;
                article2.commentCount = 0;
            }
            if (article3.commentBanned && !article2.banComment) {
                article2.banComment = true;
                require_update = true;
            }
            // Changes are written to the database unless the article was deleted.
            if (require_update && !article3.deleted) {
                CityManager.getInstance(this.appContext).update(article2);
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
                // are emptied before bindInfo runs, and the loading view goes to GONE.
                if (article2.deleted) {
                    article3.relatedNews.clear();
                    article3.relatedGallery.clear();
                    article3.adItems.clear();
                    article3.tagItems.clear();
                    article3.linkItems.clear();
                    binding.infoBinder.setVisible(false);
                    binding.progressBar.setVisibility(View.GONE);
                    setArticleId(article2.groupId);
                }
                binding.infoBinder.bindInfo(article3);
                if (!article2.deleted && isOfflineMode()) {
                    loadArticleContent(article2, binding);
                }
            }
            if (isLightDisplayMode() && ensureRenderer(this.presenterState)) {
                this.presenterState.detailLayout.pictureLayout.setBindArticleInfo(article3);
            }
            if (binding != null) {
                this.presenterState.commentAdapter.setArticle(article);
                if (binding.relatedPresenter != null && this.presenterState.relatedPresenter.hasRelatedGallery()) {
                    appendRelatedGallery(this.presenterState);
                }
            }
        }
    }

    /**
     * Reloads the first page of comments when the cache is older than ten minutes; a cache never
     * loaded has time 0 and always counts. Skipped in offline mode without a network.
     */
    void loadArticleInfo(Article article2, ArticleDetailHolder binding) {
        if (article2 != null && !isLoadingDisabled()) {
            CommentCache cache = getArticleState(article2.groupId, binding);
            // comments older than ten minutes are reloaded
            boolean expired = System.currentTimeMillis() - cache.lastUpdateTime > 600000;
            if (expired) {
                long start_time = 0;
                // For the entry article the entry time goes once as the request's start value.
                if (article2.groupId > 0 && article2.groupId == enterGroupId && !enterTimeConsumed) {
                    start_time = enterTimeMs;
                    enterTimeConsumed = true;
                }
                CommentRequest request = new CommentRequest(cache.lists[0].getCursor(), article2, 0, 0, 20, start_time);
                detailLoader.loadComments(request.getKey(), request);
                // The first page marks tab 0 busy and prefetches tab 1.
                cache.loadingFlags[0] = true;
                startLoading(1, start_time);
                // When online with an empty list, the error presenter is shown.
                if (binding != null && NetworkUtils.isNetworkAvailable(appContext) && binding.commentAdapter.getCount() == 0) {
                    binding.errorPresenter.show();
                }
            }
        }
    }

    @Override
    public void onArticleFetched(Article article2, ArticleItem corpus, ArticleExtra extra) {
        // Decides how to continue once the article is known: fetch the detail, or use the extra as
        // it is.
        if (!isActivityInvalid()) {
            String fallbackUrl = null;
            String webUrl = null;
            if (extra != null) {
                fallbackUrl = extra.htmlContent;
                // A cached extra is built from articleSource and marks the article read.
                if (extra.fromCache) {
                    fallbackUrl = this.articleSource;
                    if (article2 != null) {
                        markArticleRead(article2);
                        setArticleId(article2.groupId);
                    }
                } else if (article2 == null && extra.article != null && extra.article.articleType == 1) {
                    webUrl = extra.article.articleUrl;
                }
                if (article == null && extra.article != null) {
                    setArticle(extra.article);
                    this.groupFlags = article.groupFlags;
                    this.articleType = article.articleType;
                }
            }
            if (presenterState != null) {
                applyWebSettings(article, presenterState.webView);
            }
            // Toolbar state refreshes for the shown article, and the content is kept by group.
            refreshArticleState(article);
            cacheUrl(corpus.groupId, fallbackUrl);
            boolean isBlank = StringUtils.isEmpty(fallbackUrl) && StringUtils.isEmpty(webUrl);
            // With no content or URL and a network, the detail is requested, except in light
            // picture mode. Light mode with content, or any other mode, goes straight on.
            if (!isLightDisplayMode() && isBlank && NetworkUtils.isNetworkAvailable(appContext)) {
                detailLoader.loadDetail(corpus.getItemKey(), article2, corpus);
            } else if (!isLightDisplayMode() || (extra != null && extra.hasContent())) {
                onArticleExtraLoaded(extra);
            } else if (NetworkUtils.isNetworkAvailable(appContext)) {
                if (ensureRenderer(presenterState)) {
                    presenterState.detailLayout.pictureLayout.setRetryVisible(false);
                }
                detailLoader.loadDetail(corpus.getItemKey(), article2, corpus);
            } else {
                onArticleExtraLoaded(extra);
            }
        }
    }

    /**
     * Shows the article once its extra has arrived.
     */
    void onArticleExtraLoaded(ArticleExtra request) {
        String fallbackUrl = null;
        String content = null;
        if (request != null) {
            articleExtra = request;
            fallbackUrl = request.htmlContent;
            if (article == null && request.article != null) {
                setArticle(request.article);
            }
            if (article != null && request.fromCache) {
                markArticleRead(article);
                fallbackUrl = this.articleSource;
                setArticleId(article.groupId);
            }
        }
        // Without any article the page shows retry and the no-network view.
        if (article == null) {
            logEnterOnce();
            ArticleDetailHolder binding = presenterState;
            if (binding != null) {
                binding.retryView.setVisibility(View.VISIBLE);
                binding.progressBar.setVisibility(View.GONE);
                showNoNetworkView();
            }
        } else {
            // Ad pages load the ad's own URL from the intent instead of the article URL.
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
                // Share mode 208 in light picture or wap mode, 200 otherwise.
                int share_mode = isLightDisplayMode() || isWapMode() ? 208 : 200;
                this.shareController.setShareMode(share_mode);
            }
            String url = null;
            boolean isVideo = false;
            Article mArticle = article;
            // The article URL is used only outside offline mode.
            if (mArticle.hasArticleUrl() && !isOfflineMode()) {
                url = mArticle.articleUrl;
                isVideo = mArticle.hasVideo();
            }
            boolean isDone = StringUtils.isEmpty(fallbackUrl) && StringUtils.isEmpty(url);
            // Pages opened by id with content bind actions, comments and info now. Without content
            // they show retry and stop.
            if (this.isFromCache) {
                ArticleDetailHolder bindingHolder = presenterState;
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
                    bindingHolder.retryView.setVisibility(View.VISIBLE);
                    bindingHolder.progressBar.setVisibility(View.GONE);
                    showNoNetworkView();
                    return;
                } else {
                    return;
                }
            }
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(appContext);
            ArticleDetailHolder binding = presenterState;
            // The page is bound only outside light display mode. It also requires a cache result
            // or a progress view that is still visible, so a page already on screen
            // is not bound again.
            if (binding != null && !isLightDisplayMode() && (isFromCache || binding.progressBar.getVisibility() == View.VISIBLE)) {
                // canSecondLoad marks non-ad, undeleted articles with transcoding off;
                // transcode_false is logged once per page.
                boolean canSecondLoad = !mArticle.deleted && this.adId <= 0 && mArticle.isTranscodeDisabled();
                if (!StringUtils.isEmpty(url)) {
                    if (canSecondLoad && !transcodeLogged) {
                        transcodeLogged = true;
                        logDetailEvent("transcode_false");
                    }
                    ViewUtils.setViewVisibility(presenterState.webContainer, View.VISIBLE);
                    binding.statusLayout.setVisibility(View.GONE);
                    binding.progressBar.setVisibility(View.GONE);
                    hasCommentShown = false;
                    pageState = 0;
                    // Non-ad pages go through detailLoader with loadState2 2. Ad pages are loaded
                    // straight into the web view with loadState2 0.
                    if (this.adId <= 0) {
                        String final_url = url;
                        if (isWapMode()) {
                            final_url = appendCategoryParams(url);
                        }
                        detailLoader.loadByKey(final_url, this.groupId2);
                        loadState2 = 2;
                    } else {
                        loadState2 = 0;
                        loadPageUrl(binding, url, isVideo);
                    }
                } else if (StringUtils.isEmpty(fallbackUrl)) {
                    binding.retryView.setVisibility(View.VISIBLE);
                    binding.progressBar.setVisibility(View.GONE);
                    showNoNetworkView();
                } else {
                    if (isOfflineMode()) {
                        loadArticleContent(mArticle, binding);
                    } else {
                        bindContent(binding, fallbackUrl, content);
                    }
                    // After showing cached content a refresh may be due: the cache TTL in seconds,
                    // or 600 when it is missing or over 3600. Example: TTL 300 refreshes after 300
                    // s; TTL 7200 after 600 s.
                    long current_time = System.currentTimeMillis();
                    long refreshInterval = appData.getDetailCacheTtl();
                    if (request != null) {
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
                        // Only results not from cache are refreshed, and only when online.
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
                // Stay tracking starts for this article.
                if (binding.trackingEnabled) {
                    this.trackStartTime = System.currentTimeMillis();
                    this.trackedItem = new ItemKey(mArticle.groupId, mArticle.itemId, mArticle.aggrType);
                    this.trackedAdId = this.adId;
                }
            }
            // Pages opened by id with content re-sync progress and comments.
            if (this.isFromCache && !isDone) {
                updateDetailState();
            }
            // The first pass in picture modes sets up the renderer or info view, comments and
            // detail layout once.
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
            // Light picture mode binds the picture layout with related articles, or shows retry
            // when there is no content.
            if (isLightDisplayMode() && ensureRenderer(presenterState)) {
                ViewUtils.setViewVisibility(presenterState.webContainer, View.VISIBLE);
                presenterState.detailLayout.pictureLayout.setCallback(this);
                presenterState.detailLayout.pictureLayout.setProgressVisible(false);
                if (request == null || !request.hasContent()) {
                    presenterState.detailLayout.pictureLayout.setRetryVisible(true);
                    return;
                }
                // The related list is replaced by the extra's, not appended to.
                if (article.relatedArticles == null) {
                    article.relatedArticles = new ArrayList<>();
                }
                article.relatedArticles.clear();
                article.relatedArticles.addAll(request.relatedArticles);
                ViewUtils.setViewVisibility(presenterState.detailLayout.pictureLayout, View.VISIBLE);
                presenterState.detailLayout.pictureLayout.setOriginal(articleExtra.originalData);
                presenterState.detailLayout.pictureLayout.bindArticle(article, nightMode);
                presenterState.detailLayout.pictureLayout.setRetryVisible(false);
                presenterState.detailLayout.pictureLayout.setPgcUserAvatar(articleExtra.pgcAvatar);
                // no web page finishes here: the info (related pictures) is asked for at once
                loadArticleInfo(article);
                return;
            }
        }
    }

    public void addRelatedItem(CommentItem item, boolean append) {
        // append is ignored; containsComment checks this list.
        pendingComments.add(item);
    }

    void loadWebContent(ArticleDetailHolder binding, Article article, long groupId2, long adId2, boolean reload) {
        // Chooses how to show the article. A deleted article uses the error page. A URL, outside
        // offline mode, loads directly or through detailLoader. No URL and no content start the
        // spinner and loadArticle. Light picture mode always goes to loadArticle.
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
                // A deleted article's content is the error page even when it has a URL.
                if (article.deleted) {
                    htmlContent = this.articleSource;
                } else if (article.hasArticleUrl() && !isOfflineMode()) {
                    url = article.articleUrl;
                    result = article.hasVideo();
                    // Wap means transcoding off on a non-ad page; transcode_false is logged for it
                    // once.
                    useWap = article.isTranscodeDisabled() && adId2 <= 0;
                }
            }
            // Wap pages get a black background, others the theme colour.
            binding.webView.setBackgroundColor(resources.getColor(!isWapMode() ? ThemeResolver.resolveTheme(this.themeIndex, this.nightMode) : R.color.black));
            if (isLightDisplayMode()) {
                Article a2 = article;
                String key;
                if (a2 == null) {
                    key = Article.makeItemKey(this.groupId2, this.itemId2);
                    a2 = new Article(this.groupId2, this.itemId2, this.aggrType);
                } else {
                    key = a2.getItemKey();
                }
                detailLoader.loadArticle(key, article, a2);
            } else if (!StringUtils.isEmpty(url)) {
                if (useWap && !transcodeLogged) {
                    transcodeLogged = true;
                    logDetailEvent("transcode_false");
                }
                // Reloads and ad pages load directly.
                if (reload || adId2 > 0) {
                    boolean validUrl = false;
                    // When the web view already shows this URL, about:blank is loaded first, so
                    // the same URL loads again.
                    if (url.equals(binding.webView.getUrl())) {
                        WebViewUtils.loadUrl(binding.webView, "about:blank");
                    }
                    MediaInfo response = lastResponse;
                    String pageUrl = url;
                    // A 200 response with content for the same URL lets the page load its final
                    // URL.
                    if (response != null && response.statusCode == 200 && !StringUtils.isEmpty(response.content)) {
                        validUrl = ErrorHelper.isSameUrl(response.url, url);
                    }
                    if (validUrl) {
                        pageUrl = response.url;
                    }
                    if (scrollTracker != null && adId2 <= 0) {
                        scrollTracker.track(pageUrl);
                    }
                    String htmlContent2 = loadPageUrl(binding, pageUrl, result);
                    if (reload) {
                        // On reload the returned URL, with its fragment, becomes the clear-history
                        // key.
                        binding.webView.setTag(R.id.webview_clear_history_key, htmlContent2);
                    }
                } else {
                    // Otherwise the page is requested through detailLoader and loaded in
                    // onWapContentLoaded, with loadState2 2.
                    binding.webContainer.setVisibility(View.VISIBLE);
                    binding.statusLayout.setVisibility(View.GONE);
                    binding.progressBar.setVisibility(View.GONE);
                    showDetailPage();
                    String pageUrl1 = url;
                    if (isWapMode()) {
                        pageUrl1 = appendCategoryParams(url);
                    }
                    detailLoader.loadByKey(pageUrl1, groupId2);
                    hasCommentShown = false;
                    pageState = 0;
                    loadState2 = 2;
                }
            } else if (StringUtils.isEmpty(htmlContent)) {
                // No URL and no content: the spinner shows and the article is requested.
                binding.webContainer.setVisibility(View.GONE);
                binding.statusLayout.setVisibility(View.VISIBLE);
                binding.retryView.setVisibility(View.GONE);
                binding.progressBar.setVisibility(View.VISIBLE);
                binding.progressBar.startFlash();
                showLoadingState();
                String key2;
                Article a3;
                if (article == null) {
                    key2 = Article.makeItemKey(this.groupId2, this.itemId2);
                    a3 = new Article(this.groupId2, this.itemId2, this.aggrType);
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
                // A view is logged when the article was read within the last minute.
                if (article != null && current_time - article.lastReadTime < 60000) {
                    logArticleView(article);
                }
                // The stay start is kept when already set.
                if (this.trackStartTime <= 0) {
                    this.trackStartTime = current_time;
                    this.trackedItem = new ItemKey(groupId2, itemId3, itemVersion);
                    this.trackedAdId = adId2;
                }
            }
            // Info, actions and comments are bound in every case.
            binding.infoBinder.bindArticle(article);
            bindArticleActions(article);
            loadArticleInfo(article, binding);
        }
    }

	/** Injects the context div and the info script into the loaded page. */
	void embedContextInfo(ArticleDetailHolder state, ArticleInfo info, boolean insertDiv) {
		if (info == null || state == null) {
			return;
		}
		String divData = info.divData;
		boolean divInserted;
		// The div is inserted only on the local template page; the info script runs whenever
		// present.
		if (insertDiv && !StringUtils.isEmpty(divData)) {
			StringBuilder builder = new StringBuilder();
			builder.append("javascript:insertDiv(");
			builder.append(divData);
			builder.append(")");
			WebViewUtils.loadUrl(state.webView, builder.toString());
			divInserted = true;
		} else {
			divInserted = false;
		}
		boolean infoScriptLoaded = false;
		try {
			if (!StringUtils.isEmpty(info.infoScript)) {
				infoScriptLoaded = true;
				WebViewUtils.loadUrl(state.webView, "javascript:" + info.infoScript);
			}
		} catch (Exception e) {
			Logger.w("DetailActivity", "load info script exception: " + e);
		}
		if (Logger.debug()) {
			Logger.v("DetailActivity", "embedContextInfo " + groupId2 + " " + divInserted + " " + infoScriptLoaded);
		}
	}

	void bindCommentList(ArticleDetailHolder state, CommentCache articleState) {
		// An empty current list hides the mode tabs and footer and shows the sofa unless comments
		// are banned. A non-empty list shows the tabs and the load-more footer when there is more.
		if (state == null || articleState == null) {
			return;
		}
		if (articleState.lists[articleState.currentTab].isEmpty()) {
			state.footerPresenter.commentModeLayout.setVisibility(View.GONE);
			state.commentViewHolder.hide();
			boolean banComment = articleState.lists[articleState.currentTab].banComment;
			if (!banComment) {
				banComment = article != null ? article.banComment : false;
			}
			state.footerPresenter.setSofaVisible(!banComment);
		} else {
			state.footerPresenter.commentModeLayout.setVisibility(View.VISIBLE);
			state.commentViewHolder.setMoreText(R.string.ss_load_more_comment);
			if (articleState.lists[articleState.currentTab].hasMore) {
				state.commentViewHolder.show();
			} else {
				state.commentViewHolder.hide();
			}
			state.footerPresenter.setSofaVisible(false);
		}
		// A loading tab shows the spinner over whatever status was set.
		if (articleState.loading[articleState.currentTab]) {
			state.commentViewHolder.showLoading();
		}
		state.commentAdapter.setComments(articleState.lists[articleState.currentTab].comments);
		state.commentAdapter.notifyDataSetChanged();
	}

	/** Builds the article page from the local template and loads it into the web view. */
	void bindContent(ArticleDetailHolder state, String content, String h5Extra) {
		if (state == null || this.article == null) {
			return;
		}
		// Each build raises the token, so the base URL changes on every load; normalizeUrl strips
		// it again for statistics.
		articleIndex++;
		state.contentLoaded = false;
		state.contentLoading = true;
		state.loadToken++;
		state.detailLayout.setVisibility(View.VISIBLE);
		state.emptyView.setVisibility(View.GONE);
		state.errorView.setVisibility(View.GONE);
		Article article = this.article;
		if (article == null) {
			return;
		}
		prepareArticle(article);
		prepareWebView(state);
		String baseUrl = "file:///android_asset/article/?item_id=" + article.groupId + "&token=" + state.loadToken;
		String templateDir = appData.getTemplateDir();
		String prefix;
		// Scripts and styles come from the template directory when set; otherwise relative to the
		// base URL.
		if (templateDir != null) {
			prefix = "file://" + templateDir + "/";
		} else {
			prefix = "";
		}
		String jsUrl = prefix + "js/android.js";
		String cssUrl = prefix + "css/android.css";
		String libUrl = prefix + "js/lib.js";
		StringBuilder builder = new StringBuilder();
		if (Logger.debug()) {
			Logger.v("DetailActivity", "bindContent for " + article.groupId + " " + prefix);
		}
		int loadImageMode = appData.getLoadImageMode();
		NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(appContext);
		String loadImage = "thumb";
		int showAvatar = 1;
		// Offline loads no images or avatars. Off Wi-Fi, mode 2 loads none and mode 0 thumbnails.
		// Wi-Fi or mode 1 loads originals. Example: 4G with mode 0 gives "thumb".
		if (type == NetworkUtils.NetworkType.NONE) {
			showAvatar = 0;
			loadImage = "none";
		} else if (type != NetworkUtils.NetworkType.WIFI && loadImageMode != 1) {
			if (loadImageMode == 2) {
				loadImage = "none";
				showAvatar = 0;
			}
		} else {
			loadImage = "origin";
		}
		// Content size is watched only in thumbnail mode.
		state.detailLayout.setEnableDetectContentSizeChange("thumb".equals(loadImage));
		int userDigg = 0;
		int userBury = 0;
		if (article.userDigg) {
			userDigg = 1;
		}
		if (article.userBury) {
			userBury = 1;
		}
		String fontSize = "m";
		if (fontSizeLevel == 1) {
			fontSize = "s";
		} else if (fontSizeLevel == 2) {
			fontSize = "l";
		} else if (fontSizeLevel == 3) {
			fontSize = "xl";
		}
		builder.append("<html><head>");
		builder.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0\" >\n");
		if (appData.isNightModeToggled()) {
			builder.append("<meta name=\"night_mode\" content=\"1\" >\n");
		}
		int showVideo = 0;
		if (NetworkUtils.isNetworkAvailable(appContext)) {
			showVideo = 1;
		}
		String urlPrefix = null;
		int providerIndex = appData.getAppSettings().getImageProviderIndex();
		// The image provider prefix is set for positive indexes other than 13.
		if (providerIndex != 13 && providerIndex > 0) {
			urlPrefix = "content://com.ss.android.article.base.ImageProvider" + providerIndex + "/";
		}
		int lazyLoadMode = appData.getLazyLoadMode();
		boolean closeLazyLoad = false;
		// Lazy loading is off in mode 2 on 3G or Wi-Fi, and in mode 1 on Wi-Fi.
		if (lazyLoadMode == 2
				&& (type == NetworkUtils.NetworkType.MOBILE_3G || type == NetworkUtils.NetworkType.WIFI)) {
			closeLazyLoad = true;
		}
		if (lazyLoadMode == 1 && type == NetworkUtils.NetworkType.WIFI) {
			closeLazyLoad = true;
		}
		builder.append("<meta name=\"show_avatar\" content=\"").append(showAvatar).append("\" >\n");
		builder.append("<meta name=\"show_video\" content=\"").append(showVideo).append("\" >\n");
		builder.append("<meta name=\"load_image\" content=\"").append(loadImage).append("\" >\n");
		builder.append("<meta name=\"digg_count\" content=\"").append(article.diggCount).append("\" >\n");
		builder.append("<meta name=\"bury_count\" content=\"").append(article.buryCount).append("\" >\n");
		builder.append("<meta name=\"user_digg\" content=\"").append(userDigg).append("\" >\n");
		builder.append("<meta name=\"user_bury\" content=\"").append(userBury).append("\" >\n");
		builder.append("<meta name=\"font_size\" content=\"").append(fontSize).append("\" >\n");
		builder.append("<meta name=\"group_id\" content=\"").append(article.groupId).append("\" >\n");
		builder.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
		builder.append(cssUrl);
		builder.append("\" />\n");
		if (urlPrefix != null || closeLazyLoad) {
			builder.append("<script type=\"text/javascript\">\n");
			if (urlPrefix != null) {
				builder.append("  var url_prefix = \"" + urlPrefix + "\";\n");
			}
			if (closeLazyLoad) {
				builder.append("  var close_lazyload = true;\n");
			}
			builder.append("</script>\n");
		}
		builder.append("</head><body>");
		builder.append(content);
		if (!StringUtils.isEmpty(h5Extra)) {
			builder.append("<script type=\"text/javascript\">window.h5_extra = ").append(h5Extra)
					.append("; </script>");
		}
		builder.append("<script type=\"text/javascript\" src=\"");
		builder.append(libUrl);
		builder.append("\"></script>");
		builder.append("<script type=\"text/javascript\" src=\"");
		builder.append(jsUrl);
		builder.append("\" ></script>");
		builder.append("</body></html>");
		// The base URL serves as history URL too, so back navigation sees the template address.
		state.webView.loadDataWithBaseURL(baseUrl, builder.toString(), "text/html", "utf-8", baseUrl);
		int backgroundColor;
		if (isVideoStyle()) {
			backgroundColor = R.color.black;
		} else {
			backgroundColor = ThemeResolver.getResId(themeIndex, nightMode);
		}
		state.webView.setBackgroundColor(resources.getColor(backgroundColor));
		state.webView.setTag(R.id.webview_transform_key, Boolean.TRUE);
		state.webView.setTag(R.id.webview_client_transform_key, null);
		state.webView.setTag(R.id.webview_support_js, null);
		// Tags mark a transformed page and store the base URL as the clear-history key.
		state.webView.setTag(R.id.webview_clear_history_key, baseUrl);
		isWebLoaded2 = true;
		state.webPageShown = true;
		recordVisit(baseUrl);
	}

	void applyNightMode(ArticleDetailHolder state, boolean night) {
		// Applied once per theme per holder.
		if (state == null || state.nightMode == night) {
			return;
		}
		state.nightMode = night;
		state.footerPresenter.applyNightMode();
		state.commentList.setBackgroundResource(ThemeResolver.getResId(R.color.article_detail_color, night));
		state.footerText.setTextColor(getResources().getColor(ThemeResolver.getResId(R.color.list_footer_text, night)));
		state.footerText.setBackgroundResource(ThemeResolver.getResId(R.color.ss_comment_triple_section_bg, night));
		if (hasBottomToolbar() && hasToolbar(presenterState) && presenterState.toolbar.actionBar != null) {
			state.toolbar.actionBar.setNightMode(night);
		}
		if (hasTopToolbar() && hasToolbar(presenterState)) {
			state.toolbar.updateTheme();
		}
		int lineColor = ThemeResolver.getResId(R.color.comment_line, night);
		if (state.commentViewHolder.topDivider != null) {
			state.commentViewHolder.topDivider.setBackgroundResource(lineColor);
		}
		if (state.commentViewHolder.footerDivider != null) {
			state.commentViewHolder.footerDivider.setBackgroundResource(lineColor);
		}
		if (state.infoLayout != null) {
			state.infoLayout.updateTheme();
		}
	}

	@Override
	public void onCommentLoaded(CommentRequest request, boolean success) {
		// Drops responses for a destroyed page or without an article.
		if (isPageDestroyed()) {
			return;
		}
		if (request == null || request.article == null) {
			return;
		}
		// Only the list's current request is accepted; older responses are stale.
		if (request.requestId != presenterState.commentCache.lists[request.tab].currentRequestId()) {
			return;
		}
		// The current tab counts only outside picture modes; only it touches views.
		boolean isCurrentTab = request.tab == presenterState.commentCache.currentTab && !canLoad();
		long groupId = request.article.groupId;
		long itemId = request.article.itemId;
		if (Logger.debug()) {
			Logger.d("DetailActivity", "onCommentLoaded " + groupId + " " + request.tab + " "
					+ request.offset + " " + success);
		}
		ArticleDetailHolder state = presenterState;
		state.commentCache.loading[request.tab] = false;
		if (success) {
			if (isCurrentTab) {
				String[] tabNames = request.tabNames;
				// Server tab names replace both labels when exactly two come back.
				if (tabNames != null && tabNames.length == 2) {
					presenterState.footerPresenter.commentModeHot.setText(tabNames[0]);
					presenterState.footerPresenter.commentModeTime.setText(tabNames[1]);
				}
			}
			CommentList list = presenterState.commentCache.lists[request.tab];
			if (list.firstLoadTime <= 0L) {
				list.firstLoadTime = System.currentTimeMillis();
			}
			// Appends, sets positions and moves the offset by the count. An empty list means no
			// more.
			list.appendComments(request.result);
			markItemPositions(list.comments);
			list.offset += request.count;
			if (list.comments.isEmpty()) {
				list.hasMore = false;
			}
			if (presenter != null) {
				presenter.setHotMode(list.mode == 1);
			}
			boolean sofaVisible = list.comments.size() == 0;
			if (sofaVisible) {
				if (isCurrentTab) {
					state.commentViewHolder.hide();
					boolean banComment = list.banComment || request.article.banComment;
					state.footerPresenter.setSofaVisible(!banComment);
					state.footerPresenter.commentModeLayout.setVisibility(View.GONE);
				}
			} else {
				if (isCurrentTab) {
					state.footerPresenter.commentModeLayout.setVisibility(View.VISIBLE);
					// A collapsed list shows "click to view" with an empty adapter until expanded.
					if (list.collapsed && !state.commentsExpanded) {
						state.commentViewHolder.setMoreText(R.string.label_click_to_view_comments);
						state.commentViewHolder.show();
					} else {
						state.commentViewHolder.setMoreText(R.string.ss_load_more_comment);
						if (list.hasMore) {
							state.commentViewHolder.show();
						} else {
							state.commentViewHolder.hide();
						}
					}
				}
			}

			if (isCurrentTab) {
				boolean scrollToComments = false;
				if (list.collapsed && !state.commentsExpanded) {
					state.commentAdapter.setComments((List) null);
				} else {
					state.commentAdapter.setComments(list.comments);
					// A top comment id scrolls to the first comment row.
					scrollToComments = request.topCommentId > 0L;
				}
				state.commentAdapter.setCommentTag(list.commentTag);
				state.commentAdapter.notifyDataSetChanged();
				if (scrollToComments) {
					int count = state.commentList.getHeaderViewsCount();
					try {
						state.commentList.setSelection(count);
					} catch (Exception e) {
					}
				}
			}

			// The total is at least the number held. Example: total 3 with 5 loaded becomes 5.
			// Changes go to the article and the database.
			if (list.totalCount >= 0 && request.article != null) {
				if (list.totalCount < list.comments.size()) {
					list.totalCount = list.comments.size();
				}
				if (request.article.commentCount != list.totalCount) {
					request.article.commentCount = list.totalCount;
					CityManager.getInstance(appContext).updateCommentCount(groupId, itemId, list.totalCount);
					ArticleDetailHolder state2 = this.presenterState;
					Article article = this.article;
					if (state2 != null && article != null && article == request.article) {
						if (list.banComment) {
							request.article.banComment = true;
						}
						if (isCurrentTab) {
							showArticle(article);
						}
					}
				}
			}
			// Pending jump and input requests run after the first result.
			if (isCurrentTab) {
				onCommentEntered();
			}
			runPendingFullscreen();
		} else if (state != null && isCurrentTab) {
			// Error 12 shows the no-network view; other errors show the footer's error.
			if (request.errorCode == 12) {
				showEmptyView();
			} else {
				state.commentViewHolder.showError();
			}
		}
	}

	public void playVideo(FullscreenListener listener) {
		if (listener == null) {
			return;
		}
		// Adds a fullscreen listener to the existing controller; a null listener is ignored.
		videoController.addListener(listener);
	}

	@Override
	public void onCommentPublished(Comment comment) {
		if (isPageDestroyed()) {
			return;
		}
		ArticleDetailHolder state = this.presenterState;
		if (state == null) {
			return;
		}
		Article article = this.article;
		if (article == null || comment == null) {
			return;
		}
		// Matches the comment by ids, or by item key as fallback; empty text is ignored.
		boolean sameArticle = article.groupId == comment.groupId && article.itemId == comment.itemId;
		if (!sameArticle) {
			sameArticle = article.getItemKey().equals(comment.itemKey);
		}
		if (!sameArticle || StringUtils.isEmpty(comment.text)) {
			return;
		}
		CommentCache cache = getArticleState(groupId2, this.presenterState);
		CommentList currentList = cache.lists[cache.currentTab];
		// The posted comment goes on top of both tab lists; counts rise only where they are known
		// (0 or more).
		currentList.comments.add(0, CommentItem.fromPosted(comment));
		if (currentList.totalCount >= 0) {
			currentList.totalCount++;
		}
		// the posted comment goes into the other tab's list as well
		CommentList otherList = cache.lists[cache.currentTab == 0 ? 1 : 0];
		otherList.comments.add(0, CommentItem.fromPosted(comment));
		if (otherList.totalCount >= 0) {
			otherList.totalCount++;
		}
		article.commentCount++;
		// Views update only when the holder shows this cache.
		if (state.commentCache == cache) {
			state.footerPresenter.setSofaVisible(false);
			state.footerPresenter.commentModeLayout.setVisibility(View.VISIBLE);
			state.commentAdapter.setComments(currentList.comments);
			state.commentAdapter.notifyDataSetChanged();
			showArticle(article);
		}
		// The comment count goes to whichever bar is shown.
		if (hasBottomToolbar() && isBottomToolbarReady(this.presenterState)) {
			this.presenterState.toolbar.actionBar.setCommentIconTag(article.commentCount);
		} else if (isVideoStyle() && isVideoToolbarReady(this.presenterState)) {
			this.presenterState.toolbar.bindArticle(article);
		} else {
			updateActionBar(true, 2, true);
		}
		// A positive share flag tells the share helper about the new comment.
		if (shareFlag > 0 && shareHelper != null) {
			shareHelper.onCommentPosted(shareFlag, comment.id);
		}
	}

	protected void openDetail(ItemKey itemKey, long groupId) {
		// The second value goes in logEventWithExtras' duration slot.
		logEventWithExtras("go_detail", itemKey, groupId, buildExtraJson());
	}

	public void handleAction(String action) {
		if (hasToolbar(presenterState)) {
			presenterState.toolbar.handleAction(action);
		}
	}

	void openImage(String url, int position) {
		// Previews the extra's other images. When there are none, the clicked URL alone is used if
		// valid; nothing opens for an empty URL or an empty list.
		if (!StringUtils.isEmpty(url) && !isPageDestroyed()) {
			List<ImageInfo> imageList = new ArrayList<ImageInfo>();
			if (articleExtra != null && articleExtra.otherImages != null) {
				imageList.addAll(articleExtra.otherImages);
			}
			if (imageList.isEmpty() && ErrorHelper.isValidUrl(url)) {
				imageList.add(new ImageInfo(url, null));
			}
			if (!imageList.isEmpty()) {
				EventLogger.onEvent(this, "image", "enter_detail");
				logDetailEvent("image_button");
				onImagePreview(imageList, position);
			}
		}
	}

	public void updateDetailState(String title, int playMode, int playSpeed, int playStyle, int extra, String mobileInfo) {
		// Stores title and play settings, then plays if the network allows.
		this.groupTitle = title;
		this.playMode = playMode;
		this.playSpeed = playSpeed;
		this.playStyle = playStyle;
		playVideoIfAllowed(mobileInfo);
	}

	public void updateTitleInfo(String url, int playSpeed, int playStyle, String mobileInfo) {
		this.groupUrl = url;
		this.playSpeed = playSpeed;
		this.playStyle = playStyle;
		playVideoIfAllowed(mobileInfo);
	}

	public void onRelatedClick(String tag, long id) {
		// Logged only for the "related" tag with a positive id.
		if (tag != null && tag.equals("related") && id > 0L) {
			EventLogger.onEvent(this, "slide_detail", "click_related", id, 0L);
		}
	}

  @Override
  public void onWapContentLoaded(final String url, long groupId, final MediaInfo info) {
    // Drops results for another group, empty URLs or missing views.
    if ((isActivityInvalid()) || (StringUtils.isEmpty(url)) || (info == null) || (presenterState == null) || (article == null) || (article.groupId != groupId))
      return;
    final ArticleDetailHolder context = presenterState;
    final Article article = this.article;
    if (Logger.debug())
    {
      Logger.v("DetailActivity", "onWapContentLoaded " + url + " " + info.statusCode + " " + hasCommentShown);
    }
    lastResponse = info;
    // a redirected article url is loaded from its redirect target
    String baseUrl = null;
    // A redirect of the article URL loads its final URL instead.
    if ((info.statusCode == 200) && (info.finalUrl != null) && (!info.finalUrl.equals(url)))
    {
      if (url.equals(article.articleUrl)) {
        baseUrl = info.finalUrl;
      }
    }
    // Only a page requested through loadByKey (state 2) is loaded; any other state just resets to
    // 0.
    if (loadState2 != 2) {
      loadState2 = 0;
      return;
    }
    String loadUrl = null;
    boolean isVideo = false;
    // Only web articles are loaded.
    if (article.isWebArticle())
    {
      loadUrl = article.articleUrl;
      isVideo = article.isWebVideoType();
      if (baseUrl != null) {
        loadUrl = baseUrl;
      }
    }
    if (!StringUtils.isEmpty(loadUrl))
    {
      // Non-ad pages give the web client the URL.
      if ((articleGroupId <= 0L) && (webViewClient != null)) {
        webViewClient.setUrl(loadUrl);
      }
      loadPageUrl(context, loadUrl, isVideo);
    }
    if (context.webView != null)
    {
      context.webView.setBackgroundColor(resources.getColor(isNightTheme() ? R.color.black : ThemeResolver.resolve(themeIndex, nightMode)));
    }
    loadState2 = 0;
    // Dark theme shows the article in the content view without a notice.
    if ((isNightTheme()) && (isInfoViewReady(presenterState)))
    {
      presenterState.contentView.setContent(article);
      presenterState.contentView.setNotice(null);
    }
  }

  @Override
  public void onArticleLoaded(String url, Article article, ArticleExtra extra)
  {
    // Passes the extra on unless the activity is invalid.
    if (isActivityInvalid()) {
      return;
    }
    onArticleExtraLoaded(extra);
  }

  protected void logEvent(String label, ItemKey key)
  {
    // Needs a positive group id.
    if ((key == null) || (key.groupId <= 0L)) {
      return;
    }
    JSONObject params = new JSONObject();
    try
    {
      params.put("item_id", key.itemId);
      params.put("aggr_type", key.aggrType);
    }
    catch (JSONException ex)
    {
    }
    EventLogger.onEvent(this, "detail", label, key.groupId, 0L, params);
  }

  protected void logEventWithDuration(String label, ItemKey key, long duration) {
    logEventWithExtras(label, key, duration, null);
  }

  protected void logEventWithExtras(String label, ItemKey key, long duration, JSONObject extra) {
    // The label is the event tag, and the click event name is logged as label.
    String clickEventName = getClickEventName();
    if (StringUtils.isEmpty(label)) {
      return;
    }
    long itemId = 0L;
    if (key != null) {
      itemId = key.itemId;
    }
    int aggrType = 0;
    if (key != null) {
      aggrType = key.aggrType;
    }
    if (extra == null) {
      extra = new JSONObject();
    }
    try {
      // Ids are added only when the extra lacks them.
      if (!extra.has("item_id")) {
        extra.put("item_id", itemId);
      }
      if (!extra.has("aggr_type")) {
        extra.put("aggr_type", aggrType);
      }
    } catch (Exception ex) {
    }
    long groupId = 0L;
    if (key != null) {
      groupId = key.groupId;
    }
    EventLogger.onEvent(this, label, clickEventName, groupId, duration, extra);
  }

  public void sendItemAction(String groupId, String itemKey, long likeInfo, int flag) {
    // Needs an allowed state, holder, article, account manager and presenter; deleted articles are
    // skipped.
    if ((!isAllowedState()) || (presenterState == null) || (article == null) || (article.deleted) || (accountManager == null) || (presenter == null)) {
      return;
    }
    // Stores the flag in pageIndex and sends action 1 with likeInfo.
    pageIndex = flag;
    diggActionManager.sendAction(1, article, likeInfo);
  }

  void handleDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    String refererUrl = null;
    if ((presenterState != null) && (presenterState.webView != null)) {
      refererUrl = presenterState.webView.getUrl();
    }
    // pages outside the white list only report a plain browser download
    if ((articleGroupId <= 0L) && (!StringUtils.isEmpty(refererUrl)) && (!appData.isInWhiteList(refererUrl))) {
      JSONObject params = new JSONObject();
      JSONObject extJson = new JSONObject();
      try {
        extJson.put("url", url);
        extJson.put("referer_url", refererUrl);
        params.put("label", "browser");
        params.put("ext_json", extJson);
      } catch (JSONException ex) {
      }
      DownloadUtils.handleBrowserDownload(this, params);
      return;
    }
    try {
      JSONObject params = new JSONObject();
      JSONObject extJson = new JSONObject();
      try {
        extJson.put("url", url);
        extJson.put("ad_id", articleGroupId);
        if (!StringUtils.isEmpty(refererUrl)) {
          extJson.put("referer_url", refererUrl);
        }
        if (article != null) {
          extJson.put("group_id", article.groupId);
          extJson.put("item_id", article.itemId);
          extJson.put("aggr_type", article.aggrType);
          if ((!StringUtils.isEmpty(refererUrl)) && (!refererUrl.equals(article.articleUrl))) {
            extJson.put("init_url", article.articleUrl);
          }
        }
        // Non-ad pages that reach this point are marked in_white_list.
        if (articleGroupId <= 0L) {
          extJson.put("in_white_list", 1);
        }
        params.put("label", "browser");
        params.put("ext_json", extJson);
      } catch (JSONException ex) {
      }
      DownloadUtils.startDownload(appContext, appData, url, userAgent, contentDisposition, mimeType, contentLength, params, new long[1]);
    } catch (Exception ex) {
      Logger.w("DetailActivity", "handleDownload exception " + url + " : " + ex);
    }
  }

  public void onImagePreview(List<ImageInfo> images, int index) {
    // Converted images open in the preview screen at index.
    ThumbPreviewActivity.start(this, ImageConverter.convert(images), index);
  }

  public void setDisplayFlag(boolean flag) {
    // Sets the content view's flag when a renderer exists.
    if (!hasRenderer(presenterState)) {
      return;
    }
    presenterState.contentView.displayFlag = flag;
  }

  public void updateStatus(boolean status, String message) {
    // Updates the content view's status.
    if (isInfoViewReady(presenterState)) {
      presenterState.contentView.updateStatus(status, message);
    }
  }

  boolean parseIntentExtras() {
    // Returns false to make onCreate finish.
    Intent intent = getIntent();
    if (intent == null)
      return false;
    Bundle extras = intent.getExtras();
    if (extras == null)
      return false;

    imageLoadBlocked = extras.getBoolean("bundle_no_hw_acceleration", false);
    // Notification entries set both flags; detail_source wins over "click_apn".
    fromApn = isFromNotification = extras.getBoolean("from_notification", false);
    channelName = extras.getString("gd_ext_json");
    categoryId = extras.getString("category");
    categoryName = extras.getString("enter_from");
    boolean viewComments = extras.getBoolean("view_comments", false);
    if (viewComments)
      if (!appData.isInteractiveEnabled()) {
        setFontSize(0);
        viewComments = false;
      }
    this.commentPending = extras.getBoolean("is_jump_comment", false);
    this.fullscreenPending = extras.getBoolean("show_write_comment_dialog", false);
    this.commentEnterTag = extras.getString("growth_from");
    if (extras.containsKey("detail_source"))
      this.enterFrom = extras.getString("detail_source");
    else if (isFromNotification) {
      this.enterFrom = "click_apn";
    }
    // stay_tt 0 keeps the previous task id and intent for exitPage.
    if (extras.containsKey("stay_tt")) {
      this.enterFromTime = extras.getInt("stay_tt");
      if (this.enterFromTime == 0) {
        this.loadState = extras.getInt("previous_task_id");
        this.previousTaskIntent = extras.getString("previous_task_intent");
      }
    }
    // Opened by id: ids come from extras.
    this.isFromCache = extras.getBoolean("view_single_id", false);
    if (this.isFromCache) {
      this.groupId2 = extras.getLong("group_id", 0L);
      this.itemId2 = extras.getLong("item_id", 0L);
      this.aggrType = extras.getInt("aggr_type", 0);
      this.commentId = extras.getLong("flags", 0L);
      // item flags are mapped onto group flags and article type
      if (this.commentId != 0L) {
        if ((this.commentId & 0x10000L) > 0L) {
          this.articleLayout |= 131072;
        }
        if ((this.commentId & 0x40L) > 0L) {
          this.articleLayout |= 64;
        }
        this.articleType = (int) (this.commentId & 1L);
      } else {
        this.articleLayout = extras.getInt("group_flags", 0);
        this.articleType = extras.getInt("article_type", -1);
      }
      // A non-positive group id fails.
      if (this.groupId2 <= 0L) {
        return false;
      }
      this.fromGroupId = extras.getLong("from_gid", 0L);
      this.articleGroupId = extras.getLong("ad_id", 0L);
      // Ad pages keep the ad URL.
      if (this.articleGroupId > 0L) {
        this.pendingUrl = extras.getString("article_url");
      }
      String itemKey = Article.makeItemKey(groupId2, itemId2);
      // A cached article is used only with a positive item id.
      if (itemId2 > 0L) {
        setArticle(this.appData.getCachedArticle(itemKey));
      }
    } else {
      // Otherwise the article comes from the feed list's state: types 1 to 4, type 1 with a
      // category.
      this.currentTab = extras.getInt("list_type", 0);
      if ((this.currentTab != 1) && (this.currentTab != 2) && (this.currentTab != 3) && (this.currentTab != 4))
        return false;
      if ((this.currentTab == 1) && (StringUtils.isEmpty(this.categoryId))) {
        return false;
      }
      FeedState state = this.appData.getFeedState(this.currentTab, this.categoryId);
      if (state == null) {
        return false;
      }
      List items = state.items;
      if ((items == null) || (items.isEmpty())) {
        return false;
      }
      int index = state.index;
      // The selected feed item must be an article.
      if ((index >= 0) && (index < items.size())) {
        FeedItem item = (FeedItem) items.get(index);
        if ((item != null) && (item.isArticleFeed()) && (item.article != null))
        {
          articleGroupId = item.adId;
          if ((this.presenterState != null) && (presenterState.adState != null)) {
            this.presenterState.adState.adId = this.articleGroupId;
          }
          setArticle(item.article);
          groupId2 = article.groupId;
          itemId2 = article.itemId;
          aggrType = article.aggrType;
          articleLayout = article.groupFlags;
          articleType = article.articleType;
          if (articleGroupId > 0L) {
            commentSource = item.commentSource;
          }
        }
        // Viewing comments stores the group and comment ids.
        if ((viewComments) && (article != null)) {
          this.articleId = article.groupId;
          if (article.comment != null)
            this.enterTimeMs = article.comment.commentId;
        }
      }
      if (article == null) {
        return false;
      }
    }
    // the same ids under the names that the page's other parts read them by
    mSrcAuthorId = groupId2;
    mGroupId = articleGroupId;
    mCacheTag = channelName;
    mFromGid = fromGroupId;
    // Offline mode reads the video position and comment visibility.
    if (isOfflineMode())
    {
      pendingPlayIndex = extras.getInt("video_play_position");
      this.commentVisible = this.commentPending;
    }
    return true;
  }

  public boolean showPendingDetail(Article article, int enterType) {
    // Only in offline mode, for a preloadable, different article.
    if ((article == null) || (!isOfflineMode()) || (!AppFeatures.isPreloadable(article)) || ((this.article != null) && (this.article.getItemKey().equals(article.getItemKey())))) {
      return false;
    }
    this.enterType = enterType;
    // Message 15 runs resetForArticle on the handler.
    this.handler.obtainMessage(15, article).sendToTarget();
    return true;
  }

  public boolean containsComment(CommentItem commentItem) {
    // True when the comment was added by addRelatedItem.
    return pendingComments.contains(commentItem);
  }

  public int getWebViewHeight()
  {
    // Returns the holder's header view height, 0 without one.
    if ((presenterState == null) || (presenterState.headerView == null) || (presenterState.headerView == null)) {
      return 0;
    }
    return presenterState.headerView.getHeight();
  }

  public ArticleItem getSharePanel() {
    return getCurrentItem();
  }

  void initViews()
  {
    // Binds views after setContentView and builds the image loaders.
    isLoading = false;
    presenter.initialize();
    shareHelper = new ActionHelper(this, this, appData, false);
    userManager = new ShareHelper(this);
    articleIndex += 1;
    customViewEnabled = appData.isCustomViewEnabled();
    boolean nightModeOn = appData.isNightModeOn();
    fullscreenFrame = ((FullscreenVideoFrame)findViewById(R.id.customview_layout));
    fullscreenFrame.setListener(new FullscreenFrameListener(this));
    container = ((ViewGroup)findViewById(R.id.root_view));
    container.setBackgroundResource(ThemeResolver.resolve(R.color.detail_activity_bg_color, nightModeOn));
    videoFrame = (FrameLayout)findViewById(R.id.top_video_holder);
    headerView = findViewById(R.id.title_bar);
    titleBarDivider = findViewById(R.id.title_bar_divider);
    backButton = (TextView)headerView.findViewById(R.id.back);
    backButton.setOnClickListener(new BackClickListener(this));
    moreButton = ((TextView)headerView.findViewById(R.id.top_more_title));
    moreButton.setVisibility(View.GONE);
    infoTitleBar = findViewById(R.id.info_title_bar);
    infoView = ((TextView)infoTitleBar.findViewById(R.id.info_title));
    titleBarBackText = ((TextView)infoTitleBar.findViewById(R.id.info_back));
    titleBarBackText.setOnClickListener(new InfoBackClickListener(this));
    mHintImg = ((ImageView)findViewById(R.id.close_all_webpage));
    mHintImg.setOnClickListener(new CloseAllWebpageListener(this));
    progressBar = ((ProgressBar)findViewById(R.id.ss_htmlprogessbar));
    centerProgressBar = ((ProgressBar)findViewById(R.id.center_progress_bar));
    swipeLayout = ((SwipeOverlayFrameLayout)findViewById(R.id.swipe_overlay));
    swipeLayout.setVisibility(View.VISIBLE);
    swipeLayout.setOnSwipeListener(new SwipeListener(this));
    toolBar = findViewById(R.id.tool_bar);
    toolBar.setVisibility(View.GONE);

    commentCountView = (TextView)toolBar.findViewById(R.id.action_comment_count);
    favorIcon = ((AnimationImageView)toolBar.findViewById(R.id.action_favor));
    favorIcon.setOnClickListener(actionClickListener);
    favorIcon.setResIds(R.drawable.new_love_tabbar_selected, R.drawable.new_love_tabbar, nightModeOn);
    writeCommentView = ((TextView)toolBar.findViewById(R.id.write_comment_layout));
    writeCommentView.setOnClickListener(actionClickListener);
    writeCommentView.setText(appData.getWriteCommentHint());
    bottomBar = toolBar.findViewById(R.id.view_comment_layout);
    commentIcon = (ImageView)toolBar.findViewById(R.id.action_view_comment);
    bottomBar.setOnClickListener(actionClickListener);
    repostIcon = (ImageView)toolBar.findViewById(R.id.action_repost);

    feedCounter = appData.getFeedCounter(this);
    Resources res = getResources();
    int imageSize = res.getDimensionPixelSize(R.dimen.detail_ad_banner_img_size);
    int radius = res.getDimensionPixelSize(R.dimen.detail_ad_banner_img_corner);
    fileCache = new ImageCache();
    imageFileLoader = new ImageLoader(this);
    adHelper = new AvatarLoader(R.drawable.detail_ad_banner_img_bg, fileCache, imageFileLoader, imageSize, false, radius, false);
    imageSize = res.getDimensionPixelOffset(R.dimen.detail_pgc_avatar_size);
    avatarLoader = new AvatarLoader(R.drawable.feed_user, fileCache, imageFileLoader, imageSize, false, imageSize, true);
    adImageLoader = new CoverImageLoader(this, fileCache, 4, 8, 2, imageFileLoader, adWidth, 2000, R.drawable.clip_progress_listpage);
    int maxImageWidth = res.getDimensionPixelSize(R.dimen.item_image_max_width);
    int itemImageHeight = res.getDimensionPixelSize(R.dimen.item_image_height);
    int itemImageWidth = res.getDimensionPixelSize(R.dimen.item_image_width);
    int screenWidth = res.getDisplayMetrics().widthPixels;
    int imageTotalPadding = res.getDimensionPixelOffset(R.dimen.item_image_total_padding);
    int detailTotalPadding = res.getDimensionPixelOffset(R.dimen.item_ad_total_padding);
    // thumbnail width: a third of the row, clamped between item width and max width
    imageSize = (screenWidth - imageTotalPadding) / 3;
    if (imageSize < itemImageWidth) {
      imageSize = itemImageWidth;
    }
    if (imageSize > maxImageWidth) {
      imageSize = maxImageWidth;
    }
    thumbImageWidth = imageSize;
    // Height keeps the item ratio. Example: 340 × 148 / 226 = 222.
    thumbImageHeight = (thumbImageWidth * itemImageHeight / itemImageWidth);
    // Covers are square.
    coverImageWidth = (screenWidth - detailTotalPadding);
    coverImageHeight = coverImageWidth;
    thumbImageLoader = new CoverImageLoader(this, fileCache, 16, 20, 2, imageFileLoader, thumbImageWidth, thumbImageHeight);
    coverImageLoader = new CoverImageLoader(this, fileCache, 4, 8, 2, imageFileLoader, coverImageWidth, coverImageHeight, R.drawable.clip_progress_listpage);
    diggAnimation = DiggAnimationListener.create(container);
    initAddressEdit();
  }

  void showProgress(int progress)
  {
    // No progress in picture modes.
    if (isRefreshEnabled()) {
      return;
    }
    progressBar.setProgress(progress);
    // A queued hide is removed so it cannot hide the new progress.
    handler.removeMessages(14);
    try
    {
      // Fades in only when hidden.
      if (progressBar.getVisibility() != View.VISIBLE)
      {
        Animation fade = AnimationUtils.loadAnimation(appContext, android.R.anim.fade_in);
        if (fade != null)
        {
          progressBar.startAnimation(fade);
          progressBar.setVisibility(View.VISIBLE);
        }
      }
    }
    catch (Throwable e) {}
    progressShown = true;
  }

  public void onProgress(int state, int count)
  {
    // Sets the content view's progress when a renderer exists.
    if (hasRenderer(presenterState)) {
      presenterState.contentView.setProgress(state, count);
    }
  }

  void showArticle(Article article)
  {
    // Shows the title and tool bar; in debug the address field gets the source tag.
    if (article != null)
    {
      updateToolbarState();
      infoView.setText(article.title);
      if ((isDebugMode()) && (addressEdit != null) && (presenter != null)) {
        addressEdit.setTag(getArticleSource(article));
      }
    }
  }

  void onPresenterReady(ArticleDetailHolder presenter)
  {
    // A new article reports the previous stay and restarts timing; the start time is set once.
    if (presenter != null)
    {
      Article article = this.article;
      if ((isAllowedState()) && (article != null))
      {
        if ((pendingArticleRef == null) || (pendingArticleRef.groupId != article.groupId))
        {
          logStayPage();
          lastRefreshTime = 0L;
          pendingArticleRef = new ItemKey(article.groupId, article.itemId, article.aggrType);
        }
        adId = articleGroupId;
        if (lastRefreshTime <= 0L) {
          lastRefreshTime = System.currentTimeMillis();
        }
      }
    }
  }

    public boolean isFirstLoad() {
        // Returns firstLoad.
        return this.firstLoad;
    }

    void exitPage() {
        boolean finished = false;
        // Offline video: a fullscreen back press goes to the player; otherwise the video closes,
        // or goes to state 5 when it can play offline.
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
            if (videoController != null && videoController.handleBackPress(this)) {
                return;
            }
            // Dark theme tells the page "close".
            if (isNightMode() && jsBridge != null) {
                jsBridge.sendEvent("close", null);
            }
        }

        onPageExit();
        // Exit type: gesture, close icon, close button or back press, then key.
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

        this.backPressed = false;
        this.closeButtonClicked = false;

        // Pages opened inside the app return RESULT_OK.
        if (!this.openedFromOutside) {
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        }

        // A task root not in standard launch mode relaunches the app with quick_launch.
        boolean maybeQuick = this.launchMode == ActivityInfo.LAUNCH_MULTIPLE;

        Intent intent = (isTaskRoot() && !maybeQuick) ? IntentUtils.getLaunchIntent(this, getPackageName()) : null;
        if (intent != null) {
            finish();
            if(appData != null){
                appData.setLastQuickLaunchTime(System.currentTimeMillis());
            }
            intent.putExtra("quick_launch",true);
            startActivity(intent);
            return;
        }

        // go back to the task this page was opened from
        if (maybeQuick && loadState > 0 && !StringUtils.isEmpty(categoryName)) {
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

        if (!finished) {
            finish();
        }

    }

    public void onPendingRepost(CommentItem comment) {
        // Stores the repost and opens the comment dialog.
        if (!isActive() || comment == null) {
            return;
        }
        this.pendingRepost = (Comment) comment;
        showCommentDialog();
    }

    public void checkCommentUpdate(CommentItem comment) {
        // Asks for a pending update of the comment.
        if (comment != null) {
            CommentUpdateManager manager = CommentUpdateManager.getInstance(this);
            if (manager.hasPendingUpdate(comment.id)) {
                manager.requestUpdate(this, new CommentDialogCallback(this, comment));
            }
        }
    }

    public void resumeVideo() {
        // Resumes only when not playing.
        if (hasRenderer(presenterState) && !presenterState.videoHelper.isPlaying) {
            presenterState.videoHelper.resume();
        }
    }

    void playVideo() {
        // Plays the group's video.
        if (!hasRenderer(presenterState)) {
            return;
        }
        presenterState.videoHelper.play(getVideoContext(), groupId2);
    }

    public void disableSwipe() {
        // Turns off swipe.
        if (swipeLayout != null) {
            swipeLayout.setSwipeEnabled(false);
        }
    }

    @Override
    public int getPlayPosition() {
        return playPosition;
    }

    void updateReadProgress(int absolutePosition) {
        // Screens scrolled, as an integer. Example: 2500 / 1000 = 2.
        prepareStatItem("");
        ItemInfo item = activeStat;
        if (item != null) {
            int percent = getAvailableHeight();
            if (percent > 0) {
                item.setScreenProgress(absolutePosition / percent);
            }
        }
    }

    void applyPresenterState(ArticleDetailHolder dp) {
        // Runs each one-time impression check, then updates scroll progress.
        if (dp == null || dp.headerView == null) {
            return;
        }

        trackLikeShown(dp);
        trackAdShown(dp);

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

        if (dp.commentAdapter.needReset) {
            dp.commentAdapter.needReset = false;
        }

        updateScrollPosition(dp);
    }

    void switchNightMode(boolean nightMode) {
        // Saves and applies night mode, logs it, then refreshes the theme and panels.
        appData.setNightMode(nightMode);
        NightModeHelper.apply(this, nightMode);
        AppEventLogger.logEvent(BaseAppData.settingKey1);
        applyTheme();
        if (fontPanel != null) {
            fontPanel.refreshTheme();
        }
        if (actionPanel != null && !skipPanelRefresh()) {
            actionPanel.refreshTheme();
        }
    }

    void applyDayMode(boolean nightMode) {
        // Non-native or web pages get a background and the day-mode script call. Example: night
        // mode sends setDayMode(0).
        String js;
        if (nightMode) {
            js = "javascript: TouTiao.setDayMode(0)";
        } else {
            js = "javascript: TouTiao.setDayMode(1)";
        }
        ArticleDetailHolder dp = this.presenterState;
        if (dp == null) {
            return;
        }
        Article item = article;
        if (!dp.isNativeRendered(item) || item != null && item.isWebArticle()) {
            ScrollWebView webView = dp.webView;
            int color;
            if (isNightMode()) {
                color = R.color.black;
            } else {
                color = ThemeResolver.resolveTheme(themeIndex, nightMode);
            }
            webView.setBackgroundColor(resources.getColor(color));
            WebViewUtils.loadUrl(dp.webView, js);
            Logger.d("DetailActivity", js);
        }
        applyNightMode(dp, nightMode);
        updateTitleBarTheme();
        dp.commentAdapter.notifyDataSetChanged();
    }

    void setFontSize(String fontSize, int fontSizeIndex) {
        // Hardware layer, then the native or page font script.
        String js = "javascript: TouTiao.setFontSize('" + fontSize + "')";
        ArticleDetailHolder dp = this.presenterState;
        if (dp == null) {
            return;
        }
        WebViewUtils.setLayerType(dp.webView, View.LAYER_TYPE_HARDWARE);
        if (dp.isNativeRendered(article) && !dp.isWebFallback()) {
            setNativeFontSize(dp.webView, fontSizeIndex);
        } else {
            WebViewUtils.loadUrl(dp.webView, js);
        }
        dp.commentAdapter.notifyDataSetChanged();
        if (dp.headerView != null) {
            dp.headerView.setFontSize(fontSizeIndex);
        }
    }

    protected void logSlideDetailEvent(String event) {
        EventLogger.onEvent(this, "slide_detail", event);
    }

    public void logDetailEvent(String event) {
        EventLogger.onEvent(this, "detail", event);
    }

    public void setInfoLayerDisabled(boolean disable) {
        ArticleDetailHolder dp = this.presenterState;
        if (dp == null) {
            return;
        }
        dp.scrollView.setDisableInfoLayer(disable);
    }

    /**
     * Strips the app's fragment parameters and the template token.
     */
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
        String key = String.valueOf(itemGroupId) + "_" + normalized;
        ArticleSlot slot = adRequests.get(key);
        ItemInfo statItem;
        if (slot == null) {
            ArticleSlot newSlot = new ArticleSlot();
            // Index is the map's size.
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
            // Binds with owner and type 31.
            statItem.bind(getImpressionOwner(), 31);
            activeStat = statItem;
            return key;
        }
        return null;
    }

    void pauseStatItem(String key) {
        // Pauses the slot with that key.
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

    MediaInfo getLastResponseFor(String url) {
        // Returns the last response only when its URL matches.
        MediaInfo response = lastResponse;
        if (url != null && response != null && response.url != null) {
            if (!ErrorHelper.isSameUrl(url, response.url)) {
                return null;
            }
            return response;
        }
        return null;
    }

    void handlePageStarted(WebView view, String url) {
        if(Logger.debug()) {
            Logger.v("DetailActivity", "onPageStarted " + url + " " + view.getOriginalUrl());
        }
        ArticleDetailHolder dp = this.presenterState;
        // Resets load flags; template pages pass their own URL and others the article URL.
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

    void handlePageFinished(WebView view, String url) {
        // Ignored for destroyed pages and blank URLs.
        if (isPageDestroyed()) {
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
        ArticleDetailHolder dp = this.presenterState;
        if (dp == null) {
            return;
        }
        Article item = this.getCurrentItem();
        if (item == null) {
             return;
        }
        // Template pages count as loaded.
        if (url.startsWith("file:///android_asset/article/")) {
            dp.pageLoaded = true;
            article = true;
        } else {
            if (ErrorHelper.isHttpUrl(url)) {
                dp.pageLoaded = true;
                if (item.isWebArticle()) {
                    String originUrl = view.getOriginalUrl();
                    // A web article whose URL matches (directly, as original URL, or as redirect
                    // target) gets read and load timestamps stored twice, once per flag.
                    if (ErrorHelper.isSameUrl(item.articleUrl, url)
                            || ErrorHelper.isSameUrl(item.articleUrl, originUrl)
                            || this.lastResponse != null
                            && ErrorHelper.isSameUrl(this.lastResponse.finalUrl, url)) {
                        long curTime = System.currentTimeMillis();
                        item.readTime = item.loadTime = curTime;
                        this.cityManager.updateReadTimestamp(item.groupId, item.itemId,
                                curTime, true);
                        this.cityManager.updateReadTimestamp(item.groupId, item.itemId,
                                curTime, false);
                        checkError = true;
                    }
                }
            }
        }
        // Ad pages run the ad script.
        if ((webAdId > 0) && (view != null) && (appData != null)) {
            String url2 = buildAdJs(appData.getJsPattern(), webAdId);
            if (!StringUtils.isEmpty(url2)) {
                view.loadUrl(url2);
            }
        }
        dp.pageTracker.onPageFinished(view, url);
        // Info reloads after ten minutes; otherwise it is embedded.
        if (article || checkError) {
            ArticleInfo cacheInfo = articleInfoCache.get(item.groupId);
            long curTime = System.currentTimeMillis();
            // the ttl is 10 minutes
            if ((cacheInfo == null) || (curTime - cacheInfo.fetchTime >= 10 * 60 * 1000)) {
                loadArticleInfo(item);
            } else {
                embedContextInfo(dp, cacheInfo, article);
            }
        }
        String statItemKey = prepareStatItem(url);
        // A new item schedules ReadyRunnable after a second.
        if (!StringUtils.isEmpty(statItemKey) && (activeStat != null)) {
            if (activeStat.getRecords().isEmpty()) {
                handler.postDelayed(new ReadyRunnable(this), 1000);
            }
        }
        appendRelatedGallery(this.presenterState);
    }

    void loadArticleInfo(Article item) {
        // Loads info when cache is missing or older than ten minutes, if online.
        if (item != null) {
            ArticleInfo cacheInfo = articleInfoCache.get(item.groupId);
            long curTime = System.currentTimeMillis();
            boolean expired = cacheInfo == null || curTime - cacheInfo.fetchTime > 600000L;
            if (expired && NetworkUtils.isNetworkAvailable(appContext)) {
                DetailLoader loader = this.detailLoader;
                String itemKey = item.getItemKey();
                String source;
                // The source is "apn" for notifications, otherwise enterFrom.
                if (fromApn) {
                    source = "apn";
                } else {
                    source = enterFrom;
                }
                loader.loadInfo(itemKey, item, source);
            }
        }
    }

    void logStayPage() {
        // Logs stays over three seconds. Example: 4000 ms logs.
        stayItem = pendingArticleRef == null ? null
                : new ItemIdInfo(pendingArticleRef.groupId, pendingArticleRef.itemId, pendingArticleRef.aggrType);
        stayStartTime = lastRefreshTime;
        if (stayItem != null && stayItem.groupId > 0L && stayStartTime > 0L) {
            long duration = System.currentTimeMillis() - stayStartTime;
            if (duration > 3000L) {
                JSONObject extra;
                // Ad pages add ad_id and log stay_page2.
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

    void loadDetail() {
        // Retry path: spinner, then requests detail.
        ArticleDetailHolder dp = this.presenterState;
        if (dp != null) {
            Article item = article;
            if (openedFromOutside || item != null) {
                dp.progressBar.setVisibility(View.VISIBLE);
                dp.progressBar.startFlash();
                dp.retryView.setVisibility(View.GONE);
                onStartLoading();
                String itemKey;
                Article target;
                if (item != null) {
                    itemKey = item.getItemKey();
                    target = item;
                } else {
                    itemKey = Article.makeItemKey(groupId2, itemId2);
                    target = new Article(groupId2, itemId2, aggrType);
                }
                detailLoader.loadDetail(itemKey, item, target);
            }
        }
    }

    boolean handleUrlLoading(WebView view, String urlString) {
        // Returns true when the URL is consumed.
        if (StringUtils.isEmpty(urlString) || isPageDestroyed()) {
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
        // bytedance URLs go to handleUrl.
        if (protocol.equals("bytedance")) {
            handleUrl(view, urlString);
        } else if (ErrorHelper.isHttpUrl(urlString)) {
            view.setTag(R.id.webview_client_transform_key, null);
            view.setTag(R.id.webview_transform_key, null);
            view.setTag(R.id.webview_support_js, null);
            recordPageProgress();
            recordVisit(urlString);
            ArticleDetailHolder dp = this.presenterState;
            if (dp != null) {
                dp.pageTracker.onUrlLoading(view, urlString);
            }
            return false;
        } else if (protocol.equals("about") || "about:blank".equals(urlString)) {
            view.setTag(R.id.webview_transform_key, null);
            handle = false;
        }else {
            try {
                // Other schemes open externally, resolved first for sslocal and localsdk; they are
                // consumed even on failure.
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
        // Returns the shown article.
        return this.article;
    }

    public int getSpecialType() {
        // Returns the article type, 0 without one.
        Article article = getCurrentItem();
        if (article == null) {
            return 0;
        }
        return article.articleType;
    }

    @Override
    public void onBackClick() {
        // Marks back pressed.
        this.backPressed = true;
        this.onBackPressed();
    }

    public void hideLoading() {
        // Shares without info.
        shareArticle(false);
    }

	@Override
	public void onFavoriteClick() {
		// The first favourite while logged out offers login.
		toggleFavorite();
		if (appData.isUnloginFaverFirst()
				&& this.favorIcon != null
				&& this.favorIcon.isSelected()) {
			showLoginDialog(appContext, 2);
		}

		shouldRefreshOnResume = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			                            Intent data) {
		// Result helper first, 1003 refreshes the user, then share and accounts, then the chrome
		// client.
		if (ActivityResultHelper.handleResult(requestCode, resultCode, data)) {
			isFirstVisible = true;
			return;
		}
		if (requestCode == 1003) {
			presenter.refreshUser();
			return;
		}
		if ((shareHelper != null && shareHelper.handleRequest(requestCode))
				|| SdkPrefs.handleActivityResult(requestCode, resultCode, data, accountListener)
				|| SdkPrefs.handleSsoActivityResult(requestCode, resultCode, data, accountListener, true)) {
			return;
		}
		if (chromeClient != null) {
			chromeClient.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		String uri;
		WebBackForwardList backForwardList;

		// Closes an open drawer.
		if (isRefreshEnabled()
				&& hasRenderer(this.presenterState)
				&& this.presenterState.pictureLayout.drawerOpened) {
			closeDrawer();
			return;
		}

		// Records progress first.
		recordPageProgress();

		if (presenterState != null) {
			ErrorHelper.logWebViewState(presenterState.webView, "DetailActivity", "backPressed");
		}

		// With no back history the page exits.
		if ((presenterState == null)
				|| (presenterState.webView == null)
				|| !presenterState.webView.canGoBack()) {
			exitPage();
			return;
		}

		uri = presenterState.webView.getUrl();
		// Template pages exit.
		if ((uri != null) && (uri.startsWith("file:///android_asset/article/"))) {
			exitPage();
			return;
		} else if (isWebLoaded2
				&& !presenterState.webView.canGoBackOrForward(-2)) {
			backForwardList = null;
			try {
				backForwardList = presenterState.webView.copyBackForwardList();
			} catch (Exception e) {
			}
			if ((backForwardList == null)
					|| (backForwardList.getCurrentIndex() != 1)
					|| !"about:blank".equals(backForwardList.getItemAtIndex(0).getUrl())) {
				loadWebContent(presenterState,
						article,
						article != null ? article.groupId : 0, articleGroupId, true);
			} else {
				exitPage();
				return;
			}
		} else {
			// Goes back and shows the hint.
			presenterState.webView.goBack();
			presenterState.webView.setTag(R.id.webview_transform_key, null);
			scheduleHintShow();
		}

		presenterState.infoLayout.onPageBack();
		logDetailEvent(closeButtonClicked ? "page_back_button" : "page_back_key");
		closeButtonClicked = false;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		int extraFlags = 0;
		// Window format must be set before super.
		applyWindowFeatures();
		super.onCreate(bundle);
		appData = ArticleAppData.getInstance();
		AppEventLogger.register(BaseAppData.settingKey9, eventListener);
		detailStyle = appData.getDetailStyle();
		networkMonitor = new NetworkMonitor(this);
		diggActionManager = new DiggActionManager(this, appData, null, null);
		appContext = this;
		resources = appContext.getResources();
		accountManager = AccountManager.getInstance();
		imageLoadBlocked = false;
		firstResume = true;
		cityManager = CityManager.getInstance(this);
		// Bad extras finish.
		if (!parseIntentExtras()) {
			finish();
			return;
		}
		presenter = new DetailPresenter(this, ItemType.ARTICLE, handler, diggActionManager, "detail");
		presenter.initialize();
		detailLoader = new DetailLoader(this, this, this);
		// Layout before initViews, initData, initDetailViews.
		setContentView(R.layout.detail_activity);
		initCategory(categoryName, startTime);
		// Non-zero type with supported layout skips first-time setup.
		if (articleType != 0 && Article.isSupportedLayout(articleLayout)) {
			initialized = true;
		}
		if (!isSwipeOverlayMode) {
			isSwipeOverlayMode = appData.isSwipeOverlayEnabled();
		}
		Intent intent = getIntent();
		if (intent != null && intent.getBooleanExtra("from_notification", false)) {
			fromNotification = true;
		}
		screenHeight = resources.getDisplayMetrics().heightPixels;
		adWidth = resources.getDisplayMetrics().widthPixels - resources.getDimensionPixelOffset(R.dimen.detail_image_ad_margin_left)
				- resources.getDimensionPixelOffset(R.dimen.detail_image_ad_margin_right);
		initViews();
		initData();
		initDetailViews(findViewById(R.id.detail_page));
		if (isOfflineMode()) {
			// Offline adds flag 64.
			extraFlags = 64;
		}
		// Needs bridgeUserAgent, set in initDetailViews.
		commentLoader = new CommentLoader(categoryId, bridgeUserAgent, articleJson, articleGroupId, this, handler, extraFlags);
		updateCommentTarget(article);
		ShareListener shareListenerImpl = new ShareListener(this);
		shareController = new ShareDispatcher(this, diggActionManager, shareHelper, this.presenter, 200);
		shareController.setWeixinHelper(this.jsBridge);
		shareController.setCommentLoader(commentLoader);
		shareController.setShareListener(shareListenerImpl);
		shareController.setLogger(getShareLogger());
		shareController.setCategoryId(categoryId);
		shareController.setExtra(getShareExtra());
		repostIcon.setOnClickListener(actionClickListener);
		CocosPlayProxy instance = CocosPlayProxy.getInstance(this);
		if (instance != null) {
			attachCocosPlay(instance);
		}
		if (appData.isOrientationEnabled()) {
			// Orientation listener when enabled.
			orientationListener = new DetailOrientationListener(this, this, 2);
		}
		ActivityStackManager.add(ActivityStackManager.Type.DETAIL_ACTIVITY, this);
		AdSdkManager.getInstance().bindSdk(getApplicationContext(), true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Debug menu only.
			if ((debugEnabled) && (presenter != null)) {
				presenter.createMenu(menu);
				super.onCreateOptionsMenu(menu);
				return true;
			}
			return super.onCreateOptionsMenu(menu);
		} catch (Exception exception) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels ads, unregisters, releases loaders, the web view and the player.
		cancelPendingAdRequests();

		AppEventLogger.unregister(BaseAppData.settingKey9, eventListener);
		appData.onDetailDestroy(article);

		if (this.popupHelper != null) {
			this.popupHelper.dismiss();
		}

		if (networkMonitor != null) {
			networkMonitor.onDestroy();
		}

		if (adHelper != null) {
			adHelper.destroy();
		}

		if (avatarLoader != null) {
			avatarLoader.destroy();
		}

		if (fileCache != null) {
			fileCache.stop();
		}

		VideoController.getInstance().release();

		ArticleDetailHolder state = this.presenterState;
		if (state != null) {
			state.webHelper.onDestroy();

			// Saves the comment position.
			if ((article != null) && (state != null)) {
				state.statHelper.clearPosition(this, articleGroupId);
				state.statHelper.savePosition(this, articleGroupId, this.commentSource);
			}

			WebViewUtils.destroy(state.webView);
		}

		if (this.commentLoader != null) {
			this.commentLoader.onDestroy();
		}

		if (thumbImageLoader != null) {
			thumbImageLoader.destroy();
		}

		if (coverImageLoader != null) {
			coverImageLoader.destroy();
		}


		if (adImageLoader != null) {
			adImageLoader.destroy();
		}

		ImageProvider.removeListener(this);

		if (jsBridge != null) {
			jsBridge.onDestroy();
		}

		if (this.commentEntered) {
			appData.setCommentEntered(false);
		}

		if (this.shouldRefreshOnResume) {
			appData.setFavorChanged(false);
		}

		if (this.isLightDisplayMode() && hasRenderer(this.presenterState)) {
			this.presenterState.pictureLayout.commentPanel.onDestroy();
		}

		AdSdkManager.release();
		// Drops pending messages, including 10011.
		handler.removeCallbacksAndMessages(null);
		// Writes the article back.
		updateFeedState();
		ActivityStackManager.remove(ActivityStackManager.Type.DETAIL_ACTIVITY, this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Debug menu actions only.
		if (!debugEnabled) {
			return super.onOptionsItemSelected(item);
		}

		int id = item.getItemId();

		if (id == R.id.menu_write) {

			EventLogger.onEvent(this, "xiangping", "write_comment");

			if (this.presenter != null) {
				this.presenter.showCommentDialog(null, 0, true);
				this.pageIndex = 0;
			}

			return true;
		}

		if (id == R.id.menu_comment) {
			onPageReady();
			return true;
		}

		if (id == R.id.menu_repost) {
			shareArticle(false);

			return true;
		}

		if (id == R.id.menu_dislike) {

			if (this.presenter != null) {
				presenter.dislike();
			}

			return true;
		}

		if (id == R.id.menu_report) {
			loadPresenterData();
			return true;
		}

		if (id == R.id.menu_garbage) {

			if (this.presenter != null) {
				presenter.reportGarbage();
			}

			return true;
		}

		if (id == R.id.menu_favor) {
			Article item2 = this.article;
			if (item2 != null) {
				logFavoriteEvent(item2.favorited ? "unfavorite_button" : "favorite_button", item2);
				toggleFavorite();
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// A playing offline video closes, remembering fullscreen; otherwise the controller is
		// released.
		if (this.videoController != null && this.videoController.isPlaying()) {
			if (this.isOfflineMode()) {
				if (videoController.isFullScreen()) {
					this.isFeedMode = true;
				}

				bindWebPage(2, presenterState);
			} else {
				this.videoController.release(true);
				this.videoController = null;
				closeVideoNotice();
			}
		}

		if (this.orientationListener != null) {
			this.orientationListener.disable();
		}

		recordPageProgress();

		ArticleDetailHolder state = this.presenterState;
		Article content = this.article;

		// Logs stay for the same shown article.
		if ((state != null)
				&& (content != null)
				&& (state.webPageShown || isLightDisplayMode())
				&& (pendingArticleRef != null)
				&& (content.groupId == pendingArticleRef.groupId)) {
			logStayPage();
		}

		lastRefreshTime = 0;
		pendingArticleRef = null;
		adId = 0;
		appData.hasAgreedProtocol();

		// Finishing reports read percent and read event.
		if (isFinishing() && (content != null) && !isOfflineMode()) {
			reportReadPct(content);

			if ((state != null) && content.isWebArticle()) {
				JSONObject extraJsonObj = null;
				try {
					extraJsonObj = new JSONObject();
					extraJsonObj.put("article_type", content.articleType);
				} catch (JSONException e) {
				}

				state.statHelper.sendReadEvent(state.webView, content, articleGroupId, null, extraJsonObj);
			}
		}

		if (state != null) {
			state.webHelper.onPause();

			WebViewUtils.pause(state.webView);

			// Blocks network after two minutes if the page stays inactive.
			if (!isFinishing()) {
				// removed again in onResume when the page comes back within two minutes
				handler.sendEmptyMessageDelayed(10011, 2 * 60 * 1000);
			}
		}

		super.onPause();

		if (this.jsBridge != null) {
			this.jsBridge.onPause();
		}

		if (this.popupHelper != null) {
			this.popupHelper.dismiss();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			boolean flag = super.onPrepareOptionsMenu(menu);
			// Hides the bottom bar in debug for visible articles.
			if (!debugEnabled) {
				return flag;
			}
			if (this.presenter == null) {
				return flag;
			}
			Article item = getCurrentItem();
			if (item == null) {
				return flag;
			}
			if (item.isHidden) {
				return flag;
			}
			this.hideBottomBar();
			return true;
		} catch (Exception exception) {
			return false;
		}
	}

	@Override
	protected void onResume() {
		if (networkMonitor != null) {
			networkMonitor.onResume();
		}

		if (orientationListener != null) {
			orientationListener.enable();
		}

		ArticleDetailHolder state = this.presenterState;
		// Unblocks network and cancels message 10011.
		if (state != null) {
			handler.removeMessages(10011);
			state.webView.getSettings().setBlockNetworkLoads(false);

			if (!this.firstResume && state.relatedView != null) {
				state.relatedView.refresh();
			}
		}

		super.onResume();

		// First resume: apn log, reset, go_detail, pending dialog.
		if (this.firstResume) {
			this.firstResume = false;

			if (fromApn) {
				JSONObject json = new JSONObject();

				try {
					json.put("item_id", itemId2);
					json.put("aggr_type", aggrType);
				} catch (Exception e) {
				}

				AppLog.onEvent(this, "apn", "notice", null, groupId2, 0, json);
			}

			resetDetailPage();

			openDetail(new ItemKey(groupId2, itemId2, aggrType), articleGroupId);

			try {
				showPendingDialog();
			} catch (Exception e) {
			}
		}

		applyTheme();
		fontSizeLevel = appData.getFontSize();

		if (commentLoader != null) {
			commentLoader.onResume();
		}


		if (thumbImageLoader != null) {
			thumbImageLoader.resume();
		}

		if (coverImageLoader != null) {
			coverImageLoader.resume();
		}

		if (state != null) {
			state.webHelper.onResume();

			WebViewUtils.resume(state.webView);
		}

		if (adImageLoader != null) {
			adImageLoader.resume();
		}

		Article content = this.article;
		long articleId = articleGroupId;

		// Stay timing starts when the page is shown.
		if ((content != null)
				&& (state != null)
				&& ((state.webPageShown) || isLightDisplayMode())) {
			lastRefreshTime = System.currentTimeMillis();
			pendingArticleRef = new ItemKey(content.groupId, content.itemId, content.aggrType);
			adId = articleId;
		} else {
			lastRefreshTime = 0;
			pendingArticleRef = null;
			adId = 0;
		}

		if (content != null) {
			showArticle(content);
		}

		// Account refresh after results, else splash ad.
		if (this.isFirstVisible) {
			AccountManager.refreshAccount(this, true, true);
		} else {
			SplashAdActivity.tryShow(this, fromNotification);

			fromNotification = false;
		}
		this.isFirstVisible = false;

		if (adHelper != null) {
			adHelper.resume();
		}

		if (avatarLoader != null) {
			avatarLoader.resume();
		}

		if (this.jsBridge != null) {
			this.jsBridge.onResume();
		}

		// Picture modes resume their panels.
		if (this.isRefreshEnabled() && state != null) {
			if (this.isLightDisplayMode()
					&& this.ensureRenderer(state)) {
				state.pictureLayout.commentPanel.onResume();
			} else if (isWebDisplayMode()
					&& this.isInfoViewReady(state)) {
				ViewUtils.setVisibility(state.webView, View.VISIBLE);

				state.pictureLayout.onWebShown();
			}

			this.initCommentList();
		}

		// Offline fullscreen resumes with state 3.
		if (this.isOfflineMode() && this.isFeedMode) {
			this.bindWebPage(3, this.presenterState);
		}
		ForegroundTracker.onResume(this);
	}

	@Override
	protected void onStop() {
		// Stops loaders and views.
		super.onStop();

		if (adHelper != null) {
			adHelper.stop();
		}

		if (avatarLoader != null) {
			avatarLoader.stop();
		}

		if (presenterState != null) {
			if (presenterState.webHelper != null) {
				presenterState.webHelper.onStop();
			}
		}

		if (commentLoader != null) {
			commentLoader.onStop();
		}


		if (adImageLoader != null) {
			adImageLoader.stop();
		}

		if (thumbImageLoader != null) {
			thumbImageLoader.stop();
		}

		if (coverImageLoader != null) {
			coverImageLoader.stop();
		}

		if (noDataView != null) {
			noDataView.onStop();
		}

		if (emptyView2 != null) {
			emptyView2.onStop();
		}
	}

	@Override
	public void onSupportActionModeFinished(ActionMode mode) {
		// Only on web pages.
		if (!isActionModeEnabled()) {
			return;
		}
		super.onSupportActionModeFinished(mode);
		actionModeActive = false;
	}

	@Override
	public void onSupportActionModeStarted(ActionMode mode) {
		if (!isActionModeEnabled()) {
			return;
		}
		super.onSupportActionModeStarted(mode);
		actionModeActive = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Orientation follows focus.
		super.onWindowFocusChanged(hasFocus);
		if (orientationListener == null) {
			return;
		}
		if (hasFocus) {
			orientationListener.enable();
			return;
		}
		orientationListener.disable();
	}

	public void onOpenDrawer() {
		// Logs, toggles the drawer, hint after 200 ms when there are no comments.
		logSlideDetailEvent("handle_open_drawer");
		closeDrawer();
		if (article != null && article.commentCount == 0) {
			container.postDelayed(new CommentHintRunnable(this), 200L);
		}
	}

	public void onRetryClick() {
		// Reloads when online.
		if (!NetworkUtils.isNetworkAvailable(appContext)) {
			showToast(R.drawable.close_popup_textpage, R.string.network_unavailable);
		} else if (groupId2 > 0L) {
			Article item = new Article(groupId2, itemId2, aggrType);
			commentLoader.load(item.getItemKey(), null, item);
			if (ensureRenderer(presenterState)) {
				presenterState.pictureLayout.commentPanel.setLoading(true);
				presenterState.pictureLayout.commentPanel.showError(false);
			}
		}
	}

	@Override
	public void onMoreClick() {
		// Opens the more dialog and logs.
		shareController.showMoreDialog("gallery_article_more");
		showActionMenu();
	}

	public void closeDrawer() {
		// Toggles unless animating.
		if (isRefreshEnabled() && hasRenderer(presenterState) && presenterState.commentList != null
				&& !presenterState.pictureLayout.drawerAnimating) {
			if (presenterState.pictureLayout.drawerOpened) {
				presenterState.pictureLayout.closeDrawer(isWebDisplayMode());
				logSlideDetailEvent("handle_close_drawer");
				return;
			}
			presenterState.pictureLayout.openDrawer(this, isWebDisplayMode());
		}
	}

	public void onWriteClick() {
		// Marks write and toggles.
		if (hasRenderer(presenterState)) {
			presenterState.pictureLayout.writeRequested = true;
			logSlideDetailEvent("write_button");
			if (accountManager != null) {
				closeDrawer();
			}
		}
	}

	void handlePageVisible() {
		// A zero-comment hint opens input; the first visible info binds comments once.
		if (!isPageClosing()) {
			ArticleDetailHolder state = this.presenterState;
			if (state != null) {
				if (state.webHelper.resetPending) {
					state.webHelper.resetPending = false;
				}
				if (state.infoLayout.needCommentHint && article != null && article.commentCount == 0) {
					reloadComments();
				}
				if (state.infoLayout.getVisibility() == View.VISIBLE
						&& (isOfflineMode() || state.infoLayout.isFullyVisible()) && !state.infoShown) {
					state.infoShown = true;
					if (state.webHelper.isReady() && state.commentCache != null) {
						bindCommentList(state, state.commentCache);
					}
				}
			}
		}
	}

	void scrollCommentsToTop() {
		// Top when visible.
		if (presenterState != null && presenterState.commentList != null
				&& presenterState.commentList.getVisibility() != View.GONE) {
			presenterState.commentList.setSelection(0);
		}
	}

	public long getCurrentGroupId() {
		return articleGroupId;
	}

	public void updateToolbarState() {
		ArticleItem item = getCurrentItem();
		if (item != null) {
			// Style 0 shows the favourite state; a count shows the badge, and a ban disables
			// write.
			switch (getToolbarStyle()) {
				case 0:
					favorIcon.setSelected(item.favorited);
					break;
				default:
					break;
			}
			boolean commentEnabled = true;
			int count = item.commentCount;
			if (item.banComment) {
				commentEnabled = false;
			}
			if (count > 0) {
				ViewUtils.updateMargins(commentIcon, -3, -3,
						getResources().getDimensionPixelOffset(R.dimen.detail_tool_bar_comment_margin), -3);
				ViewUtils.setVisibility(commentCountView, View.VISIBLE);
				try {
					commentCountView.setText(String.valueOf(count));
				} catch (Throwable e) {
				}
			} else {
				ViewUtils.setVisibility(commentCountView, View.GONE);
				ViewUtils.updateMargins(commentIcon, -3, -3, 0, -3);
			}
			writeCommentView.setEnabled(commentEnabled);
			if (debugEnabled) {
				supportInvalidateOptionsMenu();
			}
		}
	}

	public void hideBottomBar() {
		// Hides the bottom bar.
		if (presenter != null) {
			presenter.hideActionBar();
		}
		bottomBar.setVisibility(View.GONE);
	}

	public int getBottomBarHeight() {
		// 0 when hidden.
		if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
			return bottomBar.getHeight();
		}
		return 0;
	}

	/** The urls the page was loaded from, by group. */
	private final Map<Long, String> urlCache = new HashMap<Long, String>();
	/** The tool bar style the page last set: 0 favourite icon, 2 plain actions. */
	int toolbarStyle;

	/** The header video's state (1 start, 2 close, 3 resume, 4 pause, 5 pause with autoplay). */
	void bindWebPage(int mode, ArticleDetailHolder state) {
		// Passes the state on.
		updateVideoState(mode, state);
	}

	/** In the video page (offline mode) the article is bound to the video content. */
	void loadArticleContent(final Article item, final ArticleDetailHolder state) {
		// Passes to bindVideoContent.
		bindVideoContent(item, state);
	}

	/** The article is shown as its original web page rather than transcoded. */
	boolean isWapMode() {
		// Transcoding is off.
		return article != null && article.isTranscodeDisabled();
	}

	/** Loads the first page of a comment tab unless it is loaded already. */
	void startLoading(int tab, long offset) {
		ArticleDetailHolder state = presenterState;
		Article item = article;
		if (state == null || state.commentCache == null || item == null || commentLoader == null) {
			return;
		}
		CommentCache cache = state.commentCache;
		// Skips bad or loaded tabs, then marks loaded.
		if (tab < 0 || tab >= cache.lists.length || cache.loaded[tab]) {
			return;
		}
		CommentRequest request = new CommentRequest(cache.lists[tab].getCursor(), item, tab, 0, 20, offset);
		commentLoader.load(request.getUrl(), request);
		cache.loaded[tab] = true;
	}

	void logArticleEvent(String label, Article item, long groupId) {
		// Logs detail events with item id.
		EventLogger.onEvent(this, "detail", label, groupId, item != null ? item.itemId : 0L);
	}

	void logCommentEvent(String label, Article item, long groupId) {
		EventLogger.onEvent(this, "comment", label, groupId, item != null ? item.itemId : 0L);
	}

	void logArticleView(Article item) {
		if (item != null) {
			EventLogger.onEvent(this, "detail", "go_detail", item.groupId, item.itemId);
		}
	}

	void logSpecialMode(String label, ArticleItem item) {
		EventLogger.onEvent(this, "slide_detail", label, item != null ? item.groupId : 0L,
				item != null ? item.itemId : 0L);
	}

	void logFavoriteEvent(String label, ArticleItem item) {
		EventLogger.onEvent(this, "detail", label, item != null ? item.groupId : 0L,
				item != null ? item.itemId : 0L);
	}

	/** Logs that an ad of the page was on screen. */
	void logAdShown(long adId) {
		// Positive ids only.
		if (adId > 0) {
			EventLogger.onEvent(this, "detail_ad", "show", adId, 0L);
		}
	}

	void setArticleId(long id) {
		this.articleId = id;
	}

	/** The video plays in the header over the page (the video page: offline mode). */
	boolean isVideoHeaderMode() {
		// Same as offline.
		return isOfflineMode();
	}

	/** The page embeds its video and footer (offline mode). */
	boolean isEmbeddedMode() {
		return isOfflineMode();
	}

	boolean isVideoStyle() {
		return article != null && article.hasVideo();
	}

	boolean isNightMode() {
		return nightMode;
	}

	boolean isNightTheme() {
		return nightMode;
	}

	/** The dark picture mode: related galleries are appended and events go to slide_detail. */
	boolean isNightModeActive() {
		return isDarkDisplayMode();
	}

	boolean isImmersiveMode() {
		return isDarkDisplayMode();
	}

	boolean isSlideDetail() {
		return isLightDisplayMode();
	}

	boolean isWebDisplayMode() {
		return presenterState != null && presenterState.webMode;
	}

	/** The picture mode the page shows in (as getShareMode): 1 light, 2 dark, 0 none. */
	int getDisplayTab() {
		// Picture mode number.
		return getShareMode();
	}

	/** 1 and 2 share with the category (light and dark picture modes), 0 otherwise. */
	int getShareMode() {
		if (isLightDisplayMode()) {
			return 1;
		}
		return isDarkDisplayMode() ? 2 : 0;
	}

	int getToolbarStyle() {
		return toolbarStyle;
	}

	boolean hasToolbar(ArticleDetailHolder state) {
		return state != null && state.toolbar != null;
	}

	boolean hasHeaderBar(ArticleDetailHolder state) {
		return state != null && state.headerBar != null;
	}

	boolean hasBottomToolbar() {
		return bottomBar != null && bottomBar.getVisibility() == View.VISIBLE;
	}

	boolean hasTopToolbar() {
		return headerView != null && headerView.getVisibility() == View.VISIBLE;
	}

	boolean isBottomToolbarReady(ArticleDetailHolder state) {
		return hasToolbar(state) && state.toolbar.actionBar != null;
	}

	boolean isVideoToolbarReady(ArticleDetailHolder state) {
		return hasToolbar(state) && state.videoPresenter != null;
	}

	/** Shows or hides the bottom bar and sets the tool bar style. */
	void updateActionBar(boolean visible, int style, boolean animate) {
		// Sets style and visibility.
		toolbarStyle = style;
		if (bottomBar != null) {
			bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	boolean isAllowedState() {
		return isViewValid();
	}

	boolean isPageClosing() {
		return isFinishing() || isPageDestroyed();
	}

	/** Text selection (the support action mode) is offered on the web page only. */
	boolean isActionModeEnabled() {
		// Not in picture modes.
		return presenterState != null && presenterState.webView != null && !isRefreshEnabled();
	}

	boolean isDetailHidden() {
		return presenterState == null || presenterState.scrollView == null
				|| presenterState.scrollView.getVisibility() != View.VISIBLE;
	}

	/** Comments stay unloaded while offline in offline mode. */
	boolean isLoadingDisabled() {
		// Offline mode without a network.
		return isOfflineMode() && !NetworkUtils.isNetworkAvailable(appContext);
	}

	boolean skipPanelRefresh() {
		return isFinishing();
	}

	void prepareVideoLayout() {
		if (videoFrame != null) {
			videoFrame.setVisibility(View.VISIBLE);
		}
	}

	void resizeVideoHeader(ArticleDetailHolder holder, int height) {
		lastVideoHeight = height;
		if (holder != null && holder.videoHolder != null) {
			ViewUtils.updateLayout(holder.videoHolder.container, -3, height);
		}
	}

	void refreshVideoState(ArticleDetailHolder state) {
		if (state != null && state.videoPresenter != null) {
			state.videoPresenter.applyTheme();
		}
	}

	void refreshCommentState() {
		if (presenterState != null && presenterState.commentCache != null) {
			bindCommentList(presenterState, presenterState.commentCache);
		}
	}

	/** What the page logs with its share and stay events. */
	JSONObject getExtraLogParams() {
		// Category and entry.
		JSONObject extra = new JSONObject();
		try {
			extra.put("category_name", categoryName);
			extra.put("enter_from", enterFrom);
		} catch (JSONException e) {
		}
		return extra;
	}

	String getShareLogger() {
		return "detail_share";
	}

	JSONObject getShareExtra() {
		return getExtraLogParams();
	}

	/** Writes the article's new digg state where the feed reads it. */
	void syncDiggState(Article item, long adId, boolean digg) {
		// Saves, and sends action 1 on digg.
		if (item != null) {
			CityManager.getInstance(appContext).update(item);
		}
		// the digg goes to the API as the item's action 1
		if (digg && diggActionManager != null) {
			diggActionManager.sendAction(1, item, 0L);
		}
	}

	void notifyArticleUpdated(Article item) {
		if (item != null) {
			CityManager.getInstance(appContext).update(item);
		}
	}

	/** Writes the shown article back for the feed when the page closes. */
	void updateFeedState() {
		// Skips deleted articles.
		if (article != null && !article.deleted) {
			CityManager.getInstance(appContext).update(article);
		}
	}

	void applyWebSettings(Article item, ScrollWebView webView) {
		if (webView == null) {
			return;
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(imageLoadBlocked);
		applyUserAgent(item, webView);
	}

	/** Text zoom of the web page by font size level (normal, small, large, huge). */
	void applyWebViewFontSize(ScrollWebView webView, int level) {
		// Zoom by level. Example: 2 gives 115.
		if (webView == null) {
			return;
		}
		int[] zooms = {100, 90, 115, 130};
		webView.getSettings().setTextZoom(zooms[Math.max(0, Math.min(level, zooms.length - 1))]);
	}

	/** Font size of the natively rendered page, through its template script. */
	void setNativeFontSize(ScrollWebView webView, int index) {
		// Calls the template script.
		if (webView != null) {
			webView.loadUrl("javascript:window.setFontSize && setFontSize(" + index + ")");
		}
	}

	void refreshArticleState(Article item) {
		if (item != null && item == article) {
			updateToolbarState();
		}
	}

	void bindArticleActions(Article item) {
		if (presenterState != null && presenterState.toolbar != null) {
			presenterState.toolbar.bindArticle(item);
		}
		updateToolbarState();
	}

	void cacheUrl(long groupId, String url) {
		if (url != null) {
			urlCache.put(groupId, url);
		}
	}

	void onReady() {
		onPageReady();
	}

	void showLoadingState() {
		if (centerProgressBar != null) {
			centerProgressBar.setVisibility(View.VISIBLE);
		}
	}

	void onStartLoading() {
		pageStartTime = System.currentTimeMillis();
	}

	void prepareArticle(Article item) {
		markArticleRead(item);
	}

	void prepareWebView(ArticleDetailHolder state) {
		if (state != null && state.webView != null) {
			applyWebSettings(article, state.webView);
			state.webView.setVisibility(View.VISIBLE);
		}
	}

	Context getVideoContext() {
		return this;
	}

	void updateScrollPosition(ArticleDetailHolder state) {
		if (state != null && state.scrollView != null) {
			updateReadProgress(state.scrollView.getScrollY());
		}
	}

	void updateTitleBarTheme() {
		if (headerView != null) {
			headerView.setBackgroundColor(getResources().getColor(ThemeResolver.resolveTheme(themeIndex, nightMode)));
		}
	}

	void registerItem(ItemInfo item) {
		item.onResume();
	}

	void pauseStat(String key) {
		ArticleSlot slot = key != null ? adRequests.get(key) : null;
		if (slot != null && slot.commentItem != null) {
			slot.commentItem.onPause();
		}
	}

	Object getImpressionOwner() {
		return this;
	}

	void onEventWithExtra(String label, ItemIdInfo item, long value, JSONObject extra) {
		EventLogger.onEventWithExtra(this, "detail", label, item != null ? item.groupId : 0L, value, extra);
	}

	void onEventWithValue(String label, ItemIdInfo item, long value) {
		EventLogger.onEvent(this, "detail", label, item != null ? item.groupId : 0L, value);
	}

	void onPageExit() {
		logStayPage();
	}

	/** The video surface needs a translucent window format. */
	void applyWindowFeatures() {
		// Translucent format.
		getWindow().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
	}

	void initCategory(String name, long time) {
		this.categoryName = name;
		this.stayStartTime = time;
	}

	/** The game engine's proxy of this screen: none in this build (CocosPlayProxy gives null). */
	void attachCocosPlay(CocosPlayProxy proxy) {
	}

	/** Shows the comment dialog for a repost kept for the shown article. */
	void showPendingDialog() {
		// Matches the shown article.
		if (pendingRepost != null && article != null && pendingRepost.groupId == article.groupId) {
			showCommentDialog();
		}
	}

	void showActionMenu() {
		logSlideDetailEvent("more_menu");
	}

	static long parseLongOrDefault(String value, long defaultValue) {
		try {
			// Trims; bad input gives the default. Example: " 42 " gives 42.
			return value != null ? Long.parseLong(value.trim()) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	static int parseIntOrDefault(String value, int defaultValue) {
		try {
			return value != null ? Integer.parseInt(value.trim()) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The ad script of the page: the server's pattern with the ad id in place of its "%s". */
	static String buildAdJs(String pattern, long adId) {
		// Example: "x=" with 7 gives "x=7".
		if (StringUtils.isEmpty(pattern) || adId <= 0) {
			return null;
		}
		return pattern.contains("%s") ? pattern.replace("%s", String.valueOf(adId)) : pattern + adId;
	}

	/** The picture page's save button. */
	@Override
	public void onSaveClick() {
		// Logs save.
		logSlideDetailEvent("save_button");
	}

	/** A link in the picture page's text. */
	@Override
	public void onUrlClick(String url) {
		// Logs and opens.
		logSlideDetailEvent("url_click");
		openUrl(presenterState != null ? presenterState.webView : null, url, false);
	}

	/** The picture page's comment button opens the comment drawer. */
	@Override
	public void onCommentClick() {
		// Opens the drawer.
		onOpenDrawer();
	}

	@Override
	public void onDetailClick() {
		logSlideDetailEvent("detail_button");
	}

	@Override
	public void onShareClick() {
		logSlideDetailEvent("share_button");
		if (article != null && shareController != null) {
			shareController.shareArticle(article, articleGroupId, true);
		}
	}

	/** Whether two ranges [a0, a1] and [b0, b1] share a point. */
	static boolean overlaps(int[] a, int[] b) {
		// Inclusive: [5, 9] and [9, 12] share 9.
		return a != null && b != null && a.length >= 2 && b.length >= 2 && a[0] <= b[1] && b[0] <= a[1];
	}

	/** Plays the video of the shown article in the page's player, from resumePos (-1 the start). */
	void playVideo(String videoId, int videoType, int width, int height, int resumePos, String sourceTag) {
		// Keeps the id for resume.
		VideoController2 controller = getVideoController();
		Article item = getCurrentItem();
		if (controller == null || item == null || StringUtils.isEmpty(videoId)) {
			return;
		}
		currentVideoId = videoId;
		controller.playVideoInDetail(groupUrl, categoryId, groupTitle, adId, item, videoId, videoType, width, height,
				null, resumePos, sourceTag);
	}
}
