package com.ss.android.wenda.answer.detial;

import com.ss.android.topic.activity.ExtrasActivity;

/**
 * The page of an answer: shows the extras it was opened with.
 */
public class AnswerDetailActivity extends ExtrasActivity {
}
