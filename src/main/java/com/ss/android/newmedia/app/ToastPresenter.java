package com.ss.android.newmedia.app;

import android.content.Context;

/**
 * The feed adapter's popup of short messages (see PopupHelper).
 */
public class ToastPresenter extends PopupHelper {
    public ToastPresenter(Context context) {
        super(context);
    }
}
