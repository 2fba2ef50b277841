package com.ss.android.article.base.feature.detail.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.article.base.ImageProvider;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.app.ForegroundTracker;
import com.ss.android.article.base.feature.app.db.CityManager;
import com.ss.android.article.base.feature.app.item.ItemInfo;
import com.ss.android.article.base.feature.app.weixin.WeixinShareHelper;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.model.ArticleExtra;
import com.ss.android.article.base.feature.detail.presenter.ActivityStackManager;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.article.base.feature.detail.presenter.CommentLoader;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter2;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenterCallback;
import com.ss.android.article.base.feature.game.CocosPlayProxy;
import com.ss.android.article.base.feature.share.ShareDispatcher;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.feature.video.VideoController2;
import com.ss.android.article.base.feature.video.VideoHostListener;
import com.ss.android.article.base.ui.AnimationImageView;
import com.ss.android.article.base.ui.NoDataView;
import com.ss.android.article.base.ui.PictureDetailLayout;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.callback.AppEventLogger;
import com.ss.android.common.callback.EventListener;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WebViewStateHelper;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.ad.AdSdkManager;
import com.ss.android.newmedia.app.ActionCallback;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.ActionListener;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.newmedia.app.PresenterHelper;
import com.ss.android.newmedia.app.WebViewHelper;
import com.ss.android.sdk.ActivityResultHelper;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.CommentInputDialog;
import com.ss.android.sdk.ItemKey;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.account.SdkPrefs;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.sdk.activity.SplashAdActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.ActionHelper;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.sdk.app.ShareHelper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements ImageProvider.ImageListener, DetailPresenterCallback,
		DetailPresenter.DetailPresenterListener, CommentLoader.DetailLoadListener, CommentAdapter.CommentAdapterListener,
		VideoController.PlayPositionProvider, VideoHostListener, PictureDetailLayout.PictureCallback, MessageHandler.SafeHandlerListener,
		ActionListener, ActionCallback, ActionHost, CommentInputDialog.InputDialogListener {

	static final boolean debugEnabled = DetailPresenter.DEBUG_FLAG;

	Resources resources;
	CityManager appSettings;
	ViewGroup container;
	View contentContainer;
	TextView moreButton;
	TextView titleView;
	TextView titleBarBackText;
	ProgressBar progressBar;
	View bottomBar;
	AnimationImageView animImage;
	TextView actionText;
	ImageView actionIcon;
	View emptyView;
	ImageView commentIcon;
	TextView commentCountView;
	ShareHelper userManager;
	PopupHelper abTestHelper;
	DiggActionManager actionHelper;
	ActionHelper shareHelper;
	ImageView topHintImage;
	final long itemId;
	JSONObject articleJson;
	protected VideoController2 videoController;
	final SdkPrefs.ActivityResultHandler bottomHelper;
	protected Context appContext;
	PresenterHelper appHelper;
	CoverImageLoader firstShareHelper;
	CoverImageLoader secondShareHelper;
	CocosHelper layoutHelper;
	String appJsBridgeName;
	int fontSizeLevel;
	boolean firstResume;
	protected boolean isProfile;
	protected String categoryName;
	protected AccountManager comments;
	protected long startFlingTime;
	boolean hasShownFirst;
	protected boolean isFullscreen;
	protected boolean isSwipeOverlayMode;
	protected int loadState;
	protected String categoryName2;
	protected WeakReference<Dialog> dialogRef;
	protected ImageCache fileCache;
	final long groupId;
	private AvatarLoader adHelper;
	private AvatarLoader accountHelper;
	private CoverImageLoader bottomShareHelper;
	private int adWidth;
	private NetworkMonitor listDataHelper;
	private OrientationEventListener orientationListener;
	private EventListener logListener;
	private int screenHeight;
	private CommentLoader commentPresenter;
	int pageIndex;
	private boolean commentEntered;
	boolean shouldRefreshOnResume;
	private boolean initialized;
	WeixinShareHelper jsBridge;
	boolean nightMode;
	boolean isWebLoaded2;
	int detailStyle;
	final View.OnClickListener actionClickListener;
	DetailPresenter2 presenterState;
	private boolean isFirstVisible;
	private boolean fromNotification;
	boolean closeButtonClicked;
	private final MessageHandler uiHandler;
	DetailPresenter presenter;
	public ShareDispatcher shareController;
	private boolean isFeedMode;
	private NoDataView leftPopupMenu;
	private NoDataView emptyView2;
	long lastRefreshTime;
	ItemKey pendingArticleRef;
	long adId;
	boolean actionModeActive;
	boolean hasAppendedGallery;
	long articleGroupId;
	String commentSource;
	long groupId2;
	long itemId2;
	int aggrType;
	int articleType;
	int articleLayout;
	long startTime;
	ArticleExtra detailAdapter;
	Article article;
	int currentTab;
	int commentCount;
	String categoryId;
	boolean imageLoadBlocked;
	ArticleAppData appData;

	@Override
	public void onFavoriteClick() {
		toggleFavorite();
		// The hint is shown only when the toggle left the favourite icon selected, meaning it was
		// just added, and only for the first favourite made while logged out.
		if (appData.isUnloginFaverFirst()
				&& this.animImage != null
				&& this.animImage.isSelected()) {
			showHint(appContext, 2);
		}

		// Marking the favourite change here makes onDestroy reset the app-wide favour-changed
		// flag.
		shouldRefreshOnResume = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			                            Intent data) {
		// Results are offered to handlers in a fixed order, and the first one that claims the
		// request ends the chain. Only unclaimed results reach the Cocos helper and then super.
		if (ActivityResultHelper.handleResult(requestCode, resultCode, data)) {
			isFirstVisible = true;
			return;
		}
		// Request 1003 only asks the presenter to reload the user.
		if (requestCode == 1003) {
			presenter.refreshUser();
			return;
		}
		if ((shareHelper != null && shareHelper.handleRequest(requestCode))
				|| SdkPrefs.handleActivityResult(requestCode, resultCode, data, bottomHelper)
				|| SdkPrefs.handleSsoActivityResult(requestCode, resultCode, data, bottomHelper, true)) {
			return;
		}
		if (layoutHelper != null) {
			layoutHelper.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		String uri;
		WebBackForwardList backForwardList;

		// An open comment drawer takes the back press first, and nothing else runs, including
		// progress recording and the back event log.
		if (isRefreshEnabled()
				&& hasRenderer(this.presenterState)
				&& this.presenterState.pictureLayout.drawerOpened) {
			closeDrawer();
			return;
		}

		recordPageProgress();

		if (presenterState != null) {
			ErrorHelper.logWebViewState(presenterState.webView, "DetailActivity", "backPressed");
		}

		if ((presenterState == null)
				|| (presenterState.webView == null)
				|| !presenterState.webView.canGoBack()) {
			exitPage();
			return;
		}

		uri = presenterState.webView.getUrl();
		// A page loaded from the bundled article assets is the detail's own start page, so going
		// back from it leaves the screen instead of stepping through web history.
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
			// When the history is exactly two entries with "about:blank" first and the current
			// page second, there is no real page behind it, so the screen closes. Any other shape,
			// or a failed copy, reloads the article content instead of going back.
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
		// Window features are applied before super.onCreate and setContentView, because a window
		// rejects feature requests once content exists.
		applyWindowFeatures();
		super.onCreate(bundle);
		appData = ArticleAppData.getInstance();
		AppEventLogger.register(BaseAppData.settingKey9, logListener);
		detailStyle = appData.getDetailStyle();
		listDataHelper = new NetworkMonitor(this);
		actionHelper = new DiggActionManager(this, appData, null, null);
		appContext = this;
		resources = appContext.getResources();
		comments = AccountManager.getInstance();
		imageLoadBlocked = false;
		firstResume = true;
		appSettings = CityManager.getInstance(this);
		// Without usable intent extras the activity finishes before any presenter, view or loader
		// is created, so later callbacks may see those fields as null.
		if (!parseIntentExtras()) {
			finish();
			return;
		}
		presenter = new DetailPresenter(this, ItemType.ARTICLE, uiHandler, actionHelper, "detail");
		presenter.init();
		setContentView(R.layout.detail_activity);
		initCategory(categoryName, startTime);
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
		// The ad image width is the screen width minus both side margins. For example, 1080 px
		// with 24 px margins on each side gives 1032 px.
		adWidth = resources.getDisplayMetrics().widthPixels - resources.getDimensionPixelOffset(R.dimen.detail_image_ad_margin_left)
				- resources.getDimensionPixelOffset(R.dimen.detail_image_ad_margin_right);
		// Views must exist before data is bound and before the detail page view is looked up.
		initViews();
		initData();
		initDetailViews(findViewById(R.id.detail_page));
		// In offline mode the comment loader is created with flag value 64. Otherwise it gets 0.
		if (isOfflineMode()) {
			extraFlags = 64;
		}
		commentPresenter = new CommentLoader(categoryId, appJsBridgeName, articleJson, articleGroupId, this, uiHandler, extraFlags);
		updateCommentTarget(article);
		ShareListener shareListenerImpl = new ShareListener(this);
		shareController = new ShareDispatcher(this, actionHelper, shareHelper, this.presenter, 200);
		shareController.setWeixinHelper(this.jsBridge);
		shareController.setCommentLoader(commentPresenter);
		shareController.setShareListener(shareListenerImpl);
		shareController.setLogger(getShareLogger());
		shareController.setCategoryId(categoryId);
		shareController.setExtra(getShareExtra());
		actionIcon.setOnClickListener(actionClickListener);
		CocosPlayProxy instance = CocosPlayProxy.getInstance(this);
		if (instance != null) {
			attachCocosPlay(instance);
		}
		if (appData.isOrientationEnabled()) {
			orientationListener = new DetailOrientationListener(this, this, 2);
		}
		ActivityStackManager.add(ActivityStackManager.Type.DETAIL_ACTIVITY, this);
		AdSdkManager.getInstance().bindSdk(getApplicationContext(), true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// The presenter's menu appears only in debug builds. Any exception while building the
			// menu returns false, so no menu is shown.
			if ((debugEnabled) && (presenter != null)) {
				presenter.createOptionsMenu(menu);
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
		cancelPendingAdRequests();

		AppEventLogger.unregister(BaseAppData.settingKey9, logListener);
		appData.onDetailDestroy(article);

		if (this.abTestHelper != null) {
			this.abTestHelper.dismiss();
		}

		if (listDataHelper != null) {
			listDataHelper.onDestroy();
		}

		if (adHelper != null) {
			adHelper.onDestroy();
		}

		if (accountHelper != null) {
			accountHelper.onDestroy();
		}

		if (fileCache != null) {
			fileCache.stop();
		}

		VideoController.getInstance().release();

		DetailPresenter2 state = this.presenterState;
		if (state != null) {
			state.webHelper.onDestroy();

			if ((article != null) && (state != null)) {
				// The saved read position is cleared and then written again, so the stored entry
				// always reflects this last visit and comment source.
				state.statHelper.clearPosition(this, articleGroupId);
				state.statHelper.savePosition(this, articleGroupId, this.commentSource);
			}

			WebViewHelper.destroyWebView(state.webView);
		}

		if (this.commentPresenter != null) {
			this.commentPresenter.onDestroy();
		}

		if (secondShareHelper != null) {
			secondShareHelper.onDestroy();
		}

		if (firstShareHelper != null) {
			firstShareHelper.onDestroy();
		}

		if (appHelper != null) {
			appHelper.onDestroy();
		}

		if (bottomShareHelper != null) {
			bottomShareHelper.onDestroy();
		}

		ImageProvider.removeListener(this);

		if (jsBridge != null) {
			jsBridge.onDestroy();
		}

		// The app-wide comment and favourite flags are reset only if this screen set them.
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
		// This drops every queued message and callback, including the delayed 10011 and any posted
		// comment hint, so none run after destruction.
		uiHandler.removeCallbacksAndMessages(null);
		updateFeedState();
		ActivityStackManager.remove(ActivityStackManager.Type.DETAIL_ACTIVITY, this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Menu items are handled here only when debug is on. Every other build falls through to
		// the default handling.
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
			setLoadingVisible(false);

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
				presenter.markGarbage();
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
		// In offline mode a playing video survives the pause, and full screen is remembered so
		// onResume can rebind it. Otherwise the controller is released and set to null, so later
		// code must null-check it.
		if (this.videoController != null && this.videoController.isPlaying()) {
			if (this.isOfflineMode()) {
				if (videoController.isFullScreen()) {
					this.isFeedMode = true;
				}

				bindWebPage(2, presenterState);
			} else {
				this.videoController.release();
				this.videoController = null;
				closeVideoNotice();
			}
		}

		if (this.orientationListener != null) {
			this.orientationListener.disable();
		}

		recordPageProgress();

		DetailPresenter2 state = this.presenterState;
		Article content = this.article;

		// Stay time is reported only for the article whose timer onResume started. The group id
		// check stops a time span from being charged to a different article that replaced it while
		// resumed.
		if ((state != null)
				&& (content != null)
				&& (state.webPageShown || isLightDisplayMode())
				&& (pendingArticleRef != null)
				&& (content.groupId == pendingArticleRef.groupId)) {
			reportStayTime();
		}

		// These three fields are cleared together so a later pause without a matching resume
		// reports nothing.
		lastRefreshTime = 0;
		pendingArticleRef = null;
		adId = 0;
		appData.hasAgreedProtocol();

		// Read percentage and the read event are sent only when the screen is actually closing and
		// not in offline mode.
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

			WebViewStateHelper.pause(state.webView);
			WebViewHelper.pauseWebView(appContext, state.webView);

			if (!isFinishing()) {
				// removed again in onResume when the page comes back within two minutes
				uiHandler.sendEmptyMessageDelayed(10011, 2 * 60 * 1000);
			}
		}

		super.onPause();

		if (this.jsBridge != null) {
			this.jsBridge.onPause();
		}

		if (this.abTestHelper != null) {
			this.abTestHelper.dismiss();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			boolean flag = super.onPrepareOptionsMenu(menu);
			// Outside debug, or with no presenter, no item or a hidden item, the default result is
			// kept. Otherwise the bottom bar is hidden and the menu is shown.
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
		if (listDataHelper != null) {
			listDataHelper.onResume();
		}

		if (orientationListener != null) {
			orientationListener.enable();
		}

		DetailPresenter2 state = this.presenterState;
		if (state != null) {
			// This cancels the two-minute message from onPause and lifts any network block on the
			// WebView before it resumes.
			uiHandler.removeMessages(10011);
			state.webView.getSettings().setBlockNetworkLoads(false);

			if (!this.firstResume && state.relatedView != null) {
				state.relatedView.refresh();
			}
		}

		super.onResume();

		// Opening the detail and showing the pending dialog happen once per activity instance. The
		// related view refresh above is skipped on that first pass for the same reason.
		if (this.firstResume) {
			this.firstResume = false;

			if (isFullscreen) {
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

		if (commentPresenter != null) {
			commentPresenter.onResume();
		}

		if (appHelper != null) {
			appHelper.onResume();
		}

		if (secondShareHelper != null) {
			secondShareHelper.onResume();
		}

		if (firstShareHelper != null) {
			firstShareHelper.onResume();
		}

		if (state != null) {
			state.webHelper.onResume();

			WebViewStateHelper.resume(state.webView);
		}

		if (bottomShareHelper != null) {
			bottomShareHelper.onResume();
		}

		Article content = this.article;
		long articleId = articleGroupId;

		// The stay timer starts only once the web page is shown, or in light display mode. This
		// mirrors the check in onPause, so every reported span has a start time.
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

		// After an activity result handled by ActivityResultHelper, the account is refreshed
		// instead of offering the splash ad. The flag is consumed here either way.
		if (this.isFirstVisible) {
			AccountManager.refreshAccount(this, true, true);
		} else {
			SplashAdActivity.tryShow(this, fromNotification);

			fromNotification = false;
		}
		this.isFirstVisible = false;

		if (adHelper != null) {
			adHelper.onResume();
		}

		if (accountHelper != null) {
			accountHelper.onResume();
		}

		if (this.jsBridge != null) {
			this.jsBridge.onResume();
		}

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

		if (this.isOfflineMode() && this.isFeedMode) {
			this.bindWebPage(3, this.presenterState);
		}
		ForegroundTracker.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (adHelper != null) {
			adHelper.onStop();
		}

		if (accountHelper != null) {
			accountHelper.onStop();
		}

		if (presenterState != null) {
			if (presenterState.webHelper != null) {
				presenterState.webHelper.onStop();
			}
		}

		if (commentPresenter != null) {
			commentPresenter.onStop();
		}

		if (appHelper != null) {
			appHelper.onStop();
		}

		if (bottomShareHelper != null) {
			bottomShareHelper.onStop();
		}

		if (secondShareHelper != null) {
			secondShareHelper.onStop();
		}

		if (firstShareHelper != null) {
			firstShareHelper.onStop();
		}

		if (leftPopupMenu != null) {
			leftPopupMenu.onStop();
		}

		if (emptyView2 != null) {
			emptyView2.onStop();
		}
	}

	@Override
	public void onSupportActionModeFinished(ActionMode mode) {
		// With action mode disabled, start and finish are swallowed and actionModeActive never
		// changes.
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
		super.onWindowFocusChanged(hasFocus);
		// The orientation listener exists only when the setting was on at creation. It runs only
		// while the window has focus, as well as between resume and pause.
		if (orientationListener == null) {
			return;
		}
		if (hasFocus) {
			orientationListener.enable();
			return;
		}
		orientationListener.disable();
	}

	@Override
	public void onOpenDrawer() {
		logSlideDetailEvent("handle_open_drawer");
		closeDrawer();
		// When there are no comments yet, a hint is posted 200 ms later, after the drawer toggle
		// has started.
		if (article != null && article.commentCount == 0) {
			container.postDelayed(new CommentHintRunnable(this), 200L);
		}
	}

	@Override
	public void onRetryClick() {
		if (!NetworkUtils.isNetworkAvailable(appContext)) {
			showToast(R.drawable.close_popup_textpage, R.string.network_unavailable);
		} else if (groupId2 > 0L) {
			Article item = new Article(groupId2, itemId2, aggrType);
			commentPresenter.load(item.getItemKey(), null, item);
			if (ensureRenderer(presenterState)) {
				presenterState.pictureLayout.commentPanel.setLoading(true);
				presenterState.pictureLayout.commentPanel.showError(false);
			}
		}
	}

	@Override
	public void onMoreClick() {
		shareController.showMoreDialog("gallery_article_more");
		showActionMenu();
	}

	/**
	 * Despite its name, this toggles the drawer. It does nothing while the drawer is animating or
	 * before a comment list exists.
	 */
	public void closeDrawer() {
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

	@Override
	public void onWriteClick() {
		if (hasRenderer(presenterState)) {
			presenterState.pictureLayout.writeRequested = true;
			logSlideDetailEvent("write_button");
			if (comments != null) {
				closeDrawer();
			}
		}
	}

	void handlePageVisible() {
		if (!isPageClosing()) {
			DetailPresenter2 state = this.presenterState;
			if (state != null) {
				if (state.webHelper.resetPending) {
					state.webHelper.resetPending = false;
				}
				// Comments are reloaded only when the layout asks for the hint and the article has
				// zero comments.
				if (state.infoLayout.needCommentHint && article != null && article.commentCount == 0) {
					reloadComments();
				}
				// Info-layout work runs once per page state. infoShown is set before binding, so
				// the cached comments are bound at most once, and only after the web helper is
				// ready.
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
		if (presenterState != null && presenterState.commentList != null
				&& presenterState.commentList.getVisibility() != View.GONE) {
			presenterState.commentList.setSelection(0);
		}
	}

	@Override
	public long getCurrentGroupId() {
		return articleGroupId;
	}

	public void updateToolbarState() {
		ArticleItem item = getCurrentItem();
		if (item != null) {
			// The favourite state drives the animated icon only for toolbar style 0.
			switch (getToolbarStyle()) {
				case 0:
					animImage.setSelected(item.favorited);
					break;
				default:
					break;
			}
			boolean commentEnabled = true;
			int count = item.commentCount;
			// Comment entry is disabled only when the item bans comments, whatever the count.
			if (item.banComment) {
				commentEnabled = false;
			}
			// A count above zero is shown next to the icon with a right margin. Zero or a negative
			// count hides the number and removes the margin.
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
			actionText.setEnabled(commentEnabled);
			if (debugEnabled) {
				supportInvalidateOptionsMenu();
			}
		}
	}

	public void hideBottomBar() {
		if (presenter != null) {
			presenter.hideActionMenu();
		}
		bottomBar.setVisibility(View.GONE);
	}

	public int getBottomBarHeight() {
		// The result is 0 when the bar is missing or not visible, so callers can add it to offsets
		// unconditionally.
		if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
			return bottomBar.getHeight();
		}
		return 0;
	}

	/**
	 * These are scroll statistics for one page. toString is meant for logging and omits the
	 * consumed field.
	 */
	private static class ScrollStats {
		public String url;
		public int screenCount = 0;
		public int maxScrollHeight = 0;
		public float percentage = 0;
		public int consumed = 0;

		@Override
		public String toString() {
			return "url = " + url
					+ ", screencount = " + screenCount
					+ ", precentage = " + percentage
					+ ", maxscrollheight = " + maxScrollHeight;
		}
	}

	class ArticleSlot {
		ItemInfo commentItem;
		int index;
	}

	private class DetailViewHolder extends FooterViewHolder {

		public DetailViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Binding reloads the article state for groupId2 and then binds the cached comment
		 * entries. It does nothing until the page state exists.
		 */
		@Override
		protected void bindAll() {
			if (presenterState != null) {
				getArticleState(groupId2, presenterState);

				bindCommentItem(presenterState.commentCache.entries);
			}
		}

		@Override
		public void onDetached() {
			super.onDetached();

			hideEmptyView();
		}

	}
}
