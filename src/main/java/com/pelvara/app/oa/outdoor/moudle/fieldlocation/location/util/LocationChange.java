/*
 * Wraps a single ILocation provider, starting with OABDLocation, and forwards its fixes and start
 * notices to one outer listener. When the provider reports an error, the vendor value decides
 * whether it is replaced by OAAMapLocation or OATencentLocation or whether the error is passed on.
 * A fixed set of error codes is ignored outright.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OAAMapLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OABDLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OATencentLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.ILocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.tencent.map.geolocation.TencentLocation;

public class LocationChange implements OnMapLocationListener {

    private ILocation locationProvider;
    private OnMapLocationListener listener;

    public LocationChange() {
        // 初始化位置提供者
        locationProvider = new OABDLocation();
    }

    /**
     * Set the outer listener before calling this; otherwise the onLocationStart notice is skipped.
     */
    public void start() {
        locationProvider.start();
        locationProvider.setListener(this);
        if (listener != null) {
            listener.onLocationStart();
        }
    }

    public void reset() {
        locationProvider.reset();
        locationProvider.setListener(this);
        if (listener != null) {
            listener.onLocationStart();
        }
    }

    @Override
    public void onLocationChanged(BDLocation baiduLocation, AMapLocation amapLocation, TencentLocation qqLocation) {
        if (listener != null) {
            listener.onLocationChanged(baiduLocation, amapLocation, qqLocation);
        }
    }

    @Override
    public void onErrorLocation(int vendor, int errCode, String errInfo) {

        // 这些错误码直接忽略，不切换定位服务
        if (errCode == 4370 || errCode == 4372
                || errCode == 4371 || errCode == 69) {
            return;
        }

        // Teardown order: stop, release, detach this listener, then start the replacement and
        // attach this listener to it, so the old provider stops reporting here.
        if (vendor == 1) {
            if (locationProvider != null) {
                locationProvider.stop();
                locationProvider.release();
                locationProvider.setListener(null);
                locationProvider = new OAAMapLocation();
                locationProvider.start();
                locationProvider.setListener(this);
            }
        } else if (vendor == 2){
            if (locationProvider != null) {
                locationProvider.stop();
                locationProvider.release();
                locationProvider.setListener(null);
                locationProvider = new OATencentLocation();
                locationProvider.start();
                locationProvider.setListener(this);
            }
        } else {
            // Any other vendor value is passed to the outer listener unchanged.
            if (listener != null) {
                listener.onErrorLocation(vendor, errCode, errInfo);
            }
        }
    }

    @Override
    public void onLocationStart() {
        listener.onLocationStart();
    }

    public void setListener(OnMapLocationListener listener) {
        this.listener = listener;
    }

    public void stop() {
        if (locationProvider == null) {
            return;
        }
        locationProvider.stop();
    }

    /**
     * Releases the current provider but keeps the reference; the field is not cleared.
     */
    public void release() {
        if (locationProvider != null) {
            locationProvider.release();
        }
    }
}
