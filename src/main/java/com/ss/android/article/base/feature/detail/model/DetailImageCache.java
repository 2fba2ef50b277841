package com.ss.android.article.base.feature.detail.model;

import com.ss.android.newmedia.data.ImageInfo;

import java.util.Map;

/**
 * The image infos of the feed that opened a detail page (by url), handed over so the page can show
 * images the feed has already loaded. The feed sets it when it opens an article and clears it when
 * it goes away.
 */
public final class DetailImageCache {
    private static Map<String, ImageInfo> images;

    private DetailImageCache() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized void set(Map map) {
        images = map;
    }

    /** The image info of url that the feed has, or null. */
    public static synchronized ImageInfo get(String url) {
        return images != null && url != null ? images.get(url) : null;
    }
}
