package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Foreground service base that registers a notification channel and shows or hides one foreground
 * notification under notificationId.
 */
public class BaseForegroundService extends Service {

    protected String tag = getClass().getSimpleName();
    private NotificationManager notificationManager;

    private static final Class<?>[] setForegroundSignature = new Class[] {
            boolean.class};

    private static final Class<?>[] startForegroundSignature = new Class[] {
            int.class, Notification.class};

    private static final Class<?>[] stopForegroundSignature = new Class[] {
            boolean.class};

    private Method setForegroundMethod;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;

    private boolean compatMode = false;

    /**
     * Shared by showNotification, hideNotification and onDestroy, so all three act on the same
     * notification.
     */
    protected int notificationId = 1;

    private Object[] setForegroundArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Android O and later post notifications only to a registered channel, so "wbgcommon" is
        // created before anything is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("wbgcommon", "默认通知", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // A missing startForeground or stopForeground leaves the method null, and the compat path
        // then falls back to setForeground.
        try {
            startForegroundMethod = BaseForegroundService.class.getMethod(
                    "startForeground", startForegroundSignature);
            stopForegroundMethod = BaseForegroundService.class.getMethod(
                    "stopForeground", stopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            startForegroundMethod = null;
            stopForegroundMethod = null;
        }

        // If setForeground cannot be found while startForeground or stopForeground is also missing,
        // onCreate throws IllegalStateException and the service does not finish creating.
        try {
            setForegroundMethod = getClass().getMethod( "setForeground", setForegroundSignature);
        } catch (NoSuchMethodException e) {
            if (startForegroundMethod == null || stopForegroundMethod == null) {
                throw new IllegalStateException( "OS doesn't have Service.startForeground OR Service.setForeground!");
            }
            setForegroundMethod = null;
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; this service is only started and stopped through intents.
        return null;
    }


    public void showNotification(Notification notification) {
        // A null notification is ignored and the foreground state is left as it was.
        if (notification == null) {
            return;
        }
        postForeground(notificationId, notification);
    }


    public void hideNotification() {
        cancelForeground(notificationId);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts tracking.
        return Service.START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopForeground(true) also removes the notification, so nothing stays visible after the
        // service is gone.
        cancelForeground(notificationId);
    }

    /**
     * Reflection failures are only logged, so a failed call leaves the foreground state unchanged
     * without telling the caller.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            PelvaraLog.warn("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            PelvaraLog.warn("ApiDemos", "Unable to invoke method", e);
        }
    }

    /**
     * This is a wrapper around the new startForeground method, using the
     * older APIs if it is not available.
     */
    void postForeground(int id, Notification notification) {
        try {
            // compatMode is false unless changed, so only the direct startForeground call at the
            // bottom runs.
            if (compatMode) {
                // If we have the new startForeground API, then use it.
                if (startForegroundMethod != null) {
                    startForegroundArgs[0] = Integer.valueOf(id);
                    startForegroundArgs[1] = notification;
                    invokeMethod(startForegroundMethod, startForegroundArgs);
                    return;
                }

                // Fall back on the old API.
                setForegroundArgs[0] = Boolean.TRUE;
                invokeMethod(setForegroundMethod, setForegroundArgs);
                notificationManager.notify(id, notification);

            } else {
                startForeground(id, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    void cancelForeground(int id) {
        try {
            if (compatMode) {
                // If we have the new stopForeground API, then use it.
                if (stopForegroundMethod != null) {
                    stopForegroundArgs[0] = Boolean.TRUE;
                    invokeMethod(stopForegroundMethod, stopForegroundArgs);
                    return;
                }

                // Fall back on the old API. Note to cancel BEFORE changing the
                // foreground state, since we could be killed at that point.
                notificationManager.cancel(id);
                setForegroundArgs[0] = Boolean.FALSE;
                invokeMethod(setForegroundMethod, setForegroundArgs);
            } else {
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
