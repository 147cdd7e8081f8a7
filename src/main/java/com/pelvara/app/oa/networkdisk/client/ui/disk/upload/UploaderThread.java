/*
 * Runs one upload job: it moves a local file to Qiniu storage, then registers it with an online
 * disk folder, saving its UploadFiles record at each status change. run asks the server for an
 * upload token, uploads the file with the Qiniu UploadManager, then posts the resulting server
 * file id to the disk endpoint. Each step is an asynchronous callback that starts the next step.
 * Meanwhile run polls the running flag every 100 ms, which keeps the executor thread busy so
 * uploads stay sequential. Pause, abort and cancel set a status and raise the record's Qiniu
 * cancel flag, which the cancellation signal checks during the transfer.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.file.db.UploadFileManager;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.model.QiniuFileToken;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传线程
 */
public class UploaderThread extends Thread {

    /**
     * Shared by all instances, so ids stay unique and increasing even when several uploaders are
     * created within the same millisecond.
     */
    private static final AtomicLong LAST_ID = new AtomicLong();

    private File file;
    /**
     * Set true when run starts its work and cleared by the callbacks that end the job; run's wait
     * loop exits once it is false.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private UploadStatusListener listener;
    private UploadFiles uploadFiles;
    private UploadManager uploadManager;

    /**
     * Progress baseline: the time and byte count at the last speed report, used to compute the
     * speed over each interval.
     */
    private long lastTime;
    private long lastUploaded;
    private long totalSize;

    /**
     * Rebuilds an uploader from a stored record for a retry. The record's id is kept, so the
     * service's map key stays the same, and the status is reset to waiting in memory only.
     */
    public UploaderThread(UploadFiles uploadFiles, UploadStatusListener listener) {
        this.file = new File(uploadFiles.fileLocalPath);
        this.listener = listener;
        this.uploadFiles = uploadFiles;
        // waiting for upload
        this.uploadFiles.status = String.valueOf(5);
        uploadManager = UploadMangerUtils.getUploadManager();
    }

    /**
     * Creates a new record for a fresh file and saves it at once, before any upload step runs. The
     * file length is read here for the stored total size.
     */
    public UploaderThread(File file, UploadStatusListener listener, String parentId, int option) {
        this.file = file;
        this.listener = listener;

        uploadFiles = new UploadFiles();
        uploadFiles.id = nextId();
        uploadFiles.fileName =file.getName();
        uploadFiles.fileLocalPath = this.file.getAbsolutePath();
        uploadFiles.fileTotalSize = this.file.length();
        uploadFiles.parentId = parentId;
        uploadFiles.status = String.valueOf(5);
        uploadFiles.sendedCount = 0L;
        uploadFiles.index = "";
        uploadFiles.type = String.valueOf(1);
        uploadFiles.CreateTime = System.currentTimeMillis();
        uploadFiles.option = option;
        UploadFileManager.getInstance().save(uploadFiles);
        uploadManager = UploadMangerUtils.getUploadManager();
    }

    /**
     * 线程暂停
     */
    public void pause() {
        // Sets the status in memory without saving it. When Qiniu reports the cancellation, the
        // completion handler calls setStatus(2), which saves it.
        uploadFiles.status = String.valueOf(2);
        uploadFiles.cancelQINIUUpload();
    }

    /**
     * 线程取消
     */
    public void cancel() {
        uploadFiles.status = String.valueOf(8);
        uploadFiles.cancelQINIUUpload();
        // Also removes the stored record. The completion handler then sees status 8 and returns
        // without saving, so the record is not written back.
        UploadFileManager.getInstance().deleteById(uploadFiles.id);
    }

    /**
     * 上传线程终止
     */
    public void abort() {
        // Unlike pause, this saves and reports the status at once. When the transfer ends, the
        // completion handler sees status 3 and leaves it unchanged.
        setStatus(3);
        uploadFiles.cancelQINIUUpload();
    }

    /**
     * Takes the current time, or one more than the last issued id if that is larger. The
     * compare-and-set loop retries if another thread issued an id in between. For example, two
     * calls at time 1000 return 1000 and then 1001.
     */
    private static long nextId() {
        long now = System.currentTimeMillis();
        while (true) {
            long last = LAST_ID.get();
            long next = Math.max(now, last + 1);
            if (LAST_ID.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    public long getUploadId() {
        return uploadFiles.id;
    }


    /**
     * A key stored from an earlier token is sent along with the file name; when no key is stored,
     * only the file name is sent.
     */
    private void requestToken() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(uploadFiles.index)) {
                jsonObject.put("key", uploadFiles.index);
            }
            jsonObject.put("fileName", file.getName());
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
        PelvaraRestClient.post(null, "files/qiniu/token", null, jsonObject.toString(), new WbgResponseCallback<WbgResponse<QiniuFileToken>>() {
            @Override
            public void onSuccess(WbgResponse<QiniuFileToken> response) {
                // The returned key is stored on the record before the upload starts, so a later
                // token request sends it back.
                if (response.data != null) {
                    QiniuFileToken fileToken = response.data;
                    uploadFiles.setIndex(fileToken.key);
                    uploadToQiniu(fileToken.key, fileToken.uptoken);
                } else {
                    // A response without token data ends the job as a storage failure, status 1.
                    setStatus(1);
                    running.set(false);
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                setStatus(1);
                running.set(false);
            }
        });
    }

    private void uploadToQiniu(String key, String token) {
        long now = System.currentTimeMillis();
        // Resets the progress baseline to now and zero bytes; totalSize is read from the file
        // again rather than taken from the record.
        totalSize = file.length();
        lastTime = now;
        lastUploaded = 0;
        // uploading to Qiniu
        setStatus(4);
        uploadManager.put(file, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        int current = StringUtils.toInt(uploadFiles.status);
                        // Deleted or aborted uploads have already recorded their final state, so
                        // the handler only releases run's wait loop.
                        if (current == 8 || current == 3) {
                            running.set(false);
                            return;
                        }
                        if (info.isOK()) {
                            // The response JSON supplies the server id that reportUploaded sends,
                            // so these fields must be filled before it is called.
                            QiniuFile qiniuFile = Convert.fromJson(res.toString(), QiniuFile.class);
                            uploadFiles.url = qiniuFile.url;
                            uploadFiles.CreateTime = StringUtils.toLong(qiniuFile.createAt);
                            uploadFiles.serverId = qiniuFile.id;
                            uploadFiles.serverLength = qiniuFile.length;
                            uploadFiles.partId = qiniuFile.key;
                            setStatus(0);
                            reportUploaded();
                        } else {
                            // A broken network and any other error count as failure (1); only a
                            // cancellation reported by Qiniu, as after pause, becomes paused (2).
                            if (info.isNetworkBroken()) {
                                setStatus(1);
                            } else if (info.isCancelled()) {
                                setStatus(2);
                            } else {
                                setStatus(1);
                            }
                        }
                        running.set(false);
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                                onProgress(percent);
                            }
                        },
                        new UpCancellationSignal() {
                            public boolean isCancelled() {
                                return uploadFiles.isQINIUCanceled();
                            }
                        }));
    }

    /**
     * Reports at most once every 100 ms, estimating uploaded bytes as percent times file size. For
     * example, percent 0.5 of a 10,000,000-byte file gives 5,000,000; if 2,000,000 of those bytes
     * were sent in the 500 ms since the last report, the speed is computed from 2,000,000 bytes
     * over 500 ms.
     */
    private void onProgress(double percent) {
        long now = System.currentTimeMillis();
        long timeCost = now - lastTime;
        long uploaded = (long) (percent * totalSize);
        long sizeCost = uploaded - lastUploaded;
        if(timeCost <= 100) {
            return;
        }
        String speed = FileTools.formatTransferSpeed(sizeCost, timeCost);
        lastTime = now;
        lastUploaded = uploaded;
        uploadFiles.setSpeed(speed);
        // The progress is passed to the listener without saving the record; only setStatus saves
        // it.
        uploadFiles.sendedCount = (long) uploaded;
        listener.onStatusChanged(uploadFiles);
    }

    @Override
    public void run() {
        // Records already paused, deleted or cancelled by the time their turn comes are skipped
        // without setting running.
        if (uploadFiles.paused() || uploadFiles.uploadFileDeleted() || uploadFiles.canceled()) {
            return;
        }

        running.set(true);

        // Status 0 means the file is already in storage, so only the disk report is needed; status
        // 5 (waiting) starts from the token request.
        if (StringUtils.toInt(uploadFiles.status) == 0) {
            reportUploaded();
            setStatus(0);
        } else if (StringUtils.toInt(uploadFiles.status) == 5) {
            setStatus(4);
            requestToken();
        }

        // Keeps this executor thread busy until a callback clears running; an interrupt is only
        // logged, and the loop continues.
        while (running.get()) {
            try {
                sleep(100);
            } catch (InterruptedException e) {
                PelvaraLog.error(UploaderThread.class, e.getMessage());
            }
        }
    }

    /**
     * Synchronized so that status writes from different callbacks do not interleave. The status is
     * updated in memory at once, saved on a background task, and then the listener is notified on
     * the UI thread, so the service sees each status change on the main thread after the save.
     */
    private synchronized void setStatus(int status) {
        uploadFiles.status = String.valueOf(status);
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                UploadFileManager.getInstance().save(uploadFiles);
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                listener.onStatusChanged(uploadFiles);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * 是执行上传到七牛成功的逻辑
     */
    private void reportUploaded() {
        // A JSON error is only logged, and the request is still sent with whatever fields were
        // added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("folderId", uploadFiles.parentId);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(uploadFiles.serverId);
            jsonObject.put("fileList", jsonArray);
        } catch (JSONException e) {
            PelvaraLog.logException(e);
        }

        PelvaraRestClient
                .postRequest("onlinedisk/upload")
                .addParam("option", String.valueOf(uploadFiles.option))
                .setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<FolderModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<FolderModel> response) {
                        FolderModel folderModel = response.data;
                        if (folderModel != null) {
                            // The returned folder is broadcast before status 7 is recorded.
                            EventBus.getDefault().post(folderModel);
                        }
                        setStatus(7);
                        running.set(false);
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        // On failure, the server message is shown, the wait loop is released, and
                        // status 9 is saved.
                        App.showToast(message);
                        running.set(false);
                        setStatus(9);
                    }
                });
    }


    /**
     * 上传状态监听器
     */
    public interface UploadStatusListener {
        /**
         * Receives the same shared record for progress updates and for every status change.
         */
        void onStatusChanged(UploadFiles fileUploadModel);
    }
}
