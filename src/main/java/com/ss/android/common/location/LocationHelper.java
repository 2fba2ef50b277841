/*
 * Keeps the saved device location fresh. tryRefreshLocation runs at most once per
 * LocationConfig.VALID_DURATION, throttled by the in-memory lastRefreshTime. It first writes the
 * newest last-known system fix into the preferences that LocationConfig reads, then asks
 * BaiduLocationHelper for a new fix. The singleton holds the application context when there is
 * one, so every caller in the process shares the same throttle. Failures in either step are logged
 * and swallowed.
 */
package com.ss.android.common.location;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.ss.android.common.util.Logger;

import java.util.List;

/**
 * Refreshes the device's location: saves the system's last known fix (for
 * {@link LocationConfig}) and asks the Baidu location service for a new fix, at most once in
 * {@link LocationConfig#VALID_DURATION}.
 */
public class LocationHelper {

    private static LocationHelper sInstance;

    private final Context context;
    private long lastRefreshTime;

    private LocationHelper(Context context) {
        this.context = context;
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationHelper(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public void tryRefreshLocation() {
        long now = System.currentTimeMillis();
        // A lastRefreshTime of 0 means no refresh yet, so the first call always goes ahead; a call
        // 9 minutes after the last refresh returns here.
        if (lastRefreshTime > 0 && now - lastRefreshTime < LocationConfig.VALID_DURATION) {
            return;
        }
        // The time is stamped before the work, so a refresh whose steps fail still counts and the
        // next try waits the full window.
        lastRefreshTime = now;
        saveSystemLocation();
        // Catching Throwable means even an Error thrown by the Baidu request is only logged and
        // never reaches the caller.
        try {
            BaiduLocationHelper.getInstance(context).requestLocation(false);
        } catch (Throwable t) {
            Logger.w("LocationHelper", "baidu location failed: " + t);
        }
    }

    private void saveSystemLocation() {
        // Either coarse or fine permission is enough; with neither, nothing is written and the
        // previously saved fix stays.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return;
            }
            Location best = null;
            // Among the enabled providers, keeps the fix with the latest timestamp, so an older
            // fix from one provider loses to a newer one from another.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best == null) {
                return;
            }
            String city = null;
            // The city is looked up only when a geocoder exists; otherwise, or when it finds
            // nothing, null is stored, which removes any older city.
            if (Geocoder.isPresent()) {
                List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    city = found.get(0).getLocality();
                }
            }
            SharedPreferences.Editor editor = context.getSharedPreferences(LocationConfig.PREFS, Context.MODE_PRIVATE).edit();
            // The doubles are stored as their raw long bits, which LocationConfig.getAddress turns
            // back with longBitsToDouble without losing precision.
            editor.putLong(LocationConfig.KEY_LATITUDE, Double.doubleToLongBits(best.getLatitude()));
            editor.putLong(LocationConfig.KEY_LONGITUDE, Double.doubleToLongBits(best.getLongitude()));
            editor.putString(LocationConfig.KEY_CITY, city);
            editor.putLong(LocationConfig.KEY_TIME, best.getTime());
            editor.apply();
        } catch (Exception e) {
            Logger.w("LocationHelper", "system location failed: " + e);
        }
    }
}
