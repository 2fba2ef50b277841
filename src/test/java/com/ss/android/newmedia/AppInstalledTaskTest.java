package com.ss.android.newmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.feature.detail.activity.DetailActivity;
import com.ss.android.download.DownloadManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Jobs 4 and 19: the footer of the article with an app ad shows it; its download goes through the
 * app's own downloads, and when that package is added its downloaded APK is found, marked
 * installed and handled (its download and file are removed); then the ad's button opens its
 * open_url.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInstalledTaskTest {

    private static final String PACKAGE = "org.example.starpuzzle";

    @Before
    public void setUp() {
        // the loading view flashes forever; frames far apart keep the paused looper's idle finite
        ValueAnimator.setFrameDelay(3600000L);
    }

    @After
    public void tearDown() {
        ValueAnimator.setFrameDelay(10L);
    }

    @Test
    public void footerAdDownloadIsHandledWhenItsPackageIsAdded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.resetSingletons(DownloadManager.class);
        DetailActivity.start(app, 6005, 6005, 1, "click_related", false);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView page = activity.findViewById(R.id.top_webview);
        ShadowWebView web = shadowOf(page);
        assertTrue(TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL() != null));
        web.getWebViewClient().onPageFinished(page, web.getLastLoadDataWithBaseURL().baseUrl);
        View ad = activity.findViewById(R.id.ad_app_layout);
        assertTrue(TestSupport.waitFor(() -> ad.getVisibility() == View.VISIBLE
                && TestSupport.findText(ad, "Star Puzzle") != null && TestSupport.findText(ad, "Ad") != null));
        TextView button = ad.findViewById(R.id.app_ad_button);
        assertEquals(app.getString(R.string.detail_app_ad_download), button.getText().toString());

        // the download: a row of the app's own downloads, whose file arrives from the stand-in
        button.performClick();
        DownloadManager downloads = DownloadManager.getInstance(app);
        File[] apk = new File[1];
        assertTrue(TestSupport.waitFor(() -> {
            try (Cursor row = downloads.query(new DownloadManager.Query().filterByStatus(8))) {
                if (row.moveToFirst()) {
                    apk[0] = new File(row.getString(row.getColumnIndexOrThrow("local_filename")));
                }
                return row.getCount() == 1;
            }
        }));
        assertTrue(apk[0].length() > 0);

        // Android tells the app that the package was added: another package leaves the row, this one handles it
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE)));
        assertTrue(TestSupport.waitFor(() -> !apk[0].exists()));
        try (Cursor left = downloads.query(null)) {
            assertEquals(0, left.getCount());
        }

        // installed, the button opens the ad's open_url
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        button.performClick();
        assertEquals(app.getString(R.string.detail_app_ad_open), button.getText().toString());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("sslocal://detail?groupid=6002", open.getDataString());
    }
}
