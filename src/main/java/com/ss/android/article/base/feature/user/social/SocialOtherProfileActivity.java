/*
 * Hosts a full-screen ProfileFragment and gives it the activity's intent extras as its arguments,
 * so the fragment reads user_id from them.
 */
package com.ss.android.article.base.feature.user.social;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

/**
 * The profile of another user (extra "user_id").
 */
public class SocialOtherProfileActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // A fixed id lets the fragment manager find the container again when it restores the
        // fragment.
        container.setId(android.R.id.tabcontent);
        setContentView(container);
        // After recreation the fragment manager restores the earlier fragment itself; adding
        // another would stack two profiles.
        if (savedInstanceState == null) {
            ProfileFragment fragment = new ProfileFragment();
            // Extras can be null; the fragment then treats the user id as 0 and loads nothing.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }
}
