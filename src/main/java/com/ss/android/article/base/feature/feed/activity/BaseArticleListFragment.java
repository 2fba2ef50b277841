/*
 * Shows a pull-to-refresh feed of FeedItem rows, keeps that feed pruned of deleted, disliked,
 * installed or filtered entries, and handles item clicks, dislikes with undo, favorites and a
 * notice bar shown above the list. The rows live in items, and removeFilteredItems is the pass
 * that prunes them and hands them to feedAdapter; the dislike, undo and refresh paths all end
 * there through refreshItemList or filterItemsAt. A dislike starts in onDislikeClick, which
 * records currentItem and opens a reason dialog or a plain menu. applyDislike then flags the item,
 * reports it, collapses or drops its row and, through showDislikeSuccess, keeps it in
 * pendingDislikeItem so restoreLastDislike can put it back. onActivityCreated creates the helpers
 * and registers listeners, onViewCreated binds the views, and onDestroy unregisters and clears the
 * main-thread handler; subclasses supply the layout, loading, item opening and event logging.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.action.ItemActionCenter;
import com.ss.android.article.base.feature.app.db.CityManager;
import com.ss.android.article.base.feature.app.image.listener.ImageClickListener;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.BannerAd;
import com.ss.android.article.base.feature.article.DownloadAd;
import com.ss.android.article.base.feature.article.FeedAd;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.article.Essay;
import com.ss.android.article.base.feature.feed.card.ArticleListAdapter;
import com.ss.android.article.base.feature.feed.card.CellDislikeManager;
import com.ss.android.article.base.feature.feed.model.FilterWord;
import com.ss.android.article.base.feature.feed.model.LoginEntry;
import com.ss.android.article.base.feature.feed.model.LoginInfo;
import com.ss.android.article.base.feature.feed.presenter.AdDislikeTask;
import com.ss.android.article.base.feature.feed.presenter.DislikeDialogManager;
import com.ss.android.article.base.feature.feed.presenter.SubChannel;
import com.ss.android.article.base.feature.feed.presenter.FeedPrefetcher;
import com.ss.android.article.base.feature.feed.presenter.FeedQueryState;
import com.ss.android.article.base.feature.detail.presenter.ItemActionPresenter;
import com.ss.android.article.base.feature.feed.presenter.RefreshPositionManager;
import com.ss.android.article.base.feature.main.VideoFeedHost;
import com.ss.android.article.base.feature.share.ShareHelper;
import com.ss.android.article.base.ui.DiggAnimationListener;
import com.ss.android.article.base.ui.ItemCollapseAnimator;
import com.ss.android.article.base.ui.LoadingFlashView;
import com.ss.android.article.base.ui.NoDataView;
import com.ss.android.article.base.ui.NoDataViewFactory;
import com.ss.android.article.base.ui.NotifyHeaderBar;
import com.ss.android.article.base.utils.ItemStateCache;
import com.ss.android.common.app.AbsFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.PinnedHeaderListView;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.ad.AdClickHandler;
import com.ss.android.newmedia.ad.AdEventTask;
import com.ss.android.newmedia.app.ItemActionData;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.newmedia.data.ListAdInfo;
import com.ss.android.newmedia.data.TipItem;
import com.ss.android.newmedia.data.UrlConverter;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.article.base.feature.detail.activity.CommentInputDialog;
import com.ss.android.sdk.ItemKey;
import com.ss.android.sdk.activity.BrowserActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.ActionHelper;
import com.ss.android.sdk.app.DialogDismissListener;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.sdk.app.ItemActionSender;
import com.ss.android.sdk.app.SessionListener;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.newmedia.data.OpenUrlHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes list scroll events, the pull list's own scroll callback a, app item changes, item action
 * events and adapter row events; messages posted to uiHandler reach handleMsg, which is empty
 * here, so only posted runnables such as hideNotifyTask do work.
 */
public abstract class BaseArticleListFragment extends AbsFragment implements AbsListView.OnScrollListener,
        com.handmark.pulltorefresh.library.d.a_2, ArticleAppData.ItemListener, ItemActionCenter.Listener,
        ArticleListAdapter.ItemEventListener, MessageHandler.SafeHandlerListener {
    protected WeakReference<PopupWindow> popupWindowRef;
    /**
     * Set by showDislikeMenu; held weakly, so this field alone does not keep a dismissed dialog
     * reachable.
     */
    protected WeakReference<DislikeDialog> dislikeDialog;
    protected PopupHelper popupHelper;
    protected ItemActionSender statsSender;
    protected ItemActionPresenter feedPresenter;
    protected ActionHelper favoriteHelper;
    protected AccountManager accountManager;
    protected CommentInputDialog sdkHelper;
    protected NetworkMonitor networkMonitor;
    protected ListFooterHolder footerHolder;
    protected View notifyView;
    protected View notifyDivider;
    protected TextView notifyText;
    protected View notifyCancelLayout;
    protected View notifyCancel;
    protected String restTipText;
    protected NotifyHeaderBar headerBar;
    /**
     * Tip last passed to showTipWithCountdown, even when only the rest text was shown;
     * handleNotifyClick reads it for a type 1 notice and then clears it.
     */
    protected TipItem pendingTip;
    protected TextView footerText;
    protected TextView footerMore;
    /**
     * Pixel gap from the list top used by scrollToItem; read from R.dimen.section_height in
     * onActivityCreated.
     */
    protected int sectionHeight;
    /**
     * Theme last applied; checkNightMode only calls applyTheme when the app flag differs, and
     * onActivityCreated resets it to false so the first check after a recreate reapplies a night
     * theme.
     */
    protected boolean nightMode;
    protected ImageClickListener imageHost;
    protected ShareHelper shareController;
    protected DislikeDialogManager dislikeDialogManager;
    /**
     * Gate for isLastReadEnabled; while false, removeFilteredItems leaves the stored refresh
     * position alone.
     */
    protected boolean isReady;
    private final int limit;
    /**
     * Category key of one item that later code keys on; when removeFilteredItems drops that item
     * the key moves to the next kept item, or becomes null if none follows.
     */
    protected String lastItemKey;
    protected long lastActionTime;
    /**
     * Set from hasDeletedItem just before applyDislike removes a row; every removeFilteredItems
     * pass resets it to false.
     */
    protected boolean hasEmptyItems;
    protected int scrollState;
    /**
     * Position of the last handled click; onItemClick ignores a click on the same position, and
     * onResume sets it back to -1.
     */
    protected int lastPosition;
    protected NoDataView noDataView;
    protected boolean hasPendingTask;
    protected FeedPrefetcher articleHelper;
    protected Runnable hideNotifyTask;
    protected View.OnClickListener undoClickListener;
    protected View.OnClickListener dislikeItemClickListener;
    protected View.OnClickListener cancelClickListener;
    protected AdapterView.OnItemClickListener itemClickListener;
    DislikeDialogCallbacks.ReportCallback feedbackCallback;
    protected DislikeDialogCallbacks.FilterCallback adCallback;
    private ItemActionCenter mEventBus;
    View clickedItemView;
    private SessionListener mDislikeCallback;
    private LoadingFlashView loadingView;
    /**
     * Created on the first cacheItemState call; until then hasCachedItemState answers false for
     * every position.
     */
    private ItemStateCache<FeedItem> dislikeRecords;
    private ItemCollapseAnimator.CollapseListener animationEndListener;
    /**
     * Row the dislike or favorite actions work on; set by onDislikeClick or onItemChangedWithFlag
     * and set back to null at the end of applyDislike.
     */
    protected FeedItem currentItem;
    /**
     * Last disliked row that the undo notice can restore; restoreLastDislike takes and clears it.
     */
    protected FeedItem pendingDislikeItem;
    protected int clickedPosition;
    protected long lastRefreshTime;
    protected View rootView;
    protected ListView listView;
    protected DiggAnimationListener contentLayout;
    protected ArticleListAdapter feedAdapter;
    protected List<FeedItem> itemList;
    /**
     * The feed's backing list, final so the same list object is handed to feedAdapter.setItems
     * each full pass; cleared in onActivityCreated.
     */
    protected final List<FeedItem> items;
    /**
     * Query state whose tip is reshown after items are changed or removed from outside the
     * fragment.
     */
    protected final FeedQueryState feedLoader;
    protected final List<SubChannel> feedObservers;
    public boolean isBusy;
    protected boolean isPendingRefresh;
    protected PullToRefreshListView pullToRefreshList;
    protected ArticleAppData app;
    public Context context;
    /**
     * Built on the main looper, so hideNotifyTask and other posted runnables run on the UI thread;
     * onDestroy removes all of its callbacks and messages.
     */
    protected MessageHandler uiHandler;
    protected WindowManager windowManager;

    /**
     * Creates the shared list, query state and the listener objects; each listener holds this
     * fragment and is handed to views or dialogs later, once onViewCreated and the dislike paths
     * run.
     */
    public BaseArticleListFragment() {
        limit = 200;
        currentItem = null;
        pendingDislikeItem = null;
        clickedPosition = 0;
        lastRefreshTime = 0L;
        items = new ArrayList<>();
        feedLoader = new FeedQueryState();
        feedObservers = new ArrayList<>();
        isBusy = false;
        isPendingRefresh = false;
        uiHandler = new MessageHandler(Looper.getMainLooper(), this);
        sectionHeight = 0;
        nightMode = false;
        clickedItemView = null;
        scrollState = 0;
        // -1 matches no list position, so the first click always passes the repeat check in
        // onItemClick.
        lastPosition = -1;
        hideNotifyTask = new HideNotifyRunnable(this);
        undoClickListener = new UndoClickListener(this);
        dislikeItemClickListener = new DislikeItemClickListener(this);
        cancelClickListener = new CancelClickListener(this);
        itemClickListener = new FeedItemClickListener(this);
        feedbackCallback = new FeedReportCallback(this);
        adCallback = new FeedFilterCallback(this);
        animationEndListener = new RemoveAnimListener(this);
    }

    /**
     * Opens the plain dislike menu left of the anchor, centred on its content height. Example:
     * anchor at x=600, y=300, padding 10 on each side, height 80, dialog 400x200, offset 20 gives
     * startX = 600-400+10-20 = 190 and startY = 300-100+10+(80-10-10)/2 = 240. Returns without a
     * dialog when the activity or anchor is missing.
     */
    private void showDislikeMenu(View anchorView) {
        Activity activity = getActivity();
        if (activity == null || anchorView == null) {
            return;
        }
        DislikeDialog dialog = new DislikeDialog(activity);
        dialog.setItemClickListener(dislikeItemClickListener);
        this.dislikeDialog = new WeakReference<>(dialog);

        int[] position = new int[2];
        anchorView.getLocationOnScreen(position);

        int offsetToAnchor = activity.getResources()
                .getDimensionPixelSize(R.dimen.dislike_dialog_horizontal_distance_to_anchor);

        int startX = position[0] - dialog.getDialogWidth() + anchorView.getPaddingLeft() - offsetToAnchor;

        int startY = position[1] - dialog.getDialogHeight() / 2 + anchorView.getPaddingTop()
                + (anchorView.getHeight() - anchorView.getPaddingTop() - anchorView.getPaddingBottom()) / 2;

        // A menu that would start off screen to the left or top is pinned to 0 on that axis
        // instead.
        if (startX < 0) {
            startX = 0;
        }
        if (startY < 0) {
            startY = 0;
        }

        dialog.show(anchorView, 0, startX, startY);
    }

    /**
     * Logs the confirmed dislike with the ids of the selected filter words. The words are read
     * from currentItem, which is the row applyDislike passes as item. For ad, login and other
     * non-article cells applyDislike passes a null key, so nothing is logged for them.
     */
    private void logDislikeEvent(FeedItem item, ItemKey key) {
        if (item == null || currentItem.filterWords == null || key == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("itemId", key.itemId);
            object.put("aggrType", key.aggrType);
            JSONArray words = new JSONArray();
            for (FilterWord word : currentItem.filterWords) {
                if (word.selected) {
                    words.put(word.id);
                }
            }
            object.put("filter_words", words);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventLogger.onEvent(context, "dislike", "confirm_with_reason", key.groupId, 0L, object);
    }

    /**
     * Logs an embedded ad click and sends an AdEventTask when the clicked row is an article with a
     * positive group id and a positive ad id; other rows send nothing. log_extra is attached only
     * when non-empty, otherwise the event extra is null.
     */
    private void reportAdClick(int position, boolean hasPlayButton) {
        if (getActivity() == null) {
            return;
        }
        Object o = feedAdapter.getItemAt(position);
        if (o instanceof FeedItem) {
            FeedItem item = (FeedItem) o;
            if (item.article != null && item.isArticle() && item.article.groupId > 0L && item.adId > 0L) {
                JSONObject object;
                try {
                    if (!StringUtils.isEmpty(item.logExtra)) {
                        object = new JSONObject();
                        object.put("log_extra", item.logExtra);
                    } else {
                        object = null;
                    }
                } catch (Exception e) {
                    object = null;
                }
                EventLogger.onEvent(context, "embeded_ad", "click", item.adId, 0L, object);
                new AdEventTask(context, item.adId, item.article, null, "click").send();
            }
        }
    }

    /**
     * Undoes the last dislike by putting pendingDislikeItem back at its place in items. The field
     * is cleared first, so a second undo finds nothing. Each branch walks items, assumed newest
     * first by behotTime, and stops at the first older entry; the count of entries passed is the
     * insert index. Example: behotTimes 50, 40, 30 and the restored row at 35 give index 2. If the
     * same row, or one with the same group id, is already there, nothing is restored.
     */
    void restoreLastDislike() {
        FeedItem item = pendingDislikeItem;
        pendingDislikeItem = null;
        if (item == null || items == null || feedAdapter == null) {
            return;
        }
        int index;
        // Articles have their userDislike cleared and action 10 sent to feedPresenter, so the next
        // filter pass keeps them.
        if (item.cellType == 0) {
            Article article = item.article;
            if (article == null || !article.userDislike) {
                return;
            }
            index = 0;
            for (FeedItem feedItem : items) {
                if (feedItem.behotTime < item.behotTime) {
                    break;
                }
                if (feedItem == item || feedItem.article != null && article != null
                        && feedItem.article.groupId == item.article.groupId) {
                    return;
                }
                index++;
            }
            if (index > items.size()) {
                return;
            }
            article.userDislike = false;
            feedPresenter.sendAction(10, article, item.adId);
        } else if (item.cellType == 3) {
            Essay groupArticle = item.groupArticle;
            if (groupArticle == null || !groupArticle.userDislike) {
                return;
            }
            index = 0;
            for (FeedItem feedItem : items) {
                if (feedItem.behotTime < item.behotTime) {
                    break;
                }
                if (feedItem == item || feedItem.groupArticle != null && groupArticle != null
                        && feedItem.groupArticle.groupId == item.groupArticle.groupId) {
                    return;
                }
                index++;
            }
            if (index > items.size()) {
                return;
            }
            groupArticle.userDislike = false;
            feedPresenter.sendAction(10, groupArticle, item.adId);
        } else {
            index = 0;
            for (FeedItem feedItem : items) {
                if (feedItem.behotTime < item.behotTime) {
                    break;
                }
                if (feedItem == item) {
                    return;
                }
                index++;
            }
            if (index > items.size()) {
                return;
            }
            item.disliked = false;
        }
        // Download ads and call ads also log an undislike event with their ad id.
        if (item.cellType == 10) {
            EventLogger.onEvent(context, "feed_download_ad", "undislike", item.downloadAd.id, 0L);
        } else if (item.cellType == 16 && item.feedAd != null) {
            EventLogger.onEvent(context, "feed_call", "undislike", item.feedAd.id, item.feedAd.type);
        }
        // Insert, then run a full filter pass; with the flag cleared the row survives the pass and
        // the adapter gets the list again.
        items.add(index, item);
        refreshItemList();
    }

    /**
     * Sends a dislike action for currentItem through statsSender, only for cell types
     * FeedItem.supportsDislikeReport accepts. The key takes item id and aggregation type from the
     * article when the row is an article, else zeros. The extra JSON holds the row extra, the
     * selected filter word ids and, for cell kind 3, the ad id and whether the row was clicked
     * (clickTime above 0).
     */
    private void reportDislike() {
        if (currentItem == null || !FeedItem.supportsDislikeReport(currentItem.cellType)) {
            return;
        }
        long groupId = currentItem.getGroupId();
        long itemId = 0L;
        int aggrType = 0;
        if (currentItem.isArticle()) {
            itemId = currentItem.article.itemId;
            aggrType = currentItem.article.aggrType;
        }
        int cellType = currentItem.getCellKind();
        long dislikeTime = System.currentTimeMillis();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("extra", currentItem.extra);
            JSONArray words = new JSONArray();
            if (currentItem.filterWords != null) {
                for (FilterWord word : currentItem.filterWords) {
                    if (word.selected) {
                        words.put(word.id);
                    }
                }
            }
            jsonObj.put("filter_words", words);
            if (cellType == 3) {
                jsonObj.put("ad_id", currentItem.getAdId());
                jsonObj.put("clicked", currentItem.clickTime > 0L);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("ArticleListFragment", "exception in sendDislikeAction : " + e.toString());
        }
        String extra = jsonObj.toString();
        ItemActionData data = new ItemActionData("dislike",
                new ItemKey(groupId, itemId, aggrType), cellType, dislikeTime, extra);
        statsSender.sendAction(data, currentItem.getListPosition());
    }

    protected void dismissNotify() {
        hideNotifyView(0);
    }

    /**
     * Skips the filter pass when the view is gone, since the pass touches list and adapter views.
     */
    void refreshIfAttached() {
        if (!isViewValid()) {
            return;
        }
        refreshItemList();
    }

    protected boolean isLastReadEnabled() {
        return isReady && app.isLastReadEnabled();
    }

    /**
     * Prunes items and pushes them to the adapter; returns where the row that sat at itemIndex now
     * sits. Example: items A, B, C, D with itemIndex 3 and B removed gives 2. If itemIndex is out
     * of range or nothing was removed, itemIndex comes back unchanged; a removed row also leaves
     * it unchanged. Any removal forces a full adapter update. Afterwards the loading flash is
     * hidden on a full update, and an empty list without network shows the no-network view.
     */
    protected final int removeFilteredItems(int itemIndex, boolean refreshAll) {
        if (items == null) {
            return itemIndex;
        }
        // For a partial update the rows on screen are tagged first so the adapter can tell reused
        // views.
        if (!refreshAll) {
            tagVisibleChildren();
        }
        FeedItem selectedItem;
        if (itemIndex >= 0 && itemIndex < items.size()) {
            selectedItem = items.get(itemIndex);
        } else {
            selectedItem = null;
        }
        // Subclasses can keep disliked articles and group articles by overriding
        // shouldFilterDisliked.
        boolean needFilterDislikeArticle = shouldFilterDisliked();
        Iterator<FeedItem> iterator = items.iterator();
        RefreshPositionManager.PositionInfo lastRestRefreshInfo;
        // The stored refresh position is only read when last-read is on; with null here the
        // hand-over below never starts.
        if (isLastReadEnabled()) {
            lastRestRefreshInfo = app.getRefreshPositionManager().getInfo(getCategoryName());
        } else {
            lastRestRefreshInfo = null;
        }
        boolean anyRemoved = false;
        boolean resetRefreshInfo = false;
        boolean resetItemKey = false;
        while (iterator.hasNext()) {
            FeedItem temp = iterator.next();
            // Null entries are skipped and stay in the list.
            if (temp == null) {
                continue;
            }
            boolean shouldRemove = false;
            // Articles go when deleted, or when disliked while filtering is on.
            if (temp.cellType == 0) {
                if (temp.isArticle() && temp.article != null) {
                    if (temp.article.deleted) {
                        iterator.remove();
                        shouldRemove = true;
                    } else if (needFilterDislikeArticle && temp.article.userDislike) {
                        iterator.remove();
                        shouldRemove = true;
                    }
                }
            } else if (temp.cellType == 3) {
                if (temp.groupArticle != null && needFilterDislikeArticle && temp.groupArticle.userDislike) {
                    iterator.remove();
                    shouldRemove = true;
                }
            } else if (temp.cellType == 10) {
                if (temp.disliked) {
                    iterator.remove();
                    shouldRemove = true;
                } else {
                    DownloadAd downloadAd = temp.downloadAd;
                    if (downloadAd != null && downloadAd.isInstalled(context)) {
                        iterator.remove();
                        shouldRemove = true;
                    }
                }
            } else if (temp.cellType != 1 && temp.cellType != 9 && temp.cellType != 11 && temp.cellType != 16
                    && temp.cellType != 27 && temp.cellType != 30 && temp.cellType != 17) {
                if (temp.cellType == 25) {
                    if (temp.disliked) {
                        iterator.remove();
                        shouldRemove = true;
                    } else if (temp.isVideoCell() && temp.loginInfo.dismissed) {
                        iterator.remove();
                        shouldRemove = true;
                    }
                }
            } else if (temp.disliked) {
                iterator.remove();
                shouldRemove = true;
            }
            // Every non-null row updates its state, removed or not; a row that becomes filtered is
            // dropped and reported to the app.
            temp.updateState();
            if (temp.filtered) {
                // Only removes through the iterator when no earlier rule did, since a second
                // remove on the same element would throw.
                if (!shouldRemove) {
                    iterator.remove();
                }
                shouldRemove = true;
                app.onItemRemoved(temp);
            }
            if (!anyRemoved && shouldRemove) {
                anyRemoved = true;
            }
            // the first kept item after a removed marker item takes over the refresh position
            if (!shouldRemove && resetRefreshInfo) {
                app.getRefreshPositionManager().update(getCategoryName(), lastRestRefreshInfo.marker, temp.category);
                resetRefreshInfo = false;
            }
            // When the removed row is the one the stored refresh position points at, that position
            // is cleared and the next kept row takes it over; if no row follows, it stays cleared.
            if (shouldRemove && lastRestRefreshInfo != null && lastRestRefreshInfo.itemKey.equals(temp.category)) {
                app.getRefreshPositionManager().clear(getCategoryName());
                resetRefreshInfo = true;
            }
            if (!shouldRemove && resetItemKey) {
                this.lastItemKey = temp.category;
                resetItemKey = false;
            }
            // Same hand-over for lastItemKey; an empty category never matches.
            if (shouldRemove && !StringUtils.isEmpty(temp.category) && temp.category.equals(this.lastItemKey)) {
                this.lastItemKey = null;
                resetItemKey = true;
            }
        }
        int validItemIndex = itemIndex;
        if (anyRemoved) {
            refreshAll = true;
            if (selectedItem != null) {
                int indexOf = items.indexOf(selectedItem);
                if (indexOf >= 0) {
                    validItemIndex = indexOf;
                }
            }
        }
        if (feedAdapter != null) {
            // A full update first gives the list to the onListDataChanged hook, then to the
            // adapter; a partial one only notifies.
            if (refreshAll) {
                onListDataChanged(items);
                feedAdapter.setItems(items);
            } else {
                feedAdapter.notifyDataSetChanged();
            }
        }
        onItemsUpdated();
        hasEmptyItems = false;
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE && refreshAll) {
            loadingView.setVisibility(View.GONE);
        }
        if (items.isEmpty() && !NetworkUtils.isNetworkAvailable(getActivity())) {
            showNoNetworkView();
            return validItemIndex;
        }
        hideNoDataView();
        return validItemIndex;
    }

    /**
     * Creates the PopupHelper on first use; without an activity, or before the list exists,
     * nothing is shown. onDestroy releases it.
     */
    protected void showPopupAt(int iconResId, int textResId) {
        if (popupHelper == null) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            popupHelper = new PopupHelper(activity);
        }
        ListView listView = this.listView;
        if (listView != null) {
            popupHelper.show(listView, iconResId, textResId);
        }
    }

    /**
     * Passes the pull list's scroll numbers to the header bar.
     */
    @Override
    public void a(int firstVisibleItem, int visibleItemCount, int totalItemCount, int totalCount) {
        if (headerBar == null) {
            return;
        }
        headerBar.onListScroll(pullToRefreshList, firstVisibleItem, visibleItemCount, totalItemCount, totalCount);
    }

    @Override
    public void onItemViewClick(int position, View view) {
        // Passes only hasPlayButton=true, so isVideoCell stays false for clicks coming this way.
        onItemClick(position, view, new Object[]{Boolean.valueOf(true)});
    }

    /**
     * Opens the dislike UI for the row at position. currentItem and clickedPosition are set before
     * the checks, so a rejected click still leaves them set. Articles and group articles need a
     * positive group id, ad cells a positive ad id, login cells a positive entry id; other types
     * pass. A row with filter words gets the reason dialog from dislikeDialogManager, otherwise
     * the plain menu.
     */
    @Override
    public void onDislikeClick(int position, View anchorView, int cellType) {
        if (feedAdapter == null || dislikeDialogManager == null) {
            return;
        }
        FeedItem item = null;
        Object o = feedAdapter.getDataItem(position);
        if (o instanceof FeedItem) {
            item = (FeedItem) o;
        }
        if (item == null) {
            return;
        }
        this.currentItem = item;
        this.clickedPosition = position;
        switch (cellType) {
            case 0: {
                ArticleItem article = item.article;
                if (article == null || article.groupId <= 0L) {
                    return;
                }
                break;
            }
            case 1:
            case 9:
            case 10:
            case 16:
            case 30:
                if (item == null || item.adId <= 0L) {
                    return;
                }
                break;
            case 3: {
                ArticleItem groupArticle = item.groupArticle;
                if (groupArticle == null || groupArticle.groupId <= 0L) {
                    return;
                }
                break;
            }
            case 11:
                if (item.loginEntry == null || item.loginEntry.id <= 0L) {
                    return;
                }
                break;
            default:
                break;
        }
        this.clickedItemView = anchorView;
        boolean emptyWords = item.filterWords == null || item.filterWords.size() == 0;
        if (!emptyWords && dislikeDialogManager != null) {
            // One session listener is created and reused for every later dialog.
            if (mDislikeCallback == null) {
                mDislikeCallback = new DislikeSessionListener(this);
            }
            DialogDismissListener listener = new DialogDismissListener(mDislikeCallback);
            dislikeDialogManager.showDislikeDialog(getActivity(), anchorView, item, nightMode, feedbackCallback, adCallback,
                    listener);
            // Cancels the pending auto-hide, so a notice already on screen stays while the dialog
            // is used.
            uiHandler.removeCallbacks(hideNotifyTask);
            return;
        }
        showDislikeMenu(anchorView);
    }

    /**
     * Handles a row click after reporting any embedded ad click and marking the row clicked.
     * Banner ads open through the ad SDK when they carry an SDK ad id, else through openAdPage.
     * Call ads log and open their web page. Other non-article rows stop. Articles try, in order: a
     * browser page for web articles, then open_url with the category appended, then openFeedItem;
     * each stage returns once it has opened something.
     */
    protected void handleItemClick(int position, View view, boolean hasPlayButton, boolean isVideoCell) {
        if (feedAdapter == null) {
            return;
        }
        reportAdClick(position, hasPlayButton);
        Object o = feedAdapter.getItemAt(position);
        if (!(o instanceof FeedItem)) {
            return;
        }
        FeedItem item = (FeedItem) o;
        item.onClicked();
        if (item.cellType == 1) {
            BannerAd bannerAd = item.bannerAd;
            if (bannerAd != null) {
                // Click trackers are sent for every banner click, whichever way it is opened.
                ErrorHelper.sendTrackUrls(bannerAd.clickTrackUrls, context, true);
            }
            if (bannerAd != null && !StringUtils.isEmpty(bannerAd.sdkAdId)) {
                AdClickHandler.getInstance().onAdClick(getActivity(), bannerAd.sdkAdId, bannerAd.sdkAdExtra, false);
                new AdEventTask(context, bannerAd.id, -1L, bannerAd.promoter, "click").send();
                JSONObject object = null;
                try {
                    if (!StringUtils.isEmpty(bannerAd.logExtra)) {
                        object = new JSONObject();
                        object.put("log_extra", bannerAd.logExtra);
                        object.put("promoter", bannerAd.promoter);
                    }
                } catch (Exception e) {
                    object = null;
                }
                EventLogger.onEvent(context, "embeded_ad", "click", bannerAd.id, 0L, object);
                return;
            }
            openAdPage(context, bannerAd);
            return;
        }
        if (item.cellType == 16) {
            FeedAd feedAd = item.feedAd;
            if (feedAd != null) {
                if (feedAd.type == 1) {
                    EventLogger.onEvent(context, "feed_call", "detail_show", feedAd.id, feedAd.type);
                }
                try {
                    JSONObject object = new JSONObject();
                    if (!StringUtils.isEmpty(feedAd.logExtra)) {
                        object.put("log_extra", feedAd.logExtra);
                    }
                    EventLogger.onEvent(context, "embeded_ad", "click", feedAd.id, 1L, object);
                } catch (Exception e) {
                }
                openAppAd(context, feedAd);
            }
            return;
        }
        // An article with ad level 3 logs its ad click here but still opens as an article below.
        if (item.cellType == 0 && item.adLevel == 3) {
            FeedAd feedAd = item.feedAd;
            if (feedAd != null && feedAd.isValid()) {
                try {
                    JSONObject object = new JSONObject();
                    if (!StringUtils.isEmpty(feedAd.logExtra)) {
                        object.put("log_extra", feedAd.logExtra);
                    }
                    EventLogger.onEvent(context, "embeded_ad", "click", feedAd.id, 1L, object);
                } catch (Exception e) {
                }
                if (item.feedAd.type == 1) {
                    EventLogger.onEvent(context, "feed_call", "detail_show", feedAd.id, feedAd.type);
                }
            }
        }
        if (!item.isArticle()) {
            return;
        }
        Article article = item.article;
        if (article == null) {
            return;
        }
        // Only rows with a positive ad id send their click trackers.
        if (item.adId > 0L) {
            ErrorHelper.sendTrackUrls(item.clickTrackUrl, context, true);
        }
        // Any exception while opening the browser is logged and the click falls through to the
        // open_url path.
        if (article.isWebArticle()) {
            try {
                JSONObject object = new JSONObject();
                try {
                    object.put("item_id", article.itemId);
                    object.put("aggr_type", article.aggrType);
                } catch (JSONException e) {
                }
                String label = getEventLabel();
                EventLogger.onEvent(getActivity(), "go_detail", label, article.groupId, item.adId, object);
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("use_swipe", true);
                intent.putExtra("use_anim", true);
                intent.putExtra("show_toolbar", true);
                intent.putExtra("ad_id", item.adId);
                intent.setData(Uri.parse(article.articleUrl));
                if (!StringUtils.isEmpty(article.title)) {
                    intent.putExtra("title", article.title);
                }
                startActivity(intent);
                return;
            } catch (Exception e) {
                Logger.w("ArticleListFragment", "open article for natant_level=4 exception: " + e);
            }
        }
        if (!StringUtils.isEmpty(article.openUrl)) {
            String openUrl = UrlConverter.convert(article.openUrl);
            try {
                String category = getCategory();
                String url = openUrl;
                if (!StringUtils.isEmpty(category)) {
                    url = OpenUrlHelper.appendCategory(openUrl, category, null);
                }
                // Returns only when the schema really opened; otherwise the click goes on to
                // openFeedItem.
                if (ErrorHelper.openSchema(getActivity(), url)) {
                    return;
                }
            } catch (Exception e) {
                Logger.w("ArticleListFragment", "open article with open_url " + article.openUrl + " " + e);
            }
        }
        // Only article type 0 keeps the play button flag.
        if (article.articleType != 0) {
            hasPlayButton = false;
        }
        openFeedItem(position, item, view, hasPlayButton, isVideoCell);
    }

    /**
     * Reads args[0] as hasPlayButton and args[1] as isVideoCell; a value of the wrong type is
     * reported and the remaining flags keep their defaults. lastPosition is set before handling,
     * so a second click on the same position is ignored even if the first one opened nothing.
     */
    @Override
    public void onItemClick(int position, View view, Object... args) {
        boolean isVideoCell = false;
        if (lastPosition == position) {
            return;
        }
        lastPosition = position;
        boolean hasPlayButton = false;
        if (args != null && args.length > 0) {
            try {
                hasPlayButton = (Boolean) args[0];
                if (args.length > 1) {
                    isVideoCell = (Boolean) args[1];
                }
            } catch (Exception e) {
                Logger.throwException(e);
            }
        }
        handleItemClick(position, view, hasPlayButton, isVideoCell);
    }

    protected abstract void openFeedItem(int position, FeedItem item, View view, boolean hasPlayButton,
            boolean isVideoCell);

    /**
     * Records per position whether a row was shown with an image; the cache is created on first
     * use.
     */
    @Override
    public void cacheItemState(int position, FeedItem item, boolean haveImage) {
        if (dislikeRecords == null) {
            dislikeRecords = new ItemStateCache<>();
        }
        dislikeRecords.put(position, item, haveImage);
    }

    /**
     * Shows the notice bar only when the host is not a VideoFeedHost or its feed is visible, the
     * view is alive, and there is text or a positive resource id. The type is stored as the view
     * tag so click and cancel handling can tell notices apart; in this class 0 is plain, 1 a tip
     * and 2 a dislike undo. Text wins over resId. Any pending hide is removed first, so hideDelay
     * counts from this call.
     */
    protected void showNotify(int type, String text, int resId, boolean hideLater, long hideDelay,
            boolean shouldCancel, int cancelTextId) {
        if ((!(context instanceof VideoFeedHost) || ((VideoFeedHost) context).isFeedVisible()) && isViewValid()
                && notifyView != null && (text != null || resId > 0)) {
            notifyView.setTag(Integer.valueOf(type));
            uiHandler.removeCallbacks(hideNotifyTask);
            if (text != null) {
                notifyText.setText(text);
            } else {
                notifyText.setText(resId);
            }
            ViewUtils.setViewVisibility(notifyCancelLayout, shouldCancel ? View.VISIBLE : View.GONE);
            ViewUtils.setViewVisibility(notifyView, View.VISIBLE);
            headerBar.showNotify(notifyText);
            if (hideLater) {
                uiHandler.postDelayed(hideNotifyTask, hideDelay);
            }
        }
    }

    /**
     * Resets the last show time of every live video cell whose login info id equals adId, then
     * reshows the query tip when a match was found and the fragment is active.
     */
    @Override
    public void onItemChanged(long adId) {
        if (!isViewValid() || adId <= 0L || items == null || items.isEmpty()) {
            return;
        }
        boolean flag = false;
        for (FeedItem feedItem : items) {
            if (feedItem != null && feedItem.isVideoCell() && !feedItem.disliked) {
                LoginInfo loginInfo = feedItem.loginInfo;
                if (loginInfo != null && !loginInfo.dismissed && loginInfo.id == adId) {
                    loginInfo.lastShowTime = 0L;
                    flag = true;
                }
            }
        }
        if (feedAdapter != null && flag && isActive()) {
            showTip(feedLoader.tip, true);
        }
    }

    /**
     * Marks the first live video cell whose login info id equals groupId as dismissed and disliked
     * and makes it currentItem, then lets applyDislike remove it; isFavour decides whether the
     * undo notice appears. currentItem is cleared first, so with no match it stays null.
     */
    @Override
    public void onItemChangedWithFlag(long groupId, boolean isFavour) {
        if (!isViewValid() || groupId <= 0L || items == null || items.isEmpty()) {
            return;
        }
        currentItem = null;
        boolean flag = false;
        for (FeedItem feedItem : items) {
            if (feedItem == null || !feedItem.isVideoCell() || feedItem.disliked) {
                continue;
            }
            LoginInfo loginInfo = feedItem.loginInfo;
            if (loginInfo == null || loginInfo.dismissed || loginInfo.id != groupId) {
                continue;
            }
            loginInfo.dismissed = true;
            feedItem.disliked = true;
            currentItem = feedItem;
            flag = true;
            break;
        }
        if (feedAdapter != null && flag) {
            applyDislike(isFavour);
        }
    }

    /**
     * Opens an app ad's web page in BrowserActivity, only when its web url is valid. The download
     * extras are attached only when the app allows small video.
     */
    public void openAppAd(Context context, FeedAd adItem) {
        if (context != null && adItem != null && ErrorHelper.isValidUrl(adItem.webUrl)) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.setData(Uri.parse(adItem.webUrl));
            if (!StringUtils.isEmpty(adItem.webTitle)) {
                intent.putExtra("title", adItem.webTitle);
            }
            if (ArticleAppData.getInstance().isSmallVideoAllowed()) {
                intent.putExtra("bundle_is_from_app_ad", true);
                intent.putExtra("bundle_app_ad_from", 1);
                intent.putExtra("bundle_download_url", adItem.downloadUrl);
                intent.putExtra("bundle_download_app_name", adItem.appName);
                intent.putExtra("bundle_download_app_extra", String.valueOf(adItem.id));
                intent.putExtra("bundle_download_app_log_extra", adItem.logExtra);
            }
            intent.putExtra("use_swipe", true);
            context.startActivity(intent);
        }
    }

    protected void openAdPage(Context context, BannerAd adItem) {
        if (adItem == null) {
            return;
        }
        TipItem.openAd(context, adItem.openUrl, adItem.webUrl, adItem.id, adItem.webTitle, true, true, null, null,
                adItem.logExtra);
    }

    /**
     * Recolours the notice bar, footer and pull header for day or night. Only the divider and
     * no-data view are null-checked, so this relies on onViewCreated having bound the other views.
     */
    protected void applyTheme(Resources res, boolean isNight) {
        if (notifyDivider != null) {
            ViewUtils.setViewBackground(notifyDivider, res,
                    ThemeResolver.getThemedResId(R.color.notify_view_divider, isNight));
        }
        ViewUtils.setViewBackground(notifyView, res, ThemeResolver.getThemedResId(R.color.notify_view_bg, isNight));
        notifyText.setTextColor(res.getColor(ThemeResolver.getThemedResId(R.color.notify_text_color, isNight)));
        notifyCancel.setBackgroundResource(ThemeResolver.getThemedResId(R.drawable.refresh_close, isNight));
        footerText.setTextColor(res.getColor(ThemeResolver.getThemedResId(R.color.list_foot_loading, isNight)));
        pullToRefreshList.getLoadingLayoutProxy()
                .setTextColor(res.getColor(ThemeResolver.getThemedResId(R.color.ssxinzi3, isNight)));
        pullToRefreshList.getLoadingLayoutProxy().setTheme(isNight);
        if (noDataView != null) {
            noDataView.refreshTheme();
        }
    }

    @Override
    public void handleMsg(Message msg) {
    }

    /**
     * With a countdown of -1 this always ends in the rest notice, whatever hideLater says.
     */
    protected void showTip(TipItem tip, boolean hideLater) {
        showTipWithCountdown(tip, hideLater, -1);
    }

    /**
     * Hides the current notice, remembers tip, then shows either the rest text for 4 s (when
     * hideLater or countdown is 0 or less) or a tip notice. The tip text is countFormat with %s
     * replaced by countdown, e.g. "%s new" and 8 give "8 new", else the tip's plain text; empty
     * text shows nothing. The tip notice lasts duration seconds and logs a show event and show
     * trackers.
     */
    protected void showTipWithCountdown(TipItem tip, boolean hideLater, int countdown) {
        if (!isViewValid()) {
            return;
        }
        pendingTip = tip;
        if (notifyView != null) {
            notifyView.setVisibility(View.GONE);
            uiHandler.removeCallbacks(hideNotifyTask);
        }
        // The rest text is loaded once and kept.
        if (StringUtils.isEmpty(restTipText)) {
            restTipText = getString(R.string.ss_have_a_rest);
        }
        if (hideLater || countdown <= 0) {
            showNotify(0, restTipText, 0, true, 4000L, false, 0);
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null || tip == null) {
            return;
        }
        String text = "";
        if (!StringUtils.isEmpty(tip.countFormat)) {
            text = tip.countFormat.replace("%s", String.valueOf(countdown));
        } else if (!StringUtils.isEmpty(tip.text)) {
            text = tip.text;
        }
        if (StringUtils.isEmpty(text)) {
            return;
        }
        showNotify(1, text, 0, true, tip.duration * 1000L, false, 0);
        EventLogger.onEvent(activity, "notify", "tips_show", tip.id, 0L);
        ErrorHelper.sendTrackUrls(tip.showTrackUrl, getActivity());
    }

    /**
     * Marks each matching article as deleted; the next filter pass drops them. The query tip is
     * reshown only when something changed and the fragment is active.
     */
    @Override
    public void onItemDeleted(ArticleItem item) {
        if (item == null || item.groupId <= 0L || items == null || items.isEmpty()) {
            return;
        }
        boolean changed = false;
        for (FeedItem feedItem : items) {
            if (feedItem != null && feedItem.cellType == 0) {
                Article article = feedItem.article;
                if (article != null && !article.deleted && article.groupId == item.groupId) {
                    article.deleted = true;
                    changed = true;
                }
            }
        }
        if (feedAdapter != null && changed && isActive()) {
            showTip(feedLoader.tip, true);
        }
    }

    protected abstract void logEvent(String label);

    /**
     * needToast is not used here; the label only goes to logEvent.
     */
    protected void onEvent(String label, boolean needToast) {
        logEvent(label);
    }

    protected void onListDataChanged(List<FeedItem> list) {
    }

    @Override
    public boolean hasCachedItemState(int position, FeedItem item) {
        if (dislikeRecords != null) {
            return dislikeRecords.contains(position, item);
        }
        return false;
    }

    protected abstract void loadInitialData();

    /**
     * Handles a tap on the notice text. A tip notice (type 1) opens the tip's url, logs the click
     * and forgets the tip; other types do nothing.
     */
    protected void handleNotifyClick(int type) {
        if (!isViewValid()) {
            return;
        }
        FragmentActivity activity = getActivity();
        switch (type) {
            case 1:
                if (activity != null && pendingTip != null) {
                    // the web page is only tried when the url could not be opened
                    if (ErrorHelper.openByUrl(activity, pendingTip.openUrl, pendingTip.webUrl)
                            || pendingTip.openWeb(activity)) {
                    }
                    EventLogger.onEvent(activity, "notify", "tips_click", pendingTip.id, 0L);
                }
                pendingTip = null;
                return;
            default:
                return;
        }
    }

    /**
     * Shows the list ad tip after a refresh, or, without one, the generic rest tip; count is the
     * number of new items the tip may show.
     */
    protected void showListAdTip(ListAdInfo info, boolean hideLater) {
        showTip(info, hideLater);
    }

    /**
     * count becomes the countdown; a count of 0 or less, or hideLater, falls back to the rest
     * text.
     */
    protected void showListAdTip(ListAdInfo info, boolean hideLater, int count) {
        showTipWithCountdown(info, hideLater, count);
    }

    /** an empty page shows the loading flash until its first items come */
    protected void onEmptyList() {
        if (loadingView != null && items.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startFlash();
        }
    }

    /**
     * Told while the pull header moves: a notice without its cancel area is hidden once the list
     * is pulled.
     */
    public void onOffsetChanged(int offset, int deltaMin, int deltaTop, int heightOffset) {
        if (deltaMin != 0 && notifyView != null && notifyView.getVisibility() == View.VISIBLE
                && notifyCancelLayout != null && notifyCancelLayout.getVisibility() != View.VISIBLE) {
            // Hides at once instead of waiting for the posted delay.
            hideNotifyTask.run();
        }
    }

    /**
     * Plain type 0 notice from a resource, hidden after 2 s when hideLater is set.
     */
    protected void showNotifyCount(int resId, boolean hideLater) {
        showNotify(0, null, resId, hideLater, 2000L, false, 0);
    }

    /**
     * Removes every row carrying this positive ad id and reports each to the app; the query tip is
     * reshown only when something was removed and the fragment is active.
     */
    @Override
    public void onAdRemoved(long adId) {
        if (adId <= 0L || items == null || items.isEmpty()) {
            return;
        }
        Iterator<FeedItem> iterator = items.iterator();
        boolean removed = false;
        while (iterator.hasNext()) {
            FeedItem item = iterator.next();
            if (item != null && item.getAdId() > 0L && item.getAdId() == adId) {
                iterator.remove();
                app.onItemRemoved(item);
                removed = true;
            }
        }
        if (feedAdapter != null && removed && isActive()) {
            showTip(feedLoader.tip, true);
        }
    }

    /**
     * Keeps the disliked row for undo and shows a type 2 notice for 5 s, with the logged-in text
     * when an account is signed in.
     */
    protected void showDislikeSuccess(FeedItem item) {
        if (!isViewValid() || item == null) {
            return;
        }
        pendingDislikeItem = item;
        int notifyTextId = R.string.toast_dislike_success_anonymous;
        if (accountManager != null && accountManager.isLogin()) {
            notifyTextId = R.string.toast_dislike_success;
        }
        showNotify(2, null, notifyTextId, true, 5000L, false, R.string.label_cancel_dislike);
    }

    /**
     * Copies an updated article into the matching feed article, unless it is the same object. The
     * scan stops at the first group id match, so deleted is only set by deleted articles seen
     * before it. The query tip is reshown when either flag is set and the fragment is active.
     */
    @Override
    public void onItemUpdated(ArticleItem item) {
        if (item != null && item instanceof Article) {
            Article updated = (Article) item;
            long id = updated.groupId;
            if (id > 0L && items != null && !items.isEmpty()) {
                boolean deleted = false;
                boolean changed = false;
                for (int i = 0; i < items.size(); i++) {
                    FeedItem feedItem = items.get(i);
                    if (feedItem != null && feedItem.cellType == 0) {
                        Article article = feedItem.article;
                        if (article != null) {
                            if (article.groupId == id) {
                                changed = true;
                                if (article != updated) {
                                    article.copyFrom(updated);
                                }
                                break;
                            }
                            if (article.deleted) {
                                deleted = true;
                            }
                        }
                    }
                }
                // Nothing matched and nothing was deleted, or the fragment is inactive.
                if (!changed && !deleted || !isActive()) {
                    return;
                }
                showTip(feedLoader.tip, deleted);
            }
        }
    }

    protected void showNotifyMessage(String text) {
        onEvent(text, true);
    }

    /**
     * Type 0 notice with text, hidden after 2 s when hideLater is set.
     */
    protected void showTimedNotify(String text, boolean hideLater) {
        showNotify(0, text, 0, hideLater, 2000L, false, 0);
    }

    /**
     * Undo applies only to the dislike notice, whose tag is 2.
     */
    protected void undoDislikeAction(int type) {
        if (!isViewValid()) {
            return;
        }
        switch (type) {
            case 2:
                restoreLastDislike();
                return;
            default:
                return;
        }
    }

    /**
     * Passes hideLater true, so this notice also hides after 2 s.
     */
    protected void showPersistentNotify(String text) {
        showTimedNotify(text, true);
    }

    /**
     * Applies the dislike to currentItem and clears it at the end. Articles and group articles
     * toggle userDislike and ad and login cells toggle disliked, so a second call undoes the
     * first; types 17, 25 and 27 are always set disliked; other types change nothing. A row now
     * disliked collapses in place when on screen, or is dropped from items at once. needFilter
     * decides whether the undo notice appears.
     */
    protected void applyDislike(boolean needFilter) {
        boolean handled = false;
        if (currentItem == null) {
            return;
        }
        int type = currentItem.cellType;
        ArticleItem article;
        boolean isDisliked;
        if (type == 0 || type == 3) {
            article = currentItem.article;
            if (type == 3) {
                article = currentItem.groupArticle;
            }
            if (article == null) {
                return;
            }
            article.userDislike = !article.userDislike;
            isDisliked = article.userDislike;
        } else if (type == 10 || type == 1 || type == 30 || type == 9 || type == 16) {
            currentItem.disliked = !currentItem.disliked;
            isDisliked = currentItem.disliked;
            long adId = currentItem.adId;
            onEvent("dislike_menu", false);
            new AdDislikeTask(context, adId, "dislike").send();
            if (type == 10) {
                EventLogger.onEvent(context, "feed_download_ad", "dislike", adId, 0L);
            } else if (type == 16 && currentItem.feedAd != null) {
                EventLogger.onEvent(context, "feed_call", "dislike", adId, currentItem.feedAd.type);
            }
            article = null;
        } else if (type == 11) {
            LoginEntry entry = currentItem.loginEntry;
            if (entry == null) {
                return;
            }
            String label = "feed_login_dislike";
            // A signed-in user gets the label with suffix _1.
            if (accountManager != null && accountManager.isLogin()) {
                label = label + "_1";
            }
            EventLogger.onEvent(context, "login_register", label, entry.id, 0L);
            onEvent("dislike_menu", false);
            currentItem.disliked = !currentItem.disliked;
            isDisliked = currentItem.disliked;
            article = null;
        } else if (type == 17) {
            currentItem.disliked = true;
            CellDislikeManager.getInstance().onDislike(currentItem.feedId, currentItem.category);
            article = null;
            isDisliked = true;
        } else if (type == 25 || type == 27) {
            currentItem.disliked = true;
            article = null;
            isDisliked = true;
        } else {
            article = null;
            isDisliked = false;
        }
        // Sent before the disliked check, so toggling back also reports a dislike action.
        reportDislike();
        if (isDisliked) {
            logDislikeEvent(currentItem, article);
            if (needFilter) {
                showDislikeSuccess(currentItem);
            }
            // A row the adapter does not hold gives -1 and takes the direct removal path.
            int dataIndex = feedAdapter.indexOf(currentItem);
            int index = dataIndex;
            if (dataIndex >= 0) {
                index = feedAdapter.getViewPosition(dataIndex);
            }
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            int childIndex;
            boolean removeFromList;
            // Child index counts from the first visible row plus header views. Example: view
            // position 5, first visible 3 and one header give child 3.
            if (index >= 0 && index >= first && index <= last
                    && (childIndex = index - first + listView.getHeaderViewsCount()) >= 0
                    && childIndex < listView.getChildCount()) {
                // collapse the visible row; the list is updated when the animation ends
                View itemView = listView.getChildAt(childIndex);
                // The row shrinks to 1 pixel over 200 ms; animationEndListener runs on each height
                // step, and the view is restored once the animation ends.
                ValueAnimator animator = ValueAnimator.ofInt(new int[]{itemView.getHeight(), 1}).setDuration(200L);
                animator.addUpdateListener(new ItemCollapseAnimator.HeightAnimatorListener(itemView, animationEndListener));
                animator.addListener(new ItemCollapseAnimator.ViewRestoreListener(itemView));
                animator.start();
                feedAdapter.putAnimator(itemView, animator);
                removeFromList = false;
                handled = true;
            } else {
                removeFromList = true;
                handled = false;
            }
            if (removeFromList) {
                hasEmptyItems = hasDeletedItem();
                items.remove(currentItem);
                refreshItemList();
                handled = true;
            }
        }
        // Rows that were toggled back, or not flagged, are only redrawn.
        if (!handled && feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
        CityManager cityManager = CityManager.getInstance(context);
        // Only cell types FeedItem.supportsCityFilter accepts are passed to the city manager.
        if (cityManager != null && FeedItem.supportsCityFilter(type)) {
            cityManager.onItemDisliked(type, currentItem.category, currentItem.feedId);
        }
        currentItem = null;
    }

    /**
     * Default is to drop disliked articles and group articles in the filter pass.
     */
    protected boolean shouldFilterDisliked() {
        return true;
    }

    /**
     * Full filter pass that tracks where the row at position ends up.
     */
    protected final int filterItemsAt(int position) {
        return removeFilteredItems(position, true);
    }

    /**
     * 0 means the last refresh did not come from the refresh button.
     */
    protected void updateRefreshTime(boolean fromRefreshButton) {
        long currentTimeMillis;
        if (fromRefreshButton) {
            currentTimeMillis = System.currentTimeMillis();
        } else {
            currentTimeMillis = 0L;
        }
        lastRefreshTime = currentTimeMillis;
    }

    /**
     * type is not used; any notice is hidden and its pending auto-hide removed.
     */
    protected void hideNotifyView(int type) {
        if (isViewValid() && notifyView != null) {
            uiHandler.removeCallbacks(hideNotifyTask);
            headerBar.hideNotify(notifyView);
        }
    }

    protected void showNotifyLong(int resId) {
        showNotifyCount(resId, true);
    }

    protected abstract int getFeedType();

    /**
     * Scrolls only when the row is off screen. The data index becomes a view position plus header
     * views; example: index 4 at view position 6 with one header is list position 7, and with rows
     * 0 to 5 visible the list jumps to 7, sectionHeight pixels below the top. Rows below the
     * visible range must also be under getCount.
     */
    protected void scrollToItem(int itemIndex) {
        if (feedAdapter != null && itemIndex >= 0 && itemIndex < items.size()) {
            int position = feedAdapter.getViewPosition(itemIndex);
            if (position >= 0) {
                int pos = position + listView.getHeaderViewsCount();
                int firstItemPosition = listView.getFirstVisiblePosition();
                int lastItemPosition = listView.getLastVisiblePosition();
                if (pos < firstItemPosition || pos > lastItemPosition && pos < listView.getCount()) {
                    listView.setSelectionFromTop(pos, sectionHeight);
                }
            }
        }
    }

    @Override
    public int getHeaderCount() {
        return 0;
    }

    @Override
    public String getCategoryName() {
        return null;
    }

    protected abstract int getLayoutResId();

    protected abstract void onItemsUpdated();

    /**
     * Type stored by showNotify, or 0 when there is no view or tag.
     */
    protected int getNotifyTag() {
        if (notifyView != null) {
            Object tag = notifyView.getTag();
            if (tag instanceof Integer) {
                return (Integer) tag;
            }
        }
        return 0;
    }

    public void onRefreshStart() {
    }

    public void stopLoadingFlash() {
        if (loadingView != null) {
            loadingView.stopFlash();
        }
    }

    /**
     * Resets flags and items, so a recreated activity starts with an empty feed, then builds the
     * helpers bound to the activity context. Registers with ItemActionCenter, which onDestroy
     * undoes, and with the app as item listener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isBusy = false;
        isPendingRefresh = false;
        nightMode = false;
        context = getActivity();
        sectionHeight = context.getResources().getDimensionPixelSize(R.dimen.section_height);
        app = ArticleAppData.getInstance();
        items.clear();
        feedLoader.reset();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        feedPresenter = new ItemActionPresenter(context, app, null, null);
        statsSender = new ItemActionSender(context, app);
        favoriteHelper = new ActionHelper(context, this, app, false);
        networkMonitor = new NetworkMonitor(getActivity());
        accountManager = AccountManager.getInstance();
        mEventBus = ItemActionCenter.getInstance(context);
        mEventBus.register(this);
        app.addItemListener(this);
        shareController = new ShareHelper(getActivity(), this, this, 0, true, false);
        shareController.setSource(1);
        if (context instanceof ImageClickListener) {
            imageHost = (ImageClickListener) context;
        }
        dislikeDialogManager = DislikeDialogManager.getInstance();
        articleHelper = FeedPrefetcher.getInstance(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The favorite helper gets the result first; only results it does not consume go to the
        // base class.
        if (!isViewValid() || favoriteHelper.handleActivityResult(requestCode)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    /**
     * Releases the popup, stops network monitoring, unregisters from ItemActionCenter, destroys
     * the dialog manager and clears every handler callback, so hideNotifyTask cannot run after
     * this.
     */
    @Override
    public void onDestroy() {
        if (popupHelper != null) {
            popupHelper.release();
        }
        if (networkMonitor != null) {
            networkMonitor.stop();
        }
        sdkHelper = null;
        favoriteHelper = null;
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        if (dislikeDialogManager != null) {
            dislikeDialogManager.destroy();
        }
        uiHandler.removeCallbacksAndMessages(null);
        if (headerBar != null) {
            headerBar.release();
        }
        super.onDestroy();
    }

    /**
     * Resetting lastPosition lets the same row be opened again after coming back; night mode is
     * rechecked since it may have changed while away.
     */
    @Override
    public void onResume() {
        lastPosition = -1;
        if (networkMonitor != null) {
            networkMonitor.start();
        }
        super.onResume();
        checkNightMode();
        if (dislikeDialogManager != null) {
            dislikeDialogManager.resume();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Any scroll hides a notice that has no cancel area; notices with one stay.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState != SCROLL_STATE_IDLE && notifyView != null && notifyCancelLayout != null
                && notifyView.getVisibility() == View.VISIBLE && notifyCancelLayout.getVisibility() != View.VISIBLE) {
            hideNotifyTask.run();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (noDataView != null) {
            noDataView.onActivityStop();
        }
    }

    /**
     * Binds the notice bar and its click handlers, the loading flash, the pull list with the
     * header bar as first list header, and a non-selectable footer that starts hidden.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        rootView = view;
        notifyView = view.findViewById(R.id.notify_view);
        notifyText = (TextView) notifyView.findViewById(R.id.notify_view_text);
        notifyCancelLayout = notifyView.findViewById(R.id.notify_view_cancel_layout);
        notifyDivider = notifyView.findViewById(R.id.notify_view_divider);
        notifyCancel = notifyView.findViewById(R.id.notify_view_cancel);
        notifyCancelLayout.setOnClickListener(new NotifyCancelClickListener(this));
        notifyText.setOnClickListener(new NotifyTextClickListener(this));
        loadingView = (LoadingFlashView) rootView.findViewById(R.id.empty_load_view);
        pullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        pullToRefreshList.setScrollingWhileRefreshingEnabled(true);
        listView = pullToRefreshList.getRefreshableView();
        headerBar = new NotifyHeaderBar(rootView.getContext());
        listView.addHeaderView(headerBar.getHeaderView());
        pullToRefreshList.setOnScrollListener(this);
        pullToRefreshList.setOnViewScrollListener(this);
        View footer = inflater.inflate(R.layout.list_footer, listView, false);
        footerText = (TextView) footer.findViewById(R.id.ss_text);
        footerMore = (TextView) footer.findViewById(R.id.ss_more);
        footerHolder = new ListFooterHolder(footer.findViewById(R.id.ss_footer_content));
        listView.addFooterView(footer, null, false);
        footerHolder.hide();
        if (listView instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) listView).setDrawPinnedHeader(false);
        }
    }

    public void hideNoDataView() {
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the no-network view on first use and reuses it after; the loading flash is hidden
     * so the two do not show together.
     */
    public void showNoNetworkView() {
        if (noDataView == null) {
            noDataView = NoDataViewFactory.attach(getActivity(), getView(),
                    NoDataViewFactory.ImageConfig.create(NoDataViewFactory.ImgType.NOT_NETWORK),
                    NoDataViewFactory.TextConfig.create(getString(R.string.not_network_tip)), null);
        }
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
        noDataView.refreshTheme();
        noDataView.setVisibility(View.VISIBLE);
    }

    /**
     * Reapplies the theme only when the app's night flag differs from the one last applied.
     */
    public void checkNightMode() {
        if (!isViewValid()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        boolean isNight = app.isNightMode();
        if (nightMode != isNight) {
            nightMode = isNight;
            applyTheme(activity.getResources(), isNight);
        }
    }

    /**
     * Base label is null; subclasses pass theirs into the go_detail event.
     */
    protected String getEventLabel() {
        return null;
    }

    /**
     * Base category is null, so open_url links are opened without a category.
     */
    public String getCategory() {
        return null;
    }

    @Override
    public boolean isVisibleToUser() {
        return true;
    }

    /**
     * Assumes the adapter has been set by then.
     */
    @Override
    public void onRefreshRequested() {
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the favorite on currentItem's article, or on its group article for cell type 3, and
     * shows a popup. The count is kept at 0 or above: unfavoriting at 0 gives -1, then 0. Action 4
     * favorites, 5 unfavorites. A favorite goes with the bound accounts when sync is on and
     * accounts exist, else it is sent alone and also synced by favoriteHelper.
     */
    protected void toggleFavorite() {
        if (currentItem == null) {
            return;
        }
        ArticleItem article = currentItem.article;
        if (currentItem.cellType == 3) {
            article = currentItem.groupArticle;
        }
        long adId = currentItem.adId;
        article.favorited = !article.favorited;
        if (article.favorited) {
            onEvent("favorite_menu", false);
        } else {
            onEvent("unfavorite_menu", false);
        }
        boolean isNight = app.isNightMode();
        int actionType;
        if (article.favorited) {
            article.favorCount++;
            actionType = 4;
            showPopupAt(ThemeResolver.getThemedResId(R.drawable.doneicon_popup_textpage, isNight),
                    R.string.toast_favor);
        } else {
            article.favorCount--;
            if (article.favorCount < 0) {
                article.favorCount = 0;
            }
            actionType = 5;
            showPopupAt(0, R.string.toast_unfavor);
        }
        app.setLastFavoriteTime(System.currentTimeMillis());
        List accounts = accountManager.getBindAccounts();
        if (article.favorited) {
            if (app.isSyncFavoriteEnabled() && !accounts.isEmpty()) {
                feedPresenter.sendAction(actionType, article, adId, accounts);
            } else {
                feedPresenter.sendAction(actionType, article, adId);
                favoriteHelper.syncFavorite(article, adId);
            }
        } else {
            feedPresenter.sendAction(actionType, article, adId);
        }
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True when some row has cell type -1.
     */
    protected boolean hasDeletedItem() {
        if (items != null && items.size() > 0) {
            for (FeedItem feedItem : items) {
                if (feedItem != null && feedItem.cellType == -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Full filter pass with no row to track, so -1 comes back.
     */
    protected final int refreshItemList() {
        return removeFilteredItems(-1, true);
    }

    /**
     * Marks each row view now on screen with item_reuse_tag before a partial update.
     */
    public void tagVisibleChildren() {
        if (listView != null) {
            int childCount = listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                listView.getChildAt(i).setTag(R.id.item_reuse_tag, Boolean.TRUE);
            }
        }
    }

    /**
     * Footer whose load-more action runs the subclass's loadInitialData.
     */
    public class ListFooterHolder extends FooterViewHolder {
        public ListFooterHolder(View view) {
            super(view);
        }

        @Override
        protected void onLoadMore() {
            BaseArticleListFragment.this.loadInitialData();
        }
    }
}
