/*
 * bind is the single path behind every load and bind method: it tags the view with the url, shows
 * a memory-cached bitmap at once, else the default, then asks the ImageLoader for a size by size
 * bitmap. The view's tag records which url the view wants, and each result is checked against it,
 * so a view bound to another url meanwhile ignores the result. While paused, requests wait per
 * view in a weak map until resume() replays them. Night mode and the load listener are applied
 * each time a bitmap is shown.
 */
package com.ss.android.newmedia;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.LruCache;
import android.widget.ImageView;

import com.ss.android.common.util.ImageCache;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads small images (avatars, icons) into image views: a default drawable first, then the
 * bitmap from the loader's file cache, scaled to the size and rounded (circle or corners).
 * stop()/pause() hold new loads back, resume() lets them run, destroy()/release() drop the
 * memory cache.
 */
public class AvatarLoader {
    /** Turns a loaded bitmap into the one shown (e.g. a rounded icon). */
    public interface BitmapTransform {
        Bitmap transform(Bitmap src);
    }

    /** Told each time an image was loaded into its view. */
    public interface LoadListener {
        void onAvatarLoaded(ImageView view, String url, Bitmap bitmap);
    }

    /**
     * 0 means no default drawable: showDefault clears the view instead.
     */
    private final int defaultRes;
    protected final ImageCache cache;
    private final ImageLoader loader;
    private final int size;
    private final int radius;
    private final boolean round;
    private final BitmapTransform transform;
    private final int strokeAlpha;
    private final int strokeWidth;
    /**
     * Counts entries, not bytes, since sizeOf is not overridden: at most 32 shaped bitmaps, keyed
     * by url.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(32);
    /**
     * Weak keys, so a view that goes away while paused is not held; keyed by view, so a later
     * parked request for the same view replaces the earlier {url, key}.
     */
    private final Map<ImageView, String[]> pending = new WeakHashMap<ImageView, String[]>();
    private boolean paused;
    private boolean allowLoad = true;
    private boolean nightMode;
    private LoadListener loadListener;

    public AvatarLoader(int defaultRes, ImageCache cache, ImageLoader loader, int size,
                        boolean keepRatio, int radius, boolean round) {
        this(defaultRes, cache, loader, size, radius, round, null, 0, 0);
    }

    public AvatarLoader(int defaultRes, ImageCache cache, ImageLoader loader, int size,
                        boolean keepRatio, BitmapTransform transform) {
        this(defaultRes, cache, loader, size, 0, false, transform, 0, 0);
    }

    protected AvatarLoader(int defaultRes, ImageCache cache, ImageLoader loader, int size, int radius,
                           boolean round, BitmapTransform transform, int strokeAlpha, int strokeWidth) {
        this.defaultRes = defaultRes;
        this.cache = cache;
        this.loader = loader;
        this.size = size;
        this.radius = radius;
        this.round = round;
        this.transform = transform;
        this.strokeAlpha = strokeAlpha;
        this.strokeWidth = strokeWidth;
    }

    public void setLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    /** When false only images already in memory are shown. */
    public void setAllowLoad(boolean allow) {
        this.allowLoad = allow;
    }

    /** Night mode darkens the images shown from now on. */
    public void setNightMode(boolean night) {
        this.nightMode = night;
    }

    public void loadAvatar(ImageView view, String url) {
        bind(view, url, null);
    }

    public void bindAvatar(ImageView view, String url) {
        bind(view, url, null);
    }

    public void bindAvatarUrl(ImageView view, String url) {
        bind(view, url, null);
    }

    public void load(ImageView view, String url) {
        bind(view, url, null);
    }

    public void bindImage(ImageView view, ImageInfo info) {
        bind(view, info != null ? info.mUri : null, info != null ? info.mKey : null);
    }

    public void loadImage(ImageView view, ImageInfo info) {
        bindImage(view, info);
    }

    /** Shows the default drawable and forgets any load pending for the view. */
    public void clearAvatar(ImageView view) {
        if (view == null) {
            return;
        }
        // Clearing the tag makes a load still in flight or parked for this view drop its result,
        // since both check the tag.
        view.setTag(R.id.tag_avatar_url, null);
        showDefault(view);
    }

    public void pause() {
        paused = true;
    }

    public void stop() {
        paused = true;
    }

    public void resume() {
        paused = false;
        Map<ImageView, String[]> held = new HashMap<ImageView, String[]>(pending);
        pending.clear();
        for (Map.Entry<ImageView, String[]> entry : held.entrySet()) {
            ImageView view = entry.getKey();
            String[] req = entry.getValue();
            // Skips views whose tag no longer matches, e.g. one parked for url A and then cleared
            // with clearAvatar, whose tag is null.
            if (view != null && req[0].equals(view.getTag(R.id.tag_avatar_url))) {
                bind(view, req[0], req[1]);
            }
        }
    }

    public void destroy() {
        // Still paused afterwards, so later binds park until resume() is called.
        paused = true;
        pending.clear();
        memory.evictAll();
    }

    public void release() {
        destroy();
    }

    private void showDefault(ImageView view) {
        if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        } else {
            view.setImageDrawable(null);
        }
        applyNight(view);
    }

    private void applyNight(ImageView view) {
        if (nightMode) {
            // Black at alpha 128 of 255 drawn SRC_ATOP darkens the image by about half and leaves
            // its transparent parts clear.
            view.setColorFilter(Color.argb(128, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            view.clearColorFilter();
        }
    }

    private void bind(final ImageView view, final String url, String key) {
        if (view == null) {
            return;
        }
        if (url == null || url.length() == 0) {
            clearAvatar(view);
            return;
        }
        view.setTag(R.id.tag_avatar_url, url);
        Bitmap cached = memory.get(url);
        if (cached != null) {
            show(view, url, cached);
            return;
        }
        showDefault(view);
        // Such a bind is not parked, so resume() will not retry it; the view keeps the default
        // until bound again.
        if (!allowLoad || loader == null) {
            return;
        }
        if (paused) {
            pending.put(view, new String[] {url, key});
            return;
        }
        loader.loadAsync(url, key, size, size, new ImageLoader.Callback() {
            @Override
            public void onLoaded(String loadedUrl, Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                Bitmap shown = shape(bitmap);
                // Cached even if the view has moved on, so binding the url again later is a hit
                // and skips loading and shaping.
                memory.put(loadedUrl, shown);
                // If the view was bound to A and then B, A's late result is cached but not shown,
                // since the tag is now B.
                if (loadedUrl.equals(view.getTag(R.id.tag_avatar_url))) {
                    show(view, loadedUrl, shown);
                }
            }
        });
    }

    private void show(ImageView view, String url, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        applyNight(view);
        if (loadListener != null) {
            loadListener.onAvatarLoaded(view, url, bitmap);
        }
    }

    private Bitmap shape(Bitmap src) {
        if (transform != null) {
            return transform.transform(src);
        }
        if (!round && radius <= 0 && strokeWidth <= 0) {
            return src;
        }
        // A square side: size when positive, else the shorter side; a 200x120 bitmap with size 0
        // gives 120, and the scale below squashes it to 120x120 without keeping its ratio.
        int w = size > 0 ? size : Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap scaled = Bitmap.createScaledBitmap(src, w, w, true);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, w, w);
        // A circle uses half the side, e.g. 48 for 96; otherwise the given radius, with 0 giving
        // square corners.
        float r = round ? w / 2f : radius;
        canvas.drawRoundRect(rect, r, r, paint);
        if (strokeWidth > 0) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(strokeWidth);
            stroke.setColor(Color.argb(strokeAlpha, 0, 0, 0));
            // The stroke is centred on its path, so insetting by half its width keeps it inside
            // the bitmap: width 4 insets by 2.
            rect.inset(strokeWidth / 2f, strokeWidth / 2f);
            canvas.drawRoundRect(rect, r, r, stroke);
        }
        return out;
    }
}
