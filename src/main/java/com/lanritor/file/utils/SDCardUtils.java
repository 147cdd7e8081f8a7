/*
 * Builds folder paths under external storage, creates some of them, and saves bitmaps as JPEG
 * files into wbgPhotoDir. The paths are fixed when the class loads, and the static block runs
 * createDirs then; saveBitmapAsJpeg runs it again before each save, so folders removed in between
 * come back.
 */
package com.lanritor.file.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardUtils {

    /**
     * Read once at class load, so every derived path keeps the storage location seen then.
     */
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

    public static final String appRootDir = externalStoragePath + "/GCT/";
    public static final String downloadDir = externalStoragePath + "/GCT/download/";
    public static final String downloadFileDir = externalStoragePath + "/GCT/download/";
    public static final String photoDir = externalStoragePath + "/GCT/photo/";
    public static final String attachmentDir = externalStoragePath + "/GCT/attachment/";
    public static final String webDir = externalStoragePath + "/GCT/web/";
    public static final String attendanceLogDir = externalStoragePath + "/GCT/kaoqinlog/";
    public static final String logDir = externalStoragePath + "/GCT/log/";
    public static final String cacheDir = appRootDir + "/cache/";
    public static final String wbgPhotoDir = externalStoragePath + "/GCT/wbg_photo/";
    public static final String noMediaFile = wbgPhotoDir + ".nomedia";

    static {
        createDirs();
    }

    /**
     * Creates only the root, cache, wbg_photo and web folders and the .nomedia file, and only
     * while storage is mounted; mkdirs results are ignored and only an IOException from
     * createNewFile is logged.
     */
    private static void createDirs() {
        try {
            if (isSdCardMounted()) {
                File appRootFile = new File(appRootDir);
                if (!appRootFile.exists()) {
                    appRootFile.mkdirs();
                }

                File cacheFile = new File(cacheDir);
                if (!cacheFile.exists()) {
                    cacheFile.mkdirs();
                }

                File wbgPhotoFile = new File(wbgPhotoDir);
                if (!wbgPhotoFile.exists()) {
                    wbgPhotoFile.mkdirs();
                }

                // Comes after wbgPhotoDir because createNewFile needs the parent folder; by
                // Android convention a .nomedia file keeps the media scanner out of that folder.
                File noMediaFileObj = new File(noMediaFile);
                if (!noMediaFileObj.exists()) {
                    noMediaFileObj.createNewFile();
                }

                File webFile = new File(webDir);
                if (!webFile.exists()) {
                    webFile.mkdirs();
                }
            }
        } catch (IOException e) {
            PelvaraLog.logException(e);
        }
    }

    /**
     * 判断SD卡是否存在并且挂载上
     *
     * @return true if sd card mounted
     */
    public static boolean isSdCardMounted() {
        // Read-only storage reports a different state, so it counts as not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // /////////////////////图片压缩相关//////////////////////////////////

    /**
     * 把图片存放到SD卡上，需要先判断SD卡是否存在
     *
     * @param bm   要保存的图片
     * @param file 保存的文件路径
     * @return 是否成功
     */
    public static boolean saveBitmap(final Bitmap bm, final File file) {

        // Compresses the whole image to JPEG at quality 60 in memory, then writes it in one call;
        // finally closes the stream even when the write throws, and any failure is logged and
        // returns false.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
            } finally {
                fos.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            PelvaraLog.logException(e);
            return false;
        } catch (IOException e) {
            PelvaraLog.logException(e);
            return false;
        }
    }

    /**
     * 把图片存放到默认路径 并用系统时间格式化一个文件名称
     *
     * @param bm 需要保存的图片
     * @return 保存后的文件路径，保存失败时为 null
     */
    public static File saveBitmapAsJpeg(final Bitmap bm) {
        createDirs();
        // Names the file by the current time in milliseconds plus .jpeg.
        final String filePath = wbgPhotoDir + System.currentTimeMillis() + ".jpeg";
        File saveJpegFile = new File(filePath);
        // Null when writing failed, so the caller keeps its own file.
        return SDCardUtils.saveBitmap(bm, saveJpegFile) ? saveJpegFile : null;
    }
}
