/*
 * Tests the update detail screen in Robolectric. open builds UpdateDetailActivity for an update id
 * and finds its ListView; texts lays that list out and flattens every shown text in order, and the
 * assertions read that string. Sign-in and the find, row, send and ownUpdate helpers come from the
 * same code as in ProfileUpdateActivityTest. One test diggs, replies and deletes the reply on a
 * fixed update; the other creates an update with 21 comments and walks the comment paging.
 */
package com.ss.android.article.base.feature.update.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.feature.update.item.CommentUpdateManager;
import com.ss.android.article.base.feature.update.model.UpdateItem;
import com.ss.android.sdk.app.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
        Thread login = new Thread(() -> {
            AccountManager.getInstance().logout();
            AccountManager.getInstance().authorize("weixin", 0);
        });
        login.start();
        login.join();
    }

    /** The texts of the laid out list, in order. */
    private static String texts(ListView list) {
        // Same 4000-pixel layout as ProfileUpdateActivityTest.row; texts follow view order, so
        // comparing indexOf values checks order on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        StringBuilder out = new StringBuilder();
        TestSupport.collectTexts(list, out);
        return out.toString();
    }

    private static ListView open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateDetailActivity.class).putExtra("id", id);
        UpdateDetailActivity activity = Robolectric.buildActivity(UpdateDetailActivity.class, intent).setup().get();
        // The first ListView under the content view is taken, which the tests use as the one list
        // holding the update, its comments and the paging footer.
        return ProfileUpdateActivityTest.find(activity.findViewById(android.R.id.content), ListView.class);
    }

    /**
     * The detail loads its update and every comment (hot ones first); a digg counts once; a reply
     * is posted and listed; the user's own comment, tapped, is deleted and leaves the list.
     */
    @Test
    public void showsCommentsAndListsReply() throws Exception {
        ListView list = open(8001L);
        assertTrue(TestSupport.waitFor(() -> texts(list).contains("How far did you go?")));
        String shown = texts(list);
        // The flattened text is the failure message so that a failed check shows what was on
        // screen; the two indexOf values check that the hot comment comes before the later one.
        assertTrue(shown, shown.startsWith("Carol Wang") && shown.contains("Back from the long run, legs are done.")
                && shown.indexOf("Thirty kilometres.") < shown.indexOf("How far did you go?"));
        // findViewById returns the first digg layout in the list, the one in the update's own
        // header row.
        View digg = list.findViewById(R.id.update_item_digg_layout);
        digg.performClick();
        digg.performClick();
        // The digg state is read from CommentUpdateManager's item for this id, not from the view.
        UpdateItem dug = CommentUpdateManager.getInstance(list.getContext()).getItem(8001L);
        assertTrue(dug.userDigg && dug.diggCount == 2);

        View bar = list.getRootView().findViewById(R.id.publish_topic_container);
        bar.performClick();
        bar.performClick();
        // send fills whichever dialog was shown last, which is the one the publish bar opened.
        ProfileUpdateActivityTest.send("Nice run!");
        // The expected text relies on collectTexts putting a newline between the author, the time
        // and the body.
        assertTrue(TestSupport.waitFor(() -> texts(list).contains("weixin user\n0 minutes ago\nNice run!")));

        // Clicking the user's own reply row opens a confirm dialog; its positive button deletes
        // the reply.
        ProfileUpdateActivityTest.row(list, "Nice run!").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> !texts(list).contains("Nice run!")));
        assertTrue(texts(list).contains("How far did you go?"));
    }

    /** Comments come in pages of 20: the footer's "more" lists the next page, then offers no more. */
    @Test
    public void pagesComments() throws Exception {
        // 21 comments are one more than a page of 20, so the first page holds 20 of them and the
        // oldest, "Comment 01", is left for the second page.
        ListView list = open(ProfileUpdateActivityTest.ownUpdate("Many comments here.", 21));
        // the first page (the update itself holds only its latest three comments)
        assertTrue(TestSupport.waitFor(() -> texts(list).contains("Comment 02")));
        int count = list.getAdapter().getCount();
        // Selecting the last position scrolls the footer into the laid-out children, which
        // findViewById needs to find the more view.
        list.setSelection(count - 1);
        assertFalse(texts(list).contains("Comment 01"));
        View more = list.findViewById(com.ss.android.newmedia.R.id.ss_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Exactly one new row (count + 1) shows that the second page holds the single remaining
        // comment.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == count + 1));
        list.setSelection(count);
        assertTrue(texts(list).contains("Comment 01"));
        // Once the last page is loaded the footer's more view is hidden.
        assertEquals(View.GONE, list.findViewById(com.ss.android.newmedia.R.id.ss_more).getVisibility());
    }
}
