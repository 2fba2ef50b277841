package com.ss.android.topic.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ss.android.article.base.app.AppContextHolder;
import com.ss.android.newmedia.ImageLoader;
import com.ss.android.newmedia.data.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * The thumb of a share: the image of the url when it is already in the image cache, scaled down
 * and compressed to the size WeChat takes (at most 32 KB).
 */
public final class ShareImageHelper {
    private static final int MAX_BYTES = 32 * 1024;

    private ShareImageHelper() {
    }

    /** The thumb's JPEG bytes, or null when the image is not cached. Media thumbs are larger. */
    public static byte[] getThumbBytes(String url, boolean hasMedia) {
        if (url == null || url.length() == 0 || AppContextHolder.getContext() == null) {
            return null;
        }
        ImageLoader cache = new ImageLoader(AppContextHolder.getContext());
        String key = new ImageInfo(url, null).mKey;
        File file = new File(cache.getCacheFilePath(key));
        if (!file.isFile()) {
            return null;
        }
        Bitmap src = BitmapFactory.decodeFile(file.getPath());
        if (src == null) {
            return null;
        }
        int side = hasMedia ? 150 : 100;
        Bitmap thumb = Bitmap.createScaledBitmap(src, side, side, true);
        for (int quality = 90; quality >= 10; quality -= 20) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= MAX_BYTES) {
                return out.toByteArray();
            }
        }
        return null;
    }
}
