/*
 * Displays the details of a submitted organization application, taken from the launching intent's
 * extras, and lets the user remind the organization's administrator. onCreate must run initViews
 * before fillInfo, because initViews stores the extras and finds the views that fillInfo writes
 * to. The remind button sends organizationId and fullName from those extras to the noticeadmin
 * endpoint while a wait dialog is shown.
 */
package com.pelvara.lib.account.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.HashMap;

public class SuccessfulApplicationInfoActivity extends BaseActivity {
    private TextView corporationNameView = null;
    private TextView loginAccountView = null;
    private TextView userNameView = null;
    private TextView userPositionView = null;

    private String organizationId;
    private String fullName;
    /**
     * Kept so fillInfo can read further keys; initViews expects the launching intent to carry
     * extras.
     */
    private Bundle intentExtras = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successful_application_info);
        initToolbar();

        initViews();

        fillInfo();
    }

    private void initViews() {
        intentExtras = getIntent().getExtras();
        organizationId = intentExtras.getString("organizationId");
        fullName = intentExtras.getString("fullName");

        corporationNameView = (TextView) findViewById(R.id.tv_corporation_name);
        loginAccountView = (TextView) findViewById(R.id.tv_login_account);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        userPositionView = (TextView) findViewById(R.id.tv_user_position);


        findViewById(R.id.btn_remind_admin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remindAdmin();
            }
        });
    }

    private void remindAdmin() {
        // Both values are sent as request parameters. If either is missing, only an error is
        // logged, and no dialog or request is started.
        if (TextUtils.isEmpty(organizationId) || TextUtils.isEmpty(fullName)) {
            PelvaraLog.error("SuccessfulApplicationInfoActivity", "公司id和用户名不能为空");
            return;
        }

        // The wait dialog opened here is closed only in onFinish, not in the success or error
        // branch.
        showDialog(getResources().getString(R.string.please_wait));

        HashMap<String, String> params = new HashMap<>();
        params.put("tenantId", organizationId);
        params.put("user", fullName);

        PelvaraRestClient.get(this, "openaccount/noticeadmin", params, new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String code, String message) {
                // Shows the server's message text unchanged.
                Toast.makeText(SuccessfulApplicationInfoActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> result) {
                // show Toast in center
                String toastText = getResources().getString(R.string.remind_admin_success);
                Toast toast = Toast.makeText(SuccessfulApplicationInfoActivity.this, toastText, Toast.LENGTH_SHORT);
                // Places the toast in the center of the screen instead of the default toast
                // position.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Each of the first three fields falls back to a placeholder text when its extra is null or
     * empty.
     */
    private void fillInfo() {
        if (!TextUtils.isEmpty(intentExtras.getString("fullName"))) {
            userNameView.setText(intentExtras.getString("fullName"));
        } else {
            userNameView.setText("未填写");
        }

        if (!TextUtils.isEmpty(intentExtras.getString("jobTitle"))) {
            userPositionView.setText(intentExtras.getString("jobTitle"));
        } else {
            userPositionView.setText("未填写");
        }

        if (!TextUtils.isEmpty(intentExtras.getString("organizationName"))) {
            corporationNameView.setText(intentExtras.getString("organizationName"));
        } else {
            corporationNameView.setText("未填写");
        }

        // The login account has no fallback and is set straight from the extras.
        loginAccountView.setText(intentExtras.getString("loginAccount"));
    }

}
