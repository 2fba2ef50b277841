/*
 * Tests the left drawer of the main activity. setUp signs out, builds the activity, opens the
 * drawer at START without animation and drains the main looper so its content exists. tearDown
 * cancels any offline download, turns night mode off and signs out, because these live in shared
 * singletons that would carry into the next test. The three tests cover sign-in through
 * AuthorizeActivity with the night switch and settings, server-given entries opened through
 * AdsAppActivity, and an offline download started and cancelled by the same button.
 */
package com.ss.android.article.base.feature.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.category.activity.DownloadActivity;
import com.ss.android.article.base.feature.category.download.CategoryDownloadManager;
import com.ss.android.article.base.feature.favorite.FavoriteActivity;
import com.ss.android.article.base.feature.main.ArticleMainActivity;
import com.ss.android.article.base.feature.user.social.ProfileFriendInviteActivity;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.theme.NightModeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeftDrawerFragmentTest {

    /**
     * Built again in each setUp.
     */
    private ArticleMainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
        // Logs out only when signed in.
        if (AccountManager.getInstance().isLogin()) {
            AccountManager.getInstance().logout();
        }
        activity = Robolectric.buildActivity(ArticleMainActivity.class).setup().get();
        ((DrawerLayout) activity.findViewById(R.id.feed_main_drawer)).openDrawer(GravityCompat.START, false);
        // Runs the tasks queued on the main thread while the drawer opened, so its views are shown
        // before a test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        CategoryDownloadManager.cancelDownload();
        NightModeManager.setNightMode(false);
        if (AccountManager.getInstance().isLogin()) {
            AccountManager.getInstance().logout();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signsInSwitchesNightModeAndOpensSettings() throws Exception {
        // Signed out, the logout_layout area and the Weibo button are shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logout_layout).getVisibility());
        assertTrue(activity.findViewById(R.id.weibo_btn).isShown());

        activity.findViewById(R.id.weibo_btn).performClick();
        // getNextStartedActivity removes the intent from the queue. The same intent builds the
        // AuthorizeActivity, which must finish on its own once sign-in is done.
        Intent login = shadowOf(activity).getNextStartedActivity();
        AuthorizeActivity authorize = Robolectric.buildActivity(AuthorizeActivity.class, login).setup().get();
        assertTrue(TestSupport.waitFor(authorize::isFinishing));
        // The drawer shows the name only after authorization ends, so this is polled.
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.user_name).isShown()));
        assertEquals(AccountManager.getInstance().getUserName(), text(R.id.user_name));
        assertFalse(text(R.id.user_name).isEmpty());
        assertFalse(activity.findViewById(R.id.weibo_btn).isShown());

        activity.findViewById(R.id.night_btn).performClick();
        assertTrue(ArticleAppData.getInstance().isNightMode());
        // Once night mode is on, the item offers the day text.
        assertEquals(activity.getString(R.string.left_drawer_item_day), text(R.id.night_text));

        activity.findViewById(R.id.setting_btn).performClick();
        assertEquals(BaseSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The server's drawer entries show their names, and a tap on each opens its screen. */
    @Test
    public void configEntriesShowTheirNamesAndOpenTheirScreens() throws Exception {
        View drawer = activity.findViewById(R.id.feed_main_left_drawer);
        // Each pair holds the entry's shown text and the class name of the screen it must finally
        // open.
        String[][] rows = {{"Invite friends", ProfileFriendInviteActivity.class.getName()},
                {"Favourites", FavoriteActivity.class.getName()}, {"More settings", BaseSettingActivity.class.getName()}};
        for (String[] row : rows) {
            assertTrue(row[0], TestSupport.waitFor(() -> TestSupport.findText(drawer, row[0]) != null));
            View item = TestSupport.findText(drawer, row[0]);
            // Climbs from the text to the nearest view with a click listener, since the text view
            // itself may have none.
            while (!item.hasOnClickListeners()) {
                item = (View) item.getParent();
            }
            item.performClick();
            // The tap's intent is used to set up an AdsAppActivity; doing so starts the target
            // screen, whose intent is read next.
            Robolectric.buildActivity(AdsAppActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            assertEquals(row[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void offlineDownloadShowsProgressAndIsCancelledByTheSameButton() throws Exception {
        activity.findViewById(R.id.offline_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        // Takes the content root's first child, then that child's first child, as the list. In it
        // the first checkbox is ticked and the last child is the start control.
        ViewGroup list = (ViewGroup) ((ViewGroup) download.findViewById(android.R.id.content)).getChildAt(0);
        list = (ViewGroup) list.getChildAt(0);
        ((CheckBox) list.getChildAt(0)).setChecked(true);
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertTrue(CategoryDownloadManager.isDownloading());

        String fmt = activity.getString(R.string.notify_downloading_fmt);
        // Keeps the format's text before its first '%', so any progress number matches; the format
        // must contain a '%'.
        String prefix = fmt.substring(0, fmt.indexOf('%'));
        assertTrue(TestSupport.waitFor(() -> text(R.id.offline_text).startsWith(prefix)));

        // While downloading, the same button cancels instead of opening DownloadActivity, so no
        // activity starts.
        activity.findViewById(R.id.offline_btn).performClick();
        assertFalse(CategoryDownloadManager.isDownloading());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A real 300 ms wait comes before draining the looper. Work posted from off the main
        // thread after the cancel has therefore run when the label is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.left_drawer_item_offline), text(R.id.offline_text));
    }
}
