/*
 * Entry screen for HR features that first asks the server whether the feature is open. If it is
 * open, the native layout gets its salary and attendance buttons. If it is not open, the screen
 * opens a web page in HybridActivity with the access token and an HZUID header, then closes
 * itself. If the check fails, the native layout is set up with both buttons hidden.
 * setupFeatureButtons also builds the password dialog shown by the salary button; accepted input
 * is posted for verification before the salary page opens.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HrmMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrm_main_layout);
        // The progress dialog stays up until the feature check returns, and each callback
        // dismisses it.
        showDialog();
        PelvaraRestClient.get(this, "feature/featureopen/2", null, new PelvaraRestClient.SuccessCallBack()
        {
            @Override
            public void onObject(String res, JSONObject jsonObject) {
                dismissDialog();
                super.onObject(res, jsonObject);
                // When open is false, the native screen is replaced by the web page instead of
                // showing buttons.
                if(JsonHelp.getBoolean(jsonObject, "open")){
                    setupFeatureButtons(true);
                } else {
                    Uri uri = Uri.parse(Account.getInstance().getSslHttpUrl());
                    // The page path is appended as already encoded, while Uri.Builder
                    // query-encodes the token and colour values, so # in the colours becomes %23.
                    uri = uri.buildUpon()
                            .appendEncodedPath("web-static/module/hrmFeatureIndex.html")
                            .appendQueryParameter("at", Account.getInstance().getAccessToken())
                            .appendQueryParameter("bgColor", "#5D75DB")
                            .appendQueryParameter("textColor", "#FFFFFF")
                            .build();
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("HZUID", SecurePref.getInstance().getHzuid());
                    HybridActivity.runActivity(HrmMainActivity.this, "人事管理", uri.toString(), headers);
                    // finish removes this screen so that going back from the web page does not
                    // return here.
                    finish();
                }

            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int i, String s, String s1) {
                dismissDialog();
                // A failed check still shows the native screen, but with both feature buttons
                // hidden.
                setupFeatureButtons(false);
            }
        });
    }

    /**
     * Built once in setupFeatureButtons and null until the feature check has answered, so
     * navSalary does nothing before then.
     */
    private MaterialDialog dialog;
    private void setupFeatureButtons(boolean enable){
        // Binding and toolbar setup run here rather than in onCreate. The click handlers therefore
        // work only once the check has answered, and they are never bound on the web-page path.
        ButterKnife.bind(this);
        initToolbar();

        setTitle("人事管理");
        findViewById(R.id.salary_btn).setVisibility(enable?View.VISIBLE:View.GONE);
        findViewById(R.id.attendance_btn).setVisibility(enable?View.VISIBLE:View.GONE);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("查看工资条");
        // Requests a password-style input field.
        builder.inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.positiveText("确定");
        builder.negativeText("取消");
        // The dialog object is reused, so cancelling clears the field to keep the typed password
        // from reappearing when the dialog is shown again.
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (dialog.getInputEditText() != null) {
                    dialog.getInputEditText().setText("");
                }
            }
        });
        // The false argument disallows empty input, so onInput runs only when some text has been
        // entered.
        builder.input("请输入工程通密码", "", false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull final MaterialDialog dialog, CharSequence input) {
                final JSONObject jsonObject = new JSONObject();
                    JsonHelp.putObject(jsonObject, "password", input);
                showDialog();
                // The typed text is sent as a JSON body with a single password key. The salary
                // page opens only from onSuccess.
                PelvaraRestClient.post(HrmMainActivity.this, "user/passwordauth", null, jsonObject.toString(), new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        // The field is cleared only on success; after an error it keeps its text.
                        if (dialog.getInputEditText() != null) {
                            dialog.getInputEditText().setText("");
                        }
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("HZUID", SecurePref.getInstance().getHzuid());
                        headers.put("access_token", Account.getInstance().getAccessToken());
                        // The page host depends on the environment, and both variants receive the
                        // same HZUID and access_token headers.
                        if (NetConstants.isProduction()) {
                            HybridActivity.runActivity(HrmMainActivity.this, "工资条", "https://mobile.office-suite.example/app/Hrm/index.html?bgColor=%235D75DB&textColor=%23ffffff", headers);
                        } else {
                            HybridActivity.runActivity(HrmMainActivity.this, "工资条", "http://test01.mobile.office-suite.example/app/Hrm/?bgColor=%235D75DB&textColor=%23ffffff", headers);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        App.showToast(errorMsg);
                    }
                });
            }
        });
        this.dialog = builder.build();
    }

    @Override
    protected boolean shouldShowToolbarShadow() {
        return false;
    }

    @OnClick(R.id.attendance_btn)
    public void navAttendance() {
        Map<String, String> params = new HashMap<>();
        params.put("attendanceMonth", "0");
        params.put("attendanceYear", "0");
        // The response body is not read; the call only decides whether to navigate.
        PelvaraRestClient.get(this, "hrm/attendance/exception", params, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String res, JSONObject jsonObject) {
                super.onObject(res, jsonObject);
                // The account's admin flag is passed along on both navigation paths.
                HrmAttendanceActivity.navHrmAttendanceActivity(HrmMainActivity.this, Account.getInstance().isHrmAdmin());
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int i, String s, String s1) {
                // Any failure whose code string is not "40011" still opens the attendance screen.
                // A 40011 failure instead shows the server's message and stays on this screen.
                if (!TextUtils.equals("40011", s)) {
                    HrmAttendanceActivity.navHrmAttendanceActivity(HrmMainActivity.this, Account.getInstance().isHrmAdmin());
                } else {
                    App.showToast(s1);
                }
            }
        });

    }

    @OnClick(R.id.salary_btn)
    public void navSalary() {
        // The null check covers the time before setupFeatureButtons has built the dialog, and the
        // isShowing check keeps a second tap from showing it again.
        if(dialog!=null && !dialog.isShowing())
            dialog.show();
    }
}
