/*
 * Stores per-thread download progress in the download table and rebuilds tasks from it, alongside
 * static helpers for download requests and storage checks. insertThreads writes one row per thread
 * with zero bytes and status 0. updateDownloadBytes and updateThreadState later rewrite a single
 * row, found by task id, url, file path and thread index. resetThreads moves existing rows to a
 * new task id, and loadTasks folds the rows that share a task id back into one DownloadTask for a
 * given key.
 */
package com.pelvara.app.oa.file.db;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.pelvara.app.oa.file.download.DownloadTask;
import com.pelvara.app.oa.file.download.DownloadThread;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.tencent.wcdb.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 负责数据库操作以及一些工具方法
 * <p>
 */
public final class DownloadManager extends FileBaseManager<Download> {

    private DownloadManager() {
    }

    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built object;
     * release clears it so the next call builds a new manager.
     */
    private static volatile DownloadManager instance;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only drops the singleton; FileDatabaseHelper.release calls this on each registered manager
     * before closing the database.
     */
    @Override
    public void release() {
        instance = null;
    }

    @Override
    public String getTableName() {
        return "download";
    }

    public Download fromCursor(Cursor cursor) {
        return Download.fromCursor(cursor);
    }

    public ContentValues toContentValues(Download download) {
        return Download.toContentValues(download);
    }


    /**
     * 获取OkHttpClient实例
     */
    public static OkHttpClient getHttpClient() {
        return PelvaraRestClient.getOkHttpClient();
    }

    /**
     * 获取默认用于下载请求的Builder
     */
    public static Request.Builder buildRequest(@Nullable Map<String, String> headers) {
        // Starts from the client's shared default headers; a null map there is treated as empty.
        LinkedHashMap<String, String> headersMap = PelvaraRestClient.getHeaders().headersMap;
        if (headersMap == null) {
            headersMap = new LinkedHashMap<>();
        }
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        // Copies into a new map so removing Accept never touches the shared defaults. Caller
        // headers go in last and replace defaults of the same name: defaults Accept and
        // Authorization plus a caller Range give Authorization then Range.
        Map<String, String> map = new LinkedHashMap<>(headersMap);
        map.remove("Accept");//下载请求不带默认的Accept头
        map.putAll(headers);

        return new Request.Builder().headers(Headers.of(map));
    }

    public static Request.Builder defaultRequestBuilder() {
        return buildRequest(null);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Free bytes on primary external storage, or 0 when StatFs throws, so 0 can mean no space or
     * no answer.
     */
    public static long getAvailableStorageBytes() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // The long getters need API 18; before that the int block size is cast to long first,
            // because 4096 bytes times 1,000,000 blocks is 4,096,000,000, past the int maximum.
            if (Build.VERSION.SDK_INT >= 18) {
                return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            } else {
                return (long) stat.getBlockSize() * stat.getAvailableBlocks();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Insert the threads to the table
     *
     * @param task the downloading task entity
     */
    public void insertThreads(DownloadTask task) {
        List<DownloadThread> threads = task.getThreads();
        for (DownloadThread thread : threads) {
            Download download = new Download();
            download.taskId = task.getTaskId();
            download.threadId = thread.getId();
            download.threadIndex = thread.getThreadIndex();
            // A fresh row starts with nothing downloaded, status 0, and the thread's current
            // remaining bytes as its block size.
            download.downloadBytes = 0;
            download.filePath = task.getFilePath();
            download.url = task.getUrl();
            download.blockSize = thread.getRemaining();
            download.status = 0;
            download.key = task.getKey();
            PelvaraLog.info("download-database", "insert " + insert(download));
        }
        PelvaraLog.info("download", "insert column %s %s %s ", task.getTaskId(),
                task.getUrl(), task.getFilePath());
    }


    public void updateDownloadBytes(DownloadThread thread) {
        String[] whereArgs = new String[]{
                thread.getTaskId(),
                thread.getUrl(),
                thread.getFilePath(),
                String.valueOf(thread.getThreadIndex()),
        };

        // Only the byte count changes; the four where arguments pin the one row of this thread.
        ContentValues values = new ContentValues();
        values.put("_download_bytes", thread.getDownloadedBytes());
        update(values, "_task_id = ? AND _url = ? AND _file_path = ? AND _thread_index = ?", whereArgs);
        PelvaraLog.info("download", "affected %s %s %s", thread.getTaskId(),
                thread.getUrl(), thread.getFilePath());
    }

    public void updateThreadState(DownloadThread thread, int state) {
        String[] whereArgs = new String[]{
                thread.getTaskId(),
                thread.getUrl(),
                thread.getFilePath(),
                String.valueOf(thread.getThreadIndex()),
        };

        ContentValues values = new ContentValues();
        // Bytes and state are written in one update, so a new state is never stored beside an
        // older byte count.
        values.put("_download_bytes", thread.getDownloadedBytes());
        values.put("_status", state);
        update(values, "_task_id = ? AND _url = ? AND _file_path = ? AND _thread_index = ?", whereArgs);
        PelvaraLog.info("download", "affected %s %s %s", thread.getTaskId(),
                thread.getUrl(), thread.getFilePath());
    }

    public List<Download> queryDownloads(DownloadTask task) {
        String[] whereArgs = new String[]{
                task.getTaskId(),
                task.getUrl(),
                task.getFilePath(),
        };
        return query("_task_id = ? AND _url = ? AND _file_path = ?", whereArgs);
    }

    public void resetThreads(DownloadTask task) {
        List<DownloadThread> threads = task.getThreads();
        for (int i = 0; i < threads.size(); i++) {
            DownloadThread thread = threads.get(i);
            // Rows are matched by file path, url and list position i, not by task id, so rows an
            // earlier task left for the same file and url are taken over by this task's id.
            String[] whereArgs = new String[]{
                    task.getFilePath(),
                    task.getUrl(),
                    String.valueOf(i),
            };
            ContentValues values = new ContentValues();
            values.put("_task_id", task.getTaskId());
            values.put("_block_size", thread.getRemaining());
            // Block size becomes the current remaining bytes and status goes back to 0;
            // _download_bytes keeps its stored value.
            values.put("_status", 0);
            update(values, "_file_path = ? AND _url= ? AND _thread_index= ? ", whereArgs);
        }
    }

    /**
     * The filter uses only file path and url, so it covers every thread row of that download
     * whatever its task id or key.
     */
    public boolean existsForTask(DownloadTask task) {
        String whereArgs = "_file_path= ? AND _url= ?";
        return delete(whereArgs, new String[]{task.getFilePath(), task.getUrl()});
    }

    public boolean existsThread(DownloadThread thread) {
        String whereArgs = "_file_path= ? AND _url= ? AND _key = ?";
        return delete(whereArgs, new String[]{thread.getFilePath(), thread.getUrl(), thread.getKey()});
    }

    public List<DownloadTask> loadTasks(Context context, String key) {

        // Rows with status 1, 3 or 4 are skipped; every other status becomes part of a task below.
        List<Download> records = query("_key = ? AND _status not in (1, 4, 3) ",
                new String[]{key});

        // Rows sharing a task id fold into one task; the returned list follows the map's own
        // order, not the query's row order.
        Map<String, DownloadTask> tasks = new ArrayMap<>();
        for (Download downloadRecord : records) {
            DownloadTask task = tasks.get(downloadRecord.taskId);
            if (task == null) {
                task = DownloadTask.newInstance();
            }

            task.setTaskId(downloadRecord.taskId);
            task.setUrl(downloadRecord.url);
            task.setTargetDir(new File(downloadRecord.filePath).getParentFile().getAbsolutePath());
            task.setName(FileUtils.getFileName(downloadRecord.filePath));
            task.setKey(key);
            // Size and progress add up over a task's rows: block sizes 600 and 400 with 100 and 50
            // bytes done add 1000 to the file size and 150 to the progress.
            task.setFileSize(task.getFileSize() + downloadRecord.blockSize);
            task.setProgress(task.getProgress() + downloadRecord.downloadBytes);
            task.setContext(context);
            task.setThreadCount(1);

            // Each row overwrites the state, so the last row read for a task decides it; status 5
            // and any unlisted code both give FAILURE.
            switch (downloadRecord.status) {
                case 0:
                    task.setState(DownloadTask.State.PENDING);
                    break;

                case 2:
                    task.setState(DownloadTask.State.PAUSED);
                    break;

                case 5:
                    task.setState(DownloadTask.State.FAILURE);
                    break;
                default:
                    task.setState(DownloadTask.State.FAILURE);
            }
            tasks.put(task.getTaskId(), task);
        }

        return new ArrayList<>(tasks.values());
    }

}
