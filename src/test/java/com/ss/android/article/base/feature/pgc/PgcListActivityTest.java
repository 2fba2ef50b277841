/*
 * Checks that PgcListActivity loads the URL in its intent data into its WebFragment and finishes
 * when the intent has no data. It also checks that PgcReaderActivity loads a readers URL on the
 * API host. webView finds a WebFragment by container id and returns its webView field; it fails
 * with a cast error if another fragment sits there.
 */
package com.ss.android.article.base.feature.pgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ss.android.article.base.TestSupport;
import com.ss.android.sdk.activity.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PgcListActivityTest {

    /**
     * Base address from TestSupport, set in setUp and used to build and check the URLs.
     */
    private String host;

    @Before
    public void setUp() throws Exception {
        host = TestSupport.apiHost();
    }

    private static WebView webView(android.support.v4.app.FragmentActivity activity, int id) {
        return ((WebFragment) activity.getSupportFragmentManager().findFragmentById(id)).webView;
    }

    /** The list page shows the page of its link; the readers page shows the readers of its type. */
    @Test
    public void showsListAndReaderPages() throws Exception {
        String url = host + "/2/wap/pgc_list/?list_type=1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PgcListActivity.class).setData(Uri.parse(url));
        PgcListActivity list = Robolectric.buildActivity(PgcListActivity.class, intent).setup().get();
        assertEquals(url, Shadows.shadowOf(webView(list, com.ss.android.article.base.R.id.browser_fragment)).getLastLoadedUrl());
        // With no data on the intent, the list screen finishes during setup.
        assertTrue(Robolectric.buildActivity(PgcListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PgcListActivity.class)).setup().get().isFinishing());

        intent = new Intent(RuntimeEnvironment.getApplication(), PgcReaderActivity.class).putExtra("reader_type", 2);
        PgcReaderActivity readers = Robolectric.buildActivity(PgcReaderActivity.class, intent).setup().get();
        String readersUrl = Shadows.shadowOf(webView(readers, com.ss.android.article.base.R.id.profile_friend_fragment)).getLastLoadedUrl();
        // The reader URL must be on the API host and end with the reader_type parameter shown.
        assertTrue(readersUrl, readersUrl.startsWith(host) && readersUrl.endsWith("reader_type=1"));
    }
}
