package com.ss.android.article.base.feature.app.image.loader;

public class ImageManager {
}
