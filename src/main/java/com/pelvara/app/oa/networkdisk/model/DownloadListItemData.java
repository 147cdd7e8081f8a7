/*
 * Represents a row in the download list: a CommonFileModel plus a tag, download progress, speed
 * and the attached DownloadTask. from builds a row by copying the basic file fields, and create
 * passes the conversion to a FactoryMethod that the caller supplies.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.pelvara.app.oa.file.download.DownloadTask;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.Tag;
import com.lanritor.file.model.CommonFileModel;

public class DownloadListItemData extends CommonFileModel implements Tag {

    /**
     * Starts as an empty string, so getTag returns a non-null value unless setTag(null) is called.
     */
    private String mTag = "";
    private double progress;
    private int speed;
    private DownloadTask mTask;

    public DownloadTask getTask() {
        return mTask;
    }

    public void setTask(DownloadTask task) {
        mTask = task;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public String getTag() {
        return mTag;
    }


    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Only name, length, url, createdAt, id and type are copied; the task, speed and tag keep
     * their defaults.
     */
    public static DownloadListItemData from(CommonFileModel fileModel) {
        DownloadListItemData targetModel = new DownloadListItemData();
        targetModel.name = fileModel.name;
        targetModel.length = fileModel.length;
        targetModel.url = fileModel.url;
        targetModel.createdAt = fileModel.createdAt;
        targetModel.id = fileModel.id;
        targetModel.type = fileModel.type;
        // progress starts at 1 here instead of the default 0.
        targetModel.progress = 1;
        return targetModel;
    }

    /**
     * Only forwards the call; the caller picks the result type T and the converter type C.
     */
    public static <T, C> T create(CommonFileModel fileModel, FactoryMethod<T, C> factoryMethod, C converter) {
        return factoryMethod.create(fileModel, converter);
    }

    public interface FactoryMethod<T, C> {
        T create(CommonFileModel fileModel, C converter);
    }
}
