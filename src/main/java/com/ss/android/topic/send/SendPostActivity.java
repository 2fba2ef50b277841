package com.ss.android.topic.send;

import com.ss.android.topic.activity.ExtrasActivity;

/**
 * The writing of a post: shows the extras it was opened with.
 */
public class SendPostActivity extends ExtrasActivity {
}
