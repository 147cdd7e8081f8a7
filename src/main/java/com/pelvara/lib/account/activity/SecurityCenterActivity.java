/*
 * Shows and toggles the account's SMS second-step verification setting, and links to the
 * authentication record and log-out screens. On creation the switch is set from the stored Account
 * state, then a query request (operation 2) refreshes it from the server. Tapping the switch first
 * runs AuthenticationActivity. Only on success does updateVerificationState send operation 0 or 1.
 * Its response updates SecurePref and the switch, then posts a verification record with result 10
 * or 11.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AuthenticationCallback;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SecurityCenterActivity extends BaseActivity
{
    /**
     * Prefix joined to both security endpoint paths below.
     */
    public static final String SECURITY_BASE_URL="" ;

    /**
     * Shared by onCreate, the authentication callback and the network callback, which all set its
     * checked state.
     */
    SwitchCompat smsVerifySwitch ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account_activity_security_center);
        initToolbar();
        setTitle(R.string.security_center);

        smsVerifySwitch = (SwitchCompat)findViewById(R.id.btn_text_msg_btn) ;
        smsVerifySwitch.setChecked(Account.getInstance().isSmsVertifyOpen());
        smsVerifySwitch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openTextMsgVerify();
            }
        });
        // operation 2 only queries the current state
        updateVerificationState(2) ;


        findViewById(R.id.btn_auth_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SecurityCenterActivity.this, AuthenticationRecordActivity.class);
                startActivity(intent);
            }
        });


        findViewById(R.id.llLogOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SecurityCenterActivity.this, LogOutActivity.class);
                startActivity(intent);
            }
        });
    }

    public void openTextMsgVerify()
    {
        Bundle bundle = new Bundle() ;
        // Source 3 is the same source value sent in both security requests below.
        bundle.putInt("_bundle_module_source",3);
        bundle.putBoolean("_bundle_auto_close_result",true);
        AuthenticationActivity.start(this,bundle, new AuthenticationCallback() {
            @Override
            public void onResult(boolean success, Bundle data)
            {
                // Clicking a SwitchCompat already toggles it before this callback runs, so on
                // failure the toggle is undone to match the unchanged setting.
                if(!success)
                {
                    smsVerifySwitch.setChecked(!smsVerifySwitch.isChecked());
                }else
                {
                    // The operation is chosen from the stored state before the change: if
                    // verification is open it sends 0, if closed it sends 1.
                    updateVerificationState(Account.getInstance().isSmsVertifyOpen()? 0:1);
                }
            }
        });
    }
    private void updateVerificationState(final int operation)
    {
        Map<String,String> param = new HashMap<>() ;
        param.put("source",String.valueOf(3)) ;
        param.put("operation",String.valueOf(operation)) ;
        PelvaraRestClient.get(this, SECURITY_BASE_URL
                        + "security/secondly/verification",
                param, new PelvaraRestClient.SuccessCallBack()
                {
                    @Override
                    public void onObject(String url, JSONObject jsonObject) {
                        // The server's verificationOpen value decides the stored state; 1 marks it
                        // open and any other value closed, and the switch is then reset from
                        // Account.
                        int openState = JsonHelp.getInt(jsonObject,"verificationOpen") ;
                        SecurePref.getInstance().setSmsVerified(openState == 1);
                        smsVerifySwitch.setChecked(Account.getInstance().isSmsVertifyOpen());

                        // Only change requests log a record: operation 1 logs result 11, operation
                        // 0 logs 10, and the query operation 2 logs nothing.
                        if (operation == 1) {
                            uploadVerificationRecord(11);
                        } else if (operation == 0) {
                            uploadVerificationRecord(10);
                        }
                    }

                } );

    }

    private void uploadVerificationRecord(int result) {
        // Record body carries the device model and device name from Build, with verificationType
        // fixed at 1.
        JSONObject jsonObject = new JSONObject() ;
        JsonHelp.putInt(jsonObject,"source",3) ;
        JsonHelp.putObject(jsonObject,"deviceUUID", PelvaraRestClient.getParameter().getAppSecret()) ;
        JsonHelp.putObject(jsonObject,"deviceName",Build.MODEL) ;
        JsonHelp.putObject(jsonObject,"deviceType",Build.DEVICE) ;
        JsonHelp.putInt(jsonObject,"verificationType",1) ;
        JsonHelp.putInt(jsonObject,"verificationResult",result) ;
        // The callback is a plain SuccessCallBack with nothing overridden, so the response is not
        // read here.
        PelvaraRestClient.post(this,SECURITY_BASE_URL+"security/secondly/verification/record",null,jsonObject.toString(),new PelvaraRestClient.SuccessCallBack());
    }
}
