package com.ss.android.sdk.activity;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.newmedia.R;
import com.ss.android.sdk.app.AccountManager;

/**
 * The signed-in account: the user's name, the platforms bound to it, and logout.
 */
public class AccountActivity2 extends BaseThemedActivity {

    @Override
    protected void init() {
        if (titleView != null) {
            titleView.setText(R.string.sdk_label_account_manage);
        }
        AccountManager manager = AccountManager.getInstance();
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
        Button logout = new Button(this);
        logout.setText(R.string.sdk_label_logout);
        logout.setOnClickListener(v -> {
            logout.setEnabled(false);
            new Thread("logout") {
                @Override
                public void run() {
                    manager.logout();
                    runOnUiThread(AccountActivity2.this::finish);
                }
            }.start();
        });
        content.addView(logout);
    }
}
