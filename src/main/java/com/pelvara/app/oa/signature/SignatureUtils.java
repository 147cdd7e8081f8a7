/*
 * Uploads a local file through UploadMangerUtils and reduces the outcome to one of two callbacks.
 * Failures show a toast before onUploadFailed.
 */
package com.pelvara.app.oa.signature;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.camera.ImageUtility;
import com.pelvara.lib.sdk.utils.App;

class SignatureUtils {

    static void uploadFile(final BaseActivity activity, final String path, final UploadCallback callback) {
        UploadMangerUtils.uploadFile(path, new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onComplete(@Nullable final QiniuFile qiniuFile) {
                // Success needs a non-null file with a non-empty id. Only then is the local file
                // at `path` deleted, before the caller is notified.
                if (qiniuFile != null && !TextUtils.isEmpty(qiniuFile.id)) {
                    ImageUtility.deleteImage(path);
                    callback.onUploadSuccess(qiniuFile);
                } else {
                    App.showToast("上传失败");
                    callback.onUploadFailed();
                }
            }

            @Override
            public void onError() {
                App.showToast(activity.getString(R.string.text_upload_pic_fail));
                callback.onUploadFailed();
            }
        });
    }

    /**
     * Exactly one method is called for each upload.
     */
    public interface UploadCallback {
        void onUploadSuccess(QiniuFile qiniuFile);

        void onUploadFailed();
    }
}
