// Stand-in for the Baidu location SDK (com.baidu.location), which is not served: one location
// fix, with the codes of the real SDK (61: GPS fix, 161: network fix, 63: no network / no fix).
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkException = 63;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String time;
    private final String city;
    private final String province;
    private final String district;
    private final String addrStr;

    BDLocation(int locType, double latitude, double longitude, String time, String city,
               String province, String district, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.city = city;
        this.province = province;
        this.district = district;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** "wf": a fix from Wi-Fi, as a network fix reports it; null for GPS. */
    public String getNetworkLocationType() {
        return locType == TypeNetWorkLocation ? "wf" : null;
    }

    public String getTime() {
        return time;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
