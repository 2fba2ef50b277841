package com.ss.android.common.util;

/**
 * Joins the parts of a prompt text.
 */
public class PromptBuilder {

    private final StringBuilder text = new StringBuilder();

    /** Appends the part; null adds nothing. */
    public PromptBuilder append(String part) {
        if (part != null) {
            text.append(part);
        }
        return this;
    }

    public String build() {
        return text.toString();
    }
}
