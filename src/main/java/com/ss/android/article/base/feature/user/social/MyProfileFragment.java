/*
 * Specialises ProfileFragment for the signed-in account. The user id and name come from
 * AccountManager, isSelf always returns true, and tapping the name opens EditProfileActivity.
 */
package com.ss.android.article.base.feature.user.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ss.android.sdk.app.AccountManager;

/**
 * The signed-in user's own profile; the name opens the profile editor.
 */
public class MyProfileFragment extends ProfileFragment {

    @Override
    protected long getUserId() {
        return AccountManager.getInstance().getUserId();
    }

    @Override
    protected boolean isSelf() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The super call must come first, since nameView is used right after it.
        super.onActivityCreated(savedInstanceState);
        nameView.setText(AccountManager.getInstance().getUserName());
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap may land after the fragment detaches; with no activity no intent can be
                // built, so it is ignored.
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), EditProfileActivity.class));
                }
            }
        });
    }
}
