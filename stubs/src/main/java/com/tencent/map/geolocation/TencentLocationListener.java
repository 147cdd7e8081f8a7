// Stand-in for Tencent location SDK's com.tencent.map.geolocation.TencentLocationListener: where
// TencentLocationManager reports fixes (error 0 = success) and status changes.
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
