/*
 * Holds empty BaseColumns bases: LocalFile extends FileEntry, Download extends DownloadEntry.
 */
package com.pelvara.app.oa.file.db;

import android.provider.BaseColumns;

public final class FileContract {

    public static abstract class FileEntry implements BaseColumns {

    }


    public static abstract class DownloadEntry implements BaseColumns {

    }
}
