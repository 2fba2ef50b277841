/*
 * Loads the URL given in its arguments into a web view it creates and, when asked, copies each
 * page title into the host screen's title view. The view is resumed and paused with the fragment
 * and destroyed with its view, after which webView is null and isActive reports false.
 */
package com.ss.android.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * A page that shows the URL of its argument "bundle_url" in a web view. With
 * "bundle_user_webview_title" the page's title becomes the host's title.
 */
public class WebFragment extends Fragment {

    public WebView webView;
    private boolean active;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        Bundle args = getArguments();
        // Missing arguments leave the title flag off and no URL loaded.
        final boolean useWebTitle = args != null && args.getBoolean("bundle_user_webview_title", false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // getActivity gives null once the fragment is detached; the instanceof check then
                // fails, so no title is set.
                FragmentActivity activity = getActivity();
                if (useWebTitle && activity instanceof BaseThemedActivity) {
                    TextView titleView = ((BaseThemedActivity) activity).titleView;
                    if (titleView != null) {
                        titleView.setText(title);
                    }
                }
            }
        });
        String url = args != null ? args.getString("bundle_url") : null;
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        active = false;
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Clearing the field after destroying the view keeps isActive false and makes the
            // resume and pause calls skip it until a new view is created.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /** Whether the page is resumed and can be used. */
    public boolean isActive() {
        return active && webView != null;
    }
}
