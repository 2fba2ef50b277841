/*
 * Keeps the app's news category catalog and the user's subscribed, downloaded, tip-new, read and
 * newly-subscribed sets, and persists them as JSON strings in SettingsPrefs under "category". The
 * constructor builds the built-in defaults and then starts a worker thread for the local load.
 * readLocalSnapshot reads the stored lists into a CategoryState, and postLocalSnapshot posts that
 * state as message 100. handleMessage runs on the main looper: it applies the snapshot, marks the
 * manager loaded and starts a remote fetch, whose worker thread posts message 10 or 11 back for
 * handleRefreshResponse to merge. Listeners learn of changes through onStateChanged,
 * onLoadingChanged and onItemChanged.
 */
package com.ss.android.article.base.feature.category.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.constant.TextSizeConfig;
import com.ss.android.article.base.feature.article.CategoryItem;
import com.ss.android.article.base.utils.prefs.SettingsPrefs;
import com.ss.android.common.JsonHelper;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.location.LocationConfig;
import com.ss.android.common.util.ListenerList;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.PrefsUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WorkThread;
import com.ss.android.http.legacy.params.RequestParam;
import com.ss.android.newmedia.ErrorHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryManager implements MessageHandler.SafeHandlerListener {

    /**
     * Single shared instance, created lazily under the class lock in getInstance.
     */
    private static CategoryManager sInstance = null;
    /**
     * Observers of this manager; the notify methods skip null entries while iterating.
     */
    ListenerList<CategoryListener> listeners;
    /**
     * First block of defaults from initBuiltinCategories; used as the subscription set when no
     * stored or server-provided choice exists.
     */
    private final Map<String, CategoryItem> builtinCategories;
    /**
     * Every built-in category, including those not subscribed by default; copied into
     * knownCategories when the local snapshot has no categories.
     */
    private final Map<String, CategoryItem> defaultCategories;
    /**
     * All category ids currently known, keyed by id in insertion order; setListForType and
     * setSubscribedCategories accept only ids found here, plus "__all__".
     */
    private final Map<String, CategoryItem> knownCategories;
    /**
     * User's channels in display order; rebuildSubscribed always inserts allCategory first, so the
     * "__all__" key leads the map after any rebuild.
     */
    public final Map<String, CategoryItem> subscribed;
    /**
     * Categories marked for offline download, persisted as "download_list" by saveList(2).
     */
    public final Map<String, CategoryItem> downloaded;
    /**
     * Categories flagged as new by the server, persisted as "tip_new_list" by saveList(3).
     */
    public final Map<String, CategoryItem> tipNew;
    /**
     * Categories marked read by setCategoryRead; saveList has no storage for this map, so it lives
     * only in memory.
     */
    public final Map<String, CategoryItem> readCategories;
    /**
     * Categories the user subscribed to recently through subscribeCategory, persisted as
     * "sub_new_list".
     */
    public final Map<String, CategoryItem> subNew;
    /**
     * Pseudo category "__all__", handled separately from knownCategories by the filtering and
     * lookup code.
     */
    public CategoryItem allCategory;
    private final Context appContext;
    private ArticleAppData app;
    /**
     * Bound to the main looper, so handleMessage and everything it calls run on the main thread,
     * while worker threads only post results to it.
     */
    private MessageHandler handler;
    /**
     * Together with loading, keeps loadLocalData from starting a second local load; both are
     * settled when message 100 is handled.
     */
    private boolean loaded;
    private boolean loading;
    /**
     * Sent to the server as "version"; set to "0" whenever state falls back to defaults or the
     * request has no categories.
     */
    private String categoryVersion;
    /**
     * Refresh time of the latest matching response; refreshIfNeeded compares it against the
     * refresh interval.
     */
    private long lastRefreshTime;
    /**
     * Start time of the last remote request made while the network was available; refreshIfNeeded
     * waits 30 seconds after it.
     */
    private long lastNetworkTime;
    /**
     * Incremented for each remote fetch; handleRefreshResponse drops responses whose id differs,
     * so only the newest request counts.
     */
    private int requestId;
    /**
     * Throttles updateFromServer to one call per 60 seconds; handleRefreshResponse resets it to 0
     * so the next sync runs at once.
     */
    private long lastSyncTime;
    /**
     * Order matters: the maps and allCategory must exist before initBuiltinCategories, and the
     * defaults must exist before loadLocalData, because readLocalSnapshot falls back to them.
     * maxVisible -1 makes isVisible answer true for every category until setMaxVisible is called.
     */
    private CategoryManager(final Context context) {
        handler = new MessageHandler(Looper.getMainLooper(), this);
        listeners = new ListenerList<CategoryListener>();
        builtinCategories = new LinkedHashMap<String, CategoryItem>();
        defaultCategories = new LinkedHashMap<String, CategoryItem>();
        knownCategories = new LinkedHashMap<String, CategoryItem>();
        subscribed = new LinkedHashMap<String, CategoryItem>();
        downloaded = new LinkedHashMap<String, CategoryItem>();
        tipNew = new LinkedHashMap<String, CategoryItem>();
        readCategories = new LinkedHashMap<String, CategoryItem>();
        subNew = new LinkedHashMap<String, CategoryItem>();
        loaded = false;
        loading = false;
        lastRefreshTime = 0;
        lastNetworkTime = 0;
        requestId = 0;
        lastSyncTime = 0;
        maxVisible = -1;
        appContext = context.getApplicationContext();
        app = ArticleAppData.getInstance();
        allCategory = new CategoryItem("__all__",
                context.getString(R.string.category_all));
        initBuiltinCategories();
        SettingsPrefs.getInstance().getString("category", "category_version", "0");
        loadLocalData();
    }

    /**
     * Passing an Activity is harmless because the constructor keeps only its application context;
     * later calls ignore their context argument once the instance exists.
     */
    public static CategoryManager getInstance(final Context context) {
        synchronized (CategoryManager.class) {
            if (sInstance == null) {
                sInstance = new CategoryManager(context);
            }
            return sInstance;
        }
    }

    /**
     * Sends a single changed item to each non-null listener on the caller's thread.
     */
    private void notifyItemChanged(final CategoryItem changedItem) {
        for (CategoryListener listener: listeners) {
            if (listener != null) {
                listener.onItemChanged(changedItem);
            }
        }
    }

    /**
     * Installs a local snapshot. With no categories it falls back to the built-in defaults.
     * Otherwise it replaces knownCategories and rebuilds each list that the snapshot actually
     * holds.
     */
    private void applyState(final CategoryState state) {
        if (state == null) {
            return;
        }
        // Fallback: known ids gain every default, subscribed becomes "__all__" plus the builtin
        // block, and version "0" asks the server for a full list.
        if (state.categories == null || state.categories.isEmpty()) {
            this.knownCategories.putAll(defaultCategories);
            rebuildSubscribed(builtinCategories);
            this.categoryVersion = "0";
            return;
        }
        this.categoryVersion = state.version;
        // Recomputes tip_new from the stored lists. An item is flagged only if it is in tipNewList
        // and not subscribed; for example, "video" in both lists ends up false.
        for (CategoryItem item : state.categories.values()) {
            item.tip_new = state.tipNewList.contains(item.category);
            if (state.subscribedList.contains(item.category)) {
                item.tip_new = false;
            }
        }
        // Known ids must be replaced before the lists are rebuilt, because setSubscribedCategories
        // and setListForType drop any id that is not in knownCategories.
        this.knownCategories.clear();
        this.knownCategories.putAll(state.categories);
        // Each list is applied only when non-empty, so an empty stored list leaves the in-memory
        // map as it was. Each setter also writes its list back to preferences.
        if (state.subscribedList != null && !state.subscribedList.isEmpty()) {
            setSubscribedCategories(state.subscribedList, false);
        }
        if (state.downloadList != null && !state.downloadList.isEmpty()) {
            setListForType(2, state.downloadList);
        }
        if (state.tipNewList != null && !state.tipNewList.isEmpty()) {
            setListForType(3, state.tipNewList);
        }
        if (state.readList != null && !state.readList.isEmpty()) {
            setListForType(4, state.readList);
        }
        if (state.subNewList != null && !state.subNewList.isEmpty()) {
            setListForType(5, state.subNewList);
        }
    }

    /**
     * Runs on the worker thread started by requestRemoteCategories. It fills the request from the
     * response, persists the raw list and posts message 10 on success or 11 on failure; it never
     * touches the shared maps directly.
     */
    private void fetchCategories(final RefreshRequest request) {
        // Stays 18 when the response is empty, lacks "success" or has no "data" object; only a
        // thrown error replaces it with ErrorHelper's code.
        int err = 18;
        try {
            final String url = TextSizeConfig.categoryListUrl;
            final ArrayList<RequestParam> params = buildRequestParams(request);
            if (Logger.debug()) {
                Logger.d("CategoryManager", "refresh category now.");
            }
            String response = NetworkUtils.executePost(-1, url, params);
            if (!StringUtils.isEmpty(response)) {
                final JSONObject obj = new JSONObject(response);
                if (!"success".equals(obj.getString("message"))) {
                    Logger.w("CategoryManager", "get category list error: " + response);
                } else {
                    final JSONObject data = obj.optJSONObject("data");
                    if (data != null) {
                        // The refresh time is stamped before parsing, so handleRefreshResponse
                        // records it as lastRefreshTime.
                        request.refreshTime = System.currentTimeMillis();
                        request.version = data.optString("version");
                        final JSONArray array = data.optJSONArray("data");
                        // If "data" holds no array, parseCategories returns early,
                        // array.toString() then throws inside the try, and the request is reported
                        // through message 11.
                        parseCategories(request.categories, array, true);
                        // The raw array, version and refresh time are committed together before
                        // the success message, so a later local load sees the same list the merge
                        // used.
                        final SharedPreferences.Editor editor =
                            SettingsPrefs.getInstance().edit("category");
                        editor.putString(
                                SettingsPrefs.buildKey("category", "category_list_v2"),
                                array.toString());
                        editor.putString(
                                SettingsPrefs.buildKey("category", "category_version"),
                                request.version);
                        editor.putLong(
                                SettingsPrefs.buildKey("category", "refresh_time_v2"),
                                request.refreshTime);
                        PrefsUtils.commit(editor);
                        request.errorCode = 0;
                        final Message msg = handler.obtainMessage(10);
                        msg.obj = request;
                        handler.sendMessage(msg);
                        return;
                    }
                }
            }
        } catch (Throwable t) {
            err = ErrorHelper.getErrorCode(appContext, t);
        }
        request.errorCode = err;
        final Message msg = handler.obtainMessage(11);
        msg.obj = request;
        handler.sendMessage(msg);
    }

    /**
     * Appends each non-empty string element of a JSON array to result. Empty or null input does
     * nothing. On a parse error it logs, and elements already added stay in result.
     */
    public static void jsonToList(final String json, final List<String> result) {
        if (StringUtils.isEmpty(json) || result == null) {
            return;
        }
        try {
            final JSONArray array = new JSONArray(json);
            int count = array.length();
            for (int idx = 0; idx < count; idx++) {
                String item = array.getString(idx);
                if (!StringUtils.isEmpty(item)) {
                    result.add(item);
                }
            }
        } catch (Exception ex) {
            Logger.w("CategoryManager", "exception in str2list: " + ex.toString());
        }
    }

    /**
     * Appends known categories whose subscription state equals the selected argument, in
     * knownCategories order, and sets their selected flag to match.
     */
    private void collectSelected(final List<CategoryItem> selectedList, final boolean selected) {
        for (String key : knownCategories.keySet()) {
            if (subscribed.containsKey(key) == selected) {
                final CategoryItem item = knownCategories.get(key);
                if (item != null) {
                    item.selected = selected;
                    selectedList.add(item);
                }
            }
        }
    }

    /**
     * Replaces subscribed with "__all__" followed by the given entries. For example, {news_hot,
     * video} becomes {__all__, news_hot, video}. Null or empty input leaves subscribed unchanged.
     * An "__all__" key in the input keeps its first position, because putAll re-puts it without
     * moving it.
     */
    private void rebuildSubscribed(final Map<String, CategoryItem> categories) {
        if (categories == null || categories.isEmpty()) {
            return;
        }
        if (allCategory == null) {
            allCategory = new CategoryItem("__all__",
                    appContext.getString(R.string.category_all));
        }
        subscribed.clear();
        subscribed.put(allCategory.category, allCategory);
        subscribed.putAll(categories);
    }

    /**
     * Fills categories from a server-style JSON array. The map is cleared only when the array has
     * elements, so an empty array keeps the previous contents.
     */
    public static void parseCategories(final Map<String, CategoryItem> categories,
            final JSONArray array, final boolean parseTipNew) {
        if (categories == null || array == null) {
            return;
        }
        final int count = array.length();
        if (count > 0) {
            categories.clear();
            final List<String> dups = new ArrayList<String>();
            for (int idx = 0; idx < count; idx++) {
                final JSONObject object = array.optJSONObject(idx);
                if (object != null) {
                    final String category = object.optString("category");
                    final String name = object.optString("name");
                    // The JSON "category" field becomes the id and map key, and "name" becomes the
                    // display name. If an id appears twice, the first entry wins; entries with an
                    // empty id or name are skipped.
                    if (!StringUtils.isEmpty(category) && !StringUtils.isEmpty(name) &&
                            !dups.contains(category)) {
                        // The id is recorded before the validity check, so a second entry with the
                        // same id is skipped even when the first one failed isValid and was
                        // dropped.
                        dups.add(category);
                        final String des = object.optString("description");
                        final String icon = object.optString("icon_url");
                        final int type = object.optInt("type");
                        final String url = object.optString("web_url", null);
                        final CategoryItem item = new CategoryItem(type,
                                    category, name, des, icon, url);
                        item.flags = object.optInt("flags");
                        if (!item.isValid()) {
                            Logger.w("CategoryManager", "invalid category_item: " +
                                    type + " " + category + " " + url);
                        } else {
                            categories.put(category, item);
                            // Server responses mark items new unless "tip_new" says otherwise;
                            // local parses pass false and leave the flag at the CategoryItem
                            // default.
                            if (parseTipNew) {
                                item.tip_new = JsonHelper.optBoolean(object, "tip_new", true);
                            }
                            item.default_add = JsonHelper.optBoolean(object, "default_add", false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Main-thread merge of a fetch result. Stale or failed responses only log events, while a good
     * one adds categories, resets subscriptions and notifies listeners.
     */
    private void handleRefreshResponse(final boolean ok, final RefreshRequest request) {
        if (request == null || request.requestId != this.requestId) {
            EventLogger.onEvent(appContext, "category", "query_invalid");
            return;
        }
        // Set before the ok check, so a failure that never stamped refreshTime stores 0 and the
        // next refreshIfNeeded passes the interval test.
        this.lastRefreshTime = request.refreshTime;
        if (!ok) {
            EventLogger.onEvent(appContext, "category", "response_not_ok");
            return;
        }
        if (request.categories == null || request.categories.isEmpty()) {
            EventLogger.onEvent(appContext, "category", "response_empty");
            return;
        }
        // Collects ids the server marks default_add and records every flagged item in tipNew;
        // tipNew is added to, not cleared.
        final List<String> toAdds = new ArrayList<String>();
        for (CategoryItem item : request.categories.values()) {
            if (item.default_add) {
                toAdds.add(item.category);
            }
            if (item.tip_new) {
                tipNew.put(item.category, item);
            }
        }
        if (toAdds.isEmpty()) {
            EventLogger.onEvent(appContext, "category", "response_nothing_add");
        }
        // If the server adds nothing and no subscriptions exist yet, the builtin ids are used so
        // the user is not left with an empty channel bar.
        if (toAdds.isEmpty() && subscribed.isEmpty()) {
            toAdds.addAll(builtinCategories.keySet());
        }
        // Known ids are merged, not replaced, so ids missing from the response remain known.
        // subscribed, however, is rebuilt from toAdds alone: a response with news_hot default_add
        // and video not gives {__all__, news_hot}.
        this.knownCategories.putAll(request.categories);
        this.categoryVersion = request.version;
        this.setSubscribedCategories(toAdds, false);
        saveList(3);
        notifyLoadingState(true);
        lastSyncTime = 0;
    }

    /**
     * Serializes the strings as a JSON array; null input gives "[]", and an exception gives an
     * empty string.
     */
    public static String listToJson(final Collection<String> elements) {
        try {
            final JSONArray array = new JSONArray();
            if (elements != null) {
                for (String element : elements) {
                    array.put(element);
                }
            }
            return array.toString();
        } catch (Exception ex) {
            Logger.w("CategoryManager", "exception in list2Str: " + ex.toString());
            return "";
        }
    }

    /**
     * Builds the POST parameters for both fetch and sync: the platform location, the user city,
     * the alternate location from LocationConfig, and then the subscribed ids and version.
     */
    private ArrayList<RequestParam> buildRequestParams(final RefreshRequest request) {
        final ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        final LocationConfig config = LocationConfig.getInstance(appContext);
        final Address address = config.getAddress();
        if (address != null && address.hasLatitude() && address.hasLongitude()) {
            String city = address.getLocality();
            if (!StringUtils.isEmpty(city)) {
                params.add(new RequestParam("city", city));
            }
            params.add(new RequestParam("latitude", String.valueOf(address.getLatitude())));
            params.add(new RequestParam("longitude", String.valueOf(address.getLongitude())));
            // Location times are in milliseconds and sent in whole seconds; 5000 becomes 5, and
            // zero or negative times send no loc_time.
            long ts = config.getLocationTime();
            if (ts > 0) {
                ts /= 1000l;
            }
            if (ts > 0) {
                params.add(new RequestParam("loc_time", String.valueOf(ts)));
            }
        }
        if (!StringUtils.isEmpty(request.userCity)) {
            params.add(new RequestParam("user_city", request.userCity));
        }

        final JSONObject baidu = config.getBaiduLocation();
        long baiduTs = config.getBaiduLocationTime();
        if (baidu != null) {
            // optDouble yields NaN for a missing field, so the coordinates are sent as "NaN"
            // rather than left out.
            final Double latitude = baidu.optDouble("latitude");
            final Double longitude = baidu.optDouble("longitude");
            final String city = baidu.optString("city");
            if (!StringUtils.isEmpty(city)) {
                params.add(new RequestParam("bd_city", city));
            }
            params.add(new RequestParam("bd_latitude", String.valueOf(latitude)));
            params.add(new RequestParam("bd_longitude", String.valueOf(longitude)));
            long ts = baiduTs;
            if (ts > 0) {
                ts /= 1000l;
            }
            if (ts > 0) {
                params.add(new RequestParam("bd_loc_time", String.valueOf(ts)));
            }
        }
        // This key-set view is live, so removing "__all__" also removes it from request.categories
        // itself.
        final Collection<String> keys = request.categories.keySet();
        keys.remove(allCategory.category);
        if (keys.isEmpty()) {
            EventLogger.onEvent(appContext, "category", "sync_param_empty");
        }

        final String categories = listToJson(keys);
        // With no real category ids the server gets version "0". The empty-string case arises only
        // when listToJson catches an exception.
        if ((StringUtils.isEmpty(categories) && StringUtils.isEmpty(request.version)) ||
                keys.isEmpty()) {
            request.version = "0";
        }
        params.add(new RequestParam("categories", categories));
        params.add(new RequestParam("version", request.version));
        return params;
    }

    /**
     * Maps a list type to its preference key. Type 4, the read list, and unknown types give null,
     * which SaveListTask treats as nothing to save.
     */
    private String getPrefKey(final int type) {
        switch (type) {
            case 0: {
                return "category_list_v2";
            }
            case 1: {
                return "subscribe_list";
            }
            case 2: {
                return "download_list";
            }
            case 3: {
                return "tip_new_list";
            }
            case 5: {
                return "sub_new_list";
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Inverse of parseCategories, using the same field names, with image written as "icon_url".
     * Null or empty input returns null, and readLocalSnapshot then has no default list JSON.
     */
    public static JSONArray categoriesToJson(final Collection<CategoryItem> categories) {
        if (categories == null || categories.isEmpty()) {
            return null;
        }
        final JSONArray result = new JSONArray();
        try {
            for (CategoryItem item : categories) {
                JSONObject json = new JSONObject();
                json.put("category", item.category);
                json.put("default_add", item.default_add);
                json.put("description", item.description);
                json.put("flags", item.flags);
                json.put("icon_url", item.image);
                json.put("name", item.name);
                json.put("tip_new", item.tip_new);
                json.put("type", item.type);
                json.put("web_url", item.web_url);
                result.put(json);
            }
        } catch (Exception ex) {
            Logger.e("CategoryManager", "exception in list2jarray : " + ex.toString());
        }
        return result;
    }

    public CategoryItem getCategory(final String name) {
        if (knownCategories != null) {
            return knownCategories.get(name);
        }
        return null;
    }

    public void notifyLoadingFinished() {
        notifyLoadingState(false);
    }

    /**
     * onLoadingChanged receives true after an accepted remote refresh and false for local loads
     * and other changes routed through notifyLoadingFinished.
     */
    public interface CategoryListener {

        void onStateChanged();

        void onLoadingChanged(boolean finished);

        void onItemChanged(CategoryItem changedItem);
    }

    /**
     * Carries one fetch or sync across threads. categories starts as a copy of subscribed to send
     * to the server and is replaced by the parsed server list only when that list is non-empty.
     */
    public static class RefreshRequest {

        public final int requestId;
        public String userCity;
        public String version;
        public int errorCode;
        public long refreshTime;
        public final Map<String, CategoryItem> categories = new LinkedHashMap<String, CategoryItem>();

        public RefreshRequest(final int requestId) {
            this.requestId = requestId;
        }
    }

    /**
     * Stored state read off the main thread and handed to applyState through message 100; readList
     * is never filled by readLocalSnapshot.
     */
    static class CategoryState {

        public String version;
        public Map<String, CategoryItem> categories = new LinkedHashMap<String, CategoryItem>();
        public List<String> subscribedList = new ArrayList<String>();
        public List<String> downloadList = new ArrayList<String>();
        public List<String> tipNewList = new ArrayList<String>();
        public List<String> readList = new ArrayList<String>();
        public List<String> subNewList = new ArrayList<String>();
    }

    /**
     * Writes one JSON string to the preference key for a list type on the AsyncTask executor. The
     * key is resolved when the task is built.
     */
    private class SaveListTask extends AsyncTask<String, Void, Void> {

        private String prefKey;

        public SaveListTask(final Integer type) {
            this.prefKey = getPrefKey(type);
        }

        protected Void saveInBackground(final String... values) {
            // A null key, as for type 4, or no argument makes the task a no-op; a null string is
            // also skipped.
            if (StringUtils.isEmpty(prefKey) || values == null || values.length <= 0) {
                return null;
            }
            final String str = values[0];
            if (str != null) {
                final SharedPreferences.Editor editor = SettingsPrefs.getInstance().edit("category");
                editor.putString(SettingsPrefs.buildKey("category", prefKey), str);
                PrefsUtils.commit(editor);
            }
            return null;
        }

        protected Void doInBackground(final String... args) {
            return this.saveInBackground(args);
        }
    }

    /**
     * Defines the built-in catalog. The first seventeen entries, from news_hot to positive, become
     * builtinCategories, and the rest are known but not subscribed. Both maps share the same
     * CategoryItem objects.
     */
    private void initBuiltinCategories() {
        defaultCategories.put("news_hot", new CategoryItem(
                "news_hot", appContext.getString(R.string.category_hot)));
        defaultCategories.put("news_local", new CategoryItem("news_local", "本地"));
        defaultCategories.put("video", new CategoryItem("video", appContext.getString(R.string.category_video)));
        defaultCategories.put("subscription", new CategoryItem(
                "subscription", appContext.getString(R.string.category_subscribe)));
        defaultCategories.put("news_society", new CategoryItem(
                "news_society", appContext.getString(R.string.category_society)));
        defaultCategories.put("news_entertainment", new CategoryItem(
                "news_entertainment", appContext.getString(R.string.category_entertainment)));
        defaultCategories.put("news_tech", new CategoryItem(
                "news_tech", appContext.getString(R.string.category_tech)));
        defaultCategories.put("news_car", new CategoryItem(
                "news_car", appContext.getString(R.string.category_car)));
        defaultCategories.put("news_sports", new CategoryItem(
                "news_sports", appContext.getString(R.string.category_sports)));
        defaultCategories.put("news_finance", new CategoryItem(
                "news_finance", appContext.getString(R.string.category_finance)));
        defaultCategories.put("news_military", new CategoryItem(
                "news_military", appContext.getString(R.string.category_military)));
        defaultCategories.put("news_world", new CategoryItem(
                "news_world", appContext.getString(R.string.category_world)));
        defaultCategories.put("essay_joke", new CategoryItem(3, "essay_joke",
                appContext.getString(R.string.category_essay_joke), "", ""));
        defaultCategories.put("image_funny", new CategoryItem(1, "image_funny",
                appContext.getString(R.string.category_image_funny), "", ""));
        defaultCategories.put("image_ppmm", new CategoryItem(1, "image_ppmm",
                appContext.getString(R.string.category_image_ppmm), "", ""));
        defaultCategories.put("news_health", new CategoryItem(
                "news_health", appContext.getString(R.string.category_health)));
        defaultCategories.put("positive", new CategoryItem(
                "positive", appContext.getString(R.string.category_positive)));
        // Snapshot taken here; later puts go only into defaultCategories.
        builtinCategories.putAll(defaultCategories);

        // further known categories, not subscribed by default
        defaultCategories.put("movie", new CategoryItem(
                "movie", appContext.getString(R.string.category_movie)));
        defaultCategories.put("digital", new CategoryItem(
                "digital", appContext.getString(R.string.category_digital)));
        defaultCategories.put("news_fashion", new CategoryItem(
                "news_fashion", appContext.getString(R.string.category_news_fashion)));
        defaultCategories.put("rumor", new CategoryItem(
                "rumor", appContext.getString(R.string.category_rumor)));
        defaultCategories.put("marvel", new CategoryItem(
                "marvel", appContext.getString(R.string.category_marvel)));
        defaultCategories.put("news_game", new CategoryItem(
                "news_game", appContext.getString(R.string.category_news_game)));
        defaultCategories.put("news_travel", new CategoryItem(
                "news_travel", appContext.getString(R.string.category_news_travel)));
        defaultCategories.put("news_baby", new CategoryItem(
                "news_baby", appContext.getString(R.string.category_news_baby)));
        defaultCategories.put("fitness", new CategoryItem(
                "fitness", appContext.getString(R.string.category_fitness)));
        defaultCategories.put("news_regimen", new CategoryItem(
                "news_regimen", appContext.getString(R.string.category_news_regimen)));
        defaultCategories.put("news_food", new CategoryItem(
                "news_food", appContext.getString(R.string.category_news_food)));
        defaultCategories.put("government", new CategoryItem(
                "government", appContext.getString(R.string.category_government)));
        defaultCategories.put("news_history", new CategoryItem(
                "news_history", appContext.getString(R.string.category_news_history)));
        defaultCategories.put("news_discovery", new CategoryItem(
                "news_discovery", appContext.getString(R.string.category_news_discovery)));
        defaultCategories.put("news_story", new CategoryItem(
                "news_story", appContext.getString(R.string.category_news_story)));
        defaultCategories.put("news_essay", new CategoryItem(
                "news_essay", appContext.getString(R.string.category_news_essay)));
        defaultCategories.put("emotion", new CategoryItem(
                "emotion", appContext.getString(R.string.category_emotion)));
        defaultCategories.put("essay_saying", new CategoryItem(
                "essay_saying", appContext.getString(R.string.category_essay_saying)));
        defaultCategories.put("image_wonderful", new CategoryItem(
                "image_wonderful", appContext.getString(R.string.category_image_wonderful)));
        defaultCategories.put("news_house", new CategoryItem(
                "news_house", appContext.getString(R.string.category_news_house)));
        defaultCategories.put("news_home", new CategoryItem(
                "news_home", appContext.getString(R.string.category_news_home)));
        defaultCategories.put("funny", new CategoryItem(
                "funny", appContext.getString(R.string.category_funny)));
        defaultCategories.put("news_astrology", new CategoryItem(
                "news_astrology", appContext.getString(R.string.category_news_astrology)));
        defaultCategories.put("news_culture", new CategoryItem(
                "news_culture", appContext.getString(R.string.category_news_culture)));
        defaultCategories.put("graduate", new CategoryItem(
                "graduate", appContext.getString(R.string.category_graduate)));
    }

    /**
     * Each call gets a new id, so an earlier in-flight response is discarded when it arrives. The
     * thread starts even without network, in which case the fetch fails and message 11 follows.
     */
    private void requestRemoteCategories() {
        this.requestId++;
        final RefreshRequest request = new RefreshRequest(this.requestId);
        request.userCity = this.app.getLocalCityName();
        request.version = this.categoryVersion;
        request.categories.putAll(subscribed);
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            lastNetworkTime = System.currentTimeMillis();
        }
        new WorkThread(new RequestCategoriesTask(this, request),
                "CategoryList-Thread", true).start();
    }

    /**
     * Worker body that forwards a request to fetchCategories; a null manager or request does
     * nothing.
     */
    static class RequestCategoriesTask implements Runnable {

        private CategoryManager manager;
        private RefreshRequest request;

        public RequestCategoriesTask(final CategoryManager manager, final RefreshRequest request) {
            this.manager = manager;
            this.request = request;
        }

        @Override
        public void run() {
            if (manager == null || request == null) {
                return;
            }
            manager.fetchCategories(request);
        }
    }

    /**
     * The loading flag blocks re-entry until message 100 sets loaded, after which this method
     * never starts another local load.
     */
    private void loadLocalData() {
        if (loaded || loading) {
            return;
        }
        loading = true;
        new WorkThread(new LoadLocalDataTask(this), "Category-LoadLocalData-Thread", false).start();
    }

    /**
     * Reads the stored state on the calling thread and hands it to the main thread as message 100.
     */
    final void postLocalSnapshot() {
        final CategoryState state = readLocalSnapshot();
        final Message msg = handler.obtainMessage(100);
        msg.obj = state;
        handler.sendMessage(msg);
    }

    /**
     * Reads every stored list with defaults. The category list falls back to the defaults JSON,
     * and the download list falls back to ["__all__","news_hot"]. The version default is "2" when
     * getReportVideoOptions() is zero or less, "1" when it differs from getUserInfoLoader(), and
     * "0" otherwise.
     */
    private CategoryState readLocalSnapshot() {
        final CategoryState state = new CategoryState();
        final JSONArray defaultList = categoriesToJson(defaultCategories.values());
        final String defaultCategoriesJson = (defaultList != null) ? defaultList.toString() : null;
        // Uses the key set's toString form, such as [news_hot, news_local], rather than listToJson
        // output.
        final String defaultSubscribedJson = builtinCategories.keySet().toString();
        final String listJson = SettingsPrefs.getInstance().getString(
                "category", "category_list_v2", defaultCategoriesJson);
        final String subscribedJson = SettingsPrefs.getInstance().getString(
                "category", "subscribe_list", "");

        final JSONArray downloadArray = new JSONArray();
        downloadArray.put("__all__");
        downloadArray.put("news_hot");
        final String downloadJson = SettingsPrefs.getInstance().getString(
                "category", "download_list", downloadArray.toString());
        final String tipNewJson = SettingsPrefs.getInstance().getString(
                "category", "tip_new_list", null);
        final String subNewJson = SettingsPrefs.getInstance().getString(
                "category", "sub_new_list", null);
        final String defaultVersion = (this.app.getReportVideoOptions() <= 0) ? "2"
                : (this.app.getReportVideoOptions() != this.app.getUserInfoLoader() ? "1" : "0");
        state.version = SettingsPrefs.getInstance().getString(
                "category", "category_version", defaultVersion);
        if (!StringUtils.isEmpty(listJson)) {
            try {
                parseCategories(state.categories, new JSONArray(listJson), false);
            } catch (Exception ex) {
                Logger.e("CategoryManager", "exception in loadLocalData : " + ex.toString());
            }
        }
        jsonToList(subscribedJson, state.subscribedList);
        // When no subscriptions are stored, the builtin ids are used and version "0" requests a
        // full list from the server.
        if (state.subscribedList.isEmpty()) {
            jsonToList(defaultSubscribedJson, state.subscribedList);
            state.version = "0";
        }
        jsonToList(downloadJson, state.downloadList);
        jsonToList(tipNewJson, state.tipNewList);
        jsonToList(subNewJson, state.subNewList);
        // A single stored id is logged as an empty read, since a saved subscription list normally
        // starts with "__all__".
        if (state.subscribedList != null && state.subscribedList.size() == 1) {
            EventLogger.onEvent(appContext, "category", "pref_read_empty");
        }
        return state;
    }

    /**
     * Index in subscribed up to which channels count as visible; -1 means unlimited.
     */
    private int maxVisible;

    /**
     * Clamps to at least 1, so 0 or negative input gives 1; only the constructor sets -1.
     */
    public void setMaxVisible(final int maxVisible) {
        this.maxVisible = Math.max(1, maxVisible);
    }

    /**
     * Subscribes one item and starts a remote refresh. With scroll on, the item is inserted at
     * index maxVisible when the list is longer. For example, [__all__, a, b, c] with maxVisible 2
     * becomes [__all__, a, X, b, c]. Without scroll, or with a shorter list, it is appended.
     */
    public void subscribeCategory(final CategoryItem item, final boolean scroll) {
        if (item == null || !item.isValid()) {
            return;
        }
        item.default_add = true;
        this.knownCategories.put(item.category, item);
        final List<String> subscribedList = new LinkedList<String>();
        subscribedList.addAll(this.subscribed.keySet());
        // Removing first moves an item that is already subscribed to its new position instead of
        // duplicating it.
        subscribedList.remove(item.category);
        if (scroll && maxVisible >= 0 && maxVisible < subscribedList.size()) {
            subscribedList.add(maxVisible, item.category);
        } else {
            subscribedList.add(item.category);
        }
        setSubscribedCategories(subscribedList, true);
        // Records the item as newly subscribed and persists the whole subNew set, before listeners
        // hear of the change.
        subNew.put(item.category, item);
        List<String> subNewList = new ArrayList<String>();
        subNewList.addAll(subNew.keySet());
        setListForType(5, subNewList);
        notifyItemChanged(item);
    }

    public void addListener(final CategoryListener listener) {
        listeners.add(listener);
    }

    /**
     * Replaces the downloaded (2), tipNew (3), read (4) or subNew (5) map with the listed ids that
     * are known or "__all__", keeping list order, and saves the result. Other types are ignored.
     */
    public void setListForType(final int type, final Collection<String> list) {
        if (list == null) {
            return;
        }
        Map<String, CategoryItem> dest = null;
        boolean update = true;
        switch (type) {
            case 2: {
                dest = this.downloaded;
                break;
            }
            case 3: {
                dest = this.tipNew;
                break;
            }
            case 4: {
                dest = this.readCategories;
                break;
            }
            case 5: {
                dest = this.subNew;
                break;
            }
            default: {
                update = false;
                break;
            }
        }
        if (!update || dest == null) {
            return;
        }
        dest.clear();
        for (String category : list) {
            if (this.knownCategories.containsKey(category)) {
                dest.put(category, this.knownCategories.get(category));
            } else if (this.allCategory.category.equals(category)) {
                dest.put(category, this.allCategory);
            }
        }
        saveList(type);
    }

    /**
     * Updates the in-memory read set for a known, valid category and fires onStateChanged; unknown
     * ids change nothing and notify no one.
     */
    public void setCategoryRead(final String category, final boolean read) {
        if (StringUtils.isEmpty(category)) {
            return;
        }
        final CategoryItem item = this.knownCategories.get(category);
        if (item != null && item.isValid()) {
            if (read) {
                this.readCategories.put(category, item);
            } else {
                this.readCategories.remove(category);
            }
            notifyStateChanged();
        }
    }

    /**
     * Empty cities are ignored; otherwise a non-daemon worker thread receives the city.
     */
    public void saveLocalCity(final String city) {
        if (StringUtils.isEmpty(city)) {
            return;
        }
        new WorkThread(new SaveCityTask(this, city),
                "save-city", false).start();
    }

    /**
     * Renames the news_local item in place, which every map holding that item sees. It is skipped
     * before any categories are known.
     */
    public void setLocalCityName(final String city) {
        if (StringUtils.isEmpty(city) || knownCategories == null || knownCategories.isEmpty()) {
            return;
        }
        final CategoryItem localItem = getCategory("news_local");
        if (localItem != null && localItem.isValid()) {
            localItem.name = city;
            saveLocalCity(city);
            notifyLoadingFinished();
        }
    }

    @Override
    public void handleMessage(final Message msg) {
        // Every message other than 11 counts as success, but the flag is used only for 10 and 11.
        final boolean success = (msg.what != 11);
        switch (msg.what) {
            case 10:
            case 11: {
                if (msg.obj instanceof RefreshRequest) {
                    handleRefreshResponse(success, (RefreshRequest) msg.obj);
                }
                break;
            }
            // A local load always chains into a remote fetch once listeners have been told loading
            // finished.
            case 100: {
                applyState((msg.obj instanceof CategoryState) ? (CategoryState) msg.obj : null);
                loaded = true;
                loading = false;
                notifyLoadingFinished();
                requestRemoteCategories();
                break;
            }
            case 101: {
                notifyLoadingFinished();
                break;
            }
            // Sync result: rebuilds knownCategories from the current subscriptions plus the synced
            // list and drops "__all__"; subscribed itself is left unchanged.
            case 102: {
                if (!(msg.obj instanceof RefreshRequest) || subscribed.isEmpty()) {
                    break;
                }
                final RefreshRequest request = (RefreshRequest) msg.obj;
                this.knownCategories.clear();
                this.knownCategories.putAll(subscribed);
                this.knownCategories.putAll(request.categories);
                this.knownCategories.remove("__all__");
                notifyLoadingFinished();
                break;
            }
            default: {
               break;
            }
        }
    }

    public void removeListener(final CategoryListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Refreshes when the last good refresh is older than one hour when loadPage is true, or two
     * hours otherwise; a lastRefreshTime of 0 always qualifies.
     */
    public void refreshIfNeeded(final boolean loadPage) {
        final long currentTime = System.currentTimeMillis();
        long refreshInterval = loadPage ? 60 * 60 * 1000 : 120 * 60 * 1000;
        if (Logger.debug()) {
            Logger.d("CategoryManager", "interval=" + (refreshInterval / 1000));
        }
        if (currentTime - this.lastRefreshTime < refreshInterval) {
            if (Logger.debug()) {
                Logger.d("CategoryManager", "do not refresh category now. count down " +
                        (refreshInterval - currentTime + this.lastRefreshTime) / 1000 + "s.");
            }
            return;
        }
        if (Logger.debug()) {
            Logger.d("CategoryManager", "more " +
                (currentTime - this.lastRefreshTime - refreshInterval) / 1000 + "s.");
        }
        // && binds tighter than ||. A request started within 30 seconds always blocks, while
        // missing network blocks only after loading, so offline startup still reads local data.
        if (currentTime - lastNetworkTime < 30 * 1000 ||
                !NetworkUtils.isNetworkAvailable(appContext) && loaded) {
            return;
        }
        if (!loaded) {
            loadLocalData();
        } else {
            requestRemoteCategories();
        }
    }

    /**
     * Checks the first entries of subscribed. With maxVisible 2 and [__all__, a, b, c, d], max is
     * min(5, 3) = 3. The loop breaks only when index exceeds 3, so indices 0 to 3 (__all__, a, b,
     * c) are visible and d is not.
     */
    public boolean isVisible(final String category) {
        if (this.maxVisible < 0) {
            return true;
        }
        if (category == null) {
            return false;
        }
        final int max = Math.min(this.subscribed.size(), this.maxVisible + 1);
        int index = 0;
        for (String item : subscribed.keySet()) {
            if (index > max) {
                break;
            }
            if (!StringUtils.isEmpty(item) && item.equals(category)) {
                return true;
            }
            index++;
        }
        return false;
    }

    public void notifyStateChanged() {
        for (CategoryListener listener: listeners) {
            if (listener != null) {
                listener.onStateChanged();
            }
        }
    }

    /**
     * Returns null until the local load finished. The copy lets "__all__" be removed without
     * touching subscribed.
     */
    public String getSubscribedJson(final boolean hasAll) {
        if (!loaded) {
            return null;
        }
        final Map<String, CategoryItem> checkedList = new LinkedHashMap<String, CategoryItem>(subscribed);
        if (!hasAll) {
            checkedList.remove("__all__");
        }
        if (checkedList.isEmpty()) {
            EventLogger.onEvent(appContext, "category", "get_subscribe_empty");
        }
        return listToJson(checkedList.keySet());
    }

    /**
     * Keeps only known ids and "__all__", in caller order, with duplicates collapsed. If none
     * match, rebuildSubscribed leaves subscribed unchanged, but the current list is still saved.
     */
    public void setSubscribedCategories(final Collection<String> categories, final boolean forceRefresh) {
        if (categories == null) {
            return;
        }
        final Map<String, CategoryItem> filteredList = new LinkedHashMap<String, CategoryItem>();
        for (String category : categories) {
            if (this.knownCategories.containsKey(category)) {
                filteredList.put(category, this.knownCategories.get(category));
            } else if (this.allCategory.category.equals(category)) {
                filteredList.put(category, this.allCategory);
            }
        }
        rebuildSubscribed(filteredList);
        saveList(1);
        if (forceRefresh) {
            requestRemoteCategories();
        }
    }

    /**
     * Serializes the chosen map's keys now, on the caller's thread, so later changes do not alter
     * the saved value; only the preference write runs on the task. Type 4 saves nothing.
     */
    private void saveList(int listType) {
        Collection<String> dest = null;
        switch (listType) {
            case 1: {
                dest = this.subscribed.keySet();
                break;
            }
            case 2: {
                dest = this.downloaded.keySet();
                break;
            }
            case 3: {
                dest = this.tipNew.keySet();
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                dest = this.subNew.keySet();
                break;
            }
            default: {
                break;
            }
        }
        if (dest == null) {
            return;
        }
        // A subscription list of size one holds only "__all__" and is logged as an empty save.
        if (listType == 1 && dest.size() == 1) {
            EventLogger.onEvent(appContext, "category", "pref_save_empty");
        }
        new SaveListTask(listType).execute(listToJson(dest));
    }

    public void clearSubNew() {
        this.subNew.clear();
        saveList(5);
        notifyStateChanged();
    }

    /**
     * Adds only ids not yet known, never replacing existing items or "__all__"; it neither saves
     * nor notifies.
     */
    public void addCategories(Collection<CategoryItem> items) {
        if (items != null) {
            for (CategoryItem item : items) {
                if (item != null && !StringUtils.isEmpty(item.category) &&
                        !"__all__".equals(item.category) &&
                        !this.knownCategories.containsKey(item.category)) {
                    this.knownCategories.put(item.category, item);
                }
            }
        }
    }

    /**
     * Clears the new flag on every known item and the persisted tip list, then reports through
     * onLoadingChanged(false).
     */
    public void clearTipNew() {
        for (CategoryItem item: this.knownCategories.values()) {
            item.tip_new = false;
        }
        this.tipNew.clear();
        saveList(3);
        notifyLoadingFinished();
    }

    /**
     * Before loading, this only triggers the local load, which itself chains into a remote fetch.
     */
    public void refresh() {
        clearTipStates();
        if (!loaded) {
            loadLocalData();
        } else {
            requestRemoteCategories();
        }
    }

    /**
     * Clears tip, new-subscription and read state and persists the first two; listeners are not
     * notified.
     */
    public void clearTipStates() {
        this.tipNew.clear();
        this.subNew.clear();
        this.readCategories.clear();
        saveList(3);
        saveList(5);
    }

    public String getLocalCityName() {
        final CategoryItem localItem = getCategory("news_local");
        if (localItem != null && localItem.isValid()) {
            return localItem.getDisplayName();
        }
        return null;
    }

    /**
     * Subscribed categories first, then the rest, each group in knownCategories order rather than
     * subscription order; "__all__" appears only if knownCategories holds it.
     */
    public List<CategoryItem> getOrderedCategories() {
        final List<CategoryItem> result = new ArrayList<CategoryItem>();
        collectSelected(result, true);
        collectSelected(result, false);
        return result;
    }

    /**
     * True only while news_local still has the placeholder name set in initBuiltinCategories,
     * before setLocalCityName renames it.
     */
    public boolean hasDefaultLocalName() {
        final CategoryItem localItem = getCategory("news_local");
        if (localItem != null && "本地".equals(localItem.name)) {
            return true;
        }
        return false;
    }

    /**
     * Lists subscribed categories, downloaded ones first, each group keeping subscription order,
     * and sets each item's download flag.
     */
    public List<CategoryItem> getDownloadableCategories() {
        final List<CategoryItem> result = new ArrayList<CategoryItem>();
        final List<CategoryItem> nonDownloadedList = new ArrayList<CategoryItem>();
        for (CategoryItem item: this.subscribed.values()) {
            if (this.downloaded.containsKey(item.category)) {
                item.download = true;
                result.add(item);
            } else {
                item.download = false;
                nonDownloadedList.add(item);
            }
        }
        result.addAll(nonDownloadedList);
        // On the first offline use every listed category is marked downloaded, "__all__" is added
        // at the front if missing, and the download list is saved.
        if (app.isFirstOffline()) {
            app.setFirstOffline(false);
            for (CategoryItem item: result) {
                item.download = true;
                downloaded.put(item.category, item);
            }
            boolean foundAll = false;
            for (CategoryItem item: result) {
                if ("__all__".equals(item.category)) {
                    foundAll = true;
                    break;
                }
            }
            if (!foundAll) {
                allCategory.download = true;
                downloaded.put(allCategory.category, allCategory);
                result.add(0, allCategory);
            }
            saveList(2);
        }
        return result;
    }

    /**
     * Performs a blocking POST on the calling thread and posts message 102 on success. It reuses
     * the current requestId without incrementing it, and swallows every exception.
     */
    public void updateFromServer() {
        final long sysTime = System.currentTimeMillis();
        if (sysTime - this.lastSyncTime < 60 * 1000) {
            return;
        }
        final String url = TextSizeConfig.categorySyncUrl;
        final RefreshRequest request = new RefreshRequest(this.requestId);
        request.userCity = this.app.getLocalCityName();
        request.version = this.categoryVersion;
        request.categories.putAll(this.subscribed);
        final ArrayList<RequestParam> params = buildRequestParams(request);
        try {
            // Stamped before the request, so failed or empty responses also block another sync for
            // 60 seconds.
            this.lastSyncTime = sysTime;
            final String response = NetworkUtils.executePost(-1, url, params);
            if (StringUtils.isEmpty(response)) {
                return;
            }
            final JSONObject obj = new JSONObject(response);
            if (!"success".equals(obj.getString("message"))) {
                return;
            }
            final JSONObject data = obj.optJSONObject("data");
            if (data == null) {
                return;
            }
            request.refreshTime = System.currentTimeMillis();
            request.version = data.optString("version");
            final JSONArray array = data.optJSONArray("data");
            parseCategories(request.categories, array, true);
            if (request.categories == null || request.categories.isEmpty()) {
                return;
            }
            final Message msg = handler.obtainMessage(102);
            msg.obj = request;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the loading state to each non-null listener on the caller's thread.
     */
    public void notifyLoadingState(final boolean loaded) {
        for (CategoryListener listener : listeners) {
            if (listener != null) {
                listener.onLoadingChanged(loaded);
            }
        }
    }
}
