package com.ss.android.sdk.app;

import com.ss.android.sdk.model.DataItem;
import com.ss.android.sdk.model.UserInfo;

/**
 * The user's settings data, as loaded by an {@link ItemLoader}: the users followed among it.
 */
public interface SettingsLoader {
    void addUser(UserInfo user);

    void removeUser(UserInfo user);

    DataItem getData();
}
