package com.ss.android.sdk.app;

public class ReportTask {
}
