/*
 * Lists by name the users who digged one update, whose id comes in the intent extra digg_id.
 * onCreate sets up the list with an empty adapter. For a positive id, load fetches the users on a
 * worker thread and adds their names to the adapter on the main thread.
 */
package com.ss.android.article.base.feature.update.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.update.model.UpdateUser;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The users who digged an update (extra "digg_id"), by name.
 */
public class DiggActivity extends FragmentActivity {
    static final String DIGG_USERS_URL = Constants.url("/2/data/update_digg_users/");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);
        final long updateId = getIntent().getLongExtra("digg_id", 0L);
        // A missing or non-positive id leaves the list empty and sends no request.
        if (updateId > 0) {
            load(updateId);
        }
    }

    private void load(final long updateId) {
        new Thread("DiggUsers") {
            @Override
            public void run() {
                final List<String> names = new ArrayList<String>();
                try {
                    UrlBuilder builder = new UrlBuilder(DIGG_USERS_URL);
                    builder.addParam("id", updateId);
                    JSONObject json = new JSONObject(NetworkUtils.executeGet(256 * 1024, builder.build()));
                    JSONObject data = json.optJSONObject("data");
                    // The users sit in the nested array data.data; a missing object or array gives
                    // no names rather than an error.
                    JSONArray users = data != null ? data.optJSONArray("data") : null;
                    for (int i = 0; users != null && i < users.length(); i++) {
                        UpdateUser user = UpdateUser.fromJson(users.optJSONObject(i), true);
                        // Entries that UpdateUser.fromJson turns into null are skipped.
                        if (user != null) {
                            names.add(user.name);
                        }
                    }
                } catch (Exception e) {
                    // Any failure drops the names already parsed, so the list shows nothing rather
                    // than part of the users.
                    names.clear();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been closed while loading; then the names are not
                        // added to its adapter.
                        if (!isFinishing()) {
                            adapter.addAll(names);
                        }
                    }
                });
            }
        }.start();
    }
}
