/*
 * Editor-action handler for the host input field; a completing keyboard action saves the host
 * through the activity's saveHost.
 */
package com.ss.android.article.base.feature.mine;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The done key of the event host input: saves the host.
 */
public class HostEditorActionListener implements TextView.OnEditorActionListener {
    private final BaseSettingActivity activity;

    public HostEditorActionListener(BaseSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL is accepted too, because the Enter key reports that id; true consumes the
        // action, and false leaves any other action to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            activity.saveHost();
            return true;
        }
        return false;
    }
}
