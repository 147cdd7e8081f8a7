/*
 * Callback for a download: progress as done out of total, then either the downloaded file or the
 * failing URL with its exception.
 */
package com.pelvara.app.oa.upgrade.callback;

import java.io.File;

public interface IUpdateCallback {
    void onProgressChange(int done, int total);
    void onDownloadSuccess(File file);
    void onDownloadFailed(String url, Exception e);
}
