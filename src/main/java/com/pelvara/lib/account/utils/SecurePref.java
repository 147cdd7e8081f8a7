/*
 * Stores app settings in two SharedPreferences files. One is common to every user; the other is
 * per user, its name ending with the current Account user id. Both files are looked up again on
 * every call, so after the user id changes, the per-user methods use the new user's file with no
 * reset. Key-based setters ignore a null or empty key, and getters then return a default value.
 * Writes use commit, which blocks until stored, and MODE_MULTI_PROCESS lets other processes of the
 * app reread the files.
 */
package com.pelvara.lib.account.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

public class SecurePref {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SecurePref instance = null;

    public static SecurePref getInstance() {
        if (instance == null){
            synchronized (SecurePref.class){
                if (instance == null){
                    instance = new SecurePref();
                }
            }
        }
        return instance;
    }

    /**
     * The file name is built from the user id at call time, so a value written before a user
     * switch stays in the previous user's file.
     */
    private SharedPreferences getUserPrefs() {
        return App.application.getSharedPreferences("pelvara_settings_user_" + Account.getInstance().getUserId(), Context.MODE_MULTI_PROCESS);
    }

    private SharedPreferences getCommonPrefs() {
        return App.application.getSharedPreferences("pelvara_settings_user", Context.MODE_MULTI_PROCESS);
    }

    /**
     * A null value is stored as a removal of the key, the way SharedPreferences.Editor treats null
     * strings.
     */
    public void setCommonString(String key, String value) {
        if (key == null || key.length() == 0) {
            return;
        }
        getCommonPrefs().edit().putString(key, value).commit();
    }

    public String getCommonString(String key) {
        if (key == null || key.length() == 0) {
            return "";
        }
        return getCommonPrefs().getString(key, "");
    }

    public void setCommonInt(String key, int value) {
        if (key == null || key.length() == 0) {
            return;
        }
        getCommonPrefs().edit().putInt(key, value).commit();
    }

    /**
     * Delegates with a default of 0, so a missing key and a stored 0 read the same.
     */
    public int getCommonInt(String key) {
        return getCommonIntOrDefault(key, 0);
    }

    public int getCommonIntOrDefault(String key, int defaultValue) {
        if (key == null || key.length() == 0) {
            return defaultValue;
        }
        return getCommonPrefs().getInt(key, defaultValue);
    }

    public void setCommonBoolean(String key, boolean value) {
        if (key == null || key.length() == 0) {
            return;
        }
        getCommonPrefs().edit().putBoolean(key, value).commit();
    }

    public long getCommonLong(String key) {
        if (key == null || key.length() == 0) {
            return 0;
        }
        return getCommonPrefs().getLong(key, 0);
    }

    public void setCommonLong(String key, long value) {
        if (key == null || key.length() == 0) {
            return;
        }
        getCommonPrefs().edit().putLong(key, value).commit();
    }

    public boolean getCommonBoolean(String key) {
        if (key == null || key.length() == 0) {
            return false;
        }
        return getCommonPrefs().getBoolean(key, false);
    }

    public void setHzuid(String hzuid) {
        setCommonString("hzuid", hzuid);
    }

    /**
     * Maps both an absent and an empty stored value to "0".
     */
    public String getHzuid() {
        String value = getCommonString("hzuid");
        if (value.length() == 0) {
            value = "0";
        }
        return value;
    }

    /**
     * Uses the fixed key user_info in the common file, so the value survives user switches but not
     * clearCommon.
     */
    public String getUserInfo() {
        return getCommonPrefs().getString("user_info", "");
    }

    public void setUserInfo(String value) {
        getCommonPrefs().edit().putString("user_info", value).commit();
    }

    /**
     * Profile settings live in the per-user file, so each user id has its own copy.
     */
    public String getProfileSettings() {
        return getUserPrefs().getString("profile_settings", "");
    }

    public void setProfileSettings(String value) {
        getUserPrefs().edit().putString("profile_settings", value).commit();
    }

    public void setUserStatus(boolean status) {
        getCommonPrefs().edit().putBoolean("user_status", status).commit();
    }

    /**
     * Defaults to true when nothing is stored.
     */
    public boolean getUserStatus() {
        return getCommonPrefs().getBoolean("user_status", true);
    }

    /**
     * Wipes every common key, including the auth token, hzuid and user_info; per-user files are
     * untouched.
     */
    public void clearCommon() {
        getCommonPrefs().edit().clear().commit();
    }

    public void setUserString(String key, String value) {
        if (key == null || key.length() == 0) {
            return;
        }
        getUserPrefs().edit().putString(key, value).commit();
    }

    public String getUserString(String key) {
        if (key == null || key.length() == 0) {
            return "";
        }
        return getUserPrefs().getString(key, "");
    }

    public void setUserInt(String key, int value) {
        if (key == null || key.length() == 0) {
            return;
        }
        getUserPrefs().edit().putInt(key, value).commit();
    }

    public int getUserInt(String key) {
        return getUserIntOrDefault(key, 0);
    }

    public int getUserIntOrDefault(String key, int defaultValue) {
        if (key == null || key.length() == 0) {
            return 0;
        }
        return getUserPrefs().getInt(key, defaultValue);
    }

    public void setUserBoolean(String key, boolean value) {
        if (key == null || key.length() == 0) {
            return;
        }
        getUserPrefs().edit().putBoolean(key, value).commit();
    }

    public long getUserLong(String key) {
        if (key == null || key.length() == 0) {
            return 0;
        }
        return getUserPrefs().getLong(key, 0);
    }

    public long getUserLongOrDefault(String key, long defaultValue) {
        if (key == null || key.length() == 0) {
            return 0;
        }
        return getUserPrefs().getLong(key, defaultValue);
    }

    public void setUserLong(String key, long value) {
        if (key == null || key.length() == 0) {
            return;
        }
        getUserPrefs().edit().putLong(key, value).commit();
    }

    public boolean getUserBoolean(String key) {
        return getUserBooleanOrDefault(key, false);
    }

    public boolean getUserBooleanOrDefault(String key, boolean defaultValue) {
        if (key == null || key.length() == 0) {
            return defaultValue;
        }
        return getUserPrefs().getBoolean(key, defaultValue);
    }

    /**
     * Kept per user, so switching users reads that user's own verification flag, which is false
     * until set.
     */
    public boolean isSmsVerified() {
        return getUserPrefs().getBoolean("_security_sms_vertify_status", false);
    }

    public void setSmsVerified(boolean state) {
        getUserPrefs().edit().putBoolean("_security_sms_vertify_status", state).commit();
    }

    /**
     * Whether the user's own mobile number is shown on their profile screen; per user, shown until
     * stored as false.
     */
    public boolean isMobileVisible() {
        return getUserBooleanOrDefault("mobile_visible", true);
    }

    /**
     * The per-user suffix of the meeting heartbeat's MQTT action ("agora.scale_" + suffix); empty until
     * stored.
     */
    public String getActionSuffix() {
        return getUserString("action_suffix");
    }

    /**
     * The device id is stored per user, so a new user id starts with an empty value.
     */
    public void setDeviceId(String value) {
        setUserString("deviceId", value);
    }

    public String getDeviceId() {
        return getUserString("deviceId");
    }

    public void setSplashData(String data) {
        setUserString("splash_data", data);
    }

    public String getSplashData() {
        return getUserString("splash_data");
    }

    /**
     * Both values go to the common file, so the token is shared across users. expireTime is
     * compared with System.currentTimeMillis, so it is an absolute time in epoch milliseconds.
     */
    public void setAuthToken(String token, long expireTime) {
        setCommonString("_auth_safe_token", token);
        setCommonLong("_auth_token_expire_time", expireTime);
    }

    /**
     * Returns null once the current time passes expireTime and the stored token otherwise; the
     * token still counts at exactly expireTime. With no expiry stored, the time reads 0, so the
     * result is null.
     */
    public String getAuthToken() {
        long expireTime = getCommonLong("_auth_token_expire_time");

        if (System.currentTimeMillis() > expireTime) {
            return null;
        }
        return getCommonString("_auth_safe_token");
    }
}
