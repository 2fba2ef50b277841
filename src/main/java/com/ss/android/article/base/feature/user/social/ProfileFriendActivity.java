/*
 * Hosts a ProfileFriendFragment for a user's follow list, configured from intent extras. start()
 * packs the extras, and init() reads them back, resolves the user id and adds the fragment with
 * those values as arguments; the title depends on is_self. When the page is opened from a
 * notification, onResume logs one "apn" event with the optional gd_ext_json payload, and the
 * splash check is told about the notification only on the first resume. Back at the task root
 * relaunches the app.
 */
package com.ss.android.article.base.feature.user.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ss.android.article.base.R;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.activity.BaseThemedActivity;
import com.ss.android.sdk.activity.SplashAdActivity;
import com.ss.android.sdk.app.AccountManager;

import org.json.JSONObject;

/**
 * 关注列表的Activity，其中有一个{@link ProfileFriendFragment}。
 */
public class ProfileFriendActivity
        extends BaseThemedActivity {

    private boolean fromNotification = false;
    /**
     * Set from from_notification in init and cleared after the first onResume, so the push event
     * is logged once per instance.
     */
    private boolean pendingAppLog = false;
    private boolean firstResume = true;
    private String gdExtJson;

    /**
     * 打开关注列表页面。
     *
     * @param context        程序上下文。
     * @param isSelf         是否是mine。
     * @param friendType     好友类型。
     * @param userId         用户id，不大于0时使用当前登录用户的id。
     * @param followNumber   关注数。
     * @param fanNumber      粉丝数。
     * @param subscribeNumber 订阅数。
     */
    public static void start(Context context, boolean isSelf, int friendType, long userId,
                             int followNumber, int fanNumber, int subscribeNumber) {
        // These keys must match the ones init reads back.
        Intent i = new Intent(context, ProfileFriendActivity.class);
        i.putExtra("friend_type", friendType);
        i.putExtra("is_self", isSelf);
        i.putExtra("user_id", userId);
        i.putExtra("follow_number", followNumber);
        i.putExtra("fan_number", fanNumber);
        i.putExtra("subscribe_number", subscribeNumber);
        context.startActivity(i);
    }

    /**
     * 更新标题。
     *
     * @param isSelf 是否是mine。
     */
    private void updateTitle(boolean isSelf) {
        if (isSelf) {
            titleView.setText(getString(R.string.social_friend_my_friend));
        } else {
            titleView.setText(getString(R.string.social_friend_ta_friend));
        }
    }

    @Override
    protected void init() {
        super.init();

        // Defaults apply when there is no intent; a missing is_self extra in an existing intent
        // defaults to true instead.
        int friendType = 1;
        boolean isSelf = false;
        long userId = 0;
        int followNumber = 0, fanNumber = 0, subscribeNumber = 0;
        // 初始化参数
        Intent intent = getIntent();
        if (intent != null) {
            friendType = intent.getIntExtra("friend_type", 1);
            isSelf = intent.getBooleanExtra("is_self", true);
            userId = intent.getLongExtra("user_id", 0l);
            followNumber = intent.getIntExtra("follow_number", 0);
            fanNumber = intent.getIntExtra("fan_number", 0);
            subscribeNumber = intent.getIntExtra("subscribe_number", 0);
            fromNotification = intent.getBooleanExtra("from_notification", false);
            gdExtJson = intent.getStringExtra("gd_ext_json");
            pendingAppLog = fromNotification;
        }

        // 以mine为例，如果没有登录从userId无从取起，必须登录！
        AccountManager accountManager = AccountManager.getInstance();
        // A non-positive id falls back to the logged-in user only for the user's own list;
        // otherwise the page closes without a fragment. For example, user_id 0 with is_self false
        // finishes at once.
        if (userId <= 0) {
            if (isSelf && accountManager.isLogin()) {
                userId = accountManager.getUserId();
            } else {
                finish();
                return;
            }
        }

        // 用于处理推送
        firstResume = true;

        // 映射friendType
        switch (friendType) {
            case 1:
                friendType = 1;
                break;
            case 2:
                friendType = 2;
                break;
            case 3:
                friendType = 3;
                break;
            default:
                break;
        }

        // 生成参数
        Bundle params = new Bundle();
        // The keys mirror the extras, but user_id carries the resolved id rather than the raw
        // extra.
        params.putInt("friend_type", friendType);
        params.putLong("user_id", userId);
        params.putInt("follow_number", followNumber);
        params.putInt("fan_number", fanNumber);
        params.putInt("subscribe_number", subscribeNumber);

        // 生成fragment
        ProfileFriendFragment fragment = new ProfileFriendFragment();
        fragment.setArguments(params);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.profile_friend_fragment, fragment);
        transaction.commit();

        updateTitle(isSelf);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_friend_activity;
    }

    @Override
    public void onBackPressed() {
        // The guard avoids finishing twice or starting a second launch intent.
        if(!isFinishing()) {
            Intent mainIntent = null;
            // When this is the only activity in its task, as after a notification launch, the
            // launch intent is started after finish so the app stays open.
            if (isTaskRoot()) {
                mainIntent = IntentUtils.getLaunchIntentForPackage(this,
                        getPackageName());
            }
            finish();
            if (mainIntent != null) {
                startActivity(mainIntent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 从推送进来时上报事件
        if (pendingAppLog) {
            JSONObject extObject = null;
            if (!StringUtils.isEmpty(gdExtJson)) {
                // Malformed JSON is ignored, and the event is then logged with a null payload.
                try {
                    extObject = new JSONObject(gdExtJson);
                } catch (Exception e) {
                    // do nothing
                }
            }
            EventLogger.onEvent(this, "apn", "comment", 0, 0, extObject);
            pendingAppLog = false;
        }

        // The splash check is told this is a notification launch only on the first resume.
        SplashAdActivity.checkShowSplash(this, fromNotification && firstResume);
        firstResume = false;
    }
}
