package com.ss.android.sdk.model;

/**
 * The result of inviting a user, sent to the screen that asked.
 */
public class InviteResult {
}
