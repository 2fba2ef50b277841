package com.ss.android.article.base.feature.detail.model;

import com.ss.android.newmedia.ad.BaseAd;
import com.ss.android.newmedia.data.ImageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad at the foot of an article (banner, mixed banner or text link): its texts and image.
 */
public class DetailAd extends BaseAd {
    public String title;
    public String label;
    public String description;
    public String imageUrl;
    public ImageInfo icon;
    /** The urls to call when the ad was shown. */
    public final List<String> showUrls = new ArrayList<String>();

    /** A detail ad needs an id, a title or description, and somewhere to go. */
    public boolean isValid() {
        return id > 0 && (notEmpty(title) || notEmpty(description))
                && (notEmpty(openUrl) || notEmpty(webUrl) || notEmpty(downloadUrl));
    }

    static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /** Reads the ad fields; null for null json. */
    public static DetailAd parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        DetailAd ad = new DetailAd();
        ad.read(json);
        return ad;
    }

    void read(JSONObject json) {
        id = json.optLong("id");
        type = "app".equals(json.optString("type")) ? 1 : 2;
        title = json.optString("title");
        label = json.optString("label");
        description = json.optString("description");
        imageUrl = json.optString("image_url");
        JSONObject iconJson = json.optJSONObject("icon");
        icon = iconJson != null ? ImageInfo.fromJson(iconJson, false) : null;
        openUrl = json.optString("open_url");
        webUrl = json.optString("web_url");
        webTitle = json.optString("web_title");
        downloadUrl = json.optString("download_url");
        appName = json.optString("app_name");
        packageName = json.optString("package");
        source = json.optString("source");
        logExtra = json.optString("log_extra");
        JSONArray urls = json.optJSONArray("show_url_list");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            String url = urls.optString(i, null);
            if (url != null && url.length() > 0) {
                showUrls.add(url);
            }
        }
    }
}
