/*
 * Click handler for the user agreement link. It reports "user_agreement" through trackEvent, then
 * opens BrowserActivity on the address that Constants.url builds from the agreement path.
 */
package com.ss.android.article.base.feature.mine;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.sdk.activity.BrowserActivity;

/**
 * The user agreement link of the settings: opens the agreement.
 */
public class UserAgreementListener implements View.OnClickListener {
    private final BaseSettingActivity activity;

    public UserAgreementListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.trackEvent("user_agreement");
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.setData(Uri.parse(Constants.url("/2/wap/user_agreement/")));
        // The localized agreement string is passed as the "title" extra, and the event is reported
        // before the activity starts.
        intent.putExtra("title", activity.getString(R.string.mine_user_agreement));
        activity.startActivity(intent);
    }
}
