/*
 * Click handler that saves the text of the given input as the test user name in appData and sets
 * settingChanged.
 */
package com.ss.android.article.base.feature.mine;

import android.view.View;
import android.widget.EditText;

/**
 * The OK button of the test user name: saves the name.
 */
public class TestUsernameOkListener implements View.OnClickListener {
    private final BaseSettingActivity activity;
    private final EditText input;

    public TestUsernameOkListener(BaseSettingActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        // Surrounding whitespace is trimmed, so "  tester " is saved as "tester", and an input of
        // only spaces is saved as an empty name.
        activity.appData.setTestUserName(input.getText().toString().trim());
        activity.settingChanged = true;
    }
}
