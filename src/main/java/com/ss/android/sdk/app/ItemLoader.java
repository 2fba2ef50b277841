package com.ss.android.sdk.app;

import android.content.Context;

import com.ss.android.sdk.model.DataItem;
import com.ss.android.sdk.model.UserInfo;

/**
 * Holds one kind of data of the user ({@link AccountManager#TYPE_USER_INFO}, TYPE_SETTINGS,
 * TYPE_PROFILE, TYPE_CONTACTS), of the signed-in user or of the user of an id.
 */
public class ItemLoader implements DataLoader<DataItem>, SettingsLoader {
    private final DataItem data = new DataItem();

    public ItemLoader(Context context, int type) {
        this(context, type, 0L);
    }

    public ItemLoader(Context context, int type, long id) {
    }

    @Override
    public synchronized void addUser(UserInfo user) {
        removeUser(user);
        data.users.add(user);
    }

    @Override
    public synchronized void removeUser(UserInfo user) {
        for (int i = data.users.size() - 1; i >= 0; i--) {
            if (data.users.get(i).userId == user.userId) {
                data.users.remove(i);
            }
        }
    }

    @Override
    public DataItem getData() {
        return data;
    }
}
