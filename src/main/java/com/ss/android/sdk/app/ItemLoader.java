package com.ss.android.sdk.app;

import android.content.Context;

import com.ss.android.sdk.model.DataItem;

/**
 * Loads one kind of data of the API ({@link AccountManager#TYPE_USER_INFO}, TYPE_SETTINGS,
 * TYPE_PROFILE, TYPE_CONTACTS), for the signed-in user or the user of an id.
 */
public class ItemLoader implements DataLoader<DataItem>, SettingsLoader {
    private final Context context;
    private final int type;
    private final long id;

    public ItemLoader(Context context, int type) {
        this(context, type, 0L);
    }

    public ItemLoader(Context context, int type, long id) {
        this.context = context.getApplicationContext();
        this.type = type;
        this.id = id;
    }
}
