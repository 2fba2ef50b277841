package com.ss.android.newmedia.helper;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Fills the extras of the app recommendation screen from the recommend settings
 * (a JSON object: "title", "url", "list": [...]).
 */
public final class RecommendHelper {
    private RecommendHelper() {
    }

    public static void putRecommendExtras(Context context, Bundle bundle, String settingsJson) {
        if (bundle == null || settingsJson == null || settingsJson.length() == 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject(settingsJson);
            bundle.putString("title", json.optString("title"));
            bundle.putString("url", json.optString("url"));
            bundle.putString("list", json.optString("list"));
        } catch (Exception e) {
            bundle.putString("url", settingsJson);
        }
    }
}
