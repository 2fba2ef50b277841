package com.ss.android.article.base.feature.update.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.sdk.app.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
        Thread login = new Thread(() -> AccountManager.getInstance().authorize("weixin", 0));
        login.start();
        login.join();
    }

    /** The texts of the laid out list, in order. */
    private static String texts(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        StringBuilder out = new StringBuilder();
        TestSupport.collectTexts(list, out);
        return out.toString();
    }

    /** The detail loads its update and every comment (hot ones first); a reply is posted and listed. */
    @Test
    public void showsCommentsAndListsReply() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateDetailActivity.class).putExtra("id", 8001L);
        UpdateDetailActivity activity = Robolectric.buildActivity(UpdateDetailActivity.class, intent).setup().get();
        ListView list = ProfileUpdateActivityTest.find(activity.findViewById(android.R.id.content), ListView.class);
        assertTrue(TestSupport.waitFor(() -> texts(list).contains("How far did you go?")));
        String shown = texts(list);
        assertTrue(shown, shown.startsWith("Carol Wang") && shown.contains("Back from the long run, legs are done.")
                && shown.indexOf("Thirty kilometres.") < shown.indexOf("How far did you go?"));

        View bar = activity.findViewById(R.id.publish_topic_container);
        bar.performClick();
        bar.performClick();
        ProfileUpdateActivityTest.send("Nice run!");
        assertTrue(TestSupport.waitFor(() -> texts(list).contains("weixin user\n0 minutes ago\nNice run!")));
    }
}
