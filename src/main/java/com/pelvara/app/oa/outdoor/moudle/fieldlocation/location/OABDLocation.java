/*
 * Wraps the Baidu LocationClient behind ILocation, asking for high-accuracy bd09ll coordinates
 * with address, description and POI data. Results go to an OnMapLocationListener, with errors
 * tagged 1. The inner locationListener is registered in start when the client is not running and
 * unregistered in release. A released instance therefore needs reset to rebuild the client, and a
 * fresh setListener, before results reach anyone again.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.ILocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

/**
 * Function: 百度定位
 */

public class OABDLocation implements ILocation {
    public static boolean locationDisabled;

    private LocationClient locationClient = null;
    private LocationClientOption clientOption = null;
    private OnMapLocationListener listener;

    private long interval = 0;
    private long startTime;

    public OABDLocation() {
        this(0);
    }

    public OABDLocation(long interval) {
        this.interval = interval;
        initClient();
    }

    /**
     * Privacy consent is set before the client is constructed. The long interval is cast to int
     * for the scan span.
     */
    public void initClient() {
        if (locationClient == null) {
            LocationClient.setAgreePrivacy(true);
            try {
                locationClient = new LocationClient(App.application);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        clientOption = new LocationClientOption();
        clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        clientOption.setCoorType("bd09ll");
        clientOption.setScanSpan((int) interval);
        clientOption.setIsNeedAddress(true);
        clientOption.setOpenGps(true);
        clientOption.setIsNeedLocationDescribe(true);
        clientOption.setIsNeedLocationPoiList(true);
        clientOption.setIgnoreKillProcess(true);
        clientOption.SetIgnoreCacheException(true);
        clientOption.setEnableSimulateGps(false);
        locationClient.setLocOption(clientOption);
    }

    @Override
    public void start() {
        PelvaraLog.debug("OABDLocation", "开始定位");

        startTime = System.currentTimeMillis();

        if (locationClient == null) {
            initClient();
        }

        // The listener is registered only when the client is not yet running, so repeated starts
        // do not add it twice; a running client just gets a new request.
        if (!locationClient.isStarted()) {
            locationClient.registerLocationListener(locationListener);
            locationClient.start();
        } else {
            locationClient.requestLocation();
        }
    }

    @Override
    public void reset() {
        startTime = System.currentTimeMillis();
        PelvaraLog.info("OABDLocation", "重新定位");
        // A running client gets a new request. Otherwise, including after release, the client is
        // rebuilt and started, which registers the listener again.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.requestLocation();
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
            // Stopping and unregistering before the reference is dropped means a later start
            // registers the listener on a fresh client.
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
            locationClient = null;
        }


        listener = null;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initClient and start use it.
     */
    public BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            PelvaraLog.debug("OABDLocation", "百度定位耗时:" + (System.currentTimeMillis() - startTime) + "ms");
            if (listener == null)return;
            if (locationDisabled) {
                listener.onErrorLocation(1, 4369, null);
                return;
            }

            // These five location types count as a fix, including cached and offline results. Any
            // other type goes to onErrorLocation, with the type as the error code and the location
            // description as the message.
            if (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation
                    || location.getLocType() == BDLocation.TypeCacheLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocationNetworkFail) {
                PelvaraLog.info("百度定位", "经度:" + location.getLatitude() + "," + "纬度:" + location.getLongitude());
                listener.onLocationChanged(location, null, null);
            } else {
                listener.onErrorLocation(1, location.getLocType(), location.getLocationDescribe());
            }
        }
    };

}
