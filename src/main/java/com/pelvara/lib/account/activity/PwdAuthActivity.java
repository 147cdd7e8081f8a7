/*
 * Asks the signed-in user to type their password again, posts it to "user/passwordauth", and on
 * success opens either the change-login-account screen or the change-password screen. Which screen
 * opens depends on the "from" extra that SecretActivity puts on the intent. A progress dialog
 * opens before the request and is closed in the callback's onFinish. Any result that comes back
 * from the opened screen closes this one as well.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.statistic.PelvaraAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdAuthActivity extends BaseActivity implements View.OnClickListener {

    private EditText confirmPwdEdit;
    /**
     * Set from the "from" extra only when the intent carries one. A value that matches neither
     * constant makes onSuccess open nothing.
     */
    private String fromType = SecretActivity.CHANGE_PSD;//值域，CHANGE_ACCOUNT，CHANGE_PSD


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_auth);
        initToolbar();
        confirmPwdEdit = (EditText) findViewById(R.id.edittext_confirm_pwd);
        Intent intent = getIntent();
        if (intent.hasExtra("from")){
            fromType = intent.getStringExtra("from");
        }
        TextView account = (TextView) findViewById(R.id.edittext_confirm_account);
        // Shows the label text followed by the login account read from the Account singleton.
        account.setText("登录账号   " + Account.getInstance().getLoginAccount());
        setTitle(R.string.verify_password_title);
        findViewById(R.id.complete_btn).setOnClickListener(new complete_btn_onclick());
        // Attaches an analytics tracker to the password field's text changes.
        PelvaraAgent.trackTextChange(confirmPwdEdit,"M10026");
    }

    @Override
    public void onBackPressed() {
        PelvaraAgent.trackTimedEvent("M10032");
        finish();
        super.onBackPressed();
    }

    private class complete_btn_onclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            PelvaraAgent.trackTimedEvent("M10027");
            // Checked before showDialog, so an empty field only shows a toast and never opens the
            // progress dialog.
            if (TextUtils.isEmpty(confirmPwdEdit.getText().toString())){
                Toast.makeText(PwdAuthActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
                return;
            }
            showDialog();
            final JSONObject jsonObject = new JSONObject();
            // Captured as final so that the response callback can pass the exact text that was
            // sent to the next screen.
            final String password = confirmPwdEdit.getText().toString();
            try {
                jsonObject.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON body carries only the "password" key.
            PelvaraRestClient.post(PwdAuthActivity.this, "user/passwordauth", null, jsonObject.toString(), new WbgResponseCallback<WbgResponse<Void>>(){
                @Override
                public void onError(String errorType, String message) {
                    Toast.makeText(PwdAuthActivity.this,message, Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(WbgResponse<Void> response) {
                    // Routing depends on fromType, which was fixed in onCreate from the intent
                    // extra.
                    if (SecretActivity.CHANGE_ACCOUNT.equals(fromType)){
                        ChangeLoginAccountActivity.actionForResult(PwdAuthActivity.this,password);
                    }else if (SecretActivity.CHANGE_PSD.equals(fromType)){
                        // Like the account branch, this passes the value captured before the request.
                        ChangePwdActivity.actionForResult(PwdAuthActivity.this, password);
                    }
                }
                @Override
                public void onFinish() {
                    // The dialog is closed here, not in onSuccess or onError.
                    dismissDialog();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes on any result, whatever the request code or result code, so returning from the
        // change screen skips past this one.
        this.finish();
    }

    /**
     * Left empty. The complete button uses the inner complete_btn_onclick listener instead.
     */
    @Override
    public void onClick(View v) {
    }
}
