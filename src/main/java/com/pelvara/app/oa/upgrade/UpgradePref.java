/*
 * Persists upgrade state in one private SharedPreferences file: a version code, the "don't remind"
 * choice, the last reminder time, and the downloaded APK's size and MD5. Each setter writes with
 * commit, which blocks the calling thread until the value is written to disk. Every access goes
 * through App.application, which must be initialised first.
 */
package com.pelvara.app.oa.upgrade;

import android.content.Context;

import com.pelvara.lib.sdk.utils.App;

public class UpgradePref {

    public static void setVersionCode(int versionCode) {
        App.application.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE)
                .edit()
                .putInt("com_pelvara_oa_upgrade_version_code", versionCode)
                .commit();
    }

    /**
     * Returns a fixed default when nothing has been stored, so the version comparisons in
     * ConfigController and UpgradeManager then see that default rather than a stored version.
     */
    public static int getVersionCode() {
        return App.application.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE)
                .getInt("com_pelvara_oa_upgrade_version_code", 50);
    }


    public static void setNotRemind(boolean notRemind) {
        App.application.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("com_pelvara_oa_upgrade_not_remind", notRemind)
                .commit();
    }

    /**
     * Defaults to false, so reminders stay on until the user opts out.
     */
    public static boolean isNotRemind() {
        return App.application.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE)
                .getBoolean("com_pelvara_oa_upgrade_not_remind", false);
    }

    public static void setLastRemindTime(long l) {
        App.application.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE)
                .edit()
                .putLong("com_pelvara_oa_upgrade_last_remind_time", l)
                .commit();
    }

    /**
     * Defaults to 0, which makes the first elapsed-time check in UpgradeManager pass.
     */
    public static long getLastRemindTime() {
        return App.application.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE)
                .getLong("com_pelvara_oa_upgrade_last_remind_time", 0);
    }

    public static void setApkSize(long size) {
        App.application.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE)
                .edit()
                .putLong("com_pelvara_oa_upgrade_size", size)
                .commit();
    }

    public static void setApkMd5(String md5) {
        App.application.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE)
                .edit()
                .putString("com_pelvara_oa_upgrade_apk_md5", md5)
                .commit();
    }

    public static String getApkMd5() {
        return App.application.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE)
                .getString("com_pelvara_oa_upgrade_apk_md5", "");
    }


}
