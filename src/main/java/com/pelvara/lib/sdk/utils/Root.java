/*
 * Reports whether the device looks rooted. It checks for a Superuser.apk file under /system/app,
 * or for output from ExecShell's check_su_binary command, and logs each result.
 */
package com.pelvara.lib.sdk.utils;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.File;
import java.util.ArrayList;

public class Root {
    private static String TAG = "com.pelvara.lib.sdk.utils.Root";

    public boolean isRooted() {
        // The file check runs first, and the shell command runs only when the file is absent.
        return this.hasSuperuserApk() || hasSuBinary();
    }

    public boolean hasSuperuserApk() {
        boolean ret = false;
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                ret = true;
                PelvaraLog.debug(TAG, file.getName() + " exist");
            }
        } catch (Exception e) {
            PelvaraLog.error(TAG, "check file /system/app/Superuser.apk exception");
        }
        if (!ret) PelvaraLog.debug(TAG, "/system/app/Superuser.apk NOT exist");
        return ret;
    }

    public boolean hasSuBinary() {
        ExecShell shellExec = new ExecShell();
        ArrayList<String> output = shellExec.executeCommand(ExecShell.SHELL_CMD.check_su_binary);
        PelvaraLog.debug(TAG, ExecShell.SHELL_CMD.check_su_binary.toString() + ": " + output);
        // Any non-null output counts as found, even an empty list.
        return output != null;
    }
}
