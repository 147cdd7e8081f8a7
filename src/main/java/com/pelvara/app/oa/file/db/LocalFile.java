/*
 * Maps one row of the local_files table, a downloaded file on disk, to and from a plain object.
 * toContentValues writes seven columns and leaves _id out; fromCursor reads the same seven from
 * the cursor's current row.
 */
package com.pelvara.app.oa.file.db;

import android.content.ContentValues;
import android.database.Cursor;

public class LocalFile extends FileContract.FileEntry {
    public String fileId;
    public String fileName;
    public String filePath;
    public String url;
    public long fileSize;
    /**
     * Milliseconds since the epoch; loadModels sorts on it newest first.
     */
    public long lastModified;
    /**
     * Owner key that loadModels and existsByPathUrlKey filter on.
     */
    public String fileKey;

    public static ContentValues toContentValues(LocalFile file) {
        ContentValues values = new ContentValues();
        values.put("_file_id", file.fileId);
        values.put("_file_name", file.fileName);
        values.put("_file_path", file.filePath);
        values.put("_url", file.url);
        values.put("_file_size", file.fileSize);
        values.put("_last_modified", file.lastModified);
        values.put("_file_key", file.fileKey);
        return values;
    }

    /**
     * The caller positions the cursor first; a null or closed cursor returns null.
     */
    public static LocalFile fromCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        LocalFile file = new LocalFile();
        file.fileId = cursor.getString(cursor.getColumnIndex("_file_id"));
        file.fileName = cursor.getString(cursor.getColumnIndex("_file_name"));
        file.filePath = cursor.getString(cursor.getColumnIndex("_file_path"));
        file.url = cursor.getString(cursor.getColumnIndex("_url"));
        file.fileSize = cursor.getLong(cursor.getColumnIndex("_file_size"));
        file.lastModified = cursor.getLong(cursor.getColumnIndex("_last_modified"));
        file.fileKey = cursor.getString(cursor.getColumnIndex("_file_key"));
        return file;
    }
}
