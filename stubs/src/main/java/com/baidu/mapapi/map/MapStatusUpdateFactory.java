// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.MapStatusUpdateFactory: makes camera changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(MapStatusUpdate.ZOOM_TO, null, zoom, null);
    }

    public static MapStatusUpdate zoomBy(float amount) {
        return new MapStatusUpdate(MapStatusUpdate.ZOOM_BY, null, amount, null);
    }

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return latLng == null ? null : new MapStatusUpdate(MapStatusUpdate.NEW_LAT_LNG, latLng, 0f, null);
    }

    public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return latLng == null ? null : new MapStatusUpdate(MapStatusUpdate.NEW_LAT_LNG_ZOOM, latLng, zoom, null);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return bounds == null ? null : new MapStatusUpdate(MapStatusUpdate.NEW_LAT_LNG_BOUNDS, null, 0f, bounds);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        MapStatusUpdate update = newLatLngBounds(bounds);
        if (update != null) {
            update.paddingX = paddingLeft + paddingRight;
            update.paddingY = paddingTop + paddingBottom;
        }
        return update;
    }
}
