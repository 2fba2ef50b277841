package com.ss.android.sdk.activity;

import android.support.v4.app.Fragment;

/**
 * The page of comments (or replies) the app shows in a tab.
 */
public class CommentFragment extends Fragment {
}
