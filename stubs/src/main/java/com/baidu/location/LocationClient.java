// Stand-in for the Baidu location SDK (com.baidu.location), a device service that is not served.
// requestLocation() delivers, on the main thread, a BDLocation built from a setting to the
// registered listeners: the system properties "baidu.location.latitude", "baidu.location.longitude"
// and "baidu.location.city" (and optionally ".province", ".district", ".address"). Without
// latitude and longitude the fix fails with code 63, as the real client does without a fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    static final String PREFIX = "baidu.location.";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Asks for a fix; it arrives at the listeners on the main thread. 1 when not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        final BDLocation location = readLocation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    private BDLocation readLocation() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String lat = System.getProperty(PREFIX + "latitude");
        String lon = System.getProperty(PREFIX + "longitude");
        try {
            if (lat != null && lon != null) {
                boolean address = option.isNeedAddress();
                return new BDLocation(option.isOpenGps() ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
                        Double.parseDouble(lat.trim()), Double.parseDouble(lon.trim()), time,
                        address ? System.getProperty(PREFIX + "city") : null,
                        address ? System.getProperty(PREFIX + "province") : null,
                        address ? System.getProperty(PREFIX + "district") : null,
                        address ? System.getProperty(PREFIX + "address") : null);
            }
        } catch (NumberFormatException ignored) {
            // a bad setting is no fix
        }
        return new BDLocation(BDLocation.TypeNetWorkException, 4.9E-324, 4.9E-324, time, null, null, null, null);
    }
}
