package com.ss.android.article.base.feature.app.image;

public class ImageDownloader {
}
