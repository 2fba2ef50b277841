/*
 * Lists the users the signed-in account blocks. The whole screen is one list view, filled by
 * UserListLoader from the block-list endpoint with the account's session key as a parameter;
 * tapping a user opens his profile.
 */
package com.ss.android.article.base.feature.user.social;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.sdk.app.AccountManager;

/**
 * The users the signed-in user blocks.
 */
public class SocialBlockListActivity extends FragmentActivity {
    static final String BLOCK_LIST_URL = Constants.url("/2/user/block_list/");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        UrlBuilder builder = new UrlBuilder(BLOCK_LIST_URL);
        // The session key tells the server whose block list to return; it is read once, when the
        // screen is created.
        builder.addParam("session_key", AccountManager.getInstance().getSessionKey());
        // Loads on every onCreate, including after a configuration change, since nothing is kept
        // across instances.
        new UserListLoader(this, listView).load(builder);
    }
}
