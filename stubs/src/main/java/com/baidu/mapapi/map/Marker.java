// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.Marker: an icon at a point.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    LatLng position;
    BitmapDescriptor icon;
    String title;
    float anchorX = 0.5f;
    float anchorY = 1.0f;
    boolean draggable;
    Point fixedScreenPosition;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (map != null) {
            map.changed();
        }
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        if (map != null) {
            map.changed();
        }
    }

    /** Keeps the marker at this screen point whatever the camera does. */
    public void setFixedScreenPosition(Point point) {
        this.fixedScreenPosition = point;
        if (map != null) {
            map.changed();
        }
    }

    /** Hides the info window the map shows. */
    public void hideInfoWindow() {
        if (map != null) {
            map.hideInfoWindow();
        }
    }
}
