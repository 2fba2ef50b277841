// Plain stand-in for the Taobao ad SDK, which can't be had here: no slot ever holds an ad.
package com.ss.android.newmedia.ad;

import android.app.Activity;
import android.content.Context;

import com.ss.android.common.util.Logger;
import com.ss.android.newmedia.ErrorHelper;

import org.json.JSONObject;

/**
 * The app's access to the Taobao ad slots. The Taobao ad SDK is not part of this build, so no
 * slot ever holds an ad: loads fail, and the feed and the detail page show their other ads.
 */
public class TaoBaoAdManager {
    private static final TaoBaoAdManager INSTANCE = new TaoBaoAdManager();
    private static final long REFRESH_INTERVAL_MS = 10 * 60 * 1000L;

    /** Where the feed of a category shows the slot's ad. */
    public static class AdInfo {
        /** The feed item time (behot time, s) at which the ad goes in. */
        public long showTime;
        public long id;
        public String slotId;
        public String logExtra;
    }

    private String adData;
    private String adExtra;
    private long lastUpdate;

    public static TaoBaoAdManager getInstance() {
        return INSTANCE;
    }

    /** The ad to insert in the category's feed; none without the SDK. */
    public AdInfo getAdInfo(String category) {
        return null;
    }

    /** Refreshes the slots when forced or when the last refresh is old. */
    public void update(Context context, boolean force) {
        long now = System.currentTimeMillis();
        if (force || now - lastUpdate > REFRESH_INTERVAL_MS) {
            lastUpdate = now;
            adData = null;
            adExtra = null;
        }
    }

    public boolean needRefresh() {
        return System.currentTimeMillis() - lastUpdate > REFRESH_INTERVAL_MS;
    }

    /** Loads the slot's ad; false when there is none (always, without the SDK). */
    public boolean loadAd(Context context, String slotId) {
        Logger.d("TaoBao", "no ad SDK, slot " + slotId + " stays empty");
        return adData != null;
    }

    /** Same as loadAd, for the detail page's slot. */
    public boolean init(Activity activity, String slotId) {
        return loadAd(activity, slotId);
    }

    /** The JSON of the last loaded ad, or null. */
    public String getAdData() {
        return adData;
    }

    public String getAdExtra() {
        return adExtra;
    }

    /** The "ad_type" of an ad's JSON (2 or 3: app ads), 0 when unknown. */
    public int getTaoBaoAdType(String data, String slotId) {
        try {
            return new JSONObject(data).optInt("ad_type");
        } catch (Exception e) {
            return 0;
        }
    }

    /** Opens the page of the ad (the "click_url" or "url" of its JSON) and reports the click. */
    public void onAdClick(Context context, String data, String slotId) {
        try {
            JSONObject json = new JSONObject(data);
            String url = json.optString("click_url", json.optString("url"));
            if (url.length() > 0) {
                ErrorHelper.openUrl(context, url);
            }
            Logger.d("TaoBao", "ad clicked in slot " + slotId);
        } catch (Exception e) {
            Logger.w("TaoBao", "bad ad data: " + e);
        }
    }

    /** Reports that the ad was shown. */
    public void onAdShow(Activity activity, String data, String slotId) {
        Logger.d("TaoBao", "ad shown in slot " + slotId);
    }
}
