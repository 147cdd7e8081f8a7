/*
 * Runs the login screen: it collects a username, a password and, when the server asks for them, an
 * image code and an SMS code, then posts them to auth/login and routes the result. getLoginCount
 * runs at startup and whenever the username becomes 11 characters long. It asks the server for the
 * failed-attempt state and shows or hides the code fields; login error codes can reveal them too.
 * imageCodeUuid is shared state: getImageCode fills it, and getCode and loginExec send it with the
 * typed image code. LoginEvent is used both ways: status 1 closes this screen, and status 2 is
 * posted when the user backs out in JUST_LOGIN mode.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.CodeModel;
import com.pelvara.lib.account.model.Idc;
import com.pelvara.lib.account.model.LoginEvent;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.AccountUtils;
import com.pelvara.lib.account.utils.CountDownHelper;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class OALoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{

    /**
     * onFocusChange uses this together with logoView to scroll the password field up when it gains
     * focus.
     */
    private ScrollView contentScrollView;
    private View logoView;

    /**
     * Serves both as the SharedPreferences file name and as the key inside it.
     */
    public static final String USERNAME = "login_username";
    /**
     * Boolean extra. When true, a successful login skips opening the main page and a back press
     * posts LoginEvent(2).
     */
    public static final String JUST_LOGIN = "just_login";
    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView serviceAgreementText;
    private TextView privacyAgreementText;
    private CheckBox privacyCheckBox;
    private TextView imageCodeButton;
    private SimpleDraweeView imageCodeView;
    private EditText imageCodeEdit;

    private TextView smsCodeButton;
    private EditText smsCodeEdit;

    /**
     * Empty until getImageCode succeeds. It is sent with the login and SMS requests so the server
     * can match the typed image code to the image it issued.
     */
    private String imageCodeUuid = "";

    /**
     * Bound to smsCodeButton. getCode starts it and onDestroy cancels it.
     */
    private CountDownHelper smsCountDown;
    /**
     * Defaults justLogin to false, so a direct login ends by opening the main page.
     */
    public static Intent getIntent(@NonNull Context context) {
        return getIntent(context, false);
    }
    public static Intent getIntent(@NonNull Context context, boolean justLogin) {
        Intent intent = new Intent(context, OALoginActivity.class);
        intent.putExtra(JUST_LOGIN, justLogin);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // The cancel event is posted only when the screen was opened in JUST_LOGIN mode. Otherwise
        // back just closes it.
        if (getIntent().getBooleanExtra(JUST_LOGIN, false)) {
            EventBus.getDefault().post(new LoginEvent(2));
        }
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the account login state and the SecurePref user-status flag must hold. loginExec
        // sets that flag to true after a successful response.
        if (Account.getInstance().isLogin() && SecurePref.getInstance().getUserStatus()) {
            AccountUtils.openMainPage(this);
            finish();
        }
        setContentView(R.layout.loginex);
        initToolbar();
        enableTouchHideKeyboard();
        // Delivers LoginEvent to onEventMainThread. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setTitle(R.string.login);
        contentScrollView= (ScrollView) findViewById(R.id.scrollview_content);
        usernameEdit = (EditText) findViewById(R.id.username);
        passwordEdit = (EditText) findViewById(R.id.password);
        imageCodeView = (SimpleDraweeView) findViewById(R.id.img_code);
        imageCodeEdit = (EditText) findViewById(R.id.et_img_code);
        smsCodeEdit = (EditText) findViewById(R.id.et_code);
        imageCodeButton = (TextView) findViewById(R.id.tv_get_img_code);
        smsCodeButton = (TextView) findViewById(R.id.tv_get_code);
        smsCountDown = new CountDownHelper(smsCodeButton);

        serviceAgreementText = (TextView) findViewById(R.id.tvServiceAgreement);
        privacyAgreementText = (TextView) findViewById(R.id.tvPrivacyAgreement);
        privacyCheckBox = (CheckBox) findViewById(R.id.checkBox);

        logoView=findViewById(R.id.login_logo);
        // Prefills the value stored by the last loginExec call, or "" if none was stored.
        usernameEdit.setText(getSavedUsername());

        passwordEdit.setOnFocusChangeListener(this);
        // The agreement checkbox state is kept in the "loginCheck" preferences so it survives
        // restarts. It defaults to false, so login() refuses to proceed until the box is ticked
        // once.
        SharedPreferences checkPreference = getSharedPreferences("loginCheck", MODE_PRIVATE);
        boolean isPrivacy_aggre_login = checkPreference.getBoolean("privacy_aggre_login",false);
        privacyCheckBox.setChecked(isPrivacy_aggre_login);
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences preferences = getSharedPreferences("loginCheck", MODE_PRIVATE);
                preferences.edit().putBoolean("privacy_aggre_login",isChecked).apply();
            }
        });
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.resetPass).setOnClickListener(this);
        findViewById(R.id.tel_note).setOnClickListener(this);
        findViewById(R.id.tvServiceAgreement).setOnClickListener(this);
        findViewById(R.id.tvPrivacyAgreement).setOnClickListener(this);
        imageCodeButton.setOnClickListener(this);
        smsCodeButton.setOnClickListener(this);
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires when a change leaves exactly 11 characters, e.g. typing the 11th digit.
                // getLoginCount checks the length again itself.
                if (s.length() == 11) {
                    getLoginCount();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        PelvaraAgent.trackTextChange(usernameEdit, "");
        PelvaraAgent.trackTextChange(passwordEdit, "");

        // The debug entry appears under exactly the conditions in which login() skips the IDC
        // lookup and uses the configured web URL.
        if (NetConstants.customEnv || !TextUtils.equals(NetConstants.envName, "0")) {
            findViewById(R.id.super_debug).setVisibility(View.VISIBLE);
            findViewById(R.id.super_debug).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OALoginActivity.this, DebugChangeEnvActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Checks the prefilled username once at startup, because the text watcher is attached
        // after setText.
        getLoginCount();
    }

    private String getSavedUsername() {
        SharedPreferences preferences = getSharedPreferences(USERNAME, MODE_PRIVATE);
        String username = preferences.getString(USERNAME, "");
        return username;
    }

    private void saveUsername(String username) {
        SharedPreferences preferences = getSharedPreferences(USERNAME, MODE_PRIVATE);
        // commit() writes synchronously, so the name is stored before the login request is sent.
        preferences.edit().putString(USERNAME, username).commit();
    }

    /**
     * Checks run in a fixed order: agreement box, then the image code (only if its field is
     * visible), then the SMS code (only if visible), then username and password. A hidden code
     * field is sent as "".
     */
    public void login() {
        if (!privacyCheckBox.isChecked()) {
            showToast("请先勾选下方登录相关服务选项");
            return;
        }
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String imgCode = "";
        if (imageCodeEdit.getVisibility() == View.VISIBLE) {
            imgCode = imageCodeEdit.getText().toString();
            if (TextUtils.isEmpty(imgCode)) {
                showToast("图形验证码不能为空");
                return;
            }
        }
        String smsCode = "";
        if (smsCodeEdit.getVisibility() == View.VISIBLE) {
            smsCode = smsCodeEdit.getText().toString();
            if (TextUtils.isEmpty(smsCode)) {
                showToast("验证码不能为空");
                return;
            }
        }
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_errortip01, Toast.LENGTH_SHORT).show();
            return;
        }

        // Production environment: look up the data center host first
        if (!NetConstants.customEnv && TextUtils.equals(NetConstants.envName, "0")) {
            loginWithIdc(username, password, imgCode, smsCode);
        } else {
            String domain = NetConstants.getWebUrl();
            // loginExec appends "/auth/login", so a base ending in "api/" is trimmed to "api".
            // That gives "api/auth/login" rather than "api//auth/login".
            if (domain.endsWith("/")) {
                domain = domain.substring(0,domain.length() - 1);
            }
            loginExec(domain, username, password, imgCode, smsCode);
        }
    }

    private void loginWithIdc(final String username, final String password, final String imgCode, final String smsCode) {
        // The username is appended to this path, and the host in the response becomes the base URL
        // for loginExec.
        String idcUrl = NetConstants.getWebUrl() + "security/idc/";
        // With REQUEST_FAILED_READ_CACHE, a network failure falls back to the cached host for this
        // username. onCacheSuccess forwards to onSuccess, so both paths log in the same way.
        PelvaraRestClient
                .getRequest(idcUrl + username)
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .enqueue(new WbgResponseCallback<WbgResponse<Idc>>() {
                    @Override
                    public void onSuccess(WbgResponse<Idc> idcInfo) {
                        loginExec(idcInfo.data.host, username, password, imgCode, smsCode);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<Idc> idcInfo) {
                        onSuccess(idcInfo);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // On a lookup error only a toast appears and no login request is sent.
                        App.showToast(errorMessage);
                    }
                });
    }

    public void loginExec(String webUrl, final String username, final String password, final String imgCode, final String smsCode) {
        // The username is saved before the request, so it is prefilled next time even if this
        // login fails.
        saveUsername(username);

        // Dismissed in onFinish, whatever the outcome.
        showDialog();
        JSONObject jsonObject = new JSONObject();
        JsonHelp.putObject(jsonObject, "username", username);
        JsonHelp.putObject(jsonObject, "password", password);
        JsonHelp.putObject(jsonObject, "fromtype", "1");
        JsonHelp.putObject(jsonObject, "imgCode", imgCode);
        // Holds the uuid from the most recent getImageCode, or "" if none was fetched.
        JsonHelp.putObject(jsonObject, "imgUuid", imageCodeUuid);
        JsonHelp.putObject(jsonObject, "smsCode", smsCode);
        // webUrl is expected without a trailing slash, as login() and the IDC host provide it.
        PelvaraRestClient.postRequest(webUrl + "/auth/login").setJsonBody(jsonObject.toString()).enqueue(new WbgResponseCallback<WbgResponse<Profile>>() {

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<Profile> loginResponse) {
                Profile profile = loginResponse.data;
                // A null payload returns before the user-status flag is set, so onCreate will not
                // auto-skip next time.
                if (profile == null) return;
                // The access token is installed on the client before any follow-up screen or
                // account update.
                PelvaraRestClient.setToken(profile.profile.access_token);
                List<Profile.CompanyBean> companyList = profile.getCompanyList();
                // With exactly one company, a false result from handleCompanyStatus stops here. In
                // every other non-empty case ChoiceCompanyActivity gets the host, profile and
                // JUST_LOGIN flag. An empty list completes the login directly.
                if (companyList.size() > 0) {
                    if (companyList.size() == 1 && !AccountUtils.handleCompanyStatus(OALoginActivity.this, profile.profile, companyList.get(0))) {
                        return;
                    }
                    startActivity(ChoiceCompanyActivity.getIntent(OALoginActivity.this, profile.settings.host, profile.profile, getIntent().getBooleanExtra(JUST_LOGIN, false)));
                } else {
                    // The profile is stored first, then product config is initialised from
                    // settings. Network constants are reloaded only in production when settings
                    // exist, and Account.login runs last.
                    Account.getInstance().update(profile);
                    ProductVersionConfig.init(profile.settings);
                    if (profile.settings != null) {
                        if (NetConstants.isProduction()) {
                            NetConstants.reload();
                        }
                    }
                    Account.getInstance().login(OALoginActivity.this);
                    if (!getIntent().getBooleanExtra(JUST_LOGIN, false)) {
                        AccountUtils.openMainPage(OALoginActivity.this);
                    }
                    // Status 1 reaches onEventMainThread, which closes this screen. This also
                    // covers JUST_LOGIN mode, where no main page was opened.
                    EventBus.getDefault().post(new LoginEvent(1));
                }
                // Reached after both the company-choice and the direct branch, but not after the
                // early returns above.
                SecurePref.getInstance().setUserStatus(true);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Toast.makeText(OALoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                // "1001" reveals and loads the image code only. "1002" reveals both the image and
                // SMS codes. "1003" and any other code only show the toast.
                if (errorCode.equals("1001")) {
                    showImageCode();
                    getImageCode();
                } else if (errorCode.equals("1002")) {
                    showImageCode();
                    showSmsCode();
                    getImageCode();
                } else if (errorCode.equals("1003")) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.login_button) {
            login();
            // Tracked after every tap, whether or not login() passed validation.
            PelvaraAgent.trackTimedEvent("M10007");
        } else if (viewId == R.id.resetPass) {
            startActivity(new Intent(this, ResetPasswordActivity.class));
            PelvaraAgent.trackTimedEvent("M10006");
        } else if (viewId == R.id.tel_note) {
            Utils.dialPhone(OALoginActivity.this, "400-000-0000");
        } else if (viewId == R.id.tvServiceAgreement) {
            // Both agreement pages load from the account's default SSL base URI plus a fixed h5
            // path.
            AccountUtils.openWebPage(OALoginActivity.this, "工程通用户服务协议", Account.getInstance().getDefaultSslHttpUri() + "h5/protocol/user.html");
        } else if (viewId == R.id.tvPrivacyAgreement) {
            AccountUtils.openWebPage(OALoginActivity.this, "隐私协议", Account.getInstance().getDefaultSslHttpUri() + "h5/protocol/index.html");
        } else if(viewId == R.id.tv_get_img_code){
            getImageCode();
        } else if(viewId == R.id.tv_get_code){
            getCode();
        }

    }

    /**
     * On success it stores the new uuid, which replaces any earlier one, and loads codeModel.base
     * as the image URI. Both callbacks dismiss the dialog.
     */
    public void getImageCode(){
        showDialog();
        PelvaraRestClient.getRequest("/verifycode/login/imgcode")
                .setTag(this).enqueue(new WbgResponseCallback<WbgResponse<CodeModel>>() {
            @Override
            public void onSuccess(WbgResponse<CodeModel> data) {
                CodeModel  codeModel = data.data;
                imageCodeUuid = codeModel.uuid;
                Uri uri = Uri.parse(codeModel.base);
                imageCodeView.setImageURI(uri);
                dismissDialog();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                dismissDialog();
                App.showToast(errorMessage);
            }
        });
    }

    public void getCode(){
        // The dialog is shown before validation, so each early return below dismisses it.
        showDialog();
        String mobile = usernameEdit.getText().toString();
        String imgCode = imageCodeEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            dismissDialog();
            Toast.makeText(this, R.string.login_errortip01, Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(mobile)){
            dismissDialog();
            showToast("手机号不能为空");
            return;
        }
        if(TextUtils.isEmpty(imgCode)){
            dismissDialog();
            showToast("图片验证码不能为空");
            return;
        }
        // The countdown starts once validation passes, before the server replies.
        smsCountDown.start();
        JSONObject jsonObject = new JSONObject();
        JsonHelp.putObject(jsonObject, "mobile", mobile);
        JsonHelp.putObject(jsonObject, "imgUuid", imageCodeUuid);
        JsonHelp.putObject(jsonObject, "imgCode", imgCode);
        PelvaraRestClient.postRequest("/verifycode/login/smscode")
                .setTag(this).setJsonBody(jsonObject.toString()).enqueue(new WbgResponseCallback<WbgResponse<Boolean>>() {
            @Override
            public void onSuccess(WbgResponse<Boolean> data) {
                dismissDialog();
                // The success toast appears only when the payload is true.
                if(data.data.booleanValue()){
                    showToast("发送成功");
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                dismissDialog();
                App.showToast(errorMessage);
            }
        });
    }

    /**
     * Only usernames of exactly 11 characters are checked. Request errors are ignored, leaving the
     * code fields as they were.
     */
    public void getLoginCount(){
        String mobile = usernameEdit.getText().toString();
        if(mobile.length() != 11){
            return;
        }
        PelvaraRestClient.getRequest("/verifycode/login/count/"+mobile).setTag(this).enqueue(new WbgResponseCallback<WbgResponse<CodeModel>>() {
            @Override
            public void onSuccess(WbgResponse<CodeModel> data) {
                // Both groups are hidden first, then re-shown by the response. Locked shows only
                // lockMsg. A count of 3 or more shows image and SMS codes. A count of 1 or 2 shows
                // the image code only, e.g. 2 reveals the image field and loads an image. A count
                // of 0 leaves both hidden.
                goneImageCode();
                goneSmsCode();
                int count = data.data.count;
                String msg = data.data.lockMsg;
                boolean isLocked = data.data.locked;
                int lockTime = data.data.lockTime;
                if(isLocked){
                    showToast(msg);
                }else if(count >=3){
                    showImageCode();
                    showSmsCode();
                    getImageCode();
                }else if(count >= 1){
                    showImageCode();
                    getImageCode();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
    }

    /**
     * 显示图形验证码
     */
    public void showImageCode(){
        imageCodeButton.setVisibility(View.VISIBLE);
        imageCodeView.setVisibility(View.VISIBLE);
        imageCodeEdit.setVisibility(View.VISIBLE);

    }

    /**
     * 隐藏图形验证码
     */
    public void goneImageCode(){
        imageCodeButton.setVisibility(View.GONE);
        imageCodeView.setVisibility(View.GONE);
        imageCodeEdit.setVisibility(View.GONE);
    }

    /**
     * 显示短信验证码
     */
    public void showSmsCode(){
        smsCodeButton.setVisibility(View.VISIBLE);
        smsCodeEdit.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏短信验证码
     */
    public void goneSmsCode(){
        smsCodeButton.setVisibility(View.GONE);
        smsCodeEdit.setVisibility(View.GONE);
    }
    /**
     * EventBus calls this on the main thread by its method name. Only status 1 closes the screen.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.loginStatus == 1) {
            finish();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In JUST_LOGIN mode the back key posts the cancel event once and closes the screen;
        // returning true keeps onBackPressed from posting it a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().getBooleanExtra(JUST_LOGIN, false)) {
            EventBus.getDefault().post(new LoginEvent(2));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer updates the button after the screen is gone.
        smsCountDown.cancel();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.password && hasFocus) {
            // After 100 ms it scrolls so the visible area starts at the logo's bottom edge, moving
            // the form fields up.
            contentScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentScrollView.smoothScrollTo(0, logoView.getBottom());
                }
            }, 100);
        }
    }
}
