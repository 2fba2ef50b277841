package com.ss.android.article.base.feature.app;

import android.content.Context;

/**
 * The dialog that invites the user to log in before commenting or keeping favourites.
 */
public class LoginGuideDialog extends PermissionDialog {

    public LoginGuideDialog(Context context, String eventTag) {
        super(context, eventTag);
    }
}
