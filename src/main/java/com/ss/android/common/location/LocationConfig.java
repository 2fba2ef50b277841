package com.ss.android.common.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The device's last known location as the app keeps it: the system fix saved by
 * {@link LocationHelper} (in the "ss_location" preferences) and the Baidu fix of
 * {@link BaiduLocationHelper}.
 */
public class LocationConfig {

    /** A fix younger than this (10 minutes) is used as is instead of asking for a new one. */
    public static final long VALID_DURATION = 10 * 60 * 1000L;

    static final String PREFS = "ss_location";
    static final String KEY_LATITUDE = "sys_latitude";
    static final String KEY_LONGITUDE = "sys_longitude";
    static final String KEY_CITY = "sys_city";
    static final String KEY_TIME = "sys_fix_time";

    private static LocationConfig sInstance;

    private final Context context;
    private final SharedPreferences prefs;

    private LocationConfig(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized LocationConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationConfig(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** The last system fix as an address (with its city when known), null when there is none. */
    public Address getAddress() {
        if (!prefs.contains(KEY_LATITUDE) || !prefs.contains(KEY_LONGITUDE)) {
            return null;
        }
        Address address = new Address(Locale.getDefault());
        address.setLatitude(Double.longBitsToDouble(prefs.getLong(KEY_LATITUDE, 0L)));
        address.setLongitude(Double.longBitsToDouble(prefs.getLong(KEY_LONGITUDE, 0L)));
        address.setLocality(prefs.getString(KEY_CITY, null));
        return address;
    }

    /** When the last system fix was made (ms), 0 when there is none. */
    public long getLocationTime() {
        return prefs.getLong(KEY_TIME, 0L);
    }

    /** The last Baidu fix (longitude, latitude, city, ...), null when there is none recent. */
    public JSONObject getBaiduLocation() {
        return BaiduLocationHelper.getInstance(context).getCachedLocation();
    }

    /** When the last Baidu fix was made (ms), 0 when there is none. */
    public long getBaiduLocationTime() {
        return BaiduLocationHelper.getInstance(context).getLastFixTime();
    }
}
