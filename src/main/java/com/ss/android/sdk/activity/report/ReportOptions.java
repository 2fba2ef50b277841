package com.ss.android.sdk.activity.report;

/**
 * The report reasons the server offers.
 */
public final class ReportOptions {

    /** One reason: its type (sent with the report) and its text. */
    public static class ReportOption {
        public int type;
        public String text;

        public boolean isValid() {
            return type >= 0 && text != null && text.length() > 0;
        }
    }

    private ReportOptions() {
    }
}
