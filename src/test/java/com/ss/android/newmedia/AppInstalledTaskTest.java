package com.ss.android.newmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ss.android.article.base.TestSupport;
import com.ss.android.download.DownloadManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 19: when a package is added, the downloaded ad APK of that package is found, marked
 * installed and handled (its download and file are removed); other downloads stay.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInstalledTaskTest {

    @Test
    public void addedPackageHandlesItsDownloadedApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.resetSingletons(DownloadManager.class);
        // A downloaded APK: a copy of the app's own resource package (package com.ss.android.article.base).
        Properties config = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File apk = new File(app.getFilesDir(), "ad.apk");
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        DownloadManager.getInstance(app).query(null).close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ss_downloads.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.insert("downloads", null, row("Other", apk.getPath(), 2));
        db.insert("downloads", null, row("News", apk.getPath(), 8));
        db.close();

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));

        assertTrue(TestSupport.waitFor(() -> !apk.exists()));
        try (Cursor left = DownloadManager.getInstance(app).query(null)) {
            assertEquals(1, left.getCount());
            assertTrue(left.moveToFirst());
            assertEquals("Other", left.getString(left.getColumnIndexOrThrow("title")));
        }
        assertFalse(apk.exists());
    }

    private static ContentValues row(String title, String path, int status) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("local_filename", path);
        values.put("status", status);
        return values;
    }
}
