/*
 * Declares two empty annotation types, UploadOption and FileOperation, whose SOURCE retention
 * keeps them visible only in source code.
 */
package com.pelvara.app.oa.networkdisk.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DiskConstants {

    @Retention(RetentionPolicy.SOURCE)
    public static @interface UploadOption {
    }

    @Retention(RetentionPolicy.SOURCE)
    public static @interface FileOperation {
    }
}
