/*
 * Robolectric tests of ArticleCommentActivity, opened with "fake item" extras for one group id and
 * checked both on screen and in the API's comment list. The open helper builds the activity;
 * adapter unwraps its CommentAdapter; shown reads that adapter position by position and keeps only
 * the comments; serverComment fetches the recent comments from COMMENT_LIST_URL and picks one by
 * id. Tests that digg, bury or write first log in with AccountManager.authorize("weixin", 0), and
 * tearDown logs out after each test. Server-side counts change asynchronously after a tap, so they
 * are polled with TestSupport.waitFor, and a failed fetch counts as "not yet".
 */
package com.ss.android.article.base.feature.detail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 5: the comments of an article, as the app opens them (the "comments" link). */
@RunWith(RobolectricTestRunner.class)
public class ArticleCommentActivityTest {

    /**
     * Only the call itself is needed here; the host it returns is not kept.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
    }

    /**
     * Logs out after every test, so a session authorized in one test never carries over to the
     * next.
     */
    @After
    public void tearDown() {
        AccountManager.getInstance().logout();
    }

    /**
     * The same id is passed as both group id and item id, with aggr_type 1.
     */
    private static ArticleCommentActivity open(long groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleCommentActivity.class);
        intent.putExtra("intent_fake_item", true);
        intent.putExtra("intent_fake_groupid", groupId);
        intent.putExtra("intent_fake_item_id", groupId);
        intent.putExtra("intent_fake_aggr_type", 1);
        return Robolectric.buildActivity(ArticleCommentActivity.class, intent).setup().get();
    }

    private static CommentAdapter adapter(ArticleCommentActivity activity) {
        ListView list = activity.findViewById(R.id.ss_list);
        // The list wraps the adapter in a HeaderViewListAdapter because of its header or footer
        // views, so the comment adapter is reached through getWrappedAdapter.
        return (CommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The comments shown, section after section (hot, then recent). */
    private static List<CommentItem> shown(ArticleCommentActivity activity) {
        List<CommentItem> out = new ArrayList<CommentItem>();
        CommentAdapter adapter = adapter(activity);
        // Positions where getComment returns null, such as section titles and "more" rows, are
        // skipped; a comment listed in two sections is added twice.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getComment(i) != null) {
                out.add(adapter.getComment(i));
            }
        }
        return out;
    }

    private static JSONObject serverComment(long groupId, long commentId) throws Exception {
        // Asks for the first 50 recent comments (tab_index=1, offset 0), so a comment beyond those
        // 50, or one that is missing, gives null, and a later getInt on that null throws, which
        // the polling lambdas treat as false.
        JSONArray data = new JSONObject(NetworkUtils.executeGet(204800, AccountManager.COMMENT_LIST_URL
                + "?group_id=" + groupId + "&count=50&offset=0&tab_index=1")).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).optLong("comment_id") == commentId) {
                return data.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void listsDiggsAndWritesComments() throws Exception {
        // Diggs and posting need a logged-in session; authorize returns true once it has one.
        assertTrue(AccountManager.getInstance().authorize("weixin", 0));
        ArticleCommentActivity activity = open(6007);
        // At least four rows means both sections are filled: two comments, each shown in hot and
        // in recent.
        assertTrue(TestSupport.waitFor(() -> shown(activity).size() >= 4));
        // hot section (most dug first), then the recent one (newest first)
        List<CommentItem> rows = shown(activity);
        // Hot is ordered by diggs and recent by time, so 7004 and 7005 trade places: 7004, 7005 in
        // hot, then 7005, 7004 in recent.
        assertEquals(7004L, rows.get(0).id);
        assertEquals(7005L, rows.get(1).id);
        assertEquals(7005L, rows.get(2).id);
        assertEquals(7004L, rows.get(3).id);
        assertEquals("I ran it too, the last ten kilometres were hard.", rows.get(0).content);

        // digg from the comment's popup, twice: counted once, here and on the server
        CommentItem first = rows.get(0);
        // The server count is read before any digg; two digg taps below must raise it by exactly
        // one.
        int before = serverComment(6007, 7004).getInt("digg_count");
        for (int i = 0; i < 2; i++) {
            // Opens the comment's popup with the list as its anchor; the popup is then read back
            // from the application shadow.
            activity.showCommentMenu(first, activity.findViewById(R.id.ss_list), 1);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.digg_layout).performClick();
            // Each digg tap closes its popup, so the second pass opens and finds a new one.
            assertFalse(popup.isShowing());
        }
        assertTrue(first.userDigg && first.hasDigg);
        // The local count is checked against the server's count from before, so the item must have
        // started equal to it and risen once.
        assertEquals(before + 1, first.diggCount);
        assertTrue(TestSupport.waitFor(() -> {
            try {
                return serverComment(6007, 7004).getInt("digg_count") == before + 1;
            } catch (Exception e) {
                return false;
            }
        }));

        // write a comment: it is posted and stands first in the recent list
        activity.findViewById(R.id.ss_write_comment).performClick();
        // The write button opens the comment input dialog, which is the most recently shown
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sdk_comment_input)).setText("Well run, everyone!");
        dialog.findViewById(R.id.sdk_comment_send).performClick();
        // The dialog closes once the send completes, so waiting for that means the post is done.
        assertTrue(TestSupport.waitFor(() -> !dialog.isShowing()));
        List<CommentItem> after = shown(activity);
        // The two hot rows come first, so the newest comment, heading the recent section, is at
        // index 2.
        CommentItem posted = after.get(2);
        assertEquals("Well run, everyone!", posted.content);
        // A positive id equal to commentId shows that the id the server assigned was stored on the
        // new item.
        assertTrue(posted.id > 0 && posted.id == posted.commentId);
        assertEquals("Well run, everyone!", serverComment(6007, posted.id).getString("text"));
    }

    /** The top section, above hot and recent, holds the comment the API marks top for the article. */
    @Test
    public void topSectionShowsTheTopComment() throws Exception {
        ArticleCommentActivity activity = open(6008);
        // Comment 7001 is expected three times, once in each of the top, hot and recent sections,
        // and the top section comes first.
        assertTrue(TestSupport.waitFor(() -> shown(activity).stream().filter(c -> c.id == 7001L).count() == 3));
        assertEquals(7001L, shown(activity).get(0).id);
    }

    @Test
    public void articleWithoutCommentsShowsTheSofa() throws Exception {
        // Group 6003 has no comments, so the sofa view is shown and no comment rows are listed.
        ArticleCommentActivity activity = open(6003);
        View sofa = activity.findViewById(R.id.sofa_layout);
        assertTrue(TestSupport.waitFor(() -> sofa.getVisibility() == View.VISIBLE));
        assertTrue(shown(activity).isEmpty());
    }

    /** Taps the comment or "more" row at the position, as the list shows it. */
    private static void tap(ArticleCommentActivity activity, int position) {
        ListView list = activity.findViewById(R.id.ss_list);
        // getView with a null convertView builds a new row for that position; clicking it runs the
        // handler the adapter gave the row.
        adapter(activity).getView(position, null, list).performClick();
    }

    @Test
    public void pagesBothSectionsBuriesOnceAndReplies() throws Exception {
        AccountManager account = AccountManager.getInstance();
        assertTrue(account.authorize("weixin", 0));
        // 22 comments are posted, two more than the 20 that each section loads in its first page.
        for (int i = 0; i < 22; i++) {
            NetworkUtils.executePost(8192, CommentInputDialog.POST_URL, Arrays.asList(
                    new RequestParam("session_key", account.getSessionKey()),
                    new RequestParam("group_id", "6004"), new RequestParam("text", "Lap " + i)));
        }
        ArticleCommentActivity activity = open(6004);
        // a page of 20 in each section (hot, recent); the hot "more" row and the footer bring the rest
        assertTrue(TestSupport.waitFor(() -> shown(activity).size() == 40));
        String more = activity.getString(R.string.sdk_comment_more);
        CommentAdapter adapter = adapter(activity);
        // Moves down to the first row that is not a comment and whose text is the "more" string,
        // which is the hot section's "more" row; the hot section comes before recent, so this
        // finds its row first.
        int row = 0;
        while (adapter.getComment(row) != null || !more.contentEquals(
                ((TextView) adapter.getView(row, null, activity.findViewById(R.id.ss_list))).getText())) {
            row++;
        }
        // The hot "more" row loads the last 2 hot comments: 40 becomes 42.
        tap(activity, row);
        assertTrue(TestSupport.waitFor(() -> shown(activity).size() == 42));
        // The footer loads the last 2 recent comments: 42 becomes 44, 22 in each section.
        activity.findViewById(R.id.ss_more).performClick();
        assertTrue(TestSupport.waitFor(() -> shown(activity).size() == 44));

        // a tap on a comment opens its popup: a bury counts once, a reply is posted to the comment
        CommentItem first = adapter.getComment(1);
        // Each pass opens a new popup on the comment at position 1 and taps bury; the second tap
        // must not add another bury.
        for (int i = 0; i < 2; i++) {
            tap(activity, 1);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.bury_layout).performClick();
        }
        assertTrue(first.userBury);
        assertEquals(1, first.buryCount);
        // A new popup on the same comment; its comment action opens the reply dialog.
        tap(activity, 1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.comment_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sdk_comment_input)).setText("Lap 23, the last one.");
        dialog.findViewById(R.id.sdk_comment_send).performClick();
        assertTrue(TestSupport.waitFor(() -> !dialog.isShowing()));
        // After the 22 hot rows, index 22 is the first recent row, where the new reply now stands.
        assertEquals("Lap 23, the last one.", shown(activity).get(22).content); // first of the recent section
        assertTrue(TestSupport.waitFor(() -> {
            try {
                // The server must show the single bury and the one reply on the comment that was
                // tapped.
                JSONObject buried = serverComment(6004, first.id);
                return buried.getInt("bury_count") == 1 && buried.getInt("reply_count") == 1;
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
