/*
 * One click handler shared by every button and entry of the mine page. It reads the clicked view's
 * id and calls the matching MyPageFragment method. Each branch calls a single method, and all the
 * flow after that lies in the fragment.
 */
package com.ss.android.article.base.feature.mine;

import android.view.View;

import com.ss.android.article.base.R;

/**
 * The buttons and entries of the mine page: each opens its screen or runs its action.
 */
public class MyPageClickListener implements View.OnClickListener {
    private final MyPageFragment fragment;

    public MyPageClickListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the header and tapping the more-login button lead to the same onLoginClick.
        if (id == R.id.my_page_header || id == R.id.more_login_btn) {
            fragment.onLoginClick();
        } else if (id == R.id.mobile_btn) {
            // Each platform button passes its own platform key to startPlatformLogin: mobile,
            // weixin, qzone_sns or sina_weibo.
            fragment.startPlatformLogin("mobile");
        } else if (id == R.id.weixin_btn) {
            fragment.startPlatformLogin("weixin");
        } else if (id == R.id.qzone_btn) {
            fragment.startPlatformLogin("qzone_sns");
        } else if (id == R.id.weibo_btn) {
            fragment.startPlatformLogin("sina_weibo");
        } else if (id == R.id.favorite_layout) {
            fragment.onFavoriteClick();
        } else if (id == R.id.night_mode_layout) {
            fragment.onNightModeClick();
        } else if (id == R.id.settings_layout) {
            fragment.onSettingClick();
        } else if (id == R.id.my_friend_update_layout) {
            fragment.onProfileUpdateClick();
        } else if (id == R.id.my_page_pgc_layout) {
            fragment.onPgcClick();
        } else if (id == R.id.my_page_message_layout) {
            fragment.onNotificationClick();
        } else if (id == R.id.my_page_offline_layout) {
            fragment.onOfflineClick();
        } else if (id == R.id.my_page_activity_layout) {
            fragment.onActivityClick();
        } else if (id == R.id.my_page_sell_layout) {
            fragment.onSellClick();
        } else if (id == R.id.my_page_appstore_layout) {
            // Only the app store entry passes the clicked view on to the fragment.
            fragment.onAppStoreClick(v);
        } else if (id == R.id.my_page_feedback_layout) {
            // The chain has no final else, so a click from a view with any other id is ignored.
            fragment.onFeedbackClick();
        }
    }
}
