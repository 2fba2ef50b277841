/*
 * Wraps the Baidu LocationClient in a single shared instance that requests a location fix, keeps
 * the result as JSON in memory and in the "ss_location" preferences, and hands it back to callers.
 * requestLocation passes through several gates before it configures and starts the client: network
 * availability, a request throttle, the age of the last fix, and whether the location service is
 * declared. The onReceiveLocation callback then records the fix time, saves the location and stops
 * the client. lastFixTime is shared by that callback, the request gate, getCachedLocation and
 * isFixValidAt.
 */
package com.ss.android.common.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.utility.check.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduLocationHelper implements BDLocationListener {

    public static final String TAG = "location_helper_Baidu";
    private static final String BAIDU_LOCATION_SERVICE = "com.baidu.location.f";

    private final LocationClient locationClient;
    private final LocationClientOption locationOption;
    private Context context;
    private final SharedPreferences preferences;

    private JSONObject cachedLocation;
    private long lastFixTime;
    private long lastRequestTime;

    private int receiveCount;

    private static BaiduLocationHelper instance;

    /**
     * Registers itself as the listener before any request can be made. It loads the persisted fix
     * right away, so the freshness gate in requestLocation works immediately after a process
     * restart.
     */
    private BaiduLocationHelper(Context appContext) {
        Preconditions.checkNotNull(appContext, "");
        context = appContext;
        locationClient = new LocationClient(appContext);
        locationClient.registerLocationListener(this);
        locationOption = new LocationClientOption();
        preferences = context.getSharedPreferences("ss_location", Context.MODE_PRIVATE);
        loadFromPreferences();
    }

    /**
     * The instance is created lazily under the class lock from the application context, so it
     * holds no Activity. After the first call, the argument is ignored.
     */
    public static BaiduLocationHelper getInstance(Context appContext) {
        synchronized (BaiduLocationHelper.class) {
            if (instance == null) {
                instance = new BaiduLocationHelper(appContext.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Called only after onReceiveLocation has set lastFixTime, so the stored bd_fix_time matches
     * this location. The JSON replaces the cached object, and commit writes to preferences
     * synchronously. If any put fails, the whole save is skipped and the previous cache is kept.
     */
    private void saveLocation(BDLocation bdLocation) {
        if (bdLocation == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("longitude", bdLocation.getLongitude());
            json.put("latitude", bdLocation.getLatitude());
            json.put("", bdLocation.getLocType());
            json.put("net_loc_type", bdLocation.getNetworkLocationType());
            json.put("", bdLocation.getTime());

            // 反向地址信息
            json.put("address", bdLocation.getAddrStr());
            json.put("district", bdLocation.getDistrict());
            json.put("city", bdLocation.getCity());
            json.put("province", bdLocation.getProvince());

            cachedLocation = json;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("bd_fix_time", lastFixTime);
            editor.putString("", json.toString());
            editor.commit();
        } catch (JSONException e) {
            // Ignore JSON error
        }
    }

    /**
     * When no time is stored, lastFixTime becomes 0, which makes the stored location look expired.
     * If the stored string cannot be parsed, cachedLocation keeps its previous value.
     */
    private void loadFromPreferences() {
        synchronized (this) {
            try {
                lastFixTime = preferences.getLong("bd_fix_time", 0L);
                String lastLocation = preferences.getString("", null);
                if (lastLocation != null) {
                    cachedLocation = new JSONObject(lastLocation);
                }
            } catch (Exception e) {
                // ignore preferences error
            }
        }
    }

    // Supported only when the Baidu location service is declared and the CPU architecture matches
    private boolean isLocationSupported() throws PackageManager.NameNotFoundException {
        int count;
        // getServiceInfo throws NameNotFoundException when the component is not declared. That
        // exception is not caught here and ends in the Throwable catch of requestLocation.
        ComponentName component = new ComponentName(context, BAIDU_LOCATION_SERVICE);
        if (context.getPackageManager().getServiceInfo(component, 0) != null) {
            count = 1;
        } else {
            count = 0;
        }
        String arch = System.getProperty("os.arch");
        if (Logger.debug()) {
            Logger.d(TAG, "arch = " + arch);
        }
        boolean isSupported = false;
        if (arch != null) {
            String lowerArch = arch.toLowerCase();
            isSupported = lowerArch.startsWith("") || lowerArch.contains("86");
        }
        if (!isSupported) {
            count = 0;
        }
        // True only when the service lookup returned info and the architecture check passed.
        return count > 0;
    }

    public JSONObject getCachedLocation() {
        JSONObject location = null;
        synchronized (this) {
            // Preferences are re-read on every call, so the result reflects the last committed
            // save. Example: a fix at time T is returned until the current time passes T +
            // 432000000 ms. With lastFixTime 0, the result is always null.
            loadFromPreferences();
            if (System.currentTimeMillis() - lastFixTime > 432000000L) {
                location = null;
            } else {
                location = cachedLocation;
            }
        }
        return location;
    }

    public void requestLocation(boolean openGps) {
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }

            long currentTime = System.currentTimeMillis();
            // Example: a request at t=0 followed by a call at t=60000 returns early, because fewer
            // than 120000 ms have passed. A call also returns early while the last fix is younger
            // than VALID_DURATION.
            if (currentTime - lastRequestTime < 120000L ||
                    currentTime - lastFixTime < LocationConfig.VALID_DURATION) {
                return;
            }

            if (!isLocationSupported()) {
                return;
            }

            // Set only after every gate passes, so rejected calls do not push back the throttle
            // window.
            lastRequestTime = currentTime;
            locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            locationOption.setOpenGps(openGps);
            // A 2000 ms scan span makes the client report repeatedly until onReceiveLocation stops
            // it.
            locationOption.setScanSpan(2000);
            locationOption.setIsNeedAddress(true);
            locationClient.setLocOption(locationOption);

            if (!locationClient.isStarted()) {
                locationClient.start();
            }

            locationClient.requestLocation();
        } catch (Throwable t) {
            // ignore error
            Logger.d(TAG, "exception in tryLocale:" + t.toString());
        }
    }

    public boolean isFixValidAt(long time) {
        // The comparison is inclusive: a fix exactly VALID_DURATION old still counts as valid.
        return ((lastFixTime + LocationConfig.VALID_DURATION) >= time);
    }

    public long getLastFixTime() {
        return lastFixTime;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The counter also grows on null callbacks, but it is reset only inside the non-null
        // branch.
        receiveCount += 1;
        if (bdLocation != null) {
            int errCode = bdLocation.getLocType();
            // Only location types other than 0, 68 and the network-exception type count as a fix.
            // Any other result is just logged, and the cache and lastFixTime stay unchanged.
            if (errCode != 0 && errCode != 68 && errCode != BDLocation.TypeNetWorkException) {
                Logger.d(TAG, "BDLocation onReceive:" + bdLocation.getAddrStr());
                lastFixTime = System.currentTimeMillis();
                saveLocation(bdLocation);
            } else {
                Logger.d(TAG, "onReceive Error:" + errCode);
            }
            if (receiveCount >= 1) {
                receiveCount = 0;
                try {
                    // Stops the client after a non-null callback, so periodic scanning does not
                    // continue. Errors from stop are ignored.
                    if (locationClient != null && locationClient.isStarted()) {
                        locationClient.stop();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
