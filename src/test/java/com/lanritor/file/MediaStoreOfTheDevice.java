/*
 * Serves a fixed list of media rows through the content-provider interface, so code that queries
 * the media authority reads them back as a cursor. Tests call install to clear the rows and
 * register the provider, then call add once per file. Each query walks the rows, drops those whose
 * table or selection does not match, and fills only the requested columns. Insert, update and
 * delete change nothing.
 */
package com.lanritor.file;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's media store for the photo and file picker tests: one row per indexed file (path, mime, table the
 * system lists it in — "images" or "file" —, bucket id), answering the selections the pickers send (a bucket, a
 * list of mime types, a path pattern).
 */
public class MediaStoreOfTheDevice extends ContentProvider {
    /**
     * Static, so rows outlive any single provider instance and any single test. Each entry is
     * {path, mime, table, bucket} in that order, the order query reads them by index.
     */
    private static final List<Object[]> ROWS = new ArrayList<>();

    /** Empties the store and registers it under the media authority. */
    public static void install() {
        ROWS.clear();
        Robolectric.setupContentProvider(MediaStoreOfTheDevice.class, MediaStore.AUTHORITY);
    }

    public static void add(String path, String mime, String table, long bucket) {
        ROWS.add(new Object[]{path, mime, table, bucket});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // A null projection falls back to path, mime type and bucket id.
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.Images.Media.BUCKET_ID};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] media : ROWS) {
            String path = (String) media[0];
            // Matches the table as a whole path segment: a path of /external/images/media becomes
            // /external/images/media/, which contains /images/, so an images row passes and a file
            // row does not.
            if (!(uri.getPath() + "/").contains("/" + media[2] + "/")) continue;
            // For a bucket selection such as bucket_id=1, everything after the first '=' is
            // trimmed and compared with the row's bucket as text, so "1" matches bucket 1L.
            if (selection != null && selection.startsWith(MediaStore.Images.Media.BUCKET_ID)
                    && !selection.substring(selection.indexOf('=') + 1).trim().equals(String.valueOf(media[3]))) continue;
            if (selection != null && selection.startsWith("mime_type") && !Arrays.asList(args).contains(media[1])) continue;
            if (selection != null && selection.startsWith("_data LIKE")
                    && !path.matches(args[0].replace(".", "\\.").replace("%", ".*"))) continue;
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Columns not handled here stay null in the row.
                if (MediaStore.MediaColumns.DATA.equals(columns[i])) row[i] = path;
                else if (MediaStore.MediaColumns.MIME_TYPE.equals(columns[i])) row[i] = media[1];
                else if (MediaStore.MediaColumns.DISPLAY_NAME.equals(columns[i])) row[i] = new File(path).getName();
                else if (MediaStore.Images.Media.BUCKET_ID.equals(columns[i])) row[i] = media[3];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
