// Stand-in for Tencent location SDK's com.tencent.map.geolocation.TencentLocationManager (needs the device and
// Tencent's service). Keeps the user's privacy consent the app gives at start; requestLocationUpdates reports the
// position set for the stand-ins (com.pelvara.stubs.StubLocation: system property "stub.location") in the chosen
// coordinate type (WGS-84 or GCJ-02) to the listener on the main thread, at once and then every interval ms
// (once when the interval is 0), until removeUpdates. Without the consent it answers error 1 like the SDK.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelvara.stubs.StubLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {

    public static final int COORDINATE_TYPE_WGS84 = 0;
    public static final int COORDINATE_TYPE_GCJ02 = 1;

    private static boolean sUserAgreePrivacy;
    private static TencentLocationManager sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> requests = new HashMap<>();
    private int coordinateType = COORDINATE_TYPE_GCJ02;

    private TencentLocationManager() {
    }

    public static synchronized void setUserAgreePrivacy(boolean agree) {
        sUserAgreePrivacy = agree;
    }

    public static synchronized boolean isUserAgreePrivacy() {
        return sUserAgreePrivacy;
    }

    /**
     * The context is ignored and one shared instance is kept, while the real SDK uses the context
     * to reach the device.
     */
    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TencentLocationManager();
        }
        return sInstance;
    }

    public void setCoordinateType(int coordinateType) {
        if (coordinateType != COORDINATE_TYPE_WGS84 && coordinateType != COORDINATE_TYPE_GCJ02) {
            throw new IllegalArgumentException("unknown coordinate type: " + coordinateType);
        }
        this.coordinateType = coordinateType;
    }

    /** Returns 0 when the request is taken; 1 when the user has not agreed to the privacy policy. */
    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        if (request == null || listener == null) {
            throw new NullPointerException("request and listener can not be null");
        }
        removeUpdates(listener);
        if (!sUserAgreePrivacy) {
            return 1;
        }
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (requests.get(listener) != this) {
                    return;
                }
                if (request.interval > 0) {
                    handler.postDelayed(this, request.interval);
                } else {
                    requests.remove(listener);
                }
                listener.onLocationChanged(currentLocation(request.requestLevel), 0, "OK");
            }
        };
        requests.put(listener, report);
        handler.post(report);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable report = requests.remove(listener);
        if (report != null) {
            handler.removeCallbacks(report);
        }
    }

    private TencentLocation currentLocation(int level) {
        final double[] p = coordinateType == COORDINATE_TYPE_WGS84 ? StubLocation.wgs84() : StubLocation.gcj02();
        // Name and address come only from ADMIN_AREA (3) up, so REQUEST_LEVEL_NAME (1) gets empty
        // strings here, unlike the real SDK, where that level already gives name and address.
        final boolean withArea = level >= TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA;
        final boolean withPoi = level >= TencentLocationRequest.REQUEST_LEVEL_POI;
        final int type = coordinateType;
        final long time = System.currentTimeMillis();
        final List<TencentPoi> pois = new ArrayList<>();
        // At POI level there is exactly one place, whose name and address are both the configured
        // address, instead of the nearby places the real SDK lists.
        if (withPoi) {
            pois.add(new TencentPoi() {
                @Override
                public String getName() {
                    return StubLocation.address();
                }

                @Override
                public String getAddress() {
                    return StubLocation.address();
                }
            });
        }
        return new TencentLocation() {
            // Whatever a real fix would measure is fixed here: altitude, bearing, speed and
            // direction 0, GPS strength 4, provider "gps", never a mock, always China with code
            // 86; getElapsedRealtime gives the time of the call, not of the fix.
            public Integer getAreaStat() { return 1; }
            public List<TencentPoi> getPoiList() { return pois; }
            public Bundle getExtra() { return new Bundle(); }
            public float getAccuracy() { return StubLocation.accuracy(); }
            public String getAddress() { return withArea ? StubLocation.address() : ""; }
            public double getAltitude() { return 0; }
            public float getBearing() { return 0; }
            public String getCity() { return withArea ? StubLocation.city() : ""; }
            public String getCityCode() { return withArea ? StubLocation.cityCode() : ""; }
            public String getCityPhoneCode() { return ""; }
            public int getCoordinateType() { return type; }
            public double getDirection() { return 0; }
            public String getDistrict() { return withArea ? StubLocation.district() : ""; }
            public long getElapsedRealtime() { return android.os.SystemClock.elapsedRealtime(); }
            public int getGPSRssi() { return 4; }
            public String getIndoorBuildingFloor() { return ""; }
            public String getIndoorBuildingId() { return ""; }
            public int getIndoorLocationType() { return -1; }
            public double getLatitude() { return p[0]; }
            public double getLongitude() { return p[1]; }
            public String getName() { return withArea ? StubLocation.address() : ""; }
            public String getNation() { return "China"; }
            public int getNationCode() { return 86; }
            public String getProvider() { return "gps"; }
            public String getProvince() { return withArea ? StubLocation.province() : ""; }
            public float getSpeed() { return 0; }
            public String getStreet() { return ""; }
            public String getStreetNo() { return ""; }
            public long getTime() { return time; }
            public String getTown() { return ""; }
            public String getVillage() { return ""; }
            public String getadCode() { return ""; }
            public int isMockGps() { return 0; }
        };
    }
}
