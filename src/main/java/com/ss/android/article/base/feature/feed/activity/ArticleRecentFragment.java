package com.ss.android.article.base.feature.feed.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.a.c;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.FeedItemUtils;
import com.ss.android.article.base.feature.app.PushPermissionDialog;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.FeedAd;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.category.download.CategoryManager;
import com.ss.android.article.base.feature.detail.activity.DetailActivity;
import com.ss.android.article.base.feature.detail.model.DetailImageCache;
import com.ss.android.article.base.feature.feed.card.ArticleListAdapter;
import com.ss.android.article.base.feature.feed.card.ArticleQueryTracker;
import com.ss.android.article.base.feature.feed.card.PgcUsersHolder;
import com.ss.android.article.base.feature.feed.presenter.ArticleListData;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryDispatcher;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryListener;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryObj;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryThread;
import com.ss.android.article.base.feature.feed.presenter.FeedPrefetcher;
import com.ss.android.article.base.feature.feed.presenter.PullAdManager;
import com.ss.android.article.base.feature.feed.presenter.QueryLogHelper;
import com.ss.android.article.base.feature.feed.presenter.ReadPositionManager;
import com.ss.android.article.base.feature.feed.presenter.SubChannel;
import com.ss.android.article.base.feature.launch.LaunchManager;
import com.ss.android.article.base.feature.main.ArticleMainActivity;
import com.ss.android.article.base.feature.main.FeedPage;
import com.ss.android.article.base.feature.main.VideoFeedHost;
import com.ss.android.article.base.feature.update.item.TopicNameUtils;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.feature.video.VideoController2;
import com.ss.android.article.base.feature.video.VideoDetailActivity;
import com.ss.android.article.base.ui.AdPullHeaderLayout;
import com.ss.android.article.base.ui.DiggAnimationListener;
import com.ss.android.article.base.utils.DetailReturnHelper;
import com.ss.android.common.callback.AppEventLogger;
import com.ss.android.common.callback.EventListener;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.NetworkErrors;
import com.ss.android.newmedia.ad.TaoBaoAdManager;
import com.ss.android.newmedia.data.ListAdInfo;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.theme.ThemeViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives query results as an ArticleQueryListener through presenter, page switching calls as a
 * FeedPage, and the settings callback as an EventListener registered in onActivityCreated.
 */
public class ArticleRecentFragment extends BaseArticleListFragment implements
        ArticleQueryListener, FeedPage, EventListener {

    /**
     * Created in the constructor with this fragment as listener and handed to every
     * ArticleQueryThread, so each query result is routed back to onQueryReturned and
     * onArticleListReceived.
     */
    protected final ArticleQueryDispatcher presenter;

    /**
     * Tags each query; loadInitialData increments it before building the query, and
     * onActivityCreated and handleLocalCityChange increment it too. A result whose requestId
     * differs is ignored, so if query 5 is in flight and a city change moves the id to 6, the late
     * result for 5 never touches the list.
     */
    protected int requestId = 0;

    /** the key of current category and city */
    private String currentCategoryKey;

    /** whether we need refresh item list when coming back from detail activity */
    protected boolean needsRefreshOnReturn = false;

    /** set when the settings callback fires, handled on the next resume */
    protected boolean contentChanged = false;

    /** when set, the next resume keeps the list without removing filtered items */
    public static boolean sForceRefresh = false;

    /**
     * Weak so the fragment does not keep a finished thread alive; cancelPendingQuery cancels
     * whatever thread is still reachable through it.
     */
    private WeakReference<ArticleQueryThread> pendingQueryRef = null;

    /** true until the first resume */
    private boolean firstResume = true;

    /** whether to update the floating entry position after the list is loaded */
    private boolean needsDelayedRefresh = false;

    /** whether the local news failure event has been logged */
    private boolean localNewsFailedShown = false;

    /**
     * Set from the "category" argument in onActivityCreated and replaced by "__all__" when empty;
     * "__all__" is treated throughout as the headline page (event tags, TaoBao placeholder, push
     * dialog, no sub channels).
     */
    protected String category;

    /**
     * Read from the "categorytype" argument and only forwarded to the adapter.
     */
    protected int categoryType;

    /** possible refresh modes */
    int refreshMode;

    /**
     * Set when the guide tab shows a non-empty category tip, so the next category-name click is
     * logged as "refresh_click_tip" instead of "refresh_click".
     */
    private boolean showTipPending;

    /**
     * User id seen at the last check, or -1 when logged out; checkSignatureChanged compares it
     * with the account manager to detect account switches.
     */
    private long lastSignature = -1;

    /**
     * From the "use_info_structure" argument; the pull guide in onRefreshStart is offered only
     * when it is true.
     */
    private boolean useInfoStructure = false;

    /**
     * Lets reloadIfNeeded skip the push-permission check on its first call and run it on later
     * headline reloads.
     */
    private boolean firstLoadDone = false;

    /**
     * Insert flag of the query that last set lastItemKey; copied onto the read-position tip built
     * in onListDataChanged.
     */
    private boolean lastInsertFlag;

    /**
     * From the "on_video_tab" argument; it adds the onVideoTab query flag, forces one header in
     * getHeaderCount and selects the "video" suffix in getShowFlagKey.
     */
    private boolean onVideoTab;

    /**
     * Written by hasMoreChannel as a side effect and read by moveMoreChannelToEnd right after, so
     * it is only meaningful directly after hasMoreChannel returns true.
     */
    private int moreChannelIndex = -1;

    /**
     * Created only for the "video" category when auto-rotate is enabled; onResume enables it and
     * onPause disables it, so sensor updates stop while paused.
     */
    private OrientationEventListener orientationListener;

    /**
     * Kept as a field after being installed on pullToRefreshList in onActivityCreated.
     */
    private PullToRefreshBase.h touchHook;

    /**
     * Callback given the activity after a network refresh of the headline page returns items.
     */
    public static interface OnContextReadyListener{
        void onContextReady(Context context);
    }

    /**
     * Static, so one listener is shared by every instance; setContextReadyListener replaces it and
     * onArticleListReceived calls it with any exception swallowed.
     */
    public static OnContextReadyListener sHandler;

    public ArticleRecentFragment() {
        presenter = new ArticleQueryDispatcher(this);
    }

    /**
     * Set only when the pull header is an AdPullHeaderLayout; otherwise it stays null and
     * applyTheme, onAdRemoved and both ad tracking methods skip their ad work.
     */
    private AdPullHeaderLayout adHeaderView;

    /** used to synchronize child pages to activity */
    int currentPage = 1;

    /**
     * Pushes currentPage to the main activity and to its video controller when it has one; does
     * nothing in any other host activity.
     */
    final void syncPageToActivity() {
        if (getActivity() instanceof ArticleMainActivity) {
            ArticleMainActivity activity = (ArticleMainActivity) getActivity();
            activity.syncPage(currentPage);
            if (activity.hasVideoController()) {
                VideoController2 controller = activity.getVideoController();
                if (controller != null) {
                    controller.setPage(currentPage);
                }
            }
        }
    }

    /**
     * cancel previous query if there is any
     */
    private void cancelPendingQuery() {
        // The reference is cleared even when the thread was already collected, so a second call is
        // a no-op.
        ArticleQueryThread query = pendingQueryRef != null ? pendingQueryRef.get() : null;
        if (query != null) {
            query.cancel();
        }
        pendingQueryRef = null;
    }

    /**
     * Runs only for "news_local" while the fragment is not stopped and the city name from the
     * manager differs from cityName. It drops the current list and paging, stores the new city and
     * rekeys the page; when the city is resolved it also invalidates any running query and reloads
     * if this page is active and online. Returns true whenever a change was applied, letting
     * onPrimaryPage and onEvent stop their own handling.
     */
    private boolean handleLocalCityChange() {
        if (!isStopped() && "news_local".equals(category)) {
            boolean cityUnresolved;
            String newCity = cityManager.getLocalCityName();
            if (!StringUtils.equal(cityName, newCity)) {
                // The list is emptied before the new city is stored so nothing from the old city
                // stays visible under the new key.
                items.clear();
                feedLoader.reset();
                refreshItemList();
                cityName = newCity;
                cityUnresolved = isLocalCityUnresolved();
                setChooseCityHintVisible(cityUnresolved);
                // An unresolved city is stored as empty, so the key becomes "news_local_" and the
                // choose-city hint stays shown.
                if (cityUnresolved) {
                    cityName = "";
                }
                updateCategoryKey(category + "_" + cityName);
                if (!cityUnresolved) {
                    // Bumping requestId makes the old city's in-flight result stale, and clearing
                    // isBusy lets loadInitialData start immediately instead of showing the loading
                    // hint.
                    requestId += 1;
                    isBusy = false;

                    // load data if the page is active
                    pullToRefreshList.g();
                    // Cleared before loadInitialData, which sets it again because items are now
                    // empty.
                    isPendingRefresh = false;
                    if (isActivePage() && networkMonitor.isNetworkOn()) {
                        loadInitialData();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True only for "news_local" when cityName is empty or equals the fixed name compared here and
     * the manager reports a default local name; with no manager it is false. refreshList,
     * showNotifyText, onResume and handleLocalCityChange use it to block loading and show the
     * choose-city hint.
     */
    private boolean isLocalCityUnresolved() {
        return "news_local".equals(category)
                && (StringUtils.isEmpty(cityName) || "本地".equals(cityName))
                && cityManager != null && cityManager.hasDefaultLocalName();
    }

    /**
     * Returns null outside ArticleMainActivity, which openFeedItem treats as having no inline
     * player.
     */
    private VideoController2 getVideoController() {
        if (getActivity() instanceof ArticleMainActivity) {
            return ((ArticleMainActivity) getActivity()).getVideoController();
        }
        return null;
    }

    /** reads the cached sub channel list of this category */
    private void loadSubChannels() {
        // Reads a JSON array stored in the "app_setting" preferences under category plus
        // "sub_channel", keeping only channels whose parse yields isValid. feedObservers is
        // cleared only when stored JSON exists, and any parse failure is swallowed, which can
        // leave the list holding just the channels read before the failure.
        try {
            String json;
            // Locking on a string literal shares the monitor with any code that synchronizes on
            // the same interned literal.
            synchronized ("app_setting") {
                json = getActivity().getSharedPreferences("app_setting", Context.MODE_PRIVATE).getString(category + "sub_channel", null);
            }
            if (!StringUtils.isEmpty(json)) {
                JSONArray array = new JSONArray(json);
                if (array != null) {
                    feedObservers.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        if (jsonObject != null) {
                            SubChannel channel = new SubChannel();
                            channel.parse(jsonObject);
                            if (channel.isValid()) {
                                feedObservers.add(channel);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Looks for a channel whose trimmed name matches R.string.sub_channel_more ignoring case and
     * records its index in moreChannelIndex. The scan returns false at the first null or nameless
     * channel, so a matching channel after such an entry is not found.
     */
    private boolean hasMoreChannel() {
        if (feedObservers != null && feedObservers.size() > 0) {
            String moreName = getResources().getString(R.string.sub_channel_more);
            if (!TextUtils.isEmpty(moreName)) {
                for (int i = 0; i < feedObservers.size(); i++) {
                    SubChannel channel = feedObservers.get(i);
                    if (channel == null || TextUtils.isEmpty(channel.name)) {
                        return false;
                    }
                    if (moreName.equalsIgnoreCase(channel.name.trim())) {
                        moreChannelIndex = i;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Swaps rather than shifts: [A, More, B, C] becomes [A, C, B, More]. Nothing moves when the
     * more channel is already last.
     */
    private void moveMoreChannelToEnd() {
        if (hasMoreChannel()) {
            int size = feedObservers.size();
            if (moreChannelIndex >= 0 && moreChannelIndex < size - 1) {
                SubChannel moreChannel = feedObservers.get(moreChannelIndex);
                feedObservers.set(moreChannelIndex, feedObservers.get(size - 1));
                feedObservers.set(size - 1, moreChannel);
            }
        }
    }

    /**
     * The headline page never shows sub channels, so neither the cache nor the views are touched
     * for it.
     */
    private void initSubChannels() {
        if ("__all__".equals(category)) {
            return;
        }
        loadSubChannels();
        buildSubChannelViews();
    }

    /**
     * The show time and count are recorded even when showPushPermissionDialog skips showing
     * because the context is null or the view is gone.
     */
    private void checkPushPermission(Context context) {
        if (!app.shouldShowPushDialog()) {
            return;
        }
        showPushPermissionDialog(context, new PushPermissionClickListener(this));
        app.setPushDialogShowTime(System.currentTimeMillis());
        app.increasePushDialogCount();
    }

    /**
     * The text from app settings replaces the default body text when it is non-empty; the dialog
     * is built in any case but shown only while this view is valid.
     */
    private void showPushPermissionDialog(Context context, OnClickListener listener) {
        PushPermissionDialog dialog = new PushPermissionDialog(context, "push_feed");
        dialog.setContent(R.drawable.informed_picture_android, R.string.permision_push_dlg_title, R.string.permision_push_dlg_text);
        String text = app.getPushDialogText();
        if (!StringUtils.isEmpty(text)) {
            dialog.setText(text);
        }
        dialog.setButton(R.string.permision_push_dlg_button, listener);
        if (context != null && isViewValid()) {
            dialog.show();
        }
    }

    public static void setContextReadyListener(OnContextReadyListener listener) {
        sHandler = listener;
    }

    /** removes cards of type 11 when the user is logged in */
    private void removeLoginCards(List<FeedItem> itemList) {
        // Removes in place through the iterator; when logged out, or with no account manager, the
        // list is left unchanged.
        if (accountManager != null && accountManager.isLogin()) {
            Iterator<FeedItem> iterator = itemList.iterator();
            while (iterator.hasNext()) {
                FeedItem item = iterator.next();
                if (item != null && item.cellType == 11) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * A null hint view, as in every category other than "news_local", makes this a no-op.
     */
    private void setChooseCityHintVisible(boolean visible) {
        if (chooseCityHint == null) {
            return;
        }
        if (visible) {
            chooseCityHint.setVisibility(View.VISIBLE);
            return;
        }
        chooseCityHint.setVisibility(View.GONE);
    }

    /**
     * The key drives refresh times, top times and tips stored in app; for "news_local" it is also
     * passed to the adapter as the local city.
     */
    private void updateCategoryKey(String categoryKey) {
        currentCategoryKey = categoryKey;
        if (feedAdapter != null && "news_local".equals(category)) {
            feedAdapter.setLocalCity(currentCategoryKey);
        }
    }

    /**
     * Reports each account switch once and remembers the new state: logged in as 42 after 7
     * returns true and stores 42, and a second call returns false; logging out after 42 stores -1
     * and returns true, while a logged-out check with -1 returns false.
     */
    boolean checkSignatureChanged() {
        if (accountManager.isLogin()) {
            if (lastSignature != accountManager.getUserId()) {
                lastSignature = accountManager.getUserId();
                return true;
            }
        } else if (lastSignature > 0L) {
            lastSignature = -1L;
            return true;
        }
        return false;
    }

    /**
     * Registers this fragment as the host's current one; called when a load starts and ends and
     * when the page becomes primary.
     */
    protected void bindMainActivityListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoFeedHost) {
            VideoFeedHost host = (VideoFeedHost) activity;
            host.setCurrentFragment(this);
        }
    }

    public String getCurrentCategoryKey() {
        return currentCategoryKey;
    }

    protected View tipView;
    protected TextView chooseCityTip;
    protected TextView chooseCityHint;
    protected View cityDivider;

    CategoryManager cityManager;
    protected String cityName;

    protected String extra;

    protected boolean hasSubChannelShown;

    protected List<LinearLayout> headerLayouts = new ArrayList<LinearLayout>();

    protected List<PgcUsersHolder> pgcHolders = new ArrayList<PgcUsersHolder>();

    /** whether the server asked to show the PGC users header above this page's list */
    protected boolean showPgcHeader;

    /** the items disliked on this page, sent with the next query */
    protected List<FeedItem> dislikeItems;

    /**
     * Checks with rightNow true, as done after a load finishes and on resume.
     */
    void checkCategoryTipNow() {
        checkCategoryTip(true);
    }

    /**
     * On the guide tab the tip text, or null when the list is empty, is handed to the host and
     * showTipPending remembers whether one was shown. Otherwise a tip appears in the notify bar
     * only when items exist, the notify views exist and the main tab is selected, under token 100
     * so that handleNotifyClick turns a click on it into a refresh.
     */
    void checkCategoryTip(boolean rightNow) {
        Logger.v("ArticleRecentFragment", "checkCategoryTip " + currentCategoryKey + " " + rightNow);

        // whether the current category text is shown on the guide tab
        FragmentActivity activity = getActivity();
        VideoFeedHost host =
                activity instanceof VideoFeedHost ? (VideoFeedHost) activity : null;
        boolean onGuide = host != null ? host.isGuideShown() : false;
        boolean onMain = host != null ? host.isMainTabSelected() : true;

        if (onGuide) {
            String tipText =
                    items == null || items.isEmpty() ? null : app.getCategoryTip(currentCategoryKey, onGuide,
                            rightNow);
            host.showCategoryTip(tipText);
            showTipPending = !StringUtils.isEmpty(tipText);
            return;
        }

        if (items == null || items.isEmpty()) {
            return;
        }
        if (notifyView == null || notifyText == null) {
            return;
        }
        if (!onGuide && !onMain) {
            return;
        }

        // get tip text
        String tipText = app.getCategoryTip(currentCategoryKey, onGuide, rightNow);
        if (StringUtils.isEmpty(tipText)) {
            return;
        }

        // we should not show same tip again
        Object tag = notifyView.getTag();
        // The notify view's tag holds the token of the notice shown; a tip already shown with
        // token 100 and the same text is not shown again.
        int token = tag instanceof Integer ? (Integer) tag : -1;
        if (token == 100 && tipText.equals(notifyText.getText())) {
            return;
        }

        // show a new tip
        long timeout = 1000L * app.getCategoryTipDuration();
        // The duration from settings is in seconds: 5 gives 5000 ms, and the expiry time stored
        // for the key is now plus that timeout.
        app.setCategoryTipTime(currentCategoryKey, System.currentTimeMillis() + timeout);

        showNotify(100, tipText, 0, true, timeout, true, 0);
    }

    /**
     * Refresh the list.
     */
    public void refreshList() {
        // just return if there is in loading progress
        if (isBusy) {
            // When a load is already running or the local city is unresolved, the pull ends with a
            // hint instead of a query, and refreshMode goes back to 0 so the next load is not
            // labelled with a stale mode.
            showNotifyLong(R.string.ss_hint_loading);
            pullToRefreshList.g();
            refreshMode = 0;
            return;
        }
        if (isLocalCityUnresolved()) {
            showNotifyLong(R.string.city_category_list_notify_no_city);
            pullToRefreshList.g();
            refreshMode = 0;
            return;
        }

        // statistics log
        if (refreshMode == 0) {
            // Mode 0 here is a manual pull; the other modes are set by callers (1 button or name
            // click, 2 auto, 3 tip) and are logged in their own places.
            logEvent("refresh_pull");
            EventLogger.onEvent(getActivity(), "category", "refresh_pull_all");
        }
        // Marks the coming load as a refresh from the top rather than a load of older items;
        // onArticleListReceived clears it.
        isPendingRefresh = true;

        updateRefreshTime(false);

        //clear up the list if we should
        if (checkSignatureChanged() && !items.isEmpty()) {
            // On an account switch the old list is cleared and paging reset before loading, and
            // accountFlag records the new state (0 logged in, 1 logged out).
            items.clear();
            feedLoader.reset();
            refreshItemList();
            if (accountManager.isLogin()) {
                feedLoader.accountFlag = 0;
            } else {
                feedLoader.accountFlag = 1;
            }
        }

        // load now
        loadInitialData();
    }

    /**
     * Returns the live list, so callers see and can change the page's items.
     */
    public List<FeedItem> getItems() {
        return items;
    }

    /**
     * Called from onScroll near the end of the list. Online, a load needs feedLoader.hasMore, a
     * loadable page and more than 1000 ms since lastRefreshTime, so a bottom reached 800 ms after
     * a refresh loads nothing; offline, locally stored items are loaded while hasMoreLocal is set.
     */
    void loadMoreIfVisible() {
        if (isBusy || items.isEmpty()) {
            return;
        }
        footerHolder.hide();
        if (feedLoader.hasMore || feedLoader.hasMoreLocal) {
            if (networkMonitor.isNetworkOn()) {
                if (feedLoader.hasMore) {
                    long curTime = System.currentTimeMillis();
                    boolean pendingRefreshValid = isLoadable() && curTime - lastRefreshTime > 1000L;
                    if (pendingRefreshValid) {
                        loadInitialData();
                    }
                }
            } else if (feedLoader.hasMoreLocal) {
                loadInitialData();
            }
        }
    }

    /**
     * Offers the pull guide with confirm and cancel listeners only on the headline page with the
     * info structure, and only while the guide has not been shown, closed or expired.
     */
    @Override
    public void onRefreshStart() {
        if (useInfoStructure && "__all__".equals(category)
                && !app.isPullGuideShown() && !app.isPullGuideClosed() && !app.isPullGuideExpired()) {
            pullToRefreshList.a(true, new PullGuideConfirmListener(this), new PullGuideCancelListener(this));
            return;
        }
    }

    /**
     * Handles message 101: asks the adapter where the dislike button sits in listView and shows
     * the floating entry there, only for the resumed, active page with the entry enabled.
     */
    void updateFloatingPosition() {
        if (!isViewValid() || !isResumed() || !app.isFloatEntryEnabled() || !isActivePage()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoFeedHost) {
            VideoFeedHost host = (VideoFeedHost) activity;
            int[] xy = new int[2];
            if (feedAdapter.getDislikeLocation(listView, xy)) {
                host.showFloatEntry(xy[0], xy[1]);
                return;
            }
        }

    }

    /**
     * Pull to refresh is enabled only while headerBar exists and is collapsed; with no headerBar
     * it stays disabled. Nothing changes before the adapter is created.
     */
    public void updateRefreshEnabled() {
        if (feedAdapter != null) {
            boolean headerBarAtFirstItem = false;
            if (headerBar != null && !headerBar.isExpanded()) {
                headerBarAtFirstItem = true;
            }
            pullToRefreshList.setPullToRefreshEnabled(headerBarAtFirstItem);
        }
    }

    /**
     * Settings callback from AppEventLogger; params[0] must be a CallbackType or the cast throws.
     * For settingKey3 it marks contentChanged so onResume reconciles the city, and when
     * handleLocalCityChange applies a change at once the event is marked handled.
     */
    @Override
    public Object onEvent(Object... params) {
        if (params == null || params.length < 1) {
            return null;
        }

        AppEventLogger.CallbackType event = (AppEventLogger.CallbackType) params[0];
        if (BaseAppData.settingKey3.equals(event)) {
            contentChanged = true;
            if (handleLocalCityChange()) {
                AppEventLogger.markHandled();
                return null;
            }
        }

        return null;
    }

    /**
     * Starts a refresh from a click: code 1 is a category-name click, code 2 logs nothing, and
     * anything else is the refresh button. A busy page, an invalid view or an unresolved local
     * city starts nothing. refreshMode 1 is set before calling h(), and loadInitialData later
     * consumes it.
     */
    @Override
    public void showNotifyText(int code) {
        if (!isViewValid() || isBusy) {
            return;
        }
        if (isLocalCityUnresolved()) {
            showNotifyLong(R.string.city_category_list_notify_no_city);
            return;
        }

        // statistics log
        if (code == 1) {
            String event = showTipPending ? "refresh_click_tip" : "refresh_click";
            logEvent(event);
            EventLogger.onEvent(getActivity(), "category", "refresh_click_category_name_all");
        } else if (code == 2) {
            // do nothing
        } else {
            logEvent("refresh_button");
            EventLogger.onEvent(getActivity(), "category", "refresh_button_all");
        }

        refreshMode = 1;
        pullToRefreshList.h();
    }

    /**
     * After the pull enable state is refreshed, the negated deltaMin is passed as the pull
     * distance to the header ad tracking.
     */
    @Override
    public void onOffsetChanged(int offset, int deltaMin, int deltaTop, int heightOffset) {
        super.onOffsetChanged(offset, deltaMin, deltaTop, heightOffset);
        updateRefreshEnabled();
        updateAdByPull(-deltaMin);
    }

    /**
     * Opens the detail page for item. It logs a comment click when jumping to comments, saves the
     * current items and position under list type 1 and the category so onResume can restore them,
     * and starts the detail activity with request code 110, which onActivityResult matches. A
     * non-video article stops inline playback that is not full screen; a video article opens
     * VideoDetailActivity instead.
     */
    @Override
    protected void openFeedItem(int position, FeedItem item, View view, boolean jumpComment, boolean showWriteDialog) {
        FragmentActivity activity = getActivity();
        if (activity == null || item == null) {
            return;
        }
        Article article = item.article;

        String enterFrom = getEventLabel();

        // The comment-click log carries the group id, the comment id (0 when there is none) and
        // the item id and aggr type as JSON.
        if (jumpComment && article != null && article.groupId > 0) {
            long commentId = 0;
            if (article.comment != null) {
                commentId = article.comment.id;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("item_id", article.itemId);
                jsonObject.put("aggr_type", article.aggrType);
            } catch (JSONException e) {
                // Do Nothing
            }
            EventLogger.onEvent(getActivity(), "click_list_comment", enterFrom, article.groupId, commentId, jsonObject);
        }

        logEvent("detail_click");

        // feedLoader carries the index and the live items to app.saveListData; onResume reads them
        // back with getListData(1, category).
        feedLoader.index = position;
        feedLoader.data = items;
        app.saveListData(feedLoader, 1, category);
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("list_type", 1);
        intent.putExtra("category", category);
        intent.putExtra("view_comments", jumpComment);
        intent.putExtra("is_jump_comment", jumpComment);
        intent.putExtra("show_write_comment_dialog", showWriteDialog);
        if (!FeedItemUtils.isVideoArticle(article) && app.isVideoControllerEnabled() && getVideoController() != null &&
                VideoController.getInstance().isPlaying() && !VideoController.getInstance().isFullScreen()) {
            VideoController.getInstance().stop(true, "enter_detail");
        }
        if (FeedItemUtils.isVideoArticle(article)) {
            intent.setClass(activity, VideoDetailActivity.class);
            VideoController2 videoController = getVideoController();
            if (videoController != null) {
                // When the controller plays this same article, playback continues on the detail
                // page only if it has a position or has started and the host is the main activity:
                // the position goes into the intent and the player is detached. Otherwise, and
                // when another article plays, the player is released.
                if (videoController.getArticle() == article) {
                    int playPosition = videoController.getPosition();
                    // By precedence the release branch runs when (position <= 0 and not started)
                    // or the host is not ArticleMainActivity.
                    if (playPosition <= 0 && !VideoController.getInstance().hasStarted()
                            || !(getActivity() instanceof ArticleMainActivity)) {
                        if (app.isVideoControllerEnabled()) {
                            videoController.release(true);
                        } else {
                            VideoController.getInstance().release();
                        }
                    } else {
                        intent.putExtra("video_play_position", playPosition);
                        VideoController.getInstance().detach();
                    }
                } else if (app.isVideoControllerEnabled()) {
                    videoController.release(true);
                } else {
                    VideoController.getInstance().release();
                }
            }
        }
        startActivityForResult(intent, 110);
        // The adapter's image info map is shared through DetailImageCache after the activity is
        // started; onDestroy clears it.
        DetailImageCache.set(feedAdapter.getImageInfoMap());
    }

    /**
     * Appends the first selection items to data, or all items when selection is 0 or less or not
     * below the item count. With 10 items, selection 3 adds items 0 to 2 and selection 10 adds all
     * 10; nothing is added when items is empty.
     */
    public void addItemsTo(int selection, List<FeedItem> data) {
        if (data == null || items == null || items.isEmpty()) {
            return;
        }
        if (selection > 0 && items.size() > selection) {
            List<FeedItem> sub = items.subList(0, selection);
            data.addAll(sub);
        } else {
            data.addAll(items);
        }
    }

    /**
     * Recolors the views built by this class for the night or day theme: the city tip header, each
     * sub-channel layout with its parent and that parent's ImageView children, the PGC holders,
     * and the pull header ad, which is fetched again for the category and cleared when none is
     * available.
     */
    @Override
    protected void applyTheme(Resources res, boolean isNightMode) {
        super.applyTheme(res, isNightMode);

        // cityDivider and chooseCityHint are inflated together with tipView in onActivityCreated,
        // so checking tipView and chooseCityTip covers them.
        if (tipView != null && chooseCityTip != null) {
            chooseCityTip.setTextColor(res.getColor(ThemeResolver.resolve(R.color.list_city_category_tip_text, isNightMode)));
            chooseCityTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, ThemeResolver.resolve(R.drawable.ic_city_native, isNightMode), 0);

            ThemeViewHelper.applyBackground(tipView, isNightMode);
            cityDivider.setBackgroundColor(res.getColor(ThemeResolver.resolve(R.color.divider, isNightMode)));

            chooseCityHint.setCompoundDrawablesWithIntrinsicBounds(0, ThemeResolver.resolve(R.drawable.arrow_channel, isNightMode), 0, 0);
            chooseCityHint.setTextColor(res.getColor(ThemeResolver.resolve(R.color.list_city_category_hint_text, isNightMode)));
        }

        if (headerLayouts != null && headerLayouts.size() > 0) {
            for (int i = 0; i < headerLayouts.size(); i++) {
                LinearLayout layout = headerLayouts.get(i);
                if (layout == null) {
                    continue;
                }
                layout.setBackgroundColor(getResources().getColor(ThemeResolver.resolve(R.color.activity_bg_color, isNightMode)));
                LinearLayout parent = (LinearLayout) layout.getParent();
                if (parent != null) {
                    parent.setBackgroundColor(getResources().getColor(ThemeResolver.resolve(R.color.activity_bg_color, isNightMode)));
                    for (int j = 0; j < parent.getChildCount(); j++) {
                        View child = parent.getChildAt(j);
                        if (child instanceof ImageView) {
                            ((ImageView)child).setBackgroundColor(getResources().getColor(ThemeResolver.resolve(R.color.ssxinxian1, isNightMode)));
                        }
                    }
                }

                for (int j = 0, size = layout.getChildCount(); j < size; j++) {
                    View child = layout.getChildAt(j);
                    if (child instanceof TextView) {
                        ((TextView) child).setTextColor(getResources().getColorStateList(ThemeResolver.resolve(R.color.btn_common_text, nightMode)));
                        ((TextView) child).setBackgroundResource(ThemeResolver.resolve(R.drawable.bg_subchannel_text, isNightMode));
                    }
                }
            }
        }

        if (pgcHolders != null && pgcHolders.size() > 0) {
            for (PgcUsersHolder holder : pgcHolders) {
                holder.applyTheme();
            }
        }

        if (adHeaderView != null) {
            PullAdManager.PullAd ad = PullAdManager.getInstance(context).getAd(category);
            if (ad == null) {
                adHeaderView.clearAd();
            } else {
                adHeaderView.setAd(ad, category);
            }
        }
    }

    /**
     * Message 101 is the delayed floating entry update sent after a load; everything else goes to
     * the superclass. Messages arriving after the view is gone are dropped.
     */
    @Override
    public void handleMsg(Message msg) {
        if (!isViewValid()) {
            return;
        }
        if (msg.what == 101) {
            updateFloatingPosition();
            return;
        }
        super.handleMsg(msg);
    }

    @Override
    public void onHeadlineChanged(FeedItem currentHeadline) {
        // DO NOTHING
    }

    /**
     * Early callback for a query. It acts only for the current requestId while a refresh is
     * pending, the list exists and its f() is false, and then calls i() on the list.
     */
    @Override
    public void onQueryReturned(ArticleQueryObj queryObj) {
        // not attached?
        if (!isViewValid()) {
            return;
        }

        // invalid query object?
        if (queryObj == null) {
            return;
        }

        // is it a new request?
        if (requestId != queryObj.requestId) {
            return;
        }

        // not interested in this
        if (!isPendingRefresh || pullToRefreshList == null || pullToRefreshList.f()) {
            return;
        }

        pullToRefreshList.i();
    }

    /**
     * Logs the notify type under "new_tab" for every category.
     */
    @Override
    protected void showNotifyMessage(String type) {
        EventLogger.onEvent(getActivity(), "new_tab", type);
    }

    /**
     * Rechecks the category tip when the city this page is keyed on changes. It needs both names,
     * the old city equal to currentCategoryKey, an active page and no refresh in progress.
     */
    public void onCityChanged(String oldCity, String newCity) {
        //check pre-conditions
        if (!isViewValid() || StringUtils.isEmpty(oldCity) || StringUtils.isEmpty(newCity)) {
            return;
        }
        if (!oldCity.equals(currentCategoryKey) || !isActivePage()) {
            return;
        }
        if (isBusy && isPendingRefresh) {
            return;
        }

        checkCategoryTipNow();
    }

    /**
     * The headline page logs under "new_tab" with the label unchanged; other categories log under
     * "category", and clicks get the category appended, so "refresh_click" in "tech" becomes
     * "refresh_click_tech".
     */
    @Override
    protected void onEvent(String type, boolean isClick) {

        String eventTag = "new_tab";
        String label = type;

        if (!"__all__".equals(category)) {
            eventTag = "category";
            if (isClick && type != null && category != null) {
                label = label + "_" + category;
            }
        }
        EventLogger.onEvent(getActivity(), eventTag, label);
    }

    /**
     * Rebuilds the read-position separator in old before display: earlier separators (type -1) are
     * removed and every divider flag reset, then at most one new type -1 item is inserted. The
     * first item older than a day gets a day tip before it, or the first item matching the saved
     * read position gets a read-time tip, and the items on either side of the new tip hide the
     * divider facing it.
     */
    @Override
    protected void onListDataChanged(List<FeedItem> old) {
        int lastReadIndex = -1;
        int lastUnreadIndex = -1;
        if (isLastReadEnabled() && old != null) {
            if (old.size() > 0) {
                for (Iterator<FeedItem> iterator = old.iterator(); iterator.hasNext(); ) {
                    FeedItem item = iterator.next();
                    item.hideBottomDivider = false;
                    item.hideTopDivider = false;
                    if (item.cellType == -1) {
                        iterator.remove();
                    }
                }
            }
            ReadPositionManager.ReadPosition session = app.getReadPositionManager().get(category);
            long now = System.currentTimeMillis();
            for (int i = 0; i < old.size(); i++) {
                FeedItem item = old.get(i);
                // behotTime is in seconds, so it is scaled to milliseconds before comparing
                // against one day.
                if (now - item.behotTime * 1000L > DateUtils.DAY_IN_MILLIS) {
                // show a tip in this case
                    if (!hasEmptyItems && i < 60) {
                        break;
                    }
                    FeedItem tip = new FeedItem(-1);
                    tip.behotTime = item.behotTime;
                    tip.isDayTip = true;
                    tip.readTime = -1;
                    old.add(i, tip);
                    lastReadIndex = i - 1;
                    lastUnreadIndex = i + 1;
                    break;
                }

                //we only show the tip when user has spent enough time reading the stuff
                if (session != null && !StringUtils.isEmpty(session.key) && session.key.equals(item.key)) {
                    // A read-position tip is placed only at index 5 or later, or when empty items
                    // exist: a saved key at index 7 puts the tip at 7, hides the bottom divider of
                    // item 6 and the top divider of the matched item, now at 8.
                    if (hasEmptyItems || i >= 5) {
                        FeedItem tip = new FeedItem(-1);
                        tip.behotTime = item.behotTime;
                        tip.isDayTip = false;
                        tip.readTime = session.time;
                        tip.insertFlag = lastInsertFlag;
                        old.add(i, tip);
                        lastReadIndex = i - 1;
                        lastUnreadIndex = i + 1;
                        break;
                    }
                }
            }

            if (lastReadIndex >= 0) {
                old.get(lastReadIndex).hideBottomDivider = true;
            }
            if (lastUnreadIndex >= 0 && lastUnreadIndex < old.size()) {
                old.get(lastUnreadIndex).hideTopDivider = true;
            }
        }
    }

    /**
     * remove duplicate recommended items and some type-10 ad items
     */
    private void removeDuplicateRecommend(List<FeedItem> itemList, ListAdInfo queryResult) {
        // Type 0 items with the reback flag are removed when app already holds a recommended
        // article for the same item key that had an impression; their group ids are logged as
        // "gids" under "reback_dup". Type 10 items are kept only when they are app ads whose
        // package is not installed or which fail isValid; every other type 10 item is removed.
        // Other types pass through.
        if (itemList == null || getActivity() == null) {
            return;
        }

        boolean hasDup = false;
        boolean isDup = false;
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (Iterator<FeedItem> iterator = itemList.iterator(); iterator.hasNext(); ) {
            FeedItem item = iterator.next();
            if (item == null) {
                continue;
            }

            isDup = false;
            if (item.cellType == 0) {
                Article article = item.article;
                if (article == null || !article.hasRebackFlag()) {
                    continue;
                }

                Article dup = app.getRecommendArticle(article.getItemKey());
                if (dup != null && dup.hasImpression()) {
                    hasDup = true;
                    isDup = true;
                    jsonArray.put(dup.groupId);
                }
            } else if (item.cellType == 10) {
                FeedAd ad = item.ad;
                if (ad != null && ad.isAppAd()
                        && (!IntentUtils.isInstalled(context, ad.packageName) || !ad.isValid(context))) {
                    isDup = false;
                } else {
                    isDup = true;
                }
            }
            if (isDup) {
                iterator.remove();
            }
        }

        if (hasDup && jsonArray.length() > 0) {
            try {
                jsonObject.put("gids", jsonArray);
            } catch (JSONException e) {
                // Do Nothing
            }
            EventLogger.onEvent(context, "recommend_feed", "reback_dup", 0L, 0L, jsonObject);
        }

        // dupRemoved on the list ad info records that recommended duplicates were dropped.
        if (queryResult != null && hasDup) {
            queryResult.dupRemoved = true;
        }
    }

    /** generate and insert a tao bao place holder */
    private static List<FeedItem> insertTaoBaoPlaceHolder(List<FeedItem> data, String category) {
        //quick check
        if (data == null || data.isEmpty()) {
            return data;
        }

        //try insert a tao bao entry
        try {
            // Inserts the TaoBao placeholder between the first adjacent pair whose behotTime
            // brackets the ad's showTime, with times descending. With times [50, 40, 30] and
            // showTime 35 the placeholder goes to index 2. The same list is returned, and an
            // exception leaves it as it was when thrown.
            TaoBaoAdManager.AdInfo adInfo = TaoBaoAdManager.getInstance().getAdInfo(category);
            if (adInfo != null) {
                //check sorting time
                int insertIndex = -1;
                // Stops one short so next exists; a showTime newer than the first item or older
                // than the last gets no slot.
                for (int i = 0; i < data.size() - 1; ++i) {
                    FeedItem item = data.get(i);
                    FeedItem next = data.get(i + 1);
                    if (item.behotTime >= adInfo.showTime && next.behotTime <= adInfo.showTime) {
                        insertIndex = i + 1;
                        break;
                    }
                }

                // insert position not found?
                if (Logger.debug()) {
                    // Only with debug logging, a missing slot falls back to index 9 when there are
                    // at least 10 items.
                    if (insertIndex == -1 && data.size() >= 10) {
                        insertIndex = 9;
                    }
                }
                if (insertIndex != -1) {
                    if (Logger.debug()) {
                        Logger.d("TaoBao", "tryInsertTaoBaoPlaceHold insertIndex = "
                                + insertIndex);
                    }
                    FeedItem taoBaoItem = ArticleQueryThread.createPlaceholder(adInfo);
                    if (taoBaoItem != null) {
                        data.add(insertIndex, taoBaoItem);
                    }
                }
            }
        } catch (Exception ex) {
            //
        }
        return data;
    }

    /**
     * Fills each pull header's extra layout with one text view per valid sub channel, left to
     * right until the next one would pass the screen width. headerLayouts collects the filled
     * layouts for applyTheme, and hasSubChannelShown is set once a view is added, which makes
     * buildPgcHeaders leave the headers alone.
     */
    private void buildSubChannelViews() {
        if ("__all__".equals(category)) {
            return;
        }

        hasSubChannelShown = false;
        if (feedObservers == null || pullToRefreshList == null || pullToRefreshList.getHeaderLayoutList() == null || pullToRefreshList.getHeaderLayoutList().size() <= 0 ) {
            return;
        }

        // move the "more" channel to the end
        if (hasMoreChannel()) {
            moveMoreChannelToEnd();
        }

        // The extra header area is enabled only when there are sub channels to show.
        pullToRefreshList.setExtraEnabled(!feedObservers.isEmpty());
        headerLayouts.clear();
        for (int i = 0; i < pullToRefreshList.getHeaderLayoutList().size(); i++) {
            if (pullToRefreshList.getHeaderLayoutList().get(i) == null || ((c)pullToRefreshList.getHeaderLayoutList().get(i)).getExtraLayout() == null) {
                continue;
            }

            LinearLayout layout = ((c) pullToRefreshList.getHeaderLayoutList().get(i)).getExtraLayout();
            if (layout == null) {
                continue;
            }
            // Each call rebuilds the layouts from scratch, so a call after new channels arrive
            // replaces the old views.
            layout.removeAllViews();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            TextView lastAdd = null;
            layout.setBackgroundColor(getResources().getColor(ThemeResolver.resolve(R.color.activity_bg_color, nightMode)));
            for (int j = 0; j < feedObservers.size(); j++) {
                SubChannel subChanel = feedObservers.get(j);
                if (subChanel == null) {
                    continue;
                }
                if(!subChanel.isValid()) {
                    continue;
                }
                TextView textView = new TextView(getActivity());
                textView.setText(subChanel.name);
                textView.setTextSize(14);
                textView.setTextColor(getResources().getColorStateList(ThemeResolver.resolve(R.color.btn_common_text, nightMode)));
                textView.setBackgroundResource(ThemeResolver.resolve(R.drawable.bg_subchannel_text, nightMode));
                textView.setPadding(getResources().getDimensionPixelOffset(R.dimen.subchannel_padding_left), 0, getResources().getDimensionPixelOffset(R.dimen.subchannel_padding_right), 0 );
                textView.setGravity(Gravity.CENTER);
                // The first view uses its own left margin; every view's right margin uses
                // subchannel_margin_left.
                int marginLeft = R.dimen.subchannel_margin_left;
                if (j == 0) {
                    marginLeft = R.dimen.subchannel_first_margin_left;
                }
                // Measuring the layout with unspecified specs gives the width taken by the views
                // added so far.
                layout.measure(0,0);
                int layoutWidth = layout.getMeasuredWidth();
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelOffset(R.dimen.subchannel_height));
                params.setMargins(getResources().getDimensionPixelOffset(marginLeft), getResources().getDimensionPixelOffset(R.dimen.subchannel_margin_top), getResources().getDimensionPixelOffset(R.dimen.subchannel_margin_left), getResources().getDimensionPixelOffset(R.dimen.subchannel_margin_bottom));
                textView.setLayoutParams(params);
                textView.measure(0,0);
                // With a 1080 px screen, a 20 px margin, 900 px used and a 170 px view, 1070 is
                // more than 1060, so this view and all after it are dropped.
                if (textView.getMeasuredWidth() + layoutWidth > width - getResources().getDimensionPixelOffset(R.dimen.subchannel_margin_left)) {
                    // On overflow the last added view is relabelled as the more channel, which
                    // moveMoreChannelToEnd placed last, and takes its schema as tag; if that still
                    // does not fit, the view before it is removed.
                    if(hasMoreChannel() && lastAdd != null) {
                        SubChannel subChannel = feedObservers.get(feedObservers.size() - 1);
                        lastAdd.setText(subChannel.name);
                        lastAdd.setTag(subChannel.schema);
                        lastAdd.measure(0, 0);
                        if (lastAdd.getMeasuredWidth() + layoutWidth > width - getResources().getDimensionPixelOffset(R.dimen.subchannel_margin_left)) {
                            if (layout.getChildCount() >= 2) {
                                layout.removeViewAt(layout.getChildCount() - 2);
                            }
                        }
                    }
                    break;
                }
            // The schema is kept as the view tag, and each view gets its own
            // SubChannelClickListener built with this fragment.
            textView.setTag(subChanel.schema);
                textView.setOnClickListener(new SubChannelClickListener(this));
                layout.addView(textView);
                if (!hasSubChannelShown) {
                    hasSubChannelShown = true;
                }
                lastAdd = textView;
            }

            headerLayouts.add(layout);
        }
    }

    /**
     * Builds the PGC users header only for non-headline categories that show no sub channels. Old
     * holders are unbound and the layouts emptied on each call; when showPgcHeader is set and the
     * prefetcher has a city, each extra layout gets a newly inflated view whose holder is bound to
     * a type -2 item and wired to the adapter's pgcActionListener.
     */
    private void buildPgcHeaders() {
        if ("__all__".equals(category) || hasSubChannelShown) {
            return;
        }

        if (pullToRefreshList == null || pullToRefreshList.getHeaderLayoutList() == null || pullToRefreshList.getHeaderLayoutList().size() <= 0 ) {
            return;
        }

        String curCity = FeedPrefetcher.getInstance(context).getCity();

        // the PGC header is shown only when enabled and a value is present
        boolean showPgcUsers = showPgcHeader && !StringUtils.isEmpty(curCity);

        // With the header off, the extra area is disabled and the layouts are left empty.
        pullToRefreshList.setExtraEnabled(showPgcUsers);
        FeedItem item = new FeedItem(-2);
        if (pgcHolders != null && pgcHolders.size() > 0) {
            for (PgcUsersHolder holder : pgcHolders) {
                if (holder != null) {
                    holder.unbind();
                }
            }
        }
        pgcHolders.clear();
        for (int i = 0; i < pullToRefreshList.getHeaderLayoutList().size(); i++) {
            if (pullToRefreshList.getHeaderLayoutList().get(i) == null || ((c)pullToRefreshList.getHeaderLayoutList().get(i)).getExtraLayout() == null) {
                continue;
            }

            LinearLayout layout = ((c) pullToRefreshList.getHeaderLayoutList().get(i)).getExtraLayout();
            if (layout == null) {
                continue;
            }
            layout.removeAllViews();
            if (showPgcUsers) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.video_pgc_users, null, false);
                PgcUsersHolder holder = new PgcUsersHolder(context);
                holder.setListener(feedAdapter.pgcActionListener);
                holder.bindView(view);
                view.setTag(holder);
                holder.bindItem(item);
                layout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                pgcHolders.add(holder);
            }
        }
    }

    //================================= Ad related stuff ===============================

    private boolean adStartShown;

    /**
     * adStartShown and adEndShown let each ad callback fire once per pull; both are cleared when
     * the list returns to RESET.
     */
    private boolean adEndShown;

    /**
     * True while no ad progress is waiting to be reported; updateAdByPull clears it and
     * updateAdProgress sets it after reporting.
     */
    private boolean adScrollDone = true;

    /**
     * The deepest pull seen while in RELEASE_TO_REFRESH, reset to 0 after a report.
     */
    private int adScrollDistance;

    /**
     * Reports how far the ad was revealed by the deepest pull, once per pull. With content 100 and
     * ad 200, a pull of 200 reports (200 - 100) / 200 * 100 = 50, and any pull of 300 or more
     * reports 100.
     */
    final void updateAdProgress() {
        if (adHeaderView == null || !adHeaderView.hasAd()) {
            return;
        }
        int adHeight = adHeaderView.getAdHeight();
        if (adScrollDone || adHeight <= 0) {
            return;
        }
        int paddingHeight = adHeaderView.getContentSize();
        int percent = 0;
        if (adScrollDistance >= paddingHeight + adHeight) {
            percent = 100;
        } else {
            percent = (int) ((adScrollDistance - paddingHeight) * 1.0f / adHeight * 100);
        }
        adScrollDone = true;
        adHeaderView.onAdScrollEnd(context, percent);
        adScrollDistance = 0;
    }

    /**
     * Only pulls in RELEASE_TO_REFRESH count. With content 100 and ad 200, a pull of 150 fires
     * onAdShown and reaching 300 fires onAdFullShown; each fires once until RESET.
     */
    private void updateAdByPull(int scrollDistance) {
        if (adHeaderView == null || !adHeaderView.hasAd()) {
            return;
        }

        if (pullToRefreshList.getState() == PullToRefreshBase.State.RELEASE_TO_REFRESH) {
            if (scrollDistance > adScrollDistance) {
                adScrollDistance = scrollDistance;
            }
            // The deepest distance is recorded before this return, so it keeps growing after both
            // callbacks have fired.
            if (adEndShown && adStartShown) {
                return;
            }
            int adHeight = adHeaderView.getAdHeight();
            int paddingHeight = adHeaderView.getContentSize();
            if (adHeight <= 0 || paddingHeight <= 0) {
                return;
            }

            if (!adEndShown && scrollDistance >= paddingHeight + adHeight) {
                adEndShown = true;
                adHeaderView.onAdFullShown(context);
            }

            // padding shown
            if (!adStartShown && scrollDistance > paddingHeight) {
                adStartShown = true;
                adHeaderView.onAdShown(context);
            }

            // Leaves a report pending for updateAdProgress.
            adScrollDone = false;
        } else if (pullToRefreshList.getState() == PullToRefreshBase.State.RESET) {
            adEndShown = false;
            adStartShown = false;
        }
    }

    //================================= Callbacks and event handlers ===============================

    protected void reloadIfNeeded() {
        // Refreshes, then saves the current read position for the category. The headline page runs
        // the push-permission check on every call after the first.
        refreshList();
        // save the read position
        if (!StringUtils.isEmpty(lastItemKey) && isLastReadEnabled()) {
            app.getReadPositionManager().save(category, lastActionTime, lastItemKey);
        }

        if (!firstLoadDone) {
            firstLoadDone  = true;
        } else if ("__all__".equals(category)) {
            checkPushPermission(context);
        }
    }

    /**
     * Handles a finished list query; results for another requestId or after the view is gone are
     * ignored. Failures log a load_status event and return; successes are filtered, then either
     * put on top after a refresh (isPendingRefresh) or merged below for a load of older items,
     * with feedLoader's paging times and flags updated. Afterwards headers are rebuilt, the list
     * may be queried again over the network, and the category tip and floating entry are updated.
     */
    @Override
    public void onArticleListReceived(boolean success, ArticleQueryObj queryObj) {
        if (!isViewValid() || queryObj == null || requestId != queryObj.requestId) {
            return;
        }
        boolean refreshSuccess = isPendingRefresh && success;
        // The PGC header flag is taken only from a successful network refresh and stored under the
        // key from getShowFlagKey, so cached results never change it.
        if (refreshSuccess && !queryObj.fromCache) {
            showPgcHeader = queryObj.showPgcHeader;
            articleHelper.putShowFlag(getShowFlagKey(), showPgcHeader);
        }
        // A shown PGC header needs articleHelper synced.
        if (showPgcHeader && !articleHelper.isSynced()) {
            articleHelper.sync();
        }
        // Applies the dislike action sent with this query: 1 removes those items from the list, 2
        // resets their actionState to 0 on both the sent objects and the matching items in the
        // list.
        int actionType = queryObj.actionType;
        switch (actionType) {
            case 1:
                if (dislikeItems != null && dislikeItems.size() != 0) {
                    for (FeedItem item : dislikeItems) {
                        if (items != null && items.size() > 0) {
                            items.remove(item);
                        }
                    }
                }
                break;
            case 2:
                if (dislikeItems != null && dislikeItems.size() != 0) {
                    for (FeedItem item : dislikeItems) {
                        item.actionState = 0;
                        if (items != null && items.size() > 0 && items.contains(item)) {
                            int index = items.indexOf(item);
                            items.get(index).actionState = 0;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // A successful refresh takes the server's action items as the next dislike list; otherwise
        // an applied action clears it so it is not sent again.
        if (refreshSuccess) {
            dislikeItems = queryObj.actionItems;
        } else if (actionType > 0) {
            dislikeItems = null;
        }
        // Cleared before the failure and empty-result returns below, so they do not leave the page
        // busy.
        isBusy = false;
        bindMainActivityListener();
        if (isPendingRefresh && "news_local".equals(category)) {
            // Bit 1 of the result flags hides the city tip header.
            boolean hideTip = (queryObj.flags & 1) > 0;
            tipView.setVisibility(hideTip ? View.GONE : View.VISIBLE);
        }
        footerHolder.hide();
        if (isPendingRefresh) {
            pullToRefreshList.g();
        } else {
            updateRefreshTime(true);
        }
        String eventPage = "__all__".equals(category) ? "newtab" : "category";
        String eventAction = isPendingRefresh ? "refresh" : "load_more";
        if (!success) {
            // Error 19 is reported silently when items are already on screen; every other error
            // shows its message.
            if (queryObj.error != 19 || items.isEmpty()) {
                showNotifyLong(NetworkErrors.getMessageRes(queryObj.error));
            }
            if (isPendingRefresh) {
                isPendingRefresh = false;
            }
            String errorLabel;
            // Labels the failure for the event: a headline refresh with no connection logs
            // "newtab_refresh_no_connection" with errorValue.
            switch (queryObj.error) {
                case 12:
                    errorLabel = "no_connection";
                    break;
                case 13:
                    errorLabel = "connect_timeout";
                    break;
                case 14:
                    errorLabel = "network_timeout";
                    break;
                case 15:
                    errorLabel = "network_error";
                    break;
                case 16:
                    errorLabel = "server_error";
                    break;
                case 17:
                    errorLabel = "api_error";
                    break;
                case 19:
                    errorLabel = "service_unavailable";
                    break;
                default:
                    errorLabel = "unknown_error";
                    break;
            }
            EventLogger.onEvent(getActivity(), "load_status", eventPage + "_" + eventAction + "_" + errorLabel,
                    queryObj.errorValue, 0L, QueryLogHelper.buildExtra(context, queryObj));
            return;
        }
        EventLogger.onEvent(getActivity(), "load_status", eventPage + "_" + eventAction + "_" + "done", 0L, 0L,
                QueryLogHelper.buildExtra(context, queryObj));
        ArticleQueryTracker.getInstance().onQueryDone(queryObj);
        // A cached result marked needRefresh is treated like local data and queried again over the
        // network below.
        boolean queryAgain = queryObj.needRefresh && queryObj.fromCache;
        boolean fromLocal = queryObj.fromLocal || queryAgain;
        boolean wasEmpty = items.isEmpty();
        // The TaoBao placeholder goes only into the first local or to-be-requeried fill of the
        // headline page.
        if (fromLocal && isPendingRefresh && wasEmpty && "__all__".equals(category)) {
            queryObj.data = insertTaoBaoPlaceHolder(queryObj.data, category);
        }
        removeDuplicateRecommend(queryObj.data, queryObj.listAd);
        List<FeedItem> list = app.filterItems(queryObj.data);
        boolean scrollToTop = false;
        // Cached results keep their own lastTime as refresh time and network results use now; an
        // empty network refresh still stamps now.
        if (list != null && !list.isEmpty()) {
            long refreshTime = queryObj.lastTime;
            if (!queryObj.fromCache) {
                refreshTime = System.currentTimeMillis();
            }
            if (refreshTime > 0L) {
                app.setCategoryRefreshTime(currentCategoryKey, refreshTime);
            }
        } else if (isPendingRefresh && !queryObj.fromCache) {
            app.setCategoryRefreshTime(currentCategoryKey, System.currentTimeMillis());
        }
        boolean hasMore;
        boolean needsQueryAgain;
        if (isPendingRefresh) {
            // Only a network refresh of the headline that returns items reaches the launch manager
            // and sHandler; exceptions from them are ignored.
            if ("__all__".equals(currentCategoryKey) && list != null && !list.isEmpty() && !queryObj.fromCache) {
                try {
                    FragmentActivity activity = getActivity();
                    LaunchManager.getInstance(activity).onFeedRefreshed(activity);
                    if (sHandler != null) {
                        sHandler.onContextReady(activity);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
            isPendingRefresh = false;
            boolean queryAgainAfterCheck = queryAgain;
            // A first fill whose lastTime is younger than the refresh interval is not queried
            // again: interval 600 s and lastTime 300 s ago give 300000 < 600000. A requery is also
            // skipped when the APN time is under 10 s old, and that time is then cleared.
            if (wasEmpty && !list.isEmpty() && queryObj.lastTime > 0L) {
                long now = System.currentTimeMillis();
                long interval = app.getRefreshInterval();
                long lastTime = queryObj.lastTime;
                if (now - lastTime < 1000L * interval) {
                    Logger.d("ArticleRecentFragment",
                            "lastTime is " + lastTime + " and interval is " + interval * 1000L);
                    queryAgain = false;
                }
                queryAgainAfterCheck = queryAgain;
                if (queryAgain && now - app.getLastApnTime() < 10000L) {
                    Logger.d("ArticleRecentFragment", "lastApnTime is " + lastTime + " and interval is 10s");
                    queryAgainAfterCheck = false;
                    app.setLastApnTime(0L);
                }
            }
            int updateCount = 0;
            // Unless the query started from a top time and came from local data or reported no
            // more, the current items are dropped: the update count is the size of the mergeItems
            // result minus entries whose article has an adId, floored at 0.
            if (!items.isEmpty() && !list.isEmpty()
                    && !(queryObj.minTime > 0L && (queryObj.fromLocal || !queryObj.hasMore))) {
                List<FeedItem> merged = FeedItemUtils.mergeItems(items, list, false);
                int newCount = merged.size();
                for (FeedItem item : merged) {
                    if (item.article != null && item.article.adId > 0L) {
                        newCount--;
                    }
                }
                if (newCount < 0) {
                    newCount = 0;
                }
                items.clear();
                updateCount = newCount;
            }
            // For a replaced or empty list, accountFlag follows the current account for local data
            // and the query's login state otherwise.
            if (items.isEmpty()) {
                boolean isLogin;
                if (fromLocal) {
                    isLogin = accountManager.isLogin();
                } else {
                    isLogin = queryObj.isLogin;
                }
                if (isLogin) {
                    feedLoader.accountFlag = 0;
                } else {
                    feedLoader.accountFlag = 1;
                }
            } else {
                // When the old list is kept, the same merged count minus ads becomes the update
                // count and the loader takes the query's login state.
                list = FeedItemUtils.mergeItems(items, list, false);
                int newCount = list.size();
                for (FeedItem item : list) {
                    if (item.article != null && item.article.adId > 0L) {
                        newCount--;
                    }
                }
                if (newCount < 0) {
                    newCount = 0;
                }
                feedLoader.setLoginState(queryObj.isLogin);
                updateCount = newCount;
            }
            int size = list.size();
            // topTime only moves forward.
            if (feedLoader.topTime < queryObj.topTime) {
                feedLoader.topTime = queryObj.topTime;
            }
            // An empty result ends here, before headers are rebuilt or a requery runs: local data
            // shows the network notice and, on an empty page, stops local paging; network data
            // shows the list ad tip, or a plain tip when there is no ad.
            if (size <= 0) {
                if (wasEmpty && queryObj.bottomTime > 0L) {
                    feedLoader.bottomTime = queryObj.bottomTime;
                }
                if (queryObj.fromLocal) {
                    showNotifyCount(R.string.network_unavailable, true);
                    if (wasEmpty) {
                        feedLoader.hasMoreLocal = false;
                    }
                    return;
                }
                if (queryObj.listAd == null) {
                    showListAdTip(null, true);
                    return;
                }
                showListAdTip(queryObj.listAd, false);
                return;
            }
            boolean hasAdTip;
            if (queryObj.listAd != null) {
                hasAdTip = true;
                showListAdTip(queryObj.listAd, false, size);
            } else {
                hasAdTip = false;
            }
            // New items go in front of the old ones; the combined list is added back to items
            // further down.
            list.addAll(items);
            items.clear();
            // Local data turns both paging flags on; ignoreTopTime stays off only for a complete
            // first fill, and while it is on loadInitialData refreshes with a zero time window.
            if (fromLocal) {
                if (wasEmpty && queryObj.isFullList) {
                    feedLoader.ignoreTopTime = false;
                } else {
                    feedLoader.ignoreTopTime = true;
                }
                feedLoader.hasMoreLocal = true;
                feedLoader.hasMore = true;
            } else {
                // The count is capped at the result size: an update count of 25 with 20 items
                // shows 20. The "pattern_update" notice is skipped when an ad tip is shown.
                int count;
                if (updateCount >= 0) {
                    count = updateCount;
                    if (updateCount > size) {
                        count = size;
                    }
                } else {
                    count = size;
                }
                if (count > 0 && !hasAdTip) {
                    showPersistentNotify(String.format(getString(R.string.pattern_update), Integer.valueOf(count)));
                }
                if (queryObj.hasMore) {
                    feedLoader.ignoreTopTime = false;
                    feedLoader.hasMoreLocal = true;
                    feedLoader.hasMore = true;
                }
            }
            if (queryObj.bottomTime > 0L) {
                feedLoader.bottomTime = queryObj.bottomTime;
            }
            hasMore = false;
            needsQueryAgain = queryAgainAfterCheck;
            scrollToTop = true;
        } else {
            // Local or cached results are merged keeping local items. Local results set
            // hasMoreLocal from whether anything came back; network results set hasMore and the
            // login state.
            boolean keepLocal = false;
            if (queryObj.fromLocal || queryObj.fromCache) {
                keepLocal = true;
            }
            list = FeedItemUtils.mergeItems(items, list, keepLocal);
            if (queryObj.fromLocal) {
                boolean notEmpty = !list.isEmpty();
                feedLoader.hasMoreLocal = notEmpty;
                hasMore = notEmpty;
                if (notEmpty) {
                    feedLoader.ignoreTopTime = true;
                }
            } else {
                hasMore = queryObj.hasMore;
                feedLoader.hasMore = hasMore;
                feedLoader.setLoginState(queryObj.isLogin);
            }
            // bottomTime only moves back in time: 900 replaces 1000, but 1100 does not.
            if (queryObj.bottomTime > 0L && feedLoader.bottomTime > queryObj.bottomTime) {
                feedLoader.bottomTime = queryObj.bottomTime;
            }
            if (feedLoader.hasMoreLocal) {
                footerHolder.showMore();
            }
            needsQueryAgain = queryAgain;
        }
        removeLoginCards(list);
        // remember the first non-stick item as the read position
        if (refreshSuccess && isLastReadEnabled() && list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                FeedItem item = list.get(i);
                if (!item.isStick && item.cellType != 25) {
                    String key = item.key;
                    boolean changed = true;
                    ReadPositionManager.ReadPosition session = app.getReadPositionManager().get(category);
                    // A key equal to the saved read position or the current lastItemKey is not
                    // taken again, so lastActionTime keeps its earlier value.
                    if (session != null && StringUtils.equal(session.key, key)) {
                        changed = false;
                    }
                    if (changed && StringUtils.equal(lastItemKey, key)) {
                        changed = false;
                    }
                    if (changed) {
                        lastItemKey = item.key;
                        lastActionTime = System.currentTimeMillis();
                        lastInsertFlag = queryObj.insertFlag;
                    }
                    break;
                }
            }
        }
        // An empty list leaves items alone and only updates the refresh time.
        if (!list.isEmpty()) {
            items.addAll(list);
            refreshItemList();
        } else {
            updateRefreshTime(hasMore);
        }
        // Sub channels from a non-cached response replace the current ones and the strips are
        // rebuilt.
        if (queryObj.subChannels != null && !queryObj.subChannelsFromCache) {
            feedObservers.clear();
            feedObservers.addAll(queryObj.subChannels);
            buildSubChannelViews();
        }
        buildPgcHeaders();
        if (scrollToTop) {
            listView.setSelection(0);
        }
        // A requery reruns loadInitialData as a refresh; otherwise the top time is saved for the
        // key and the tip checked on the active page.
        if (needsQueryAgain && networkMonitor.isNetworkOn()) {
            isPendingRefresh = true;
            loadInitialData();
        } else if (!items.isEmpty()) {
            long topTime = feedLoader.topTime;
            app.setCategoryTopTime(currentCategoryKey, topTime);
            if (isActivePage()) {
                checkCategoryTipNow();
            }
        }
        // The floating entry is placed 1000 ms later through message 101.
        if (needsDelayedRefresh && !items.isEmpty()) {
            uiHandler.sendEmptyMessageDelayed(101, 1000L);
        }
        // An open feed popup is dismissed after each successful load.
        if (popupHelper != null) {
            FeedPopupDialog dialog = popupHelper.getDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Starts one query, either a refresh from the top (isPendingRefresh) or a load of older items.
     * refreshMode is read and reset first so each mode labels only one load, and an empty list
     * makes it a refresh. Offline, a refresh with items on screen, or with none and no local data,
     * ends the pull with a notice; offline loading of older items needs hasMoreLocal and online
     * loading needs hasMore.
     */
    @Override
    protected void loadInitialData() {
        int mode = refreshMode;
        refreshMode = 0;
        // A pending floating-entry update is dropped; a successful load schedules a new one.
        uiHandler.removeMessages(101);
        if (items == null) {
            return;
        }
        if (isBusy) {
            showNotifyLong(R.string.ss_hint_loading);
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (items.isEmpty()) {
            isPendingRefresh = true;
        }
        if (!isPendingRefresh) {
            refreshMode = 0;
        }
        boolean offline;
        if (!networkMonitor.isNetworkOn()) {
            offline = true;
            footerHolder.hide();
            if (isPendingRefresh) {
                if (!items.isEmpty()) {
                    isPendingRefresh = false;
                    pullToRefreshList.g();
                    showTimedNotify(getString(R.string.network_unavailable), true);
                    return;
                }
                if (items.isEmpty() && !feedLoader.hasMoreLocal) {
                    isPendingRefresh = false;
                    pullToRefreshList.g();
                    showTimedNotify(getString(R.string.network_unavailable), true);
                    return;
                }
            } else if (!feedLoader.hasMoreLocal) {
                return;
            }
        } else {
            offline = false;
            if (!isPendingRefresh && !feedLoader.hasMore) {
                return;
            }
        }
        if (!isPendingRefresh) {
            logEvent("load_more");
            EventLogger.onEvent(getActivity(), "category", "load_more_all");
        } else if (mode == 2) {
            logEvent("refresh_auto");
            EventLogger.onEvent(getActivity(), "category", "refresh_auto_category_name_all");
        } else if (mode == 3) {
            logEvent("tip_refresh");
            EventLogger.onEvent(getActivity(), "category", "tip_refresh_all");
        }
        // A refresh hides a category tip (token 100) that is still shown.
        if (isPendingRefresh && notifyView != null && notifyView.getVisibility() == View.VISIBLE
                && getNotifyTag() == 100) {
            dismissNotify();
        }
        isBusy = true;
        bindMainActivityListener();
        // Incremented before the query is built so the result carries this id and earlier results
        // become stale.
        requestId++;
        if (!items.isEmpty() && !isPendingRefresh) {
            footerHolder.showLoading();
            footerText.setText(R.string.loading_article_label);
        } else {
            footerHolder.hide();
        }
        long minTime;
        long maxTime;
        // A refresh with items asks for items newer than max(feedLoader.topTime, first item's
        // behotTime): 1700 and 1650 give 1700. An empty list or ignoreTopTime asks with 0 and 0.
        if (isPendingRefresh) {
            if (!items.isEmpty() && !feedLoader.ignoreTopTime) {
                long topTime = items.get(0).behotTime;
                if (feedLoader.topTime > topTime) {
                    minTime = feedLoader.topTime;
                } else {
                    minTime = topTime;
                }
                Logger.v("ArticleRecentFragment", "query top: " + feedLoader.topTime + " " + topTime);
                maxTime = 0L;
            } else {
                minTime = 0L;
                maxTime = 0L;
            }
        } else {
            // Loading older items asks below feedLoader.bottomTime when it is positive and older
            // than the last item, or when the last item has no time; otherwise below the last
            // item: bottom 900 and last 1000 give 900.
            long bottomTime = items.get(items.size() - 1).behotTime;
            long queryBottom;
            if (feedLoader.bottomTime > 0L && (feedLoader.bottomTime < bottomTime || bottomTime <= 0L)) {
                queryBottom = feedLoader.bottomTime;
            } else {
                queryBottom = bottomTime;
            }
            Logger.v("ArticleRecentFragment", "query bottom: " + feedLoader.bottomTime + " " + bottomTime);
            maxTime = queryBottom;
            minTime = 0L;
        }
        String refreshType = null;
        switch (mode) {
            case 2:
                refreshType = "auto";
                break;
            case 3:
                refreshType = "tip";
                break;
            case 4:
                refreshType = "last_read";
                break;
            default:
                break;
        }
        boolean localFirst;
        // Local data is tried first only for an online refresh of an empty page with no known top
        // time.
        if (!offline && isPendingRefresh && items.isEmpty()) {
            localFirst = true;
        } else {
            localFirst = false;
        }
        if (feedLoader != null && feedLoader.topTime > 0L) {
            localFirst = false;
        }
        EnumSet<ArticleQueryObj.CtrlFlag> flags;
        if (onVideoTab) {
            flags = EnumSet.of(ArticleQueryObj.CtrlFlag.onVideoTab);
        } else {
            flags = null;
        }
        // Requests 20 items per page.
        ArticleQueryObj queryObj = new ArticleQueryObj(requestId, category, offline, minTime, maxTime, 20, localFirst,
                false, refreshType, cityName, extra, flags);
        queryObj.dislikeItems = dislikeItems;
        queryObj.isPullRefresh = isPendingRefresh;
        ArticleQueryThread query = new ArticleQueryThread(activity, presenter, queryObj);
        query.startQuery();
        // The cancel runs after the new thread starts but before the reference moves to it, so it
        // cancels the previous query; swapping the two lines would cancel the new one.
        cancelPendingQuery();
        pendingQueryRef = new WeakReference<ArticleQueryThread>(query);
        if ("__all__".equals(category)) {
            app.markFeedQueried();
        }
        // Refreshes whose query is not local call i() on the list here when f() is false.
        if (isPendingRefresh && !pullToRefreshList.f() && !query.isLocalQuery()) {
            pullToRefreshList.i();
        }
    }

    /**
     * A click on the category tip (token 100) starts a tip refresh with refreshMode 3; when busy
     * or detached that click is dropped instead of going to the superclass.
     */
    @Override
    protected void handleNotifyClick(int token) {
        switch (token) {
            case 100:
                if (isViewValid() && !isBusy) {
                    refreshMode = 3;
                    pullToRefreshList.h();
                    return;
                }
                break;
            default:
                super.handleNotifyClick(token);
                break;
        }
    }

    /**
     * The pull header's ad is cleared and its view hidden when the removed id matches it.
     */
    @Override
    public void onAdRemoved(long adId) {
        super.onAdRemoved(adId);
        if (adHeaderView != null && adHeaderView.hasAd() && adId == adHeaderView.getCurrentAd().id) {
            adHeaderView.clearAd();
            adHeaderView.adView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Token 100 is the category tip, which has no dislike to undo.
     */
    @Override
    protected void undoDislikeAction(int token) {
        switch (token) {
            case 100:
                break;
            default:
                super.undoDislikeAction(token);
                break;
        }
    }

    /**
     * Restores the last dislike and redraws; ignored after the view is gone.
     */
    @Override
    public void onDataChanged() {
        if (!isViewValid()) {
            return;
        }
        restoreLastDislike();
        if (feedAdapter != null) {
            refreshItemList();
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * onViewCreated inflates this layout into the root view; an override returning 0 or less skips
     * it.
     */
    protected int getExtraLayoutId() {
        return R.layout.article_list_extra;
    }

    /**
     * Hiding the category tip stamps now as the tip time for the key.
     */
    @Override
    protected void hideNotifyView(int type) {
        if (type == 100) {
            app.setCategoryTipTime(currentCategoryKey, System.currentTimeMillis());
        }
        super.hideNotifyView(type);
    }

    /**
     * Gives "tech_video" on the video tab and "tech_main" elsewhere, so each tab keeps its own PGC
     * header flag.
     */
    protected String getShowFlagKey() {
        return category + "_" + (onVideoTab ? "video" : "main");
    }

    /**
     * Runs when this page becomes the primary tab. A busy page only rechecks the tip. Otherwise it
     * logs an unresolved local city once, handles a city change, clears and reloads on an account
     * switch while online, or reloads an empty or stale page; adapter impressions resume at the
     * end.
     */
    @Override
    public void onPrimaryPage() {
        if (!isViewValid()) {
            Logger.v("ArticleRecentFragment", "onSetAsPrimaryPage !viewValid " + currentCategoryKey);
            return;
        }
        if (items.isEmpty()) {
            onEmptyList();
        }
        Logger.v("ArticleRecentFragment", "onSetAsPrimaryPage " + currentCategoryKey + " " + isBusy);
        bindMainActivityListener();
        // Called before the busy check, so a switch seen while a load runs is recorded here and
        // later checks return false.
        boolean clearItems = checkSignatureChanged();
        // if we are already loading more items, just return and update the tip
        if (isBusy) {
            checkCategoryTip(false);
            return;
        }
        // log once if we fail to resolve the local city
        if (!localNewsFailedShown  && isLocalCityUnresolved()) {
            localNewsFailedShown  = true;
            onEvent("local_news_failed", false);
        }
        // refresh the local news category if needed
        if ("news_local".equals(category) && handleLocalCityChange()) {
            return;
        }
        boolean checkTipNow = true;
        // clear up the list and force a refresh if the signature changes
        if (clearItems && !items.isEmpty() && networkMonitor.isNetworkOn()) {
            items.clear();
            feedLoader.reset();
            refreshItemList();
            if (accountManager.isLogin()) {
                feedLoader.accountFlag = 0;
            } else {
                feedLoader.accountFlag = 1;
            }
            loadInitialData();
            checkTipNow = false;
        } else {
            boolean needsReload;
            // An empty page reloads; a filled one reloads as an auto refresh (mode 2) only when
            // the key's data is no longer fresh and the network is on.
            if (items.isEmpty()) {
                needsReload = true;
            } else if (!StringUtils.isEmpty(category)) {
                needsReload = !app.isCategoryFresh(currentCategoryKey);
                if (needsReload && networkMonitor.isNetworkOn()) {
                    refreshMode = 2;
                } else {
                    needsReload = false;
                }
            } else {
                needsReload = false;
            }
            if (needsReload) {
                reloadIfNeeded();
                checkTipNow = false;
            }
        }

        // A page that started no load checks the tip immediately; otherwise it checks without
        // rightNow.
        if (checkTipNow) {
            checkCategoryTipNow();
        } else {
            checkCategoryTip(false);
        }

        if (feedAdapter != null) {
            feedAdapter.resumeImpressions();
        }
    }

    @Override
    protected int getFeedType() {
        return 1;
    }

    /**
     * Video pages report one header; others use the superclass count.
     */
    @Override
    public int getHeaderCount() {
        if ("video".equals(category) || onVideoTab) {
            return 1;
        }
        return super.getHeaderCount();
    }

    @Override
    public String getCategoryName() {
        return category;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.article_list;
    }

    @Override
    public void onPageChange() {
        if (feedAdapter != null) {
            feedAdapter.onTabHidden();
        }
    }

    @Override
    public String getCategoryId() {
        return category;
    }

    @Override
    public int getRefreshStyle() {
        return 1;
    }

    /**
     * Only the item just before the first of a run of type 17 items is marked, and not when it is
     * a read-position tip (-1): in [A, 17, 17, B] only A hides its bottom divider.
     */
    @Override
    protected void onItemsUpdated() {
        // mark the item above each type-17 item
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).cellType == 17) {
                if (i > 0) {
                    FeedItem parent = items.get(i - 1);
                    if (parent.cellType != 17 &&
                            parent.cellType != -1) {
                        parent.hideBottomDivider = true;
                    }
                }
            }
        }
    }

    @Override
    public boolean isLoading() {
        return isBusy;
    }

    /**
     * True only while the running load is a refresh rather than a load of older items.
     */
    @Override
    public boolean isPullRefreshing() {
        return isBusy && isPendingRefresh;
    }

    //================================ Android API Callbacks ================================
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Reads the arguments, builds the adapter and list, and hooks up listeners. The adapter is
        // created before updateCategoryKey so a "news_local" key reaches it, and before
        // buildPgcHeaders, which reads its pgcActionListener.
        super.onActivityCreated(savedInstanceState);
        if (app.isFloatEntryEnabled()) {
            needsDelayedRefresh = true;
        }
        // Incremented so a result from before creation is not accepted.
        requestId++;
        // The current user id becomes the baseline, so the first checkSignatureChanged returns
        // false unless the account changes afterwards.
        lastSignature = accountManager.getUserId();
        firstResume = true;
        refreshMode = 0;
        localNewsFailedShown = false;
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoFeedHost) {
            VideoFeedHost host = (VideoFeedHost)activity;
            host.registerFragment(this);
        }
        isReady = activity instanceof ArticleMainActivity;

        // set the category name
        Bundle args = getArguments();
        if (args != null) {
            category = args.getString("category");
            categoryType = args.getInt("categorytype");
            useInfoStructure = args.getBoolean("use_info_structure");
            onVideoTab = args.getBoolean("on_video_tab");
            extra = args.getString("extra");
        }
        if (StringUtils.isEmpty(category)) {
            category = "__all__";
        }

        // The PGC header flag stored by the last network refresh is restored for this tab.
        showPgcHeader = articleHelper.getShowFlag(getShowFlagKey());
        if (shareController != null) {
            shareController.setCategory(category);
        }

        if ("video".equals(category)) {
            ViewUtils.setLayoutMargins(notifyView, 0, -3, 0, -3);
        }

        String categoryKey = category;
        cityManager = CategoryManager.getInstance(activity);
        if ("news_local".equals(category)) {
            // The city tip header is inflated against listView without attaching and added as a
            // list header; when a city is known the key becomes "news_local_" plus that name.
            View tipHeader = LayoutInflater.from(context).inflate(R.layout.city_category_list_tip, listView, false);
            tipView = tipHeader.findViewById(R.id.tip_view);
            cityDivider = tipHeader.findViewById(R.id.choose_city_divider);
            chooseCityTip = (TextView) tipHeader.findViewById(R.id.chose_city_tip);
            chooseCityHint = (TextView) tipHeader.findViewById(R.id.choose_city_hint);
            listView.addHeaderView(tipHeader);
            tipHeader.setOnClickListener(new ChooseCityClickListener(this));
            cityName = cityManager.getLocalCityName();
            if (!StringUtils.isEmpty(cityName)) {
                categoryKey = category + "_" + cityName;
            }
            setChooseCityHintVisible(isLocalCityUnresolved());
        }

        feedAdapter = new ArticleListAdapter(activity, this, networkMonitor, rootView, this, shareController, imageHost, 1, contentLayout);
        feedAdapter.setShareEnabled(false); //hide share action
        feedAdapter.setCategoryName(category);
        feedAdapter.setCategoryType(categoryType);

        updateCategoryKey(categoryKey);
        feedAdapter.setExternalClickListener(new ArticleItemActionListener(this));
        registerLifeCycleMonitor(feedAdapter);

        // initialize the list view
        feedAdapter.bindListView(listView);
        onRefreshStart();
        initSubChannels();
        buildPgcHeaders();
        listView.setAdapter(feedAdapter);
        listView.setRecyclerListener(feedAdapter);
        pullToRefreshList.setOnRefreshListener(new ArticleRefreshListener(this));

        touchHook = new ArticleTouchHook(this);
        pullToRefreshList.setOnTouchHook(touchHook);

        footerMore.setText(R.string.label_load_more_article);
        pullToRefreshList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.loading_article_label));
        pullToRefreshList.getLoadingLayoutProxy().setPullLabel(getString(R.string.label_pull_to_refresh_pull));
        pullToRefreshList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.label_pull_to_refresh_release));
        if (pullToRefreshList.getHeaderLayout() instanceof AdPullHeaderLayout) {
            adHeaderView = (AdPullHeaderLayout) pullToRefreshList.getHeaderLayout();
            PullAdManager.PullAd ad = PullAdManager.getInstance(activity).getAd(category);
            if (adHeaderView != null) {
                if (ad != null) {
                    adHeaderView.setAd(ad, category);
                }
            }
        }
        // Registered for the settings event handled in onEvent; onDestroy unregisters it.
        AppEventLogger.register(BaseAppData.settingKey3, this);

        if ("video".equals(category) && app.isVideoAutoRotateEnabled()) {
            orientationListener = new ArticleOrientationListener(this, getActivity(), SensorManager.SENSOR_DELAY_UI);
        }
    }

    /** logs a feed event under "new_tab" for the headline page and "category" for the others */
    @Override
    protected void logEvent(String label) {
        EventLogger.onEvent(getActivity(), "__all__".equals(category) ? "new_tab" : "category", label);
    }

    /** more items may be asked for: the page is shown and not stopped */
    protected boolean isLoadable() {
        return isViewValid() && !isStopped() && isActivePage();
    }

    /**
     * "click_headline" for the headline page, "click_" plus the category otherwise, and null for
     * an empty category.
     */
    @Override
    protected String getEventLabel() {
        String event = null;
        if ("__all__".equals(category)) {
            event = "click_" + "headline";
        } else if (!StringUtils.isEmpty(category)) {
            event = "click_" + category;
        }
        return event;
    }

    @Override
    public String getTopicName() {
        return TopicNameUtils.getTopicName(getFeedType(), category);
    }

    /**
     * Hosts other than VideoFeedHost count every page as active.
     */
    @Override
    public boolean isActivePage() {
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoFeedHost) {
            return ((VideoFeedHost)activity).isPrimaryFragment(this);
        }
        return true;
    }

    /**
     * A successful return from the detail page (request 110) sets needsRefreshOnReturn for the
     * next onResume; other request codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 110:
                if (resultCode != Activity.RESULT_OK || app == null) {
                    break;
                }
                needsRefreshOnReturn = true;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Also cancels any running query and clears the static sForceRefresh flag and the shared
     * detail image cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        feedAdapter = null;
        cancelPendingQuery();
        AppEventLogger.unregister(BaseAppData.settingKey3, this);
        DetailImageCache.set(null);
        sForceRefresh = false;
    }

    /**
     * The read position is saved and then cleared, so onResume loads it from the manager again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // save the read position when the view is destroyed
        if (isLastReadEnabled() && !StringUtils.isEmpty(lastItemKey)) {
            app.getReadPositionManager().save(category, lastActionTime, lastItemKey);
            lastItemKey = null;
            lastActionTime = 0;
        }
    }

    /**
     * Dropping message 101 keeps the floating entry from being placed while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        uiHandler.removeMessages(101);
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    /**
     * Restores state on each resume: the saved read position, a list saved when a detail page was
     * opened, city changes from the settings event, a first load for an empty active page, and a
     * reload after an account switch. It then scrolls to the restored index, auto refreshes a
     * stale page when returning from elsewhere, and checks the tip.
     */
    @Override
    public void onResume() {
        super.onResume();
        articleHelper.refreshCache();
        // restore the saved read position
        if (StringUtils.isEmpty(lastItemKey) && isLastReadEnabled()) {
            ReadPositionManager.ReadPosition session = app.getReadPositionManager().get(category);
            if (session != null) {
                lastItemKey = session.key;
                lastActionTime = session.time;
            }
        }
        if (orientationListener != null) {
            orientationListener.enable();
        }
        uiHandler.removeMessages(101);
        boolean onReturn;
        int restoredIndex = -1;
        boolean fastRestore = false;
        // The first resume only binds the host; later ones count as returns that may trigger the
        // auto refresh below. The TaoBao update gets true only on the first resume.
        if (firstResume) {
            firstResume = false;
            bindMainActivityListener();
            if ("__all__".equals(category)) {
                TaoBaoAdManager.getInstance().update(getActivity(), true);
            }
            onReturn = false;
        } else {
            if ("__all__".equals(category)) {
                TaoBaoAdManager.getInstance().update(getActivity(), false);
            }
            onReturn = true;
        }

        // need not restore if we are busy
        boolean restoreFromDetail = needsRefreshOnReturn && !isBusy;

        // Set by the settings event: a non-empty new city replaces cityName and rekeys a
        // "news_local" page, and the hint is updated either way.
        if (contentChanged) {
            String newCity = cityManager.getLocalCityName();
            if (!StringUtils.isEmpty(newCity)) {
                cityName = newCity;
                if ("news_local".equals(category)) {
                    updateCategoryKey(category + "_" + cityName);
                }
            }
            setChooseCityHintVisible(isLocalCityUnresolved());
        }

        // restore the list from the detail activity
        if (restoreFromDetail) {
            // The list saved in openFeedItem is used only when it holds at least as many items as
            // now. Items are replaced only when it holds strictly more and passes isValidFor. Its
            // index is still used for scrolling otherwise. The saved data is always cleared
            // afterwards.
            ArticleListData cache = app.getListData(1, category);
            if (cache != null && cache.data != null && cache.data.size() >= items.size()) {
                restoredIndex = cache.index;
                if (cache.data.size() > items.size() && cache.isValidFor(cache.data, accountManager)) {
                    feedLoader.copyFrom(cache);
                    items.clear();
                    items.addAll(cache.data);
                    if (feedAdapter != null) {
                        // The result of filterItemsAt becomes the index to scroll to, and
                        // fastRestore skips removeFilteredItems below.
                        restoredIndex = filterItemsAt(restoredIndex);
                        fastRestore = true;
                    }
                    contentChanged = false;
                }
            }
            // Restoring from the detail page counts as no return, so no auto refresh follows.
            app.clearListData();
            onReturn = false;
        }

        // first load?
        if (items != null && items.isEmpty() && !isBusy && !contentChanged) {
            // An empty active page loads now unless the local city is unresolved, in which case
            // only the hint is shown.
            if (isActivePage()) {
                boolean cityUnresolved = isLocalCityUnresolved();
                setChooseCityHintVisible(cityUnresolved);
                if (!cityUnresolved) {
                    loadInitialData();
                }
            }
            onReturn = false;
        } else if (contentChanged) {
            // A content change drops the restored index and skips filtering, since
            // handleLocalCityChange may have cleared the list.
            handleLocalCityChange();
            fastRestore = true;
            restoredIndex = -1;
            onReturn = false;
        }

        contentChanged = false;

        // reload when the signature changes
        if (isActivePage()) {
            // Same account-switch reload as onPrimaryPage, but only when idle and online.
            if (checkSignatureChanged() && !isBusy && !items.isEmpty() && networkMonitor.isNetworkOn()) {
                items.clear();
                feedLoader.reset();
                refreshItemList();
                if (accountManager.isLogin()) {
                    feedLoader.accountFlag = 0;
                } else {
                    feedLoader.accountFlag = 1;
                }

                boolean cityUnresolved = isLocalCityUnresolved();
                setChooseCityHintVisible(cityUnresolved);
                if (!cityUnresolved) {
                    loadInitialData();
                }
                fastRestore = true;
                restoredIndex = -1;
                onReturn = false;
            }
        } else {
            onReturn = false;
        }
        needsRefreshOnReturn = false;
        // sForceRefresh skips removeFilteredItems for this one resume and is then cleared.
        if (sForceRefresh) {
            fastRestore = true;
        }
        sForceRefresh = false;
        int scrollIndex = restoredIndex;
        if (!fastRestore) {
            // The result of removeFilteredItems becomes the index to scroll to.
            scrollIndex = removeFilteredItems(restoredIndex, false);
        }

        scrollToItem(scrollIndex);
        // Returning from another screen reloads a stale page as an auto refresh (mode 2), only in
        // a VideoFeedHost, when idle and online.
        if (!isBusy && onReturn && items != null && !items.isEmpty() &&
                getActivity() instanceof VideoFeedHost &&
                networkMonitor.isNetworkOn() &&
                !app.isCategoryFresh(currentCategoryKey)) {
            refreshMode = 2;
            isPendingRefresh = true;
            loadInitialData();
        }
        if (!isBusy && items != null && !items.isEmpty() && isActivePage()) {
            checkCategoryTipNow();
        }
        // A pending detail return is handled last, after the list is settled.
        if (DetailReturnHelper.pending) {
            DetailReturnHelper.handle(getActivity(), false);
        }
    }

    /**
     * The extra layout is inflated into the root, and rootView and contentLayout are set before
     * super.onViewCreated runs; when attaching the digg animation throws, contentLayout keeps its
     * previous value.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int layoutId = getExtraLayoutId();
        if (layoutId > 0) {
            LayoutInflater.from(getActivity())
                    .inflate(layoutId,
                            (ViewGroup)view, true);
        }
        rootView = view;
        if (rootView instanceof ViewGroup && !(rootView instanceof AdapterView<?>)) {
            try {
                contentLayout = DiggAnimationListener.attach((ViewGroup) rootView);
            } catch (Exception e) {
                // Ignore
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (pullToRefreshList.f()) {
            pullToRefreshList.g();
        }
    }

    /**
     * Loads more when the last visible row is within 5 of the end: 30 rows with 20 first and 6
     * visible gives 30 <= 31. Lists of 0 or 1 rows are skipped.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        if (totalItemCount > 1) {
            if (totalItemCount <= firstVisibleItem + visibleItemCount + 5) {
                loadMoreIfVisible();
            }
        }
        updateRefreshEnabled();
    }

    /**
     * Tells the adapter when the list flings, and at rest asks it to preload details up to the
     * last visible item, with header rows subtracted; exceptions from the preload are ignored. The
     * state is forwarded to the host when the context is a VideoFeedHost.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (feedAdapter != null) {
            feedAdapter.setScrolling(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        }

        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (listView == null || feedAdapter == null || !isViewValid()) {
                return;
            }


            try {

                int lastVisiblePosition = listView.getLastVisiblePosition() -listView.getHeaderViewsCount();
                if (networkMonitor.isNetworkOn() && feedAdapter.preloadDetails(lastVisiblePosition)) {
                    logEvent("pre_load_more");
                    EventLogger.onEvent(getActivity(), "category", "pre_load_more_all");
                }
            } catch (Exception e) {

            }
        }

        if (context instanceof VideoFeedHost) {
            ((VideoFeedHost)context).onListScrollStateChanged(scrollState);
        }
    }
}
