/*
 * Runs an SMS-code second verification and reports its outcome to a callback supplied by the
 * caller. Builder gathers options into a Bundle, checkAndOpen asks the server whether verification
 * is enabled, and start launches the activity with the options as an intent extra and the callback
 * stashed in App under the class name. onCreate either finishes at once with a cached token or
 * shows the info or keyboard fragment, and the fragments move the flow on through onNext.
 * Verification outcomes are written into resultBundle, and finish passes that bundle to the
 * stashed callback.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.fragment.AuthenticationInfoFragment;
import com.pelvara.lib.account.fragment.AuthenticationResultFragment;
import com.pelvara.lib.account.fragment.KeyboardFragment;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AuthenticationCallback;
import com.pelvara.lib.account.model.IStepAction;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements IStepAction so the info and keyboard fragments can ask this activity for the next
 * step through onNext.
 */
public class AuthenticationActivity extends BaseActivity implements IStepAction {
    public static final String BUNDLE_LABEL_1 = "_bundle_label_1";
    public static final String BUNDLE_EXTRA_INFO_1 = "_bundle_extra_info_1";
    public static final String BUNDLE_LABEL_2 = "_bundle_label_2";
    public static final String BUNDLE_EXTRA_INFO_2 = "_bundle_extra_info_2";
    public static final String BUNDLE_EXTRA_INFO_3 = "_bundle_extra_info_3";

    /**
     * Keys of the bundle passed to the callback. The not-open flag is set only by checkAndOpen,
     * when the server reports verification as closed.
     */
    public static final String BUNDLE_RESULT_SUCCESS = "_bundle_result_success";
    public static final String BUNDLE_RESULT_NOT_OPEN = "_bundle_result_not_open";
    public static final String BUNDLE_RESULT_SAFE_TOKEN = "_bundle_result_safe_token";

    /**
     * Starts empty, so finish reports false unless a result has been stored. It is set to null
     * when the user confirms cancelling, and finish then reports false with a fresh empty Bundle.
     */
    private Bundle resultBundle = new Bundle();
    /**
     * Holds the options Bundle from the intent, or null when the activity was launched without
     * options.
     */
    private Bundle configBundle;
    private MaterialDialog dialog;
    private TextView titleView;
    private View backButton;
    private View closeButton;
    // 控制是否显示信息弹层
    private boolean showInfo = false;
    // 验证结果是否自动关闭
    private boolean autoCloseResult = true;
    // 是否使用缓存认证结果
    private boolean useCache = true;

    /**
     * Is -1 when the option was never set. While it is negative, requestSmsCode and verifyCode
     * return without making a request.
     */
    private int moduleSource;

    private AuthenticationInfoFragment infoFragment;
    private KeyboardFragment keyboardFragment;
    private AuthenticationResultFragment resultFragment;
    private Fragment currentFragment;
    /**
     * Closes the result screen 1500 ms after a successful verification when auto-close is off.
     */
    private AutoCloseHandler autoCloseHandler = new AutoCloseHandler(this);

    /**
     * Stores options under private keys that loadConfig reads back. The callback is kept apart
     * from the options because it travels through the App stash rather than the intent.
     */
    public static class Builder {

        private Context context;
        private Bundle options;
        private AuthenticationCallback callback;

        public Builder(Context context) {
            this.context = context;
            this.options = new Bundle();
        }

        public Builder setUseCache(boolean use) {
            this.options.putBoolean("_bundle_use_cache", use);
            return this;
        }

        public Builder setShowInfo(boolean show) {
            this.options.putBoolean("_bundle_show_info", show);
            return this;
        }

        public Builder setAutoCloseResult(boolean close) {
            this.options.putBoolean("_bundle_auto_close_result", close);
            return this;
        }

        public Builder setModuleSource(int source) {
            this.options.putInt("_bundle_module_source", source);
            return this;
        }

        public Builder setCallback(AuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 检查接口是否开启
         */
        public void checkAndOpen() {
            // These query values are fixed and do not depend on the builder options.
            Map<String, String> params = new HashMap<>();
            params.put("source", String.valueOf(3));
            params.put("operation", String.valueOf(2));

            // The progress dialog appears only when the context is a BaseActivity, and the success
            // callback dismisses it under the same check.
            if (this.context instanceof BaseActivity) {
                ((BaseActivity) this.context).showDialog(500L);
            }

            PelvaraRestClient.get(this.context, "security/secondly/verification", params, new PelvaraRestClient.SuccessCallBack() {
                @Override
                public void onObject(String tag, JSONObject data) {
                    super.onObject(tag, data);
                    if (Builder.this.context instanceof BaseActivity) {
                        ((BaseActivity) Builder.this.context).dismissDialog();
                    }
                    // Only the value 1 launches the activity; any other value takes the not-open
                    // path.
                    int verificationOpen = JsonHelp.getInt(data, "verificationOpen");
                    if (verificationOpen == 1) {
                        start(Builder.this.context, Builder.this.options, Builder.this.callback);
                    } else {
                        // The activity is never started on this path. The callback, if one was
                        // set, gets false together with the not-open flag.
                        Bundle result = new Bundle();
                        result.putBoolean(BUNDLE_RESULT_NOT_OPEN, true);
                        if (Builder.this.callback != null) {
                            Builder.this.callback.onResult(false, result);
                        }
                    }
                }
            });
        }

    }

    // 调用入口
    static void start(Context context, Bundle options, AuthenticationCallback callback) {
        // Package-private, so it is reached only through Builder.checkAndOpen once the server
        // reports verification as open.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).setBooleanIsSearch(true);
        }
        Intent intent = new Intent(context, AuthenticationActivity.class);
        // finish retrieves the callback with App.takeObject under this same key.
        if (callback != null) {
            App.stashObject(AuthenticationActivity.class.getName(), callback);
        }
        if (options != null) {
            intent.putExtra("_bundle_config_key", options);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the cache check, because useCache is read from the config.
        loadConfig();
        // 是否存在缓存，且需要缓存
        if (useCache && useCachedToken()) {
            finish();
            return;
        }
        setContentView(R.layout.layout_account_authentication_activity);
        titleView = (TextView) findViewById(R.id.auth_title);
        backButton = findViewById(R.id.verify_back_btn);
        closeButton = findViewById(R.id.verity_close_btn);
        // The back button and the system back key both go to onClose.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        // fragment
        infoFragment = new AuthenticationInfoFragment();
        // Each fragment is created once and reused. showFragment compares fragments by identity to
        // decide whether to hide, show or add them.
        infoFragment.setStepAction(this);
        infoFragment.setInfoBundle(configBundle);
        keyboardFragment = new KeyboardFragment();
        keyboardFragment.setStepAction(this);
        resultFragment = new AuthenticationResultFragment();

        // Confirming clears resultBundle, so the callback sees a failure. It also records result 3
        // and then closes the activity.
        dialog = new MaterialDialog.Builder(this)
                .content(R.string.verify_cancel_hint)
                .positiveText(R.string.okay_action)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        resultBundle = null;
                        recordVerification(3);
                        finish();
                    }
                }).build();
        // The SMS goes out at once only when the flow starts on the keyboard screen. When the info
        // screen comes first, the request waits for step 2.
        if (!showInfo) {
            requestSmsCode();
        }
        showFragment(showInfo ? infoFragment : keyboardFragment, (showInfo ? R.string.verify_title : R.string.input_verify_code_title));
    }

    /**
     * getBoolean returns false for a missing key. So once a config bundle is present, any option
     * the builder never set becomes false, including useCache and autoCloseResult, whose fields
     * default to true. Without the extra, the field defaults stay.
     */
    private void loadConfig() {
        if (!getIntent().hasExtra("_bundle_config_key")) return;
        this.configBundle = getIntent().getBundleExtra("_bundle_config_key");
        if (this.configBundle == null) return;
        this.showInfo = this.configBundle.getBoolean("_bundle_show_info");
        this.autoCloseResult = this.configBundle.getBoolean("_bundle_auto_close_result");
        this.moduleSource = this.configBundle.getInt("_bundle_module_source", -1);
        this.useCache = this.configBundle.getBoolean("_bundle_use_cache");
    }

    /**
     * A non-empty stored token counts as a successful verification; the token is copied into
     * resultBundle and the method returns true.
     */
    private boolean useCachedToken() {
        String token = SecurePref.getInstance().getAuthToken();
        if (!TextUtils.isEmpty(token)) {
            resultBundle.putBoolean(BUNDLE_RESULT_SUCCESS, true);
            resultBundle.putString(BUNDLE_RESULT_SAFE_TOKEN, token);
            return true;
        }
        return false;
    }

    @Override
    public void onNext(int stepType, Bundle bundle) {
        switch (stepType) {
            case 1:
                showFragment(infoFragment, R.string.verify_title);
                break;
            case 2:
                requestSmsCode();
                showFragment(keyboardFragment, R.string.input_verify_code_title);
                break;
            case 3:
                requestSmsCode();
                break;
            case 4:
                verifyCode(bundle.getString("_bundle_verify_code"));
                break;
        }
    }

    /**
     * The result and info screens close at once. Otherwise the confirmation dialog is shown, but
     * only if the activity is not finishing and the dialog is not already open.
     */
    public void onClose() {
        // 在键盘界面，显示确认弹窗
        if (currentFragment == resultFragment || currentFragment == infoFragment) {
            finish();
        } else if (dialog != null && !isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        onClose();
    }

    @Override
    public void finish() {
        // Every close path ends here, so the callback fires from this one place. The success flag
        // it gets is read from resultBundle, which defaults to false when the key is missing.
        Object callback = App.takeObject(AuthenticationActivity.class.getName());
        if (callback instanceof AuthenticationCallback) {
            AuthenticationCallback authenticationCallback = (AuthenticationCallback) callback;
            if (this.resultBundle != null) {
                boolean result = this.resultBundle.getBoolean(BUNDLE_RESULT_SUCCESS);
                authenticationCallback.onResult(result, this.resultBundle);
            } else {
                authenticationCallback.onResult(false, new Bundle());
            }
        }
        super.transitionOnFinish = false;
        super.finish();
    }

    /**
     * Showing the current fragment again does nothing. An already-added fragment is revealed by
     * hiding the current one. The very first fragment is added without an enter animation; later
     * new ones are added over the hidden current one. currentFragment is updated before
     * updateTitle, because the button visibility depends on it.
     */
    private void showFragment(Fragment fragment, @StringRes int resId) {
        if (currentFragment == fragment) return;
        if (fragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                    .hide(currentFragment)
                    .show(fragment)
                    .commit();
        } else {
            if (currentFragment == null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(0, R.anim.push_left_out)
                        .add(R.id.container, fragment, AuthenticationInfoFragment.class.getName())
                        .commit();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                        .hide(currentFragment)
                        .add(R.id.container, fragment, AuthenticationInfoFragment.class.getName())
                        .commit();
            }
        }
        currentFragment = fragment;
        updateTitle(resId);
    }

    /**
     * The back button is visible only on the keyboard screen. The info and result screens show
     * only the close button.
     */
    private void updateTitle(@StringRes int resId) {
        titleView.setText(resId);
        if (currentFragment == infoFragment) {
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        } else if (currentFragment == keyboardFragment) {
            backButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else if (currentFragment == resultFragment) {
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty code or an unset module source returns silently, before any dialog or request.
     */
    private void verifyCode(String code) {
        if (TextUtils.isEmpty(code)) return;
        if (this.moduleSource < 0) return;

        JSONObject params = new JSONObject();
        JsonHelp.putObject(params, "code", code);
        JsonHelp.putInt(params, "source", this.moduleSource);
        JsonHelp.putObject(params, "mobile", Account.getInstance().getLoginAccount());

        showDialog(500L);
        PelvaraRestClient.post(this, "security/secondly/verification/sms/verify", null, params.toString(), new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String tag, JSONObject response) {
                dismissDialog();
                // Success requires verificationResult to equal 1; any other value counts as a
                // failure.
                boolean success = JsonHelp.getInt(response, "verificationResult") == 1;
                String safeToken = JsonHelp.getString(response, "safeToken");
                // The token is cached for 30 minutes: 1800 × 1000 ms = 1,800,000 ms from now.
                // Later launches with useCache on reuse it without prompting.
                if (!TextUtils.isEmpty(safeToken)) {
                    SecurePref.getInstance().setAuthToken(safeToken, System.currentTimeMillis() + 1800 * 1000l);
                }

                keyboardFragment.showVerifyResult(success);

                // resultBundle is null after a confirmed cancel, so it is recreated before the
                // result is stored. The token is stored even when it is empty.
                if (resultBundle == null) {
                    resultBundle = new Bundle();
                }
                resultBundle.putString(BUNDLE_RESULT_SAFE_TOKEN, safeToken);
                resultBundle.putBoolean(BUNDLE_RESULT_SUCCESS, success);
                // The result is recorded as 1 or 2 before branching, so a failure is recorded as
                // well.
                recordVerification(success ? 1 : 2);
                // On failure the user stays on the keyboard screen, which shows the outcome
                // through showVerifyResult.
                if (!success) return;
                // finish runs before the toast, and the toast still uses this activity as its
                // context.
                if (autoCloseResult) {
                    finish();
                    Toast.makeText(AuthenticationActivity.this, R.string.verify_status_success, Toast.LENGTH_SHORT).show();
                    return;
                }
                resultFragment.setSuccess(true);
                showFragment(resultFragment, R.string.verify_title);
                // Message 1 is the only code AutoCloseHandler acts on.
                autoCloseHandler.sendEmptyMessageDelayed(1, 1500);
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int errCode, String errMsg, String desc) {
                dismissDialog();

                Toast.makeText(AuthenticationActivity.this, desc, Toast.LENGTH_SHORT).show();
                resultFragment.setSuccess(false);
                showFragment(resultFragment, R.string.verify_title);
                recordVerification(2);
            }
        });
    }

    /**
     * Uses the same module-source guard as verifyCode. The response is passed to an empty
     * SuccessCallBack, so the outcome of the SMS request is not checked here.
     */
    private void requestSmsCode() {
        if (this.moduleSource < 0) return;

        Map<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(this.moduleSource));
        params.put("mobile", Account.getInstance().getLoginAccount());
        PelvaraRestClient.get(this, "security/secondly/verification/sms", params, new PelvaraRestClient.SuccessCallBack());
    }

    /**
     * Callers pass 1 for success, 2 for failure and 3 for a confirmed cancel. verificationType is
     * always 1.
     */
    private void recordVerification(int result) {
        JSONObject request = new JSONObject();
        JsonHelp.putInt(request, "source", this.moduleSource);
        JsonHelp.putObject(request, "deviceUUID", PelvaraRestClient.getParameter().getAppSecret());
        JsonHelp.putObject(request, "deviceName", Build.MODEL);
        JsonHelp.putObject(request, "deviceType", Build.DEVICE);
        JsonHelp.putInt(request, "verificationType",  1);
        JsonHelp.putInt(request, "verificationResult",  result);
        PelvaraRestClient.post(this, "security/secondly/verification/record", null, request.toString(), new PelvaraRestClient.SuccessCallBack());
    }


    /**
     * Holds the activity through a WeakReference, so a pending delayed message does not keep the
     * activity reachable.
     */
    private static class AutoCloseHandler extends Handler {

        private WeakReference<AuthenticationActivity> activityRef;

        public AutoCloseHandler(AuthenticationActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Does nothing if the activity has been collected or is already finishing, so a user
            // who closed the screen first does not trigger a second finish.
            if (msg.what == 1) {
                if (this.activityRef.get() == null || this.activityRef.get().isFinishing()) return;
                this.activityRef.get().finish();
                return;
            }
            super.handleMessage(msg);
        }

    }

}
