/*
 * An emulator check whose shown body returns false for every device.
 */
package com.pelvara.lib.sdk.utils;

public class EmulatorDetect {
    public static boolean isEmulator() {
        return false;
    }
}
