/*
 * Runs one HTTP download as a set of DownloadThread workers, each filling a byte range of
 * "<name>.tmp" in targetDir, and renames that file to its final name once total progress reaches
 * fileSize. start() or restart() goes through prepareAndStart, which reads saved per-thread rows
 * from DownloadManager to start fresh, resume from saved byte counts, or start over when the temp
 * file is gone, then submits the threads to the DownloadService executor. Workers post messages to
 * ThreadHandler, which forwards them to dispatchMessage on its Looper thread; dispatchMessage
 * updates progress and state, calls the listeners and relays status codes to uiHandler.
 */
package com.pelvara.app.oa.file.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelvara.app.oa.file.db.Download;
import com.pelvara.app.oa.file.db.DownloadManager;
import com.pelvara.app.oa.file.db.LocalFileManager;
import com.pelvara.app.oa.file.download.interfaces.OnDownloadListener;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 下载任务
 */
public class DownloadTask {
    private Context context;
    private Handler uiHandler;
    private String taskId;
    private String key;
    private String url;
    /**
     * A value of 0 or less means the size is unknown; initThreads then starts a single probe
     * thread, and dispatchMessage stores the real size once that thread reports it.
     */
    private long fileSize = -1;
    /**
     * Sum of bytes written by all threads, grown through updateProgress and capped at fileSize.
     */
    private long progress = 0;
    private String targetDir;
    private String name;
    private List<DownloadThread> threads;
    private Handler threadHandler;
    /**
     * Number of ranges the file is split into; it is the divisor in createThreads and
     * resumeThreads, so it must be set positive through setThreadCount before a start with a known
     * size.
     */
    private int threadCount = -1;
    private State state;
    /**
     * Every listener receives the failure, success and progress callbacks, in the order the
     * listeners were added.
     */
    private List<IDownloadListener> listeners = new ArrayList<>();

    private Map<String, String> headers;

    /**
     * Only sets up the handler; a task made through newInstance needs url, name, targetDir and the
     * other fields from the setters before start.
     */
    private DownloadTask() {
        threadHandler = new ThreadHandler(this);
    }

    public static DownloadTask newInstance() {
        return new DownloadTask();
    }

    public static interface FactoryMethod<T> {
        public T create(DownloadTask task);
    }

    /**
     * taskId falls back to the URL when the file has no id, so id-less tasks for the same URL
     * share one id.
     */
    public DownloadTask(DownloadFile file, IDownloadListener listener) {
        if (file.getId() != null) {
            this.taskId = file.getId();
        } else {
            this.taskId = file.getUrl();
        }
        this.url = file.getUrl();
        this.name = file.getName();
        this.targetDir = file.getTargetDir();
        this.headers = file.getHeader();
        this.fileSize = file.getSize();
        threadHandler = new ThreadHandler(this);
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        key = file.getKey();
    }

    public void addListener(IDownloadListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * 通知失败
     */
    private void notifyFailure() {
        state = State.FAILURE;
        if (listeners == null) {
            return;
        }
        for (IDownloadListener listener : listeners) {
            listener.onDownloadFailure();
        }
    }

    /**
     * 通知成功
     */
    private void notifySuccess(File file) {
        if (listeners == null) {
            return;
        }
        for (IDownloadListener listener : listeners) {
            listener.onDownloadSuccess(file);
        }
    }

    /**
     * The plain fraction goes to every listener; only OnDownloadListener implementations also
     * receive the second value.
     */
    private void notifyProgress(double progress, int remain) {
        if (listeners == null) {
            return;
        }
        for (IDownloadListener listener : listeners) {
            listener.onDownloadProgressChange(progress);
            if (listener instanceof OnDownloadListener)
                ((OnDownloadListener) listener).onDownloadProgress(progress, remain);
        }
    }

    /**
     * Runs on the Looper thread of ThreadHandler, so messages from all workers are handled one at
     * a time and progress is only summed here.
     */
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            /* 释放资源  */
            case 256:
            // A thread sends 256 when its request fails or its response status is 400 or more, and
            // 4097 when it cannot open the temp file; all threads are paused, the partial file is
            // deleted and 8196 goes to uiHandler.
            case 4097:
                pause();
                deleteTempFile();
                DownloadManager.getInstance().existsForTask(this);
                notifyFailure();
                sendStatusMessage(8196);
                break;
            // Stops all threads and reports failure but leaves the temp file on disk.
            case 259:
                pause();
                notifyFailure();
                PelvaraLog.error("download-task", "DOWNLOAD ERROR");
                sendStatusMessage(8195);
                break;
            // A thread sends this when reading its stream or writing the file throws; the temp
            // file is kept.
            case 261:
                pause(); // 下载失败，结束所有线程
                state = State.FAILURE;
                notifyFailure();
                PelvaraLog.info("download-task", "DOWNLOAD FAILURE");
                sendStatusMessage(8199);
                break;
            // Every thread sends this once its response arrives, but only a thread started with
            // endOffset 0 attaches _file_size; for the others getLong returns the default 0 and
            // only the state change applies. When a size arrives the remaining ranges are created,
            // e.g. 10 bytes over 3 threads adds threads for 3-5 and 6-9.
            case 258: {
                state = State.RUNNING;
                Bundle bundle = msg.getData();
                long fileSize = bundle.getLong("_file_size", 0);
                // 得到文件大小后，创建其余线程
                if (fileSize > 0) {
                    this.fileSize = fileSize;
                    resumeThreads(); // 继续新线程下载
                }
                break;
            }
            // Only the counter is reset; the threads' ranges stay as they are.
            case 263:
                // 重置进度
                progress = 0;
                break;
            // arg1 is the chunk just written and arg2 the sending thread's average bytes per
            // second. Skipped while fileSize is 0 or less, which also drops messages still queued
            // after cancel() zeroes it. The fraction is capped at 1: 750 of 1000 bytes gives 0.75
            // and passes arg2 on, while at 1 the second value becomes 0.
            case 262:
                // 更新进度
                if (fileSize > 0) {
                    updateProgress(msg.arg1);
                    double p = (double) progress / (double) fileSize > 1 ? 1 : (double) progress / (double) fileSize;
                    int arg2 = msg.arg2;
                    notifyProgress(p, p == 1 ? 0 : arg2);
                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(8194);
                }
                break;
            // Each thread sends this when its own range completes; only when the summed progress
            // covers fileSize and the task was not cancelled is 8193 posted and the .tmp file
            // renamed to the final path.
            case 260:
                PelvaraLog.info("download-task", "mProgress = " + progress);
                PelvaraLog.info("download-task", "mFileSize = " + fileSize);
                if (state != State.CANCEL && progress >= fileSize) { // 下载完
                    if (uiHandler != null) {
                        Message message = uiHandler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("_task_path", getFilePath());
                        message.setData(b);
                        message.what = 8193;
                        uiHandler.sendMessage(message);
                    }
                    boolean b = new File(getFilePath() + ".tmp").renameTo(new File(getFilePath()));
                    PelvaraLog.info("download-task", "rename ===>" + b);
                    DownloadManager.getInstance().existsForTask(this);
                }
                break;
        }
    }

    /**
     * Posts the given status code with the final file path under "_task_path"; does nothing when
     * no UI handler is set.
     */
    private void sendStatusMessage(int state) {
        if (uiHandler == null) return;
        Message message = this.uiHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("_task_path", getFilePath());
        message.setData(bundle);
        message.what = state;
        uiHandler.sendMessage(message);
    }

    /**
     * 创建线程，初始化线程
     */
    private void initThreads() {
        // With no known size a single thread gets offsets 0 to 0, which makes it send no Range
        // header and report the content length; the other ranges are added later by resumeThreads.
        if (fileSize <= 0) {
            threads = new ArrayList<>();
            threads.add(new DownloadThread(key, taskId, 0, url, name, targetDir, 0, 0, threadHandler, headers));
        } else {
            createThreads(new SparseArray<Long>());
        }
    }

    /**
     * sparseArray maps thread index to bytes already saved for that range; an empty array means a
     * fresh start with zeros for every index. Each range is fileSize / threadCount bytes with the
     * remainder added to the last: 10 bytes over 3 threads gives 0-2, 3-5 and 6-9. A saved count
     * moves that thread's start forward and is added to progress, so {0: 2} starts thread 0 at
     * byte 2 with progress 2.
     */
    private void createThreads(@NonNull SparseArray<Long> sparseArray) {
        if (sparseArray.size() == 0) {
            for (int i = 0; i < threadCount; i++) {
                sparseArray.put(i, 0L);
            }
        }
        if (threads == null)
            threads = new ArrayList<>();
        PelvaraLog.info("download-task", "max thread num: " + threadCount + "  " + sparseArray.get(0, 0L));
        // 根据线程数量来设置每条线程的下载量
        threads.clear();
        // Reset before summing the saved counts so progress matches what is already on disk.
        progress = 0;
        long block = fileSize / threadCount;
        long left = fileSize % threadCount;
        for (int i = 0; i < threadCount; ++i) {
            long currentBlock = i == threadCount - 1 ? (block + left) : block;
            // 开启线程进行下载
            long startOffset = i * block;
            threads.add(new DownloadThread(key, taskId, i, url,
                    name, targetDir, startOffset + sparseArray.get(i, 0L), startOffset
                    + currentBlock - 1, threadHandler, headers));
            progress += sparseArray.get(i, 0L);
        }
    }

    /**
     * Called once the probe thread has reported the size; thread 0 keeps running and only gets a
     * new end offset, so threads must hold that probe thread at index 0. New threads start right
     * away only when context is a DownloadService; otherwise they are just added to the list.
     */
    private void resumeThreads() {
        long block = fileSize / threadCount;
        long left = fileSize % threadCount;
        // first thread has resumed
        threads.get(0).setEndOffset(block);
        // then create the last threads, index [1, threadCount)
        for (int i = 1; i < threadCount; ++i) {
            long currentBlock = i == threadCount - 1 ? (block + left) : block;
            // 开启线程进行下载
            long startOffset = i * block;
            DownloadThread thread = new DownloadThread(key, taskId, i, url,
                    name, targetDir, startOffset, startOffset
                    + currentBlock - 1, threadHandler, headers);
            threads.add(thread);
            if (context instanceof DownloadService) {
                ((DownloadService) context).getExecutor().execute(thread);
            }
        }
    }

    /**
     * Clamps to at most 5 threads, so 8 becomes 5; smaller values are stored as given.
     */
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount > 5
                ? 5 : threadCount;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setContextAndUiHandler(Context context, Handler uiHandler) {
        this.context = context;
        this.uiHandler = uiHandler;
    }

    public List<DownloadThread> getThreads() {
        return threads;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Final path of the file; the working copy is this path plus ".tmp".
     */
    public String getFilePath() {
        return new File(targetDir, name).getAbsolutePath();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getName() {
        return name;
    }

    public long getProgress() {
        return progress;
    }

    public String getKey() {
        // Never returns null: a null or empty key becomes "".
        return TextUtils.isEmpty(key) ? "" : key;
    }

    /**
     * 删除临时文件
     */
    private boolean deleteTempFile() {
        // The result is false both when the file does not exist and when deleting it fails.
        boolean result = new File(getFilePath() + ".tmp").delete();
        if (result) {
            PelvaraLog.info("download-task", "delete temp file success");
        } else {
            PelvaraLog.error("download-task", "delete temp file failed!!!");
        }
        return result;
    }

    /**
     * 创建临时文件
     */
    private boolean createTempFile() {
        // Returns false without changes if the temp file already exists; otherwise creates
        // targetDir when missing and an empty file, with an IOException turned into false.
        File file = new File(getFilePath() + ".tmp");
        if (file.exists()) {
            return false;
        }
        file = new File(targetDir);
        boolean mkdirs;
        if (!file.exists()) {
            mkdirs = file.mkdirs();
            PelvaraLog.info("download-task", "mkdirs " + mkdirs);
        }
        file = new File(targetDir, name + ".tmp");
        try {
            boolean newFile = file.createNewFile();
            PelvaraLog.info("download-task", "createNewFile " + newFile);
            return newFile;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * synchronized guards the read-add-write of progress. The total is capped: with fileSize 100,
     * progress 95 plus a 10-byte chunk logs an error and stores 100.
     */
    private synchronized void updateProgress(int p) {
        progress += p;
        if (progress > fileSize) {
            PelvaraLog.error("download-task", "unexpected progress " + progress + "/" + fileSize);
            progress = fileSize;
        }
        PelvaraLog.debug("download-task", "update progress " + progress + "/" + fileSize);
    }

    private void markPending() {
        state = State.PENDING;
    }

    /**
     * Threads only run when context is a DownloadService. When that service holds no tasks, queued
     * runnables are cleared first so leftovers do not run ahead of these threads.
     */
    private void submitToExecutor() {
        if (!(context instanceof DownloadService)) return;
        ThreadPoolExecutor executor = ((DownloadService) context).getExecutor();
        if (((DownloadService) context).getTasks().size() == 0) {
            try {
                executor.getQueue().clear();
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
        }
        for (DownloadThread thread : threads) {
            executor.execute(thread);
        }
    }

    private void prepareAndStart() {
        // No saved rows means a fresh download; rows plus an existing temp file resume each thread
        // from its saved count; rows without the temp file start over from zero.
        List<Download> downloads = DownloadManager.getInstance().queryDownloads(this);
        if (downloads.size() <= 0) {
            // 删除残留的临时文件
            if (DownloadManager.fileExists(getFilePath() + ".tmp")) {
                // Deleting first lets createTempFile make a new empty file, since it refuses when
                // one already exists.
                deleteTempFile();
            }
            createTempFile();
            initThreads();
            // 数据库中记录正在下载的任务状态
            DownloadManager.getInstance().insertThreads(this);

            submitToExecutor();

        } else {
            if (DownloadManager.fileExists(
                    getFilePath() + ".tmp")) {
                SparseArray<Long> threadDownloadBytes = new SparseArray<>();
                // Each row's downloadBytes becomes the resume point of the thread with that index.
                for (Download download : downloads) {
                    // 出错的线程从头开始下载
                    if (download.status == 5) {
                        threadDownloadBytes.put(download.threadIndex, 0L);
                        progress = 0;
                    } else {
                        threadDownloadBytes.put(download.threadIndex, download.downloadBytes);
                    }
                }
                createThreads(threadDownloadBytes);
                DownloadManager.getInstance().resetThreads(this);

                submitToExecutor();

            } else {
                // 如果本地文件不存在，则重新下载
                DownloadManager.getInstance().existsForTask(this);
                progress = 0;
                createTempFile();
                initThreads();

                submitToExecutor();
            }
        }
    }

    /**
     * Runs prepareAndStart on the caller's thread, so the query, file work and thread setup happen
     * before this returns.
     */
    public void start() {
        if (listeners == null) {
            PelvaraLog.error("DownloadTask ", "listener not set!!!");
            return;
        }
        markPending();
        prepareAndStart();
    }

    /**
     * Sets each thread's paused flag; a thread stops after its current read, stores its byte count
     * and exits, which start or restart can later resume from.
     */
    public void pause() {
        state = State.PAUSED;
        if (threads == null) return;
        for (DownloadThread thread : threads) {
            thread.pause();
        }
    }

    public void cancel() {
        pause();
        state = State.CANCEL;
        DownloadManager.getInstance().existsForTask(this);
        // 删除文件
        deleteTempFile();

        // Zeroed after pausing so progress messages still queued from threads are ignored in
        // dispatchMessage; state CANCEL also keeps a late completion from renaming the file.
        fileSize = 0;

        if (uiHandler == null) return;
        Message message = uiHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("_task_path", getFilePath());
        message.setData(bundle);
        message.what = 8198;
        uiHandler.sendMessage(message);
    }

    /**
     * Unlike start, does not check the listener list first.
     */
    public void restart() {
        state = State.PENDING;
        prepareAndStart();
    }

    /**
     * dispatchMessage never calls this, so success listeners fire and the file is recorded only
     * when a caller invokes it.
     */
    public void finish() {
        state = State.SUCCESS;
        notifySuccess(new File(getFilePath()));
        LocalFileManager.getInstance().saveFromTask(this);
    }

    /**
     * Holds the task weakly so queued messages do not keep it alive; messages arriving after it is
     * collected are dropped. Built with the no-argument Handler constructor, it is bound to the
     * Looper of the thread that constructs the task.
     */
    private static class ThreadHandler extends Handler {

        private final WeakReference<DownloadTask> taskRef;

        public ThreadHandler(DownloadTask task) {
            taskRef = new WeakReference<>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadTask task = taskRef.get();
            if (task != null) {
                task.dispatchMessage(msg);
            }
        }
    }

    public static enum State {
        PENDING,
        RUNNING,
        PAUSED,
        CANCEL,
        SUCCESS,
        FAILURE
    }
}
