package com.ss.android.article.base.feature.app.image;

import android.content.Context;

import com.ss.android.newmedia.ImageLoader;

/**
 * The image loader of the article screens: the app's image file cache.
 */
public class AppImageLoader extends ImageLoader {

    public AppImageLoader(Context context) {
        super(context);
    }
}
