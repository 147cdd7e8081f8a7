/*
 * Reads and writes string values in a SharedPreferences file whose name ends with the current
 * account's user id, so each user gets a separate cache.
 */
package com.pelvara.app.oa.attendance.utils;

import android.content.Context;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

/**
 * 缓存工具类
 * Stores String values per user in SharedPreferences.
 */
public class SimpleKVCacheUtil {

    /**
     * 根据键获得值
     *
     * @param appKey appKey
     * @return 缓存值
     */
    public static String getString(String appKey) {
        return getStringOrDefault(appKey, "");
    }

    public static String getStringOrDefault(String appKey, String defVal) {
        // A null or empty key returns the caller's default without opening the preferences.
        if (appKey == null || appKey.length() == 0) {
            return defVal;
        }
        // The file name is rebuilt on every call, so after the account changes, the next read goes
        // to that user's file.
        return App.application.getSharedPreferences("wbg_attendance_cache_" + Account.getInstance().getUserId(), Context.MODE_PRIVATE)
                .getString(appKey, defVal);
    }

    public static void putString(String appKey, String value) {
        if (appKey == null || appKey.length() == 0) {
            return;
        }
        // commit writes synchronously before returning. A null or empty key is ignored.
        App.application.getSharedPreferences("wbg_attendance_cache_" + Account.getInstance().getUserId(), Context.MODE_PRIVATE).edit()
                .putString(appKey, value)
                .commit();
    }
}
