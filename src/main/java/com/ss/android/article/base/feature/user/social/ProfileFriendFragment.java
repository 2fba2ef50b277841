/*
 * Shows in a plain list view the users of one relation list of one user, picked by the arguments
 * "user_id" and "friend_type". The list is requested from the friends endpoint and filled by
 * UserListLoader, which also opens a tapped user's profile.
 */
package com.ss.android.article.base.feature.user.social;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.UrlBuilder;

/**
 * The users a user follows (argument "friend_type" 1), his fans (2) or his subscriptions (3),
 * for the user of argument "user_id".
 */
public class ProfileFriendFragment extends Fragment {
    static final String FRIENDS_URL = Constants.url("/2/relation/friends/");

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments an empty bundle is used, so user_id becomes 0 and type 1.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        UrlBuilder builder = new UrlBuilder(FRIENDS_URL);
        builder.addParam("user_id", args.getLong("user_id", 0L));
        builder.addParam("type", args.getInt("friend_type", 1));
        // The loader puts its own adapter and click listener on the list view, so it must come
        // after onCreateView has made the list.
        new UserListLoader(getActivity(), listView).load(builder);
    }
}
