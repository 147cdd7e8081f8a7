/*
 * Reports device traits used to choose a push channel, caching each answer in simple preferences.
 * The push type lives in a static field, where 0 means not loaded yet, and in the "PUSHTYPE"
 * preference. Type 1 is set only through setPushType(true); otherwise the device default is 3 on
 * Huawei and 2 elsewhere. isMiui reads the system build.prop once and caches its answer in
 * "isMIUI".
 */
package com.pelvara.app.oa.core.util;

import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.pelvara.app.oa.app.BaiduPushMessageReceiver;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.HuaweiUtils;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class DeviceUtil {

    private static int pushType = 0;

    /**
     * 华为设备返回3，其他返回2
     */
    private static int detectPushType() {
        int type;
        if (DeviceUtil.isHuawei()) {
            type = 3;
        } else {
            type = 2;
        }

        return type;
    }

    /**
     * 读取缓存的推送类型，没有时检测并保存
     */
    private static int getPushType() {
        // Loads once per process: the stored value if present, otherwise the detected default,
        // which is also saved.
        if (pushType == 0) {
            String pushTypeStr = SimplePrefences.getPreference("PUSHTYPE");
            if (TextUtils.isEmpty(pushTypeStr)) {
                pushType = detectPushType();
                SimplePrefences.putPreference("PUSHTYPE", "" + pushType);
            } else {
                pushType = StringUtils.toInt(pushTypeStr);
            }
        }
        return pushType;
    }

    public static boolean isPushTypeOne() {
        return getPushType() == 1;
    }

    /**
     * True for the explicit type 1 or the Huawei default 3; the call above only makes sure the
     * field is loaded.
     */
    public static boolean isPushTypeEnabled() {
        getPushType();
        return pushType == 1 || pushType == 3;
    }

    public static void setPushType(boolean isPush) {
        // Turning push off restores the device default rather than 0, so the next getPushType does
        // not reload.
        pushType = isPush ? 1 : detectPushType();
        SimplePrefences.putPreference("PUSHTYPE", "" + pushType);

        // 清空百度云token的上传标志
        BaiduPushMessageReceiver.clearTokenUploadFlag();
    }

    public static boolean isMiui(){
        String miui = SimplePrefences.getPreference("isMIUI");
        if (!TextUtils.isEmpty(miui)) return "1".equals(miui);
        Properties properties = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure returns false without caching, so the file is read again on the next
            // call.
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        miui = "0";
        // Any one of the three MIUI properties marks the device as MIUI.
        if (properties.getProperty("ro.miui.ui.version.code", null) != null
                || properties.getProperty("ro.miui.ui.version.name", null) != null
                || properties.getProperty("ro.miui.internal.storage", null) != null) {
            miui = "1";
        }
        SimplePrefences.putPreference("isMIUI", miui);

        return miui.equals("1");
    }

    public static boolean isHuawei() {
        // Huawei means a non-empty EMUI version on SDK 19 or later.
        if (TextUtils.isEmpty(HuaweiUtils.getEmuiVersion()) || Build.VERSION.SDK_INT < 19) {
            return false;
        }
        return true;
    }

    /**
     * Whether the user lets this app post notifications (the system's per-app switch); nothing is
     * posted while it is off.
     */
    public static boolean isNotificationEnabled() {
        // App.application must already be set when this is called.
        return NotificationManagerCompat.from(App.application).areNotificationsEnabled();
    }
}
