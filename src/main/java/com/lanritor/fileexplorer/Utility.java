/*
 * Static helpers for file browsing: MIME type sets for document and archive categories,
 * comparators that sort files by name or newest first, filters that split a listing into plain
 * files and directories, extension-based image detection and icon choice, and the chain of parent
 * directories from external storage down to a given file. Everything is static and the class
 * cannot be instantiated.
 */
package com.lanritor.fileexplorer;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanritor.file.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Utility
 *
 * Description：file utilities
 *
 */
final class Utility {
    private Utility() {}

    /**
     * The double-brace initializer creates an anonymous HashSet subclass. The set is public and
     * mutable, and is meant for exact membership tests on MIME strings.
     */
    public final static HashSet<String> documentMimeTypes  = new HashSet<String>() {{
        add("text/plain");
        add("application/msword");
        add("application/excel");
        add("application/vnd.ms-excel");
        add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        add("application/powerpoint");
        add("application/mspowerpoint");
        add("application/vnd.ms-powerpoint");
        add("application/pdf");
    }};

    public final static HashSet<String> archiveMimeTypes  = new HashSet<String>() {{
        add("application/x-rar-compressed");
        add("application/zip");
        add("application/x-7z-compressed");
        add("application/vnd.ms-cab-compressed");
        add("application/x-tar");
        add("application/gzip");
        add("application/x-gzip");
        add("application/x-compressed");
        add("application/x-bzip");
        add("application/x-bzip2");
        add("application/java-archive");
    }};

    static Comparator<File> NAME_COMPARATOR     = new Comparator<File>() {
        // Case-insensitive ordering: "b.txt" and "A.txt" compare as "b.txt" and "a.txt", so A.txt
        // sorts first. toLowerCase uses the default locale.
        public int compare(File this_, File another) {
            return compareByName(this_, another);
        }

        int compareByName(File this_, File another) {
            return this_.getName().toLowerCase().compareTo(another.getName().toLowerCase());
        }
    };
    static Comparator<File> DATE_COMPARATOR     = new Comparator<File>() {

        @Override
        public int compare(File this_, File another) {
            return compareByDate(this_, another);
        }

        int compareByDate(File this_, File another) {
            // Newest first: when this_ was modified at 200 and another at 100, the result is -1,
            // so this_ sorts earlier.
            final long lastModified     = another.lastModified();
            final long thisLastModified = this_.lastModified();
            return lastModified < thisLastModified ? -1 : (lastModified == thisLastModified ? 0 : 1);
        }
    };

    static FileFilter FILE_FILTER       = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // A path that does not exist is neither a file nor a directory, so it passes neither
            // filter.
            return pathname.isFile();
        }
    };

    static FileFilter DIRECTORY_FILTER  = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };

    static boolean isImageFile(@NonNull String name) {
        String extension;
        // The extension is taken from the last dot and keeps the dot, so "a.b.PNG" gives ".PNG",
        // then ".png". A name with no dot yields null, which equals none of the constants, so the
        // result is false.
        if (name.contains("."))
            extension = name.substring(name.lastIndexOf("."));
        else extension = null;
        if (extension != null)
            extension = extension.toLowerCase();
        return ".jpg".equals(extension) || ".png".equals(extension) || ".gif".equals(extension)
                || ".jpeg".equals(extension) || ".tiff".equals(extension) || ".swf".equals(extension)
                || ".svg".equals(extension);
    }

    public static int getFileIconRes(String fileName) {
        if (fileName == null) {
            return R.drawable.unknown;
        }

        String extension;
        if (fileName.contains("."))
            extension = fileName.substring(fileName.lastIndexOf("."));
        else
            extension = null;

        if (extension == null) {
            return R.drawable.unknown;
        }
        // Lowercasing lets "REPORT.DOCX" match ".docx"; a name ending in a bare dot yields ".",
        // which falls through to unknown.
        extension = extension.toLowerCase(Locale.getDefault());

        // The branches are tested top to bottom and the first match decides the icon.
        if (".doc".equals(extension)
                || ".docx".equals(extension)) {
            return R.drawable.word;

        } else if (".ppt".equals(extension)
                || ".pptx".equals(extension)) {
            return R.drawable.ppt;

        } else if (".xls".equals(extension)
                || ".xlsx".equals(extension)
                ) {
            return R.drawable.excel;

        }

        else if (".zip".equals(extension)) {
            return R.drawable.zip;
        } else if (".rar".equals(extension)) {
            return R.drawable.rar;
        }

        else if (".pdf".equals(extension)) {
            return R.drawable.pdf;

        } else if (".rtf".equals(extension)) {
            return R.drawable.rtf;

        }

        else if (".keynote".equals(extension)) {
            return R.drawable.keynote;
        } else if (".numbers".equals(extension)) {
            return R.drawable.numbers;
        } else if (".pages".equals(extension)) {
            return R.drawable.pages;
        }


        else if (".txt".equals(extension)) {

            return R.drawable.txt;
        }

        else if (".jpg".equals(extension) || ".png".equals(extension)
                || ".gif".equals(extension) || ".jpeg".equals(extension)
                || ".tiff".equals(extension) || ".swf".equals(extension)
                || ".svg".equals(extension)) {
            return R.drawable.photo;

        }

        else if (".apk".equals(extension)) {
            return R.drawable.apk;

        }

        else if (".3gp".equals(extension)
                || ".asf".equals(extension)
                || ".avi".equals(extension)
                || ".m4u".equals(extension)
                || ".m4v".equals(extension)
                || ".mov".equals(extension)
                || ".mp4".equals(extension)
                || ".mpe".equals(extension)
                || ".mpeg".equals(extension)
                || ".mpg".equals(extension)
                || ".mpg4".equals(extension)
                || ".rmvb".equals(extension)) {
            return R.drawable.video;

        }

        else if (".m3u".equals(extension)
                || ".m4a".equals(extension)
                || ".m4b".equals(extension)
                || ".m4p".equals(extension)
                || ".m4p".equals(extension)
                || ".mp2".equals(extension)
                || ".mp3".equals(extension)
                || ".mpga".equals(extension)
                || ".ogg".equals(extension)
                || ".wav".equals(extension)
                || ".wma".equals(extension)
                || ".wmv".equals(extension)) {
            return R.drawable.audio;
        }

        else {
            return R.drawable.unknown;
        }

    }
    /**
     * Walks up from the file until it reaches the external storage root or the filesystem root,
     * then reverses the list so the outermost directory comes first. With storage at /sdcard,
     * /sdcard/DCIM/Camera gives [/sdcard, /sdcard/DCIM, /sdcard/DCIM/Camera]. A null file gives an
     * empty list, and a file outside storage climbs all the way to "/".
     */
    static List<File> getAncestors(File file) {
        List<File> ancestors    = new ArrayList<>();
        if (file == null) return ancestors;
        while (true) {
            // The file is added before the stop test, so the storage root itself, or the starting
            // file if it is that root, is included.
            ancestors.add(file);
            File parent = file.getParentFile();
            if (parent == null || TextUtils.equals(file.getAbsolutePath(), Environment.getExternalStorageDirectory().getAbsolutePath())) {
                break;
            } else {
                file = parent;
            }
        }

        Collections.reverse(ancestors);

        return ancestors;
    }
}
