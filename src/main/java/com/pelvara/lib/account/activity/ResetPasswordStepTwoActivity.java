/*
 * Second recovery step: the user types a new password twice. submitNewPassword checks the entries
 * with AccountUtils and requires at least three character types, then requires the two to match.
 * Only then does it post {"newPassword"} to "verifycode/password". The checks run in order and
 * return at the first one that fails, so only one hint shows per tap. Success opens the final
 * status screen with status 1; failure shows the server message in a toast.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.utils.AccountUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordStepTwoActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordEdit;
    private EditText verifyEdit;
    private TextView pwdCheckText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_step_two);
        initToolbar();
        initViews();
    }

    private void initViews() {
        setTitle(R.string.reset_password);
        findViewById(R.id.nextBtn).setOnClickListener(this);
        passwordEdit = (EditText)findViewById(R.id.password_ed);
        verifyEdit = (EditText)findViewById(R.id.verify_ed);
        pwdCheckText = (TextView)findViewById(R.id.pwd_check);
    }

    private void submitNewPassword(){
        String userPWD = passwordEdit.getText().toString();
        String verifyPwd = verifyEdit.getText().toString();

        if(TextUtils.isEmpty(userPWD)){
            showToast(R.string.hint_password);
            return ;
        }else {
            // validatePassword returns a string resource id for the hint to show, or 0 when the
            // password is accepted.
            int hintId = AccountUtils.validatePassword(userPWD);
            if (hintId != 0){
                showToast(hintId);
                return;
            }
        }
        // Applied only to the first entry. The second entry must equal it, so it meets the same
        // count.
        if (AccountUtils.countCharTypes(userPWD) < 3){
            showToast(R.string.hint_type);
            return;
        }
        if(TextUtils.isEmpty(verifyPwd)){
            showToast(R.string.hint_verify);
            return;
        }else{
            // The confirmation goes through the same validatePassword rule before the two entries
            // are compared.
            int hintId = AccountUtils.validatePassword(verifyPwd);
            if (hintId != 0){
                showToast(hintId);
                return;
            }
        }
        if(!userPWD.equals(verifyPwd)){
            showToast(R.string.error_password);
            // On a mismatch the inline pwdCheckText also becomes visible, besides the toast.
            pwdCheckText.setVisibility(View.VISIBLE);
            return;
        }
        showDialog();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("newPassword", userPWD);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(this, "verifycode/password", null, jsonObject.toString(), new PelvaraRestClient.SuccessCallBack(){
            @Override
            public void onResult(String status, Object flag) {
                super.onResult(status, flag);
                dismissDialog();
                // Status 1 with null info selects the success layout there; finish removes this
                // step from the back stack.
                startActivity(ResetPasswordFinalStausActivity.getIntent(ResetPasswordStepTwoActivity.this, 1,null));
                finish();

            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int resultCode, String code, String message) {
                dismissDialog();
                Toast.makeText(ResetPasswordStepTwoActivity.this,message,Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextBtn) {
            submitNewPassword();
        }
    }
}
