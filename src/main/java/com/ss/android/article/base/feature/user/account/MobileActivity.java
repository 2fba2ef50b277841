package com.ss.android.article.base.feature.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.sdk.app.AccountManager;

/**
 * The host of the phone account pages of {@link AccountInputHelper}: login, register, find or
 * change the password, bind or change the phone. The extra "flow_type" picks the first page: 1
 * register, 2 login (the default), 3 find password, 4 bind the phone, 5 change the password, 6
 * change the phone. Each flow keeps its own page state while the pages follow one another.
 */
public class MobileActivity extends FragmentActivity {

    /** What the pages of one flow share: the phone numbers and the state of the code sent. */
    public static class PageState {
        public String mobile;
        /** A number to show on the next return to the page, used once. */
        public String pendingMobile;
        /** The number a phone change replaces. */
        public String originalMobile;
        /** Seconds before another code may be sent. */
        public int interval = 60;
        /** When the last code was sent, in milliseconds. */
        public long sentAt;
        public boolean codeSent;
        /** Set while a page switch carries this state to the next page. */
        public boolean transitioning;
    }

    final PageState loginState = new PageState();
    final PageState registerState = new PageState();
    final PageState bindState = new PageState();
    final PageState resetState = new PageState();
    private int containerId;

    /** Opens the login flow from a fragment, for a result. */
    public static void startForResult(Fragment fragment, int requestCode) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), MobileActivity.class);
        intent.putExtra("flow_type", 2);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Whether the flow that returned this result ended signed in. */
    public static boolean isLoginSuccess(Intent data) {
        return AccountManager.getInstance().isLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        containerId = savedInstanceState != null
                ? savedInstanceState.getInt("container_id", View.generateViewId())
                : View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        // the signed-in number that the change-password page sends its code to
        bindState.mobile = getIntent().getStringExtra("mobile");
        if (savedInstanceState != null) {
            return;
        }
        Fragment first = createFirstPage(getIntent().getIntExtra("flow_type", 2));
        first.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(containerId, first).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("container_id", containerId);
    }

    private static Fragment createFirstPage(int flowType) {
        switch (flowType) {
            case 1:
                return new AccountInputHelper.RegisterMobileFragment();
            case 3:
                return new AccountInputHelper.FindPasswordFragment();
            case 4:
                return new AccountInputHelper.BindMobileFragment();
            case 5:
                return new AccountInputHelper.ChangePasswordFragment();
            case 6:
                return new AccountInputHelper.ChangeMobileNumFragment();
            default:
                return new AccountInputHelper.LoginFragment();
        }
    }

    /** Shows the next page; back returns to the current one. */
    public void showFragment(Fragment fragment) {
        showFragment(fragment, false);
    }

    /**
     * Shows a page; with clearTop the pages shown so far are dropped first, so back leaves the
     * flow from the new page's predecessor-free stack.
     */
    public void showFragment(Fragment fragment, boolean clearTop) {
        if (fragment == null || isFinishing()) {
            return;
        }
        if (clearTop) {
            getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
