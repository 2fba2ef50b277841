package com.ss.android.article.base.feature.app.image.listener;

import com.ss.android.article.base.feature.app.image.loader.ImageManager;

/**
 * A screen that opens the images tapped in its lists; the feed hands it to its adapter as the
 * image manager of its rows.
 */
public interface ImageClickListener extends ImageManager {
}
