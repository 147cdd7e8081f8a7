package com.pelvara.app.oa.file.download.interfaces;

import com.pelvara.app.oa.file.download.IDownloadListener;

/**
 * Empty default bodies let a subclass override only the callbacks it needs.
 */
public abstract class OnDownloadListener implements IDownloadListener {

    /**
     * 当文件下载进度 改变时 回调此方法
     *
     * @param progress 下载进度
     */
    @Override
    public void onDownloadProgressChange(double progress) {
    }

    /**
     * 当文件下载进度 改变时 回调此方法
     *
     * @param progress 下载进度
     */
    public void onDownloadProgress(double progress, int duration) {
    }

}
