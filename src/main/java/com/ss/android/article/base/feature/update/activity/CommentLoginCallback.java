package com.ss.android.article.base.feature.update.activity;

import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.SessionListener;

/**
 * Runs when the comment dialog of the updates list closes: after a login made for the comment,
 * the list is loaded again so it shows the user's own state.
 */
public class CommentLoginCallback implements SessionListener {
    private final BaseUpdateFragment fragment;
    private boolean wasLogin;

    public CommentLoginCallback(BaseUpdateFragment fragment) {
        this.fragment = fragment;
        this.wasLogin = AccountManager.getInstance().isLogin();
    }

    @Override
    public void onSessionEnd() {
        boolean login = AccountManager.getInstance().isLogin();
        if (login && !wasLogin && fragment.isViewValid()) {
            fragment.reload();
        }
        wasLogin = login;
    }
}
