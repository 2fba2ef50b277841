package com.ss.android.newmedia.ad;

import android.app.Activity;

import com.ss.android.common.util.Logger;
import com.ss.android.newmedia.ErrorHelper;

/**
 * Handles the click on an ad served by an ad SDK: the ad's extra names the url to open.
 */
public class AdClickHandler {
    private static final AdClickHandler INSTANCE = new AdClickHandler();

    public static AdClickHandler getInstance() {
        return INSTANCE;
    }

    /** Opens the url of the ad's extra ("url" of its JSON, or the extra itself). */
    public void onAdClick(Activity activity, String sdkAdId, String sdkAdExtra, boolean fromDetail) {
        if (activity == null || sdkAdExtra == null || sdkAdExtra.length() == 0) {
            return;
        }
        String url = sdkAdExtra;
        try {
            url = new org.json.JSONObject(sdkAdExtra).optString("url", sdkAdExtra);
        } catch (Exception ignored) {
            // the extra is the url itself
        }
        Logger.d("AdClickHandler", "sdk ad " + sdkAdId + " -> " + url);
        if (!ErrorHelper.openSchema(activity, url)) {
            ErrorHelper.openWebUrl(activity, url);
        }
    }
}
