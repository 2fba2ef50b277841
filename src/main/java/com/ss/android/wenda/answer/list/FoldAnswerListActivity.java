package com.ss.android.wenda.answer.list;

import com.ss.android.topic.activity.ExtrasActivity;

/**
 * The folded answers of a question: shows the extras it was opened with.
 */
public class FoldAnswerListActivity extends ExtrasActivity {
}
