/*
 * Stand-in of Baidu's MapStatus (com.baidu.mapapi.map): the centre and zoom level a BaiduMap
 * stand-in was last set to.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
