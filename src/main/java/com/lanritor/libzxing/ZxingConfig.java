package com.lanritor.libzxing;

/**
 * Settings of the QR code library: the handler that a scan started without a request code hands its
 * result to (set once by the application at start).
 */
public final class ZxingConfig {

    private static volatile OnZxingResultListener scanUtils;

    private ZxingConfig() {
    }

    public static void setScanUtils(OnZxingResultListener listener) {
        scanUtils = listener;
    }

    public static OnZxingResultListener getScanUtils() {
        return scanUtils;
    }
}
