/*
 * First step of password recovery: the user enters a mobile number, asks for an SMS code through
 * "verifycode/code/{mobile}", then submits the number and the code to "verifycode/verify". A
 * successful verify stores the returned token as the account's access token and moves on to
 * ResetPasswordStepTwoActivity. Server code 10080, whether on send or on verify, opens the
 * picture-code screen instead. Two TextWatchers enable the countdown button and the next button
 * only when the inputs allow it, and handleSendResult turns each send outcome into notice text or
 * a jump to another screen.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.views.CountdownButton;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第一步验证手机码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobileEdit;
    private EditText validationEdit;
    /**
     * A single notice line shared by the grey "code sent" text and by red error text.
     */
    private TextView msgNotify;
    private CountdownButton countdownButton;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        initToolbar();
        initViews();
    }

    /**
     * Called from both onCreate and onNewIntent. Each call looks up the views of the freshly
     * inflated layout and attaches listeners and watchers to them.
     */
    private void initViews() {
        setTitle(R.string.findpassword);
        nextButton = (Button) findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(this);
        countdownButton = (CountdownButton) findViewById(R.id.countDownBtn);
        countdownButton.setOnClickListener(this);
        mobileEdit = (EditText) findViewById(R.id.mobile_num_ed);
        mobileEdit.addTextChangedListener(mobileWatcher);
        validationEdit = (EditText) findViewById(R.id.validation_ed);
        validationEdit.addTextChangedListener(validationWatcher);
        msgNotify = (TextView) findViewById(R.id.msg_notify);
    }

    /**
     * verifycode/code/{mobile} 获取短信验证码
     */
    private void sendVerifyCode() {
        // Only a number of exactly 11 characters is sent. For example, 10 or 12 characters take
        // the else branch and get the toast plus a red message.
        if (!TextUtils.isEmpty(mobileEdit.getText().toString()) && mobileEdit.getText().toString().length() == 11) {
            showDialog();
            PelvaraRestClient.getRequest("verifycode/code/"+mobileEdit.getText().toString()).setTag(this)
            .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                @Override
                public void onSuccess(WbgResponse<Void> response) {
                    dismissDialog();
                    // Status 0 selects the "sent" message in handleSendResult. The countdown
                    // starts only after a successful send.
                    handleSendResult(0, "");
                    countdownButton.startCountDown();
                }

                @Override
                public void onError(String errorType, String message) {
                    dismissDialog();
                    // errorType is parsed to an int so that handleSendResult can choose a
                    // reaction. Any code it does not list falls to the red-message default.
                    handleSendResult(StringUtils.toInt(errorType), message);
                }
            });
        } else {
            Toast.makeText(this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
            // 90000 matches no case in handleSendResult, so it reaches the default branch and
            // shows the text in red.
            handleSendResult(90000, "请输入正确的手机号！");
        }
    }

    private void submitMobileAndCode() {
        // The check here is at least 11 characters, so a 12-character number passes this step even
        // though sending needs exactly 11.
        if (!TextUtils.isEmpty(mobileEdit.getText().toString()) && mobileEdit.getText().toString().length() >= 11) {
            if (TextUtils.isEmpty(validationEdit.getText().toString())) {
                Toast.makeText(this, R.string.input_validation, Toast.LENGTH_SHORT).show();
            } else {
                showDialog();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mobile", mobileEdit.getText().toString());
                    jsonObject.put("code", validationEdit.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PelvaraRestClient.post(this, "verifycode/verify", null, jsonObject.toString(),
                        new PelvaraRestClient.SuccessCallBack() {
                            @Override
                            public void onObject(String message, JSONObject data) {
                                dismissDialog();
                                // If data has no "token", the JSONException is caught and this
                                // initial value is the one stored.
                                String token = "";
                                try {
                                    token = data.getString("token");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Stored before step two starts. Step two's request body carries
                                // only the new password.
                                Account.getInstance().updateAccessToken(token);
                                Intent intent = new Intent(ResetPasswordActivity.this,ResetPasswordStepTwoActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }, new PelvaraRestClient.FailCallBack() {
                            @Override
                            public void onFail(Context context, int resultCode, String code, String message) {
                                dismissDialog();
                                int iCode = StringUtils.toInt(code);
                                // Same routing as code 10080 in handleSendResult: this opens the
                                // picture-code screen for the typed mobile number.
                                if (iCode == 10080) {
                                    startActivity(ResetPasswordPicAuthActivity.getIntent(ResetPasswordActivity.this, mobileEdit.getText().toString()));
                                }else {
                                    showErrorMessage(message);
                                }
                            }
                        });
            }
        } else {
            Toast.makeText(this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
        }
    }

    private TextWatcher mobileWatcher = new TextWatcher() {
        // Filled in by onTextChanged and read in afterTextChanged, which fires later for the same
        // edit.
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            lastText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enabled state is changed only while getButtonStatus() returns 0. In any other status
            // the button keeps whatever state it has.
            if(countdownButton.getButtonStatus() == 0) {
                // More than 10 characters enables the button. For example, 11 digits enable it and
                // 10 digits disable it.
                if (lastText.length() > 10) {
                    countdownButton.setEnabled(true);
                } else {
                    countdownButton.setEnabled(false);
                }
            }
        }
    };

    private TextWatcher validationWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This watcher is attached only to the code field. Editing only the mobile field does
            // not refresh the next button.
            if(TextUtils.isEmpty(mobileEdit.getText().toString()) ||TextUtils.isEmpty(validationEdit.getText().toString())) {
                nextButton.setEnabled(false);
                // Grey text marks the disabled state; the else branch sets white text when
                // enabled.
                nextButton.setTextColor(0xFFB9C1CD);
            } else {
                nextButton.setEnabled(true);
                nextButton.setTextColor(0xFFFFFFFF);
            }
        }
    };

    private void showErrorMessage(String message) {
        msgNotify.setText(message);
        msgNotify.setTextColor(Color.RED);
        msgNotify.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a send outcome to a reaction. 0 shows the sent notice, 10080 opens the picture-code
     * screen, 10082 and 10083 open the final status screen, and anything else shows the message in
     * red.
     */
    private void handleSendResult(int statusCode, String message) {
        switch(statusCode) {
            case 0:
                msgNotify.setTextColor(0xFF9B9B9B);
                // colorMatches colours the mobile number inside the sentence in blue.
                msgNotify.setText(StringUtils.colorMatches(0xFF2888E5, "我们已给你的手机号码"
                        + mobileEdit.getText().toString() + "发送了一条验证短信，请注意查收", mobileEdit.getText().toString()));
                msgNotify.setVisibility(View.VISIBLE);
                break;
            case 10080:
                startActivity(ResetPasswordPicAuthActivity.getIntent(this, mobileEdit.getText().toString()));
                break;
            case 10082:
                // Status -1 makes ResetPasswordFinalStausActivity show its failure layout with
                // this message.
                startActivity(ResetPasswordFinalStausActivity.getIntent(this, -1, message));
                break;
            case 10083:
                startActivity(ResetPasswordFinalStausActivity.getIntent(this, -1, message));
                break;
            default:
                msgNotify.setTextColor(Color.RED);
                msgNotify.setText(message);
                msgNotify.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setContentView(R.layout.reset_password);
        initToolbar();
        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nextBtn) {
            submitMobileAndCode();
        } else if (id == R.id.countDownBtn) {
            sendVerifyCode();
        }
    }
}
