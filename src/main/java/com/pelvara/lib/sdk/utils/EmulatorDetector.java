/*
 * Decides whether the device is an emulator with three checks run in order, stopping at the first
 * match: build property strings, then the QEMU files, then the Genymotion files. The checks read
 * only the static Build fields and the file system; the stored context is used only to name the
 * app package in getDetectionInfo. detect(listener) runs the same synchronous detect() on a new
 * named thread on each call.
 */
package com.pelvara.lib.sdk.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Tells whether the app runs on an Android emulator (the SDK emulator, Genymotion and other
 * QEMU/VirtualBox based ones), from the build properties and the files such emulators provide.
 * <pre>
 * EmulatorDetector.with(context).detect(listener); // the result arrives on a background thread
 * </pre>
 */
public final class EmulatorDetector {

    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    /**
     * A path counts when it exists at all, file or device node alike; a path the app cannot see
     * reads as absent.
     */
    private static final String[] QEMU_FILES = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props",
    };

    private static final String[] GENY_FILES = {
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd",
    };

    private final Context context;

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        // The application context is kept so the detector holds no Activity; the given context is
        // used only when getApplicationContext returns null.
        return new EmulatorDetector(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * Runs the check on a background thread and hands the result to the listener there.
     */
    public void detect(final OnEmulatorDetectorListener listener) {
        // Each call starts its own thread and nothing can cancel it; the listener runs on that
        // thread, so any UI work has to be posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isEmulator = detect();
                // With a null listener the check still runs and its result is dropped.
                if (listener != null) {
                    listener.onResult(isEmulator);
                }
            }
        }, "EmulatorDetector").start();
    }

    /**
     * The check itself, on the calling thread.
     */
    public boolean detect() {
        // Short-circuit order: the file checks run only when no build property matches.
        return checkBuildProperties() || checkFiles(QEMU_FILES) || checkFiles(GENY_FILES);
    }

    private static boolean checkBuildProperties() {
        // Build fields can be null; nonNull turns null into "", so the string tests below cannot
        // throw and a missing value matches none of them.
        String fingerprint = nonNull(Build.FINGERPRINT);
        String model = nonNull(Build.MODEL);
        String manufacturer = nonNull(Build.MANUFACTURER);
        String brand = nonNull(Build.BRAND);
        String device = nonNull(Build.DEVICE);
        String product = nonNull(Build.PRODUCT);
        String hardware = nonNull(Build.HARDWARE);
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("vbox")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || manufacturer.contains("Genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || "google_sdk".equals(product)
                || "sdk".equals(product)
                || "sdk_x86".equals(product)
                || "sdk_google_phone_x86".equals(product)
                || "vbox86p".equals(product)
                || "goldfish".equals(hardware)
                || "ranchu".equals(hardware)
                || "vbox86".equals(hardware);
    }

    private static boolean checkFiles(String[] paths) {
        // Returns at the first existing path; an empty array gives false.
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * The device properties the check looks at, one per line, for showing to the user.
     */
    public String getDetectionInfo() {
        // The raw Build values are printed here, so a null field appears as "null", unlike in the
        // checks.
        return "Build.PRODUCT: " + Build.PRODUCT + "\n"
                + "Build.MANUFACTURER: " + Build.MANUFACTURER + "\n"
                + "Build.BRAND: " + Build.BRAND + "\n"
                + "Build.DEVICE: " + Build.DEVICE + "\n"
                + "Build.MODEL: " + Build.MODEL + "\n"
                + "Build.HARDWARE: " + Build.HARDWARE + "\n"
                + "Build.FINGERPRINT: " + Build.FINGERPRINT + "\n"
                + "App: " + context.getPackageName();
    }
}
