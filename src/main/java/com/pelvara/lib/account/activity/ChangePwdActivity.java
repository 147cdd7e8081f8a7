/*
 * Lets the logged-in user set a new password, with the old one passed in as an Intent extra, and
 * logs the user out once the server accepts it. onCreate wires the save button and pre-fills the
 * read-only account field. onWindowFocusChanged may show a one-time company note. A save click
 * runs login(), which checks both fields in a fixed order and, only if every check passes, hands
 * the new and old passwords to profilemodifyExec. profilemodifyExec posts them to
 * "profile/password" and calls Account.doLogout on success.
 */
package com.pelvara.lib.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.AccountUtils;
import com.pelvara.lib.account.views.ChangeAccountNotePopupWindow;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ChangePwdActivity extends BaseActivity {

    /**
     * newPwdEdt holds the new password and confirmPwdEdt its repetition; login() reads both and
     * sends only when they are equal.
     */
    private EditText newPwdEdt,confirmPwdEdt;
    /**
     * Filled in onCreate from the "oldPassword" extra that actionForResult sets, and sent
     * unchanged to the server; it is null if the activity is started without that extra.
     */
    private String oldPassword;
    /**
     * Set to false on the first window focus, so the company note popup is shown at most once per
     * activity instance.
     */
    private boolean mNeedCompanyNote = true;

    public static final int REQUEST_CODE = 3;
    public static final int RESULT_CODE = 4;

    public static int mFromChangePwd = 1;

    /**
     * The context is cast to Activity so the result comes back under REQUEST_CODE 3; passing a
     * non-Activity context throws ClassCastException.
     */
    public static void actionForResult(Context context, String oldPassword) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        intent.putExtra("oldPassword", oldPassword);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        initToolbar();
        setTitle(R.string.change_password);
        findViewById(R.id.finish_btn).setOnClickListener(new SaveClickListenser());

        newPwdEdt= (EditText) findViewById(R.id.passwordnew);
        confirmPwdEdt= (EditText) findViewById(R.id.checkpasswordnew);
        ((EditText) findViewById(R.id.edittext_login_account)).setText(Account.getInstance().getLoginAccount());

        oldPassword = getIntent().getStringExtra("oldPassword");

        PelvaraAgent.trackTextChange(newPwdEdt, "M10034");
        PelvaraAgent.trackTextChange(confirmPwdEdt, "M10035");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The popup is shown here rather than in onCreate because showAtLocation needs the decor
        // view attached to a window, which is true once the window gains focus.
        if (hasFocus && mNeedCompanyNote) {
            mNeedCompanyNote = false;

            int count = Account.getInstance().getCompanySize();
            // Only users with more than one company see the note: a count of 2 shows it, a count
            // of 1 or 0 does not.
            if (count > 1) {
                new ChangeAccountNotePopupWindow(this, count, mFromChangePwd).showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    private class SaveClickListenser implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            PelvaraAgent.trackEvent("M10036");
            login();
        }
    }

    /**
     * 校验输入并提交新密码
     */
    public void login() {
        // Despite its name, userNameValue holds the new password and passwordValue holds the
        // confirmation.
        String userNameValue = newPwdEdt.getText()
                .toString();
        String passwordValue = confirmPwdEdt.getText()
                .toString();

        // Checks run in this order and stop at the first failure: both fields non-empty, new
        // password valid, at least three character types, confirmation valid, then equality. For
        // example, an empty confirmation field stops here with the change_pwd toast.
        if (TextUtils.isEmpty(userNameValue)
                || TextUtils.isEmpty(passwordValue)) {
            Toast.makeText(this, R.string.change_pwd, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // validatePassword returns 0 for an acceptable password, otherwise a string resource id
        // whose text is shown after the field label.
        int errorNew = AccountUtils.validatePassword(userNameValue);
        if(errorNew != 0){
            Toast.makeText(this, "新密码："+ getResources().getString(errorNew), Toast.LENGTH_SHORT).show();
            return ;
        }

        // If countCharTypes reports 2 for the new password, the hint_type toast is shown and
        // nothing is sent.
        int t = AccountUtils.countCharTypes(userNameValue);
        if (t < 3){
            showToast(R.string.hint_type);
            return;
        }

        int errorPwd = AccountUtils.validatePassword(passwordValue);
        if(errorPwd != 0){
            Toast.makeText(this, "确认新密码："+ getResources().getString(errorPwd), Toast.LENGTH_SHORT).show();
            return ;
        }

        // The request is sent only when the confirmation exactly equals the new password;
        // otherwise change_error is shown.
        if(passwordValue.equals(userNameValue)){
            profilemodifyExec(oldPassword, userNameValue);
        }else {
            Toast.makeText(this, R.string.change_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 网络请求
     *
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     */
    public void profilemodifyExec(String oldPwd, String newPwd) {
        // The progress dialog is dismissed in onError; on success the user is logged out instead.
        showDialog();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fullname", Account.getInstance().getUserName());
            jsonObject.put("oldPassword", oldPwd);
            jsonObject.put("newPassword", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON body carries the account's user name as "fullname" together with the old and
        // new passwords.
        PelvaraRestClient.post(this, "profile/password", null, jsonObject.toString(), new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                dismissDialog();
                Toast.makeText(ChangePwdActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> voidWbgResponse) {
                Toast.makeText(ChangePwdActivity.this, R.string.update_password_success, Toast.LENGTH_SHORT).show();
                Utils.hideKeyboard(ChangePwdActivity.this);

                // The logout is posted to the UI thread after the success toast and after the
                // keyboard is hidden.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Account.doLogout(ChangePwdActivity.this);
                    }
                });
            }

        });
    }
}
