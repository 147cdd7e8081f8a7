package com.lanritor.module;

/**
 * Constants shared by the modules.
 */
public final class ModuleConstants {

    /** Log tag of the modules. */
    public static final String TAG = "Module";

    /** Module name the notification screens log under. */
    public static final String MODULE_NAME = "notification";

    /** Badge text for counts above 99. */
    public static final String maxIntText = "99+";

    private ModuleConstants() {
    }
}
