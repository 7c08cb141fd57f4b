// Stand-in for Baidu location's request options.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;

    // Options the stand-in does not act on: it always locates once at start(), with the address.
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
