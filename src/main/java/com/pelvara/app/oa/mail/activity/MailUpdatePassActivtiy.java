/*
 * Lets the user enter a new password for one mail address, which is passed in through the intent,
 * and saves it to the server. The address field is filled from the "mail_address" extra and cannot
 * be edited. Save posts the session values from SecurePref together with a collectVO holding the
 * address and password to updateCollect.do. On success it shows a toast and finishes; on failure
 * it only shows a toast. The right navigation button opens AdvancedMailSetting for the same
 * address, and the "finish_addaccount_page" event closes this screen.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新密码
 */
public class MailUpdatePassActivtiy extends EmailBaseActivity {

    @BindView(R.id.mail_address)
    EditText mailAddr;
    @BindView(R.id.mail_pass)
    EditText mail_pass;
    @BindView(R.id.add_btn)
    Button save;

    private String mailAddress = "";

    /**
     * The "mail_address" extra key must match the one read in onCreate.
     */
    public static void actionStart(Activity context, String emailAddress) {
        Intent intent = new Intent(context, MailUpdatePassActivtiy.class);
        intent.putExtra("mail_address", emailAddress);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_setting_update_pass);
        // Binding has to follow setContentView, so the annotated views can be found in the
        // inflated layout.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        mailAddress = getIntent().getStringExtra("mail_address");
        mailAddr.setText(mailAddress);
        // The field is disabled and not focusable, so the username sent is always the address
        // passed in the intent.
        mailAddr.setEnabled(false);
        mailAddr.setFocusable(false);
        setNaviTitle(getString(R.string.mail_list_edit));
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        setNaviRightListener(R.drawable.mail_setting_right_menu, new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AdvancedMailSetting.actionStart(MailUpdatePassActivtiy.this, mailAddress, true);
            }
        });
        save.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The empty check uses the untrimmed text, while updatePassword sends the trimmed
                // password.
                if (!"".equals(mail_pass.getText().toString())) {
                    updatePassword();
                } else {
                    showToast(R.string.mail_input_passward);
                }
            }
        });
    }

    private void updatePassword() {
        showDialog();
        JSONObject posted = new JSONObject();
        try {
            // If any put throws, the error is logged and the request is still posted with the
            // fields added before the failure.
            posted.put("sid", SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_sid"))
                    .put("user", SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_user"))
                    .put("userIdentity", SecurePref.getInstance().getCommonString("com.weibangong.mail.user_identity"));
            JSONObject collectVO = new JSONObject();
            collectVO.put("username", mailAddr.getText().toString().trim());
            collectVO.put("password", mail_pass.getText().toString().trim());
            posted.put("collectVO", collectVO);
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }
        PelvaraRestClient.post(this, MailNet.buildUrl("action/setting/updateCollect.do"),
                MailNet.getAuthParams(), posted.toString(), new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String message, JSONObject result, JSONArray resultArray, String allHeaders) {
                        dismissDialog();
                        if (result != null) {
                            showToast(getString(R.string.email_option_succeed));
                            finish();
                        } else {
                            showToast(getString(R.string.mail_updata_pass_toast));
                        }
                    }
                });
    }

    /**
     * EventBus calls this on the main thread. This screen closes only on "finish_addaccount_page".
     */
    public void onEventMainThread(Object event) {
        if (event instanceof String) {
            String msg = (String) event;
            if ("finish_addaccount_page".equals(msg)) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber registered in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
