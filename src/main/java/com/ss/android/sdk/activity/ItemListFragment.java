package com.ss.android.sdk.activity;

import android.support.v4.app.Fragment;

/**
 * The page of items (the user's updates) the app shows in a tab.
 */
public class ItemListFragment extends Fragment {
}
