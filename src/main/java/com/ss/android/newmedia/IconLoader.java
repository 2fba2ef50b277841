package com.ss.android.newmedia;

import com.ss.android.common.util.ImageCache;

/**
 * The feed's name for {@link AvatarLoader}; its long form also draws a ring of the given alpha
 * and width around the round image.
 */
public class IconLoader extends AvatarLoader {
    public IconLoader(int defaultRes, ImageCache cache, ImageLoader loader, int size,
                      boolean keepRatio, int radius, boolean round) {
        super(defaultRes, cache, loader, size, keepRatio, radius, round);
    }

    public IconLoader(int defaultRes, ImageCache cache, ImageLoader loader, int size,
                      boolean keepRatio, int radius, boolean round, int strokeAlpha, int strokeWidth) {
        super(defaultRes, cache, loader, size, radius, round, null, strokeAlpha, strokeWidth);
    }
}
