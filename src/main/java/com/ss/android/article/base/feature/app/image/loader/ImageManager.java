package com.ss.android.article.base.feature.app.image.loader;

/**
 * The screen that manages the images of a list (it opens a tapped image): the feed's adapter
 * keeps it for its rows.
 */
public interface ImageManager {
}
