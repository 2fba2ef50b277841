/*
 * setUrl and setImage turn their input into a url list and hand it to load, which records the list
 * as the current request. A cached bitmap for any url is shown at once. Otherwise a pool thread
 * tries the urls in order, caches the first that decodes, and posts it to the main thread, where
 * it is shown only if that list is still current.
 */
package com.ss.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An image view that fetches its image over HTTP in the background and shows it when it
 * arrives (unless the view was given another image meanwhile). Images are kept in a shared
 * memory cache.
 */
public class AsyncImageView extends ImageView {

    /**
     * Shared by every instance, so at most three fetches run at once across the app; more wait in
     * the pool's queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The limit is in kilobytes because sizeOf reports kilobytes: 8 * 1024 is about 8 MB, and a
     * 100x100 ARGB_8888 bitmap (40000 bytes) counts as 39.
     */
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(8 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return Math.max(1, value.getByteCount() / 1024);
        }
    };

    private List<String> currentUrls;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the image at the url; null or "" clears the view. */
    public void setUrl(String url) {
        List<String> urls = new ArrayList<String>();
        if (url != null && url.length() > 0) {
            urls.add(url);
        }
        load(urls);
    }

    /** Shows the image, trying its urls in order; null clears the view. */
    public void setImage(Image image) {
        load(image == null ? new ArrayList<String>() : image.getUrls());
    }

    private void load(final List<String> urls) {
        currentUrls = urls;
        if (urls.isEmpty()) {
            setImageDrawable(null);
            return;
        }
        // The first url with a cached bitmap wins, even if an earlier url is not cached: for [a,
        // b] with only b cached, b is shown and nothing is fetched.
        for (String u : urls) {
            Bitmap cached = sCache.get(u);
            if (cached != null) {
                setImageBitmap(cached);
                return;
            }
        }
        setImageDrawable(null);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Stops at the first url that yields a bitmap; if every url fails the view stays
                // cleared.
                for (final String u : urls) {
                    final Bitmap bitmap = fetch(u);
                    if (bitmap != null) {
                        sCache.put(u, bitmap);
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A reference check, not equals: a later load of the same url
                                // builds a new list, so this older result is dropped, though it
                                // was already cached.
                                if (currentUrls == urls) {
                                    setImageBitmap(bitmap);
                                }
                            }
                        });
                        return;
                    }
                }
            }
        });
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Anything but a 2xx response counts as failure, e.g. 404 / 100 = 4, and the next url
            // is tried.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
