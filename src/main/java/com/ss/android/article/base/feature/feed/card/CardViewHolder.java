/*
 * Binds one feed card (a header, a vertical list of child rows and a footer) into a list row, and
 * sends taps on its articles to the matching screen. A card is first attached with bindViews and
 * given list-wide settings with setup. After that, each bindCell clears the container and fills it
 * with rows for every kind of content the FeedItem carries, in a fixed order: cells, sub-items,
 * infos, categories, forum items, forum blocks, groups and games. Row views come from a shared
 * ViewPool keyed by an integer type and go back to it through recycle. The isBound flag is shared
 * by binding, recycling, scroll callbacks, isPlaying and stopPlaying.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.ArticleTypeChecker;
import com.ss.android.article.base.feature.app.db.CityManager;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.ArticleInfo;
import com.ss.android.article.base.feature.article.CategoryItem;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.detail.activity.DetailActivity;
import com.ss.android.article.base.feature.feed.model.CardGroupData;
import com.ss.android.article.base.feature.feed.model.ForumBlockData;
import com.ss.android.article.base.feature.feed.presenter.DetailParams;
import com.ss.android.article.base.feature.forum.model.ForumManager;
import com.ss.android.article.base.feature.forum.model.ForumItem;
import com.ss.android.article.base.feature.game.GameItem;
import com.ss.android.article.base.feature.share.ShareDispatcher;
import com.ss.android.article.base.feature.video.VideoDetailActivity;
import com.ss.android.article.base.ui.PriorityLinearLayout;
import com.ss.android.article.base.utils.CountFormatter;
import com.ss.android.theme.NightModeHelper;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewPool;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.newmedia.data.OpenUrlHelper;
import com.ss.android.sdk.activity.BrowserActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.BaseCardHolder;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.ShareHelper;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.model.CardCellData;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views of one card row and the settings needed to build its child holders, and reacts
 * to list scroll state and pooled recycling through the two adapter interfaces.
 */
public class CardViewHolder extends BaseCardHolder implements ArticleListAdapter.ScrollAware, ArticleListAdapter.Recyclable {

    private Resources resources;

    private ArticleAppData appData;
    public FeedItem feedItem;
    public View rootView;
    public ImageView topPadding;
    public TextView headerText;
    public TextView subTitleText;
    public RelativeLayout headerLayout;
    public PriorityLinearLayout footerLayout;
    public LinearLayout container;
    public ImageView bottomPadding;
    public TextView footerText;
    public ImageView footerArrow;
    public ImageView popIcon;
    /**
     * Built by bindCell with the card id, a card_position of -1 and, when the footer URL has a
     * host, the category query parameter taken from it; it is set to null if building it throws.
     */
    JSONObject cardJson;
    /**
     * Inflated from a ViewStub by inflateVideoHeader the first time a style-2 card is bound, and
     * null until then; applyNightTheme checks it before touching the four video views.
     */
    ViewGroup videoHeader;
    private TextView videoTitle;
    private TextView videoSubtitle;
    private ImageView videoArrow;
    private ImageView videoPopIcon;
    public View divider;
    Context context;
    private ViewGroup parentView;
    private LayoutInflater inflater;
    /**
     * Set true when bindCell completes and cleared by recycle and stopPlaying; onScrollChanged
     * also overwrites it with the idle state, and isPlaying reports it.
     */
    private boolean isBound;
    private NetworkMonitor networkMonitor;
    private DiggActionManager diggActionManager;
    private ShareHelper timeFormatter;
    private int itemHeight;
    private int itemWidth;
    private int largeImageWidth;
    private int largeImageHeight;
    /**
     * Shared with the list and handed to every child holder; while it is true, stopPlaying does
     * nothing.
     */
    private AtomicBoolean scrolling;
    ArticleListAdapter.ItemEventListener cellListener;
    private boolean isNightMode = false;
    int listType;
    public String category;
    private ArticleListAdapter adapter;
    private ShareDispatcher shareDispatcher;
    private AvatarLoader avatarLoader;
    private AvatarLoader infoAvatarLoader;
    /**
     * Copied from the card's cardStyle on each bind: 2 selects the video header and display mode 2
     * for sub-items, 1 the large normal header, and any other value the small header.
     */
    private int displayStyle;
    /**
     * Created in setup; forum block holders receive it, and applyNightTheme reads its context.
     */
    ForumBlockHolder.ForumParams forumParams;
    private MessageHandler handler;
    /**
     * Pool of row views keyed by type: 0 for the shared cell layout, 1 for feed items, 2 for forum
     * blocks and 3 for forum items, as used in bindCell. When it is null every row is inflated and
     * recycle does nothing.
     */
    private ViewPool<ViewGroup> viewPool;
    ForumManager forumManager;
    /**
     * Registered with the shared ForumManager in the constructor.
     */
    private final ForumManager.ForumListener forumCallback = new CardForumListener(this);
    /**
     * Adapter position of the bound card, stored by bindCell.
     */
    int position;

    public static int sSelectedPosition = -1;
    private PopupHelper popupHelper;
    /**
     * Attached to the header, the footer and the video header; each listener object is constructed
     * with this holder.
     */
    private final View.OnClickListener articleClickListener = new CardArticleClickListener(this);

    private final View.OnClickListener popClickListener = new CardPopClickListener(this);
    private final View.OnClickListener itemClickListener = new CardItemClickListener(this);

    /**
     * Captures the context, parent, pool and handler, and registers forumCallback with the
     * ForumManager singleton. No views are looked up here, so bindViews must run before any
     * binding.
     */
    public CardViewHolder(Context context, ViewGroup parent, String category,
                          ViewPool<ViewGroup> viewPool, MessageHandler msgHandler, AtomicBoolean scrolling) {
        this.context = context;
        this.scrolling = scrolling;
        parentView = parent;
        this.category = category;
        appData = ArticleAppData.getInstance();
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        forumManager = ForumManager.getInstance(context);
        forumManager.addListener(forumCallback);
        this.viewPool = viewPool;
        this.handler = msgHandler;
    }

    /**
     * Returns a pooled row view of the given type, or null when there is no pool or the pool has
     * none; every caller then inflates a fresh view.
     */
    private ViewGroup obtainViewGroup(int viewType) {
        if (viewPool == null) {
            return null;
        }
        return viewPool.obtain(viewType);
    }

    /**
     * Records that the sub-item at position has been read, both in memory and in the card's stored
     * JSON. It saves the card and, when the item has a group id, a standalone Article through
     * CityManager. Each guard breaks out of the loop: null inputs, a card without batch-read
     * support or JSON, or an out-of-range position do nothing. An item whose readTimeStamp is
     * already positive returns early, so repeat calls write nothing. Any exception from JSON
     * parsing or saving is printed and swallowed.
     */
    public static void markArticleRead(Context context, FeedItem feedItem, int position) {
        do {
            if (context == null || feedItem == null || !feedItem.supportsBatchRead() ||
                    StringUtils.isEmpty(feedItem.feedJson) || position < 0 || position >= feedItem.subItems.size()) {
                break;
            }

            CityManager cityManager = CityManager.getInstance(context);
            if (cityManager == null) {
                break;
            }

            try {
                FeedItem articleItem = feedItem.subItems.get(position);

                if (articleItem.readTimeStamp > 0) {
                    return;
                }

                // Set before the JSON work, so the in-memory item counts as read even if a later
                // step throws.
                articleItem.readTimeStamp = System.currentTimeMillis();

                // The stored feed JSON is reparsed and its data array rewritten at the same index,
                // which relies on that array matching subItems in order; for example, position 2
                // updates data[2].
                JSONObject json = new JSONObject(feedItem.feedJson);
                JSONArray subItemsJson = json.optJSONArray("data");
                JSONObject subItemJson = subItemsJson.optJSONObject(position);

                // Takes a fresh clock reading, so it can differ slightly from the in-memory
                // readTimeStamp.
                subItemJson.put("read_time_stamp", System.currentTimeMillis());

                subItemsJson.put(position, subItemJson);
                json.put("data", subItemsJson);
                // The whole card JSON string is replaced and persisted, so the read mark survives
                // reloading the card from the store.
                feedItem.feedJson = json.toString();
                cityManager.saveFeedItem(feedItem);

                if (articleItem.article != null) {
                    articleItem.article.lastReadTime = articleItem.readTimeStamp;
                }

                long groupId = subItemJson.optLong("group_id");
                long itemId = subItemJson.optLong("item_id");
                int aggrType = subItemJson.optInt("aggr_type");

                // A missing group_id reads as 0 through optLong, so such items get only the
                // card-level save.
                if (groupId > 0) {
                    Article article = new Article(groupId, itemId, aggrType);
                    article.parseFromJson(subItemJson);
                    article.lastReadTime = System.currentTimeMillis();
                    cityManager.saveArticle(article);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);
    }

    /**
     * Shows the footer only when showFooter is set and both footerText and footerUrl are
     * non-empty. Otherwise it hides the footer and also hides the view that getHolderView finds in
     * the container's last child: the itemHolder root of a cell holder, or the divider of a feed
     * item holder. recycle makes that view visible again before the row returns to the pool.
     */
    private void bindFooter(FeedItem card) {
        if (card == null) {
            return;
        }
        if (card.showFooter && !StringUtils.isEmpty(card.footerText) &&
                !StringUtils.isEmpty(card.footerUrl)) {
            footerText.setText(card.footerText);
            ViewUtils.setVisibility(footerLayout, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(footerLayout, View.GONE);

            if (container != null) {
                // With no children the index is -1; getChildAt then yields null and getHolderView
                // returns null.
                View lastView = container.getChildAt(container.getChildCount() - 1);
                View lastHolderView = getHolderView(lastView);

                ViewUtils.setVisibility(lastHolderView, View.GONE);
            }
        }
    }

    /**
     * Returns false only when an AccountManager exists, info is non-null and the user id differs
     * from info.userId; if either is missing it returns true. bindCell skips every info for which
     * this is true, so only infos with a different user id get rows.
     */
    private boolean isAccountMatched(ArticleInfo info) {
        boolean matched = true;
        AccountManager accountManager = AccountManager.getInstance();

        if (accountManager != null && info != null) {
            if (accountManager.getUserId() != info.userId) {
                matched = false;
            }
        }
        return matched;
    }

    /**
     * Reads the holder stored in a row's tag and returns the itemHolder root view for a
     * CardCellHolder or the divider view for a FeedItemHolder. It returns null for a null row or
     * any other tag. bindFooter hides this view on the last row and recycle shows it again.
     */
    private View getHolderView(View parent) {
        if (parent == null) {
            return null;
        }

        Object obj = parent.getTag();

        if (obj instanceof CardCellHolder) {
            CardCellHolder holder = (CardCellHolder) obj;

            return holder.itemHolder.rootView;
        } else if (obj instanceof FeedItemHolder) {
            FeedItemHolder holder = (FeedItemHolder) obj;

            return holder.dividerView;
        } else {
            return null;
        }
    }

    /**
     * The header becomes tappable only when the card has a jump URL, while the footer and pop icon
     * always get their listeners. It runs at the end of bindCell, after the header and footer are
     * laid out.
     */
    private void bindClickListeners() {
        if (!(StringUtils.isEmpty(feedItem.jumpUrl))) {
            headerLayout.setOnClickListener(articleClickListener);
        } else {
            // A listener from an earlier bind on a reused row stays set; only clickability is
            // turned off.
            headerLayout.setClickable(false);
        }
        footerLayout.setOnClickListener(articleClickListener);
        popIcon.setOnClickListener(popClickListener);
    }

    /**
     * Lays out one of two headers from displayStyle. For non-video styles it hides the video
     * header and styles the normal one. Style 1 shows the divider, a 15 rather than 12 subtitle
     * size, 8dp vertical padding and the card title background. The whole normal header hides when
     * both title and subtitle are empty. For style 2 the video header is inflated on first use,
     * the divider always shows, and the header tap and arrow are active only with a non-empty
     * jumpUrl. The video pop icon is always hidden.
     */
    private void bindHeaderStyle(FeedItem feedItem) {
        if (feedItem == null) {
            return;
        }
        // style 2 uses the video header, style 1 the large general header
        if (displayStyle != 2) {
            ViewUtils.setVisibility(videoHeader, View.GONE);
            ViewUtils.setText(headerText, feedItem.title);
            subTitleText.setText(feedItem.subTitle);
            boolean styleLarge = displayStyle == 1;

            ViewUtils.setVisibility(divider, styleLarge ? View.VISIBLE : View.GONE);

            subTitleText.setTextColor(
                    resources.getColor(
                            ThemeResolver.resolveForTheme(
                                    styleLarge ? R.color.ssxinzi1 : R.color.ssxinzi3,
                                    isNightMode
                            )
                    )
            );
            // The one-argument setTextSize takes scaled pixels, so 15 and 12 are sp values.
            subTitleText.setTextSize(styleLarge ? 15 : 12);

            // The 8 is a dp value handed to dipToPx; the small style gets no vertical padding at
            // all.
            final int padding = styleLarge ?
                    (int) ViewUtils.dipToPx(context, 8) :
                    0;

            // Only top and bottom padding change; left and right are read back and kept.
            headerLayout.setPadding(
                    headerLayout.getPaddingLeft(), padding, headerLayout.getPaddingRight(), padding);

            ViewUtils.setBackground(headerText,
                    ThemeResolver.resolveForTheme(
                            styleLarge ? R.drawable.feed_card_title_bg : R.drawable.red_theme_textpage,
                            isNightMode
                    )
            );

            final boolean hideTitle = StringUtils.isEmpty(feedItem.subTitle) && StringUtils.isEmpty(feedItem.title);

            ViewUtils.setVisibility(headerLayout, hideTitle ? View.GONE : View.VISIBLE);
        } else {
            inflateVideoHeader();
            videoHeader.setVisibility(View.VISIBLE);
            ViewUtils.setVisibility(headerLayout, View.GONE);
            ViewUtils.setText(videoTitle, feedItem.title);
            videoSubtitle.setText(feedItem.subTitle);
            ViewUtils.setVisibility(divider, View.VISIBLE);
            if (StringUtils.isEmpty(feedItem.jumpUrl)) {
                videoHeader.setOnClickListener(null);
                videoHeader.setClickable(false);
            } else {
                videoHeader.setOnClickListener(articleClickListener);
                videoHeader.setClickable(true);
            }
            videoPopIcon.setVisibility(View.GONE);
            if (StringUtils.isEmpty(feedItem.jumpUrl)) {
                videoArrow.setVisibility(View.GONE);
            } else {
                videoArrow.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Returns the host that Uri parses, or null for an empty URL; a relative string with no scheme
     * also gives a null host, which bindCell treats as no category source.
     */
    private String getHost(String url) {
        String host = null;
        if (!StringUtils.isEmpty(url)) {
            Uri parse = Uri.parse(url);
            host = parse.getHost();
        }
        return host;
    }

    /**
     * Opens the sub-item tagged on the clicked row. Rows without a FeedItem tag, items whose
     * cardType is not 0, and items without an Article do nothing. Three routes are tried in order,
     * stopping at the first that starts: an in-app browser when group flag 4 is set, the article's
     * open_url, then the detail screen. The detail screen is the video detail screen for video
     * articles. Each route logs a card event named from the 1-based row, so row index 2 logs
     * click_article_3.
     */
    void handleArticleClick(View view) {
        do {
            if (view == null || context == null) {
                break;
            }

            Object dataObj = view.getTag(R.id.card_article_view_holder_data);

            if (dataObj == null || !(dataObj instanceof FeedItem)) {
                break;
            }

            // Stays 0 if the position tag is missing or not an Integer, and the failure is only
            // logged.
            int position = 0;

            try {
                position = (Integer) view.getTag(R.id.card_article_position);
            } catch (Exception e) {
                Logger.e("CardViewHolder", "exception in handleArticleItemClick : " + e.toString());
            }

            FeedItem feedItem = (FeedItem) dataObj;

            // Only sub-items with cardType 0 are handled; all other kinds return without any
            // action.
            if (feedItem.cardType != 0) {
                break;
            }

            Article article = feedItem.article;

            if (article == null) {
                break;
            }

            // Computed before category is defaulted below, so an empty category gives an empty
            // action name rather than click_headline.
            final String group_action = getClickEventName(category);
            // Extra JSON for the detail event and intent, holding the card id and the 1-based row
            // position; it becomes null if building it throws.
            JSONObject gd_ext_obj = null;
            try {
                gd_ext_obj = new JSONObject();
                gd_ext_obj.put("card_id", this.feedItem.getCardId());
                gd_ext_obj.put("card_position", position + 1);
            } catch (Exception e) {
                gd_ext_obj = null;
            }

            // Sub-items with a positive ad id report an ad click before any navigation.
            if (feedItem.adId > 0) {
                ErrorHelper.logAdClick(feedItem.logExtra, context, true);
            }

            if (StringUtils.isEmpty(category)) {
                // This writes the holder's own category field, so later clicks and binds also see
                // __all__.
                category = "__all__";
            }

            // If starting the browser throws, the exception is logged and the method falls through
            // to the open_url and detail routes.
            if (article.hasGroupFlag4()) {
                try {
                    // 增加文章详情页展示浏览器
                    Intent intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("use_swipe", true);
                    intent.putExtra("use_anim", true);
                    intent.putExtra("show_toolbar", true);
                    intent.putExtra("ad_id", feedItem.adId);
                    intent.setData(Uri.parse(article.articleUrl));
                    if (!StringUtils.isEmpty(article.source)) {
                        intent.putExtra("title", article.source);
                    }

                    context.startActivity(intent);
                    trackEvent("click_article_" + (position + 1));
                    // gd_ext_obj is null here only if building it failed above; a fresh object
                    // then carries just item_id and aggr_type.
                    if (null == gd_ext_obj) {
                        gd_ext_obj = new JSONObject();
                    }
                    try {
                        gd_ext_obj.put("item_id", article.itemId);
                        gd_ext_obj.put("aggr_type", article.aggrType);
                    } catch (JSONException e) {
                        // ignore
                    }
                    // Logged with the action from getClickEventName and the article's group id;
                    // this route does not mark the item read.
                    EventLogger.logEventWithExtra(context, "go_detail", group_action, article.groupId, 0, gd_ext_obj);
                    return;
                } catch (Exception e) {
                    Logger.w("ArticleListFragment", "open article for natant_level=4 exception: " + e);
                }
            }


            // The click is counted before the resolved URL is opened. If opening throws, the
            // method falls through to the detail screen, which counts the click again.
            if (!StringUtils.isEmpty(article.openUrl)) {
                String url = OpenUrlHelper.resolveOpenUrl(article.openUrl);
                try {
                    trackEvent("click_article_" + (position + 1));
                    ErrorHelper.openWebUrl(context, url);
                    return;
                } catch (Exception e) {
                    Logger.w("ArticleListFragment",
                            "open article with open_url " + article.openUrl + " " + e);
                }
            }

            if (article.getSpecialType() != 0) {
                // no separate handling for special-type articles
            }

            // Starts as a DetailActivity intent and is retargeted to VideoDetailActivity for video
            // articles.
            Intent intent = new Intent(context, DetailActivity.class);

            // update video type
            if (ArticleTypeChecker.isVideoArticle(article)) {
                intent.setClass(context, VideoDetailActivity.class);
            }

            // inject detail params
            DetailParams params = new DetailParams();
            // Reads the raw 0-based tag again; together with the card's full subItems list it
            // tells the detail screen which item to show, so a tap on the second row passes 1.
            int itemIndex = (Integer) view.getTag(R.id.card_article_position);

            params.position = itemIndex;
            params.items = this.feedItem.subItems;

            // The params are stored in shared app data under list type 1 and the category, and the
            // intent carries the same list type and category.
            appData.setDetailParams(params, 1, category);
            intent.putExtra("list_type", 1);
            intent.putExtra("category", category);
            intent.putExtra("view_comments", false);
            intent.putExtra("is_jump_comment", false);
            if (gd_ext_obj != null) {
                intent.putExtra("gd_ext_json", gd_ext_obj.toString());
            }
            context.startActivity(intent);
            // mark read

            markArticleRead(context, this.feedItem, position);

            // The item is marked read only after the detail screen has started; markArticleRead
            // gets the 0-based position, while the event name uses position + 1.
            trackEvent("click_article_" + (position + 1));

            return;
        } while (false);
    }

    /**
     * Inflates the video header stub once and caches its four child views; later calls do nothing
     * because videoHeader is then non-null. A ViewStub leaves the view tree when inflated, so a
     * second lookup of the stub id would find nothing. Night styling is applied straight away when
     * night mode is already on.
     */
    private void inflateVideoHeader() {
        if (videoHeader == null) {
            videoHeader = (ViewGroup) ((ViewStub) rootView.findViewById(R.id.video_style_header_layout_stub)).inflate();
            videoTitle = (TextView) videoHeader.findViewById(R.id.v_title);
            videoSubtitle = (TextView) videoHeader.findViewById(R.id.v_subtitle);
            videoArrow = (ImageView) videoHeader.findViewById(R.id.v_arrow);
            videoPopIcon = (ImageView) videoHeader.findViewById(R.id.v_feed_card_pop_icon);
            videoPopIcon.setOnClickListener(popClickListener);
            if (isNightMode == true) {
                applyNightTheme();
            }
        }
    }

    /**
     * Restyles the video header for the current isNightMode and does nothing until that header
     * exists. Text colors are resolved through forumParams.context, so setup must have run first.
     */
    private void applyNightTheme() {
        if (videoHeader != null) {
            NightModeHelper.applyNightMode(videoHeader, isNightMode);
            videoTitle.setTextColor(ThemeResolver.resolveColor(forumParams.context,
                    R.color.ssxinzi1, isNightMode));
            videoSubtitle.setTextColor(ThemeResolver.resolveColor(forumParams.context,
                    R.color.ssxinzi3, isNightMode));
            videoArrow.setImageResource(ThemeResolver.resolveForTheme(
                    R.drawable.arrow_theme_textpage, isNightMode));
            videoPopIcon.setImageResource(ThemeResolver.resolveForTheme(R.drawable.popicon_listpage, isNightMode));
        }
    }


    /**
     * Returns pooled child rows to the ViewPool and empties the container; without a pool or
     * children it does nothing. The last child first has its holder view made visible again,
     * undoing what bindFooter may have hidden, so the row is reused in its normal state. Only
     * ViewGroup children whose tag is a RecyclableCard go back to the pool, under their own view
     * type. All children are removed from the container.
     */
    @Override
    public void recycle() {
        do {
            if (viewPool == null) {
                break;
            }

            if (container == null) {
                break;
            }

            int size = container.getChildCount();

            if (size == 0) {
                break;
            }

            // 逆序回收
            for (int i = size - 1; i >= 0; i--) {
                View child = container.getChildAt(i);

                if (i == size - 1) {
                    View vi = getHolderView(child);

                    ViewUtils.setVisibility(vi, View.VISIBLE);
                }

                Object holder = child.getTag();

                if (child instanceof ViewGroup && (holder instanceof RecyclableCard)) {
                    RecyclableCard recycle = (RecyclableCard) holder;
                    int type = recycle.getViewType();

                    recycle.recycle();
                    viewPool.recycle(type, (ViewGroup) child);
                }
            }

            // Detaches the rows without requesting a layout pass; clearing isBound makes isPlaying
            // report false.
            container.removeAllViewsInLayout();
            isBound = false;
        } while (false);
    }

    /**
     * Looks up every fixed view of the card layout under the given root. bindCell, setNightMode
     * and the click handlers use these fields directly, so this must run before any of them.
     */
    public void bindViews(View view) {
        rootView = view.findViewById(R.id.root);
        topPadding = (ImageView) view.findViewById(R.id.top_padding);
        headerText = (TextView) view.findViewById(R.id.header);
        subTitleText = (TextView) view.findViewById(R.id.sub_title);
        headerLayout = (RelativeLayout) view.findViewById(R.id.header_layout);
        container = (LinearLayout) view.findViewById(R.id.container);
        footerText = (TextView) view.findViewById(R.id.footer);
        footerLayout = (PriorityLinearLayout) view.findViewById(R.id.footer_layout);
        bottomPadding = (ImageView) view.findViewById(R.id.bottom_padding);
        popIcon = (ImageView) view.findViewById(R.id.feed_card_pop_icon);
        footerArrow = (ImageView) view.findViewById(R.id.footer_arrow);
        divider = view.findViewById(R.id.divider);
    }

    /**
     * Rebuilds the card from feedCard at the given adapter position; a null card or a negative
     * position leaves it unchanged. After the tracking JSON is built, the container is cleared and
     * rows are appended group by group. For each row a pooled view is tried first, and the holder
     * in its tag is reused if it has the right class. Otherwise a new holder is created, taking
     * over the old one where there is one, and stored in the tag. Exceptions while binding a row
     * go to Logger.throwException, and the row is still added.
     */
    public void bindCell(FeedItem feedCard, final int position,
                         boolean isNewArticle, final boolean insertFlag, final boolean infoEndFlag) {

        if (feedCard == null || position < 0) {
            return;
        }

        // Read once per bind and given to every cell holder; it is separate from the isNightMode
        // field, which only setNightMode changes.
        boolean isCardNightMode = appData.isNightModeEnabled();

        feedItem = feedCard;
        displayStyle = feedItem.cardStyle;
        this.position = position;

        try {
            cardJson = new JSONObject();
            cardJson.put("card_id", feedItem.getCardId());
            // -1 marks a card-level entry; handleArticleClick builds its own JSON with a 1-based
            // row position.
            cardJson.put("card_position", -1);
            String url = null;
            if (feedItem != null && !StringUtils.isEmpty(feedItem.footerUrl)) {
                url = feedItem.footerUrl;
            }
            // The category id comes from the footer URL only when that URL has a host; for
            // example, a query of category=news adds category_id news.
            if (context != null && (!StringUtils.isEmpty(url)) && (!StringUtils.isEmpty(getHost(url)))) {
                Uri parse = Uri.parse(url);

                if (parse != null) {
                    String id = parse.getQueryParameter("category");
                    if (!StringUtils.isEmpty(id)) {
                        cardJson.put("category_id", id);
                    }
                }
            }
        } catch (Exception e) {
            cardJson = null;
            Logger.e("CardViewHolder", "exception in bindCellRef : " + e.toString());
        }

        // Rows left from a previous bind are removed here without going back to the pool; recycle
        // is the method that pools them.
        container.removeAllViewsInLayout();
        int cellSize = feedCard.cells != null ? feedCard.cells.size() : 0;

        for (int i = 0; i < cellSize; i++) {
            CardCellData info = feedCard.cells.get(i);
            // Type 0 is the shared cell layout used by cells, infos, categories, groups and games,
            // so a pooled view's tag may hold any of their holder classes and each loop checks the
            // class before reuse.
            ViewGroup view = obtainViewGroup(0);
            CardCellHolder infoHolder = null;

            if (view == null) {
                view = (ViewGroup) inflater.inflate(R.layout.feed_card_cell_layout,
                        parentView, false);
            } else {
                infoHolder = (CardCellHolder) view.getTag();
            }

            ArticleCellHolder holder = null;

            if (infoHolder instanceof ArticleCellHolder) {
                holder = (ArticleCellHolder) infoHolder;
                holder.updatePosition(feedCard.getCardId(), i);
            } else {
                // A new holder gets the card id and row index, and init receives the old holder,
                // which is null for a freshly inflated view.
                holder = new ArticleCellHolder(context, category, listType, 0, true,
                        feedCard.getCardId(), i, scrolling);
                holder.init(view, infoHolder);
                view.setTag(holder);
            }

            try {
                holder.bind(i, info);
            } catch (Exception e) {
                Logger.throwException(e);
            }
            holder.setNightMode(isCardNightMode);
            container.addView(view);
        }

        int feedSize = feedCard.subItems != null ? feedCard.subItems.size() : 0;

        for (int i = 0; i < feedSize; i++) {
            FeedItem subFeed = feedCard.subItems.get(i);

            View view = obtainViewGroup(1);
            FeedItemHolder subFeedHolder = null;
            // A pooled view is reused only when its tag is empty or a FeedItemHolder; any other
            // tag means a new feed_item view is inflated.
            if (view != null && (view.getTag() == null || (view.getTag() instanceof FeedItemHolder))) {
                subFeedHolder = (FeedItemHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.feed_item, parentView, false);
            }

            CardFeedItemHolder holder = null;

            if (subFeedHolder != null && subFeedHolder instanceof CardFeedItemHolder) {
                holder = (CardFeedItemHolder) subFeedHolder;
            } else {
                // New sub-item holders get the list-wide settings from setup. When the pooled view
                // carried a plain FeedItemHolder, copyFrom takes over its views instead of looking
                // them up again.
                holder = new CardFeedItemHolder(context, networkMonitor, cellListener, diggActionManager,
                        listType, timeFormatter, itemWidth, itemHeight, largeImageWidth, largeImageHeight,
                        scrolling, popupHelper, 1);

                if (subFeedHolder == null) {
                    holder.bindViews(view);
                } else {
                    holder.copyFrom(subFeedHolder);
                }

                holder.setItemClickListener(itemClickListener);
                holder.setAdapter(adapter);
                holder.setShareDispatcher(shareDispatcher);
                holder.setAvatarLoader(avatarLoader);
                view.setTag(holder);
            }

            try {
                // Style 2 cards show sub-items in mode 2 and every other style in mode 1;
                // setInsets receives the row index and the total count.
                holder.setDisplayMode(displayStyle == 2 ? 2 : 1);
                holder.setInsets(i, feedSize);
                holder.setInfoAvatarLoader(infoAvatarLoader);
                // The sub-item is bound with the card's adapter position, not the row index.
                holder.bindItem(subFeed, position);
            } catch (Exception e) {
                Logger.throwException(e);
            }

            // The delete button is hidden on every sub-item row inside a card.
            ViewUtils.setVisibility(holder.deleteButton, View.GONE);

            // These two tags are what handleArticleClick reads when the row is tapped.
            view.setTag(R.id.card_article_position, i);
            view.setTag(R.id.card_article_view_holder_data, subFeed);
            container.addView(view);
        }

        int infoSize = feedCard.infos != null ? feedCard.infos.size() : 0;

        for (int i = 0; i < infoSize; i++) {
            ArticleInfo info = feedCard.infos.get(i);

            // Infos for which isAccountMatched is true get no row, and that includes null infos
            // and the case with no AccountManager.
            if (isAccountMatched(info)) {
                continue;
            }
            ViewGroup view = obtainViewGroup(0);
            CardCellHolder infoHolder = null;

            if (view == null) {
                view = (ViewGroup) inflater.inflate(R.layout.feed_card_cell_layout,
                        parentView, false);
            } else {
                infoHolder = (CardCellHolder) view.getTag();
            }

            ArticleInfoCellHolder holder = null;

            if (infoHolder instanceof ArticleInfoCellHolder) {
                holder = (ArticleInfoCellHolder) infoHolder;
                holder.updatePosition(feedCard.getCardId(), i);
            } else {
                holder = new ArticleInfoCellHolder(context, category, listType, feedCard.getCardId(), i, scrolling);
                holder.init(view, infoHolder);
                view.setTag(holder);
            }

            try {
                holder.bind(i, info);
            } catch (Exception e) {
                Logger.throwException(e);
            }
            holder.setNightMode(isCardNightMode);
            container.addView(view);
        }

        int categorySize = feedCard.categories != null ? feedCard.categories.size() : 0;

        for (int i = 0; i < categorySize; i++) {
            CategoryItem categoryItem = feedCard.categories.get(i);
            ViewGroup view = obtainViewGroup(0);
            CardCellHolder infoHolder = null;

            if (view == null) {
                view = (ViewGroup) inflater.inflate(R.layout.feed_card_cell_layout,
                        parentView, false);
            } else {
                infoHolder = (CardCellHolder) view.getTag();
            }

            CategoryCellHolder holder = null;

            if (infoHolder instanceof CategoryCellHolder) {
                holder = (CategoryCellHolder) infoHolder;
                // Category holders also receive the item's category, whether they are reused or
                // newly created.
                holder.updatePosition(feedCard.getCardId(), i, categoryItem.category);
            } else {
                holder = new CategoryCellHolder(context, category, categoryItem.category, listType,
                        feedCard.getCardId(), i, scrolling);
                holder.init(view, infoHolder);
                view.setTag(holder);
            }

            try {
                holder.bind(i, categoryItem);
            } catch (Exception e) {
                Logger.throwException(e);
            }
            holder.setNightMode(isCardNightMode);
            container.addView(view);
        }

        int forumSize = feedCard.forumItems != null ? feedCard.forumItems.size() : 0;

        for (int i = 0; i < forumSize; i++) {
            ForumItem forumItem = feedCard.forumItems.get(i);
            // Forum items use pool type 3, and a pooled view's tag is cast to ForumCellHolder
            // without a check, so that pool type must hold only forum item views.
            ViewGroup view = obtainViewGroup(3);
            ForumCellHolder holder;

            if (view == null) {
                view = (ViewGroup) inflater.inflate(R.layout.card_forum_item, parentView, false);
                holder = new ForumCellHolder(context);
                holder.setLoading(scrolling);
                holder.init(view);
                view.setTag(holder);
            } else {
                holder = (ForumCellHolder) view.getTag();
            }

            // Position and category are refreshed before bind, for new and reused holders alike.
            holder.updatePosition(feedCard.getCardId(), i, category);

            try {
                holder.bind(forumItem, feedCard);
            } catch (Exception e) {
                Logger.throwException(e);
            }

            container.addView(view);
        }

        int blockSize = feedCard.forumBlocks != null ? feedCard.forumBlocks.size() : 0;

        for (int i = 0; i < blockSize; i++) {
            ForumBlockData forumBlock = feedCard.forumBlocks.get(i);
            // Forum blocks use pool type 2 and are inflated against the container rather than
            // parentView; new holders take forumParams from setup.
            ViewGroup view = obtainViewGroup(2);
            ForumBlockHolder holder;

            if (view == null) {
                view = (ViewGroup) inflater.inflate(R.layout.feed_card_forum, container, false);
                holder = new ForumBlockHolder(forumParams);
                holder.init(view);
                view.setTag(holder);
            } else {
                holder = (ForumBlockHolder) view.getTag();
            }

            try {
                holder.bind(i, forumBlock);
            } catch (Exception e) {
                Logger.throwException(e);
            }

            // Unlike the other row kinds, the position is updated after bind here.
            holder.updatePosition(feedCard.getCardId(), i);
            container.addView(view);
        }

        int groupSize = feedCard.groups != null ? feedCard.groups.size() : 0;

        for (int i = 0; i < groupSize; i++) {
            CardGroupData groupData = feedCard.groups.get(i);
            ViewGroup view = obtainViewGroup(0);
            CardCellHolder infoHolder = null;

            if (view == null) {
                view = (ViewGroup) inflater.inflate(R.layout.feed_card_cell_layout, parentView, false);
            } else {
                infoHolder = (CardCellHolder) view.getTag();
            }

            GroupCellHolder holder = null;

            if (infoHolder instanceof GroupCellHolder) {
                holder = (GroupCellHolder) infoHolder;
                holder.updatePosition(feedCard.getCardId(), i);
            } else {
                holder = new GroupCellHolder(context, category,
                        listType, feedCard.getCardId(), i, scrolling);
                holder.init(view, infoHolder);
                view.setTag(holder);
            }

            try {
                holder.bind(i, groupData);
            } catch (Exception e) {
                Logger.throwException(e);
            }
            holder.setNightMode(isCardNightMode);
            container.addView(view);
        }

        int gameSize = feedCard.games != null ? feedCard.games.size() : 0;

        for (int i = 0; i < gameSize; i++) {
            GameItem gameItem = feedCard.games.get(i);

            // Games that are not available get no row, but i still counts them, so row indexes can
            // skip: with an unavailable first game, the next game binds as index 1.
            if (!gameItem.isAvailable()) {
                continue;
            }

            ViewGroup view = obtainViewGroup(0);
            CardCellHolder infoHolder = null;

            if (view == null) {
                view = (ViewGroup) inflater.inflate(R.layout.feed_card_cell_layout,
                        parentView, false);
            } else {
                infoHolder = (CardCellHolder) view.getTag();
            }

            GameCellHolder holder = null;

            if (infoHolder instanceof GameCellHolder) {
                holder = (GameCellHolder) infoHolder;
                holder.updatePosition(feedCard.getCardId(), i);
            } else {
                holder = new GameCellHolder(context, category, listType, handler,
                        feedCard.getCardId(), i, scrolling);
                holder.init(view, infoHolder);
                view.setTag(holder);
            }

            try {
                holder.bind(i, gameItem);
            } catch (Exception e) {
                Logger.throwException(e);
            }
            holder.setNightMode(isCardNightMode);
            container.addView(view);
        }

        // The bottom padding shows unless the card disables it, and for a new article only when
        // infoEndFlag is set; with noBottomPadding false, isNewArticle true and infoEndFlag false
        // it is hidden.
        boolean showBottomPadding = !feedCard.noBottomPadding && (!isNewArticle || infoEndFlag);

        ViewUtils.setVisibility(bottomPadding, showBottomPadding ?
                View.VISIBLE : View.GONE);

        ViewUtils.setVisibility(topPadding, feedItem.noTopPadding ?
                View.GONE : View.VISIBLE);

        // Header, footer and listeners are bound after the rows because bindFooter may hide a view
        // inside the last row.
        bindHeaderStyle(feedItem);
        bindFooter(feedItem);
        bindClickListeners();


        isBound = true;
    }

    /**
     * Stores list-wide settings; call it before the first bindCell.
     */
    public void setup(NetworkMonitor networkMonitor, ArticleListAdapter.ItemEventListener cellListener,
                      DiggActionManager diggActionManager, int listType, String category,
                      ShareHelper timeFormatter, int thumbImgWidth, int thumbImgHeight,
                      int largeImageWidth, int largeImageHeight, ArticleListAdapter adapter,
                      ShareDispatcher dispatcher, AvatarLoader avatarLoader) {
        this.networkMonitor = networkMonitor;
        this.cellListener = cellListener;
        this.diggActionManager = diggActionManager;
        this.listType = listType;
        this.timeFormatter = timeFormatter;
        this.itemWidth = thumbImgWidth;
        this.itemHeight = thumbImgHeight;
        this.largeImageWidth = largeImageWidth;
        this.largeImageHeight = largeImageHeight;
        this.shareDispatcher = dispatcher;
        this.adapter = adapter;
        this.avatarLoader = avatarLoader;

        // A fresh ForumParams is built on each call and shares the same scrolling flag and
        // thumbnail size as the feed item holders.
        forumParams = new ForumBlockHolder.ForumParams();
        forumParams.loading = scrolling;
        forumParams.context = context;
        forumParams.itemWidth = thumbImgWidth;
        forumParams.itemHeight = thumbImgHeight;
        forumParams.listType = listType;
        forumParams.categoryName = category;
    }

    /**
     * Only CardFeedItemHolder instances created after this call receive the helper, since it is
     * passed at construction.
     */
    public void setPopupHelper(PopupHelper helper) {
        popupHelper = helper;
    }

    /**
     * Handed to every sub-item holder on each bind, so a new loader takes effect at the next
     * bindCell.
     */
    public void setInfoAvatarLoader(AvatarLoader loader) {
        infoAvatarLoader = loader;
    }

    /**
     * Logs under the card event group, for example click_article_1 for the first row.
     */
    protected void trackEvent(String event) {
        EventLogger.logEvent(context, "card", event);
    }

    /**
     * Reuses isBound as the playing flag: an idle list marks the card as playing and a scrolling
     * list clears it, whether or not the card is bound.
     */
    @Override
    public void onScrollChanged(boolean scrollIdle) {
        isBound = scrollIdle;
    }

    /**
     * Maps the category to the detail action name: __all__ gives click_headline, any other
     * non-empty category gives click_ plus its name (news gives click_news), and an empty or null
     * one gives an empty string.
     */
    protected String getClickEventName(String category) {
        String groupAction = "";
        if (!StringUtils.isEmpty(category)) {
            if ("__all__".equals(category)) {
                groupAction = "click_headline";
            } else {
                if (!StringUtils.isEmpty(category)) {
                    groupAction = "click_" + category;
                }
            }
        }
        return groupAction;
    }

    /**
     * Restyles the card's fixed views for day or night and does nothing when the mode is
     * unchanged. Child rows are not touched here; they take the mode from app data at the next
     * bindCell. The title background uses the large style only when a card is bound with
     * displayStyle 1. The video header is restyled last through applyNightTheme.
     */
    public void setNightMode(boolean mode) {
        if (isNightMode == mode) {
            return;
        }

        // Set before any styling, so applyNightTheme at the end reads the new mode.
        isNightMode = mode;

        Resources res = context.getResources();

        NightModeHelper.applyNightMode(headerLayout, mode);
        NightModeHelper.applyNightMode(footerLayout, mode);

        footerText.setTextColor(res.getColor(ThemeResolver.resolveForTheme(R.color.ssxinzi1, mode)));

        popIcon.setImageResource(ThemeResolver.resolveForTheme(R.drawable.popicon_listpage, mode));

        CountFormatter.applyNightFilter(mode, topPadding);

        CountFormatter.applyNightFilter(mode, bottomPadding);

        ViewUtils.setBackground(divider,
                ThemeResolver.resolveForTheme(R.color.divider, mode));

        footerArrow.setImageResource(ThemeResolver.resolveForTheme(
                R.drawable.arrow_theme_textpage, mode));

        headerText.setTextColor(
                res.getColor(
                        ThemeResolver.resolveForTheme(R.color.ssxinzi7, mode)
                )
        );
        boolean styleLarge = feedItem != null && displayStyle == 1;

        ViewUtils.setBackground(headerText,
                ThemeResolver.resolveForTheme(
                        styleLarge ? R.drawable.feed_card_title_bg : R.drawable.redtitle_theme_textpage,
                        mode
                )
        );
        subTitleText.setTextColor(
                res.getColor(
                        ThemeResolver.resolveForTheme(
                                styleLarge ? R.color.ssxinzi1 : R.color.ssxinzi3, mode)
                )
        );
        applyNightTheme();

    }

    /**
     * Reports isBound, which binding, recycling, scroll callbacks and stopPlaying all change.
     */
    @Override
    public boolean isPlaying() {
        return isBound;
    }

    /**
     * Does nothing while the list scrolls or when the card isn't bound or playing. Otherwise
     * it clears the flag first, then forwards stopPlaying to every child whose holder is
     * ScrollAware.
     */
    @Override
    public void stopPlaying() {
        do {
            if (!isBound || scrolling.get()) {
                break;
            }

            // Cleared before the container checks, so the flag drops even for a card with no rows.
            isBound = false;

            if (container == null) {
                break;
            }

            int size = container.getChildCount();

            if (size == 0) {
                break;
            }

            for (int i = 0; i < size; i++) {
                View view = container.getChildAt(i);
                Object holder = view.getTag();

                // Rows whose holder does not implement ScrollAware are skipped.
                if (holder instanceof ArticleListAdapter.ScrollAware) {
                    ArticleListAdapter.ScrollAware aware = (ArticleListAdapter.ScrollAware) holder;
                    aware.stopPlaying();
                }
            }
        } while (false);
    }
}
