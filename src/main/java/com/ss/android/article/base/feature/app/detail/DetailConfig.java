package com.ss.android.article.base.feature.app.detail;

public class DetailConfig {
}
