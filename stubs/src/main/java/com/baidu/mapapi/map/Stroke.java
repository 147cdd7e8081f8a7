// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.Stroke: the outline of a circle.
package com.baidu.mapapi.map;

public final class Stroke {

    public final int strokeWidth;
    public final int color;

    public Stroke(int width, int color) {
        this.strokeWidth = width <= 0 ? 5 : width;
        this.color = color;
    }
}
