/*
 * Builds the account tab: a header that shows either the logged-in user's avatar and name or a row
 * of platform login buttons, a toolbar, a set of fixed rows with count badges, and a list of extra
 * rows built from the badge manager's "mine" section. onCreateView inflates and binds the views.
 * onActivityCreated then registers with the account manager, counters, download manager and badge
 * manager, sizes the header, and builds the extra rows. onResume re-applies the theme and the user
 * info. Callbacks from those collaborators re-read their state and update badges, rows or the
 * offline label, and the shared nightMode flag drives every styling path.
 */
package com.ss.android.article.base.feature.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.browser.MiscBrowserActivity;
import com.ss.android.article.base.feature.app.constant.TextSizeConfig;
import com.ss.android.article.base.feature.app.image.AppImageLoader;
import com.ss.android.article.base.feature.category.activity.DownloadActivity;
import com.ss.android.article.base.feature.category.download.CategoryDownloadManager;
import com.ss.android.article.base.feature.counter.BadgeCounter;
import com.ss.android.article.base.feature.counter.ConcernCounter;
import com.ss.android.article.base.feature.counter.FeedCounter;
import com.ss.android.article.base.feature.favorite.FavoriteActivity;
import com.ss.android.article.base.feature.main.VideoFeedHost;
import com.ss.android.article.base.feature.message.MessageTabActvity;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.update.activity.ProfileUpdateActivity;
import com.ss.android.article.base.feature.update.entity.FriendUpdateInfo;
import com.ss.android.article.base.feature.update.item.CommentUpdateManager;
import com.ss.android.article.base.feature.user.account.MobileActivity;
import com.ss.android.article.base.feature.user.social.SocialAccountHelper;
import com.ss.android.article.base.ui.CircularImageView;
import com.ss.android.article.base.ui.TagView;
import com.ss.android.article.base.utils.AccountUtils;
import com.ss.android.article.base.utils.ImageUtils;
import com.ss.android.article.base.utils.messageBus.MessageBus;
import com.ss.android.article.base.utils.messageBus.event.MessageEvent;
import com.ss.android.article.base.utils.messageBus.params.DownloadMessageParams;
import com.ss.android.article.base.utils.messageBus.params.FavoriteMessageParams;
import com.ss.android.article.base.utils.messageBus.params.MessageSource;
import com.ss.android.common.app.AbsFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.callback.AppEventLogger;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.ad.AdUriResolver;
import com.ss.android.newmedia.data.LinkResolver;
import com.ss.android.theme.NightModeManager;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.sdk.activity.BrowserActivity;
import com.ss.android.sdk.activity.LoginActivity;
import com.ss.android.sdk.app.AccountListener;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.BaseCounter;
import com.ss.android.sdk.app.FeedbackLauncher;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.app.counter.SessionCounter;
import com.ss.android.theme.ViewThemeHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Implements four listener interfaces so the download manager, the badge manager, the ad resolver
 * and the account manager can call back into it. Most of these callbacks return early once the
 * view is gone, before they touch any view.
 */
public class MyPageFragment extends AbsFragment implements CategoryDownloadManager.Listener, BadgeManager.BadgeListener, AdUriResolver.AppRecommendListener, AccountListener {
    /**
     * Views of the activity row. Its visibility is set both by updateActivityTip, from the counter
     * snapshot, and by refreshUserInfo, from the app's activity entry type, so whichever runs last
     * wins.
     */
    private TextView activityTv;
    private View activityLayout;
    private ImageView activityArrow;
    private View activityDivider;
    private TagView activityTagView;

    /**
     * Toolbar with the favorite, day/night and settings buttons. applyTheme restyles it as a
     * group, with shared text color and dividers.
     */
    private LinearLayout toolBarLayout;
    private TextView favoriteTv;
    private LinearLayout favoriteLayout;
    private View favoriteDivider;
    private TextView nightModeTv;
    private View nightModeDivider;
    private LinearLayout nightModeLayout;
    private TextView settingsTv;
    private LinearLayout settingsLayout;
    private View horizontalDividerOne;
    private View horizontalDividerTwo;
    /**
     * Container for the rows built from the "mine" section. bindMineItems fills it, and
     * refreshItemViews and refreshItemTips reach each row through the holder stored in its tag.
     */
    private LinearLayout dynamicLayout;

    private View rootView;
    private LinearLayout userInfoLayout;
    RelativeLayout headerLayout;
    private CircularImageView avatarView;
    private TextView userNameTv;
    private View shadeLayer;
    ImageView blurImageView;
    private View loginLayout;
    private TextView moreLoginBtn;

    AccountManager accountManager;
    private AvatarLoader avatarLoader;
    private AvatarLoader latestUserAvatarLoader;
    private ImageCache imageCache;
    private Resources resources;
    /**
     * Soft-referenced drawables keyed by string. clearAvatarCache recycles the bitmaps that are
     * still reachable and then empties the map once the user is logged out.
     */
    HashMap<String, SoftReference<Drawable>> drawableCache;

    /**
     * One listener shared by the header, the login buttons, the toolbar and the fixed rows.
     * bindClickListeners attaches it. The dynamic rows use their holder's own listener instead.
     */
    private final View.OnClickListener clickListener = new MyPageClickListener(this);

    protected int tabIndex = 0;

    /**
     * Each counter below is paired with the listener this fragment registers on it in initData.
     * The same listener instance must be kept, because onDestroyView removes exactly that
     * instance.
     */
    private BaseCounter.Listener notificationListener;

    private ConcernCounter notificationCounter;

    private BaseCounter.Listener activityListener;

    private FeedCounter activityCounter;

    private BadgeCounter friendUpdateCounter;

    private BaseCounter.Listener friendUpdateListener;

    private BaseCounter.Listener sellListener;

    private SessionCounter sellCounter;

    /**
     * Theme last applied to the views, not the app setting itself. It starts false, and applyTheme
     * compares it with appData.isNightMode to decide whether a restyle is needed.
     */
    private boolean nightMode = false;

    Activity hostActivity;

    /**
     * Platform key of the login started from this screen. onLoginResult reads it to log a success
     * event and resets it to null on every result.
     */
    private String pendingLoginPlatform = null;

    /**
     * Current items of the "mine" section. loadMineItems replaces its contents, and bindMineItems
     * renders one row per non-null entry in list order.
     */
    public ArrayList<MineItem> items;


    /**
     * Pixel sizes that initData computes once from the screen width and that adjustLayoutSizes
     * applies to the header, the login row, the login icons and the avatar.
     */
    private float headerHeight = 0f;
    private float screenWidth = 0f;
    private float avatarSize = 0f;
    private float loginIconSize = 0f;
    private float loginMargin = 0f;

    /** 头像最大80dp */
    private float dp80Px;

    /**
     * onCreateView resets this to false, so each freshly inflated view hierarchy gets sized
     * exactly once.
     */
    private boolean layoutAdjusted = false;

    /** Sizes the header, the login icons and the avatar once from the screen width. */
    private void adjustLayoutSizes() {
        // Only the first call per inflated view applies the sizes. Every later call returns
        // here until onCreateView inflates the views anew.
        if (layoutAdjusted) {
            return;
        }

        layoutAdjusted = true;

        // The header takes the full screen width and a 16:9 height as computed in initData. The
        // cast requires the header's parent to hand out LinearLayout params.
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        headerParams.width = (int) screenWidth;
        headerParams.height = (int) headerHeight;
        headerLayout.setLayoutParams(headerParams);

        // Equal side margins on the login row. The cast needs a parent whose layout params carry
        // margins.
        ViewGroup.MarginLayoutParams loginLayoutParams = (ViewGroup.MarginLayoutParams) loginLayout.getLayoutParams();
        loginLayoutParams.leftMargin = (int) loginMargin;
        loginLayoutParams.rightMargin = (int) loginMargin;
        loginLayout.setLayoutParams(loginLayoutParams);

        // The four login icons are forced square at the same size. The avatar is square too, at
        // the icon size capped at 80dp.
        ViewGroup.LayoutParams params = mobileBtn.getLayoutParams();
        params.width = (int) loginIconSize;
        params.height = (int) loginIconSize;
        mobileBtn.setLayoutParams(params);

        params = qzoneBtn.getLayoutParams();
        params.width = (int) loginIconSize;
        params.height = (int) loginIconSize;
        qzoneBtn.setLayoutParams(params);

        params = weiboBtn.getLayoutParams();
        params.width = (int) loginIconSize;
        params.height = (int) loginIconSize;
        weiboBtn.setLayoutParams(params);

        params = weixinBtn.getLayoutParams();
        params.width = (int) loginIconSize;
        params.height = (int) loginIconSize;
        weixinBtn.setLayoutParams(params);

        params = avatarView.getLayoutParams();
        params.width = (int) avatarSize;
        params.height = (int) avatarSize;
        avatarView.setLayoutParams(params);
    }

    /**
     * Shows the unread count on the message row. While the user is logged out the total stays 0,
     * so the badge is set INVISIBLE, which keeps its space in the row instead of collapsing it.
     */
    final void updateMessageTip() {
        if (!isViewAlive() || messageTagView == null || accountManager == null) {
            return;
        }

        int tip = 0;
        if (accountManager.isLogin()) {
            if (notificationCounter != null) {
                tip += notificationCounter.getCount();
            }
        }

        if (tip > 0) {
            messageTagView.setVisibility(View.VISIBLE);
            messageTagView.setCount(tip, nightMode);
        } else {
            messageTagView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the whole activity row when the counter has no snapshot or the snapshot has expired.
     * Otherwise it shows the row and shows the count badge only for a positive count.
     */
    final void updateActivityTip() {
        if (!isViewAlive() || activityTagView == null || activityCounter == null) {
            return;
        }

        int tip = activityCounter.getCount();

        FeedCounter.Snapshot snapshot = activityCounter.getSnapshot();
        if (snapshot == null || snapshot.isExpired()) {
            activityLayout.setVisibility(View.GONE);
        } else {
            if (tip > 0) {
                activityTagView.setCount(tip, nightMode);
                activityTagView.setVisibility(View.VISIBLE);
            } else {
                activityTagView.setVisibility(View.INVISIBLE);
            }

            ViewUtils.setViewVisibility(activityLayout, View.VISIBLE);
        }
    }

    final void updateFriendUpdateTip() {
        if (!isViewAlive() || accountManager == null || friendUpdateTagView == null || friendUpdateCounter == null || sellCounter == null) {
            return;
        }

        // Both counts are 0 while logged out. While logged in they are clamped at 0, so a negative
        // counter value is treated the same as no updates.
        int friendUpdateCount = accountManager.isLogin() ? Math.max(friendUpdateCounter.getCount(), 0) : 0;

        int sellCount = accountManager.isLogin() ? Math.max(sellCounter.getCount(), 0) : 0;
        // The sell count takes priority over friend updates. With sell 3 and friend updates 5, the
        // tag shows 3 and the dot stays hidden. With sell 0 and friend updates 5, the tag hides
        // and the dot shows.
        if (sellCount > 0) {
            friendUpdateTagView.setCount(sellCount, nightMode);
            ViewUtils.setViewVisibility(friendUpdateTagView, View.VISIBLE);
            ViewUtils.setViewVisibility(friendIndicatorDot, View.GONE);
        } else if (friendUpdateCount > 0) {
            ViewUtils.setViewVisibility(friendUpdateTagView, View.GONE);
            ViewUtils.setViewVisibility(friendIndicatorDot, View.VISIBLE);
            FriendUpdateInfo info = friendUpdateCounter.getInfo();
            // Without a loader, an info object or an avatar URL the dot still shows, but the
            // latest user's avatar is left as it was.
            if ((latestUserAvatarLoader == null) || (info == null) || StringUtils.isEmpty(info.avatarUrl)) {
                return;
            }

            ViewUtils.setViewVisibility(friendUpdateAvatar, View.VISIBLE);
            latestUserAvatarLoader.load(friendUpdateAvatar, info.avatarUrl);
        } else {
            ViewUtils.setViewVisibility(friendUpdateTagView, View.GONE);
            ViewUtils.setViewVisibility(friendIndicatorDot, View.GONE);
        }
    }

    /**
     * Restyles every fixed view and every dynamic row for the current app theme. It only acts when
     * that theme differs from the one last applied, so repeated calls from onResume do nothing
     * until the mode changes.
     */
    private void applyTheme() {
        if (nightMode == appData.isNightMode()) {
            return;
        }

        // Stored before any restyling, because refreshItemViews and the item holders read this
        // field rather than the app setting.
        nightMode = appData.isNightMode();

        refreshItemViews();

        //夜间模式统一修改
        if (accountManager.isLogin()) {
            // When logged in, only the shade layer's tint changes. When logged out, the header
            // takes the themed wallpaper instead.
            shadeLayer.setBackgroundColor(resources.getColor(ThemeResolver.getResId(R.color.my_page_head_shader_color, nightMode)));
        } else {
            ViewUtils.setBackgroundRes(headerLayout, ThemeResolver.getResId(R.drawable.wallpaper_profile, nightMode));
        }

        rootView.setBackgroundColor(resources.getColor(ThemeResolver.getResId(R.color.my_page_bg_color, nightMode)));

        // 更新登录页面的三方登录的icon
        updateLoginIcons();

        avatarView.setDrawFill(nightMode);

        userNameTv.setTextColor(resources.getColor(ThemeResolver.getResId(R.color.ssxinzi10, nightMode)));

        moreLoginBtn.setBackgroundResource(ThemeResolver.getResId(R.drawable.bg_mine_more_login, nightMode));
        moreLoginBtn.setTextColor(resources.getColor(ThemeResolver.getResId(R.color.ssxinzi10, nightMode)));
        int drawableId = ThemeResolver.getResId(R.drawable.arrow_morelogin_profile, nightMode);
        moreLoginBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);

        int textColor = resources.getColor(ThemeResolver.getResId(R.color.ssxinzi2, nightMode));
        toolBarLayout.setBackgroundResource(ThemeResolver.getResId(R.color.ssxinmian4, nightMode));


        drawableId = ThemeResolver.getResId(R.drawable.my_page_favorite_selector, nightMode);
        favoriteTv.setTextColor(textColor);
        favoriteTv.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        favoriteDivider.setBackgroundResource(ThemeResolver.getResId(R.color.ssxinxian1, nightMode));

        // The toggle shows the mode it would switch to. In night mode it shows the day-mode icon
        // and, a few lines down, the day-mode label.
        drawableId = nightMode ? R.drawable.my_page_daymode_selector : R.drawable.my_page_nightmode_selector;
        nightModeTv.setTextColor(textColor);
        nightModeTv.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        nightModeDivider.setBackgroundResource(ThemeResolver.getResId(R.color.ssxinxian1, nightMode));
        nightModeTv.setText(nightMode ? R.string.mine_item_day_mode : R.string.mine_item_night_mode);

        drawableId = ThemeResolver.getResId(R.drawable.my_page_settings_selector, nightMode);
        settingsTv.setTextColor(textColor);
        settingsTv.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);

        drawableId = ThemeResolver.getResId(R.drawable.my_page_divider_bg, nightMode);
        horizontalDividerOne.setBackgroundResource(drawableId);
        horizontalDividerTwo.setBackgroundResource(drawableId);

        //箭头
        drawableId = ThemeResolver.getResId(R.drawable.arrow_right_setup, nightMode);
        friendUpdateArrow.setImageResource(drawableId);
        pgcArrow.setImageResource(drawableId);
        messageArrow.setImageResource(drawableId);
        offlineArrow.setImageResource(drawableId);
        activityArrow.setImageResource(drawableId);
        sellArrow.setImageResource(drawableId);
        appStoreArrow.setImageResource(drawableId);
        feedbackArrow.setImageResource(drawableId);

        //分割线
        drawableId = ThemeResolver.getResId(R.color.ssxinxian1, nightMode);
        int color = resources.getColor(drawableId);
        pgcDivider.setBackgroundColor(color);
        messageDivider.setBackgroundColor(color);
        offlineDivider.setBackgroundColor(color);
        activityDivider.setBackgroundColor(color);
        sellDivider.setBackgroundColor(color);
        appStoreDivider.setBackgroundColor(color);

        drawableId = ThemeResolver.getResId(R.drawable.main_tab_dot_bg, nightMode);
        friendIndicatorDot.setBackgroundResource(drawableId);

        // 背景
        drawableId = ViewThemeHelper.getBackgroundColor(hostActivity, nightMode);

        ViewThemeHelper.setBackgroundColor(friendUpdateLayout, drawableId);
        ViewThemeHelper.setBackgroundColor(pgcLayout, drawableId);
        ViewThemeHelper.setBackgroundColor(messageLayout, drawableId);
        ViewThemeHelper.setBackgroundColor(offlineLayout, drawableId);
        ViewThemeHelper.setBackgroundColor(activityLayout, drawableId);
        ViewThemeHelper.setBackgroundColor(sellLayout, drawableId);
        ViewThemeHelper.setBackgroundColor(appStoreLayout, drawableId);
        ViewThemeHelper.setBackgroundColor(feedbackLayout, drawableId);

        //列表项的文字
        drawableId = ThemeResolver.getResId(R.color.ssxinzi2, nightMode);
        int textColorId = resources.getColor(drawableId);
        pgcNameTv.setTextColor(textColorId);
        friendUpdateTv.setTextColor(textColorId);
        messageTv.setTextColor(textColorId);
        offlineTv.setTextColor(textColorId);
        activityTv.setTextColor(textColorId);
        sellTv.setTextColor(textColorId);
        appStoreTv.setTextColor(textColorId);
        feedbackTv.setTextColor(textColorId);

        //夜间状态
        messageTagView.setNightMode(nightMode);
        friendUpdateTagView.setNightMode(nightMode);
        activityTagView.setNightMode(nightMode);

        // Tints the latest friend's avatar only in night mode. Passing null removes the filter in
        // day mode.
        friendUpdateAvatar.setColorFilter(nightMode ? ArticleAppData.getTintColorFilter() : null);


        //二级说明文字颜色
        offlineDownloadTv.setTextColor(resources.getColor(ThemeResolver.getResId(R.color.ssxinzi3, nightMode)));
        sellIntroduceTv.setTextColor(resources.getColor(ThemeResolver.getResId(R.color.ssxinzi3, nightMode)));

        //点击效果
        ViewThemeHelper.applyPressEffect(favoriteLayout);
        ViewThemeHelper.applyPressEffect(nightModeLayout);
        ViewThemeHelper.applyPressEffect(settingsLayout);
    }

    /**
     * Wires the fragment to its collaborators and computes the sizes. It runs from
     * onActivityCreated after bindViews, because the tip updates and adjustLayoutSizes write to
     * views.
     */
    private void initData() {
        hostActivity = getActivity();

        accountManager = AccountManager.getInstance();
        appData = ArticleAppData.getInstance();
        // This may be null. initViewState hides the weixin button when it is null or when the
        // client reports the app is not installed.
        wxApi = appData.createWxApi(this.getActivity());

        accountManager.addListener(this);

        CategoryDownloadManager.getInstance(hostActivity).addListener(this);

        mineDataManager = BadgeManager.getInstance(hostActivity);
        mineDataManager.addListener(this);

        items = new ArrayList<MineItem>();

        // Both avatar loaders share one image cache and one image loader. onDestroy releases both
        // loaders and clears the cache.
        imageCache = new ImageCache();
        AppImageLoader img = new AppImageLoader(hostActivity);

        resources = hostActivity.getResources();
        drawableCache = new HashMap<String, SoftReference<Drawable>>();

        int maxAvatar = resources.getDimensionPixelSize(R.dimen.my_page_max_avatar_size);
        avatarLoader = new AvatarLoader(R.drawable.social_profile_avatar_bg, imageCache, img, maxAvatar, false, 0, false);

        maxAvatar = resources.getDimensionPixelSize(R.dimen.my_page_lastest_user_max_avatar_size);
        latestUserAvatarLoader = new AvatarLoader(R.drawable.social_profile_avatar_bg, imageCache, img, maxAvatar, false, maxAvatar, true);

        avatarLoader.setLoadListener(new AvatarLoadListener(this));

        // Each counter gets its listener first and then an immediate tip update, so the badges
        // show the current counts before any callback arrives.
        notificationCounter = appData.getConcernCounter(hostActivity);
        notificationListener = new MessageCountListener(this);
        notificationCounter.addListener(notificationListener);
        updateMessageTip();

        activityCounter = appData.getFeedCounter(hostActivity);
        activityListener = new ActivityCountListener(this);
        activityCounter.addListener(activityListener);
        updateActivityTip();

        friendUpdateCounter = CommentUpdateManager.getInstance(hostActivity, 0);
        friendUpdateListener = new FriendUpdateListener(this);
        friendUpdateCounter.addListener(friendUpdateListener);

        // updateFriendUpdateTip needs both the friend counter and the sell counter, so it is only
        // called once both are set. Called earlier, it would return at its null check.
        sellCounter = appData.getSessionCounter(hostActivity);
        sellListener = new SettingsCountListener(this);
        sellCounter.addListener(sellListener);
        updateFriendUpdateTip();

        DisplayMetrics dm = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 80dp converted to pixels, for example 240 px at a display density of 3.
        dp80Px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, dm);

        // 平铺方式
        screenWidth = ViewUtils.getScreenWidth(hostActivity);
        // For a 1080 px wide screen the header height is 9 × 1080 / 16 = 607.5, which becomes 607
        // when adjustLayoutSizes casts it to int.
        headerHeight = 9.0f * screenWidth / 16.0f;

        // The width is split into 92 units: two 7-unit margins, four 15-unit icons and three
        // 6-unit parts. At 1080 px an icon comes to about 176.1 px and a margin to about 82.2 px.
        float unit = 2.0f * 7 + 4.0f * 15 + 3.0f * 6;
        loginIconSize = ((15.0f / unit) * screenWidth);
        loginMargin = ((7.0f / unit) * screenWidth);

        // The avatar uses the icon size capped at 80dp. At 1080 px width and density 3 this is
        // min(176.1, 240), which gives 176.1 px.
        if (loginIconSize > dp80Px) {
            avatarSize = dp80Px;
        } else {
            avatarSize = loginIconSize;
        }

        adjustLayoutSizes();
    }

    /**
     * Sets the initial visibilities and the click wiring. It runs after initData because it reads
     * accountManager, appData and wxApi.
     */
    private void initViewState() {
        // The app store row starts hidden, and loadAppRecommend shows it only for a qualifying
        // recommendation.
        ViewUtils.setViewVisibility(appStoreLayout, View.GONE);
        loadAppRecommend(true);
        bindClickListeners();

        // nightMode still holds its starting value here unless a theme was already applied.
        // refreshUserInfo sets the shade again for any logged-in user on resume.
        boolean isShaderLayerVisible = accountManager.isLogin() && nightMode;
        ViewUtils.setViewVisibility(shadeLayer, isShaderLayerVisible ? View.VISIBLE : View.GONE);

        sellIntroduceTv.setText(appData.getMineSellIntroduce());

        // The weixin button and its parent share one visibility, so hiding them removes the whole
        // slot from the login row.
        int weixinVisibility = wxApi != null && wxApi.isWXAppInstalled() ? View.VISIBLE : View.GONE;
        ViewUtils.setViewVisibility(weixinBtn, weixinVisibility);
        ViewUtils.setViewVisibility((View) weixinBtn.getParent(), weixinVisibility);
    }

    /**
     * Switches the header between the user info and the login row and updates the login-dependent
     * rows. It is called from onResume and after every login result.
     */
    private void refreshUserInfo() {

        // An activity entry type of 1 shows the activity row and any other value hides it.
        // updateActivityTip may change this again on the next counter update.
        activityLayout.setVisibility(appData.getActivityEntryType() == 1 ? View.VISIBLE : View.GONE);

        if (accountManager == null || !isViewAlive()) {
            return;
        }

        final boolean login = accountManager.isLogin();
        pgcNameTv.setText(login ? accountManager.getPgcName() : "");
        // The pgc row needs both a login and a positive user id. A logged-in account with id 0
        // keeps it hidden.
        pgcLayout.setVisibility((login && accountManager.getUserId() > 0)? View.VISIBLE : View.GONE);

        if (login) {
            ViewUtils.setViewVisibility(userInfoLayout, View.VISIBLE);
            ViewUtils.setViewVisibility(shadeLayer, View.VISIBLE);
            ViewUtils.setViewVisibility(loginLayout, View.GONE);
            ViewUtils.setViewVisibility(blurImageView, View.VISIBLE);

            String avatarUrl = accountManager.getAvatarUrl();

            avatarLoader.load(avatarView, avatarUrl);
            userNameTv.setText(accountManager.getUserName());

        } else {
            ViewUtils.setViewVisibility(userInfoLayout, View.GONE);

            ViewUtils.setViewVisibility(blurImageView, View.GONE);
            ViewUtils.setViewVisibility(shadeLayer, View.GONE);
            ViewUtils.setViewVisibility(loginLayout, View.VISIBLE);

            // Hides any latest-friend avatar left over from the previous session.
            friendUpdateAvatar.setVisibility(View.INVISIBLE);

            clearAvatarCache();
        }

        updateLoginIcons();
    }

    /**
     * Only the logged-out header uses these icons and this wallpaper, so the method does nothing
     * while the user is logged in.
     */
    private void updateLoginIcons() {
        if (accountManager.isLogin()) {
            return;
        }

        mobileBtn.setImageResource(ThemeResolver.getResId(R.drawable.mine_login_phone, nightMode));
        weixinBtn.setImageResource(ThemeResolver.getResId(R.drawable.mine_login_weixin, nightMode));
        qzoneBtn.setImageResource(ThemeResolver.getResId(R.drawable.mine_login_qq, nightMode));
        weiboBtn.setImageResource(ThemeResolver.getResId(R.drawable.mine_login_sina, nightMode));
        headerLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.wallpaper_profile, nightMode));
    }

    /**
     * Runs only while logged out. It removes the blur from the header image and frees the bitmaps
     * cached for the previous user.
     */
    private void clearAvatarCache() {
        if (accountManager.isLogin()) {
            return;
        }

        ImageUtils.setImageBlur(blurImageView, false);

        // Entries whose soft reference is null or already cleared are skipped. Every other value
        // must be a BitmapDrawable, or the cast below throws.
        for (Map.Entry<String, SoftReference<Drawable>> entry : drawableCache.entrySet()) {
            SoftReference<Drawable> v = entry.getValue();
            if (v == null) {
                continue;
            }

            BitmapDrawable d = (BitmapDrawable) v.get();
            if (d == null) {
                continue;
            }

            ImageUtils.recycleBitmap(d);
        }

        drawableCache.clear();
    }


    /**
     * Stores the inflater, which bindMineItems later uses for rows, and resets layoutAdjusted so
     * the new header is sized again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        layoutAdjusted = false;
        View rootView = inflater.inflate(R.layout.my_page, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * The order matters. initData needs the bound views, initViewState needs initData's fields,
     * items must be loaded before they are bound, and tips can only be refreshed once the rows
     * exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initViewState();

        loadMineItems();
        bindMineItems();
        refreshItemTips();
    }

    /**
     * Both avatar loaders are paused here and resumed in onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (avatarLoader != null) {
            avatarLoader.pause();
        }
        if (latestUserAvatarLoader != null) {
            latestUserAvatarLoader.pause();
        }
    }

    /**
     * Removes the listeners whose callbacks update this view. The account and badge manager
     * listeners stay registered until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (hostActivity != null) {
            CategoryDownloadManager.getInstance(hostActivity).removeListener(this);
            AdUriResolver adUriResolver = AdUriResolver.getInstance(hostActivity);
            if (adUriResolver != null) {
                adUriResolver.removeListener(this);
            }
        }
        if (notificationCounter != null) {
            notificationCounter.removeListener(notificationListener);
        }
        if (activityCounter != null) {
            activityCounter.removeListener(activityListener);
        }
        if (friendUpdateCounter != null) {
            friendUpdateCounter.removeListener(friendUpdateListener);
        }
        if (sellCounter != null) {
            sellCounter.removeListener(sellListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (avatarLoader != null) {
            avatarLoader.release();
        }

        if (latestUserAvatarLoader != null) {
            latestUserAvatarLoader.release();
        }

        if (imageCache != null) {
            imageCache.clear();
        }

        if (accountManager != null) {
            accountManager.removeListener(this);
        }

        if (mineDataManager != null) {
            mineDataManager.removeListener(this);
        }
    }

    /**
     * The first resume seeds the notification counter with the stored notification time. Every
     * later resume just refreshes it.
     */
    private boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();

        if (firstResume) {
            notificationCounter.resetTime(appData.getMineNotificationTime());
            firstResume = false;
        } else {
            notificationCounter.refresh();
        }

        if (avatarLoader != null) {
            avatarLoader.resume();
        }

        if (latestUserAvatarLoader != null) {
            latestUserAvatarLoader.resume();
        }

        // The theme is applied before the user info. refreshUserInfo ends with updateLoginIcons,
        // so the login icons match the theme either way.
        applyTheme();

        refreshUserInfo();
    }

    /**
     * Attaches the shared clickListener to every fixed clickable view. This must run after
     * bindViews, since it dereferences each view.
     */
    public void bindClickListeners() {
        headerLayout.setOnClickListener(clickListener);

        moreLoginBtn.setOnClickListener(clickListener);

        weixinBtn.setOnClickListener(clickListener);

        weiboBtn.setOnClickListener(clickListener);

        qzoneBtn.setOnClickListener(clickListener);

        mobileBtn.setOnClickListener(clickListener);

        favoriteLayout.setOnClickListener(clickListener);

        nightModeLayout.setOnClickListener(clickListener);

        settingsLayout.setOnClickListener(clickListener);

        friendUpdateLayout.setOnClickListener(clickListener);

        pgcLayout.setOnClickListener(clickListener);

        messageLayout.setOnClickListener(clickListener);

        offlineLayout.setOnClickListener(clickListener);

        activityLayout.setOnClickListener(clickListener);

        sellLayout.setOnClickListener(clickListener);

        appStoreLayout.setOnClickListener(clickListener);

        feedbackLayout.setOnClickListener(clickListener);
    }

    private ArticleAppData appData;

    private IWXAPI wxApi;

    /**
     * Friend update row: a tag for counts, a dot and the latest user's avatar.
     * updateFriendUpdateTip and onProfileUpdateClick switch between these indicators.
     */
    private TextView friendUpdateTv;
    private TagView friendUpdateTagView;
    private View friendUpdateLayout;
    private ImageView friendUpdateAvatar;
    private View friendIndicatorDot;

    private TextView pgcNameTv;

    private View pgcLayout;

    private TextView messageTv;
    private TagView messageTagView;
    private View messageLayout;

    private TextView offlineTv;


    private TextView offlineDownloadTv;
    private View offlineLayout;
    private TextView sellTv;
    private TextView sellIntroduceTv;
    private View sellLayout;
    private TextView appStoreTv;

    private View appStoreLayout;
    private TextView feedbackTv;
    private View feedbackLayout;

    private ImageView pgcArrow;
    private ImageView friendUpdateArrow;
    private ImageView messageArrow;
    private ImageView offlineArrow;
    private ImageView sellArrow;
    private ImageView appStoreArrow;
    private ImageView feedbackArrow;

    private ImageView mobileBtn;

    private ImageView weixinBtn;

    private ImageView weiboBtn;

    private ImageView qzoneBtn;
    private View pgcDivider;
    private View messageDivider;
    private View offlineDivider;
    private View sellDivider;
    private View appStoreDivider;

    /**
     * Looks up every fixed view in the inflated layout. It must run before any method that touches
     * these fields, and a null root returns with all of them unset.
     */
    private void bindViews(View rootView) {
        if (rootView == null) {
            return;
        }

        // The rootView field holds the inner view with id root, not the inflated view passed in.
        // applyTheme colors that inner view's background.
        this.rootView = rootView.findViewById(R.id.root);

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.my_page_header);

        avatarView = (CircularImageView) rootView.findViewById(R.id.user_avatar_iv);

        userNameTv = (TextView) rootView.findViewById(R.id.user_name_tv);

        userInfoLayout = (LinearLayout) rootView.findViewById(R.id.usr_info_layout);


        shadeLayer = rootView.findViewById(R.id.my_page_shade_layer);

        blurImageView = (ImageView) rootView.findViewById(R.id.blur_imageview);

        loginLayout = rootView.findViewById(R.id.login_layout);

        moreLoginBtn = (TextView) rootView.findViewById(R.id.more_login_btn);

        mobileBtn = (ImageView) rootView.findViewById(R.id.mobile_btn);

        weixinBtn = (ImageView) rootView.findViewById(R.id.weixin_btn);

        qzoneBtn = (ImageView) rootView.findViewById(R.id.qzone_btn);

        weiboBtn = (ImageView) rootView.findViewById(R.id.weibo_btn);

        toolBarLayout = (LinearLayout) rootView.findViewById(R.id.tool_bar_layout);

        favoriteLayout = (LinearLayout) rootView.findViewById(R.id.favorite_layout);
        favoriteTv = (TextView) rootView.findViewById(R.id.favorite_tv);
        favoriteDivider = rootView.findViewById(R.id.vertical_divider_one);

        nightModeLayout = (LinearLayout) rootView.findViewById(R.id.night_mode_layout);
        nightModeTv = (TextView) rootView.findViewById(R.id.night_mode_tv);
        nightModeDivider = rootView.findViewById(R.id.vertical_divider_two);

        settingsLayout = (LinearLayout) rootView.findViewById(R.id.settings_layout);
        settingsTv = (TextView) rootView.findViewById(R.id.settings_tv);

        horizontalDividerOne = rootView.findViewById(R.id.horizontal_divider_one);
        horizontalDividerTwo = rootView.findViewById(R.id.horizontal_divider_two);

        //好友动态
        friendUpdateLayout = rootView.findViewById(R.id.my_friend_update_layout);
        friendUpdateTv = (TextView) rootView.findViewById(R.id.friend_update_tv);
        friendUpdateTagView = (TagView) rootView.findViewById(R.id.friend_update_tagview);
        friendUpdateAvatar = (ImageView) rootView.findViewById(R.id.friend_update_avatar);
        friendIndicatorDot = rootView.findViewById(R.id.friend_indicator_dot);
        friendUpdateArrow = (ImageView) rootView.findViewById(R.id.friend_update_right_arrow);

        // PGC
        pgcLayout = rootView.findViewById(R.id.my_page_pgc_layout);

        pgcNameTv = (TextView) rootView.findViewById(R.id.my_page_pgc_name_tv);

        pgcArrow = (ImageView) rootView.findViewById(R.id.my_page_pgc_right_arrow);

        pgcDivider = rootView.findViewById(R.id.my_page_pgc_divider);

        // 消息中心
        messageLayout = rootView.findViewById(R.id.my_page_message_layout);
        messageTv = (TextView) rootView.findViewById(R.id.my_page_message_tv);
        messageTagView = (TagView) rootView.findViewById(R.id.my_page_message_tagview);
        messageArrow = (ImageView) rootView.findViewById(R.id.my_page_message_right_arrow);
        messageDivider = rootView.findViewById(R.id.my_page_message_divider);

        // 离线下载
        offlineLayout = rootView.findViewById(R.id.my_page_offline_layout);
        offlineTv = (TextView) rootView.findViewById(R.id.my_page_offline_tv);
        offlineDownloadTv = (TextView) rootView.findViewById(R.id.my_page_offline_download_tv);
        offlineArrow = (ImageView) rootView.findViewById(R.id.my_page_offline_right_arrow);
        offlineDivider = rootView.findViewById(R.id.my_page_offline_divider);

        // 活动
        activityLayout = rootView.findViewById(R.id.my_page_activity_layout);
        activityTv = (TextView) rootView.findViewById(R.id.my_page_activity_tv);
        activityTagView = (TagView) rootView.findViewById(R.id.my_page_activity_tagview);
        activityArrow = (ImageView) rootView.findViewById(R.id.my_page_activity_right_arrow);
        activityDivider = rootView.findViewById(R.id.my_page_activity_divider);

        // 我要买我要卖
        sellLayout = rootView.findViewById(R.id.my_page_sell_layout);
        sellTv = (TextView) rootView.findViewById(R.id.my_page_sell_tv);
        sellIntroduceTv = (TextView) rootView.findViewById(R.id.my_page_sell_introduce_tv);
        sellArrow = (ImageView) rootView.findViewById(R.id.my_page_sell_right_arrow);
        sellDivider = rootView.findViewById(R.id.my_page_sell_divider);

        //应用推荐
        appStoreLayout = rootView.findViewById(R.id.my_page_appstore_layout);
        appStoreTv = (TextView) rootView.findViewById(R.id.my_page_appstore_tv);
        appStoreArrow = (ImageView) rootView.findViewById(R.id.my_page_appstore_right_arrow);
        appStoreDivider = rootView.findViewById(R.id.my_page_appstore_divider);

        dynamicLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_layout);

        // 反馈
        feedbackLayout = rootView.findViewById(R.id.my_page_feedback_layout);
        feedbackTv = (TextView) rootView.findViewById(R.id.my_page_feedback_tv);
        feedbackArrow = (ImageView) rootView.findViewById(R.id.my_page_feedback_right_arrow);

    }

    AccountUtils.AccountListener userInfoListener = new AccountStateListener(this);

    /**
     * Fetches the recommendation for the app store row. registerListener is true only from
     * initViewState, so onAccountRefresh reloads the row without adding the fragment to the
     * resolver a second time.
     */
    private void loadAppRecommend(boolean registerListener) {
        Activity activity = getActivity();
        if ((activity == null) || (appStoreLayout == null)) {
            return;
        }

        AdUriResolver adUriResolver = AdUriResolver.getInstance(activity);
        if (adUriResolver == null) {
            return;
        }

        if (registerListener) {
            adUriResolver.addListener(this);
        }

        // The same scene key is checked again by isAppRecommend, so a recommendation from another
        // scene would keep the row hidden.
        AdUriResolver.AppRecommendItem recommendItem = adUriResolver.getRecommendation("left_drawer_app_recommend", null);
        bindAppStoreButton(recommendItem, appStoreLayout);
    }

    /**
     * Remembers the platform, logs a start event for the known platform keys, and then launches
     * that platform's login flow. An unknown key still launches the authorize screen, just without
     * an event.
     */
    final void startPlatformLogin(String platform) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        pendingLoginPlatform = platform;

        if ("qzone_sns".equals(pendingLoginPlatform)) {
            trackEvent("login_qzone");
        } else if ("qq_weibo".equals(pendingLoginPlatform)) {
            trackEvent("login_qq");
        } else if ("sina_weibo".equals(pendingLoginPlatform)) {
            trackEvent("login_sina");
        } else if ("mobile".equals(pendingLoginPlatform)) {
            trackEvent("login_mobile");
        } else if ("weixin".equals(pendingLoginPlatform)) {
            trackEvent("login_weixin");
        }

        // Phone login returns through onActivityResult with request code 100. Every other platform
        // opens the authorize screen with the platform key as an extra.
        if ("mobile".equals(pendingLoginPlatform)) {
            MobileActivity.startForResult(this, 100);
        } else {
            Intent intent = new Intent(activity, AuthorizeActivity.class);
            intent.putExtra("platform", platform);
            activity.startActivity(intent);
        }
    }

    void trackEvent(String label) {
        EventLogger.onEvent(this.getActivity(), "mine_tab", label);
    }

    /**
     * Success is judged by accountManager.isLogin rather than by the parameters. Only the qzone,
     * qq, sina and weixin keys get a success event. The pending platform is cleared either way
     * before the header is refreshed.
     */
    @Override
    public void onLoginResult(boolean success, int resultCode) {
        if (!isViewAlive()) {
            return;
        }

        if (accountManager.isLogin()) {
            if ("qzone_sns".equals(pendingLoginPlatform)) {
                trackEvent("login_qzone_success");
            } else if ("qq_weibo".equals(pendingLoginPlatform)) {
                trackEvent("login_qq_success");
            } else if ("sina_weibo".equals(pendingLoginPlatform)) {
                trackEvent("login_sina_success");
            } else if ("weixin".equals(pendingLoginPlatform)) {
                trackEvent("login_weixin_success");
            }
        }

        pendingLoginPlatform = null;
        refreshUserInfo();
    }

    /**
     * Reloads the app store row without registering the fragment again.
     */
    @Override
    public void onAccountRefresh() {
        loadAppRecommend(false);
    }

    /**
     * Holds one dynamic row's views and its item. It is stored as the row view's tag, so recycled
     * rows, theme passes and tip passes can find it.
     */
    class MineItemHolder {
        MineItem item;
        View rootView;
        TextView titleTv;
        TagView tipCountView;
        View tipDot;
        ImageView arrowView;
        View dividerView;
        private final View.OnClickListener clickListener = new ItemClickListener(this);

        private MineItemHolder() {
        }

        /**
         * Reads the outer fragment's nightMode, so applyTheme must update that field before it
         * calls refreshItemViews.
         */
        public void refreshTheme() {
            boolean nightMode = MyPageFragment.this.nightMode;

            // 项目右边的箭头
            int drawableId = ThemeResolver.getResId(R.drawable.arrow_right_setup, nightMode);
            arrowView.setImageResource(drawableId);
            // 项目之间的分割线
            drawableId = ThemeResolver.getResId(R.color.ssxinxian1, nightMode);
            ViewUtils.setBackgroundRes(dividerView, drawableId);
            // 项目整体背景颜色
            ViewThemeHelper.applyItemTheme(rootView, nightMode);

            // 项目标题文字颜色
            drawableId = ThemeResolver.getResId(R.color.ssxinzi2, nightMode);
            titleTv.setTextColor(resources.getColor(drawableId));

            // 项目带数字背景
            tipCountView.setNightMode(nightMode);

            // 项目带小红点背景
            drawableId = ThemeResolver.getResId(R.drawable.main_tab_dot_bg, nightMode);
            ViewUtils.setBackgroundRes(tipDot, drawableId);
        }

        /**
         * Finds the row's children and attaches the holder's click listener to the child with id
         * root, not to the inflated row itself.
         */
        public void bindViews(View view) {

            rootView = view.findViewById(R.id.root);
            titleTv = (TextView) view.findViewById(R.id.title);
            tipCountView = (TagView) view.findViewById(R.id.tip_count);
            tipDot = view.findViewById(R.id.tip_dot);
            arrowView = (ImageView) view.findViewById(R.id.arrow);
            dividerView = view.findViewById(R.id.divider);
            rootView.setOnClickListener(clickListener);
        }

        /**
         * Sets the title and the theme only. The badges are applied separately by refreshTips,
         * which bindMineItems leaves to refreshItemTips.
         */
        public void bindItem(MineItem item) {
            this.item = item;
            titleTv.setText(item.text);
            refreshTheme();
        }

        public void refreshTips() {
            /*
             * 设置每个项目右边的tip数字和各种状态
             */
            int tip = 0;
            // With no item bound, the tip stays 0 and the tip_new check fails, so both indicators
            // hide.
            if (item != null) {
                tip = mineDataManager.getCount(item.key);
            }

            // 通过item.tip_new的参数来决定显示教多的tip
            boolean isShowTipNew = ((item != null) && (item.tip_new > 0));
            // A positive tip_new wins over any count. The tag shows the new label and the method
            // returns before the count is checked.
            if (isShowTipNew) {
                tipDot.setVisibility(View.INVISIBLE);
                String tagString = resources.getString(R.string.mine_item_tag_new);
                tipCountView.setText(tagString, nightMode);
                tipCountView.setVisibility(View.VISIBLE);
                return;
            }

            // A count of -1 shows a dot without a number. A positive count shows the number, so 4
            // shows 4. Zero or any other negative value hides both indicators.
            if (tip == -1) {
                // 显示小圆点
                tipDot.setVisibility(View.VISIBLE);
                tipCountView.setVisibility(View.INVISIBLE);
            } else if (tip > 0) {
                tipCountView.setCount(tip, nightMode);
                ViewUtils.setViewVisibility(tipDot, View.INVISIBLE);
                ViewUtils.setViewVisibility(tipCountView, View.VISIBLE);
            } else {
                tipDot.setVisibility(View.INVISIBLE);
                tipCountView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Only items with icon_res 0 respond. For those, the badge is cleared on screen and marked
         * clicked in the badge manager before the URL is opened, so it stays cleared after the
         * next rebind.
         */
        void onItemClick(View v) {
            if ((v == null) || (hostActivity == null)) {
                return;
            }

            Intent intent;
            final MineItem item = this.item;
            if (item.icon_res == 0) {
                EventLogger.onEvent(hostActivity, "buy", item.key);
                tipDot.setVisibility(View.INVISIBLE);
                tipCountView.setVisibility(View.INVISIBLE);
                mineDataManager.markClicked(item.key);

                // When the host is a VideoFeedHost, it refreshes its feed on each such click.
                if (hostActivity instanceof VideoFeedHost) {
                    ((VideoFeedHost) hostActivity).refreshFeed();
                }

                if (!StringUtils.isEmpty(item.url)) {
                    try {
                        // Internal URLs open in the in-app browser, with the item text as the
                        // title when it is not empty. Other URLs go through LinkResolver into an
                        // ACTION_VIEW intent, which is dropped when no activity can handle it. Any
                        // exception ends the click quietly.
                        if (ErrorHelper.isInternalUrl(item.url)) {
                            intent = new Intent(hostActivity, BrowserActivity.class);
                            intent.putExtra("use_anim", true);
                            intent.putExtra("use_swipe", true);
                            if (!StringUtils.isEmpty(item.text)) {
                                intent.putExtra("title", item.text);
                            }
                            intent.setData(Uri.parse(item.url));
                            hostActivity.startActivity(intent);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LinkResolver.resolve(item.url)));
                            if (!IntentUtils.isIntentAvailable(hostActivity, intent)) {
                                return;
                            }
                            hostActivity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        // ignore

                    }
                }
            }
        }
    }

    /**
     * A missing section keeps the current list. Otherwise the list is replaced by the section's
     * items as given, nulls included, and bindMineItems skips the nulls.
     */
    private void loadMineItems() {
        //获取 list
        MineSection section = mineDataManager.getSection("mine");
        if (section == null) {
            return;
        }

        items.clear();

        items.addAll(section.items);
    }

    /**
     * Badge manager that supplies the sections and the per-key counts. It is set in initData and
     * read by the holders, and onDestroy removes the fragment as its listener.
     */
    private BadgeManager mineDataManager;

    /**
     * Rebuilds the dynamic rows. The current children go to the recycle list, then each non-null
     * item takes a recycled view that carries a holder, or a newly inflated row, and is appended
     * in item order.
     */
    private void bindMineItems() {
        detachItemViews();

        for (int i = 0; i < items.size(); i++) {
            MineItem item = items.get(i);
            if (item == null) {
                continue;
            }

            MineItemHolder holder;
            View view = null;
            // removeLast takes the most recently recycled view. A view taken without a holder tag
            // is not put back, and a new row is inflated in its place.
            if (recycledViews != null && !recycledViews.isEmpty()) {
                view = recycledViews.removeLast();
            }

            if ((view != null) && (view.getTag() instanceof MineItemHolder)) {
                holder = (MineItemHolder) view.getTag();
            } else {
                // Inflated with attachToRoot false, so the addView below attaches the row only
                // once.
                view = inflater.inflate(R.layout.my_page_item, dynamicLayout, false);
                holder = new MineItemHolder();
                holder.bindViews(view);
                view.setTag(holder);
            }

            holder.bindItem(item);
            dynamicLayout.addView(view);
        }
    }

    /**
     * Restyles every dynamic row. Children without a holder tag are skipped.
     */
    private void refreshItemViews() {
        int childCount = dynamicLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = dynamicLayout.getChildAt(i);
            MineItemHolder holder = null;
            if (view.getTag() instanceof MineItemHolder) {
                holder = (MineItemHolder) view.getTag();
            }

            if ((holder != null)) {
                holder.refreshTheme();
            }
        }
    }

    private void detachItemViews() {
        // 清除动态项的绑定
        int childCount = dynamicLayout.getChildCount();

        View view;
        MineItemHolder holder;
        for (int i = 0; i < childCount; i++) {
            view = dynamicLayout.getChildAt(i);
            holder = null;
            if (view.getTag() instanceof MineItemHolder) {
                holder = (MineItemHolder) view.getTag();
            }

            if ((holder != null)) {
                // Clears the tag on the holder's inner root view. bindMineItems checks the tag on
                // the row view itself when deciding whether to reuse it.
                holder.rootView.setTag(null);
            }

            // Every child joins the recycle list. When fewer items are rebound, the extra views
            // stay in the list for later passes.
            recycledViews.add(view);
        }

        dynamicLayout.removeAllViews();
    }

    /**
     * Applies each row's badge state. It must run after bindMineItems, because it only walks the
     * rows already in the container.
     */
    private void refreshItemTips() {
        int childCount = dynamicLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = dynamicLayout.getChildAt(i);

            MineItemHolder holder = null;
            if (view.getTag() instanceof MineItemHolder) {
                holder = (MineItemHolder) view.getTag();
            }

            if ((holder != null)) {
                holder.refreshTips();
            }
        }
    }

    /**
     * Rows detached by detachItemViews and awaiting reuse. bindMineItems takes them from the end
     * of the list.
     */
    private LinkedList<View> recycledViews = new LinkedList<View>();

    /**
     * Set in onCreateView and used to inflate the item rows.
     */
    private LayoutInflater inflater;

    /**
     * Shows the row only for a qualifying recommendation. The item is stored under the
     * appstore_btn tag key, which onAppStoreClick reads back.
     */
    private void bindAppStoreButton(final AdUriResolver.AppRecommendItem appItem, final View appBtn) {
        if (!isAppRecommend(appItem)) {
            appBtn.setVisibility(View.GONE);

            return;
        }

        appBtn.setTag(R.id.appstore_btn, appItem);
        appBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Starting a download shows the secondary line with the start message and switches the title
     * to the cancel label. Stopping hides that line and restores the normal title. Progress text
     * arrives later through onMessage.
     */
    private void setOfflineState(boolean isDownloading) {
        if (isDownloading) {
            offlineDownloadTv.setText(R.string.notify_start_download);
        }
        int offlineRid = isDownloading ? R.string.mine_item_offline_cancel : R.string.mine_item_offline;
        ViewUtils.setViewVisibility(offlineDownloadTv, isDownloading ? View.VISIBLE : View.GONE);
        offlineTv.setText(offlineRid);
    }

    /**
     * True only for a non-null item whose scene is the drawer recommendation scene and whose type
     * is own_applist or wap_app.
     */
    private boolean isAppRecommend(AdUriResolver.AppRecommendItem appItem) {
        return appItem != null
                && "left_drawer_app_recommend".equals(appItem.scene)
                && ("own_applist".equals(appItem.type) || "wap_app"
                .equals(appItem.type));
    }

    /**
     * An empty or null URL is returned unchanged. Otherwise the common params are appended first,
     * then the day-mode flag.
     */
    private String appendDayNightParam(String sellUrl) {
        if (StringUtils.isEmpty(sellUrl)) {
            return sellUrl;
        }

        StringBuilder urlBuilder = new StringBuilder(sellUrl);
        ErrorHelper.appendCommonParams(urlBuilder);

        // Uses '&' when a '#' already appears after the first character, and starts a fragment
        // with '#' otherwise. A '#' at index 0 does not count. For a URL with no '#' in day mode,
        // the result ends in #tt_daymode=1.
        String split = urlBuilder.indexOf("#") > 0 ? "&" : "#";
        // The chars 0x30 and 0x31 are '0' and '1', so night mode appends 0 and day mode appends 1.
        urlBuilder.append(split).append("tt_daymode=").append((char) (nightMode ? 0x30 : 0x31));

        return urlBuilder.toString();
    }

    /**
     * When logged in, it opens the intent supplied by appData. When logged out, it opens
     * LoginActivity. Each path logs its own event.
     */
    public void onLoginClick() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (accountManager.isLogin()) {
            trackEvent("enter_mine");

            Intent intent = appData.getLoginIntent(activity, false);
            activity.startActivity(intent);
            return;
        }

        trackEvent("enter_mine_not_login");

        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Acts only when the button carries a recommendation under the appstore_btn key. Any exception
     * while handling the click is swallowed.
     */
    public void onAppStoreClick(View appBtn) {
        if (appBtn == null) {
            return;
        }

        try {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            Object tagRecommend = appBtn.getTag(R.id.appstore_btn);
            if (tagRecommend == null || !(tagRecommend instanceof AdUriResolver.AppRecommendItem)) {
                return;
            }

            AdUriResolver.AppRecommendItem appRecommend = (AdUriResolver.AppRecommendItem) tagRecommend;

            trackEvent("recommend_button");
            ArticleAppData.handleAdAreaClick(activity, appRecommend);
        } catch (Exception e) {

        }
    }

    /**
     * Works only when the host is a VideoFeedHost. It flips the app and system theme based on the
     * last applied flag, so applyTheme then sees a mismatch and restyles, and the host restyles
     * itself afterwards.
     */
    public void onNightModeClick() {
        Activity activity = getActivity();

        if (!(activity instanceof VideoFeedHost)) {
            return;
        }

        VideoFeedHost homeActivity = (VideoFeedHost) activity;

        appData.setNightMode(!nightMode);
        NightModeManager.setNightMode(activity, !nightMode);
        AppEventLogger.logEvent(BaseAppData.settingKey1);

        // Logged after the setting has changed, so the label names the new mode.
        trackEvent(appData.isNightMode() ? "night_view_on" : "night_view_off");

        applyTheme();
        homeActivity.refreshTheme();
    }

    /**
     * Despite the method name, this toggles the sell row: it is shown only when appData reports
     * the sell entry key as on.
     */
    public void updateAppStoreVisibility() {
        if (!isViewAlive() || sellLayout == null) {
            return;
        }

        sellLayout.setVisibility(appData.isKeySellEntry() ? View.VISIBLE : View.GONE);
    }

    /**
     * Theme changes made elsewhere reach the fragment here. applyTheme does nothing if the views
     * already match the mode.
     */
    public void onNightModeSwitched() {
        if (!isViewAlive()) {
            return;
        }

        applyTheme();
    }

    /**
     * Triggers a refresh of the notification counter. updateMessageTip reads the counter's count.
     */
    public void refreshBadgeCount() {
        if (notificationCounter != null) {
            notificationCounter.refresh();
        }
    }

    /**
     * Logs the click and starts the feedback flow with this fragment passed to the launcher.
     * Nothing starts without an activity.
     */
    public void onFeedbackClick() {
        trackEvent("feedback");
        Activity activity = getActivity();

        if (activity != null) {
            FeedbackLauncher feedbackLauncher = new FeedbackLauncher(activity, this);
            feedbackLauncher.start(false);
        }
    }

    /**
     * When logged out, it starts login instead of opening messages. When logged in, it opens the
     * message tab and logs whether a badge count was showing, meaning a positive count, or not.
     */
    public void onNotificationClick() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        trackEvent("notification");

        if (accountManager.isLogin()) {
            MessageTabActvity.launch(getActivity(), true, "notify", 2);
            EventLogger.onEvent(getActivity(), "notification", "enter_mine");
            if (notificationCounter.getCount() <= 0) {
                EventLogger.onEvent(getActivity(), "notification", "enter");
            } else {
                EventLogger.onEvent(getActivity(), "notification", "enter_tip");
            }

        } else {
            accountManager.login(activity);
        }
    }

    /**
     * Acts as a toggle. While a download runs, a click cancels it, and setOfflineState updates the
     * label when the manager reports the stop.
     */
    public void onOfflineClick() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (CategoryDownloadManager.isDownloading()) {
            trackEvent("quit_offline");
            CategoryDownloadManager.cancelDownload();
            return;
        }

        trackEvent("offline_download");

        // When isMessageBusSwitchOff returns true, the request goes through MessageBus as event
        // 1005. Otherwise DownloadActivity is started directly.
        if (ArticleAppData.getInstance().isMessageBusSwitchOff()) {
            MessageEvent messageEvent = new MessageEvent(1005, new DownloadMessageParams(activity));
            MessageBus.getInstance().post(messageEvent);
        } else {
            activity.startActivity(new Intent(activity, DownloadActivity.class));
        }
    }

    /**
     * Opens the sell page in the misc browser, with the tt_daymode flag appended, a toolbar and
     * swipe mode 2.
     */
    public void onSellClick() {
        trackEvent("buy");

        Intent intent = new Intent(getActivity(), MiscBrowserActivity.class);
        intent.setData(Uri.parse(appendDayNightParam(TextSizeConfig.SELL_URL)));
        intent.putExtra("from", 1);
        intent.putExtra("title", getString(R.string.mine_item_sell));
        intent.putExtra("show_toolbar", true);
        intent.putExtra("swipe_mode", 2);
        startActivity(intent);
    }

    /**
     * Hides the friend avatar and dot before opening the updates screen, so the badge clears at
     * once. The counter itself is not reset here.
     */
    public void onProfileUpdateClick() {
        trackEvent("update");
        Intent intent = new Intent();
        intent.setClass(getActivity(), ProfileUpdateActivity.class);
        ViewUtils.setViewVisibility(friendUpdateAvatar, View.INVISIBLE);
        ViewUtils.setViewVisibility(friendIndicatorDot, View.INVISIBLE);
        startActivity(intent);
    }

    /**
     * Records the viewed position before opening the page. The snapshot's timestamp becomes the
     * view cursor when it is positive, and the counter is marked viewed with the stored last
     * activity time. Nothing opens when the counter is null.
     */
    public void onActivityClick() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        trackEvent("activity");

        if (activityCounter != null) {
            FeedCounter.Snapshot snapshot = activityCounter.getSnapshot();

            if (snapshot != null && snapshot.timestamp > 0) {
                appData.setAppActivityViewCursor(snapshot.timestamp);
            }

            activityCounter.markViewed(appData.getLastActivityTime());

            Intent intent = new Intent(activity, BrowserActivity.class);
            StringBuilder urlBuilder = new StringBuilder(TextSizeConfig.ACTIVITY_URL);
            ErrorHelper.appendCommonParams(urlBuilder);
            intent.setData(Uri.parse(urlBuilder.toString()));
            intent.putExtra("title", activity.getString(R.string.left_drawer_item_activity));
            intent.putExtra("swipe_mode", 2);
            intent.putExtra("show_toolbar", true);
            startActivity(intent);
        }
    }

    public void onSettingClick() {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        trackEvent("setting");

        // When isMessageBusSwitchOff returns true, event 1002 is posted with source "news".
        // Otherwise the settings screen is started directly with the same source.
        if (ArticleAppData.getInstance().isMessageBusSwitchOff()) {
            MessageEvent messageEvent = new MessageEvent<MessageSource>(1002, new MessageSource(activity, "news"));
            MessageBus.getInstance().post(messageEvent);
        } else {
            BaseSettingActivity.start(activity, "news");
        }
    }

    public void onFavoriteClick() {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        trackEvent("favorite");

        // When isMessageBusSwitchOff returns true, event 1001 is posted. Otherwise
        // FavoriteActivity is started directly.
        if (ArticleAppData.getInstance().isMessageBusSwitchOff()) {
            MessageEvent messageEvent = new MessageEvent<FavoriteMessageParams>(1001, new FavoriteMessageParams(activity));
            MessageBus.getInstance().post(messageEvent);
        } else {
            Intent intent = new Intent(activity, FavoriteActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the pgc screen for the current user id with the source "account".
     */
    public void onPgcClick() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        trackEvent("enter_pgc");
        PgcActivity.launchWithSource(activity, accountManager.getUserId(), "account");
    }

    /**
     * Done, failed and stopped all restore the idle offline label through setOfflineState(false).
     */
    @Override
    public void onDownloadDone() {
        if (!isViewAlive()) {
            return;
        }

        setOfflineState(false);
    }

    @Override
    public void onDownloadFailed() {
        if (!isViewAlive()) {
            return;
        }

        setOfflineState(false);
    }

    @Override
    public void onDownloadStopped() {
        if (!isViewAlive()) {
            return;
        }

        setOfflineState(false);
    }

    @Override
    public void onDownloadStarted() {
        if (!isViewAlive()) {
            return;
        }

        setOfflineState(true);
    }

    /**
     * Replaces the secondary offline line with the manager's progress text.
     */
    @Override
    public void onMessage(String message) {
        if (!isViewAlive()) {
            return;
        }

        offlineDownloadTv.setText(message);
    }

    /**
     * Handles only the phone login started with request code 100. On RESULT_OK with a successful
     * login, the social accounts are synced.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (MobileActivity.isLoginSuccess(data)) {
                SocialAccountHelper.syncSocialAccount(getActivity());
            }
        }
    }

    /**
     * Reloads the item list only when the section reports a change. It still rebinds the rows and
     * refreshes the tips every time, because counts can change while the list stays the same.
     */
    @Override
    public void onMineDataChanged() {
        if (!isViewAlive() || getActivity() == null) {
            return;
        }

        MineSection section = mineDataManager.getSection("mine");

        if (section != null && section.changed) {
            loadMineItems();
        }
        bindMineItems();
        refreshItemTips();
    }
}
