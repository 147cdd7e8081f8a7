// Stand-in for Huawei HMS's com.huawei.hms.api.ConnectionResult: why a HuaweiApiClient could not connect.
package com.huawei.hms.api;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    /** No HMS on the device. */
    public static final int SERVICE_MISSING = 1;
    public static final int CANCELED = 13;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
