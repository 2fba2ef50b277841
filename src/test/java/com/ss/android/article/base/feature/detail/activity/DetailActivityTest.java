package com.ss.android.article.base.feature.detail.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.article.base.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
        // the loading view flashes forever; frames far apart keep the paused looper's idle finite
        ValueAnimator.setFrameDelay(3600000L);
    }

    @After
    public void tearDown() {
        ValueAnimator.setFrameDelay(10L);
    }

    /** DetailActivity.start opens the article; its content comes from the API into the page. */
    @Test
    public void showsArticleContentFromApi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DetailActivity.start(app, 6003, 6003, 1, "click_related", false);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ShadowWebView web = Shadows.shadowOf(activity.presenterState.webView);
        assertTrue(TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL() != null));
        assertTrue(web.getLastLoadDataWithBaseURL().data
                .contains("the central library stays open around the clock"));
    }
}
