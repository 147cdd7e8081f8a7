// Stand-in for Tencent location SDK's com.tencent.map.geolocation.TencentLocationManager (needs Tencent's location
// service). So far only the privacy consent the app gives at start; the attendance area adds the locating part.
package com.tencent.map.geolocation;

public class TencentLocationManager {

    private static boolean sUserAgreePrivacy;

    public static synchronized void setUserAgreePrivacy(boolean agree) {
        sUserAgreePrivacy = agree;
    }

    public static synchronized boolean isUserAgreePrivacy() {
        return sUserAgreePrivacy;
    }
}
