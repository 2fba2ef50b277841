/*
 * Subclass of CoverImageLoader that adds nothing: both constructors pass their arguments straight
 * through. They name the backing loader by its full class name because this class's own simple
 * name is ImageLoader.
 */
package com.ss.android.newmedia.app;

import android.content.Context;

import com.ss.android.common.util.ImageCache;

/**
 * The feed's name for {@link CoverImageLoader} (same arguments, same role).
 */
public class ImageLoader extends CoverImageLoader {
    /**
     * Passes a progressRes of 0, so views are cleared rather than showing a progress drawable
     * while loading.
     */
    public ImageLoader(Context context, ImageCache cache, int minMemoryCount, int maxMemoryCount,
                       int threads, com.ss.android.newmedia.ImageLoader loader, int maxWidth, int maxHeight) {
        super(context, cache, minMemoryCount, maxMemoryCount, threads, loader, maxWidth, maxHeight);
    }

    public ImageLoader(Context context, ImageCache cache, int minMemoryCount, int maxMemoryCount,
                       int threads, com.ss.android.newmedia.ImageLoader loader, int maxWidth, int maxHeight,
                       int progressRes) {
        super(context, cache, minMemoryCount, maxMemoryCount, threads, loader, maxWidth, maxHeight, progressRes);
    }
}
