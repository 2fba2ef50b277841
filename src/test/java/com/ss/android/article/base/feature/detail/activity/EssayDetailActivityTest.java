package com.ss.android.article.base.feature.detail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: an essay opened by its group id shows its text, its counts and its comments. */
@RunWith(RobolectricTestRunner.class)
public class EssayDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
    }

    private static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        TestSupport.collectTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static int serverDiggs(long groupId) throws Exception {
        return new JSONObject(NetworkUtils.executeGet(8192, Constants.url("/2/article/information/v2/")
                + "?group_id=" + groupId)).getJSONObject("data").getInt("digg_count");
    }

    @Test
    public void showsEssayWithItsCommentsAndTakesADigg() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        EssayDetailActivity.launch(from, 6009L, false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        EssayDetailActivity activity = Robolectric.buildActivity(EssayDetailActivity.class, intent).setup().get();
        // the essay is fetched by its group id, then its comments
        assertTrue(TestSupport.waitFor(() -> screen(activity).contains("My cat learned to open the fridge.")
                && activity.adapter.getCount() > 0));
        assertEquals("Lock the fridge, or share the ham.", activity.adapter.getComment(0).content);
        int diggs = serverDiggs(6009);
        assertEquals(diggs, activity.mArticle.diggCount);

        // a digg of the essay counts once, here and on the server
        activity.findViewById(com.ss.android.article.base.R.id.ss_list).findViewById(com.ss.android.article.base.R.id.detail_digg).performClick();
        activity.findViewById(com.ss.android.article.base.R.id.ss_list).findViewById(com.ss.android.article.base.R.id.detail_digg).performClick();
        assertTrue(activity.mArticle.userDigg);
        assertEquals(diggs + 1, activity.mArticle.diggCount);
        assertTrue(TestSupport.waitFor(() -> {
            try {
                return serverDiggs(6009) == diggs + 1;
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
