/*
 * Robolectric tests of EssayDetailActivity that check each user action both on the page and on the
 * API server at the test host. open starts the page the way callers do, through
 * EssayDetailActivity.launch, then builds the intent that was started. serverComment and
 * serverDiggs read the server's state directly with NetworkUtils.executeGet, and the tests poll
 * them because the page posts changes in the background. The second test needs a login, which
 * tearDown ends so that later tests start logged out.
 */
package com.ss.android.article.base.feature.detail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.sdk.app.AccountManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: an essay opened by its group id shows its text, its counts and its comments. */
@RunWith(RobolectricTestRunner.class)
public class EssayDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
    }

    @After
    public void tearDown() {
        // Logs out after each test so the login made in buriesRepliesToAndDeletesComments does not
        // carry over.
        AccountManager.getInstance().logout();
    }

    private static EssayDetailActivity open(long groupId) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // launch only records the intent on the blank activity's shadow; the page opens when that
        // intent is built below.
        EssayDetailActivity.launch(from, groupId, false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(EssayDetailActivity.class, intent).setup().get();
    }

    /** The comment as the server lists it, or null. */
    private static JSONObject serverComment(long groupId, long id) throws Exception {
        // Fetches group 6009's comment list from the server; a null return means no comment has
        // that id, which the delete check relies on.
        JSONArray data = new JSONObject(NetworkUtils.executeGet(204800, AccountManager.COMMENT_LIST_URL
                + "?group_id=" + groupId)).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getLong("comment_id") == id) {
                return data.getJSONObject(i);
            }
        }
        return null;
    }

    /** Sends the text from the input dialog that is shown; waits until it is posted. */
    private static void send(String text) throws Exception {
        // Takes the latest dialog, so this must be called right after the tap that opened the
        // comment input.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sdk_comment_input)).setText(text);
        dialog.findViewById(R.id.sdk_comment_send).performClick();
        // The input dialog closing is taken as the sign the comment was posted.
        assertTrue(TestSupport.waitFor(() -> !dialog.isShowing()));
    }

    private static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        // All texts in the window are joined into one string, so checks are substring matches over
        // the whole screen.
        TestSupport.collectTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static int serverDiggs(long groupId) throws Exception {
        // Reads digg_count from the article information endpoint for the group.
        return new JSONObject(NetworkUtils.executeGet(8192, Constants.url("/2/article/information/v2/")
                + "?group_id=" + groupId)).getJSONObject("data").getInt("digg_count");
    }

    @Test
    public void showsEssayWithItsCommentsAndTakesADigg() throws Exception {
        EssayDetailActivity activity = open(6009);
        // the essay is fetched by its group id, then its comments
        assertTrue(TestSupport.waitFor(() -> screen(activity).contains("My cat learned to open the fridge.")
                && activity.adapter.getCount() > 0));
        assertEquals("Lock the fridge, or share the ham.", activity.adapter.getComment(0).content);
        int diggs = serverDiggs(6009);
        // The page's count must start equal to the server's, giving the baseline for the +1
        // checks.
        assertEquals(diggs, activity.mArticle.diggCount);

        // a digg of the essay counts once, here and on the server
        activity.findViewById(com.ss.android.article.base.R.id.ss_list).findViewById(com.ss.android.article.base.R.id.detail_digg).performClick();
        // The second tap must not add again: after two taps the count is one above the start.
        activity.findViewById(com.ss.android.article.base.R.id.ss_list).findViewById(com.ss.android.article.base.R.id.detail_digg).performClick();
        assertTrue(activity.mArticle.userDigg);
        assertEquals(diggs + 1, activity.mArticle.diggCount);
        assertTrue(TestSupport.waitFor(() -> {
            try {
                // The server updates after the click, so the count is polled; network or JSON
                // errors count as not yet updated.
                return serverDiggs(6009) == diggs + 1;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void buriesRepliesToAndDeletesComments() throws Exception {
        // Logs in through the weixin platform, needed to post and delete the user's own comment.
        assertTrue(AccountManager.getInstance().authorize("weixin", 0));
        EssayDetailActivity activity = open(6009);
        assertTrue(TestSupport.waitFor(() -> activity.adapter.getCount() > 0));
        ListView list = activity.findViewById(R.id.ss_list);
        // Kept by reference so the final check can tell this comment apart from the user's reply
        // by identity.
        CommentItem other = activity.adapter.getComment(0);

        // a tap on a comment opens its popup: a bury counts once, a reply is posted to it
        for (int i = 0; i < 2; i++) {
            // getView with a null convertView builds a fresh row for position 0, and clicking it
            // opens that comment's popup.
            activity.adapter.getView(0, null, list).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.bury_layout).performClick();
            assertFalse(popup.isShowing());
        }
        // After two bury taps the flag is set and the count is 1, not 2.
        assertTrue(other.userBury);
        assertEquals(1, other.buryCount);
        activity.adapter.getView(0, null, list).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.comment_layout).performClick();
        send("Ham for the cat, then.");
        assertTrue(TestSupport.waitFor(() -> {
            try {
                JSONObject buried = serverComment(6009, other.id);
                // Both the single bury and the single reply must have reached the server's record
                // of the comment.
                return buried.getInt("bury_count") == 1 && buried.getInt("reply_count") == 1;
            } catch (Exception e) {
                return false;
            }
        }));

        // the reply stands first, as the user's own comment: a long press deletes it, here and on the server
        CommentItem mine = activity.adapter.getComment(0);
        assertEquals("Ham for the cat, then.", mine.content);
        activity.adapter.getView(0, null, list).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> {
            try {
                // The page is back to the original first comment, and the server no longer lists
                // the reply's id.
                return activity.adapter.getComment(0) == other && serverComment(6009, mine.id) == null;
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
