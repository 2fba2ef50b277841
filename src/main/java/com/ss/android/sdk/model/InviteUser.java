package com.ss.android.sdk.model;

/**
 * A contact the user may invite, as sent back with the result of an invitation.
 */
public class InviteUser {
}
