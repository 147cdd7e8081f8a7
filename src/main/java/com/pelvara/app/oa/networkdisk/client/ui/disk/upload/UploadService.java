/*
 * Runs file uploads in the background and routes pause, cancel, retry and delete requests to them.
 * Static helpers wrap each request in an Intent with an action string, and onStartCommand
 * dispatches on that action. For each file it creates an UploaderThread, stores it in
 * uploaderThreads under its upload id, and runs it on a single-thread executor, so uploads proceed
 * one after another in queue order. The uploaders report back through onStatusChanged, which drops
 * finished or failed uploads from the map, advances the notification and forwards each change to
 * the bound callback if one is set.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.pelvara.app.oa.file.db.UploadFileManager;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.app.oa.networkdisk.client.event.UploadSuccessEvent;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadService extends Service implements UploaderThread.UploadStatusListener {


    /**
     * Uploaders known to the service, keyed by upload id; the request handlers check it to decide
     * whether a request targets a live uploader or only a stored record.
     */
    protected LongSparseArray<UploaderThread> uploaderThreads = new LongSparseArray<>();
    protected ExecutorService executor = null;
    protected IUploadServiceCallback callback;
    UploadNotificationHolder notificationHolder;

    /**
     * The file list travels as Parcelable extras, which is why UploadFileWrapper implements
     * Parcelable; parentId is the target folder for every file in the batch.
     */
    public static void startUpload(Context context, ArrayList<UploadFileWrapper> files, String parentId, int uploadFileType) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_UPLOAD_FILES");
        intent.putParcelableArrayListExtra("uploadFiles", files);
        intent.putExtra("uploadFilesFolderId", parentId);
        intent.putExtra("localuploadFiletype", uploadFileType);
        context.startService(intent);
    }

    /**
     * Pause, retry, delete and cancel all send the UploadFiles record itself as a Serializable
     * extra under the same key; only the action string differs.
     */
    public static void pauseUpload(Context context, UploadFiles uploadFiles) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_PAUSE_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", uploadFiles);
        context.startService(intent);
    }

    public static void retryUpload(Context context, UploadFiles uploadFiles) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_RETRY_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", uploadFiles);
        context.startService(intent);
    }

    public static void deleteUpload(Context context, UploadFiles uploadFiles) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_DELETE_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", uploadFiles);
        context.startService(intent);
    }

    public static void cancelUpload(Context context, UploadFiles uploadFiles) {
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction("com.pelvara.oa.intent.action.ACTION_CANCEL_UPLOAD_FILES");
        intent.putExtra("modifiedUploadFiles", uploadFiles);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns a binder that exposes the service instance, so a client can register
        // itself through setCallback; each bind creates a new binder object.
        return new UploadBinder();
    }


    public class UploadBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With one worker thread, queued uploaders run strictly in order, because each uploader's
        // run blocks until its job releases it.
        executor = Executors.newFixedThreadPool(1);
        notificationHolder = new UploadNotificationHolder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent can arrive when the system restarts the service; nothing is dispatched in
        // that case.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        if ("com.pelvara.oa.intent.action.ACTION_UPLOAD_FILES".equals(intent.getAction())) {
            List<UploadFileWrapper> uploadFiles = intent.getParcelableArrayListExtra("uploadFiles");
            String parentId = intent.getStringExtra("uploadFilesFolderId");
            // Each file gets a new uploader with a fresh id. The uploader is registered before it
            // is queued, so pause or cancel requests can find it even while it is still waiting.
            for (int i = 0; i < uploadFiles.size(); i++) {
                UploadFileWrapper wrapperFile = uploadFiles.get(i);
                UploaderThread uploader = new UploaderThread(wrapperFile.getFile(), this, parentId,wrapperFile.getOption());
                uploaderThreads.put(uploader.getUploadId(), uploader);
                notificationHolder.addTask();
                executor.execute(uploader);
            }
        } else if ("com.pelvara.oa.intent.action.ACTION_PAUSE_UPLOAD_FILES".equals(intent.getAction())) {
            UploadFiles uploadFiles = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            // If the upload is live, the uploader itself marks and stops it. Otherwise no uploader
            // holds it, so the record is marked paused and saved here instead.
            UploaderThread uploader = uploaderThreads.get(uploadFiles.id);
            if (uploader != null) {
                uploader.pause();
                uploaderThreads.remove(uploadFiles.id);
                notificationHolder.removeTask();
            } else {
                // paused
                uploadFiles.status = String.valueOf(2);
                UploadFileManager.getInstance().save(uploadFiles);
            }

            if (callback != null) {
                callback.onUploadFileChanged(uploadFiles);
            }
        } else if ("com.pelvara.oa.intent.action.ACTION_CANCEL_UPLOAD_FILES".equals(intent.getAction())) {
            UploadFiles uploadFiles = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            // Same pattern as pause, but a live uploader's abort saves status 3 through setStatus.
            UploaderThread uploader = uploaderThreads.get(uploadFiles.id);
            if (uploader != null) {
                uploader.abort();
                uploaderThreads.remove(uploadFiles.id);
                notificationHolder.removeTask();
            } else {
                // aborted
                uploadFiles.status = String.valueOf(3);
                UploadFileManager.getInstance().save(uploadFiles);
            }

            if (callback != null) {
                callback.onUploadFileChanged(uploadFiles);
            }
        } else if ("com.pelvara.oa.intent.action.ACTION_RETRY_UPLOAD_FILES".equals(intent.getAction())) {
            UploadFiles uploadFiles = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            // A retry for an id already in the map is ignored, so repeated requests never queue a
            // second uploader for the same id; the record is still sent to the callback either
            // way.
            if (uploaderThreads.indexOfKey(uploadFiles.id) < 0) {
                UploaderThread uploader = new UploaderThread(uploadFiles, this);
                uploaderThreads.put(uploader.getUploadId(), uploader);
                notificationHolder.addTask();
                executor.execute(uploader);
            }

            if (callback != null) {
                callback.onUploadFileChanged(uploadFiles);
            }

        } else if ("com.pelvara.oa.intent.action.ACTION_DELETE_UPLOAD_FILES".equals(intent.getAction())) {
            UploadFiles uploadFiles = (UploadFiles) intent.getSerializableExtra("modifiedUploadFiles");
            UploaderThread uploader = uploaderThreads.get(uploadFiles.id);
            // deleted
            uploadFiles.status = String.valueOf(8);
            if (uploader != null) {
                uploader.cancel();
                uploaderThreads.remove(uploadFiles.id);
                notificationHolder.removeTask();
            } else {
                UploadFileManager.getInstance().save(uploadFiles);
            }

            if (callback != null) {
                callback.onUploadFileChanged(uploadFiles);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void setCallback(IUploadServiceCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onStatusChanged(UploadFiles uploadFiles) {
        // The status string is parsed to an int. Statuses not listed, such as progress updates,
        // leave the map unchanged but are still forwarded to the callback.
        switch (StringUtils.toInt(uploadFiles.status)) {
            case 0:
                // uploaded to Qiniu
                uploaderThreads.remove(uploadFiles.id);
                // Only a successful storage upload advances the notification's completed count;
                // failures leave the task counted but unfinished.
                notificationHolder.onTaskCompleted();
                break;
            case 1:
                // Qiniu upload failed
                uploaderThreads.remove(uploadFiles.id);
                break;
            case 9:
                // reporting to the online disk failed
                uploaderThreads.remove(uploadFiles.id);
                break;
            case 7:
                // reported to the online disk
                uploaderThreads.remove(uploadFiles.id);
                // Posts the parent folder id so event subscribers learn which folder received the
                // file.
                EventBus.getDefault().post(new UploadSuccessEvent(uploadFiles.parentId));
                break;
            default:
                break;
        }

        if (callback != null) {
            callback.onUploadFileChanged(uploadFiles);
        }
    }

    @Override
    public void onDestroy() {
        // Every known uploader is paused before the executor stops taking work; shutdown itself
        // does not interrupt a running task.
        int N = uploaderThreads.size();
        for (int i = 0; i < N; i++) {
            uploaderThreads.valueAt(i).pause();
        }
        executor.shutdown();
        super.onDestroy();
    }
}
