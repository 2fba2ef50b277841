// Stand-in for the Baidu location SDK (com.baidu.location), which is not served: the options of a
// location request; the stand-in keeps the ones it reads (GPS, address).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    private boolean openGps;
    private boolean needAddress;

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    boolean isOpenGps() {
        return openGps;
    }

    boolean isNeedAddress() {
        return needAddress;
    }
}
