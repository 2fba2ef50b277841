package com.ss.android.topic.forum;

import com.ss.android.topic.activity.ExtrasActivity;

/**
 * The list of more forums: shows the extras it was opened with.
 */
public class ForumMoreActivity extends ExtrasActivity {
}
