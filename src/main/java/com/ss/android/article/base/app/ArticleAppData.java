package com.ss.android.article.base.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.graphics.ColorFilter;
import android.webkit.WebView;

import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.Article2;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.counter.ConcernCounter;
import com.ss.android.article.base.feature.counter.FeedCounter;
import com.ss.android.article.base.feature.detail.activity.CommentActivity;
import com.ss.android.article.base.feature.detail.activity.CommentFactory;
import com.ss.android.article.base.feature.detail.presenter.CommentCache;
import com.ss.android.article.base.feature.main.ArticleMainActivity;
import com.ss.android.article.base.feature.feed.presenter.ArticleListData;
import com.ss.android.article.base.feature.feed.presenter.DetailParams;
import com.ss.android.article.base.feature.feed.presenter.FeedState;
import com.ss.android.article.base.feature.app.db.ArticleDBHelper;
import com.ss.android.article.base.feature.feed.presenter.ReadPositionManager;
import com.ss.android.article.base.feature.feed.presenter.RefreshPositionManager;
import com.ss.android.article.base.feature.app.image.AppImageLoader;
import com.ss.android.article.base.feature.update.item.FeedModel;
import com.ss.android.article.base.feature.user.account.MobileActivity;
import com.ss.android.article.base.feature.user.social.ProfileFriendActivity;
import com.ss.android.article.base.feature.user.social.SocialMyProfileActivity;
import com.ss.android.article.base.feature.user.social.SocialOtherProfileActivity;
import com.ss.android.common.AppInfo;
import com.ss.android.common.dialog.AlertDialogs;
import com.ss.android.common.util.ListenerList;
import com.ss.android.common.util.PrefsUtils;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.ItemKey;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.activity.BrowserActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.newmedia.ad.AdUriResolver;
import com.ss.android.sdk.activity.report.ReportConfig;
import com.ss.android.topic.forum.FollowStateListener;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;

/**
 * The article app's one data object: the user's settings of the article screens (saved in the
 * "article_app_setting" preferences), the server switches (the "article_settings" part of the app
 * settings), and the state the screens hand to each other. ArticleApplication creates it once;
 * everyone reaches it through {@link #getInstance()}.
 */
public class ArticleAppData extends BaseAppData {

    /** Told when an item of the feed is deleted, updated or an ad is removed. */
    public interface ItemListener {
        void onItemDeleted(ArticleItem item);

        void onItemUpdated(ArticleItem item);

        void onAdRemoved(long adId);
    }

    /** The app's id at WeChat (the WeChat stand-in accepts it). */
    public static final String WX_APP_ID = "wx_news_reader";

    private static final String PREFS = "article_app_setting";
    private static final long DAY = 24L * 3600L * 1000L;

    private final SharedPreferences prefs;
    /** Server switches; keys as the server sends them. */
    private JSONObject serverSettings;

    private final ListenerList<ItemListener> itemListeners = new ListenerList<>();
    private final ListenerList<FollowStateListener> followListeners = new ListenerList<>();
    private final List<FeedModel> feedModels = new ArrayList<>();
    private final Map<String, ArticleListData> listData = new HashMap<>();
    private final Map<String, Article> recommendArticles = new HashMap<>();

    private ReadPositionManager readPositionManager;
    private RefreshPositionManager refreshPositionManager;
    private FeedCounter feedCounter;
    private ConcernCounter concernCounter;
    private FeedCounter forumCounter;
    private IWXAPI wxApi;
    private AppImageLoader imageLoader;

    private final Map<Long, CommentCache> commentCaches = new HashMap<>();
    private final Map<String, FeedState> feedStates = new HashMap<>();
    private final Map<String, ArticleItem> items = new HashMap<>();
    private final Set<String> shownTaobaoAds = new HashSet<>();
    private WeakReference<ArticleMainActivity> mainActivity;
    private Article2 currentArticle;
    private ItemType currentItemType;
    private long currentGroupId;
    private Article2 pendingArticle;
    private long pendingGroupId;
    private String reportKey;
    private long lastApnTime;
    private boolean feedQueried;
    private boolean commentEntered;
    private boolean favorChanged;

    protected ArticleAppData(AppInfo appInfo) {
        super(appInfo, "news_article", WX_APP_ID);
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        serverSettings = parse(prefs.getString("article_settings", null));
    }

    /** Creates the one ArticleAppData of the application; later calls return it. */
    public static synchronized ArticleAppData create(Context context) {
        if (instance instanceof ArticleAppData) {
            return (ArticleAppData) instance;
        }
        ArticleAppData appData = new ArticleAppData(new AppInfo(context.getApplicationContext()));
        setInstance(appData);
        return appData;
    }

    public static ArticleAppData getInstance() {
        return (ArticleAppData) BaseAppData.getInstance();
    }

    private static JSONObject parse(String json) {
        try {
            return json == null ? new JSONObject() : new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    // ---------------------------------------------------------------- server settings

    @Override
    protected boolean extractSettings(JSONObject settings) {
        boolean changed = super.extractSettings(settings);
        JSONObject article = settings == null ? null : settings.optJSONObject("article_settings");
        if (article != null && !article.toString().equals(serverSettings.toString())) {
            serverSettings = article;
            PrefsUtils.apply(prefs.edit().putString("article_settings", article.toString()));
            changed = true;
        }
        return changed;
    }

    private boolean flag(String key, boolean def) {
        return serverSettings.optInt(key, def ? 1 : 0) > 0;
    }

    private int intSetting(String key, int def) {
        return serverSettings.optInt(key, def);
    }

    private String stringSetting(String key) {
        return serverSettings.optString(key, "");
    }

    /** The server switches as JSON, handed to the web pages of the app. */
    public String getSettingsJson() {
        return serverSettings.toString();
    }

    public boolean isSettingsJsonEnabled() {
        return flag("enable_user_settings", true);
    }

    public boolean useOkHttp() {
        return flag("use_okhttp", false);
    }

    public boolean isVideoSmallWindowEnabled() {
        return flag("video_small_window", true) && prefs.getBoolean("small_window_enabled", true);
    }

    public void setSmallWindowEnabled(boolean enabled) {
        putBoolean("small_window_enabled", enabled);
    }

    public boolean isMessageBusSwitchOff() {
        return flag("message_bus_off", false);
    }

    public boolean isWapReportEnabled() {
        return flag("wap_report", false);
    }

    public boolean isSharedExtendedObjectEnabled() {
        return flag("share_extended_object", false);
    }

    public boolean isMobilePlayAllowed() {
        return prefs.getBoolean("allow_mobile_play", flag("allow_mobile_play", true));
    }

    public boolean isSmallVideoAllowed() {
        return isSmallVideoEnabled();
    }

    public boolean isCategoryTabPaddingEnabled() {
        return flag("category_tab_padding", true);
    }

    public boolean isCategoryTabTextSizeEnabled() {
        return flag("category_tab_text_size", true);
    }

    public int getAutoPlayFlag() {
        return intSetting("video_auto_play_flag", 0);
    }

    public int getAutoPlayDelaySeconds() {
        return intSetting("video_auto_play_delay", 3);
    }

    public boolean shouldOpenFavoriteInMain() {
        return flag("favorite_in_main", false);
    }

    public boolean isAbstractEnabled() {
        return flag("show_abstract", true);
    }

    public boolean isCommentPreloadEnabled() {
        return flag("comment_preload", true);
    }

    public boolean shouldPreloadComments() {
        return isCommentPreloadEnabled();
    }

    public boolean isDetailVideoAutoPlay() {
        return flag("detail_video_auto_play", false);
    }

    public boolean isDiggAnimationEnabled() {
        return flag("digg_animation", true);
    }

    public boolean isFloatEntryEnabled() {
        return flag("float_entry", false);
    }

    public boolean isLastReadEnabled() {
        return flag("last_read", true);
    }

    public boolean isLeaveListEventEnabled() {
        return flag("leave_list_event", true);
    }

    public boolean isPlayerEnabled() {
        return flag("feed_player", true);
    }

    public boolean isReportRepeatedShow() {
        return flag("report_repeated_show", false);
    }

    public boolean isSendEveryItemShow() {
        return flag("send_every_item_show", false);
    }

    public boolean isSyncFavoriteEnabled() {
        return flag("sync_favorite", true);
    }

    public boolean isVideoAutoPauseEnabled() {
        return flag("video_auto_pause", true);
    }

    public boolean isVideoAutoRotateEnabled() {
        return flag("video_auto_rotate", false);
    }

    public boolean isVideoControllerEnabled() {
        return flag("video_controller", true);
    }

    public boolean isNightModeEnabled() {
        return flag("card_night_mode", true) && isNightModeToggled();
    }

    public boolean isSellEnabled() {
        return flag("sell_entry", false);
    }

    public boolean isKeySellEntry() {
        return isSellEnabled();
    }

    public String getMineSellIntroduce() {
        return stringSetting("sell_introduce");
    }

    public int getActivityEntryType() {
        return intSetting("activity_entry_type", 0);
    }

    public boolean isCacheSizeEnabled() {
        return flag("cache_size", true);
    }

    public boolean isCacheSizeReady() {
        return isCacheSizeCalculated();
    }

    public long getCacheSize() {
        return getCacheSizeTotal();
    }

    public boolean isRefreshButtonSettingVisible() {
        return flag("refresh_button_setting", true);
    }

    public boolean isUpdateEntryVisible() {
        return flag("update_entry", true);
    }

    public boolean isUseInfoStructureVisible() {
        return flag("info_structure_entry", false);
    }

    public boolean isPermanentNotifyVisible() {
        return flag("permanent_notify_entry", false);
    }

    public boolean isMiniVideoVisible() {
        return isSmallVideoAvailable();
    }

    public boolean isSwitchDomainEnabled() {
        return prefs.getBoolean("switch_domain", flag("switch_domain", false));
    }

    public boolean isTestEnvironmentEnabled() {
        return prefs.getBoolean("test_environment", false);
    }

    public String getTestUserName() {
        return prefs.getString("test_user_name", "");
    }

    public int getPreloadCountMax() {
        return intSetting("preload_count_wifi", 10);
    }

    public int getPreloadCountNormal() {
        return intSetting("preload_count_mobile", 5);
    }

    public int getPreloadCountMin() {
        return intSetting("preload_count_limited", 2);
    }

    public int getCommentMode() {
        return intSetting("feed_comment_mode", 0);
    }

    public int getCommentShowMode() {
        return intSetting("feed_comment_show_mode", 0);
    }

    public String getCommentHint() {
        return stringSetting("comment_hint");
    }

    public long getRefreshInterval() {
        return intSetting("feed_refresh_interval", 600);
    }

    public long getCategoryTipDuration() {
        return intSetting("category_tip_duration", 5);
    }

    public String getPushDialogText() {
        return stringSetting("push_dialog_text");
    }

    public String keyHasFollowForum() {
        return getWxAppId();
    }

    /**
     * The version code the app had at its last start (0 on the first start); the category list
     * compares it with {@link #getUserInfoLoader()} to tell an update.
     */
    public int getReportVideoOptions() {
        return getLastVersionCode();
    }

    /** The version code of the running app. */
    public int getUserInfoLoader() {
        return getVersionCode();
    }

    public String getPostReportOptionsJson() {
        return stringSetting("post_report_options");
    }

    public List<ReportConfig.ReportOption> getArticleReportOptions() {
        return ReportConfig.parseOptions(stringSetting("report_options"));
    }

    public List<ReportConfig.ReportOption> getUserReportOptions() {
        return ReportConfig.parseOptions(stringSetting("report_user_options"));
    }

    public List<ReportConfig.ReportOption> getEssayReportOptions() {
        return ReportConfig.parseOptions(stringSetting("report_essay_options"));
    }

    public List<ReportConfig.ReportOption> getVideoReportOptions() {
        return ReportConfig.parseOptions(stringSetting("report_video_options"));
    }

    // ---------------------------------------------------------------- user settings

    private void putBoolean(String key, boolean value) {
        PrefsUtils.apply(prefs.edit().putBoolean(key, value));
    }

    private void putInt(String key, int value) {
        PrefsUtils.apply(prefs.edit().putInt(key, value));
    }

    private void putLong(String key, long value) {
        PrefsUtils.apply(prefs.edit().putLong(key, value));
    }

    private void putString(String key, String value) {
        PrefsUtils.apply(prefs.edit().putString(key, value));
    }

    public boolean isNightMode() {
        return isNightModeToggled();
    }

    public boolean isNightModeToggled() {
        return com.ss.android.theme.NightModeManager.isNightMode();
    }

    /** Font size preference: 0 normal, 1 small, 2 large, 3 extra large. */
    public int getFontSizePref() {
        return prefs.getInt("font_size", 0);
    }

    /** The font size preference; with ignoreOverride false the category tabs read it as set. */
    public int getFontSizePref(boolean ignoreOverride) {
        return getFontSizePref();
    }

    public void setFontSizePref(int fontSize) {
        if (fontSize >= 0 && fontSize <= 3) {
            putInt("font_size", fontSize);
        }
    }

    public int getFontSize() {
        return getFontSizePref();
    }

    /** Image loading preference: 0 always, 1 only on wifi (small), 2 never. */
    public int getLoadImagePref() {
        return prefs.getInt("load_image", 0);
    }

    public void setLoadImagePref(int mode) {
        putInt("load_image", mode);
    }

    public int getLoadImageMode() {
        return getLoadImagePref();
    }

    public boolean isNetworkImageAllowed(Context context) {
        int mode = getLoadImagePref();
        return mode == 0 || (mode == 1 && com.ss.android.common.util.NetworkUtils.isWifi(context));
    }

    public boolean canUseNetworkImage(Context context) {
        return isNetworkImageAllowed(context);
    }

    public int getListCommentPref() {
        return prefs.getInt("list_comment", 0);
    }

    public void setListCommentPref(int value) {
        putInt("list_comment", value);
    }

    public int getRefreshListPref() {
        return prefs.getInt("refresh_list", 0);
    }

    public void setRefreshListPref(int value) {
        putInt("refresh_list", value);
    }

    public int getRefreshButtonSetting() {
        return prefs.getInt("refresh_button", 0);
    }

    public boolean isListModeEnabled() {
        return prefs.getBoolean("list_mode", false);
    }

    public void setListModeEnabled(boolean enabled) {
        putBoolean("list_mode", enabled);
    }

    public boolean isPushNotifyEnabled() {
        return isNotifyEnabled();
    }

    public void setPushNotifyEnabled(boolean enabled) {
        setNotifyEnabled(enabled);
    }

    public boolean isPermanentNotifyEnabled() {
        return prefs.getBoolean("permanent_notify", false);
    }

    public void setPermanentNotifyEnabled(boolean enabled) {
        putBoolean("permanent_notify", enabled);
    }

    public boolean isShareWhenFavorEnabled() {
        return isShareWhenFavor();
    }

    public void setShareWhenFavorEnabled(boolean enabled) {
        setShareWhenFavor(context, enabled);
    }

    public void setShareWhenFavorUserSet(boolean userSet) {
        putBoolean("share_when_favor_user_set", userSet);
    }

    public boolean isMiniVideoEnabled() {
        return isSmallVideoEnabled();
    }

    public void setMiniVideoAutoPlayEnabled(boolean enabled) {
        setSmallVideoEnabled(enabled);
    }

    public boolean isInteractiveEnabled() {
        return prefs.getBoolean("interactive", true);
    }

    public boolean isConcernTopicEnabled() {
        return prefs.getBoolean("concern_topic", true);
    }

    public boolean isUseInfoStructureEnabled() {
        return prefs.getBoolean("use_info_structure", false);
    }

    public String getEventSenderHost() {
        return prefs.getString("event_sender_host", "");
    }

    public void setEventSenderHost(String host) {
        putString("event_sender_host", host == null ? "" : host);
    }

    public String getLastLoginMobile() {
        return prefs.getString("last_login_mobile", "");
    }

    public void setLastLoginMobile(String mobile) {
        putString("last_login_mobile", mobile == null ? "" : mobile);
    }

    public String getLocalCityName() {
        return prefs.getString("user_city", "");
    }

    public void setLocalCityName(String city) {
        putString("user_city", city == null ? "" : city);
    }

    public String getCurrentCityName() {
        return prefs.getString("current_city", "");
    }

    public void setLastClearCacheTime(long time) {
        setClearCacheTime(context, time);
    }

    public void setLastFavoriteTime(long time) {
        putLong("last_favorite_time", time);
    }

    public long getLastActivityTime() {
        return prefs.getLong("last_activity_time", 0L);
    }

    public void setLastActivityTime(long time) {
        putLong("last_activity_time", time);
    }

    public void setAppActivityViewCursor(long time) {
        putLong("activity_view_cursor", time);
    }

    public long getMineNotificationTime() {
        return prefs.getLong("mine_notification_time", 0L);
    }

    public boolean isFirstOffline() {
        return prefs.getBoolean("first_offline", true);
    }

    public void setFirstOffline(boolean first) {
        putBoolean("first_offline", first);
    }

    /** Saves every setting now (the settings screen calls it when it closes). */
    public void saveData(Context context) {
        saveSettings(context);
    }

    /** Makes the saved settings take effect at once. */
    public void applySettings() {
        notifyRefreshListeners();
    }

    public void setSwitchDomainEnabled(boolean enabled) {
        putBoolean("switch_domain", enabled);
    }

    public void setInteractiveEnabled(boolean enabled) {
        putBoolean("interactive", enabled);
    }

    public void setConcernTopicEnabled(boolean enabled) {
        putBoolean("concern_topic", enabled);
    }

    public void setUseInfoStructureEnabled(boolean enabled) {
        putBoolean("use_info_structure", enabled);
    }

    public void setRefreshButtonSetting(int value) {
        putInt("refresh_button", value);
    }

    public void setTestUserName(String name) {
        putString("test_user_name", name == null ? "" : name);
    }

    public void setTestEnvironmentEnabled(boolean enabled) {
        putBoolean("test_environment", enabled);
    }

    public void setMobilePlayAllowed(boolean allowed) {
        putBoolean("allow_mobile_play", allowed);
    }

    public void setPullGuideShown(boolean shown) {
        putBoolean("pull_guide_shown", shown);
    }

    public void setPullGuideClosed(boolean closed) {
        putBoolean("pull_guide_closed", closed);
    }

    public void setCommentMenuUsed(Context context, boolean used) {
        putBoolean("comment_menu_used", used);
    }

    /** The day theme (the comment screens pick their theme by it). */
    public boolean isDefaultTheme() {
        return !isNightModeToggled();
    }

    /** The same as {@link #isDefaultTheme()}, as the sdk's comment screen asks it. */
    public boolean isAlternateTheme() {
        return isDefaultTheme();
    }

    public void setCommentMenuShown(Context context, boolean shown) {
        setCommentMenuUsed(context, shown);
    }

    /**
     * What the sdk's comment screen builds differently for this app; null: the article app uses
     * the comment screen as it is.
     */
    public com.ss.android.sdk.activity.CommentActivity.CommentDelegate getCommentDelegate(
            com.ss.android.sdk.activity.CommentActivity activity) {
        return null;
    }

    // ---------------------------------------------------------------- dialogs shown once in a while

    public boolean shouldShowPushDialog() {
        long last = prefs.getLong("push_dialog_time", 0L);
        return prefs.getInt("push_dialog_count", 0) < intSetting("push_dialog_max_count", 3)
                && System.currentTimeMillis() - last > DAY;
    }

    public void setPushDialogShowTime(long time) {
        putLong("push_dialog_time", time);
    }

    public void increasePushDialogCount() {
        putInt("push_dialog_count", prefs.getInt("push_dialog_count", 0) + 1);
    }

    /** Whether the permission dialog of a type may show: at most once a day, three times in all. */
    public boolean canShowDialog(int type) {
        return prefs.getInt("dialog_count_" + type, 0) < 3
                && System.currentTimeMillis() - prefs.getLong("dialog_time", 0L) > DAY;
    }

    public void setLastDialogShowTime(long time) {
        putLong("dialog_time", time);
    }

    public void markDialogShown(int type) {
        putInt("dialog_count_" + type, prefs.getInt("dialog_count_" + type, 0) + 1);
    }

    public boolean isLoginDialogEnabled() {
        return prefs.getBoolean("login_dialog_enabled", true);
    }

    public void setLoginDialogEnabled(boolean enabled) {
        putBoolean("login_dialog_enabled", enabled);
    }

    /** Whether the login guide may show: enabled, less than maxCount times, not within a day. */
    public boolean shouldShowLoginDialog(int maxCount) {
        return isLoginDialogEnabled() && prefs.getInt("login_dialog_count", 0) < maxCount
                && System.currentTimeMillis() - prefs.getLong("login_dialog_time", 0L) > DAY;
    }

    public void setLastLoginDialogTime(long time) {
        putLong("login_dialog_time", time);
    }

    public void onLoginDialogShown(int maxCount) {
        int count = prefs.getInt("login_dialog_count", 0) + 1;
        putInt("login_dialog_count", count);
        if (count >= maxCount) {
            setLoginDialogEnabled(false);
        }
    }

    public boolean isPullGuideShown() {
        return prefs.getBoolean("pull_guide_shown", false);
    }

    public boolean isPullGuideClosed() {
        return prefs.getBoolean("pull_guide_closed", false);
    }

    public boolean isPullGuideExpired() {
        long first = prefs.getLong("first_launch_time", 0L);
        if (first == 0L) {
            putLong("first_launch_time", System.currentTimeMillis());
            return false;
        }
        return System.currentTimeMillis() - first > 7 * DAY;
    }

    // ---------------------------------------------------------------- categories

    public boolean isCategoryFresh(String category) {
        long time = prefs.getLong("category_refresh_" + category, 0L);
        return System.currentTimeMillis() - time < 1000L * getRefreshInterval();
    }

    public void setCategoryRefreshTime(String category, long time) {
        putLong("category_refresh_" + category, time);
    }

    public void setCategoryTopTime(String category, long time) {
        putLong("category_top_" + category, time);
    }

    public void setCategoryTipTime(String category, long time) {
        putLong("category_tip_" + category, time);
    }

    /**
     * The tip of a category shown over its feed: the server's tip text for the category, at most
     * once per refresh interval unless rightNow.
     */
    public String getCategoryTip(String category, boolean onGuide, boolean rightNow) {
        JSONObject tips = serverSettings.optJSONObject("category_tips");
        String tip = tips == null ? null : tips.optString(category, null);
        if (tip == null || tip.length() == 0 || !onGuide) {
            return null;
        }
        long last = prefs.getLong("category_tip_" + category, 0L);
        if (!rightNow && System.currentTimeMillis() - last < 1000L * getRefreshInterval()) {
            return null;
        }
        return tip;
    }

    public long getLastApnTime() {
        return lastApnTime;
    }

    public void setLastApnTime(long time) {
        lastApnTime = time;
    }

    public void markFeedQueried() {
        feedQueried = true;
    }

    public ReadPositionManager getReadPositionManager() {
        if (readPositionManager == null) {
            readPositionManager = new ReadPositionManager(context);
        }
        return readPositionManager;
    }

    public RefreshPositionManager getRefreshPositionManager() {
        if (refreshPositionManager == null) {
            refreshPositionManager = new RefreshPositionManager(context);
        }
        return refreshPositionManager;
    }

    /** The list of a category kept for the screen of the given type, or null. */
    public ArticleListData getListData(int type, String category) {
        return listData.get(type + "_" + category);
    }

    /** Keeps the list of a category for the screen of the given type (a detail page opened from it). */
    public void saveListData(ArticleListData data, int type, String category) {
        listData.put(type + "_" + category, data);
        feedStates.put(type + "_" + category, data == null ? null : new FeedState(data.data, data.index));
    }

    /** Keeps the items a detail page opened from a card may page through. */
    public void setDetailParams(DetailParams params, int type, String category) {
        feedStates.put(type + "_" + category, params == null ? null : new FeedState(params.items, params.position));
    }

    /**
     * The list a detail page of this list type and category was opened from, as it was saved last
     * (a feed's whole list or a card's articles), or null.
     */
    public FeedState getFeedState(int type, String category) {
        return feedStates.get(type + "_" + category);
    }


    public void clearListData() {
        listData.clear();
        feedStates.clear();
    }

    /**
     * The items of a feed answer that the list shows: without empty or disliked items and without
     * a second copy of the same item key.
     */
    public List<FeedItem> filterItems(List<FeedItem> items) {
        List<FeedItem> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        Set<String> keys = new HashSet<>();
        for (FeedItem item : items) {
            if (item == null || item.disliked) {
                continue;
            }
            String key = item.getItemKey();
            if (key != null && !keys.add(key)) {
                continue;
            }
            if (item.article != null && item.article.hasRebackFlag()) {
                recommendArticles.put(item.article.getItemKey(), item.article);
            }
            result.add(item);
        }
        return result;
    }

    public Article getRecommendArticle(String itemKey) {
        return recommendArticles.get(itemKey);
    }

    public Article findCollectedItem(long groupId) {
        for (Article article : recommendArticles.values()) {
            if (article.groupId == groupId) {
                return article;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- listeners

    public void addItemListener(ItemListener listener) {
        itemListeners.add(listener);
    }

    /** Tells the item listeners that a feed item was removed (disliked or deleted). */
    public void onItemRemoved(FeedItem item) {
        if (item == null || item.article == null) {
            return;
        }
        for (ItemListener listener : itemListeners) {
            listener.onItemDeleted(item.article);
        }
    }

    public void addListener(FollowStateListener listener) {
        followListeners.add(listener);
    }

    public void removeListener(FollowStateListener listener) {
        followListeners.remove(listener);
    }

    public void registerFeedModel(FeedModel model) {
        if (model != null && !feedModels.contains(model)) {
            feedModels.add(model);
        }
    }

    /** The updates feeds of the lists, told by CommentUpdateManager about deleted updates. */
    public List<FeedModel> getFeedModels() {
        return feedModels;
    }

    /** 102 while the app is in the background, 101 in the foreground. */
    public int getAppState() {
        return getCurrentActivity() == null ? 102 : 101;
    }

    // ---------------------------------------------------------------- the detail page

    public boolean isDebugEnabled() {
        return com.ss.android.article.base.utils.debug.DebugHelper.isDebugEnabled();
    }

    public boolean isWebDebugEnabled() {
        return isDebugEnabled() || flag("web_debug", false);
    }

    /** Whether the detail page hides the layer with the article's info (source, time). */
    public boolean isDisableArticleInfoLayer() {
        return flag("disable_info_layer", false);
    }

    /** Whether the detail page warns before a video plays on a mobile network. */
    public boolean isVideoAlertEnabled() {
        return flag("video_alert", true);
    }

    /** The server switches, as the detail page reads them. */
    public ArticleAppData getAppSettings() {
        return this;
    }

    /** The version of the video alert: a new version shows the alert again. */
    public int getVideoAlertVersion() {
        return intSetting("video_alert_version", 1);
    }

    /** Which image provider (content://...ImageProviderN/) the detail page's images come from; 0 none. */
    public int getImageProviderIndex() {
        return intSetting("image_provider_index", 0);
    }

    public int getVideoAlertShownVersion() {
        return prefs.getInt("video_alert_shown_version", 0);
    }

    public void setVideoAlertShownVersion(Context context, int version) {
        putInt("video_alert_shown_version", version);
    }

    public boolean isVideoReuseEnabled() {
        return flag("video_reuse", false);
    }

    public boolean isVideoCacheEnabled() {
        return flag("video_cache", true);
    }

    public boolean isCustomViewEnabled() {
        return flag("detail_custom_view", true);
    }

    public boolean isSwipeOverlayEnabled() {
        return flag("swipe_overlay", true);
    }

    public boolean isOrientationEnabled() {
        return flag("detail_orientation", false);
    }

    public boolean isNightModeOn() {
        return isNightModeToggled();
    }

    /** The style of the detail page (0 the default). */
    public int getDetailStyle() {
        return intSetting("detail_style", 0);
    }

    /** The lazy image loading of the detail page: 0 always, 1 off on wifi, 2 off on 3g and wifi. */
    public int getLazyLoadMode() {
        return intSetting("lazy_load_mode", 0);
    }

    /** The background, text and divider colors the detail's web page is themed with (0: its own). */
    public int getThemeBgColor() {
        return intSetting("detail_theme_bg_color", 0);
    }

    public int getThemeTextColor() {
        return intSetting("detail_theme_text_color", 0);
    }

    public int getThemeDividerColor() {
        return intSetting("detail_theme_divider_color", 0);
    }

    /** How long a stored article content stays fresh, in milliseconds. */
    public long getDetailCacheTtl() {
        return 1000L * intSetting("detail_cache_ttl", 600);
    }

    /** The directory of downloaded article templates, or null when there are none. */
    public String getTemplateDir() {
        java.io.File dir = new java.io.File(context.getFilesDir(), "article_template");
        return dir.isDirectory() ? dir.getAbsolutePath() : null;
    }

    /** The script pattern of web ads in the detail page ("%s" is the ad id). */
    public String getJsPattern() {
        return stringSetting("detail_ad_js_pattern");
    }

    /** The kinds of source links (as the page names them) that open in the browser. */
    public int[] getOpenSrcBrowserHosts() {
        JSONArray array = serverSettings.optJSONArray("open_src_browser_types");
        if (array == null) {
            return null;
        }
        int[] types = new int[array.length()];
        for (int i = 0; i < types.length; i++) {
            types[i] = array.optInt(i);
        }
        return types;
    }

    /** Whether a page may be opened from this referer (a host the app trusts). */
    public boolean isInWhiteList(String url) {
        return isTrustedHost(url);
    }

    public String getWriteCommentHint() {
        return getCommentHint();
    }

    public boolean hasShownCommentHint() {
        return isCommentHintShowed();
    }

    /** Whether a logged-out user keeps favourites first on the device (and logs in later). */
    public boolean isUnloginFaverFirst() {
        return flag("unlogin_favor_first", true);
    }

    public boolean isFavorSyncEnabled() {
        return isSyncFavoriteEnabled();
    }

    public void setLastFavorTime(long time) {
        setLastFavoriteTime(time);
    }

    public int getClickShowLargeImageBtn() {
        return prefs.getInt("click_show_large_image_btn", 0);
    }

    public void setClickShowLargeImageBtn(int count) {
        putInt("click_show_large_image_btn", count);
    }

    public void setLastQuickLaunchTime(long time) {
        putLong("last_quick_launch_time", time);
    }

    public void setCommentEntered(boolean entered) {
        commentEntered = entered;
    }

    public void setFavorChanged(boolean changed) {
        favorChanged = changed;
    }

    /** Logs that the detail page of groupId showed the item (impressionGroupId...) of its lists. */
    public void logArticleImpression(long groupId, long impressionGroupId, long impressionItemId, int aggrType) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("item_id", impressionItemId);
            extra.put("aggr_type", aggrType);
            extra.put("from_group_id", groupId);
        } catch (Exception e) {
            extra = null;
        }
        com.ss.android.common.event.EventLogger.onEvent(context, "detail", "related_impression",
                impressionGroupId, 0L, extra);
    }

    /** The app's copy of the article of an item key, or null. */
    public Article getCachedArticle(String itemKey) {
        if (itemKey == null) {
            return null;
        }
        for (ArticleItem item : items.values()) {
            if (item instanceof Article && itemKey.equals(item.getItemKey())) {
                return (Article) item;
            }
        }
        return recommendArticles.get(itemKey);
    }

    /** Stores the article the detail page changed and tells the item listeners. */
    public void updateArticle(Article article) {
        if (article == null) {
            return;
        }
        ArticleDBHelper db = ArticleDBHelper.getInstance(context);
        if (db != null) {
            db.saveArticle(article);
        }
        for (ItemListener listener : itemListeners) {
            listener.onItemUpdated(article);
        }
    }

    /** The detail page of the article closed: its state is stored. */
    public void onDetailDestroy(Article article) {
        updateArticle(article);
    }

    // ---------------------------------------------------------------- hand-over between screens

    public Article2 getCurrentArticle() {
        return currentArticle;
    }

    public void setCurrentArticle(Article2 article) {
        currentArticle = article;
    }

    public long getCurrentGroupId() {
        return currentGroupId;
    }

    public void setCurrentGroupId(long groupId) {
        currentGroupId = groupId;
    }

    public void setPendingArticle(Article2 article) {
        pendingArticle = article;
        currentArticle = article;
    }

    public void setPendingGroupId(long groupId) {
        pendingGroupId = groupId;
        currentGroupId = groupId;
    }

    public void setCurrentItemType(ItemType itemType) {
        currentItemType = itemType;
    }

    /** The main screen while it is alive, else null. */
    public ArticleMainActivity getMainActivity() {
        return mainActivity == null ? null : mainActivity.get();
    }

    public void setMainActivity(ArticleMainActivity activity) {
        mainActivity = activity == null ? null : new WeakReference<>(activity);
    }

    /** The comments of a group kept from its detail page, or null. */
    public CommentCache getCachedComments(Long groupId) {
        return commentCaches.get(groupId);
    }

    public void cacheComments(Long groupId, CommentCache cache) {
        commentCaches.put(groupId, cache);
    }

    /** The comments kept of an item, or null. */
    public CommentCache getCachedComments(ArticleItem item) {
        return item == null ? null : commentCaches.get(item.groupId);
    }

    /** Keeps the comments of an item for its next comment screen. */
    public void saveCommentCache(ArticleItem item, CommentCache cache) {
        if (item != null && cache != null) {
            commentCaches.put(item.groupId, cache);
        }
    }

    public String getReportKey() {
        return reportKey;
    }

    public void setReportKey(String key) {
        reportKey = key;
    }

    // ---------------------------------------------------------------- factories

    public AppInfo getAppContext() {
        return getAppInfo();
    }

    public IWXAPI getWxApi(Context context) {
        if (wxApi == null) {
            wxApi = createWxApi(context);
        }
        return wxApi;
    }

    public void setImageLoader(AppImageLoader loader) {
        imageLoader = loader;
        requestCacheSize(loader);
    }

    /**
     * Prepares a web view of the app's pages for the page's bridge (JavaScript on, the app's user
     * agent marked with the bridge) and returns that user agent.
     */
    public String bindJsBridge(Context context, WebView webView) {
        String userAgent = buildUserAgent(context, webView) + " NewsBridge/1";
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUserAgentString(userAgent);
        }
        return userAgent;
    }

    public String getCustomUserAgent(Context context, WebView webView) {
        return buildUserAgent(context, webView);
    }

    public FeedCounter getFeedCounter(Activity activity) {
        if (feedCounter == null) {
            feedCounter = new FeedCounter(context, "activity");
        }
        return feedCounter;
    }

    public FeedCounter getActivityCounter(Activity activity) {
        return getFeedCounter(activity);
    }

    public FeedCounter getForumCounter(Activity activity) {
        if (forumCounter == null) {
            forumCounter = new FeedCounter(context, "forum");
        }
        return forumCounter;
    }

    public ConcernCounter getConcernCounter(Activity activity) {
        if (concernCounter == null) {
            concernCounter = new ConcernCounter(context);
        }
        return concernCounter;
    }

    public AlertDialogs.DialogBuilder createDialogBuilder(Context context) {
        return AlertDialogs.createDialogBuilder(context);
    }

    public AlertDialogs.Builder createAlertDialogBuilder(Context context) {
        return AlertDialogs.newBuilder(context);
    }

    public ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        return dialog;
    }

    public CommentFactory createCommentFactory(CommentActivity activity) {
        return new CommentFactory(activity);
    }

    public Intent getLoginIntent(Activity activity, boolean fromDialog) {
        Intent intent = new Intent(activity, MobileActivity.class);
        intent.putExtra("from_dialog", fromDialog);
        return intent;
    }

    public Intent getProfileIntent(Context context, boolean fromSchema) {
        Intent intent = new Intent(context, SocialMyProfileActivity.class);
        intent.putExtra("from_schema", fromSchema);
        return intent;
    }

    public Intent getAddFriendIntent(Context context) {
        return new Intent(context, ProfileFriendActivity.class);
    }

    /**
     * The app's one copy of an item (an Article, or an Article2 for essays), with its stored state
     * read from the article database the first time.
     */
    public ArticleItem getItem(ItemKey key, ItemType type) {
        if (key == null || type == null) {
            return null;
        }
        String id = type.getValue() + "_" + key.groupId + "_" + key.itemId;
        ArticleItem item = items.get(id);
        if (item == null) {
            if (type == ItemType.ESSAY) {
                item = new Article2(key.groupId);
            } else {
                Article article = new Article(key.groupId, key.itemId, key.aggrType);
                ArticleDBHelper db = ArticleDBHelper.getInstance(context);
                if (db != null) {
                    db.loadArticleState(article);
                }
                item = article;
            }
            items.put(id, item);
        }
        return item;
    }

    /** The item of a key and type, as {@link #getItem(ItemKey, ItemType)} gives it. */
    public ArticleItem createArticle(ItemKey key, ItemType type) {
        return getItem(key, type);
    }

    @Override
    public ArticleItem getArticleItem(ItemKey itemKey, ItemType itemType) {
        return getItem(itemKey, itemType);
    }

    private static String taobaoKey(String slotId, String adId, String extra) {
        return slotId + "|" + adId + "|" + extra;
    }

    /** Whether the show of this Taobao ad was already logged in this run. */
    public boolean isTaoBaoAdLogged(String slotId, String adId, String extra) {
        return shownTaobaoAds.contains(taobaoKey(slotId, adId, extra));
    }

    public void markTaoBaoAdLogged(String slotId, String adId, String extra) {
        shownTaobaoAds.add(taobaoKey(slotId, adId, extra));
    }

    public boolean hasShownTaobaoAd(String slotId, String adId, String extra) {
        return isTaoBaoAdLogged(slotId, adId, extra);
    }

    public void markTaobaoAdShown(String slotId, String adId, String extra) {
        markTaoBaoAdLogged(slotId, adId, extra);
    }

    /**
     * Opens the profile of a user: the own profile for the logged-in user, else the user's page
     * (with the name and avatar to show while it loads).
     */
    public void openProfile(Context context, long userId, String name, String avatarUrl, String source,
            boolean fromUpdate) {
        if (context == null || userId <= 0L) {
            return;
        }
        AccountManager account = AccountManager.getInstance();
        Intent intent;
        if (account != null && account.isLogin() && account.getUserId() == userId) {
            intent = new Intent(context, SocialMyProfileActivity.class);
        } else {
            intent = new Intent(context, SocialOtherProfileActivity.class);
        }
        intent.putExtra("user_id", userId);
        intent.putExtra("name", name);
        intent.putExtra("avatar_url", avatarUrl);
        intent.putExtra("source", source);
        intent.putExtra("from_update", fromUpdate);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openUserProfile(Activity activity, long userId, String name, String avatarUrl, String source,
            boolean fromUpdate) {
        openProfile(activity, userId, name, avatarUrl, source, fromUpdate);
    }

    /** Opens a recommendation: a web page in the browser screen, an app link by its scheme. */
    public static void handleAdAreaClick(Context context, AdUriResolver.AppRecommendation item) {
        if (context == null || item == null || item.url == null || item.url.length() == 0) {
            return;
        }
        Uri uri = Uri.parse(item.url);
        Intent intent;
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            intent = new Intent(context, BrowserActivity.class);
            intent.setData(uri);
            intent.putExtra("title", item.title);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return;
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openAppRecommend(Activity activity, AdUriResolver.AppRecommendation item) {
        handleAdAreaClick(activity, item);
    }

    // ---------------------------------------------------------------- static helpers

    /** The color filter of images in night mode. */
    public static ColorFilter getMobileRegexPairs() {
        return getNightColorFilter();
    }

    /** Whether a screen of the given pixel size is a large (tablet) screen. */
    public static boolean isLargeScreen(Context context, int width, int height) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.min(width, height) / density >= 600f;
    }
}
