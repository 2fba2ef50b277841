package com.ss.android.topic.postdetail;

import com.ss.android.topic.activity.ExtrasActivity;

/**
 * The page of a post: shows the extras it was opened with.
 */
public class PostDetailActivity extends ExtrasActivity {
}
