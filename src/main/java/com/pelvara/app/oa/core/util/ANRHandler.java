/*
 * One instance per process is created with the application, and start and stop switch the watch on
 * and off. start launches a single daemon thread that repeats one round: post a runnable that sets
 * the shared volatile tick to the next value, sleep for the timeout, then check whether the main
 * thread has run it. stop clears the running flag and interrupts the thread, which ends it from
 * either of its sleeps.
 */
package com.pelvara.app.oa.core.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.pelvara.lib.sdk.log.PelvaraLog;

/**
 * Watches the main thread for hangs ("application not responding"): a watchdog thread posts a
 * tick to the main looper every interval; when the tick has not run after the timeout, the main
 * thread's stack is logged once per hang.
 */
public class ANRHandler {

    private static final long TIMEOUT_MS = 5000;
    private static ANRHandler sInstance;

    private final Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on the main thread by the posted runnable and read on the watchdog thread; volatile
     * makes each side see the other's latest value.
     */
    private volatile long tick;
    private volatile boolean running;
    private Thread watchdog;

    private ANRHandler(Application application) {
        this.application = application;
    }

    public static synchronized ANRHandler getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new ANRHandler(application);
        }
        return sInstance;
    }

    /**
     * A second call while the watch is running does nothing, so there is only ever one watchdog
     * thread.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        watchdog = new Thread(new Runnable() {
            @Override
            public void run() {
                watch();
            }
        }, "anr-watchdog");
        watchdog.setDaemon(true);
        watchdog.start();
    }

    public synchronized void stop() {
        running = false;
        if (watchdog != null) {
            watchdog.interrupt();
            watchdog = null;
        }
    }

    private void watch() {
        boolean reported = false;
        while (running) {
            // Each round expects one more than the last: with tick at 3 the runnable sets it to 4,
            // and a tick still at 3 after 5000 ms means the main thread has not reached the
            // message.
            final long expected = tick + 1;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    tick = expected;
                }
            });
            try {
                Thread.sleep(TIMEOUT_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (tick != expected) {
                // reported stays true until a round passes in time, so a hang lasting several
                // timeouts is logged only once.
                if (!reported) {
                    reported = true;
                    report();
                }
                // Wait for the posted tick before measuring again.
                while (running && tick != expected) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            } else {
                reported = false;
            }
        }
    }

    private void report() {
        StringBuilder sb = new StringBuilder("main thread blocked over ").append(TIMEOUT_MS).append(" ms in ")
                .append(application.getPackageName()).append('\n');
        // The stack is read from the watchdog thread, so it is a snapshot taken at that moment of
        // wherever the main thread is then.
        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
            sb.append("    at ").append(element).append('\n');
        }
        PelvaraLog.error("ANRHandler", sb.toString());
    }
}
