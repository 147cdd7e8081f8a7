/*
 * Wraps the AMap location client behind ILocation and forwards each result to an
 * OnMapLocationListener, tagging errors with 2. An interval of 0 asks for a single fix; any other
 * value is passed to the client as a repeat interval. start, reset, stop and release share
 * locationClient. release destroys and nulls both the client and the listener; after that, start
 * does nothing and reset rebuilds the client, but results are dropped until setListener is called
 * again. The static locationDisabled flags of the three providers decide which results become
 * errors and which provider shows toasts.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.ILocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

/**
 * Function: 高德定位
 */

public class OAAMapLocation implements AMapLocationListener, ILocation {

    /**
     * Shared by all instances. When true, each result that reaches a listener is reported as error
     * 4369 instead of a location.
     */
    public static boolean locationDisabled;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption clientOption = null;
    private OnMapLocationListener listener;

    private long interval = 0;
    private long startTime;

    public OAAMapLocation() {
        this(0);
    }

    public OAAMapLocation(long interval) {
        this.interval = interval;
        initClient();
    }

    /**
     * If constructing the client throws, the method returns with locationClient still null. In
     * that case start is a no-op and the next reset tries again.
     */
    private void initClient() {
        if (locationClient == null) {
            try {
                locationClient = new AMapLocationClient(App.application);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        clientOption = new AMapLocationClientOption();
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        clientOption.setNeedAddress(true);
        if (interval == 0) {
            clientOption.setOnceLocation(true);
        }
        clientOption.setInterval(interval);
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(clientOption);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        PelvaraLog.info("OAAMapLocation", "高德定位耗时:" + (System.currentTimeMillis() - startTime) + "ms");
        if (listener == null)return;
        if (locationDisabled) {
            listener.onErrorLocation(2, 4369, null);
            return;
        }
        if (null != amapLocation) {
            if (amapLocation.getErrorCode() == 0) {
                PelvaraLog.info("OAAMapLocation", "经度:" + amapLocation.getLatitude() + "," + amapLocation.getLongitude());
                listener.onLocationChanged(null, amapLocation, null);
                // The toast appears only in this one combination of the three static flags: Baidu
                // disabled, AMap and Tencent not.
                if (OABDLocation.locationDisabled && !locationDisabled && !OATencentLocation.locationDisabled) {
                    App.showToast("高德定位成功");
                }
            } else {
                listener.onErrorLocation(2, amapLocation.getErrorCode(), amapLocation.getErrorInfo());
                if (OABDLocation.locationDisabled && !locationDisabled && !OATencentLocation.locationDisabled) {
                    App.showToast("高德定位失败");
                }
            }
        } else {
            listener.onErrorLocation(2, 4369, null);
            if (OABDLocation.locationDisabled && !locationDisabled && !OATencentLocation.locationDisabled) {
                App.showToast("高德定位失败");
            }
        }
    }

    @Override
    public void start() {
        startTime = System.currentTimeMillis();
        if (null != locationClient) {
            PelvaraLog.info("OAAMapLocation", "开始定位");
            locationClient.startLocation();
        }
    }

    @Override
    public void reset() {
        startTime = System.currentTimeMillis();
        PelvaraLog.info("OAAMapLocation", "重新定位");
        // A running client is asked for a new fix. Otherwise, including after release, the client
        // and its options are rebuilt and started.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.startLocation();
        } else {
            initClient();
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
        if (locationClient != null) {
            if (locationClient.isStarted()) {
                locationClient.stopLocation();
            }
            // onDestroy frees the client, so the reference is nulled and reset must create a new
            // one.
            locationClient.onDestroy();
            locationClient = null;
        }
        listener = null;
    }

}
