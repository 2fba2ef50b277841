package com.ss.android.article.base.feature.app.image;

import android.content.Context;

import com.ss.android.newmedia.ImageLoader;

/**
 * Downloads the images of the feed into the app's image file cache, for the feed's loaders.
 */
public class ImageDownloader extends ImageLoader {

    public ImageDownloader(Context context) {
        super(context);
    }
}
