package com.ss.android.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * The splash ad, shown over a screen that was opened from a notification (the app skipped its
 * launch screen). The ad is the image file named by the preference "splash_ad_image" of
 * "splash_ad"; with none stored nothing is shown. It closes after three seconds or on a tap.
 */
public class SplashAdActivity extends Activity {
    private static final String PREFS = "splash_ad";
    private static final long SHOW_TIME = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Shows the splash ad over the activity when show is set and an ad is stored. */
    public static void checkShowSplash(Activity activity, boolean show) {
        if (!show || activity == null || getAdImage(activity) == null) {
            return;
        }
        activity.startActivity(new Intent(activity, SplashAdActivity.class));
    }

    public static void showIfNeeded(Activity activity, boolean show) {
        checkShowSplash(activity, show);
    }

    public static void tryShow(Activity activity, boolean show) {
        checkShowSplash(activity, show);
    }

    private static String getAdImage(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String path = sp.getString("splash_ad_image", null);
        return path != null && new java.io.File(path).isFile() ? path : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getAdImage(this);
        if (path == null) {
            finish();
            return;
        }
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageURI(Uri.fromFile(new java.io.File(path)));
        image.setOnClickListener(v -> finish());
        setContentView(image);
        handler.postDelayed(this::finish, SHOW_TIME);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
