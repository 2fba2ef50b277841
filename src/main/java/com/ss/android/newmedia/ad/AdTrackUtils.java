package com.ss.android.newmedia.ad;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tracking urls of an ad.
 */
public final class AdTrackUtils {
    private AdTrackUtils() {
    }

    /**
     * Reads a JSON array of urls or a single url string; the first url goes into mainUrl[0]
     * (null when there is none). Returns the list, or null when empty.
     */
    public static List<String> parseTrackUrls(Object tracks, String[] mainUrl) {
        List<String> list = new ArrayList<String>();
        if (tracks instanceof JSONArray) {
            JSONArray arr = (JSONArray) tracks;
            for (int i = 0; i < arr.length(); i++) {
                String url = arr.optString(i, null);
                if (url != null && url.length() > 0) {
                    list.add(url);
                }
            }
        } else if (tracks instanceof String && ((String) tracks).length() > 0) {
            list.add((String) tracks);
        }
        if (mainUrl != null && mainUrl.length > 0) {
            mainUrl[0] = list.isEmpty() ? null : list.get(0);
        }
        return list.isEmpty() ? null : list;
    }

    /** Reads a JSON array string of urls (as written back by Article); null when none. */
    public static List<String> parseUrlList(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return parseTrackUrls(new JSONArray(json), null);
        } catch (JSONException e) {
            return parseTrackUrls(json, null);
        }
    }
}
