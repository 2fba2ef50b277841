package com.ss.android.article.base.feature.subscribe.api;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.subscribe.model.EntryItem;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;

import org.json.JSONObject;

/**
 * Loads the profile of a media entry from the API.
 */
public class ProfileLoader {

    static final String PROFILE_URL = Constants.url("/2/entry/profile/");

    /**
     * The entry of the media with its profile filled in, or null when it could not be had. Runs
     * the request on the caller's thread.
     */
    public static EntryItem fetchProfile(Long mediaId) throws Exception {
        if (mediaId == null || mediaId <= 0L) {
            return null;
        }
        UrlBuilder builder = new UrlBuilder(PROFILE_URL);
        builder.addParam("id", mediaId);
        String response = NetworkUtils.executeGet(-1, builder.build());
        if (response == null || response.length() == 0) {
            return null;
        }
        JSONObject json = new JSONObject(response);
        JSONObject data = json.optJSONObject("data");
        if (!"success".equals(json.optString("message")) || data == null) {
            return null;
        }
        EntryItem entry = EntryItem.obtain(mediaId);
        entry.mName = data.optString("name");
        entry.mDescription = data.optString("description");
        entry.mIconUrl = data.optString("avatar_url");
        entry.mShareUrl = data.optString("share_url");
        entry.setSubscribed(data.optBoolean("is_subscribed"));
        return entry;
    }
}
