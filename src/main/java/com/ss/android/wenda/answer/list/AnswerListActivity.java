package com.ss.android.wenda.answer.list;

import com.ss.android.topic.activity.ExtrasActivity;

/**
 * The answers of a question: shows the extras it was opened with.
 */
public class AnswerListActivity extends ExtrasActivity {
}
