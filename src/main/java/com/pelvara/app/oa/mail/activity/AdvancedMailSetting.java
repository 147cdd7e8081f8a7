/*
 * Lets the user enter or edit the POP receive and SMTP send settings of a mail account and saves
 * them to the mail server. onCreate reads the address, password and mode flags from the Intent,
 * wires the listeners, then loads the current values: in edit mode from getCollect.do, otherwise
 * from getCollectConfLogin.do using the address and password. Both replies go through
 * fillCollectFields. The save button posts the form built by buildCollectParams to
 * updateCollect.do in edit mode, or else to setCollectLogin.do or setCollect.do. On success it
 * stores returned values in SecurePref, posts EventBus strings and finishes.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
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
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高级设置页面
 */
public class AdvancedMailSetting extends EmailBaseActivity implements View.OnClickListener {


    /**
     * Intent extra keys. Only the four-argument actionStart sets MAIL_PASS, so in edit mode
     * accountPassword is read back as null.
     */
    public static final String MAIL_ADDRESS = "mail_address";
    public static final String MAIL_PASS = "mail_pass";

    //edit为true则进入编辑状态
    public static final String MAIL_EDIT = "mail_edit";

    /**
     * 邮箱地址
     */
    @BindView(R.id.mail_address)
    EditText mailAddr;
    /**
     * 接收邮件用户名
     */
    @BindView(R.id.mail_pop_username)
    EditText popUserName;
    /**
     * 接收邮件密码
     */
    @BindView(R.id.mail_pop_password)
    EditText mailPopPass;
    /**
     * 接收邮件地址
     */
    @BindView(R.id.mail_pop_address)
    EditText mailPopAddr;
    @BindView(R.id.mail_pop_port)
    EditText mailPopPort;

    @BindView(R.id.mail_enable_pop_ssl)
    SwitchCompat mailPopSsl;
    /**
     * 发送邮件用户名
     */
    @BindView(R.id.mail_smtp_username)
    EditText smtpUserName;
    @BindView(R.id.mail_smtp_password)
    EditText mailSmtpPass;
    /**
     * smtp 服务器设置
     */
    @BindView(R.id.mail_smtp_address)
    EditText mailSmtpAddr;
    @BindView(R.id.mail_smtp_port)
    EditText mailSmtpPort;
    @BindView(R.id.mail_enable_smpt_ssl)
    SwitchCompat mailSmtpSsl;

    /**
     * Copied from the launching Intent in onCreate, which replaces these initial values.
     */
    private String accountAddress = "";
    private String accountPassword = "";
    /**
     * editMode picks the load and save endpoints and locks the address field. loginSetting picks
     * the login save endpoint and what is stored on success. Each actionStart overload sets only
     * one of the two extras, so at most one of them is true.
     */
    private boolean editMode = false;
    private boolean loginSetting = false;

    /**
     * Opens the screen without a password. With edit true, settings are loaded from getCollect.do
     * and saved through updateCollect.do.
     */
    public static void actionStart(Activity activity, String address, boolean edit) {
        Intent intent = new Intent(activity, AdvancedMailSetting.class);
        intent.putExtra(MAIL_ADDRESS, address);
        intent.putExtra(MAIL_EDIT, edit);
        activity.startActivity(intent);
    }

    /**
     * Opens the screen with an address and password but no edit flag, so editMode stays false.
     * isLogin chooses the login save endpoint, and a statistics event is recorded after the start.
     */
    public static void actionStart(Activity activity, String address, String password, boolean isLogin) {
        Intent intent = new Intent(activity, AdvancedMailSetting.class);
        intent.putExtra(MAIL_ADDRESS, address);
        intent.putExtra(MAIL_PASS, password);
        intent.putExtra("isLoginSetting", isLogin);
        activity.startActivity(intent);
        PelvaraAgent.trackEvent("M00097");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_advanced_mail_setting);
        ButterKnife.bind(this);
        accountAddress = getIntent().getStringExtra(MAIL_ADDRESS);
        accountPassword = getIntent().getStringExtra(MAIL_PASS);
        editMode = getIntent().getBooleanExtra(MAIL_EDIT, false);
        loginSetting = getIntent().getBooleanExtra("isLoginSetting", false);
        setNaviTitle(getString(R.string.mail_advance_setting));
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        // Save shows the progress dialog before the request, and each save callback dismisses it
        // when the reply arrives.
        setNaviRightListener(getString(R.string.mail_save), new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showDialog();
                if (editMode) {
                    updateCollectSettings();
                } else {
                    saveCollectSettings();
                }
            }
        });

        // Moves the cursor to the end of the prefilled address.
        mailAddr.setText(accountAddress);
        mailAddr.setSelection(accountAddress.length());
        //自动填充用户名
        mailAddr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    popUserName.setText(mailAddr.getText().toString());
                    smtpUserName.setText(mailAddr.getText().toString());
                }
            }
        });

        //选中ssl时 默认端口变为ssl使用的端口
        mailPopSsl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mailPopPort.setText(R.string.mail_default_pop_port_with_ssl);
                } else {
                    mailPopPort.setText(R.string.mail_default_pop_port);
                }
            }
        });
        mailSmtpSsl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mailSmtpPort.setText(R.string.mail_default_smtp_port_with_ssl);
                } else {
                    mailSmtpPort.setText(R.string.mail_default_smtp_port);
                }
            }
        });

        //编辑模式时，邮箱栏不可编辑，根据邮箱加载当前设置数据
        if (editMode) {
            mailAddr.setEnabled(false);
            mailAddr.setFocusable(false);
            // At this point the field holds only layout text. fillCollectFields repeats this after
            // the server values arrive.
            mailPopAddr.setSelection(mailPopAddr.getText().toString().length());
        }
        // The load reply arrives asynchronously and overwrites any fields typed in the meantime.
        if (editMode) {
            loadCollectSettings();
        } else {
            loadCollectConfig();
        }
    }


    /**
     * 加载设置信息
     */
    private void loadCollectSettings() {
        // Posts {"user": address} with the auth params, then fills the form from
        // body.results.collect. A body without "results" leaves the form unchanged, and a null
        // body shows the error text.
        JSONObject object = new JSONObject();
        try {
            object.put("user", accountAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(this, MailNet.buildUrl("action/setting/getCollect.do"), MailNet.getAuthParams(), object.toString(),
                new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String error, JSONObject body, JSONArray result, String errCode) {
                        if (body != null) {
                            JSONObject ret = JSONUtils.getJSONObject(body, "results");
                            if (ret != null) {
                                JSONObject collect = JSONUtils.getJSONObject(ret, "collect");
                                fillCollectFields(collect);
                            }
                        } else {
                            showToast(error);
                        }
                    }
                });

    }


    /**
     * Sends the address and password in the request body, so the password stays out of the URL,
     * and fills the form from "collectConf" in the reply.
     */
    private void loadCollectConfig() {
        JSONObject object = new JSONObject();
        try {
            object.put("collectUser", accountAddress);
            object.put("collectPass", accountPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(this, MailNet.buildUrl("action/login/getCollectConfLogin.do"), MailNet.getAuthParams(), object.toString(),
                new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String error, JSONObject body, JSONArray result, String errCode) {
                        // Unlike loadCollectSettings, the config sits directly under "collectConf"
                        // in the body. No progress dialog was shown for this request, so none is
                        // dismissed.
                        if (body != null) {
                            JSONObject confObj = JSONUtils.getJSONObject(body, "collectConf");
                            fillCollectFields(confObj);
                        } else {
                            showToast(error);
                        }
                    }
                });
    }


    /**
     * Sends the whole form. On success it posts "finish_addaccount_page" so subscribed screens can
     * close, then finishes. Any failure shows the same fixed toast, whatever the error text.
     */
    private void updateCollectSettings() {
        PelvaraRestClient.post(this, MailNet.buildUrl("action/setting/updateCollect.do"), MailNet.getAuthParams(),
                buildCollectParams(), new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String error, JSONObject body, JSONArray result, String errCode) {
                        dismissDialog();
                        if (body != null) {
                            showToast(getString(R.string.email_option_succeed));
                            EventBus.getDefault().post("finish_addaccount_page");
                            finish();
                        } else {
                            showToast(getString(R.string.mail_updata_pass_toast));
                        }
                    }
                });
    }


    /**
     * Records a statistics event, then posts the form to the endpoint chosen by loginSetting.
     */
    private void saveCollectSettings() {
        PelvaraAgent.trackEvent("M00082");
        String url = MailNet.buildUrl(loginSetting ? "action/login/setCollectLogin.do" : "action/setting/setCollect.do");
        PelvaraRestClient.post(this, url, MailNet.getAuthParams(), buildCollectParams(),
                new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String error, JSONObject body, JSONArray result, String errCode) {
                        dismissDialog();
                        if (body != null) {
                            if (loginSetting) {//如果是登陆之后设置邮箱，需要保存登陆的sid到本地
                                // The user and sid saved here are read back by buildCollectParams
                                // for later requests.
                                SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_user", JSONUtils.getString(body, "user"));
                                SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_sid", JSONUtils.getString(body, "sid"));
                                SecurePref.getInstance().setCommonString("com.weibangong.mail.group_id", JSONUtils.getString(body, "groupId"));
                                EmailListActivity.startActivity(AdvancedMailSetting.this, true);
                            } else {
                                // For a non-login save, stores the returned "userInfos" string as
                                // it is and posts "refersh_folder_menu".
                                SecurePref.getInstance().setCommonString("com.weibangong.mail.user_accounts", JSONUtils.getString(body, "userInfos"));
                                EventBus.getDefault().post("refersh_folder_menu");
                            }
                            showToast(getString(R.string.email_option_succeed));
                            EventBus.getDefault().post("finish_addaccount_page");
                            finish();
                        } else {
                            // Only errCode "logerr-EXISTS" gets a short toast. Any other failure
                            // opens a dialog with a help button, which opens the base URL plus
                            // "/h5/help/index.html", and an OK button. Both buttons dismiss the
                            // dialog.
                            if ("logerr-EXISTS".equals(errCode)) {
                                showToast(getString(R.string.email_add_user_exits));
                            } else {
                                showDialog("", true,
                                        getString(R.string.mail_add_faild_toast),
                                        getString(R.string.mail_help), new OnSingleClickListener() {
                                            @Override
                                            public void onSingleClick(View v) {
                                                HelpPageActivity.actionOpenUrl(AdvancedMailSetting.this, getString(R.string.mail_help), MailNet.getBaseUrl() + "/h5/help/index.html");
                                                if (mCustomTitleContentDialog != null) {
                                                    mCustomTitleContentDialog.dismiss();
                                                }
                                                PelvaraAgent.trackEvent("M00096");
                                            }
                                        }, getString(R.string.mail_ok), new OnSingleClickListener() {
                                            @Override
                                            public void onSingleClick(View v) {
                                                if (mCustomTitleContentDialog != null) {
                                                    mCustomTitleContentDialog.dismiss();
                                                }
                                            }
                                        });
                            }
                        }
                    }
                });

    }


    /**
     * sid, user and userIdentity are read from SecurePref at call time, and the trimmed fields go
     * into "collectVO". For example, a POP port field holding " 110 " with its switch off gives
     * "popPort":"110" and "popSSL":"0".
     */
    private String buildCollectParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("sid", SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_sid"))
                    .put("user", SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_user"))
                    .put("userIdentity", SecurePref.getInstance().getCommonString("com.weibangong.mail.user_identity"));
            JSONObject collectVO = new JSONObject();
            collectVO.put("username", mailAddr.getText().toString().trim());
            collectVO.put("popUser", popUserName.getText().toString().trim());
            collectVO.put("popPass", mailPopPass.getText().toString().trim());
            collectVO.put("popAddr", mailPopAddr.getText().toString().trim());
            collectVO.put("popPort", mailPopPort.getText().toString().trim());
            collectVO.put("popSSL", mailPopSsl.isChecked() ? "1" : "0");

            collectVO.put("smtpUser", smtpUserName.getText().toString().trim());
            collectVO.put("smtpPass", mailSmtpPass.getText().toString().trim());
            collectVO.put("smtpAddr", mailSmtpAddr.getText().toString().trim());
            collectVO.put("smtpPort", mailSmtpPort.getText().toString().trim());
            collectVO.put("smtpSSL", mailSmtpSsl.isChecked() ? "1" : "0");

            object.put("collectVO", collectVO);
        } catch (JSONException e) {
            // On a JSONException the error is logged and the partly built object is still
            // returned.
            PelvaraLog.error(getClass().getName(), e.toString());
        }

        return object.toString();
    }

    /**
     * @param collect {
     *                "popAddr":"mail.example",
     *                "popPort":"110",
     *                "popSSL":"1",
     *                "smtpAddr":"mail.example",
     *                "smtpPort":"25",
     *                "smtpSSL":"1"
     *                }
     */
    private void fillCollectFields(JSONObject collect) {
        // A null object leaves the form as it is.
        if (collect == null) return;
        popUserName.setText(JSONUtils.getString(collect, "popUser"));
        mailPopPass.setText(JSONUtils.getString(collect, "popPass"));
        mailPopAddr.setText(JSONUtils.getString(collect, "popAddr"));
        // The switch is set before the port, as its listener puts in the default port.
        mailPopSsl.setChecked(!"0".equals(JSONUtils.getString(collect, "popSSL")));
        mailPopPort.setText(JSONUtils.getString(collect, "popPort"));

        smtpUserName.setText(JSONUtils.getString(collect, "smtpUser"));
        mailSmtpPass.setText(JSONUtils.getString(collect, "smtpPass"));
        mailSmtpAddr.setText(JSONUtils.getString(collect, "smtpAddr"));
        mailSmtpSsl.setChecked(!"0".equals(JSONUtils.getString(collect, "smtpSSL")));
        mailSmtpPort.setText(JSONUtils.getString(collect, "smtpPort"));

        // Puts the cursor at the end of the loaded POP address, matching onCreate.
        if (editMode) {
            mailPopAddr.setSelection(mailPopAddr.getText().toString().length());
        }
    }

    /**
     * Empty. The navigation buttons use the OnSingleClickListener instances set in onCreate.
     */
    @Override
    public void onClick(View v) {
    }
}
