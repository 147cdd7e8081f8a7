/*
 * Asks the user for whichever of the passed permissions are not yet held, reports one granted or
 * denied outcome, then finishes. The static startActivity overloads pack the request code,
 * permission array, optional data bundle and optional PermissionResultReceiver into the intent.
 * onCreate unpacks them in parseIntent and then calls requestMissingPermissions. sendResult
 * reports each outcome as a local broadcast read by PermissionRequestResultReceiver and, when a
 * receiver was passed, through that receiver too. System results return in
 * onRequestPermissionsResult under REQUEST_CODE_PERMISSION rather than the caller's code.
 */
package com.pelvara.app.oa.runtimepermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.ResultReceiver;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 专门用来申请运行时权限的界面.
 * 权限申请结果是发回到最初调用此Activity的组件上的
 */
public class PermissionActivity extends BaseActivity {

    /**
     * Fixed code for the system permission dialog; the caller's requestCode is stored separately
     * and only echoed back in results.
     */
    public static final int REQUEST_CODE_PERMISSION = 101;
    private int requestCode;
    private Set<String> permissions;
    private Bundle dataBundle;
    private ResultReceiver resultReceiver;

    /**
     * No receiver and no bundle, so the outcome is delivered only as a local broadcast.
     */
    public static void startActivity(Context context, int requestCode, String... permissions) {
        startActivity(context, requestCode, null, permissions);
    }

    /**
     * No receiver here either; the bundle is echoed back in the broadcast.
     */
    public static void startActivity(Context context, Bundle bundle, int requestCode, String... permissions) {
        startActivity(context, bundle, requestCode, null, permissions);
    }

    public static void startActivity(Context context,
                                     int requestCode,
                                     PermissionResultReceiver permissionResultReceiver,
                                     String... permissions) {

        Intent intent = new Intent(context, PermissionActivity.class);
        // NEW_TASK lets a non-Activity context, such as the application context, start this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com_pelvara_oa_file_permission_request_code", requestCode);
        // These extra keys must match the ones parseIntent reads; renaming either side breaks
        // decoding.
        intent.putExtra("com_pelvara_oa_file_activity_PermissionActivity_permissions", permissions);
        // The receiver travels as a Parcelable, which is how this activity's send reaches the
        // requester's listeners.
        intent.putExtra("com_pelvara_oa_file_permission_result_receiver", permissionResultReceiver);
        context.startActivity(intent);
    }

    public static void startActivity(Context context,
                                     Bundle bundle,
                                     int requestCode,
                                     PermissionResultReceiver permissionResultReceiver,
                                     String... permissions) {

        Intent intent = new Intent(context, PermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com_pelvara_oa_file_permission_request_code", requestCode);
        intent.putExtra("com_pelvara_oa_file_activity_PermissionActivity_permissions", permissions);
        intent.putExtra("com_pelvara_oa_file_activity_PermissionActivity_data_bundle", bundle);
        intent.putExtra("com_pelvara_oa_file_permission_result_receiver", permissionResultReceiver);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent(getIntent());
        // Must run after parseIntent, which fills permissions, requestCode, dataBundle and
        // resultReceiver.
        requestMissingPermissions();
    }

    /**
     * 申请相应的权限
     */
    private void requestMissingPermissions() {
        // Only ungranted entries go to the dialog; for example, with CAMERA held and RECORD_AUDIO
        // missing, only RECORD_AUDIO is asked for.
        Set<String> deniedPermissions = filterDeniedPermissions(permissions);
        if (CollectionUtils.isNullOrEmpty(deniedPermissions)) {
            // 所有权限都已经授予
            sendResult(true);
            // Finishes right after reporting, because no dialog will call back.
            finish();
        } else {
            // 申请权限
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[0]), REQUEST_CODE_PERMISSION);
        }
    }

    private void parseIntent(Intent intent) {
        if (intent == null)
            return;

        if (intent.hasExtra("com_pelvara_oa_file_activity_PermissionActivity_permissions")) {
            permissions = new HashSet<>();
            // A missing request code defaults to 0.
            requestCode = intent.getIntExtra("com_pelvara_oa_file_permission_request_code", 0);
            dataBundle = intent.getBundleExtra("com_pelvara_oa_file_activity_PermissionActivity_data_bundle");
            // An empty Bundle stands in so the outgoing broadcast always carries a non-null data
            // bundle.
            if (dataBundle == null) {
                dataBundle = new Bundle();
            }
            // Copying into a set drops duplicate permission names.
            Collections.addAll(permissions, intent.getStringArrayExtra("com_pelvara_oa_file_activity_PermissionActivity_permissions"));
            resultReceiver = intent.getParcelableExtra("com_pelvara_oa_file_permission_result_receiver");
        } else {
            // 没有权限可以申请,发送一个广播,告知权限申请成功了
            Intent result = new Intent("com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_action");
            result.putExtra("com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_result", true);

            // With no permission extra, the request is reported as granted without a dialog, first
            // by broadcast and then through the receiver. This broadcast has no code or data
            // extras, so receivers read 0 and null.
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
            resultReceiver = intent.getParcelableExtra("com_pelvara_oa_file_permission_result_receiver");
            if (resultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("com_pelvara_oa_file_permission_request_code", intent.getIntExtra("com_pelvara_oa_file_permission_request_code", 0));
                bundle.putBoolean("com_pelvara_oa_file_permission_result_granted", true);
                resultReceiver.send(RESULT_OK, bundle);
            }
            finish();
        }
    }

    /**
     * Returns a new set of the entries whose checkSelfPermission result is not PERMISSION_GRANTED,
     * leaving the input unchanged. If a check throws, the exception is logged and the entries
     * collected up to that point are returned.
     */
    private Set<String> filterDeniedPermissions(@NonNull Set<String> permissions) {
        Set<String> deniedPermissions = new HashSet<>(permissions.size());
        try {
            Iterator<String> permissionIterator = permissions.iterator();
            while (permissionIterator.hasNext()) {
                String permission = permissionIterator.next();
                int permissionChecker = ContextCompat.checkSelfPermission(this, permission);
                if (permissionChecker != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
        return deniedPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // 根据所有权限的授权结果发送申请结果
                boolean granted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    granted &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    sendResult(true);
                } else {
                    sendResult(false);
                }
                break;
        }
        // Runs for any request code, so the activity never stays open after a dialog result.
        finish();
    }

    /**
     * The broadcast carries the flag, the caller's code and the data bundle. The ResultReceiver
     * gets only the code and the flag, always under RESULT_OK, because that is the only code its
     * dispatch acts on.
     */
    private void sendResult(boolean result) {
        // 发送一个权限申请结果
        Intent intent = new Intent("com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_action");
        intent.putExtra("com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_result", result);
        intent.putExtra("com_pelvara_oa_file_permission_request_code", requestCode);
        intent.putExtra("com_pelvara_oa_file_activity_PermissionActivity_data_bundle", dataBundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("com_pelvara_oa_file_permission_request_code", requestCode);
            bundle.putBoolean("com_pelvara_oa_file_permission_result_granted", result);
            resultReceiver.send(RESULT_OK, bundle);
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Ignores the requested animations and passes 0,0, so opening and closing this activity
        // show no transition.
        super.overridePendingTransition(0, 0);
    }
}
