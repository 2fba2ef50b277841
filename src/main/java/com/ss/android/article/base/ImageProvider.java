package com.ss.android.article.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ss.android.article.base.feature.app.image.AppImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Serves the images of articles to the detail page's web view from the app's image cache
 * (authority com.ss.android.article.base.ImageProvider); the page's listener hears of each.
 */
public class ImageProvider extends ContentProvider {

    /** The detail page, told when an image of its article was given to the page. */
    public interface Callback {
        /** The image index of the article groupId was served (succeed), fromCache when it was cached. */
        void imageBind(long groupId, int index, boolean succeed, boolean fromCache);
    }

    private static WeakReference<Callback> sListener;

    public static synchronized void setImageListener(Callback listener) {
        sListener = listener == null ? null : new WeakReference<>(listener);
    }

    public static synchronized void removeListener(Callback listener) {
        if (sListener != null && sListener.get() == listener) {
            sListener = null;
        }
    }

    private static synchronized Callback listener() {
        return sListener == null ? null : sListener.get();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Serves content://AUTHORITY/GROUP_ID/INDEX/KEY[?url=URL]: the cached image KEY, downloaded
     * into the cache first from URL when it is not there. The page's listener hears of each
     * image served or failed.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || getContext() == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        String key = segments.get(segments.size() - 1);
        long groupId = segments.size() >= 3 ? parseLong(segments.get(0)) : 0L;
        int index = segments.size() >= 3 ? (int) parseLong(segments.get(1)) : 0;
        AppImageLoader loader = new AppImageLoader(getContext());
        File file = new File(loader.getCacheFilePath(key));
        boolean fromCache = file.isFile();
        if (!fromCache) {
            String url = uri.getQueryParameter("url");
            if (url != null && url.length() > 0) {
                loader.loadBitmap(url, key, 1, 1);
            }
        }
        boolean succeed = file.isFile();
        Callback callback = listener();
        if (callback != null) {
            callback.imageBind(groupId, index, succeed, fromCache);
        }
        if (!succeed) {
            throw new FileNotFoundException(key);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
