/*
 * Drives an abstract pull-to-refresh list of update cells whose data comes from a FeedModel, and
 * handles the taps, follow, block, digg and comment events on those cells. onCreate fetches the
 * shared singletons. onCreateView builds the list, the footer, the tip header and the empty view.
 * onActivityCreated then runs setupList, which calls the subclass hooks and wires the adapter, and
 * registers this fragment as a listener on the model and on CommentUpdateManager. Model callbacks
 * copy items into mFeedItems and sync the refresh header, footer and empty view. Item edits rebind
 * only the visible row. The per-item menu reads mCurrentItem and mCurrentUser, which
 * onItemMenuClicked sets first. The scroll position is kept in static fields across pause and
 * resume.
 */
package com.ss.android.article.base.feature.update.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.PermissionDialog;
import com.ss.android.article.base.feature.update.item.CommentUpdateManager;
import com.ss.android.article.base.feature.update.item.FeedModel;
import com.ss.android.article.base.feature.update.item.UpdateActionThread;
import com.ss.android.article.base.feature.update.item.UpdateAdapter;
import com.ss.android.article.base.feature.update.item.UpdateItemViewHolder;
import com.ss.android.article.base.feature.update.item.UpdateLoader;
import com.ss.android.article.base.feature.update.item.UpdateTabListener;
import com.ss.android.article.base.feature.update.model.UpdateAction;
import com.ss.android.article.base.feature.update.model.UpdateCell;
import com.ss.android.article.base.feature.update.model.UpdateItem;
import com.ss.android.article.base.feature.update.model.UpdateSection;
import com.ss.android.article.base.feature.update.model.UpdateUser;
import com.ss.android.article.base.feature.user.social.ReportActivity;
import com.ss.android.article.base.ui.DiggAnimationListener;
import com.ss.android.article.base.ui.TipViewHelper;
import com.ss.android.article.base.utils.ImageConverter;
import com.ss.android.common.app.AbsFragment;
import com.ss.android.common.app.LifeCycleMonitor;
import com.ss.android.common.dialog.AlertDialogs;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.newmedia.data.NotifyData;
import com.ss.android.sdk.activity.BrowserActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.DialogDismissListener;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.sdk.app.SessionListener;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.app.follow.FollowEvent;
import com.ss.android.sdk.app.follow.FollowManager;
import com.ss.android.topic.activity.ThumbPreviewActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Each listener interface routes its callbacks into this one instance. Almost every callback first
 * checks isViewValid, because model and manager events can arrive after the view has gone.
 */
public abstract class BaseUpdateFragment extends AbsFragment
        implements CommentDialog.Callback, UpdateLoader.Listener, UpdateAdapter.ActionListener, CommentUpdateManager.ItemChangeListener, CommentUpdateManager.ItemDeleteListener, ActionHost, FollowManager.Listener {
    /**
     * Static, so every instance of every subclass shares one saved scroll state.
     * saveScrollPosition writes it in onPause and restoreScrollPosition reads it in onResume.
     */
    protected static int savedPosition = 0;
    protected static int savedOffset = 0;
    /**
     * Id of the item that sat at savedPosition when the position was saved. The position is
     * restored only if the same id is still there, and 0 means nothing usable was saved.
     */
    protected static long savedItemId = 0;
    /**
     * A value of -1 means no pending scroll. updateFeedItems sets it, and onResume consumes it and
     * resets it to -1, preferring it over the saved position.
     */
    protected int mPendingScrollPosition = -1;

    public AccountManager muserAccount;
    public ArticleAppData mAppData;
    public Context mContext;
    protected boolean mPendingRefresh = false;
    protected boolean mFirstResume = true;
    /**
     * Set by onAccountRefresh so the next onResume calls autoRefresh and then clears the flag.
     */
    protected boolean mNeedRefreshOnResume = false;
    protected boolean mIsCommentMode = false;
    protected boolean mIsTopicTab = false;
    private Resources mResources;
    protected PopupHelper mToastHelper;

    protected FeedModel mFeedModel;
    /**
     * Final because the adapter is built on this same list in setupList. Refreshes therefore clear
     * and refill it in place; replacing it would leave the adapter reading a stale list.
     */
    protected final List<UpdateCell<UpdateItem>> mFeedItems = new ArrayList<>();
    protected UpdateAdapter mAdapter;
    protected FollowManager mFollowManager;

    protected PullToRefreshListView mRefreshLayout;

    protected ListView mListView;
    protected View mHeaderView;
    protected TipViewHelper mTipHelper;
    protected TextView mNotifyView;
    TextView mNotifyRecommendView;
    protected TextView mEmptyView;
    /**
     * Negative button of the block dialog; it only calls the onBlockCancelled hook.
     */
    private class CancelBlockListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onBlockCancelled();
        }
    }

    /**
     * Positive button of the block dialog. toggleBlock flips the block on mCurrentUser before the
     * onBlockConfirmed hook runs, so a subclass sees the request already sent.
     */
    private class ConfirmBlockListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            toggleBlock();
            onBlockConfirmed();
        }
    }

    /**
     * Held weakly, so the fragment does not keep a dismissed popup alive. dismissMoreMenu simply
     * skips it once it is collected.
     */
    private WeakReference<PopupWindow> mMoreMenuWindow;
    private DiggAnimationListener mStatusHelper;
    /**
     * The last notify passed to showRecommendNotify. The recommend tip's click handler reads it to
     * log a click on that same notify.
     */
    NotifyData mNotifyData;
    /**
     * Posted on mNotifyView by showNotify and removed before each repost, so the hide delay
     * restarts with every new message.
     */
    protected Runnable mHideNotifyRunnable = new Runnable() {
        @Override
        public void run() {
            hideNotifyView();
        }
    };

    /**
     * Found in the host activity's layout, not in this fragment's view. showMoreMenu shows it
     * while the popup is open and hides it on dismiss.
     */
    private ImageView mMaskView;

    protected RelativeLayout mRootLayout;
    protected View mRootView;
    protected boolean mNightMode = false;

    protected TextView mFooterText;
    protected TextView mFooterMore;
    protected View mFooterView;
    protected LoadMoreFooter mFooter;
    protected int feedType;
    protected String mCategoryName;
    protected String mEventSource;
    protected UpdateItem mCurrentItem;
    protected UpdateUser mCurrentUser;
    protected CommentDialog mCommentDialog;
    protected CommentUpdateManager mUpdateDataManager;
    /**
     * Wrapped in a DialogDismissListener in setupList and attached to the comment dialog's
     * dismissal.
     */
    private SessionListener mLoginCallback = new CommentLoginCallback(this);

    /**
     * Posted on mNotifyRecommendView for the notify's duration, and cancelled when a new tip or a
     * plain notify replaces it.
     */
    Runnable mHideRecommendRunnable = new Runnable() {
        @Override
        public void run() {
            hideRecommendTip();
        }
    };

    /**
     * Restores only if the row at savedPosition still has the id saved with it. Example: saved
     * position 5 with id 42; after a refresh row 5 holds id 57, so no restore happens. savedItemId
     * 0 (nothing saved) also skips it.
     */
    protected void restoreScrollPosition() {
        if(savedPosition >= 0 && (savedItemId > 0 && savedItemId == getFeedItemId(savedPosition))) {
            mListView.setSelectionFromTop(savedPosition, savedOffset);
        }
    }

    /**
     * Hook called after the user confirms a block and toggleBlock has run.
     */
    protected void onBlockConfirmed() {

    }

    protected void onBlockCancelled() {

    }

    /**
     * Touching outside is disabled, so the user must press OK, which runs toggleBlock and
     * onBlockConfirmed, or Cancel, which runs onBlockCancelled. getActivity must be non-null here.
     */
    public void showBlockDialog() {
        DialogInterface.OnClickListener cancelListener = new CancelBlockListener();
        DialogInterface.OnClickListener confirmListener = new ConfirmBlockListener();
        Context context = getActivity();
        AlertDialogs.AlertDialogBuilder builder = ArticleAppData.getInstance().createDialogBuilder(context);
        builder.setTitle(context.getString(R.string.dlg_block_title));
        builder.setMessage(context.getString(R.string.dlg_block_content));
        builder.setPositiveButton(context.getString(R.string.label_ok), confirmListener);
        builder.setNegativeButton(context.getString(R.string.label_cancel), cancelListener);
        AlertDialogs dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onPageRefreshed() {}

    public FeedModel getFeedModel() {
        return mFeedModel;
    }

    /**
     * Rebuilds mFeedItems from the model, notifies the adapter and selects the given row; see
     * updateFeedItems for which positions are accepted.
     */
    @Override
    public void onFeedItemsChanged(int position) {
        if (!isViewValid()) {
            return;
        }
        updateFeedItems(true, position);

    }

    /**
     * Creates the PopupHelper lazily on first use. Nothing is shown if the activity is gone or the
     * list view is not built yet.
     */
    @Override
    public void showToast(int iconId, int textId) {
        if (mToastHelper == null) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            mToastHelper = new PopupHelper(activity);
        }
        ListView listView = this.mListView;
        if (listView != null) {
            mToastHelper.show(listView, iconId, textId);
        }
    }

    /**
     * Updates every row whose user matches the event. Only a follow, not an unfollow, may go on to
     * offer the contacts dialog.
     */
    @Override
    public void onFollowActionDone(int flags, int action, FollowEvent event) {
        if (isViewValid()) {
            applyFollowChange(event);
            if (event != null && event.isFollow()) {
                checkContactsPermission(mContext);
            }
        }
    }

    @Override
    public void onFollowActionStart(int flags, FollowEvent event) {

    }
    /**
     * Ids of 0 or less are ignored. Otherwise the matching row is rebound if it is on screen.
     */
    @Override
    public void onItemUpdated(long groupId) {
        if (!isViewValid()) {
            return;
        }
        if (groupId > 0) {
            refreshFeedItem(groupId);
        }
    }

    /**
     * Needs both a positive id and non-null cell data. The cell passed in is not stored; the row
     * is rebound from mFeedItems.
     */
    @Override
    public void onItemChanged(long groupId, UpdateCell<UpdateItem> stickInfo) {
        if (!isViewValid()) {
            return;
        }
        if (groupId > 0 && stickInfo != null) {
            refreshFeedItem(groupId);
        }
    }

    @Override
    public void onItemDeleted(long groupId) {

    }

    /**
     * Opens the detail screen for the item. enterFrom is 3 in comment mode and 4 otherwise. The
     * isStick argument is not used here.
     */
    @Override
    public void onDynamicChanged(long groupId, UpdateCell<UpdateItem> stickInfo, boolean isStick) {
        if (!isViewValid()) {
            return;
        }
        if (groupId > 0 && stickInfo != null) {
            final int enterFrom;
            if(mIsCommentMode) {
                enterFrom = 3;
            } else{
                enterFrom = 4;
            }
            UpdateDetailActivity.start(mContext, groupId, stickInfo, feedType, enterFrom, false);
        }
    }

    /**
     * Changes only the block flag on matching users in mFeedItems; no row is rebound here.
     */
    @Override
    public void onBlockStateChanged(long userId, boolean block) {
        updateBlockState(userId, block);
    }

    /**
     * Hides the view and also cancels its pending hide runnable, so a late timer cannot act on it.
     */
    protected void hideView(View view, Runnable runnable) {
        if (view != null) {
            view.setVisibility(View.GONE);
            view.removeCallbacks(runnable);
        }
    }

    /**
     * Does nothing unless the item has a non-empty large image list. Thumbnails and large images
     * are both converted and passed to the preview, which opens at the tapped index. The event
     * label depends on mIsCommentMode.
     */
    @Override
    public void onImageClicked(ImageView thumbImage, UpdateItem item, int position) {
        if (!isViewValid()) {
            return;
        }
        if(item == null) {
            return;
        }
        List images = item.largeImageList;
        if(images == null || images.isEmpty()) {
            return;
        }
        List list = ImageConverter.convert(images);
        ThumbPreviewActivity.start(thumbImage, ImageConverter.convert(item.thumbImageList), list, position);

        final String tagString;
        if (mIsCommentMode) {
            tagString = "enter_topic";
        } else {
            tagString = "enter_update";
        }

        EventLogger.onEvent(mContext, "image", tagString, item.id, 0L, null);
    }

    /**
     * A card counts as a reply when replyCommentId is positive. A logged-out user logs two events,
     * logoff_reply or logoff_comment and then reply or comment. The dialog's second argument is
     * true only for top-level comments.
     */
    @Override
    public void onCardClicked(UpdateAction card) {
        if (!isViewValid()) {
            return;
        }
        if(card == null) {
            return;
        }
        boolean isReply = card.replyCommentId > 0;

        if (!muserAccount.isLogin()) {
            if (isReply) {
                logEvent("logoff_reply");
            } else {
                logEvent("logoff_comment");
            }
        }

        if (isReply) {
            logEvent("reply");
        }
        else {
            logEvent("comment");
        }
        mCommentDialog.show(card, !isReply);

    }

    /**
     * feedType 0 tags the open as click_update; any other type uses click_profile.
     */
    @Override
    public void onSectionClicked(UpdateSection section) {
        if (!isViewValid()) {
            return;
        }
        if(section == null) {
            return;
        }
        String tag = "click_profile";
        if(feedType == 0) {
            tag = "click_update";
        }
        UpdateSection.open(mContext, section, tag, false);
    }

    /**
     * Stores the item and its user before building the menu, because every menu action reads
     * mCurrentItem and mCurrentUser rather than taking arguments.
     */
    @Override
    public void onItemMenuClicked(UpdateItem item, View view) {
        if (!isViewValid()) {
            return;
        }
        if(item == null || view == null) {
            return;
        }
        mCurrentItem = item;
        mCurrentUser = item.user;
        showMoreMenu(mMaskView, mAppData.isNightMode());
        final String tag;
        if (mIsTopicTab) {
            tag = "topic_tab";
        } else {
            tag = "update_tab";
        }
        EventLogger.onEvent(mContext, tag, "more");
    }

    /**
     * Ignores users with id 0 or less and the logged-in user's own profile. A non-empty from
     * string is logged before the profile opens.
     */
    @Override
    public void onInviteClicked(UpdateUser user, String from) {
        if (!isViewValid()) {
            return;
        }
        if (user == null || user.userId <= 0){
            return;
        }
        if(muserAccount.isLogin() && muserAccount.getUserId() == user.userId){
            return;
        }
        if (!TextUtils.isEmpty(from)) {
            logEvent(from);
        }
        mAppData.openProfile(mContext, user.userId, user.name, user.avatarUrl, "feeditem", true);
    }

    /**
     * Shows the message for 1500 ms.
     */
    protected void showNotify(String msg) {
        showNotify(msg, 1500L);
    }

    /**
     * Hides the recommend tip first so only one tip shows at a time. Clearing the old hide
     * callback before posting the new one means the latest message gets the full delay.
     */
    protected void showNotify(String msg, long delay) {
        if (isViewValid() && mNotifyView != null && msg != null) {
            hideView(mNotifyRecommendView, mHideRecommendRunnable);
            mNotifyView.removeCallbacks(mHideNotifyRunnable);
            mNotifyView.setText(msg);
            mNotifyView.postDelayed(mHideNotifyRunnable, delay);
            mTipHelper.show(mNotifyView, isNotifyAnimated());
        }
    }

    public void logEvent(String tabName, String label) {
        EventLogger.onEvent(getActivity(), tabName, label);
    }

    /**
     * The empty view is forced hidden while loading. Otherwise it shows only when mFeedItems has
     * no items.
     */
    protected void updateEmptyView(boolean loading) {
        if(!isViewValid()) {
            return;
        }
        if(loading) {
            mEmptyView.setVisibility(View.GONE);
        }
        else {
            mEmptyView.setVisibility(mFeedItems.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Copies the model's items into the shared list. The selection accepts 0 up to getCount
     * inclusive; with 10 rows, 10 is still passed to setSelection and 11 is not. The position is
     * stored as pending even when notifyChange is false.
     */
    protected void updateFeedItems(boolean notifyChange, int position) {
        mFeedItems.clear();
        mFeedItems.addAll(mFeedModel.getItems());
        if (notifyChange) {
            mAdapter.notifyDataSetChanged();
            if (position >= 0 && position <= mAdapter.getCount()) {
                mListView.setSelection(position);
            }
        }
        mPendingScrollPosition = position;
    }

    /**
     * feedEmpty is read before any copy, so the checks below see the list as it was before this
     * load. Only an append copies items here. mPendingRefresh is cleared even when the view is
     * gone.
     */
    @Override
    public void onLoadFinished(boolean append, int itemCount, int newItemCount, NotifyData notify) {
        if (isViewValid()) {
            boolean feedEmpty = mFeedItems.isEmpty();
            if (append) {
                updateFeedItems(true, -1);
            }

            if (itemCount > 0) {
                showNotify(getString(R.string.ss_error_unknown));
            } else if (newItemCount > 0) {
                mListView.setSelection(0);
                if (notify != null) {
                    showRecommendNotify(notify);
                }
            } else if (newItemCount == 0 && !append) {
                if ((notify == null || !showRecommendNotify(notify)) && !feedEmpty) {
                    showNotify(getString(R.string.ss_have_a_rest));
                }
            } else if (notify != null){
                showRecommendNotify(notify);
            }
            updateListState();
        }

        mPendingRefresh = false;
    }

    /**
     * The notify is stored even when it has no tip. duration is in seconds: a duration of 3 posts
     * the hide after 3000 ms. Showing a tip also cancels the plain notify, logs a tips_show event
     * and sends the notify's track urls.
     */
    protected boolean showRecommendNotify(NotifyData notify) {
        if (isViewValid()) {
            mNotifyData = notify;
            final FragmentActivity activity = getActivity();
            if (activity == null || mNotifyData == null || StringUtils.isEmpty(mNotifyData.tip)) {
                return true;
            } else {
                hideView(mNotifyView, mHideNotifyRunnable);
                String tip = mNotifyData.tip;
                final long time = mNotifyData.duration;
                mNotifyRecommendView.setText(tip);
                mNotifyRecommendView.removeCallbacks(mHideRecommendRunnable);
                mNotifyRecommendView.postDelayed(mHideRecommendRunnable, time * 1000L);
                mTipHelper.show(mNotifyRecommendView);
                trackNotifyTip(mNotifyData, false);
                EventLogger.onEvent(activity, "notify", "tips_show", mNotifyData.id, 0L);
                ErrorHelper.sendTrackUrls(mNotifyData.trackUrls, getActivity());
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Called from the posted runnable and from the tip's click handler. The view check stops it
     * from acting after the view is torn down.
     */
    final void hideRecommendTip() {
        if (isViewValid()) {
            if(null != mNotifyRecommendView) {
                mTipHelper.hide(mNotifyRecommendView);
            }
        }
    }

    /**
     * Runs from mHideNotifyRunnable, which may fire after the view is gone; hence the view check.
     */
    void hideNotifyView() {
        if (isViewValid()) {
            if(null != mNotifyView) {
                mTipHelper.hide(mNotifyView);
            }
        }
    }

    /**
     * A card that is already digged only shows a toast. Otherwise the request thread starts and
     * the local item is updated at once. A comment digg is recorded when commentId is positive;
     * otherwise the current user, or a user with id 0 when logged out, joins the digg users. The
     * change is then broadcast and the row rebound.
     */
    @Override
    public void onCardDismissed(UpdateAction card) {
        if (!isViewValid()) {
            return;
        }
        if(card == null) {
            return;
        }

        if(card.isDigged) {
            showToast(R.drawable.close_popup_textpage, R.string.update_toast_digged);
            return;
        }

        new UpdateActionThread(mContext, card).execute();
        UpdateCell<UpdateItem> group = findFeedItem(card.groupId);
        if(group == null || group.item == null) {
            return;
        }
        UpdateItem updateItem = group.item;
        if(card.commentId > 0) {
            updateItem.diggComment(card.commentId);
        }
        else {
            UpdateUser selfUser;
            if (muserAccount.isLogin()) {
                selfUser = new UpdateUser(muserAccount.getUserId());
                selfUser.name = muserAccount.getUserName();
                selfUser.avatarUrl = muserAccount.getAvatarUrl();
                selfUser.description = muserAccount.getDescription();
            } else {
                selfUser = new UpdateUser(0L);
            }
            updateItem.addDiggUser(selfUser);
        }

        if (mContext != null) {
            CommentUpdateManager.getInstance(mContext).notifyItemChanged(updateItem);
        }
        refreshFeedItem(updateItem.id);
    }

    /**
     * Logs under mCategoryName, so events are grouped by the subclass's category.
     */
    public void logEvent(String tag) {
        EventLogger.onEvent(getActivity(), mCategoryName, tag);
    }


    /**
     * Load type 1 only for feedType 0 on the primary page; every other case uses 2.
     */
    private int getLoadType() {
        int type = 2;
        if (feedType == 0 && isPrimaryPage()) {
            type = 1;
        }
        return type;
    }

    /**
     * While a load is running, with no network, or on a profile feed while logged out, it calls
     * g() on the refresh layout and shows a message instead of loading. Otherwise it records
     * whether the caller wanted a toast and asks the model to refresh.
     */
    protected void loadFeed(boolean showToast) {
        if (!isViewValid()) {
            return;
        }
        if (mFeedModel.isLoading()) {
            if (mRefreshLayout != null) {
                mRefreshLayout.g();
            }
            showNotify(getString(R.string.ss_hint_loading));
        } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            if (mRefreshLayout != null) {
                mRefreshLayout.g();
            }
            showNotify(getString(R.string.ss_error_no_connections));
        } else if (isProfileFeed() && !muserAccount.isLogin()) {
            if (mRefreshLayout != null) {
                mRefreshLayout.g();
            }
            showNotify(getString(R.string.ss_hint_not_login));
        } else {
                mPendingRefresh = showToast;
                mFeedModel.refresh(getLoadType());
        }
    }

    /**
     * feedType 1 is the profile feed, which needs a logged-in user to load.
     */
    protected boolean isProfileFeed() {
        return feedType == 1;
    }

    /**
     * When hosted by ProfileUpdateActivity while logged out, sets skipRefresh so the next onResume
     * skips checkRefresh once; onResume then clears the flag.
     */
    @Override
    public void onRefresh() {
        if ((mContext instanceof ProfileUpdateActivity) && !muserAccount.isLogin()) {
            mFeedModel.skipRefresh = true;
        }
    }

    /**
     * Ignores cards without a comment or whose group is not in mFeedItems. It appends the comment
     * to the local item, broadcasts the change and rebinds the row.
     */
    @Override
    public void onCommentAdded(UpdateAction card) {
        if (!isViewValid() || card == null || card.comment == null) {
            return;
        }
        UpdateCell<UpdateItem> group = findFeedItem(card.groupId);
        if(group == null || group.item == null) {
            return;
        }
        UpdateItem updateItem = group.item;
        updateItem.addComment(card.comment);

        if (mContext != null) {
            CommentUpdateManager.getInstance(mContext).notifyItemChanged(updateItem);
        }
        refreshFeedItem(updateItem.id);
    }

    /**
     * Clears skipRefresh, the flag that onRefresh sets to make onResume skip checkRefresh.
     */
    void clearFeedFlag() {
        if (mFeedModel != null && mFeedModel.skipRefresh) {
            mFeedModel.skipRefresh = false;
        }
    }

    /**
     * Tells a parent that implements UpdateTabListener whether loading started or stopped; other
     * parents are not told.
     */
    protected void notifyParentFragment(boolean start) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof UpdateTabListener) {
            ((UpdateTabListener) parentFragment).onLoadingChanged(start);
        }
    }

    /**
     * Always marks an auto refresh for the next resume. An immediate checkRefresh happens only
     * while resumed and visible, and on a profile feed only when logged in.
     */
    @Override
    public void onAccountRefresh() {
        mNeedRefreshOnResume = true;
        if (isViewValid()) {
            updateEmptyView(mFeedModel.isLoading());
        }
        if (isResumed() && !isHidden() && (!isProfileFeed() || muserAccount.isLogin())) {
            mFeedModel.checkRefresh(getLoadType());
        }
    }

    /**
     * Calls i() on the refresh layout and then loadFeed(true), which requires mRefreshLayout to
     * exist.
     */
    void reloadList(boolean isFromSetting) {
        if (isViewValid()) {
            mRefreshLayout.i();
            loadFeed(true);
        }
    }

    /**
     * bindViews runs at the end of onCreateView. The other three run in setupList in the order
     * initArguments, initPresenter, initOthers. mFeedModel must be set by initOthers, since
     * updateFeedItems dereferences it right after.
     */
    public abstract void bindViews();
    protected abstract void initPresenter();
    protected abstract void initArguments();
    protected abstract void initOthers();

    /**
     * Called by the model when a load starts or stops; refreshes the list state.
     */
    @Override
    public void onLoadStateChanged() {
        if (!isViewValid()) {
            return;
        }
        updateListState();
    }

    /**
     * A missing type key leaves feedType at 0; a bundle without the key reads as 0 too.
     */
    protected void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            feedType = bundle.getInt("type");
        }
    }

    /**
     * Inserted as the first child of the root in onCreateView; returning 0 or less skips the
     * header.
     */
    protected int getHeaderLayoutRes() {
        return R.layout.update_fragment_pull_to_refresh_listview;
    }

    protected int getLayoutRes() {
        return R.layout.update_fragment;
    }

    protected int getFooterLayoutRes() {
        return R.layout.list_footer;
    }

    /**
     * Used as the footer's bottom padding; 0 or less leaves the padding unchanged.
     */
    protected int getFooterMargin() {
        return getResources().getDimensionPixelSize(R.dimen.update_list_footer_margin_normal);
    }

    /**
     * Needs the views from onCreateView. readArguments sets feedType before the hooks run, and
     * mIsCommentMode is reset before initArguments so a subclass can override it.
     */
    protected void setupList() {
        readArguments();
        mIsCommentMode = false;
        initArguments();
        initPresenter();
        if (mFeedModel != null) {
            mAppData.registerFeedModel(mFeedModel);
        }
        initOthers();
        // Clearing first and filling from the model lets the adapter start with the model's
        // current items.
        mFeedItems.clear();
        updateFeedItems(false, -1);
        mAdapter = new UpdateAdapter(getActivity(), mCategoryName, mFeedItems, null, this, feedType, mRootView, this, mIsCommentMode);
        mAdapter.setSource(mEventSource);
        mAdapter.setListView(mListView);

        // The adapter is wired as recycler listener and lifecycle monitor only if its class
        // implements those interfaces.
        if (mAdapter instanceof AbsListView.RecyclerListener) {
            mListView.setRecyclerListener(mAdapter);
        }
        if (mAdapter instanceof LifeCycleMonitor) {
            registerLifeCycleMonitor(mAdapter);
        }

        mListView.setAdapter(mAdapter);

        if (mRefreshLayout != null) {
            mRefreshLayout.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.update_loading_article_label));
            mRefreshLayout.getLoadingLayoutProxy().setPullLabel(getString(R.string.update_label_pull_to_refresh_pull));
            mRefreshLayout.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.update_label_pull_to_refresh_release));
            mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    pullToRefresh();
                }

            });
            mRefreshLayout.setOnViewScrollListener(new UpdateViewScrollListener(this));
            mRefreshLayout.setOnScrollListener(new ListScrollListener(this));
        }
        // Selects row 0 and leaves mPendingScrollPosition at 0, so the first onResume selects row
        // 0 rather than restoring the saved position.
        updateFeedItems(true, 0);
        mCommentDialog = new CommentDialog(getActivity());
        DialogDismissListener listener = new DialogDismissListener(mLoginCallback);
        mCommentDialog.setOnDismissListener(listener);
        mCommentDialog.setCallback(this);
        mUpdateDataManager = CommentUpdateManager.getInstance(getActivity());
        mMaskView = (ImageView) getActivity().findViewById(R.id.mask);

        FragmentActivity activity = getActivity();
        if(activity != null) {
            // Paired with removeListener in onDestroy.
            FollowManager.getInstance(activity).addListener(this);
        }

    }
    /**
     * A user matches when its id equals the event id or the event's mediaId. Only after a match
     * are the visible rows rebound, not the whole adapter.
     */
    private void applyFollowChange(FollowEvent event) {
        if(event == null) {
            return;
        }
        final int len = mFeedItems.size();
        boolean changed = false;
        for(int i=0;i<len;i++) {
            UpdateCell<UpdateItem> group = mFeedItems.get(i);
            if(group == null) {
                continue;
            }
            UpdateItem updateItem = group.item;
            if(updateItem == null) {
                continue;
            }
            UpdateUser user = updateItem.user;
            if(user == null) {
                continue;
            }
            if(user.id == event.id) {
                user.applyFollowEvent(event);
                changed = true;
            } else if(user.id == event.mediaId) {
                user.applyFollowEvent(event);
                changed = true;
            }
        }
        if(changed) {
            // List positions count header views; subtracting getHeaderViewsCount turns them into
            // mFeedItems indexes. With one header and the header on screen, firstVisiblePosition
            // is -1.
            int firstVisiblePosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
            int lastVisiblePosition = mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount();
            View child;
            UpdateItemViewHolder holder;
            // Starting at max(first, 0) skips header children. In the example above, i = 0 maps to
            // child 1. The loop stops at the first child without a holder.
            for(int i=Math.max(firstVisiblePosition, 0);i<=lastVisiblePosition && i<mFeedItems.size();i++) {
                child = mListView.getChildAt(i - firstVisiblePosition);
                holder = (UpdateItemViewHolder) child.getTag();
                if(holder == null) {
                    break;
                }
                if(i < 0 || i >= mFeedItems.size()) {
                    break;
                }
                holder.bindUpdate(mFeedItems.get(i));
            }
        }
    }

    /**
     * Called by the footer's load-more action. It logs load_more, plus loadmore for the topic tab,
     * before asking the model for the next page.
     */
    protected void loadMore() {
        logEvent("load_more");
        if (mIsTopicTab) {
            logEvent("topic_tab", "loadmore");
        }
        mFeedModel.loadMore();
    }

    /**
     * Returns 0 for an index out of range or a cell with no item, so 0 works as "no id" for
     * restoreScrollPosition.
     */
    private long getFeedItemId(int position) {
        if(position < 0 || position >= mFeedItems.size()) {
            return 0L;
        }
        final UpdateItem item = mFeedItems.get(position).item;
        return item == null ? 0L : item.id;
    }

    /**
     * Matches on user.userId, not user.id, and updates every matching row because one user may
     * have several items.
     */
    private void updateBlockState(long userId, boolean block) {
        if(userId < 0 || mFeedItems == null) {
            return;
        }
        UpdateCell<UpdateItem> group;
        for(int i=0;i<mFeedItems.size();i++) {
            group = mFeedItems.get(i);
            if(group == null) {
                continue;
            }
            UpdateItem updateItem = group.item;
            if(updateItem == null) {
                continue;
            }
            UpdateUser user = updateItem.user;
            if (user == null) {
                continue;
            }
            if(user.userId == userId) {
                user.setBlocking(block);
            }
        }
    }

    /**
     * Does nothing while loading. Otherwise the footer is reset to its more state and hidden for
     * an empty list. When the model has more, a network is available and startLoadMore returns
     * true, the load is logged.
     */
    protected void tryLoadMore() {
        if (!mFeedModel.isLoading()) {
            mFooter.showMore();
            if (mFeedItems.isEmpty()) {
                mFooter.hide();
            } else if (mFeedModel.hasMore()) {
                FragmentActivity activity = getActivity();
                if (activity != null && (NetworkUtils.isWifi(activity) || NetworkUtils.isNetworkAvailable(activity))
                        && mFeedModel.startLoadMore()) {
                    logEvent("load_more");
                    if (mIsTopicTab) {
                        logEvent("topic_tab", "loadmore");
                    }
                }
            }
        }
    }

    /**
     * Linear scan returning the first cell whose item id matches, or null.
     */
    private UpdateCell<UpdateItem> findFeedItem(long groupId) {
        for(int i=0;i<mFeedItems.size();i++) {
            UpdateCell<UpdateItem> group = mFeedItems.get(i);
            if(group != null && group.item != null && group.item.id == groupId) {
                return group;
            }
        }
        return null;
    }

    /**
     * Rebinds the row only if it is on screen; an off-screen row is bound by the adapter when it
     * scrolls back in. The index conversion is the same as in applyFollowChange.
     */
    private void refreshFeedItem(long groupId) {
        if (groupId <= 0) {
            return;
        }
        int position = -1;
        for(int i=0;i<mFeedItems.size();i++) {
            UpdateCell<UpdateItem> group = mFeedItems.get(i);
            if(group == null) {
                continue;
            }
            UpdateItem item = group.item;
            if(item != null && item.id == groupId) {
                position = i;
                break;
            }
        }

        if (position >= 0) {
            int firstVisiblePosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
            int lastVisiblePosition = mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount();
            if(position >= firstVisiblePosition && position <= lastVisiblePosition) {
                View child;
                UpdateItemViewHolder holder;
                child = mListView.getChildAt(position - firstVisiblePosition);
                holder = (UpdateItemViewHolder) child.getTag();
                if(holder == null) {
                    return;
                }
                holder.bindUpdate(mFeedItems.get(position));
            }
        }
    }

    /**
     * savedOffset is the first child's top in pixels, which is negative when the child is partly
     * scrolled off. An empty list saves offset 0.
     */
    protected void saveScrollPosition() {
        final View topView = mListView.getChildAt(0);
        savedOffset = topView == null ? 0 : topView.getTop();
        savedPosition = mListView.getFirstVisiblePosition();

        savedItemId = getFeedItemId(savedPosition);

    }

    /**
     * Builds a new popup on every call and keeps only a weak reference to it. Text colors and
     * divider backgrounds come from the day or night theme. Each divider's visibility follows the
     * action above it, but the delete action has no divider of its own.
     */
    @SuppressLint("InflateParams")
    private void createMoreMenu(boolean themeIsNight) {
        if(mCurrentItem == null || mCurrentUser == null) {
            return;
        }
        Resources res = getResources();
        final int divierColor = ThemeResolver.resolve(R.color.base_pop_divider, themeIsNight);
        final int textColor = res.getColor(ThemeResolver.resolve(R.color.base_pop_text, themeIsNight));

        View contentView = LayoutInflater.from(
                getActivity()).inflate(R.layout.user_popup_layout, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        ViewUtils.setBackgroundResource(contentView,
                ThemeResolver.resolve(R.drawable.base_pop_item_bg, themeIsNight));

        TextView follow = (TextView) contentView.findViewById(R.id.follow);
        TextView block = (TextView) contentView.findViewById(R.id.block);
        TextView report = (TextView) contentView.findViewById(R.id.report);
        TextView manage = (TextView) contentView.findViewById(R.id.manage);
        TextView delete = (TextView) contentView.findViewById(R.id.delete);

        ImageView img1 = (ImageView) contentView.findViewById(R.id.line_1);
        ImageView img2 = (ImageView) contentView.findViewById(R.id.line_2);
        ImageView img3 = (ImageView) contentView.findViewById(R.id.line_3);
        ImageView img4 = (ImageView) contentView.findViewById(R.id.line_4);
        follow.setText(res.getString(
                mCurrentUser.isFollowing() ? R.string.user_action_unfollow : R.string.user_action_follow));
        block.setText(res.getString(
                mCurrentUser.isBlocking() ? R.string.user_action_unblock : R.string.user_action_block));
        delete.setText(res.getString(R.string.user_action_delete));
        manage.setText(res.getString(R.string.user_action_manage));
        report.setText(res.getString(R.string.user_action_report));
        follow.setTextColor(textColor);
        block.setTextColor(textColor);
        report.setTextColor(textColor);
        manage.setTextColor(textColor);
        delete.setTextColor(textColor);
        ViewUtils.setBackgroundResource(img1, divierColor);
        ViewUtils.setBackgroundResource(img2, divierColor);
        ViewUtils.setBackgroundResource(img3, divierColor);
        ViewUtils.setBackgroundResource(img4, divierColor);
        int visibility;
        visibility = isFollowItemVisible() ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(follow, visibility);
        visibility = isUnfollowItemVisible() ? View.VISIBLE : View.GONE;
        // The block action shows under the same rule as isUnfollowItemVisible.
        ViewUtils.setVisibility(block, visibility);
        visibility = isReportItemVisible() ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(report, visibility);
        visibility = isDeleteItemVisible() ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(delete, visibility);
        visibility = isManageItemVisible() ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(manage, visibility);
        visibility = isFollowItemVisible() ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(img1, visibility);
        visibility = isUnfollowItemVisible() ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(img2, visibility);
        visibility = isReportItemVisible() ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(img3, visibility);
        visibility = isManageItemVisible() ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(img4, visibility);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                toggleFollow();
            }
        });
        // Unblocking happens at once; blocking first goes through the confirm dialog.
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if(mCurrentUser.isBlocking()){
                    toggleBlock();
                }
                else{
                    showBlockDialog();
                }
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                reportItem();
            }
        });
        manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                manageItem();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                deleteItem();
            }
        });
        mMoreMenuWindow = new WeakReference<>(popupWindow);
    }

    /**
     * Sends logged-out users to login instead of acting. Otherwise it flips the current follow
     * state and logs follow or unfollow for the tab in use.
     */
    final void toggleFollow() {

        if(muserAccount != null && !muserAccount.isLogin()) {
            muserAccount.gotoLogin(getActivity());
            return;
        }
        if(mCurrentUser == null) {
            return;
        }
        boolean follow = !mCurrentUser.isFollowing();
        mFollowManager.follow(mCurrentUser, follow, null);
        if (follow) {
            final String tag = mIsTopicTab ? "topic_tab" : "update_tab";
            EventLogger.onEvent(mContext, tag, "follow");
        } else {
            final String tag = mIsTopicTab ? "topic_tab" : "update_tab";
            EventLogger.onEvent(mContext, tag, "unfollow");
        }
    }

    /**
     * Same login gate as toggleFollow. It flips the block state through FollowManager; the row
     * update arrives later through onBlockStateChanged.
     */
    final void toggleBlock() {

        if(muserAccount != null && !muserAccount.isLogin()) {
            muserAccount.gotoLogin(getActivity());
            return;
        }
        if(mCurrentUser == null) {
            return;
        }
        boolean block = !mCurrentUser.isBlocking();
        mFollowManager.block(mCurrentUser, block, null);
    }

    /**
     * Opens the report screen for the current user's userId and logs a report event.
     */
    final void reportItem() {
        if(mCurrentUser == null) {
            return;
        }
        logEvent("report");
        ReportActivity.startForUser(getActivity(), mCurrentUser.userId);
    }

    /**
     * Deletes through CommentUpdateManager using feedType. The row itself is not removed here,
     * since onItemDeleted is empty.
     */
    final void deleteItem() {
        if(mCurrentItem == null) {
            return;
        }
        mUpdateDataManager.deleteItem(mContext, mCurrentItem, feedType);
    }

    /**
     * Formats the current item's id into a fixed management page address, opens it in the in-app
     * browser and logs a manage event.
     */
    final void manageItem() {
        if(mCurrentItem == null) {
            return;
        }
        String url = String.format("http://admin.example/siteadmin/forum/talk/operate/?id=%s", mCurrentItem.id);
        Intent intent = new Intent(mContext, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        mContext.startActivity(intent);
        final String tag = mIsTopicTab ? "topic_tab" : "update_tab";
        EventLogger.onEvent(mContext, tag, "manage");
    }

    /**
     * When logged out the item shows and tapping it leads to login. When logged in it is hidden
     * for the user's own items and for blocked users.
     */
    private boolean isFollowItemVisible() {
        if (!muserAccount.isLogin()) {
            return true;
        }

        if (mCurrentUser == null) {
            return false;
        }

        if (mCurrentUser.id == muserAccount.getUserId()){
            return false;
        }
        return !mCurrentUser.isBlocking();
    }

    /**
     * Same as isFollowItemVisible but without the blocked check, so blocked users still show the
     * block or unblock item.
     */
    private boolean isUnfollowItemVisible() {
        if(!muserAccount.isLogin()) {
            return true;
        }
        if(mCurrentUser == null) {
            return false;
        }
        if (mCurrentUser.id == muserAccount.getUserId()){
            return false;
        }
        return true;
    }

    private boolean isReportItemVisible() {
        if(!muserAccount.isLogin()) {
            return true;
        }
        if(mCurrentUser == null) {
            return false;
        }
        if (mCurrentUser.id == muserAccount.getUserId()){
            return false;
        }
        return true;
    }

    /**
     * Depends only on the item's canManage flag, not on login.
     */
    private boolean isManageItemVisible() {
        if (mCurrentItem != null && mCurrentItem.canManage) {
            return true;
        }
        return false;
    }

    /**
     * Shown only for the logged-in user's own items.
     */
    private boolean isDeleteItemVisible() {
        if(muserAccount.isLogin() && mCurrentUser != null && mCurrentUser.id == muserAccount.getUserId()){
            return true;
        }
        return false;
    }

    /**
     * Assumes onCreateView has run, since mFooterText and mRefreshLayout are used without null
     * checks.
     */
    protected void applyTheme() {
        final int bgColorId = ThemeResolver.resolve(R.color.notify_view_bg, mNightMode);
        final int textColorId = mResources.getColor(ThemeResolver.resolve(R.color.notify_text_color, mNightMode));

        if (mNotifyView != null) {

            ViewUtils.setBackgroundColor(mNotifyView, mResources, bgColorId);
            mNotifyView.setTextColor(textColorId);
        }
        if (mNotifyRecommendView != null) {

            ViewUtils.setBackgroundColor(mNotifyRecommendView, mResources, bgColorId);
            mNotifyRecommendView.setTextColor(textColorId);
        }
        if (mEmptyView != null) {
            mEmptyView.setTextColor(mResources.getColor(ThemeResolver.resolve(R.color.update_content_empty_text, mNightMode)));
        }
        mFooterText.setTextColor(mResources.getColor(ThemeResolver.resolve(R.color.list_foot_loading, mNightMode)));

        mRefreshLayout.getLoadingLayoutProxy().setTextColor(mResources.getColor(ThemeResolver.resolve(R.color.ssxinzi3, mNightMode)));
        mRefreshLayout.getLoadingLayoutProxy().setLoadingDrawable(mResources.getDrawable(ThemeResolver.resolve(R.drawable.default_ptr_flip, mNightMode)));
        mRefreshLayout.getLoadingLayoutProxy().setProgressDrawable(mResources.getDrawable(ThemeResolver.resolve(R.drawable.ptr_progress, mNightMode)));
        mRefreshLayout.getLoadingLayoutProxy().setTheme(mNightMode);
    }

    protected void pullToRefresh() {
        loadFeed(false);
    }

    /**
     * Themes are applied only when the mode changes. mNightMode starts false, so the first resume
     * re-themes only in night mode.
     */
    protected void checkNightMode() {
        final boolean nightMode = mAppData.isNightMode();
        if (mNightMode != nightMode) {
            mNightMode = nightMode;
            applyTheme();
        }
    }

    /**
     * Safe to call repeatedly; it checks the reference, the collected window and whether the popup
     * is showing.
     */
    private void dismissMoreMenu() {
        if(isViewValid() && mMoreMenuWindow != null) {
            PopupWindow popupWindow = mMoreMenuWindow.get();
            if(popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Runs only if the app allows dialog 3 now. After the dialog is shown, it records the show
     * time and marks dialog 3 as shown.
     */
    private void checkContactsPermission(final Context context) {
        if(!mAppData.canShowDialog(3)) {
            return;
        }
        showContactsDialog(context, new FollowContactsClickListener(this, context));
        // update show followcontacts time
        mAppData.setLastDialogShowTime(System.currentTimeMillis());
        mAppData.markDialogShown(3);


    }

    /**
     * The dialog is shown only while the context exists and the view is valid.
     */
    private void showContactsDialog(final Context context, final View.OnClickListener listener) {
        final PermissionDialog dialog = new PermissionDialog(context, "contacts_follow");
        dialog.setContent(R.drawable.contacts_picture_android, R.string.permision_contact_dlg_title_follow, R.string.permision_contact_dlg_text_follow);
        dialog.setPositiveButton(R.string.permision_dlg_positive_btn, listener);
        if(context != null) {
            if(isViewValid()) {
                dialog.show();
            }
        }
    }

    /**
     * Rebuilds the menu and centers it on the root view. The mask image shows for as long as the
     * popup is open.
     */
    private void showMoreMenu(final ImageView imageView, boolean themeIsNight) {
        if (!isViewValid()) {
            return;
        }
        if(mCurrentItem == null || mCurrentUser == null) {
            return;
        }
        createMoreMenu(themeIsNight);

        PopupWindow popupWindow = mMoreMenuWindow != null ? mMoreMenuWindow.get() : null;
        if (popupWindow == null) {
            return;
        }
        popupWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){

            @Override
            public void onDismiss() {
                ViewUtils.setVisibility(imageView, View.GONE);
            }

        });
        ViewUtils.setVisibility(imageView, View.VISIBLE);
    }

    /**
     * Only notifies that have an open url whose host is add_friend (tip2) or profile_manager
     * (tip1) are logged. A show of the first one logs tip2_show.
     */
    private void trackNotifyTip(NotifyData notifyData, boolean click) {
        if (notifyData == null || StringUtils.isEmpty(notifyData.openUrl)) {
            return;
        }
        Uri uri = Uri.parse(notifyData.openUrl);
        String host = uri.getHost();

        String tag;
        if ("add_friend".equals(host)) {
            tag = "tip2";
        } else if ("profile_manager".equals(host)) {
            tag = "tip1";
        } else {
            return;
        }
        String value = click ? "click" : "show";
        String label = tag + "_" + value;
        EventLogger.onEvent(mContext, "notify", label, notifyData.id, 0L);
    }

    /**
     * setupList must run before the listener registrations because it assigns mUpdateDataManager.
     * The casts pick the matching addListener overload for each interface.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList();
        updateListState();
        mFirstResume = true;
        mFeedModel.addListener(this);
        mUpdateDataManager.addListener((CommentUpdateManager.ItemDeleteListener) this);
        mUpdateDataManager.addListener((CommentUpdateManager.ItemChangeListener) this);
        mNightMode = false;
        mNotifyRecommendView = (TextView) mRootView.findViewById(R.id.notify_recommand_view);

        mNotifyRecommendView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                trackNotifyTip(mNotifyData, true);
                hideRecommendTip();
            }
        });

    }

    /**
     * For a new-items load it calls i() on the refresh layout and hides the footer. For a
     * load-more it shows the footer spinner and calls g() if f() is true. When idle it calls g()
     * and shows the more footer. The empty view and the parent fragment are updated in every case.
     */
    protected void updateListState() {
        final boolean loading = mFeedModel.isLoading();
        if (loading) {
            if (mFeedModel.isLoadingNew()) {
                if (mRefreshLayout != null) {
                    mRefreshLayout.i();
                }
                mFooter.hide();
            } else {
                if (mRefreshLayout != null && mRefreshLayout.f()) {
                    mRefreshLayout.g();
                }
                mFooter.showLoading();
            }
        } else {
            if (mRefreshLayout != null) {
                mRefreshLayout.g();
            }
            mFooter.showMore();
        }
        updateEmptyView(loading);

        notifyParentFragment(loading);
    }

    /**
     * Subclasses return true to auto refresh on the first resume.
     */
    protected boolean shouldAutoRefresh() {
        return false;
    }

    /**
     * Request 1003 clears the menu's current item and user; other requests go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isViewValid()) {
            return;
        }
        switch (requestCode) {

            case 1003:
                if (mCurrentItem != null) {
                    mCurrentItem = null;
                    mCurrentUser = null;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    /**
     * Caches the context and the shared singletons that later methods use without null checks.
     * Both assume the activity is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        muserAccount = AccountManager.getInstance();
        mAppData = ArticleAppData.getInstance();
        mFollowManager = FollowManager.getInstance(mContext);
        mResources = mContext.getResources();
        mIsTopicTab = false;
     }

    /**
     * The optional header is inserted at index 0 of the root. The footer is added as not
     * selectable and padded by getFooterMargin. The tip helper's view is the list's one header.
     * bindViews runs before the empty view is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(getLayoutRes(), container, false);

        int layoutId = getHeaderLayoutRes();
        if (layoutId > 0) {
            View child = inflater.inflate(layoutId, view, false);
            view.addView(child, 0);
        }
        mRootView = view;
        if(mRootView instanceof ViewGroup){
            mStatusHelper = DiggAnimationListener.attach((ViewGroup)mRootView);
        }
        mRootLayout = (RelativeLayout) view.findViewById(R.id.root);

        mNotifyView = (TextView) view.findViewById(R.id.notify_view);
        mEmptyView =new TextView(mContext);
        mRefreshLayout = (PullToRefreshListView) view.findViewById(R.id.listview);
        mListView = mRefreshLayout.getRefreshableView();
        View footerView = inflater.inflate(getFooterLayoutRes(), mListView, false);
        mFooterText = (TextView) footerView.findViewById(R.id.ss_text);
        mFooterMore = (TextView) footerView.findViewById(R.id.ss_more);

        mFooter =  new LoadMoreFooter(footerView.findViewById(R.id.ss_footer_content));
        int footerMargin = getFooterMargin();
        if (footerMargin > 0) {
            footerView.setPadding(footerView.getPaddingLeft(),
                    footerView.getPaddingTop(),
                    footerView.getPaddingRight(),
                    footerMargin);
        }

        mFooterView = footerView;
        mListView.addFooterView(mFooterView, null, false);
        mTipHelper = new TipViewHelper(view.getContext());
        mListView.addHeaderView(mTipHelper.getView());
        bindViews();
        showEmptyView();
        return view;
    }

    /**
     * Adds the empty view to the root layout, top-aligned and centered horizontally, with its top
     * padding from computeEmptyViewTop.
     */
    private void showEmptyView() {
        mEmptyView.setText(mResources.getString(R.string.update_content_empty));
        mEmptyView.setTextColor(mResources.getColor(ThemeResolver.resolve(R.color.update_content_empty_text, mNightMode)));
        mEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.getDimensionPixelSize(R.dimen.update_content_empty_textsize));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mEmptyView.setPadding(0, computeEmptyViewTop(), 0, 0);
        mRootLayout.addView(mEmptyView, params);
    }

    /**
     * Centers the text in the space below the title bar, status bar and optional header. Example:
     * screen 1920, bar 200, text 40 and no header gives (1920 - 200 - 40) / 2 = 840. With a 300 px
     * header it gives 300 + 690 = 990.
     */
    private int computeEmptyViewTop() {
        final int screenHeight = mResources.getDisplayMetrics().heightPixels;
        int top = 0;
        final int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (mHeaderView != null) {
            mHeaderView.measure(wSpec, hSpec);
        }
        int actionBarHeight = mResources.getDimensionPixelSize(R.dimen.title_bar_height) + ViewUtils.getStatusBarHeight(mContext);
        int textHeight = (int) mResources.getDimension(R.dimen.update_content_empty_textsize);
        if (mHeaderView != null) {
            top = mHeaderView.getMeasuredHeight() + (screenHeight - actionBarHeight - mHeaderView.getMeasuredHeight() - textHeight) / 2;
        } else {
            top = (screenHeight - actionBarHeight - textHeight) / 2;

        }

        return top;
    }

      /**
       * Unregisters from the model, follow manager and update manager so they stop calling into
       * this fragment. It then dismisses the menu and releases the helpers.
       */
      @Override
      public void onDestroy() {
        if (mToastHelper != null ) {
            mToastHelper.release();
        }
        mToastHelper = null;
        if (mFeedModel != null) {
            mFeedModel.removeListener(this);
        }
        if(mFollowManager != null) {
            mFollowManager.removeListener(this);
        }
        mUpdateDataManager.removeListener((CommentUpdateManager.ItemDeleteListener) this);
        mUpdateDataManager.removeListener((CommentUpdateManager.ItemChangeListener) this);
        super.onDestroy();
          dismissMoreMenu();
        if (mTipHelper != null) {
            mTipHelper.release();
        }
    }

    /**
     * Saving here lets the next onResume of any instance restore this scroll position.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        dismissMoreMenu();
    }

    /**
     * checkRefresh is skipped once when skipRefresh is set, and on a profile feed while logged
     * out. A first resume with auto refresh, or a pending account refresh, also auto refreshes. A
     * pending scroll position takes priority over the saved one, and is then cleared.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mFeedModel != null && !mFeedModel.skipRefresh && (!isProfileFeed() || muserAccount.isLogin())) {
            mFeedModel.checkRefresh(getLoadType());
        }

        if ((mFirstResume && shouldAutoRefresh()) || mNeedRefreshOnResume) {
            mFeedModel.autoRefresh(getLoadType());
            mNeedRefreshOnResume = false;
        }
        if(mFeedModel != null && mFeedModel.skipRefresh) {
            mFeedModel.skipRefresh = false;
        }
        mFirstResume = false;
        checkNightMode();
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if(mPendingScrollPosition < 0) {
            restoreScrollPosition();
        } else {
            mListView.setSelection(mPendingScrollPosition);
        }
        mPendingScrollPosition = -1;
        dismissMoreMenu();
    }

    /**
     * Subclasses return false to show plain notifies without animation.
     */
    protected boolean isNotifyAnimated() {
        return true;
    }

    public void reload() {
        reloadList(false);
    }

    /**
     * Footer holder whose load-more action calls loadMore on the enclosing fragment.
     */
    public class LoadMoreFooter extends FooterViewHolder {

        public LoadMoreFooter(View footerView) {
            super(footerView);
        }

        @Override
        protected void onLoadMore() {
            loadMore();
        }


    }



}
