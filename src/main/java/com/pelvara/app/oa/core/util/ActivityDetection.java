/*
 * One instance per process is made by init, which registers activity lifecycle callbacks and binds
 * to the service. Each activity start or stop changes localCount, which is kept at zero or above.
 * While bound, each change is sent to the service, or queued in pendingDeltas until the connection
 * arrives, and the reply handler turns the service's arg2 into listener calls. When not bound,
 * this process's own count moving off zero or back to zero calls the listeners instead. Lifecycle
 * callbacks, service connection callbacks and the reply handler all run on the main thread.
 */
package com.pelvara.app.oa.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelvara.app.oa.app.MQTTService;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the app is in front, across all its processes. Each process counts its started
 * activities and sends every change (+1 / -1) to {@link MQTTService}, which adds them up and
 * answers with arg2 = 1 when the app comes to the front and arg2 = -1 when it went to the
 * background (message 10086). Where the service can't be bound, the process's own count decides.
 */
public class ActivityDetection {

    /** The message MQTTService counts activities with. */
    public static final int MSG_ACTIVITY_COUNT = 10086;

    public interface ApplicationStateListener {
        void onForeground();

        void onBackground();
    }

    private static ActivityDetection sInstance;

    private final Application application;
    private final String processName;
    private final List<ApplicationStateListener> listeners = new ArrayList<>();
    /**
     * Set as replyTo on every message sent, so the service can answer into this process.
     */
    private final Messenger replyMessenger;
    private Messenger serviceMessenger;
    private boolean bound;
    private int localCount;
    /**
     * Changes made before the service connected, in the order they happened.
     */
    private final List<Integer> pendingDeltas = new ArrayList<>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) {
                // No binder came back: this process counts on its own from here on.
                bound = false;
                // The queued changes are replayed through changeCount from zero with bound now
                // false: a queue of [+1] brings the count from 0 to 1 and calls onForeground.
                List<Integer> deltas = new ArrayList<>(pendingDeltas);
                pendingDeltas.clear();
                localCount = 0;
                for (Integer delta : deltas) {
                    changeCount(delta);
                }
                return;
            }
            serviceMessenger = new Messenger(service);
            // The queue is sent in order, so the service receives each change in the sequence it
            // happened.
            for (Integer delta : pendingDeltas) {
                send(delta);
            }
            pendingDeltas.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bound stays true, so later changes are queued until the service connects again.
            serviceMessenger = null;
        }
    };

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Android starts the next activity before it stops the previous one, so switching
            // between two of this process's activities moves the count 1, 2, 1 and never touches
            // zero.
            changeCount(1);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            changeCount(-1);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private ActivityDetection(Application application, String processName) {
        this.application = application;
        this.processName = processName;
        this.replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_ACTIVITY_COUNT) {
                    // Only 1 and -1 lead to a call; any other arg2 is ignored.
                    if (msg.arg2 == 1) {
                        notifyForeground();
                    } else if (msg.arg2 == -1) {
                        notifyBackground();
                    }
                }
            }
        });
    }

    /**
     * Starts watching in this process; later calls keep the first instance.
     */
    public static synchronized void init(Application application, String processName) {
        if (sInstance != null) {
            return;
        }
        sInstance = new ActivityDetection(application, processName);
        sInstance.attach();
    }

    public static synchronized ActivityDetection getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("ActivityDetection.init was not called");
        }
        return sInstance;
    }

    /** Stops watching and unbinds from the service. */
    public static synchronized void detach(Application application) {
        if (sInstance == null) {
            return;
        }
        // unbindService is only called when bindService reported success.
        application.unregisterActivityLifecycleCallbacks(sInstance.lifecycle);
        if (sInstance.bound) {
            try {
                application.unbindService(sInstance.connection);
            } catch (Exception ignored) {
            }
        }
        // After this, getInstance throws until init runs again, and listeners registered on the
        // old instance are not carried over.
        sInstance = null;
    }

    public void registerApplicationStateCallbacks(ApplicationStateListener listener) {
        // A null listener or one already registered is not added again, so each listener is called
        // at most once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterApplicationStateCallbacks(ApplicationStateListener listener) {
        listeners.remove(listener);
    }

    /** True while at least one activity of this process is started. */
    public boolean isForeground() {
        // Only this process's own count; the total across processes is kept by the service.
        return localCount > 0;
    }

    private void attach() {
        application.registerActivityLifecycleCallbacks(lifecycle);
        try {
            // bindService returns false when the service cannot be bound, and the process then
            // counts on its own.
            bound = application.bindService(new Intent(application, MQTTService.class), connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            bound = false;
        }
        PelvaraLog.debug(ActivityDetection.class, "init in " + processName + ", service bound: " + bound);
    }

    private void changeCount(int delta) {
        int old = localCount;
        // A stop with no matching start leaves the count at 0 instead of -1, but the unclamped
        // delta is still what is sent or queued below.
        localCount = Math.max(0, localCount + delta);
        if (bound) {
            if (serviceMessenger != null) {
                send(delta);
            } else {
                pendingDeltas.add(delta);
            }
            return;
        }
        // Only the crossings call listeners: 0 to 1 calls onForeground, 1 to 0 calls onBackground,
        // and 1 to 2 calls neither.
        if (old == 0 && localCount > 0) {
            notifyForeground();
        } else if (old > 0 && localCount == 0) {
            notifyBackground();
        }
    }

    private void send(int delta) {
        // The delta travels as arg1 and arg2 is 0; the service's answer uses arg2 for the new
        // state.
        Message message = Message.obtain(null, MSG_ACTIVITY_COUNT, delta, 0);
        message.replyTo = replyMessenger;
        try {
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            PelvaraLog.error("ActivityDetection", "send count", e);
        }
    }

    private void notifyForeground() {
        // Iterating over a copy lets a listener unregister itself during the call without breaking
        // the loop.
        for (ApplicationStateListener listener : new ArrayList<>(listeners)) {
            listener.onForeground();
        }
    }

    private void notifyBackground() {
        for (ApplicationStateListener listener : new ArrayList<>(listeners)) {
            listener.onBackground();
        }
    }
}
