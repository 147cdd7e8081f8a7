// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.MapStatusUpdate: a change of the camera, applied by BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    static final int ZOOM_TO = 1;
    static final int ZOOM_BY = 2;
    static final int NEW_LAT_LNG = 3;
    static final int NEW_LAT_LNG_ZOOM = 4;
    static final int NEW_LAT_LNG_BOUNDS = 5;

    final int kind;
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    /** Pixels kept free around the bounds, left plus right and top plus bottom. */
    int paddingX;
    int paddingY;

    MapStatusUpdate(int kind, LatLng target, float zoom, LatLngBounds bounds) {
        this.kind = kind;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** The status this update leads to from the current one, for a view of the given size in pixels. */
    MapStatus apply(MapStatus current, int width, int height) {
        LatLng newTarget = current.target;
        float newZoom = current.zoom;
        switch (kind) {
            case ZOOM_TO:
                newZoom = zoom;
                break;
            case ZOOM_BY:
                newZoom = current.zoom + zoom;
                break;
            case NEW_LAT_LNG:
                newTarget = target;
                break;
            case NEW_LAT_LNG_ZOOM:
                newTarget = target;
                newZoom = zoom;
                break;
            case NEW_LAT_LNG_BOUNDS:
                newTarget = bounds.getCenter();
                double spanNorth = Math.abs(bounds.northeast.latitude - bounds.southwest.latitude) * 111320.0;
                double spanEast = Math.abs(bounds.northeast.longitude - bounds.southwest.longitude) * 111320.0
                        * Math.cos(Math.toRadians(newTarget.latitude));
                double perPixel = Math.max(spanNorth / Math.max(1, height - paddingY), spanEast / Math.max(1, width - paddingX));
                newZoom = perPixel <= 0 ? MapStatus.MAX_ZOOM : (float) (18 - Math.log(perPixel) / Math.log(2));
                break;
            default:
                break;
        }
        return BaiduMap.statusFor(newTarget, newZoom, width, height);
    }
}
