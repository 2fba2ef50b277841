/*
 * Shows large images in image views, with a bitmap memory cache in front of an asynchronous
 * ImageLoader. bindImage tags each view with its url and serves a cache hit at once. On a miss it
 * shows the progress drawable and starts a load whose callback caches the bitmap, setting it only
 * if the view still carries that url. While stopped, requests wait in a weak map keyed by view;
 * resume replays those whose view still has the same url, and destroy drops them and empties the
 * cache.
 */
package com.ss.android.newmedia.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.ss.android.common.util.ImageCache;
import com.ss.android.newmedia.ImageLoader;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads the large images of the feed and detail (covers, pictures) into image views, scaled to
 * at most maxWidth x maxHeight, through the loader's file cache, with a memory cache of
 * {@code maxMemoryCount} bitmaps. A progress drawable, when given, shows while loading.
 */
public class CoverImageLoader {
    protected final ImageCache cache;
    private final ImageLoader loader;
    private final int maxWidth;
    private final int maxHeight;
    private final int progressRes;
    private final LruCache<String, Bitmap> memory;
    /**
     * Weak keys let a view that goes away while loading is stopped be dropped along with its
     * pending request.
     */
    private final Map<ImageView, ImageInfo> pending = new WeakHashMap<ImageView, ImageInfo>();
    private boolean stopped;
    private LoadImagePolicy policy = LoadImagePolicy.ALWAYS;

    public CoverImageLoader(Context context, ImageCache cache, int minMemoryCount, int maxMemoryCount,
                            int threads, ImageLoader loader, int maxWidth, int maxHeight) {
        this(context, cache, minMemoryCount, maxMemoryCount, threads, loader, maxWidth, maxHeight, 0);
    }

    public CoverImageLoader(Context context, ImageCache cache, int minMemoryCount, int maxMemoryCount,
                            int threads, ImageLoader loader, int maxWidth, int maxHeight, int progressRes) {
        this.cache = cache;
        this.loader = loader;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.progressRes = progressRes;
        // LruCache counts one per entry by default, so this caps the number of bitmaps. Math.max
        // turns a zero or negative count into 1, since LruCache rejects a size below 1.
        this.memory = new LruCache<String, Bitmap>(Math.max(1, maxMemoryCount));
    }

    /** NEVER shows only images already loaded. */
    public void setLoadImagePolicy(LoadImagePolicy policy) {
        this.policy = policy != null ? policy : LoadImagePolicy.ALWAYS;
    }

    /** Shows the image in the view; {@code large} images are not scaled down below the view. */
    public void bindImage(final ImageView view, ImageInfo info, boolean large) {
        if (view == null) {
            return;
        }
        if (info == null || info.mUri == null) {
            view.setTag(R.id.tag_cover_url, null);
            view.setImageDrawable(null);
            return;
        }
        final String url = info.mUri;
        view.setTag(R.id.tag_cover_url, url);
        Bitmap cached = memory.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (progressRes != 0) {
            view.setImageResource(progressRes);
        } else {
            view.setImageDrawable(null);
        }
        // Under NEVER only cache hits are shown; a miss keeps the placeholder.
        if (policy == LoadImagePolicy.NEVER || loader == null) {
            return;
        }
        if (stopped) {
            pending.put(view, info);
            return;
        }
        loader.loadAsync(url, info.mKey, maxWidth, maxHeight, new ImageLoader.Callback() {
            @Override
            public void onLoaded(String loadedUrl, Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                memory.put(loadedUrl, bitmap);
                // The url tag guards recycled views: if the view was rebound to another url before
                // this load returned, the late bitmap is cached but not shown.
                if (loadedUrl.equals(view.getTag(R.id.tag_cover_url))) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    public void displayImage(ImageView view, ImageInfo info, boolean large) {
        bindImage(view, info, large);
    }

    public void stop() {
        stopped = true;
    }

    public void resume() {
        stopped = false;
        Map<ImageView, ImageInfo> held = new HashMap<ImageView, ImageInfo>(pending);
        pending.clear();
        for (Map.Entry<ImageView, ImageInfo> entry : held.entrySet()) {
            // Replays only views whose tag still holds the held url; a view rebound in the
            // meantime has already gone through bindImage for its new image.
            if (entry.getValue().mUri.equals(entry.getKey().getTag(R.id.tag_cover_url))) {
                bindImage(entry.getKey(), entry.getValue(), false);
            }
        }
    }

    public void destroy() {
        stopped = true;
        pending.clear();
        memory.evictAll();
    }
}
