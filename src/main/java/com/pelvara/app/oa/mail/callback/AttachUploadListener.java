/*
 * Callbacks for one attachment upload: start, progress, success with the server's file id, url and
 * size, or an error keyed by the file's guid with a message.
 */
package com.pelvara.app.oa.mail.callback;

import com.lanritor.file.model.CommonFileModel;

public interface AttachUploadListener {
    public void onUploadStart(CommonFileModel file);
    public void onUploadProgress(CommonFileModel file);
    public void onUploadSuccess(CommonFileModel file, String fileId, String url, long fileSize);
    public void onUploadError(String fileGuid, String errMsg);
}
