/*
 * Robolectric tests that drive each item of DetailActivity's more dialog and check what the item
 * did to the page, its article, WeChat's last request or the next started activity. setUp points
 * the API at the test host, marks WeChat installed, drops one settings listener and slows
 * animation frames; tearDown undoes the frame delay, night mode and font size that the tests
 * change. The tap helper is the single way items are chosen: it opens the dialog, finds the label,
 * clicks its row, runs the main looper and checks the dialog closed. In moreDialogItemsAct the
 * font item recreates the page, so every step after it must use controller.get() instead of the
 * first activity.
 */
package com.ss.android.article.base.feature.detail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.ArticleInfo;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.feed.presenter.ArticleListData;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.user.social.ReportActivity;
import com.ss.android.common.callback.AppEventLogger;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.theme.NightModeManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiImplComm;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DetailMoreDialogTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
        // WXApiImplComm reads this property to decide if WeChat counts as installed;
        // weixinShareNeedsWeixin sets it to false to reach the not-installed branch.
        System.setProperty(WXApiImplComm.INSTALLED_PROPERTY, "true");
        // pages that earlier tests left open (never destroyed) would still hear the settings changed here
        Field listeners = AppEventLogger.class.getDeclaredField("sListeners");
        // getDeclaredField with setAccessible reaches the static listener map whatever its access,
        // and get(null) works because the field is static.
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(null)).remove(BaseAppData.settingKey9);
        // the loading view flashes forever; frames far apart keep the paused looper's idle finite
        ValueAnimator.setFrameDelay(3600000L);
    }

    @After
    public void tearDown() {
        // Puts back a 10 ms frame delay after the hour-long one from setUp, so later tests animate
        // at a normal rate.
        ValueAnimator.setFrameDelay(10L);
        // Night mode and font size are switched on and set to 2 by moreDialogItemsAct; resetting
        // them keeps other tests starting from day mode and level 0.
        NightModeManager.setNightMode(false);
        ArticleAppData.getInstance().setFontSizePref(0);
    }

    /** Opens the page's more dialog and taps the item of the label; the dialog closes and no other opens. */
    private static void tap(DetailActivity activity, int label) throws Exception {
        activity.moreButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        String text = activity.getString(label);
        // The label may not be in the dialog's view tree at once, so it is polled; the label text
        // is the failure message if it never shows.
        assertTrue(text, TestSupport.waitFor(() -> TestSupport.findText(root, text) != null));
        ((View) TestSupport.findText(root, text).getParent()).performClick();
        // Runs posted main-looper work so the dismiss and the item's action have happened before
        // the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Any dialog the item opened must already be closed; the font item is exempt because it
        // leaves its size-choice dialog open for the caller.
        assertTrue(ShadowDialog.getLatestDialog() == dialog || !ShadowDialog.getLatestDialog().isShowing()
                || label == R.string.action_font_setting);
    }

    /** Each item of the detail page's more dialog does its action on the page's article. */
    @Test
    public void moreDialogItemsAct() throws Exception {
        // opened from a feed row, as the feed opens it
        Article article = new Article(6001L, 6001L, 1);
        article.title = "Local club wins its first cup in twenty years";
        article.mediaInfo = ArticleInfo.parse(new JSONObject("{\"media_id\":502}"));
        ArticleListData list = new ArticleListData();
        list.data = new ArrayList<>();
        list.data.add(new FeedItem(FeedItem.CELL_ARTICLE));
        list.data.get(0).article = article;
        // The list is stored under list type 1 and category news_sports, the same values the
        // intent carries, so the page takes its article from this single row.
        ArticleAppData.getInstance().saveListData(list, 1, "news_sports");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("list_type", 1).putExtra("category", "news_sports");
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity activity = controller.get();
        // A visible more button is the sign the page has loaded and the dialog can be opened.
        assertTrue(TestSupport.waitFor(() -> activity.moreButton.getVisibility() == View.VISIBLE));

        tap(activity, R.string.action_weixin_share);
        SendMessageToWX.Req req = WXApiImplComm.getLastRequest();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(article.title, req.message.title);
        // The shared link is built from the group id, here 6001.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("/group/6001/"));
        assertTrue(req.message.thumbData.length > 0);
        tap(activity, R.string.action_weixin_timeline);
        // The timeline item builds the same request but with the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXApiImplComm.getLastRequest().scene);

        tap(activity, R.string.action_favor);
        // Favoring changes both the article model and the bottom bar's icon state.
        assertTrue(article.favorited && activity.favorIcon.isSelected());
        tap(activity, R.string.action_night_mode);
        assertTrue(activity.presenterState.nightMode);
        tap(activity, R.string.action_report);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(6001L, report.getLongExtra("group_id", 0L));

        tap(activity, R.string.action_font_setting);
        // Index 2 of the size list is picked; the pref below must read 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ArticleAppData.getInstance().getFontSizePref());
        // The font change recreates the activity, so the controller now holds a new instance built
        // with level 2.
        assertNotSame(activity, controller.get());
        assertEquals(2, controller.get().fontSizeLevel);

        tap(controller.get(), R.string.action_view_pgc);
        Intent pgc = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PgcActivity.class.getName(), pgc.getComponent().getClassName());
        assertEquals(502L, pgc.getLongExtra("mediaid", 0L));

        // a page opened only by ids shares the title the API gave it
        DetailActivity.start(controller.get(), 6003, 6003, 1, "click_related", false);
        // DetailActivity.start only records an intent on the shadow; building an activity from
        // that intent opens the id-only page for group 6003.
        DetailActivity byIds = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        ShadowWebView web = shadowOf(byIds.presenterState.webView);
        assertTrue(TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL() != null));
        // The shadow WebView does not run page events, so onPageFinished is called by hand with
        // the loaded base URL; this lets the page go on to fetch its article info.
        web.getWebViewClient().onPageFinished(byIds.presenterState.webView, web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(TestSupport.waitFor(() -> byIds.presenterState.articleHolder.articleInfo != null));
        tap(byIds, R.string.action_weixin_share);
        // No title was stored for 6003, so this one can only have come from the API response.
        assertEquals("Library opens its doors all night during exams", WXApiImplComm.getLastRequest().message.title);
    }

    /** With WeChat missing, a share from the page's dialog says so and sends nothing; once it is there, it sends. */
    @Test
    public void weixinShareNeedsWeixin() throws Exception {
        DetailActivity.start(RuntimeEnvironment.getApplication(), 6003, 6003, 1, "click_related", false);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertTrue(TestSupport.waitFor(() -> activity.moreButton.getVisibility() == View.VISIBLE));
        // The last request before the test is kept so that identity checks can tell whether a new
        // one was sent.
        SendMessageToWX.Req before = WXApiImplComm.getLastRequest();
        System.setProperty(WXApiImplComm.INSTALLED_PROPERTY, "false");
        tap(activity, R.string.action_weixin_share);
        assertEquals(activity.getString(R.string.toast_weixin_not_install), ShadowToast.getTextOfLatestToast());
        // With the property false the tap only toasts; the last request is still the very same
        // object.
        assertSame(before, WXApiImplComm.getLastRequest());
        // Restoring true both lets the next share send and leaves the setting as setUp expects for
        // other tests.
        System.setProperty(WXApiImplComm.INSTALLED_PROPERTY, "true");
        tap(activity, R.string.action_weixin_share);
        assertNotSame(before, WXApiImplComm.getLastRequest());
    }
}
