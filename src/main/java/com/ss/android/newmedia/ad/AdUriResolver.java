package com.ss.android.newmedia.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's own ads of its screens (app recommendations of the drawer and the settings, splash
 * ads) and the launch uris of advertised apps. The list comes from the API
 * ({@code /service/1/app_ad/}: {"data": [{"position", "type", "title", "url", "open_url",
 * "package_name"}]}), is saved in the preferences and read back at start.
 */
public class AdUriResolver {
    static final String PREFS = "app_ad";
    static final String KEY_DATA = "data";
    private static final String AD_URL = Constants.url("/service/1/app_ad/");
    private static AdUriResolver sInstance;

    /** An app recommendation at a place of the app ("setting_app_recommend", ...). */
    public static class AppRecommendation {
        /** The place, under the names the screens read it by. */
        public String key;
        public String position;
        public String scene;
        /** "own_applist", "wap_app", "splash"... */
        public String type;
        public String title;
        public String url;
        public String openUrl;
        public String packageName;
    }

    /** The drawer's name for a recommendation. */
    public static class AdItem extends AppRecommendation {
    }

    /** The mine page's name for a recommendation. */
    public static class AppRecommendItem extends AppRecommendation {
    }

    /** Told when the recommendations changed (drawer). */
    public interface OnAdLoadListener {
        void onRecommendRefresh();
    }

    /** Told when the recommendations changed (mine page). */
    public interface AppRecommendListener {
        void onAccountRefresh();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> listeners = new CopyOnWriteArrayList<Object>();
    private volatile JSONArray items = new JSONArray();
    private boolean loaded;

    private AdUriResolver(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdUriResolver getInstance(Context context) {
        if (sInstance == null && context != null) {
            sInstance = new AdUriResolver(context);
            sInstance.load();
        }
        return sInstance;
    }

    /** Reads the saved list. */
    public void load() {
        String data = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DATA, null);
        if (data != null) {
            try {
                items = new JSONArray(data);
            } catch (Exception e) {
                items = new JSONArray();
            }
        }
        loaded = true;
    }

    /** Fetches the list again in the background, saves it and tells the listeners. */
    public void refresh() {
        new Thread("app-ad") {
            @Override
            public void run() {
                try {
                    String body = NetworkUtils.executeGet(512 * 1024, AD_URL);
                    JSONObject json = new JSONObject(body);
                    JSONArray data = json.optJSONArray("data");
                    if (data == null) {
                        return;
                    }
                    items = data;
                    SharedPreferences.Editor editor =
                            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
                    editor.putString(KEY_DATA, data.toString()).apply();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyListeners();
                        }
                    });
                } catch (Exception e) {
                    Logger.w("AdUriResolver", "app ad refresh failed: " + e);
                }
            }
        }.start();
    }

    /** Forgets the listeners (at exit). */
    public void release() {
        listeners.clear();
    }

    public void addListener(OnAdLoadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addListener(AppRecommendListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnAdLoadListener listener) {
        listeners.remove(listener);
    }

    public void removeListener(AppRecommendListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (Object l : listeners) {
            if (l instanceof OnAdLoadListener) {
                ((OnAdLoadListener) l).onRecommendRefresh();
            }
            if (l instanceof AppRecommendListener) {
                ((AppRecommendListener) l).onAccountRefresh();
            }
        }
    }

    /** The recommendation at a place, or null; {@code type} narrows it when not null. */
    public AdItem getAd(String position, String type) {
        return find(position, type, new AdItem());
    }

    public AppRecommendItem getRecommendation(String position, String type) {
        return find(position, type, new AppRecommendItem());
    }

    /** All splash ads. */
    public List<AppRecommendation> getSplashAds() {
        List<AppRecommendation> list = new ArrayList<AppRecommendation>();
        JSONArray arr = items;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null && "splash".equals(o.optString("type"))) {
                list.add(fill(new AppRecommendation(), o));
            }
        }
        return list;
    }

    /** The launch uri of the advertised app of this package, or null. */
    public String getUri(String packageName) {
        JSONArray arr = items;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null && packageName != null && packageName.equals(o.optString("package_name"))) {
                String uri = o.optString("open_url");
                return uri.length() > 0 ? uri : null;
            }
        }
        return null;
    }

    private <T extends AppRecommendation> T find(String position, String type, T out) {
        if (!loaded) {
            load();
        }
        JSONArray arr = items;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null && position != null && position.equals(o.optString("position"))
                    && (type == null || type.equals(o.optString("type")))) {
                return fill(out, o);
            }
        }
        return null;
    }

    private static <T extends AppRecommendation> T fill(T r, JSONObject o) {
        r.position = o.optString("position");
        r.key = r.position;
        r.scene = r.position;
        r.type = o.optString("type");
        r.title = o.optString("title");
        r.url = o.optString("url");
        r.openUrl = o.optString("open_url");
        r.packageName = o.optString("package_name");
        return r;
    }
}
