// Stand-in for Baidu Map SDK's com.baidu.mapapi.utils.CoordinateConverter: converts a point to Baidu's BD-09
// coordinates (from GPS = WGS-84, or COMMON = GCJ-02), computed with the published formulas.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;
import com.pelvara.stubs.StubLocation;

public class CoordinateConverter {

    public enum CoordType {
        GPS, COMMON
    }

    private CoordType from;
    private LatLng coord;

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public LatLng convert() {
        if (coord == null || from == null) {
            return null;
        }
        double[] gcj = from == CoordType.GPS ? StubLocation.wgs84ToGcj02(coord.latitude, coord.longitude)
                : new double[]{coord.latitude, coord.longitude};
        double[] bd = StubLocation.gcj02ToBd09(gcj[0], gcj[1]);
        return new LatLng(bd[0], bd[1]);
    }
}
