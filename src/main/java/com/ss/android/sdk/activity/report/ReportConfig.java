package com.ss.android.sdk.activity.report;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The report reasons of a report screen.
 */
public final class ReportConfig {

    /** One reason: the value sent with the report and its text. */
    public static class ReportOption {
        public int value;
        public String text;
    }

    private ReportConfig() {
    }

    /**
     * Reads reasons from a JSON array of {"type": value, "text": text}; entries without text are
     * skipped. Null, empty or bad JSON gives an empty list.
     */
    public static List<ReportOption> parseOptions(String json) {
        List<ReportOption> options = new ArrayList<ReportOption>();
        if (json == null || json.length() == 0) {
            return options;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null || obj.optString("text", "").length() == 0) {
                    continue;
                }
                ReportOption option = new ReportOption();
                option.value = obj.optInt("type");
                option.text = obj.optString("text");
                options.add(option);
            }
        } catch (Exception e) {
            options.clear();
        }
        return options;
    }
}
