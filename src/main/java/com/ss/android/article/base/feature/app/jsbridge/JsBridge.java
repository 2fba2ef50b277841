package com.ss.android.article.base.feature.app.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.common.event.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The bridge between the detail page's web view and the app. The page calls the app with
 * newsbridge://METHOD?params links ({@link #canHandleUri}, {@link #handleUri}): "log_event"
 * (category, tag, label, value) and "open" (url). The app tells the page of its events
 * ({@link #sendEvent}) through window.NewsBridge.onEvent(name, params).
 */
public class JsBridge {

    public static final String SCHEME = "newsbridge";

    private final ArticleAppData appData;
    private final WeakReference<Activity> activityRef;
    private WeakReference<WebView> webViewRef;

    public JsBridge(ArticleAppData appData, Activity activity) {
        this.appData = appData;
        this.activityRef = new WeakReference<>(activity);
    }

    /** The web view the bridge talks to. */
    public void attachWebView(WebView webView) {
        webViewRef = webView == null ? null : new WeakReference<>(webView);
    }

    public boolean canHandleUri(Uri uri) {
        return uri != null && SCHEME.equals(uri.getScheme());
    }

    /** Runs a call of the page. */
    public void handleUri(Uri uri) {
        if (!canHandleUri(uri)) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        String method = uri.getHost();
        if ("log_event".equals(method)) {
            long value = 0L;
            try {
                value = Long.parseLong(uri.getQueryParameter("value"));
            } catch (Exception e) {
                value = 0L;
            }
            String tag = uri.getQueryParameter("tag");
            if (tag != null) {
                EventLogger.onEvent(activity, tag, uri.getQueryParameter("label"), value, 0L);
            }
        } else if ("open".equals(method)) {
            String url = uri.getQueryParameter("url");
            if (url != null && url.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
            }
        }
    }

    /** Tells the page of an event of the app (params may be null). */
    public void sendEvent(String event, JSONObject params) {
        WebView webView = webViewRef == null ? null : webViewRef.get();
        if (webView == null || event == null) {
            return;
        }
        JSONObject quoted = new JSONObject();
        try {
            quoted.put("e", event);
        } catch (JSONException e) {
            return;
        }
        String name = quoted.toString();
        name = name.substring(name.indexOf(':') + 1, name.length() - 1);
        webView.loadUrl("javascript:window.NewsBridge&&NewsBridge.onEvent(" + name + ","
                + (params == null ? "{}" : params.toString()) + ")");
    }

    /** Tells the page that the video of the item titled title plays, its bottom at bottomDip. */
    public void notifyPlayByTitle(String title, int bottomDip, String videoUrl) {
        notifyPlay("title", title, bottomDip, videoUrl);
    }

    /** Tells the page that the video of the item at groupUrl plays, its bottom at bottomDip. */
    public void notifyPlayByUrl(String groupUrl, int bottomDip, String videoUrl) {
        notifyPlay("url", groupUrl, bottomDip, videoUrl);
    }

    private void notifyPlay(String key, String value, int bottomDip, String videoUrl) {
        JSONObject params = new JSONObject();
        try {
            params.put(key, value);
            params.put("bottom", bottomDip);
            params.put("video_url", videoUrl);
            params.put("night", appData != null && appData.isNightModeToggled());
        } catch (JSONException e) {
            return;
        }
        sendEvent("video_play", params);
    }

    public void onResume() {
        sendEvent("visible", null);
    }

    public void onPause() {
        sendEvent("invisible", null);
    }

    public void onDestroy() {
        webViewRef = null;
    }
}
