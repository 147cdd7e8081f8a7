// Stand-in for AMap location SDK's com.amap.api.location.AMapLocationClient (needs the device and AMap's servers).
// It reports the position set for the stand-ins (com.pelvara.stubs.StubLocation: system property "stub.location")
// in GCJ-02, as AMap does, on the main thread to its listener: once after startLocation(), then every interval ms
// unless the option asks for one fix.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvara.stubs.StubLocation;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.onceLocation) {
                started = false;
            } else {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(currentLocation());
            }
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        if (context == null) {
            throw new Exception("context can not be null");
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener参数不能为null");
        }
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option == null) {
            throw new IllegalArgumentException("LocationManagerOption参数不能为null");
        }
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        started = true;
        handler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * Every fix here has error code LOCATION_SUCCESS and type GPS at the StubLocation position,
     * and the option's location mode is never read; AMap's client locates by the chosen mode and
     * can report errors and other types.
     */
    private AMapLocation currentLocation() {
        double[] p = StubLocation.gcj02();
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(p[0]);
        location.setLongitude(p[1]);
        location.setAccuracy(StubLocation.accuracy());
        location.setTime(System.currentTimeMillis());
        location.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        if (option.needAddress) {
            location.setAddress(StubLocation.address());
            location.setProvince(StubLocation.province());
            location.setCity(StubLocation.city());
            location.setCityCode(StubLocation.cityCode());
            location.setDistrict(StubLocation.district());
        }
        return location;
    }
}
