/*
 * Drives FeedShareHelper's share and preferences dialogs on a bare Robolectric activity. click
 * finds the latest dialog, waits until the label appears and clicks the label's parent view. The
 * test checks the WeChat request captured by WXApiImplComm, then favours the article and starts a
 * report, reading the started intent. setUp marks WeChat as installed through a system property
 * that WXApiImplComm defines, before each test.
 */
package com.ss.android.article.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.share.FeedShareHelper;
import com.ss.android.article.base.feature.user.social.ReportActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiImplComm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActionDialogTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
        System.setProperty(WXApiImplComm.INSTALLED_PROPERTY, "true");
    }

    /**
     * Fails with the label text as its message if the label never shows. It returns the dialog it
     * clicked so that callers can check whether it closed.
     */
    private static Dialog click(Activity host, int label) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        String text = host.getString(label);
        assertTrue(text, TestSupport.waitFor(() -> TestSupport.findText(root, text) != null));
        ((View) TestSupport.findText(root, text).getParent()).performClick();
        return dialog;
    }

    /** A feed row's share dialog shares the article to WeChat moments; its more dialog favours and reports it. */
    @Test
    public void feedDialogSharesFavoursAndReports() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Article article = new Article(6008L, 6008L, 1);
        article.title = "New chip doubles battery life";
        FeedShareHelper share = new FeedShareHelper(host, null, null, null, 201);

        share.shareArticle(article, 0L, true);
        Dialog dialog = click(host, R.string.action_weixin_timeline);
        // Choosing a share target must close the share dialog.
        assertFalse(dialog.isShowing());
        SendMessageToWX.Req req = WXApiImplComm.getLastRequest();
        // The scene must be moments (timeline), not a chat.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(article.title, req.message.title);
        // The shared link must carry the article's group id 6008 in its path.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("/group/6008/"));

        share.showPreferencesDialog(article);
        click(host, R.string.action_favor);
        // Any one of the three flags passes, so the test does not depend on which flag favouring
        // sets.
        assertTrue(article.userRepin || article.userFavorite || article.favorited);
        share.showPreferencesDialog(article);
        click(host, R.string.action_report);
        // Reporting starts ReportActivity, not a request; the intent must carry the article's
        // group id as group_id.
        Intent report = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(6008L, report.getLongExtra("group_id", 0L));
    }
}
