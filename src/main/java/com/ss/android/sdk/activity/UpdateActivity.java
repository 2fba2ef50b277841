/*
 * Shows the item list page built by appData in the container of its layout; init adds it only when
 * the container is empty, so a recreated screen keeps its restored page.
 */
package com.ss.android.sdk.activity;

import android.support.v4.app.Fragment;

import com.ss.android.newmedia.R;

/**
 * The screen of the user's updates: hosts the app's item list page.
 */
public class UpdateActivity extends BaseThemedActivity {

    @Override
    protected void init() {
        if (getSupportFragmentManager().findFragmentById(R.id.sdk_fragment_container) == null) {
            Fragment fragment = appData.createItemListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.sdk_fragment_container, fragment).commit();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.sdk_fragment_activity;
    }
}
