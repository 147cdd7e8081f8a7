/*
 * Stores and reads the default file preview mode as a common integer in SecurePref, under a single
 * shared key.
 */
package com.pelvara.app.oa.file.utils;

import com.pelvara.lib.account.utils.SecurePref;

public class FilePreferences {
    public static void setDefaultPreviewMode(int mode) {
        SecurePref.getInstance().setCommonInt("file_default_preview_mode", mode);
    }

    public static int getDefaultPreviewMode() {
        return SecurePref.getInstance().getCommonInt("file_default_preview_mode");
    }
}
