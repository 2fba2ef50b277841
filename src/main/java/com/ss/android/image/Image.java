package com.ss.android.image;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An image to show: its url, the other urls it can be fetched from (a JSON array of
 * {"url": ...}), its size and its type.
 */
public class Image {

    /** A plain image. */
    public static final int TYPE_NORMAL = 0;
    /** An animated gif. */
    public static final int TYPE_GIF = 2;

    public String url;
    public String urlList;
    public int width;
    public int height;
    public int type = TYPE_NORMAL;

    public Image() {
    }

    public Image(String url, String urlList, int width, int height) {
        this.url = url;
        this.urlList = urlList;
        this.width = width;
        this.height = height;
        if (isGifUrl(url)) {
            this.type = TYPE_GIF;
        }
    }

    private static boolean isGifUrl(String url) {
        if (url == null) {
            return false;
        }
        int q = url.indexOf('?');
        String path = q >= 0 ? url.substring(0, q) : url;
        return path.toLowerCase().endsWith(".gif");
    }

    public boolean isGif() {
        return type == TYPE_GIF || isGifUrl(url);
    }

    /** The urls to try, in order: the url, then those of the url list. */
    public List<String> getUrls() {
        List<String> urls = new ArrayList<String>();
        if (url != null && url.length() > 0) {
            urls.add(url);
        }
        if (urlList != null && urlList.length() > 0) {
            try {
                JSONArray array = new JSONArray(urlList);
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.opt(i);
                    String u = item instanceof JSONObject ? ((JSONObject) item).optString("url", null)
                            : item instanceof String ? (String) item : null;
                    if (u != null && u.length() > 0 && !urls.contains(u)) {
                        urls.add(u);
                    }
                }
            } catch (Exception e) {
                // a malformed list adds no urls
            }
        }
        return urls;
    }
}
