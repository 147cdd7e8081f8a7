/*
 * Lets the user apply to have a feature opened for a mail domain. The feature name comes from the
 * intent set by actionStart. A text watcher checks the typed domain and enables the submit button
 * only when the domain looks valid. Tapping the button, bound through the annotations and the
 * ViewBinding class, posts the feature and the trimmed domain as JSON to feature/openapply/v1. The
 * button stays disabled while the request is pending. On a reply the activity shows a toast and
 * closes, and on a request failure it shows a toast and re-enables the button.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.LineEditText;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import org.json.JSONObject;

/**
 * Description:申请开通邮箱功能界面
 */
public class MailApplyActivity extends EmailBaseActivity {
    /**
     * Read from the feature_to_apply extra in onCreate and sent unchanged as the "feature" field.
     */
    private String featureToApply;

    public static void actionStart(Context context, String feature){
        Intent intent = new Intent(context, MailApplyActivity.class);
        intent.putExtra("feature_to_apply", feature);
        context.startActivity(intent);
    }

    @BindView(R.id.et_domain)
    LineEditText domainInput;
    @BindView(R.id.tv_error_message)
    TextView errorMsg;
    @BindView(R.id.btn_ok)
    Button applyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_email_application);
        ButterKnife.bind(this);
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });
        featureToApply = getIntent().getStringExtra("feature_to_apply");
        domainInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Logs the composed address on every edit, at error level.
                PelvaraLog.error("--mail-->", "example@" + editable.toString());
                if (TextUtils.isEmpty(editable.toString().trim())){
                    errorMsg.setText("");
                    applyButton.setEnabled(false);
                } else if (!StringUtils.isEmail("example@" + editable.toString().trim())) {
                    errorMsg.setText(R.string.mail_error_invalid_domain);
                    applyButton.setEnabled(false);
                } else {
                    errorMsg.setText("");
                    applyButton.setEnabled(true);
                }
            }
        });
    }

    @OnClick(R.id.btn_ok)
    void onClick() {
        submitApplication();
    }

    private void submitApplication(){
        // Disabled first so that repeat taps cannot send duplicate applications while the request
        // is in flight.
        applyButton.setEnabled(false);
        JSONObject object = new JSONObject();
        JsonHelp.putObject(object, "feature", featureToApply);
        // Trimmed the same way as in the watcher, so the value sent is the value that was
        // validated.
        JsonHelp.putObject(object, "domain", domainInput.getText().toString().trim());

        PelvaraRestClient.post(this, "feature/openapply/v1", null,
                object.toString(), new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onResult(String requestURI, Object object) {
                        super.onResult(requestURI, object);
                        // The result's string form is parsed with Boolean.valueOf. Only "true", in
                        // any letter case, counts as success, and any other text takes the failure
                        // branch.
                        if (Boolean.valueOf(object.toString())) {
                            Toast.makeText(MailApplyActivity.this, R.string.application_has_succeed, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MailApplyActivity.this, getString(R.string.application_failed), Toast.LENGTH_SHORT).show();
                            applyButton.setEnabled(true);
                        }
                        // The screen closes after any parsed reply, whether it was success or
                        // failure.
                        finish();
                    }
                }, new PelvaraRestClient.FailCallBack() {
                    @Override
                    public void onFail(Context context, int httpCode, String code, String errormsg) {
                        // A request that fails leaves the screen open and re-enables the button so
                        // the user can retry.
                        Toast.makeText(MailApplyActivity.this, getString(R.string.application_failed), Toast.LENGTH_SHORT).show();
                        applyButton.setEnabled(true);
                    }
                });
    }
}
