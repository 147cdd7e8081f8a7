// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.MapStatus: where the camera of a map stands (centre point and zoom level).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {

    static final float MIN_ZOOM = 4f;
    static final float MAX_ZOOM = 21f;

    public final LatLng target;
    public final float zoom;
    public final float rotate;
    public final float overlook;
    /** The area the map shows at this status, for the size of its view. */
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, LatLngBounds bound) {
        this.target = target;
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        this.rotate = 0f;
        this.overlook = 0f;
        this.bound = bound;
    }

    /** Metres one screen pixel spans at a zoom level (about 1 m at level 18, doubling each level out). */
    static double metersPerPixel(float zoom) {
        return Math.pow(2, 18 - zoom);
    }

    @Override
    public String toString() {
        return "MapStatus{target=" + target + ", zoom=" + zoom + "}";
    }
}
