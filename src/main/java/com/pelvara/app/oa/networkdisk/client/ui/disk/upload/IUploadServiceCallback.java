/*
 * Receives each upload record the upload service reports as changed.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import com.pelvara.app.oa.file.model.UploadFiles;

public interface IUploadServiceCallback {
	void onUploadFileChanged(UploadFiles uploadFiles);
}
