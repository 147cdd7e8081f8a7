/*
 * Lists the user's signatures from "signature/list" in a DeleteableListView and lets them be
 * picked, edited, deleted or added, up to 8. The `signatures` and `signaturePaths` lists and the
 * images in `signatureList` are kept in the same order, so one list position indexes all three.
 * New signatures arrive either as a SignatureModel from AddSignatureActivity or as chosen images
 * that are watermarked, uploaded through SignatureUtils and posted to "signature". Most server
 * changes end in loadSignatures, which rebuilds all three lists. Results come back through
 * onActivityResult, which tells sources apart by request code.
 */
package com.pelvara.app.oa.signature;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.DeleteableListView.DeleteableListView;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.activity.PhotoEditorActivity;
import com.lanritor.file.utils.PhotoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SignatureManageActivity extends BaseActivity implements DeleteableListView.ImageDeleteListener, DeleteableListView.ImageListener {

    /**
     * Set in onCreate from the "isSelect" extra. In SELECT_MODE a tapped signature is returned as
     * the result; in IMAGE_VIEW_MODE it is opened for editing.
     */
    private static final int SELECT_MODE = 0;

    private static final int IMAGE_VIEW_MODE = 1;

    private int mode = IMAGE_VIEW_MODE;

    /**
     * Toggled by the menu item; it sets that item's title and whether signatureList shows its
     * delete buttons.
     */
    private boolean editMode = false;

    /**
     * Same order as signaturePaths and the list's images; its size is compared against the cap of
     * 8 and passed to the album picker.
     */
    private List<SignatureModel> signatures = new ArrayList<>();

    private List<String> signaturePaths = new ArrayList<>();

    /**
     * Position of the image last opened in the editor, read back when the editor's result is
     * handled, to find the signature to delete or replace.
     */
    private int currentIndex;

    private EmptyView emptyView;

    private View addLayout;

    private LinearLayout container;

    private View addButton;

    private View uploadButton;

    private DeleteableListView signatureList;

    /**
     * Serializes a QiniuFile into the JSON body that updateSignature posts.
     */
    private Gson gson = Convert.buildGson(new GsonBuilder());

    /**
     * Pass true to get the tapped signature back in the "signature" extra instead of opening it
     * for editing; the result arrives under REQUEST_CODE.
     */
    public static void runActivityForResult(Activity activity, boolean isSelect) {
        Intent intent = new Intent(activity, SignatureManageActivity.class);
        intent.putExtra("isSelect", isSelect);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_manage);
        initToolbar();
        setTitle(R.string.signature_manage);
        boolean isSelect = getIntent().getBooleanExtra("isSelect", false);
        mode = isSelect ? SELECT_MODE : IMAGE_VIEW_MODE;
        initViews();
        // Runs after initViews because its callback writes to the views found there.
        loadSignatures();
    }

    private void initViews() {
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setImage(R.drawable.empty_signature);
        emptyView.setTitle(R.string.empty_signature_title);
        emptyView.setMessage(R.string.empty_signature_message);

        addLayout = findViewById(R.id.layout_add_signature);

        addButton = findViewById(R.id.add_signature_btn);
        addButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(SignatureManageActivity.this, AddSignatureActivity.class);
                // Uses the same REQUEST_CODE, so onActivityResult expects a serializable
                // SignatureModel under "signature" and appends it locally without reloading.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        uploadButton = findViewById(R.id.upload_signature_btn);
        uploadButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Same cap of 8 that refreshAddButtons applies; at 8 or more only the message is
                // shown.
                if (signatures.size() >= 8) {
                    showMessageDialog(R.string.image_max_size);
                    return;
                }
                showPickDialog();
            }
        });

        container = (LinearLayout) findViewById(R.id.signature_container);

        signatureList = (DeleteableListView) findViewById(R.id.signature_list);
        // The list is display-only: no add tile, no add mode, delete enabled, and taps and deletes
        // routed to this activity.
        signatureList.removeAddImage();
        signatureList.setAddMode(false);
        signatureList.setDeleteMode(true);
        signatureList.setShowPicBorder(true);
        signatureList.setImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        signatureList.setImageListener(this);
        signatureList.setImageDeleteListener(this);
    }

    protected void showMessageDialog(@StringRes int resId) {
        new MaterialDialog.Builder(SignatureManageActivity.this)
                .content(resId)
                .positiveText("知道了")
                .build().show();
    }

    @Override
    public void onImageClick(View view, int position) {
        // The position comes from signatureList and is valid for `signatures` only because both
        // lists are filled in the same order.
        if (mode == SELECT_MODE) {
            Intent intent = new Intent();
            intent.putExtra("signature", signatures.get(position).getSignature());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // Stored before the editor starts, so its result can be matched to this signature.
            currentIndex = position;
            PhotoEditorActivity.runActivity(this, signatures.get(position).getSignature().getPath(), 17, "确定");
        }
    }

    @Override
    public void onImageDelete(View view, final int position) {
        // `position` is captured when the delete button is pressed; the request is sent only if
        // the dialog is confirmed.
        new MaterialDialog.Builder(this).title("提示").content("确认删除此签名？")
                .positiveText("确认").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                deleteSignature(signatures.get(position));
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).build().show();
    }

    private void loadSignatures() {
        // Replaces the local state with the server's list. Null data leaves everything unchanged,
        // including the buttons. An empty or null item list shows the empty view. Otherwise both
        // lists and the images are rebuilt in server order.
        PelvaraRestClient.getRequest("signature/list")
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<SignatureModel>>>() {
                    @Override
                    public void onSuccess(final WbgResponse<WbgListModel<SignatureModel>> wbgResponse) {
                        super.onSuccess(wbgResponse);

                        if (wbgResponse.data == null) {
                            return;
                        }

                        // Cleared before refilling, so a reload after an add, edit or delete
                        // doesn't duplicate images.
                        signatures.clear();
                        signaturePaths.clear();
                        signatureList.clearImages();

                        List<SignatureModel> list = wbgResponse.data.items;
                        if (list == null || list.size() == 0) {
                            showEmptyState(true);
                        } else {
                            addLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.comment_layout_line).setVisibility(View.VISIBLE);
                            signatures.addAll(list);
                            for (SignatureModel signatureModel : list) {
                                signaturePaths.add(signatureModel.getSignature().getPath());
                            }
                            // Paths are added in one call after the loop, so the image order
                            // matches `signatures`.
                            signatureList.addImageView(signaturePaths, null);
                            showEmptyState(false);
                        }
                        refreshAddButtons();
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        super.onError(errorCode, message);
                        App.showToast(message);
                        // Any load error hides the container, even if signatures were shown
                        // before.
                        showEmptyState(true);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Sends DELETE "signature/{id}". Only a response whose data is true counts as success and
     * triggers a reload; a null or false result shows the failure toast.
     */
    private void deleteSignature(final SignatureModel signatureModel) {
        PelvaraRestClient.deleteRequest(String.format("signature/%s", signatureModel.getId()))
                .enqueue(new WbgResponseCallback<WbgResponse<Boolean>>() {
                    @Override
                    public void onSuccess(WbgResponse<Boolean> wbgResponse) {
                        super.onSuccess(wbgResponse);
                        // Checking for null first avoids unboxing a null Boolean.
                        if (wbgResponse.data != null && wbgResponse.data) {
                            App.showToast("删除成功");
                            loadSignatures();
                            refreshAddButtons();
                            if (signatures.size() == 0) {
                                showEmptyState(true);
                            }
                        } else {
                            App.showToast("删除失败");
                        }
                    }
                });
    }

    /**
     * Posts the uploaded file as JSON to "signature" and reloads on success. It is used for both
     * newly picked images and edited replacements.
     */
    private void updateSignature(QiniuFile qiniuFile) {
        PelvaraRestClient.postRequest("signature")
                .setJsonBody(gson.toJson(qiniuFile))
                .enqueue(new WbgResponseCallback<WbgResponse<SignatureModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<SignatureModel> wbgResponse) {
                        super.onSuccess(wbgResponse);
                        App.showToast("修改成功");
                        loadSignatures();
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        super.onError(errorCode, message);
                        App.showToast(message);
                    }
                });

    }

    // Replaces the edited signature: the old one is deleted and the edited image uploaded as a new one.
    private void uploadSignature(String uri) {
        // Every path through the upload callback calls dismissDialog.
        showDialog();
        // Read before the upload starts, so the signature replaced is the one open when the upload
        // began, even if currentIndex changes meanwhile.
        final SignatureModel oldSignature = signatures.get(currentIndex);
        SignatureUtils.uploadFile(this, uri, new SignatureUtils.UploadCallback() {
            @Override
            public void onUploadSuccess(QiniuFile qiniuFile) {
                dismissDialog();
                // The old signature is deleted only once the edited image has been uploaded; the
                // delete is sent without waiting for its result.
                PelvaraRestClient.deleteRequest(String.format("signature/%s", oldSignature.getId())).enqueue(new WbgResponseCallback<WbgResponse<Boolean>>() {
                });
                // The new file is posted in the same step, and its success reload shows it in the
                // list.
                updateSignature(qiniuFile);
            }

            @Override
            public void onUploadFailed() {
                dismissDialog();
            }
        });
    }

    /**
     * Exactly one of the container and the empty view is visible.
     */
    private void showEmptyState(boolean isEmpty) {
        container.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Enables both add buttons below 8 signatures. For example, at 7 they are clickable and blue;
     * at 8 they are unclickable and gray. The add layout is shown in both cases.
     */
    private void refreshAddButtons() {
        boolean enable = signatures.size() < 8;
        addButton.setClickable(enable);
        uploadButton.setClickable(enable);
        TextView addTextView = (TextView) findViewById(R.id.tv_add_signature);
        TextView uploadTextView = (TextView) findViewById(R.id.tv_upload_signature);
        if (enable) {
            addTextView.setTextColor(getResources().getColor(R.color.design_blue));
            uploadTextView.setTextColor(getResources().getColor(R.color.design_blue));
        } else {
            addTextView.setTextColor(getResources().getColor(R.color.design_text_disable_gray));
            uploadTextView.setTextColor(getResources().getColor(R.color.design_text_disable_gray));
        }
        addLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.comment_layout_line).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that aren't RESULT_OK are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return;
        // The new signature is appended to both lists and the list view directly, keeping their
        // order aligned.
        if (requestCode == REQUEST_CODE) {
            SignatureModel signatureModel = (SignatureModel) data.getSerializableExtra("signature");
            signatures.add(signatureModel);
            signaturePaths.add(signatureModel.getSignature().getPath());
            signatureList.addImageView(signatureModel.getSignature().getPath(), null);
            showEmptyState(false);
            refreshAddButtons();
        } else if (requestCode == 9999) {
            String uri = data.getStringExtra("path");
            if ("delete".equals(uri)) {
                deleteSignature(signatures.get(currentIndex));
            } else {
                uploadSignature(uri);
            }
        } else if (1 == requestCode || 4 == requestCode) {
            // Both codes clear PhotoUtils.cameraPath, but only 4 carries a Uri to upload.
            if (4 == requestCode) {
                Uri result = data.getData();
                if (result != null) {
                    uploadPictures(Collections.singletonList(result.getPath()));
                }
            }
            // Runs for both codes once the result is handled.
            PhotoUtils.cameraPath = "";
        } else if (3 == requestCode) {
            // Only a non-empty "pathList" is uploaded.
            List<String> pathList = data.getStringArrayListExtra("pathList");
            if (pathList != null && pathList.size() > 0) {
                uploadPictures(pathList);
            }
        }
    }

    /**
     * Watermarks and uploads each path in turn. `uploadedList` counts paths that are finished,
     * whether they failed to save, failed to upload or succeeded, and the dialog closes when that
     * count reaches pathList.size(). For example, with 3 paths where one fails to save, that one
     * is counted at once, the other two are counted in their callbacks, and the third count closes
     * the dialog.
     */
    private void uploadPictures(final List<String> pathList) {
        if (CollectionUtils.isNullOrEmptyList(pathList)) return;
        showDialog();
        final ArrayList<Object> uploadedList = new ArrayList<>(pathList.size());
        for (final String uri : pathList) {
            Bitmap bitmap = PhotoUtils.decodeScaledBitmap(uri);
            // A Canvas can only draw into a mutable bitmap, so the decoded image is copied as a
            // mutable RGB_565 bitmap first.
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            final Canvas canvas = new Canvas(bitmap);
            final TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(Utils.spToPx(14.0F));
            // ARGB colour with alpha 0x13 of 0xFF, so the watermark text is faint black.
            textPaint.setColor(Color.parseColor("#13000000"));
            textPaint.setAntiAlias(true);
            SafeWaterMarkUtils.drawWatermarkText(canvas, bitmap.getHeight(), bitmap.getWidth(), textPaint);
            final String path = PhotoUtils.saveBitmapAndScan(bitmap);
            // A failed save still counts as finished; without that the dialog would never be
            // dismissed.
            if (TextUtils.isEmpty(path)) {
                uploadedList.add(uri);
                if (pathList.size() == uploadedList.size()) {
                    dismissDialog();
                }
                continue;
            }
            SignatureUtils.uploadFile(SignatureManageActivity.this, path, new SignatureUtils.UploadCallback() {
                @Override
                public void onUploadSuccess(QiniuFile qiniuFile) {
                    uploadedList.add(uri);
                    if (pathList.size() == uploadedList.size()) {
                        dismissDialog();
                    }
                    // Each upload is posted on its own, so each success triggers its own reload.
                    updateSignature(qiniuFile);
                }

                @Override
                public void onUploadFailed() {
                    uploadedList.add(uri);
                    if (pathList.size() == uploadedList.size()) {
                        dismissDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. On a storage grant the album opens with the
        // current signature count, as in showPickDialog.
        if (requestCode == PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    // The album is opened only after the permission check, but it can still throw
                    // SecurityException, which is caught here and reported.
                    PhotoUtils.openAlbumWithSelectNum(this, signatures.size());
                } catch (SecurityException e) {
                    App.showToast("无法访问图库");
                    PelvaraLog.error(TAG, "cannot get access to album", e);
                }
            } else {
                App.showToast("权限被禁止，无法选择本地图片");
            }
        } else if (requestCode == PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                App.showToast("权限被禁止，无法拍照");
            }
        }
    }

    /**
     * Shared by runActivityForResult and the AddSignatureActivity launch.
     */
    public static final int REQUEST_CODE = 2333;

    /**
     * Request codes for ActivityCompat.requestPermissions, matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_CAMERA = 1;

    public static final int PERMISSION_STORAGE = 2;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This method runs each time the menu is prepared, so the menu is inflated only if the
        // item isn't there yet.
        if (menu.findItem(R.id.ok) == null) {
            getMenuInflater().inflate(R.menu.menu_ok, menu);
        }
        if (!editMode) {
            menu.findItem(R.id.ok).setTitle("编辑");
        } else {
            menu.findItem(R.id.ok).setTitle("取消");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            // Each selection flips editMode and shows or hides the delete buttons to match.
            if (!editMode) {
                editMode = true;
                item.setTitle("取消");
            } else {
                editMode = false;
                item.setTitle("编辑");
            }
            signatureList.showDeleteBtn(editMode);
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPickDialog() {
        new MaterialDialog.Builder(this).items(new CharSequence[]{getString(R.string.pick_camera),
                getString(R.string.pick_picture)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Item 0 goes through the camera permission check; item 1 opens the album
                        // if storage read is granted, otherwise it requests that permission.
                        if (position == 0) {
                            openCameraWithPermission();
                        } else if (position == 1) {
                            if (Utils.checkPermission(SignatureManageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                PhotoUtils.openAlbumWithSelectNum(SignatureManageActivity.this, signatures.size());
                            } else {
                                ActivityCompat.requestPermissions(SignatureManageActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
                            }
                        }
                    }
                }).build().show();
    }

    private void openCameraWithPermission() {
        // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted before the camera is opened;
        // otherwise both are requested together.
        if (Utils.checkPermission(this, Manifest.permission.CAMERA)
                && Utils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
        }
    }

    private void openCamera() {
        // A SecurityException from the camera is caught and reported with a toast and a log entry.
        try {
            PhotoUtils.openCamera(this);
        } catch (SecurityException e) {
            App.showToast("打开相机失败，请检查工程通是否有访问相机和写入存储空间的权限");
            PelvaraLog.error(getClass(), "cannot open camera, please check your CAMERA permission", e);
        }
    }
}
