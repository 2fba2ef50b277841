package com.ss.android.article.base;

import com.ss.android.article.base.feature.main.ArticleMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the news API stand-in, then the launcher activity under Robolectric;
 * prints what the screen shows. Run by name only: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("news API stand-in at " + TestSupport.apiHost());
        ArticleMainActivity activity = Robolectric.buildActivity(ArticleMainActivity.class).setup().get();
        TestSupport.waitFor(() -> false);
        StringBuilder screen = new StringBuilder();
        TestSupport.collectTexts(activity.getWindow().getDecorView(), screen);
        System.out.println("---- screen ----\n" + screen + "----------------");
    }
}
