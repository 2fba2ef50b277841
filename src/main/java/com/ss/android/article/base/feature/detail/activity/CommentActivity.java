/*
 * Shows the comments for one article item in a list with two sort tabs, backed by a CommentCache
 * that holds one CommentList and one loading flag per tab. initialize resolves the item from the
 * intent or the account manager and reuses a cached CommentCache from app data when there is one.
 * It then builds the adapter, footer and input dialog, draws the cache and requests the first page
 * if needed. Each page is fetched by a CommentLoadTask that reports through the MessageHandler.
 * handleMessage routes the reply to onCommentLoaded, which drops stale replies, appends results
 * and advances the offset. onBackPressed stores the cache back in app data so a later visit can
 * skip the first load.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.article.base.feature.detail.presenter.CommentCache;
import com.ss.android.article.base.feature.detail.presenter.CommentList;
import com.ss.android.article.base.feature.detail.presenter.CommentLoadTask;
import com.ss.android.article.base.feature.detail.presenter.CommentRequest;
import com.ss.android.article.base.ui.DiggAnimationListener;
import com.ss.android.common.callback.AppEventLogger;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.menu.ActionItem;
import com.ss.android.common.menu.ActionMenu;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.LifecycleHelper;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.theme.NightModeManager;
import com.ss.android.sdk.ActivityResultHelper;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.article.base.feature.detail.activity.CommentInputDialog;
import com.ss.android.sdk.ItemKey;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.activity.BaseThemedActivity;
import com.ss.android.sdk.activity.LoginActivity;
import com.ss.android.sdk.activity.SplashAdActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.CommentItemHolder;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.sdk.model.Comment;
import com.ss.android.theme.ThemeConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class CommentActivity extends BaseThemedActivity implements CommentAdapter.CommentAdapterListener, LifecycleHelper.LifecycleListener, MessageHandler.MessageListener, ActionHost, CommentItemHolder.CommentListener, CommentInputDialog.InputDialogListener
{
  /**
   * Set when ActivityResultHelper consumes a result; the next onResume then calls
   * AccountManager.onResumeAfterResult instead of the splash check and clears the flag.
   */
  private boolean hasActivityResult = false;
  /**
   * Switched to DUAL_SECTION when the intent carries use_dual_mode; it is only passed on to the
   * factory's createAdapter.
   */
  protected CommentMode mode = CommentMode.TRIPLE_SECTION;
  protected View commentModeDivider;
  protected boolean hasCache = false;
  protected ListView commentList;
  protected CommentAdapter adapter;
  protected View sofaView;
  protected FooterHolder footer;
  protected TextView commentTitleText;
  protected View emptyView;
  protected TextView commentModeTime;
  protected TextView commentModeHot;
  protected TextView moreButton;
  protected CommentInputDialog inputDialog;
  protected ViewGroup commentModeLayout;
  protected int selectedIndex = -1;
  /**
   * Placeholder keyed by group 0; initialize replaces it with a cached cache or a new one keyed by
   * the item's group id. currentTab indexes both lists and loading, and the code uses tabs 0 and
   * 1.
   */
  protected CommentCache commentCache = new CommentCache(0L);
  protected ArticleItem item;
  protected LifecycleHelper lifecycleHelper;
  protected boolean useSwipe = false;
  protected boolean useAnim = false;
  protected int dualIndex = 0;
  protected int tripleIndex = 0;
  protected int extraIndex = 0;
  protected boolean refreshed = false;
  protected TextView writeCommentView;
  protected View commentTitleBottomLine;
  protected AccountManager accountManager;
  protected ArticleAppData app;
  protected CommentFactory factory;
  protected DiggAnimationListener diggAnimationView;
  protected Comment selectedComment = null;
  private NetworkMonitor networkMonitor;
  /**
   * Recomputed by refreshComments from the current list's banned flag, then item.banComment; it
   * disables the write button and hides the repost menu entry.
   */
  protected boolean commentBanned = false;
  /**
   * The first onResume consumes this to show the one-time hint dialog, and to allow the splash
   * check when opened from a notification.
   */
  protected boolean firstResume = true;
  protected boolean loading;
  protected boolean ready;
  /**
   * Held weakly so onDestroy can dismiss the hint dialog if it is still on screen.
   */
  WeakReference<Dialog> hintDialog;
  private String extraJson;
  /**
   * Only gates the "more_comment" event in loadMoreComments; the constructor sets it to true.
   */
  private boolean trackEvents;
  /**
   * Filled by addLikedComment without a duplicate check; isLiked tests membership with contains,
   * i.e. equals.
   */
  protected ArrayList<CommentItem> likedComments = new ArrayList();
  protected boolean fromNotification = false;
  /**
   * Posted 8000 ms after the hint dialog appears and removed in onDestroy.
   */
  final Runnable hideHintTask = new HideHintRunnable(this);

  OnClickListener actionClickListener = new TabClickListener(this);
  protected ActionItem diggAction;
  protected ActionItem buryAction;
  protected ActionItem repostAction;
  protected ActionMenu.ActionMenuListener actionListener;
  /**
   * Passed to every CommentLoadTask so replies arrive in handleMessage; it also runs hideHintTask.
   */
  protected final MessageHandler handler;

  public CommentActivity()
  {
    this.factory = null;
    this.trackEvents = true;
    this.handler = new MessageHandler(this);
  }

  private void selectCommentTab(int tab)
  {
    this.commentCache.currentTab = tab;
    refreshComments();
    if (!this.commentCache.lists[tab].isLoaded())
      loadMoreComments();
  }

  // Loads the first page of another tab in the background.
  private void requestComments(int tab, long extraId)
  {
    // Skips a tab that already has data, or when preloading is off in app settings or there is no
    // network. Setting loading makes a later loadMoreComments on that tab show the loading footer
    // instead of issuing a second request. nextRequestId lets onCommentLoaded drop replies from
    // older requests.
    if ((!this.commentCache.lists[tab].isLoaded()) && (this.app.shouldPreloadComments()) && (NetworkUtils.isNetworkAvailable(this)))
    {
      CommentRequest request = new CommentRequest(this.commentCache.lists[tab].nextRequestId(), this.item, tab, 0, 20, extraId);
      new CommentLoadTask(this, this.handler, request).start();
      this.commentCache.loading[tab] = true;
    }
  }

  @Override
  protected void initialize()
  {
    // Swipe and animation flags are read from the intent before super.initialize runs.
    boolean allowNetworkImage = true;
    Intent intent = getIntent();
    if (intent != null)
    {
      allowNetworkImage = intent.getBooleanExtra("allow_network_image", true);
      this.useSwipe = intent.getBooleanExtra("use_swipe", false);
      this.useAnim = intent.getBooleanExtra("use_anim", false);
    }
    super.initialize();
    this.networkMonitor = new NetworkMonitor(this);
    this.app = ArticleAppData.getInstance();
    this.factory = createFactory();
    this.accountManager = AccountManager.getInstance();
    this.item = this.accountManager.getCurrentItem();
    long groupId = -1L;
    long itemId = 0L;
    int aggrType = 0;
    ItemType itemType = ItemType.ARTICLE;
    if (intent != null)
    {
      this.fromNotification = intent.getBooleanExtra("from_notification", false);
      groupId = intent.getLongExtra("intent_fake_groupid", -1L);
      itemId = intent.getLongExtra("intent_fake_item_id", 0L);
      aggrType = intent.getIntExtra("intent_fake_aggr_type", 0);
      itemType = ItemType.fromValue(intent.getIntExtra("intent_fake_itemtype", 4));
      this.extraJson = intent.getStringExtra("gd_ext_json");
      if (intent.getBooleanExtra("use_dual_mode", false))
        this.mode = CommentMode.DUAL_SECTION;
    }
    // Fetches the item from app data when the intent names a positive group that differs from the
    // current item in group id or type. For example, a current item in group 5 with an intent
    // group of 7 loads ItemKey(7, itemId, aggrType).
    if ((groupId > 0L) && ((this.item == null) || (this.item.groupId != groupId) || (this.item.itemType != itemType)) && (itemType != null))
      this.item = this.appData.getItem(new ItemKey(groupId, itemId, aggrType), itemType);
    // Without an item the activity finishes and the rest of setup is skipped, so lifecycleHelper
    // and the adapter stay null; onPause and onResume check lifecycleHelper for that reason.
    if (this.item == null)
    {
      finish();
      return;
    }
    JSONObject extra = null;
    // A malformed extra JSON is dropped and both enter events are logged without it.
    if (!StringUtils.isEmpty(this.extraJson))
    {
      try
      {
        extra = new JSONObject(this.extraJson);
      }
      catch (Exception e)
      {
        extra = null;
      }
    }
    EventLogger.onEventWithExtra(this, "enter_comment", null, this.item.groupId, 0L, extra);
    EventLogger.onEventWithExtra(this, getSourceTag(), "enter", 0L, 0L, extra);
    this.commentModeHot.setOnClickListener(this.actionClickListener);
    this.commentModeTime.setOnClickListener(this.actionClickListener);
    this.commentModeHot.setSelected(true);
    this.lifecycleHelper = new LifecycleHelper(this, this);
    this.firstResume = true;
    this.loading = false;
    this.ready = true;
    // The factory may supply its own input dialog; a null result falls back to the default
    // CommentInputDialog.
    if (this.factory != null)
    {
      this.factory.attachActivity(this);
      this.inputDialog = this.factory.createInputDialog(this);
    }
    if (this.inputDialog == null)
      this.inputDialog = new CommentInputDialog(this);
    this.inputDialog.setListener(this);
    LayoutInflater inflater = LayoutInflater.from(this);
    this.writeCommentView = ((TextView)findViewById(R.id.ss_write_comment));
    this.writeCommentView.setOnClickListener(new WriteCommentClickListener(this));
    setSofaClickListener(this.sofaView);
    this.diggAction = new ActionItem(1, getString(R.string.ss_action_digg), null);
    this.buryAction = new ActionItem(2, getString(R.string.ss_action_bury), null);
    this.repostAction = new ActionItem(3, getString(R.string.ss_action_repost), null);
    this.actionListener = new CommentMenuListener(this);
    // Overrides the use_swipe intent value, so isUseSwipe and the login intents always get true
    // after this point.
    this.useSwipe = true;
    this.hasCache = false;
    // A cached cache is reopened on tab 0, and its banned state comes from tab 0's list.
    CommentCache cachedComments = this.app.getCachedComments(Long.valueOf(this.item.groupId));
    if (cachedComments != null)
    {
      if (Logger.debug())
        Logger.d("CommentActivity", "get cached comments: " + this.item.groupId);
      cachedComments.currentTab = 0;
      this.commentBanned = cachedComments.lists[0].banned;
      this.hasCache = true;
      this.commentCache = cachedComments;
    }
    else
    {
      this.commentCache = new CommentCache(this.item.groupId);
    }
    // An item-level ban wins even when the cached list was not banned.
    if (this.item.banComment)
      this.commentBanned = true;
    updateWriteButton();
    if ((this.rootView instanceof ViewGroup))
      this.diggAnimationView = DiggAnimationListener.create((ViewGroup)this.rootView);
    // As with the dialog, a null adapter from the factory falls back to the default
    // CommentAdapter.
    if (this.factory != null)
      this.adapter = this.factory.createAdapter(this, this.mode, this);
    if (this.adapter == null)
      this.adapter = new CommentAdapter(this, null, true, this.diggAnimationView, this.networkMonitor);
    this.adapter.setItem(this.item);
    this.adapter.fromCommentPage = true;
    if (this.item.groupId > 0L)
      this.adapter.setGroupId(String.valueOf(this.item.groupId));
    this.commentList = ((ListView)findViewById(R.id.ss_list));
    // The footer is inflated against the list for layout parameters but attached only through
    // addFooterView, as a non-selectable row.
    View footerView = inflater.inflate(R.layout.ss_new_comment_footer, this.commentList, false);
    this.footer = new FooterHolder(footerView.findViewById(R.id.ss_footer_content));
    this.moreButton = ((TextView)footerView.findViewById(R.id.ss_more));
    this.commentList.addFooterView(footerView, null, false);
    // Called before setAdapter so a subclass can add header views first.
    setupHeader();
    // Shows cached items, if any, before any network reply arrives.
    this.adapter.setComments(this.commentCache.lists[this.commentCache.currentTab].items);
    this.adapter.setAllowNetworkImage(allowNetworkImage);
    this.adapter.setDetailMode(true);
    onAdapterCreated(this.adapter);
    this.adapter.bindListView(this.commentList);
    this.commentList.setAdapter(this.adapter);
    this.commentList.setRecyclerListener(this.adapter);
    this.commentList.setOnScrollListener(new CommentScrollListener(this));
    this.commentList.setOnItemClickListener(new CommentItemClickListener(this));
    this.footer.hide();
    // The empty view stays hidden until refreshComments decides otherwise.
    if (this.emptyView != null)
      this.emptyView.setVisibility(View.GONE);
    // Draws what is cached first; loadMoreComments then fetches the first page, and it may preload
    // the other tab, only when the current tab has never loaded.
    refreshComments();
    if (!this.commentCache.lists[this.commentCache.currentTab].isLoaded())
      loadMoreComments();
    updateWriteButton();
  }

  @Override
  public void showTip(int iconRes, int messageRes)
  {
    showToast(iconRes, getString(messageRes));
  }

  @Override
  public void handleMessage(Message message)
  {
    if (!isAlive())
      return;
    boolean success;
    switch (message.what)
    {
    case 1003:
      success = true;
      break;
    case 1004:
      success = false;
      break;
    default:
      return;
    }
    if (message.obj instanceof CommentRequest)
      onCommentLoaded(success, (CommentRequest)message.obj);
  }

  void showCommentMenu(View anchor, int position) {
    // Out-of-range positions and items that are not a Comment get no menu. The chosen comment is
    // kept in selectedComment for the digg, bury and repost handlers.
    if ((this.adapter == null) || (position < 0) || (position >= this.adapter.getCount()))
      return;
    this.appData.setCommentMenuUsed(this, true);
    CommentItem commentItem = this.adapter.getComment(position);
    Comment comment = null;
    if ((commentItem instanceof Comment))
      comment = (Comment)commentItem;
    if (comment == null)
    	return;
    logEvent("click_comment");
    this.selectedComment = comment;
    String digg;
    String bury;
    // The "exist" string variants mark an action the user already took. Each title is formatted
    // with its count, so a digg string with a count of 12 shows 12.
    if (comment.userDigg)
    {
      digg = getString(R.string.ss_action_digg_exist);
      bury = getString(R.string.ss_action_bury);
    }
    else if (comment.userBury)
    {
      digg = getString(R.string.ss_action_digg);
      bury = getString(R.string.ss_action_bury_exist);
    }
    else
    {
      digg = getString(R.string.ss_action_digg);
      bury = getString(R.string.ss_action_bury);
    }
    this.diggAction.setTitle(String.format(digg, new Object[] { Integer.valueOf(comment.diggCount) }));
    this.buryAction.setTitle(String.format(bury, new Object[] { Integer.valueOf(comment.buryCount) }));
    ActionMenu actionMenu = new ActionMenu(this);
    actionMenu.addItem(this.diggAction);
    actionMenu.addItem(this.buryAction);
    // Repost is offered only while commenting is not banned.
    if (!this.commentBanned)
      actionMenu.addItem(this.repostAction);
    actionMenu.setListener(this.actionListener);
    actionMenu.showAt(anchor);
  }

  @Override
  public void addLikedComment(CommentItem commentItem, boolean liked)
  {
    // The liked flag is ignored; every call appends the item.
    this.likedComments.add(commentItem);
  }

  @Override
  public void onCommentClick(Comment comment, View view, int position)
  {
  }

  @Override
  public void onCommentPublished(Comment comment)
  {
    if ((isDetached()) || (this.item == null) || (comment == null) || (StringUtils.isEmpty(comment.text)))
      return;
    boolean sameItem = false;
    if ((this.item.groupId == comment.groupId) && (this.item.itemId == comment.itemId))
      sameItem = true;
    if (!sameItem)
      sameItem = this.item.getItemKey().equals(comment.itemKey);
    if (!sameItem)
      return;
    CommentList currentList = this.commentCache.lists[this.commentCache.currentTab];
    currentList.items.add(0, CommentItem.fromComment(comment));
    // A negative totalCount means unknown and is left as is; a known 10 becomes 11. The item's
    // commentCount is always incremented.
    if (currentList.totalCount >= 0)
      currentList.totalCount = (1 + currentList.totalCount);
    // The comment is also added to the other tab.
    CommentList otherList = this.commentCache.lists[(this.commentCache.currentTab != 0) ? 0 : 1];
    otherList.items.add(0, CommentItem.fromComment(comment));
    if (otherList.totalCount >= 0)
      otherList.totalCount = (1 + otherList.totalCount);
    this.item.commentCount = (1 + this.item.commentCount);
    refreshComments();
    // Scrolls to the first row after the header views, and only when the current list has already
    // loaded.
    if (currentList.isLoaded())
      this.commentList.setSelection(this.commentList.getHeaderViewsCount());
  }

  protected void logEvent(String event)
  {
    EventLogger.onEvent(this, getSourceTag(), event);
  }

  protected void setTrackEvents(boolean trackEvents)
  {
    this.trackEvents = trackEvents;
  }

  public void onCommentLoaded(boolean success, CommentRequest request)
  {
    if ((isDetached()) || (request == null) || (request.item == null) || (request.requestId != this.commentCache.lists[request.tab].currentRequestId()))
      return;
    int displayed;
    if (request.tab == this.commentCache.currentTab)
      displayed = 1;
    else
      displayed = 0;
    long groupId = request.item.groupId;
    long itemId = request.item.itemId;
    this.commentCache.loading[request.tab] = false;
    if (!success)
    {
      if (displayed != 0)
      {
        // No network gets the network-error footer; any other failure shows the generic error
        // footer.
        if (request.errorCode == ErrorHelper.ERROR_NO_NETWORK)
        {
          this.footer.showNetworkError();
          return;
        }
        this.footer.showError();
      }
      return;
    }
    if (displayed != 0)
    {
      String[] tabNames = request.tabNames;
      // Tab labels sent by the server replace the defaults only when there are exactly two.
      if ((tabNames != null) && (tabNames.length == 2))
      {
        this.commentModeHot.setText(tabNames[0]);
        this.commentModeTime.setText(tabNames[1]);
      }
    }
    CommentList commentList = this.commentCache.lists[request.tab];
    // Records the time of the first successful load only; later pages keep it.
    if (commentList.firstLoadTime <= 0L)
      commentList.firstLoadTime = System.currentTimeMillis();
    commentList.appendComments(request.result);
    this.adapter.setExtraInfo(commentList.extraInfo);
    DetailActivity.markItemPositions(commentList.items);
    // Advances by what the server reported, not by list size: after a first page with dataCount
    // 20 the offset is 20, so the next request asks for items 20 onward.
    commentList.offset += request.dataCount;
    // An empty list after appending stops further paging.
    if (commentList.items.isEmpty())
      commentList.hasMore = false;
    // A known server total is raised to at least the number of items held; a total of 18 with 20
    // items becomes 20. It is then copied to the item, and the ban is carried over only when the
    // count changed.
    if ((commentList.totalCount >= 0) && (request.item != null))
    {
      if (commentList.totalCount < commentList.items.size())
        commentList.totalCount = commentList.items.size();
      if (request.item.commentCount != commentList.totalCount)
      {
        request.item.commentCount = commentList.totalCount;
        if (commentList.banned)
          request.item.banComment = true;
      }
    }
    // A background tab's results are cached without redrawing the screen.
    if (displayed != 0)
      refreshComments();
  }

  @Override
  public boolean isLiked(CommentItem commentItem)
  {
    return this.likedComments.contains(commentItem);
  }

  @Override
  protected int getThemeMode()
  {
    if (this.appData.isDefaultTheme())
      return 0;
    return 1;
  }

  protected void handleDiggMenu(boolean digg)
  {
    if (this.selectedComment == null)
      return;
    if (digg)
      logEvent("digg_menu");
    else
      logEvent("bury_menu");
    this.selectedComment = null;
    if (!digg)
      this.adapter.notifyDataSetChanged();
  }

  @Override
  protected void onNightModeChanged()
  {
    super.onNightModeChanged();
    if (this.pendingTheme != 0)
      return;
    if (this.factory != null)
      this.factory.bindHeader(this.nightMode, this.moreButton);
    int textColor;
    if (this.nightMode)
      textColor = R.color.list_footer_text_night;
    else
      textColor = R.color.list_footer_text;
    if (this.moreButton != null)
      this.moreButton.setTextColor(getResources().getColor(textColor));
    this.adapter.notifyDataSetChanged();
  }

  @Override
  protected int getLayoutResId()
  {
    return R.layout.ss_comment_activity;
  }

  @Override
  protected int getWindowBgColor()
  {
    return R.color.ss_comment_window_bg;
  }

  @Override
  protected int getWindowBgNightColor()
  {
    return R.color.ss_comment_window_bg_night;
  }

  /**
   * Used as the event category by logEvent and the enter event; subclasses can return a different
   * tag.
   */
  protected String getSourceTag()
  {
    return "comment";
  }

  @Override
  protected boolean isUseSwipe()
  {
    return this.useSwipe;
  }

  /**
   * Called in initialize once app is set; a null factory means all defaults are used.
   */
  protected CommentFactory createFactory()
  {
    return this.app.createCommentFactory(this);
  }

  /**
   * Returns the current tab when it is idle and has more pages, otherwise -1; it also returns -1
   * when there is no cache.
   */
  int findPendingTab()
  {
    if (this.commentCache != null)
    {
      int tab = this.commentCache.currentTab;
      if ((!this.commentCache.loading[tab]) && (this.commentCache.lists[tab].hasMore))
        return tab;
    }
    return -1;
  }

  @Override
  public boolean supportsSlideBack()
  {
    return true;
  }

  @Override
  public void toggleNightMode()
  {
    if (!canToggle())
      return;
    boolean isNight = ThemeConfig.isNightMode();
    this.appData.setNightMode(!isNight);
    NightModeManager.applyNightMode(this, !isNight);
    AppEventLogger.logEvent(BaseAppData.settingKey1);
    recreateUi();
  }

  protected void updateWriteButton()
  {
    this.writeCommentView.setEnabled(!this.commentBanned);
    if (this.commentBanned)
    {
      this.writeCommentView.setText(R.string.ss_ban_comment_hint);
      return;
    }
    this.writeCommentView.setText(R.string.ss_write_comment_hint);
  }

  protected void onWriteCommentClick()
  {
    this.selectedComment = null;
    if ((this.item == null) || (this.commentBanned))
      return;
    EventLogger.onEvent(this, "xiangping", "write_comment");
    if (this.accountManager.isLogin())
    {
      this.inputDialog.showInput(this.item, null, 0L);
      return;
    }
    Intent intent = new Intent(this, LoginActivity.class);
    intent.putExtra("use_swipe", this.useSwipe);
    intent.putExtra("use_anim", this.useAnim);
    startActivityForResult(intent, 12);
  }

  void loadMoreComments()
  {
    int otherTab = 0;
    if (this.commentCache.loading[this.commentCache.currentTab])
    {
      this.footer.showLoading();
      return;
    }
    if (this.trackEvents)
      EventLogger.onEvent(this, "xiangping", "more_comment");
    int tab = this.commentCache.currentTab;
    CommentList commentList = this.commentCache.lists[tab];
    if (!commentList.isLoaded())
    {
      if (NetworkUtils.isNetworkAvailable(this))
      {
        CommentRequest firstRequest = new CommentRequest(this.commentCache.lists[tab].nextRequestId(), this.item, tab, 0, 20, this.item.getRequestExtraId());
        new CommentLoadTask(this, this.handler, firstRequest).start();
        this.commentCache.loading[tab] = true;
        this.footer.showLoading();
        // otherTab starts at 0, so tab 0 preloads tab 1 and tab 1 preloads tab 0.
        if (tab == 0)
          otherTab = 1;
        requestComments(otherTab, 0L);
        return;
      }
      this.footer.showNetworkError();
      return;
    }
    if (commentList.isEmpty())
    {
      this.footer.hide();
      return;
    }
    if (!NetworkUtils.isNetworkAvailable(this))
    {
      this.footer.showNetworkError();
      return;
    }
    // The flag is set before the task starts, so a second scroll or tap while the request runs
    // only shows loading.
    this.commentCache.loading[tab] = true;
    this.footer.showLoading();
    int offset = commentList.offset;
    CommentRequest nextRequest = new CommentRequest(commentList.nextRequestId(), this.item, tab, offset, 20, 0L);
    new CommentLoadTask(this, this.handler, nextRequest).start();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request code 12 is the return from login. Nothing happens if the user is still logged out or
    // the dialog is already open. A selected comment yields repost text and its id; otherwise a
    // new comment is opened with id 0.
    if (requestCode == 12)
    {
      if ((this.item == null) || (!this.accountManager.isLogin()) || (this.inputDialog.isShowing()))
        return;
      String text = null;
      long commentId = 0L;
      if (this.selectedComment != null)
      {
        text = this.selectedComment.buildRepostText(this.accountManager);
        commentId = this.selectedComment.id;
      }
      this.inputDialog.showInput(this.item, text, commentId);
      this.selectedComment = null;
      return;
    }
    // Other results go to ActivityResultHelper first; only results it does not handle reach the
    // superclass.
    if (ActivityResultHelper.handleResult(requestCode, resultCode, data))
    {
      this.hasActivityResult = true;
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    // The cache is stored under the item's group id only when the current tab has loaded data.
    if ((this.commentCache != null) && (this.item != null) && ((this.commentCache.lists[this.commentCache.currentTab].isLoaded()) || (this.commentCache.lists[this.commentCache.currentTab].isLoaded())))
      this.app.cacheComments(Long.valueOf(this.item.groupId), this.commentCache);
    if (!isFinishing())
    {
      Intent launchIntent = null;
      // When this is the only activity in its task, the app's launch intent is started after
      // finishing so the user lands in the app instead of leaving it.
      if (isTaskRoot())
        launchIntent = IntentUtils.getLaunchIntent(this, getPackageName());
      finish();
      if (launchIntent != null)
        startActivity(launchIntent);
    }
  }

  @Override
  protected void onDestroy()
  {
    if (this.networkMonitor != null)
      this.networkMonitor.release();
    this.handler.removeCallbacks(this.hideHintTask);
    Dialog dialog = (this.hintDialog != null) ? this.hintDialog.get() : null;
    if ((dialog != null) && (dialog.isShowing()))
      dialog.dismiss();
    super.onDestroy();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    if (this.lifecycleHelper != null)
      this.lifecycleHelper.pause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (this.networkMonitor != null)
      this.networkMonitor.resume();
    boolean showSplash = false;
    // The splash check may show a splash only on the first resume of an activity opened from a
    // notification.
    if ((this.fromNotification) && (this.firstResume))
      showSplash = true;
    if (this.firstResume)
    {
      this.firstResume = false;
      BaseAppData baseAppData = BaseAppData.getInstance();
      // The hint is shown once, guarded by a flag in BaseAppData, and dismissed automatically
      // after 8000 ms.
      if (!baseAppData.isCommentHintShowed())
      {
        baseAppData.setCommentHintShowed(true);
        Dialog dialog = new Dialog(this, R.style.slide_hint_dialog);
        dialog.setContentView(R.layout.comment_hint);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        this.hintDialog = new WeakReference(dialog);
        this.handler.postDelayed(this.hideHintTask, 8000L);
      }
    }
    if (this.lifecycleHelper != null)
      this.lifecycleHelper.resume();
    // A result consumed by ActivityResultHelper replaces the splash check on this resume; the flag
    // is then reset for the next resume.
    if(this.hasActivityResult) {
    	AccountManager.onResumeAfterResult(this, this.useAnim, this.useSwipe);
    }
    else {
    	SplashAdActivity.checkShowSplash(this, showSplash);
    }
    this.hasActivityResult = false;
  }

  void refreshComments()
  {
    int visibility = View.VISIBLE;
    this.commentBanned = this.commentCache.lists[this.commentCache.currentTab].banned;
    if ((!this.commentBanned) && (this.item != null))
      this.commentBanned = this.item.banComment;
    updateWriteButton();
    CommentList commentList = this.commentCache.lists[this.commentCache.currentTab];
    // An empty list hides the footer and the mode tabs; the empty view is shown unless commenting is
    // banned.
    if (commentList.isEmpty())
    {
      this.footer.hide();
      if (this.emptyView != null)
      {
        if (this.commentBanned)
          visibility = View.GONE;
        this.emptyView.setVisibility(visibility);
      }
      this.commentModeLayout.setVisibility(View.GONE);
    }
    else
    {
      this.commentModeLayout.setVisibility(View.VISIBLE);
      this.footer.setMoreText(R.string.ss_load_more_comment);
      if (commentList.hasMore)
        this.footer.showMore();
      else
        this.footer.hide();
      if (this.emptyView != null)
        this.emptyView.setVisibility(View.GONE);
    }
    // Checked after the footer was chosen, so a running load always ends with the loading footer.
    if (this.commentCache.loading[this.commentCache.currentTab])
      this.footer.showLoading();
    this.adapter.setComments(commentList.items);
    this.adapter.notifyDataSetChanged();
  }

  protected void onRepostClick()
  {
    if ((this.selectedComment == null) || (this.item == null))
      return;
    logEvent("repost_menu");
    Comment comment = this.selectedComment;
    if (this.accountManager.isLogin())
    {
      String text = comment.buildRepostText(this.accountManager);
      this.inputDialog.setRepost(true);
      this.inputDialog.showInput(this.item, text, comment.id);
      this.selectedComment = null;
      return;
    }
    Intent intent = new Intent(this, LoginActivity.class);
    intent.putExtra("use_swipe", this.useSwipe);
    intent.putExtra("use_anim", this.useAnim);
    startActivityForResult(intent, 12);
  }

  @Override
  protected void onBackButton()
  {
    logEvent("back_button");
    onBackPressed();
  }

  public FooterViewHolder getFooter()
  {
    return this.footer;
  }

  public void setSofaClickListener(View sofaView)
  {
    // A null sofa view is skipped.
    if (sofaView == null)
      return;
    sofaView.setOnClickListener(new SofaClickListener(this));
  }

  public void setupHeader()
  {
  }

  /**
   * Connects the footer's load-more action to loadMoreComments.
   */
  private class FooterHolder extends FooterViewHolder
  {

    public FooterHolder(View view) {
      super(view);
    }

    @Override
    protected void onLoadMore()
    {
      CommentActivity.this.loadMoreComments();
    }
  }

  /**
   * Lets the app supply its own input dialog, adapter and header styling; a null dialog or adapter
   * falls back to the defaults.
   */
  public static abstract interface CommentFactory
  {
    public abstract void attachActivity(Activity activity);
    public abstract CommentInputDialog createInputDialog(Activity activity);
    public abstract void bindHeader(boolean nightMode, TextView textView);
    public abstract CommentAdapter createAdapter(Context context, CommentActivity.CommentMode mode, CommentItemHolder.CommentListener listener);
  }

  /**
   * The chosen mode is passed to createAdapter; TRIPLE_SECTION is the default and DUAL_SECTION is
   * set from the intent.
   */
  public static enum CommentMode
  {
    NORMAL,
    DUAL_SECTION,
    TRIPLE_SECTION
  }
}
