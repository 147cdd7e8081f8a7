/*
 * Wraps the Tencent location manager behind ILocation, asking for GCJ-02 coordinates and
 * forwarding results to an OnMapLocationListener, with errors tagged 4. An interval of 0 makes the
 * instance single-shot: awaitingUpdate lets one result through after construction or reset, and
 * later callbacks are dropped. release removes the updates and nulls both the manager and the
 * listener. reset then rebuilds the manager and restarts it, but setListener must be called again
 * before anything is delivered.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location;

import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.ILocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * Function: 腾讯定位
 */

public class OATencentLocation implements ILocation, TencentLocationListener {

    public static boolean locationDisabled;

    private TencentLocationManager locationManager = null;
    private TencentLocationRequest locationRequest = null;
    private OnMapLocationListener listener;

    private long interval = 0;
    private long startTime;
    private boolean singleShot = false;
    /**
     * Starts true so the first result after construction is delivered. Only reset sets it back to
     * true, so calling start alone does not reopen a single-shot instance.
     */
    private boolean awaitingUpdate = true;

    public OATencentLocation() {
        this(0);
    }

    public OATencentLocation(long interval) {
        this.interval = interval;
        initManager();
    }

    private void initManager() {
        locationManager = TencentLocationManager.getInstance(App.application);
        locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);

        locationRequest = TencentLocationRequest.create();
        locationRequest.setRequestLevel(4);
        locationRequest.setInterval(interval);
        // For example, interval 0 sets singleShot true, while interval 5000 leaves it false and
        // every update is delivered.
        singleShot = interval == 0;
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        PelvaraLog.debug("OATencentLocation", "腾讯定位耗时:" + (System.currentTimeMillis() - startTime) + "ms");
        if (listener == null)return;

        // a single-shot request delivers only the first result after start or reset
        if (singleShot && !awaitingUpdate) return;
        // Like the null-listener return, this exits before awaitingUpdate is cleared, so a
        // disabled single-shot instance reports error 4369 on each callback.
        if (locationDisabled) {
            listener.onErrorLocation(4, 4369, null);
            return;
        }

        if (location != null && error == 0) {
            PelvaraLog.debug("OATencentLocation", "经纬度:" + location.getLatitude() + "," + location.getLongitude());
            listener.onLocationChanged(null, null, location);
            if (OABDLocation.locationDisabled && OAAMapLocation.locationDisabled && !locationDisabled) {
                App.showToast("腾讯定位成功");
            }
        } else {
            // A location with a non-zero error passes that error code. A null location is reported
            // as 4369, even when error is 0.
            if (location != null) {
                listener.onErrorLocation(4, error, null);
            } else {
                listener.onErrorLocation(4, 4369, null);
            }
            // Like the success toast, this shows only when Baidu and AMap are disabled and Tencent
            // is not.
            if (OABDLocation.locationDisabled && OAAMapLocation.locationDisabled && !locationDisabled) {
                App.showToast("腾讯定位失败");
            }
        }
        awaitingUpdate = false;
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }

    @Override
    public void start() {
        startTime = System.currentTimeMillis();
        if (null != locationManager) {
            PelvaraLog.debug("OATencentLocation", "开始定位");
            locationManager.requestLocationUpdates(
                    locationRequest, this);
        }
    }

    @Override
    public void reset() {
        awaitingUpdate = true;
        startTime = System.currentTimeMillis();
        // With an existing manager, updates are requested again with the same request and this
        // listener. Without a manager, initManager and start rebuild it first.
        if (null != locationManager) {
            PelvaraLog.debug("OATencentLocation", "重新定位");
            locationManager.requestLocationUpdates(
                    locationRequest, this);
        } else {
            initManager();
            start();
        }
    }

    @Override
    public void stop() {
        release();
    }

    @Override
    public void setListener(OnMapLocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
        listener = null;
    }

}
