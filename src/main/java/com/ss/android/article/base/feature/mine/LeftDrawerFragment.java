/*
 * Runs the side drawer panel. It shows an account header with either login buttons or the user's
 * name and avatar, a message button with a count, a list of entries built from built-in defaults
 * merged with a drawer config from BadgeManager, and a bottom row of offline download, night mode
 * and settings buttons. onCreateView only looks up views. onActivityCreated then runs initData
 * (singletons, image loaders, the item list and counter listeners), setupViews (click listeners
 * and sizing) and refreshViews. isNightMode, the counters and the special-row references filled by
 * inflateItems are shared by the update and theme methods. onDestroy removes every listener that
 * initData and refreshAppRecommend registered.
 */
package com.ss.android.article.base.feature.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.browser.MiscBrowserActivity;
import com.ss.android.article.base.feature.app.constant.TextSizeConfig;
import com.ss.android.article.base.feature.app.image.AppImageLoader;
import com.ss.android.article.base.feature.category.download.CategoryDownloadManager;
import com.ss.android.article.base.feature.counter.BadgeCounter;
import com.ss.android.article.base.feature.counter.CountBadge;
import com.ss.android.article.base.feature.counter.FeedCounter;
import com.ss.android.article.base.feature.favorite.FavoriteActivity;
import com.ss.android.article.base.feature.forum.activity.TopicActivity;
import com.ss.android.article.base.feature.main.VideoFeedHost;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.update.activity.ProfileUpdateActivity;
import com.ss.android.article.base.feature.update.item.CommentUpdateManager;
import com.ss.android.article.base.feature.user.account.MobileActivity;
import com.ss.android.article.base.feature.user.social.SocialHelper;
import com.ss.android.article.base.utils.messageBus.MessageBus;
import com.ss.android.article.base.utils.messageBus.event.MessageEvent;
import com.ss.android.article.base.utils.messageBus.model.ActivityHolder;
import com.ss.android.common.app.AbsFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.ad.AdUriResolver;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.data.SchemeHelper;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.sdk.activity.BrowserActivity;
import com.ss.android.sdk.app.AccountListener;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.CounterHost;
import com.ss.android.sdk.app.FeedbackHelper;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.app.counter.SessionCounter;
import com.ss.android.theme.ThemeHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives download, badge, ad and account callbacks through the overridden methods below. Each
 * callback checks isViewValid (or that an activity exists) before touching views.
 */
public class LeftDrawerFragment extends AbsFragment implements CategoryDownloadManager.Listener,
        BadgeManager.BadgeListener, AdUriResolver.OnAdLoadListener, AccountListener {
    private ImageView nightIcon;
    private View settingBtn;
    private TextView settingText;
    private ImageView settingIcon;
    private View settingLayout;
    private ImageView drawerShadow;
    private ImageView loginShadow;
    private View forumDot;
    private LinearLayout itemContainer;
    /**
     * Rows detached by inflateItems are pooled here and reused last in, first out when the list is
     * rebuilt.
     */
    private LinkedList<View> recycledViews = new LinkedList<>();
    AccountManager accountManager;
    ArticleAppData appData;
    private BadgeManager badgeManager;
    private AvatarLoader avatarLoader;
    private AvatarLoader iconLoader;
    private ImageCache imageCache;
    private IWXAPI wxApi;
    private CounterHost.CounterListener friendUpdateListener;
    BadgeCounter friendUpdateCounter;
    private CounterHost.CounterListener commentUpdateListener;
    BadgeCounter commentUpdateCounter;
    private CounterHost.CounterListener activityCountListener;
    private FeedCounter activityCounter;
    private TextView activityTip;
    private CounterHost.CounterListener dynamicCountListener;
    private BadgeCounter dynamicCounter;
    LayoutInflater inflater;
    private TextView dynamicTip;
    private View dynamicDot;
    private SessionCounter sessionCounter;
    private CounterHost.CounterListener sessionCountListener;
    private CountBadge forumCounter;
    private CounterHost.CounterListener forumCountListener;
    /**
     * Copied from ArticleAppData by checkNightMode. applyTheme, applyItemTheme,
     * updateMessageCount, the download callbacks and appendDayMode read it.
     */
    boolean isNightMode = false;
    /**
     * Set by login and read by onLoginResult to log a success event for the chosen platform.
     * onLoginResult resets it to null.
     */
    private String loginPlatform = null;
    /**
     * Last download state seen by updateDownloadState. applyTheme uses it to choose between the
     * close icon and the download icon for the offline button.
     */
    private boolean isDownloading = false;
    /**
     * Set only through setUserViewStatus. It gates the spinner in updateDownloadState and the
     * progress text in onMessage.
     */
    private boolean drawerVisible = false;
    /**
     * Written by updateMessageCount so that applyTheme can recolor the message text without
     * recomputing the counts.
     */
    private boolean hasNewMessage = false;
    /**
     * Built-in entries, identified elsewhere by their icon resource rather than by a key. The
     * first entry has text resource 0 because inflateItems skips its title and refreshViews writes
     * the pgc name into it. No default uses applyicon_leftdrawer, so appRecommendItem stays null
     * unless a config entry carries that icon.
     */
    private final DrawerItem[] defaultItems = {new DrawerItem(R.drawable.pgcicon_leftdrawer, 0),
            new DrawerItem(R.drawable.dynamicicon_leftdrawer, R.string.left_drawer_item_friend_update),
            new DrawerItem(R.drawable.topicicon_leftdrawer, R.string.left_drawer_item_forum),
            new DrawerItem(R.drawable.favoriteicon_leftdrawer, R.string.left_drawer_item_favorite),
            new DrawerItem(R.drawable.activityicon_leftdrawer, R.string.left_drawer_item_activity),
            new DrawerItem(R.drawable.sellicon_leftdrawer, R.string.left_drawer_item_sell),
            new DrawerItem(R.drawable.feedbackicon_leftdrawer, R.string.left_drawer_item_feedback)};
    /**
     * Current entries in display order. buildItems rebuilds the list and inflateItems creates one
     * row per entry in the same order.
     */
    private final List<DrawerItem> items = new ArrayList<>();
    /**
     * One listener shared by every row inflated in inflateItems. The clicked row's tag holds the
     * DrawerItemHolder that onItemClick reads.
     */
    private final View.OnClickListener itemClickListener = new DrawerItemClickListener(this);
    private final View.OnClickListener offlineClickListener = new OfflineClickListener(this);
    private final View.OnClickListener settingClickListener = new SettingClickListener(this);
    private final View.OnClickListener mobileClickListener = new MobileLoginClickListener(this);
    private final View.OnClickListener weixinClickListener = new WeixinLoginClickListener(this);
    private final View.OnClickListener qzoneClickListener = new QzoneLoginClickListener(this);
    private final View.OnClickListener weiboClickListener = new WeiboLoginClickListener(this);
    private final View.OnClickListener moreLoginClickListener = new MoreLoginClickListener(this);
    private final View.OnClickListener userInfoClickListener = new UserInfoClickListener(this);
    private final View.OnClickListener messageClickListener = new MessageClickListener(this);
    private final View.OnClickListener nightClickListener = new NightModeClickListener(this);
    private View rootView;
    private View loginLayout;
    private View logoutLayout;
    private TextView messageView;
    private View messageLayout;
    private ImageView messageImage;
    private ImageView avatarView;
    private TextView userName;
    private ImageView qzoneBtn;
    private ImageView weiboBtn;
    private ImageView mobileBtn;
    private ImageView weixinBtn;
    private View weixinPadding;
    private TextView moreLoginBtn;
    private Animation offlineAnimation;
    private TextView pgcName;
    private View pgcItem;
    private View activityItem;
    private View appRecommendItem;
    private View offlineBtn;
    private TextView offlineText;
    private ImageView offlineIcon;
    private ImageView offlineProgress;
    private View nightBtn;
    private TextView nightText;

    /**
     * Per-row cache of child views, stored as the row's tag. item is the entry currently bound to
     * the row and is replaced whenever a pooled row is reused.
     */
    static class DrawerItemHolder {
        DrawerItem item;
        ImageView icon;
        TextView title;
        TextView tip;
        View dot;
        View background;

        DrawerItemHolder() {
        }

        /**
         * Looks up the child views once, when a row is first inflated. Pooled rows keep these
         * references across rebuilds.
         */
        public void bind(View rootView) {
            this.icon = (ImageView) rootView.findViewById(R.id.item_icon);
            this.title = (TextView) rootView.findViewById(R.id.item_text);
            this.tip = (TextView) rootView.findViewById(R.id.item_tip);
            this.dot = rootView.findViewById(R.id.item_dot);
            this.background = rootView.findViewById(R.id.left_drawer_item_bg);
        }
    }

    /**
     * Sets the row indicator with this precedence: a positive tip_new shows the text "new"; -1
     * shows only the dot; a positive count shows the number, with anything above 99 shown as "99+"
     * (7 gives "7", 150 gives "99+"); 0 or any other negative value hides both.
     */
    private void bindBadge(DrawerItemHolder drawerItemHolder, int badgeCount) {
        if (drawerItemHolder.item != null && drawerItemHolder.item.tip_new > 0) {
            drawerItemHolder.dot.setVisibility(View.INVISIBLE);
            drawerItemHolder.tip.setText("new");
            drawerItemHolder.tip.setVisibility(View.VISIBLE);
        } else if (badgeCount == -1) {
            drawerItemHolder.dot.setVisibility(View.VISIBLE);
            drawerItemHolder.tip.setVisibility(View.INVISIBLE);
        } else if (badgeCount > 0) {
            String countTxt;
            drawerItemHolder.dot.setVisibility(View.INVISIBLE);
            if (badgeCount <= 99) {
                countTxt = String.valueOf(badgeCount);
            } else {
                countTxt = "99+";
            }
            drawerItemHolder.tip.setText(countTxt);
            drawerItemHolder.tip.setVisibility(View.VISIBLE);
        } else {
            drawerItemHolder.dot.setVisibility(View.INVISIBLE);
            drawerItemHolder.tip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the ad on the row under the appstore_btn tag id, where onItemClick reads it back. The
     * row is hidden when the ad doesn't qualify, and a null row is ignored.
     */
    private void bindAppRecommend(AdUriResolver.AdItem rec, View view) {
        if (view != null) {
            if (isAppRecommend(rec)) {
                view.setTag(R.id.appstore_btn, rec);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true only for a non-null ad whose position is left_drawer_app_recommend and whose
     * type is own_applist or wap_app; every other case returns false.
     */
    private boolean isAppRecommend(AdUriResolver.AdItem rec) {
        return rec == null || !"left_drawer_app_recommend".equals(rec.position) || (!"own_applist".equals(rec.type) && !"wap_app".equals(rec.type)) ? false : true;
    }

    // appends the common params and the day/night mode flag to the page url
    private String appendDayMode(String url) {
        // An empty or null url is returned unchanged, with no parameters added.
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        ErrorHelper.appendCommonParams(sb);
        sb.append(sb.indexOf("#") > 0 ? "&" : "#");
        sb.append("tt_daymode=");
        // Night mode writes 0 and day mode writes 1.
        sb.append(this.isNightMode ? '0' : '1');
        return sb.toString();
    }

    /**
     * register is true only from setupViews, so the fragment is added to the resolver once.
     * refreshViews and onRecommendRefresh pass false and only rebind the current ad. Nothing
     * happens when there is no activity or no recommend row.
     */
    private void refreshAppRecommend(boolean register) {
        FragmentActivity activity = getActivity();
        if (activity != null && this.appRecommendItem != null) {
            AdUriResolver resolver = AdUriResolver.getInstance(activity);
            if (resolver != null) {
                if (register) {
                    resolver.addListener(this);
                }
                bindAppRecommend(resolver.getAd("left_drawer_app_recommend", null), this.appRecommendItem);
            }
        }
    }

    /**
     * Showing attaches the shared rotation animation; hiding clears it before setting GONE so the
     * view stops animating.
     */
    private void showOfflineProgress(boolean isLoading) {
        if (isLoading) {
            this.offlineProgress.setVisibility(View.VISIBLE);
            this.offlineProgress.setAnimation(this.offlineAnimation);
            return;
        }
        this.offlineProgress.clearAnimation();
        this.offlineProgress.setVisibility(View.GONE);
    }

    /**
     * Order matters here. appData must be set before buildItems, which reads isSellEnabled.
     * iconLoader must exist before inflateItems binds remote icons. inflateItems must run before
     * the update calls, because it fills activityTip, dynamicTip, dynamicDot and forumDot.
     * itemContainer comes from onCreateView, which runs earlier.
     */
    private void initData() {
        Activity activity = getActivity();
        this.accountManager = AccountManager.getInstance();
        this.appData = ArticleAppData.getInstance();
        this.wxApi = this.appData.getWxApi(getActivity());
        this.accountManager.addAccountListener(this);
        CategoryDownloadManager.getInstance(activity).addListener(this);
        this.badgeManager = BadgeManager.getInstance(activity);
        // Both loaders share this cache; onDestroy stops them before clearing it.
        this.imageCache = new ImageCache();
        Resources res = activity.getResources();
        int avatarSize = res.getDimensionPixelSize(R.dimen.left_drawer_avatar_size);
        AppImageLoader imageLoader = new AppImageLoader(activity);
        this.avatarLoader = new AvatarLoader(R.drawable.default_user_leftdrawer, this.imageCache, imageLoader, avatarSize, false,
                avatarSize, true);
        int iconSize = res.getDimensionPixelSize(R.dimen.left_drawer_icon_size);
        this.iconLoader = new AvatarLoader(0, this.imageCache, imageLoader, iconSize, false, 0, false);
        buildItems();
        inflateItems();
        this.badgeManager.addListener(this);
        // Each counter gets its own listener object kept in a field, so onDestroy can remove the
        // same instance it added. Every listener is constructed with this fragment.
        this.friendUpdateCounter = CommentUpdateManager.getCounter(activity, 2);
        this.friendUpdateListener = new FriendUpdateCountListener(this);
        this.friendUpdateCounter.addListener(this.friendUpdateListener);
        updateMessageCount();
        this.activityCounter = this.appData.getActivityCounter(activity);
        this.activityCountListener = new ActivityCountListener(this);
        this.activityCounter.addListener(this.activityCountListener);
        updateActivityBadge();
        this.dynamicCounter = CommentUpdateManager.getCounter(activity, 0);
        this.dynamicCountListener = new DynamicCountListener(this);
        this.dynamicCounter.addListener(this.dynamicCountListener);
        updateDynamicBadge();
        this.sessionCounter = BaseAppData.getInstance().getSessionCounter(getActivity());
        this.sessionCountListener = new SessionCountListener(this);
        this.sessionCounter.addListener(this.sessionCountListener);
        updateDynamicBadge();
        this.forumCounter = ArticleAppData.getInstance().getForumCounter(getActivity());
        this.forumCountListener = new ForumCountListener(this);
        this.forumCounter.addListener(this.forumCountListener);
        updateForumDot();
        this.commentUpdateCounter = CommentUpdateManager.getCounter(activity, 1);
        this.commentUpdateListener = new CommentUpdateCountListener(this);
        this.commentUpdateCounter.addListener(this.commentUpdateListener);
        updateMessageCount();
        // Loaded once here and reused by showOfflineProgress each time a download starts or ends.
        this.offlineAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.offline_progress);
        this.offlineAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Logs a per-platform event, then branches. Mobile opens MobileActivity for a result with
     * request code 100, which onActivityResult checks. Any other platform starts AuthorizeActivity
     * with the platform as an extra. Without an activity nothing happens and loginPlatform keeps
     * its old value.
     */
    final void login(String platform) {
        Context context = getActivity();
        if (context != null) {
            this.loginPlatform = platform;
            if ("qzone_sns".equals(this.loginPlatform)) {
                onEvent("login_qzone");
            } else if ("qq_weibo".equals(this.loginPlatform)) {
                onEvent("login_qq");
            } else if ("sina_weibo".equals(this.loginPlatform)) {
                onEvent("login_sina");
            } else if ("mobile".equals(this.loginPlatform)) {
                onEvent("login_mobile");
            } else if ("weixin".equals(this.loginPlatform)) {
                onEvent("login_weixin");
            }
            if ("mobile".equals(this.loginPlatform)) {
                MobileActivity.startForResult(this, 100);
                return;
            }
            Intent intent = new Intent(context, AuthorizeActivity.class);
            intent.putExtra("platform", platform);
            context.startActivity(intent);
        }
    }

    /**
     * The session count takes priority: it is clamped to 0..99 and shown as a number. Only when it
     * is 0 does a positive dynamic count show the dot instead. Logged out, both counts are 0 and
     * both indicators stay hidden. For example, session 0 with dynamic 3 shows the dot, and
     * session 120 shows "99". It does nothing until inflateItems has bound the tip and dot.
     */
    final void updateDynamicBadge() {
        if (isViewValid() && this.accountManager != null && this.dynamicTip != null && this.dynamicDot != null) {
            int sessionCount;
            if (this.accountManager.isLogin() && this.sessionCounter != null) {
                sessionCount = this.sessionCounter.getCount();
            } else {
                sessionCount = 0;
            }
            int dynamicCount;
            if (this.accountManager.isLogin() && this.dynamicCounter != null) {
                dynamicCount = this.dynamicCounter.getCount();
            } else {
                dynamicCount = 0;
            }
            if (sessionCount < 0) {
                sessionCount = 0;
            }
            if (sessionCount > 99) {
                sessionCount = 99;
            }
            // Both indicators are reset first, so at most one of them is visible after the checks
            // below.
            this.dynamicTip.setVisibility(View.INVISIBLE);
            this.dynamicDot.setVisibility(View.INVISIBLE);
            if (sessionCount > 0) {
                this.dynamicTip.setVisibility(View.VISIBLE);
                this.dynamicTip.setText(String.valueOf(sessionCount));
                return;
            }
            if (dynamicCount > 0) {
                this.dynamicDot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the dot takes no space when the forum count is 0 or
     * less.
     */
    final void updateForumDot() {
        if (isViewValid() && this.accountManager != null && this.forumDot != null && this.forumCounter != null) {
            int count = this.forumCounter.getCount();
            ViewUtils.setVisibility(this.forumDot, count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called once from onActivityCreated, after initData has set wxApi and the special rows. The
     * weixin button and its spacer show only when the API object exists and reports the app as
     * installed.
     */
    private void setupViews() {
        refreshAppRecommend(true);
        this.offlineBtn.setOnClickListener(this.offlineClickListener);
        this.mobileBtn.setOnClickListener(this.mobileClickListener);
        this.weixinBtn.setOnClickListener(this.weixinClickListener);
        this.qzoneBtn.setOnClickListener(this.qzoneClickListener);
        this.weiboBtn.setOnClickListener(this.weiboClickListener);
        this.moreLoginBtn.setOnClickListener(this.moreLoginClickListener);
        this.loginLayout.setOnClickListener(this.userInfoClickListener);
        this.messageLayout.setOnClickListener(this.messageClickListener);
        this.nightBtn.setOnClickListener(this.nightClickListener);
        this.settingBtn.setOnClickListener(this.settingClickListener);
        if (this.wxApi != null && this.wxApi.isWXAppInstalled()) {
            this.weixinBtn.setVisibility(View.VISIBLE);
            this.weixinPadding.setVisibility(View.VISIBLE);
        } else {
            this.weixinBtn.setVisibility(View.GONE);
            this.weixinPadding.setVisibility(View.GONE);
        }
        // Sizes come from the screen. For a 1080 px width, the left padding is
        // (int)(1080*0.85*0.0955) = 87. For a 1920 px height, the bottom row height is
        // (int)(1920*0.123) = 236. The right padding is the dimen value plus the same 87.
        int paddingLeft = (int) (getResources().getDisplayMetrics().widthPixels * 0.85F * 0.0955F);
        int bottomHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.123F);
        ViewGroup.LayoutParams lp = this.settingLayout.getLayoutParams();
        lp.height = bottomHeight;
        this.settingLayout.setLayoutParams(lp);
        this.settingLayout.setPadding(paddingLeft, this.settingLayout.getPaddingTop(),
                getResources().getDimensionPixelSize(R.dimen.left_drawer_setting_rightpadding) + paddingLeft,
                this.settingLayout.getPaddingBottom());
    }

    /**
     * Switches the header between the logged-in and logged-out layouts. The pgc row is shown only
     * when the pgc id is positive. It then refreshes every badge, the app recommend row and the
     * full theme. It is called from onActivityCreated, onResume, onLoginResult, inflateItems and
     * onDrawerDataChanged.
     */
    private void refreshViews() {
        if (this.accountManager.isLogin()) {
            if (this.pgcItem != null) {
                if (this.pgcName != null) {
                    this.pgcName.setText(this.accountManager.getPgcName());
                }
                if (this.accountManager.getPgcId() > 0L) {
                    this.pgcItem.setVisibility(View.VISIBLE);
                } else {
                    this.pgcItem.setVisibility(View.GONE);
                }
            }
            this.loginLayout.setVisibility(View.VISIBLE);
            this.logoutLayout.setVisibility(View.GONE);
            this.userName.setText(this.accountManager.getUserName());
            this.avatarLoader.bindAvatarUrl(this.avatarView, this.accountManager.getAvatarUrl());
        } else {
            if (this.pgcItem != null) {
                this.pgcItem.setVisibility(View.GONE);
            }
            this.loginLayout.setVisibility(View.GONE);
            // The logged-out layout gets equal side padding; a 1080 px width gives
            // (int)(1080*0.85*0.088) = 80.
            int padding = (int) (getResources().getDisplayMetrics().widthPixels * 0.85F * 0.088F);
            this.logoutLayout.setPadding(padding, this.logoutLayout.getPaddingTop(), padding, this.logoutLayout.getPaddingBottom());
            this.logoutLayout.setVisibility(View.VISIBLE);
            this.userName.setText("");
            this.avatarLoader.bindAvatarUrl(this.avatarView, "");
        }
        updateActivityBadge();
        updateMessageCount();
        updateDynamicBadge();
        updateForumDot();
        refreshAppRecommend(false);
        applyTheme();
    }

    /**
     * Rows without a DrawerItemHolder tag are skipped. Config entries (icon_res 0) get their
     * remote day or night icon rebound, while built-in entries map their icon resource through
     * ThemeResolver. Tip, dot, title and background are recolored for every row.
     */
    private void applyItemTheme() {
        if (this.itemContainer != null && this.itemContainer.getChildCount() > 0) {
            int itemBackground = ThemeHelper.getItemBackground(getActivity(), this.isNightMode);
            for (int i = 0; i < this.itemContainer.getChildCount(); i++) {
                Object holderObj = this.itemContainer.getChildAt(i).getTag();
                DrawerItemHolder holder = holderObj instanceof DrawerItemHolder ? (DrawerItemHolder) holderObj : null;
                if (holder != null) {
                    ThemeHelper.setBackgroundRes(holder.background, itemBackground);
                    holder.tip.setTextColor(getResources().getColor(ThemeResolver.getResId(R.color.left_drawer_item_tip_text, this.isNightMode)));
                    holder.tip.setBackgroundResource(ThemeResolver.getResId(R.drawable.left_drawer_badge_bg, this.isNightMode));
                    if (holder.item != null && holder.item.icon_res == 0) {
                        ImageInfo icon = this.isNightMode ? holder.item.icon_night : holder.item.icon;
                        this.iconLoader.bindImage(holder.icon, icon);
                    } else if (holder.item != null) {
                        holder.icon.setImageResource(ThemeResolver.getResId(holder.item.icon_res, this.isNightMode));
                    }
                    holder.dot.setBackgroundResource(ThemeResolver.getResId(R.drawable.main_tab_dot_bg, this.isNightMode));
                    holder.title.setTextColor(getResources().getColor(ThemeResolver.getResId(R.color.left_drawer_promotion_text, this.isNightMode)));
                }
            }
        }
    }

    /**
     * Adds the friend-update and comment-update counts when logged in and caps the sum at 99; for
     * example 60 + 50 shows "99". A total of 0 or less shows the update_msg_title string at 13sp
     * and clears the selected state. A positive total shows the number at 15sp and marks the
     * layout and image as selected.
     */
    final void updateMessageCount() {
        if (isViewValid() && this.messageView != null && this.accountManager != null) {
            int count;
            if (this.accountManager.isLogin() && this.friendUpdateCounter != null) {
                count = this.friendUpdateCounter.getCount();
            } else {
                count = 0;
            }
            if (this.accountManager.isLogin() && this.commentUpdateCounter != null) {
                count += this.commentUpdateCounter.getCount();
            }
            if (count > 99) {
                count = 99;
            }
            boolean hasMessage = count > 0;
            this.hasNewMessage = hasMessage;
            this.messageLayout.setSelected(hasMessage);
            this.messageImage.setSelected(hasMessage);
            float textSize = hasMessage ? 15.0f : 13.0f;
            this.messageView.setTextSize(textSize);
            int colorRes = this.hasNewMessage ? R.color.left_drawer_not_empty_msg : R.color.left_drawer_empty_msg;
            this.messageView.setTextColor(getResources().getColor(ThemeResolver.getResId(colorRes, this.isNightMode)));
            String text = hasMessage ? String.valueOf(count) : getString(R.string.update_msg_title);
            this.messageView.setText(text);
        }
    }

    /**
     * Clamps the count to 0..99. Missing or expired counter info hides the whole activity row
     * before any count is shown. A count of 0 removes the tip with GONE while the row stays
     * visible.
     */
    final void updateActivityBadge() {
        if (isViewValid() && this.activityTip != null && this.activityCounter != null) {
            int count = this.activityCounter.getCount();
            if (count > 99) {
                count = 99;
            }
            if (count < 0) {
                count = 0;
            }
            if (this.activityCounter.getInfo() == null || this.activityCounter.getInfo().isExpired()) {
                this.activityItem.setVisibility(View.GONE);
                return;
            }
            if (count != 0) {
                this.activityTip.setText(String.valueOf(count));
                this.activityTip.setVisibility(View.VISIBLE);
            } else {
                this.activityTip.setVisibility(View.GONE);
            }
            if (this.activityItem != null) {
                this.activityItem.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only copies the toggle and applies no theme itself. onResume calls refreshViews right after,
     * and refreshViews ends with applyTheme.
     */
    final void checkNightMode() {
        if (this.isNightMode == this.appData.isNightModeToggled()) {
            return;
        }
        this.isNightMode = this.appData.isNightModeToggled();
    }

    /**
     * no-op while the state shown already matches CategoryDownloadManager, so the spinner is
     * toggled only on a change, and only while the drawer is visible
     */
    private void updateDownloadState() {
        if (this.isDownloading == CategoryDownloadManager.isDownloading()) {
            return;
        }
        // The new state is recorded even while the drawer is hidden, so applyTheme still picks the
        // matching offline icon.
        this.isDownloading = CategoryDownloadManager.isDownloading();
        if (this.drawerVisible) {
            showOfflineProgress(CategoryDownloadManager.isDownloading());
        }
    }

    /**
     * Every themed resource goes through ThemeResolver.getResId with the current mode. Row themes
     * are delegated to applyItemTheme. It needs the views found in onCreateView, so it runs only
     * after them, through refreshViews.
     */
    final void applyTheme() {
        boolean toNight = this.isNightMode;
        this.rootView.setBackgroundColor(getResources().getColor(ThemeResolver.getResId(R.color.left_drawer_bg, toNight)));
        // The toggle shows the opposite mode: in night mode it offers the day label and icon, and
        // in day mode the night ones.
        int nightTextRes = toNight ? R.string.left_drawer_item_day : R.string.left_drawer_item_night;
        int nightIconRes = toNight ? R.drawable.dayicon_leftdrawer_btn : R.drawable.nighticon_leftdrawer_btn;
        this.nightIcon.setImageResource(nightIconRes);
        this.nightText.setText(nightTextRes);
        this.nightText.setTextColor(getResources().getColorStateList(ThemeResolver.getResId(R.color.setting_leftdrawer_bottom_text, toNight)));
        int offlineIconRes = this.isDownloading ? ThemeResolver.getResId(R.drawable.closeicon_download_leftdrawer, toNight) : ThemeResolver.getResId(R.drawable.downloadicon_leftdrawer_btn, toNight);
        this.userName.setTextColor(getResources().getColor(ThemeResolver.getResId(R.color.left_drawer_text, toNight)));
        this.messageImage.setImageResource(ThemeResolver.getResId(R.drawable.messageicon_left_drawer_btn, toNight));
        this.avatarView.setBackgroundResource(ThemeResolver.getResId(R.drawable.round_avatar_bg, toNight));
        int msgColorRes = this.hasNewMessage ? R.color.left_drawer_not_empty_msg : R.color.left_drawer_empty_msg;
        this.messageView.setTextColor(getResources().getColor(ThemeResolver.getResId(msgColorRes, toNight)));
        this.offlineIcon.setImageResource(offlineIconRes);
        this.offlineText.setTextColor(getResources().getColorStateList(ThemeResolver.getResId(R.color.setting_leftdrawer_bottom_text, toNight)));
        this.settingIcon.setImageResource(ThemeResolver.getResId(R.drawable.setupicon_leftdrawer_btn, toNight));
        this.settingText.setTextColor(getResources().getColorStateList(ThemeResolver.getResId(R.color.setting_leftdrawer_bottom_text, toNight)));
        this.moreLoginBtn.setTextColor(getResources().getColorStateList(ThemeResolver.getResId(R.color.left_drawer_more_login, this.isNightMode)));
        this.moreLoginBtn.setBackgroundResource(ThemeResolver.getResId(R.drawable.bg_left_drawer_more_login, this.isNightMode));
        this.mobileBtn.setImageResource(ThemeResolver.getResId(R.drawable.leftdrawer_login_phone, this.isNightMode));
        this.weixinBtn.setImageResource(ThemeResolver.getResId(R.drawable.leftdrawer_login_weixin, this.isNightMode));
        this.qzoneBtn.setImageResource(ThemeResolver.getResId(R.drawable.leftdrawer_login_qq, this.isNightMode));
        this.weiboBtn.setImageResource(ThemeResolver.getResId(R.drawable.leftdrawer_login_sina, this.isNightMode));
        this.loginLayout.setBackgroundResource(ThemeResolver.getResId(R.color.left_drawer_login_bg, toNight));
        this.logoutLayout.setBackgroundResource(ThemeResolver.getResId(R.color.left_drawer_login_bg, toNight));
        this.messageLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.left_drawer_msg_bg, toNight));
        this.moreLoginBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(ThemeResolver.getResId(R.drawable.arrow_leftdrawer, toNight)), null);
        this.drawerShadow.setBackgroundColor(getResources().getColor(ThemeResolver.getResId(R.color.view_bg_color, toNight)));
        this.loginShadow.setBackgroundColor(getResources().getColor(ThemeResolver.getResId(R.color.view_bg_color, toNight)));
        applyItemTheme();
        // In night mode the app's night filter darkens the avatar; a null filter removes it in day
        // mode.
        ColorFilter filter = toNight ? ArticleAppData.getNightColorFilter() : null;
        this.avatarView.setColorFilter(filter);
        ThemeHelper.refreshBackground(this.offlineBtn);
        ThemeHelper.refreshBackground(this.nightBtn);
        ThemeHelper.refreshBackground(this.settingBtn);
    }

    /**
     * Starts from the defaults, drops the sell entry when selling is disabled, then splices in
     * config entries. A position from 0 to size inclusive inserts at that index; anything else is
     * appended. Inserts happen one by one, so with 6 entries a config position of 2 lands before
     * the third entry, position 10 is appended, and later positions count the entries already
     * inserted. appData must be set first.
     */
    private void buildItems() {
        this.items.clear();
        this.items.addAll(Arrays.asList(this.defaultItems));
        Iterator<DrawerItem> iter = this.items.iterator();
        while (iter.hasNext()) {
            DrawerItem item = iter.next();
            if (!this.appData.isSellEnabled() && item.icon_res == R.drawable.sellicon_leftdrawer) {
                iter.remove();
            }
        }
        DrawerConfig data = BadgeManager.getInstance(getActivity()).getConfig("drawer");
        if (data != null) {
            for (DrawerItem configItem : data.items) {
                if (configItem.position >= 0 && configItem.position <= this.items.size()) {
                    this.items.add(configItem.position, configItem);
                    continue;
                }
                this.items.add(configItem);
            }
        }
    }

    /**
     * Detaches every current row into the pool and clears its icon image and icon tag. pgcName,
     * pgcItem, activityTip, activityItem and appRecommendItem are cleared so that only rows of the
     * new list set them. Each entry then reuses a pooled row or inflates a new one; only newly
     * inflated rows get a holder and the shared click listener, and pooled rows keep theirs. With
     * an empty list the container stays empty and refreshViews is not called.
     */
    private void inflateItems() {
        FragmentActivity activity = getActivity();
        if (this.itemContainer != null && activity != null) {
            this.pgcName = null;
            this.pgcItem = null;
            this.activityTip = null;
            this.activityItem = null;
            this.appRecommendItem = null;
            int childCount = this.itemContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = this.itemContainer.getChildAt(i);
                Object tag = childAt.getTag();
                DrawerItemHolder holder = tag instanceof DrawerItemHolder ? (DrawerItemHolder) tag : null;
                if (holder != null) {
                    holder.icon.setImageDrawable(null);
                    holder.icon.setTag(null);
                }
                this.recycledViews.add(childAt);
            }
            this.itemContainer.removeAllViews();
            if (!this.items.isEmpty()) {
                if (this.inflater == null) {
                    this.inflater = LayoutInflater.from(activity);
                }
                BadgeManager manager = BadgeManager.getInstance(activity);
                for (DrawerItem item : this.items) {
                    // removeLast reuses the most recently pooled row first.
                    View view = !this.recycledViews.isEmpty() ? this.recycledViews.removeLast() : null;
                    DrawerItemHolder holder;
                    if (view != null && view.getTag() instanceof DrawerItemHolder) {
                        holder = (DrawerItemHolder) view.getTag();
                    } else {
                        view = this.inflater.inflate(R.layout.left_drawer_item, this.itemContainer, false);
                        holder = new DrawerItemHolder();
                        holder.bind(view);
                        view.setTag(holder);
                        view.setOnClickListener(this.itemClickListener);
                    }
                    view.setVisibility(View.VISIBLE);
                    // Row indent from the screen width; a 1080 px width gives
                    // (int)(1080*0.85*0.125) = 114.
                    int paddingLeft = (int) (getResources().getDisplayMetrics().widthPixels * 0.85F * 0.125F);
                    holder.background.setPadding(paddingLeft, holder.background.getPaddingTop(), holder.background.getPaddingRight(), holder.background.getPaddingBottom());
                    holder.item = item;
                    // Indicators are hidden on every bind. Only config entries get their badge
                    // here, from BadgeManager by key. Built-in rows are updated by the update
                    // methods that refreshViews runs.
                    holder.tip.setVisibility(View.INVISIBLE);
                    holder.dot.setVisibility(View.INVISIBLE);
                    if (item.icon_res == 0) {
                        if (this.iconLoader != null) {
                            this.iconLoader.bindImage(holder.icon, item.icon);
                        }
                        holder.title.setText(item.text);
                        bindBadge(holder, manager.getBadgeCount(item.key));
                    } else {
                        holder.icon.setImageResource(item.icon_res);
                        // The pgc row keeps the name written by refreshViews rather than a fixed
                        // title.
                        if (item.icon_res != R.drawable.pgcicon_leftdrawer) {
                            holder.title.setText(item.text_res);
                        }
                        if (item.icon_res == R.drawable.pgcicon_leftdrawer) {
                            this.pgcItem = view;
                            this.pgcName = holder.title;
                        } else if (item.icon_res == R.drawable.activityicon_leftdrawer) {
                            this.activityItem = view;
                            this.activityTip = holder.tip;
                        } else if (item.icon_res == R.drawable.applyicon_leftdrawer) {
                            this.appRecommendItem = view;
                        } else if (item.icon_res == R.drawable.dynamicicon_leftdrawer) {
                            this.dynamicTip = holder.tip;
                            this.dynamicDot = holder.dot;
                        } else if (item.icon_res == R.drawable.topicicon_leftdrawer) {
                            this.forumDot = holder.dot;
                        }
                    }
                    this.itemContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                refreshViews();
            }
        }
    }

    /**
     * Rebinds the indicator of every row from BadgeManager by the row's key without rebuilding the
     * rows. A row with no item is given a count of 0.
     */
    private void refreshItemBadges() {
        if (this.itemContainer != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                BadgeManager manager = BadgeManager.getInstance(activity);
                int childCount = this.itemContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = this.itemContainer.getChildAt(i);
                    DrawerItemHolder holder = childAt.getTag() instanceof DrawerItemHolder ? (DrawerItemHolder) childAt.getTag() : null;
                    if (holder != null) {
                        int badgeCount = holder.item != null ? manager.getBadgeCount(holder.item.key) : 0;
                        bindBadge(holder, badgeCount);
                    }
                }
            }
        }
    }

    /**
     * A config with items and its changed flag set triggers a full rebuild. An unchanged config
     * only refreshes badges. A missing or empty config rebuilds only when the current list size
     * differs from the number of defaults, which drops entries that an earlier config had added.
     */
    @Override
    public void onDrawerDataChanged() {
        if (isViewValid()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                DrawerConfig drawerData = BadgeManager.getInstance(activity).getConfig("drawer");
                if (drawerData != null && !drawerData.items.isEmpty()) {
                    if (drawerData.changed) {
                        buildItems();
                        inflateItems();
                        refreshViews();
                        return;
                    }
                    refreshItemBadges();
                    return;
                }
                if (this.items.size() != this.defaultItems.length) {
                    buildItems();
                    inflateItems();
                    refreshViews();
                }
            }
        }
    }

    /**
     * Dispatches on the entry's icon resource. Config entries (icon_res 0) log a "buy" event
     * labelled with key + "_left", clear their "new" flag and badge, and notify a VideoFeedHost
     * activity. They then open the url: an http url opens in BrowserActivity with the entry's text
     * as title; any other url is adapted and opened with ACTION_VIEW only if some activity can
     * handle it. Exceptions are swallowed, and an empty url opens nothing.
     */
    void onItemClick(View v) {
        if (v != null) {
            Object tag = v.getTag();
            DrawerItemHolder holder = null;
            if (tag instanceof DrawerItemHolder) {
                holder = (DrawerItemHolder) tag;
            }
            if (holder != null && holder.item != null) {
                Activity activity = getActivity();
                if (activity != null) {
                    DrawerItem item = holder.item;
                    if (item.icon_res == 0) {
                        EventLogger.onEvent(activity, "buy", item.key + "_left");
                        item.tip_new = 0;
                        BadgeManager manager = BadgeManager.getInstance(activity);
                        holder.dot.setVisibility(View.INVISIBLE);
                        holder.tip.setVisibility(View.INVISIBLE);
                        manager.clearBadge(item.key);
                        if (activity instanceof VideoFeedHost) {
                            ((VideoFeedHost) activity).onDrawerTipsChanged();
                        }
                        if (!StringUtils.isEmpty(item.url)) {
                            try {
                                if (ErrorHelper.isHttpUrl(item.url)) {
                                    Intent intent = new Intent(activity, BrowserActivity.class);
                                    intent.putExtra("use_anim", true);
                                    intent.putExtra("use_swipe", true);
                                    if (!StringUtils.isEmpty(item.text)) {
                                        intent.putExtra("title", item.text);
                                    }
                                    intent.setData(Uri.parse(item.url));
                                    activity.startActivity(intent);
                                    return;
                                }
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SchemeHelper.adaptUrl(item.url)));
                                if (!IntentUtils.isIntentAvailable(activity, viewIntent)) {
                                    return;
                                }
                                activity.startActivity(viewIntent);
                                return;
                            } catch (Exception e) {
                                return;
                            }
                        }
                    } else if (item.icon_res == R.drawable.dynamicicon_leftdrawer) {
                        // The logged event depends on login state and on whether the tip or the
                        // dot is visible at the moment of the click.
                        String event;
                        if (this.accountManager.isLogin()) {
                            if (this.dynamicTip.getVisibility() != View.VISIBLE && this.dynamicDot.getVisibility() != View.VISIBLE) {
                                event = "update_tab_nodot_login";
                            } else {
                                event = "update_tab_dot_login";
                            }
                            onEvent(event);
                        } else {
                            if (this.dynamicTip.getVisibility() != View.VISIBLE && this.dynamicDot.getVisibility() != View.VISIBLE) {
                                event = "update_tab_nodot_logoff";
                            } else {
                                event = "update_tab_dot_logoff";
                            }
                            onEvent(event);
                        }
                        Intent updateIntent = new Intent();
                        updateIntent.setClass(activity, ProfileUpdateActivity.class);
                        startActivity(updateIntent);
                    } else if (item.icon_res == R.drawable.pgcicon_leftdrawer) {
                        onEvent("enter_pgc");
                        PgcActivity.launchWithSource(activity, this.accountManager.getPgcId(), "account");
                    } else if (item.icon_res == R.drawable.favoriteicon_leftdrawer) {
                        onEvent("favorite");
                        // Depending on the app setting, either posts MessageEvent code 1001 with
                        // the activity to MessageBus, or starts FavoriteActivity directly.
                        if (ArticleAppData.getInstance().shouldOpenFavoriteInMain()) {
                            MessageEvent event = new MessageEvent<>(1001, new ActivityHolder(activity));
                            MessageBus.getInstance().post(event);
                            return;
                        }
                        startActivity(new Intent(activity, FavoriteActivity.class));
                    } else if (item.icon_res == R.drawable.activityicon_leftdrawer) {
                        onEvent("activity");
                        // A positive timestamp from the counter info becomes the stored last
                        // activity time. The counter is then marked read up to the stored value,
                        // which falls back to the earlier stored time when there is no new
                        // timestamp.
                        FeedCounter.Info info = this.activityCounter.getInfo();
                        if (info != null && info.timestamp > 0L) {
                            this.appData.setLastActivityTime(info.timestamp);
                        }
                        this.activityCounter.markRead(this.appData.getLastActivityTime());
                        Intent usr = new Intent(activity, BrowserActivity.class);
                        StringBuilder sb = new StringBuilder(TextSizeConfig.URL_ACTIVITY);
                        ErrorHelper.appendCommonParams(sb);
                        usr.setData(Uri.parse(sb.toString()));
                        usr.putExtra("title", activity.getString(R.string.left_drawer_item_activity));
                        usr.putExtra("swipe_mode", 2);
                        usr.putExtra("show_toolbar", true);
                        startActivity(usr);
                    } else if (item.icon_res == R.drawable.applyicon_leftdrawer) {
                        // Reads the ad that bindAppRecommend stored on this row. Nothing opens if
                        // it is missing, and exceptions while opening are swallowed.
                        Object obj = v.getTag(R.id.appstore_btn);
                        if (obj != null && (obj instanceof AdUriResolver.AdItem)) {
                            try {
                                onEvent("recommend_button");
                                ArticleAppData.openAppRecommend(activity, (AdUriResolver.AdItem) obj);
                            } catch (Exception e2) {
                                return;
                            }
                        }
                    } else if (item.icon_res == R.drawable.feedbackicon_leftdrawer) {
                        onEvent("feedback");
                        new FeedbackHelper(activity, this).open(false);
                    } else if (item.icon_res == R.drawable.topicicon_leftdrawer) {
                        onEvent("topic");
                        startActivity(new Intent(getActivity(), TopicActivity.class));
                    } else if (item.icon_res == R.drawable.sellicon_leftdrawer) {
                        onEvent("buy");
                        // The sell page url gets the common parameters and the day/night flag
                        // through appendDayMode.
                        Intent buyIntent = new Intent(getActivity(), MiscBrowserActivity.class);
                        buyIntent.setData(Uri.parse(appendDayMode(TextSizeConfig.URL_SELL)));
                        buyIntent.putExtra("from", 1);
                        buyIntent.putExtra("title", getString(R.string.left_drawer_item_sell));
                        buyIntent.putExtra("show_toolbar", true);
                        buyIntent.putExtra("swipe_mode", 2);
                        startActivity(buyIntent);
                    }
                }
            }
        }
    }

    /**
     * Every drawer event is logged under the category_nav category with the given label.
     */
    void onEvent(String label) {
        EventLogger.onEvent(getActivity(), "category_nav", label);
    }

    /**
     * Only records the drawer's visibility. The spinner and progress text follow it on the next
     * download callback, not immediately.
     */
    public void setUserViewStatus(boolean statusVisible) {
        this.drawerVisible = statusVisible;
    }

    /**
     * Refreshes the header whether or not the login succeeded. A success event is logged only for
     * qzone_sns, qq_weibo and sina_weibo, and only when the account is logged in and bound to that
     * platform; weixin and mobile have no success event here. When the view is invalid it returns
     * early and loginPlatform is not reset.
     */
    @Override
    public void onLoginResult(boolean success, int platformIndex) {
        if (!isViewValid()) {
            return;
        }
        refreshViews();
        if (this.accountManager.isLogin() && this.loginPlatform != null && this.accountManager.isPlatformBound(this.loginPlatform)) {
            if ("qzone_sns".equals(this.loginPlatform)) {
                onEvent("login_qzone_success");
            } else if ("qq_weibo".equals(this.loginPlatform)) {
                onEvent("login_qq_success");
            } else if ("sina_weibo".equals(this.loginPlatform)) {
                onEvent("login_sina_success");
            }
        }
        this.loginPlatform = null;
    }

    @Override
    public void onRecommendRefresh() {
        // Passes false because the listener was already added in setupViews; this call only
        // rebinds the current ad.
        refreshAppRecommend(false);
    }

    // rebuilds the items when the sell entry no longer matches the setting
    public void refreshSellItem() {
        if (isViewValid() && !this.items.isEmpty()) {
            boolean hasSellItem = false;
            for (DrawerItem item : this.items) {
                if (item.icon_res == R.drawable.sellicon_leftdrawer) {
                    hasSellItem = true;
                    break;
                }
            }
            // Rebuilds only when the list and the setting disagree: a sell entry present while
            // selling is disabled, or absent while enabled. inflateItems then runs refreshViews
            // itself.
            if (hasSellItem && !this.appData.isSellEnabled() || !hasSellItem && this.appData.isSellEnabled()) {
                buildItems();
                inflateItems();
            }
        }
    }

    @Override
    public void onMessage(String message) {
        // Download progress text is updated only while the drawer is reported visible.
        if (isViewValid() && this.drawerVisible) {
            this.offlineText.setText(message);
        }
    }

    @Override
    public void onDownloadDone() {
        if (!isViewValid()) {
            return;
        }
        showOfflineProgress(false);
        this.offlineIcon.setImageResource(ThemeResolver.getResId(R.drawable.downloadicon_leftdrawer_btn, this.isNightMode));
        this.offlineText.setText(R.string.left_drawer_item_offline);
        updateDownloadState();
    }

    @Override
    public void onDownloadFailed() {
        if (!isViewValid()) {
            return;
        }
        showOfflineProgress(false);
        this.offlineIcon.setImageResource(ThemeResolver.getResId(R.drawable.downloadicon_leftdrawer_btn, this.isNightMode));
        this.offlineText.setText(R.string.left_drawer_item_offline);
        updateDownloadState();
    }

    @Override
    public void onDownloadStopped() {
        if (!isViewValid()) {
            return;
        }
        showOfflineProgress(false);
        this.offlineIcon.setImageResource(ThemeResolver.getResId(R.drawable.downloadicon_leftdrawer_btn, this.isNightMode));
        this.offlineText.setText(R.string.left_drawer_item_offline);
        updateDownloadState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        setupViews();
        refreshViews();
    }

    /**
     * 100 is the request code used in login
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the mobile login request, with a successful login reported by
        // MobileActivity, triggers SocialHelper.onMobileLogin; every other result is ignored.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && MobileActivity.isLoginSuccess(data)) {
            SocialHelper.onMobileLogin(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.left_drawer_fragment, container, false);
        this.rootView = view;
        this.loginLayout = view.findViewById(R.id.login_layout);
        this.logoutLayout = view.findViewById(R.id.logout_layout);
        this.messageView = (TextView) view.findViewById(R.id.left_drawer_msg_view);
        this.messageImage = (ImageView) view.findViewById(R.id.left_drawer_msg_image);
        this.messageLayout = view.findViewById(R.id.left_drawer_msg_layout);
        this.avatarView = (ImageView) view.findViewById(R.id.avatar);
        this.userName = (TextView) view.findViewById(R.id.user_name);
        this.mobileBtn = (ImageView) view.findViewById(R.id.mobile_btn);
        this.weixinBtn = (ImageView) view.findViewById(R.id.weixin_btn);
        this.weixinPadding = view.findViewById(R.id.weixin_padding);
        this.qzoneBtn = (ImageView) view.findViewById(R.id.qzone_btn);
        this.weiboBtn = (ImageView) view.findViewById(R.id.weibo_btn);
        this.moreLoginBtn = (TextView) view.findViewById(R.id.more_login_btn);
        this.offlineBtn = view.findViewById(R.id.offline_btn);
        this.offlineText = (TextView) view.findViewById(R.id.offline_text);
        this.offlineIcon = (ImageView) view.findViewById(R.id.offline_icon);
        this.offlineProgress = (ImageView) view.findViewById(R.id.offline_progressbar);
        this.nightBtn = view.findViewById(R.id.night_btn);
        this.nightText = (TextView) view.findViewById(R.id.night_text);
        this.nightIcon = (ImageView) view.findViewById(R.id.night_icon);
        this.settingBtn = view.findViewById(R.id.setting_btn);
        this.settingIcon = (ImageView) view.findViewById(R.id.setting_icon);
        this.settingText = (TextView) view.findViewById(R.id.setting_text);
        this.itemContainer = (LinearLayout) view.findViewById(R.id.item_container);
        this.drawerShadow = (ImageView) view.findViewById(R.id.shadow_leftdrawer);
        this.loginShadow = (ImageView) view.findViewById(R.id.login_shadow);
        this.settingLayout = view.findViewById(R.id.setting_layout);
        return view;
    }

    /**
     * stops both loaders, clears the shared cache and removes the listeners added in initData
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.avatarLoader != null) {
            this.avatarLoader.stop();
        }
        if (this.iconLoader != null) {
            this.iconLoader.stop();
        }
        if (this.imageCache != null) {
            this.imageCache.clear();
        }
        if (this.accountManager != null) {
            this.accountManager.removeAccountListener(this);
        }
        if (this.badgeManager != null) {
            this.badgeManager.removeListener(this);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            CategoryDownloadManager.getInstance(activity).removeListener(this);
            AdUriResolver resolver = AdUriResolver.getInstance(activity);
            if (resolver != null) {
                resolver.removeListener(this);
            }
        }
        // initData assigns all six counters in one pass, so a non-null first counter is taken as
        // the sign that the other five were registered too.
        if (this.friendUpdateCounter != null) {
            this.friendUpdateCounter.removeListener(this.friendUpdateListener);
            this.activityCounter.removeListener(this.activityCountListener);
            this.dynamicCounter.removeListener(this.dynamicCountListener);
            this.sessionCounter.removeListener(this.sessionCountListener);
            this.forumCounter.removeListener(this.forumCountListener);
            this.commentUpdateCounter.removeListener(this.commentUpdateListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.avatarLoader != null) {
            this.avatarLoader.resume();
        }
        if (this.iconLoader != null) {
            this.iconLoader.resume();
        }
        checkNightMode();
        refreshViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.avatarLoader != null) {
            this.avatarLoader.pause();
        }
        if (this.iconLoader != null) {
            this.iconLoader.pause();
        }
    }

    @Override
    public void onDownloadStarted() {
        if (!isViewValid()) {
            return;
        }
        this.offlineIcon.setImageResource(ThemeResolver.getResId(R.drawable.closeicon_download_leftdrawer, this.isNightMode));
        this.offlineText.setText(R.string.notify_start_download);
        updateDownloadState();
    }

}
