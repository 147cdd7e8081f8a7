/*
 * Records downloaded files in local_files and finds them again. saveFromTask stores a finished
 * DownloadTask stamped with the current time. findExistingFiles returns the files for an id that
 * still exist on disk and deletes rows whose file is gone; hasFile builds on that lookup.
 * loadModels turns a key's records into list models through a caller-supplied factory.
 */
package com.pelvara.app.oa.file.db;

import android.content.ContentValues;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pelvara.app.oa.file.download.DownloadTask;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.tencent.wcdb.Cursor;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责数据库操作以及一些工具方法
 * <p>
 */
public class LocalFileManager extends FileBaseManager<LocalFile> {

    private LocalFileManager() {
    }


    /**
     * Volatile for the double-checked lock in getInstance; release clears it so the next call
     * builds a new manager.
     */
    private static volatile LocalFileManager instance;

    public static LocalFileManager getInstance() {
        if (instance == null) {
            synchronized (LocalFileManager.class) {
                if (instance == null) {
                    instance = new LocalFileManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void release() {
        instance = null;
    }

    @Override
    public String getTableName() {
        return "local_files";
    }

    public LocalFile fromCursor(Cursor cursor) {
        return LocalFile.fromCursor(cursor);
    }

    public ContentValues toContentValues(LocalFile file) {
        return LocalFile.toContentValues(file);
    }

    public void saveFromTask(DownloadTask task) {
        LocalFile file = new LocalFile();
        // The task id becomes the file id, which findExistingFiles and existsByFileId look up.
        file.fileId = task.getTaskId();
        file.fileName = task.getName();
        file.url = task.getUrl();
        file.filePath = task.getFilePath();
        // The task's accumulated file size, the sum of its thread block sizes when it was
        // restored.
        file.fileSize = task.getFileSize();
        file.lastModified = System.currentTimeMillis();
        file.fileKey = task.getKey();
        insert(file);
    }

    public boolean existsByFileId(String fileId) {
        String whereArgs = "_file_id = ? ";
        return delete(whereArgs, new String[]{fileId});
    }

    /**
     * One id may have several rows; each stored path is checked on disk and only paths that exist
     * are returned.
     */
    public List<File> findExistingFiles(String fileId) {
        List<File> files = new ArrayList<>();
        String whereArgs = "_file_id = ? ";
        List<LocalFile> localFileList = query(whereArgs, new String[]{fileId});
        if (localFileList.size() > 0) {
            for (LocalFile localFile : localFileList) {
                File file = new File(localFile.filePath);
                if (file.exists()) {
                    files.add(file);
                } else {
                    // A missing file deletes only its own row for this id. Files already collected stay
                    // in the returned list.
                    delete("_file_id = ? AND _file_path = ?", new String[]{fileId, localFile.filePath});
                }
            }
        }
        return files;
    }

    @WorkerThread
    public <T extends CommonFileModel> List<T> loadModels(String key, DownloadListItemData.FactoryMethod<T, LocalFile> factory) {
        List<T> models = new ArrayList<>();
        String whereArgs = "_file_key = ? ";
        // Ordered by _last_modified descending, so the most recently saved file comes first.
        List<LocalFile> records = query(null,
                whereArgs, new String[]{key},
                null, null,
                "_last_modified DESC", null);
        for (LocalFile localFile : records) {
            CommonFileModel model = new CommonFileModel();
            // The model's url holds the local path rather than the download url, and createdAt is
            // the millisecond timestamp as text.
            model.url = localFile.filePath;
            model.name = localFile.fileName;
            model.createdAt = String.valueOf(localFile.lastModified);
            model.id = localFile.fileId;
            model.length = String.valueOf(localFile.fileSize);
            // The factory gets both the built model and the raw row, so T can draw on either.
            T data = factory.create(model, localFile);
            models.add(data);
        }
        return models;
    }

    /**
     * True only when a file still on disk matches both name and absolute path: b.pdf with
     * /sdcard/a/b.pdf matches a file at that path, while a relative path never equals
     * getAbsolutePath. Any exception gives false.
     */
    public boolean hasFile(String taskId, String filename, String filePath) {
        try {
            // This lookup also deletes rows for taskId whose file is missing.
            List<File> existingFiles = findExistingFiles(taskId);
            File file = null;
            for (File existingFile : existingFiles) {
                PelvaraLog.debug("file", filePath + " : " + existingFile.getAbsolutePath() + "---->" + TextUtils.equals(filePath, existingFile.getAbsolutePath()));
                if (TextUtils.equals(filename, existingFile.getName()) && TextUtils.equals(filePath, existingFile.getAbsolutePath())) {
                    file = existingFile;
                    break;
                }
            }

            if (file != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return false;
        }
    }

    /**
     * Filters on path, url and key together.
     */
    public boolean existsByPathUrlKey(String filePath, String url, String key) {
        String whereArgs = "_file_path= ? AND _url= ? AND _file_key = ?";
        return delete(whereArgs, new String[]{filePath, url, key});
    }
}
