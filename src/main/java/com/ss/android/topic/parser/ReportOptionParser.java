package com.ss.android.topic.parser;

import com.ss.android.sdk.activity.report.ReportConfig;

import java.util.List;

/**
 * Reads the report reasons of a post from the settings' JSON (see ReportConfig.parseOptions).
 */
public class ReportOptionParser {
    private final List<ReportConfig.ReportOption> options;

    public ReportOptionParser(String json) {
        options = ReportConfig.parseOptions(json);
    }

    public List<ReportConfig.ReportOption> getOptions() {
        return options;
    }
}
