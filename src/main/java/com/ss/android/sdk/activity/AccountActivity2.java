/*
 * Builds the account screen in code once the base class calls init: the user's name, one line per
 * bound platform, a mobile line with two buttons into the phone pages (only when a mobile is
 * bound), then a logout button. The mobile text is filled in onResume rather than here, so it
 * picks up a change made on the phone pages. Logout runs on its own thread and finishes the screen
 * back on the UI thread.
 */
package com.ss.android.sdk.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.feature.user.account.MobileActivity;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.account.AccountConstants;
import com.ss.android.sdk.app.AccountManager;

/**
 * The signed-in account: the user's name, the platforms bound to it, the mobile with its change
 * password and change mobile pages, and logout.
 */
public class AccountActivity2 extends BaseThemedActivity {

    /**
     * Stays null when no mobile is bound, and onResume then leaves it alone.
     */
    private TextView mobile;

    @Override
    protected void init() {
        if (titleView != null) {
            titleView.setText(R.string.sdk_label_account_manage);
        }
        AccountManager manager = AccountManager.getInstance();
        // With no signed-in user the screen finishes at once, and the base onCreate sees
        // isFinishing and skips theming.
        if (!manager.isLogin()) {
            finish();
            return;
        }
        LinearLayout content = (LinearLayout) findViewById(R.id.sdk_content);
        TextView name = new TextView(this);
        name.setText(manager.getUserName());
        content.addView(name);
        for (String platform : manager.getBindAccounts()) {
            TextView bound = new TextView(this);
            bound.setText(getString(R.string.sdk_label_bound, platform));
            content.addView(bound);
        }
        if (manager.isBound(AccountConstants.Source.MOBILE)) {
            mobile = new TextView(this);
            content.addView(mobile);
            content.addView(mobileButton(R.string.change_password, 5));
            content.addView(mobileButton(R.string.change_mobile_num_title, 6));
        }
        Button logout = new Button(this);
        logout.setText(R.string.sdk_label_logout);
        logout.setOnClickListener(v -> {
            // Disabled first so that a second tap cannot start a second logout while the first one
            // runs.
            logout.setEnabled(false);
            new Thread("logout") {
                @Override
                public void run() {
                    manager.logout();
                    // finish is posted back to the UI thread once logout has returned.
                    runOnUiThread(AccountActivity2.this::finish);
                }
            }.start();
        });
        content.addView(logout);
    }

    /** The mobile shows as it is now, also after a change of mobile. */
    @Override
    protected void onResume() {
        super.onResume();
        if (mobile != null) {
            mobile.setText(getString(R.string.sdk_label_bound, AccountManager.getInstance().getMobile()));
        }
    }

    /** Opens the phone pages in the given flow (5 change password, 6 change mobile). */
    private Button mobileButton(int text, int flowType) {
        Button button = new Button(this);
        button.setText(text);
        // The mobile is read when the button is tapped, so the phone pages get the current one
        // even after a change.
        button.setOnClickListener(v -> startActivity(new Intent(this, MobileActivity.class)
                .putExtra("flow_type", flowType).putExtra("mobile", AccountManager.getInstance().getMobile())));
        return button;
    }
}
