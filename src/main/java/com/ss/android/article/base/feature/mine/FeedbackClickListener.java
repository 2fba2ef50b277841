/*
 * Click handler for a settings title-bar button. It reports the "feedback" key through the
 * activity's trackEvent. It then opens BrowserActivity on the address that Constants.url builds
 * from the feedback path, passing the localized feedback string as the "title" extra.
 */
package com.ss.android.article.base.feature.mine;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.sdk.activity.BrowserActivity;

/**
 * The feedback button of the settings title bar: opens the feedback page.
 */
public class FeedbackClickListener implements View.OnClickListener {
    private final BaseSettingActivity activity;

    public FeedbackClickListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // trackEvent runs before startActivity, so the event is reported even if the launch
        // throws.
        activity.trackEvent("feedback");
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.setData(Uri.parse(Constants.url("/2/wap/feedback/")));
        intent.putExtra("title", activity.getString(R.string.setting_feedback));
        activity.startActivity(intent);
    }
}
