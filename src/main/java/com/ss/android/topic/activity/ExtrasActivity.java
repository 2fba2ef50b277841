package com.ss.android.topic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen of the forum, Q&amp;A and concern modules, which are not part of this app: it shows the
 * extras it was opened with, one "name: value" a line, sorted by name.
 */
public class ExtrasActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText(describeExtras(getIntent().getExtras()));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
        setTitle(getClass().getSimpleName());
    }

    static String describeExtras(Bundle extras) {
        if (extras == null || extras.isEmpty()) {
            return "";
        }
        List<String> keys = new ArrayList<String>(extras.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append(": ").append(String.valueOf(extras.get(key))).append('\n');
        }
        return sb.toString();
    }
}
