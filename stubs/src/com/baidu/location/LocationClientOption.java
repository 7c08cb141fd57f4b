// Stand-in for Baidu location's request options.
package com.baidu.location;

public class LocationClientOption {
    String coorType;
    int scanSpan;
    boolean openGps;
    boolean needAddress;
    boolean needLocationDescribe;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Under 1000 ms: one fix at start(), the only kind this stand-in does. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }
}
