/*
 * Drops every character other than a letter, digit, underscore or hyphen from typed or pasted
 * text.
 */
package com.ss.android.sdk.app;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps user names to letters, digits, '_' and '-'.
 */
public class NameFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Stays null while every character passes, and null tells the field to keep the input
        // unchanged; for "ab c", kept starts as "ab" at the space and ends as "abc".
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            boolean ok = Character.isLetterOrDigit(c) || c == '_' || c == '-';
            if (!ok && kept == null) {
                kept = new StringBuilder(source.subSequence(start, i));
            } else if (ok && kept != null) {
                kept.append(c);
            }
        }
        return kept;
    }
}
