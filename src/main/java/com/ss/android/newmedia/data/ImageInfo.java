package com.ss.android.newmedia.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * An image of the feed: its main url, its fallback url list (as a JSON array string), its size
 * and the cache key derived from the url.
 */
public class ImageInfo {
    public final String mUri;
    public final String mUrlList;
    public final String mKey;
    public int mWidth;
    public int mHeight;

    public ImageInfo(String uri, String urlList) {
        this(uri, urlList, 0, 0);
    }

    public ImageInfo(String uri, String urlList, int width, int height) {
        mUri = uri;
        mUrlList = urlList;
        mWidth = width;
        mHeight = height;
        mKey = uri == null || uri.length() == 0 ? null : md5(uri);
    }

    /** An image with a url (and a known size when one was given). */
    public boolean isValid() {
        return mUri != null && mUri.length() > 0 && mWidth >= 0 && mHeight >= 0;
    }

    /**
     * Reads {"url" or "uri", "url_list": [{"url": ..}], "width", "height"}; null when no url.
     * A large image without a size keeps 0 x 0.
     */
    public static ImageInfo fromJson(JSONObject json, boolean large) {
        if (json == null) {
            return null;
        }
        String uri = json.optString("url", null);
        if (uri == null || uri.length() == 0) {
            uri = json.optString("uri", null);
        }
        JSONArray list = json.optJSONArray("url_list");
        if ((uri == null || uri.length() == 0) && list != null && list.length() > 0) {
            JSONObject first = list.optJSONObject(0);
            uri = first != null ? first.optString("url", null) : list.optString(0, null);
        }
        if (uri == null || uri.length() == 0) {
            return null;
        }
        return new ImageInfo(uri, list != null ? list.toString() : null,
                json.optInt("width"), json.optInt("height"));
    }

    /** The image's url, or the first of its url list when {@code fromList} is set; null for none. */
    public static String getUrlFromImageInfo(ImageInfo info, boolean fromList) {
        if (info == null) {
            return null;
        }
        if (fromList && info.mUrlList != null) {
            try {
                JSONArray list = new JSONArray(info.mUrlList);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    String url = o != null ? o.optString("url", null) : list.optString(i, null);
                    if (url != null && url.length() > 0) {
                        return url;
                    }
                }
            } catch (Exception ignored) {
                // fall back to the main url
            }
        }
        return info.mUri;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }
}
