// Stand-in for Tencent location SDK's com.tencent.map.geolocation.TencentLocationRequest: how often to report and
// how much of the address to give.
package com.tencent.map.geolocation;

public final class TencentLocationRequest {

    public static final int REQUEST_LEVEL_GEO = 0;
    public static final int REQUEST_LEVEL_NAME = 1;
    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;
    public static final int REQUEST_LEVEL_POI = 4;

    long interval = 10000;
    int requestLevel = REQUEST_LEVEL_POI;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /** Milliseconds between fixes; 0 asks for one fix. */
    public TencentLocationRequest setInterval(long interval) {
        if (interval < 0) {
            throw new IllegalArgumentException("interval should >= 0");
        }
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
