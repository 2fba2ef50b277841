/*
 * Drives the profile update list in Robolectric against the host that TestSupport.apiHost sets up.
 * Each test signs in fresh, builds the activity, waits for rows by their text through row(), and
 * clicks the digg, comment, delete and more-menu controls. It then checks the fragment's loaded
 * items and also the server's copy, fetched with onServer. The static helpers row, find, send and
 * ownUpdate are also called from UpdateDetailActivityTest, so a change to them affects both
 * classes. The tests post and delete data on the server, so the order of steps inside each test
 * matters.
 */
package com.ss.android.article.base.feature.update.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.update.model.UpdateCell;
import com.ss.android.article.base.feature.update.model.UpdateItem;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.sdk.app.AccountManager;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileUpdateActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
        // Logout and authorize run on a separate thread that is joined, so setUp returns only
        // after both have finished; logging out first gives every test the same account whatever
        // an earlier test left.
        Thread login = new Thread(() -> {
            AccountManager.getInstance().logout();
            AccountManager.getInstance().authorize("weixin", 0);
        });
        login.start();
        login.join();
    }

    /** Lays the list out tall and returns the shown row that holds the text, or null. */
    static View row(ListView list, String text) {
        // An exact 4000-pixel height makes the ListView create child views for every row that
        // fits, so rows below a normal screen can be matched; rows beyond that height are still
        // not children and give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Only laid-out children are searched, and the first one whose collected texts contain the
        // substring is returned, so a text that appears in two rows matches the upper one.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder texts = new StringBuilder();
            TestSupport.collectTexts(list.getChildAt(i), texts);
            if (texts.indexOf(text) >= 0) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first, parent before children: v itself is returned if it is of the type, else the
     * first match among its children in index order, else null; asking for View or ViewGroup
     * therefore returns v.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void send(String text) {
        // Uses the most recently shown dialog; if none was shown this is null and the next line
        // throws NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first EditText and the first Button in the dialog's view tree are taken as the input
        // and the send button.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        find(dialog.getWindow().getDecorView(), Button.class).performClick();
    }

    /** Posts as the signed-in user a new own update (a repost) and n comments on it; its id. */
    static long ownUpdate(String text, int comments) throws Exception {
        UrlBuilder repost = new UrlBuilder();
        repost.addParam("group_id", 6002L);
        repost.addParam("text", text);
        // The id read from data.id of the repost response becomes the target of every comment
        // posted below.
        long id = new JSONObject(NetworkUtils.executePost(8192, Constants.url("/2/data/repost/"),
                repost.getParams())).getJSONObject("data").getLong("id");
        // Comments are numbered from 1 with two digits, so with comments = 21 the texts run
        // "Comment 01" to "Comment 21" and none contains another, whereas "Comment 1" would also
        // match inside "Comment 10".
        for (int i = 1; i <= comments; i++) {
            UrlBuilder comment = new UrlBuilder();
            comment.addParam("id", id);
            comment.addParam("text", String.format("Comment %02d", i));
            NetworkUtils.executePost(8192, CommentDialog.POST_COMMENT_URL, comment.getParams());
        }
        return id;
    }

    /** The update as the stand-in holds it now. */
    private static String onServer(long id) {
        // Any failure of the GET returns an empty string, so a waitFor condition keeps polling
        // instead of throwing; a negated check such as !onServer(id).contains(text) is already
        // true on a failure.
        try {
            return NetworkUtils.executeGet(65536, UpdateDetailActivity.UPDATE_DETAIL_URL + "?id=" + id);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Linear scan of the fragment's loaded cells by update id; returns null when the update is not
     * loaded, and a caller reading diggCount then throws NullPointerException.
     */
    private static UpdateItem item(ProfileUpdateActivity.UpdateListFragment fragment, long id) {
        for (UpdateCell<UpdateItem> cell : fragment.mFeedItems) {
            if (cell.item.id == id) {
                return cell.item;
            }
        }
        return null;
    }

    /**
     * The list shows each update's user, text, images and comments; a digg counts once, also on
     * the server after a refresh; an own comment written on a row is listed and can be deleted.
     */
    @Test
    public void listDiggsOnceAndDeletesOwnComment() throws Exception {
        ProfileUpdateActivity activity = Robolectric.buildActivity(ProfileUpdateActivity.class).setup().get();
        ProfileUpdateActivity.UpdateListFragment fragment = (ProfileUpdateActivity.UpdateListFragment)
                activity.getSupportFragmentManager().getFragments().get(0);
        ListView list = fragment.mListView;
        assertTrue(TestSupport.waitFor(() -> row(list, "First day with the new camera.") != null));
        // The row is looked up again because the view found inside the waitFor lambda is not kept.
        View camera = row(list, "First day with the new camera.");
        assertTrue(TestSupport.findText(camera, "Dan Zhou") != null);
        assertTrue(((ViewGroup) camera.findViewById(R.id.content_grid)).getChildCount() > 0);
        assertTrue(row(list, "Thanks for sharing it.") != null);

        // The first click diggs; the second, on a freshly found row after the feed model stops
        // loading, must leave the count at 1.
        camera.findViewById(R.id.update_item_digg_layout).performClick();
        assertTrue(TestSupport.waitFor(() -> !fragment.getFeedModel().isLoading()));
        row(list, "First day with the new camera.").findViewById(R.id.update_item_digg_layout).performClick();
        assertEquals(1, item(fragment, 8004).diggCount);
        // Waits until the server's detail JSON shows digg_count 1, so the refresh below reads the
        // posted digg back rather than the old value.
        assertTrue(TestSupport.waitFor(() -> onServer(8004).contains("\"digg_count\":1")));
        // After the reload both the count and the user's digg flag must still be set.
        fragment.getFeedModel().refresh(0);
        assertTrue(TestSupport.waitFor(() -> !fragment.getFeedModel().isLoading()));
        assertEquals(1, item(fragment, 8004).diggCount);
        assertTrue(item(fragment, 8004).userDigg);

        // The write-comment button opens the dialog that send fills and submits; the new comment
        // then shows under that row.
        row(list, "Thanks for sharing it.").findViewById(R.id.write_comment_btn).performClick();
        send("Good one.");
        assertTrue(TestSupport.waitFor(() -> row(list, "Good one.") != null));
        View shared = row(list, "Good one.");
        TextView own = null;
        ViewGroup comments = shared.findViewById(R.id.comment_layout);
        // own ends up as the last comment TextView whose text contains the comment; if none
        // matches it stays null and the cast below throws.
        for (int i = 0; i < comments.getChildCount(); i++) {
            TextView t = find(comments.getChildAt(i), TextView.class);
            if (t.getText().toString().contains("Good one.")) {
                own = t;
            }
        }
        Spanned text = (Spanned) own.getText();
        // Only a span covering the whole text is clicked, which tells the tap on the comment body
        // apart from spans over part of it.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.getSpanStart(span) == 0 && text.getSpanEnd(span) == text.length()) {
                span.onClick(own); // the tap on the comment text
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirm dialog's positive button, the row must leave the list and the server's
        // copy of the update must drop the text.
        assertTrue(TestSupport.waitFor(() -> row(list, "Good one.") == null));
        assertTrue(TestSupport.waitFor(() -> !onServer(8002).contains("Good one.")));
        // A reload proves the deletion holds on the server while the commented row itself remains.
        fragment.getFeedModel().refresh(0);
        assertTrue(TestSupport.waitFor(() -> !fragment.getFeedModel().isLoading()));
        assertTrue(row(list, "Thanks for sharing it.") != null);
        assertFalse(row(list, "Good one.") != null);
    }

    /** The user's own update is deleted from its more menu and leaves the list of his updates. */
    @Test
    public void deletesOwnUpdate() throws Exception {
        ownUpdate("Gone soon.", 0);
        // With type 1 the activity lists the signed-in user's updates, where the post made just
        // before must appear.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileUpdateActivity.class).putExtra("type", 1);
        ProfileUpdateActivity activity = Robolectric.buildActivity(ProfileUpdateActivity.class, intent).setup().get();
        ListView list = ((BaseUpdateFragment) activity.getSupportFragmentManager().getFragments().get(0)).mListView;
        assertTrue(TestSupport.waitFor(() -> row(list, "Gone soon.") != null));
        row(list, "Gone soon.").findViewById(R.id.morebtn).performClick();
        // The delete item is taken from the application's latest popup window, so no other popup
        // may open between the more-button click and this line.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete).performClick();
        assertTrue(TestSupport.waitFor(() -> row(list, "Gone soon.") == null));
    }
}
