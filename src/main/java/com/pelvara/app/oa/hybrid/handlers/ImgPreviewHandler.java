/*
 * Opens the native image viewer on a list of URLs sent by the page, starting at the given index,
 * with FileSource.NORMAL.
 */
package com.pelvara.app.oa.hybrid.handlers;

import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.lanritor.file.model.FileSource;
import com.lanritor.hybrid.JsHandler;

import java.util.List;

@JsHandler
public class ImgPreviewHandler extends BaseHandler<ImgPreviewHandler.Params> {

    class Params {
        List<String> imageURLs;
        /**
         * As an int field it is 0 unless the request sets it, and it is not checked against the
         * list size here.
         */
        int index;
    }

    public ImgPreviewHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, Params params, JSCallback callback, String api) {
        // A null or empty list gets an error reply, while a preview that opens gets no reply.
        if (params.imageURLs == null || params.imageURLs.size() <= 0) {
            callback.respond(NativeResponse.error("no imageURLs set!"));
            return;
        }
        ScanImagesActivity.ActionForPreviewWithFileSource(mActivity, params.imageURLs, params.index, FileSource.NORMAL);
    }
}
