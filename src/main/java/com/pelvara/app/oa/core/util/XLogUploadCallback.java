/*
 * Connects the end of a file upload to XLogManager. When the upload completes, the returned file's
 * URL is reported through uploadLog using the context field; an upload failure is only logged.
 */
package com.pelvara.app.oa.core.util;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.lib.sdk.log.PelvaraLog;

final class XLogUploadCallback implements UploadMangerUtils.CompleteCallback {
    Context context;

    @Override
    public void onComplete(@Nullable QiniuFile qiniuFile) {
        PelvaraLog.debug("XLogManager", "xlog file upload success...");
        XLogManager.uploadLog(context, qiniuFile.url);
    }

    @Override
    public void onError() {
        PelvaraLog.error("XLogManager", "xlog file upload filed...");
    }
}
