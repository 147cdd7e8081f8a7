/*
 * Collects a complaint about a chat user and posts it to the server. Callers start it through
 * toReportDetail, which passes the reported user's id and the chosen reason as extras that
 * onCreate reads back. Tapping the image opens a chooser to take or pick a photo. Permission
 * requests may detour through onRequestPermissionsResult, and onActivityResult previews the photo
 * and hands it to uploadPhoto. submit sends the report only once there is a non-empty description
 * and a finished upload, because pictureUrl is the state shared between the upload callback and
 * submit.
 */
package com.pelvara.app.oa.chat;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.PhotoEditorView;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.file.utils.PhotoUtils;

public class ChatReportDetailActivity extends BaseActivity {

    @BindView(R.id.tvReason)
    TextView tvReason;
    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.image)
    PhotoEditorView image;
    @BindView(R.id.tvContentNum)
    TextView tvContentNum;
    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.btSubmit)
    Button btSubmit;


    private String reportedUserId;
    private String reportReason;
    /**
     * Server URL of the uploaded photo. It is null until an upload succeeds and is reset to null
     * whenever a new upload starts, which is what submit checks.
     */
    private String pictureUrl;
    /**
     * Local file path of the current photo. takePhoto sets it before the camera opens, so
     * onActivityResult can compress and preview that file when the result comes back.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportdetail);
        ButterKnife.bind(this);

        initToolbar();
        setTitle("举报");
        // These keys must match the ones toReportDetail writes; the reason is shown in tvReason
        // and sent again as reasonsReport.
        reportedUserId = getIntent().getStringExtra("chat_user_id");
        reportReason = getIntent().getStringExtra("chat_text");
        tvReason.setText("举报理由：" + reportReason);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against a fixed 100, so typing 12 characters shows
                // 12/100; nothing here limits the text itself.
                tvContentNum.setText(s.length() + "/" + 100);
            }
        });
    }

    /**
     * Builds the intent for this screen: uid and text become the chat_user_id and chat_text extras
     * that onCreate reads.
     */
    public static void toReportDetail(Context context, String uid, String text) {
        Intent intent = new Intent(context, ChatReportDetailActivity.class);
        intent.putExtra("chat_user_id", uid);
        intent.putExtra("chat_text", text);
        context.startActivity(intent);
    }


    /**
     * Both views share this handler through the binding class, and the view id decides between
     * opening the photo chooser and submitting.
     */
    @OnClick({R.id.image, R.id.btSubmit})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.image:
                new PhotoListener().showPhotoDialog();
                break;
            case R.id.btSubmit:
                submit();
                break;
        }
    }

    /**
     * Checks the description first and then the photo, showing a toast and stopping at the first
     * failure. The phone field may be empty. The JSON body combines the reason from the intent,
     * the uploaded URL, the typed fields and the current account id, and a successful response
     * closes the screen.
     */
    public void submit() {
        String tvContent = etContent.getText().toString().trim();
        if (tvContent.isEmpty()) {
            showToast("内容不能为空");
            return;
        }
        // pictureUrl is null both while an upload is running and after a failed one, so a report
        // cannot go out with a photo that did not reach the server.
        if (pictureUrl == null || pictureUrl.isEmpty()) {
            showToast("图片不合格");
            return;
        }
        String tvPhone = etPhone.getText().toString().trim();
        JsonObject object = new JsonObject();
        object.addProperty("reasonsReport", reportReason);
        object.addProperty("picturePath", pictureUrl);
        object.addProperty("detailedDescription", tvContent);
        object.addProperty("contactInformation", tvPhone);
        object.addProperty("whistleblowersId", Account.getInstance().getUserId());
        object.addProperty("beReportedId", reportedUserId);
        object.addProperty("systemSource", "gct");
        PelvaraRestClient.postRequest("security/employee/complaints/add")
                .setJsonBody(object.toString())
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        showToast("成功");
                        finish();
                    }
                });
    }

    //调相机拍照
    private void takePhoto() {
        // The permission is checked again here because this method is reached both from the
        // chooser dialog and from onRequestPermissionsResult.
        if (Utils.checkPermission(this, Manifest.permission.CAMERA)) {
            // The returned path is stored because case 1 of onActivityResult reads only this
            // field, not the result intent.
            photoPath = PhotoUtils.takePhoto(this);
        } else {
            showToast("权限被禁止，无法拍照");
        }
    }

    //调用多图片选择器
    private void pickLocalPhoto() { // 调本地相册
        if (Utils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Passes 7 to the album picker, but onActivityResult uses only the first path in the
            // returned list.
            PhotoUtils.openAlbumWithSelectNum(this, 7);
        } else {
            showToast("权限被禁止，无法选择本地图片");
        }
    }

    /**
     * Request codes handed to PermissionHintDialog and matched in onRequestPermissionsResult, so
     * the blocked action can resume after a grant.
     */
    public static final int PERMISSION_CAMERA = 17;
    public static final int PERMISSION_STORGE = 18;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] decides. For the camera request that entry is CAMERA, the first of
        // the two permissions asked for.
        if (requestCode == PERMISSION_STORGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickLocalPhoto();
            } else {
                showToast("权限被禁止，无法选择本地图片");
            }
        } else if (requestCode == PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showToast("权限被禁止，无法拍照");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the previous preview and pictureUrl stay in place.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Camera case: relies on photoPath set by takePhoto. The file is compressed first, and
            // the compressed path replaces photoPath before preview and upload.
            case 1:
                if (photoPath != null) {
                    photoPath = PhotoUtils.compressImagePath(photoPath);
                    image.setImageURI(Uri.parse("file://" + photoPath));
                    uploadPhoto(photoPath);
                }
                break;
            // Album case: the first entry of the pathList extra becomes the photo, which is shown
            // and uploaded without compression.
            case 3:
                if (data != null && data.getStringArrayListExtra("pathList").size() > 0) {
                    photoPath = data.getStringArrayListExtra("pathList").get(0);
                    image.setImageURI(Uri.parse("file://" + photoPath));
                    uploadPhoto(photoPath);
                }
                break;
        }
    }

    /**
     * Acts as the PhotoEditorView editor listener and builds the photo chooser dialog; onclick
     * creates a new instance on each tap.
     */
    public class PhotoListener implements DialogInterface.OnClickListener, PhotoEditorView.EditorListener {

        @Override
        public void onRequest(int flag) {
            // Only flag 1 is handled, and it reopens the chooser; other flags do nothing.
            switch (flag) {
                case 1:
                    showPhotoDialog();
                    break;
            }
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            showToast("photo click");
            dialogInterface.dismiss();
        }

        public void showPhotoDialog() {
            // Skips the dialog when the activity is finishing, so no window is attached to a
            // screen that is closing.
            if (isFinishing()) {
                return;
            }
            Context context = new ContextThemeWrapper(ChatReportDetailActivity.this, android.R.style.Theme_Light);
            // Item order matters: in the switch below, index 0 is take photo and index 1 is pick
            // photo.
            final String[] photors = new String[]{getString(R.string.take_photo),
                    getString(R.string.pick_photo)
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
            builder.setTitle(R.string.attachToContact);
            builder.setItems(photors, new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    switch (i) {
                        case 0:
                            PelvaraAgent.trackTimedEvent("");
                            // When the permission is missing, the hint dialog requests it with
                            // PERMISSION_CAMERA, and the action resumes in
                            // onRequestPermissionsResult.
                            if (checkPermission(android.Manifest.permission.CAMERA)) {
                                takePhoto();
                            } else {
                                PermissionHintDialog.getInstance().requestPermissionWithHint(ChatReportDetailActivity.this, "此功能需要拍照和读写权限", new String[]{Manifest.permission.CAMERA, Manifest.permission
                                        .WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
                            }
                            break;
                        case 1:
                            PelvaraAgent.trackTimedEvent("");
                            if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                pickLocalPhoto();
                            } else {
                                // Same pattern for the album, using PERMISSION_STORGE so the
                                // result handler reopens pickLocalPhoto.
                                PermissionHintDialog.getInstance().requestPermissionWithHint(ChatReportDetailActivity.this, "此功能需要读取权限", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_STORGE);
                            }
                            break;
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            builder.create().show();
        }

    }


    // Uploads the chosen photo and keeps its URL for the report
    private void uploadPhoto(String imageUrl) {
        // Cleared first so that, until this upload succeeds, submit rejects the report instead of
        // sending the previous photo's URL.
        pictureUrl = null;
        UploadMangerUtils.uploadFile(imageUrl, new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onComplete(@Nullable QiniuFile file) {
                dismissDialog();
                // A result counts as uploaded only when it is non-null and has a non-empty id, and
                // only then is its url stored. The dialog is dismissed on every outcome.
                if (file == null || TextUtils.isEmpty(file.id)) {
                    App.showToast("上传失败");
                } else {
                    pictureUrl = file.url;
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                App.showToast("上传失败");
            }
        });
    }
}
