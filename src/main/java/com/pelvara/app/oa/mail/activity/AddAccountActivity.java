/*
 * Screen where a user types a mail address and password to add a mail account, or to sign in when
 * started with ISLOGINSETTING true. Text watchers on both fields turn the add button on only while
 * both hold text, and show the format error for a non-email address. Tapping add checks the
 * format, then submitAccount posts the stored session values plus the typed credentials. On
 * success it saves the reply into SecurePref, posts a refresh string on EventBus and closes. The
 * menu icon and the failure dialog pass the credentials to AdvancedMailSetting instead, and a
 * FINISH_ADDACOUNT_PAGE string event closes this screen from elsewhere.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.LineEditText;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountActivity extends EmailBaseActivity {
    @BindView(R.id.user_account)
    LineEditText accoutView;
    @BindView(R.id.password)
    LineEditText passView;
    @BindView(R.id.add_btn)
    Button addBtn;
    @BindView(R.id.error_message)
    TextView errorView;

    /**
     * String event that, when posted on the default EventBus, makes onEventMainThread finish this
     * screen.
     */
    public static final String FINISH_ADDACOUNT_PAGE = "finish_addaccount_page";
    private boolean loginSetting = false;

    public static final String ISLOGINSETTING = "isLoginSetting";

    /**
     * The flag is read back in onCreate under ISLOGINSETTING, and a missing extra counts as false.
     */
    public static void startActivity(Context context,boolean isLoginSetting){
        Intent intent = new Intent(context,AddAccountActivity.class);
        intent.putExtra(ISLOGINSETTING,isLoginSetting);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_email_account);
        ButterKnife.bind(this);

        // Registration here is paired with unregister in onDestroy so the bus stops holding and
        // calling a destroyed activity.
        EventBus.getDefault().register(this);
        // Starts pressed, which marks the disabled look; the text watcher flips pressed and
        // enabled together.
        addBtn.setPressed(true);
        setNaviTitle(getString(R.string.mail_add_account));
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        loginSetting = getIntent().getBooleanExtra(ISLOGINSETTING,false);

        setNaviRightListener(R.drawable.ic_more_vert_black, new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String account = accoutView.getText().toString().trim();
                String psw = passView.getText().toString().trim();
                // The menu route needs both trimmed fields to be non-blank but does not check the
                // email format, unlike the add button.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(psw)) {
                    showToast(R.string.mail_errMsg_empty_account);
                    return;
                }
                AdvancedMailSetting.actionStart(AddAccountActivity.this, account, psw, loginSetting);
            }
        });

        initView();

        // The id 1 marks the address field, the only one whose edits re-run the format check.
        addTextWatcher(accoutView, 1);
        addTextWatcher(passView, 2);

    }

    /**
     * The empty form: no format error shown and the add button off until both fields hold text.
     */
    private void initView() {
        errorView.setVisibility(View.INVISIBLE);
        addBtn.setEnabled(false);
    }

    private void addTextWatcher(EditText editText, final int i) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses raw lengths, so the button is enabled as soon as each field has any
                // character, spaces included.
                if (accoutView.getText().toString().length() > 0 && passView.getText().toString().length() > 0) {
                    addBtn.setPressed(false);
                    addBtn.setEnabled(true);
                } else {
                    addBtn.setPressed(true);
                    addBtn.setEnabled(false);
                }


                if (i == 1) {
                    // The error appears only for a non-empty invalid address, so clearing the
                    // field also hides it.
                    if (!isAccountValid() && accoutView.getText().toString().length() != 0) {
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        errorView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

    }

    /**
     * EventBus delivers every posted event here on the main thread; only a String equal to
     * FINISH_ADDACOUNT_PAGE has an effect.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(Object event) {
        if (event instanceof String) {
            if (FINISH_ADDACOUNT_PAGE.equals(event.toString())) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Times the event "M00082" and sends the form to the mail server; which endpoint it uses and
     * what it stores afterwards depend on loginSetting.
     */
    private void submitAccount() {
        PelvaraAgent.trackTimedEvent("M00082");

        JSONObject authJSon = new JSONObject();
        try {
            // put returns the same object, so jsonObject is authJSon and the body becomes {sid,
            // user, userIdentity, collectVO:{username, password}}, with the session values taken
            // from SecurePref.
            JSONObject jsonObject = authJSon.put("sid", SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_sid"))
                    .put("user", SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_user"))
                    .put("userIdentity", SecurePref.getInstance().getCommonString("com.weibangong.mail.user_identity"));

            JSONObject collect = new JSONObject();
            collect.put("username", accoutView.getText().toString().trim())
                    .put("password", passView.getText().toString().trim());
            jsonObject.put("collectVO", collect);
        } catch (JSONException e) {
            // A JSONException is only logged, and whatever was already put into the body is still
            // sent.
            PelvaraLog.error(getClass().getName(), e.toString());
        }
        // The progress dialog opened here is dismissed first thing in the callback, whatever the
        // outcome.
        showDialog();
        PelvaraRestClient.post(this, MailNet.buildUrl(loginSetting ? "action/login/setCollectLogin.do" : "action/setting/setCollect.do"), MailNet.getAuthParams(), authJSon.toString(), new MailHttpCallBack() {
            @Override
            public void onMailResult(String success, JSONObject object, JSONArray array, String errorMsg) {
                dismissDialog();
                // A non-null object is taken as success; otherwise errorMsg decides which failure
                // message is shown.
                if (object != null) {
                    // Sign-in mode replaces the stored user, sid and group id and posts
                    // "refersh_folder_menu_del"; add mode stores the returned userInfos string as
                    // the account list and posts "refersh_folder_menu".
                    if (loginSetting) {
                        SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_user", JSONUtils.getString(object, "user"));
                        SecurePref.getInstance().setCommonString("com.weibangong.mail.mail_sid", JSONUtils.getString(object, "sid"));
                        SecurePref.getInstance().setCommonString("com.weibangong.mail.group_id", JSONUtils.getString(object, "groupId"));
                        EventBus.getDefault().post("refersh_folder_menu_del");
                    } else {
                        String account = JSONUtils.getString(object, "userInfos");
                        SecurePref.getInstance().setCommonString("com.weibangong.mail.user_accounts", account);
                        EventBus.getDefault().post("refersh_folder_menu");
                    }
                    showToast(getString(R.string.email_option_succeed));

                    finish();
                } else {

                    // The server code "logerr-EXISTS" means the account is already present, so
                    // only a toast is shown and the screen stays open.
                    if ("logerr-EXISTS".equals(errorMsg)) {
                        showToast(getString(R.string.email_add_user_exits));
                    } else {
                        // The failure dialog offers help, which opens the help page and tracks
                        // "M00096", or OK, which opens advanced settings with the same trimmed
                        // credentials. Both buttons close the dialog if it is set.
                        showDialog("", true, getString(R.string.mail_add_faild_toast), getString(R.string.mail_help), new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                HelpPageActivity.actionOpenUrl(AddAccountActivity.this, getString(R.string.mail_help), MailNet.getBaseUrl() + "/h5/help/index.html");
                                if (mCustomTitleContentDialog != null) {
                                    mCustomTitleContentDialog.dismiss();
                                }
                                PelvaraAgent.trackTimedEvent("M00096");
                            }
                        }, getString(R.string.mail_ok), new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                AdvancedMailSetting.actionStart(AddAccountActivity.this, accoutView.getText().toString().trim(), passView.getText().toString().trim(), loginSetting);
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
     * Reached through the debounced listeners set up in AddAccountActivity_ViewBinding for these
     * three ids.
     */
    @OnClick({R.id.mail_policy, R.id.help_btn, R.id.add_btn})
    void click(View view) {
        switch (view.getId()) {
            case R.id.add_btn:
                // An address that fails the format check only shows the error, and no request is
                // sent.
                if (isAccountValid()) {
                    submitAccount();
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.help_btn:
                HelpPageActivity.actionOpenUrl(this, getString(R.string.mail_help), MailNet.getBaseUrl() + "/h5/help/index.html");
                PelvaraAgent.trackTimedEvent("M00096");
                break;
            case R.id.mail_policy:
                HelpPageActivity.actionOpenUrl(this, getString(R.string.mail_private_policy), MailNet.getBaseUrl() + "/h5/privacy.html");
                PelvaraAgent.trackTimedEvent("M00095");
                break;


        }
    }


    /**
     * Checks the untrimmed field text with StringUtils.isEmail.
     */
    private boolean isAccountValid() {
        String account = accoutView.getText().toString();
        return StringUtils.isEmail(account);
    }

}
