/*
 * Turns the local broadcast sent by PermissionActivity into a granted or denied call on the
 * OnPermissionRequestResult given to the constructor.
 */
package com.pelvara.app.oa.runtimepermission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * <p>
 * 权限申请结果的广播接收器,当接收到申请结果后,会回调出相应的结果给主逻辑
 * </p>
 */
public class PermissionRequestResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean permissionRequestResult =
                intent.getBooleanExtra(
                        "com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_result",
                        false);
        int requestCode = intent.getIntExtra("com_pelvara_oa_file_permission_request_code", 0);
        Bundle bundle = intent.getBundleExtra("com_pelvara_oa_file_activity_PermissionActivity_data_bundle");
        // Counts as granted only when the action matches and the result extra is true. Any other
        // action, or a missing extra (read as false), goes to onDenied. The code defaults to 0,
        // and the bundle can be null.
        if (TextUtils.equals(action, "com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_action") && permissionRequestResult) {
            callback.onGranted(requestCode, bundle);
        } else {
            callback.onDenied(requestCode, bundle);
        }
    }

    public interface OnPermissionRequestResult {
        void onGranted(int requestCode, Bundle data);

        void onDenied(int requestCode, Bundle data);
    }

    /**
     * Set once by the constructor and called on every broadcast this receiver gets.
     */
    private OnPermissionRequestResult callback;

    public PermissionRequestResultReceiver(OnPermissionRequestResult callback) {
        this.callback = callback;
    }
}
