package com.ss.android.article.base.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.app.db.ArticleDBHelper;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.category.download.CategoryDownloadManager;
import com.ss.android.article.base.feature.category.download.CategoryManager;
import com.ss.android.article.base.feature.detail.activity.DetailActivity;
import com.ss.android.article.base.feature.feed.activity.ArticleRecentFragment;
import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryObj;
import com.ss.android.article.base.feature.feed.presenter.FeedQueryHelper;
import com.ss.android.article.base.feature.feed.presenter.FeedState;
import com.ss.android.article.base.feature.update.activity.ProfileUpdateActivity;
import com.ss.android.article.base.feature.video.VideoDetailActivity;
import com.ss.android.article.base.utils.prefs.SettingsPrefs;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.download.DownloadManager;
import com.ss.android.sdk.activity.BrowserActivity;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class ArticleMainActivityTest {

    private static final String NEWEST = "Small satellite sends its first pictures home";
    private static final String STORED_TOP = "How a bridge is lifted into place";
    private static final String OLDEST = "Local club wins its first cup in twenty years";
    private static final String STORED_ARTICLE = "Battery that charges in five minutes goes on test";
    private static final String VIDEO = "How a bridge is lifted into place";
    private static final String APP_AD = "Star Puzzle: a new puzzle of the night sky every day";
    private static final String PAGE_AD = "Light running shoes for your next race";
    private static final String ESSAY = "My cat learned to open the fridge. Now we both wait for midnight snacks.";

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
    }

    /**
     * The launcher shows the category tabs and the stored rows of the first one; a pull merges the
     * newer rows on top, the end of the list loads the older ones, and a tap opens the article.
     */
    @Test
    public void feedShowsRefreshesLoadsMoreAndOpens() throws Exception {
        // the feed as an earlier run stored it: the rows between two times of the stand-in's feed
        ArticleDBHelper.getInstance(RuntimeEnvironment.getApplication()).saveFeedItems("__all__",
                new ArrayList<FeedItem>(), true);
        FeedQueryHelper.queryArticles(RuntimeEnvironment.getApplication(),
                new ArticleQueryObj(1, "__all__", false, 1765879200L, 1765897200L, 20, false, false, null, null));

        ArticleMainActivity activity = Robolectric.buildActivity(ArticleMainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(screen, "Tech") != null));
        View strip = activity.findViewById(R.id.feed_main_tab_strip);
        for (String tab : new String[] {"全部", "Hot", "Video", "Tech", "Sports"}) {
            assertNotNull(tab, TestSupport.findText(strip, tab));
        }
        ArticleRecentFragment feed = shownFeed(activity);
        List<FeedItem> items = feed.getItems();
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(screen, STORED_TOP) != null));
        assertEquals(null, TestSupport.findText(screen, NEWEST));

        // a stored row is disliked (the notice's undo puts it back)
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(screen, STORED_ARTICLE) != null));
        FeedItem stored = items.stream().filter(i -> i.article != null && STORED_ARTICLE.equals(i.article.title)).findFirst().get();
        find(row(screen, STORED_ARTICLE), InfoLayout.class).dislikeView.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(items.contains(stored));
        feed.getView().findViewById(R.id.notify_view_cancel_layout).performClick();
        assertTrue(items.contains(stored));

        // the end of the short list is in view: the older rows are loaded below
        assertTrue(TestSupport.waitFor(() -> !feed.isLoading()
                && items.stream().anyMatch(item -> item.article != null && OLDEST.equals(item.article.title))));

        // pull down at the top: the newer rows come on top, none twice
        PullToRefreshListView pull = find(feed.getView(), PullToRefreshListView.class);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 450, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 450, 0));
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(screen, NEWEST) != null));
        assertEquals(NEWEST, items.get(0).article.title);
        List<String> keys = new ArrayList<String>();
        for (FeedItem item : items) {
            assertTrue(item.getItemKey(), !keys.contains(item.getItemKey()));
            keys.add(item.getItemKey());
        }
        // the article rows (an ad row may have been disliked by an earlier test)
        assertEquals(10, items.stream().filter(item -> item.adId <= 0L).count());

        // a tap on the first row opens its article, a tap on a video row the video page
        row(screen, NEWEST).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("__all__", next.getStringExtra("category"));
        FeedState opened = ArticleAppData.getInstance().getFeedState(1, "__all__");
        assertEquals(NEWEST, opened.items.get(opened.index).article.title);
        row(screen, VIDEO).performClick();
        assertEquals(VideoDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The order the user keeps for his categories is stored, and the tabs show it after a restart. */
    @Test
    public void categoryOrderIsKeptAfterRestart() throws Exception {
        ArticleMainActivity first = Robolectric.buildActivity(ArticleMainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(first.getWindow().getDecorView(), "Sports") != null));
        List<String> order = Arrays.asList("__all__", "news_sports", "news_tech", "video", "news_hot");
        CategoryManager.getInstance(first).setSubscribedCategories(order, false);
        SettingsPrefs prefs = SettingsPrefs.getInstance();
        assertTrue(TestSupport.waitFor(() -> new JSONArray(order).toString()
                .equals(prefs.getString("category", "subscribe_list", null))));

        // a new process reads the stored order, then merges the server's list (version 1) into it
        prefs.edit("category").putString(SettingsPrefs.buildKey("category", "category_version"), "0").commit();
        TestSupport.resetSingletons(CategoryManager.class, CategoryDownloadManager.class);
        ArticleMainActivity again = Robolectric.buildActivity(ArticleMainActivity.class).setup().get();
        // the server's list is stored, then merged on the main looper
        assertTrue(TestSupport.waitFor(() -> "1".equals(prefs.getString("category", "category_version", null))));
        Thread.sleep(200);
        TestSupport.waitFor(() -> true);
        StringBuilder tabs = new StringBuilder();
        TestSupport.collectTexts(again.findViewById(R.id.feed_main_tab_strip), tabs);
        assertEquals("全部\nSports\nTech\nVideo\nHot\n", tabs.toString());
    }

    /** A link opens the main screen on the category it names; a later link opens the updates. */
    @Test
    public void linksOpenTheNamedCategoryAndTheUpdates() throws Exception {
        ActivityController<ArticleMainActivity> main = Robolectric.buildActivity(ArticleMainActivity.class,
                link("sslocal://category_feed?category=news_sports&name=Sports")).setup();
        ViewPager pager = main.get().findViewById(R.id.feed_main_pager);
        assertTrue(TestSupport.waitFor(() -> pager.getAdapter().getCount() > 1
                && "Sports".contentEquals(pager.getAdapter().getPageTitle(pager.getCurrentItem()))));

        main.newIntent(link("sslocal://home/activity"));
        assertEquals(ProfileUpdateActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The screen that a link opened in AdsAppActivity starts. */
    private static Intent link(String url) {
        Robolectric.buildActivity(AdsAppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The feed's ad rows from the stand-in: the app ad downloads its app through the app's own
     * downloads, the page ad opens its page, and a disliked ad leaves the feed, the stand-in's too.
     */
    @Test
    public void adRowsActAndLeaveWhenDisliked() throws Exception {
        TestSupport.resetSingletons(DownloadManager.class);
        ArticleMainActivity activity = Robolectric.buildActivity(ArticleMainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // the ads come fourth and sixth (below the list's header), past the first screen
        ListView list = find(screen, PullToRefreshListView.class).getRefreshableView();
        assertTrue(TestSupport.waitFor(() -> {
            list.setSelection(6);
            return TestSupport.findText(screen, PAGE_AD) != null;
        }));
        row(screen, PAGE_AD).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(TestSupport.apiHost() + "/image/ad_shoes.png?w=640&h=360", page.getDataString());

        assertTrue(TestSupport.waitFor(() -> {
            list.setSelection(4);
            return TestSupport.findText(screen, APP_AD) != null;
        }));
        row(screen, APP_AD).performClick();
        DownloadManager downloads = DownloadManager.getInstance(activity);
        assertTrue(TestSupport.waitFor(() -> {
            try (Cursor done = downloads.query(new DownloadManager.Query().filterByStatus(8))) {
                return done.getCount() == 1;
            }
        }));

        find(row(screen, APP_AD), InfoLayout.class).dislikeView.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        assertTrue(TestSupport.waitFor(() -> IntStream.range(0, list.getCount()).noneMatch(i ->
                list.getItemAtPosition(i) instanceof FeedItem && ((FeedItem) list.getItemAtPosition(i)).adId == 9201)));
        String feed = NetworkUtils.executeGet(0, TestSupport.apiHost() + "/2/article/v25/stream/?category=__all__");
        assertTrue(feed.contains(PAGE_AD) && !feed.contains(APP_AD));
    }

    /** A dislike of the feed's essay row takes it out of the list; the notice's undo puts it back. */
    @Test
    public void essayRowIsDislikedAndRestored() throws Exception {
        // endless animations of earlier tests would hold back the row's (their frame died with the looper's reset)
        ValueAnimator.clearAllAnimations();
        ArticleMainActivity activity = Robolectric.buildActivity(ArticleMainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(screen, "Tech") != null));
        ArticleRecentFragment feed = shownFeed(activity);
        assertTrue(TestSupport.waitFor(() -> !feed.isLoading() && feed.getItems().stream().anyMatch(i -> i.groupArticle != null)));
        FeedItem essay = feed.getItems().stream().filter(i -> i.groupArticle != null).findFirst().get();
        View page = feed.getView();
        ListView list = find(page, PullToRefreshListView.class).getRefreshableView();
        list.setSelection(list.getHeaderViewsCount() + feed.getItems().indexOf(essay));
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(page, ESSAY) != null));

        // the row's dislike icon, then "not interested": the row leaves
        ViewGroup column = (ViewGroup) TestSupport.findText(page, ESSAY).getParent();
        column.getChildAt(column.getChildCount() - 1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the row collapses
        assertFalse(feed.getItems().contains(essay));
        assertNull(TestSupport.findText(page, ESSAY));

        // the undo of the notice brings it back
        page.findViewById(R.id.notify_view_cancel_layout).performClick();
        assertTrue(feed.getItems().contains(essay));
    }

    private static ArticleRecentFragment shownFeed(ArticleMainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ArticleRecentFragment && activity.isPrimaryFragment((ArticleRecentFragment) fragment)) {
                return (ArticleRecentFragment) fragment;
            }
        }
        return null;
    }

    private static View row(View screen, String title) {
        View row = TestSupport.findText(screen, title);
        while (row.getId() != R.id.root) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The first shown view of the type under view, or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
