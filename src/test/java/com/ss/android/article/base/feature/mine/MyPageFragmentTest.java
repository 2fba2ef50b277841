package com.ss.android.article.base.feature.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.app.ArticleApplication;
import com.ss.android.article.base.feature.app.db.ArticleDBHelper;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.category.activity.DownloadActivity;
import com.ss.android.article.base.feature.category.download.CategoryDownloadManager;
import com.ss.android.article.base.feature.category.download.CategoryManager;
import com.ss.android.sdk.app.AccountManager;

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
    }

    @Test
    public void downloadsTheChosenCategoriesForOfflineReading() throws Exception {
        TestSupport.apiHost();
        // the articles that earlier tests stored are not in this one's database
        TestSupport.resetSingletons(ArticleDBHelper.class);
        if (AccountManager.getInstance().isLogin()) {
            AccountManager.getInstance().logout();
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyPageFragment page = new MyPageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        TextView offline = (TextView) page.getView().findViewById(R.id.my_page_offline_tv);
        TextView progress = (TextView) page.getView().findViewById(R.id.my_page_offline_download_tv);
        assertTrue(page.getView().findViewById(R.id.more_login_btn).isShown());

        CategoryManager categories = CategoryManager.getInstance(host);
        assertTrue(TestSupport.waitFor(() -> !categories.subscribed.isEmpty()));
        page.getView().findViewById(R.id.my_page_offline_layout).performClick();
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ViewGroup list = (ViewGroup) ((ViewGroup) download.findViewById(android.R.id.content)).getChildAt(0);
        list = (ViewGroup) list.getChildAt(0);
        List<String> tech = Arrays.asList(host.getString(R.string.category_tech),
                categories.subscribed.get("news_tech").getDisplayName());
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            CheckBox box = (CheckBox) list.getChildAt(i);
            box.setChecked(tech.contains(box.getText().toString()));
        }
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals(host.getString(R.string.mine_item_offline_cancel), offline.getText().toString());

        String fmt = host.getString(R.string.notify_downloading_fmt);
        assertTrue(TestSupport.waitFor(() -> progress.getText().toString().startsWith(fmt.substring(0, fmt.indexOf('%')))));
        assertTrue(TestSupport.waitFor(() -> !CategoryDownloadManager.isDownloading()));
        assertEquals(host.getString(R.string.mine_item_offline), offline.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());

        ArticleDBHelper db = ArticleDBHelper.getInstance(ArticleApplication.getInst());
        assertNotNull(db.queryDetail(new Article(6005, 6005, 1), true).content);
        assertNull(db.queryDetail(new Article(6001, 6001, 1), true));
    }
}
