/*
 * Uploads one FieldLocation to the outdoorTrace endpoint from its own thread, after choosing the
 * trace point type from preferences and the flags the caller supplies. On a response with data, it
 * records the fix time as the last upload time and posts EventBus events. On an error, it shows
 * the message as a toast.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.outdoor.model.FieldLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.event.FieldStatusEvent;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.event.OpenFieldEvent;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

public class UpLoadLocationThread extends Thread {

    private FieldLocation location;
    /**
     * Set only for a first upload with field control on and no pending flag; it decides whether an
     * OpenFieldEvent is posted.
     */
    private boolean openFieldNotify = false;
    private boolean firstUpload;
    private long locationTime;
    private boolean openFieldPending;

    public UpLoadLocationThread(FieldLocation location, long locationTime, boolean firstUpload, boolean openFieldPending) {
        this.location = location;
        this.firstUpload = firstUpload;
        this.locationTime = locationTime;
        this.openFieldPending = openFieldPending;
    }

    @Override
    public void run() {
        boolean fielded = ODPreferences.isFieldControlEnabled();

        // Every upload is stamped with the device id before its type is chosen.
        location.setUuid(WbgApplicationLike.getUDID());

        if (!fielded && firstUpload) {
            location.setTracePointType(3); //关闭外勤
        } else if (fielded && firstUpload) {

            if (openFieldPending) {
                location.setTracePointType(0); //异地开启
            } else {
                location.setTracePointType(1); //开启外勤
                openFieldNotify = true;
            }
        } else {
            // Later uploads compare the time since the last successful upload with 1.2 times the
            // configured interval, where 0 means 60000 ms. Example: an interval of 60000 gives a
            // threshold of 72000, so a fix 80000 ms after the last one gets type 3 and one 50000
            // ms after gets type 0.
            long lastTime = ODPreferences.getFieldLastTime();
            long diff = locationTime - lastTime;

            long time = ODPreferences.getFieldConfigTime();
            if (diff > (time == 0 ? 1 * 60 * 1000L : time) * 1.2) {
                location.setTracePointType(3);//补上次关闭
            } else {
                location.setTracePointType(0);
            }
        }

        PelvaraRestClient.postRequest("outdoorTrace").setJsonBody(Convert.toJson(location)).enqueue(new WbgResponseCallback<WbgResponse<FieldLocation>>() {
            @Override
            public void onSuccess(WbgResponse<FieldLocation> response) {
                super.onSuccess(response);
                if (response == null || response.data == null) {
                    return;
                }
                // Only a response carrying data advances the last upload time, so after failures
                // the next gap is measured from the last success and may pass the threshold.
                ODPreferences.setFieldLastTime(locationTime);
                if (UpLoadLocationThread.this.location.getTracePointType() == 1
                        || UpLoadLocationThread.this.location.getTracePointType() == 2) {
                    EventBus.getDefault().post(new FieldStatusEvent());
                }
                if (openFieldNotify) {
                    EventBus.getDefault().post(new OpenFieldEvent(true));
                }
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                App.showToast(message);
                if (openFieldNotify) {
                    EventBus.getDefault().post(new OpenFieldEvent(false));
                }
            }
        });

    }
}
