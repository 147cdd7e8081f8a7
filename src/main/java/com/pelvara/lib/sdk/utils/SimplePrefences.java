package com.pelvara.lib.sdk.utils;

public class SimplePrefences {

    public static String getPreference(String key) {
        return getPreference(key, "");
    }


    /**
     * A null or empty key returns defaultValue without reading storage. All keys share the
     * "pelvara_appconfig" file, opened in private mode.
     */
    public static String getPreference(String key, String defaultValue) {
        if (key == null || key.length() == 0) {
            return defaultValue;
        }
        return App.application.getSharedPreferences("pelvara_appconfig", 0).getString(key, defaultValue);
    }

    public static void putPreference(String key, String value) {
        if (key == null || key.length() == 0) {
            return;
        }
        // commit writes synchronously and blocks the calling thread. A null or empty key is
        // ignored.
        App.application.getSharedPreferences("pelvara_appconfig", 0).edit().putString(key, value).commit();
    }
}
