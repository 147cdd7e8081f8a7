/*
 * Maps one row of the download table to and from a plain object, one row per download thread.
 * toContentValues writes every column except _id, and fromCursor reads the same nine columns back
 * from the cursor's current row.
 */
package com.pelvara.app.oa.file.db;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

public class Download extends FileContract.DownloadEntry {
    public String taskId;
    public long threadId;
    public int threadIndex;
    public long downloadBytes;
    public String filePath;
    public String url;
    /**
     * Bytes of this thread's range still to fetch when the row was written; loadTasks adds these
     * over a task's rows to get its file size.
     */
    public long blockSize;
    /**
     * Numeric state code; 0 is written on insert and on reset, and loadTasks maps 0, 2 and 5 to
     * task states.
     */
    public int status;
    public String key;


    public static ContentValues toContentValues(Download download) {
        ContentValues values = new ContentValues();
        values.put("_task_id", download.taskId);
        values.put("_thread_id", download.threadId);
        values.put("_thread_index", download.threadIndex);
        values.put("_file_path", download.filePath);
        values.put("_block_size", download.blockSize);
        values.put("_download_bytes", download.downloadBytes);
        values.put("_url", download.url);
        values.put("_status", download.status);
        values.put("_key", download.key);
        return values;
    }

    /**
     * Reads the row the cursor is already on, so the caller must position it first; a null or
     * closed cursor yields null instead of an object.
     */
    public static Download fromCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        Download download = new Download();
        download.taskId = cursor.getString(cursor.getColumnIndex("_task_id"));
        download.threadId = cursor.getLong(cursor.getColumnIndex("_thread_id"));
        download.threadIndex = cursor.getInt(cursor.getColumnIndex("_thread_index"));
        download.filePath = cursor.getString(cursor.getColumnIndex("_file_path"));
        download.blockSize = cursor.getLong(cursor.getColumnIndex("_block_size"));
        download.downloadBytes = cursor.getLong(cursor.getColumnIndex("_download_bytes"));
        download.url = cursor.getString(cursor.getColumnIndex("_url"));
        download.status = cursor.getInt(cursor.getColumnIndex("_status"));
        download.key = cursor.getString(cursor.getColumnIndex("_key"));
        return download;
    }

}
