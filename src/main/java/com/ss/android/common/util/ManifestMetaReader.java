/*
 * Reads the application's manifest meta-data once into a Bundle held by a lazily created
 * singleton, then answers lookups by name as text.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the meta-data of the application element of the app's manifest.
 */
public class ManifestMetaReader {

    private static ManifestMetaReader sInstance;

    private final Bundle meta;

    private ManifestMetaReader(Context context) {
        Bundle data = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; the constructor then keeps an
            // empty Bundle, so lookups never see a null bundle.
            data = info.metaData;
        } catch (Exception e) {
            // A failure here is logged and also leaves an empty Bundle, so every later lookup
            // returns null or the default.
            Logger.w("ManifestMetaReader", "cannot read meta-data: " + e);
        }
        meta = data != null ? data : new Bundle();
    }

    public static synchronized ManifestMetaReader getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context when there is one; the first caller's context is used
            // and later ones are ignored.
            sInstance = new ManifestMetaReader(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** The value of the meta-data as text, null when it is not declared. */
    public String getMeta(String name) {
        Object value = meta.get(name);
        // Values that are not strings become text through String.valueOf; for example, an integer
        // 3 gives "3".
        return value == null ? null : String.valueOf(value);
    }

    public String getMetaOrDefault(String name, String defaultValue) {
        String value = getMeta(name);
        // A declared value is returned even when it is empty text; only an undeclared name gets
        // the default.
        return value == null ? defaultValue : value;
    }
}
