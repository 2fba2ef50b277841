/*
 * Gathers several lookup failures under one message. Callers add each failure with addException.
 * getMessage returns this exception's own message, then each added message on its own indented
 * line, in the order added.
 */
package com.telnenor.mobile.sdk.hack;

import java.util.ArrayList;
import java.util.List;

/**
 * All the failed lookups of one check, thrown together.
 */
public class AssertionArrayException extends Hack.HackDeclaration.HackAssertionException {
    private final List<Hack.HackDeclaration.HackAssertionException> exceptions =
            new ArrayList<Hack.HackDeclaration.HackAssertionException>();

    public AssertionArrayException(String message) {
        super(message);
    }

    public void addException(Hack.HackDeclaration.HackAssertionException e) {
        exceptions.add(e);
    }

    @Override
    public String getMessage() {
        StringBuilder sb = new StringBuilder(super.getMessage());
        for (Hack.HackDeclaration.HackAssertionException e : exceptions) {
            // With the message "check" and added failures "a" then "b", the result is "check\n
            // a\n  b".
            sb.append("\n  ").append(e.getMessage());
        }
        return sb.toString();
    }
}
