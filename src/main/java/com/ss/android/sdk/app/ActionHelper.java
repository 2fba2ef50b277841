package com.ss.android.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.activity.AuthorizeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Syncs the user's favourites to the platform accounts bound to the account. With askBind set
 * and no account bound, the user is first asked to bind one (the weibo sign-in screen), and
 * the favourite is synced when that screen returns.
 */
public class ActionHelper {
    static final String SHARE_COMMENT_URL = Constants.url("/2/data/share_comment/");
    /** The request code of the bind screen this helper starts. */
    public static final int REQUEST_BIND = 1201;

    private final Context context;
    private final Activity activity;
    private final Fragment fragment;
    private final boolean askBind;
    private final DiggActionManager actionManager;
    private ArticleItem pendingItem;
    private long pendingAdId;

    public ActionHelper(Context context, Activity host, ArticleAppData appData, boolean askBind) {
        this(context, host, null, appData, askBind);
    }

    public ActionHelper(Context context, Fragment host, ArticleAppData appData, boolean askBind) {
        this(context, null, host, appData, askBind);
    }

    private ActionHelper(Context context, Activity activity, Fragment fragment, ArticleAppData appData, boolean askBind) {
        this.context = context;
        this.activity = activity;
        this.fragment = fragment;
        this.askBind = askBind;
        this.actionManager = new DiggActionManager(context, appData, null, null);
    }

    /** Sends the favourite (action 4) of the item to the bound accounts. */
    public void syncFavorite(ArticleItem item, long adId) {
        if (item == null || !AccountManager.getInstance().isLogin()) {
            return;
        }
        List<String> accounts = AccountManager.getInstance().getBindAccounts();
        if (accounts.isEmpty()) {
            if (askBind) {
                pendingItem = item;
                pendingAdId = adId;
                Intent intent = new Intent(context, AuthorizeActivity.class);
                intent.putExtra("platform", "sina_weibo");
                if (fragment != null) {
                    fragment.startActivityForResult(intent, REQUEST_BIND);
                } else if (activity != null) {
                    activity.startActivityForResult(intent, REQUEST_BIND);
                }
            }
            return;
        }
        actionManager.sendAction(4, item, adId, accounts);
    }

    /**
     * A comment was posted on the item with the share flags chosen (bit 1: to the bound
     * accounts); the comment is shared to them.
     */
    public void onCommentPosted(int shareFlag, long commentId) {
        List<String> accounts = AccountManager.getInstance().getBindAccounts();
        if ((shareFlag & 1) == 0 || commentId <= 0 || accounts.isEmpty()) {
            return;
        }
        final List<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("comment_id", String.valueOf(commentId)));
        params.add(new RequestParam("platforms", android.text.TextUtils.join(",", accounts)));
        params.add(new RequestParam("session_key", AccountManager.getInstance().getSessionKey()));
        new Thread("comment-share") {
            @Override
            public void run() {
                try {
                    NetworkUtils.executePost(8192, SHARE_COMMENT_URL, params);
                } catch (Exception e) {
                    // the comment stays posted; only the share is lost
                }
            }
        }.start();
    }

    /** Same as {@link #handleActivityResult(int)}. */
    public boolean handleRequest(int requestCode) {
        return handleActivityResult(requestCode);
    }

    /** Takes the result of the bind screen; true when the request code was this helper's. */
    public boolean handleActivityResult(int requestCode) {
        if (requestCode != REQUEST_BIND) {
            return false;
        }
        ArticleItem item = pendingItem;
        pendingItem = null;
        if (item != null && !AccountManager.getInstance().getBindAccounts().isEmpty()) {
            syncFavorite(item, pendingAdId);
        }
        return true;
    }
}
