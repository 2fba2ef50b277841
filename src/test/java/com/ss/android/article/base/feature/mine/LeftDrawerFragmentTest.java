package com.ss.android.article.base.feature.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.category.activity.DownloadActivity;
import com.ss.android.article.base.feature.category.download.CategoryDownloadManager;
import com.ss.android.article.base.feature.main.ArticleMainActivity;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.theme.NightModeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LeftDrawerFragmentTest {

    private ArticleMainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
        if (AccountManager.getInstance().isLogin()) {
            AccountManager.getInstance().logout();
        }
        activity = Robolectric.buildActivity(ArticleMainActivity.class).setup().get();
        ((DrawerLayout) activity.findViewById(R.id.feed_main_drawer)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        CategoryDownloadManager.cancelDownload();
        NightModeManager.setNightMode(false);
        if (AccountManager.getInstance().isLogin()) {
            AccountManager.getInstance().logout();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each entry and sign-in icon of the drawer is a picture of its own colour; each sign-in button says what it does. */
    @Test
    public void iconsArePicturesThatDiffer() {
        Set<Integer> colours = new HashSet<Integer>();
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.item_container);
        int icons = 0;
        for (int i = 0; i < items.getChildCount(); i++) {
            // an entry from the server's config has a loaded icon: only the app's own are counted
            Drawable icon = ((ImageView) items.getChildAt(i).findViewById(R.id.item_icon)).getDrawable();
            if (icon != null) {
                colours.add(colour(icon));
                icons++;
            }
        }
        int[] logins = {R.id.mobile_btn, R.id.weixin_btn, R.id.qzone_btn, R.id.weibo_btn};
        for (int id : logins) {
            ImageView button = (ImageView) activity.findViewById(id);
            colours.add(colour(button.getDrawable()));
            assertFalse(button.getContentDescription().toString().isEmpty());
        }
        assertTrue(icons > 1);
        assertEquals(icons + logins.length, colours.size());
    }

    private static int colour(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void signsInSwitchesNightModeAndOpensSettings() throws Exception {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logout_layout).getVisibility());
        assertTrue(activity.findViewById(R.id.weibo_btn).isShown());

        activity.findViewById(R.id.weibo_btn).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        AuthorizeActivity authorize = Robolectric.buildActivity(AuthorizeActivity.class, login).setup().get();
        assertTrue(TestSupport.waitFor(authorize::isFinishing));
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.user_name).isShown()));
        assertEquals(AccountManager.getInstance().getUserName(), text(R.id.user_name));
        assertFalse(text(R.id.user_name).isEmpty());
        assertFalse(activity.findViewById(R.id.weibo_btn).isShown());

        activity.findViewById(R.id.night_btn).performClick();
        assertTrue(ArticleAppData.getInstance().isNightMode());
        assertEquals(activity.getString(R.string.left_drawer_item_day), text(R.id.night_text));

        activity.findViewById(R.id.setting_btn).performClick();
        assertEquals(BaseSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineDownloadShowsProgressAndIsCancelledByTheSameButton() throws Exception {
        activity.findViewById(R.id.offline_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        ViewGroup list = (ViewGroup) ((ViewGroup) download.findViewById(android.R.id.content)).getChildAt(0);
        list = (ViewGroup) list.getChildAt(0);
        ((CheckBox) list.getChildAt(0)).setChecked(true);
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertTrue(CategoryDownloadManager.isDownloading());

        String fmt = activity.getString(R.string.notify_downloading_fmt);
        String prefix = fmt.substring(0, fmt.indexOf('%'));
        assertTrue(TestSupport.waitFor(() -> text(R.id.offline_text).startsWith(prefix)));

        activity.findViewById(R.id.offline_btn).performClick();
        assertFalse(CategoryDownloadManager.isDownloading());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.left_drawer_item_offline), text(R.id.offline_text));
    }
}
