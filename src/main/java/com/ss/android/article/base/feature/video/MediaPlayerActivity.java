/*
 * Plays one video url full size in a VideoView with a standard MediaController. launch packs the
 * url, a json string, the referer and the user agent into the intent. onCreate reads them back,
 * sends the referer and user agent as HTTP request headers when present, and starts playback at
 * once. The json extra is carried but not read here.
 */
package com.ss.android.article.base.feature.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays a video a web page asked for (the page's "video" link) full screen, with the page's url
 * as referer and the web view's user agent.
 */
public class MediaPlayerActivity extends Activity {
    /**
     * Intent extra keys shared by launch and onCreate.
     */
    static final String EXTRA_URL = "video_url";
    static final String EXTRA_JSON = "video_json";
    static final String EXTRA_REFERER = "referer";
    static final String EXTRA_USER_AGENT = "user_agent";

    public static void launch(Context context, String url, String json, String referer, String userAgent,
            Bundle extras) {
        // A null or empty url starts nothing.
        if (url == null || url.length() == 0) {
            return;
        }
        Intent intent = new Intent(context, MediaPlayerActivity.class);
        if (extras != null) {
            // The caller's extras go in first, so the four extras written after them win on a key
            // clash.
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_JSON, json);
        intent.putExtra(EXTRA_REFERER, referer);
        intent.putExtra(EXTRA_USER_AGENT, userAgent);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity, such as the
            // application, requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        if (url == null) {
            // Closes at once, with no UI, when started without a url, e.g. by an intent not built
            // by launch.
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        VideoView videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // Only headers with a value are added; an empty map sends no extra headers.
        Map<String, String> headers = new HashMap<String, String>();
        if (intent.getStringExtra(EXTRA_REFERER) != null) {
            headers.put("Referer", intent.getStringExtra(EXTRA_REFERER));
        }
        if (intent.getStringExtra(EXTRA_USER_AGENT) != null) {
            headers.put("User-Agent", intent.getStringExtra(EXTRA_USER_AGENT));
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url), headers);
        videoView.start();
    }
}
