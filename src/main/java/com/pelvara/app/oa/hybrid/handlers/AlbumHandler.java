/*
 * Lets the page pick images from the album, uploads them and answers with the details of the
 * uploaded files. handle stores the callback and either opens the album or asks for storage
 * permission, and a granted permission leads back into pickPicture. The album's activity result
 * leads to doSomething, which uploads the paths through a queue behind a progress dialog;
 * buildResponse then pops the callback and answers. The callback stays on the stack for the whole
 * flow, which keeps the bridge forwarding results to this handler.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.hybrid.JsHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsHandler
public class AlbumHandler extends BaseHandler<AlbumHandler.Params> {

    private static final String UPLOAD_IMAGES_TAG = "_upload_attachments_tag_";

    /**
     * Read from the page's JSON; handle subtracts it from 8.
     */
    class Params {
        int count;
    }

    /**
     * The value that handle computes and pickPicture passes to the album.
     */
    private int count = 0;

    public AlbumHandler(BaseHybridFragment activity) {
        super(activity);
    }

    @Override
    public void handle(WBGWebView webView, Params image, JSCallback callback, String jsFuncName) {
        // image.count 3 gives 5. Both 0 (giving 8) and 10 (giving -2) fall outside the range and
        // are reset to 0, so only page values 1 to 7 give a non-zero count.
        count = 8 - image.count;
        if (count < 0 || count >= 8) {
            count = 0;
        }

        // The callback is pushed before the album or permission request, so the bridge forwards
        // the result that follows to this handler.
        pushCallback(callback);
        pickPicture();
    }

    private void pickPicture() {
        if (Utils.checkPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PhotoUtils.openAlbumFromFragment(mFragment, count);
        } else {
            // The request goes through the fragment, so its result returns through the bridge's
            // onRequestPermissionsResult with RC_PERMISSION_READ_STORAGE.
            mFragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RC_PERMISSION_READ_STORAGE);
        }
    }

    private void doSomething(List<String> paths) {
        // No paths means success with empty data, and no upload is started.
        if (paths == null || paths.isEmpty()) {
            popCallback().respond(NativeResponse.success());
            return;
        }

        List<CommonFileModel> models = new ArrayList<>();
        for (String p : paths) {
            models.add(CommonFileModel.fromLocalPath(p));
        }

        final UploadMangerUtils.IUploadQueue imagesQueue = UploadMangerUtils.UploadQueue.create(UPLOAD_IMAGES_TAG, models);
        final ProgressDialog dialog = HybridUtils.createProgressDialog(mActivity);
        dialog.setMessage("上传图片中...");
        dialog.setProgress(0);
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                imagesQueue.cancel();
            }
        });

        // Each path is compressed before it is uploaded.
        imagesQueue.setMapAction(new UploadMangerUtils.MapAction<String, File>() {
            @Override
            public File map(String s) {
                return PhotoUtils.getCompressedFile(s);
            }
        });
        // Only the successful uploads are reported; failures are left out of the answer.
        imagesQueue.setCompleteAction(new UploadMangerUtils.CompleteAction() {
            @Override
            public void onComplete(@NonNull List<CommonFileModel> successes, @NonNull List<CommonFileModel> failures) {
                dialog.dismiss();
                AlbumHandler.this.buildResponse(successes);
            }
        });
        imagesQueue.setProgressAction(new UploadMangerUtils.ProgressAction() {
            @Override
            public void onPercent(File file, int index, int total, double percent) {
                // index is zero-based, so the first of three files shows [1/3]. percent is
                // multiplied by 100, so 0.42 sets the progress to 42.
                dialog.setMessage(String.format("上传图片中...\n[%d/%d]", index + 1, total));
                dialog.setProgress((int) (percent * 100));
            }
        });

        imagesQueue.start();
    }

    private void buildResponse(List<CommonFileModel> models) {
        // A null pop means no callback is pending, and the upload result is dropped.
        JSCallback callback = popCallback();
        if (callback == null) {
            return;
        }

        JSONArray array = new JSONArray();
        for (CommonFileModel model : models) {
            // Each success must be a QiniuFile, or this cast fails. The answer takes the form
            // {"images":[...]}, with one object per uploaded file.
            QiniuFile qiniuFile = (QiniuFile) model;
            JSONObject jsonObject = new JSONObject();
            JsonHelp.putObject(jsonObject, "createAt", qiniuFile.createAt);
            JsonHelp.putObject(jsonObject, "url", qiniuFile.url);
            JsonHelp.putObject(jsonObject, "id", qiniuFile.id);

            JsonHelp.putObject(jsonObject, "key", qiniuFile.key);
            JsonHelp.putObject(jsonObject, "height", qiniuFile.height);
            JsonHelp.putObject(jsonObject, "width", qiniuFile.width);

            JsonHelp.putObject(jsonObject, "length", qiniuFile.length);
            JsonHelp.putObject(jsonObject, "type", qiniuFile.type);
            JsonHelp.putObject(jsonObject, "name", qiniuFile.name);
            JsonHelp.addObject(array, jsonObject);
        }

        JSONObject resultJson = new JSONObject();
        JsonHelp.putObject(resultJson, "images", array);
        callback.respond(NativeResponse.successWithData(resultJson));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any outcome of the pick other than Activity.RESULT_OK, including a cancelled pick, is
        // answered as success with empty data.
        if (requestCode != 3) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            // The picked paths come from the "pathList" extra.
            List<String> dataList = data.getStringArrayListExtra("pathList");
            doSomething(dataList);
        } else {
            popCallback().respond(NativeResponse.success());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == RC_PERMISSION_READ_STORAGE) {
            // On denial a toast is shown and the callback is answered as success with empty data.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling pickPicture again now finds the permission granted and opens the album.
                pickPicture();
            } else {
                App.showToast("权限被禁止，无法拍照");
                popCallback().respond(NativeResponse.success());
            }
        }
    }
}
