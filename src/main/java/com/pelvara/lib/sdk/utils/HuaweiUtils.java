package com.pelvara.lib.sdk.utils;

import java.lang.reflect.Method;

/**
 * Huawei device checks.
 */
public class HuaweiUtils {

    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

    /**
     * The EMUI version of a Huawei ROM (system property ro.build.version.emui, e.g. "EmotionUI_5.0"),
     * or "" on other devices.
     */
    public static String getEmuiVersion() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, KEY_EMUI_VERSION, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
