/*
 * Tests PgcActivity, the media page. setUp sets the system property named by
 * WXApiImplComm.INSTALLED_PROPERTY to "true", and the share test later reads the sent request back
 * through WXApiImplComm.getLastRequest. One test rebuilds the app data and waits for the server's
 * pgc_entry_url setting. For ids 501 and 502 it then checks the URL the page's WebFragment loads.
 * The other opens profile 501, waits for its title, and uses the share dialog for WeChat and
 * Weibo. clickAction opens that dialog and taps an item by its label.
 */
package com.ss.android.article.base.feature.pgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.feature.main.ArticleMainActivity;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.ss.android.common.settings.SettingsManager;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.sdk.activity.WebFragment;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApiImplComm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PgcActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
        System.setProperty(WXApiImplComm.INSTALLED_PROPERTY, "true");
    }

    /**
     * Opens the share dialog for media 501, waits for the label's text and clicks its parent, the
     * item that holds the click handler.
     */
    private static void clickAction(PgcActivity activity, int label) throws Exception {
        activity.showShareDialog(501L);
        View root = ((BaseActionDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView();
        String text = activity.getString(label);
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(root, text) != null));
        ((View) TestSupport.findText(root, text).getParent()).performClick();
    }

    /** The media page of each id loads on the entry URL that the server's settings gave, on the API host. */
    @Test
    public void loadsEachMediaPageFromTheServersEntryUrl() throws Exception {
        // a new process: the app data is made again and fetches the server's settings when a screen shows
        TestSupport.resetSingletons(BaseAppData.class, SettingsManager.class);
        // Runs application startup again after the singletons are cleared, so the settings are
        // fetched anew.
        RuntimeEnvironment.getApplication().onCreate();
        ArticleMainActivity main = Robolectric.buildActivity(ArticleMainActivity.class).setup().get();
        SettingsManager settings = SettingsManager.getInstance(main);
        // Polled until the setting is both present and non-empty.
        assertTrue(TestSupport.waitFor(() -> settings.getString("pgc_entry_url") != null
                && settings.getString("pgc_entry_url").length() > 0));
        String entry = settings.getString("pgc_entry_url");
        assertTrue(entry, entry.startsWith(TestSupport.apiHost() + "/"));
        for (long id : new long[] {501L, 502L}) {
            PgcActivity.launchWithSource(main, id, "detail");
            PgcActivity page = Robolectric.buildActivity(PgcActivity.class,
                    Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
            WebFragment web = (WebFragment) page.getSupportFragmentManager()
                    .findFragmentById(com.ss.android.newmedia.R.id.browser_fragment);
            Uri url = Uri.parse(Shadows.shadowOf(web.webView).getLastLoadedUrl());
            // Clearing the query must leave exactly the entry URL, so the entry itself carries no
            // query.
            assertEquals(entry, url.buildUpon().clearQuery().build().toString());
            // The next parameter is built from the id, so 501 and 502 expect different values.
            assertEquals("http://m.pgc.example/m" + id + "/", url.getQueryParameter("next"));
        }
    }

    /** The media page loads its profile by id; its share dialog shares it to WeChat and opens the repost. */
    @Test
    public void showsProfileAndSharesIt() throws Exception {
        // Opens the page directly with the media id, a list type and the source category.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PgcActivity.class)
                .putExtra("mediaid", 501L).putExtra("list_type", 1).putExtra("from_category", "news_hot");
        PgcActivity activity = Robolectric.buildActivity(PgcActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.title);
        assertTrue(TestSupport.waitFor(() -> "Tech Daily".contentEquals(title.getText())));

        clickAction(activity, R.string.action_weixin_share);
        SendMessageToWX.Req req = WXApiImplComm.getLastRequest();
        // The share goes to a WeChat chat session, and its description must name the media.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.description, req.message.description.contains("Tech Daily"));

        clickAction(activity, R.string.action_weibo_share);
        // The Weibo action opens PgcRepostActivity carrying the same media id, 501.
        Intent repost = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PgcRepostActivity.class.getName(), repost.getComponent().getClassName());
        assertEquals(501L, repost.getLongExtra("media_id", 0L));
    }
}
