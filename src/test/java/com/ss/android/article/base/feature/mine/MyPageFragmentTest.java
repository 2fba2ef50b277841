/*
 * Tests the mine tab of the main activity. With the article database singleton reset and the user
 * signed out, it opens the tab and finds MyPageFragment. It waits for subscribed categories and
 * opens DownloadActivity from the offline row, ticking only the tech category. The page's labels
 * are followed until the download ends, and the saved article details are checked. Last come night
 * mode and the settings link. tearDown cancels any download and turns night mode off, since both
 * are held in shared state.
 */
package com.ss.android.article.base.feature.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.app.ArticleApplication;
import com.ss.android.article.base.feature.app.db.ArticleDBHelper;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.category.activity.DownloadActivity;
import com.ss.android.article.base.feature.category.download.CategoryDownloadManager;
import com.ss.android.article.base.feature.category.download.CategoryManager;
import com.ss.android.article.base.feature.main.ArticleMainActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.theme.NightModeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyPageFragmentTest {

    @After
    public void tearDown() {
        CategoryDownloadManager.cancelDownload();
        NightModeManager.setNightMode(false);
    }

    /**
     * The launcher's mine tab shows the page: its login area, the offline download of the chosen
     * categories, night mode and the settings.
     */
    @Test
    public void mineTabDownloadsForOfflineReadingSwitchesNightModeAndOpensSettings() throws Exception {
        TestSupport.apiHost();
        // the articles that earlier tests stored are not in this one's database
        TestSupport.resetSingletons(ArticleDBHelper.class);
        if (AccountManager.getInstance().isLogin()) {
            AccountManager.getInstance().logout();
        }
        ArticleMainActivity host = Robolectric.buildActivity(ArticleMainActivity.class).setup().get();
        host.findViewById(R.id.feed_main_tab_mine).performClick();
        // Commits the tab switch's fragment transaction now, so findFragmentById finds the page.
        host.getSupportFragmentManager().executePendingTransactions();
        MyPageFragment page = (MyPageFragment) host.getSupportFragmentManager().findFragmentById(R.id.feed_main_mine);
        assertTrue(page.getView().isShown());
        TextView offline = (TextView) page.getView().findViewById(R.id.my_page_offline_tv);
        TextView progress = (TextView) page.getView().findViewById(R.id.my_page_offline_download_tv);
        assertTrue(page.getView().findViewById(R.id.more_login_btn).isShown());

        CategoryManager categories = CategoryManager.getInstance(host);
        // The download list and the later get("news_tech") depend on subscribed being filled, so
        // the test waits for it.
        assertTrue(TestSupport.waitFor(() -> !categories.subscribed.isEmpty()));
        page.getView().findViewById(R.id.my_page_offline_layout).performClick();
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ViewGroup list = (ViewGroup) ((ViewGroup) download.findViewById(android.R.id.content)).getChildAt(0);
        list = (ViewGroup) list.getChildAt(0);
        // A box counts as tech if its text equals the resource name or the subscribed category's
        // display name. get returns null when news_tech is not subscribed.
        List<String> tech = Arrays.asList(host.getString(R.string.category_tech),
                categories.subscribed.get("news_tech").getDisplayName());
        // Stops before the last child, the start control, and ticks only the tech boxes.
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            CheckBox box = (CheckBox) list.getChildAt(i);
            box.setChecked(tech.contains(box.getText().toString()));
        }
        list.getChildAt(list.getChildCount() - 1).performClick();
        // While the download runs, the row shows the cancel text.
        assertEquals(host.getString(R.string.mine_item_offline_cancel), offline.getText().toString());

        String fmt = host.getString(R.string.notify_downloading_fmt);
        // Progress text starts with the format's text before '%'. When the download ends, the
        // label returns and the progress view is GONE.
        assertTrue(TestSupport.waitFor(() -> progress.getText().toString().startsWith(fmt.substring(0, fmt.indexOf('%')))));
        assertTrue(TestSupport.waitFor(() -> !CategoryDownloadManager.isDownloading()));
        assertEquals(host.getString(R.string.mine_item_offline), offline.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());

        ArticleDBHelper db = ArticleDBHelper.getInstance(ArticleApplication.getInst());
        // One article's detail is stored with content; the other has no stored detail at all.
        assertNotNull(db.queryDetail(new Article(6005, 6005, 1), true).content);
        assertNull(db.queryDetail(new Article(6001, 6001, 1), true));

        page.getView().findViewById(R.id.night_mode_layout).performClick();
        assertTrue(ArticleAppData.getInstance().isNightMode());
        page.getView().findViewById(R.id.settings_layout).performClick();
        assertEquals(BaseSettingActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
