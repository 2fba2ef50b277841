package com.ss.android.wenda.answer.editor;

import com.ss.android.topic.activity.ExtrasActivity;

/**
 * The writing of an answer: shows the extras it was opened with.
 */
public class AnswerEditorActivity extends ExtrasActivity {
}
