// Stand-in for the Baidu map SDK's MapStatus: zoom, rotation, overlook and centre of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    public final float zoom;
    public final float rotate;
    public final float overlook;
    public final LatLng target;

    MapStatus(float zoom, float rotate, float overlook, LatLng target) {
        this.zoom = zoom;
        this.rotate = rotate;
        this.overlook = overlook;
        this.target = target;
    }
}
