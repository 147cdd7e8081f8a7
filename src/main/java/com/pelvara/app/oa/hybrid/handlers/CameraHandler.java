/*
 * Takes a photo for the web page and uploads it. handle queues the page's callback and opens the
 * camera, first asking for the CAMERA permission if it is missing. onRequestPermissionsResult
 * either retries the camera or pops the callback with an error. onActivityResult takes the
 * camera's result, then compresses and uploads the image on a background task. buildResponse, or
 * the upload's onError, pops the queued callback and answers it.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import bolts.Task;

import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.hybrid.JsHandler;

import java.util.concurrent.Callable;

import org.json.JSONObject;

@JsHandler
public class CameraHandler extends BaseHandler<JSONObject> {

    public CameraHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, JSONObject param, JSCallback callback, String option) {
        // The callback is queued before the permission check because the answer can come later
        // from either the permission result or the camera result.
        pushCallback(callback);
        takePicture();
    }

    private void takePicture() {
        if (Utils.checkPermission(mActivity, Manifest.permission.CAMERA)) {
            PhotoUtils.openCameraFromFragment(mFragment);
        } else {
            mFragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_PERMISSION_CAMERA);
        }
    }

    /**
     * Pops the waiting callback and returns if none is queued. A null file gives an error;
     * otherwise the page gets nine fields of the uploaded file.
     */
    private void buildResponse(QiniuFile file) {
        JSCallback callback = popCallback();
        if (callback == null) {
            return;
        }
        if (file == null) {
            callback.respond(NativeResponse.error("upload failed!"));
            return;
        }

        JSONObject data = new JSONObject();
        JsonHelp.putObject(data, "createAt", file.createAt);
        JsonHelp.putObject(data, "url", file.url);
        JsonHelp.putObject(data, "id", file.id);
        JsonHelp.putObject(data, "key", file.key);
        JsonHelp.putObject(data, "height", file.height);
        JsonHelp.putObject(data, "width", file.width);
        JsonHelp.putObject(data, "length", file.length);
        JsonHelp.putObject(data, "type", file.type);
        JsonHelp.putObject(data, "name", file.name);

        callback.respond(NativeResponse.successWithData(data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != RC_PERMISSION_CAMERA) {
            return;
        }
        // An empty grantResults array counts as a denial. A toast is shown and the page gets
        // an error.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            Toast.makeText(mActivity, "权限被禁止，无法拍照", Toast.LENGTH_SHORT).show();
            JSCallback callback = popCallback();
            if (callback != null) {
                callback.respond(NativeResponse.error("permission denied"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only the camera's own result is taken: PhotoUtils.openCameraFromFragment starts it with
        // request code 4. Other handlers' results pass by.
        if (4 != requestCode) {
            return;
        }
        if (Activity.RESULT_OK == resultCode) {
            // The image path comes from the returned intent's URI. An empty path skips the upload
            // and leaves the callback queued.
            final String picPath = data.getData().getPath();
            if (!TextUtils.isEmpty(picPath)) {
                // Compressing the image and starting the upload both run off the main thread
                // through a Bolts background task.
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() {
                        UploadMangerUtils.uploadFile(PhotoUtils.compressImagePath(picPath), new UploadMangerUtils.CompleteCallback() {
                            @Override
                            public void onComplete(@Nullable QiniuFile file) {
                                buildResponse(file);
                            }

                            @Override
                            public void onError() {
                                popCallback().respond(NativeResponse.error("upload failed!"));
                            }
                        });

                        return null;
                    }
                });
            }

            // Cleared after any successful capture, whether or not an upload was started.
            PhotoUtils.cameraPath = null;
        }
    }
}
