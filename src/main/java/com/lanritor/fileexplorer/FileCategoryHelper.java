/*
 * Finds files by category through MediaStore. getContentUri picks the collection, and
 * buildSelection with buildSelectionArgs adds a MIME-type or path filter. countFiles,
 * queryFilePage and queryCategoryFiles run the query to count rows or to read a page of paths,
 * keeping only files that exist on disk. listDirectoryFiles instead lists one directory straight
 * from the file system. The number of ? placeholders built for Doc and Rar must equal the size of
 * the MIME list passed as arguments. All has no content URI, so the MediaStore methods give 0 or
 * an empty list for it.
 */
package com.lanritor.fileexplorer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TimingLogger;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 这是文件(目录)处理类
 *
 */

class FileCategoryHelper {
    private Context context;

    FileCategoryHelper(Context context) {
        if (context == null)
            throw new IllegalArgumentException("argument 'context' should not be null");
        this.context = context;
    }

    /**
     * Below API 29 the "COUNT (*)" projection makes the provider return one row whose first column
     * is the count. From 29 the projection is null and rows are counted by walking the cursor. The
     * result is 0 for All, and also below 29 when the cursor is null or empty.
     */
    int countFiles(FileCategory fileCategory) {
        Uri uri = getContentUri(fileCategory);
        if (null == uri) {
            return 0;
        }
        String selection = buildSelection(fileCategory);
        String[] selectionArgs = buildSelectionArgs(fileCategory);
        String[] projection = new String[]{"COUNT (*) "};
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            projection = null;
        }

        Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            int count = 0;
            while (c.moveToNext()) {
                count++;
            }
            c.close();
            return count;
        } else {
            if (c != null && c.moveToNext()) {
                int count = c.getInt(0);
                c.close();
                return count;
            }
            return 0;
        }
    }

    /**
     * 查询本地文件并进行分页
     */

    List<File> queryFilePage(FileCategory fileCategory, int limit, int offset) {
        List<File> fileList = new ArrayList<>();
        Uri uri = getContentUri(fileCategory);
        if (null == uri) {
            return fileList;
        }
        TimingLogger timingLogger = new TimingLogger("file_category", "query all files");
        String selection = buildSelection(fileCategory);
        String[] selectionArgs = buildSelectionArgs(fileCategory);
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED};
        // Below API 30 the page is cut in the query by adding LIMIT and OFFSET to the sort order.
        // For example, limit 20 and offset 40 give "_id DESC LIMIT 20 OFFSET 40". From 30 the full
        // result is fetched and paged by cursor position.
        boolean pageInQuery = Build.VERSION.SDK_INT < 30;
        String sortOrder = pageInQuery ? String.format(Locale.getDefault(), "_id DESC LIMIT %d OFFSET %d", limit, offset) : "_id DESC";
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            timingLogger.addSplit("query");
            if (null != c) {
                if (!pageInQuery) {
                    // Position offset-1 makes the first moveToNext land on row offset; for offset
                    // 0 this is -1, the before-first position.
                    c.moveToPosition(offset - 1);
                }
                int rows = 0;
                // rows counts cursor rows read, not files kept, so a page holds fewer than limit
                // files when some paths no longer exist.
                while ((pageInQuery || rows < limit) && c.moveToNext()) {
                    rows++;
                    String path = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    // Failures here, such as a null path that File rejects, are logged so that one
                    // bad row does not end the page.
                    try {
                        File file = new File(path);
                        if (file.exists()) {
                            fileList.add(file);
                        }
                    } catch (Exception ex) {
                        PelvaraLog.logException(ex);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        timingLogger.addSplit("loop");
        timingLogger.dumpToLog();
        return fileList;
    }

    /**
     * Unlike queryFilePage, this sorts newest-modified first, always pages by cursor position and
     * uses the context argument rather than the field. Only existing files count toward limit, so
     * with offset 40 and limit 20 it reads from row 40 until 20 existing files are found.
     */
    public List<File> queryCategoryFiles(Context context, FileCategory category, int limit, int offset) {
        List<File> files = new ArrayList<>();

        Uri uri = getContentUri(category);
        if (uri == null) {
            return files;
        }

        TimingLogger timingLogger = new TimingLogger("file_category", "query all files");

        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE
        };

        String selection = buildSelection(category);
        String[] selectionArgs = buildSelectionArgs(category);

        // try-with-resources closes the cursor on both normal exit and exception.
        try (Cursor cursor = context.getContentResolver().query(
                uri,
                projection,
                selection,
                selectionArgs,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
        )) {
            timingLogger.addSplit("query");
            // moveToPosition returns false when offset is past the last row, so the list stays
            // empty.
            if (cursor != null && cursor.moveToPosition(offset)) {
                int counted = 0;
                do {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                    String filePath = cursor.getString(columnIndex);
                    if (filePath != null) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            files.add(file);
                            counted++;
                            // The check comes after the add, so a limit of 0 or less still yields
                            // one file.
                            if (counted >= limit) {
                                break;
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IMAGE_CHECK", "Error querying images", e);
        }
        timingLogger.addSplit("loop");
        timingLogger.dumpToLog();
        return files;
    }

    /**
     * Lists directories first, then files, each group sorted by Utility.NAME_COMPARATOR. Names
     * starting with "." are hidden. An empty path falls back to the external storage directory. A
     * path that can't be listed gives an empty list, because listFiles returns null.
     */
    List<File> listDirectoryFiles(String path) {
        List<File> fileList = new ArrayList<>();
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        File root = new File(path);

        // Collect directories
        File[] dirs = root.listFiles(Utility.DIRECTORY_FILTER);
        if (dirs != null) {
            Arrays.sort(dirs, Utility.NAME_COMPARATOR);
            for (File dir : dirs) {
                if (!dir.getName().startsWith(".")) {
                    fileList.add(dir);
                }
            }
        }

        // Collect files
        File[] files = root.listFiles(Utility.FILE_FILTER);
        if (files != null) {
            Arrays.sort(files, Utility.NAME_COMPARATOR);
            for (File fileName : files) {
                if (!fileName.getName().startsWith(".")) {
                    fileList.add(fileName);
                }
            }
        }
        return fileList;
    }

    /**
     * Image, Audio, Video and All get no selection and take the whole collection. Doc and Rar
     * filter by one placeholder per MIME type, and Apk matches paths ending in ".apk".
     */
    private String buildSelection(FileCategory category) {
        String selection = null;
        switch (category) {
            case Doc:
                selection = "mime_type IN (" + buildPlaceholders(Utility.documentMimeTypes.size()) + ")";
                break;
            case Rar:
                selection = "mime_type IN (" + buildPlaceholders(Utility.archiveMimeTypes.size()) + ")";
                break;
            case Apk:
                selection = "_data LIKE ? ";
                break;
            default:
                break;
        }
        return selection;
    }

    /**
     * For example, n=3 gives "?,?,?", and the capacity 2n-1 fits that length exactly. n<1 throws,
     * so an empty MIME list for Doc or Rar makes buildSelection throw.
     */
    private String buildPlaceholders(int n) {
        if (n < 1) {
            throw new IllegalArgumentException("No placeholders");
        } else {
            StringBuilder ret = new StringBuilder(n * 2 - 1);
            ret.append("?");
            for (int i = 1; i < n; ++i) {
                ret.append(",?");
            }
            return ret.toString();
        }
    }

    /**
     * This matches buildSelection case by case. It returns null exactly where the selection is
     * null, the MIME lists in placeholder order, and "%.apk" as the LIKE suffix pattern.
     */
    private String[] buildSelectionArgs(FileCategory category) {
        switch (category) {
            case Image:
            case Video:
            case Audio:
                return null;
            case Doc:
                return Utility.documentMimeTypes.toArray(new String[0]);
            case Rar:
                return Utility.archiveMimeTypes.toArray(new String[0]);
            case Apk:
                return new String[]{"%.apk"};
            default:
                return null;
        }
    }

    /**
     * Media categories use their own collections, and Doc, Rar and Apk share the general
     * "external" files table. null for All is read by every caller as nothing to query.
     */
    private Uri getContentUri(FileCategory category) {
        switch (category) {
            case Image:
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            case Audio:
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            case Video:
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case Doc:
            case Rar:
            case Apk:
                return MediaStore.Files.getContentUri("external");
            default:
                return null;
        }
    }
}
