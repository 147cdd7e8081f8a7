/*
 * Local-file form of CommonFileModel that keeps a File and, when built from a file or path, copies
 * its name, size, modification time and url into the inherited fields. length and getPath then
 * read the live File, while the copied fields stay as captured; the set methods swap the File
 * without refreshing them.
 */
package com.lanritor.file.model;

import android.net.Uri;

import com.pelvara.lib.sdk.utils.FileUtils;

import java.io.File;

public class LocalFileWrapper extends CommonFileModel {

    public static final int FILE_FROM_CAMERA = 1;
    public static final int FILE_FROM_NORMAL = 2;

    private File mLocalFile;
    public int mFileFrom = FILE_FROM_NORMAL;

    public LocalFileWrapper() {
    }

    public LocalFileWrapper(File file) {
        mLocalFile = file;
        wrap();
    }

    public LocalFileWrapper(String localPath) {
        mLocalFile = new File(localPath);
        wrap();
    }

    /**
     * createdAt receives the last-modified time in milliseconds; a missing file gives 0 for both
     * length and createdAt.
     */
    private void wrap() {
        this.name = mLocalFile.getName();
        this.length = String.valueOf(mLocalFile.length());
        this.createdAt = String.valueOf(mLocalFile.lastModified());
        this.url = FileUtils.toFileUrl(mLocalFile.getAbsolutePath());
    }

    @Override
    public long length() {
        if (mLocalFile != null)
            return mLocalFile.length();
        else
            return 0;
    }

    public File get() {
        return mLocalFile;
    }

    public void set(String path) {
        mLocalFile = new File(path);
    }

    public void set(File file) {
        mLocalFile = file;
    }

    /**
     * Without a File, falls back to the path inside a local url, else an empty string.
     */
    @Override
    public String getPath() {

        if (mLocalFile == null) {
            if (FileUtils.isLocalFilePath(url))
                return Uri.parse(url).getPath();
            else
                return "";
        }

        return mLocalFile.getAbsolutePath();
    }

    @Override
    public boolean isLocalFile() {
        return true;
    }

    /**
     * 设置文件来源
     *
     * @param from @link{LocalFileWrapper#FILE_FROM_CAMERA}
     */
    public void setFileFrom(int from) {
        mFileFrom = from;
    }

    /**
     * Any from value other than the two constants makes both checks false.
     */
    public boolean isFromCamera() {
        return mFileFrom == FILE_FROM_CAMERA;
    }

    public boolean isFromNormal() {
        return mFileFrom == FILE_FROM_NORMAL;
    }
}
