package com.ss.android.sdk.app;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the holders of list rows whose impressions are recorded.
 */
public class BaseViewHolder implements ImpressionItem {
    private int impressionType;
    private String impressionKey;
    private String impressionValue;
    private JSONObject impressionExtra;

    public BaseViewHolder() {
    }

    @Override
    public void setImpressionInfo(int type, String key, String value) {
        impressionType = type;
        impressionKey = key;
        impressionValue = value;
        impressionExtra = null;
    }

    @Override
    public void setImpressionInfo(int type, String key, String value, String logExtra,
                                  String name1, long value1, String name2, int value2) {
        setImpressionInfo(type, key, value);
        JSONObject extra = new JSONObject();
        try {
            if (logExtra != null && logExtra.length() > 0) {
                extra.put("log_extra", logExtra);
            }
            if (name1 != null) {
                extra.put(name1, value1);
            }
            if (name2 != null) {
                extra.put(name2, value2);
            }
        } catch (JSONException e) {
            // the names are plain strings; nothing to do
        }
        impressionExtra = extra;
    }

    /** The impression of a row that only has a type and a key. */
    public void bindText(int type, String key) {
        setImpressionInfo(type, key, "");
    }

    @Override
    public int getImpressionType() {
        return impressionType;
    }

    @Override
    public String getImpressionKey() {
        return impressionKey;
    }

    @Override
    public String getImpressionValue() {
        return impressionValue;
    }

    @Override
    public JSONObject getImpressionExtra() {
        return impressionExtra;
    }

    /** Called when the row's view goes back to the pool; the impression is forgotten. */
    public void recycle() {
        impressionKey = null;
        impressionValue = null;
        impressionExtra = null;
    }
}
