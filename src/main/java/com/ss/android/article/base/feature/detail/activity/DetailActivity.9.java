package com.ss.android.article.base.feature.detail.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.article.base.ImageProvider;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.AppFeatures;
import com.ss.android.article.base.feature.app.model.ItemInfo;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.counter.FeedCounter;
import com.ss.android.article.base.feature.detail.model.ArticleExtra;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.article.base.feature.detail.presenter.CommentLoader;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter2;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenterCallback;
import com.ss.android.article.base.feature.feed.presenter.FeedState;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.feature.video.VideoHostListener;
import com.ss.android.article.base.ui.AnimationImageView;
import com.ss.android.article.base.ui.DiggAnimationListener;
import com.ss.android.article.base.ui.PictureDetailLayout;
import com.ss.android.article.base.ui.SafetyEditText;
import com.ss.android.article.base.utils.ImageConverter;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.FullscreenVideoFrame;
import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.DownloadUtils;
import com.ss.android.newmedia.ImageLoader;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.ArticleActionListener;
import com.ss.android.newmedia.app.ArticleEventListener;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.data.MediaInfo;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.ItemKey;
import com.ss.android.sdk.action.ItemAction;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.ActionHelper;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.sdk.app.ShareHelper;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.share.SharePanelProvider;
import com.ss.android.topic.activity.ThumbPreviewActivity;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements ImageProvider.Listener, DetailPresenterCallback,
  DetailPresenter.LoadListener, CommentLoader.Callback, CommentAdapter.Callback, VideoController.Listener,
  VideoHostListener, PictureDetailLayout.PictureCallback, MessageHandler.Callback,
  ArticleActionListener, ArticleEventListener, ActionHost, SharePanelProvider
{
  Resources resources;
  ViewGroup container;
  View headerView;
  View contentContainer;
  TextView titleView;
  TextView moreButton;
  View headerView2;
  TextView titleBarBackText;
  TextView infoView;
  ProgressBar progressBar;
  ProgressBar progressBar2;
  View emptyView;
  AnimationImageView animImage;
  TextView actionText;
  ImageView actionIcon;
  View bottomBar;
  ImageView commentIcon;
  TextView titleView2;
  FrameLayout frameLayout;
  DiggAnimationListener extraView;
  ShareHelper userManager;
  ActionHelper shareHelper;
  ImageView topHintImage;
  final long itemId;
  protected Context appContext;
  int infoTopMargin;
  int infoBottomMargin;
  int infoLeftMargin;
  int infoRightMargin;
  CoverImageLoader firstShareHelper;
  CoverImageLoader secondShareHelper;
  ScrollHelper scrollHelper;
  int themeIndex;
  boolean actionModeActive;
  boolean enterLogged;
  protected boolean commentPending;
  protected boolean fullscreenPending;
  protected String enterFrom;
  protected int enterFromTime;
  protected String channelName;
  protected String categoryName;
  protected AccountManager comments;
  protected long articleId;
  protected long enterTimeMs;
  protected boolean isFromNotification;
  protected boolean imageLoadBlocked;
  protected int loadState;
  protected String previousTaskIntent;
  FullscreenVideoFrame fullscreenFrame;
  boolean customViewEnabled;
  protected ImageCache fileCache;
  protected ImageLoader appConfig;
  final long groupId;
  private FeedCounter bottomHelper2;
  private AvatarLoader adHelper;
  private AvatarLoader accountHelper;
  private CoverImageLoader bottomShareHelper;
  private int adWidth;
  private String pendingUrl;
  int pageIndex;
  boolean hasCommentShown;
  int loadState2;
  MediaInfo lastResponse;
  final OnClickListener actionClickListener;
  private boolean progressShown;
  DetailPresenter2 presenterState;
  private final MessageHandler uiHandler;
  DetailPresenter presenter;
  private ArrayList<CommentItem> articleItems;
  SafetyEditText addressEdit;
  private int enterType;
  private String commentEnterTag;
  private int pendingPlayIndex;
  boolean commentVisible;
  long lastRefreshTime;
  ItemKey pendingArticleRef;
  long adId;
  boolean isFromCache;
  boolean isLoading;
  boolean hasAppendedGallery;
  long articleGroupId;
  String commentSource;
  long groupId2;
  long itemId2;
  int aggrType;
  int articleLayout;
  long commentId;
  int articleType;
  long fromGroupId;
  ArticleExtra detailAdapter;
  Article article;
  int articleIndex;
  int currentTab;
  String categoryId;
  boolean nightMode;
  SwipeOverlayFrameLayout swipeLayout;
  ArticleAppData appData;

  private static class ScrollStats
  {
    public String url;
    // 多少个屏幕
    public int screenCount;
    public int maxScrollHeight;
    public float percentage;
    public int consumed = 0;

    @Override
    public String toString()
    {
      return "url = " + url + ", screencount = " + screenCount + ", precentage = " + percentage + ", maxscrollheight = " + maxScrollHeight;
    }
  }

  class ArticleSlot
  {
    int index;
    ItemInfo commentItem;
  }

  private class DetailViewHolder extends FooterViewHolder {
    public DetailViewHolder(View paramView) {
      super(paramView);
    }

    @Override
    protected void bindAll() {
      if (DetailActivity.this.presenterState != null) {
        DetailActivity.this.bindDigArea(DetailActivity.this.groupId2, DetailActivity.this.presenterState);
        DetailActivity.this.bindBottomArea(DetailActivity.this.presenterState.articleHolder.article);
      }
    }

    @Override
    public void onDetached() {
      super.onDetached();
      DetailActivity.this.hideEmptyView();
    }
  }

  @Override
  public void onWapContentLoaded(final String url, long groupId, final MediaInfo info) {
    if ((isViewDestroyed()) || (StringUtils.isEmpty(url)) || (info == null) || (presenterState == null) || (article == null) || (article.groupId != groupId))
      return;
    final DetailPresenter2 context = presenterState;
    final Article article = this.article;
    if (Logger.debug())
    {
      Logger.v("DetailActivity", "onWapContentLoaded " + url + " " + info.statusCode + " " + hasCommentShown);
    }
    lastResponse = info;
    // a redirected article url is loaded from its redirect target
    String baseUrl = null;
    // The redirect target replaces the article url only if the response is 200, it names a
    // different url, and the url that loaded is the article's own url. Redirects from other pages
    // are ignored.
    if ((info.statusCode == 200) && (info.redirectUrl != null) && (!info.redirectUrl.equals(url)))
    {
      if (url.equals(article.articleUrl)) {
        baseUrl = info.redirectUrl;
      }
    }
    // Only state 2 goes on to load the page. Any other state is just reset to 0, so loadState2 is
    // always 0 when this method returns after this point.
    if (loadState2 != 2) {
      loadState2 = 0;
      return;
    }
    String loadUrl = null;
    boolean isVideo = false;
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
      // Scroll tracking follows the loaded url only when there is no ad id.
      if ((articleGroupId <= 0L) && (scrollHelper != null)) {
        scrollHelper.setUrl(loadUrl);
      }
      loadPageUrl(context, loadUrl, isVideo);
    }
    if (context.webView != null)
    {
      context.webView.setBackgroundColor(resources.getColor(isNightTheme() ? R.color.black : ThemeResolver.resolve(themeIndex, nightMode)));
    }
    loadState2 = 0;
    // In night theme, the notice is cleared once the content is set again.
    if ((isNightTheme()) && (isInfoViewReady(presenterState)))
    {
      presenterState.contentView.setContent(article);
      presenterState.contentView.setNotice(null);
    }
  }

  @Override
  public void onArticleLoaded(String url, Article article, ArticleExtra extra)
  {
    // Loads arriving after the views are destroyed are ignored.
    if (isViewDestroyed()) {
      return;
    }
    onCommentPosted(extra);
  }

  protected void logEvent(String label, ItemKey key)
  {
    // Nothing is logged without a positive group id. A JSON failure still sends the event, just
    // with fewer params.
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

  /**
   * The label is the event category and the click event name is the tag. An empty label logs
   * nothing, and a missing key logs zero ids. A caller's extra object is filled in place, and
   * item_id or aggr_type values it already holds are kept.
   */
  protected void logEventWithExtras(String label, ItemKey key, long duration, JSONObject extra) {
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
    // Likes are ignored for deleted or missing articles and before the helpers exist. pageIndex is
    // stored before the request is sent.
    if ((!isAllowedState()) || (presenterState == null) || (article == null) || (article.deleted) || (comments == null) || (presenter == null)) {
      return;
    }
    pageIndex = flag;
    presenter.likeArticle(ItemAction.create(comments, groupId, itemKey), likeInfo, true);
  }

  void handleDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    // Download handling depends on where the page came from. With no ad id, a non-empty referer
    // outside the white list gets only a plain browser download report.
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
          // The initial url is recorded only when the page has navigated away from the article
          // url.
          if ((!StringUtils.isEmpty(refererUrl)) && (!refererUrl.equals(article.articleUrl))) {
            extJson.put("init_url", article.articleUrl);
          }
        }
        // Non-ad downloads that reach here are marked as white-listed. This also covers an empty
        // referer.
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

  @Override
  public void onImagePreview(List<ImageInfo> images, int index) {
    ThumbPreviewActivity.start(this, ImageConverter.convert(images), index);
  }

  public void setDisplayFlag(boolean flag) {
    if (!hasRenderer(presenterState)) {
      return;
    }
    presenterState.contentView.displayFlag = flag;
  }

  public void updateStatus(boolean status, String message) {
    if (isInfoViewReady(presenterState)) {
      presenterState.contentView.updateStatus(status, message);
    }
  }

  /**
   * Fills the article state from the launching intent. It returns false when the detail can't be
   * shown: no intent or extras, group id not positive, list_type outside 1..4, list type 1 with no
   * category, or no feed state, items or article.
   */
  boolean parseIntentExtras() {
    Intent intent = getIntent();
    if (intent == null)
      return false;
    Bundle extras = intent.getExtras();
    if (extras == null)
      return false;

    imageLoadBlocked = extras.getBoolean("bundle_no_hw_acceleration", false);
    isFromNotification = extras.getBoolean("from_notification", false);
    channelName = extras.getString("gd_ext_json");
    categoryId = extras.getString("category");
    categoryName = extras.getString("enter_from");
    boolean viewComments = extras.getBoolean("view_comments", false);
    // Asking for comments when interaction is disabled resets the font size and drops the request.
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
    if (extras.containsKey("stay_tt")) {
      this.enterFromTime = extras.getInt("stay_tt");
      // The previous task id and intent are read only when "stay_tt" is present and equal to 0.
      if (this.enterFromTime == 0) {
        this.loadState = extras.getInt("previous_task_id");
        this.previousTaskIntent = extras.getString("previous_task_intent");
      }
    }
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
      if (this.groupId2 <= 0L) {
        return false;
      }
      this.fromGroupId = extras.getLong("from_gid", 0L);
      this.articleGroupId = extras.getLong("ad_id", 0L);
      // An article url is taken from the extras only for ad items.
      if (this.articleGroupId > 0L) {
        this.pendingUrl = extras.getString("article_url");
      }
      String itemKey = Article.makeItemKey(groupId2, itemId2);
      // The cache is only consulted when an item id is known.
      if (itemId2 > 0L) {
        setArticle(this.appData.getCachedArticle(itemKey));
      }
    } else {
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
      // An index outside the list leaves the article unchanged. The null check below then decides.
      if ((index >= 0) && (index < items.size())) {
        FeedItem item = (FeedItem) items.get(index);
        if ((item != null) && (item.isArticleFeed()) && (item.article != null))
        {
          articleGroupId = item.adId;
          // Keeps an already-created ad state in step with the new ad id.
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
        // Opening on comments records the group id, plus the comment id when the article carries
        // one.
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
    // In offline mode, the video position and pending comment flag are restored.
    if (isOfflineMode())
    {
      pendingPlayIndex = extras.getInt("video_play_position");
      this.commentVisible = this.commentPending;
    }
    return true;
  }

  public boolean showPendingDetail(Article article, int enterType) {
    // Returns false for a null article, outside offline mode, for items that can't be preloaded,
    // or for the item already shown. Otherwise the article is handed to the UI handler as message
    // 15.
    if ((article == null) || (!isOfflineMode()) || (!AppFeatures.isPreloadable(article)) || ((this.article != null) && (this.article.getItemKey().equals(article.getItemKey())))) {
      return false;
    }
    this.enterType = enterType;
    this.uiHandler.obtainMessage(15, article).sendToTarget();
    return true;
  }

  @Override
  public boolean containsComment(CommentItem commentItem) {
    return articleItems.contains(commentItem);
  }

  public int getWebViewHeight()
  {
    // Reports 0 until the header view exists.
    if ((presenterState == null) || (presenterState.headerHolder == null) || (presenterState.headerHolder.headerView == null)) {
      return 0;
    }
    return presenterState.headerHolder.headerView.getHeight();
  }

  @Override
  public ArticleItem getSharePanel() {
    return getCurrentItem();
  }

  void initViews()
  {
    isLoading = false;
    presenter.initialize();
    shareHelper = new ActionHelper(this, this, appData, false);
    userManager = new ShareHelper(this);
    // Counts each view setup.
    articleIndex += 1;
    customViewEnabled = appData.isCustomViewEnabled();
    boolean nightModeOn = appData.isNightModeOn();
    fullscreenFrame = ((FullscreenVideoFrame)findViewById(R.id.customview_layout));
    fullscreenFrame.setListener(new FullscreenListener(this));
    container = ((ViewGroup)findViewById(R.id.root_view));
    container.setBackgroundResource(ThemeResolver.resolve(R.color.detail_activity_bg_color, nightModeOn));
    frameLayout = (FrameLayout)findViewById(R.id.top_video_holder);
    headerView = findViewById(R.id.title_bar);
    contentContainer = findViewById(R.id.title_bar_divider);
    titleView = (TextView)headerView.findViewById(R.id.back);
    titleView.setOnClickListener(new BackClickListener(this));
    moreButton = ((TextView)headerView.findViewById(R.id.top_more_title));
    moreButton.setVisibility(8);
    headerView2 = findViewById(R.id.info_title_bar);
    infoView = ((TextView)headerView2.findViewById(R.id.info_title));
    titleBarBackText = ((TextView)headerView2.findViewById(R.id.info_back));
    titleBarBackText.setOnClickListener(new InfoBackClickListener(this));
    topHintImage = ((ImageView)findViewById(R.id.close_all_webpage));
    topHintImage.setOnClickListener(new CloseAllWebpageListener(this));
    progressBar = ((ProgressBar)findViewById(R.id.ss_htmlprogessbar));
    progressBar2 = ((ProgressBar)findViewById(R.id.center_progress_bar));
    swipeLayout = ((SwipeOverlayFrameLayout)findViewById(R.id.swipe_overlay));
    swipeLayout.setVisibility(0);
    swipeLayout.setOnSwipeListener(new SwipeListener(this));
    emptyView = findViewById(R.id.tool_bar);
    emptyView.setVisibility(8);

    titleView2 = (TextView)emptyView.findViewById(R.id.action_comment_count);
    animImage = ((AnimationImageView)emptyView.findViewById(R.id.action_favor));
    animImage.setOnClickListener(actionClickListener);
    animImage.setIcons(R.drawable.new_love_tabbar_selected, R.drawable.new_love_tabbar, nightModeOn);
    actionText = ((TextView)emptyView.findViewById(R.id.write_comment_layout));
    actionText.setOnClickListener(actionClickListener);
    actionText.setText(appData.getWriteCommentHint());
    bottomBar = emptyView.findViewById(R.id.view_comment_layout);
    commentIcon = (ImageView)emptyView.findViewById(R.id.action_view_comment);
    bottomBar.setOnClickListener(actionClickListener);
    actionIcon = (ImageView)emptyView.findViewById(R.id.action_repost);

    bottomHelper2 = appData.getFeedCounter(this);
    Resources res = getResources();
    int imageSize = res.getDimensionPixelSize(R.dimen.detail_ad_banner_img_size);
    int radius = res.getDimensionPixelSize(R.dimen.detail_ad_banner_img_corner);
    fileCache = new ImageCache();
    appConfig = new ImageLoader(this);
    adHelper = new AvatarLoader(R.drawable.detail_ad_banner_img_bg, fileCache, appConfig, imageSize, false, radius, false);
    // imageSize is reused here for the avatar size, then overwritten again for thumbnails.
    imageSize = res.getDimensionPixelOffset(R.dimen.detail_pgc_avatar_size);
    accountHelper = new AvatarLoader(R.drawable.feed_user, fileCache, appConfig, imageSize, false, imageSize, true);
    bottomShareHelper = new CoverImageLoader(this, fileCache, 4, 8, 2, appConfig, adWidth, 2000, R.drawable.clip_progress_listpage);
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
    infoTopMargin = imageSize;
    // Height keeps the item aspect ratio. Multiplying before dividing limits integer truncation.
    // Example: 350 * 200 / 300 = 233.
    infoBottomMargin = (infoTopMargin * itemImageHeight / itemImageWidth);
    infoLeftMargin = (screenWidth - detailTotalPadding);
    infoRightMargin = infoLeftMargin;
    secondShareHelper = new CoverImageLoader(this, fileCache, 16, 20, 2, appConfig, infoTopMargin, infoBottomMargin);
    firstShareHelper = new CoverImageLoader(this, fileCache, 4, 8, 2, appConfig, infoLeftMargin, infoRightMargin, R.drawable.clip_progress_listpage);
    extraView = DiggAnimationListener.create(container);
    initAddressEdit();
  }

  void setCurrentTab(int progress)
  {
    // The top progress bar is not used while refresh is enabled.
    if (isRefreshEnabled()) {
      return;
    }
    progressBar.setProgress(progress);
    // Pending message 14 is dropped so it can't act on the bar shown here.
    uiHandler.removeMessages(14);
    try
    {
      if (progressBar.getVisibility() != View.VISIBLE)
      {
        // The bar is faded in and shown only if the animation loads. Any failure is swallowed, but
        // progressShown is set regardless.
        Animation fade = AnimationUtils.loadAnimation(appContext, 17432576);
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
    if (hasRenderer(presenterState)) {
      presenterState.contentView.setProgress(state, count);
    }
  }

  void showArticle(Article article)
  {
    if (article != null)
    {
      updateToolbarState();
      infoView.setText(article.title);
      // The source tag is only attached in debug mode.
      if ((isDebugMode()) && (addressEdit != null) && (presenter != null)) {
        addressEdit.setTag(getArticleSource(article));
      }
    }
  }

  void onPresenterReady(DetailPresenter2 presenter)
  {
    if (presenter != null)
    {
      Article article = this.article;
      if ((isAllowedState()) && (article != null))
      {
        // A different article reports the stay time of the previous one first, then restarts the
        // timer under the new key.
        if ((pendingArticleRef == null) || (pendingArticleRef.groupId != article.groupId))
        {
          reportStayTime();
          lastRefreshTime = 0L;
          pendingArticleRef = new ItemKey(article.groupId, article.itemId, article.aggrType);
        }
        adId = articleGroupId;
        // The timer starts only if it isn't already running, so repeated calls for the same
        // article keep the first start time.
        if (lastRefreshTime <= 0L) {
          lastRefreshTime = System.currentTimeMillis();
        }
      }
    }
  }
}
