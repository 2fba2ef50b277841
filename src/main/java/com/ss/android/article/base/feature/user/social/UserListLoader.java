/*
 * Binds a list view to a string adapter of user names, kept alongside a list of the parsed users
 * at the same positions. load fetches the url on a background thread, parses the array under
 * data.data into users, and posts the result to the main thread, where both lists are replaced
 * together. The click listener reads the user at the tapped position and opens
 * SocialOtherProfileActivity with its user id. Any failure while loading shows an empty list.
 */
package com.ss.android.article.base.feature.user.social;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ss.android.article.base.feature.update.model.UpdateUser;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills a list view with the users of an API list (friends, fans, blocked users) by name; a
 * tapped user opens his profile.
 */
final class UserListLoader {
    /**
     * Main-looper handler, so the adapter and users change only on the UI thread, the thread the
     * click listener reads them on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter's names, so one list position indexes both.
     */
    private final List<UpdateUser> users = new ArrayList<UpdateUser>();

    UserListLoader(final Context context, ListView listView) {
        this.context = context;
        // Starts from an empty mutable list so clear and add work later.
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the parsed users opens nothing.
                if (position < users.size()) {
                    Intent intent = new Intent(context, SocialOtherProfileActivity.class);
                    intent.putExtra("user_id", users.get(position).userId);
                    context.startActivity(intent);
                }
            }
        });
    }

    /** Loads the users of the url in the background and shows them. */
    void load(final UrlBuilder builder) {
        new Thread("UserList") {
            @Override
            public void run() {
                final List<UpdateUser> loaded = new ArrayList<UpdateUser>();
                try {
                    // Users are expected under data.data: the outer data object holds an array
                    // that is itself named data.
                    JSONObject json = new JSONObject(NetworkUtils.executeGet(256 * 1024, builder.build()));
                    JSONObject data = json.optJSONObject("data");
                    JSONArray array = data != null ? data.optJSONArray("data") : null;
                    // A missing outer or inner data ends the loop at once and leaves the list
                    // empty.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        // Entries that fromJson turns into null are skipped, so positions count
                        // only parsed users.
                        UpdateUser user = UpdateUser.fromJson(array.optJSONObject(i), true);
                        if (user != null) {
                            loaded.add(user);
                        }
                    }
                } catch (Exception e) {
                    // Drops the users parsed before the failure, so a partial list is never shown.
                    loaded.clear();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each load replaces the whole list instead of appending, so calling load
                        // again refreshes it.
                        users.clear();
                        users.addAll(loaded);
                        adapter.clear();
                        for (UpdateUser user : loaded) {
                            // Only the name is shown.
                            adapter.add(user.name);
                        }
                    }
                });
            }
        }.start();
    }
}
