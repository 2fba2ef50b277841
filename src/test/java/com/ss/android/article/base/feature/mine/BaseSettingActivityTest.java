/*
 * Checks that settings changed on the settings screen survive a restart of the app data. It writes
 * a 2048-byte file under the cache's images folder, restarts, and opens the screen. There it flips
 * three switches, picks the third item in two choice dialogs and clears the cache. After a second
 * restart a new screen must show every choice. restartApp mimics a new process: it drops
 * BaseAppData's static instance and runs the application's onCreate again. tearDown clears the
 * "app_setting" preferences and restarts, so later tests begin from defaults.
 */
package com.ss.android.article.base.feature.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.theme.NightModeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BaseSettingActivityTest {

    /** Like a new process: the app data is made again from what was saved. */
    private static void restartApp() throws Exception {
        // Resets night mode held outside the app data, so a later night-mode check can only pass
        // if the value was read back from storage.
        NightModeManager.setNightMode(false);
        // Reflection on the private static field "instance"; getDeclaredField throws
        // NoSuchFieldException if the field is renamed.
        Field instance = BaseAppData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Runs the application's startup again on the same Application object, now with no app
        // data instance.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @After
    public void tearDown() throws Exception {
        // commit() writes synchronously, so the restart that follows reads the cleared
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_setting", 0).edit().clear().commit();
        restartApp();
    }

    /**
     * Clicks a setting row, takes the most recent AlertDialog and clicks list item number choice.
     * getChildAt is null if that item is not laid out.
     */
    private static void choose(BaseSettingActivity activity, int row, int choice) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        list.performItemClick(list.getChildAt(choice), choice, choice);
    }

    /**
     * Depth-first search that returns the first ListView found in pre-order, or null when the tree
     * holds none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static String text(BaseSettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(BaseSettingActivity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void settingsAreSavedAndReadBackAfterRestart() throws Exception {
        TestSupport.apiHost();
        // 2048 bytes is 2048 / 1024 = 2.00 KB, the size the screen must show.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/cached.dat");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[2048]);
        restartApp();

        ActivityController<BaseSettingActivity> controller = Robolectric.buildActivity(BaseSettingActivity.class).setup();
        BaseSettingActivity settings = controller.get();
        assertTrue(TestSupport.waitFor(() -> text(settings, R.id.cache_size).contains("2.00KB")));
        // The notify switch's start value is recorded because the test does not fix it; one click
        // must leave the opposite value after restart.
        boolean notify = checked(settings, R.id.notify_switcher);
        settings.findViewById(R.id.night_mode_switcher).performClick();
        settings.findViewById(R.id.notify_switcher).performClick();
        settings.findViewById(R.id.list_mode_switcher).performClick();
        choose(settings, R.id.setting_font_size, 2);
        choose(settings, R.id.setting_load_image, 2);
        String[] fonts = settings.getResources().getStringArray(R.array.fontsize_choices);
        String[] images = settings.getResources().getStringArray(R.array.load_image_choices);
        assertEquals(fonts[2], text(settings, R.id.font_size));
        assertTrue(ArticleAppData.getInstance().isNightMode());

        // Clear asks for confirmation; only the positive button empties the cache, after which the
        // size reads 0B and the file is gone.
        settings.findViewById(R.id.clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> text(settings, R.id.cache_size).contains("0B")));
        assertFalse(image.exists());
        // Takes the first screen through pause, stop and destroy, as when leaving it, before the
        // app data is rebuilt.
        controller.pause().stop().destroy();

        restartApp();
        BaseSettingActivity again = Robolectric.buildActivity(BaseSettingActivity.class).setup().get();
        // Each value is read from a screen built after the restart, so it must come from what was
        // saved.
        assertTrue(checked(again, R.id.night_mode_switcher));
        assertEquals(!notify, checked(again, R.id.notify_switcher));
        assertTrue(checked(again, R.id.list_mode_switcher));
        assertEquals(fonts[2], text(again, R.id.font_size));
        assertEquals(images[2], text(again, R.id.load_image_mode));
        assertTrue(ArticleAppData.getInstance().isNightMode());
    }
}
