/*
 * Runs when the avatar loader hands back a bitmap. It wraps the bitmap in a drawable, caches that
 * drawable by URL in the fragment's drawable cache, and shows it blurred in the fragment's blur
 * view.
 */
package com.ss.android.article.base.feature.mine;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ss.android.article.base.utils.ImageUtils;
import com.ss.android.newmedia.AvatarLoader;

import java.lang.ref.SoftReference;

/**
 * The user avatar of the mine page is loaded: it also shows, blurred, behind the header.
 */
public class AvatarLoadListener implements AvatarLoader.LoadListener {
    private final MyPageFragment fragment;

    public AvatarLoadListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAvatarLoaded(ImageView view, String url, Bitmap bitmap) {
        // Does nothing for a null bitmap, a missing blur view or a fragment with no activity, so
        // the cache and the view change only together.
        if (bitmap == null || fragment.blurImageView == null || fragment.getActivity() == null) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(fragment.getResources(), bitmap);
        // The cache holds a soft reference, so the drawable can be reclaimed under memory
        // pressure.
        fragment.drawableCache.put(url, new SoftReference<Drawable>(drawable));
        fragment.blurImageView.setImageDrawable(drawable);
        ImageUtils.setImageBlur(fragment.blurImageView, true);
    }
}
