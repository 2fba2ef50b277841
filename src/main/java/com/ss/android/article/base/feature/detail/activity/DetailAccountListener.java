package com.ss.android.article.base.feature.detail.activity;

import com.ss.android.sdk.account.AccountHelper;

/**
 * The detail page's listener of account events (AccountHelper tells none yet).
 */
class DetailAccountListener implements AccountHelper.Listener {
    DetailAccountListener(DetailActivity activity) {
    }
}
