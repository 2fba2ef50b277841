package com.ss.android.article.base.feature.detail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.article.base.ImageProvider;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.ArticleHelper;
import com.ss.android.article.base.feature.app.LoginGuideDialog;
import com.ss.android.article.base.feature.app.db.CityManager;
import com.ss.android.article.base.feature.app.detail.DetailConfig;
import com.ss.android.article.base.feature.app.image.AppImageLoader;
import com.ss.android.article.base.feature.app.item.ItemInfo;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.counter.FeedCounter;
import com.ss.android.article.base.feature.detail.model.ArticleExtra;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.article.base.feature.detail.presenter.ArticleDetailHolder;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.article.base.feature.detail.presenter.CommentCache;
import com.ss.android.article.base.feature.detail.presenter.CommentList;
import com.ss.android.article.base.feature.detail.presenter.CommentLoader;
import com.ss.android.article.base.feature.detail.presenter.CommentRequest;
import com.ss.android.article.base.feature.detail.presenter.ContentLoader;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenterCallback;
import com.ss.android.article.base.feature.feed.view.FeedImageHelper;
import com.ss.android.article.base.feature.share.ShareDispatcher;
import com.ss.android.article.base.feature.share.WeixinShareHelper;
import com.ss.android.article.base.feature.update.item.CommentUpdateManager;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.MediaViewLayout;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.feature.video.VideoDetailActivity;
import com.ss.android.article.base.feature.video.VideoHostListener;
import com.ss.android.article.base.ui.AnimationImageView;
import com.ss.android.article.base.ui.DiggAnimationListener;
import com.ss.android.article.base.ui.NoDataView;
import com.ss.android.article.base.ui.PictureDetailLayout;
import com.ss.android.article.base.ui.SafetyEditText;
import com.ss.android.article.base.utils.InfoLRUCache;
import com.ss.android.common.dialog.AlertDialogs;
import com.ss.android.common.callback.EventListener;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.FullscreenVideoFrame;
import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.dialog.LoginDialogFactory;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.ImageLoader;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.BrowserHost;
import com.ss.android.newmedia.app.ContentHost;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.newmedia.app.PresenterHelper;
import com.ss.android.newmedia.data.MediaInfo;
import com.ss.android.sdk.ItemKey;
import com.ss.android.sdk.account.AccountHelper;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.ActionHelper;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.sdk.app.ShareHelper;
import com.ss.android.sdk.comment.InputDialogListener;
import com.ss.android.sdk.model.ItemData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * 文章详情页.
 */
public class DetailActivity extends BaseActivity implements ImageProvider.Callback, DetailPresenterCallback,
		DetailPresenter.DetailLoadListener, CommentLoader.Callback, CommentAdapter.Listener,
		VideoController.PlayPositionProvider, VideoHostListener, PictureDetailLayout.PictureCallback,
		MessageHandler.Callback, BrowserHost, ContentHost, ActionHost, InputDialogListener {

	private static class ScrollStats {
		public String url;
		public int screenCount;
		public int maxScrollHeight;
		public float percentage;
		public int consumed = 0;

		/**
		 * Used for logging. "precentage" and "consumed" appear as written, and consumed is not
		 * printed.
		 */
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

	private class DetailViewHolder extends FooterViewHolder {

		public DetailViewHolder(View mainView) {
			super(mainView);
		}

		/**
		 * Rebinding needs presenterState. The cache is reattached first so switchCommentTab reads
		 * this group's saved tab.
		 */
		@Override
		protected void bindAll() {
			if (presenterState != null) {
				getArticleState(groupId, presenterState);
				switchCommentTab(presenterState.commentCache.currentTab);
			}
		}

		@Override
		public void onDetached() {
			super.onDetached();
			hideEmptyView();
		}

	}

	static final boolean debugEnabled = DetailPresenter.DEBUG_FLAG;
	Resources resources;
	CityManager cityManager;
	ViewGroup contentRoot;
	View titleBar;
	View titleBarShadow;
	TextView titleView;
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
	ActionHelper actionHelper;
	PresenterHelper presenterHelper;
	DiggActionManager diggActionManager;
	ShareHelper shareHelper;
	ImageView backIcon;
	final long refreshInterval;
	JSONObject eventExtra;
	protected IVideoController videoController;
	final VideoController.Listener videoListener;
	final AccountHelper.Listener accountListener;
	final ContentLoader.Callback contentLoaderCallback;
	protected Context appContext;
	protected LayoutInflater layoutInflater;
	AppImageLoader imageLoader;
	PopupHelper popupHelper;
	int fontSizeLevel;
	int imageMode;
	int scrollY;
	int contentHeight;
	CoverImageLoader firstShareHelper;
	CoverImageLoader secondShareHelper;
	DetailPageController pageController;
	DetailCommentController commentController;
	String enterFrom;
	String logExtra;
	int pageIndex;
	int lastPageIndex;
	float readPercent;
	InfoLRUCache<Long, ArticleInfo> articleInfoCache;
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
	ArticleDetailHolder presenterState;
	private boolean detailLoaded;
	private boolean articleDeleted;
	boolean infoRequested;
	boolean relatedShown;
	boolean commentRequested;
	boolean adShown;
	private final MessageHandler handler;
	DetailPresenter detailPresenter;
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
	private final Map<String, ArticleSlot> adRequests;
	private final Map<String, ScrollStats> scrollStats;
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

	public DetailActivity() {
		// 600000 ms is 10 minutes and 3000 ms is 3 seconds.
		refreshInterval = 600000L;
		refreshDelay = 3000L;
		lastRefreshTime = 0L;
		resumeTimestamp = 0L;
		fromFeed = false;
		viewSingleId = false;
		groupFlags = 0;
		// -1 means the article has no known position in a list.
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
		// The handler delivers messages back to this activity through MessageHandler.Callback.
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
		// -1 matches the "no video" state used in updateVideoState.
		videoState = -1;
		// This sentinel never equals a computed height, which forces the first header resize.
		lastVideoHeight = Integer.MIN_VALUE;
		adRequests = new HashMap<>();
		scrollStats = new HashMap<>();
	}

	/**
	 * Returns the one comment cache for this group and makes the holder point at it. An existing
	 * LRU entry always wins. On a miss, the holder's own cache is adopted only if its groupId
	 * matches. Otherwise a fresh cache is created. Either way the result is stored, so later calls
	 * for the same id get the same instance.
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
		// A holder left over from another group is switched to this group's cache here, so the
		// comment tabs never show another article's comments.
		if (holder.commentCache != cache) {
			holder.commentCache = cache;
		}
		return cache;
	}

	/**
	 * Requests 20 comments for one tab, and only when preloading is enabled and a comment cache
	 * exists. tab must be a valid index into commentLists. A tab whose list is already loading
	 * gets no second request.
	 */
	private void loadMoreComments(int tab, long offset) {
		if (presenterState != null && presenterState.commentCache != null && appData.isCommentPreloadEnabled()) {
			CommentList list = presenterState.commentCache.commentLists[tab];
			if (!list.isLoading()) {
				CommentRequest request = new CommentRequest(list.getCursor(), article, tab, 0, 20, offset);
				commentLoader.load(request.getKey(), request);
				// The tab is flagged as loading until the loader reports back.
				presenterState.commentCache.loadingFlags[tab] = true;
			}
		}
	}

	/**
	 * State codes used here: 1 start, 2 close, 3 resume, 4 pause, 5 pause only with detail
	 * autoplay. videoState -1 means no video. A call with the state already held does nothing.
	 */
	private void updateVideoState(int state, ArticleDetailHolder holder) {
		if (isVideoHeaderMode()) {
			prepareVideoLayout();
			if (videoState != state) {
				Article current = article;
				if (current == null || holder == null) {
					videoState = -1;
					return;
				}
				// Screen width is read once and cached. The header height below is derived from it
				// and the article's large image.
				if (screenWidth == 0) {
					screenWidth = ViewUtils.getScreenWidth(this);
				}
				int height = FeedImageHelper.computeImageHeight(current.largeImage, screenWidth, false, displayType);
				switch (state) {
				case 1: {
					String videoId = current.videoId;
					if (getVideoController() != null && !StringUtils.isEmpty(videoId)) {
						// Playback restarts from 0 only when no video is visible or the player is
						// detached. A visible, attached player keeps playing.
						if (!videoController.isVideoVisible() || videoController.isDetached()) {
							playVideo(videoId, 0, screenWidth, height, -1, "");
						}
						videoState = 1;
						break;
					}
					// With no controller or an empty video id there is nothing to play, so the
					// state drops to -1 instead of 1.
					videoState = -1;
					break;
				}
				case 2:
					if (videoController != null && videoController.isVideoVisible()) {
						// With detail autoplay the player is detached so playback can continue
						// outside the page. Without it the media is released.
						if (appData.isDetailVideoAutoPlay()) {
							videoController.setDetached(true, "close_detail");
						} else {
							videoController.releaseMedia();
						}
					}
					videoState = 2;
					break;
				case 3:
					if (appData.isDetailVideoAutoPlay()) {
						if (videoController != null && (videoController.isPaused() || videoController.isDetached())) {
							// The same video only reattaches or resumes. A different id rebuilds
							// the media view and plays currentVideoId from the start.
							if (!StringUtils.isEmpty(current.videoId)
									&& current.videoId.equals(videoController.getVideoId())) {
								if (videoController.isDetached()) {
									videoController.setDetached(false, "");
								} else {
									videoController.resumeMedia();
								}
							} else {
								// No controller, or one that is neither paused nor detached, also
								// leads to a fresh media view and playback.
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
						} else {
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
					// Without autoplay, state 5 leaves videoState unchanged, but the header is
					// still resized below.
					if (appData.isDetailVideoAutoPlay()) {
						videoState = 4;
					}
					break;
				default:
					// Unknown states return before the resize, so the layout keeps its previous
					// height.
					videoState = -1;
					return;
				}
				// A pending release is kept only while the video is in the closed state.
				if (videoState != 2 && pendingVideoRelease) {
					pendingVideoRelease = false;
				}
				// lastVideoHeight starts at Integer.MIN_VALUE, so the first handled state always
				// resizes the header.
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

	private void clearGroupUpdates(long id) {
		CommentUpdateManager.getInstance(this).removeGroup(id);
	}

	/**
	 * 把正文转成邮件内容，通过系统分享发出
	 */
	private void exportContent(long id, String content) {
		if (!isActive()) {
			return;
		}

		Article current = getCurrentItem();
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
		if (moreDlg != null && moreDlg.isShowing()) {
			moreDlg.dismiss();
			// Empty content only shows a toast. The dialog is already gone at this point.
			if (StringUtils.isEmpty(content)) {
				ViewUtils.showToast(this, R.drawable.close_popup_textpage,
						R.string.toast_article_content_not_loaded);
				return;
			}
			EventLogger.onEvent(this, "xiangping", "system_share_content");
			String output = content;
			// Each rewrite assigns to output in turn. If one throws, the steps before it are kept
			// and the rest are skipped. Rewrites: remove the toggle_img block, put a separator
			// line after the time, bold the title, turn large-image links into img tags on
			// origin_src, drop the source div and style blocks.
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

			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			final String downloadText = getString(R.string.app_download_content_link);
			final String appName = getString(R.string.app_name);
			StringBuilder sb = new StringBuilder();
			sb.append("<p>(").append(getString(R.string.html_share_text));
			sb.append(" <a href=\"").append(downloadText).append("\">");
			sb.append(appName).append("</a> ").append(downloadText).append(")</p>");
			sb.append(output);
			if (!StringUtils.isEmpty(current.shareUrl)) {
				sb.append("<br/><a href=\"").append(current.shareUrl).append("\">");
				sb.append(getString(R.string.html_share_view_src)).append("</a> ");
				sb.append(current.shareUrl);

				String commentFmt = getString(R.string.html_share_view_comment);
				// The comment-link label is the resource format filled with the current comment
				// count.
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

			// Html.fromHtml turns the assembled markup into styled text for the mail body.
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()));
			intent.putExtra(Intent.EXTRA_SUBJECT,
					String.format(getString(R.string.share_subject_fmt), current.title));
			// "message/rfc822" limits the chooser to mail-capable apps.
			intent.setType("message/rfc822");
			Intent chooser = Intent.createChooser(intent, getResources().getString(
					R.string.action_html_share));
			chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A failure to launch, for example when no app handles the intent, is swallowed, so
			// the user sees nothing happen.
			try {
				startActivity(chooser);
			} catch (Exception e) {
				/* catch exceptions */}
		}
	}

	/**
	 * Type 1 (comment) shows the guide dialog only when logged out and allowed by
	 * shouldShowLoginDialog(5). It then records the time and the showing. Type 2 (favorite) uses
	 * an alert dialog. Any other type does nothing.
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
			// The favorite prompt is switched off even when the activity was inactive and nothing
			// appeared, so it is offered at most once while the flag stays off.
			appData.setLoginDialogEnabled(false);
		}
	}

	/**
	 * Only types 1 and 2 build a dialog. The enabled flag is cleared only when a dialog was
	 * actually shown.
	 */
	private void showLoginGuideDialog(Context context, int type, View.OnClickListener listener) {
		LoginGuideDialog dialog = null;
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
		if (dialog != null && context != null && isActive()) {
			dialog.show();
			appData.setLoginDialogEnabled(false);
		}
	}

	/**
	 * Opens one article by id. The caller's detail source and the jump-to-comment flag travel in
	 * the intent.
	 */
	public static void start(Context context, long groupId, long itemId, int aggrType, String detailSource,
			boolean jumpToComment) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("view_single_id", true);
		intent.putExtra("group_id", groupId);
		intent.putExtra("item_id", itemId);
		intent.putExtra("aggr_type", aggrType);
		intent.putExtra("detail_source", detailSource);
		intent.putExtra("is_jump_comment", jumpToComment);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * A null article is ignored. Video articles open VideoDetailActivity with the same extras. No
	 * detail source or comment jump is passed from here.
	 */
	public static void start(Context context, Article article) {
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
}
