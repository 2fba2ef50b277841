package com.ss.android.utility.check;

/**
 * Argument checks.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /** Throws NullPointerException with the message when the reference is null. */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
