/*
 * Shows one user's profile as four text views built in code, then fills them from the profile API.
 * onCreateView builds the views and makes the two count views open the friend list;
 * onActivityCreated shows zero counts at once and calls load. load fetches on a background thread
 * and posts the parsed data object to the main-thread handler, where bind sets the texts and the
 * two counts. The counts are shared state: bind writes them, showCounts renders them, and
 * openFriends passes them on. Nothing is fetched and no list opens while the user id is not
 * positive.
 */
package com.ss.android.article.base.feature.user.social;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;

import org.json.JSONObject;

/**
 * The profile of a user (argument "user_id"): name, description and the numbers of followings
 * and fans, which open the lists of those users. The data is loaded from the server.
 */
public class ProfileFragment extends Fragment {
    /**
     * Endpoint that load queries with the user_id parameter.
     */
    static final String PROFILE_URL = Constants.url("/2/user/profile/");

    /**
     * Bound to the main looper so the loading thread can hand its result back to the UI thread,
     * where the views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    TextView nameView;
    private TextView descriptionView;
    private TextView followingView;
    private TextView fansView;
    /**
     * Both counts start at 0 and only bind changes them, so until a load succeeds the screen and
     * any opened list see 0.
     */
    private int followingCount;
    private int fansCount;

    /** The user shown. */
    protected long getUserId() {
        Bundle args = getArguments();
        // A missing argument bundle and a missing key both give 0, which load and openFriends
        // treat as no user.
        return args != null ? args.getLong("user_id", 0L) : 0L;
    }

    /** Whether the profile is the signed-in user's own. */
    protected boolean isSelf() {
        // Always false here; the value is only passed on to ProfileFriendActivity.start, and a
        // subclass can override it.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels with the screen density, e.g. 16 * 2.0 = 32 px on a density-2
        // screen.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        nameView = new TextView(getActivity());
        nameView.setTextSize(20);
        descriptionView = new TextView(getActivity());
        followingView = new TextView(getActivity());
        fansView = new TextView(getActivity());
        layout.addView(nameView);
        layout.addView(descriptionView);
        layout.addView(followingView);
        layout.addView(fansView);
        followingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Friend type 1 is the followings list, the same code ProfileFriendFragment reads
                // from "friend_type".
                openFriends(1);
            }
        });
        fansView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Friend type 2 is the fans list.
                openFriends(2);
            }
        });
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before load so the count views show the zero values at once instead of staying
        // blank.
        showCounts();
        load();
    }

    private void openFriends(int friendType) {
        // Needs an attached activity to start from and a positive user id; otherwise the tap does
        // nothing.
        if (getActivity() != null && getUserId() > 0) {
            // Passes the counts as they stand now, which are still 0 if the profile has not loaded
            // yet.
            ProfileFriendActivity.start(getActivity(), isSelf(), friendType, getUserId(), followingCount, fansCount, 0);
        }
    }

    private void showCounts() {
        followingView.setText(getString(R.string.mine_profile_following, followingCount));
        fansView.setText(getString(R.string.mine_profile_fans, fansCount));
    }

    private void load() {
        final long userId = getUserId();
        // A missing or non-positive id loads nothing; name and description stay empty and the
        // counts stay 0.
        if (userId <= 0) {
            return;
        }
        new Thread("Profile") {
            @Override
            public void run() {
                JSONObject data = null;
                try {
                    UrlBuilder builder = new UrlBuilder(PROFILE_URL);
                    builder.addParam("user_id", userId);
                    // An exception from the request, or a body that is not a JSON object, goes to
                    // the catch and leaves data null.
                    JSONObject json = new JSONObject(NetworkUtils.executeGet(64 * 1024, builder.build()));
                    // Only a top-level message of exactly "success" is accepted; a success reply
                    // without a data object still gives null from optJSONObject.
                    if ("success".equals(json.optString("message"))) {
                        data = json.optJSONObject("data");
                    }
                } catch (Exception e) {
                    data = null;
                }
                // Copied into a final local because the anonymous Runnable can only capture final
                // variables.
                final JSONObject result = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the screen as it was; isAdded skips binding when
                        // the fragment is no longer attached by the time the post runs.
                        if (result != null && isAdded()) {
                            bind(result);
                        }
                    }
                });
            }
        }.start();
    }

    private void bind(JSONObject data) {
        // screen_name is preferred, then name, then the empty string.
        nameView.setText(data.optString("screen_name", data.optString("name", "")));
        descriptionView.setText(data.optString("description", ""));
        // optInt gives 0 when a key is missing or its value is not a number.
        followingCount = data.optInt("followings_count");
        fansCount = data.optInt("followers_count");
        // Redraws the count texts with the values just stored.
        showCounts();
    }
}
