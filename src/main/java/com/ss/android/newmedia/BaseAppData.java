/*
 * Holds the app's process-wide settings and lifecycle glue in one object, registered once with
 * setInstance and fetched with getInstance. Settings are read from the "app_setting" preferences
 * by loadSettings and written back by saveSettings through putSettings, so the two key lists must
 * stay in step. Server config comes from a ConfigTask whose reply reaches handleMsg on the
 * main-looper handler and is merged by extractSettings. Static tri-state flags, which start at -1
 * and are tuned by configure, answer network, push-confirm and checkbox questions under the class
 * lock. Activity resume and pause callbacks track foreground time, trigger config fetches and
 * flush dirty settings, while update hints, cache sizing, whitelist download and user-settings
 * upload report back as handler messages.
 */
package com.ss.android.newmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.AppInfo;
import com.ss.android.common.ShutPushType;
import com.ss.android.common.app.ActivityLifecycleObserver;
import com.ss.android.common.app.StatsActivity;
import com.ss.android.common.callback.AppEventLogger;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.AppLogManager;
import com.ss.android.common.location.LocationHelper;
import com.ss.android.common.settings.SettingsCache;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.track.ActivityTracker;
import com.ss.android.common.update.SSUpdateChecker;
import com.ss.android.common.update.UpdateChecker;
import com.ss.android.common.update.UpdateManager;
import com.ss.android.common.util.AsyncUtils;
import com.ss.android.common.util.CompareUtils;
import com.ss.android.common.util.ConfigStore;
import com.ss.android.common.util.ListenerList;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.MessageIdCache;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.PrefsUtils;
import com.ss.android.common.util.StatusBarUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UIUtils;
import com.ss.android.download.Downloads;
import com.ss.android.newmedia.ad.AdManager;
import com.ss.android.newmedia.ad.AdUriResolver;
import com.ss.android.newmedia.app.ActionItem;
import com.ss.android.newmedia.app.AppConfig;
import com.ss.android.newmedia.app.AppDownloadHelper;
import com.ss.android.newmedia.app.WebViewTweaks;
import com.ss.android.newmedia.data.DataProvider;
import com.ss.android.newmedia.data.ItemInfo;
import com.ss.android.newmedia.message.PushManager;
import com.ss.android.newmedia.message.PushMessageHelper;
import com.ss.android.newmedia.task.ConfigTask;
import com.ss.android.newmedia.task.DownloadWhiteListTask;
import com.ss.android.newmedia.task.SendUserSettingsTask;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.ItemKey;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.activity.CommentActivity;
import com.ss.android.sdk.activity.CommentConfig;
import com.ss.android.sdk.activity.CommentFragment;
import com.ss.android.sdk.activity.ItemListFragment;
import com.ss.android.sdk.activity.TrackedActivity;
import com.ss.android.sdk.activity.callback.CommentCallback;
import com.ss.android.sdk.activity.listener.FollowCountListener;
import com.ss.android.sdk.activity.report.ReportCallback;
import com.ss.android.sdk.activity.report.ReportOptions;
import com.ss.android.sdk.app.AccountListener;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.DataLoader;
import com.ss.android.sdk.app.EventDispatcher;
import com.ss.android.sdk.app.FollowingList;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.sdk.app.ItemHandler;
import com.ss.android.sdk.app.ItemHolder;
import com.ss.android.sdk.app.ItemLoader;
import com.ss.android.sdk.app.counter.SessionCounter;
import com.ss.android.sdk.app.NameFilter;
import com.ss.android.sdk.app.platform.PlatformHelper;
import com.ss.android.sdk.model.DataItem;
import com.ss.android.sdk.model.ItemRef;
import com.ss.android.theme.NightModeManager;
import com.ss.android.theme.ThemeManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One object receives activity lifecycle, AppLog session and config, update, handler and account
 * callbacks. Many data hooks (getDataProvider, buildIntent, getArticleItem, getWebViewClient and
 * others) return null, false or fixed values here, so callers must handle those defaults unless a
 * subclass overrides them.
 */
public class BaseAppData implements ActivityLifecycleObserver.ActivityCallback,
        ActivityLifecycleObserver.ResumeCallback,
        ActivityLifecycleObserver.ToggleCallback,
        AppLog.ConfigUpdateListener,
        AppLog.SessionEventListener,
        UpdateManager.UpdateListener,
        MessageHandler.SafeHandlerListener,
        AccountListener {

    /**
     * Counter for the setting keys below: static initializers run top to bottom, so
     * settingKey0..settingKey14 get the indices 0..14 in declaration order, and reordering the
     * lines changes which index each key carries.
     */
    private static int sIndex = 0;
    public static final SettingsCache.SettingKey settingKey0 = new SettingsCache.SettingKey(sIndex++);
    public static final SettingsCache.SettingKey settingKey1 = new SettingsCache.SettingKey(sIndex++);
    public static final SettingsCache.SettingKey settingKey2 = new SettingsCache.SettingKey(sIndex++);
    public static final SettingsCache.SettingKey settingKey3 = new SettingsCache.SettingKey(sIndex++);
    public static final SettingsCache.SettingKey settingKey4 = new SettingsCache.SettingKey(sIndex++);
    public static final SettingsCache.SettingKey settingKey5 = new SettingsCache.SettingKey(sIndex++);
    public static final SettingsCache.SettingKey settingKey6 = new SettingsCache.SettingKey(sIndex++);
    public static final SettingsCache.SettingKey settingKey7 = new SettingsCache.SettingKey(sIndex++);
    public static final SettingsCache.SettingKey settingKey8 = new SettingsCache.SettingKey(sIndex++);
    public static final SettingsCache.SettingKey settingKey9 = new SettingsCache.SettingKey(sIndex++);
    public static final SettingsCache.SettingKey settingKey10 = new SettingsCache.SettingKey(sIndex++);
    public static final SettingsCache.SettingKey settingKey11 = new SettingsCache.SettingKey(sIndex++);
    public static final SettingsCache.SettingKey settingKey12 = new SettingsCache.SettingKey(sIndex++);
    public static final SettingsCache.SettingKey settingKey13 = new SettingsCache.SettingKey(sIndex++);
    /**
     * The last key is built as a CustomSettingKey rather than a plain SettingKey but still takes
     * the next index, 14.
     */
    public static final SettingsCache.SettingKey settingKey14 = new CustomSettingKey(sIndex++);

    // callback types of app events
    public static final AppEventLogger.CallbackType FEED_EVENT = new AppEventLogger.CallbackType("feed");
    public static final AppEventLogger.CallbackType DIGG_STATS_EVENT = new AppEventLogger.CallbackType("digg_stats");
    public static final AppEventLogger.CallbackType SHARE_EVENT = new AppEventLogger.CallbackType("share");
    public static final AppEventLogger.CallbackType SUBSCRIBE_CALLBACK = new AppEventLogger.CallbackType("subscribe");
    public static final AppEventLogger.CallbackType UPDATE_COMMENT_CALLBACK =
            new AppEventLogger.CallbackType("update_comment");

    // share template keys
    public static final String[] shareTemplateKeys = {"share_templates"};

    /**
     * A 4x5 color matrix that halves red, green and blue and keeps alpha. For example, the pixel
     * (200, 100, 50, 255) becomes (100, 50, 25, 255). It is handed out unchanged by
     * getNightColorFilter.
     */
    protected static final ColorFilter nightColorFilter =
            new ColorMatrixColorFilter(new float[] {
                    0.5f, 0, 0, 0, 0,
                    0, 0.5f, 0, 0, 0,
                    0, 0, 0.5f, 0, 0,
                    0, 0, 0, 1, 0});

    /**
     * Static adjustment added to the measured size in getCacheSizeTotal. CacheSizeThread resets it
     * to 0 when it stores a fresh measurement, so anything added to it counts only until the next
     * measurement.
     */
    static final AtomicLong sCacheSizeDelta = new AtomicLong();

    /**
     * Tri-state caches: -1 means "not read yet". The matching is* methods fill them from
     * preferences or defaults on first use, and the setters store 0 or 1 and persist only when the
     * value changes, all under the BaseAppData.class lock.
     */
    private static int confirmPushState = -1;
    private static int selectCheckboxState = -1;
    private static int settingsNotifyState = -1;
    private static int allowNetworkState = -1;
    /**
     * Static switches set by configure. Field initializers below (shutPushOnStopService,
     * updateSdkMode) read them when an instance is built, so configure has to run before
     * construction for those defaults to reflect it.
     */
    private static boolean sdkUpdateEnabled = false;
    private static boolean useStoredNetworkSetting = false;
    private static boolean useStoredConfirmPush = false;
    private static boolean skipRomCheck = false;
    private static boolean useStoredSelectCheckbox = false;
    private static boolean restrictedMode = false;
    private static boolean defaultSelectCheckbox = true;
    /**
     * When false, getShutPushType reports CLOSE_SERVICE whatever shutPushType holds.
     * refreshSettingsNotify rewrites it from the settings-notify state.
     */
    private static boolean pushServiceEnabled = true;
    private static ShutPushType shutPushType = ShutPushType.BACK_CONTROL;

    /**
     * The single registered instance. setInstance accepts it once and getInstance throws until it
     * is set.
     */
    protected static BaseAppData instance;
    /**
     * Not assigned anywhere in this class, so getTintColorFilter returns null until something else
     * sets it.
     */
    protected static PorterDuffColorFilter tintColorFilter;

    /**
     * The initial value follows getShutPushType at construction: 1 for CLOSE_SERVICE, else 0.
     * loadSettings and extractSettings replace it, and any value above 0 makes isPushShutDown
     * true.
     */
    private int shutPushOnStopService = getShutPushType() == ShutPushType.CLOSE_SERVICE ? 1 : 0;
    private String uninstallQuestionUrl = AppConstants.DEFAULT_UNINSTALL_URL;
    private boolean hasSetGetuiAlias = false;
    private int useSysNotificationStyle = 0;
    private String extraTag1 = null;
    private String extraTag2 = null;
    private String extraTag3 = null;
    private String extraTag4 = null;
    private String downloadWhiteListFileUrl;
    private String pgcEntryUrl;
    private String downloadWhiteListFileMd5;
    private String downloadWhiteListFileStr;
    private long downloadWhiteListFileTime;
    private int enableSmallVideo = 1;
    private boolean userSettingMiniVideo = true;
    /**
     * Caches the SDK_INT >= KITKAT test the first time either small-video query needs it. It stays
     * null until then.
     */
    private Boolean kitkatOrAbove = null;
    /**
     * Posted to the main handler by CacheSizeThread once a new size has been stored, so the
     * follow-up work runs on the main thread.
     */
    private final Runnable cacheSizeRunnable = new CacheSizeRunnable(this);
    private final ListenerList<CacheSizeListener> cacheSizeListeners = new ListenerList<>();
    private boolean showSmallVideo = false;
    private int videoStatisticsFlag = 0;
    private int videoPlayRetryInterval = 15;
    private int videoPlayRetryPolicy = 1;
    private int showVideoSeekbar = 1;
    private int videoDiagnosisFlag = 1;
    private int notifyPlatformExpiredPeriod = 5;
    private final ListenerList<ReportCallback> reportCallbacks = new ListenerList<>();
    private final ListenerList<Object> pendingCallbacks = new ListenerList<>();
    protected int useWeiboSdk = 1;
    /**
     * Allows one user-settings upload in flight. sendUserSettings sets it, and handler messages
     * 10005 (success) and 10006 (failure) clear it.
     */
    private boolean sendingUserSettings = false;
    private String extraInfo = "";

    /**
     * Kept for version, channel and id lookups. getAppInfo throws when it is null instead of
     * returning it.
     */
    protected final AppInfo appInfo;
    protected final int versionCode;
    public final Context context;
    protected final String appName;
    protected long sendInstallAppsInterval;
    protected long sendRecentAppsInterval;
    protected long sendBrowserInfoInterval;
    protected long lastSendBrowserInfoTime;
    protected boolean lastSendBrowserInfoSuccess;
    protected String lastSendBrowserInfoMd5;
    /**
     * Set by init after the first full load. Later init calls only rerun checkVersionAndConfig.
     */
    protected boolean initialized = false;
    protected long lastOnlineConfigTime = 0L;
    protected long lastSyncTime = 0L;
    protected long lastTickTime = 0L;
    /**
     * Set by the in-memory setters and by loadSettings when it repairs firstLocalActivateTime.
     * onActivityPaused saves when it is set, and saveSettings clears it.
     */
    protected boolean settingsDirty = false;
    /**
     * Names of user-facing settings changed since the last upload. collectSettings reads them and
     * sendUserSettings clears them.
     */
    protected final Set<String> changedSettingKeys = new HashSet<>();
    protected JSONObject settingsJson = new JSONObject();
    protected boolean slideHintShowed = false;
    protected boolean commentHintShowed = false;
    /**
     * Last persisted hint values, letting setCommentHintShowed(Context, boolean) skip the
     * preference write when nothing changed.
     */
    protected boolean slideHintShowedPrev = false;
    protected boolean commentHintShowedPrev = false;
    protected String contactInfo = "";
    protected boolean showRecommendTab = false;
    protected boolean hasShownLoginDlgWhenFavor = false;
    /**
     * Update-hint backoff state. The delay is kept in days, stays within 1..16 after loadSettings,
     * and doubles per hint in checkUpdateHint.
     */
    protected int lastHintVersion;
    protected int hintVersionDelayDays;
    protected long lastHintTime;
    /**
     * Pre-download bookkeeping for the newest update version. preDownloadDelaySecond == -1 means
     * the delay is measured in preDownloadDelayDays instead.
     */
    protected int preDownloadVersion;
    protected long preDownloadStartTime;
    protected int preDownloadDelayDays;
    protected long preDownloadDelaySecond;
    protected int lastVersionCode = 0;
    protected boolean shareWhenFavorShowed = false;
    protected boolean shareWhenFavor = false;
    protected boolean reportSendHtml = true;
    protected boolean closeActivePushAlert;
    protected String lastShowGuideApp = "";
    protected long lastShowGuideAppTime = 0L;
    protected long lastFeedbackSyncTime = 0L;
    protected boolean defaultSettingLoaded = false;
    /**
     * Throttling for tryFetchSettings: the time of the last completed fetch, the time of the last
     * attempt, and whether a ConfigTask is still running.
     */
    protected long lastConfigFetchTime = 0L;
    protected long lastConfigAttemptTime = 0L;
    protected boolean configInProgress = false;
    protected long lastAllFeedbackTime = 0L;
    protected boolean sendingWhiteList = false;
    /**
     * Lazily parsed from the matching *Json strings by the get*OptionsList methods.
     * extractSettings sets a list to null when its JSON changes, so the next getter parses again.
     */
    protected List<ReportOptions.ReportOption> reportOptions;
    protected List<ReportOptions.ReportOption> reportUserOptions;
    protected List<ReportOptions.ReportOption> reportVideoOptions;
    protected List<ReportOptions.ReportOption> reportCommentOptions;
    protected String reportOptionsJson;
    protected String reportUserOptionsJson;
    protected String reportCommentOptionsJson;
    protected String reportVideoOptionsJson;
    protected boolean appShortcutShowed = false;
    protected long wapLoadTimeLimitWifi = -1L;
    protected long wapLoadTimeLimitMobile = -1L;
    /**
     * Resource id for the status bar color. -1 leaves the status bar alone in applyStatusBarColor.
     */
    protected int statusBarColorRes = -1;
    /**
     * Ids of push messages, saved as the notify_message_ids string by putSettings and restored by
     * loadSettings.
     */
    protected MessageIdCache notifyMessageIds = new MessageIdCache(10);
    protected String wxAppId;
    /**
     * Bound to the main looper, so handleMsg runs on the main thread whichever thread or task
     * posts the message.
     */
    protected MessageHandler handler = new MessageHandler(Looper.getMainLooper(), this);
    /**
     * Weak reference to the last resumed activity, so holding it does not keep a finished activity
     * alive. onActivityPaused clears it.
     */
    protected WeakReference<Activity> currentActivity;
    /**
     * Foreground seconds: the first counts for the whole process, the second only since the last
     * break of more than 180 seconds. resumeTime and pauseTime are volatile so that reads from
     * other threads see the latest write.
     */
    protected long totalForegroundTime = 0L;
    protected long sessionTime = 0L;
    protected volatile long resumeTime = 0L;
    protected volatile long pauseTime = 0L;
    protected final StatisticsManager sessionTracker;
    protected boolean hasAgreedProtocol = false;
    /**
     * Hosts from the downloaded whitelist file, used by isTrustedHost. downloadWhiteList below
     * comes from the config instead and backs isDownloadWhiteListed.
     */
    protected List<String> whiteListHosts = new ArrayList<>();
    protected ListenerList<ItemHandler> itemHandlers = new ListenerList<>();
    protected ListenerList<RefreshListener> refreshListeners = new ListenerList<>();
    protected ListenerList<Object> miscCallbacks = new ListenerList<>();
    protected ItemLoader userInfoLoader;
    protected ItemLoader settingsLoader;
    private final ListenerList<CommentCallback> commentCallbacks = new ListenerList<>();
    private final ListenerList<FollowCountListener> followCountListeners = new ListenerList<>();
    private FollowingList followingList;
    private SessionCounter sessionCounter;
    private int keepNotifyCount = 0;
    private int maxNotifyCount = 0;
    private int notifyFreshPeriod = 0;
    private long socialAddFriendTime;
    private SimpleDateFormat dateFormat;
    /**
     * cacheLock guards the cache-size request counters. flagLock is taken by the two ad and
     * download permission getters.
     */
    private final Object cacheLock = new Object();
    private final Object flagLock = new Object();
    /**
     * Cache-size request bookkeeping: the number of requests so far, the request number the latest
     * measurement was started for, and the newest loader, held weakly so a pending request does
     * not keep it alive.
     */
    private int cacheSizeRequests = 0;
    private int lastCacheSizeRequest = 0;
    private WeakReference<ImageLoader> cacheSizeHolder;
    private final AtomicLong cacheSizeAtomic = new AtomicLong(0L);
    private boolean cacheSizeCalculated = false;
    private int allowUmsocial = 1;
    private int allowBrowserInfo = 0;
    private int allowInsideDownloadManager = 1;
    private int allowLauncherAds = 1;
    private int fixImmMemoryLeak = -1;
    private int taobaoSdkDisable = 1;
    private String taobaoSdkTags = "";
    private long taobaoSdkRefreshInterval = 21600L;
    /**
     * The first time this install was activated locally. loadSettings sets it to now when it is
     * missing or lies in the future.
     */
    private long firstLocalActivateTime;
    private boolean forceUpdateHinted = false;
    /**
     * Default 2. getWebviewDestroyMode maps any value outside 0..2 back to 2.
     */
    private int webviewDestroyMode = 2;
    /**
     * Chooses the update path: -1 or 0 disable it, 1 selects SSUpdateChecker, 2 tries the checker
     * class loaded by reflection. It starts from sdkUpdateEnabled at construction.
     */
    private int updateSdkMode = sdkUpdateEnabled ? 2 : -1;
    protected long clearCacheTime = 0L; //缓存清理时间
    protected boolean notifyEnabled = true;
    protected long lastInitTime = 0L;
    protected String recommend = "";
    protected boolean slideHintFlag = false;
    protected boolean locationHintFlag = false;
    long lastSignTime = 0L;
    protected boolean loginFlag;
    protected String interceptUrlsJson = "";
    protected List<String> interceptUrls = new ArrayList<>();
    protected String downloadWhiteListJson = "";
    protected List<String> downloadWhiteList = new ArrayList<>();
    protected int forceJsPermission = -1;
    protected boolean allowHtmlVideo = true;
    protected int forceNoHwAcceleration = 0;
    protected int impressionPolicy = -1;
    protected int tweakWebviewPrimary = -1;
    protected int tweakWebviewDevicemotion = -1;
    protected int tweakWebviewDrawingCache = -1;
    protected String httpReferer = null;
    protected int unifyApiUserAgent = -1;
    protected int loadThirdpartyLib = -1;
    protected String shareTemplates = "";

    /**
     * appInfo must not be null: the version-code fallback of 1 guards it, but the context is read
     * from it without a check.
     */
    protected BaseAppData(AppInfo appInfo, String appName, String wxAppId) {
        this.appInfo = appInfo;
        int code = 1;
        if (this.appInfo != null) {
            code = this.appInfo.getVersionCode();
        }
        versionCode = code;
        context = appInfo.getContext();
        this.appName = appName;
        this.wxAppId = wxAppId;
        try {
            // Any failure creating the formatter is swallowed and leaves dateFormat null.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        } catch (Exception e) {
        }
        // Built last, after context is set, because the tracker receives both the context and this
        // object.
        sessionTracker = new StatisticsManager(context, this);
    }

    /**
     * The first call decides the state. With useStoredNetworkSetting it reads allow_network
     * (default 0, so off until allowed), otherwise it is 1. The answer is passed to PushManager,
     * and AppLogManager is initialized with the app info if needed. Any exception, including
     * getInstance before setInstance, yields true for that call.
     */
    public static boolean isAllowNetwork(Context context) {
        boolean result;
        synchronized (BaseAppData.class) {
            try {
                if (allowNetworkState == -1) {
                    if (useStoredNetworkSetting) {
                        SharedPreferences settings = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
                        allowNetworkState = settings.getInt("allow_network", 0);
                        PushManager.getInstance().setAllowNetwork(context, allowNetworkState > 0);
                    } else {
                        allowNetworkState = 1;
                        PushManager.getInstance().setAllowNetwork(context, allowNetworkState > 0);
                    }
                    if (!AppLogManager.getInstance(context).isInitialized()) {
                        AppLogManager.getInstance(context).initialize();
                        AppLogManager.getInstance(context).setAppInfo(getInstance().getAppInfo());
                    }
                }
                result = allowNetworkState > 0;
            } catch (Exception e) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the array stored under key as a string; changed[0] tells whether it differs from oldValue.
     */
    private String getChangedArrayString(boolean[] changed, JSONObject obj, String key, String oldValue) {
        // changed is a one-slot out-parameter so one array can serve several calls. For example,
        // with the key missing, value stays null; if oldValue was "[1]", changed[0] becomes true
        // and null is returned, and if oldValue was already null, changed[0] stays false.
        changed[0] = false;
        String value = null;
        try {
            JSONArray array = obj.optJSONArray(key);
            if (array != null) {
                value = array.toString();
            }
        } catch (Exception e) {
            value = null;
        }
        if (!StringUtils.equal(value, oldValue)) {
            changed[0] = true;
            return value;
        }
        return oldValue;
    }

    /**
     * AdManager.init runs at once, but the SDK setup is posted as message 105, so it runs later on
     * the main handler.
     */
    private void initAdsAndSync() {
        AdManager.init();
        postInitAdCache();
    }

    /**
     * Registration is allowed once: null throws IllegalArgumentException and a second call throws
     * IllegalStateException.
     */
    protected static void setInstance(BaseAppData appData) {
        if (appData == null) {
            throw new IllegalArgumentException("BaseAppData can not be null");
        }
        if (instance != null) {
            throw new IllegalStateException("BaseAppData already inited");
        }
        instance = appData;
        if (Logger.debug() && Logger.debug()) {
            Logger.d("Process", " AppData = " + instance.toString() + " pid = "
                    + String.valueOf(android.os.Process.myPid()));
        }
    }

    /**
     * Appends without clearing, so callers clear the target list first. Empty strings are skipped,
     * and a null array adds nothing.
     */
    private void addStringsFromArray(JSONArray array, List<String> list) {
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                String value = array.optString(i);
                if (value != null && value.length() > 0) {
                    list.add(value);
                }
            }
        }
    }

    /**
     * Static setup for this process. The tri-state getters cache their first answer, so these
     * switches affect them only if set before the first query.
     */
    public static void configure(boolean sdkUpdateEnabled, boolean useStoredNetworkSetting,
                                 ShutPushType shutPushType, boolean useStoredConfirmPush, boolean skipRomCheck,
                                 boolean useStoredSelectCheckbox, boolean restrictedMode, boolean defaultSelectCheckbox,
                                 boolean pushServiceEnabled) {
        BaseAppData.sdkUpdateEnabled = sdkUpdateEnabled;
        BaseAppData.useStoredNetworkSetting = useStoredNetworkSetting;
        BaseAppData.shutPushType = shutPushType;
        BaseAppData.useStoredConfirmPush = useStoredConfirmPush;
        BaseAppData.skipRomCheck = skipRomCheck;
        BaseAppData.useStoredSelectCheckbox = useStoredSelectCheckbox;
        BaseAppData.restrictedMode = restrictedMode;
        BaseAppData.defaultSelectCheckbox = defaultSelectCheckbox;
        BaseAppData.pushServiceEnabled = pushServiceEnabled;
    }

    /**
     * Replaces whiteListHosts only when the stored file text parses to a non-empty JSON array.
     * Empty text, invalid JSON or an empty array keeps the previous hosts.
     */
    private void parseDownloadWhiteList() {
        if (!StringUtils.isEmpty(downloadWhiteListFileStr)) {
            try {
                JSONArray array = new JSONArray(downloadWhiteListFileStr);
                if (array.length() > 0) {
                    whiteListHosts.clear();
                    addStringsFromArray(array, whiteListHosts);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Persists confirm_push and passes the new value to PushManager.setAllowNetwork, but only when
     * the state actually changes. Exceptions are swallowed.
     */
    public static void setConfirmPush(Context context, boolean confirmPush) {
        synchronized (BaseAppData.class) {
            int state = confirmPush ? 1 : 0;
            try {
                if (confirmPushState != state) {
                    confirmPushState = state;
                    Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
                    editor.putInt("confirm_push", confirmPushState);
                    PrefsUtils.apply(editor);
                    PushManager.getInstance().setAllowNetwork(context, confirmPushState > 0);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Catches Throwable, not just Exception, so a failure inside the ad SDK setup cannot escape
     * handleMsg on the main thread. Setup runs only when isTaobaoSdkEnabled is true.
     */
    private void initAdCache() {
        try {
            if (isTaobaoSdkEnabled()) {
                AdManager.initSdk(context.getApplicationContext());
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Applies only to Activity contexts and only when a color resource was set (not -1).
     */
    private void applyStatusBarColor(Context context) {
        if (statusBarColorRes != -1 && context instanceof Activity) {
            StatusBarUtils.setStatusBarColor((Activity) context, statusBarColorRes);
        }
    }

    /**
     * Persists select_checkbox only when the state changes. Exceptions are swallowed and leave the
     * earlier stored value.
     */
    public static void setSelectCheckbox(Context context, boolean selected) {
        synchronized (BaseAppData.class) {
            int state = selected ? 1 : 0;
            try {
                if (selectCheckboxState != state) {
                    selectCheckboxState = state;
                    Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
                    editor.putInt("select_checkbox", selectCheckboxState);
                    PrefsUtils.apply(editor);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Throws until setInstance has run, so code reached before app setup must not call it.
     */
    public static BaseAppData getInstance() {
        if (instance == null) {
            throw new IllegalStateException("BaseAppData not init");
        }
        return instance;
    }

    /**
     * A fresh pair per call: at most 20 characters, then NameFilter's own rules.
     */
    public static InputFilter[] getNameInputFilters() {
        return new InputFilter[]{new InputFilter.LengthFilter(20), new NameFilter()};
    }

    /**
     * With the push service disabled, CLOSE_SERVICE is reported whatever configure chose.
     */
    public static ShutPushType getShutPushType() {
        return pushServiceEnabled ? shutPushType : ShutPushType.CLOSE_SERVICE;
    }

    public static ColorFilter getNightColorFilter() {
        return nightColorFilter;
    }

    public static PorterDuffColorFilter getTintColorFilter() {
        return tintColorFilter;
    }

    /**
     * Writes allow_network and informs PushManager only when the state differs from the cached
     * one. If the state was still -1, any call writes.
     */
    public static void setAllowNetwork(Context context, boolean allow) {
        synchronized (BaseAppData.class) {
            int state = allow ? 1 : 0;
            try {
                if (allowNetworkState != state) {
                    allowNetworkState = state;
                    Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
                    editor.putInt("allow_network", allowNetworkState);
                    PrefsUtils.apply(editor);
                    PushManager.getInstance().setAllowNetwork(context, allowNetworkState > 0);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * With useStoredConfirmPush the first read takes confirm_push (default 0). Otherwise the state
     * is 1. An exception answers true for that call.
     */
    public static boolean isConfirmPush(Context context) {
        boolean result;
        synchronized (BaseAppData.class) {
            try {
                if (confirmPushState == -1) {
                    if (useStoredConfirmPush) {
                        confirmPushState = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE)
                                .getInt("confirm_push", 0);
                    } else {
                        confirmPushState = 1;
                    }
                }
                result = confirmPushState > 0;
            } catch (Exception e) {
                result = true;
            }
        }
        return result;
    }

    /**
     * With useStoredSelectCheckbox the first read takes select_checkbox, defaulting to
     * defaultSelectCheckbox. Otherwise the state is 1.
     */
    public static boolean isSelectCheckbox(Context context) {
        boolean result;
        synchronized (BaseAppData.class) {
            try {
                if (selectCheckboxState == -1) {
                    if (useStoredSelectCheckbox) {
                        SharedPreferences settings = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
                        selectCheckboxState = settings.getInt("select_checkbox", defaultSelectCheckbox ? 1 : 0);
                    } else {
                        selectCheckboxState = 1;
                    }
                }
                result = selectCheckboxState > 0;
            } catch (Exception e) {
                result = true;
            }
        }
        return result;
    }

    /**
     * No configure switch here: the first read always comes from preferences, defaulting to 1 when
     * the push service is enabled. loadSettings and extractSettings also assign
     * settingsNotifyState directly.
     */
    public static boolean isSettingsNotifyEnabled(Context context) {
        boolean result;
        synchronized (BaseAppData.class) {
            try {
                if (settingsNotifyState == -1) {
                    SharedPreferences settings = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
                    settingsNotifyState = settings.getInt("allow_settings_notify_enable", pushServiceEnabled ? 1 : 0);
                }
                result = settingsNotifyState > 0;
            } catch (Exception e) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Copies the notify setting into pushServiceEnabled, which getShutPushType reads. The nested
     * synchronized call is allowed because Java locks are reentrant.
     */
    public static void refreshSettingsNotify(Context context) {
        synchronized (BaseAppData.class) {
            if (isSettingsNotifyEnabled(context)) {
                pushServiceEnabled = true;
            } else {
                pushServiceEnabled = false;
            }
        }
    }

    /**
     * Runs only while no force-update dialog has been shown this round. For a newly seen version
     * it records and persists the pre-download window and starts a download on Wi-Fi if no file
     * exists. Inside the window it returns early. Otherwise it shows the dialog with a doubling
     * backoff.
     */
    void checkUpdateHint(Context context) {
        if (!forceUpdateHinted) {
            UpdateManager updateManager = UpdateManager.getInstance();
            if (updateManager.isUpdateAvailable()) {
                long now = System.currentTimeMillis();
                int latestVersion = updateManager.getLatestVersionCode();
                if (updateManager.isPreDownloadEnabled()) {
                    if (latestVersion != preDownloadVersion) {
                        preDownloadVersion = latestVersion;
                        preDownloadDelayDays = updateManager.getPreDownloadDelayDays();
                        preDownloadDelaySecond = updateManager.getPreDownloadDelaySecond();
                        preDownloadStartTime = now;
                        Editor editor = getSettingsPrefs(context).edit();
                        editor.putInt("pre_download_version", preDownloadVersion);
                        editor.putInt("pre_download_delay_days", preDownloadDelayDays);
                        editor.putLong("pre_download_delay_second", preDownloadDelaySecond);
                        editor.putLong("pre_download_start_time", preDownloadStartTime);
                        PrefsUtils.apply(editor);
                    }
                    if (Logger.debug()) {
                        Logger.i("UpdateHelper",
                                "need pre download, version " + preDownloadVersion + ", delay " + preDownloadDelayDays
                                        + ", delay s " + preDownloadDelaySecond + ", start " + preDownloadStartTime);
                    }
                    if (updateManager.getPreDownloadedFile() == null && NetworkUtils.isWifi(context)) {
                        updateManager.startPreDownload();
                        if (Logger.debug()) {
                            Logger.i("UpdateHelper", "begin pre download");
                        }
                    }
                }
                // A delay in seconds overrides days. For example, 3600 with pre-download enabled
                // returns early for the first hour after preDownloadStartTime.
                if (preDownloadDelaySecond != -1L) {
                    if (updateManager.isPreDownloadEnabled()
                            && now - preDownloadStartTime < preDownloadDelaySecond * 1000L) {
                        if (Logger.debug()) {
                            Logger.i("UpdateHelper", "in ore download delay second");
                        }
                        return;
                    }
                } else if (updateManager.isPreDownloadEnabled()
                        && now - preDownloadStartTime < preDownloadDelayDays * 24 * 3600 * 1000L) {
                    if (Logger.debug()) {
                        Logger.i("UpdateHelper", "in pre download delay");
                    }
                    return;
                }
                if (Logger.debug()) {
                    Logger.i("UpdateHelper", "hint version " + lastHintVersion + ", delay " + hintVersionDelayDays
                            + ", start " + lastHintTime);
                }
                // A new version restarts the backoff: delay 0 and time 0, so the next check shows
                // at once.
                if (latestVersion != lastHintVersion) {
                    hintVersionDelayDays = 0;
                    lastHintTime = 0L;
                }
                // Worked backoff: the first hint is at 0 days, setting the delay to 1; the next
                // after 1 day sets 2, then 4, then 8, then 16, and it stays at 16. A dialog needs
                // Wi-Fi unless the update is forced.
                long delaySeconds = hintVersionDelayDays * 24 * 3600;
                if (now - lastHintTime >= delaySeconds * 1000L
                        && (NetworkUtils.isWifi(context) || updateManager.isForceUpdate())) {
                    // the hint interval doubles each time, up to 16 days
                    if (hintVersionDelayDays <= 0) {
                        hintVersionDelayDays = 1;
                    } else {
                        hintVersionDelayDays *= 2;
                        if (hintVersionDelayDays > 16) {
                            hintVersionDelayDays = 16;
                        }
                    }
                    lastHintVersion = latestVersion;
                    lastHintTime = now;
                    Editor editor = getSettingsPrefs(context).edit();
                    editor.putInt("last_hint_version", lastHintVersion);
                    editor.putInt("hint_version_delay_days", hintVersionDelayDays);
                    editor.putLong("last_hint_time", lastHintTime);
                    PrefsUtils.apply(editor);
                    updateManager.showUpdateDialog(context, true);
                }
            }
        }
    }

    /**
     * Same pre-download bookkeeping and window as checkUpdateHint, but it shows the dialog only
     * for forced updates, with no backoff. It marks forceUpdateHinted so checkUpdateHint skips
     * until the next call here resets the flag.
     */
    void checkForceUpdate(Context context) {
        forceUpdateHinted = false;
        UpdateManager updateManager = UpdateManager.getInstance();
        if (updateManager.isUpdateAvailable()) {
            long now = System.currentTimeMillis();
            int latestVersion = updateManager.getLatestVersionCode();
            if (updateManager.isPreDownloadEnabled()) {
                if (latestVersion != preDownloadVersion) {
                    preDownloadVersion = latestVersion;
                    preDownloadDelayDays = updateManager.getPreDownloadDelayDays();
                    preDownloadDelaySecond = updateManager.getPreDownloadDelaySecond();
                    preDownloadStartTime = now;
                    Editor editor = getSettingsPrefs(context).edit();
                    editor.putInt("pre_download_version", preDownloadVersion);
                    editor.putInt("pre_download_delay_days", preDownloadDelayDays);
                    editor.putLong("pre_download_delay_second", preDownloadDelaySecond);
                    editor.putLong("pre_download_start_time", preDownloadStartTime);
                    PrefsUtils.apply(editor);
                }
                if (updateManager.getPreDownloadedFile() == null && NetworkUtils.isWifi(context)) {
                    updateManager.startPreDownload();
                }
            }
            if (preDownloadDelaySecond != -1L) {
                if (updateManager.isPreDownloadEnabled()
                        && now - preDownloadStartTime < preDownloadDelaySecond * 1000L) {
                    return;
                }
            } else if (updateManager.isPreDownloadEnabled()
                    && now - preDownloadStartTime < preDownloadDelayDays * 24 * 3600 * 1000L) {
                return;
            }
            if (updateManager.isForceUpdate()) {
                lastHintVersion = latestVersion;
                lastHintTime = now;
                Editor editor = getSettingsPrefs(context).edit();
                editor.putInt("last_hint_version", lastHintVersion);
                editor.putLong("last_hint_time", lastHintTime);
                PrefsUtils.apply(editor);
                updateManager.showUpdateDialog(context, true);
                forceUpdateHinted = true;
            }
        }
    }

    /**
     * Created once on first use with the first caller's context, then reused.
     */
    public DataLoader<DataItem> getUserInfoLoader(Context context) {
        if (userInfoLoader == null) {
            userInfoLoader = new ItemLoader(context, AccountManager.TYPE_USER_INFO);
        }
        return userInfoLoader;
    }

    public ItemLoader getSettingsLoader(Context context) {
        if (settingsLoader == null) {
            settingsLoader = new ItemLoader(context, AccountManager.TYPE_SETTINGS);
        }
        return settingsLoader;
    }

    /**
     * Returns null when no app id was given.
     */
    public IWXAPI createWxApi(final Context context) {
        IWXAPI ret = null;
        if (!StringUtils.isEmpty(wxAppId)) {
            ret = WXAPIFactory.createWXAPI(context, wxAppId, true);
        }
        return ret;
    }

    /**
     * Updates the field and persists has_agree_protocol, which putSettings also writes on every
     * save.
     */
    public void setHasAgreedProtocol(boolean hasAgreedProtocol) {
        Editor editor = getSettingsPrefs(context).edit();
        this.hasAgreedProtocol = hasAgreedProtocol;
        editor.putBoolean("has_agree_protocol", hasAgreedProtocol);
        PrefsUtils.apply(editor);
        editor.putInt("update_sdk", updateSdkMode);
    }

    /**
     * Only the in-memory flag changes. Refresh listeners are told so their views can redraw.
     */
    public void setSlideHintShowed(boolean showed) {
        this.slideHintFlag = showed;
        notifyRefreshListeners();
    }

    public void setLocationHintFlag(boolean hintFlag) {
        this.locationHintFlag = hintFlag;
        notifyRefreshListeners();
    }

    public void setLoginFlag(boolean flag) {
        loginFlag = flag;
    }

    /**
     * 设置向服务器发送用户设置数据返回结果
     */
    public void setSendUserSettingsResult(boolean result) {
        // Stored as false when an upload starts and set to true by message 10005.
        // trySyncUserSettings resends everything while it is false.
        Editor editor = getSettingsPrefs(context).edit();
        editor.putBoolean("send_user_settings_result", result);
        PrefsUtils.apply(editor);
    }

    /**
     * Rebuilds the payload from scratch, then clears the changed keys before the network check.
     * When offline, the result flag is already false, so a later trySyncUserSettings sends the
     * full set. An empty payload sends nothing.
     */
    public void sendUserSettings(boolean all) {
        if (!sendingUserSettings) {
            settingsJson = new JSONObject();
            collectSettings(all);
            changedSettingKeys.clear();
            if (settingsJson.length() != 0) {
                setSendUserSettingsResult(false);
                String json = settingsJson.toString();
                if (NetworkUtils.isNetworkAvailable(context)) {
                    sendingUserSettings = true;
                    new SendUserSettingsTask(context, handler, json, true).start();
                }
            }
        }
    }

    /**
     * Does something only when notifications are enabled and register is true. It refreshes
     * PushManager's network flag and registers push types 1 and 6.
     */
    public void refreshPushRegistration(boolean register) {
        if (isNotifyEnabled() && register) {
            PushManager.getInstance().setAllowNetwork(context, allowNetworkState > 0);
            PushManager.getInstance().initPushTypes();
            PushManager.getInstance().registerPush(context, 1);
            PushManager.getInstance().registerPush(context, 6);
        }
    }

    /**
     * Marks settings dirty so the next pause saves them. Unlike the Context overload, it does not
     * add repost_favor to the upload keys.
     */
    public void setShareWhenFavor(boolean shareWhenFavor) {
        this.shareWhenFavor = shareWhenFavor;
        settingsDirty = true;
    }

    /**
     * Queues repost_favor for upload even though only the "showed" flag changed, so the current
     * shareWhenFavor value is re-sent.
     */
    public void setShareWhenFavorShowed(boolean showed) {
        changedSettingKeys.add("repost_favor");
        this.shareWhenFavorShowed = showed;
        settingsDirty = true;
    }

    public void setCommentHintShowed(boolean showed) {
        this.commentHintShowed = showed;
        settingsDirty = true;
    }

    /**
     * Night mode lives in NightModeManager. Only the upload key and the dirty flag are tracked
     * here.
     */
    public void setNightMode(boolean mode) {
        changedSettingKeys.add("night_mode");
        NightModeManager.setNightMode(mode);
        settingsDirty = true;
    }

    public void setAppShortcutShowed(boolean showed) {
        this.appShortcutShowed = showed;
        settingsDirty = true;
    }

    /**
     * Also caches the value under settingKey11 and queues small_video_enabled for upload.
     */
    public void setSmallVideoEnabled(boolean enabled) {
        userSettingMiniVideo = enabled;
        changedSettingKeys.add("small_video_enabled");
        SettingsCache.put(settingKey11, Boolean.valueOf(enabled));
        settingsDirty = true;
    }

    public void setShowSmallVideo(boolean showSmallVideo) {
        this.showSmallVideo = showSmallVideo;
    }

    /**
     * Each call bumps the counter and remembers the newest loader weakly. A measurement thread
     * starts unless the counter is already ahead of lastCacheSizeRequest. For example, the first
     * call returns 1 and starts one thread. A null loader returns 0 and changes nothing.
     */
    public int requestCacheSize(ImageLoader imageLoader) {
        if (imageLoader == null) {
            return 0;
        }
        Logger.d("BaseAppData", "requestCalcCacheSize " + cacheSizeRequests);
        int requests;
        synchronized (cacheLock) {
            boolean pending = cacheSizeRequests > lastCacheSizeRequest;
            cacheSizeRequests++;
            cacheSizeHolder = new WeakReference<>(imageLoader);
            if (!pending) {
                lastCacheSizeRequest = cacheSizeRequests;
                new CacheSizeThread(imageLoader).start();
            }
            requests = cacheSizeRequests;
        }
        return requests;
    }

    public int findItemPosition(ItemRef item) {
        return -1;
    }

    /**
     * Missing or non-numeric values come back as -1, which extractSettings treats as "absent" only
     * for settings that check for it. The others take -1 as a value.
     */
    protected int optIntSetting(JSONObject obj, String propName) {
        return obj.optInt(propName, -1);
    }

    protected int optIntSetting(JSONObject obj, String propName, int defValue) {
        return obj.optInt(propName, defValue);
    }

    public Intent buildIntent(Context context, int metaId, int itemId, JSONObject item, boolean isBackFromList) {
        return null;
    }

    public Intent buildIntent(Context context, long id, String arg1, String arg2, String arg3) {
        return null;
    }

    public Intent buildIntent(Context context, String url, boolean needHideTitle, int previousPage) {
        return null;
    }

    /**
     * MessageId is an inner class of MessageIdCache, so it is created through this cache instance.
     */
    public MessageIdCache.MessageId createMessageId(long id, long time) {
        MessageIdCache cache = this.notifyMessageIds;
        MessageIdCache.MessageId messageId = cache.new MessageId();
        messageId.id = id;
        messageId.time = time;
        return messageId;
    }

    public AppDownloadHelper createDownloadHelper(Context context, Downloads.Callback callback) {
        return new AppDownloadHelper(this, context, callback);
    }

    /**
     * Asks the registered handlers in iteration order and returns the first non-null holder. A
     * null item or no match gives null.
     */
    public ItemHolder findItemHolder(ArticleItem articleItem) {
        if (articleItem == null) {
            return null;
        }
        for (ItemHandler itemHandler : itemHandlers) {
            if (itemHandler != null) {
                ItemHolder holder = itemHandler.findHolder(articleItem);
                if (holder != null) {
                    return holder;
                }
            }
        }
        return null;
    }

    public ArticleItem getArticleItem(ItemKey itemKey, ItemType itemType) {
        return null;
    }

    /**
     * Adds the " JsSdk/2" suffix only when ErrorHelper produced a non-empty agent. A null agent
     * becomes "" and is returned unsuffixed.
     */
    public String buildUserAgent(final Context context, final WebView webView) {
        String userAgent;
        userAgent = ErrorHelper.getUserAgent(context, webView);
        if (userAgent == null) {
            userAgent = "";
        }
        if (!StringUtils.isEmpty(userAgent)) {
            userAgent = userAgent + " JsSdk/" + 2;
        }
        return userAgent;
    }

    /**
     * Null while getDataProvider is not overridden, since the base provider lookup returns null.
     */
    public List<FeedItem> getFeedItems(long current, int limit) {
        FeedDataProvider provider = getDataProvider(null);
        return provider != null ? provider.getFeedItems(current, limit) : null;
    }

    /**
     * Types 18 and 19 first go to the handleItemEvent hook, then every type goes to the provider
     * for the item's type. item must not be null because its itemType is read.
     */
    public void dispatchItemEvent(int type, long time, ArticleItem item) {
        if (type == 18 || type == 19) {
            handleItemEvent(type, item);
        }
        FeedDataProvider provider = getDataProvider(item.itemType);
        if (provider != null) {
            provider.onItemEvent(type, time, item);
        }
    }

    public void dispatchItemEvent(int type, long time, ArticleItem item, boolean flag) {
        if (type == 18 || type == 19) {
            handleItemEvent(type, item);
        }
        FeedDataProvider provider = getDataProvider(item.itemType);
        if (provider != null) {
            provider.onItemEvent(type, time, item, flag);
        }
    }

    protected void handleItemEvent(int type, ArticleItem item) {
    }

    public void setLastAllFeedbackTime(long lastAllFeedbackTime, Context context) {
        this.lastAllFeedbackTime = lastAllFeedbackTime;
    }

    @Override
    public void onSessionTerminate(long sessionId, String session, JSONObject data) {
    }

    /**
     * Adds this visit to both foreground counters, in seconds. If the paused activity is the
     * tracked one, the time is from resumeTime, and a result of 0 or less counts as 2. For
     * example, 12.7 s counts as 12. Pending settings are then saved.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof StatsActivity && ((StatsActivity) activity).useStatsTracking()) {
            EventLogger.onPause(activity);
        }
        long now = System.currentTimeMillis();
        Activity lastActivity = currentActivity != null ? currentActivity.get() : null;
        // 5 seconds are counted when the paused activity is not the last resumed one
        long duration = 5L;
        if (lastActivity != null && lastActivity == activity) {
            // Integer division truncates: 999 ms gives 0, which becomes 2 below.
            duration = (now - resumeTime) / 1000L;
            if (duration <= 0L) {
                duration = 2L;
            }
        }
        totalForegroundTime += duration;
        sessionTime = duration + sessionTime;
        pauseTime = now;
        if (currentActivity != null) {
            currentActivity.clear();
        }
        sessionTracker.onActivityPaused(activity);
        // Activities that are not TrackedActivity are always reported. A TrackedActivity is
        // reported only when shouldTrack says so.
        boolean tracked = !(activity instanceof TrackedActivity) || ((TrackedActivity) activity).shouldTrack();
        if (tracked) {
            PushManager.getInstance().onActivityPaused(activity);
        }
        if (settingsDirty) {
            saveSettings(activity);
            settingsDirty = false;
        }
    }

    /**
     * AppLog is set up before the PushManager calls because they read AppLog.getClientId.
     * isNotifyEnabled and isPushShutDown read fields that loadSettings has already filled by the
     * time init calls this.
     */
    protected void onAppStart(Context context) {
        EventLogger.init(getAppInfo().getAppId(), context, "", false);
        AppLog.init(context);
        ActivityTracker.getInstance(context).onAppStart(context instanceof Activity);
        ImageLoader.appName = appName;
        lastInitTime = System.currentTimeMillis();
        PushManager.getInstance().setNotifyEnabled(this.context, AppLog.getClientId(), isNotifyEnabled());
        PushManager.getInstance().setShutPushOnStopService(this.context, isPushShutDown() ? 1 : 0);
        PushManager.getInstance().onAppStart(context, 2);
        initAdsAndSync();
    }

    /**
     * Writes the persisted fields into editor without applying; saveSettings applies them. A key
     * added here needs the same spelling in loadSettings. Keys such as " report_send_html", with
     * its leading space, and "enable_smalll_video" must match exactly.
     */
    protected void putSettings(Editor editor) {
        editor.putBoolean("default_setting_loaded", defaultSettingLoaded);
        editor.putInt("keep_notify_count", keepNotifyCount);
        editor.putInt("max_notify_count", maxNotifyCount);
        editor.putInt("notify_fresh_period", notifyFreshPeriod);
        editor.putString("intercept_urls", interceptUrlsJson);
        editor.putInt("force_js_permission", forceJsPermission);
        editor.putBoolean("allow_html_video", allowHtmlVideo);
        editor.putInt("force_no_hw_acceleration", forceNoHwAcceleration);
        editor.putInt("impression_policy", impressionPolicy);
        editor.putInt("", tweakWebviewPrimary);
        editor.putInt("tweak_webview_devicemotion", tweakWebviewDevicemotion);
        editor.putInt("tweak_webview_drawing_cache", tweakWebviewDrawingCache);
        editor.putString("http_referer", httpReferer);
        editor.putInt("unify_api_useragent", unifyApiUserAgent);
        editor.putLong("clear_cache_time", clearCacheTime);
        editor.putBoolean("notify_enabled", notifyEnabled);
        editor.putString("recommend", recommend);
        editor.putInt("last_version_code", appInfo.getVersionCode());
        editor.putBoolean("share_when_favor", shareWhenFavor);
        editor.putBoolean("share_when_favor_showed", shareWhenFavorShowed);
        editor.putLong("social_add_friend_time", socialAddFriendTime);
        editor.putBoolean("night_mode_toggled", NightModeManager.isNightMode());
        editor.putBoolean("app_shortcut_showed", appShortcutShowed);
        editor.putBoolean(" report_send_html", reportSendHtml);
        editor.putString("contact_info", contactInfo);
        editor.putString("share_templates", shareTemplates);
        editor.putBoolean("close_active_push_alert", closeActivePushAlert);
        editor.putLong("send_install_apps_interval", sendInstallAppsInterval);
        editor.putLong("send_recent_apps_interval", sendRecentAppsInterval);
        editor.putString("report_options", reportOptionsJson);
        editor.putString("report_user_options", reportUserOptionsJson);
        editor.putString("report_video_options", reportVideoOptionsJson);
        editor.putString("report_comment_options", reportCommentOptionsJson);
        editor.putLong("send_browser_info_interval", sendBrowserInfoInterval);
        editor.putLong("last_send_browser_info_Time", lastSendBrowserInfoTime);
        editor.putBoolean("last_send_browser_info_success", lastSendBrowserInfoSuccess);
        editor.putString("last_send_browser_info_md5", lastSendBrowserInfoMd5);
        editor.putInt("allow_browser_info", allowBrowserInfo);
        editor.putInt("allow_inside_download_manager", allowInsideDownloadManager);
        editor.putInt("allow_launcher_ads", allowLauncherAds);
        editor.putInt("fix_imm_memory_leak", fixImmMemoryLeak);
        editor.putBoolean("has_agree_protocol", hasAgreedProtocol);
        editor.putInt("allow_umsocial", allowUmsocial);
        editor.putString("notify_message_ids", notifyMessageIds.serialize());
        editor.putInt("taobao_sdk_disable", taobaoSdkDisable);
        editor.putString("", taobaoSdkTags);
        editor.putLong("taobao_sdk_refresh_interval", taobaoSdkRefreshInterval);
        editor.putLong("wap_load_time_limit_wifi", wapLoadTimeLimitWifi);
        editor.putLong("wap_load_time_limit_mobile", wapLoadTimeLimitMobile);
        editor.putLong("first_local_activate_time", firstLocalActivateTime);
        editor.putInt("webview_destroy_mode", webviewDestroyMode);
        editor.putInt("use_weibo_sdk", useWeiboSdk);
        editor.putInt("shut_push_on_stop_service", shutPushOnStopService);
        editor.putString("uninstall_question_url", uninstallQuestionUrl);
        editor.putBoolean("has_set_getui_alias", hasSetGetuiAlias);
        editor.putInt("allow_settings_notify_enable", settingsNotifyState);
        editor.putInt("video_statistics_flag", videoStatisticsFlag);
        editor.putInt("video_diagnosis_flag", videoDiagnosisFlag);
        editor.putInt("video_play_retry_interval", videoPlayRetryInterval);
        editor.putInt("video_play_retry_policy", videoPlayRetryPolicy);
        editor.putInt("show_video_seekbar", showVideoSeekbar);
        editor.putString("download_white_list_file_url", downloadWhiteListFileUrl);
        editor.putString("pgc_entry_url", pgcEntryUrl);
        // The md5 is written only alongside non-empty file text, so a stored md5 corresponds to
        // stored content.
        if (!StringUtils.isEmpty(downloadWhiteListFileStr)) {
            editor.putString("download_white_list_file_md5", downloadWhiteListFileMd5);
        }
        editor.putString("download_white_list_file_str", downloadWhiteListFileStr);
        editor.putLong("download_white_list_file_time", downloadWhiteListFileTime);
        editor.putInt("notify_platform_expired_period", notifyPlatformExpiredPeriod);
        editor.putInt("enable_smalll_video", enableSmallVideo);
        editor.putBoolean("user_setting_mini_video", userSettingMiniVideo);
        editor.putInt("use_sys_notification_style", useSysNotificationStyle);
    }

    /**
     * Restores fields from preferences and applies side effects while loading: WebViewTweaks,
     * AppConfig and NightModeManager are set here. It finishes by rebuilding whiteListHosts from
     * the stored file text.
     */
    protected void loadSettings(SharedPreferences prefs) {
        defaultSettingLoaded = prefs.getBoolean("default_setting_loaded", false);
        keepNotifyCount = prefs.getInt("keep_notify_count", 0);
        maxNotifyCount = prefs.getInt("max_notify_count", 0);
        notifyFreshPeriod = prefs.getInt("notify_fresh_period", 0);
        interceptUrlsJson = prefs.getString("intercept_urls", "");
        // Guards the length() call below. Invalid stored JSON leaves the list empty because it was
        // cleared first.
        if (interceptUrlsJson == null) {
            interceptUrlsJson = "";
        }
        try {
            interceptUrls.clear();
            if (interceptUrlsJson.length() > 0) {
                addStringsFromArray(new JSONArray(interceptUrlsJson), interceptUrls);
            }
        } catch (Exception e) {
        }
        downloadWhiteListJson = prefs.getString("download_white_list", "");
        if (downloadWhiteListJson == null) {
            downloadWhiteListJson = "";
        }
        try {
            downloadWhiteList.clear();
            if (downloadWhiteListJson.length() > 0) {
                addStringsFromArray(new JSONArray(downloadWhiteListJson), downloadWhiteList);
            }
        } catch (Exception e) {
        }
        forceJsPermission = prefs.getInt("force_js_permission", -1);
        allowHtmlVideo = prefs.getBoolean("allow_html_video", true);
        forceNoHwAcceleration = prefs.getInt("force_no_hw_acceleration", 0);
        impressionPolicy = prefs.getInt("impression_policy", -1);
        try {
            tweakWebviewPrimary = prefs.getInt("", -1);
        } catch (ClassCastException e) {
            // Its hidden key is the one of taobaoSdkTags too, which putSettings writes last.
        }
        WebViewTweaks.setPrimaryTweak(tweakWebviewPrimary);
        tweakWebviewDevicemotion = prefs.getInt("tweak_webview_devicemotion", -1);
        WebViewTweaks.setDeviceMotionTweak(tweakWebviewDevicemotion);
        tweakWebviewDrawingCache = prefs.getInt("tweak_webview_drawing_cache", -1);
        WebViewTweaks.setDrawingCacheTweak(tweakWebviewDrawingCache);
        httpReferer = prefs.getString("http_referer", null);
        unifyApiUserAgent = prefs.getInt("unify_api_useragent", -1);
        clearCacheTime = prefs.getLong("clear_cache_time", clearCacheTime);
        notifyEnabled = prefs.getBoolean("notify_enabled", true);
        recommend = prefs.getString("recommend", "");
        slideHintShowed = prefs.getBoolean("slide_hint_showed", false);
        commentHintShowed = prefs.getBoolean("comment_hint_showed", false);
        socialAddFriendTime = prefs.getLong("social_add_friend_time", 0L);
        slideHintShowedPrev = slideHintShowed;
        commentHintShowedPrev = commentHintShowed;
        lastHintVersion = prefs.getInt("last_hint_version", 0);
        // Clamped to 1..16. For example, a stored 0 becomes 1 and a stored 40 becomes 16, matching
        // the range checkUpdateHint produces.
        hintVersionDelayDays = prefs.getInt("hint_version_delay_days", 1);
        if (hintVersionDelayDays < 1) {
            hintVersionDelayDays = 1;
        } else if (hintVersionDelayDays > 16) {
            hintVersionDelayDays = 16;
        }
        lastHintTime = prefs.getLong("last_hint_time", 0L);
        lastVersionCode = prefs.getInt("last_version_code", 0);
        preDownloadVersion = prefs.getInt("pre_download_version", 0);
        preDownloadStartTime = prefs.getLong("pre_download_start_time", 0L);
        preDownloadDelayDays = prefs.getInt("pre_download_delay_days", 0);
        // -1 here tells the update checks to use the day-based delay.
        preDownloadDelaySecond = prefs.getLong("pre_download_delay_second", -1L);
        shareWhenFavor = prefs.getBoolean("share_when_favor", false);
        shareWhenFavorShowed = prefs.getBoolean("share_when_favor_showed", false);
        NightModeManager.setNightMode(prefs.getBoolean("night_mode_toggled", false));
        appShortcutShowed = prefs.getBoolean("app_shortcut_showed", false);
        contactInfo = prefs.getString("contact_info", "");
        lastAllFeedbackTime = prefs.getLong("last_get_all_feedback_time", 0L);
        showRecommendTab = prefs.getBoolean("show_recommand_tab", false);
        shareTemplates = prefs.getString("share_templates", getDefaultShareTemplates());
        reportSendHtml = prefs.getBoolean(" report_send_html", defaultReportSendHtml());
        lastSignTime = prefs.getLong("last_sign_time", 0L);
        closeActivePushAlert = prefs.getBoolean("close_active_push_alert", false);
        reportOptionsJson = prefs.getString("report_options", null);
        reportUserOptionsJson = prefs.getString("report_user_options", null);
        reportVideoOptionsJson = prefs.getString("report_video_options", null);
        reportCommentOptionsJson = prefs.getString("report_comment_options", null);
        sendInstallAppsInterval = prefs.getLong("send_install_apps_interval", 0L);
        sendRecentAppsInterval = prefs.getLong("send_recent_apps_interval", 0L);
        sendBrowserInfoInterval = prefs.getLong("send_browser_info_interval", 10000L);
        lastSendBrowserInfoTime = prefs.getLong("last_send_browser_info_Time", 0L);
        lastSendBrowserInfoSuccess = prefs.getBoolean("last_send_browser_info_success", false);
        lastSendBrowserInfoMd5 = prefs.getString("last_send_browser_info_md5", "");
        allowBrowserInfo = prefs.getInt("allow_browser_info", 0);
        hasAgreedProtocol = prefs.getBoolean("has_agree_protocol", false);
        allowUmsocial = prefs.getInt("allow_umsocial", 1);
        allowInsideDownloadManager = prefs.getInt("allow_inside_download_manager", 1);
        allowLauncherAds = prefs.getInt("allow_launcher_ads", 1);
        fixImmMemoryLeak = prefs.getInt("fix_imm_memory_leak", -1);
        AppConfig.setFixImmMemoryLeak(fixImmMemoryLeak != 0);
        notifyMessageIds.load(prefs.getString("notify_message_ids", ""));
        taobaoSdkDisable = prefs.getInt("taobao_sdk_disable", 1);
        taobaoSdkTags = prefs.getString("", "");
        taobaoSdkRefreshInterval = prefs.getLong("taobao_sdk_refresh_interval", 21600L);
        wapLoadTimeLimitWifi = prefs.getLong("wap_load_time_limit_wifi", -1L);
        wapLoadTimeLimitMobile = prefs.getLong("wap_load_time_limit_mobile", -1L);
        firstLocalActivateTime = prefs.getLong("first_local_activate_time", -1L);
        final long currentTime = System.currentTimeMillis();
        if (firstLocalActivateTime < 0L || firstLocalActivateTime > currentTime) { // illegal value: unset or too large
            firstLocalActivateTime = currentTime;
            // Marks the repaired value dirty so the next pause writes it.
            settingsDirty = true;
        }
        webviewDestroyMode = prefs.getInt("webview_destroy_mode", 2);
        useWeiboSdk = prefs.getInt("use_weibo_sdk", 1);
        this.updateSdkMode = prefs.getInt("update_sdk", sdkUpdateEnabled ? 2 : -1);
        shutPushOnStopService = prefs.getInt("shut_push_on_stop_service",
                getShutPushType() == ShutPushType.CLOSE_SERVICE ? 1 : 0);
        uninstallQuestionUrl = prefs.getString("uninstall_question_url", AppConstants.DEFAULT_UNINSTALL_URL);
        hasSetGetuiAlias = prefs.getBoolean("has_set_getui_alias", false);
        // Filled directly, so isSettingsNotifyEnabled returns this without re-reading preferences.
        settingsNotifyState = prefs.getInt("allow_settings_notify_enable", pushServiceEnabled ? 1 : 0);
        videoStatisticsFlag = prefs.getInt("video_statistics_flag", 0);
        videoDiagnosisFlag = prefs.getInt("video_diagnosis_flag", 1);
        videoPlayRetryInterval = prefs.getInt("video_play_retry_interval", 15);
        videoPlayRetryPolicy = prefs.getInt("video_play_retry_policy", 1);
        showVideoSeekbar = prefs.getInt("show_video_seekbar", 1);
        notifyPlatformExpiredPeriod = prefs.getInt("notify_platform_expired_period", 5);
        downloadWhiteListFileUrl = prefs.getString("download_white_list_file_url", "");
        pgcEntryUrl = prefs.getString("pgc_entry_url", "");
        downloadWhiteListFileMd5 = prefs.getString("download_white_list_file_md5", "");
        downloadWhiteListFileStr = prefs.getString("download_white_list_file_str", "");
        downloadWhiteListFileTime = prefs.getLong("download_white_list_file_time", 0L);
        // With nothing stored, small video is off (0), unlike the field's starting value of 1,
        // which holds only before the first load.
        enableSmallVideo = prefs.getInt("enable_smalll_video", 0);
        userSettingMiniVideo = prefs.getBoolean("user_setting_mini_video", true);
        useSysNotificationStyle = prefs.getInt("use_sys_notification_style", 0);
        parseDownloadWhiteList();
    }

    /**
     * Runs on the main looper. 101 records a tick, 102 follows device registration, 103 runs
     * onSyncTick, 105 sets up the ad SDK, 106 and 107 end a whitelist download, 10005 and 10006
     * end a settings upload, 10008 and 10009 end a config fetch, and 10010 acknowledges a message
     * id.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 101:
                // Only arg1 == 0 updates lastTickTime. Other values fall through to the end.
                if (msg.arg1 == 0) {
                    lastTickTime = System.currentTimeMillis();
                    return;
                }
                break;
            case 102: {
                Activity activity = this.currentActivity != null ? this.currentActivity.get() : null;
                // The session is sent if an activity is in front or the app paused less than
                // 20,000 ms ago.
                if (activity != null || System.currentTimeMillis() - pauseTime < 20000L) {
                    SessionHelper.getInstance(context).trySendSession();
                }
                // Push setup waits until both the server device id and the install id exist.
                // Without them this message does nothing more, and the next 102 tries again.
                if (!StringUtils.isEmpty(AppLog.getServerDeviceId()) && !StringUtils.isEmpty(AppLog.getInstallId())) {
                    PushManager.getInstance().setShutPushOnStopService(context, isPushShutDown() ? 1 : 0);
                    Map extraParams = new HashMap();
                    extraParams.put("allow_push_service", AppLog.getPushSwitchState(2));
                    extraParams.put("http_monitor_port", AppLog.getHttpMonitorPort());
                    PushManager.getInstance().updateExtraParams(context, AppLog.getClientId(), extraParams);
                    AsyncUtils.execute(new AppLaunchTask(this), new Void[0]);
                    PushManager.getInstance().initPushTypes();
                    PushManager.getInstance().registerPush(context, 1);
                    PushManager.getInstance().registerPush(context, 6);
                    PushManager.getInstance().setUninstallQuestionUrl(context, uninstallQuestionUrl);
                    PushMessageHelper.init(context);
                    return;
                }
                break;
            }
            case 103:
                onSyncTick();
                return;
            case 105:
                initAdCache();
                return;
            case 106:
                sendingWhiteList = false;
                if (msg.obj instanceof String) {
                    // Only a String payload updates the hosts. The text and time are written with
                    // a synchronous commit here, unlike the apply calls elsewhere.
                    downloadWhiteListFileStr = (String) msg.obj;
                    parseDownloadWhiteList();
                    downloadWhiteListFileTime = System.currentTimeMillis();
                    Editor e = getSettingsPrefs(context).edit();
                    e.putString("download_white_list_file_str", downloadWhiteListFileStr);
                    e.putLong("download_white_list_file_time", downloadWhiteListFileTime);
                    e.commit();
                    return;
                }
                break;
            case 107:
                sendingWhiteList = false;
                return;
            // A successful upload stores the result flag and send time, which trySyncUserSettings
            // checks for the 24-hour resend.
            case 10005:
                setSendUserSettingsResult(true);
                setLastSendUserSettingsTime(System.currentTimeMillis());
                sendingUserSettings = false;
                return;
            case 10006:
                sendingUserSettings = false;
                return;
            case 10008:
                configInProgress = false;
                // After merging the config, PushManager is given the uninstall URL, the shut-push
                // flag and the notify state, because extractSettings may have changed all three.
                if (msg.obj instanceof ConfigTask.ConfigResult) {
                    handleConfigResult((ConfigTask.ConfigResult) msg.obj);
                    PushManager.getInstance().setUninstallQuestionUrl(context, uninstallQuestionUrl);
                    PushManager.getInstance().setShutPushOnStopService(context, isPushShutDown() ? 1 : 0);
                    PushManager.getInstance().setNotifyEnabled(context, AppLog.getClientId(), isNotifyEnabled());
                    return;
                }
                break;
            case 10009:
                configInProgress = false;
                return;
            case 10010:
                if (msg.obj instanceof MessageIdCache.MessageId) {
                    int success = msg.arg1;
                    MessageIdCache.MessageId messageId = (MessageIdCache.MessageId) msg.obj;
                    if (Logger.debug()) {
                        Logger.d("PushService", "save MessageId = " + messageId.toString());
                    }
                    // arg1 == 1 means the id is no longer needed: it is removed and the cache is
                    // saved at once. Other values keep it.
                    if (success == 1) {
                        removeMessageId(messageId);
                        saveSettings(context);
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The activity must contain bottom_vertical_line, ss_write_icon and post_comment. The icon and
     * text calls dereference the looked-up views without null checks.
     */
    public void applyCommentBarTheme(View view, Resources resources, boolean night, Activity activity) {
        View verticalLine = activity.findViewById(R.id.bottom_vertical_line);
        ImageView writeIcon = (ImageView) activity.findViewById(R.id.ss_write_icon);
        TextView postComment = (TextView) activity.findViewById(R.id.post_comment);
        int writeBg = night ? R.drawable.comment_write_bg_night : R.drawable.comment_write_bg;
        int verticalLineRes = night ? R.drawable.comment_vertical_line_night : R.drawable.comment_vertical_line;
        int writeIconRes = night ? R.drawable.comment_write_icon_night : R.drawable.comment_write_icon;
        int hintTextColor = night ? R.color.write_comment_hint_text_night : R.color.write_comment_hint_text;
        int inputBg = night ? R.drawable.comment_write_input_bg_night : R.drawable.comment_write_input_bg;
        UIUtils.setBackgroundResource(view, writeBg);
        UIUtils.setBackgroundResource(verticalLine, verticalLineRes);
        writeIcon.setImageResource(writeIconRes);
        postComment.setTextColor(resources.getColor(hintTextColor));
        UIUtils.setBackgroundResource(postComment, inputBg);
    }

    /**
     * Leaves the WebView's own agent in place when buildUserAgent yields an empty string.
     */
    public void applyUserAgent(WebView webView) {
        if (webView != null) {
            String userAgent = buildUserAgent(webView.getContext(), webView);
            if (!StringUtils.isEmpty(userAgent)) {
                webView.getSettings().setUserAgentString(userAgent);
            }
        }
    }

    public void addItemState(ItemState itemState) {
        FeedDataProvider provider = getDataProvider(null);
        if (provider != null) {
            provider.addItemState(itemState);
        }
    }

    public void addActionItem(ActionItem item) {
        FeedDataProvider provider = getDataProvider(null);
        if (provider != null) {
            provider.addActionItem(item);
        }
    }

    public void addActionItem(ActionItem item, ArticleItem articleItem) {
        FeedDataProvider provider = getDataProvider(null);
        if (provider != null) {
            provider.addActionItem(item, articleItem);
        }
    }

    /**
     * The first default-data reply sets defaultSettingLoaded and forces a save. Default and
     * regular data are merged next, preferences are written only if something changed, and the
     * user agent is reapplied in every case.
     */
    void handleConfigResult(ConfigTask.ConfigResult result) {
        boolean isDefault = false;
        lastConfigFetchTime = System.currentTimeMillis();
        boolean changed;
        if (result.isDefault && !defaultSettingLoaded) {
            defaultSettingLoaded = true;
            isDefault = true;
            changed = true;
        } else {
            changed = false;
        }
        if (result.defaultData != null && extractDefaultSettings(result.defaultData, isDefault)) {
            changed = true;
        }
        if (result.data != null && extractSettings(result.data)) {
            changed = true;
        }
        if (changed) {
            saveSettings(context);
        }
        applyUserAgentSetting();
    }

    public void addRefreshListener(RefreshListener refreshListener) {
        refreshListeners.add(refreshListener);
    }

    public void addCacheSizeListener(CacheSizeListener listener) {
        cacheSizeListeners.add(listener);
    }

    public void addReportCallback(ReportCallback callback) {
        reportCallbacks.add(callback);
    }

    public void updateItemHolder(ArticleItem articleItem, ItemHolder holder) {
        for (ItemHandler itemHandler : itemHandlers) {
            if (itemHandler != null) {
                itemHandler.onHolderUpdated(articleItem, holder);
            }
        }
    }

    /**
     * enabled must not be null because it is unboxed. PushManager hears of the change only when
     * the value differs, but the preference is written on every call. Afterwards each push type
     * whose AppLog switch state is 1 is registered or unregistered to follow the new value.
     */
    public void setNotifyEnabled(Boolean enabled) {
        changedSettingKeys.add("apn_notify");
        if (notifyEnabled != enabled.booleanValue()) {
            PushManager.getInstance().setNotifyEnabled(context, AppLog.getClientId(), enabled.booleanValue());
        }
        notifyEnabled = enabled;
        Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
        editor.putBoolean("notify_enabled", notifyEnabled);
        PrefsUtils.apply(editor);
        refreshPushRegistration(isPushShutDown());
        if (!notifyEnabled) {
            if (1 == AppLog.getPushSwitchState(6)) {
                PushManager.getInstance().unregisterPush(context, 6);
            }
            if (1 == AppLog.getPushSwitchState(1)) {
                PushManager.getInstance().unregisterPush(context, 1);
            }
        } else {
            if (1 == AppLog.getPushSwitchState(6)) {
                PushManager.getInstance().registerPush(context, 6);
            }
            if (1 == AppLog.getPushSwitchState(1)) {
                PushManager.getInstance().registerPush(context, 1);
            }
        }
    }

    /**
     * Parsing stops at the first malformed entry and keeps the ones before it. For example,
     * [{"type":1,"text":"a"},{"type":"x"}] adds only the first, because getInt("x") throws.
     * Entries rejected by isValid are skipped.
     */
    protected void parseReportOptions(String json, List<ReportOptions.ReportOption> list) {
        if (StringUtils.isEmpty(json)) {
            return;
        }
        try {
            final JSONArray jsonArray = new JSONArray(json);
            final int len = jsonArray.length();
            for (int i = 0; i < len; ++i) {
                final JSONObject j = jsonArray.getJSONObject(i);
                final ReportOptions.ReportOption rp = new ReportOptions.ReportOption();
                rp.type = j.getInt("type");
                rp.text = j.getString("text");
                if (rp.isValid()) {
                    list.add(rp);
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    public void handleCustomAction(String action, boolean flag) {
    }

    public void setHasShownLoginDlgWhenFavor(boolean shown) {
        this.hasShownLoginDlgWhenFavor = shown;
        Editor editor = getSettingsPrefs(context).edit();
        editor.putBoolean("has_show_login_dlg_when_favor", this.hasShownLoginDlgWhenFavor);
        PrefsUtils.apply(editor);
    }

    @Override
    public void onAccountRefresh(boolean success, int error) {
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only request code 32973 is claimed as handled here. All other results return false.
        if (requestCode == 32973) {
            return true;
        }
        return false;
    }

    public boolean addMessageId(MessageIdCache.MessageId messageId) {
        return notifyMessageIds.add(messageId);
    }

    /**
     * Merges server config into the fields and returns whether anything changed. The guards differ
     * per setting: some accept only values of at least 0, some only values above 0 or above -1,
     * and some assign any value, including the -1 that optIntSetting returns for a missing key.
     */
    protected boolean extractSettings(JSONObject settings) {
        boolean[] arrayChanged = new boolean[1];
        boolean changed = false;
        int value = optIntSetting(settings, "allow_umsocial");
        if (value >= 0 && value != allowUmsocial) {
            allowUmsocial = value;
            changed = true;
        }
        value = optIntSetting(settings, "allow_umsocial");
        if (value >= 0 && value != allowUmsocial) {
            allowUmsocial = value;
            changed = true;
        }
        // Only positive values are taken, so 0 or a missing key keeps the current permission.
        value = optIntSetting(settings, "allow_inside_download_manager");
        if (value > 0 && value != allowInsideDownloadManager) {
            allowInsideDownloadManager = value;
            changed = true;
        }
        value = optIntSetting(settings, "allow_launcher_ads");
        if (value > 0 && value != allowLauncherAds) {
            allowLauncherAds = value;
            changed = true;
        }
        // No guard: a missing key stores -1, and AppConfig is told -1 != 0, which is true.
        value = optIntSetting(settings, "fix_imm_memory_leak");
        if (value != fixImmMemoryLeak) {
            fixImmMemoryLeak = value;
            AppConfig.setFixImmMemoryLeak(fixImmMemoryLeak != 0);
            changed = true;
        }
        value = optIntSetting(settings, "max_notify_count");
        if (value > 0 && value != maxNotifyCount) {
            maxNotifyCount = value;
            changed = true;
        }
        value = optIntSetting(settings, "notify_fresh_period");
        if (value > 0 && value != notifyFreshPeriod) {
            notifyFreshPeriod = value;
            changed = true;
        }
        // The key has a leading space, as in putSettings and loadSettings. A value of 0 turns the
        // flag off, a positive value turns it on, and a missing key (-1) leaves it as it is.
        value = optIntSetting(settings, " report_send_html");
        boolean flag = value > 0;
        if (value >= 0 && flag != reportSendHtml) {
            reportSendHtml = flag;
            changed = true;
        }
        value = optIntSetting(settings, "close_active_push_alert");
        flag = value > 0;
        if (value >= 0 && flag != closeActivePushAlert) {
            closeActivePushAlert = flag;
            changed = true;
        }
        long longValue = optLongSetting(settings, "send_install_apps_interval");
        if (longValue >= 0L && longValue != sendInstallAppsInterval) {
            sendInstallAppsInterval = longValue;
            changed = true;
        }
        longValue = optLongSetting(settings, "send_recent_apps_interval");
        if (longValue >= 0L && longValue != sendRecentAppsInterval) {
            sendRecentAppsInterval = longValue;
            changed = true;
        }
        value = optIntSetting(settings, "use_weibo_sdk");
        if (value != useWeiboSdk && value >= 0) {
            useWeiboSdk = value;
            changed = true;
        }
        value = optIntSetting(settings, "notify_platform_expired_period");
        if (value > -1 && value != notifyPlatformExpiredPeriod) {
            notifyPlatformExpiredPeriod = value;
            changed = true;
        }
        // The interval floor is 10000. For example, a missing key (-1) or 5000 stores 10000 and
        // still counts as a change. If the stored value is already 10000 and the key is missing,
        // it is rewritten with the same value.
        longValue = optLongSetting(settings, "send_browser_info_interval");
        if (longValue != sendBrowserInfoInterval) {
            if (longValue <= 10000L) {
                longValue = 10000L;
            }
            sendBrowserInfoInterval = longValue;
            changed = true;
        }
        // Compares the array's JSON text with the stored text. A missing array becomes "", which
        // clears interceptUrls.
        try {
            JSONArray array = settings.optJSONArray("intercept_urls");
            String json = "";
            if (array != null) {
                json = array.toString();
            }
            if (!json.equals(interceptUrlsJson)) {
                try {
                    interceptUrls.clear();
                    interceptUrlsJson = json;
                    addStringsFromArray(array, interceptUrls);
                } catch (Exception e) {
                }
                changed = true;
            }
        } catch (Exception e) {
        }
        try {
            JSONArray array = settings.optJSONArray("download_white_list");
            String json = "";
            if (array != null) {
                json = array.toString();
            }
            if (!json.equals(downloadWhiteListJson)) {
                try {
                    downloadWhiteList.clear();
                    downloadWhiteListJson = json;
                    addStringsFromArray(array, downloadWhiteList);
                } catch (Exception e) {
                }
                changed = true;
            }
        } catch (Exception e) {
        }
        value = optIntSetting(settings, "force_js_permission");
        if (value != forceJsPermission) {
            forceJsPermission = value;
            changed = true;
        }
        // Only an explicit 0 disables HTML video. A missing key (-1) enables it.
        flag = optIntSetting(settings, "allow_html_video") != 0;
        if (flag != allowHtmlVideo) {
            allowHtmlVideo = flag;
            changed = true;
        }
        // Plain optInt defaults to 0, so a missing key turns the flag off.
        value = settings.optInt("force_no_hw_acceleration");
        if (value != forceNoHwAcceleration) {
            forceNoHwAcceleration = value;
            changed = true;
        }
        value = optIntSetting(settings, "impression_policy");
        if (value != impressionPolicy) {
            impressionPolicy = value;
            changed = true;
        }
        value = optIntSetting(settings, "");
        if (value != tweakWebviewPrimary) {
            tweakWebviewPrimary = value;
            WebViewTweaks.setPrimaryTweak(value);
            changed = true;
        }
        value = optIntSetting(settings, "tweak_webview_devicemotion");
        if (value != tweakWebviewDevicemotion) {
            tweakWebviewDevicemotion = value;
            WebViewTweaks.setDeviceMotionTweak(value);
            changed = true;
        }
        value = optIntSetting(settings, "tweak_webview_drawing_cache");
        if (value != tweakWebviewDrawingCache) {
            tweakWebviewDrawingCache = value;
            WebViewTweaks.setDrawingCacheTweak(value);
            changed = true;
        }
        value = optIntSetting(settings, "video_statistics_flag");
        if (value != videoStatisticsFlag) {
            videoStatisticsFlag = value;
            changed = true;
        }
        value = optIntSetting(settings, "video_diagnosis_flag");
        if (value > -1 && value != videoDiagnosisFlag) {
            videoDiagnosisFlag = value;
            changed = true;
        }
        value = optIntSetting(settings, "video_play_retry_interval");
        if (value != videoPlayRetryInterval) {
            videoPlayRetryInterval = value;
            changed = true;
        }
        value = optIntSetting(settings, "video_play_retry_policy");
        if (value != videoPlayRetryPolicy) {
            videoPlayRetryPolicy = value;
            changed = true;
        }
        value = optIntSetting(settings, "show_video_seekbar");
        if (value != showVideoSeekbar) {
            showVideoSeekbar = value;
            changed = true;
        }
        // optString gives "" for missing keys, so a missing URL replaces a stored one with "".
        String fileUrl = optStringSetting(settings, "download_white_list_file_url");
        if (!StringUtils.equal(fileUrl, downloadWhiteListFileUrl)) {
            downloadWhiteListFileUrl = fileUrl;
            changed = true;
        }
        String entryUrl = optStringSetting(settings, "pgc_entry_url");
        if (!StringUtils.equal(entryUrl, pgcEntryUrl)) {
            pgcEntryUrl = entryUrl;
            changed = true;
        }
        String fileMd5 = optStringSetting(settings, "download_white_list_file_md5");
        long now = System.currentTimeMillis();
        // The whitelist file is refetched only when the md5 differs and the last download is more
        // than 86,400,000 ms (24 h) old. Otherwise the new md5 is not recorded either.
        if (!StringUtils.equal(fileMd5, downloadWhiteListFileMd5) && now - downloadWhiteListFileTime > 86400000L) {
            downloadWhiteListFileMd5 = fileMd5;
            fetchDownloadWhiteList();
            changed = true;
        }
        String templates = optStringSetting(settings, "share_templates");
        if (templates == null) {
            templates = "";
        }
        if (!templates.equals(shareTemplates)) {
            shareTemplates = templates;
            changed = true;
        }
        // Each report-option array is compared as JSON text. A change drops the parsed list so the
        // next get*OptionsList parses it again.
        reportOptionsJson = getChangedArrayString(arrayChanged, settings, "report_options", reportOptionsJson);
        if (arrayChanged[0]) {
            reportOptions = null;
            changed = true;
        }
        reportUserOptionsJson = getChangedArrayString(arrayChanged, settings, "report_user_options",
                reportUserOptionsJson);
        if (arrayChanged[0]) {
            reportUserOptions = null;
            changed = true;
        }
        reportVideoOptionsJson = getChangedArrayString(arrayChanged, settings, "report_video_options",
                reportVideoOptionsJson);
        if (arrayChanged[0]) {
            reportVideoOptions = null;
            changed = true;
        }
        reportCommentOptionsJson = getChangedArrayString(arrayChanged, settings, "report_comment_options",
                reportCommentOptionsJson);
        if (arrayChanged[0]) {
            reportCommentOptions = null;
            changed = true;
        }
        // A missing http_referer gives null, and getHttpReferer then falls back to its built-in
        // value.
        String referer = settings.optString("http_referer", null);
        if (!CompareUtils.equal(referer, httpReferer)) {
            httpReferer = referer;
            changed = true;
        }
        value = optIntSetting(settings, "enable_smalll_video");
        if (value > -1 && value != enableSmallVideo) {
            enableSmallVideo = value;
            changed = true;
        }
        // Taken on every merge without marking a change, and it is not written by putSettings.
        loadThirdpartyLib = settings.optInt("load_thirdparty_lib", -1);
        // With the key missing the SDK is disabled (1). Only 0 enables it in isTaobaoSdkEnabled.
        int taobaoDisable = settings.optInt("taobao_sdk_disable", 1);
        if (Logger.debug()) {
            Logger.d("", "get mTaoBaoSdkDisable = " + taobaoDisable);
        }
        if (taobaoDisable != taobaoSdkDisable) {
            taobaoSdkDisable = taobaoDisable;
            changed = true;
        }
        String tags = settings.optString("", "");
        if (Logger.debug()) {
            Logger.d("", "" + tags);
        }
        if (tags != null && !tags.equals(taobaoSdkTags)) {
            taobaoSdkTags = tags;
            changed = true;
        }
        // optLong defaults to 0, so a missing key stores 0 rather than keeping the stored default.
        long refreshInterval = settings.optLong("taobao_sdk_refresh_interval");
        if (Logger.debug()) {
            Logger.d("", "get mTaoBaoRefreshInterval = " + refreshInterval);
        }
        if (refreshInterval != taobaoSdkRefreshInterval) {
            taobaoSdkRefreshInterval = refreshInterval;
            changed = true;
        }
        longValue = optLongSetting(settings, "wap_load_time_limit_wifi");
        if (longValue != wapLoadTimeLimitWifi) {
            wapLoadTimeLimitWifi = longValue;
            changed = true;
        }
        longValue = optLongSetting(settings, "wap_load_time_limit_mobile");
        if (longValue != wapLoadTimeLimitMobile) {
            wapLoadTimeLimitMobile = longValue;
            changed = true;
        }
        // Updated without setting changed, so it reaches preferences only when another change in
        // this merge, or a later save, writes them.
        value = optIntSetting(settings, "webview_destroy_mode");
        if (value != webviewDestroyMode && value >= 0) {
            webviewDestroyMode = value;
        }
        value = settings.optInt("update_sdk", sdkUpdateEnabled ? 2 : -1);
        if (value != this.updateSdkMode) {
            this.updateSdkMode = value;
            changed = true;
        }
        // A new non-negative notify state updates pushServiceEnabled and PushManager, registers
        // push types if it was previously off (0 or less), and resends the shut-push flag.
        value = settings.optInt("allow_settings_notify_enable", pushServiceEnabled ? 1 : 0);
        if (value != settingsNotifyState && value >= 0) {
            int oldState = settingsNotifyState;
            settingsNotifyState = value;
            refreshSettingsNotify(context);
            PushManager.getInstance().setNotifyEnabled(context, AppLog.getClientId(), isNotifyEnabled());
            refreshPushRegistration(oldState <= 0);
            PushManager.getInstance().setShutPushOnStopService(context, isPushShutDown() ? 1 : 0);
            changed = true;
        }
        value = settings.optInt("shut_push_on_stop_service",
                getShutPushType() == ShutPushType.CLOSE_SERVICE ? 1 : 0);
        if (value != shutPushOnStopService && value >= 0) {
            shutPushOnStopService = value;
            changed = true;
        }
        String uninstallUrl = settings.optString("uninstall_question_url", AppConstants.DEFAULT_UNINSTALL_URL);
        if (uninstallUrl != null && !uninstallUrl.equals(uninstallQuestionUrl)) {
            uninstallQuestionUrl = uninstallUrl;
            changed = true;
        }
        value = optIntSetting(settings, "use_sys_notification_style");
        if (value > -1 && value != useSysNotificationStyle) {
            useSysNotificationStyle = value;
            changed = true;
        }
        return changed;
    }

    /**
     * Runs only for the first default reply. repost_favor == 1 can turn sharing on but never off,
     * and the return value reports whether it did.
     */
    protected boolean extractDefaultSettings(JSONObject settings, boolean isDefault) {
        if (!isDefault) {
            return false;
        }
        int repostFavor = optIntSetting(settings, "repost_favor");
        if (!shareWhenFavor && repostFavor == 1) {
            shareWhenFavor = true;
            return true;
        }
        return false;
    }

    public String getExtraInfo() {
        return null;
    }

    public void onStartup() {
    }

    public Fragment createCommentFragment() {
        return new CommentFragment();
    }

    public Fragment createReplyFragment() {
        return new CommentFragment();
    }

    public Fragment createItemListFragment() {
        return new ItemListFragment();
    }

    /**
     * Type 1 selects the small_data_sp file. Type 0 and every other value select app_setting.
     */
    public SharedPreferences getPrefsByType(Context context, int type) {
        if (type == 0) {
            return context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        }
        if (type == 1) {
            return context.getSharedPreferences("small_data_sp", Context.MODE_PRIVATE);
        }
        return context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    public MessageIdCache.MessageId findMessageId(MessageIdCache.MessageId messageId) {
        return notifyMessageIds.find(messageId);
    }

    public FeedDataProvider getDataProvider(ItemType itemType) {
        return null;
    }

    protected String optStringSetting(JSONObject obj, String propName) {
        return obj.optString(propName);
    }

    public List<ActionItem> getActionItems(long current, int limit) {
        FeedDataProvider provider = getDataProvider(null);
        return provider != null ? provider.getActionItems(current, limit) : null;
    }

    @Override
    public void onSessionBatchEvent(long sessionId, String session, JSONObject data) {
        EventDispatcher.getInstance().dispatchBatchEvent(sessionId, session, data, getDataProvider(null));
    }

    /**
     * The session timer resets after more than 180,000 ms (3 min) away. A TrackedActivity that
     * opts out is timed but skips the trackers, the config fetch, the status bar color and the
     * location refresh.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof StatsActivity && ((StatsActivity) activity).useStatsTracking()) {
            EventLogger.onResume(activity);
        }
        long now = System.currentTimeMillis();
        currentActivity = new WeakReference<>(activity);
        resumeTime = now;
        if (now - pauseTime > 180000L) {
            sessionTime = 0L;
        }
        if (activity instanceof TrackedActivity && !((TrackedActivity) activity).shouldTrack()) {
            return;
        }
        sessionTracker.onActivityResumed(activity);
        AccountManager.getInstance().onActivityResumed(activity);
        AdUriResolver.getInstance(context).refresh();
        ActivityTracker.onActivityResumed(activity);
        SessionHelper.onActivityResumed(activity);
        tryFetchSettings(activity);
        applyStatusBarColor(activity);
        if (Logger.debug()) {
            Logger.i("LocationHelper", "BaseAppData onActivityResumed tryRefreshLocation()");
        }
        LocationHelper.getInstance(activity).tryRefreshLocation();
        ThemeManager.getInstance().refresh();
    }

    /** A package was added: the downloaded ad APK of that package is marked installed and handled. */
    public void onPackageAdded(Context context, String packageName) {
        new AppInstalledTask(com.ss.android.download.DownloadManager.getInstance(context), context, packageName).execute();
    }

    /**
     * Nothing happens while network use is not allowed. The first allowed call loads stored
     * settings before onAppStart, because onAppStart reads the notify and push fields they fill.
     * Later calls only rerun the version and config check.
     */
    public void init(final Context context) {
        if (!isAllowNetwork(context)) {
            return;
        }
        if (this.initialized) {
            checkVersionAndConfig(context);
            return;
        }
        loadLocalSettings(context);
        onAppStart(context);
        checkVersionAndConfig(context);
        this.initialized = true;
    }

    public void setClearCacheTime(Context context, long clearCacheTime) {
        this.clearCacheTime = clearCacheTime;
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public void removeItemState(ItemState itemState) {
        FeedDataProvider provider = getDataProvider(null);
        if (provider != null) {
            provider.removeItemState(itemState);
        }
    }

    public void removeActionItem(ActionItem item) {
        FeedDataProvider provider = getDataProvider(null);
        if (provider != null) {
            provider.removeActionItem(item);
        }
    }

    public void removeRefreshListener(RefreshListener refreshListener) {
        refreshListeners.remove(refreshListener);
    }

    public void removeCacheSizeListener(CacheSizeListener listener) {
        cacheSizeListeners.remove(listener);
    }

    /**
     * 增加setting项
     */
    protected void addSettingItem(final String key, final int value) {
        // The exception is logged and the key left out of the payload.
        try {
            settingsJson.put(key, value);
        } catch (Exception e) {
            Logger.w("BaseAppData", "addSettingItem exception: " + e);
        }
    }

    public void setReportOptions(List<ReportOptions.ReportOption> reportOptions) {
        this.reportOptions = reportOptions;
    }

    public boolean checkAction(int action, String message) {
        return true;
    }

    protected String getHttpAgent() {
        return System.getProperty("http.agent");
    }

    public boolean isLiteMode() {
        return false;
    }

    public boolean isFavorEnabled() {
        return true;
    }

    public boolean isVideoEnabled() {
        return false;
    }

    public Class<? extends DataProvider> getDataProviderClass() {
        return null;
    }

    protected String getDefaultShareTemplates() {
        return "";
    }

    public CommentConfig createCommentConfig() {
        return new CommentConfig();
    }

    protected void onSyncTick() {
    }

    protected long optLongSetting(JSONObject obj, String propName) {
        return obj.optLong(propName, -1L);
    }

    public DataLoader<DataItem> createProfileLoader(Context context, long id) {
        return new ItemLoader(context, AccountManager.TYPE_PROFILE, id);
    }

    public void removeMessageId(MessageIdCache.MessageId messageId) {
        notifyMessageIds.remove(messageId);
    }

    public void updateFeedItems(List<FeedItem> feedItems) {
        FeedDataProvider provider = getDataProvider(null);
        if (provider != null) {
            provider.updateFeedItems(feedItems);
        }
    }

    public StatisticsManager getStatisticsManager() {
        return sessionTracker;
    }

    public List<ReportOptions.ReportOption> getReportOptions() {
        return reportOptions;
    }

    /**
     * Parsed once and cached, even when empty (for example, null JSON gives an empty list). It is
     * parsed again only after extractSettings resets the field to null.
     */
    public List<ReportOptions.ReportOption> getReportOptionsList() {
        if (reportOptions != null) {
            return reportOptions;
        }
        reportOptions = new ArrayList<>();
        parseReportOptions(reportOptionsJson, reportOptions);
        return reportOptions;
    }

    public List<ReportOptions.ReportOption> getReportVideoOptionsList() {
        if (reportVideoOptions != null) {
            return reportVideoOptions;
        }
        reportVideoOptions = new ArrayList<>();
        parseReportOptions(reportVideoOptionsJson, reportVideoOptions);
        return reportVideoOptions;
    }

    public List<ReportOptions.ReportOption> getReportUserOptionsList() {
        if (reportUserOptions != null) {
            return reportUserOptions;
        }
        reportUserOptions = new ArrayList<>();
        parseReportOptions(reportUserOptionsJson, reportUserOptions);
        return reportUserOptions;
    }

    public AppInfo getAppInfo() {
        if (appInfo == null) {
            Logger.e("AppData", "appContxt not init");
            throw new IllegalStateException("appContxt not init");
        }
        return appInfo;
    }

    /**
     * Format: version, " Build ", channel, "_", release_build. For example, version "5.3", channel
     * "abc" and an empty release_build give "5.3 Build abc_". A missing version becomes "1.0".
     */
    public String getVersionString() {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        String versionName = appInfo.getVersion();
        if (versionName == null) {
            versionName = "1.0";
        }
        sb.append(versionName);
        sb.append(" Build ").append(appInfo.getChannel()).append("_");
        sb.append(ConfigStore.getInstance(context).getString("release_build", ""));
        return sb.toString();
    }

    /**
     * Joins named entries as name-value with "|". Negative values print as 0, and unnamed entries
     * are skipped. For example, [(a,3),(b,-2),("",5)] gives "a-3|b-0". A null or empty list gives
     * "".
     */
    public final String getItemInfoString() {
        List<ItemInfo> infos = getItemInfos();
        if (infos != null && !infos.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (ItemInfo info : infos) {
                if (!StringUtils.isEmpty(info.name)) {
                    long value = info.value;
                    if (value < 0L) {
                        value = 0L;
                    }
                    if (!first) {
                        sb.append("|");
                    }
                    first = false;
                    sb.append(info.name).append("-").append(value);
                }
            }
            return sb.toString();
        }
        return "";
    }

    protected List<ItemInfo> getItemInfos() {
        return null;
    }

    public String getRecommend() {
        return recommend;
    }

    public boolean isLoginFlag() {
        return loginFlag;
    }

    public long getLastAllFeedbackTime() {
        return lastAllFeedbackTime;
    }

    public boolean hasShownLoginDlgWhenFavor() {
        return hasShownLoginDlgWhenFavor;
    }

    protected boolean getSendUserSettingsResult() {
        return getSettingsPrefs(context).getBoolean("send_user_settings_result", false);
    }

    protected long getLastSendUserSettingsTime() {
        return getSettingsPrefs(context).getLong("last_send_user_settings_time", 0L);
    }

    public void syncUserSettings() {
        sendUserSettings(false);
    }

    /**
     * A full upload happens when the last one was not confirmed or was at least 86,400,000 ms (24
     * h) ago.
     */
    public void trySyncUserSettings() {
        boolean sent = getSendUserSettingsResult();
        long lastTime = getLastSendUserSettingsTime();
        boolean expired = System.currentTimeMillis() - lastTime >= 86400000L;
        if (!sent || expired) {
            sendUserSettings(true);
        }
    }

    /**
     * The user's notify choice counts only while the settings-level notify switch is on.
     */
    public boolean isNotifyEnabled() {
        return isSettingsNotifyEnabled(context) ? notifyEnabled : false;
    }

    /**
     * True when the settings notify switch is off or shutPushOnStopService is above 0. For
     * example, switch on and 0 gives false, and switch on and 1 gives true.
     */
    public boolean isPushShutDown() {
        return isSettingsNotifyEnabled(context) && shutPushOnStopService <= 0 ? false : true;
    }

    /**
     * With push shut down, push is active only if notifications are enabled. Otherwise it is
     * active.
     */
    public boolean isPushActive() {
        return isPushShutDown() ? isNotifyEnabled() : true;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * A missing app info makes getAppInfo throw, which is caught here as "not a local test
     * channel".
     */
    public boolean isLocalTestChannel() {
        try {
            final String channel = getAppInfo().getChannel();
            return "local_test".equals(channel) || "local_dev".equals(channel);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isShareWhenFavor() {
        return shareWhenFavor;
    }

    public boolean isShareWhenFavorShowed() {
        return shareWhenFavorShowed;
    }

    public int getKeepNotifyCount() {
        return keepNotifyCount;
    }

    public int getMaxNotifyCount() {
        return maxNotifyCount;
    }

    public WebViewClient getWebViewClient() {
        return null;
    }

    /**
     * Called off the main path, so the push setup is handed to handleMsg as message 102.
     */
    @Override
    public void onDeviceRegistered() {
        this.handler.sendEmptyMessage(102);
    }

    /**
     * Refreshes listeners, then schedules the next sync tick after the delay UpdateManager
     * reports, in seconds converted to milliseconds.
     */
    @Override
    public void onUpdateChecked() {
        notifyRefreshListeners();
        int checkSeconds = UpdateManager.getInstance().getCheckDelaySeconds();
        handler.postDelayed(new SyncTickRunnable(this), checkSeconds * 1000);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public ListenerList<ReportCallback> getReportCallbacks() {
        return reportCallbacks;
    }

    /** Told when the followed users of the settings data change. */
    public ListenerList<CommentCallback> getCommentCallbacks() {
        return commentCallbacks;
    }

    /** The users the signed-in user follows, as this run of the app has seen them. */
    public FollowingList getFollowingList(Context context) {
        if (followingList == null) {
            followingList = new FollowingList();
        }
        return followingList;
    }

    /** Told when the number of followed users changes. */
    public ListenerList<FollowCountListener> getFollowCountListeners() {
        return followCountListeners;
    }

    /** The unread message sessions of the signed-in user: one counter per app. */
    public SessionCounter getSessionCounter(Activity activity) {
        if (sessionCounter == null) {
            sessionCounter = new SessionCounter(context);
        }
        return sessionCounter;
    }

    /** The server environment the app's pages are for: 0 production; an app may use another. */
    public int getAppEnvironmentType() {
        return 0;
    }

    /**
     * Needs use_weibo_sdk == 1 and restricted mode off.
     */
    public boolean isWeiboSdkEnabled() {
        return useWeiboSdk == 1 && !restrictedMode;
    }

    public boolean hasAgreedProtocol() {
        return hasAgreedProtocol;
    }

    /**
     * Re-reads preferences on every call, so the field only mirrors the stored value.
     */
    public String getLastShowGuideApp() {
        lastShowGuideApp = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE)
                .getString("last_show_guide_app", "");
        return lastShowGuideApp;
    }

    public Long getLastShowGuideAppTime() {
        lastShowGuideAppTime = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE)
                .getLong("last_show_guide_app_time", 0L);
        return lastShowGuideAppTime;
    }

    /**
     * 获取用户反馈最近同步时间
     */
    public long getLastFeedbackSyncTime() {
        return lastFeedbackSyncTime;
    }

    public boolean isForceJsPermission() {
        return forceJsPermission > 0;
    }

    public boolean isAllowHtmlVideo() {
        return allowHtmlVideo;
    }

    public boolean isSplashEnabled() {
        return false;
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public long getSocialAddFriendTime() {
        return socialAddFriendTime;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    /**
     * 获取样式可定制的分享模版
     */
    public String getShareTemplates() {
        return shareTemplates;
    }

    /**
     * Falls back to a fixed referer when the server supplied none.
     */
    public String getHttpReferer() {
        if (httpReferer == null) {
            return "http://nativeapp.example";
        }
        return httpReferer;
    }

    public DataLoader<DataItem> createUserInfoLoader(Context context, long id) {
        return new ItemLoader(context, AccountManager.TYPE_USER_INFO, id);
    }

    /**
     * Starts a ConfigTask only when no task is running, the last success is over 3,600,000 ms (1
     * h) old, the network is up and the last attempt is over 120,000 ms (2 min) old. For example,
     * a failed try 1 minute ago blocks a new one.
     */
    public void tryFetchSettings(Activity activity) {
        final long time = System.currentTimeMillis();
        if (activity != null && !configInProgress
                && time - lastConfigFetchTime > 3600000L
                && NetworkUtils.isNetworkAvailable(activity)
                && time - lastConfigAttemptTime > 120000L) {
            lastConfigAttemptTime = time;
            new ConfigTask(context, handler, !defaultSettingLoaded).start();
        }
    }

    /**
     * Acts only for Activity contexts. The current version code is persisted when it differs from
     * the one loaded, while the lastVersionCode field keeps the loaded value for this run.
     */
    protected void checkVersionAndConfig(final Context context) {
        if (context instanceof Activity) {
            AppLog.onActivityCreate(context);
            int currentVersionCode = appInfo.getVersionCode();
            if (currentVersionCode != lastVersionCode) {
                Editor editor = getSettingsPrefs(this.context).edit();
                editor.putInt("last_version_code", currentVersionCode);
                PrefsUtils.apply(editor);
            }
            if (NetworkUtils.isNetworkAvailable(context)) {
                long time = System.currentTimeMillis();
                if (time - lastOnlineConfigTime > 7200000L) {
                    // the served analytics 6.0.1 has no online config to refresh (updateOnlineConfig is gone)
                    lastOnlineConfigTime = time;
                }
            }
        }
    }

    /**
     * Persists at once and queues repost_favor for upload, unlike the boolean-only overload.
     */
    public void setShareWhenFavor(Context context, boolean shareWhenFavor) {
        changedSettingKeys.add("repost_favor");
        this.shareWhenFavor = shareWhenFavor;
        Editor editor = getSettingsPrefs(context).edit();
        editor.putBoolean("share_when_favor", this.shareWhenFavor);
        PrefsUtils.apply(editor);
    }

    public void updateActionItems(List<ActionItem> actionItems) {
        FeedDataProvider provider = getDataProvider(null);
        if (provider != null) {
            provider.updateActionItems(actionItems);
        }
    }

    /**
     * A channel in UNSUPPORTED_ROM_CHANNELS gives false. Without skipRomCheck, the class probe and
     * the Build.DISPLAY and Build.USER markers can give false, and other devices give true. With
     * skipRomCheck set, the remaining channels give false.
     */
    public boolean isRomSupported() {
        final String channel = appInfo.getChannel();
        for (String unsupported : AppConstants.UNSUPPORTED_ROM_CHANNELS) {
            if (unsupported.equalsIgnoreCase(channel)) {
                return false;
            }
        }
        if (!skipRomCheck) {
            try {
                final Class<?> clazz = Class.forName("");
                if (clazz != null) {
                    return false;
                }
            } catch (Exception e) {
            }
            try {
                if (Build.DISPLAY.indexOf("Flyme") >= 0) {
                    return false;
                }
                if (Build.USER.equals("flyme")) {
                    return false;
                }
            } catch (Exception e) {
                return true;
            }
            return true;
        }
        return false;
    }

    public boolean shouldHideAds() {
        return false;
    }

    public boolean canShareToWeixin() {
        return true;
    }

    public boolean canShareToWeibo() {
        return true;
    }

    public boolean canShareToQQ() {
        return true;
    }

    protected boolean defaultReportSendHtml() {
        return true;
    }

    public long getSendRecentAppsInterval() {
        return sendRecentAppsInterval;
    }

    public long getSendInstallAppsInterval() {
        return sendInstallAppsInterval;
    }

    /**
     * Any value of 1 or more allows it. The default 1 allows it until the server sends another
     * positive value.
     */
    public boolean isInsideDownloadManagerAllowed() {
        synchronized (flagLock) {
            return allowInsideDownloadManager >= 1;
        }
    }

    public boolean isLauncherAdsAllowed() {
        synchronized (flagLock) {
            return allowLauncherAds >= 1;
        }
    }

    public int getStatusBarColorRes() {
        return statusBarColorRes;
    }

    public boolean isTaobaoSdkEnabled() {
        return taobaoSdkDisable == 0;
    }

    public String getTaobaoSdkTags() {
        if (Logger.debug()) {
            Logger.d("", " getTaoBaoSdkTags = " + taobaoSdkTags);
        }
        return taobaoSdkTags;
    }

    public long getTaobaoSdkRefreshInterval() {
        if (Logger.debug()) {
            Logger.d("", " getTaoBaoSdkRefreshInterval = " + taobaoSdkRefreshInterval);
        }
        return taobaoSdkRefreshInterval;
    }

    /**
     * Maps unknown values to 2. For example, 5 gives 2 and 0 stays 0.
     */
    public int getWebviewDestroyMode() {
        if (webviewDestroyMode != 1 && webviewDestroyMode != 0 && webviewDestroyMode != 2) {
            return 2;
        }
        return webviewDestroyMode;
    }

    /**
     * Gives 1 only for destroy mode 2, including unknown modes mapped to 2.
     */
    public int getWebviewDestroyDelayFlag() {
        return getWebviewDestroyMode() == 2 ? 1 : 0;
    }

    public String getPackageName() {
        if (context == null) {
            return null;
        }
        return context.getPackageName();
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getExtraTag1() {
        return extraTag1;
    }

    public String getExtraTag2() {
        return extraTag2;
    }

    public String getExtraTag3() {
        return extraTag3;
    }

    public String getExtraTag4() {
        return extraTag4;
    }

    /**
     * Only an explicit 0 keeps the default agent. The default -1 also installs the http.agent
     * property.
     */
    protected void applyUserAgentSetting() {
        if (unifyApiUserAgent != 0) {
            NetworkUtils.setDefaultUserAgent(getHttpAgent());
        }
    }

    /**
     * Queues message 105 so the ad SDK starts on the main handler after the current work.
     */
    public void postInitAdCache() {
        this.handler.obtainMessage(105).sendToTarget();
    }

    public int getNotifyFreshPeriod() {
        return notifyFreshPeriod;
    }

    public boolean isCommentHintShowed() {
        return commentHintShowed;
    }

    public long getWapLoadTimeLimitWifi() {
        return wapLoadTimeLimitWifi;
    }

    public long getWapLoadTimeLimitMobile() {
        return wapLoadTimeLimitMobile;
    }

    public boolean isAppShortcutShowed() {
        return appShortcutShowed;
    }

    public Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity.get();
        }
        return null;
    }

    /**
     * Only one download at a time: the flag blocks new calls until message 106 or 107 clears it.
     * An empty URL does nothing.
     */
    public void fetchDownloadWhiteList() {
        if (sendingWhiteList || StringUtils.isEmpty(downloadWhiteListFileUrl)) {
            return;
        }
        sendingWhiteList = true;
        new DownloadWhiteListTask(context, handler, downloadWhiteListFileUrl).start();
    }

    public long getPauseTime() {
        return pauseTime;
    }

    /**
     * Reports the current total to every non-null listener, tagged with the request number it
     * answers. If more requests arrived meanwhile, it starts another measurement with the newest
     * loader, unless that loader has been collected.
     */
    void notifyCacheSizeListeners() {
        final long size = getCacheSizeTotal();
        for (CacheSizeListener listener : cacheSizeListeners) {
            if (listener != null) {
                listener.onCacheSize(lastCacheSizeRequest, size);
            }
        }
        synchronized (cacheLock) {
            if (cacheSizeRequests != lastCacheSizeRequest) {
                lastCacheSizeRequest = cacheSizeRequests;
                ImageLoader imageLoader = null;
                if (cacheSizeHolder != null) {
                    imageLoader = cacheSizeHolder.get();
                }
                if (imageLoader == null) {
                    return;
                }
                new CacheSizeThread(imageLoader).start();
            }
        }
    }

    /**
     * The measured size plus the static delta added since that measurement.
     */
    public long getCacheSizeTotal() {
        return cacheSizeAtomic.get() + sCacheSizeDelta.get();
    }

    public boolean isCacheSizeCalculated() {
        return cacheSizeCalculated;
    }

    protected void notifyRefreshListeners() {
        for (RefreshListener listener : refreshListeners) {
            if (listener != null) {
                listener.refresh();
            }
        }
    }

    public int getNotifyPlatformExpiredPeriod() {
        return notifyPlatformExpiredPeriod;
    }

    /**
     * A channel in RESTRICTED_CHANNELS gives false. Other channels give false only in restricted
     * mode.
     */
    public boolean isChannelUnrestricted() {
        final String channel = appInfo.getChannel();
        for (String restricted : AppConstants.RESTRICTED_CHANNELS) {
            if (restricted.equalsIgnoreCase(channel)) {
                return false;
            }
        }
        return !restrictedMode;
    }

    /**
     * True only for update mode 1 on a channel not in SDK_UPDATE_CHANNELS.
     */
    public boolean useSsUpdateSdk() {
        final String channel = appInfo.getChannel();
        for (String disabledChannel : AppConstants.SDK_UPDATE_CHANNELS) {
            if (disabledChannel.equalsIgnoreCase(channel)) {
                return false;
            }
        }
        return updateSdkMode == 1;
    }

    /**
     * Modes -1 and 0 and the listed channels give false. Any other mode gives true.
     */
    public boolean isSdkUpdateSupported() {
        final String channel = appInfo.getChannel();
        for (String disabledChannel : AppConstants.SDK_UPDATE_CHANNELS) {
            if (disabledChannel.equalsIgnoreCase(channel)) {
                return false;
            }
        }
        if (updateSdkMode == 0 || updateSdkMode == -1) {
            return false;
        }
        return true;
    }

    /**
     * Modes -1 and 0 use the default checker. Mode 2 tries to load the checker class by reflection
     * and falls back to SSUpdateChecker if that fails. Any other mode uses SSUpdateChecker.
     */
    public UpdateChecker createUpdateChecker() {
        if (updateSdkMode == -1 || updateSdkMode == 0) {
            return UpdateChecker.DEFAULT_CHECKER;
        }
        if (updateSdkMode == 2) {
            try {
                return (UpdateChecker) Class.forName("com.ss.android.common.update.MMUpdateChecker").newInstance();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return new SSUpdateChecker();
    }

    /**
     * Needs the user's own switch, server flag 1 and API level 19 or higher. isSmallVideoAvailable
     * below ignores the user switch.
     */
    public boolean isSmallVideoEnabled() {
        if (kitkatOrAbove == null) {
            kitkatOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        }
        return userSettingMiniVideo && enableSmallVideo == 1 && kitkatOrAbove;
    }

    public boolean isSmallVideoAvailable() {
        if (kitkatOrAbove == null) {
            kitkatOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        }
        return enableSmallVideo == 1 && kitkatOrAbove;
    }

    public int getVideoStatisticsFlag() {
        return videoStatisticsFlag;
    }

    public boolean isVideoDiagnosisEnabled() {
        return videoDiagnosisFlag == 1;
    }

    public int getVideoPlayRetryInterval() {
        return videoPlayRetryInterval;
    }

    public int getVideoPlayRetryPolicy() {
        return videoPlayRetryPolicy;
    }

    public boolean isShowSmallVideo() {
        return showSmallVideo;
    }

    public CommentActivity.CommentHook createCommentHook(Activity activity) {
        return null;
    }

    public ItemLoader createSettingsLoader(Context context, long id) {
        return new ItemLoader(context, AccountManager.TYPE_SETTINGS, id);
    }

    public void setShareWhenFavorShowed(Context context, boolean showed) {
        this.shareWhenFavorShowed = showed;
        Editor editor = getSettingsPrefs(context).edit();
        editor.putBoolean("share_when_favor_showed", this.shareWhenFavorShowed);
        PrefsUtils.apply(editor);
    }

    public boolean shouldShowActivePushAlert(String source) {
        return !closeActivePushAlert;
    }

    public boolean isPushEnabledByDefault() {
        return true;
    }

    public boolean isSysNotificationStyle() {
        return useSysNotificationStyle > 0;
    }

    /**
     * Writes only when the value differs from the last persisted one.
     */
    public void setCommentHintShowed(final Context context, boolean showed) {
        commentHintShowed = showed;
        if (commentHintShowed == commentHintShowedPrev) {
            return;
        }
        commentHintShowedPrev = commentHintShowed;
        Editor editor = getSettingsPrefs(context).edit();
        editor.putBoolean("comment_hint_showed", commentHintShowedPrev);
        PrefsUtils.apply(editor);
    }

    public Intent getGuideIntent(final Context context) {
        return null;
    }

    public boolean isInternalUrl(String url) {
        return false;
    }

    public Intent getFeedbackIntent(final Context context) {
        return null;
    }

    public void setLastRefreshTime(long time) {
    }

    public DataLoader<DataItem> getContactsLoader(Context context) {
        return new ItemLoader(context, AccountManager.TYPE_CONTACTS);
    }

    public PlatformHelper getPlatformHelper(Context context) {
        return null;
    }

    /**
     * onSyncTick runs through message 103, on the main thread, not on the caller's thread.
     */
    @Override
    public void onSessionStarted(long sessionId) {
        handler.sendEmptyMessage(103);
        EventDispatcher.getInstance().onSessionStart(sessionId);
    }

    public String filterString(String str) {
        return str;
    }

    public void setLastShowGuideAppTime(long lastShowGuideAppTime) {
        this.lastShowGuideAppTime = lastShowGuideAppTime;
        Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
        editor.putLong("last_show_guide_app_time", this.lastShowGuideAppTime);
        PrefsUtils.apply(editor);
    }

    public void setStatusBarColorRes(int statusBarColorRes) {
        this.statusBarColorRes = statusBarColorRes;
    }

    /**
     * 设置用户反馈最近同步时间
     */
    public void setLastFeedbackSyncTime(long lastFeedbackSyncTime) {
        this.lastFeedbackSyncTime = lastFeedbackSyncTime;
    }

    public void setLastShowGuideApp(String lastShowGuideApp) {
        this.lastShowGuideApp = lastShowGuideApp;
        Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
        editor.putString("last_show_guide_app", this.lastShowGuideApp);
        PrefsUtils.apply(editor);
    }

    public void setSocialAddFriendTime(long socialAddFriendTime) {
        this.socialAddFriendTime = socialAddFriendTime;
        Editor editor = getSettingsPrefs(context).edit();
        editor.putLong("social_add_friend_time", this.socialAddFriendTime);
        PrefsUtils.apply(editor);
    }

    /**
     * URLs that ErrorHelper.isHttpUrl accepts are never intercepted. Others match by prefix, so
     * with the list ["sms:"], "sms:123" is intercepted.
     */
    public boolean isInterceptUrl(String url) {
        if (url == null) {
            return false;
        }
        if (ErrorHelper.isHttpUrl(url)) {
            return false;
        }
        for (String startString : interceptUrls) {
            if (url.startsWith(startString)) {
                return true;
            }
        }
        return false;
    }

    protected void setLastSendUserSettingsTime(long time) {
        Editor editor = getSettingsPrefs(context).edit();
        editor.putLong("last_send_user_settings_time", time);
        PrefsUtils.apply(editor);
    }

    @Override
    public void onLogConfigUpdated(boolean success) {
    }

    /**
     * An empty URL passes, while an empty list blocks everything else. Otherwise the URL's host
     * must match a listed domain through hostMatchesDomain, and a URL with no host fails.
     */
    public boolean isDownloadWhiteListed(String url) {
        if (StringUtils.isEmpty(url)) {
            return true;
        }
        if (downloadWhiteList.isEmpty()) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        for (String item : downloadWhiteList) {
            if (host != null && hostMatchesDomain(host, item)) {
                return true;
            }
        }
        return false;
    }

    public ItemState getItemState(long groupId) {
        FeedDataProvider provider = getDataProvider(null);
        return provider != null ? provider.getItemState(groupId) : null;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
        Editor editor = getSettingsPrefs(context).edit();
        editor.putString("contact_info", this.contactInfo);
        PrefsUtils.apply(editor);
    }

    /**
     * With all set, all four settings are sent. Otherwise only the keys recorded in
     * changedSettingKeys are sent.
     */
    protected void collectSettings(boolean all) {
        if (all || changedSettingKeys != null && !changedSettingKeys.isEmpty()) {
            if (all || changedSettingKeys.contains("night_mode")) {
                addSettingItem("night_mode", NightModeManager.isNightMode() ? 1 : 0);
            }
            if (all || changedSettingKeys.contains("apn_notify")) {
                addSettingItem("apn_notify", notifyEnabled ? 1 : 0);
            }
            if (all || changedSettingKeys.contains("repost_favor")) {
                addSettingItem("repost_favor", shareWhenFavor ? 1 : 0);
            }
            if (all || changedSettingKeys.contains("small_video_enabled")) {
                addSettingItem("small_video_enabled", userSettingMiniVideo ? 1 : 0);
            }
        }
    }

    /**
     * Settings load first, then account data and ad URIs, then the user agent, which depends on
     * the loaded unifyApiUserAgent.
     */
    protected void loadLocalSettings(Context context) {
        loadSettings(context.getSharedPreferences("app_setting", Context.MODE_PRIVATE));
        AccountManager.getInstance().loadData(context);
        AdUriResolver.getInstance(context).load();
        applyUserAgentSetting();
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    protected SharedPreferences getSettingsPrefs(Context context) {
        return context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    public String getTagPrefix() {
        return null;
    }

    /**
     * An empty host list, an empty URL or a non-HTTP URL counts as trusted. An HTTP URL without a
     * host, or a failure while parsing, counts as untrusted.
     */
    public boolean isTrustedHost(String url) {
        if (whiteListHosts == null || whiteListHosts.isEmpty()) {
            return true;
        }
        if (StringUtils.isEmpty(url)) {
            return true;
        }
        if (!ErrorHelper.isHttpUrl(url)) {
            return true;
        }
        try {
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return false;
            }
            String host = uri.getHost();
            if (StringUtils.isEmpty(host)) {
                return false;
            }
            for (String s : whiteListHosts) {
                if (hostMatchesDomain(host, s)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Case-insensitive suffix match on whole labels. With ".b.c", hosts "a.b.c" and "b.c" match.
     * With "b.c", "b.c" and "a.b.c" match but "ab.c" does not.
     */
    private static boolean hostMatchesDomain(String host, String domain) {
        if (StringUtils.isEmpty(domain)) {
            return false;
        }
        String h = host.toLowerCase(Locale.US);
        String d = domain.toLowerCase(Locale.US);
        if (d.startsWith(".")) {
            return h.endsWith(d) || h.equals(d.substring(1));
        }
        return h.equals(d) || h.endsWith("." + d);
    }

    /**
     * The dirty flag is cleared before writing, so a change made during the save is not marked
     * dirty again.
     */
    public void saveSettings(Context context) {
        settingsDirty = false;
        Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
        putSettings(editor);
        PrefsUtils.apply(editor);
        AccountManager.getInstance().saveData(context);
    }

    public void setExtraTag1(String tag1) {
        extraTag1 = tag1;
    }

    public void setExtraTag2(String tag2) {
        extraTag2 = tag2;
    }

    public void setExtraTag3(String tag3) {
        extraTag3 = tag3;
    }

    public void setExtraTag4(String tag4) {
        extraTag4 = tag4;
    }

    /**
     * Stops session tracking and releases the ad URI resolver. Settings are not saved here.
     */
    public void onExit() {
        sessionTracker.stop();
        AdUriResolver.getInstance(context).release();
    }

    public long getClearCacheTime(Context context) {
        return clearCacheTime;
    }

    /**
     * Called through notifyRefreshListeners after hint changes and update checks.
     */
    public interface RefreshListener {
        void refresh();
    }

    /**
     * unique is the request number the reported size answers, taken from lastCacheSizeRequest when
     * listeners are told.
     */
    public interface CacheSizeListener {
        void onCacheSize(int unique, long cacheSize);
    }

    /**
     * Measures the loader's cache off the main thread, stores the size, resets the static delta
     * and posts the follow-up runnable to the main handler.
     */
    class CacheSizeThread extends Thread {

        final ImageLoader loader;

        public CacheSizeThread(ImageLoader loader) {
            super("CacheSizeThread");
            this.loader = loader;
        }

        @Override
        public void run() {
            final long startTime = System.currentTimeMillis();
            final long size = loader.calculateCacheSize();
            final long endTime = System.currentTimeMillis();
            Logger.d("BaseAppData", "calculate cache size time: " + (endTime - startTime));
            BaseAppData.this.cacheSizeCalculated = true;
            BaseAppData.this.cacheSizeAtomic.set(size);
            BaseAppData.sCacheSizeDelta.set(0L);
            BaseAppData.this.handler.post(BaseAppData.this.cacheSizeRunnable);
        }
    }
}
