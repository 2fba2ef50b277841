package com.ss.android.sdk.app;

import com.ss.android.sdk.model.SpipeUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The users the signed-in user follows, as far as this run of the app has seen them.
 */
public class FollowingList {
    private final List<SpipeUser> users = new ArrayList<SpipeUser>();

    public void add(SpipeUser user) {
        remove(user);
        users.add(user);
    }

    public void remove(SpipeUser user) {
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).userId == user.userId) {
                users.remove(i);
            }
        }
    }

    public int getCount() {
        return users.size();
    }
}
