/*
 * Holds the process's Application in a static field, found by reflection when the class loads, and
 * offers helpers built on it: resource lookups, toasts and runnables posted to the main thread
 * through Bolts, a lookup of the resumed activity, a single tracked progress dialog, and a static
 * stash from which each value is taken once. The resource and toast helpers need application to be
 * non-null.
 */
package com.pelvara.lib.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * App Context管理
 */
public class App {

    @SuppressLint("StaticFieldLeak")
    public static Application application;

    /**
     * Stash entry; keys are never null or empty, as both stashObject overloads reject them.
     */
    static class _ActivityObject {
        public String key;
        public Object value;

        public _ActivityObject(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

    private static ProgressDialog progressDialog;
    /**
     * Shared static list searched linearly; entries leave only through takeObject.
     */
    private static ArrayList<_ActivityObject> pendingObjects = new ArrayList<>();

    static {
        application = null;
        try {
            application = (Application) Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null);
            if (application == null) {
                // Throwing routes a null result into the catch, so the ActivityThread fallback is
                // tried as well.
                throw new IllegalStateException("Static initialization of Applications must be on main thread.");
            }
        } catch (final Exception e) {
            PelvaraLog.error("App", "Failed to get current application from AppGlobals." + e.getMessage());

            try {
                // If this fails too, application stays null for the class's lifetime.
                application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (final Exception e2) {
                PelvaraLog.error("App", "Failed to get current application from ActivityThread." + e2.getMessage());
            }
        }
    }

    public static Resources getResources() {
        return application.getResources();
    }

    public static String getString(@StringRes int id) {
        return application.getString(id);
    }

    public static float getDimension(@DimenRes int id) {
        return application.getResources().getDimension(id);
    }

    public static void showToast(final String msg) {
        // runInBackground posts to the main thread, so a toast can be requested from any thread.
        runInBackground(new Runnable() {
            public void run() {
                Toast.makeText(application, msg, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(final int msg) {
        runInBackground(new Runnable() {
            public void run() {
                Toast.makeText(application, msg, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showLongToast(final String msg) {
        runInBackground(new Runnable() {
            public void run() {
                Toast.makeText(application, msg, android.widget.Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showLongToast(final int msg) {
        runInBackground(new Runnable() {
            public void run() {
                Toast.makeText(application, msg, android.widget.Toast.LENGTH_LONG).show();
            }
        });
    }


    @Nullable
    public static Activity getCurrentActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            // Reads ActivityThread's private map of activity records through field access.
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);

            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // The first record not paused wins; with several, map order decides. Null comes
                // back when all are paused or any reflection step throws.
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                }
            }
        } catch (Exception e) {
            // reflection failures mean no activity can be found
        }
        return null;
    }

    public static void runInBackground(@Nullable final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // UI_THREAD_EXECUTOR runs the runnable on the main thread, not a worker thread.
        Task.call(new Callable<Void>() {
            public Void call() {
                runnable.run();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static void runDelayed(@Nullable final Runnable runnable, long milliseconds) {
        if (runnable == null) {
            return;
        }
        // After the delay the continuation runs the runnable on the main thread.
        Task.delay(milliseconds).continueWith(new Continuation<Void, Void>() {
            public Void then(Task<Void> task) {
                runnable.run();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static void runAfterShortDelay(@Nullable final Runnable runnable) {
        runDelayed(runnable, 500);
    }

    public static void stashObject(String key, Object value) {
        if (key == null || key.length() <= 0) {
            return;
        }
        // Duplicate keys are appended, not replaced; takeObject hands them back oldest first.
        pendingObjects.add(new _ActivityObject(key, value));
    }

    public static void stashObject(Class<?> clazz, Object value) {
        String key = clazz.getName();
        if (key == null || key.length() <= 0) {
            return;
        }

        pendingObjects.add(new _ActivityObject(key, value));
    }

    /**
     * Uses the class name, matching stashObject(Class).
     */
    public static Object takeObject(Class<?> clazz) {
        return takeObject(clazz.getName());
    }

    /**
     * Removes the first matching entry; an absent key and a stored null both return null.
     */
    public static Object takeObject(String key) {
        for (int i = 0; i < pendingObjects.size(); i++) {
            _ActivityObject object = pendingObjects.get(i);
            if (object.key.equals(key)) {
                pendingObjects.remove(i);
                return object.value;
            }
        }
        return null;
    }

    /**
     * defaultValue comes back only when no entry matches; a stored null is still returned as null.
     */
    public static Object takeObject(String key, Object defaultValue) {
        for (int i = 0; i < pendingObjects.size(); i++) {
            _ActivityObject object = pendingObjects.get(i);
            if (object.key.equals(key)) {
                pendingObjects.remove(i);
                return object.value;
            }
        }
        return defaultValue;
    }

    public static void showProgress(@Nullable String msg) {
        // A resumed activity is needed to host the dialog; without one nothing is shown.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }

        if (msg == null) {
            msg = "请稍候";
        }
        // Dismisses a dialog still showing so only the new one is tracked.
        hideProgress();
        progressDialog = new ProgressDialog(activity);
        // Back cancels the dialog but an outside touch does not; the cancel listener then clears
        // the field.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(msg);
        progressDialog.show();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                progressDialog = null;
            }
        });
    }

    public static void hideProgress() {
        // A dialog no longer showing stays referenced until the next showProgress replaces it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


}
