/*
 * Builds a runtime-permission request fluently and either reports success at once or opens
 * PermissionActivity to ask the user. Callers chain create, setPermissions and the listener
 * setters, then call request. Both listeners live on one shared PermissionResultReceiver, created
 * on the first setter call and posting to the main thread. When the permission set is empty or
 * every permission is already held, the granted listener is called directly with RESULT_OK and no
 * activity starts.
 */
package com.pelvara.app.oa.runtimepermission;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FuckPermissionRequest {
    /**
     * Never assigned in this class, so requests made here always carry 0 as the code and a null
     * dataBundle.
     */
    private int requestCode;
    private Bundle dataBundle;
    private Context context;
    private Set<String> permissions;
    private PermissionResultReceiver resultReceiver;

    public FuckPermissionRequest(Context context) {
        this.context = context;
    }

    public static FuckPermissionRequest create(Context context) {
        return new FuckPermissionRequest(context);
    }

    public FuckPermissionRequest setPermissions(String... permissions) {
        this.permissions = new HashSet<>();
        Collections.addAll(this.permissions, permissions);
        return this;
    }

    public FuckPermissionRequest setOnPermissionGrantedListener(OnPermissionGrantedListener listener) {
        if (resultReceiver == null) {
            // A main-looper Handler makes onReceiveResult, and so both listeners, run on the UI
            // thread.
            resultReceiver = new PermissionResultReceiver(new Handler(Looper.getMainLooper()));
        }
        resultReceiver.setGrantedListener(listener);
        return this;
    }

    public FuckPermissionRequest setOnPermissionDeniedListener(OnPermissionDeniedListener listener) {
        if (resultReceiver == null) {
            resultReceiver = new PermissionResultReceiver(new Handler(Looper.getMainLooper()));
        }
        resultReceiver.setDeniedListener(listener);
        return this;
    }

    public void request() {
        if (resultReceiver != null) {
            OnPermissionGrantedListener listener = resultReceiver.getGrantedListener();
            // An empty set needs no prompt, so the granted listener fires immediately.
            if (CollectionUtils.sizeOf(permissions) <= 0) {
                if (listener != null) {
                    listener.onPermissionGranted(requestCode, Activity.RESULT_OK, dataBundle);
                }
            } else if (Utils.checkPermissions(context, permissions.toArray(new String[0]))) {
                if (listener != null) {
                    listener.onPermissionGranted(requestCode, Activity.RESULT_OK, dataBundle);
                }
            } else {
                // 跳转到权限申请页
                PermissionActivity.startActivity(context, dataBundle, requestCode, resultReceiver, permissions.toArray(new String[0]));
            }
        } else {
            // With no listener set, the activity still runs, but its outcome only reaches
            // local-broadcast receivers.
            PermissionActivity.startActivity(context, dataBundle, requestCode, null, permissions.toArray(new String[0]));
        }
    }
}
