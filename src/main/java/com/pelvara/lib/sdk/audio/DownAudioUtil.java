/*
 * Downloads audio files into an app cache directory under names derived from their urls and
 * reports the outcome to a DownResultListener. The static helpers map a url to one fixed path each
 * time: the audio directory, then MD5.encode of the url, then ".mp3". download() copies the stream
 * on a new thread into a uniquely named temporary file and renames it onto the url's path. It then
 * posts the result to a Handler, so the listener runs on the thread that created the instance.
 */
package com.pelvara.lib.sdk.audio;

import android.os.Handler;
import android.os.Message;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

/**
 * 语音下载工具
 */
public class DownAudioUtil{
    /**
     * Set once by getAudioDir() and then shared by every instance and static helper.
     */
    private static String cacheDir;
    /**
     * Created without a Looper, so it binds to the constructing thread; codes 1001, 1002 and 1003
     * map to success, failure and cancel.
     */
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    if (listener != null) listener.onSuccess();
                    break;
                case 1002:
                    if (listener != null) listener.onFailure();
                    break;
                case 1003:
                    if (listener != null) listener.onCancel();
                    break;
            }
        }
    };
    private DownResultListener listener;;

    /**
     * 获取语音缓存文件目录
     */
    public static String getAudioDir() {
        // Checked once without the lock and again inside it, so only one thread builds and stores
        // the path.
        if (cacheDir != null) return cacheDir;
        synchronized (DownAudioUtil.class) {
            if (cacheDir == null) {
                String dir = App.application.getCacheDir().getAbsolutePath() + "/audio/";
                File folderTemp = new File(dir + "a");
                // Calling mkdirs on a child path creates the audio directory as its parent; the
                // boolean result is not checked.
                folderTemp.mkdirs();
                cacheDir = dir;
            }
        }
        return cacheDir;
    }

    public DownAudioUtil(DownResultListener listener){
        this.listener = listener;
    }

    /**
     * 判断语音文件是否已缓存
     */
    public static boolean isCached(String url) {
        try {
            // Any exception while building the path counts as not cached.
            String filePath = getAudioDir() + MD5.encode(url) + ".mp3";
            return new File(filePath).exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取语音文件缓存的本地路径
     */
    public static String getCachePath(String url) {
        return getAudioDir() + MD5.encode(url) + ".mp3";
    }

    /**
     * 改变缓存文件的名称
     */
    public static void moveCache(String oldUrl, String newUrl) {
        File oldFile = getCacheFile(oldUrl);
        File newFile = getCacheFile(newUrl);
        if (oldFile != null && oldFile.exists()) {
            // The downloaded bytes stay and are moved to the name derived from newUrl; the
            // renameTo result is not checked.
            oldFile.renameTo(newFile);
        }
    }

    /**
     * 获取语音文件缓存的文件句柄
     */
    public static File getCacheFile(String url) {
        try {
            String filePath = getAudioDir() + MD5.encode(url) + ".mp3";
            return new File(filePath);
        } catch (Exception e) {
        }
        // Null comes back only when building the path threw.
        return null;
    }

    /**
     * 下载语音
     */
    public void download(final String url) {
        final File cacheFile = getCacheFile(url);
        // Data is written to a name derived from "temp" that is unique to this download and renamed
        // only when complete, so a partial file never appears under the url's own cache name.
        final File tempFile = getCacheFile("temp" + UUID.randomUUID());
        new Thread() {
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    File parent = cacheFile.getParentFile();
                    if (parent != null && !parent.exists()) parent.mkdirs();
                    if (tempFile.exists()) tempFile.delete();
                    tempFile.createNewFile();
                    is = PelvaraRestClient.openInputStream(url);
                    // When openInputStream gives null, no message is posted, so the listener hears
                    // neither success nor failure.
                    if (is != null) {
                        fos = new FileOutputStream(tempFile);
                        byte[] buffer = new byte[4096];
                        int count;
                        while ((count = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                        fos.flush();
                        // After this rename the temp file no longer exists, so the delete in
                        // finally finds nothing on success.
                        tempFile.renameTo(cacheFile);
                        handler.sendEmptyMessage(1001);
                    }
                } catch (Exception e) {
                    // Any failure, including one partway through the copy, reports failure; the
                    // temp file is removed below.
                    handler.sendEmptyMessage(1002);
                } finally {
                    try {
                        // Close failures are swallowed so they cannot replace the result already
                        // reported.
                        if (fos != null) fos.close();
                        if (is != null) is.close();
                    } catch (Exception e) {
                    }
                    if (tempFile.exists()) tempFile.delete();
                }
            }
        }.start();
    }

    public interface DownResultListener {
        void onSuccess();
        void onFailure();
        void onCancel();
    }
}
