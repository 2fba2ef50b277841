package com.ss.android.article.base.feature.detail.model;

import org.json.JSONObject;

/**
 * A picture ad at the foot of an article, shown at the content width with its own aspect ratio.
 */
public class ImageAd extends DetailAd {
    public int width;
    public int height;

    @Override
    public boolean isValid() {
        return id > 0 && notEmpty(imageUrl) && width > 0 && height > 0
                && (notEmpty(openUrl) || notEmpty(webUrl) || notEmpty(downloadUrl));
    }

    public static ImageAd parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        ImageAd ad = new ImageAd();
        ad.read(json);
        ad.width = json.optInt("width");
        ad.height = json.optInt("height");
        return ad;
    }
}
