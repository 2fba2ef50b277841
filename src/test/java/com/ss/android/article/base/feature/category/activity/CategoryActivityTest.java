/*
 * Robolectric tests that launch CategoryActivity and CategorySearchActivity from intents and check
 * what their screens show, using the API host that TestSupport gives before each test. Feed tests
 * build the activity, then poll the window's view tree with TestSupport.waitFor until a row's text
 * appears, because the feed arrives asynchronously. Offline cases clear the active network on the
 * ConnectivityManager shadow before the activity is built, so it starts with no network. Web-page
 * cases take the fragment from its layout container and compare the URL its shadow web view last
 * loaded with one built from the host.
 */
package com.ss.android.article.base.feature.category.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.detail.activity.EssayDetailActivity;
import com.ss.android.sdk.activity.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    /**
     * Base URL of the API, read again before each test; the expected web URLs are built from it,
     * e.g. host + "/page".
     */
    private String host;

    @Before
    public void setUp() throws Exception {
        host = TestSupport.apiHost();
    }

    /**
     * Builds the launch intent, whose four extras are all CategoryActivity receives here: the feed
     * tests pass type 4 with a null web_url, the web-page test passes type 5 with a URL, and an
     * empty name or a missing URL for type 5 makes the activity finish.
     */
    private static Intent category(String category, String name, int type, String webUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        intent.putExtra("web_url", webUrl);
        return intent;
    }

    /** A category opened on its own shows its title and the rows of its feed from the API. */
    @Test
    public void showsTheCategoryFeedUnderItsTitle() throws Exception {
        // setup() takes the activity through create, start and resume; the feed rows still load
        // afterwards, so each check on them is polled.
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class,
                category("news_sports", "Sports", 4, null)).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The title is the category name with the category_suffix string appended, e.g. "Sports"
        // followed by that suffix.
        assertNotNull(TestSupport.findText(screen, "Sports" + activity.getString(R.string.category_suffix)));
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(screen, "City marathon sets a new course record") != null));
        // A row from another category's feed must not show up in this one.
        assertNull(TestSupport.findText(screen, "Small satellite sends its first pictures home"));
    }

    /** An essay row shows the essay's text; a tap on it opens the essay; it is read back from the device. */
    @Test
    public void essayRowOpensTheEssay() throws Exception {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class,
                category("essay_joke", "Jokes", 4, null)).setup().get();
        View screen = activity.getWindow().getDecorView();
        String essay = "My cat learned to open the fridge. Now we both wait for midnight snacks.";
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(screen, essay) != null));
        ((View) TestSupport.findText(screen, essay).getParent().getParent()).performClick();
        // The tap above is made on the text's grandparent, the row container two levels up, not on
        // the text view; the intent it starts is taken from the shadow here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EssayDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("essay_joke", next.getStringExtra("category"));
        // Opening the essay also records it as the app's current article, with the essay's group
        // id 6009.
        assertEquals(6009L, ArticleAppData.getInstance().getCurrentArticle().groupId);
        // offline, the essay row stored on the device shows again
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A second activity built after the network is cleared can only show the essay from what
        // the first load stored on the device.
        View stored = Robolectric.buildActivity(CategoryActivity.class,
                category("essay_joke", "Jokes", 4, null)).setup().get().getWindow().getDecorView();
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(stored, essay) != null));
    }

    /** Without network an empty feed shows the no-network view. */
    @Test
    public void offlineFeedShowsNoNetworkView() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Cleared before the activity is built, so its first load already runs without a network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // no articles stored by earlier tests (offline downloads) either
        TestSupport.resetSingletons(com.ss.android.article.base.feature.app.db.ArticleDBHelper.class);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class,
                category("news_tech", "Tech", 4, null)).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The no-network tip appears only after the failed load, hence the wait.
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(screen, activity.getString(R.string.not_network_tip)) != null));
    }

    /** Type 5 shows the category's web page; an intent without a name finishes at once. */
    @Test
    public void webPageForType5AndFinishOnBadIntent() {
        CategoryActivity web = Robolectric.buildActivity(CategoryActivity.class,
                category("web_cat", "Web", 5, host + "/page")).setup().get();
        // The type 5 page is the fragment placed in the article_layout container.
        WebFragment page = (WebFragment) web.getSupportFragmentManager().findFragmentById(R.id.article_layout);
        assertTrue(page instanceof CategoryBrowserFragment);
        // The web_url extra is loaded with "#tt_daymode=1" appended: host + "/page" becomes host +
        // "/page#tt_daymode=1".
        assertEquals(host + "/page#tt_daymode=1", shadowOf(page.webView).getLastLoadedUrl());

        // Only create() is run, because an empty name makes the activity finish during onCreate.
        ActivityController<CategoryActivity> bad = Robolectric.buildActivity(CategoryActivity.class,
                category("news_sports", "", 4, null)).create();
        assertTrue(bad.get().isFinishing());
        // Type 5 with a null web_url also finishes during onCreate.
        CategoryActivity noUrl = Robolectric.buildActivity(CategoryActivity.class,
                category("web_cat", "Web", 5, null)).create().get();
        assertTrue(noUrl.isFinishing());
        // The valid type 5 intent from the start of the test keeps its activity running, so the
        // two finishes above come from the bad extras alone.
        assertFalse(web.isFinishing());
    }

    /** The category search opens the search page of the API host. */
    @Test
    public void searchOpensTheSearchPage() {
        CategorySearchActivity search = Robolectric.buildActivity(CategorySearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategorySearchActivity.class)).setup().get();
        WebFragment page = (WebFragment) search.getSupportFragmentManager().findFragmentById(R.id.browser_fragment);
        assertTrue(page instanceof CategorySearchFragment);
        // The search page needs no extras: its URL is the host plus a fixed path.
        assertEquals(host + "/2/wap/search_category/", shadowOf(page.webView).getLastLoadedUrl());
    }
}
