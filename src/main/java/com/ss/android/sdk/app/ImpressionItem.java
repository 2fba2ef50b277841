package com.ss.android.sdk.app;

import org.json.JSONObject;

/**
 * Something shown in a list whose showing (impression) is recorded: its type (1 item, 2 ad,
 * 17 card...), its key and a value, and extra parameters.
 */
public interface ImpressionItem {
    void setImpressionInfo(int type, String key, String value);

    /** With a log extra and two named parameters (for example item_id and aggr_type). */
    void setImpressionInfo(int type, String key, String value, String logExtra,
                           String name1, long value1, String name2, int value2);

    int getImpressionType();

    String getImpressionKey();

    String getImpressionValue();

    /** The extra parameters, or null. */
    JSONObject getImpressionExtra();
}
