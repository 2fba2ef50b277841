package com.ss.android.article.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
        TestSupport.waitFor(() -> rowsShown(activity.getWindow().getDecorView()));
        StringBuilder screen = new StringBuilder();
        TestSupport.collectTexts(activity.getWindow().getDecorView(), screen);
        System.out.println("---- screen ----\n" + screen + "----------------");
    }

    /** Whether a shown list holds rows of its own (not only its headers and footers). */
    private static boolean rowsShown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (rowsShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
