package com.pelvara.design.utils;

import android.os.Build;

/**
 * The Android version the app runs on.
 */
public class SDKUtils {

    private SDKUtils() {
    }

    /** @return the API level of the system, Build.VERSION.SDK_INT */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** @return true on the API level given or later */
    public static boolean isAtLeast(int apiLevel) {
        return getSdkVersion() >= apiLevel;
    }
}
