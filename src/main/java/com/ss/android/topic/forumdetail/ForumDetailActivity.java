package com.ss.android.topic.forumdetail;

import com.ss.android.topic.activity.ExtrasActivity;

/**
 * The page of a forum: shows the extras it was opened with.
 */
public class ForumDetailActivity extends ExtrasActivity {
}
