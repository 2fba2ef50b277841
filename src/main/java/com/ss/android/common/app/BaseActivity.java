package com.ss.android.common.app;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AbsActivity {
}
