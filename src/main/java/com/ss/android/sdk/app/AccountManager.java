package com.ss.android.sdk.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.account.AccountConstants;
import com.ss.android.sdk.activity.AccountActivity2;
import com.ss.android.sdk.activity.LoginActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account of the app: who is signed in, the platforms bound to the account, login and the
 * account calls to the API, and the listeners told of changes. Its data is {@link SpipeData}'s.
 */
public class AccountManager extends SpipeData {

    /** The comments of an item, paged by offset. */
    public static final String COMMENT_LIST_URL = Constants.url("/2/article/v2/tab_comments/");
    static final String LOGIN_URL = Constants.url("/2/user/login/");
    static final String LOGOUT_URL = Constants.url("/2/user/logout/");
    static final String USER_INFO_URL = Constants.url("/2/user/info/");
    static final String UPDATE_USER_URL = Constants.url("/2/user/update/");

    /** Kinds of data an {@link ItemLoader} loads. */
    public static final int TYPE_USER_INFO = 1;
    public static final int TYPE_SETTINGS = 2;
    public static final int TYPE_PROFILE = 3;
    public static final int TYPE_CONTACTS = 4;

    /** what of the message that a login succeeded; its obj is the user's JSON. */
    public static final int MSG_LOGIN = 1001;

    private static AccountManager sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AccountListener> accountListeners = new CopyOnWriteArrayList<AccountListener>();
    private final List<AccountUpdateListener> updateListeners = new CopyOnWriteArrayList<AccountUpdateListener>();
    private ArticleItem currentItem;
    private Context appContext;

    public static synchronized AccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccountManager();
        }
        return sInstance;
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl == null ? "" : avatarUrl;
        save();
    }

    public long getPgcId() {
        return pgcId;
    }

    public String getPgcName() {
        return pgcName;
    }

    public String getDescription() {
        return description;
    }

    /** Whether the user chose to see only picked-out comments in the feed. */
    public boolean isCommentFilterEnabled() {
        return commentFilter;
    }

    public long getUserMediaId() {
        return mediaId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public boolean isPlatformBound(String platform) {
        return platform != null && boundPlatforms.contains(platform);
    }

    /** A mobile is bound when the account has one. */
    public boolean isBound(AccountConstants.Source source) {
        return source == AccountConstants.Source.MOBILE ? mobile.length() > 0 : isPlatformBound(source.platform);
    }

    /** The platform names bound to the account. */
    public List<String> getBindAccounts() {
        synchronized (this) {
            return new ArrayList<String>(boundPlatforms);
        }
    }

    /** Same as {@link #getBindAccounts()}. */
    public List<String> getAccounts() {
        return getBindAccounts();
    }

    public ArticleItem getCurrentItem() {
        return currentItem;
    }

    public ArticleItem getCurrentArticle() {
        return currentItem;
    }

    public void setCurrentItem(ArticleItem item) {
        currentItem = item;
    }

    /** Sets the item a login was started from; the same as the current item. */
    public void setPendingItem(ArticleItem item) {
        currentItem = item;
    }

    public void addListener(AccountListener listener) {
        addAccountListener(listener);
    }

    public void removeListener(AccountListener listener) {
        removeAccountListener(listener);
    }

    public void addAccountListener(AccountListener listener) {
        if (listener != null && !accountListeners.contains(listener)) {
            accountListeners.add(listener);
        }
    }

    public void removeAccountListener(AccountListener listener) {
        accountListeners.remove(listener);
    }

    public void addAccountListener(AccountUpdateListener listener) {
        if (listener != null && !updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public void removeAccountListener(AccountUpdateListener listener) {
        updateListeners.remove(listener);
    }

    /** Opens the login screen. */
    public void gotoLogin(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    public void login(Activity activity) {
        gotoLogin(activity);
    }

    /** Shows a dialog that needs the user signed in, or the login screen when nobody is. */
    public void showDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        if (isLogin()) {
            dialog.show();
        } else {
            gotoLogin(dialog.getOwnerActivity());
        }
    }

    public void onActivityResumed(Activity activity) {
        if (appContext == null && activity != null) {
            appContext = activity.getApplicationContext();
            loadData(appContext);
        }
    }

    /**
     * Takes a message of another screen: for {@link #MSG_LOGIN} the user it carries becomes the
     * signed-in one and the listeners are told. The message then goes on to its own target.
     */
    public void postMessage(Message msg) {
        if (msg == null) {
            return;
        }
        if (msg.what == MSG_LOGIN && msg.obj instanceof JSONObject) {
            onLogin((JSONObject) msg.obj, -1);
        }
        if (msg.getTarget() != null) {
            msg.sendToTarget();
        }
    }

    /**
     * Signs in through a platform (the API's stand-in sign-in), or binds the platform to the
     * signed-in account; call off the main thread. The listeners are told the result.
     */
    public boolean authorize(String platform, int platformIndex) {
        List<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("platform", platform));
        if (isLogin()) {
            params.add(new RequestParam("session_key", sessionKey));
        }
        try {
            String response = NetworkUtils.executePost(204800, LOGIN_URL, params);
            JSONObject json = new JSONObject(response);
            if ("success".equals(json.optString("message"))) {
                JSONObject data = json.getJSONObject("data");
                if (!data.has("connects")) {
                    data.put("connects", new org.json.JSONArray().put(platform));
                }
                onLogin(data, platformIndex);
                return true;
            }
        } catch (Exception e) {
            // failure is told below
        }
        notifyLogin(false, platformIndex);
        return false;
    }

    /** Ends the session on the server and forgets it here; call off the main thread. */
    public void logout() {
        List<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("session_key", sessionKey));
        try {
            NetworkUtils.executePost(204800, LOGOUT_URL, params);
        } catch (Exception e) {
            // the session is forgotten here either way
        }
        invalidateSession();
        save();
        notifyLogin(false, -1);
    }

    private void onLogin(JSONObject data, int platformIndex) {
        applyUser(data);
        save();
        notifyLogin(isLogin(), platformIndex);
    }

    private void notifyLogin(final boolean success, final int platformIndex) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AccountListener listener : accountListeners) {
                    listener.onLoginResult(success, platformIndex);
                }
            }
        });
    }

    /** Reloads the account from the server in the background and tells the listeners. */
    void refresh() {
        if (!isLogin()) {
            return;
        }
        new Thread("account-refresh") {
            @Override
            public void run() {
                boolean success = false;
                int error = 18;
                try {
                    String response = NetworkUtils.executeGet(204800,
                            USER_INFO_URL + "?session_key=" + java.net.URLEncoder.encode(sessionKey, "UTF-8"));
                    JSONObject json = new JSONObject(response);
                    if ("success".equals(json.optString("message"))) {
                        applyUser(json.getJSONObject("data"));
                        save();
                        success = true;
                        error = 0;
                    } else if ("session_expired".equals(json.optString("message"))) {
                        invalidateSession();
                        save();
                        error = 105;
                    }
                } catch (Exception e) {
                    error = 12;
                }
                final boolean ok = success;
                final int code = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (AccountListener listener : accountListeners) {
                            listener.onAccountRefresh(ok, code);
                        }
                    }
                });
            }
        }.start();
    }

    /** Saves a new user name on the server; the update listeners are told the result. */
    public void updateUserName(Context context, final String name) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        new Thread("account-update") {
            @Override
            public void run() {
                boolean success = false;
                int error = 18;
                String errorMsg = null;
                List<RequestParam> params = new ArrayList<RequestParam>();
                params.add(new RequestParam("session_key", sessionKey));
                params.add(new RequestParam("name", name));
                try {
                    JSONObject json = new JSONObject(NetworkUtils.executePost(204800, UPDATE_USER_URL, params));
                    if ("success".equals(json.optString("message"))) {
                        userName = json.optJSONObject("data") != null
                                ? json.getJSONObject("data").optString("name", name) : name;
                        save();
                        success = true;
                        error = 0;
                    } else {
                        errorMsg = json.optString("description", null);
                    }
                } catch (Exception e) {
                    error = 12;
                }
                final boolean ok = success;
                final int code = error;
                final String msg = errorMsg;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (AccountUpdateListener listener : updateListeners) {
                            listener.onAccountUpdated(ok, code, msg);
                        }
                    }
                });
            }
        }.start();
    }

    private void save() {
        if (appContext != null) {
            saveData(appContext);
        }
    }

    @Override
    public void loadData(Context context) {
        appContext = context.getApplicationContext();
        super.loadData(context);
    }

    /** Reloads the account after a screen of the account flow returned. */
    public static void refreshAccount(Activity activity, boolean useAnim, boolean useSwipe) {
        AccountManager manager = getInstance();
        manager.onActivityResumed(activity);
        manager.refresh();
    }

    /** Same as {@link #refreshAccount}, for screens that come back from an account screen. */
    public static void openAccount(Activity activity, boolean useAnim, boolean useSwipe) {
        refreshAccount(activity, useAnim, useSwipe);
    }

    public static void onResumeAfterResult(Activity activity, boolean useAnim, boolean useSwipe) {
        refreshAccount(activity, useAnim, useSwipe);
    }

    /**
     * Tells the user that the platform account is bound to another user already, and offers the
     * account screen where bindings are managed.
     */
    public static void handleRepeatBindError(final Activity activity, final boolean useAnim, final boolean useSwipe) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.sdk_error_repeat_bind)
                .setPositiveButton(R.string.sdk_label_account_manage, (dialog, which) -> {
                    Intent intent = new Intent(activity, AccountActivity2.class);
                    intent.putExtra("use_swipe", useSwipe);
                    intent.putExtra("use_anim", useAnim);
                    activity.startActivity(intent);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
