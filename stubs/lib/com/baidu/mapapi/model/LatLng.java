/*
 * Stand-in of Baidu's map SDK (com.baidu.mapapi.model), whose renderer needs a device: a
 * latitude/longitude pair in degrees.
 */
package com.baidu.mapapi.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
