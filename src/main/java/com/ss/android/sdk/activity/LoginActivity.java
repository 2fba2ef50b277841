/*
 * Adds one button per platform, each starting AuthorizeActivity for a result with that platform's
 * API name. A successful sign-in is passed on to this screen's caller, and the screen finishes; a
 * failed or cancelled one keeps the screen open so that another platform can be tried.
 */
package com.ss.android.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ss.android.newmedia.R;
import com.ss.android.sdk.account.AccountConstants;

/**
 * Lets the user sign in with one of the platforms. Each choice opens {@link AuthorizeActivity};
 * when it signs the user in, this screen ends with RESULT_OK.
 */
public class LoginActivity extends BaseThemedActivity {
    /**
     * Only results with this code are handled here; other request codes go to the base class.
     */
    private static final int REQUEST_AUTHORIZE = 1;

    /**
     * PLATFORMS and LABELS are parallel: button i shows label i and signs in with platform i, so
     * both arrays must keep the same length and order.
     */
    private static final AccountConstants.Source[] PLATFORMS = {
            AccountConstants.Source.WEIXIN, AccountConstants.Source.QZONE, AccountConstants.Source.WEIBO
    };
    private static final int[] LABELS = {
            R.string.sdk_login_weixin, R.string.sdk_login_qq, R.string.sdk_login_weibo
    };

    @Override
    protected void init() {
        if (titleView != null) {
            titleView.setText(R.string.sdk_title_login);
        }
        LinearLayout content = (LinearLayout) findViewById(R.id.sdk_content);
        for (int i = 0; i < PLATFORMS.length; i++) {
            // Read into a final local so that each lambda keeps its own platform, e.g. "qzone_sns"
            // for i = 1.
            final String platform = PLATFORMS[i].platform;
            Button button = new Button(this);
            button.setText(LABELS[i]);
            button.setOnClickListener(v -> {
                Intent intent = new Intent(this, AuthorizeActivity.class);
                intent.putExtra("platform", platform);
                startActivityForResult(intent, REQUEST_AUTHORIZE);
            });
            content.addView(button);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_AUTHORIZE) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
            // Returns on a failed or cancelled sign-in too, without handing the result to the base
            // class.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
