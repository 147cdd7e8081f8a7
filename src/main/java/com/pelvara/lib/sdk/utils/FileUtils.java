package com.pelvara.lib.sdk.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Local file helpers. A local file is named in two forms: its path ("/sdcard/a.jpg") and its file URL
 * ("file:///sdcard/a.jpg"), which is how attachments and images keep it next to remote URLs.
 */
public class FileUtils {

    private static final String FILE_SCHEME = "file://";

    /** Less free space than this (in bytes) counts as not enough storage. */
    private static final long MIN_FREE_STORAGE = 10L * 1024 * 1024;

    /**
     * "/sdcard/a.jpg" gives "file:///sdcard/a.jpg"; anything that is no local path (a file or http URL, a
     * server's file id) or is empty is returned as given.
     */
    public static String toFileUrl(String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            return path;
        }
        return FILE_SCHEME + path;
    }

    /**
     * "file:///sdcard/a.jpg" gives "/sdcard/a.jpg"; anything else is returned as given.
     */
    public static String toLocalPath(String url) {
        if (url != null && url.startsWith(FILE_SCHEME)) {
            return url.substring(FILE_SCHEME.length());
        }
        return url;
    }

    /**
     * Whether the URL names a local file (a file URL), as opposed to a remote one.
     */
    public static boolean isLocalFilePath(String url) {
        return url != null && url.startsWith(FILE_SCHEME);
    }

    public static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * "/a/b/report.doc" gives "report.doc".
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) return path;
        int index = path.lastIndexOf(File.separatorChar);
        return index < 0 ? path : path.substring(index + 1);
    }

    /**
     * The extension without the dot: "report.DOC" gives "DOC"; "" when the name has none.
     */
    public static String getExtensionName(String filename) {
        if (TextUtils.isEmpty(filename)) return "";
        int dot = filename.lastIndexOf('.');
        if (dot < 0 || dot == filename.length() - 1) return "";
        return filename.substring(dot + 1);
    }

    /**
     * The extension with the dot: "report.doc" gives ".doc"; "" when the name has none.
     */
    public static String getFileExtension(String filename) {
        String extension = getExtensionName(filename);
        return extension.isEmpty() ? "" : "." + extension;
    }

    /**
     * Makes the directory and its parents; true when it exists afterwards.
     */
    public static boolean makeDirs(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Makes the file (and its directory) when it does not exist yet; the file, or null when it cannot
     * be made.
     */
    public static File createFile(String path) {
        if (TextUtils.isEmpty(path)) return null;
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            PelvaraLog.logException(e);
        }
        return null;
    }

    /**
     * Whether external storage is mounted and writable.
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes a file, or a directory with everything in it; true when nothing is left at the path.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return true;
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) return true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Copies the file, replacing the target and making its directory when needed.
     */
    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * The file's text, lines joined by '\n'; null when it does not exist or cannot be read.
     */
    public static StringBuilder readFileToString(String path) {
        File file = new File(path);
        if (!file.isFile()) return null;
        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (content.length() > 0) content.append('\n');
                content.append(line);
            }
        } catch (IOException e) {
            PelvaraLog.logException(e);
            return null;
        }
        return content;
    }

    /**
     * The file's text; "" when it does not exist or cannot be read.
     */
    public static String readFile(String path) {
        StringBuilder content = readFileToString(path);
        return content == null ? "" : content.toString();
    }

    /**
     * The MD5 of the file's bytes as 32 lower-case hex digits; null when it cannot be read.
     */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return MD5.toHex(digest.digest());
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return null;
        }
    }

    /**
     * The files of the given paths that exist, in order.
     */
    public static List<File> getExistingFiles(List<String> paths) {
        List<File> files = new ArrayList<>();
        if (paths == null) return files;
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) continue;
            File file = new File(toLocalPath(path));
            if (file.isFile()) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Whether the data partition (and, when mounted, external storage) has at least 10 MB free.
     */
    public static boolean hasEnoughStorage() {
        if (freeBytes(Environment.getDataDirectory()) < MIN_FREE_STORAGE) {
            return false;
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return freeBytes(Environment.getExternalStorageDirectory()) >= MIN_FREE_STORAGE;
        }
        return true;
    }

    private static long freeBytes(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            // a directory that cannot be asked is taken as having room
            return Long.MAX_VALUE;
        }
    }

    /**
     * The local path of a file:// or content:// URI (for content, the MediaStore data column); null when
     * the URI names no local file.
     */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) && App.application != null) {
            Cursor cursor = null;
            try {
                cursor = App.application.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) return cursor.getString(index);
                }
            } catch (Exception e) {
                PelvaraLog.logException(e);
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return null;
    }

    /**
     * Unpacks a zip from the app's assets into the directory, keeping its folders.
     */
    public static void unzipFromAssets(String assetName, String outputDirectory) throws IOException {
        File outDir = new File(outputDirectory);
        if (!outDir.exists() && !outDir.mkdirs()) {
            throw new IOException("cannot create " + outputDirectory);
        }
        String outPath = outDir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(App.application.getAssets().open(assetName))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                // entries may not leave the output directory ("../x")
                if (!target.getCanonicalPath().startsWith(outPath)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) parent.mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        copy(zip, out);
                    }
                }
                zip.closeEntry();
            }
        }
    }
}
