package com.ss.android.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.webkit.URLUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app's downloads (of ad APKs), kept in the "ss_downloads.db" database: one row per
 * download with its title, local file and status (the status values of
 * android.app.DownloadManager: 8 is successful).
 */
public class DownloadManager implements com.ss.android.newmedia.DownloadStatusUpdater {

    /** Selects downloads. */
    public static class Query {
        private Integer status;

        /** Only downloads in the status. */
        public Query filterByStatus(int status) {
            this.status = status;
            return this;
        }
    }

    private static DownloadManager sInstance;

    private final SQLiteOpenHelper helper;
    private final File folder;

    private DownloadManager(Context context) {
        folder = new File(context.getFilesDir(), "downloads");
        helper = new SQLiteOpenHelper(context, "ss_downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + Downloads.TABLE + " ("
                        + Downloads.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Downloads.COLUMN_URI + " TEXT, "
                        + Downloads.COLUMN_TITLE + " TEXT, "
                        + Downloads.COLUMN_LOCAL_FILENAME + " TEXT, "
                        + Downloads.COLUMN_STATUS + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** The downloads the query selects, newest first. */
    public Cursor query(Query query) {
        SQLiteDatabase db = helper.getReadableDatabase();
        if (query != null && query.status != null) {
            return db.query(Downloads.TABLE, null, Downloads.COLUMN_STATUS + "=?",
                    new String[]{String.valueOf(query.status)}, null, null, Downloads.COLUMN_ID + " DESC");
        }
        return db.query(Downloads.TABLE, null, null, null, null, null, Downloads.COLUMN_ID + " DESC");
    }

    /**
     * Starts a download: its row (status 2, running) is written, the file is fetched over HTTP in
     * the background into the app's download folder, and the row gets status 8 when it has
     * arrived (16 when it failed). Returns the download's id.
     */
    public long enqueue(String url, String title) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_URI, url);
        values.put(Downloads.COLUMN_TITLE, title);
        values.put(Downloads.COLUMN_STATUS, 2);
        long id = helper.getWritableDatabase().insert(Downloads.TABLE, null, values);
        File file = new File(folder, id + "-" + URLUtil.guessFileName(url, null, null));
        ContentValues fileValues = new ContentValues();
        fileValues.put(Downloads.COLUMN_LOCAL_FILENAME, file.getPath());
        helper.getWritableDatabase().update(Downloads.TABLE, fileValues, Downloads.COLUMN_ID + "=?",
                new String[]{String.valueOf(id)});
        new Thread(() -> {
            int status = 8;
            try (InputStream in = new URL(url).openStream()) {
                folder.mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                status = 16;
            }
            updateStatus(id, status);
        }, "download").start();
        return id;
    }

    /** Sets the status of the download (4: its app was installed). */
    @Override
    public void updateStatus(long downloadId, int status) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_STATUS, status);
        helper.getWritableDatabase().update(Downloads.TABLE, values, Downloads.COLUMN_ID + "=?",
                new String[]{String.valueOf(downloadId)});
    }

    /** Removes the download's row; returns its local file, or null when there was no such row. */
    String remove(long id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String path = null;
        Cursor c = db.query(Downloads.TABLE, new String[]{Downloads.COLUMN_LOCAL_FILENAME},
                Downloads.COLUMN_ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
        } finally {
            c.close();
        }
        db.delete(Downloads.TABLE, Downloads.COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        return path;
    }
}
