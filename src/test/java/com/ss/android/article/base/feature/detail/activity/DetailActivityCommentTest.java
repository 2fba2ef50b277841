package com.ss.android.article.base.feature.detail.activity;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.feature.detail.presenter.ArticleDetailHolder;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;
import com.ss.android.sdk.app.AccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

/** Job 5: the user's own comment under an article is deleted by a long press. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityCommentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
        // the loading view flashes forever; frames far apart keep the paused looper's idle finite
        ValueAnimator.setFrameDelay(3600000L);
    }

    @After
    public void tearDown() {
        ValueAnimator.setFrameDelay(10L);
        AccountManager.getInstance().logout();
    }

    private static String serverComments(long groupId) throws Exception {
        return NetworkUtils.executeGet(204800, AccountManager.COMMENT_LIST_URL + "?group_id=" + groupId + "&tab_index=1");
    }

    @Test
    public void longPressDeletesOwnComment() throws Exception {
        AccountManager account = AccountManager.getInstance();
        assertTrue(account.authorize("weixin", 0));
        long id = new JSONObject(NetworkUtils.executePost(8192, CommentInputDialog.POST_URL, Arrays.asList(
                new RequestParam("session_key", account.getSessionKey()), new RequestParam("group_id", "6008"),
                new RequestParam("text", "Mine, to be taken back.")))).getJSONObject("data").getLong("comment_id");
        Application app = RuntimeEnvironment.getApplication();
        DetailActivity.start(app, 6008, 6008, 1, "click_related", false);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        ArticleDetailHolder state = activity.presenterState;
        ShadowWebView web = Shadows.shadowOf(state.webView);
        assertTrue(TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL() != null));
        web.getWebViewClient().onPageFinished(state.webView, web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(TestSupport.waitFor(() -> state.commentAdapter.getCount() == 4));
        int row = 0;
        while (state.commentAdapter.getComment(row).id != id) {
            row++;
        }
        // a long press on another's comment asks nothing; on the user's own one it asks to delete
        state.commentAdapter.getView(row == 0 ? 1 : 0, null, state.commentList).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() == null);
        state.commentAdapter.getView(row, null, state.commentList).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> {
            try {
                return state.commentAdapter.getCount() == 3 && !serverComments(6008).contains("taken back");
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
