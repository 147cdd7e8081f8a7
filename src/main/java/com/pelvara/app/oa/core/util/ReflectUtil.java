package com.pelvara.app.oa.core.util;

import android.app.Activity;
import android.content.Context;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Reflection helpers: private fields of library classes, and the optional Didi ride SDK, which is
 * reached by name so the app runs without it.
 */
public class ReflectUtil {

    /** Entry class of the Didi open SDK. */
    private static final String DIDI_SDK = "com.sdu.didi.openapi.DIOpenSDK";

    private ReflectUtil() {
    }

    /**
     * The field declared by clazz or one of its superclasses; null when none has it.
     */
    public static Field findDeclaredField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /**
     * Sets the field on target; does nothing for a null field, and logs a refused access.
     */
    public static void setFiled(Field field, Object target, Object value) {
        if (field == null) {
            return;
        }
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            PelvaraLog.error("ReflectUtil", "set " + field.getName(), e);
        }
    }

    /**
     * Registers the app with the Didi SDK. Without the SDK on the class path this only logs.
     */
    public static void initDidi(Context context, String appId, String secret) {
        try {
            Class<?> sdk = Class.forName(DIDI_SDK);
            Method register = sdk.getMethod("registerApp", Context.class, String.class, String.class);
            register.invoke(null, context, appId, secret);
        } catch (ClassNotFoundException e) {
            PelvaraLog.debug("ReflectUtil", "Didi SDK not present");
        } catch (Exception e) {
            PelvaraLog.error("ReflectUtil", "initDidi", e);
        }
    }

    /**
     * Opens Didi's ride page with params (phone, fromlat, fromlng, maptype). Throws when the SDK
     * is missing or refuses, so the caller can tell the user.
     */
    public static void openDidi(Activity activity, HashMap<String, String> params) throws Exception {
        Class<?> sdk = Class.forName(DIDI_SDK);
        Method show = sdk.getMethod("showDDPage", Context.class, HashMap.class);
        show.invoke(null, activity, params);
    }
}
