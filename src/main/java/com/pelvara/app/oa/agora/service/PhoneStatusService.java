/*
 * Runs as a started Android service that watches the phone's call state while it is alive and
 * reports going off-hook to the rest of the app through the EventBus default bus. onCreate
 * registers the listener and stores the running instance in a static field, and onDestroy
 * unregisters it. stop() ends the service from inside.
 */
package com.pelvara.app.oa.agora.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelvara.app.oa.agora.event.PhoneStatusEvent;
import com.pelvara.lib.sdk.log.PelvaraLog;

import de.greenrobot.event.EventBus;

public class PhoneStatusService extends Service {

    private static final String TAG = "PhoneStatusService";

    private TelephonyManager telephonyManager;
    private InnerPhoneStateListener phoneStateListener;
    private static PhoneStatusService instance;

    public static PhoneStatusService getInstance() {
        return instance;
    }

    public static void start(Context context) {
        context.startService(new Intent(context, PhoneStatusService.class));
    }

    public void stop() {
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        phoneStateListener = new InnerPhoneStateListener();
        telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        // Only call-state changes are requested, so onCallStateChanged is the only callback that
        // fires.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        if (telephonyManager != null) {
            // LISTEN_NONE detaches the listener so no callbacks arrive after the service is gone.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; callers start it with start().
        return null;
    }

    private class InnerPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Idle and ringing are only logged. Only the off-hook state posts an event,
                // carrying the value 1.
                case TelephonyManager.CALL_STATE_IDLE:
                    PelvaraLog.debug(TAG, "空闲状态");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    PelvaraLog.debug(TAG, "发现来电号码 :" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    PelvaraLog.debug(TAG, "通话状态");
                    EventBus.getDefault().post(new PhoneStatusEvent(1));
                    break;
            }
        }
    }
}
