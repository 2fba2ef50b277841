package com.ss.android.article.base.feature.app.image.listener;

public interface ImageClickListener {
}
