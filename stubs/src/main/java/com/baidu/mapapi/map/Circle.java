// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.Circle: a circle of a radius in metres round a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {

    LatLng center;
    int radius;
    int fillColor;
    Stroke stroke;
}
