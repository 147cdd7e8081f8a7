package com.qiyu.wbg;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.pelvara.lib.sdk.utils.App;

/**
 * Resource lookups by name, for code that must not name R of the app (modules, reflection-free libraries):
 * {@code getAnimId("push_left_in")} is the id of res/anim/push_left_in.xml. All resources of the app and
 * its modules live in the application's own package, so every lookup goes through
 * Resources.getIdentifier against the app package. A name that does not exist gives 0.
 */
public class ContextUtil {

    /**
     * The application context (set when the Application starts).
     */
    public static Context getContext() {
        return App.application;
    }

    /**
     * The package whose resources hold the given module's resources; the modules are merged into the app,
     * so this is the app's package name for every module.
     */
    public static String getPackageName(String module) {
        return getContext().getPackageName();
    }

    /**
     * Prefix of the app's preference keys: its package name (e.g. "com.pelvara.app.oa.chuck_enable").
     */
    public static String getKeyPrefix() {
        return getContext().getPackageName();
    }

    private static int getIdentifier(String name, String type) {
        Context context = getContext();
        if (context == null || name == null) return 0;
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Id of an animation in res/anim, e.g. "push_left_in", "no_anim"; 0 when there is none.
     */
    public static int getAnimId(String name) {
        return getIdentifier(name, "anim");
    }

    /**
     * Id of a drawable by name, e.g. "icon_camcard"; 0 when there is none.
     */
    public static int getDrawableResId(String name) {
        return getIdentifier(name, "drawable");
    }

    /**
     * The app's launcher icon: the manifest's application icon, else the drawable "icon".
     */
    public static int getAppIcon() {
        Context context = getContext();
        ApplicationInfo info = context == null ? null : context.getApplicationInfo();
        if (info != null && info.icon != 0) {
            return info.icon;
        }
        return getDrawableResId("icon");
    }

    /**
     * The small icon of the app's notifications: the app icon.
     */
    public static int getNotificationIcon() {
        return getAppIcon();
    }

    /**
     * The app's name: the manifest's application label, else the string "app_name".
     */
    public static int getAppNameResId() {
        Context context = getContext();
        ApplicationInfo info = context == null ? null : context.getApplicationInfo();
        if (info != null && info.labelRes != 0) {
            return info.labelRes;
        }
        return getIdentifier("app_name", "string");
    }
}
