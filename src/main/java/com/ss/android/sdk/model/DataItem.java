package com.ss.android.sdk.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Data a {@link com.ss.android.sdk.app.DataLoader} holds: the data object of the API and the
 * users it lists (for the settings: the users followed).
 */
public class DataItem {
    public JSONObject data = new JSONObject();
    public final List<UserInfo> users = new ArrayList<UserInfo>();
}
