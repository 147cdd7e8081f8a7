/*
 * Returns true only when Utils.checkPermission passes for every entry. Because &= does not
 * short-circuit, each permission is checked. An empty array yields true.
 */
package com.pelvara.app.oa.crm.utils;

import android.content.Context;

import com.pelvara.lib.sdk.utils.Utils;

public class PermissionUtils {

    public static boolean checkPermissions(Context context, String[] permissions) {
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= Utils.checkPermission(context, permission);
        }
        return allGranted;
    }
}
