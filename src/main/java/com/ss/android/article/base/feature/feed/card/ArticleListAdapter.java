package com.ss.android.article.base.feature.feed.card;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.RecyclerListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.app.ArticleApplication;
import com.ss.android.article.base.feature.app.db.ArticleDBHelper;
import com.ss.android.article.base.feature.app.image.ImageDownloader;
import com.ss.android.article.base.feature.app.image.loader.ImageManager;
import com.ss.android.article.base.feature.article.AppAd;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.Essay;
import com.ss.android.article.base.feature.article.FeedAd;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.detail.model.ArticleDetail;
import com.ss.android.article.base.feature.detail.presenter.EssayHolder;
import com.ss.android.article.base.feature.detail.presenter.ItemActionPresenter;
import com.ss.android.article.base.feature.feed.model.LoginEntry;
import com.ss.android.article.base.feature.feed.model.Panel;
import com.ss.android.article.base.feature.feed.presenter.ArticleDetailLoader;
import com.ss.android.article.base.feature.feed.presenter.PanelRefreshThread;
import com.ss.android.article.base.feature.feed.presenter.WebArticlePreloadHelper;
import com.ss.android.article.base.feature.main.ArticleMainHost;
import com.ss.android.article.base.feature.share.FeedShareHelper;
import com.ss.android.article.base.feature.share.ShareActionHelper;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.feature.video.VideoHost;
import com.ss.android.article.base.ui.DuplicatePressedRelativeLayout;
import com.ss.android.article.base.ui.FeedLayoutConfig;
import com.ss.android.common.app.AbsActivity;
import com.ss.android.common.app.ComponentHost;
import com.ss.android.common.app.LifeCycleMonitor;
import com.ss.android.common.dialog.ThemedAlertDialog;
import com.ss.android.common.callback.AppEventLogger;
import com.ss.android.common.callback.EventListener;
import com.ss.android.common.stats.MobClickCombiner;
import com.ss.android.common.task.AsyncLoader;
import com.ss.android.common.task.TaskInfo;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.RecycleHelper;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UIUtils;
import com.ss.android.common.util.ViewPool;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.newmedia.AdTrackHelper;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.IconLoader;
import com.ss.android.newmedia.ad.AdEventThread;
import com.ss.android.newmedia.ad.TaoBaoAdManager;
import com.ss.android.newmedia.app.ImageLoader;
import com.ss.android.newmedia.app.LoadImagePolicy;
import com.ss.android.newmedia.app.ToastPresenter;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.activity.listener.FollowCountListener;
import com.ss.android.sdk.app.ActionAuthHelper;
import com.ss.android.sdk.app.FollowingList;
import com.ss.android.sdk.app.ImpressionGroup;
import com.ss.android.sdk.app.ImpressionItem;
import com.ss.android.sdk.app.ImpressionManager;
import com.ss.android.sdk.app.ImpressionSectionAdapter;
import com.ss.android.sdk.app.ItemActionHelper;
import com.ss.android.sdk.app.ListLayoutHelper;
import com.ss.android.sdk.app.SpipeData;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.model.InviteResult;
import com.ss.android.sdk.model.SpipeUser;
import com.ss.android.topic.forum.FollowStateListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sections are keyed by a Long holding a behotTime in seconds. The implemented interfaces bring in
 * the other entry points: onMovedToScrapHeap for recycled rows, onResume, onPause, onStop and
 * onDestroy for the host's lifecycle, handleMsg for results posted to this adapter's
 * MessageHandler, and onFollowChanged for follow-state updates.
 */
public class ArticleListAdapter extends ImpressionSectionAdapter<Long> implements RecyclerListener, LifeCycleMonitor, MessageHandler.SafeHandlerListener, FollowStateListener {

    /**
     * Callbacks passed into the row holders. Of these, the adapter itself calls only isActive,
     * through isImpressionEnabled.
     */
    public static interface ItemEventListener {

        void onItemViewClick(int position, View view);

        void onItemClick(int position, View view, Object ... extras);

        void onDislikeClick(int position, View anchorView, int cellType);

        void cacheItemState(int position, FeedItem item, boolean haveImage);

        boolean hasCachedItemState(int position, FeedItem item);

        int getHeaderCount();

        String getCategoryName();

        boolean isVisibleToUser();

        void onRefreshRequested();

        /**
         * When this returns false, isImpressionEnabled is false and rows stop binding impressions,
         * even while the adapter is resumed.
         */
        boolean isActive();

        void refreshList();
    }

    /**
     * Implemented by view holders that put off work while the list scrolls. When scrolling stops,
     * setScrolling(false) calls stopPlaying on every visible holder whose isPlaying is true, then
     * clears the flag with onScrollChanged(false).
     */
    public static interface ScrollAware {

        boolean isPlaying();

        void stopPlaying();

        void onScrollChanged(boolean scrolling);
    }

    /**
     * Implemented by view holders that release resources when their row goes to the scrap heap.
     * onMovedToScrapHeap calls recycle for every such holder except PanelViewHolder, which is
     * paused instead. Exceptions from recycle are logged and not rethrown.
     */
    public static interface Recyclable {

        void recycle();
    }

    /**
     * Bundle of shared row settings, built once at the end of the constructor. Its scrolling field
     * is the adapter's own AtomicBoolean instance, so a change made by setScrolling is seen
     * through it without copying.
     */
    public static class ItemContext {

        public int displayMode;
        public int sourceType;
        public AtomicBoolean scrolling;
        /**
         * The same ItemEventListener the adapter was constructed with. It may be null.
         */
        public ItemEventListener listener;
        public ItemActionHelper actionHelper;
    }

    /**
     * Tag object of a section header view. nightMode holds the night-mode state last applied to the
     * colours. Because it starts false, a new header is restyled only when night mode is on.
     */
    static class SectionHolder {

        public View background;
        public TextView textView;
        public TextView dayText;
        public View dividerView;
        public boolean nightMode = false;

        SectionHolder() {
        }
    }

    /**
     * Backing data, final and never reassigned; setItems clears it and copies the new contents in.
     * Positions given to the row builders are indexes into this list.
     */
    private final List<FeedItem> items;
    /**
     * One ad item shared by every cell-type 9 row. getContentItemViewType loads it lazily and
     * replaces it when TaoBaoAdManager reports needRefresh; while it is null those rows are drawn
     * as hidden empty views.
     */
    private FeedItem taoBaoAd = null;
    /**
     * Reused by bindSectionView, which sets its time several times for each call (section day,
     * now, yesterday, two days ago), so no value carries over between calls.
     */
    private final Calendar calendar = Calendar.getInstance();
    private LayoutInflater inflater;
    /**
     * Indexed with Calendar.DAY_OF_WEEK minus 1, so entry 0 goes with Calendar.SUNDAY (value 1)
     * and entry 6 with Calendar.SATURDAY (value 7).
     */
    private String[] weekdayNames;
    /**
     * Label for panel show events, rebuilt by setCategoryName through getEventLabel("show"); for
     * example "show_headline" for "__all__" or "show_tech" for a category named "tech".
     */
    private String showEventTag;
    /**
     * Chooses the essay row layout together with displayMode; see getEssayView.
     */
    private int essayStyle;
    /**
     * When true, article rows and list-style essay rows show their divider. It is changed through
     * setDividerVisible, which redraws the list.
     */
    private boolean sectionVisible = false;
    private FeedLayoutConfig layoutConfig;
    /**
     * generateSections builds nothing unless this is true.
     */
    private boolean sectionEnabled = false;
    /**
     * Animators running on row views, keyed by view, so onMovedToScrapHeap can cancel a row's
     * animation when the row is recycled. Because this is a ConcurrentHashMap, putAnimator with a
     * null view or null animator throws NullPointerException.
     */
    private Map<View, com.nineoldandroids.animation.Animator> animators;
    private int displayMode;
    private ComponentHost serviceHandler;
    private ShareActionHelper shareHelper;
    private ImageManager imageLoaderManager;
    private ItemActionHelper actionHelper;
    View.OnClickListener externalClickListener;
    /** opens the page of a PGC user tapped in a users header (the view's tag is its ArticleInfo) */
    public final View.OnClickListener pgcActionListener = new PgcUserClickListener(this);
    /**
     * May be null; isImpressionEnabled then treats the list as active.
     */
    final ItemEventListener actionListener;
    protected View anchorView;
    /**
     * updateLoadImagePolicy and preloadDetails skip their work when this is null.
     */
    final NetworkMonitor networkHelper;
    /**
     * Set through setCategoryName. Several branches compare it with "__all__", "news_local",
     * "__favor__", "__pgc__" and "__search__".
     */
    public String categoryName;
    /**
     * Used by getImpressionGroup as the group key for the "news_local" category; setLocalCity
     * drops the cached group when it changes.
     */
    public String localCity;
    /**
     * Set by setItems to the first item whose cellType is -1.
     */
    private FeedItem sectionHeader;
    /**
     * The item just before sectionHeader, set by setItems only when that header sits at index 2 or
     * later.
     */
    FeedItem previousItem;
    /**
     * Pool of ViewGroups shared by all card holders, created with capacity 6 the first time a card
     * row is inflated.
     */
    private ViewPool<ViewGroup> viewGroupPool;
    private EventListener eventListener;
    /** the events already logged per item, as bits (see hasLogged) */
    private final Map<FeedItem, Integer> loggedEvents = new WeakHashMap<>();
    /**
     * Key present with a null value means a detail load was requested. onDetailLoaded stores a
     * result only while the key is still present, and onMovedToScrapHeap removes the key, so a
     * result that arrives after its row was scrapped is dropped.
     */
    private Map<String, ArticleDetail> detailCache;
    private View.OnClickListener itemClickListener;
    /**
     * Shared by every image and icon loader built in the constructor; onDestroy releases it before
     * destroying those loaders.
     */
    final RecycleHelper recycleHelper;
    ImageLoader itemImageLoader;
    ImageLoader wideImageLoader;
    ImageLoader bannerImageLoader;
    IconLoader placeholderImageLoader;
    protected Resources resources;
    protected IconLoader userAvatarLoader;
    public IconLoader videoPlaceholderLoader;
    protected IconLoader smallVideoLoader;
    IconLoader sourceIconLoader;
    /**
     * Delivers messages to handleMsg on this adapter. It is handed to card and card-ad holders,
     * the item action presenter and PanelRefreshThread.
     */
    protected MessageHandler handler;
    /**
     * The context when it implements VideoHost, otherwise null. With null, getVideoController
     * returns null and the video methods do nothing.
     */
    final VideoHost videoHost;
    public WeakReference<FeedItem> weakItemRef;
    ImageDownloader imageDownloader;
    ListLayoutHelper layoutHelper;
    protected ToastPresenter toaster;
    ItemContext itemContext;
    /**
     * Queues article detail loads keyed by item key. onDestroy sets it to null, which is why the
     * methods that use it check for null first.
     */
    AsyncLoader<String, Article, Void, Void, ArticleDetail> detailLoader;
    AsyncLoader.LoaderProxy<String, Article, Void, Void, ArticleDetail> detailLoaderCallback;
    /**
     * The article last handed to the video controller by playVideo or reattachVideo;
     * setVideoVisible forwards visibility only while the controller still plays this same article.
     */
    Article selectedArticle;
    /**
     * isShowEventEnabled fetches the singleton again if this is null.
     */
    ArticleAppData appSettings;
    SpipeData userManager;
    ActionAuthHelper authHelper;
    ItemActionPresenter actionPresenter;
    FeedShareHelper sharePresenter;
    /**
     * Set by onDestroy; preloadDetails refuses to queue work afterwards.
     */
    boolean destroyed;
    /**
     * Shared with the row holders through their constructors and ItemContext; setScrolling is the
     * only method here that writes it.
     */
    AtomicBoolean scrolling;
    boolean pendingRefresh;
    /**
     * Position whose row is drawn selected; -1, the starting value, selects no row.
     */
    int selectedPosition;
    /**
     * Read again from the settings at every notifyDataSetChanged.
     */
    int commentMode;
    ColorFilter imageFilter;
    ColorFilter dimFilter;
    WebArticlePreloadHelper preloadHelper;
    /**
     * How many following items preloadDetails may prefetch: this count on Wi-Fi,
     * prefetchCountMobile on other networks with load mode 0, prefetchCountLimited with load mode
     * 2. All three are read from the settings at construction and at every onResume.
     */
    int prefetchCountWifi;
    int prefetchCountMobile;
    int prefetchCountLimited;
    /**
     * Row content width in pixels: screen width minus the ad row padding. Large images, banners
     * and video playback are sized from it.
     */
    final int itemWidth;
    /**
     * Width available to ad pagers: screen width minus their left and right margins.
     */
    final int itemWidthWide;
    /**
     * Height limit given to the large-image loader and to the holders; see the constructor for how
     * it is chosen.
     */
    final int imageHeight;
    int bottomPadding;
    int sidePadding;
    int sourceIconMaxWidth;
    int digAuthorSize;
    /**
     * Width of one image in a row of three, with coverHeight the matching height; both are
     * computed in the constructor.
     */
    int columnWidth;
    int coverHeight;

    /**
     * Requires the given context to stay valid for the adapter's life. Features depend on what the
     * context is: ArticleMainHost supplies the preload helper, VideoHost enables video, and
     * AbsActivity enables the action and share presenters.
     */
    public ArticleListAdapter(Context context, ItemEventListener listener, NetworkMonitor networkMonitor, View anchor, ComponentHost serviceHandler, ShareActionHelper shareHelper, ImageManager imageManager, int displayMode, FeedLayoutConfig layoutConfig) {
        super(context);
        this.destroyed = false;
        this.scrolling = new AtomicBoolean(false);
        this.animators = new ConcurrentHashMap<>();
        this.pendingRefresh = false;
        this.selectedPosition = -1;
        this.commentMode = 0;
        this.prefetchCountWifi = 0;
        this.prefetchCountMobile = 0;
        this.prefetchCountLimited = 0;
        this.eventListener = new FeedEventCallback(this);
        this.detailLoaderCallback = new DetailLoadCallback(this);
        this.itemClickListener = new LastReadClickListener(this);
        this.selectedArticle = null;
        this.appSettings = ArticleAppData.getInstance();
        this.userManager = SpipeData.instance();
        this.displayMode = displayMode;
        this.anchorView = anchor;
        this.serviceHandler = serviceHandler;
        this.authHelper = new ActionAuthHelper(context, this.serviceHandler, this.appSettings, false);
        this.shareHelper = shareHelper;
        this.imageLoaderManager = imageManager;
        this.handler = new MessageHandler(this);
        this.actionListener = listener;
        this.networkHelper = networkMonitor;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        this.layoutConfig = layoutConfig;
        this.recycleHelper = new RecycleHelper();
        this.resources = this.mContext.getResources();
        // The loader reports back through detailLoaderCallback, which is why that callback is
        // created earlier in this constructor.
        this.detailLoader = new AsyncLoader<>(32, 1, this.detailLoaderCallback);
        this.actionHelper = new ItemActionHelper(context, this.appSettings, null, null);
        // size is reused below for several unrelated dimensions; here it holds the list image
        // height used to scale coverHeight.
        int size = this.resources.getDimensionPixelSize(R.dimen.item_image_height);
        int itemImageWidth = this.resources.getDimensionPixelSize(R.dimen.item_image_width);
        int screenWidth = this.resources.getDisplayMetrics().widthPixels;
        int screenHeight = this.resources.getDisplayMetrics().heightPixels;
        int imagePadding = this.resources.getDimensionPixelOffset(R.dimen.item_image_total_padding);
        int itemPadding = this.resources.getDimensionPixelOffset(R.dimen.item_ad_total_padding);
        this.bottomPadding = this.resources.getDimensionPixelOffset(R.dimen.article_list_item_bottom_padding);
        this.sourceIconMaxWidth = this.resources.getDimensionPixelOffset(R.dimen.source_icon_max_width);
        this.digAuthorSize = this.resources.getDimensionPixelSize(R.dimen.video_digg_author_size);
        this.sidePadding = (int) UIUtils.dip2Px(context, 16.0F);
        // Three thumbnails share the width left after the image padding. For example a 1080 px
        // screen with 60 px of padding gives (1080 - 60) / 3 = 340 px per image.
        this.columnWidth = (screenWidth - imagePadding) / 3;
        // Keeps the list image's aspect ratio at the new width. With a 148 px height, a 226 px
        // nominal width and a 340 px column, 148 * 340 / 226 = 222 px after integer division.
        this.coverHeight = size * this.columnWidth / itemImageWidth;
        this.itemWidth = screenWidth - itemPadding;
        this.itemWidthWide = screenWidth - this.resources.getDimensionPixelOffset(R.dimen.feed_appad_pager_margin_left) - this.resources.getDimensionPixelOffset(R.dimen.feed_appad_pager_margin_right);
        // For the "__all__" category large images may be as tall as they are wide; otherwise the
        // limit is twice the screen height, or twice the width when the reported height is not
        // positive, so a 1920 px screen gives 3840 px.
        if ("__all__".equals(this.categoryName)) {
            this.imageHeight = this.itemWidth;
        } else {
            size = screenHeight;
            if (screenHeight <= 0) {
                size = screenWidth;
            }

            this.imageHeight = 2 * size;
        }

        this.imageDownloader = new ImageDownloader(context);
        // All loaders below share recycleHelper and imageDownloader, so releasing and stopping
        // them is done together in the lifecycle methods.
        this.itemImageLoader = new ImageLoader(context, this.recycleHelper, 16, 20, 2, this.imageDownloader, this.columnWidth, this.coverHeight);
        this.placeholderImageLoader = new IconLoader(R.drawable.simple_image_holder_listpage, this.recycleHelper, this.imageDownloader, itemImageWidth, false, 0, false);
        this.wideImageLoader = new ImageLoader(context, this.recycleHelper, 4, 8, 2, this.imageDownloader, this.itemWidth, this.imageHeight, R.drawable.clip_progress_listpage);
        this.bannerImageLoader = new ImageLoader(context, this.recycleHelper, 4, 4, 2, this.imageDownloader, this.itemWidth, 3000, R.drawable.clip_progress_listpage);
        this.sourceIconLoader = new IconLoader(R.drawable.source_icon_default, this.recycleHelper, this.imageDownloader, this.sourceIconMaxWidth, false, 0, false);
        this.videoPlaceholderLoader = new IconLoader(R.drawable.video_pgc_placeholder, this.recycleHelper, this.imageDownloader, this.digAuthorSize * 2, false, this.digAuthorSize, true, 32, 4);
        // Night mode for these two avatar loaders is taken from the setting at construction.
        this.videoPlaceholderLoader.setNightMode(this.appSettings.isNightModeToggled());
        
        this.smallVideoLoader = new IconLoader(R.drawable.video_pgc_placeholder, this.recycleHelper, this.imageDownloader, this.sidePadding * 2, false, this.sidePadding, true, 16, 2);
        this.smallVideoLoader.setNightMode(this.appSettings.isNightModeToggled());
        this.weekdayNames = context.getResources().getStringArray(R.array.weekday_names);
        this.layoutHelper = new ListLayoutHelper(context);
        this.commentMode = this.appSettings.getCommentMode();
        this.imageFilter = ArticleAppData.getMobileRegexPairs();
        this.dimFilter = ArticleAppData.getTintColorFilter();
        // Fills the three prefetch counts from the settings; onResume repeats this so changed
        // settings take effect.
        this.loadPreloadCounts();
        // Without an ArticleMainHost context preloadHelper stays null and onArticleShown skips web
        // preloading.
        if (context instanceof ArticleMainHost) {
            this.preloadHelper = ((ArticleMainHost) context).getPreloadHelper();
        }

        this.toaster = new ToastPresenter(context);
        size = this.resources.getDimensionPixelSize(R.dimen.feed_user_avatar_size);
        this.userAvatarLoader = new IconLoader(R.drawable.feed_user, this.recycleHelper, this.imageDownloader, size, false, size, true);
        this.resources.getDimensionPixelSize(R.dimen.feed_appad_avatar_size);
        if (context instanceof VideoHost) {
            this.videoHost = (VideoHost) context;
        } else {
            this.videoHost = null;
        }

        AbsActivity activity = null;
        if (context instanceof AbsActivity) {
            activity = (AbsActivity) context;
        }

        // Without an AbsActivity context both presenters stay null, so rows are given a null share
        // helper.
        if (activity != null) {
            this.actionPresenter = new ItemActionPresenter(activity, ItemType.ARTICLE, this.handler, this.actionHelper, "xiangping");
            this.sharePresenter = new FeedShareHelper(activity, this.actionHelper, this.authHelper, this.actionPresenter, 201);
        }

        this.detailCache = new HashMap<>();
        // ItemContext gets the same scrolling instance, display mode and listeners as the holders
        // built directly by this adapter; its sourceType starts at 0 until setCategoryType changes
        // it.
        this.itemContext = new ItemContext();
        this.itemContext.scrolling = this.scrolling;
        this.itemContext.displayMode = this.displayMode;
        this.itemContext.sourceType = 0;
        this.itemContext.listener = this.actionListener;
        this.itemContext.actionHelper = this.actionHelper;
        // Both registrations are undone in onDestroy; until then the event logger and the settings
        // object keep references to this adapter.
        AppEventLogger.register(BaseAppData.FEED_EVENT, this.eventListener);
        this.appSettings.addListener(this);
    }

    /**
     * Placeholder row for a cell-type 9 slot that has no ad to show. A new view is created hidden
     * (GONE); a recycled convertView is returned as it is.
     */
    private View getEmptyView(int position, FeedItem item, View convertView) {
        View view = convertView;
        if (convertView == null) {
            view = new View(this.mContext);
            view.setVisibility(View.GONE);
        }

        Logger.d("ArticleListAdapter", "empty view is loaded." + "position:" + position + ";ref:" + item.cellType + ";key:" + item.key);
        return view;
    }

    /**
     * Picks the builder for the item kinds grouped under getItemView's feed case. For cell type 0,
     * ads with ad style 3 use the creative-ad row, other non-zero ad styles fall out of the switch
     * and get convertView back unchanged, stick style 2 uses the stick row, and the rest are
     * article rows. Cell type 9 draws the shared taoBaoAd using that ad's own cell type (1 or 10).
     */
    private View getFeedItemView(int position, FeedItem item, View convertView, ViewGroup parent) {
        FeedItem current = this.items.get(position);
        switch (current.cellType) {
            case 0:
                if (item.adId > 0L && item.adStyle != 0) {
                    if (item.adStyle == 3) {
                        return this.getCreativeAdView(position, item, convertView, parent);
                    }
                    break;
                }
                if (item.stickStyle == 2) {
                    return this.getStickView(position, current, convertView, parent);
                }
                return this.getArticleView(position, item, convertView, parent);
            case 1:
                return this.getFeedAdView(position, current, convertView, parent);
            case 9:
                if (this.taoBaoAd == null) {
                    return this.getEmptyView(position, current, convertView);
                }

                if (this.taoBaoAd.cellType == 1) {
                    return this.getFeedAdView(position, this.taoBaoAd, convertView, parent);
                }

                if (this.taoBaoAd.cellType == 10) {
                    return this.getAppAdView(position, this.taoBaoAd, convertView, parent);
                }
                break;
            case 10:
                return this.getAppAdView(position, current, convertView, parent);
            case 11:
                return this.getLoginView(position, current, convertView, parent);
            case 16:
                return this.getCreativeAdView(position, current, convertView, parent);
            case 27:
                return this.getCardAdView(position, current, convertView, parent);
            case 30:
                return this.getLbsAdView(position, current, convertView, parent);
            default:
                break;
        }
        return convertView;
    }

    /**
     * Builds a card row. A recycled view is kept only if its tag is a CardViewHolder; otherwise a
     * new layout and holder are made, sharing the lazily created ViewGroup pool, the handler and
     * the scroll flag. After binding, card_show and embedded ad events are sent unless this is a
     * repeated redraw, and impression type 17 is bound with the item's impressionId.
     */
    private View getCardView(int position, FeedItem item, View convertView, ViewGroup parent, boolean followedByCard, boolean isFirst, boolean isLast) {
        boolean nightMode = this.appSettings.isNightModeToggled();
        CardViewHolder cardHolder = null;
        View cardLayout = convertView;
        if (convertView != null) {
            cardLayout = convertView;
            if (!(convertView.getTag() instanceof CardViewHolder)) {
                cardLayout = null;
            }
        }

        if (cardLayout == null) {
            cardLayout = this.inflater.inflate(R.layout.feed_card_layout, parent, false);
            if (this.viewGroupPool == null) {
                this.viewGroupPool = new ViewPool<>(6);
            }

            cardHolder = new CardViewHolder(this.mContext, parent, this.categoryName, this.viewGroupPool, this.handler, this.scrolling);
            cardHolder.setPopupHelper(this.toaster);
            cardHolder.setup(this.networkHelper, this.actionListener, this.actionHelper, this.displayMode, this.categoryName, this.layoutHelper, this.columnWidth, this.coverHeight, this.itemWidth, this.imageHeight, this, this.sharePresenter, this.videoPlaceholderLoader);
            cardHolder.setInfoAvatarLoader(this.smallVideoLoader);
            cardHolder.bindViews(cardLayout);
            cardLayout.setTag(cardHolder);
        } else {
            cardHolder = (CardViewHolder) cardLayout.getTag();
        }

        if (cardHolder == null) {
            return cardLayout;
        } else {
            cardHolder.setNightMode(nightMode);
            boolean reused;
            // reused is true only when the holder already shows this very item and the row's reuse
            // tag is Boolean.TRUE; getItemView resets that tag to FALSE after each bind while show
            // events are enabled.
            if (cardHolder.feedItem == item && isReusedView(cardLayout)) {
                reused = true;
            } else {
                reused = false;
            }

            cardHolder.category = this.categoryName;

            // A failure while binding is logged through Logger.throwException and the row is still
            // returned and counted as shown.
            try {
                cardHolder.bindCell(item, position, followedByCard, isFirst, isLast);
            } catch (Exception e) {
                Logger.throwException(e);
            }

            if (!this.isShowEventEnabled()) {
                return cardLayout;
            } else {
                // A redraw of the same item sends no show events unless the settings ask for
                // repeated shows to be reported.
                if (!this.appSettings.isReportRepeatedShow() && reused) {
                    if (Logger.debug()) {
                        Logger.d("ArticleListAdapter", "skip show event for card view: " + position);
                    }
                } else {
                    // FeedCardState.skipShowEvent suppresses the card_show event for one bind; it
                    // is cleared below once show events are enabled, whether or not an event was
                    // sent.
                    if (!FeedCardState.skipShowEvent) {
                        JSONObject showData = new JSONObject();
                        try {
                            if (item != null) {
                                showData.put("card_id", item.getCardId());
                            }
                            showData.put("category_id", this.categoryName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        MobClickCombiner.onEvent(this.mContext, "card", "card_show", 0L, 0L, showData);
                    }

                    boolean hasEmbeddedAd = false;
                    if (item.embeddedAds != null && item.embeddedAds.size() > 0) {
                        hasEmbeddedAd = true;
                    }

                    if (hasEmbeddedAd) {
                        try {
                            // The first embedded ad's id is parsed as a long; an id that does not
                            // parse is caught and the embedded show event is skipped.
                            long adId = Long.valueOf(item.embeddedAds.get(0).adId);
                            MobClickCombiner.onEvent(this.mContext, "embeded_ad", "show", adId, 0L, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                FeedCardState.skipShowEvent = false;
                cardHolder.setImpressionInfo(17, String.valueOf(item.impressionId), "");
                if (this.isImpressionEnabled()) {
                    this.bindImpression(cardHolder);
                }

                return cardLayout;
            }
        }
    }

    /**
     * Fetches one ad from TaoBaoAdManager for the slot and turns it into a FeedItem: ad types 2
     * and 3 give a cell-type 10 app ad, types 0 and 1 give a cell-type 1 feed ad, and other types,
     * empty data, a failed load or an invalid ad give null. A failed load also sends a
     * "taobao_nodata" event. When an exception occurs the method returns the item built so far,
     * which is null if no FeedItem was created yet.
     */
    private FeedItem loadTaoBaoAd(long groupId, long behotTime, String callerId, String logExtra) {
        String slotId = callerId;
        FeedItem item = null;
        try {
            // An empty caller id falls back to the "TAOBAO_SLOT_ID" slot.
            if (StringUtils.isEmpty(callerId)) {
                slotId = "TAOBAO_SLOT_ID";
            }

            boolean success = TaoBaoAdManager.getInstance().loadAd(this.mContext, slotId);
            if (Logger.debug()) {
                Logger.d("TaoBao", "Success = " + success);
            }

            if (!success) {
                new AdEventThread(this.mContext, groupId, -1L, "", "taobao_nodata").startTask();
                return null;
            }

            String data = TaoBaoAdManager.getInstance().getAdData();
            if (StringUtils.isEmpty(data)) {
                return null;
            }

            int adType = TaoBaoAdManager.getInstance().getTaoBaoAdType(data, slotId);
            JSONObject adJson = new JSONObject(data);
            // Type 2 uses the app image size and display type 2, type 3 the icon size and display
            // type 1.
            if (adType == 2 || adType == 3) {
                item = new FeedItem(10);
                item.adId = groupId;
                item.adSource = 3;
                item.key = adJson.optString("promoter");
                String imageUrl = adJson.optString("img");
                item.behotTime = behotTime;
                item.logExtra = logExtra;
                AppAd appAd = new AppAd(item.displayType);
                appAd.id = groupId;
                appAd.sourceType = 1;
                appAd.promoter = adJson.optString("promoter");
                appAd.slotId = slotId;
                appAd.taobaoData = data;
                appAd.logExtra = logExtra;
                ImageInfo imageInfo;
                if (adType == 2) {
                    item.displayType = 2;
                    imageInfo = new ImageInfo(imageUrl, null, resources.getDimensionPixelSize(R.dimen.taobao_app_image_width),
                            resources.getDimensionPixelSize(R.dimen.taobao_app_image_height));
                } else if (adType == 3) {
                    item.displayType = 1;
                    imageInfo = new ImageInfo(imageUrl, null, resources.getDimensionPixelSize(R.dimen.taobao_icon_image_width),
                            resources.getDimensionPixelSize(R.dimen.taobao_icon_image_height));
                } else {
                    imageInfo = null;
                }

                appAd.label = resources.getString(R.string.tao_bao_ad_label);
                String providerName = adJson.optString("provider");
                if (StringUtils.isEmpty(providerName)) {
                    providerName = resources.getString(R.string.tao_bao_ad_provider);
                }

                appAd.source = providerName;
                appAd.imageInfo = imageInfo;
                appAd.displayType = item.displayType;
                appAd.description = adJson.optString("ad_words");
                appAd.title = adJson.optString("title");
                appAd.webTitle = adJson.optString("title");
                appAd.webUrl = adJson.optString("url");
                appAd.openUrl = adJson.optString("url_in_app");
                appAd.appName = adJson.optString("title");
                appAd.packageName = adJson.optString("app_package_name");
                appAd.status = -1;
                // An app ad that fails isValid is dropped and the method returns null.
                if (!appAd.isValid()) {
                    return null;
                }

                item.appAd = appAd;
                logTaoBaoCreative(data, item, slotId, adType, groupId);
                return item;
            }

            if (adType != 0 && adType != 1) {
                return null;
            }

            FeedAd adInfo = new FeedAd();
            adInfo.id = groupId;
            adInfo.promoter = adJson.optString("promoter");
            adInfo.taobaoData = data;
            adInfo.taobaoExtra = TaoBaoAdManager.getInstance().getAdExtra();
            adInfo.behotTime = behotTime;
            adInfo.title = adJson.optString("title");
            adInfo.webUrl = adJson.optString("url");
            adInfo.openUrl = adJson.optString("url");
            adInfo.logExtra = logExtra;
            adInfo.imageUrl = adJson.optString("img");
            adInfo.label = resources.getString(R.string.tao_bao_ad_label);
            String providerName = adJson.optString("provider");
            if (StringUtils.isEmpty(providerName)) {
                providerName = resources.getString(R.string.tao_bao_ad_provider);
            }

            adInfo.source = providerName;
            adInfo.sourceType = FeedAd.TYPE_TAOBAO;
            adInfo.displayTitle = adJson.optString("title");
            // Type 0 gets the large-image display type and size, type 1 the small-image display
            // type and size.
            if (adType == 0) {
                adInfo.displayType = FeedAd.DISPLAY_TYPE_LARGE_IMAGE;
                adInfo.imageHeight = resources.getDimensionPixelSize(R.dimen.taobao_big_image_height);
                adInfo.imageWidth = resources.getDimensionPixelSize(R.dimen.taobao_big_image_width);
            } else if (adType == 1) {
                adInfo.displayType = FeedAd.DISPLAY_TYPE_SMALL_IMAGE;
                adInfo.imageHeight = resources.getDimensionPixelSize(R.dimen.taobao_small_image_height);
                adInfo.imageWidth = resources.getDimensionPixelSize(R.dimen.taobao_small_image_width);
            }

            // A feed ad is kept only if its display type lies between DISPLAY_TYPE_TEXT and
            // DISPLAY_TYPE_LARGE_IMAGE and it has a non-empty display title.
            boolean valid = adInfo.displayType >= FeedAd.DISPLAY_TYPE_TEXT && adInfo.displayType <= FeedAd.DISPLAY_TYPE_LARGE_IMAGE;
            if (StringUtils.isEmpty(adInfo.displayTitle)) {
                valid = false;
            }

            if (!valid) {
                return null;
            }

            item = new FeedItem(1);
            item.adSource = 3;
            item.adId = groupId;
            item.feedAd = adInfo;
            item.logExtra = logExtra;
            item.key = adJson.optString("promoter");
            // A non-positive behotTime is stored as 0.
            item.behotTime = adInfo.behotTime > 0L ? adInfo.behotTime : 0L;
            logTaoBaoCreative(data, item, slotId, adType, groupId);
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
            return item;
        } catch (Exception e) {
            e.printStackTrace();
            return item;
        }
    }

    // Sends the creative detail event once per TaoBao ad data.
    private void logTaoBaoCreative(String data, FeedItem item, String slotId, int adType, long groupId) throws JSONException {
        if (!this.appSettings.isTaoBaoAdLogged(data, item.logExtra, slotId)) {
            // The data is marked before the event is built, so if building the event JSON fails
            // the data stays marked and the event is not sent later.
            this.appSettings.markTaoBaoAdLogged(data, item.logExtra, slotId);
            JSONObject eventData = new JSONObject();
            JSONObject taobaoData = new JSONObject(data);
            taobaoData.put("ad_type", adType);
            eventData.put("taobao_data", taobaoData);
            eventData.put("log_extra", item.logExtra);
            MobClickCombiner.onEvent(this.mContext, "embeded_ad", "creative_detail", groupId, 0L, eventData);
        }
    }

    /**
     * Looks the detail up in the database first and returns it if its content is non-empty;
     * otherwise it loads it through ArticleDetailLoader. Null article gives null; a failure at any
     * step is logged and whatever the database returned, possibly null or without content, is
     * returned.
     */
    static ArticleDetail loadArticleDetail(Article article) {
        if (article == null) {
            return null;
        }

        ArticleDetail detail = null;
        try {
            ArticleDBHelper dbHelper = ArticleDBHelper.getInstance(ArticleApplication.getInst());
            if (dbHelper != null) {
                detail = dbHelper.queryDetail(article, false);
            }

            if (detail != null && !StringUtils.isEmpty(detail.content)) {
                return detail;
            }

            return ArticleDetailLoader.loadDetail(dbHelper, article, false, null);
        } catch (Throwable t) {
            Logger.w("ArticleListAdapter", "get article detail exception: " + t);
            return detail;
        }
    }

    /**
     * Asks before playing video over a mobile network. Item and group ids default to -1 when the
     * item or its article is missing. The dialog cannot be dismissed by back or by an outside tap,
     * so one of the two buttons decides; net_alert_show is logged before it appears.
     */
    private void showMobileNetworkDialog(Context context, FeedItem item, ArticleViewHolder holder) {
        ThemedAlertDialog.Builder builder = this.appSettings.createDialogBuilder(context);
        long itemId = -1L;
        long groupId = -1L;
        if (item != null) {
            itemId = item.getItemId();
            Article article = item.article;
            if (article != null) {
                groupId = article.groupId;
            }
        }

        builder.setMessage(R.string.video_mobile_play_dlg_content);
        builder.setPositiveButton(R.string.video_mobile_play, new MobilePlayConfirmListener(this, holder, itemId, groupId, context));
        builder.setNegativeButton(R.string.video_mobile_stop, new MobilePlayCancelListener(this, itemId, groupId, context));
        MobClickCombiner.onEvent(context, "video", "net_alert_show", groupId, itemId);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * An empty event name sends nothing. A logged-in user gets "_1" appended, so "feed_login_show"
     * becomes "feed_login_show_1". loginEntry must not be null, since its id is read.
     */
    private void sendLoginEvent(LoginEntry loginEntry, String event) {
        if (StringUtils.isEmpty(event)) {
            return;
        }

        if (this.userManager != null && this.userManager.isLogin()) {
            event = event + "_1";
        }

        MobClickCombiner.onEvent(this.mContext, "login_register", event, loginEntry.id, 0L);
    }

    /**
     * Rebinds the first visible panel row whose valid panel has the same id as the given one, then
     * stops; invalid panels, a missing ListView or no match change nothing.
     */
    private void refreshPanel(Panel panel) {
        if (panel != null && panel.isValid()) {
            ListView listView = this.getListView();
            if (listView != null) {
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    if (child != null) {
                        Object tag = child.getTag();
                        if (tag instanceof PanelViewHolder) {
                            PanelViewHolder panelHolder = (PanelViewHolder) tag;
                            FeedItem panelItem = panelHolder.item;
                            if (panelItem != null && panelItem.isPanel()) {
                                Panel itemPanel = panelItem.panel;
                                if (itemPanel != null && itemPanel.isValid() && itemPanel.id == panel.id) {
                                    panelHolder.bindItem(panelItem, panelHolder.position);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the row listing PGC users; a recycled view is kept only if its tag is a
     * PgcUsersHolder. This row sends no show events and binds no impressions.
     */
    private View getPgcUsersView(int position, FeedItem item, View view, ViewGroup parent) {
        PgcUsersHolder pgcUsersHolder = null;
        View pgcUsersLayout = view;
        if (view != null) {
            pgcUsersLayout = view;
            if (!(view.getTag() instanceof PgcUsersHolder)) {
                pgcUsersLayout = null;
            }
        }

        if (pgcUsersLayout == null) {
            pgcUsersLayout = this.inflater.inflate(R.layout.video_pgc_users, parent, false);
            pgcUsersHolder = new PgcUsersHolder(this.mContext);
            pgcUsersHolder.setAvatarLoader(this.videoPlaceholderLoader);
            pgcUsersHolder.initView(pgcUsersLayout);
            pgcUsersLayout.setTag(pgcUsersHolder);
        } else {
            pgcUsersHolder = (PgcUsersHolder) pgcUsersLayout.getTag();
        }

        pgcUsersHolder.bindItem(item);
        return pgcUsersLayout;
    }

    /**
     * Compares by identity with Boolean.TRUE, so only that canonical instance (from autoboxing or
     * Boolean.valueOf) marks a row as reused.
     */
    private static boolean isReusedView(View v) {
        return v != null && v.getTag(R.id.item_reuse_tag) == Boolean.TRUE;
    }

    /**
     * Builds the "last read" notice row. A recycled row gets its height set back to WRAP_CONTENT
     * before rebinding. Clicks are enabled only when the item is refreshable or jumpable, and the
     * host is then told through onLastReadShown; the show event is named by category, "new_tab"
     * for "__all__" and "category" otherwise.
     */
    private View getLastReadView(int position, View convertView, ViewGroup parent) {
        LastReadHolder holder;
        View view;
        if (convertView != null && convertView.getTag() instanceof LastReadHolder) {
            view = convertView;
            holder = (LastReadHolder) convertView.getTag();
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            layoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(layoutParams);
        } else {
            view = LayoutInflater.from(this.mContext).inflate(R.layout.last_read_notify_layout, parent, false);
            holder = new LastReadHolder();
            holder.initView(this.mContext, view);
            view.setTag(holder);
            view.setOnClickListener(this.itemClickListener);
        }

        FeedItem item = this.items.get(position);
        boolean reused;
        if (!item.refreshable && !item.jumpable) {
            view.setOnClickListener(null);
            view.setClickable(false);
        } else {
            view.setOnClickListener(this.itemClickListener);
            view.setClickable(true);
            if (this.mContext instanceof ArticleMainHost) {
                ((ArticleMainHost) this.mContext).onLastReadShown();
            }
        }

        if (holder.item == item && isReusedView(view)) {
            reused = true;
        } else {
            reused = false;
        }

        try {
            holder.bindItem(item);
        } catch (Exception e) {
            Logger.throwException(e);
        }

        if (this.isShowEventEnabled()) {
            boolean reportRepeated = this.appSettings.isReportRepeatedShow();
            if (!reused || reportRepeated) {
                if ("__all__".equals(this.categoryName)) {
                    MobClickCombiner.onEvent(this.mContext, "new_tab", "last_read_show");
                } else {
                    MobClickCombiner.onEvent(this.mContext, "category", "last_read_show");
                }
            }
        }

        return view;
    }

    /**
     * Builds the row for a stuck (stick style 2) article; a recycled view is kept only if its tag
     * is a StickHolder. Show events, impressions and detail prefetch go through onArticleShown,
     * the same path article rows use.
     */
    private View getStickView(int position, FeedItem item, View view, ViewGroup parent) {
        StickHolder stickHolder = null;
        View stickLayout = view;
        if (view != null) {
            stickLayout = view;
            if (!(view.getTag() instanceof StickHolder)) {
                stickLayout = null;
            }
        }

        if (stickLayout == null) {
            stickLayout = this.inflater.inflate(R.layout.feed_stick_layout, parent, false);
            stickHolder = new StickHolder(this.mContext, this.actionListener);
            stickHolder.initView(stickLayout);
            stickLayout.setTag(stickHolder);
        } else {
            stickHolder = (StickHolder) stickLayout.getTag();
        }

        boolean reused;
        if (stickHolder.item == item && isReusedView(stickLayout)) {
            reused = true;
        } else {
            reused = false;
        }

        try {
            stickHolder.bindItem(item, position);
        } catch (Exception e) {
            Logger.throwException(e);
        }

        Article article = item.article;
        boolean reportRepeated = this.appSettings.isReportRepeatedShow();
        if (reused && !reportRepeated && Logger.debug()) {
            Logger.d("ArticleListAdapter", "skip show event for item view: " + position);
        }

        if (!this.isShowEventEnabled()) {
            return stickLayout;
        } else {
            this.onArticleShown(reused, reportRepeated, item, article, stickHolder);
            return stickLayout;
        }
    }

    /**
     * Compares with FeedItem.equals and returns -1 when absent. The result is an index into items,
     * not a ListView position that includes section rows.
     */
    public int getItemPosition(FeedItem item) {
        return this.items.indexOf(item);
    }

    /**
     * Entry point for every content row. The image policy is refreshed first so a network change
     * made since the last bind applies to this row. Cell types not listed fall through with
     * convertView returned unchanged.
     */
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, boolean isFirst, boolean isLast) {
        this.updateLoadImagePolicy();
        FeedItem item = this.items.get(position);
        switch (item.cellType) {
            case -2:
                convertView = this.getPgcUsersView(position, item, convertView, parent);
                break;
            case -1:
                convertView = this.getLastReadView(position, convertView, parent);
                break;
            case 0:
            case 1:
            case 9:
            case 10:
            case 11:
            case 16:
            case 27:
            case 30:
                convertView = this.getFeedItemView(position, item, convertView, parent);
                break;
            case 3:
                convertView = this.getEssayView(position, item, convertView, parent);
                break;
            case 17:
                convertView = this.getCardView(position, item, convertView, parent, this.isFollowedByCard(position), isFirst, isLast);
                break;
            case 25:
                convertView = this.getPanelView(position, item, convertView, parent);
                break;
            default:
                break;
        }

        // Clears the reuse mark after the row is bound; the builders above treat a row as reused
        // only when this tag is TRUE.
        if (convertView != null && this.isShowEventEnabled()) {
            convertView.setTag(R.id.item_reuse_tag, Boolean.FALSE);
        }

        return convertView;
    }

    /**
     * Cell-type 9 slots report the shared taoBaoAd instead of the placeholder item once it is
     * loaded; positions outside the list give null.
     */
    @Override
    public Object getListItem(int position) {
        if (position >= 0 && position < this.items.size()) {
            FeedItem item = this.items.get(position);
            if (item.cellType == 9 && this.taoBaoAd != null) {
                return this.taoBaoAd;
            }

            return item;
        }

        return null;
    }

    public void setExternalClickListener(View.OnClickListener listener) {
        this.externalClickListener = listener;
    }

    public void removeAnimator(View view) {
        this.animators.remove(view);
    }

    public void putAnimator(View view, com.nineoldandroids.animation.Animator animator) {
        this.animators.put(view, animator);
    }

    /**
     * Ignored unless the component host's view is still valid. A SpipeUser message with what 1005
     * adds or removes the user from the following list by isFollowing and tells every registered
     * count listener the new count; any other what shows a failure toast, and arg1 105 also
     * invalidates the session. InviteResult messages toast unless what is 1005. A panel FeedItem
     * with what 10 refreshes its visible panel row.
     */
    @Override
    public void handleMsg(Message msg) {
        if (this.serviceHandler != null && this.serviceHandler.isViewValid()) {
            int what = msg.what;
            if (msg.obj instanceof SpipeUser) {
                SpipeUser user = (SpipeUser) msg.obj;
                if (what == 1005) {
                    BaseAppData baseData = BaseAppData.getInstance();
                    FollowingList followingList = baseData.getFollowingList(this.mContext);
                    if (user.isFollowing()) {
                        followingList.add(user);
                    } else {
                        followingList.remove(user);
                    }

                    for (FollowCountListener countListener : baseData.getFollowCountListeners()) {
                        if (countListener != null) {
                            countListener.onFollowCountChanged(followingList.getCount());
                        }
                    }
                } else {
                    if (msg.arg1 == 105) {
                        SpipeData.instance().invalidateSession();
                    }

                    if (this.anchorView != null) {
                        this.toaster.showToast(this.anchorView, 0, this.mContext.getString(R.string.social_toast_fail_action));
                    }
                }

                // Both the success and failure paths redraw the list so rows pick up the new
                // follow state.
                this.notifyDataSetChanged();
                return;
            }

            if (msg.obj instanceof InviteResult) {
                if (what != 1005 && this.anchorView != null) {
                    this.toaster.showToast(this.anchorView, 0, this.mContext.getString(R.string.social_toast_fail_invite));
                }

                this.notifyDataSetChanged();
                return;
            }

            if (msg.obj instanceof FeedItem) {
                FeedItem item = (FeedItem) msg.obj;
                if (item.isPanel() && what == 10) {
                    this.refreshPanel(item.panel);
                }
            }
        }
    }

    /**
     * Results without content are ignored. With content the article is marked detailLoaded even
     * when its key is no longer in detailCache, but the detail is stored only if the key is still
     * there, so scrapped rows do not refill the cache.
     */
    void onDetailLoaded(Article article, ArticleDetail detail) {
        if (detail != null && !StringUtils.isEmpty(detail.content) && article != null) {
            article.detailLoaded = true;
            String articleKey = article.getItemKey();
            if (this.detailCache.containsKey(articleKey)) {
                this.detailCache.put(articleKey, detail);
                if (Logger.debug()) {
                    Logger.d("ArticleDetailCache", "onDetailLoaded: key = " + articleKey + ", detail = " + detail + " ArticleDetailCache Size = " + this.detailCache.size());
                }
            }
        }
    }

    /**
     * Groups runs of consecutive items that share a calendar day of behotTime (seconds, scaled to
     * milliseconds) and adds one section per run, keyed by the first item's behotTime. Items on
     * days D, D and D-1 give sections of 2 and 1; the same day appearing again after another day
     * starts a new section.
     */
    @Override
    protected void generateSections() {
        if (this.sectionEnabled) {
            if (this.items != null && this.items.size() != 0) {
                long startTime = System.currentTimeMillis();
                int count = 0;
                Calendar sectionCalendar = Calendar.getInstance();
                long sectionTime = -1L;
                int lastYear = 0;
                int lastDay = 0;
                int first = -1;

                for (FeedItem item : this.items) {
                    long behotTime = item.behotTime;
                    sectionCalendar.setTimeInMillis(1000L * behotTime);
                    // lastYear starts at 0, which no real year matches, so the first item always
                    // opens a section.
                    int year = sectionCalendar.get(Calendar.YEAR);
                    int day = sectionCalendar.get(Calendar.DAY_OF_YEAR);
                    if (lastYear != year || lastDay != day) {
                        if (first >= 0) {
                            // The run that just ended covers items first through count - 1, so its
                            // length is count - first.
                            this.addSection(count - first, Long.valueOf(sectionTime));
                        }

                        first = count;
                        sectionTime = behotTime;
                        lastDay = day;
                        lastYear = year;
                    }

                    ++count;
                }

                // The last run has no following day change to close it, so it is added here.
                if (first >= 0) {
                    this.addSection(count - first, Long.valueOf(sectionTime));
                }

                long endTime = System.currentTimeMillis();
                Logger.v("ArticleListAdapter", "gen section " + this.items.size() + " in " + (endTime - startTime) + " ms");
            }
        }
    }

    /**
     * Writes the section date as year.MM.dd with zero-padded month and day, then an ideographic
     * space and the weekday name when the index is in range. The side label says today, yesterday
     * or the day before, found by comparing year and day-of-year with now, one day earlier and two
     * days earlier; sections more than three days old or more than a day in the future get no
     * label.
     */
    @Override
    protected void bindSectionView(boolean flag, int position, View view, Long time) {
        SectionHolder holder = (SectionHolder) view.getTag();
        long sectionMillis = time * 1000L;
        this.calendar.setTimeInMillis(sectionMillis);
        StringBuilder builder = new StringBuilder();
        builder.append(this.calendar.get(Calendar.YEAR)).append(".");
        int month = this.calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            builder.append("0");
        }
        builder.append(month).append(".");
        int dayOfMonth = this.calendar.get(Calendar.DAY_OF_MONTH);
        if (dayOfMonth < 10) {
            builder.append("0");
        }
        builder.append(dayOfMonth);
        int weekday = this.calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (this.weekdayNames != null && weekday >= 0 && weekday < this.weekdayNames.length) {
            builder.append("\u3000");
            builder.append(this.weekdayNames[weekday]);
        }
        // Setting identical text is skipped so the header does not relayout needlessly.
        if (!builder.toString().equals(holder.textView.getText())) {
            holder.textView.setText(builder.toString());
        }
        int sectionYear = this.calendar.get(Calendar.YEAR);
        int sectionDay = this.calendar.get(Calendar.DAY_OF_YEAR);
        int dayLabel = 0;
        long now = System.currentTimeMillis();
        long diff = now - sectionMillis;
        // The window is in milliseconds: 259,200,000 is three days and -86,400,000 one day ahead.
        // Inside it, a section older than 172,800,000 ms (two days) can only be "day before"; a
        // section 30 hours old, 108,000,000 ms, is checked against today and then yesterday.
        if (diff < 259200000L && diff > -86400000L) {
            if (diff > 172800000L) {
                this.calendar.setTimeInMillis(now - 172800000L);
                int year = this.calendar.get(Calendar.YEAR);
                int day = this.calendar.get(Calendar.DAY_OF_YEAR);
                if (sectionYear == year && sectionDay == day) {
                    dayLabel = R.string.day_before;
                }
            } else {
                this.calendar.setTimeInMillis(now);
                int year = this.calendar.get(Calendar.YEAR);
                int day = this.calendar.get(Calendar.DAY_OF_YEAR);
                if (sectionYear == year && sectionDay == day) {
                    dayLabel = R.string.day_today;
                } else {
                    this.calendar.setTimeInMillis(now - 86400000L);
                    int yesterdayYear = this.calendar.get(Calendar.YEAR);
                    int yesterday = this.calendar.get(Calendar.DAY_OF_YEAR);
                    if (sectionYear == yesterdayYear && sectionDay == yesterday) {
                        dayLabel = R.string.day_yesterday;
                    }
                }
            }
        }

        if (dayLabel > 0) {
            holder.dayText.setText(dayLabel);
        } else {
            holder.dayText.setText("");
        }
        // Colours are reapplied only when the night-mode setting differs from the one this header
        // was last styled for.
        if (holder.nightMode != this.appSettings.isNightModeToggled()) {
            holder.nightMode = this.appSettings.isNightModeToggled();
            this.applyNightMode(this.appSettings.isNightModeToggled(), holder);
        }
    }

    /**
     * Shared show handling for article and stick rows. Unless the row is a repeated redraw (and
     * repeats are not reported), it sends the item's track URLs, ad show events for ad items and a
     * comment show event for articles with a featured comment. It then binds impression type 1,
     * stamps the article's first impression time, and queues a detail load and web preload.
     */
    private void onArticleShown(boolean reused, boolean reportRepeated, FeedItem item, Article article, ImpressionItem impressionItem) {
        if ((!reused || reportRepeated) && item.trackUrls != null && item.trackUrls.size() > 0) {
            AdTrackHelper.sendTrackUrls(item.trackUrls, this.mContext, false, 1);
        }

        if (item.adId > 0L && (!reused || reportRepeated)) {
            JSONObject showData = new JSONObject();

            try {
                if (!StringUtils.isEmpty(item.logExtra)) {
                    showData.put("log_extra", item.logExtra);
                }
            } catch (Exception e) {
                showData = null;
            }

            MobClickCombiner.onEvent(this.mContext, "embeded_ad", "show", item.adId, 0L, showData);
            new AdEventThread(this.mContext, item.adId, item.article, null, "show").startTask();
            AdTrackHelper.sendTrackUrls(item.adTrackUrls, this.mContext);
        }

        if (article.comment != null && (!reused || reportRepeated)) {
            long commentId;
            if (article.comment != null) {
                commentId = article.comment.id;
            } else {
                commentId = 0L;
            }

            // The headline category logs "headline_comment_show"; favourites, PGC and search lists
            // log none, and any other category logs "<category>_comment_show".
            if (this.categoryName.equals("__all__")) {
                MobClickCombiner.onEvent(this.mContext, "click_list_comment", "headline_comment_show", item.adId, commentId);
            } else if (!this.categoryName.equals("__favor__") && !this.categoryName.equals("__pgc__") && !this.categoryName.equals("__search__")) {
                MobClickCombiner.onEvent(this.mContext, "click_list_comment", this.categoryName + "_comment_show", item.adId, commentId);
            }
        }

        String adIdStr = "";
        if (item.adId > 0L) {
            adIdStr = String.valueOf(item.adId);
        }

        impressionItem.setImpressionInfo(1, article.getItemKey(), String.valueOf(article.groupId), adIdStr, "item_id", article.itemId, "aggr_type", article.aggrType);
        if (this.isImpressionEnabled()) {
            this.bindImpression(impressionItem);
        }

        // Only the first impression is stored: once the timestamp is positive later shows just log
        // it in debug builds.
        if (article.impressionTimestamp <= 0L) {
            article.setImpressionTimestamp(System.currentTimeMillis());
            ArticleDBHelper dbHelper = ArticleDBHelper.getInstance(this.mContext);
            if (dbHelper != null) {
                dbHelper.updateImpression(article);
            }
        } else if (Logger.debug()) {
            Logger.v("ArticleListAdapter", "has impression : gid = " + article.groupId + ", title = " + article.title + ", ts = " + article.impressionTimestamp);
        }

        // On Wi-Fi preloadable articles are queued even while scrolling; otherwise any shown
        // article is queued, but only while the list is not scrolling. The null value marks the
        // key as requested for onDetailLoaded.
        if (article.isPreloadable() && this.networkHelper.isWifiOn() && this.detailLoader != null) {
            String key = article.getItemKey();
            this.detailCache.put(key, null);
            this.detailLoader.loadData(key, article, null, null);
        } else if (!this.scrolling.get() && this.detailLoader != null) {
            String key = article.getItemKey();
            this.detailCache.put(key, null);
            this.detailLoader.loadData(key, article, null, null);
        }

        // Web preloading is skipped for ad items.
        if (this.preloadHelper != null && item.adId <= 0L) {
            this.preloadHelper.preload(article);
        }
    }

    /**
     * Impressions are recorded only while resumed and while the list counts as active.
     */
    @Override
    public boolean shouldRecordImpression(int position, ImpressionItem listener) {
        return !this.resumed ? false : this.isImpressionEnabled();
    }

    /**
     * Finds the dislike button of the first visible feed row that has no visible digg layout and a
     * visible dislike view in either its info layout or its right info layout, and writes that
     * button's window position into array[0] and array[1]. Returns false for null input, an array
     * shorter than two, or no such row.
     */
    public boolean getDislikeLocation(ViewGroup group, int[] array) {
        if (group != null && array != null && array.length >= 2) {
            int i = 0;

            for (int count = group.getChildCount(); i < count; ++i) {
                Object tag = group.getChildAt(i).getTag();
                if (tag instanceof FeedItemViewHolder) {
                    FeedItemViewHolder holder = (FeedItemViewHolder) tag;
                    if (holder.diggInfoLayout == null || holder.diggInfoLayout.getVisibility() != View.VISIBLE) {
                        if (holder.infoLayout != null && holder.infoLayout.getVisibility() == View.VISIBLE && holder.infoLayout.dislikeView != null && holder.infoLayout.dislikeView.getVisibility() == View.VISIBLE) {
                            holder.infoLayout.dislikeView.getLocationInWindow(array);
                            return true;
                        }

                        if (holder.rightInfoLayout != null && holder.rightInfoLayout.getVisibility() == View.VISIBLE && holder.rightInfoLayout.dislikeView != null && holder.rightInfoLayout.dislikeView.getVisibility() == View.VISIBLE) {
                            holder.rightInfoLayout.dislikeView.getLocationInWindow(array);
                            return true;
                        }
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Puts the running video back into a holder that shows the controller's current article in the
     * controller's category, and returns whether it did. With auto-pause on, a paused, unfinished
     * video resumes unless it was paused for "leave_tab", the reason pauseVideo uses.
     */
    public boolean reattachVideo(ArticleViewHolder holder) {
        VideoController controller = this.getVideoController();
        if (controller != null && holder != null && holder.article != null && controller.getCurrentArticle() == holder.article && !StringUtils.isEmpty(holder.item.category) && holder.item.category.equals(controller.getCategoryName())) {
            this.selectedArticle = holder.article;
            controller.attachToView(holder.videoContainer, holder.videoCover);
            if (this.appSettings.isVideoAutoPauseEnabled() && controller != null && controller.isPaused() && !controller.isPlayCompleted() && !"leave_tab".equals(controller.getPauseReason())) {
                controller.setPaused(false, "back_former_list_position");
            }

            return true;
        } else {
            return false;
        }
    }

    public Object getFeedItem(int position) {
        return position >= 0 && position < this.items.size() ? this.items.get(position) : null;
    }

    /**
     * Starts the holder's video unless the controller is already playing that article. Any video
     * shown by the host is dismissed first; the player gets the row's full content width and the
     * container's current height.
     */
    public void playVideo(ArticleViewHolder holder) {
        VideoController controller = this.getVideoController();
        if (controller != null && holder != null && holder.article != null) {
            if (controller.getCurrentArticle() != holder.article || controller.isPaused()) {
                if (this.videoHost != null && this.videoHost.getVideoController() != null) {
                    this.videoHost.dismissVideo();
                }

                this.selectedArticle = holder.article;
                int width = this.itemWidth;
                int height = holder.videoContainer.getHeight();
                controller.play(holder.item, width, height, holder.videoContainer, holder.videoCover);
            }
        }
    }

    /**
     * For "news_local" the impression group is keyed by city, so a city change drops the cached
     * group and getImpressionGroup builds a new one.
     */
    public void setLocalCity(String city) {
        if (!StringUtils.equal(this.localCity, city)) {
            this.localCity = city;
            if ("news_local".equals(this.categoryName)) {
                this.resetImpressionGroup();
            }
        }
    }

    /**
     * Acts only on a non-fullscreen video that belongs to this list's category. keepPlaying lets
     * it continue; otherwise, with auto-pause on, a playing video is paused with reason
     * "leave_tab" and a stopped one is released, and without auto-pause the media is released.
     */
    public void pauseVideo(boolean keepPlaying) {
        VideoController controller = this.getVideoController();
        if (controller != null && !controller.isFullScreen() && !StringUtils.isEmpty(controller.getCategoryName()) && controller.getCategoryName().equals(this.categoryName)) {
            if (keepPlaying) {
                controller.continuePlay();
            } else if (this.appSettings.isVideoAutoPauseEnabled()) {
                if (controller.isPlaying()) {
                    controller.setPaused(true, "leave_tab");
                } else {
                    controller.releaseMedia();
                }
            } else {
                controller.releaseMedia();
            }
        }

    }

    /**
     * View types control which recycled rows a builder is handed. Type 1 covers several kinds
     * drawn from the same feed_item layout, which is why those builders convert a differing
     * FeedItemViewHolder with initFrom instead of inflating again. The mapping has to agree with
     * getFeedItemView, for example ads with a non-zero ad style other than 3 get type 0.
     */
    @Override
    protected int getContentItemViewType(int position) {
        FeedItem item = this.items.get(position);
        switch (item.cellType) {
            case -2:
                return 6;
            case -1:
                return 5;
            case 0:
                if (item.adId > 0L && item.adStyle != 0) {
                    if (item.adStyle == 3) {
                        return 1;
                    }
                    return 0;
                }
                if (item.stickStyle == 2) {
                    return 7;
                }
                return 1;
            case 1:
            case 11:
                return 1;
            case 3:
                return 2;
            case 9:
                // Loading the ad here, when the list asks for the row's type, means
                // getFeedItemView and getListItem find taoBaoAd already set for the same row.
                if (this.taoBaoAd == null || TaoBaoAdManager.getInstance().needRefresh()) {
                    this.taoBaoAd = this.loadTaoBaoAd(item.adId, item.behotTime, item.adSlotId, item.logExtra);
                }

                if (this.taoBaoAd == null) {
                    return 0;
                }
                return 1;
            case 10:
            case 16:
            case 27:
            case 30:
                return 1;
            case 17:
                return 3;
            case 25:
                return 4;
            default:
                return 0;
        }
    }

    @Override
    protected boolean isContentEnabled(int position) {
        return true;
    }

    /**
     * Must stay larger than every value getContentItemViewType returns, which are 0 through 7.
     */
    @Override
    protected int getContentViewTypeCount() {
        return 9;
    }

    /**
     * Header rows get a SectionHolder tag so bindSectionView can reach their views without
     * findViewById.
     */
    @Override
    protected View newSectionView(Context context, ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.list_item_section, parent, false);
        SectionHolder holder = new SectionHolder();
        holder.background = view.findViewById(R.id.section_bg);
        holder.textView = (TextView) view.findViewById(R.id.section_text);
        holder.dayText = (TextView) view.findViewById(R.id.section_day);
        holder.dividerView = view.findViewById(R.id.section_divider);
        view.setTag(holder);
        return view;
    }

    /**
     * Forwards visibility only while the controller plays the article this adapter started and
     * that video belongs to this category.
     */
    public void setVideoVisible(boolean visible) {
        VideoController controller = this.getVideoController();
        if (controller != null && this.selectedArticle != null && controller.getCurrentArticle() == this.selectedArticle && !StringUtils.isEmpty(controller.getCategoryName()) && controller.getCategoryName().equals(this.categoryName)) {
            controller.onVisibilityChanged(visible);
        }
    }

    /**
     * Resolves the day or night variant of the background, divider and both text colours.
     */
    private void applyNightMode(boolean nightMode, SectionHolder holder) {
        Resources res = this.mContext.getResources();
        UIUtils.setViewBackground(holder.background, ThemeResolver.resolve(R.drawable.bg_date, nightMode));
        holder.dividerView.setBackgroundColor(res.getColor(ThemeResolver.resolve(R.color.divider, nightMode)));
        holder.dayText.setTextColor(res.getColor(ThemeResolver.resolve(R.color.list_section_text_color, nightMode)));
        holder.textView.setTextColor(res.getColor(ThemeResolver.resolve(R.color.list_section_text_color, nightMode)));
    }
    
    public VideoController getVideoController() {
        return this.videoHost != null ? this.videoHost.getVideoController() : null;
    }

    /**
     * Acts only when the flag actually changes. When scrolling stops, visible holders that are
     * playing are stopped and told scrolling ended, and visible article rows whose detail is
     * neither cached nor loading get a load queued, catching up on what onArticleShown left out
     * during the scroll.
     */
    public void setScrolling(boolean scrolling) {
        if (this.scrolling.get() != scrolling) {
            this.scrolling.set(scrolling);
            if (!scrolling) {
                ListView listView = null;
                if (this.listViewRef != null) {
                    listView = this.listViewRef.get();
                }

                if (listView != null) {
                    int childCount = listView.getChildCount();

                    for (int i = 0; i < childCount; ++i) {
                        Object tag = listView.getChildAt(i).getTag();
                        if (tag instanceof ScrollAware) {
                            ScrollAware scrollAware = (ScrollAware) tag;
                            if (scrollAware.isPlaying()) {
                                scrollAware.stopPlaying();
                                scrollAware.onScrollChanged(false);
                            }
                        }

                        if (tag instanceof ArticleViewHolder && this.detailLoader != null) {
                            FeedItem item = ((ArticleViewHolder) tag).item;
                            if (item != null && item.article != null) {
                                String key = item.article.getItemKey();
                                // get returns null both for missing keys and for keys that are
                                // pending, so isLoading keeps a pending load from being queued
                                // twice.
                                if (this.detailCache.get(key) == null && !this.detailLoader.isLoading(key)) {
                                    this.detailCache.put(key, null);
                                    this.detailLoader.loadData(key, item.article, null, null);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Stops impression counting and pauses or releases this category's video when its tab is
     * hidden.
     */
    public void onTabHidden() {
        this.pauseImpressions();
        this.pauseVideo(false);
    }

    public void setDividerVisible(boolean visible) {
        this.sectionVisible = visible;
        this.notifyDataSetChanged();
    }

    /**
     * Moves the running video back into a row that shows its article again (rows of FeedItemHolder2
     * register here when they bind a video cover).
     */
    public void attachVideoHolder(FeedItemHolder2 holder) {
        VideoController controller = this.getVideoController();
        if (controller != null && holder != null && holder.article != null && holder.largeImageLayout != null
                && controller.getCurrentArticle() == holder.article) {
            controller.attachToView(holder.largeImageLayout, holder.largeImage);
        }
    }

    /** the list's display mode (1 for the main feed) */
    public int getListMode() {
        return this.displayMode;
    }

    public String getCategory() {
        return this.categoryName;
    }

    /** whether the event of the given kind (a bit, e.g. 1 for like_show) was logged for the item */
    public boolean hasLogged(int kind, FeedItem item) {
        Integer flags = this.loggedEvents.get(item);
        return flags != null && (flags & kind) != 0;
    }

    /**
     * Sets or clears the kind bit in the item's flags; with flags 1, setting kind 2 gives 3, and
     * then clearing kind 1 gives 2.
     */
    public void setLogged(int kind, FeedItem item, boolean logged) {
        Integer flags = this.loggedEvents.get(item);
        int value = flags != null ? flags : 0;
        this.loggedEvents.put(item, logged ? value | kind : value & ~kind);
    }

    /** an item changed in place: its row is drawn again */
    public void notifyItemChanged(FeedItem item) {
        if (this.items.contains(item)) {
            this.notifyDataSetChanged();
        }
    }

    /** without sharing, rows get no share helper */
    public void setShareEnabled(boolean enabled) {
        if (!enabled) {
            this.sharePresenter = null;
        }
    }

    /** the type of the listed category, given to the rows as their source type */
    public void setCategoryType(int type) {
        this.itemContext.sourceType = type;
    }

    /**
     * The images of the listed articles by url (middle, large and list images), so the detail page
     * can show at once what the list already loaded.
     */
    public Map<String, ImageInfo> getImageInfoMap() {
        Map<String, ImageInfo> map = new HashMap<>();
        // When several articles share an image URL, the later article's ImageInfo replaces the
        // earlier one in the map.
        for (FeedItem item : this.items) {
            Article article = item != null ? item.article : null;
            if (article == null) {
                continue;
            }
            putImage(map, article.middleImage);
            putImage(map, article.largeImage);
            if (article.imageList != null) {
                for (ImageInfo info : article.imageList) {
                    putImage(map, info);
                }
            }
        }
        return map;
    }

    /**
     * Null infos and infos without a URL are skipped.
     */
    private static void putImage(Map<String, ImageInfo> map, ImageInfo info) {
        String url = info != null ? ImageInfo.getUrlFromImageInfo(info, false) : null;
        if (!StringUtils.isEmpty(url)) {
            map.put(url, info);
        }
    }

    public void setEssayStyle(int style) {
        this.essayStyle = style;
    }

    /**
     * Takes effect the next time the sectioned base class calls generateSections.
     */
    public void setSectionEnabled(boolean enabled) {
        this.sectionEnabled = enabled;
    }

    /**
     * Returns the live map, not a copy; changes made through it affect the adapter's own
     * bookkeeping.
     */
    public Map<String, ArticleDetail> getDetailCache() {
        return this.detailCache;
    }

    /**
     * Converts the list position to a data index and queues preloadable cell-type 0 articles from
     * that index onward. The count depends on the network (see prefetchCountWifi) and is capped by
     * the list end: starting at 10 with a count of 5 in a 12-item list covers 10 and 11. Returns
     * true only when at least one task was queued.
     */
    public boolean preloadDetails(int position) {
        if (!this.destroyed && this.detailLoader != null) {
            int start = this.toDataPosition(position);
            if (start >= 0 && start < this.items.size()) {
                if (this.networkHelper == null) {
                    return false;
                } else {
                    NetworkUtils.NetworkType networkType = this.networkHelper.getNetworkType();
                    if (networkType != null && networkType != NetworkUtils.NetworkType.NONE) {
                        int count = this.prefetchCountWifi;
                        if (networkType != NetworkUtils.NetworkType.WIFI) {
                            int loadMode = this.appSettings.getLoadImageMode();
                            if (loadMode == 0) {
                                count = this.prefetchCountMobile;
                            } else if (loadMode == 2) {
                                count = this.prefetchCountLimited;
                            }
                        }

                        if (count <= 0) {
                            return false;
                        } else {
                            int end = Math.min(this.items.size(), count + start);
                            List tasks = new ArrayList<>();

                            for (int i = start; i < end; ++i) {
                                FeedItem item = this.items.get(i);
                                if (item != null && item.cellType == 0 && item.article != null) {
                                    Article article = item.article;
                                    if (article.isPreloadable()) {
                                        tasks.add(new TaskInfo(article.getItemKey(), article, null, null));
                                    }
                                }
                            }

                            if (!tasks.isEmpty()) {
                                this.detailLoader.loadDataList(tasks);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Built once and cached until reset; "news_local" with a known city is grouped by city, every
     * other case by category name.
     */
    @Override
    public ImpressionGroup getImpressionGroup() {
        if (this.impressionGroup == null) {
            String groupKey;
            if ("news_local".equals(this.categoryName) && !StringUtils.isEmpty(this.localCity)) {
                groupKey = this.localCity;
            } else {
                groupKey = this.categoryName;
            }

            this.impressionGroup = ImpressionManager.getInstance().getImpressionGroup(1, groupKey);
        }

        return this.impressionGroup;
    }

    /**
     * Returns a row tagged with an ArticleViewHolder. A fresh layout is inflated when view is
     * null; a row holding another FeedItemViewHolder gets a new ArticleViewHolder copied from the
     * old one with initFrom. Callers must pass null or a view whose tag is a FeedItemViewHolder,
     * as getArticleView ensures.
     */
    private View createArticleView(int position, FeedItem item, View view, ViewGroup parent) {
        View itemView = view;
        if (view == null) {
            itemView = this.inflater.inflate(R.layout.feed_item, parent, false);
            ArticleViewHolder holder = new ArticleViewHolder(this.mContext, this.networkHelper, this.actionListener, this.actionHelper, this.authHelper, this.displayMode, this.layoutHelper, this.columnWidth, 
                    this.coverHeight, this.itemWidth, this.imageHeight, this.scrolling, this.toaster, this.layoutConfig);
            holder.setShareHelper(this.sharePresenter);
            holder.setAvatarLoader(this.videoPlaceholderLoader);
            holder.setSmallAvatarLoader(this.smallVideoLoader);
            holder.initView(itemView);
            holder.setAdapter(this);
            itemView.setTag(holder);
        } else {
            FeedItemViewHolder oldHolder = (FeedItemViewHolder) view.getTag();
            itemView = view;
            if (!(oldHolder instanceof ArticleViewHolder)) {
                ArticleViewHolder holder = new ArticleViewHolder(this.mContext, this.networkHelper, this.actionListener, this.actionHelper, this.authHelper, this.displayMode, 
                        this.layoutHelper, this.columnWidth, this.coverHeight, this.itemWidth, this.imageHeight, this.scrolling, this.toaster, this.layoutConfig);
                holder.initFrom(oldHolder);
                holder.setAdapter(this);
                view.setTag(holder);
                holder.setShareHelper(this.sharePresenter);
                holder.setAvatarLoader(this.videoPlaceholderLoader);
                holder.setSmallAvatarLoader(this.smallVideoLoader);
                return view;
            }
        }

        return itemView;
    }

    /**
     * Builds an ordinary article row: bind, mark selection and divider, then run the shared show
     * handling of onArticleShown.
     */
    private View getArticleView(int position, FeedItem item, View view, ViewGroup parent) {
        if (view != null && !(view.getTag() instanceof FeedItemViewHolder)) {
            view = null;
        }

        View itemView = this.createArticleView(position, item, view, parent);
        ArticleViewHolder holder = (ArticleViewHolder) itemView.getTag();
        boolean reused;
        if (holder.item == item && isReusedView(itemView)) {
            reused = true;
        } else {
            reused = false;
        }

        try {
            holder.bindItem(item, position);
        } catch (Exception e) {
            Logger.throwException(e);
        }

        DuplicatePressedRelativeLayout rootLayout = holder.rootLayout;
        rootLayout.setSelected(position == this.selectedPosition);
        View divider = holder.divider;
        divider.setVisibility(this.sectionVisible ? View.VISIBLE : View.GONE);
        Article article = item.article;
        boolean reportRepeated = this.appSettings.isReportRepeatedShow();
        if (reused && !reportRepeated && Logger.debug()) {
            Logger.d("ArticleListAdapter", "skip show event for item view: " + position);
        }

        if (!this.isShowEventEnabled()) {
            return itemView;
        } else {
            this.onArticleShown(reused, reportRepeated, item, article, holder);
            return itemView;
        }
    }

    /**
     * Builds the row for a login entry using the feed_item layout, converting another
     * FeedItemViewHolder through initFrom when needed, and sends "feed_login_show" unless the row
     * is a repeated redraw.
     */
    private View getLoginView(int position, FeedItem item, View view, ViewGroup parent) {
        View itemView = view;
        if (view != null) {
            itemView = view;
            if (!(view.getTag() instanceof FeedItemViewHolder)) {
                itemView = null;
            }
        }

        LoginViewHolder holder;
        if (itemView == null) {
            itemView = this.inflater.inflate(R.layout.feed_item, parent, false);
            holder = new LoginViewHolder(this.mContext, this.networkHelper, this.actionListener, this.actionHelper, this.wideImageLoader, this.displayMode, this.layoutHelper, this.columnWidth, this.coverHeight, this.itemWidth, this.imageHeight, this.scrolling);
            holder.initView(itemView);
            itemView.setTag(holder);
        } else {
            FeedItemViewHolder oldHolder = (FeedItemViewHolder) itemView.getTag();
            if (!(oldHolder instanceof LoginViewHolder)) {
                holder = new LoginViewHolder(this.mContext, this.networkHelper, this.actionListener, this.actionHelper, this.wideImageLoader, this.displayMode, this.layoutHelper, this.columnWidth, this.coverHeight, this.itemWidth, this.imageHeight, this.scrolling);
                holder.initFrom(oldHolder);
                itemView.setTag(holder);
            } else {
                holder = (LoginViewHolder) oldHolder;
            }
        }

        boolean reused = false;
        if (holder.item == item && isReusedView(itemView)) {
            reused = true;
        }

        try {
            holder.bindItem(item, position);
        } catch (Exception e) {
            Logger.throwException(e);
        }

        if (this.isShowEventEnabled()) {
            LoginEntry loginEntry = item.loginEntry;
            boolean reportRepeated = this.appSettings.isReportRepeatedShow();
            if (!reused || reportRepeated) {
                this.sendLoginEvent(loginEntry, "feed_login_show");
            }
        }

        return itemView;
    }

    /**
     * Builds a panel row. A new holder runs initItem once; a recycled holder is resumed because
     * onMovedToScrapHeap paused it. When show events are enabled, a panel forced to refresh or
     * expired starts a PanelRefreshThread that reports through the handler, and the show event
     * uses showEventTag with the panel id.
     */
    private View getPanelView(int position, FeedItem item, View view, ViewGroup parent) {
        PanelViewHolder panelHolder = null;
        View panelLayout = view;
        if (view != null) {
            panelLayout = view;
            if (!(view.getTag() instanceof PanelViewHolder)) {
                panelLayout = null;
            }
        }

        if (panelLayout == null) {
            panelLayout = this.inflater.inflate(R.layout.list_panel_item, parent, false);
            panelHolder = new PanelViewHolder(this.mContext);
            panelHolder.initView(panelLayout);
            panelLayout.setTag(panelHolder);

            try {
                panelHolder.initItem(item);
            } catch (Exception e) {
                Logger.throwException(e);
            }
        } else {
            panelHolder = (PanelViewHolder) panelLayout.getTag();
            panelHolder.resume();
        }

        try {
            panelHolder.bindItem(item, position);
        } catch (Exception e) {
            Logger.throwException(e);
        }

        if (this.isShowEventEnabled()) {
            Panel panel = item.panel;
            if (panel.forceRefresh || panel.isExpired()) {
                new PanelRefreshThread(this.mContext, item, this.handler, panel.forceRefresh).startTask();
            }

            boolean reportRepeated = this.appSettings.isReportRepeatedShow();
            boolean hadShow = false;
            if (panelHolder.item == item && isReusedView(panelLayout)) {
                hadShow = true;
            }

            if ((reportRepeated || !hadShow) && item.panel != null) {
                MobClickCombiner.onEvent(this.mContext, "widget", this.showEventTag, item.panel.id, 0L);
            } else if (Logger.debug()) {
                Logger.d("ArticleListAdapter", "skip show event for panel view: " + position);
            }
        }

        return panelLayout;
    }

    /**
     * The Wi-Fi, mobile and limited counts come from the maximum, normal and minimum preload
     * counts.
     */
    private void loadPreloadCounts() {
        prefetchCountWifi = this.appSettings.getPreloadCountMax();
        prefetchCountMobile = this.appSettings.getPreloadCountNormal();
        prefetchCountLimited = this.appSettings.getPreloadCountMin();
    }

    /**
     * Image loading is switched off only on a mobile network (neither NONE nor Wi-Fi) when the
     * load-image mode is 2; in every other case loaders may load. The placeholder and source-icon
     * loaders are left unchanged.
     */
    private void updateLoadImagePolicy() {
        if (this.networkHelper != null) {
            NetworkUtils.NetworkType networkType = this.networkHelper.getNetworkType();
            int loadMode = this.appSettings.getLoadImageMode();
            LoadImagePolicy policy = LoadImagePolicy.ALWAYS;
            if (networkType != NetworkUtils.NetworkType.NONE && networkType != NetworkUtils.NetworkType.WIFI && loadMode == 2) {
                policy = LoadImagePolicy.NEVER;
            }

            if (this.itemImageLoader != null) {
                this.itemImageLoader.setLoadImagePolicy(policy);
            }

            if (this.wideImageLoader != null) {
                this.wideImageLoader.setLoadImagePolicy(policy);
            }

            if (this.bannerImageLoader != null) {
                this.bannerImageLoader.setLoadImagePolicy(policy);
            }

            if (this.userAvatarLoader != null) {
                this.userAvatarLoader.setAllowLoad(policy != LoadImagePolicy.NEVER);
            }

            if (this.videoPlaceholderLoader != null) {
                this.videoPlaceholderLoader.setAllowLoad(policy != LoadImagePolicy.NEVER);
            }

            if (this.smallVideoLoader != null) {
                this.smallVideoLoader.setAllowLoad(policy != LoadImagePolicy.NEVER);
            }
        }

    }

    /**
     * Show events and impressions in the row builders depend on this; the app state has to equal
     * 102.
     */
    private boolean isShowEventEnabled() {
        if (this.appSettings == null) {
            this.appSettings = ArticleAppData.getInstance();
        }

        return this.appSettings.getAppState() == 102;
    }

    /**
     * commentMode is refreshed from the comment mode before each data change, so views bound
     * during the refresh see the current mode.
     */
    @Override
    public void notifyDataSetChanged() {
        this.commentMode = this.appSettings.getCommentMode();
        super.notifyDataSetChanged();
    }

    /**
     * Order matters: video is paused and the shared recycle helper released before the loaders are
     * stopped and destroyed, then the listeners are removed, the loader fields are nulled so later
     * calls skip them, and visible panels are released.
     */
    @Override
    public void onDestroy() {
        this.destroyed = true;
        this.pauseVideo(false);
        if (this.recycleHelper != null) {
            this.recycleHelper.release();
        }

        if (this.detailLoader != null) {
            this.detailLoader.stop();
        }

        if (this.itemImageLoader != null) {
            this.itemImageLoader.destroy();
        }

        if (this.wideImageLoader != null) {
            this.wideImageLoader.destroy();
        }

        if (this.bannerImageLoader != null) {
            this.bannerImageLoader.destroy();
        }

        if (this.placeholderImageLoader != null) {
            this.placeholderImageLoader.destroy();
        }

        if (this.userAvatarLoader != null) {
            this.userAvatarLoader.destroy();
        }

        if (this.videoPlaceholderLoader != null) {
            this.videoPlaceholderLoader.destroy();
        }

        if (this.smallVideoLoader != null) {
            this.smallVideoLoader.destroy();
        }

        if (this.eventListener != null) {
            AppEventLogger.unregister(BaseAppData.FEED_EVENT, this.eventListener);
        }

        this.appSettings.removeListener(this);
        this.detailLoader = null;
        this.itemImageLoader = null;
        this.wideImageLoader = null;
        this.bannerImageLoader = null;
        this.placeholderImageLoader = null;
        this.userAvatarLoader = null;
        this.videoPlaceholderLoader = null;
        this.smallVideoLoader = null;
        if (this.toaster != null) {
            this.toaster.release();
        }

        this.dispatchPanelState(2);
    }

    /**
     * Cancels the row's animation, pauses a panel holder (resumed again in getPanelView) or
     * recycles any other Recyclable holder, and for article rows forgets the detail cache entry so
     * the cache holds only rows still in use.
     */
    @Override
    public void onMovedToScrapHeap(View view) {
        super.onMovedToScrapHeap(view);
        com.nineoldandroids.animation.Animator animator = this.animators.get(view);
        if (animator != null) {
            animator.cancel();
        }

        Object tag = view.getTag();
        if (tag instanceof PanelViewHolder) {
            PanelViewHolder panelHolder = (PanelViewHolder) tag;
            if (panelHolder != null) {
                panelHolder.pause();
            }
        } else if (tag instanceof Recyclable) {
            Recyclable recyclable = (Recyclable) tag;

            try {
                recyclable.recycle();
            } catch (Exception e) {
                Logger.throwException(e);
            }
        }

        if (tag instanceof ArticleViewHolder) {
            FeedItem item = ((ArticleViewHolder) tag).item;
            if (item != null && item.article != null) {
                String key = item.article.getItemKey();
                this.detailCache.remove(key);
                if (Logger.debug()) {
                    Logger.d("ArticleDetailCache", "remove key = " + key);
                }
            }
        }

    }

    /**
     * resumed is cleared so shouldRecordImpression and isImpressionEnabled stop counting until
     * onResume.
     */
    @Override
    public void onPause() {
        this.pauseImpressions();
        this.resumed = false;
        this.dispatchPanelState(1);
    }

    /**
     * Restores what onPause and onStop stopped: reloads prefetch counts, marks the adapter
     * resumed, resumes the detail loader and every image loader, reapplies the image policy,
     * resumes impressions when there is data, and resumes visible panels.
     */
    @Override
    public void onResume() {
        this.loadPreloadCounts();
        this.resumed = true;
        if (this.detailLoader != null) {
            this.detailLoader.resume();
        }

        if (this.itemImageLoader != null) {
            this.itemImageLoader.resume();
        }

        if (this.wideImageLoader != null) {
            this.wideImageLoader.resume();
        }

        if (this.bannerImageLoader != null) {
            this.bannerImageLoader.resume();
        }

        if (this.userAvatarLoader != null) {
            this.userAvatarLoader.resume();
        }

        if (this.placeholderImageLoader != null) {
            this.placeholderImageLoader.resume();
        }

        if (this.videoPlaceholderLoader != null) {
            this.videoPlaceholderLoader.resume();
        }

        if (this.smallVideoLoader != null) {
            this.smallVideoLoader.resume();
        }

        this.updateLoadImagePolicy();
        if (!this.items.isEmpty()) {
            this.resumeImpressions();
        }

        this.dispatchPanelState(0);
    }

    /**
     * Stops the image and icon loaders; the detail loader keeps running until onDestroy.
     */
    @Override
    public void onStop() {
        if (this.itemImageLoader != null) {
            this.itemImageLoader.stop();
        }

        if (this.wideImageLoader != null) {
            this.wideImageLoader.stop();
        }

        if (this.bannerImageLoader != null) {
            this.bannerImageLoader.stop();
        }

        if (this.placeholderImageLoader != null) {
            this.placeholderImageLoader.stop();
        }

        if (this.userAvatarLoader != null) {
            this.userAvatarLoader.stop();
        }

        if (this.videoPlaceholderLoader != null) {
            this.videoPlaceholderLoader.stop();
        }

        if (this.smallVideoLoader != null) {
            this.smallVideoLoader.stop();
        }

    }

    @Override
    protected int getContentCount() {
        return this.items.size();
    }

    /**
     * False while paused; when resumed, the listener's isActive decides, and a null listener
     * counts as active.
     */
    @Override
    public boolean isImpressionEnabled() {
        return !this.resumed ? false : (this.actionListener != null ? this.actionListener.isActive() : true);
    }

    /**
     * Builds an app download ad row. The holder's download info is cleared unless the same item is
     * being redrawn, so stale progress is not shown for a new ad. Ads backed by TaoBao data report
     * through TaoBaoAdManager and an ad event thread with the promoter added to the event; others
     * send the feed download show event and their track URLs.
     */
    private View getAppAdView(int position, FeedItem item, View view, ViewGroup parent) {
        if (view != null && !(view.getTag() instanceof FeedItemViewHolder)) {
            view = null;
        }

        View itemView;
        AppAdViewHolder holder;
        if (view == null) {
            itemView = this.inflater.inflate(R.layout.feed_item, parent, false);
            holder = new AppAdViewHolder(this.mContext, this.networkHelper, this.actionListener, this.actionHelper, this.displayMode, this.layoutHelper, this.columnWidth, this.coverHeight, this.itemWidth, this.imageHeight, this.itemWidthWide, this.scrolling);
            holder.initView(itemView);
            itemView.setTag(holder);
        } else {
            FeedItemViewHolder oldHolder = (FeedItemViewHolder) view.getTag();
            if (!(oldHolder instanceof AppAdViewHolder)) {
                holder = new AppAdViewHolder(this.mContext, this.networkHelper, this.actionListener, this.actionHelper, this.displayMode, this.layoutHelper, this.columnWidth, this.coverHeight, this.itemWidth, this.imageHeight, this.itemWidthWide, this.scrolling);
                holder.initFrom(oldHolder);
                view.setTag(holder);
                itemView = view;
            } else {
                holder = (AppAdViewHolder) oldHolder;
                itemView = view;
            }
        }

        if (item == null) {
            return itemView;
        } else {
            boolean reused = false;
            if (holder.item == item && isReusedView(itemView)) {
                reused = true;
            }

            if (!reused) {
                holder.appDownloadInfo = null;
            }

            try {
                holder.bindItem(item, position);
            } catch (Exception e) {
                Logger.throwException(e);
            }

            if (!this.isShowEventEnabled()) {
                return itemView;
            } else {
                // Reads as (repeated redraw without repeat reporting) or no app ad; either case
                // skips the show events.
                if (!this.appSettings.isReportRepeatedShow() && reused || item.appAd == null) {
                    if (Logger.debug()) {
                        Logger.d("ArticleListAdapter", "skip show event for ad view: " + position);
                    }
                } else {
                    JSONObject showData = null;

                    try {
                        if (!StringUtils.isEmpty(item.appAd.logExtra)) {
                            showData = new JSONObject();
                            showData.put("log_extra", item.appAd.logExtra);
                        }
                    } catch (Exception e) {
                        showData = null;
                    }

                    if (!StringUtils.isEmpty(item.appAd.taobaoData)) {
                        // The adapter's context must be an Activity for this cast.
                        TaoBaoAdManager.getInstance().onAdShow((Activity) this.mContext, item.appAd.taobaoData, item.appAd.slotId);
                        new AdEventThread(this.mContext, item.appAd.id, -1L, item.appAd.promoter, "show").startTask();
                        try {
                            if (showData == null) {
                                showData = new JSONObject();
                            }

                            showData.put("promoter", item.appAd.promoter);
                        } catch (Exception e) {
                        }
                    } else {
                        MobClickCombiner.onEvent(this.mContext, "feed_download_ad", "show", item.appAd.id, 0L);
                        if (item != null && item.appAd != null) {
                            AdTrackHelper.sendTrackUrls(item.appAd.trackUrls, this.mContext);
                        }
                    }

                    MobClickCombiner.onEvent(this.mContext, "embeded_ad", "show", item.appAd.id, 0L, showData);
                }

                // The impression value is the promoter when present, else the ad id when positive,
                // else empty.
                String impressionValue = "";
                if (item.appAd != null) {
                    if (!StringUtils.isEmpty(item.appAd.promoter)) {
                        impressionValue = item.appAd.promoter;
                    } else if (item.appAd.id > 0L) {
                        impressionValue = String.valueOf(item.appAd.id);
                    }
                }

                holder.setImpressionInfo(2, String.valueOf(item.adId), impressionValue);
                if (this.isImpressionEnabled()) {
                    this.bindImpression(holder);
                }

                return itemView;
            }
        }
    }

    /**
     * Builds a location-based ad row; show events need a non-null lbsAd and a first bind or repeat
     * reporting, and the impression value is the lbsAd id.
     */
    private View getLbsAdView(int position, FeedItem item, View view, ViewGroup parent) {
        if (view != null && !(view.getTag() instanceof FeedItemViewHolder)) {
            view = null;
        }

        View itemView;
        LbsAdViewHolder holder;
        if (view == null) {
            itemView = this.inflater.inflate(R.layout.feed_item, parent, false);
            holder = new LbsAdViewHolder(this.mContext, this.networkHelper, this.actionListener, this.actionHelper, this.displayMode, this.layoutHelper, this.columnWidth, this.coverHeight, this.itemWidth, this.imageHeight, this.itemWidthWide, this.scrolling);
            holder.initView(itemView);
            itemView.setTag(holder);
        } else {
            FeedItemViewHolder oldHolder = (FeedItemViewHolder) view.getTag();
            if (!(oldHolder instanceof LbsAdViewHolder)) {
                holder = new LbsAdViewHolder(this.mContext, this.networkHelper, this.actionListener, this.actionHelper, this.displayMode, this.layoutHelper, this.columnWidth, this.coverHeight, this.itemWidth, this.imageHeight, this.itemWidthWide, this.scrolling);
                holder.initFrom(oldHolder);
                view.setTag(holder);
                itemView = view;
            } else {
                holder = (LbsAdViewHolder) oldHolder;
                itemView = view;
            }
        }

        boolean reused = false;
        if (holder.item == item && isReusedView(itemView)) {
            reused = true;
        }

        try {
            holder.bindItem(item, position);
        } catch (Exception e) {
            Logger.throwException(e);
        }

        if (this.isShowEventEnabled()) {
            if (!this.appSettings.isReportRepeatedShow() && reused || item.lbsAd == null) {
                if (Logger.debug()) {
                    Logger.d("ArticleListAdapter", "skip show event for lbsAd view: " + position);
                }
            } else {
                try {
                    JSONObject showData = new JSONObject();
                    if (!StringUtils.isEmpty(item.lbsAd.logExtra)) {
                        showData.put("log_extra", item.lbsAd.logExtra);
                    }

                    MobClickCombiner.onEvent(this.mContext, "embeded_ad", "show", item.lbsAd.id, 0L, showData);
                } catch (Exception e) {
                }

                AdTrackHelper.sendTrackUrls(item.lbsAd.trackUrls, this.mContext);
            }

            String mediaId = "";
            if (item.lbsAd != null) {
                mediaId = String.valueOf(item.lbsAd.id);
            }

            holder.setImpressionInfo(2, String.valueOf(item.adId), mediaId);
            if (this.isImpressionEnabled()) {
                this.bindImpression(holder);
            }
        }

        return itemView;
    }

    // True when the item is the last one or the next item is a card.
    private boolean isFollowedByCard(int position) {
        // An out-of-range position or an empty list gives false.
        if (position >= 0 && this.items != null && this.items.size() != 0 && position < this.items.size()) {
            if (position == this.items.size() - 1) {
                return true;
            } else {
                FeedItem next = this.items.get(position + 1);
                if (next != null) {
                    return next.cellType == 17;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Builds a card ad row. The show event is skipped when show events are off, for repeated
     * redraws without repeat reporting, or when the item has no card ad; its id is taken from the
     * holder's ad and parsed as a long, with parse failures caught.
     */
    private View getCardAdView(int position, FeedItem item, View view, ViewGroup parent) {
        if (view != null && !(view.getTag() instanceof FeedItemViewHolder)) {
            view = null;
        }

        View itemView;
        CardAdViewHolder holder;
        if (view == null) {
            itemView = this.inflater.inflate(R.layout.feed_item, parent, false);
            holder = new CardAdViewHolder(this.mContext, this.networkHelper, this.actionListener, this.actionHelper, this.handler, this.displayMode, this.layoutHelper, this.columnWidth, this.coverHeight, this.itemWidth, this.imageHeight, this.itemWidthWide, this.scrolling);
            holder.initView(itemView);
            itemView.setTag(holder);
        } else {
            FeedItemViewHolder oldHolder = (FeedItemViewHolder) view.getTag();
            if (!(oldHolder instanceof CardAdViewHolder)) {
                holder = new CardAdViewHolder(this.mContext, this.networkHelper, this.actionListener, this.actionHelper, this.handler, this.displayMode, this.layoutHelper, this.columnWidth, this.coverHeight, this.itemWidth, this.imageHeight, this.itemWidthWide, this.scrolling);
                holder.initFrom(oldHolder);
                view.setTag(holder);
                itemView = view;
            } else {
                holder = (CardAdViewHolder) oldHolder;
                itemView = view;
            }
        }

        boolean reused = false;
        if (holder.item == item && isReusedView(itemView)) {
            reused = true;
        }

        try {
            holder.bindItem(item, position);
        } catch (Exception e) {
            Logger.throwException(e);
        }

        if (!this.isShowEventEnabled() || !this.appSettings.isReportRepeatedShow() && reused || item.cardAd == null) {
            return itemView;
        }

        try {
            long adId = Long.valueOf(holder.ad.adId);
            MobClickCombiner.onEvent(this.mContext, "embeded_ad", "show", adId, 0L, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemView;
    }

    /**
     * State 0 resumes, 1 pauses and 2 releases each panel holder found among the list's child
     * views; other values do nothing.
     */
    private void dispatchPanelState(int state) {
        ListView listView = this.getListView();
        if (listView != null) {
            int i = 0;

            for (int count = listView.getCount(); i < count; ++i) {
                View child = listView.getChildAt(i);
                if (child != null) {
                    Object tag = child.getTag();
                    if (tag instanceof PanelViewHolder) {
                        PanelViewHolder panelHolder = (PanelViewHolder) tag;
                        switch (state) {
                            case 0:
                                panelHolder.resume();
                                break;
                            case 1:
                                panelHolder.pause();
                                break;
                            case 2:
                                panelHolder.release();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Builds a feed ad row and marks it selected when at the selected position. Show events need a
     * feed ad and a first bind or repeat reporting; TaoBao-backed ads report through
     * TaoBaoAdManager with the ad's extra data, others send their track URLs, and both send the
     * embedded ad show event.
     */
    private View getFeedAdView(int position, FeedItem item, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (convertView != null) {
            itemView = convertView;
            if (!(convertView.getTag() instanceof FeedItemViewHolder)) {
                itemView = null;
            }
        }

        FeedAd feedAd = item.feedAd;
        FeedAdViewHolder adHolder;
        if (itemView == null) {
            itemView = this.inflater.inflate(R.layout.feed_item, parent, false);
            adHolder = new FeedAdViewHolder(this.mContext, this.networkHelper, this.actionListener, this.actionHelper, this.displayMode, this.layoutHelper, this.columnWidth, this.coverHeight, this.itemWidth, this.imageHeight, this.scrolling);
            adHolder.initView(itemView);
            itemView.setTag(adHolder);
        } else {
            FeedItemViewHolder oldHolder = (FeedItemViewHolder) itemView.getTag();
            if (!(oldHolder instanceof FeedAdViewHolder)) {
                adHolder = new FeedAdViewHolder(this.mContext, this.networkHelper, this.actionListener, this.actionHelper, this.displayMode, this.layoutHelper, this.columnWidth, this.coverHeight, this.itemWidth, this.imageHeight, this.scrolling);
                adHolder.initFrom(oldHolder);
                itemView.setTag(adHolder);
            } else {
                adHolder = (FeedAdViewHolder) oldHolder;
            }
        }

        boolean reused;
        if (adHolder.item == item && isReusedView(itemView)) {
            reused = true;
        } else {
            reused = false;
        }

        try {
            adHolder.bindItem(item, position);
        } catch (Exception e) {
            Logger.throwException(e);
        }
        DuplicatePressedRelativeLayout rootLayout = adHolder.rootLayout;
        boolean selected = false;
        if (position == this.selectedPosition) {
            selected = true;
        }
        rootLayout.setSelected(selected);

        if (this.isShowEventEnabled()) {
            if (!this.appSettings.isReportRepeatedShow() && reused || feedAd == null) {
                if (Logger.debug()) {
                    Logger.d("ArticleListAdapter", "skip show event for ad view: " + position);
                }
            } else {
                JSONObject showData = null;

                try {
                    if (!StringUtils.isEmpty(feedAd.logExtra)) {
                        showData = new JSONObject();
                        showData.put("log_extra", feedAd.logExtra);
                    }
                } catch (Exception e) {
                }

                if (!StringUtils.isEmpty(feedAd.taobaoData)) {
                    TaoBaoAdManager.getInstance().onAdShow((Activity) this.mContext, feedAd.taobaoData, feedAd.taobaoExtra);
                    new AdEventThread(this.mContext, feedAd.id, -1L, feedAd.promoter, "show").startTask();
                    try {
                        if (showData == null) {
                            showData = new JSONObject();
                        }

                        showData.put("promoter", feedAd.promoter);
                    } catch (Exception e) {
                    }
                } else {
                    AdTrackHelper.sendTrackUrls(feedAd.trackUrls, this.mContext);
                }

                MobClickCombiner.onEvent(this.mContext, "embeded_ad", "show", feedAd.id, 0L, showData);
            }

            String impressionValue = "";
            if (feedAd != null) {
                if (!StringUtils.isEmpty(feedAd.promoter)) {
                    impressionValue = feedAd.promoter;
                } else if (feedAd.id > 0L) {
                    impressionValue = String.valueOf(feedAd.id);
                }
            }

            adHolder.setImpressionInfo(2, String.valueOf(item.adId), impressionValue);
            if (this.isImpressionEnabled()) {
                this.bindImpression(adHolder);
            }
        }

        return itemView;
    }

    /**
     * Builds a creative ad row, used both for cell type 16 and for articles with ad style 3. Show
     * events need a creative ad; the ad also sends its own "show" event and track URLs, and its id
     * is the impression value.
     */
    private View getCreativeAdView(int position, FeedItem item, View view, ViewGroup parent) {
        if (view != null && !(view.getTag() instanceof FeedItemViewHolder)) {
            view = null;
        }

        View itemView;
        CreativeAdViewHolder adHolder;
        if (view == null) {
            itemView = this.inflater.inflate(R.layout.feed_item, parent, false);
            adHolder = new CreativeAdViewHolder(this.mContext, this.networkHelper, this.actionListener, this.actionHelper, this.displayMode, this.layoutHelper, this.columnWidth, this.coverHeight, this.itemWidth, this.imageHeight, this.itemWidthWide, this.scrolling);
            adHolder.initView(itemView);
            itemView.setTag(adHolder);
        } else {
            FeedItemViewHolder oldHolder = (FeedItemViewHolder) view.getTag();
            if (!(oldHolder instanceof CreativeAdViewHolder)) {
                CreativeAdViewHolder newHolder = new CreativeAdViewHolder(this.mContext, this.networkHelper, this.actionListener, this.actionHelper, this.displayMode, this.layoutHelper, this.columnWidth, this.coverHeight, this.itemWidth, this.imageHeight, this.itemWidthWide, this.scrolling);
                newHolder.initFrom(oldHolder);
                view.setTag(newHolder);
                itemView = view;
                adHolder = newHolder;
            } else {
                adHolder = (CreativeAdViewHolder) view.getTag();
                itemView = view;
            }
        }

        boolean reused = false;
        if (adHolder.item == item && isReusedView(itemView)) {
            reused = true;
        }

        try {
            adHolder.bindItem(item, position);
        } catch (Exception e) {
            Logger.throwException(e);
        }

        if (this.isShowEventEnabled()) {
            if (!this.appSettings.isReportRepeatedShow() && reused || item.creativeAd == null) {
                if (Logger.debug()) {
                    Logger.d("ArticleListAdapter", "skip show event for ad view: " + position);
                }
            } else {
                try {
                    JSONObject showData = new JSONObject();
                    if (!StringUtils.isEmpty(item.creativeAd.logExtra)) {
                        showData.put("log_extra", item.creativeAd.logExtra);
                    }

                    MobClickCombiner.onEvent(this.mContext, "embeded_ad", "show", item.creativeAd.id, 0L, showData);
                } catch (Exception e) {
                }

                item.creativeAd.sendEvent(this.mContext, "show");
                AdTrackHelper.sendTrackUrls(item.creativeAd.trackUrls, this.mContext);
            }

            String impressionValue = "";
            if (item.creativeAd != null) {
                impressionValue = String.valueOf(item.creativeAd.id);
            }

            adHolder.setImpressionInfo(2, String.valueOf(item.adId), impressionValue);
            if (this.isImpressionEnabled()) {
                this.bindImpression(adHolder);
            }
        }

        return itemView;
    }

    /**
     * The list contents are copied, so later changes to the caller's list do not reach the
     * adapter.
     */
    public void setItems(List<FeedItem> list) {
        this.items.clear();
        this.items.addAll(list);

        int i = 0;

        while (i < this.items.size()) {
            FeedItem item = this.items.get(i);
            if (item.cellType == -1) {
                this.sectionHeader = item;
                break;
            }

            ++i;
        }

        // previousItem is set only when the header is at index 2 or later: a header at index 3
        // makes index 2 previousItem, a header at index 1 leaves it unset.
        if (this.sectionHeader != null && i > 1 && i < this.items.size()) {
            this.previousItem = this.items.get(i - 1);
        }

        this.notifyDataSetChanged();
    }

    /**
     * Updates the follow state of every item for the user, 1 for follow and 0 for unfollow, and
     * redraws when any item changed, except for changes reported from "card_forum".
     */
    @Override
    public void onFollowChanged(String source, long userId, boolean follow, String cause) {
        boolean changed = false;

        for (FeedItem item : this.items) {
            Context context = this.mContext;
            int followState;
            if (follow) {
                followState = 1;
            } else {
                followState = 0;
            }

            if (FollowStateHelper.updateFollowState(context, item, userId, followState)) {
                changed = true;
            }
        }

        if (changed && !StringUtils.equal(source, "card_forum")) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Checks the network before playing: with no network a toast is shown, on a mobile network
     * without permission to play the confirmation dialog is shown, otherwise playVideo runs.
     * Nothing happens when the controller already plays this article unpaused.
     */
    public void tryPlayVideo(ArticleViewHolder holder, FeedItem item) {
        VideoController controller = this.getVideoController();
        if (controller != null && holder != null && holder.article != null && (controller.getCurrentArticle() != holder.article || controller.isPaused())) {
            if (!NetworkUtils.isNetworkAvailable(this.mContext)) {
                UIUtils.displayToast(this.mContext, R.drawable.close_popup_textpage, R.string.network_unavailable);
                return;
            }

            if (!NetworkUtils.isWifi(this.mContext) && !ArticleAppData.getInstance().isMobilePlayAllowed()) {
                this.showMobileNetworkDialog(this.mContext, item, holder);
                return;
            }

            this.playVideo(holder);
        }
    }

    /**
     * Display mode 2 or a list essay style uses the list layout with its divider; anything else
     * uses the full essay layout. Recycled rows are kept only if their tag matches the holder
     * class needed. Essays bind impression type 1 with the essay group id and the ad id when
     * positive; no show events are sent.
     */
    private View getEssayView(int position, FeedItem item, View view, ViewGroup parent) {
        EssayHolder holder;
        if (this.displayMode != 2 && !EssayHolder.isListStyle(this.essayStyle)) {
            if (view != null && !(view.getTag() instanceof EssayViewHolder)) {
                view = null;
            }

            if (view == null) {
                view = this.inflater.inflate(R.layout.feed_essay_item, parent, false);
                holder = new EssayViewHolder(this.mContext, this.networkHelper, this.actionListener, this.imageLoaderManager, this.shareHelper, this.wideImageLoader, this.itemImageLoader, this.displayMode, this.categoryName, this.essayStyle, this.imageHeight);
                ((EssayViewHolder) holder).initView(view);
                view.setTag(holder);
            } else {
                holder = (EssayViewHolder) view.getTag();
            }

            try {
                ((EssayViewHolder) holder).bindItem(item, position);
            } catch (Exception e) {
                Logger.throwException(e);
            }
        } else {
            if (view != null && !(view.getTag() instanceof EssayListViewHolder)) {
                view = null;
            }

            if (view == null) {
                view = this.inflater.inflate(R.layout.list_essay_item, parent, false);
                holder = new EssayListViewHolder(this.mContext, this.networkHelper, this.actionListener, this.imageLoaderManager, this.shareHelper, this.wideImageLoader, this.itemImageLoader, this.displayMode, this.categoryName, this.essayStyle, this.imageHeight, this.layoutConfig);
                ((EssayListViewHolder) holder).initView(view);
                view.setTag(holder);
            } else {
                holder = (EssayListViewHolder) view.getTag();
            }

            try {
                ((EssayListViewHolder) holder).bindItem(item, position);
            } catch (Exception e) {
                Logger.throwException(e);
            }

            View divider = ((EssayListViewHolder) holder).divider;
            int visibility;
            if (this.sectionVisible) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            UIUtils.setViewVisibility(divider, visibility);
        }

        View rootView = holder.rootView;
        rootView.setSelected(position == this.selectedPosition);
        Essay essay = item.groupArticle;
        if (essay != null) {
            String impressionValue = "";
            if (item.adId > 0L) {
                impressionValue = String.valueOf(item.adId);
            }

            holder.setImpressionInfo(1, String.valueOf(essay.groupId), impressionValue);
            if (this.isImpressionEnabled()) {
                this.bindImpression(holder);
            }
        }

        return view;
    }

    /**
     * showEventTag depends on the category, so it is rebuilt here, and the share helper is told
     * the new name.
     */
    public void setCategoryName(String category) {
        this.categoryName = category;
        this.showEventTag = this.getEventLabel("show");
        if (this.sharePresenter != null) {
            this.sharePresenter.setCategoryName(this.categoryName);
        }

    }

    /**
     * "__all__" gives event + "_headline", an empty category gives the bare event, and any other
     * category gives event + "_" + category, for example "show_news_local".
     */
    private String getEventLabel(String event) {
        String label;
        if ("__all__".equals(this.categoryName)) {
            label = event + "_headline";
        } else {
            label = event;
            if (!StringUtils.isEmpty(this.categoryName)) {
                label = event + "_" + this.categoryName;
            }
        }

        return label;
    }
}
