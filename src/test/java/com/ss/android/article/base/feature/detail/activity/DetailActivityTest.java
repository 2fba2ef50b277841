package com.ss.android.article.base.feature.detail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.feature.detail.presenter.ArticleDetailHolder;
import com.ss.android.article.base.feature.main.ArticleMainActivity;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.feature.video.VideoDetailActivity;
import com.ss.android.article.base.ui.PictureDetailLayout;
import com.ss.android.common.applog.AppLog;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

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

    /**
     * DetailActivity.start opens the article; its content comes from the API into the page, and
     * again from the stored content when it is opened once more. An article that the API reports
     * deleted shows the page's deleted text instead.
     */
    @Test
    public void showsArticleContentFromApi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 2; i++) {
            DetailActivity.start(app, 6003, 6003, 1, "click_related", false);
            ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
                    Shadows.shadowOf(app).getNextStartedActivity()).setup();
            ShadowWebView web = Shadows.shadowOf(controller.get().presenterState.webView);
            assertTrue(TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL() != null));
            assertTrue(web.getLastLoadDataWithBaseURL().data
                    .contains("the central library stays open around the clock"));
            if (i == 0) {
                // the page's load progress reaches the top bar
                web.getWebChromeClient().onProgressChanged(controller.get().presenterState.webView, 40);
                assertEquals(40, controller.get().progressBar.getProgress());
                // leaving the page reports how long it stayed on this article since it came back;
                // a pause and resume does not end the app's use session
                long sessions = AppLog.getEvents().stream().filter(e -> "use_time".equals(e.label)).count();
                controller.pause().resume();
                assertEquals(sessions, AppLog.getEvents().stream().filter(e -> "use_time".equals(e.label)).count());
                Thread.sleep(3100); // stays over 3 s (wall clock) are reported
                controller.get().onBackPressed();
                assertTrue(AppLog.getEvents().stream().anyMatch(e -> "stay_page".equals(e.label) && e.value == 6003));
            }
            controller.pause().stop().destroy();
        }

        DetailActivity.start(app, 6010, 6010, 1, "click_related", false);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowWebView web = Shadows.shadowOf(activity.presenterState.webView);
        assertTrue(TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL() != null));
        web.getWebViewClient().onPageFinished(activity.presenterState.webView, web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL().data
                .contains(app.getString(R.string.info_article_deleted))));
    }

    /**
     * The footer shows related articles and the comment header; favourite, font size and night
     * mode change the page, and the favourite reaches the API.
     */
    @Test
    public void actionsChangeThePageAndReachTheApi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DetailActivity.start(app, 6002, 6002, 1, "click_related", false);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        ArticleDetailHolder state = activity.presenterState;
        ShadowWebView web = finishPage(state);
        assertTrue(TestSupport.waitFor(() -> state.articleHolder.articleInfo != null
                && state.footerPresenter.relatedNewsLayout.getVisibility() == View.VISIBLE));
        StringBuilder related = new StringBuilder();
        TestSupport.collectTexts(state.footerPresenter.relatedNewsLayout, related);
        assertTrue(related.toString(), related.toString().contains("Small satellite sends its first pictures home"));
        assertEquals(app.getString(R.string.ss_title_comments), state.footerPresenter.commentTitleText.getText().toString());


        int repins = apiArticle(6002).optInt("repin_count");
        activity.onFavoriteClick();
        assertTrue(activity.article.favorited);
        assertTrue(TestSupport.waitFor(() -> apiArticle(6002).optInt("repin_count") == repins + 1));

        activity.setFontSize(2);
        assertEquals("javascript:window.setFontSize && setFontSize(2)", web.getLastLoadedUrl());
        activity.switchNightMode(true);
        assertTrue(activity.appData.isNightMode() && state.nightMode);
        activity.switchNightMode(false);
        assertFalse(activity.appData.isNightMode() || state.nightMode);
    }

    /**
     * A tap on a feed row of the launcher shows the article page with its comments, and the
     * footer's like button with the article's diggs; a digg adds one, once.
     */
    @Test
    public void feedRowOpensArticleWithItsComments() throws Exception {
        ArticleMainActivity main = Robolectric.buildActivity(ArticleMainActivity.class).setup().get();
        View feed = main.getWindow().getDecorView();
        String title = "Small satellite sends its first pictures home";
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(feed, title) != null));
        View row = TestSupport.findText(feed, title);
        while (row.getId() != R.id.root) {
            row = (View) row.getParent();
        }
        row.performClick();
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        ArticleDetailHolder state = activity.presenterState;
        finishPage(state);
        assertTrue(TestSupport.waitFor(() -> state.commentAdapter.getCount() >= 3
                && state.footerPresenter.detailData != null));
        assertEquals(View.VISIBLE, state.footerPresenter.likeShareLayout.getVisibility());
        assertEquals(View.VISIBLE, state.footerPresenter.likeButton.getVisibility());
        // the page is on screen, not the loading placeholder
        assertTrue(state.scrollView.isShown() && state.commentList.isShown() && !state.progressBar.isShown());
        // the tool bar shows the article's comment count
        TextView count = activity.findViewById(R.id.action_comment_count);
        assertTrue(TestSupport.waitFor(() -> activity.article.commentCount > 0
                && String.valueOf(activity.article.commentCount).contentEquals(count.getText())));

        // the like button shows the article's diggs; a digg adds one, once, here and at the API
        int diggs = apiArticle(6008).optInt("digg_count");
        assertEquals(String.valueOf(diggs), likeText(state));
        for (int tap = 0; tap < 2; tap++) {
            state.footerPresenter.likeButton.performClick();
            assertEquals(String.valueOf(diggs + 1), likeText(state));
        }
        assertTrue(TestSupport.waitFor(() -> apiArticle(6008).optInt("digg_count") == diggs + 1));
    }

    /** The count that the like button draws. */
    private static String likeText(ArticleDetailHolder state) {
        return ReflectionHelpers.getField(state.footerPresenter.likeButton, "text");
    }

    /**
     * A picture article (group flag 0x20000) pages through its pictures with their captions, and
     * then through its related picture articles.
     */
    @Test
    public void pictureArticlePagesThroughItsImages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DetailActivity.class).putExtra("view_single_id", true)
                .putExtra("group_id", 6007L).putExtra("item_id", 6007L).putExtra("aggr_type", 1)
                .putExtra("group_flags", apiArticle(6007).optInt("group_flags")).putExtra("article_type", 0);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // three pictures, and a page of related picture articles once the article's info came
        assertTrue(TestSupport.waitFor(() -> activity.presenterState.detailLayout.pictureLayout.getPageCount() == 4));
        PictureDetailLayout pictures = activity.presenterState.detailLayout.pictureLayout;
        ViewPager pager = pictures.findViewById(R.id.view_pager);
        TextView caption = pictures.findViewById(R.id.picture_content_tv);
        assertEquals("1/3 The leaders at the halfway mark.", caption.getText().toString());
        pager.setCurrentItem(1);
        assertEquals("2/3 Crowds along the river.", caption.getText().toString());
        pager.setCurrentItem(3);
        StringBuilder related = new StringBuilder();
        assertTrue(TestSupport.waitFor(() -> {
            related.setLength(0);
            TestSupport.collectTexts(pictures, related);
            return related.toString().contains("Small satellite sends its first pictures home");
        }));
    }

    /**
     * A video row of the feed opens the video page, whose header plays the video through
     * VideoController in place of the title bar, and VideoPresenter shows its text: pause, full
     * screen and its end are logged, and the statistics of the playback take their DNS check from
     * this machine.
     */
    @Test
    public void videoPlaysInTheHeaderOfItsPage() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.apiHost() + "/video/v6006.mp4"),
                new ShadowMediaPlayer.MediaInfo(240000, 0));
        ArticleMainActivity main = Robolectric.buildActivity(ArticleMainActivity.class).setup().get();
        View feed = main.getWindow().getDecorView();
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(feed, "How a bridge is lifted into place") != null));
        View row = TestSupport.findText(feed, "How a bridge is lifted into place");
        while (row.getId() != R.id.root) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        DetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        View screen = activity.getWindow().getDecorView();
        // the page under the video tells of it through VideoPresenter, once the article is loaded
        TextView title = activity.presenterState.videoPresenter.title;
        assertTrue(TestSupport.waitFor(() -> "How a bridge is lifted into place".contentEquals(title.getText())));
        assertEquals("Four minutes of cranes, cables and a lot of patience.",
                activity.presenterState.videoPresenter.content.getText().toString());
        SurfaceView surface = (SurfaceView) screen.findViewById(R.id.video);
        VideoController controller = (VideoController) activity.videoController;
        assertEquals(View.INVISIBLE, activity.headerView.getVisibility());
        assertTrue(TestSupport.waitFor(() -> {
            for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
            return controller.isPlaying();
        }));
        View play = screen.findViewById(R.id.video_play);
        play.performClick();
        assertTrue(controller.isVideoPaused());
        play.performClick();
        screen.findViewById(R.id.video_full_screen).performClick();
        assertTrue(controller.isFullscreen());
        activity.onBackPressed();
        assertFalse(controller.isFullscreen() || activity.isFinishing());
        controller.seekTo(120000);
        assertTrue(TestSupport.waitFor(() -> controller.isPlaying() && controller.getCurrentPosition() >= 120000));
        long reports = AppLog.getEvents().stream().filter(e -> "video_playq".equals(e.category)).count();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(130));
        assertTrue(TestSupport.waitFor(() -> !controller.isPlaying()
                && AppLog.getEvents().stream().filter(e -> "video_playq".equals(e.category)).count() > reports));
        for (String label : new String[] {"detail_play", "detail_pause", "detail_fullscreen", "detail_over"}) {
            assertTrue(label, AppLog.getEvents().stream().anyMatch(e -> "video".equals(e.tag) && label.equals(e.label)));
        }
        AppLog.Event stats = AppLog.getEvents().stream().filter(e -> "video_playq".equals(e.category))
                .reduce((first, last) -> last).get();
        assertEquals("127.0.0.1", stats.extJson.getString("ip"));
    }

    /** The article as the API now has it, from the feed of its category. */
    private static JSONObject apiArticle(long groupId) {
        try (InputStream in = new URL(TestSupport.apiHost() + "/2/article/v25/stream/?category=news_hot&count=20")
                .openStream()) {
            JSONArray data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                if (data.getJSONObject(i).optLong("group_id") == groupId) {
                    return data.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return new JSONObject();
    }

    private static String serverComments(long groupId) throws Exception {
        return NetworkUtils.executeGet(204800, AccountManager.COMMENT_LIST_URL + "?group_id=" + groupId + "&tab_index=1");
    }

    /** Job 5: the user's own comment under an article is deleted by a long press. */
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
        finishPage(state);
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

    /** The web view tells its client that the page has finished; the page then asks for its info. */
    private static ShadowWebView finishPage(ArticleDetailHolder state) throws Exception {
        ShadowWebView web = Shadows.shadowOf(state.webView);
        assertTrue(TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL() != null));
        web.getWebViewClient().onPageFinished(state.webView, web.getLastLoadDataWithBaseURL().baseUrl);
        return web;
    }
}
