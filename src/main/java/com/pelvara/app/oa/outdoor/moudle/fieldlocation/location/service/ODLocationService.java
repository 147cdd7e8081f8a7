/*
 * Runs field tracking as a sticky foreground service. On creation it shows a notification, then
 * builds an OABDLocation locator with the configured interval and starts it. Each fix arrives as
 * one of three SDK location objects, is converted by LocationUtil into a FieldLocation with a
 * timestamp, and is handed to a new UpLoadLocationThread. The service keeps two one-shot flags,
 * firstUpload and openFieldPending, which go with the first upload after each onCreate and are
 * then cleared. Callers start and stop it through startTracking and stopTracking.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.FieldLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OABDLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.ILocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationUtil;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.UpLoadLocationThread;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.app.oa.outdoor.util.TextNotification;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.tencent.map.geolocation.TencentLocation;

public class ODLocationService extends BaseForegroundService {

    private ILocation locator;
    /**
     * Read from preferences in onCreate. It stays true only until the first fix is handed off,
     * then it is cleared both here and in preferences, so a recreated service does not repeat it.
     */
    private boolean openFieldPending;

    /**
     * A null context is ignored. Calling this while the service is running delivers another
     * onStartCommand without a new onCreate, so the flags are not reset.
     */
    public static void startTracking(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODLocationService.class);
        context.startService(intent);
    }

    public static void stopTracking(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODLocationService.class);
        context.stopService(intent);
    }

    private boolean firstUpload = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, which creates the notification channel; showing the
        // notification puts the service in the foreground.
        buildNotification();

        firstUpload = true;
        openFieldPending = ODPreferences.isOtherDeviceEnabled();
        if (locator == null) {
            long time = ODPreferences.getFieldConfigTime();
            // A stored interval of 0 falls back to 60000 ms, one minute.
            locator = new OABDLocation(time == 0 ? 1 * 60 * 1000L : time);
        }
        /**
         * 地图定位回调 定时上传  通知监听由 {@link TextNotification}做
         */
        locator.setListener(new OnMapLocationListener() {
            @Override
            public void onLocationChanged(BDLocation baiduLocation, AMapLocation amapLocation, TencentLocation qqLocation) {
                FieldLocation fieldLocation = null;
                long time = 0;
                // A Baidu fix is preferred, then AMap, then Tencent; AMap and Tencent fixes are
                // converted with type 1. A Baidu fix with an empty time string keeps time 0.
                if (baiduLocation != null) {
                    fieldLocation = LocationUtil.fromBaiduLocation(baiduLocation);
                    if (!TextUtils.isEmpty(baiduLocation.getTime())) {
                        time = ODDateUtils.parseDate(baiduLocation.getTime(), ODDateUtils.FORMAT_DATETIME).getTime();
                    }
                } else if (amapLocation != null) {
                    fieldLocation = LocationUtil.fromAMapLocation(amapLocation, 1);
                    time = amapLocation.getTime();
                } else if (qqLocation != null) {
                    fieldLocation = LocationUtil.fromTencentLocation(qqLocation, 1);
                    time = qqLocation.getTime();
                }
                if (fieldLocation == null) {
                    return;
                }
                // Each fix starts its own thread and gets the flag values as they are before the
                // clearing below.
                new UpLoadLocationThread(fieldLocation, time, firstUpload, openFieldPending).start();
                if (firstUpload) {
                    firstUpload = false;
                }
                if (openFieldPending) {
                    openFieldPending = false;
                    ODPreferences.setOtherDeviceEnabled(false);
                }
            }

            @Override
            public void onErrorLocation(int vendor, int errCode, String errInfo) {

            }

            @Override
            public void onLocationStart() {

            }
        });
        locator.start();
    }

    public void buildNotification() {
        TextNotification.NotifyContent notifyContent = new TextNotification.NotifyContent();
        notifyContent.setTitle(getResources().getString(R.string.od_out_door_field_name));
        notifyContent.setText(getResources().getString(R.string.od_field_location_notify));
        notifyContent.setTicker(getResources().getString(R.string.od_field_location_notify));
        TextNotification builder = new TextNotification(this);
        Notification notification = builder.build(notifyContent);
        showNotification(notification);
    }


    @Override
    public void onDestroy() {
        // Stops the locator before super.onDestroy removes the foreground notification.
        if (locator != null) {
            locator.stop();
            locator = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PelvaraLog.error("ODLocationService", "onStartCommand");
        // Returns the base START_STICKY, so the system may recreate a killed service, which runs
        // onCreate again with firstUpload true.
        return super.onStartCommand(intent, flags, startId);
    }

}
