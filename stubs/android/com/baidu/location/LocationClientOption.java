/*
 * Stand-in for the Baidu location SDK's options; the scan span and GPS switch are used.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan = 1000;
    boolean openGps;

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * Ignored here; the Baidu SDK converts fixes to this coordinate type.
     */
    public void setCoorType(String type) {
    }

    public void setScanSpan(int millis) {
        scanSpan = millis;
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setProdName(String name) {
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }
}
