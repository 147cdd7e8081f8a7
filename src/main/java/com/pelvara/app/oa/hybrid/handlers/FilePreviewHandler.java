/*
 * Opens the native file preview screen for a URL sent by the page. The URL is wrapped in a
 * CommonFileModel with the given display name and passed with FileSource.NORMAL.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.text.TextUtils;

import com.pelvara.app.oa.file.activity.FilePreviewActivity;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;
import com.lanritor.hybrid.JsHandler;

@JsHandler
public class FilePreviewHandler extends BaseHandler<FilePreviewHandler.Params> {

    class Params {
        String fileName;
        String fileURL;
    }

    public FilePreviewHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, Params params, JSCallback callback, String api) {
        // Only the URL is required; a null fileName is passed on unchanged. After the preview
        // opens, the callback gets no reply.
        if (TextUtils.isEmpty(params.fileURL)) {
            callback.respond(NativeResponse.error("fileUrl not set!"));
            return;
        }
        CommonFileModel fileModel = new CommonFileModel(params.fileURL);
        fileModel.name = params.fileName;
        FilePreviewActivity.runActivity(mActivity, FileSource.NORMAL, fileModel);
    }
}
