package com.ss.android.sdk.activity.report;

/**
 * Told when a report was sent.
 */
public interface ReportCallback {
}
