// Stand-in for AMap location SDK's com.amap.api.location.AMapLocationListener: where AMapLocationClient reports.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
