package com.ss.android.article.base.feature.app.detail;

/**
 * The detail page's settings of one opening: how it shows its content (web or native) and what
 * it loads along with it.
 */
public class DetailConfig {
}
