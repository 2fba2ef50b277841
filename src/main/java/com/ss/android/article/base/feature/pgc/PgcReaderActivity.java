/*
 * Shows a ReaderFragment under a fixed title and logs a readers enter event on the first resume
 * only. Back leaves the screen and, when this was the task's root, starts the app's launch intent.
 */
package com.ss.android.article.base.feature.pgc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ss.android.article.base.R;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.sdk.activity.BaseThemedActivity;

public class PgcReaderActivity extends BaseThemedActivity {

    /**
     * Cleared on the first onResume so that later resumes log nothing.
     */
    boolean firstResume = true;

    @Override
    protected void init() {
        super.init();
        Intent intent = getIntent();

        // The Intent's reader_type values 1 and 2 become 0 and 1 for the fragment, and other
        // values pass through unchanged. A missing Intent or extra counts as 1, so the fragment
        // gets type 0.
        int intentReaderType = intent != null ? intent.getIntExtra(
                "reader_type", 1)
                : 1;
        int readerType;

        switch (intentReaderType) {
        case 1:
            readerType = 0;
            break;
        case 2:
            readerType = 1;
            break;
        default:
            readerType = intentReaderType;
        }

        ReaderFragment fragment = new ReaderFragment();
        Bundle argument = new Bundle();
        argument.putInt("reader_type", readerType);
        fragment.setArguments(argument);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.profile_friend_fragment, fragment);
        transaction.commit();
        titleView.setText(getString(R.string.pgc_reader));
    }

    protected void sendReaderEvent(String label) {
        EventLogger.onEvent(this,
                "readers",
                label);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.profile_friend_activity;
    }

    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            Intent intent = null;
            // At the task root, the launch intent is fetched before finish and started after it,
            // so the app opens instead of closing.
            if (isTaskRoot()) {
                intent = IntentUtils.getLaunchIntent(this, getPackageName());
            }
            finish();
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            sendReaderEvent("enter");
        }
    }
}
