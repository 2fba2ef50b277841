/*
 * Holds the signed-in user's account fields, filled from a JSON answer by applyUser and written
 * back to the preferences as the same JSON by saveData, so loadData can restore them at start.
 * Each writer changes the fields inside a lock on this object, so a save never sees half of an
 * update or reset.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's session: ids, name, avatar, mobile and the platforms bound to the account.
 * Saved in the shared preferences "ss_account". {@link AccountManager} is the one instance.
 */
public class SpipeData {
    static final String PREFS_NAME = "ss_account";

    protected long userId;
    protected String sessionKey = "";
    protected String userName = "";
    protected String avatarUrl = "";
    protected String mobile = "";
    protected long pgcId;
    protected String pgcName = "";
    protected long mediaId;
    protected String description = "";
    protected boolean commentFilter;
    protected final List<String> boundPlatforms = new ArrayList<String>();

    public static SpipeData instance() {
        return AccountManager.getInstance();
    }

    /**
     * A user counts as signed in only while the id is above zero; invalidateSession sets it back
     * to 0.
     */
    public boolean isLogin() {
        return userId > 0;
    }

    public long getUserId() {
        return userId;
    }

    /** Forgets the session, after the server said it is no longer valid. */
    public void invalidateSession() {
        synchronized (this) {
            userId = 0;
            sessionKey = "";
            userName = "";
            avatarUrl = "";
            mobile = "";
            pgcId = 0;
            pgcName = "";
            mediaId = 0;
            description = "";
            commentFilter = false;
            boundPlatforms.clear();
        }
    }

    /**
     * Takes the user of a login or account answer: {"user_id", "session_key", "name",
     * "avatar_url", "mobile", "media_id", "pgc_id", "pgc_name", "connects": [platform names]}.
     */
    protected void applyUser(JSONObject data) {
        synchronized (this) {
            userId = data.optLong("user_id", 0);
            // A missing session key keeps the one already held, while every other missing field
            // falls back to 0, false or an empty string.
            sessionKey = data.optString("session_key", sessionKey);
            userName = data.optString("name", "");
            avatarUrl = data.optString("avatar_url", "");
            mobile = data.optString("mobile", "");
            mediaId = data.optLong("media_id", 0);
            pgcId = data.optLong("pgc_id", 0);
            pgcName = data.optString("pgc_name", "");
            description = data.optString("description", "");
            commentFilter = data.optInt("comment_filter", 0) > 0;
            // The old list of platforms is cleared first, so the answer replaces it; null or empty
            // names in "connects" are skipped.
            boundPlatforms.clear();
            JSONArray connects = data.optJSONArray("connects");
            if (connects != null) {
                for (int i = 0; i < connects.length(); i++) {
                    String name = connects.optString(i, null);
                    if (name != null && name.length() > 0) {
                        boundPlatforms.add(name);
                    }
                }
            }
        }
    }

    public void loadData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = sp.getString("user", null);
        // With nothing saved, the fields stay as they are; saved text that is not valid JSON
        // clears the session instead.
        if (json == null) {
            return;
        }
        try {
            applyUser(new JSONObject(json));
        } catch (JSONException e) {
            invalidateSession();
        }
    }

    public void saveData(Context context) {
        JSONObject json = new JSONObject();
        try {
            synchronized (this) {
                // The keys match those that applyUser reads, so a saved user loads back the same;
                // the comment filter is stored as 1 or 0 to suit its optInt check there.
                json.put("user_id", userId);
                json.put("session_key", sessionKey);
                json.put("name", userName);
                json.put("avatar_url", avatarUrl);
                json.put("mobile", mobile);
                json.put("media_id", mediaId);
                json.put("pgc_id", pgcId);
                json.put("pgc_name", pgcName);
                json.put("description", description);
                json.put("comment_filter", commentFilter ? 1 : 0);
                json.put("connects", new JSONArray(boundPlatforms));
            }
        } catch (JSONException e) {
            // If building the JSON fails, nothing is written and the earlier saved copy stays.
            return;
        }
        // The editor's apply writes to disk in the background, so the saved copy may land after
        // this method returns.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("user", json.toString()).apply();
    }
}
