package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.view.View;

import com.ss.android.sdk.app.ImpressionItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The row of an essay in a list, in its card or its list style. It records the impression it
 * stands for: type, key, value and extra parameters.
 */
public class EssayHolder implements ImpressionItem {
    /** The essay style of the list layout; any other style shows cards. */
    public static final int STYLE_LIST = 1;

    public View rootView;
    private int impressionType;
    private String impressionKey;
    private String impressionValue;
    private JSONObject impressionExtra;

    /** context is the list's; the subclasses keep what they need of it. */
    protected EssayHolder(Context context) {
    }

    public static boolean isListStyle(int essayStyle) {
        return essayStyle == STYLE_LIST;
    }

    @Override
    public void setImpressionInfo(int type, String key, String value) {
        impressionType = type;
        impressionKey = key;
        impressionValue = value;
        impressionExtra = null;
    }

    @Override
    public void setImpressionInfo(int type, String key, String value, String logExtra, String name1, long value1,
            String name2, int value2) {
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
            // plain values
        }
        impressionExtra = extra;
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
}
