/*
 * Lets the user draw a signature, and on save renders it to an image file, uploads that file, and
 * posts the upload result as JSON to the signature endpoint. A two-button footer drives the flow:
 * one button clears the drawing and the other starts this chain. A progress dialog opened when
 * saving starts is closed on every branch that ends the chain. On success the created
 * SignatureModel is returned to the caller as a result extra, and the screen closes.
 */
package com.pelvara.app.oa.signature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.ApprovalDetailFooterView;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

public class AddSignatureActivity extends BaseActivity {
    private SignView signView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_signature);
        initToolbar();
        setTitle(R.string.add_signature);
        signView = (SignView) findViewById(R.id.sign_view);
        ApprovalDetailFooterView mFootView = (ApprovalDetailFooterView) findViewById(R.id.footer_view);
        mFootView.showTwoBtnLayout("保存", "撤销", R.drawable.signature_operator_btn_bg, new SingleClickListener());
    }

    /**
     * Serializer for the request body, built once per activity instance.
     */
    private Gson gson = Convert.buildGson(new GsonBuilder());

    /**
     * Second stage of saving, reached only after the upload succeeds; on error the dialog closes
     * and the user stays on the screen to try again.
     */
    private void saveSignature(QiniuFile qiniuFile) {
        PelvaraRestClient.postRequest("signature")
                .setJsonBody(gson.toJson(qiniuFile))
                .enqueue(new WbgResponseCallback<WbgResponse<SignatureModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<SignatureModel> response) {
                        super.onSuccess(response);
                        App.showToast("保存成功");
                        dismissDialog();
                        Intent intent = new Intent();
                        // Callers read the created model from the signature extra when this
                        // activity returns RESULT_OK.
                        intent.putExtra("signature", response.data);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(String errorId, String errorMessage) {
                        super.onError(errorId, errorMessage);
                        App.showToast(errorMessage);
                        dismissDialog();
                    }
                });
    }

    private class SingleClickListener extends OnSingleClickListener {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.negative_operate://撤销
                    signView.revert();
                    break;
                case R.id.positive_operate://保存
                    // The dialog stays up across both the upload and the later POST; each failure
                    // callback and the success path dismiss it.
                    showDialog();
                    String filePath = signView.savePicture();
                    SignatureUtils.uploadFile(AddSignatureActivity.this, filePath, new SignatureUtils.UploadCallback() {
                        @Override
                        public void onUploadSuccess(QiniuFile qiniuFile) {
                            saveSignature(qiniuFile);
                        }

                        @Override
                        public void onUploadFailed() {
                            dismissDialog();
                        }
                    });
                    break;
            }

        }
    }

}
