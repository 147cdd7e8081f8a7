/*
 * Changes the login mobile number. The user enters a new number, requests an SMS code for it, and
 * submits the number and code, plus any password from the intent. On success the activity returns
 * RESULT_CODE to its caller and writes the number into the cached profile. noticeView shows server
 * errors or the code hint and is cleared on any edit or focus gain. A note popup may appear the
 * first time the window gains focus.
 */
package com.pelvara.lib.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.views.ChangeAccountNotePopupWindow;
import com.pelvara.lib.account.views.CountdownButton;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLoginAccountActivity extends BaseActivity implements TextWatcher, View.OnFocusChangeListener {
    /**
     * A caller that started this screen with REQUEST_CODE gets RESULT_CODE only after a successful
     * update.
     */
    public static final int REQUEST_CODE = 1;
    public static final int RESULT_CODE = 2;
    private EditText accountInput;
    private EditText codeInput;
    private CountdownButton sendCodeButton;
    private TextView noticeView;
    /**
     * Passed unchanged to ChangeAccountNotePopupWindow.
     */
    public static int mFromChangeAccount = 2;
    /**
     * Cleared on the first window focus, so the popup check runs only once per activity instance.
     */
    private boolean popupPending = true;

    /**
     * context must be an Activity, or the cast throws ClassCastException. password may be null or
     * empty, and submit then leaves it out of the request.
     */
    public static void actionForResult(Context context, String password) {
        Intent intent = new Intent(context, ChangeLoginAccountActivity.class);
        intent.putExtra("password", password);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_login_account);
        initToolbar();
        this.accountInput = (EditText) findViewById(R.id.edittext_login_account);
        this.codeInput = (EditText) findViewById(R.id.edittext_validation);
        this.noticeView = (TextView) findViewById(R.id.wrong_notice);
        this.sendCodeButton = (CountdownButton) findViewById(R.id.countDownBtn);
        this.sendCodeButton.setEnabled(true);
        setTitle(R.string.change_login_account_title);
        this.sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PelvaraAgent.trackTimedEvent("M10029");
                ChangeLoginAccountActivity.this.sendCode();
            }
        });
        findViewById(R.id.complete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PelvaraAgent.trackTimedEvent("M10031");
                ChangeLoginAccountActivity.this.submit();
            }
        });
        this.accountInput.setOnFocusChangeListener(this);
        this.codeInput.setOnFocusChangeListener(this);
        this.accountInput.addTextChangedListener(this);
        this.codeInput.addTextChangedListener(this);
        PelvaraAgent.trackTextChange(accountInput, "M10028");
        PelvaraAgent.trackTextChange(codeInput, "M10030");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is cleared before the size check, so focus gained later never shows the popup,
        // even if the first check showed nothing.
        if (hasFocus && popupPending) {
            popupPending = false;
            int size = Account.getInstance().getCompanySize();
            if (size > 1) {
                (new ChangeAccountNotePopupWindow(this, size, mFromChangeAccount))
                        .showAtLocation(getWindow().getDecorView(), 17, 0, 0);
            }
        }
    }


    private void submit() {
        // Entries shorter than 11 characters are rejected, such as a 10-digit number; longer
        // entries pass, with no digit check. The code only has to be non-empty.
        if (TextUtils.isEmpty(accountInput.getText().toString()) || accountInput.getText().toString().length() < 11) {
            Toast.makeText(ChangeLoginAccountActivity.this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(codeInput.getText().toString())) {
            Toast.makeText(ChangeLoginAccountActivity.this, R.string.validation, Toast.LENGTH_SHORT).show();
        } else {
            showDialog();
            JSONObject json = new JSONObject();
            try {
                json.put("mobile", accountInput.getText().toString());
                json.put("code", codeInput.getText().toString());
                if (!TextUtils.isEmpty(getIntent().getStringExtra("password"))) {
                    json.put("password", getIntent().getStringExtra("password"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PelvaraRestClient.post(this, "user/updatemobile", null, json.toString(), new WbgResponseCallback<WbgResponse<Void>>() {
                @Override
                public void onError(String tag, String rtn) {
                    ChangeLoginAccountActivity.this.noticeView.setText(rtn);
                }

                @Override
                public void onSuccess(WbgResponse<Void> data) {
                    Toast.makeText(ChangeLoginAccountActivity.this, R.string.update_loginaccount_success, Toast.LENGTH_SHORT).show();
                    // The result is set before finish so the caller receives it.
                    ChangeLoginAccountActivity.this.setResult(RESULT_CODE);
                    // the profile holds the new account, for the screens that show it
                    Profile.ProfileBean profile = Account.getInstance().getProfile();
                    if (profile != null) {
                        profile.loginAccount = accountInput.getText().toString();
                        Account.getInstance().update(profile);
                    }
                    ChangeLoginAccountActivity.this.finish();
                }

                @Override
                public void onFinish() {
                    ChangeLoginAccountActivity.this.dismissDialog();
                }
            });
        }
    }

    private void sendCode() {
        // Applies the same length check as submit before a code can be requested.
        if (TextUtils.isEmpty(this.accountInput.getText().toString()) || this.accountInput.getText().toString().length() < 11) {
            Toast.makeText(this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
        } else {
            showDialog();
            // The request body is a JSON object holding only the mobile number.
            PelvaraRestClient.post(this, "user/verifycode", null, Convert.toJson(Collections.singletonMap("mobile", this.accountInput.getText().toString())), new WbgResponseCallback<WbgResponse<Void>>() {
                @Override
                public void onError(String tag, String rtn) {
                    ChangeLoginAccountActivity.this.noticeView.setText(rtn);
                }

                @Override
                public void onSuccess(WbgResponse<Void> data) {
                    // The countdown starts only after the server accepts the request, so a failed
                    // send leaves the button usable.
                    sendCodeButton.startCountDown();
                    noticeView.setText(R.string.verifycode_notice);
                }

                @Override
                public void onFinish() {
                    ChangeLoginAccountActivity.this.dismissDialog();
                }
            });
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.noticeView.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
    }

    /**
     * Runs for edits in both inputs, so typing clears any error or hint. The other two TextWatcher
     * methods do nothing.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        this.noticeView.setText("");
    }
}
