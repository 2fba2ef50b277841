/*
 * Shows one update in detail: a header card for the update, a row of avatars of users who dug it,
 * and a paged list of comments split into hot and regular sections, with a bottom bar that opens
 * the comment dialog. Setup follows the fragment lifecycle: onCreate reads arguments and builds
 * loaders and managers, onCreateView inflates views, and onActivityCreated marks the view ready,
 * adds the header, wires listeners and starts the first comment load. Each page is fetched in the
 * background by loadComments and handed to onCommentsLoaded, which merges it into CommentAdapter
 * and updates the footer. The update and user fields are shared state, refreshed from
 * CommentUpdateManager and changed by digg, comment, delete and account events.
 */
package com.ss.android.article.base.feature.update.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.ViewPool;
import com.ss.android.article.base.feature.forum.activity.PublishTopicLayout;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.update.item.CommentUpdateManager;
import com.ss.android.article.base.feature.update.item.DeleteCommentThread;
import com.ss.android.article.base.feature.update.item.UpdateActionTask;
import com.ss.android.article.base.feature.update.item.UpdateAdapter;
import com.ss.android.article.base.feature.update.item.UpdateItemViewHolder;
import com.ss.android.article.base.feature.update.model.UpdateAction;
import com.ss.android.article.base.feature.update.model.UpdateCell;
import com.ss.android.article.base.feature.update.model.UpdateComment;
import com.ss.android.article.base.feature.update.model.UpdateGroup;
import com.ss.android.article.base.feature.update.model.UpdateItem;
import com.ss.android.article.base.feature.update.model.UpdateResult;
import com.ss.android.article.base.feature.update.model.UpdateSection;
import com.ss.android.article.base.feature.update.model.UpdateUser;
import com.ss.android.article.base.feature.user.social.ReportActivity;
import com.ss.android.article.base.ui.DiggAnimationListener;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.ui.PriorityLinearLayout;
import com.ss.android.article.base.utils.AuthorBadgeHelper;
import com.ss.android.article.base.utils.ImageConverter;
import com.ss.android.common.JsonHelper;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.app.LifecycleListener;
import com.ss.android.common.callback.AppEventLogger;
import com.ss.android.common.dialog.AlertDialogs;
import com.ss.android.common.event.EventLogger;
import com.ss.android.article.base.feature.detail.presenter.CommentLoader;
import com.ss.android.common.ui.view.PinnedHeaderListView;
import com.ss.android.common.ui.view.SectionListAdapter;
import com.ss.android.common.util.DisplayUtil;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.ImageLoader;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.sdk.activity.BrowserActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.article.base.feature.pgc.RepostTask;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.app.TimeFormatter;
import com.ss.android.sdk.app.social.BaseUser;
import com.ss.android.sdk.app.social.UserActionManager;
import com.ss.android.topic.activity.ThumbPreviewActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides hosting the screen, the fragment is the listener for comment dialog events, clicks on
 * user name spans, safe handler messages, toast requests from the header and follow or block
 * changes reported by UserActionManager.
 */
public class UpdateDetailFragment extends BaseFragment implements CommentDialog.CommentListener, CommentDialog.CommentSubmitListener, UserClickSpan.OnUserClickListener,
MessageHandler.SafeHandlerListener, ActionHost, UserActionManager.UserActionListener {
	// Comment text sizes in sp, indexed by the font size preference
	private static int[] commentTextSizes = { 16, 14, 18, 20};
	/**
	 * Id of the update on screen, read from the "id" argument; every manager lookup, comment page
	 * request and new comment action is keyed by it.
	 */
	long updateId;
	private long adId;
	private String explicitDesc;
	/**
	 * Read from the "comment_id" argument; when positive it is attached to reports and comment
	 * count changes are broadcast through AppEventLogger.
	 */
	long commentId;
	UpdateItem update;
	UpdateUser user;
	/**
	 * Whether the footer offers another page; seeded from the update's comment count, then taken
	 * from each loaded page.
	 */
	boolean hasMoreComments = false;
	/**
	 * Defaults to 4 when the argument is absent; the value 3 turns on the moderator badge for
	 * comment authors and is passed to the header holder.
	 */
	int updateItemSource;
	private boolean viewComments;
	/**
	 * One-shot flag: whichever of loadUpdate or onResume first finds the dialog closed and the
	 * update loaded shows it and clears the flag.
	 */
	private boolean showCommentDialog;
	int itemType;
	private PublishTopicLayout publishTopicLayout;
	/**
	 * Once true, buildCommentRequest ignores replyComment, so new comments answer the update
	 * itself instead of the comment given in the arguments.
	 */
	private boolean isDirectReply = false;
	/**
	 * Comment to reply to, built in initArguments from the reply arguments; stays null when they
	 * are missing or the user JSON yields no user.
	 */
	private UpdateComment replyComment;
	private PinnedHeaderListView listView;
	private View userListContainer;
	CommentDialog commentDialog;
	ViewGroup rootView;
	
	private UpdateItemViewHolder headerViewHolder;
	UserListHolder userListHolder;
	private CommentAdapter commentAdapter;
	private UpdateResult<UpdateItem> updateResult;
	private FooterHolder footerHolder;
	private boolean commentsLoaded;
	private LayoutInflater inflater;
	Activity hostActivity;
	AccountManager accountManager;
	CommentUpdateManager updateDataManager;
	private PopupHelper popupHelper;
	private WeakReference<PopupWindow> popupWindow;
	private UserActionManager userActionManager;
	
	private boolean nightMode;
	private int textSizeLevel;
	/**
	 * Offset of the next comment page; starts at 0 and is replaced by the offset each successful
	 * request leaves behind.
	 */
	private int commentOffset = 0;
	ArticleAppData appInstance;

	private CommentLoader<Long, CommentRequest, Void, Void, Boolean> commentLoader;
	/**
	 * Non-null while a page load is in flight; requestComments ignores calls until
	 * onCommentsLoaded clears it, so pages never load twice at once.
	 */
	private CommentRequest pendingCommentRequest;
	private ImageCache imageCache;
	private ImageLoader imageFileCache;
	private CoverImageLoader imageLoader;
	/**
	 * Set in onActivityCreated; refreshUpdate and loadInitialData do nothing before then because
	 * the list and header views are not yet in place.
	 */
	public boolean isViewReady = false;
	/**
	 * Dimming view owned by the host activity; visible only while the more-actions popup is open.
	 */
	ImageView maskView;
	private DiggAnimationListener diggAnimationOwner;
	private View headerView;

	/**
	 * doInBackground runs loadComments on the loader's worker with the host activity as context;
	 * onLoaded delivers the filled request only while the view is still valid.
	 */
	private CommentLoader.Callback<Long, CommentRequest, Void, Void, Boolean> commentLoadCallback = new CommentLoader.Callback<Long, CommentRequest, Void, Void, Boolean>() {
		@Override
		public Boolean doInBackground(Long id, CommentRequest request, Void param1, Void param2) {
			return UpdateDetailFragment.loadComments(hostActivity, request);
		}

		@Override
		public void onLoaded(Long id, CommentRequest request, Void param1, Void param2, Boolean result) {
			if (isViewValid()) {
				onCommentsLoaded(request, result);
			}
		}
	};

	/**
	 * Receives results posted by DeleteCommentThread; only a result with errorCode 0 removes the
	 * comment from the list.
	 */
	private MessageHandler.SafeHandlerListener handlerListener = new MessageHandler.SafeHandlerListener() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof DeleteCommentThread.DeleteResult && ((DeleteCommentThread.DeleteResult) msg.obj).errorCode == 0) {
				removeComment(((DeleteCommentThread.DeleteResult) msg.obj).itemId);
			}
		}
	};

	/**
	 * Shared with DeleteCommentThread and RepostTask so their results come back on this handler.
	 */
	private MessageHandler handler = new MessageHandler(handlerListener);

	/**
	 * Action listener handed to the header holder; it turns header clicks into popup, dialog, digg
	 * and image preview actions.
	 */
	private UpdateAdapter.ActionListener diggCallback = new UpdateAdapter.ActionListener () {
		@Override
		public void onItemMenuClicked(UpdateItem item, View view) {
			showMorePopup(maskView, nightMode);
		}

		@Override
		public void onCardClicked(UpdateAction card) {
			if (commentDialog != null && card != null) {
				// A card that already names a comment to reply to is used as is; otherwise a fresh
				// request aimed at the update is shown.
				commentDialog.showWithRequest(card.replyCommentId > 0 ? card : buildCommentRequest(), true);
			}
		}

		@Override
		public void onCardDismissed(UpdateAction card) {
			if (card == null || update == null) {
				return;
			}
			// A card that is already dug only shows a toast, so the same user is not added twice.
			if (card.isDigged) {
				showToast(R.drawable.close_popup_textpage, R.string.update_toast_digged);
				return;
			}
			// Sends the digg, then adds the current user (id 0 when logged out) to the local digg
			// list, saves it to the manager and rebinds the header, so counts and avatars change
			// without a reload.
			new UpdateActionTask(hostActivity, card).start();
			update.addDiggUser(new UpdateUser(accountManager.isLogin() ? accountManager.getUserId() : 0L));
			updateDataManager.updateItem(update);
			refreshUpdate();
		}

		@Override
		public void onImageClicked(ImageView imageView, UpdateItem item, int position) {
			// Preview needs large images; thumb and large lists are converted and opened at the
			// tapped position.
			if (item != null && !item.largeImageList.isEmpty()) {
				ThumbPreviewActivity.start(imageView, ImageConverter.convert(item.thumbImageList),
						ImageConverter.convert(item.largeImageList), position);
			}
		}

		@Override
		public void onRefresh() {
		}

		@Override
		public void onInviteClicked(UpdateUser user, String userId) {
		}

		@Override
		public void onDynamicChanged(long id, UpdateCell<UpdateItem> item, boolean status) {
		}

		@Override
		public void onSectionClicked(UpdateSection section) {
		}
	};

	/**
	 * The popup is held only weakly, so it is dismissed only when it still exists and is showing.
	 */
	private void dismissMorePopup() {
		if(isViewValid()) {
			PopupWindow window = null;
			if(popupWindow != null) {
				window = popupWindow.get();
				if(window != null && window.isShowing()) {
					window.dismiss();
				}
			}
		}
	}
	
	@Override
	public void onCommentClick() {
		if (!isDirectReply) {
			UpdateAction request = buildCommentRequest();
			commentDialog.bindRequest(request);
			isDirectReply = true;
			updateReplyButton();
		} else {
			if (commentDialog != null) {
				accountManager.showDialog(commentDialog);
			}
		}
	}

	/**
	 * Out-of-range levels fall back to the first entry: level 2 gives 18 sp, level 5 or -1 gives
	 * 16 sp.
	 */
	private int getCommentTextSize(int index) {
		return index >= 0 && index < commentTextSizes.length ? commentTextSizes[index]
				: commentTextSizes[0];
	}

	@Override
	public void showToast(int iconRes, int textRes) {
		if(popupHelper == null) {
			if(hostActivity == null) {
				return;
			}
			popupHelper = new PopupHelper(hostActivity);
		}
		if (listView != null) {
			popupHelper.show(listView, iconRes, textRes);
		}
	}

	/**
	 * An event matches the shown user when its userId or its mediaId equals the user's userId; the
	 * event is then cast and stored, so it must be an UpdateUser.
	 */
	private void updateUserFromEvent(BaseUser event) {
		if (event == null || user == null
				|| !(event.userId == user.userId || event.mediaId == user.userId)) {
			return;
		}

		update.user = (UpdateUser) event;
		user = update.user;
	}

	@Override
	public void onAccountChanged(int type, int id, BaseUser event) {
		if (!isViewValid()) {
			return;
		}
		updateUserFromEvent(event);
	}

	@Override
	public void onAccountChanged(int type, BaseUser event) {
		if (!isViewValid()) {
			return;
		}
		updateUserFromEvent(event);
	}

	/**
	 * Re-reads the result for the given id from the manager, takes its item and author, and shows
	 * a pending comment dialog once the item is available.
	 */
	public void loadUpdate(long updateId) {
		if(updateDataManager == null) {
			return;
		}
		this.updateId = updateId;
		updateResult = updateDataManager.getResult(this.updateId);
		if (updateResult != null) {
			update = updateResult.item;
			if(update != null) {
				this.user = update.user;
			}
			if(showCommentDialog) {
				if (commentDialog != null && !commentDialog.isShowing() && update != null) {
					commentDialog.showWithRequest(buildCommentRequest(), true);
					showCommentDialog = false;
				}
			}
		}
	}

	private void trackEvent(String tag) {
		if (hostActivity != null) {
			EventLogger.onEvent(hostActivity, "update_detail", tag);
		}
	}

	private String buildQuoteText(UpdateComment replying) {
		StringBuilder quoteText = new StringBuilder();
		if (replying != null) {
			if (replying.user != null) {
				quoteText.append("//@").append(replying.user.name).append(": ");
				quoteText.append(replying.content);
				if (replying.replyUser != null) {
					return quoteText.toString();
				}
			}
		}
		if (update != null && update.user != null) {
			quoteText.append("//@").append(update.user.name).append(": ");
			quoteText.append(update.content);
		}
		return quoteText.toString();
	}
	
	@SuppressLint("InflateParams")
	private void createPopupMenu(boolean nightMode) {
		Resources res = hostActivity.getResources();
		int dividerColor = ThemeResolver.getResId(R.color.base_pop_divider, nightMode);
		int textColor = res.getColor(ThemeResolver.getResId(R.color.base_pop_text, nightMode));
		View view = LayoutInflater.from(hostActivity).inflate(R.layout.user_popup_layout, null);
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ViewUtils.setBackgroundResource(view, ThemeResolver.getResId(R.drawable.base_pop_item_bg, nightMode));
		TextView followView = (TextView) view.findViewById(R.id.follow);
		TextView blockView = (TextView) view.findViewById(R.id.block);
		TextView reportView = (TextView) view.findViewById(R.id.report);
		TextView manageView = (TextView) view.findViewById(R.id.manage);
		TextView deleteView = (TextView) view.findViewById(R.id.delete);
		ImageView line1 = (ImageView) view.findViewById(R.id.line_1);
		ImageView line2 = (ImageView) view.findViewById(R.id.line_2);
		ImageView line3 = (ImageView) view.findViewById(R.id.line_3);
		ImageView line4 = (ImageView) view.findViewById(R.id.line_4);
		followView.setText(res.getString((user.isFollowing()) ? R.string.user_action_unfollow : R.string.user_action_follow));
		blockView.setText(res.getString((user.isBlocking()) ? R.string.user_action_unblock : R.string.user_action_block));
		deleteView.setText(res.getString(R.string.user_action_delete));
		manageView.setText(res.getString(R.string.user_action_manage));
		reportView.setText(res.getString(R.string.user_action_report));
		
		followView.setTextColor(textColor);
		blockView.setTextColor(textColor);
		reportView.setTextColor(textColor);
		manageView.setTextColor(textColor);
		deleteView.setTextColor(textColor);
		
		ViewUtils.setBackgroundResource(line1, dividerColor);
		ViewUtils.setBackgroundResource(line2, dividerColor);
		ViewUtils.setBackgroundResource(line3, dividerColor);
		ViewUtils.setBackgroundResource(line4, dividerColor);
		
		// Visibility mirrors the permission checks: delete only for the author, manage only for
		// manageable updates.
		ViewUtils.setVisibility(followView, canShowFollow() ? View.VISIBLE : View.GONE);
		ViewUtils.setVisibility(blockView, canShowBlock() ? View.VISIBLE : View.GONE);
		ViewUtils.setVisibility(reportView, canShowReport() ? View.VISIBLE : View.GONE);
		ViewUtils.setVisibility(deleteView, isSelfUser() ? View.VISIBLE : View.GONE);
		ViewUtils.setVisibility(manageView, canManage() ? View.VISIBLE : View.GONE);
		// Dividers line1 to line4 follow the same checks as follow, block, report and manage
		// respectively.
		ViewUtils.setVisibility(line1, canShowFollow() ? View.VISIBLE : View.GONE);
		ViewUtils.setVisibility(line2, canShowBlock() ? View.VISIBLE : View.GONE);
		ViewUtils.setVisibility(line3, canShowReport() ? View.VISIBLE : View.GONE);
		ViewUtils.setVisibility(line4, canManage() ? View.VISIBLE : View.GONE);

		followView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleFollow();
				popupWindow.dismiss();
			}
		});
		blockView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBlockDialog();
				popupWindow.dismiss();
			}
		});
		reportView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reportUser();
				popupWindow.dismiss();
			}
		});
		manageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openAdminPage();
				popupWindow.dismiss();
			}
		});
		deleteView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteUpdate();
				popupWindow.dismiss();
			}
		});
		// Kept weakly so dismissMorePopup can close it on pause or destroy without holding the
		// window.
		this.popupWindow = new WeakReference<PopupWindow>(popupWindow);
	}

	/**
	 * Needs both the update and its author; the popup is centred on the root view and the mask
	 * stays visible until the popup is dismissed.
	 */
	private void showMorePopup(final ImageView maskView, boolean nightMode) {
		if (!isViewValid()) {
			return;
		}
		if (update == null || user == null) {
			return;
		}
		createPopupMenu(nightMode);
		PopupWindow window = null;
		if(popupWindow != null) {
			window = popupWindow.get();
		}
		if(window != null) {
			window.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			window.setOnDismissListener(new PopupWindow.OnDismissListener(){
				public void onDismiss() {
					ViewUtils.setVisibility(maskView, View.GONE);
				}});
			ViewUtils.setVisibility(maskView, View.VISIBLE);
		}
	}

	/**
	 * Logged-out users always see follow, which leads to login; logged-in users do not see it for
	 * themselves, a missing user or a user they block.
	 */
	private boolean canShowFollow() {
		if (!accountManager.isLogin()) {
			return true;
		} else if (accountManager.isLogin()) {
			if (user == null || user.userId == accountManager.getUserId() || user.isBlocking()) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same rule as canShowFollow except that blocked users still show the item, which then reads
	 * unblock.
	 */
	private boolean canShowBlock() {
		if (!accountManager.isLogin()) {
			return true;
		} else if (accountManager.isLogin()) {
			if (user == null || user.userId == accountManager.getUserId()) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shown when logged out, and when logged in for anyone except oneself or a missing user.
	 */
	private boolean canShowReport() {
		if (!accountManager.isLogin()) {
			return true;
		} else if (accountManager.isLogin()) {
			if (user == null || user.userId == accountManager.getUserId()) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private boolean canManage() {
		return (update != null && update.manageable);
	}

	/**
	 * True only when logged in and the shown user is the account owner; it controls the delete
	 * item.
	 */
	private boolean isSelfUser() {
		if (accountManager.isLogin() && user != null) {
			return user.userId == accountManager.getUserId();
		}
		return false;
	}

	/**
	 * Opens the full digg list for this update, passing updateId as "digg_id".
	 */
	final void openDiggList() {
		Intent intent = new Intent(hostActivity, DiggActivity.class);
		intent.putExtra("digg_id", updateId);
		startActivity(intent);
	}

	/**
	 * Logged-out users are sent to login instead; otherwise the follow state of the shown user is
	 * flipped.
	 */
	final void toggleFollow() {
		if (accountManager != null && !accountManager.isLogin()) {
			accountManager.gotoLogin(hostActivity);
			return;
		}
		if (user != null) {
			userActionManager.follow(user, !user.isFollowing(), null);
		}
	}

	/**
	 * Reached from the confirm button of showBlockDialog; flips the block state the same way
	 * toggleFollow flips follow.
	 */
	final void toggleBlock() {
		if (accountManager != null && !accountManager.isLogin()) {
			accountManager.gotoLogin(hostActivity);
			return;
		}
		if (user != null) {
			userActionManager.block(user, !user.isBlocking(), null);
		}
	}

	/**
	 * Report type 1 is sent with the user id; group id and comment id are added only when
	 * positive. update must be set, as showMorePopup ensures before the menu exists.
	 */
	final void reportUser() {
		if (user == null) {
			return;
		}
		trackEvent("report");
		Intent intent = new Intent(hostActivity, ReportActivity.class);
		intent.putExtra("report_type", 1);
		intent.putExtra("user_id", user.id);
		UpdateGroup groupData = update.group;
		if (groupData != null && groupData.groupId > 0) {
			intent.putExtra("report_user_group_id", groupData.groupId);
		}
		if (commentId > 0) {
			intent.putExtra("report_user_comment_id", commentId);
		}
		startActivity(intent);
	}

	/**
	 * Deletion is delegated to the manager together with itemType from the arguments.
	 */
	final void deleteUpdate() {
		if (update == null) {
			return;
		}
		updateDataManager.deleteItem(hostActivity, update, itemType);
	}

	/**
	 * Opens the admin page for this update, with its id filled into the URL, in the in-app
	 * browser.
	 */
	final void openAdminPage() {
		if (update == null) {
			return;
		}
		String url = String.format(
				"http://admin.example/siteadmin/forum/talk/operate/?id=%s",
				Long.valueOf(update.id));
		Intent browseIntent = new Intent(hostActivity, BrowserActivity.class);
		browseIntent.setData(Uri.parse(url));
		hostActivity.startActivity(browseIntent);
	}

	/**
	 * Compares the cached night mode and font level with the app settings and rebuilds themed
	 * views only when either changed; onResume calls it each time.
	 */
	protected void checkThemeChanged() {
		boolean currentNightMode = ArticleAppData.getInstance().isNightMode();
		int currentTextSizeLevel = ArticleAppData.getInstance().getFontSize();
		if (nightMode != currentNightMode || textSizeLevel != currentTextSizeLevel) {
			nightMode = currentNightMode;
			textSizeLevel = currentTextSizeLevel;
			applyTheme();
		}
	}

	/**
	 * Header, footer and comment rows pick their colours from nightMode; publishTopicLayout must
	 * exist, which onCreateView ensures.
	 */
	protected void applyTheme() {
		refreshUpdate();
		if (footerHolder != null) {
			footerHolder.applyFooterTheme();
		}
		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		}
		publishTopicLayout.applyNightMode(nightMode, 1);
	}

	/**
	 * Pulls the latest item and result for updateId from the manager and rebinds the header; the
	 * digg avatar row is shown only when the item has at least one digg user.
	 */
	public void refreshUpdate() {
		if (!isViewValid() || updateDataManager == null 
				|| headerViewHolder == null || !isViewReady) {
			return;
		}
		UpdateItem item = updateDataManager.getItem(updateId);
		updateResult = updateDataManager.getResult(updateId);
		if (item == null || item.user == null || updateResult == null) {
			return;
		}

		update = item;
		user = item.user;
		headerViewHolder.bindUpdate(updateResult);
		int visibility = (item.detail.diggUsers != null && item.detail.diggUsers.size() > 0) ? View.VISIBLE
				: View.GONE;
		ViewUtils.setVisibility(userListContainer, visibility);
		if (userListHolder != null && visibility == View.VISIBLE) {
			userListHolder.bindUpdate(updateResult);
		}
	}

	/**
	 * With no specific comment to answer, the request targets the update and quotes it; otherwise
	 * it names the comment and its author. The local name update shadows the field inside this
	 * method.
	 */
	final UpdateAction buildCommentRequest() {
		if(isDirectReply || replyComment == null) {
			UpdateAction update = new UpdateAction(updateId, null, null, "", 0);
			update.quoteText = buildQuoteText(null);
			return update;
		}else {
			UpdateAction update = new UpdateAction(updateId, replyComment.user, replyComment, "", 0);
			update.quoteText = buildQuoteText(replyComment);
			return update;
		}
	}

	@Override
	public void onReplyItem(long userId, UpdateUser userInfo,
			UpdateComment comment) {
	}

	@Override
	public void onUserActionClick(UpdateUser clickedUser, int source) {
		String sourceTag = "";
		if (source == 1) {
			sourceTag = "detdig";
			if (accountManager.isLogin()) {
				trackEvent("click_digger");
			} else {
				trackEvent("logoff_click_digger");
			}
		} else if (source == 2) {
			sourceTag = "detcom";
			if (accountManager.isLogin()) {
				trackEvent("click_replier");
			} else {
				trackEvent("logoff_click_replier");
			}
		}
		appInstance.openProfile(hostActivity, clickedUser.id, clickedUser.name, clickedUser.avatarUrl, sourceTag, true);
	}

	/**
	 * Confirming calls toggleBlock; cancelling does nothing, and touches outside the dialog do not
	 * close it.
	 */
	public void showBlockDialog() {
		if (hostActivity == null) {
			return;
		}
		DialogInterface.OnClickListener cancelListener = new CancelListener();
		DialogInterface.OnClickListener confirmListener = new ConfirmListener();

		AlertDialogs.Builder builder = ArticleAppData.getInstance()
				.createDialogBuilder(hostActivity);
		builder.setTitle(hostActivity.getString(R.string.dlg_block_title));
		builder.setMessage(hostActivity.getString(R.string.dlg_block_content));
		builder.setPositiveButton(hostActivity.getString(R.string.label_ok), confirmListener);
		builder.setNegativeButton(hostActivity.getString(R.string.label_cancel),
				cancelListener);

		AlertDialogs alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	private class ConfirmListener implements
	DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			toggleBlock();
		}
	}

	private class CancelListener implements
	DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}
	
	/**
	 * Carries both the input of one page load (id, offset, page size 20, refresh flag) and its
	 * output (error code, hasMore, comment lists); it is filled on the worker and read in
	 * onLoaded.
	 */
	static class CommentRequest {
		public long updateId;
		public int pageSize;
		public int offset;
		public boolean isRefresh;
		public int errorCode;
		public boolean hasMore;
		public List<UpdateComment> hotComments;
		public List<UpdateComment> comments;

		public CommentRequest(long updateId, int offset, boolean isRefresh) {
			this.updateId = updateId;
			this.offset = offset;
			this.pageSize = 20;
			this.isRefresh = isRefresh;
			this.comments = new ArrayList<UpdateComment>();
			this.hotComments = new ArrayList<UpdateComment>();
		}
	}

	/**
	 * Returns true only for a response whose "message" is "success" and that has a "data" object.
	 * errorCode starts at 18, becomes 12 without network (onCommentsLoaded shows a network error
	 * for that), 0 on success, or is mapped from any thrown exception.
	 */
	static boolean loadComments(Context context, CommentRequest request) {
		request.errorCode = 18;
		try {
			if (!NetworkUtils.isNetworkAvailable(context)) {
				request.errorCode = 12;
				return false;
			}
			UrlBuilder builder = new UrlBuilder(Constants.COMMENT_LIST_URL);
			builder.addParam("id", request.updateId);
			builder.addParam("count", request.pageSize);
			builder.addParam("offset", request.offset);
			String json = NetworkUtils.executeGet(204800, builder.build());
			if (json != null && json.length() != 0) {
				JSONObject jsonObject = new JSONObject(json);
				if (!"success".equals(jsonObject.optString("message"))) {
					return false;
				} else {
					JSONObject dataObj = jsonObject.optJSONObject("data");
					if (dataObj == null) {
						return false;
					}
					request.hasMore = JsonHelper.getHasMore(dataObj, false);
					JSONArray array = dataObj.optJSONArray("data");
					int length;
					int i;
					if (array != null) {
						length = array.length();
						for (i = 0; i < length; i++) {
							UpdateComment item = UpdateComment.fromJson(array.optJSONObject(i));
							if (item != null) {
								request.comments.add(item);
							}
						}
					}
					// hot comments are only returned with the first page
					JSONArray hotCommentsArray = (request.offset == 0) ? dataObj.optJSONArray("hot_comments") : null;
					if (hotCommentsArray != null) {
						length = hotCommentsArray.length();
						for (i = 0; i < length; i++) {
							UpdateComment item = UpdateComment.fromJson(hotCommentsArray.optJSONObject(i));
							if (item != null) {
								request.hotComments.add(item);
							}
						}
					}
					// The next offset is never less than one page ahead: from 0 with page size 20,
					// a server offset of 15 gives 20 and 40 gives 40.
					request.offset = Math.max(dataObj.optInt("offset"), request.offset + request.pageSize);
					request.errorCode = 0;
					return true;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			request.errorCode = ErrorHelper.getErrorCode(context, e);
		}
		return false;
	}

	/**
	 * footerHolder must exist, so this runs only after initCommentList has created it.
	 */
	private void updateMoreButton() {
		if (hasMoreComments) {
			footerHolder.showMore();
		} else {
			footerHolder.showNoMore();
		}
	}

	/**
	 * Footer below the comments; tapping it loads the next page, and its bottom divider is always
	 * hidden.
	 */
	private class FooterHolder extends FooterViewHolder {
		private View footerView;

		public FooterHolder(View view) {
			super(view);
			footerView = view;
			applyFooterTheme();
		}

		@Override
		protected void onFooterClick() {
			requestComments(false);
		}
		
		public void applyFooterTheme() {
			ViewUtils.setBackgroundResource(footerView, ThemeResolver.getResId(R.drawable.item_update_comment, nightMode));
			int color = hostActivity.getResources().getColor(ThemeResolver.getResId(R.color.update_divider, nightMode));
			if (topDivider != null) {
				topDivider.setBackgroundColor(color);
			}

			if (footerDivider != null) {
				footerDivider.setBackgroundColor(color);
				footerDivider.setVisibility(View.GONE);
			}

		}
	}
	
	/**
	 * Only one load runs at a time; a non-refresh load logs "more_comment" and continues from
	 * commentOffset.
	 */
	public void requestComments(boolean refresh) {
		if (pendingCommentRequest != null) {
			return;
		}
		
		if(!refresh) {
			trackEvent("more_comment");
		}
		
		pendingCommentRequest = new CommentRequest(updateId, commentOffset,
				refresh);
		commentLoader.loadData(Long.valueOf(updateId), pendingCommentRequest, null, null);
	}

	/**
	 * Runs once, only after the view is ready and an update with a positive id is known.
	 * initUserList adds a list header before initCommentList sets the adapter, since older
	 * ListView versions reject headers added after setAdapter.
	 */
	public void loadInitialData() {
		if (commentsLoaded || !isViewReady || update == null 
				|| update.id <= 0) {
			return;
		}
		initUserList();
		initCommentList();
		requestComments(true);
		commentsLoaded = true;
	}

	/**
	 * On success the offset and hasMore advance; if the page added nothing new, paging stops. On
	 * failure the footer shows a network or general error. The pending request is cleared in both
	 * cases so the next load can start.
	 */
	private void onCommentsLoaded(CommentRequest request, Boolean result) {
		if (result) {
			commentOffset = request.offset;
			hasMoreComments = request.hasMore;
			if (!commentAdapter.updateList(request.comments, request.hotComments, request.isRefresh)) {
				hasMoreComments = false;
			}
			updateMoreButton();
		} else {
			if (request.errorCode == 12) {
				footerHolder.showNetworkError();
			} else {
				footerHolder.showError();
			}
		}
		pendingCommentRequest = null;
		commentAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemDeleted(long id) {
	}

	/**
	 * Hot comments are also stored in items, so the id is removed from both lists; ids of zero or
	 * less are ignored. The header is then refreshed and the new count broadcast when commentId is
	 * set.
	 */
	public void removeComment(long id) {
		if (id <= 0) {
			return;
		}
		if (commentAdapter == null
				|| commentAdapter.items == null
				|| commentAdapter.items.isEmpty()) {
			return;
		}
		Iterator<UpdateComment> iterator = commentAdapter.items
				.iterator();
		while (iterator.hasNext()) {
			UpdateComment comment = iterator.next();
			if (id == comment.id) {
				iterator.remove();
			}
		}
		if (commentAdapter.hotItems != null) {
			Iterator<UpdateComment> hotIterator = commentAdapter.hotItems.iterator();
			while (hotIterator.hasNext()) {
				if (id == hotIterator.next().id) {
					hotIterator.remove();
				}
			}
		}
		commentAdapter.notifyDataSetChanged();
		refreshUpdate();
		if (commentId > 0) {
			AppEventLogger.notifyCallback(BaseAppData.UPDATE_COMMENT_CALLBACK, 
					BaseAppData.UPDATE_COMMENT_CALLBACK, Long.valueOf(commentId),
					Integer.valueOf(update.commentCount),
					Integer.valueOf(-1), Boolean.valueOf(true));
		}
	}
	
	/**
	 * Adds the new comment to the update and the list, saves the update, scrolls to the comment
	 * and, for reposts, also saves the original update in the default manager.
	 */
	@Override
	public void onShareCompleted(UpdateAction share) {
		UpdateComment comment;
		if (isViewValid() && share != null && (comment = share.comment) != null) {
			update.addComment(comment);
			// Repost type 1 also reposts the collected article of the update's group with the
			// quote text, but only when commentId is set and the article is found.
			if (share.repostType == 1) {
				if (commentId > 0 && update != null
						&& update.group != null) {
					long repostGroupId = update.group.groupId;
					Article article = appInstance
							.findCollectedItem(repostGroupId);
					if (article != null) {
						RepostTask repostTask = new RepostTask(
								getActivity(),
								handler,
								null,
								share.quoteText,
								article, adId, "share",
								true, 0, 0L);
						repostTask.setCommentId(comment.id);
						repostTask.start();
					}
				}
			}
			int position = commentAdapter.addComment(comment);
			updateDataManager.updateItem(update);
			refreshUpdate();
			if (commentId > 0) {
				AppEventLogger.notifyCallback(BaseAppData.UPDATE_COMMENT_CALLBACK, 
						BaseAppData.UPDATE_COMMENT_CALLBACK, Long.valueOf(commentId),
						Integer.valueOf(update.commentCount),
						Integer.valueOf(-1), Boolean.valueOf(true));
			}
			// The adapter position is shifted past the list headers. Example: 2 headers and
			// position 3 give 5; with rows 0 to 4 visible, 4 is not after 5, so the list scrolls
			// to 5. A target above the view scrolls one row earlier.
			int firstIndex = this.listView.getFirstVisiblePosition();
			int lastIndex = this.listView.getLastVisiblePosition();
			position = position + this.listView.getHeaderViewsCount();
			if (firstIndex >= position || lastIndex <= position) {
				boolean scrollUp = firstIndex < position;

				this.listView.smoothScrollToPosition(position
						+ (scrollUp ? 0 : -1));
			}
			// Any non-zero repost type saves the original update when it has a positive id.
			if (share.repostType != 0) {
				UpdateItem originItem = share.originUpdate;
				if(originItem != null && originItem.id > 0) {
			        CommentUpdateManager manager = CommentUpdateManager.getDefault(hostActivity);
			        manager.updateItem(originItem);
				}
			}
		}
	}

	public boolean isCommentsLoaded() {
		return commentsLoaded;
	}

	/**
	 * items holds hot comments first, then regular ones; hotItems is the hot subset alone.
	 * Sections are built from these two counts.
	 */
	class CommentAdapter extends SectionListAdapter<String> implements
	AbsListView.RecyclerListener, LifecycleListener {
		/**
		 * Number of section header rows before the comments; set to 2 when a hot section is built,
		 * and used to turn item indexes into list positions.
		 */
		private int sectionCount = 1;
		private List<UpdateComment> items;
		private List<UpdateComment> hotItems;
		Activity activity;
		private TimeFormatter timeFormatter;
		private int avatarSize;
		private ViewPool<View> viewRecycler;

		/**
		 * Seeds the list from the comments already inside the update's detail so something shows
		 * before the first page arrives.
		 */
		public CommentAdapter(Activity activity, UpdateItem item) {
			super(activity);
			this.activity = activity;
			if (item == null) {
				this.items = new ArrayList<UpdateComment>();
			} else {
				this.items = new ArrayList<UpdateComment>(
						item.detail.comments);
			}
			timeFormatter = new TimeFormatter(activity);
			avatarSize = this.activity.getResources().getDimensionPixelSize(R.dimen.update_avatar_size);
			viewRecycler = new ViewPool<View>(6);
		}

		@Override
		protected int getContentCount() {
			return items.size();
		}

		@Override
		protected int getMaxSectionCount() {
			return 2;
		}

		/**
		 * Rows are bound by index into items in bindCommentView, so no content object is returned.
		 */
		@Override
		public Object getContentItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns false when both lists are empty. A refresh replaces everything with hot then
		 * regular comments; a later page appends only ids not yet shown. Example: ids {1, 2} plus
		 * [2, 3, 3] appends 3 once. A refresh needs both lists non-null, which CommentRequest
		 * guarantees.
		 */
		public boolean updateList(List<UpdateComment> newItems, List<UpdateComment> hotItemList, boolean init) {

			if ((newItems == null || newItems.isEmpty()) && (hotItemList == null || hotItemList.isEmpty())) {
				return false;
			}
			if (init) {
				items.clear();
				hotItems = hotItemList;
				items.addAll(hotItemList);
				items.addAll(newItems);
			} else {
				List<UpdateComment> loadItems = new ArrayList<UpdateComment>();
				HashSet<Long> commentIds = new HashSet<Long>();
				for (UpdateComment item : items) {
					commentIds.add(item.id);
				}

				for (UpdateComment item : newItems) {
					if (!commentIds.contains(item.id)) {
						commentIds.add(item.id);
						loadItems.add(item);
					}
				}

				if (loadItems.isEmpty()) {
					return false;
				}

				items.addAll(loadItems);
			}

			notifyDataSetChanged();
			return true;
		}
		
		/**
		 * Inserts a new comment right after the hot comments and returns its list position
		 * including section headers: with 2 hot comments and 2 sections it inserts at 2 and
		 * returns 4.
		 */
		public int addComment(UpdateComment comment) {
			int hotItemCount = hotItems != null ? hotItems.size() : 0;
			int position = Math.min(hotItemCount, items.size());
			items.add(position, comment);
			notifyDataSetChanged();
			return position + sectionCount;
		}

		/**
		 * An already dug comment only shows a toast; without network nothing is sent. On success
		 * the digg is sent as action type 4 and the comment is marked locally, and the caller
		 * selects the button.
		 */
		public boolean diggComment(UpdateComment comment) {
			if (comment != null) {
				if (comment.isDigged) {
					showToast(R.drawable.close_popup_textpage, R.string.ss_hint_digg);
					return false;
				}
				if (NetworkUtils.isNetworkAvailable(context)) {
					UpdateAction action = new UpdateAction(4);
					action.setCommentId(comment.id);
					new UpdateActionTask(context, action).start();
					comment.isDigged = true;
					return true;
				}
			}
			return false;
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onDestroy() {
		}

		/**
		 * With a named reply target the text is the reply label, the user's name as a clickable
		 * span with source 2, then ": " and the comment; without one it is the comment alone.
		 */
		private CharSequence buildContentText(UpdateUser replyUser,
				String comment) {
			SpannableStringBuilder builder = new SpannableStringBuilder();
			if (replyUser != null && !TextUtils.isEmpty(replyUser.name)) {
				builder.append(context.getResources().getString(R.string.update_reply));
				int start = builder.length();
				builder.append(replyUser.name);
				int end = builder.length();
				builder.setSpan(new UserClickSpan(context, UpdateDetailFragment.this, replyUser,
								nightMode, 2), start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append(": ");
			}
			builder.append(comment);
			return builder;
		}

		/**
		 * Reuses the view holder kept in the view tag. Rows after the last divider position hide
		 * their divider, so the final comment has none.
		 */
		private View bindCommentView(int position, View convertView,
				ViewGroup parent) {
			CommentViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.update_comment_item, parent, false);
				holder = new CommentViewHolder();
				holder.bindViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}
			if (holder == null) {
				return convertView;
			}

			holder.marginStub.setVisibility(View.GONE);
			if (position < getCount() - sectionCount - 1) {
				holder.divider.setVisibility(View.VISIBLE);
				holder.divider.setBackgroundColor(activity.getResources()
						.getColor(ThemeResolver.getResId(R.color.update_divider, nightMode)));
			} else {
				holder.divider.setVisibility(View.GONE);
			}
			if (position == 0) {
				holder.indicator.setVisibility(View.GONE);
				holder.indicator.setImageResource(ThemeResolver.getResId(R.drawable.comment_video, nightMode));
			} else {
				holder.indicator.setVisibility(View.GONE);
			}

			// The comment is dereferenced directly further down, so items must not contain null.
			final UpdateComment comment = items.get(position);
			String url = "";
			if (comment != null && comment.user != null) {
				url = comment.user.avatarUrl;
			}
			holder.avatarView.setUrl(url);
			// the moderator badge is only shown for updates from source 3
			boolean isBanZhu = (updateItemSource == 3 && comment != null
					&& comment.user != null && comment.user.role == 1);
			// A moderator gets a badge as wide as the avatar; an otherwise verified user gets the
			// smaller verified mark.
			boolean isBigV = isBanZhu
					|| (comment != null && comment.user != null && comment.user.verified);
			ViewUtils.setVisibility(holder.verifiedMark, isBigV ? View.VISIBLE
					: View.GONE);
			if (isBigV) {
				if (isBanZhu) {
					ViewUtils
					.setLayoutSize(holder.verifiedMark, avatarSize, -3);
					ViewUtils.setMargins(holder.verifiedMark, -3, -3, 0,
							(int) ViewUtils.dip2Px(context, -5.5f));
					holder.verifiedMark
					.setImageResource(ThemeResolver.getResId(R.drawable.topic_head_banzhu, nightMode));
				} else {
					ViewUtils.setLayoutSize(holder.verifiedMark, ViewGroup.LayoutParams.WRAP_CONTENT, -3);
					ViewUtils.setMargins(holder.verifiedMark, -3, -3,
							(int) ViewUtils.dip2Px(context, -3.0f),
							(int) ViewUtils.dip2Px(context, -3.0f));
					holder.verifiedMark
					.setImageResource(ThemeResolver.getResId(R.drawable.profile_follow_vyellow, nightMode));
				}
			}
			holder.avatarView.setColorFilter(nightMode ? ArticleAppData.getNightColorFilter() : null);
			holder.avatarView.setBackgroundResource(ThemeResolver.getResId(R.drawable.update_user_head_bg, nightMode));
			holder.avatarLayout
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (comment != null && comment.user != null) {
						onUserActionClick(comment.user, 2);
					}
				}
			});

			if (comment != null && comment.user != null) {
				holder.nameView.setText(comment.user.name);
				holder.nameView.setTextColor(context.getResources().getColor(ThemeResolver.getResId(R.color.update_user_text, nightMode)));
				holder.nameView.setBackgroundResource(ThemeResolver.getResId(R.drawable.bg_update_user_name, nightMode));
				holder.nameView
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onUserActionClick(comment.user, 2);
					}
				});
				AuthorBadgeHelper.bindBadges(context, imageLoader, comment.user.badges,
						(int) ViewUtils.dip2Px(context, 13.0f),
						holder.nameLayout, viewRecycler, context
						.getResources().getDimensionPixelSize(R.dimen.author_badge_icon_gap));
			} else {
				holder.nameView.setText("");
			}
			holder.diggLayout.setDiggAnimationView(diggAnimationOwner);
			holder.diggLayout.applyTheme(nightMode);
			holder.contentView.setTextColor(context.getResources().getColor(ThemeResolver.getResId(R.color.update_content_text, nightMode)));
			holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getCommentTextSize(appInstance.getFontSize()));
			holder.contentView.setText(buildContentText(
					comment.replyUser, comment.content));
			int linkColor = context.getResources().getColor(ThemeResolver.getResId(R.color.bg_update_user_name_pressed, nightMode));
			holder.contentView
			.setMovementMethod(new UserClickSpan.ClickMovementMethod<UserClickSpan>(
					linkColor, UserClickSpan.class));
			holder.contentView
			.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					return false;
				}
			});
			holder.timeView.setTextColor(context.getResources().getColor(ThemeResolver.getResId(R.color.update_time_text, nightMode)));
			// createTime is in seconds and is scaled to milliseconds for the formatter.
			holder.timeView.setText(timeFormatter.format(comment.createTime * 1000L));

			// If the manager allows deleting this author's comments, a delete dialog is shown
			// instead of the reply; confirming starts DeleteCommentThread, whose result comes back
			// through handler to handlerListener and then removeComment.
			View.OnClickListener replyListener = new View.OnClickListener() {
				public void onClick(View v) {
					if (commentDialog == null) {
						return;
					}
					if (comment.user != null && updateDataManager.canDelete(comment.user.userId)) {
						updateDataManager.showDeleteDialog(hostActivity, new View.OnClickListener() {
							public void onClick(View v) {
								new DeleteCommentThread(hostActivity, handler, comment.id, 5, true).start();
							}
						});
						return;
					}
					UpdateAction request = new UpdateAction(updateId, comment.user, comment, "", 0);
					request.quoteText = buildQuoteText(comment);
					commentDialog.showWithRequest(request, true);
				}
			};
			// Tapping the row or its text opens the dialog replying to that comment; on the user's
			// own comment it asks to delete it.
			holder.container.setOnClickListener(replyListener);
			holder.contentView.setOnClickListener(replyListener);

			// The digg button is selected right away when diggComment returns true, without
			// waiting for the server.
			holder.diggLayout.setText(ViewUtils
					.getDisplayCount(comment.diggCount));
			holder.diggLayout.setSelected(comment.isDigged);
			final CommentViewHolder diggHolder = holder;
			holder.diggLayout
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (diggComment(comment)) {
						diggHolder.diggLayout.setSelected(true);
					}
				}
			});
			return convertView;
		}


		@Override
		protected View createSectionView(Context context, ViewGroup parent) {
			return LayoutInflater
			        .from(context)
			        .inflate(
			                R.layout.update_comment_section_item,
			                parent, false);
		}
		
		@Override
		protected void buildSections() {
			super.buildSections();

			if (hotItems != null && hotItems.size() > 0) {
				addSection(hotItems.size(),
						getString(R.string.update_hot_comments));
				sectionCount = 2;
			}

			if (items != null && items.size() > 0) {
				int start = items.size()
						- (hotItems != null ? hotItems.size() : 0);
				if (start > 0) {
					addSection(
							start,
							getString(R.string.update_all_comments));
				}
			}
		}

		@Override
		protected View getContentView(int position, View convertView,
				ViewGroup parent, boolean isPinned,
				boolean isSeparator) {
			return bindCommentView(position, convertView,
					parent);
		}

		@Override
		protected void bindSectionView(boolean isSeparator, int position,
				View view, String data) {
			TextView titleText = (TextView) view
			.findViewById(R.id.update_section_title);
			titleText.setTextColor(context.getResources().getColor(ThemeResolver.getResId(R.color.update_normal_text, nightMode)));
			titleText.setText(data);
			View bottomLine = view
			.findViewById(R.id.update_section_line);
			bottomLine.setBackgroundColor(context.getResources().getColor(ThemeResolver.getResId(R.color.update_divider, nightMode)));
		}

		/**
		 * Returns the badge views of a scrapped row to viewRecycler so rebinding can reuse them.
		 */
		public void onMovedToScrapHeap(View view) {
			Object tag = view.getTag();
			if (!(tag instanceof CommentViewHolder)) {
				return;
			}
			CommentViewHolder holder = (CommentViewHolder) tag;
			AuthorBadgeHelper.recycleBadges(holder.nameLayout, 1,
					imageLoader, viewRecycler);
		}
	}

	/**
	 * Caches the child views of one comment row; stored as the row's tag by bindCommentView.
	 */
	static class CommentViewHolder {
		View container;
		View avatarLayout;
		AsyncImageView avatarView;
		ImageView verifiedMark;
		TextView nameView;
		TextView timeView;
		TextView contentView;
		ImageView indicator;
		View divider;
		DiggLayout diggLayout;
		View marginStub;
		PriorityLinearLayout nameLayout;

		private CommentViewHolder() {
		}

		void bindViews(View root) {
			container = root.findViewById(R.id.container);
			indicator = (ImageView) root.findViewById(R.id.indicator);
			avatarView = (AsyncImageView) root.findViewById(R.id.avatar);
			avatarLayout = root.findViewById(R.id.avatar_layout);
			verifiedMark = (ImageView) root.findViewById(R.id.mark_v);
			nameView = (TextView) root.findViewById(R.id.name);
			timeView = (TextView) root.findViewById(R.id.time);
			contentView = (TextView) root.findViewById(R.id.comment);
			divider = root.findViewById(R.id.divider);
			marginStub = root.findViewById(R.id.margin_stub);
			diggLayout = (DiggLayout) root.findViewById(R.id.digg_layout);
			nameLayout = (PriorityLinearLayout) root
					.findViewById(R.id.name_layout);
		}
	}

	/**
	 * Adds the update card as the first list header even when no current result exists yet; it is
	 * bound only when the manager's current result has an item.
	 */
	public void initHeader() {
		if(inflater == null) {
			return;
		}
		if (updateDataManager == null) {
			return;
		}

		this.headerView = inflater.inflate(R.layout.update_item, listView, false);
		headerViewHolder = new UpdateItemViewHolder(hostActivity,
				headerView, diggCallback, diggAnimationOwner, itemType, false, "update_detail", 
				new AtomicBoolean(false), true, null, updateItemSource == 3);
		headerViewHolder.setBadgeLoader(imageLoader);
		headerViewHolder.setGroupTitle(explicitDesc);
		updateResult = updateDataManager.getCurrentResult();
		listView.addHeaderView(headerView);
		
		if (updateResult == null || updateResult.item == null) {
			return;
		}
		
		update = updateResult.item;
		headerViewHolder.bindUpdate(updateResult);
	}
	
	/**
	 * The bottom bar routes taps to onCommentClick; image loading pauses during a fling and
	 * resumes in any other scroll state.
	 */
	private void bindListeners() {
		if(publishTopicLayout != null) {
			publishTopicLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UpdateDetailFragment.this.onCommentClick();
				}
			});
		}
		
		if (listView != null) {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (imageLoader == null) {
						return;
					}
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						imageLoader.stop();
					} else {
						imageLoader.resume();
					}
				}
			});
		}
	}

	/**
	 * The avatar row is inflated and added as a list header once; later calls only toggle and
	 * rebind it. update.detail.diggUsers must be non-null here.
	 */
	public void initUserList() {
		if (update == null || hostActivity == null) {
			return;
		}

		if (userListContainer == null) {
			View view = LayoutInflater.from(hostActivity).inflate(
					R.layout.update_user_list_item, listView, false);
			userListContainer = view.findViewById(R.id.container);
			listView.addHeaderView(view);
			userListHolder = new UserListHolder();
			userListHolder.bindViews(userListContainer);
		}
		boolean hasUserList = update.detail != null && update.detail.diggUsers.size() > 0;

		if (hasUserList) {
			ViewUtils.setVisibility(userListContainer, View.VISIBLE);
			userListHolder.bindUpdate(updateResult);
		} else {
			ViewUtils.setVisibility(userListContainer, View.GONE);
		}
	}

	/**
	 * Binds the row of digg avatars under the update card; the whole row and each avatar open the
	 * digg list or a profile.
	 */
	class UserListHolder {
		View container;
		ImageView indicator;
		View divider;
		ImageView moreArrow;
		LinearLayout userListView;
		View divider1;
		private List<UpdateUser> users;
		private int totalCount;

		private UserListHolder() {
		}

		void bindViews(View root) {
			container = root.findViewById(R.id.container);
			indicator = (ImageView) root.findViewById(R.id.indicator);
			userListView = (LinearLayout) root.findViewById(R.id.user_list);
			divider = root.findViewById(R.id.divider);
			moreArrow = (ImageView) root.findViewById(R.id.more_arrow);
			divider1 = root.findViewById(R.id.divider1);
		}

		/**
		 * Skips rebinding when neither the total nor the list size changed, unless follow state
		 * changed; bindUpdate must have run first so users is set.
		 */
		public void updateUsers(List<UpdateUser> users,
				int totalCount, boolean followChanged) {
			if (!followChanged) {
				if (this.totalCount == totalCount
						&& users != null
						&& users.size() == this.users.size()) {
					return;
				}
			}
			bindUpdate(updateResult);
		}

		/**
		 * Copies the digg users and total count from the result, recolours the row and rebuilds
		 * one avatar per user up to the number of columns that fit.
		 */
		public void bindUpdate(UpdateResult<UpdateItem> updateResult) {
			if (updateResult == null || updateResult.item == null) {
				return;
			}
			UpdateItem update = updateResult.item;
			if (update == null  || update.detail.diggUsers == null || update.detail.diggUsers.size() == 0) {
				this.users = new ArrayList<UpdateUser>();
			} else {
				this.users = new ArrayList<UpdateUser>(update.detail.diggUsers);
				totalCount = update.diggCount;
			}

			container.setBackgroundColor(hostActivity.getResources().getColor(ThemeResolver.getResId(R.color.update_user_list_item_bg_color, nightMode)));
			if (update.commentCount > 0) {
				divider.setVisibility(View.GONE);
				divider.setBackgroundColor(hostActivity.getResources().getColor(ThemeResolver.getResId(R.color.update_divider, nightMode)));
			} else {
				divider.setVisibility(View.GONE);
			}
			indicator.setVisibility(View.VISIBLE);
			indicator.setImageResource(ThemeResolver.getResId(R.drawable.video_cover_comm_dig, nightMode));
			divider1.setBackgroundColor(hostActivity.getResources().getColor(ThemeResolver.getResId(R.color.update_divider, nightMode)));
			
			final int maxSize = calcAvatarColumns(hostActivity);
			View.OnClickListener showDigListListener = new View.OnClickListener() {
				public void onClick(View v) {
					openDiggList();
				}
			};
			moreArrow.setVisibility(View.VISIBLE);
			moreArrow.setImageResource(ThemeResolver.getResId(R.drawable.ic_arrow_all, nightMode));
			moreArrow.setOnClickListener(showDigListListener);
			container.setOnClickListener(showDigListListener);
			// Shows at most as many avatars as fit on one line and hides the row when there are
			// none.
			int size = Math.min(maxSize, this.users.size());
			userListView.removeAllViews();
			ViewUtils.setVisibility(userListContainer, size > 0 ? View.VISIBLE : View.GONE);
			for (int i = 0; i < size; i++) {
				final UpdateUser user = this.users.get(i);
				View childView = LayoutInflater.from(hostActivity).inflate(R.layout.update_user_avatar, userListView, false);
				AsyncImageView userIcon = (AsyncImageView) childView.findViewById(R.id.avatar);
				userIcon.setUrl(user.avatarUrl);
				ImageView verifyView = (ImageView) childView.findViewById(R.id.mark_v);
				userIcon.setColorFilter(nightMode ? ArticleAppData.getNightColorFilter() : null);
				verifyView.setVisibility(user.verified ? View.VISIBLE
						: View.INVISIBLE);
				userListView.addView(childView);
				childView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						onUserActionClick(user, 1);
					}});
			}
		}

		/**
		 * Width left after the left margin and six right margins, divided by avatar plus padding:
		 * 1080 − 30 − 6×10 = 990, and 990 / (90 + 20) = 9 columns (integer division).
		 */
		private int calcAvatarColumns(Context context) {
			Point point = new Point();
			DisplayUtil.getScreenSize(context, point);
			Resources res = context.getResources();
			int screenWidth = point.x;
			int collumns = screenWidth
					- res.getDimensionPixelOffset(R.dimen.update_detail_left_margin)
					- res.getDimensionPixelOffset(R.dimen.dongtai_right_margin) * 6;
			int userAvatar = res.getDimensionPixelOffset(R.dimen.update_avatar_size);
			int padding = res.getDimensionPixelOffset(R.dimen.dongtai_user_padding);
			collumns /= (userAvatar + padding);
			return collumns;
		}
	}

	/**
	 * isViewReady must be set before initHeader and loadInitialData, which both check it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isViewReady = true;
		initHeader();
		bindListeners();
		loadInitialData();
	}

	/**
	 * Reads all arguments into fields and creates the managers, loader, dialog and image loaders;
	 * getArguments must be non-null. A reply comment is built only with a positive id and user
	 * JSON that yields a user.
	 */
	public void initArguments() {
		hostActivity = getActivity();
		appInstance = ArticleAppData.getInstance();
		accountManager = AccountManager.getInstance();
		inflater = LayoutInflater.from(hostActivity);
		userActionManager = UserActionManager.getInstance(hostActivity); 
		Bundle arguments = getArguments();
		updateId = arguments.getLong("id", 0);
		commentId = arguments.getLong("comment_id", 0);
		long replyCommentId = arguments.getLong("update_comment_id", 0);
		String replyCommentUserStr = arguments
				.getString("update_user_str");
		if (replyCommentId > 0 && !StringUtils.isEmpty(replyCommentUserStr)) {
			JSONObject userObj = null;
			try {
				userObj = new JSONObject(replyCommentUserStr);
			} catch (JSONException e) {
			}
			UpdateUser user = UpdateUser.fromJson(
					userObj, true);
			if (user != null) {
				replyComment = new UpdateComment(
						replyCommentId);
				replyComment.user = user;
			}
		}

		viewComments = arguments.getBoolean("view_comments", false);
		showCommentDialog = arguments.getBoolean("show_comment_dialog", false);
		itemType = arguments.getInt("item_type", -1);
		updateItemSource = arguments.getInt("update_item_source", 4);
		explicitDesc = arguments.getString("explict_desc");
		adId = arguments.getLong("ad_id", 0);
		
		imageCache = new ImageCache();
		updateDataManager = CommentUpdateManager.getInstance(hostActivity);
		commentLoader = new CommentLoader<Long, CommentRequest, Void, Void, Boolean>(4, 1, commentLoadCallback);
		commentDialog = new CommentDialog(hostActivity);
		commentDialog.setCommentSubmitListener(this);
		commentDialog.setCommentListener(this);
		imageFileCache = new ImageLoader(hostActivity);
		DisplayMetrics metrics = hostActivity.getResources().getDisplayMetrics();
		imageLoader = new CoverImageLoader(hostActivity,
				imageCache, 16, 20, 2, imageFileCache,
				metrics.widthPixels, metrics.heightPixels);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initArguments();
	}

	/**
	 * The mask is looked up in the host activity, not in this fragment's layout, and starts
	 * hidden.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(
				R.layout.update_detail_fragment, container, false);
		listView = (PinnedHeaderListView) rootView.findViewById(R.id.listview);
		this.diggAnimationOwner = DiggAnimationListener
		.attach(rootView);
		publishTopicLayout = (PublishTopicLayout) rootView
		.findViewById(R.id.publish_topic_container);
		maskView = (ImageView) hostActivity.findViewById(R.id.mask);
		ViewUtils.setVisibility(maskView, View.GONE);
		
		return rootView;
	}

	/**
	 * Stops background loading and releases caches and the toast helper before the popup is
	 * dismissed.
	 */
	@Override
	public void onDestroy() {
		if (commentLoader != null) {
			commentLoader.stop();
		}
		if (imageCache != null) {
			imageCache.stop();
		}
		if (popupHelper != null) {
			popupHelper.release();
		}
		if (imageLoader != null) {
			imageLoader.destroy();
		}
		popupHelper = null;
		super.onDestroy();
		dismissMorePopup();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		dismissMorePopup();
	}

	/**
	 * Resumes the loader, reapplies theme changes made elsewhere, and shows a pending comment
	 * dialog if the update has arrived.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (commentLoader != null) {
			commentLoader.resume();
		}
		checkThemeChanged();
		dismissMorePopup();
		if (showCommentDialog) {
            if (commentDialog != null && !commentDialog.isShowing() && update != null) {
                commentDialog.showWithRequest(buildCommentRequest(), true);
                showCommentDialog = false;
            }
        }
		if (imageLoader != null) {
			imageLoader.resume();
		}
	}

	/**
	 * Pauses comment loading and image loading while the screen is not visible.
	 */
	@Override
	public void onStop() {
		if (commentLoader != null) {
			commentLoader.pause();
		}
		super.onStop();
		if (imageLoader != null) {
			imageLoader.stop();
		}
	}

	/**
	 * Only message 1005 carrying an UpdateItem is handled: its data is merged into the current
	 * update and the header rebinds. All other messages are ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
		if(msg == null) {
			return;
		}
		
		switch(msg.what) {
		case 1005:
			if (msg.obj instanceof UpdateItem) {
				UpdateItem update = (UpdateItem) msg.obj;
				if (update == null) {
					break;
				}

				this.update.updateFrom(update);
				headerViewHolder.bindUpdate(updateResult);
				return;
			}
			break;
		default:
			return;
		}
	}

	/**
	 * hasMoreComments starts true whenever the update has comments. The footer is added once; a
	 * new adapter is created on each call and registered for view recycling and lifecycle
	 * callbacks. With view_comments set, the list jumps past the headers to the first comment.
	 */
	public void initCommentList() {
		if(inflater == null) {
			return;
		}
		if (updateDataManager == null || listView == null || update == null) {
			return;
		}
		hasMoreComments = update.commentCount > 0;
		if (footerHolder == null) {
			View footerView = inflater.inflate(R.layout.update_comment_footer,
					listView, false);
			listView.addFooterView(footerView, null, false);
			footerHolder = new FooterHolder(
					footerView.findViewById(R.id.ss_footer_content));
		}
		footerHolder.showNoMore();
		updateMoreButton();
		commentAdapter = new CommentAdapter(hostActivity, update);
		listView.setAdapter(commentAdapter);
		listView.setRecyclerListener(commentAdapter);
		registerLifecycleListener(commentAdapter);

		if (viewComments) {
			int jumpToPos = listView.getHeaderViewsCount();
			listView.setSelection(jumpToPos);
		}
		
		updateReplyButton();
	}
	
	/**
	 * The bar shows the app's comment hint unless a specific comment with a known author is being
	 * answered, in which case it names that author.
	 */
	public void updateReplyButton() {
		String btnText;
		if (isDirectReply || replyComment == null || replyComment.user == null) {
			btnText = appInstance.getCommentHint();
		} else {
			btnText = getString(R.string.reply_comment) + replyComment.user.name;
		}

		publishTopicLayout.setBtnText(btnText);
	}
}
