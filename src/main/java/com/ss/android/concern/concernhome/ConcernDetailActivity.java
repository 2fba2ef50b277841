package com.ss.android.concern.concernhome;

import com.ss.android.topic.activity.ExtrasActivity;

/**
 * The page of a concern: shows the extras it was opened with.
 */
public class ConcernDetailActivity extends ExtrasActivity {
}
