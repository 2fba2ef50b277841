package com.ss.android.sdk.activity;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * A {@link BrowserActivity} shown over the whole screen, without the status bar.
 */
public class FullScreenBrowserActivity extends BrowserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
