package com.ss.android.article.base.feature.app;

import android.content.Context;
import android.view.View;

/**
 * The dialog that asks the user to allow push notices.
 */
public class PushPermissionDialog extends PermissionDialog {

    public PushPermissionDialog(Context context, String eventTag) {
        super(context, eventTag);
    }

    /** The button of the dialog. */
    public void setButton(int textRes, View.OnClickListener listener) {
        setPositiveButton(textRes, listener);
    }
}
