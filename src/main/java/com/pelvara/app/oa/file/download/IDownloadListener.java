/*
 * Callbacks for a download's progress fraction, finished file, and failure.
 */
package com.pelvara.app.oa.file.download;

import java.io.File;

/**
 * 下载进度回调接口
 */
public interface IDownloadListener {

    void onDownloadProgressChange(double p);

    void onDownloadSuccess(File file);

    void onDownloadFailure();
}
