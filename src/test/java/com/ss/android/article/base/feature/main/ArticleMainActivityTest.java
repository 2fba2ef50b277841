package com.ss.android.article.base.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.feature.app.db.ArticleDBHelper;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.detail.activity.DetailActivity;
import com.ss.android.article.base.feature.feed.activity.ArticleRecentFragment;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryObj;
import com.ss.android.article.base.feature.feed.presenter.FeedQueryHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleMainActivityTest {

    private static final String NEWEST = "Small satellite sends its first pictures home";
    private static final String STORED_TOP = "How a bridge is lifted into place";
    private static final String OLDEST = "Local club wins its first cup in twenty years";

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
        ArticleRecentFragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ArticleRecentFragment && activity.isPrimaryFragment((ArticleRecentFragment) fragment)) {
                shown = (ArticleRecentFragment) fragment;
            }
        }
        ArticleRecentFragment feed = shown;
        List<FeedItem> items = feed.getItems();
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(screen, STORED_TOP) != null));
        assertEquals(null, TestSupport.findText(screen, NEWEST));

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
        assertEquals(10, keys.size());

        // a tap on the first row opens its article
        View row = TestSupport.findText(screen, NEWEST);
        while (row.getId() != R.id.root) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("__all__", next.getStringExtra("category"));
    }

    private static <T extends View> T find(View view, Class<T> type) {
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
