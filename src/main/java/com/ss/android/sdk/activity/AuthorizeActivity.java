/*
 * Reads the platform extra, shows the progress bar and runs the sign-in on a worker thread, then
 * hands the outcome to onAuthorized on the UI thread. Without a platform the screen finishes at
 * once.
 */
package com.ss.android.sdk.activity;

import android.app.Activity;
import android.widget.Toast;

import com.ss.android.newmedia.R;
import com.ss.android.sdk.app.AccountManager;

/**
 * Signs the user in (or binds the account) through the platform named by the extra "platform"
 * ("weixin", "qzone_sns", "sina_weibo"). It ends with RESULT_OK when the user is signed in.
 */
public class AuthorizeActivity extends BaseThemedActivity {
    /**
     * The order fixes the index passed to authorize: "weixin" 0, "qzone_sns" 1, "sina_weibo" 2,
     * "mobile" 3.
     */
    private static final String[] PLATFORMS = {"weixin", "qzone_sns", "sina_weibo", "mobile"};

    @Override
    protected void init() {
        final String platform = getIntent().getStringExtra("platform");
        if (titleView != null) {
            titleView.setText(R.string.sdk_title_login);
        }
        if (platform == null) {
            finish();
            return;
        }
        if (loadingBarView != null) {
            loadingBarView.setVisibility(android.view.View.VISIBLE);
        }
        // A platform not in the list gives -1, which is still passed to authorize.
        final int index = java.util.Arrays.asList(PLATFORMS).indexOf(platform);
        new Thread("authorize") {
            @Override
            public void run() {
                final boolean success = AccountManager.getInstance().authorize(platform, index);
                runOnUiThread(() -> onAuthorized(success));
            }
        }.start();
    }

    void onAuthorized(boolean success) {
        // The user may have left while the thread ran; the outcome is then dropped, with no result
        // and no toast.
        if (isFinishing()) {
            return;
        }
        if (success) {
            // Only success sets a result; on failure the caller gets the activity's default
            // result.
            setResult(Activity.RESULT_OK);
        } else {
            Toast.makeText(this, R.string.sdk_login_failed, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
