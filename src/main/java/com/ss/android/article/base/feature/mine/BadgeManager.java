/*
 * Keeps one process-wide instance. It applies the cached config JSON from preferences, then
 * fetches a fresh one on a background thread. The fresh one is applied on the main thread, after
 * which every listener is told. Applying rebuilds the drawer and mine entry lists and flags each
 * list as changed when its keys differ. It also replaces the badge counts. Clicked keys are
 * persisted, and they hide their badge until a later fetch brings a different nonzero count for
 * that key.
 */
package com.ss.android.article.base.feature.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's config of the left drawer ("drawer") and the mine page ("mine") entries, with the
 * badge count of each entry key. Kept in preferences, fetched again once per process; a clicked
 * entry loses its badge and "new" tag until the server counts it again.
 */
public class BadgeManager {
    static final String CONFIG_URL = Constants.url("/2/data/mine_config/");
    private static final String PREFS = "mine_badge_config";
    /**
     * Created once by getInstance; that is also the only place a fetch is started, so the server
     * is asked once per process.
     */
    private static BadgeManager instance;

    /** Hears about a new config or new badge counts. */
    public interface BadgeListener {
        default void onDrawerDataChanged() {
        }

        default void onMineDataChanged() {
        }
    }

    private final SharedPreferences prefs;
    /**
     * All shared state is changed on the main looper: the fetch thread only parses the response
     * and then posts its work here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BadgeListener> listeners = new ArrayList<BadgeListener>();
    /**
     * Replaced in full on each apply, from the config's "badges" object.
     */
    private final Map<String, Integer> badges = new HashMap<String, Integer>();
    /**
     * Persisted under "clicked"; survives restarts, unlike the counts, which come back from the
     * cached config.
     */
    private final Set<String> clicked = new HashSet<String>();
    private DrawerConfig drawerConfig;
    private MineSection mineSection;

    private BadgeManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The stored set is copied in, because the set that preferences return must not be
        // modified.
        clicked.addAll(prefs.getStringSet("clicked", new HashSet<String>()));
        String json = prefs.getString("config", null);
        if (json != null) {
            try {
                // Runs before fetch, so a fresh config is later compared against the cached one.
                apply(new JSONObject(json));
            } catch (Exception e) {
                // a broken cache is replaced by the next fetch
            }
        }
        fetch(context.getApplicationContext());
    }

    /**
     * Synchronized, so concurrent first calls can't build two instances, each starting its own
     * fetch.
     */
    public static synchronized BadgeManager getInstance(Context context) {
        if (instance == null) {
            instance = new BadgeManager(context);
        }
        return instance;
    }

    public void addListener(BadgeListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BadgeListener listener) {
        listeners.remove(listener);
    }

    /** The drawer entries ("drawer"), or null. */
    public DrawerConfig getConfig(String name) {
        // Any other name gives null, and so does "drawer" before any config has been applied.
        return "drawer".equals(name) ? drawerConfig : null;
    }

    /** The mine page entries ("mine"), or null. */
    public MineSection getSection(String name) {
        return "mine".equals(name) ? mineSection : null;
    }

    /** The badge of an entry key: a count, -1 for a dot, 0 for none. */
    public int getBadgeCount(String key) {
        // A clicked key reads 0 whatever the server sent. For example, with badges {wallet=3}:
        // wallet gives 3, an unknown key gives 0, and wallet gives 0 after clearBadge("wallet").
        if (key == null || clicked.contains(key)) {
            return 0;
        }
        Integer count = badges.get(key);
        return count != null ? count : 0;
    }

    public int getCount(String key) {
        return getBadgeCount(key);
    }

    /** The entry was opened: its badge and "new" tag go away. */
    public void clearBadge(String key) {
        if (key == null) {
            return;
        }
        clicked.add(key);
        // Saves a fresh copy, so the preferences get their own set instance.
        prefs.edit().putStringSet("clicked", new HashSet<String>(clicked)).apply();
        // Zeroes tip_new on the current items only; the next apply rebuilds them from the server's
        // values.
        if (drawerConfig != null) {
            for (DrawerItem item : drawerConfig.items) {
                if (key.equals(item.key)) {
                    item.tip_new = 0;
                }
            }
        }
        if (mineSection != null) {
            for (MineItem item : mineSection.items) {
                if (key.equals(item.key)) {
                    item.tip_new = 0;
                }
            }
        }
    }

    public void markClicked(String key) {
        clearBadge(key);
    }

    private void fetch(final Context context) {
        // With no network there is no retry in this process; the cached config stays in use.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        new Thread("BadgeManager") {
            @Override
            public void run() {
                try {
                    String body = NetworkUtils.executeGet(256 * 1024, CONFIG_URL);
                    JSONObject json = new JSONObject(body);
                    final JSONObject data = json.optJSONObject("data");
                    // Only a "success" message with a data object is used; anything else keeps the
                    // cached config.
                    if (!"success".equals(json.optString("message")) || data == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putString("config", data.toString()).apply();
                            apply(data);
                            // Iterates a copy, so a listener can add or remove listeners inside
                            // its callback. Both callbacks fire every time, whatever the changed
                            // flags.
                            for (BadgeListener listener : new ArrayList<BadgeListener>(listeners)) {
                                listener.onDrawerDataChanged();
                                listener.onMineDataChanged();
                            }
                        }
                    });
                } catch (Exception e) {
                    // the cached config stays
                }
            }
        }.start();
    }

    private void apply(JSONObject data) {
        // True only for the first apply (the cache, or the first fetch when nothing is cached).
        // That apply never brings back a clicked badge.
        boolean first = drawerConfig == null;
        DrawerConfig drawer = new DrawerConfig();
        JSONArray drawerItems = data.optJSONArray("drawer");
        for (int i = 0; drawerItems != null && i < drawerItems.length(); i++) {
            DrawerItem item = DrawerItem.fromJsonItem(drawerItems.optJSONObject(i));
            if (item != null) {
                drawer.items.add(item);
            }
        }
        // Set on the first apply, or when the keys differ in count or order. For example, [a, b]
        // against [b, a] counts as changed.
        drawer.changed = drawerConfig == null || !sameKeys(drawerConfig.items, drawer.items);
        drawerConfig = drawer;

        MineSection mine = new MineSection();
        JSONArray mineItems = data.optJSONArray("mine");
        for (int i = 0; mineItems != null && i < mineItems.length(); i++) {
            MineItem item = MineItem.fromJson(mineItems.optJSONObject(i));
            if (item != null) {
                mine.items.add(item);
            }
        }
        mine.changed = mineSection == null || !sameKeys(mineSection.items, mine.items);
        mineSection = mine;

        JSONObject counts = data.optJSONObject("badges");
        // The previous counts are kept, so each new count can be compared against them.
        Map<String, Integer> before = new HashMap<String, Integer>(badges);
        badges.clear();
        if (counts != null) {
            Iterator<String> keys = counts.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                int count = counts.optInt(key);
                badges.put(key, count);
                // a new count from the server shows again after a click
                Integer old = before.get(key);
                // Worked example: the previous count of msg is 2 and msg is clicked. A new count
                // of 5 removes msg from clicked, so 5 shows. A count of 2 again, or 0, leaves it
                // hidden. The remove call is last, so it runs only when the other checks pass.
                if (count != 0 && !first && (old == null || old != count) && clicked.remove(key)) {
                    prefs.edit().putStringSet("clicked", new HashSet<String>(clicked)).apply();
                }
            }
        }
    }

    /**
     * Compares keys position by position, after checking that both lists are the same size.
     */
    private static boolean sameKeys(List<? extends MineItem> a, List<? extends MineItem> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).key.equals(b.get(i).key)) {
                return false;
            }
        }
        return true;
    }
}
