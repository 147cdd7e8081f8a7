/*
 * Shows an explanatory hint while Android's runtime permission prompt is on screen. The shared
 * singleton keeps no state. Each call picks Chinese hint text from the first requested permission
 * and starts the system request. It then shows an AlertDialog pinned to the top of the window and
 * registers a lifecycle callback that closes the hint once the calling activity resumes or is
 * destroyed.
 */
package com.pelvara.lib.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;

public class PermissionHintDialog {
    private static PermissionHintDialog instance = new PermissionHintDialog();

    public static PermissionHintDialog getInstance() {
        return instance;
    }

    /**
     * permissions must hold at least one entry, since only permissions[0] picks the text; a
     * permission not matched below keeps the default camera-and-storage wording.
     */
    public void requestPermissionWithHint(final Activity activity, String title, String[] permissions, int requestCode) {
        String dialogTitle = "权限使用说明";
        String detail = "用于拍照，录制视频等场景，且需要保存拍摄的文件";
        if (Manifest.permission.RECORD_AUDIO.equals(permissions[0])) {
            dialogTitle = "音频权限使用说明";
            detail = "用于录制音频等场景";
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])) {
            dialogTitle = "读取权限使用说明";
            detail = "用于读取手机文件等场景";
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])) {
            dialogTitle = "定位权限使用说明";
            detail = "用于手机定位等场景";
        } else if (Manifest.permission.READ_CONTACTS.equals(permissions[0])) {
            dialogTitle = "联系人权限使用说明";
            detail = "用于读取手机联系人等场景";
        }
        // The system request is started first and runs asynchronously, so the hint appears
        // alongside the system prompt.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setMessage(detail)
                .create();
        dialog.show();

        //把授权对话框放到上边
        dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The hint is dismissed when the activity resumes after the system request closes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registers through runOnUiThread, which runs at once when already on the UI
                // thread and posts otherwise.
                activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(Activity a) {
                        // Only the calling activity counts; the callback unregisters itself after
                        // dismissing, so it fires once and stops holding the activity and dialog.
                        if (a == activity) {
                            dialog.dismiss();
                            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity a) {
                        // Covers an activity destroyed without resuming, so the dialog is still
                        // dismissed and the callback removed.
                        if (a == activity) {
                            dialog.dismiss();
                            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity a) {
                    }

                    @Override
                    public void onActivityPaused(Activity a) {
                    }

                    @Override
                    public void onActivityStopped(Activity a) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                    }
                });
            }
        });
    }

}
