package com.ss.android.article.base.feature.feed.presenter;

import org.json.JSONObject;

/**
 * A sub channel of a category, shown as a button above the feed; its schema is opened on click.
 */
public class SubChannel {

    public String name;
    public String schema;

    public void parse(JSONObject json) {
        name = json.optString("name");
        schema = json.optString("schema");
    }

    public boolean isValid() {
        return name != null && name.length() > 0 && schema != null && schema.length() > 0;
    }
}
