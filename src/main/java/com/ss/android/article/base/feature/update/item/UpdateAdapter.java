/*
 * Supplies ListView rows for update cells of three types, built by their own methods: type 1 as
 * updates, type 2 as user lists, type 3 as forum items. Each row's holder is kept as the view tag.
 * The adapter also follows the host lifecycle: it pauses and resumes impressions and the image
 * preloader, and on destroy saves the impression session under cacheKey. Follow and invite results
 * come back through actionHandler into handleMessage, which updates stored users or shows a
 * failure toast, then refreshes the list. One idle flag is shared by every update holder.
 */
package com.ss.android.article.base.feature.update.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.common.util.ViewPool;
import com.ss.android.article.base.feature.forum.item.ForumItemViewHolder;
import com.ss.android.article.base.feature.update.model.UpdateAction;
import com.ss.android.article.base.feature.update.model.UpdateCell;
import com.ss.android.article.base.feature.update.model.UpdateItem;
import com.ss.android.article.base.feature.update.model.UpdateSection;
import com.ss.android.article.base.feature.update.model.UpdateUser;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.lifecycle.LifecycleHost;
import com.ss.android.common.lifecycle.LifecycleMonitor;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.Pools;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakContainer;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.ImageLoader;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.sdk.activity.callback.CommentCallback;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.ImpressionListAdapter;
import com.ss.android.sdk.app.ImpressionSession;
import com.ss.android.sdk.app.ImpressionSessionManager;
import com.ss.android.sdk.app.SettingsLoader;
import com.ss.android.sdk.model.InviteUser;
import com.ss.android.sdk.model.UserInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateAdapter extends ImpressionListAdapter<ListView> implements LifecycleMonitor, MessageHandler.SafeHandlerListener
{
	protected static final int[] textSizesPrimary = new int[] { 14, 12, 16, 18 };
	protected static final int[] textSizesSecondary = new int[] { 14, 12, 16, 18 };
	protected final Activity activity;
	private String categoryName;
	/**
	 * Every UpdateItemViewHolder created in buildUpdateView is registered here.
	 */
	protected final WeakContainer<UpdateItemViewHolder> holders = new WeakContainer();
	protected final ActionListener listener;
	
	protected MessageHandler actionHandler;
	/**
	 * The same AtomicBoolean instance goes to each update holder, so setIdle changes the flag for
	 * all of them at once.
	 */
	AtomicBoolean idle = new AtomicBoolean(false);
	private boolean allowDigg;
	protected final ImageCache imageCache;
	protected final ActionHost actionHost;
	protected final List<UpdateCell<UpdateItem>> items;
	protected String cacheKey;
	private CoverImageLoader imagePreloader;
	private ImageLoader imageLoader;
	protected final int displayLimit;
	protected DiggAnimationView diggAnimationView;
	protected final LayoutInflater inflater;
	protected final AccountManager sdkInstance = AccountManager.getInstance();
	protected final ArticleAppData appData = ArticleAppData.getInstance();
	protected final Resources resources;
	protected PopupHelper toaster;
	protected View anchorView;
	protected boolean hidden;
	private ViewPool<View> viewPool;
	
	// a view counts as reused when it was flagged as such before being handed back
	private static boolean isReused(View view)
	{
		boolean reused = false;
		if (view != null) {
			// The tag is compared by reference with Boolean.TRUE, so a null or FALSE tag means not
			// reused.
			if (view.getTag(R.id.item_reuse_tag) == Boolean.TRUE) {
				reused = true;
			}
		}
		return reused;
	}
	
	public UpdateAdapter(Activity activity, String categoryName, List<UpdateCell<UpdateItem>> items, ActionHost actionHost, ActionListener listener, int displayLimit, View anchorView, LifecycleHost lifecycleHost, boolean allowDigg)
	{
		super();
		this.activity = activity;
		this.actionHost = actionHost;
		this.items = items;
		this.categoryName = categoryName;
		this.listener = listener;
		this.displayLimit = displayLimit;
		inflater = LayoutInflater.from(activity);
		imageCache = new ImageCache();
		resources = activity.getResources();
		this.anchorView = anchorView;
		// anchorView must be non-null here; the digg animation view found inside it is shared by
		// every update holder.
		diggAnimationView = ((DiggAnimationView)this.anchorView.findViewById(R.id.digg_animation_view));
		actionHandler = new MessageHandler(this);
		this.lifecycleHost = lifecycleHost;
		this.allowDigg = allowDigg;
		toaster = new PopupHelper(activity);
		// Up to 20 RelativeLayouts are pooled and shared by all update holders; viewPool below
		// likewise holds up to 12 views.
		relativePool = new Pools.SimplePool(20);
		imageLoader = new ImageLoader(activity);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The preloader shares imageCache, is given screen dimensions, and is set as the badge
		// loader of each update holder; onResume, onStop and onDestroy drive it.
		imagePreloader = new CoverImageLoader(activity, imageCache, 16, 20, 2, imageLoader, dm.widthPixels, dm.heightPixels);
		viewPool = new ViewPool(12);
	}

	/**
	 * A non-null view is assumed to carry a ForumItemViewHolder tag; getItemViewType keeps forum
	 * rows in their own recycling bucket.
	 */
	private View buildForumView(int position, UpdateCell<UpdateItem> item, View view, ViewGroup parent)
	{
		ForumItemViewHolder holder;
		if (view == null)
		{
			view = inflater.inflate(R.layout.forum_momo_item, parent, false);
			holder = new ForumItemViewHolder(activity, view);
			view.setTag(holder);
		} else {
			holder = (ForumItemViewHolder)view.getTag();
		}
		
		holder.bind(item);
		
		return view;
	}
	
	private void sendEventLog(Context context, String value)
	{
		EventLogger.onEvent(context, "recommended_friends", value);
	}
	
	private Pools.Pool<RelativeLayout> relativePool;
	private LifecycleHost lifecycleHost;
	
	/**
	 * A new holder is wired to the shared idle flag, relativePool, viewPool and preloader and is
	 * added to holders; a recycled view reuses its tagged holder and is only rebound.
	 */
	private View buildUpdateView(int position, UpdateCell<UpdateItem> item, View view, ViewGroup parent)
	{
		UpdateItemViewHolder holder;

		if (view == null)
		{
			int layoutId = getItemLayout();
			
			view = inflater.inflate(layoutId, parent, false);
			holder = new UpdateItemViewHolder(activity, view, listener, diggAnimationView, displayLimit, true, categoryName, idle, false, relativePool, allowDigg);
			holder.setBadgeLoader(imagePreloader);
			holder.setViewPool(viewPool);
			view.setTag(holder);
			holders.add(holder);
		} else {
			holder = (UpdateItemViewHolder)view.getTag();
		}
		
		holder.bindUpdate(item);
		
		ViewUtils.setViewVisibility(holder.itemDivider, View.VISIBLE);
		
		if (position < getCount() - 1) {
			holder.marginStub.setVisibility(View.GONE);
		} else {
			holder.marginStub.setVisibility(View.GONE);
		}
		
		if (item != null)
		{
			UpdateItem updateItem = item.item;
			// Field 21 gets the dynamic id as text, and an impression is recorded only when that
			// id is positive and impression tracking is active.
			if ((updateItem != null) && (updateItem.dynamicId > 0L))
			{
				holder.bindText(21, String.valueOf(updateItem.dynamicId));
				if (isImpressionActive()) {
					notifyHolderShown(holder);
				}
			}
		}
		
		return view;
	}
	
	/**
	 * A holder is reused only when the view's tag is a UserItemViewHolder. User rows are inflated
	 * only when the holder is first created; for a recycled view only holder.bind runs with the
	 * new cell.
	 */
	private View buildUserView(int position, UpdateCell<UpdateItem> item, View view, ViewGroup parent)
	{
		boolean enableUser = appData.isSettingsJsonEnabled();
		UserItemViewHolder holder = null;
		if ((view != null) && ((view.getTag() instanceof UserItemViewHolder))) {
			holder = (UserItemViewHolder)view.getTag();
		} else {
			holder = null;
		}
		
		UpdateItem userItem;
		int count;
		CommentDialog userView;
		
		if (holder == null)
		{
			holder = new UserItemViewHolder(activity, 1);
			view = inflater.inflate(R.layout.list_user_item_layout, parent, false);
			holder.bindView(view);
			// item and its item field are dereferenced here, so a type-2 cell must carry an
			// UpdateItem.
			userItem = item.item;
			count = userItem.users != null ? userItem.users.size() : 0;
			
			holder.userContainer.removeAllViews();
			for (int i = 0; i < count; i++)
			{
				UserInfo user = userItem.users.get(i);
				View userItemView = inflater.inflate(R.layout.list_user_item, parent, false);
				// Each user row gets actionHandler, so its follow and invite results arrive in
				// handleMessage.
				userView = new CommentDialog(activity, -1, 1);
				userView.init(actionHandler, anchorView, toaster);
				userView.bindView(userItemView);
				userView.bind(i, user);
				userView.setUserEnabled(enableUser);
				holder.userContainer.addView(userItemView);
			}
		} else {
			holder = (UserItemViewHolder)view.getTag();
		}
		
		// The show event is skipped only when this holder already shows this same cell, the view
		// is flagged reused, and settings do not ask for every show. In that case it is only
		// logged in debug builds.
		boolean reused = (holder.entry == item) && (isReused(view));
		holder.bind(item);
		
		holder.setUserEnabled(enableUser);
		
		if ((appData.isSendEveryItemShow()) || (!reused))
		{
			sendEventLog(activity, "show_dynamic");
		}
		else if (Logger.debug())
		{
			Logger.d("UpdateAdapter", "skip show event for user view: " + position);
		}
		
		return view;
	}
	
	/**
	 * Messages are dropped, with no list refresh, when there is no lifecycle host or it is
	 * inactive. For a UserInfo with action 1005, the user is added to or removed from the settings
	 * loader by follow state, and every non-null comment callback receives the new data. Any other
	 * UserInfo action shows a failure toast and, for error code 105, first invalidates the account
	 * session. For an InviteUser, a toast appears for any action other than 1005.
	 */
	@Override
	public void handleMessage(Message msg)
	{
		if ((lifecycleHost == null) || (!lifecycleHost.isActive())) {
			return;
		}
		
		int action = msg.what;
		if ((msg.obj instanceof UserInfo))
		{
			UserInfo user = (UserInfo)msg.obj;
			if (action == 1005)
			{
				BaseAppData baseAppData = BaseAppData.getInstance();
				SettingsLoader settings = baseAppData.getSettingsLoader(activity);
				if (user.isFollowing())
				{
					settings.addUser(user);
				}
				else
				{
					settings.removeUser(user);
				}
				
				for (CommentCallback callback : baseAppData.getCommentCallbacks()) {
					if (callback != null) {
						callback.onDataChanged(settings.getData());
					}
				}
			}
			else
			{
				int errCode = msg.arg1;
				if (errCode == 105) {
					AccountManager.getInstance().invalidateSession();
				}
				if (anchorView != null) {
					toaster.showToast(anchorView, 0, activity.getString(R.string.social_toast_fail_action));
				}
			}
		}
		else if ((msg.obj instanceof InviteUser))
		{
			if ((action != 1005) && (anchorView != null)) {
				toaster.showToast(anchorView, 0, activity.getString(R.string.social_toast_fail_invite));
			}
		}
		
		notifyDataSetChanged();
	}
	
	public void setCacheKey(String key)
	{
		cacheKey = key;
	}
	
	/**
	 * Only a real change has an effect. Leaving idle walks the visible children; each
	 * UpdateItemViewHolder marked pendingRefresh recycles its thumbs and clears the mark.
	 */
	public void setIdle(boolean idle)
	{
		if (this.idle.get() != idle)
		{
			this.idle.set(idle);
			if (!idle) {
				ListView listView = listViewRef != null ? listViewRef.get() : null;
				if (listView != null)
				{
					int count = listView.getChildCount();

					for (int i = 0; i < count; i++)
					{
						View view = listView.getChildAt(i);
						Object tag = view.getTag();
						if ((tag instanceof UpdateItemViewHolder))
						{
							UpdateItemViewHolder holder = (UpdateItemViewHolder)tag;
							if (holder.pendingRefresh)
							{
								holder.recycleAllThumbs();
								holder.pendingRefresh = false;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Subclasses can override this to change the layout inflated for type-1 cells.
	 */
	protected int getItemLayout()
	{
		return R.layout.update_item;
	}
	
	@Override
	public ImpressionSession getSession()
	{
		// The session is fetched lazily. Without a cacheKey it stays null and the lookup is
		// retried on the next call.
		if (session == null)
		{
			if (StringUtils.isEmpty(cacheKey)) {
				return session;
			}
			
			session = ImpressionSessionManager.getInstance().getSession(3, cacheKey);
		}
		
		return session;
	}
	
	@Override
	public int getCount()
	{
		// While hidden the list reports zero rows.
		return hidden ? 0 : items.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// Ids are just positions, so they are not stable when items change.
		return position;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Cell types 1, 2 and 3 map to view types 0, 1 and 2, matching the count of 3 from
		// getViewTypeCount.
		switch (((UpdateCell)items.get(position)).type)
		{
		case 1: return 0;
		case 2: return 1;
		case 3: return 2;
		}
		
		return -1;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		if (hidden) {
			return null;
		}
		
		// An unknown cell type returns the passed-in convert view unchanged.
		UpdateCell item = (UpdateCell)items.get(position);
		switch (item.type)
		{
		case 1:
			view = buildUpdateView(position, item, view, parent);
			break;
		case 2:
			view = buildUserView(position, item, view, parent);
			break;
		case 3:
			view = buildForumView(position, item, view, parent);
			break;
		}
		
		// Every built view is reset to not reused, so only a later TRUE flag makes isReused true.
		if (view != null) {
			view.setTag(R.id.item_reuse_tag, Boolean.FALSE);
		}
		return view;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 3;
	}
	@Override
	public void onDestroy()
	{
		if (imageCache != null) {
			imageCache.clear();
		}
		if (imagePreloader != null) {
			imagePreloader.destroy();
		}
		// The session is persisted only when it was created and cacheKey is non-empty.
		if ((session != null) && (!StringUtils.isEmpty(cacheKey))) {
			ImpressionSessionManager.getInstance().saveSession(session, cacheKey);
		}
	}
	
	@Override
	public void onMovedToScrapHeap(View view)
	{
		super.onMovedToScrapHeap(view);
		Object tag = view.getTag();
		// Update holders are unbound when their row goes to the scrap heap; other holder types are
		// left as they are.
		if ((tag instanceof UpdateItemViewHolder)) {
			((UpdateItemViewHolder)tag).unbind();
		}
	}
	
	@Override
	public void onPause()
	{
		// Impressions are paused before resumed is cleared.
		pauseImpressions();
		resumed = false;
	}
	
	@Override
	public void onResume()
	{
		resumed = true;
		// Impressions resume only when there are items to show.
		if (!items.isEmpty()) {
			resumeImpressions();
		}
		if (imagePreloader != null) {
			imagePreloader.resume();
		}
	}
	
	@Override
	public void onStop()
	{
		if (imagePreloader != null) {
			imagePreloader.stop();
		}
	}
	
	/**
	 * Row callbacks: the same listener is passed into each update holder created in
	 * buildUpdateView.
	 */
	public static interface ActionListener
	{
		public void onCardDismissed(UpdateAction card);
		public void onCardClicked(UpdateAction card);
		public void onRefresh();
		public void onItemMenuClicked(UpdateItem item, View view);
		public void onInviteClicked(UpdateUser user, String userId);
		void onImageClicked(ImageView imageView, UpdateItem item, int position);
		void onDynamicChanged(long id, UpdateCell<UpdateItem> item, boolean status);
		void onSectionClicked(UpdateSection section);
	}
}
