/*
 * Answers whether the app may draw windows over other apps, choosing the check by Android version.
 * From API 23 it calls Settings.canDrawOverlays by reflection. On API 19 to 22 it asks
 * AppOpsManager.checkOp, also by reflection, and below 19 it returns true.
 */
package com.pelvara.app.oa.agora.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

public class FloatingPermissionUtils {

    private static final String TAG = "FloatingPermissionUtils";

    public static boolean canDrawFloating(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return checkLegacyPermission(context);
        }
        return checkOverlayPermission(context);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean checkOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class clazz = Settings.class;
                Method method = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                // If the reflective call throws, control falls through to the final return, so a
                // failure counts as permitted.
                return (Boolean) method.invoke(null, context);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        return true;
    }

    private static boolean checkLegacyPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || checkOp(context, 24);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = manager.getClass().getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Checks the op for the calling uid and this package. Only MODE_ALLOWED counts, so
                // ignored, errored or default modes return false.
                int property = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                Log.d(TAG, "0 invoke " + property);
                return property == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                // A reflection failure here reports no permission, the opposite of the API 23
                // path.
                Log.d(TAG, e.toString());
            }
        } else {
            Log.d(TAG, "Below API 19 cannot invoke!");
        }
        return false;
    }
}
