// Stand-in for Baidu Map SDK's com.baidu.mapapi.utils.DistanceUtil (native in the SDK): the distance between two
// points, computed on the sphere.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;
import com.pelvara.stubs.StubLocation;

public class DistanceUtil {

    /** Metres between the two points, or -1 when one is missing. */
    public static double getDistance(LatLng p1, LatLng p2) {
        if (p1 == null || p2 == null) {
            return -1;
        }
        return StubLocation.distance(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
    }
}
