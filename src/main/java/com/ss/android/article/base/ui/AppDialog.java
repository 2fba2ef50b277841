package com.ss.android.article.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * A dialog of the app that knows whether it can still be used: shown, and its activity alive.
 */
public class AppDialog extends Dialog {

    /** The activity the dialog shows over (null when made from another context). */
    protected Activity activity;

    public AppDialog(Context context, int theme) {
        super(context, theme);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /** Whether the dialog shows and its activity is not finishing. */
    public boolean isActive() {
        Context context = getContext();
        if (context instanceof android.view.ContextThemeWrapper) {
            context = ((android.view.ContextThemeWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return false;
        }
        return isShowing();
    }
}
