package com.ss.android.article.base.feature.app.browser;

import com.ss.android.sdk.activity.BrowserActivity;

/**
 * The browser screen of the app's own web pages (forums, categories, the sell page...): the page
 * of the intent's data, with the title of the "title" extra.
 */
public class MiscBrowserActivity extends BrowserActivity {
}
