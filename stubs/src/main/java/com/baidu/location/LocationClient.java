// Stand-in for Baidu location SDK's com.baidu.location.LocationClient (needs the device and Baidu's servers). It
// reports the position set for the stand-ins (com.pelvara.stubs.StubLocation: system property "stub.location")
// in the coordinate type of its option, on the main thread, to the listeners registered: once on start() and on
// each requestLocation(), and every scanSpan ms while started when the option asks for it.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvara.stubs.StubLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static boolean sAgreePrivacy;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (!started || option.scanSpan < 1000) {
                return;
            }
            deliver.run();
            handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) throws Exception {
        if (!sAgreePrivacy) {
            throw new Exception("please agree to the privacy policy first: LocationClient.setAgreePrivacy(true)");
        }
    }

    public static void setAgreePrivacy(boolean agree) {
        sAgreePrivacy = agree;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(deliver);
        if (option.scanSpan >= 1000) {
            handler.postDelayed(repeat, option.scanSpan);
        }
    }

    public int requestLocation() {
        if (!started) {
            return 6;
        }
        handler.post(deliver);
        return 0;
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
        handler.removeCallbacks(repeat);
    }

    /** The configured position as a fix in the option's coordinate type. */
    BDLocation currentLocation() {
        String type = option.coorType == null ? "gcj02" : option.coorType;
        double[] p = "gcj02".equals(type) ? StubLocation.gcj02() : StubLocation.bd09();
        BDLocation location = new BDLocation();
        location.setLatitude(p[0]);
        location.setLongitude(p[1]);
        location.setCoorType(type);
        // Every fix is reported as a good GPS fix with no speed, unlike the SDK, where the type
        // and accuracy status follow how the position was found.
        location.setLocType(BDLocation.TypeGpsLocation);
        location.setGpsAccuracyStatus(BDLocation.GPS_ACCURACY_GOOD);
        location.setRadius(StubLocation.accuracy());
        location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        if (option.needAddress) {
            location.setAddrStr(StubLocation.address());
            location.setProvince(StubLocation.province());
            location.setCity(StubLocation.city());
            location.setCityCode(StubLocation.cityCode());
            location.setDistrict(StubLocation.district());
        }
        if (option.needLocationDescribe) {
            location.setLocationDescribe(StubLocation.address());
        }
        return location;
    }
}
