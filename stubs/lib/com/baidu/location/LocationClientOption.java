/*
 * Stand-in of Baidu's location SDK (com.baidu.location): options of a LocationClient. Only the scan
 * span is used (the interval of GPS updates); the stand-in always asks Android's GPS provider, so
 * the other options change nothing.
 */
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setProdName(String prodName) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public enum LocationMode {
        Hight_Accuracy, Device_Sensors
    }
}
