package com.ss.android.concern.concernhome;

import com.ss.android.topic.activity.ExtrasActivity;

/**
 * The list of more concerns: shows the extras it was opened with.
 */
public class ConcernMoreActivity extends ExtrasActivity {
}
