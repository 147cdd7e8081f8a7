/*
 * Keeps the process-wide base URLs for API calls, web pages, static files and uploads in static
 * fields, and switches them among fixed production, test and development sets. applyEnv picks a
 * set from a saved override or from the given name. For production and test it then lets URLs
 * stored on Account replace the defaults. applySetting instead fills the fields from an
 * AppSetting. Callers read the fields directly, so a change shows on the next read.
 */
package com.pelvara.lib.account.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AppSetting;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

public class NetConstants {
    public static String apiUrl;
    public static String webUrl;
    public static String staticUrl;
    public static String uploadUrl;

    /**
     * Only setProductionEnv sets this true; the test, development and applySetting paths set it
     * false.
     */
    private static boolean production;

    public static boolean customEnv;
    public static String envName;

    public static boolean isProduction() {
        return production;
    }

    public static void reload() {
        applyEnv(customEnv, envName);
    }

    public static void applyEnv(boolean custom, String name) {
        customEnv = custom;
        envName = name;
        // A saved choice beats name only when custom is true and a value was stored, since
        // loadSavedEnv returns -1 otherwise. For example, custom true with a saved 2 picks
        // development whatever name says.
        int env = -1;
        if (custom) {
            env = loadSavedEnv();
        }
        if (env < 0) {
            env = StringUtils.toInt(name);
        }
        switch (env) {
            case 0:
                setProductionEnv();
                applyAccountUrls();
                break;
            case 1:
                setTestEnv();
                applyAccountUrls();
                break;
            case 2:
                setDevEnv();
                break;
            // Case 3 changes nothing, so the fields keep whatever the previous call set. The
            // development case also skips applyAccountUrls, so stored account URLs never replace
            // its hosts.
            case 3:
                break;
            // Any other number falls back to the test set with account overrides.
            default:
                setTestEnv();
                applyAccountUrls();
        }
    }

    private static void setProductionEnv() {
        production = true;
        apiUrl = "https://prod.example/";
        webUrl = "https://prod.example/";
        staticUrl = "http://static.prod.example/files/";
        uploadUrl = "http://upload.qiniu.com/";
    }

    private static void setTestEnv() {
        production = false;
        apiUrl = "https://test.example/";
        webUrl = "https://test.example/";
        staticUrl = "http://static.test.example/files/";
        uploadUrl = "http://up.qiniu.com/";
    }

    private static void setDevEnv() {
        production = false;
        apiUrl = "http://dev.example/";
        webUrl = "http://dev.example/";
        staticUrl = "http://static.test.example/files/";
        uploadUrl = "http://upload.qiniu.com/";
    }

    public static String getWebUrl() {
        return webUrl;
    }

    /**
     * Each stored value replaces its field only when non-empty. webUrl is never replaced here, so
     * it stays on the fixed host of the chosen set.
     */
    private static void applyAccountUrls() {
        String sslHttpUrl = Account.getInstance().getSslHttpUrl();
        String qiniuUri = Account.getInstance().getQiniuUri();
        String upMaster = Account.getInstance().getUpMaster();
        if (!TextUtils.isEmpty(sslHttpUrl)) {
            apiUrl = sslHttpUrl;
        }
        if (!TextUtils.isEmpty(qiniuUri)) {
            staticUrl = qiniuUri;
        }
        if (!TextUtils.isEmpty(upMaster)) {
            uploadUrl = upMaster;
        }
    }

    public static void applySetting(AppSetting setting) {
        production = false;
        apiUrl = TextUtils.isEmpty(setting.sslHttpApi) ? "https://test.example/" : setting.sslHttpApi;
        webUrl = TextUtils.isEmpty(setting.sslHttpApi) ? "https://test.example/" : setting.sslHttpApi;

        // From Jelly Bean on, Account gets the secure MQTT URI; older releases get the plain one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Account.getInstance().setMqttUri(setting.sslMqttUri);
        }
        else {
            Account.getInstance().setMqttUri(setting.mqttUri);
        }

        staticUrl = TextUtils.isEmpty(setting.qiniuUri) ? "http://static.test.example/files/" : setting.qiniuUri;
        uploadUrl = TextUtils.isEmpty(setting.upMaster) ? "http://up.qiniu.com/" : setting.upMaster;
    }

    /**
     * This is plain concatenation, so path must fit the base's trailing slash. The Account value
     * is read on each call and, when non-empty, wins over staticUrl.
     */
    public static String getQiniuUrl(String path) {
        String uri = Account.getInstance().getQiniuUri();
        if (!TextUtils.isEmpty(uri)) {
            return uri + path;
        }
        return staticUrl + path;
    }

    /**
     * commit writes synchronously. The saved value only takes effect at the next applyEnv, or
     * reload, with custom set.
     */
    public static void saveEnv(int env) {
        App.application.getSharedPreferences("NetEnv", Context.MODE_MULTI_PROCESS)
                .edit()
                .putInt("Env", env)
                .commit();
    }

    public static int loadSavedEnv() {
        return App.application.getSharedPreferences("NetEnv", Context.MODE_MULTI_PROCESS)
                .getInt("Env", -1);
    }
}
