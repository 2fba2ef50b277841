package com.ss.android.common.util;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Small helpers for the app's web views: loading urls and scripts, settings, layer type and the
 * web view's lifecycle.
 */
public final class WebViewUtils {

    private WebViewUtils() {
    }

    /** Loads a url or a "javascript:" script; nothing for a null view or an empty url. */
    public static void loadUrl(WebView webView, String url) {
        if (webView == null || StringUtils.isEmpty(url)) {
            return;
        }
        try {
            webView.loadUrl(url);
        } catch (Exception e) {
            Logger.w("WebViewUtils", "load url failed: " + e);
        }
    }

    /** The scale of the page (content px to view px). */
    @SuppressWarnings("deprecation")
    public static float getScale(WebView webView) {
        return webView != null ? webView.getScale() : 1f;
    }

    /** Layer types 0 to 2 are Android's (none, software, hardware); others mean software. */
    public static void setLayerType(View view, int layerType) {
        if (view == null) {
            return;
        }
        int type = layerType >= View.LAYER_TYPE_NONE && layerType <= View.LAYER_TYPE_HARDWARE
                ? layerType : View.LAYER_TYPE_SOFTWARE;
        if (view.getLayerType() != type) {
            view.setLayerType(type, null);
        }
    }

    /** The detail page's settings: script, DOM storage, zoom off, and images when allowed. */
    @SuppressLint("SetJavaScriptEnabled")
    public static void applySettings(WebView webView, boolean imagesEnabled) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(imagesEnabled);
        settings.setBlockNetworkImage(!imagesEnabled);
    }

    /** Turns on remote debugging of web content. */
    public static void setDebugEnabled(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public static void pause(WebView webView) {
        if (webView != null) {
            webView.onPause();
        }
    }

    public static void resume(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }

    /** Detaches and destroys the view. */
    public static void destroy(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.destroy();
    }
}
