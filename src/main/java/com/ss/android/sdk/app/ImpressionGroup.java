package com.ss.android.sdk.app;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The impressions of one list (a category's feed, an update list): each shown item once, with
 * when it was first shown and how often. {@link #flush()} sends them to the API and starts
 * over.
 */
public class ImpressionGroup {
    static final String IMPRESSION_URL = Constants.url("/2/data/impression/");

    private final int listType;
    private final String listKey;
    private final Map<String, JSONObject> records = new LinkedHashMap<String, JSONObject>();
    private String source;

    public ImpressionGroup(int listType, String listKey) {
        this.listType = listType;
        this.listKey = listKey;
    }

    /** Where the list was opened from, sent with the impressions; null for nowhere special. */
    public synchronized void setSource(String source) {
        this.source = source;
    }

    /** Records that the item is shown now. */
    public synchronized void onShow(ImpressionItem item) {
        String key = item.getImpressionKey();
        if (key == null || key.length() == 0) {
            return;
        }
        String id = item.getImpressionType() + ":" + key;
        JSONObject record = records.get(id);
        try {
            if (record == null) {
                record = new JSONObject();
                record.put("type", item.getImpressionType());
                record.put("id", key);
                record.put("value", item.getImpressionValue() != null ? item.getImpressionValue() : "");
                record.put("time", System.currentTimeMillis() / 1000L);
                if (item.getImpressionExtra() != null) {
                    record.put("extra", item.getImpressionExtra());
                }
                record.put("count", 0);
                records.put(id, record);
            }
            record.put("count", record.optInt("count") + 1);
        } catch (JSONException e) {
            records.remove(id);
        }
    }

    /** Sends the recorded impressions in the background and forgets them. */
    public void flush() {
        final JSONArray array;
        synchronized (this) {
            if (records.isEmpty()) {
                return;
            }
            array = new JSONArray(records.values());
            records.clear();
        }
        final List<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("list_type", String.valueOf(listType)));
        params.add(new RequestParam("list_key", listKey != null ? listKey : ""));
        params.add(new RequestParam("impressions", array.toString()));
        synchronized (this) {
            if (source != null) {
                params.add(new RequestParam("source", source));
            }
        }
        new Thread("impressions") {
            @Override
            public void run() {
                try {
                    NetworkUtils.executePost(8192, IMPRESSION_URL, params);
                } catch (Exception e) {
                    // impressions are best effort
                }
            }
        }.start();
    }
}
