/*
 * Shows the comment list of one article and lets the user page through it, sort it, vote on it,
 * repost from it and write new comments. `initialize()` resolves the article, copies any cached
 * comments into `commentCache` and picks a layout from `CommentMode`. It then binds the adapter
 * and may start a first load. Each load builds a `CommentRequest` that `CommentLoader` runs with
 * `handler`; the result returns as a message to `handleMsg()` and then to `handleLoadResult()`.
 * That method drops stale results by comparing request ids and merges fresh ones into the shared
 * lists. `currentList` is the same object as one of the cache's lists, so changing one changes the
 * other.
 */
package com.ss.android.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.menu.ActionItem;
import com.ss.android.common.menu.ActionMenu;
import com.ss.android.common.callback.AppEventLogger;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.LifecycleHelper;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.theme.NightModeManager;
import com.ss.android.sdk.ActivityResultHelper;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.article.base.feature.detail.activity.CommentInputDialog;
import com.ss.android.sdk.ItemKey;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.article.base.feature.detail.presenter.CommentCache;
import com.ss.android.article.base.feature.detail.presenter.CommentList;
import com.ss.android.article.base.feature.detail.presenter.CommentLoader;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.article.base.feature.detail.presenter.CommentRequest;
import com.ss.android.theme.ThemeConfig;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * Screen controller for one article's comments. It is also the adapter's callback target, the
 * input dialog's listener and the action host for toasts. `initialize()` must finish before any
 * other method runs, because most fields (`article`, `adapter`, `listView`, `footerHolder`, the
 * buttons) are set only there. If no article can be resolved, the activity finishes early and
 * those fields stay unset.
 */
public class CommentActivity extends BaseThemedActivity implements LifecycleHelper.LifecycleListener,
        MessageHandler.SafeHandlerListener, ActionHost, CommentAdapter.CommentListener,
        CommentAdapter.AdapterListener, CommentInputDialog.InputDialogListener {

    /**
     * Intent extras read in `initialize()`. `PARAM_USE_ANIM` is also forwarded to the login
     * screen.
     */
    public static final String PARAM_USE_ANIM = "use_anim";
    public static final String PARAM_USE_DUAL_SECTION = "use_dual_mode";
    public static final String PARAM_GROUP_ID = "intent_fake_groupid";
    public static final String PARAM_ITEM_ID = "intent_fake_item_id";
    public static final String PARAM_AGGR_TYPE = "intent_fake_aggr_type";
    public static final String PARAM_ITEM_TYPE = "intent_fake_itemtype";
    /**
     * Optional JSON string from the intent. It is parsed only to attach extra data to the two
     * entry events logged in `initialize()`.
     */
    private static final String ARG_EXTRA_JSON = "gd_ext_json";
    private static final String TAG = "CommentActivity";
    /**
     * Page size for `loadMore()`. `loadMoreComments()` asks for the same count with the literal
     * 20.
     */
    private static final int DEFAULT_POST_COUNT = 20;

    /**
     * Message codes sent to `handler` by the loader. `handleMsg()` ignores any other code.
     */
    private static final int MSG_LOAD_SUCCESS = 1003;
    private static final int MSG_LOAD_FAIL = 1004;

    /**
     * Request code for the login screen. On return, `onActivityResult()` opens the input dialog if
     * the user is now logged in.
     */
    private static final int REQUEST_LOGIN = 12;

    protected CommentDelegate delegate = null;

    protected AccountManager accountManager;

    protected ArticleItem article;

    protected ListView listView;

    protected CommentAdapter adapter;

    protected TextView footerText;

    protected View sofaView;

    protected TextView sortButton;

    protected TextView writeButton;

    protected ProgressBar loadingBar;

    /**
     * Incremented by each `loadMore()` call and by `onCommentPosted()` when it abandons a load. A
     * result whose id no longer matches is ignored in `handleLoadResult()`, so only the newest
     * single-section request counts.
     */
    protected int requestId;

    /**
     * Separate id counters for the top and hot sections in triple-section mode. They let both
     * sections load at once without discarding each other's results.
     */
    protected int topRequestId;

    protected int bottomRequestId;

    protected boolean initialized;

    protected boolean isLoading;

    protected View emptyView;

    protected ActionItem diggAction;

    protected ActionItem buryAction;

    protected ActionItem repostAction;

    protected ActionMenu.ActionMenuListener menuListener;

    protected CommentInputDialog inputDialog;

    /**
     * Once true, this stays true for the activity's life. Loads only ever set it, never clear it.
     * It disables writing and hides the repost action.
     */
    protected boolean commentBanned = false;

    /**
     * Cleared on the first `onResume()`, so the one-time hint dialog and the notification check
     * run only once per instance.
     */
    protected boolean firstResume = true;

    protected boolean fromNotification = false;

    /**
     * Chosen once in `initialize()`, from `PARAM_USE_DUAL_SECTION` or kept as the default. In the
     * shown code `NORMAL` is never set from the intent.
     */
    protected CommentMode mode = CommentMode.TRIPLE_SECTION;

    /**
     * True when comments came from the app cache or a full top load has succeeded. In
     * triple-section mode, `loadMore()` and `loadMoreComments()` both depend on it.
     */
    protected boolean cachedLoaded = false;

    /**
     * Replaced in `initialize()` with a cache keyed by the article's group id. `onBackPressed()`
     * saves it back to app data.
     */
    protected CommentCache commentCache = new CommentCache(0L);

    private String extraJson;

    /**
     * Comment that the long-press menu, repost and vote act on. Each action clears it after use.
     * `repost()` keeps it while the login screen is open, so `onActivityResult()` can build the
     * share text.
     */
    protected CommentItem currentItem = null;

    /**
     * True means the list shows `hotList`, false means `recentList`. Only `NORMAL` mode starts
     * with true or can flip it.
     */
    protected boolean hotSort;

    /**
     * Guards single-section loading. While true, `loadMore()` and `toggleSortOrder()` do nothing.
     * `handleLoadResult()` clears it only for the matching request id.
     */
    protected boolean loadingMore;

    protected int selectedPosition = -1;

    protected FooterHolder footerHolder;

    private boolean useSwipe = false;

    private boolean useAnim = false;

    /**
     * Set when `ActivityResultHelper` handles a result. The next `onResume()` then opens the
     * account screen instead of the splash check, and resets the flag.
     */
    private boolean hasActivityResult = false;

    protected LifecycleHelper lifecycleHelper;

    /**
     * When false, `loadMore()` skips its event log. Subclasses change it through
     * `setTrackMoreEnabled()`.
     */
    private boolean trackMoreEvent = true;

    /**
     * List types sent in `CommentRequest`. `handleLoadResult()` also uses them to tell which
     * section a result belongs to. `REQUEST_LOAD_HOT` means a hot-sorted page in `NORMAL` mode,
     * but the bottom section in triple-section mode.
     */
    public static final int REQUEST_LOAD_TOP = -2;
    public static final int REQUEST_LOAD_BOTTOM = -1;
    public static final int REQUEST_LOAD_HOT = 1;
    public static final int REQUEST_LOAD_SORT = 2;
    public static final int REQUEST_LOAD_TOKEN = 3;

    /**
     * Held weakly. `onDestroy()` dismisses the hint only if the dialog is still reachable and
     * showing.
     */
    WeakReference<Dialog> hintDialogRef;
    /**
     * Posted 8000 ms after the hint is shown. `onDestroy()` removes it so it cannot run after the
     * screen is gone.
     */
    final Runnable dismissHintTask = new DismissHintTask(this);

    /**
     * Receives the loader's result messages on the main thread and passes them to `handleMsg()`.
     */
    protected final MessageHandler handler = new MessageHandler(this);

    /**
     * Turns a loader message into a success flag and forwards its `CommentRequest`. A message
     * arriving after the activity is no longer alive is dropped, and so is one whose payload is
     * not a `CommentRequest`.
     */
    @Override
    public void handleMsg(Message msg) {
        if (!isAlive()) {
            return;
        }

        boolean successful;
        switch (msg.what) {
            case MSG_LOAD_SUCCESS:
                successful = true;
                break;
            case MSG_LOAD_FAIL:
                successful = false;
                break;
            default:
                return;
        }

        if (msg.obj instanceof CommentRequest) {
            handleLoadResult(successful, (CommentRequest) msg.obj);
        }
    }

    @Override
    public void showMessage(final int iconRes, final int messageRes) {
        showToast(iconRes, getString(messageRes));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ss_comment_activity;
    }

    @Override
    protected int getWindowBgColor() {
        return R.color.ss_comment_window_bg;
    }

    @Override
    protected int getWindowBgColorNight() {
        return R.color.ss_comment_window_bg_night;
    }

    /**
     * Theme index 0 when the app data reports the alternate theme, otherwise 1.
     */
    @Override
    protected int getThemeIndex() {
        if (appData.isAlternateTheme())
            return 0;
        else
            return 1;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return useSwipe;
    }

    /**
     * Reads the intent, resolves the article and loads cached comments. It then wires the views
     * and adapter for the chosen mode and decides whether to fetch the first page. If no article
     * can be resolved it finishes and returns before any view is set up.
     */
    @Override
    protected void initialize() {
        // Defaults used when there is no intent. A group id of -1 fails the `groupId > 0` test
        // below, so the current article is kept.
        long groupId = -1;
        long itemId = 0;
        int aggrType = 0;
        ItemType itemType = ItemType.ARTICLE;

        Intent intent = getIntent();
        boolean allowNetworkImage = true;

        if (intent != null) {
            allowNetworkImage = intent.getBooleanExtra("allow_network_image", true);
            useSwipe = intent.getBooleanExtra("use_swipe", false);
            useAnim = intent.getBooleanExtra(PARAM_USE_ANIM, false);
        }

        super.initialize();

        delegate = getCommentDelegate();

        accountManager = AccountManager.getInstance();
        article = accountManager.getCurrentArticle();

        if (intent != null) {
            fromNotification = intent.getBooleanExtra("from_notification", false);
            groupId = intent.getLongExtra(PARAM_GROUP_ID, -1);
            itemId = intent.getLongExtra(PARAM_ITEM_ID, 0);
            aggrType = intent.getIntExtra(PARAM_AGGR_TYPE, 0);
            // Item type value 4 is the fallback passed to `ItemType.fromValue` when the extra is
            // missing.
            itemType = ItemType.fromValue(intent.getIntExtra(PARAM_ITEM_TYPE, 4));
            extraJson = intent.getStringExtra(ARG_EXTRA_JSON);
            if (intent.getBooleanExtra(PARAM_USE_DUAL_SECTION, false)) {
                mode = CommentMode.DUAL_SECTION;
            }
        }
        // A new article is built from the intent's key only when a valid group id is given and it
        // differs from the current article's group or type. For example, the current article has
        // group 5 and the intent asks for group 7: the article for group 7 replaces it.
        if (groupId > 0 && (article == null || article.groupId != groupId || article.itemType != itemType)
                && itemType != null) {
            ItemKey key = new ItemKey(groupId, itemId, aggrType);
            article = appData.createArticle(key, itemType);
        }
        // Without an article there is nothing to show or load, so the screen closes at once.
        if (article == null) {
            finish();
            return;
        }
        // A malformed JSON string leaves `extraObj` null, and the events are logged without it.
        JSONObject extraObj = null;
        if (!StringUtils.isEmpty(extraJson)) {
            try {
                extraObj = new JSONObject(extraJson);
            } catch (Exception e) {
                // malformed extra json is ignored
            }
        }
        EventLogger.onEvent(this, "enter_comment", null, article.groupId, 0L, extraObj);
        EventLogger.onEvent(this, getCategoryName(), "enter", 0L, 0L, extraObj);
        lifecycleHelper = new LifecycleHelper(this, this);

        firstResume = true;
        hotSort = false;
        if (mode == CommentMode.NORMAL) {
            hotSort = true;
        }
        loadingMore = false;
        initialized = true;

        // The delegate may supply its own input dialog. A null result falls back to the default
        // `CommentInputDialog`.
        if (delegate != null) {
            delegate.attach(this);
            inputDialog = delegate.createPresenter(this);
        }
        if (inputDialog == null) {
            inputDialog = new CommentInputDialog(this);
        }
        inputDialog.setInputDialogListener(this);

        LayoutInflater layoutInflater = LayoutInflater.from(this);

        // The sort label and loading bar are views provided by the base class, not looked up here.
        sortButton = sortLabelView;
        updateSortLabel();
        sortButton.setOnClickListener(new SortClickListener(this));
        sortButton.setVisibility(mode == CommentMode.NORMAL ? View.VISIBLE : View.GONE);
        loadingBar = loadingBarView;
        writeButton = (TextView) findViewById(R.id.ss_write_comment);
        writeButton.setOnClickListener(new WriteClickListener(this));
        emptyView = findViewById(R.id.sofa_layout);
        sofaView = emptyView;

        setSofaClickListener(sofaView);

        diggAction = new ActionItem(1, getString(R.string.ss_action_digg), null);
        buryAction = new ActionItem(2, getString(R.string.ss_action_bury), null);
        repostAction = new ActionItem(3, getString(R.string.ss_action_repost), null);
        menuListener = new MenuListenerImpl(this);

        // Forced to true after the intent was read. From here on, the login intents and
        // `openAccount()` receive true whatever the extra said.
        useSwipe = true;
        commentCache = new CommentCache(article.groupId);
        cachedLoaded = false;
        CommentCache cache = appData.getCachedComments(article);
        // Cached lists are copied item by item into this activity's own lists through
        // `replaceCommentList()`. The cache's lists are never used directly.
        if (cache != null) {
            if (Logger.debug())
                Logger.d(TAG, "get cached comments: " + article.groupId);
            commentBanned = cache.banned;
            cachedLoaded = true;
            this.commentCache.total = cache.total;
            replaceCommentList(this.commentCache.topList, cache.topList);
            replaceCommentList(this.commentCache.hotList, cache.hotList);
            replaceCommentList(this.commentCache.recentList, cache.recentList);
        }
        if (article.commentsClosed) {
            commentBanned = true;
        }
        // A negative total means no count is known, so the article's own comment count is used.
        if (this.commentCache.total < 0) {
            this.commentCache.total = article.commentCount;
        }

        // This is an alias, not a copy. Items added to `currentList` later also land in the
        // matching cache list.
        this.currentList = hotSort ? this.commentCache.hotList : this.commentCache.recentList;

        if (delegate != null) {
            adapter = delegate.createAdapter(this, mode, this);
        } else {
            adapter = new CommentAdapter(this, null, mode);
        }
        adapter.setListener(this);
        adapter.setArticle(article);

        listView = (ListView) findViewById(R.id.ss_list);
        // Inflated against the list for layout params but not attached. `addFooterView` with
        // `false` makes the footer non-selectable.
        View footer = layoutInflater.inflate(R.layout.ss_new_comment_footer, listView, false);
        footerHolder = new FooterHolder(footer.findViewById(R.id.ss_footer_content));
        footerText = (TextView) footer.findViewById(R.id.ss_more);
        listView.addFooterView(footer, null, false);

        // Hook for subclasses. It runs after the footer exists but before the adapter receives its
        // items.
        onSetup();

        // Sections fed to the adapter by mode. `NORMAL` gets only the current list, `DUAL_SECTION`
        // adds the hot list, and `TRIPLE_SECTION` adds the top list as well.
        adapter.setItems(currentList.items);
        if (mode != CommentMode.NORMAL) {
            adapter.setHotItems(this.commentCache.hotList.items);
        }
        if (mode == CommentMode.TRIPLE_SECTION) {
            adapter.setTopItems(this.commentCache.topList.items);
        }
        // Pushes the cache's has-more and loading flags to the adapter, with no error on either
        // section.
        updateCounts(0, 0);
        if (this.commentCache.total > 0) {
            adapter.setTotal(this.commentCache.total);
        }
        adapter.setAllowNetworkImage(allowNetworkImage);

        bindListView(adapter);
        adapter.bindListView(listView);
        listView.setAdapter(adapter);
        listView.setRecyclerListener(adapter);
        listView.setOnScrollListener(new ScrollListener(this));
        listView.setOnItemClickListener(new ItemClickListener(this));

        footerHolder.reset();

        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        // Triple-section mode fetches everything when nothing came from the cache. With a cache it
        // only shows the empty view if all three lists are empty. Other modes fetch only when the
        // current list is empty and the known total is not 0: a total of 0 shows the empty view,
        // and a negative or positive total triggers a load.
        if (mode == CommentMode.TRIPLE_SECTION) {
            if (!cachedLoaded) {
                loadMore();
            } else {
                if (this.commentCache.topList.items.isEmpty() && this.commentCache.hotList.items.isEmpty() &&
                        this.commentCache.recentList.items.isEmpty() && emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (this.currentList.items.isEmpty()) {
                if (this.commentCache.total == 0) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadMore();
                }
            }
        }

        updateWriteButton();
    }

    protected CommentList currentList = new CommentList();

    public void onSetup() {
    }

    /**
     * A login return opens the input dialog, prefilled with share text if a repost was pending. It
     * does nothing if the article is missing, the user is still logged out or the dialog is
     * already open. Other results go to `ActivityResultHelper` first and to the base class only
     * when it declines.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_LOGIN) {
            if (article == null || !accountManager.isLoggedIn() || inputDialog.isShowing()) {
                return;
            }
            String content = null;
            long commentId = 0;
            if (currentItem != null) {
                content = currentItem.buildShareText(accountManager);
                commentId = currentItem.commentId;
            }
            inputDialog.show(article, content, commentId);
            currentItem = null;
        } else if (ActivityResultHelper.handleResult(requestCode, resultCode, intent)) {
            hasActivityResult = true;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Saves the cache first, so a reopened screen can restore the lists. When this activity is the
     * task's root, the app's launch intent is started after `finish()`, so back leads there
     * instead of leaving the task.
     */
    @Override
    public void onBackPressed() {
        appData.saveCommentCache(article, commentCache);
        if (!isFinishing()) {
            Intent intent = null;
            if (isTaskRoot()) {
                intent = IntentUtils.getLaunchIntent(this, getPackageName());
            }
            finish();
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onBackClick() {
        logEvent("back_button");
        onBackPressed();
    }

    /**
     * Cancels the pending auto-dismiss and closes the hint dialog before the window goes away.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(dismissHintTask);
        Dialog hintDialog = hintDialogRef != null ? hintDialogRef.get() : null;
        if (hintDialog != null && hintDialog.isShowing()) {
            hintDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleHelper != null) {
            lifecycleHelper.onPause();
        }
    }

    /**
     * `needUpdateApp` is computed before `firstResume` is cleared, so it is true only on the first
     * resume of a screen opened from a notification. The hint dialog is shown once per app-data
     * flag and closes itself after 8000 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean needUpdateApp = fromNotification && firstResume;
        if (firstResume) {
            firstResume = false;
            BaseAppData appData = BaseAppData.getInstance();
            if (!appData.isCommentHintShowed()) {
                appData.setCommentHintShowed(true);
                final Dialog dialog = new Dialog(this,
                        R.style.slide_hint_dialog);
                dialog.setContentView(R.layout.comment_hint);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.show();
                hintDialogRef = new WeakReference<Dialog>(dialog);
                handler.postDelayed(dismissHintTask, 8000);
            }
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.onResume();
        }
        if (hasActivityResult) {
            AccountManager.openAccount(this, useAnim, useSwipe);
        } else {
            SplashAdActivity.showIfNeeded(this, needUpdateApp);
        }
        hasActivityResult = false;
    }

    /**
     * Flips between hot and time order in `NORMAL` mode; in other modes it only hides the sort
     * button. It is ignored while a page is loading, because that page's result would land in the
     * list being switched away from. After switching, an empty list loads unless the total is 0. A
     * short list with more pages loads more when online: with 3 items, `hasMore` true and network
     * available, it calls `loadMore()`; with 6 items it shows the more hint instead.
     */
    void toggleSortOrder() {
        if (mode != CommentMode.NORMAL) {
            sortButton.setVisibility(View.GONE);
            return;
        }
        if (loadingMore) {
            return;
        }

        hotSort = !hotSort;
        currentList = hotSort ? commentCache.hotList : commentCache.recentList;

        if (hotSort) {
            logEvent("hot_order");
        } else {
            logEvent("time_order");
        }
        updateSortLabel();

        adapter.setItems(currentList.items);
        adapter.notifyDataSetChanged();

        footerHolder.reset();

        emptyView.setVisibility(View.GONE);
        if (currentList.items.isEmpty()) {
            if (this.commentCache.total == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                loadMore();
            }
        } else {
            if (currentList.hasMore) {
                if (currentList.items.size() < 5 && NetworkUtils.isNetworkAvailable(this)) {
                    loadMore();
                } else {
                    footerHolder.showMoreHint();
                }
            }
        }
    }

    /**
     * Opens the input dialog directly when logged in. Otherwise it starts login with
     * `REQUEST_LOGIN`, and `onActivityResult()` then opens the dialog. Clearing `currentItem`
     * first keeps a stale repost target out of that later dialog.
     */
    protected void writeComment() {
        currentItem = null;
        if (article == null || commentBanned) {
            return;
        }
        EventLogger.onEvent(this, "xiangping", "write_comment");
        if (accountManager.isLoggedIn()) {
            inputDialog.show(article, null, 0L);
            return;
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("use_swipe", useSwipe);
        intent.putExtra(PARAM_USE_ANIM, useAnim);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Starts one page request for the single-section list, or the first full load in
     * triple-section mode. The offset is `currentList.total`. On the first page (offset 0) the
     * article's item id goes along as `lastItemId`. The list type depends on mode: `NORMAL` uses
     * hot or sort, `DUAL_SECTION` uses bottom, and triple-section uses top with offset 0 until the
     * cache is loaded.
     */
    void loadMore() {
        if (loadingMore) {
            return;
        }

        loadingMore = true;
        loadingBar.setVisibility(View.VISIBLE);
        sortButton.setVisibility(View.GONE);

        if (trackMoreEvent) {
            EventLogger.onEvent(this, "xiangping", "more_comment");
        }

        footerHolder.showLoading();

        int listType = REQUEST_LOAD_SORT;
        long lastItemId = 0;

        int offset = currentList.total;
        // Incremented before the request is built, so any earlier request still in flight no
        // longer matches in `handleLoadResult()`.
        requestId++;
        if (offset == 0) {
            if (article != null) {
                lastItemId = article.getItemId();
            }
        }
        if (mode == CommentMode.NORMAL) {
            if (hotSort) {
                listType = REQUEST_LOAD_HOT;
            }
        } else if (mode == CommentMode.DUAL_SECTION) {
            listType = REQUEST_LOAD_BOTTOM;
        } else {
            if (cachedLoaded) {
                listType = REQUEST_LOAD_SORT;
            } else {
                offset = 0;
                listType = REQUEST_LOAD_TOP;
            }
        }
        CommentRequest request = new CommentRequest(requestId, this.article, listType, offset,
                DEFAULT_POST_COUNT, lastItemId, mode == CommentMode.TRIPLE_SECTION);
        new CommentLoader(this, this.handler, request).load();
    }

    /**
     * Banned comments disable the write button and swap its label to the ban hint.
     */
    protected void updateWriteButton() {
        writeButton.setEnabled(!commentBanned);
        if (commentBanned) {
            writeButton.setText(R.string.ss_ban_comment_hint);
        } else {
            writeButton.setText(R.string.ss_write_comment_hint);
        }
    }

    /**
     * In `NORMAL` mode the button names the order the user can switch to, so in hot order it
     * offers time order. The title names the order being shown.
     */
    protected void updateSortLabel() {
        if (mode != CommentMode.NORMAL) {
            sortButton.setVisibility(View.GONE);
            titleView.setText(R.string.ss_title_comments);
            return;
        }

        if (hotSort) {
            sortButton.setText(R.string.ss_label_sort_by_time);
            titleView.setText(R.string.ss_title_comments_hot);
        } else {
            sortButton.setText(R.string.ss_label_sort_by_hot);
            titleView.setText(R.string.ss_title_comments_recent);
        }
        sortButton.setSelected(!hotSort);
    }

    /**
     * `loadingFlags[0]` belongs to the top section and `loadingFlags[1]` to the hot (bottom)
     * section. Error codes of 0 mean no error is shown.
     */
    void updateCounts(int errorTop, int errorBottom) {
        boolean loadTop = commentCache.loadingFlags[0];
        boolean loadBottom = commentCache.loadingFlags[1];
        adapter.setLoadState(commentCache.topList.hasMore, loadTop, errorTop,
                commentCache.hotList.hasMore, loadBottom, errorBottom);
    }

    protected String getCategoryName() {
        return "comment";
    }

    protected void logEvent(String label) {
        EventLogger.onEvent(this, getCategoryName(), label);
    }

    /**
     * Runs only when the base class reports `themeState` 0. It lets the delegate restyle the
     * footer, then sets the footer text color for day or night and redraws the rows.
     */
    @Override
    protected void applyTheme() {
        super.applyTheme();
        if (themeState != 0) {
            return;
        }
        if (delegate != null) {
            delegate.applyNightMode(nightMode, footerText);
        }
        int footerTextColor = R.color.list_footer_text;
        if (nightMode) {
            footerTextColor = R.color.list_footer_text_night;
        }
        if (footerText != null) {
            footerText.setTextColor(getResources().getColor(footerTextColor));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onThemeChanged() {
        if (!isThemeReady()) {
            return;
        }
        boolean nightModeLocked = ThemeConfig.isNightModeLocked();
        appData.setNightMode(!nightModeLocked);
        NightModeManager.applyNightMode(this, !nightModeLocked);
        AppEventLogger.reportSetting(BaseAppData.settingKey1);
        refreshViews();
    }

    @Override
    public void onCommentClick(CommentItem item, View view, int position) {
    }

    /**
     * Needs a selected comment. When logged out it opens login and keeps `currentItem`, so
     * `onActivityResult()` can prefill the repost. When logged in it shows the dialog with the
     * comment's share text and id.
     */
    public void repost() {
        if (currentItem == null || article == null) {
            return;
        }

        logEvent("repost_menu");
        CommentItem item = currentItem;
        if (!accountManager.isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("use_swipe", useSwipe);
            intent.putExtra(PARAM_USE_ANIM, useAnim);
            startActivityForResult(intent, REQUEST_LOGIN);
            return;
        }
        String content = item.buildShareText(accountManager);
        inputDialog.show(article, content, item.commentId);
        currentItem = null;
    }

    protected void setTrackMoreEnabled(boolean enabled) {
        trackMoreEvent = enabled;
    }

    /**
     * Consumes `currentItem`: it is read and cleared before the adapter is updated, so a second
     * tap with no new selection does nothing. Digg and bury call different `updateVote` overloads,
     * and only the bury path redraws the whole list here.
     */
    public void applyVote(boolean digg) {
        if (currentItem == null) {
            return;
        }

        if (digg) {
            logEvent("digg_menu");
        } else {
            logEvent("bury_menu");
        }
        CommentItem item = currentItem;
        currentItem = null;
        if (digg) {
            adapter.updateVote(item, listView);
        } else {
            adapter.updateVote(item, digg);
            adapter.notifyDataSetChanged();
        }
    }

    protected CommentDelegate getCommentDelegate() {
        return appData.getCommentDelegate(this);
    }

    /**
     * The sofa view is the empty-state layout. A null view is skipped so subclasses can pass an
     * optional view.
     */
    public void setSofaClickListener(View sofaView) {
        if (sofaView == null) {
            return;
        }
        sofaView.setOnClickListener(new SofaClickListener(this));
    }

    /** The menu of a comment asked for by its row (a long press). */
    public void showCommentMenu(CommentItem item, View view, int position) {
        showCommentMenu(view, position);
    }

    /**
     * Builds and shows the digg, bury and repost menu for the comment at `position`. Out-of-range
     * positions and non-comment rows such as headers return without changing `currentItem`. The
     * digg and bury labels switch to their "exist" forms when the user already voted, and are
     * formatted with the comment's counts. Repost appears only while comments are not banned.
     */
    void showCommentMenu(View view, int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }

        appData.setCommentMenuShown(this, true);
        Object o = adapter.getComment(position);
        CommentItem item = o instanceof CommentItem ? (CommentItem) o : null;
        if (item == null) {
            return;
        }

        logEvent("click_comment");
        currentItem = item;

        final String textDigg;
        final String textBury;
        if (item.hasDigg) {
            textDigg = getString(R.string.ss_action_digg_exist);
            textBury = getString(R.string.ss_action_bury);
        } else if (item.hasBury) {
            textDigg = getString(R.string.ss_action_digg);
            textBury = getString(R.string.ss_action_bury_exist);
        } else {
            textDigg = getString(R.string.ss_action_digg);
            textBury = getString(R.string.ss_action_bury);
        }
        diggAction.setTitle(String.format(textDigg, item.diggCount));
        buryAction.setTitle(String.format(textBury, item.buryCount));
        ActionMenu actionMenu = new ActionMenu(this);
        actionMenu.addItem(diggAction);
        actionMenu.addItem(buryAction);
        if (!commentBanned) {
            actionMenu.addItem(repostAction);
        }
        actionMenu.addItem(menuListener);
        actionMenu.show(view);
    }

    /**
     * Makes `to` a copy of `from`'s items, flag and total; a null `from` just empties `to`. Two
     * rules then hold: total is at least the item count, and an empty list has no more pages. For
     * example, `from` with 5 items and total 3 gives `to` a total of 5.
     */
    void replaceCommentList(CommentList to, CommentList from) {
        to.items.clear();
        if (from != null) {
            to.items.addAll(from.items);
            to.hasMore = from.hasMore;
            to.total = from.total;
        }
        if (to.total < to.items.size()) {
            to.total = to.items.size();
        }
        if (to.items.isEmpty()) {
            to.hasMore = false;
        }
    }

    /**
     * Appends only the items `ErrorHelper.mergeLists` returns for `from` against `to`. If it
     * returns none, paging stops. The total grows by `batch` either way, so it tracks the server
     * offset rather than the item count. For example, total 20 plus a batch of 20 gives 40, even
     * if some items were left out.
     */
    void appendCommentList(CommentList to, CommentList from, int batch) {
        List<CommentItem> newItems = ErrorHelper.mergeLists(to.items, from.items);
        if (!newItems.isEmpty()) {
            to.items.addAll(newItems);
            to.hasMore = from.hasMore;
        } else {
            to.hasMore = false;
        }
        to.total = to.total + batch;
    }

    /**
     * Inserts the new comment at the front of the recent list, and of the hot list in `NORMAL`
     * mode. Because `currentList` aliases one of these, the total is raised to the current list's
     * size when it had fallen below it.
     */
    @Override
    public void onCommentPosted(CommentItem comment) {
        if (isDestroyedState()) {
            return;
        }

        if (article == null || comment == null || StringUtils.isEmpty(comment.content)) {
            return;
        }
        emptyView.setVisibility(View.GONE);

        // Insert to comment cache
        commentCache.recentList.items.add(0, comment);
        if (mode == CommentMode.NORMAL) {
            commentCache.hotList.items.add(0, comment);
        }
        if (commentCache.total < currentList.items.size()) {
            commentCache.total = currentList.items.size();
            article.commentCount = commentCache.total;
        }

        // Update and scroll
        if (!hotSort) {
            adapter.notifyDataSetChanged();
        } else {
            // A load in flight is abandoned by bumping `requestId`, so its result is dropped.
            // `loadingMore` is cleared so `toggleSortOrder()` is not blocked. That switch then
            // moves to time order, where the new comment sits first.
            if (loadingMore) {
                this.requestId++;
                loadingMore = false;
                loadingBar.setVisibility(View.GONE);
                sortButton.setVisibility(View.VISIBLE);
            }
            toggleSortOrder();
        }
        if (mode != CommentMode.TRIPLE_SECTION) {
            listView.setSelection(0);
        }
    }

    /**
     * Pages the top or hot section in triple-section mode, once the first full load is done. Empty
     * sections and sections already loading are skipped. With no network, no request is sent and
     * the section only shows the network error code. Otherwise the section's own id is bumped and
     * its loading flag set, and it requests 20 items from offset equal to that section's total.
     */
    @Override
    public void loadMoreComments(boolean top) {
        // Check state
        if (isDestroyedState()) {
            return;
        }
        if (mode != CommentMode.TRIPLE_SECTION || !cachedLoaded) {
            // Not tri-section mode or cache not loaded
            return;
        }

        if (top) {
            // Top
            if (this.commentCache.topList.items.isEmpty()) {
                return;
            }
            if (this.commentCache.loadingFlags[0]) {
                // Top already loading
                return;
            }
        } else {
            // Bottom
            if (this.commentCache.hotList.items.isEmpty()) {
                return;
            }
            if (commentCache.loadingFlags[1]) {
                // Loading
                return;
            }
        }

        int errorTop = 0;
        int errorBottom = 0;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // No network: show the network error code on the requested section
            if (top) {
                errorTop = ErrorHelper.ERROR_NO_NETWORK;
            } else {
                errorBottom = ErrorHelper.ERROR_NO_NETWORK;
            }
        } else {
            int listType;
            int offset;
            int reqId;
            if (top) {
                this.topRequestId++;
                reqId = this.topRequestId;
                listType = REQUEST_LOAD_TOKEN;
                offset = this.commentCache.topList.total;
                this.commentCache.loadingFlags[0] = true;
            } else {
                this.bottomRequestId++;
                reqId = this.bottomRequestId;
                listType = REQUEST_LOAD_HOT;
                offset = this.commentCache.hotList.total;
                this.commentCache.loadingFlags[1] = true;
            }
            // Load
            CommentRequest request = new CommentRequest(reqId, this.article, listType,
                    offset, 20, 0L, mode == CommentMode.TRIPLE_SECTION);
            new CommentLoader(this, this.handler, request).load();
        }

        // Update counts
        updateCounts(errorTop, errorBottom);
        adapter.notifyDataSetChanged();
    }

    /**
     * Applies a finished request. First it checks the id that matches the request's section; an
     * old id means a newer request replaced it, so the result is ignored and the loading state
     * stays. Failures show an error on the adapter section for top or hot pages in triple-section
     * mode, and in the footer otherwise. Success then updates the ban state and user count before
     * merging items.
     */
    public void handleLoadResult(boolean success, CommentRequest request) {
        if (article == null || request == null) {
            return;
        }
        if (mode == CommentMode.TRIPLE_SECTION && request.type == REQUEST_LOAD_TOKEN) {
            if (this.topRequestId != request.requestId) {
                return;
            }
            this.commentCache.loadingFlags[0] = false;
        } else if (mode == CommentMode.TRIPLE_SECTION && request.type == REQUEST_LOAD_HOT) {
            if (this.bottomRequestId != request.requestId) {
                return;
            }
            this.commentCache.loadingFlags[1] = false;
        } else {
            if (this.requestId != request.requestId) {
                return;
            }
            this.loadingMore = false;
        }
        loadingBar.setVisibility(View.GONE);

        if (mode == CommentMode.NORMAL) {
            sortButton.setVisibility(View.VISIBLE);
        }

        if (!success) {
            // Load failed
            if (mode == CommentMode.TRIPLE_SECTION &&
                    (request.type == REQUEST_LOAD_TOKEN || request.type == REQUEST_LOAD_HOT)) {
                // Triple-section mode show error via adapter
                int errorTop = 0;
                int errorBottom = 0;
                if (request.type == REQUEST_LOAD_TOKEN) {
                    errorTop = request.statusCode;
                } else {
                    errorBottom = request.statusCode;
                }
                updateCounts(errorTop, errorBottom);
                adapter.notifyDataSetChanged();
            } else {
                // Single-section mode show error via footer
                footerHolder.reset();
                // The footer state depends on the status code: no network, code 14 and code 15
                // each have their own view, and any other code shows a generic failure.
                switch (request.statusCode) {
                    case ErrorHelper.ERROR_NO_NETWORK:
                        footerHolder.showNetworkError();
                        break;
                    case 14:
                        footerHolder.showNoComments();
                        break;
                    case 15:
                        footerHolder.showBanned();
                        break;
                    default:
                        footerHolder.showFailed();
                        break;
                }
            }
            return;
        }

        // Common operations

        if (request.banned) {
            commentBanned = request.banned;
        }
        if (commentBanned && article != null) {
            article.commentsClosed = true;
        }
        updateWriteButton();
        commentCache.banned = commentBanned;
        adapter.setUserCount(request.userCount);

        // Triple-section load success

        boolean isOneTimeLoad = true;
        if (mode == CommentMode.TRIPLE_SECTION) {
            // A full top load replaces all three lists. A non-negative server total becomes the
            // cache total, raised to at least the recent list's size, and is copied to the
            // article.
            if (request.type == REQUEST_LOAD_TOP) {
                // New list
                replaceCommentList(this.commentCache.topList, request.topItems);
                replaceCommentList(this.commentCache.hotList, request.hotItems);
                replaceCommentList(this.commentCache.recentList, request.recentItems);
                if (request.total >= 0) {
                    this.commentCache.total = request.total;
                    if (commentCache.total < commentCache.recentList.items.size()) {
                        commentCache.total = commentCache.recentList.items.size();
                    }
                    if (article != null) {
                        article.commentCount = commentCache.total;
                    }
                }
                cachedLoaded = true;

                if (currentList.hasMore) {
                    footerHolder.showMoreHint();
                } else {
                    footerHolder.reset();
                    if (this.commentCache.topList.items.isEmpty() && this.commentCache.hotList.items.isEmpty() &&
                            this.commentCache.recentList.items.isEmpty() && emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (request.type == REQUEST_LOAD_TOKEN) {
                appendCommentList(this.commentCache.topList, request.topItems, request.batch);
            } else if (request.type == REQUEST_LOAD_HOT) {
                appendCommentList(this.commentCache.hotList, request.hotItems, request.batch);
            } else {
                isOneTimeLoad = false;
            }
        } else {
            isOneTimeLoad = false; // Not in triple section mode
        }

        // Single-section path, also used for triple-section results of other types. The list's
        // total becomes `offset + batch`, which is the offset of the next `loadMore()`. For
        // example, offset 20 with batch 20 gives 40.
        if (!isOneTimeLoad) {
            // Single-section load success

            // Update current list
            footerHolder.reset();
            if (this.commentCache.lastUpdateTime <= 0) {
                this.commentCache.lastUpdateTime = System.currentTimeMillis();
            }
            this.currentList.total = request.offset + request.batch;

            int previousCount = this.currentList.items.size();
            // A hot page fills the hot list and any other page fills the recent list. In
            // dual-section mode the first page also replaces the hot section when it carries hot
            // items.
            CommentList newList = request.type == REQUEST_LOAD_HOT ? request.hotItems : request.recentItems;
            if (newList != null && !newList.items.isEmpty()) {
                if (mode == CommentMode.DUAL_SECTION && request.offset == 0 &&
                        request.hotItems != null && !request.hotItems.items.isEmpty()) {
                    replaceCommentList(commentCache.hotList, request.hotItems);
                }
                List<CommentItem> newItems = ErrorHelper.mergeLists(this.currentList.items, newList.items);
                this.currentList.items.addAll(newItems);
                int totalCount = this.currentList.items.size();
                this.currentList.hasMore = newList.hasMore;
                // A server total above the item count keeps paging as the page reported. Otherwise
                // paging stops and the item count is the total: with 35 items and a server total
                // of 30, the total is 35 and `hasMore` is false.
                if (request.total > totalCount) {
                    totalCount = request.total;
                } else {
                    this.currentList.hasMore = false;
                }

                // Update counts
                adapter.setTotal(totalCount);
                this.commentCache.total = totalCount;
                article.commentCount = totalCount;
                if (currentList.hasMore) {
                    footerHolder.showMoreHint();
                }
                adapter.notifyDataSetChanged();
            } else {
                // An empty page ends paging and resets the counts to the items already shown. The
                // empty view appears only when all three cache lists are empty.
                article.commentCount = previousCount;
                this.currentList.hasMore = false;
                this.commentCache.total = previousCount;
                if (this.commentCache.topList.items.isEmpty()
                        && this.commentCache.hotList.items.isEmpty()
                        && this.commentCache.recentList.items.isEmpty()
                        && emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            updateCounts(0, 0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Footer whose "load more" action starts the next single-section page.
     */
    private class FooterHolder extends FooterViewHolder {

        public FooterHolder(View layout) {
            super(layout);
        }

        @Override
        protected void onLoadMore() {
            loadMore();
        }
    }

    /**
     * `NORMAL` shows one list with a sort toggle. `DUAL_SECTION` adds the hot list as its own
     * section. `TRIPLE_SECTION` adds a top section too, and pages the top and hot sections
     * separately.
     */
    public enum CommentMode {
        NORMAL, DUAL_SECTION, TRIPLE_SECTION
    }

    /** What the app adds to this screen (BaseAppData.createCommentHook); nothing is asked of it yet. */
    public interface CommentHook {
    }

    /**
     * Optional customization supplied by app data. `initialize()` calls `attach`,
     * `createPresenter` and `createAdapter` in that order, and `applyTheme()` calls
     * `applyNightMode`. Any method may return null where an object is expected, because defaults
     * are used then.
     */
    public interface CommentDelegate {
        CommentAdapter createAdapter(Context context, CommentMode mode,
                                     CommentAdapter.CommentListener listener);

        /**
         * A null result makes `initialize()` fall back to a plain `CommentInputDialog`.
         */
        CommentInputDialog createPresenter(Activity activity);

        /**
         * Called before this class sets the footer text color, so the delegate's color for
         * `footerText` does not last.
         */
        void applyNightMode(boolean nightMode, TextView footerText);

        void attach(Activity activity);
    }
}
