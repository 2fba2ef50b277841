/*
 * Drives ReportActivity through Robolectric for article, user, essay, video and post reports. Each
 * test builds the activity from an intent with report_type and an id extra, picks an option row,
 * taps the commit view and waits for the result toast, dialog or submitted flag. setUp points
 * requests at the test API, whose recorded calls the article test reads back. popupText reads only
 * the latest dialog, so any dialog shown after the result one would break the text checks.
 */
package com.ss.android.article.base.feature.user.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.topic.model.Post;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Before
    public void setUp() throws Exception {
        // Called only for its effect; the host it returns is not used here.
        TestSupport.apiHost();
    }

    /**
     * idName is the extra key the id goes under, so a caller can pass the wrong key to get an
     * activity without its id. setup() runs create, start and resume before the activity is
     * returned.
     */
    private static ReportActivity open(int type, String idName, long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
        intent.putExtra("report_type", type).putExtra(idName, id);
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    /**
     * Gives an empty string while no dialog exists, so waitFor keeps polling instead of failing.
     * Texts come from the whole decor view and are trimmed at the ends.
     */
    private static String popupText() {
        Dialog popup = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (popup != null) {
            TestSupport.collectTexts(popup.getWindow().getDecorView(), text);
        }
        return text.toString().trim();
    }

    /** An article report sends the chosen option with the text once and shows the result. */
    @Test
    public void sendsArticleReportOnce() throws Exception {
        ReportActivity activity = open(0, "group_id", 6008L);
        View commit = activity.findViewById(R.id.right_text);
        // Committing before any option is chosen must only give the no-type toast.
        commit.performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.toast_report_no_type), ShadowToast.getTextOfLatestToast());

        LinearLayout options = activity.findViewById(R.id.report_options);
        // One option row is expected per entry of report_names.
        assertEquals(activity.getResources().getStringArray(R.array.report_names).length, options.getChildCount());
        // Chooses the last row, whose reason is expected below to be sent as "0".
        options.getChildAt(options.getChildCount() - 1).performClick();
        ((EditText) activity.findViewById(R.id.content)).setText("a wrong title");
        commit.performClick();
        assertTrue(TestSupport.waitFor(() -> activity.getString(R.string.toast_report_ok).equals(popupText())));
        // Kept so that the check after the second commit can show that no new dialog was opened.
        Dialog result = ShadowDialog.getLatestDialog();
        // A second commit after success must not send again. Idling the main looper for two
        // seconds lets delayed work run, after which the activity must be finishing.
        commit.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertSame(result, ShadowDialog.getLatestDialog());
        // Only requests carrying this text are counted, so other reports recorded during the run
        // do not disturb the count of one.
        List<JSONObject> sent = TestSupport.api.recorded("report").stream()
                .filter(r -> "a wrong title".equals(r.optString("text"))).collect(Collectors.toList());
        assertEquals(1, sent.size());
        assertEquals("0", sent.get(0).optString("reason"));
        assertEquals("6008", sent.get(0).optString("group_id"));
    }

    /** A user, essay or video report lists its own options and is sent; one without its id closes. */
    @Test
    public void otherKindsListTheirOptions() throws Exception {
        // names and types are matched by index. Type 1 is keyed by user_id and needs id 102; types
        // 2 and 4 use group_id 6006.
        int[] names = {R.array.report_user_names, R.array.report_essay_names, R.array.report_video_names};
        int[] types = {1, 2, 4};
        for (int i = 0; i < types.length; i++) {
            ReportActivity activity = open(types[i], types[i] == 1 ? "user_id" : "group_id", types[i] == 1 ? 102L : 6006L);
            LinearLayout options = activity.findViewById(R.id.report_options);
            assertEquals(activity.getResources().getStringArray(names[i]).length, options.getChildCount());
            // Picks the second row, so each option list needs at least two entries.
            options.getChildAt(1).performClick();
            activity.findViewById(R.id.right_text).performClick();
            assertTrue(TestSupport.waitFor(() -> activity.getString(R.string.toast_report_ok).equals(popupText())));
        }
        // A user report given group_id instead of user_id lacks its id and must finish at once.
        assertTrue(open(1, "group_id", 6008L).isFinishing());
    }

    /** A post report (a delete reason) goes to the forum API through Volley and sets the result. */
    @Test
    public void sendsPostReport() throws Exception {
        // Type 3 carries a Post object instead of a numeric id extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("report_type", 3).putExtra("post", new Post(501L, 7L));
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        ((LinearLayout) activity.findViewById(R.id.report_options)).getChildAt(1).performClick();
        activity.findViewById(R.id.right_text).performClick();
        // submitted is read straight from the activity, polling until the forum request completes.
        assertTrue(TestSupport.waitFor(() -> activity.submitted));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
