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

/**
 * Serves the cached images of articles to the detail page's web view:
 * content://com.ss.android.article.base.ImageProvider/KEY gives the cached file of the image
 * KEY. The page's listener hears of each image asked for that is not cached yet.
 */
public class ImageProvider extends ContentProvider {

    /** The detail page, told of images that are asked for but not cached. */
    public interface Callback {
        default void onImageMissing(String key) {
        }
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

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String key = uri.getLastPathSegment();
        if (key == null || getContext() == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        AppImageLoader loader = new AppImageLoader(getContext());
        File file = new File(loader.getCacheFilePath(key));
        if (!file.isFile()) {
            Callback callback = listener();
            if (callback != null) {
                callback.onImageMissing(key);
            }
            throw new FileNotFoundException(key);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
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
