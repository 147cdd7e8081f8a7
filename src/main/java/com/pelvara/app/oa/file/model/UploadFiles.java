/*
 * Holds one upload task's record: local file, sizes, progress count, parent, status and type
 * codes, server results and a cancel flag. builder rebuilds a record from the current cursor row,
 * and change2ContentValues turns a record into column values, with index stored under the column
 * t_index. Status is a string code checked by the small predicate methods. Identity in equals and
 * hashCode rests on id alone, so a record read back from the database matches the in-memory one
 * with the same id.
 */
package com.pelvara.app.oa.file.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 附件上传处理类
 */
public class UploadFiles implements Serializable {
    private static final long serialVersionUID = 7895081959627717118L;
    public Long id;
    public String fileLocalPath;
    public Long fileTotalSize;
    public String partId;
    public Long sendedCount;
    public String parentId;
    public String status; //0已完成,1准备上传,2：暂停,3取消,4开始上传,5等待中
    public String index;
    public String type;//0文件夹,1文件,2视频,3图片
    public String fileName;
    public String url;
    public String speed;
    public String serverId;
    public String serverLength;
    public Long CreateTime;
    // 1 附件上传     2 附件类型数据库同步状态 去更新{正在上传中、已经取消、已经完成、等待中}
    public int option = 1;
    /**
     * The flag is atomic, so a cancel set from one thread is visible to other threads that read it
     * through isQINIUCanceled. The shown code never resets it to false.
     */
    private AtomicBoolean _cancelUpload = new AtomicBoolean(false);

    public void shadowCopy(UploadFiles uploadFiles) {
        // Copies every data field except id and the cancel flag, and only when both ids are equal;
        // a different id leaves this object untouched. this.id must not be null, because equals is
        // called on it.
        if (!this.id.equals(uploadFiles.id)) {

        } else {
            this.fileLocalPath = uploadFiles.fileLocalPath;
            this.fileTotalSize = uploadFiles.fileTotalSize;
            this.partId = uploadFiles.partId;
            this.sendedCount = uploadFiles.sendedCount;
            this.parentId = uploadFiles.parentId;
            this.status = uploadFiles.status;
            this.index = uploadFiles.index;
            this.type = uploadFiles.type;
            this.fileName = uploadFiles.fileName;
            this.url = uploadFiles.url;
            this.speed = uploadFiles.speed;
            this.serverId = uploadFiles.serverId;
            this.serverLength = uploadFiles.serverLength;
            this.CreateTime = uploadFiles.CreateTime;
            this.option = uploadFiles.option;
        }
    }

    public static ContentValues change2ContentValues(UploadFiles uploadFiles) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", uploadFiles.id);
        contentValues.put("fileLocalPath", uploadFiles.fileLocalPath);
        contentValues.put("fileTotalSize", uploadFiles.fileTotalSize);
        contentValues.put("partId", uploadFiles.partId);
        contentValues.put("sendedCount", uploadFiles.sendedCount);
        contentValues.put("parentId", uploadFiles.parentId);
        contentValues.put("status", uploadFiles.status);
        // index is stored as t_index, the column that builder reads it back from.
        contentValues.put("t_index", uploadFiles.index);
        contentValues.put("type", uploadFiles.type);
        contentValues.put("fileName", uploadFiles.fileName);
        contentValues.put("url", uploadFiles.url);
        contentValues.put("speed", uploadFiles.speed);

        // serverId and serverLength are not put here, though builder reads both columns.
        contentValues.put("CreateTime", uploadFiles.CreateTime);
        // An option of 0 is stored as 1, so no row is saved with option 0; other values pass
        // through unchanged.
        contentValues.put("option", uploadFiles.option == 0 ? 1 : uploadFiles.option);
        return contentValues;
    }

    public static UploadFiles builder(Cursor cursor) {
        UploadFiles sourceInfo = null;
        // A null or closed cursor gives null. Otherwise the cursor must already sit on a row, and
        // each named column must exist, because getColumnIndex returns -1 for a missing one.
        if (cursor == null || cursor.isClosed()) {
            return sourceInfo;
        } else {
            sourceInfo = new UploadFiles();
            sourceInfo.id = cursor.getLong(cursor.getColumnIndex("id"));
            sourceInfo.fileLocalPath = cursor.getString(cursor.getColumnIndex("fileLocalPath"));
            sourceInfo.fileTotalSize = cursor.getLong(cursor.getColumnIndex("fileTotalSize"));
            sourceInfo.partId = cursor.getString(cursor.getColumnIndex("partId"));
            sourceInfo.sendedCount = cursor.getLong(cursor.getColumnIndex("sendedCount"));
            sourceInfo.parentId = cursor.getString(cursor.getColumnIndex("parentId"));
            sourceInfo.status = cursor.getString(cursor.getColumnIndex("status"));
            sourceInfo.index = cursor.getString(cursor.getColumnIndex("t_index"));
            sourceInfo.type = cursor.getString(cursor.getColumnIndex("type"));
            sourceInfo.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            sourceInfo.url = cursor.getString(cursor.getColumnIndex("url"));
            sourceInfo.speed = cursor.getString(cursor.getColumnIndex("speed"));
            sourceInfo.serverId = cursor.getString(cursor.getColumnIndex("serverId"));
            sourceInfo.serverLength = cursor.getString(cursor.getColumnIndex("serverLength"));
            sourceInfo.CreateTime = cursor.getLong(cursor.getColumnIndex("CreateTime"));
            sourceInfo.option = cursor.getInt(cursor.getColumnIndex("option"));
        }
        return sourceInfo;
    }

    public String getIndex() {
        return this.index;
    }

    public String getSpeed() {
        return this.speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Each predicate compares status to a single code string with TextUtils.equals, so a null
     * status makes every one of them false.
     */
    public boolean uploadedSuccess() {
        return TextUtils.equals(this.status, "0");
    }

    public boolean syncSuccess() {
        return TextUtils.equals(this.status, "7");
    }

    public boolean uploadFileDeleted() {
        return TextUtils.equals(this.status, "8");
    }

    public boolean uploading() {
        return TextUtils.equals(this.status, "4");
    }

    public boolean waiting() {
        return TextUtils.equals(this.status, "5");
    }

    public boolean paused() {
        return TextUtils.equals(this.status, "2");
    }

    public boolean canceled() {
        return TextUtils.equals(this.status, "3");
    }

    public void cancelQINIUUpload() {
        _cancelUpload.set(true);
    }

    public boolean isQINIUCanceled() {
        return _cancelUpload.get();
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null || getClass() != that.getClass()) {
            return false;
        }
        UploadFiles uploadFiles = (UploadFiles) that;
        // Two records are equal when their ids are equal, or when both ids are null; all other
        // fields are ignored.
        if (this.id != null) {
            if (this.id.equals(uploadFiles.id)) {
                return true;
            } else {
                return false;
            }
        } else if (uploadFiles.id == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, with 0 for a null id, so equal records always hash alike.
        return id != null ? id.hashCode() : 0;
    }

}
