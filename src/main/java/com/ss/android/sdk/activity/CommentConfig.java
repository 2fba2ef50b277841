package com.ss.android.sdk.activity;

/**
 * How the comment screens of the app are set up.
 */
public class CommentConfig {
}
