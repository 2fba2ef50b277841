/*
 * Click handler for the settings help row. It reports "use_help" through trackEvent, then opens
 * BrowserActivity on the address that Constants.url builds from the help path.
 */
package com.ss.android.article.base.feature.mine;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.sdk.activity.BrowserActivity;

/**
 * The help row of the settings: opens the help page.
 */
public class UseHelpClickListener implements View.OnClickListener {
    private final BaseSettingActivity activity;

    public UseHelpClickListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.trackEvent("use_help");
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.setData(Uri.parse(Constants.url("/2/wap/help/")));
        // The localized help string is passed as the "title" extra for the browser screen.
        intent.putExtra("title", activity.getString(R.string.mine_use_help));
        activity.startActivity(intent);
    }
}
