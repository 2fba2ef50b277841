package com.ss.android.common.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The memory cache of decoded images shared by a screen's image loaders, and the switch that
 * stops their work: after {@link #stop()} or {@link #cancel()} the loaders give up pending
 * loads.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> bitmaps;
    private volatile boolean stopped;

    public ImageCache() {
        int maxKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 16, 16 * 1024);
        bitmaps = new LruCache<String, Bitmap>(Math.max(maxKb, 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    /** Empties the cache. */
    public void clear() {
        bitmaps.evictAll();
    }

    /** Stops the loaders' work and empties the cache. */
    public void stop() {
        stopped = true;
        clear();
    }

    /** Stops the loaders' work. */
    public void cancel() {
        stopped = true;
    }
}
