/*
 * Checks location permissions and whether the GPS provider is enabled for one Activity, and shows
 * a guide dialog when GPS is off. checkLocationAndGps passes to checkPermissionAndGps. That method
 * asks for the fine permission and then the coarse one, at most one request per call, and goes on
 * to checkGpsEnabled only when both are granted. checkGpsEnabled may open the guide dialog, which
 * is built once per instance and reused. It also sets the process-wide
 * WbgApplicationLike.hasRemindGps flag. The static isGpsEnabled runs the same GPS test with no UI.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.networkdisk.view.dialog.CustomDialog;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

/**
 * GPS检测窗
 */

public class ApplicationPermissionUtil {

    /**
     * Used for the permission checks, the location system service, the dialog's window and the
     * settings launch.
     */
    private Activity activity;
    /**
     * Stays null until the first showGpsGuideDialog call, then holds the same dialog for all later
     * calls on this instance.
     */
    private CustomDialog dialog;

    public ApplicationPermissionUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only when both the fine and the coarse location permissions are granted; it requests
     * nothing and shows nothing.
     */
    public boolean hasLocationPermission() {
        return Utils.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) &&
                Utils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }


    /**
     * 判断定位权限和GPS开启状态
     *
     * @return
     */
    public boolean checkLocationAndGps() {
        // Always allows the GPS guide dialog to be shown.
        return checkPermissionAndGps(true);
    }

    /**
     * 判断定位权限和GPS开启状态
     *
     * @return
     */
    public boolean checkPermissionAndGps(boolean showGpsWindow) {
        // A request is issued for only the first missing permission, fine before coarse, and the
        // method then returns false. The caller has to call again once the user has answered to
        // reach the GPS check.
        if (!Utils.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionHintDialog.getInstance().requestPermissionWithHint(activity, "外勤需要获取定位权限", new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10003);
        } else if (!Utils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionHintDialog.getInstance().requestPermissionWithHint(activity, "外勤需要获取定位权限", new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 10004);
        } else {
            // Reached only when both permissions are already granted, so the result here reflects
            // GPS state alone.
            return checkGpsEnabled(showGpsWindow);
        }
        return false;
    }

    /**
     * gps开启状态
     *
     * @param showGpsWindow
     * @return
     */
    private boolean checkGpsEnabled(boolean showGpsWindow) {
        LocationManager locManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only the providers that are currently enabled, so a missing GPS
        // entry means GPS is switched off.
        List accessibleProviders = locManager.getProviders(true);
        // Both GPS-off branches show the dialog only when showGpsWindow is true; the first also
        // sets the global reminder flag. Every path except the GPS-on one returns false, and so
        // does a null provider list.
        if (accessibleProviders != null && !accessibleProviders.contains(LocationManager.GPS_PROVIDER) && !WbgApplicationLike.hasRemindGps) {
            WbgApplicationLike.hasRemindGps = true;
            if (showGpsWindow)
                showGpsGuideDialog();
        } else if (accessibleProviders != null && !accessibleProviders.contains(LocationManager.GPS_PROVIDER) && WbgApplicationLike.hasRemindGps) {
            if (showGpsWindow)
                showGpsGuideDialog();
        } else if (accessibleProviders != null && accessibleProviders.contains(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    /**
     * 显示引导开启GPS弹窗
     */
    private void showGpsGuideDialog() {
        // Showing a dialog for an Activity that is finishing could attach a window to a dying
        // token, so the call is skipped.
        if (activity.isFinishing())
            return;

        // The first call inflates the layout and wires both buttons; later calls only show the
        // cached dialog again.
        if (dialog == null) {//创建弹窗
            View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_guide_open_gps, null);
            contentView.findViewById(R.id.img_cancle).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The listener is created before the dialog is assigned, so it reads the field
                    // when clicked rather than capturing it.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            contentView.findViewById(R.id.setting_btn).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    try {
                        // Opens the system location-source settings with request code 0, so the
                        // Activity receives onActivityResult on return. A launch failure is
                        // printed, and the dialog is dismissed either way.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog = new CustomDialog(activity, R.style.FullScreenDialog, 0.7, 0);
            // The dialog is shown before its content view is set. Back can cancel it, but a touch
            // outside cannot.
            dialog.show();
            dialog.setCustomView(contentView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog.show();
        }
    }

    /**
     * Static variant that needs only a Context. It never shows a dialog or touches the reminder
     * flag, and it returns false when the provider list is null.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List accessibleProviders = locManager.getProviders(true);
        return accessibleProviders != null && accessibleProviders.contains(LocationManager.GPS_PROVIDER);
    }

}
