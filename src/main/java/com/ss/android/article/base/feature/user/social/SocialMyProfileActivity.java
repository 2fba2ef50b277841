/*
 * Shows the signed-in user's own profile page by placing a MyProfileFragment, created with type 1,
 * in the container layout. The title bar offers back navigation and a "more" button. That button
 * opens a centered popup with a block list entry, which starts SocialBlockListActivity, and a mask
 * view is shown while the popup is open. The popup is rebuilt on each open, held only weakly, and
 * dismissed on pause, resume and destroy. Back closes the screen and, when it is the task's root,
 * opens the app's launch intent.
 */
package com.ss.android.article.base.feature.user.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.activity.BaseThemedActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.ThemeResolver;

import java.lang.ref.WeakReference;

/**
 * 我的个人信息页面
 */
public class SocialMyProfileActivity extends BaseThemedActivity {
    /**
     * The "more" button in the title bar; initViews makes it visible.
     */
    private TextView moreView;

    // 功能页面
    ProfileFragment profileFragment;

    // 弹出气泡
    private WeakReference<PopupWindow> popupRef;

    // 上下文
    Context context;

    /**
     * Passed to showMorePopup, which sets it to View.VISIBLE (0) when the popup shows and to
     * View.GONE when it is dismissed.
     */
    ImageView maskView;

    // 全局配置
    ArticleAppData app;

    // 用户信息
    AccountManager userManager;

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity;
    }

    @Override
    protected int getDayBackgroundColor() {
        return R.color.update_activity_bg;
    }

    @Override
    protected int getNightBackgroundColor() {
        return R.color.update_activity_bg_night;
    }

    @Override
    protected void init() {
        super.init();
        initViews();
        // initViews runs before initData, so app is still null while the views are set up. It is
        // only read later, when the "more" button is clicked.
        initData();
    }

    private void initViews() {
        showProfileFragment();
        maskView = (ImageView) findViewById(R.id.mask);

        // back button
        titleLabel.setText(R.string.social_profile_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // more btn
        moreView = (TextView) titleBar.findViewById(R.id.top_more_title);
        moreView.setVisibility(View.VISIBLE);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the theme when the click happens, so the popup matches the current mode.
                boolean nightModeToggled = app.isNightModeToggled();
                if (!isViewValid()) {
                    return;
                }
                showMorePopup(maskView, nightModeToggled);
            }
        });

        // post btn
        rightButton.setVisibility(View.GONE);

        // title
        titleLabel.setText(R.string.social_profile_title);
        // Clicking the title also goes back, the same as the back button.
        titleLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        context = this;

        // 全局配置
        app = ArticleAppData.getInstance();

        // 用户信息
        userManager = AccountManager.getInstance();
    }

    private void showProfileFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is created only when the field is null, with argument type 1, and replaces
        // whatever is in container_layout.
        if (profileFragment == null) {
            profileFragment = new MyProfileFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            profileFragment.setArguments(bundle);
            ft.replace(R.id.container_layout, profileFragment);
        }
        ft.show(profileFragment);
        ft.commit();
    }

    final void showMorePopup(final ImageView mask, boolean nightModeToggled) {
        if (!isViewValid()) {
            return;
        }

        // A new popup is built on every call and stored weakly; it is read back immediately and
        // shown only if the reference still holds it.
        createPopup(nightModeToggled);

        // 弹出气泡
        PopupWindow popupWindow = null;
        if (this.popupRef != null) {
            popupWindow = this.popupRef.get();
        }
        if (popupWindow != null) {
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            // 收起气泡
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ViewUtils.setViewVisibility(mask, View.GONE);
                }
            });
            // 设置浮层
            ViewUtils.setViewVisibility(mask, View.VISIBLE);
        }
    }

    private void createPopup(boolean nightModeToggled) {
        int textColor = getResources().getColor(ThemeResolver.getResourceId(R.color.base_pop_text, nightModeToggled));
        View rootView = LayoutInflater.from(this).inflate(R.layout.social_my_popup_layout, null);
        // The popup is focusable, and the transparent background lets outside touches dismiss it.
        final PopupWindow popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ViewUtils.setBackgroundResource(rootView, ThemeResolver.getResourceId(R.drawable.base_pop_item_bg, nightModeToggled));

        // blocklist
        TextView blockList = (TextView) rootView.findViewById(R.id.blocklist);
        blockList.setTextColor(textColor);
        ViewUtils.setViewVisibility(blockList, View.VISIBLE);
        blockList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup, through the stored reference and through the captured
                // instance, before opening the block list screen.
                dismissPopup();
                popupWindow.dismiss();
                Intent intent = new Intent();
                intent.setClass(SocialMyProfileActivity.this, SocialBlockListActivity.class);
                startActivity(intent);
            }
        });

        popupRef = new WeakReference<PopupWindow>(popupWindow);
    }

    private void dismissPopup() {
        if (!isViewValid()) {
            return;
        }
        PopupWindow popup = null;
        if (popupRef != null) {
            popup = popupRef.get();
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The isFinishing check stops repeated presses from finishing twice or starting the launch
        // intent twice.
        if (!isFinishing()) {
            Intent intent = null;
            // When this activity is the task root, leaving it would exit the app. The launch
            // intent is taken first and started after finish() so the user lands on the app's
            // entry screen.
            if (isTaskRoot()) {
                intent = IntentUtils.getLaunchIntent(this, getPackageName());
            }

            finish();
            if (intent != null) {
                startActivity(intent);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is also closed on pause and resume, so it never stays open across a trip away
        // from the screen.
        dismissPopup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissPopup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissPopup();
    }
}
