/*
 * Stand-in of Baidu's MapStatusUpdate (com.baidu.mapapi.map): a change of centre and/or zoom for
 * the BaiduMap stand-in. A null target or a zoom of 0 keeps the current one.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    private final LatLng target;
    private final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(target != null ? target : status.target, zoom > 0 ? zoom : status.zoom);
    }
}
