/*
 * Downloads one byte range of a URL over OkHttp and writes it at the matching offset of the shared
 * "<name>.tmp" file, so several instances can fill one file in parallel. run builds the request,
 * with a Range header when endOffset is set, retries without it on 416, and reports the outcome to
 * the owning task's Handler; transfer then copies the body in 1 KB chunks, posting a message per
 * chunk. Thread state is stored through DownloadManager at each step, and pause() from another
 * thread ends the copy loop after the current chunk.
 */
package com.pelvara.app.oa.file.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvara.app.oa.file.db.DownloadManager;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载线程
 */
public class DownloadThread extends Thread {
    private static String logTag = "DownloadThread";
    private String url;
    private String taskId;           //任务唯一标示
    private String key;            //下载文件标示
    private int threadIndex;        //下载线程的ID
    private String name;            //本地显示名
    private String dir;            //本地路径
    /**
     * volatile so a pause() from another thread is seen by the copy loop; run clears it when the
     * thread starts.
     */
    private volatile boolean paused = true;              //暂停标志
    /**
     * Inclusive byte range; an endOffset of 0 marks a probe thread that requests the whole file
     * and reports its length.
     */
    private long startOffset;
    private long endOffset;
    private Handler handler;
    /**
     * Bytes written by this run only, not counting bytes saved before a resume.
     */
    private long downloadedBytes = 0;
    private Map<String, String> headers;

    public DownloadThread(String key, String taskId, int threadIndex, String url, String name,
                          String dir, long startOffset, long endOffset, Handler handler,
                          Map<String, String> headers) {
        this.key = key;
        this.taskId = taskId;
        this.threadIndex = threadIndex;
        this.url = url;
        this.name = name;
        this.dir = dir;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.handler = handler;
        this.headers = headers == null ? new HashMap<String, String>() : headers;
    }

    @Override
    public void run() {
        PelvaraLog.info(logTag + " " + threadIndex, "run start...");
        paused = false;
        Request.Builder builder = DownloadManager.buildRequest(headers).url(url);
        // HTTP ranges are inclusive, so start 3 and end 5 send "bytes=3-5" for 3 bytes.
        if (this.endOffset > 0) {
            builder.addHeader("range", ("bytes=" + startOffset + "-" + this.endOffset));
        }
        Request request = builder.build();
        Call call = DownloadManager.getHttpClient().newCall(request);
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            call.cancel();
            PelvaraLog.error(logTag + threadIndex, "run() request Exception! ", e);
            handler.sendEmptyMessage(256);
            DownloadManager.getInstance().updateThreadState(this, 5);
            return;
        }
        PelvaraLog.info(logTag + " " + threadIndex, "code: " + response.code());
        // 416 means the server rejected the range; existsThread is called for this thread and the
        // whole file is requested again without a Range header.
        if (response.code() == 416) {
            response.close();
            DownloadManager.getInstance().existsThread(this);
            request = DownloadManager.buildRequest(headers).url(url).build();
            call = DownloadManager.getHttpClient().newCall(request);
            try {
                response = call.execute();
            } catch (IOException e) {
                call.cancel();
                PelvaraLog.error(logTag + threadIndex, "run() request Exception! ", e);
                handler.sendEmptyMessage(256);
                DownloadManager.getInstance().updateThreadState(this, 5);
                return;
            }
        }
        // Any status of 400 or more, including a second 416, is reported as 256 with state 5
        // stored for this thread.
        if (response.code() >= 400) {
            response.close();
            handler.sendEmptyMessage(256);
            DownloadManager.getInstance().updateThreadState(this, 5);
            return;
        }
        // A reply other than 206 ignores the range and sends the file from its first byte, so
        // writing restarts at offset 0.
        boolean supportRange = response.code() == 206;
        if (!supportRange) startOffset = 0;
        ResponseBody body = response.body();
        InputStream is = body.byteStream();
        RandomAccessFile accessFile;
        try {
            accessFile = new RandomAccessFile(dir + "/" + name + ".tmp", "rw");
        } catch (IOException e) {
            PelvaraLog.error(logTag + threadIndex, "run() new File Exception! ", e);
            handler.sendEmptyMessage(4097);
            DownloadManager.getInstance().updateThreadState(this, 5);
            return;
        }
        // 258 is sent on every path that gets here; only a probe attaches the content length and
        // widens its own range to it, e.g. a length of 1000 gives endOffset 1000, so the
        // completion check in transfer has a real target.
        Message message = handler.obtainMessage();
        message.what = 258;
        if (this.endOffset == 0) {
            long contentLength = body.contentLength();
            Bundle bundle = new Bundle();
            bundle.putLong("_file_size", contentLength);
            message.setData(bundle);
            this.startOffset = 0;
            this.endOffset = contentLength;
        }
        handler.sendMessage(message);
        transfer(is, accessFile);
        PelvaraLog.info(logTag + threadIndex, "---->run end");
    }

    private void transfer(InputStream is, RandomAccessFile accessFile) {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
        try {
            long start = System.currentTimeMillis();
            accessFile.seek(startOffset);
            PelvaraLog.info("download-thread-" + threadIndex, "read bytes " + startOffset + "-" + this.endOffset);
            byte[] buffer = new byte[1024];
            int numRead = -1;
            DownloadManager.getInstance().updateThreadState(this, 1);
            // interrupted() 检查并清除执行线程的中断标志
            while (!interrupted() && !paused && (numRead = bufferedInputStream.read(buffer, 0, 1024)) > 0) {
                downloadedBytes += numRead;
                accessFile.write(buffer, 0, numRead);
                long end = System.currentTimeMillis();
                // Average speed in bytes per second since transfer began: 2048 bytes after 500 ms
                // gives 4096, and 0 when no time has passed.
                int speed = end - start > 0 ? (int) (1000 * downloadedBytes / (end - start)) : 0;
                Message message = handler.obtainMessage();
                message.arg1 = numRead;
                message.arg2 = speed;
                message.what = 262;
                handler.sendMessage(message);
            }
            PelvaraLog.info("download-thread-" + threadIndex, !interrupted() + " %d " + !paused, numRead);
            // The byte count is stored on every normal loop exit, so a later resume can start from
            // it.
            DownloadManager.getInstance().updateDownloadBytes(this);
            // A pause, or a stream that ended before the range was covered, stores state 2 without
            // telling the task; otherwise state 4 is stored and 260 tells the task this range is
            // done.
            if (paused || !(downloadedBytes >= endOffset - startOffset)) {
                DownloadManager.getInstance().updateThreadState(this, 2);
                PelvaraLog.info("download-thread-" + threadIndex, "download paused! ");
            } else {
                PelvaraLog.info("download-thread-" + threadIndex, "download finished with "
                        + startOffset + "-" + this.endOffset + " progress " + downloadedBytes);
                DownloadManager.getInstance().updateThreadState(this, 4);
                Message p = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.clear();
                bundle.putInt("thread_index", getThreadIndex());
                p.what = 260;
                p.setData(bundle);
                handler.sendMessage(p);
                accessFile.close();
            }
        } catch (IOException e) {
            PelvaraLog.error(logTag, "Fail with stream ", e);
            handler.sendEmptyMessage(261);
            DownloadManager.getInstance().updateThreadState(this, 5);
        } finally {
            try {
                bufferedInputStream.close();
                is.close();
                accessFile.close();
            } catch (IOException e) {
                PelvaraLog.error(logTag, "error close stream", e);
            }
        }
    }

    public void pause() {
        paused = true;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getThreadIndex() {
        return threadIndex;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Width of the range; a resumed thread starts later, so this shrinks by its saved bytes.
     */
    public long getRemaining() {
        return endOffset - startOffset;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * Used by the task once the probe learns the file size, to narrow thread 0 to the first block.
     */
    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public String getKey() {
        return key;
    }
}
