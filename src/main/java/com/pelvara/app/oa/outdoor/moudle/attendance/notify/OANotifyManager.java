/*
 * Single shared entry point for switching outdoor attendance on and off. It starts or stops the
 * outdoor service through App.application. It also announces the on or off state by posting an
 * OutdoorModelEvent on the default EventBus. Starting the service and posting the event are
 * separate calls, so callers decide which ones to make.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance.notify;

import android.content.Intent;

import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorOIService;
import com.pelvara.app.oa.outdoor.other.event.OutdoorModelEvent;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

public class OANotifyManager {
    private static OANotifyManager instance;
    private OANotifyManager() {

    }
    public static OANotifyManager getInstance() {
        if (instance == null) {
            instance = new OANotifyManager();
        }
        return instance;
    }

    public void startOutdoorService() {
        // Any failure to start or stop is printed and swallowed, so callers get no signal that it
        // failed.
        try {
            Intent intent = new Intent(App.application, ODOutDoorOIService.class);
            App.application.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopOutdoorService() {
        try {
            Intent intent = new Intent(App.application, ODOutDoorOIService.class);
            App.application.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enableOutdoorModel() {
        EventBus.getDefault().post(new OutdoorModelEvent(true));
    }

    public void disableOutdoorModel() {
        EventBus.getDefault().post(new OutdoorModelEvent(false));
    }
}
