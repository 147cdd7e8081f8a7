/*
 * A WebActivity for registration pages that sets three flags from the URLs it sees. freeTrialPage
 * picks which exit dialog to show, defaultFlow picks which page a restart opens, and
 * registerSuccess lets back close the screen without asking. Back presses and toolbar navigation
 * both go through onBackPressed. On the free-trial dialog, confirming either starts a new
 * RegisterActivity at a chosen entry page or only closes this one. A login-success event on
 * EventBus closes the activity.
 */
package com.pelvara.app.oa.webactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.evevtbus.EventBusLoginSuccess;
import com.pelvara.lib.account.model.Account;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends WebActivity {

    /**
     * Set once a page whose URL contains /success.html finishes, and never reset.
     */
    boolean registerSuccess = false;
    /**
     * Set when the free-trial organization page is requested, and cleared just before a restart.
     */
    boolean freeTrialPage = false;
    /**
     * Stays true until the selectRole page is requested; after that a restart opens selectRole
     * instead of the free-trial start page.
     */
    boolean defaultFlow = true;

    public static void runRegisterActivity(Context context, String url, String title) {
        Params params = new Params(url);
        params.setTitle(title);
        // Registration pages get no menu and carry the register from flag.
        params.setMenuFlag(Params.FLAG_M_NONE).setFromFlag(Params.FlAG_FROM_REGISTER);
        runRegisterActivity(context, params);
    }

    public static void runRegisterActivity(Context context, Params params) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("webactivity.params", params);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check prevents registering twice; onDestroy unregisters the same way.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The toolbar's navigation button calls onBackPressed, so it shows the same exit
        // confirmation as the back key.
        toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                onBackPressed();
            }
        });
    }

    public void onEvent(EventBusLoginSuccess event) {
        // A completed login ends the registration screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected MyWebViewClient createWebViewClient() {
        return new MyWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // indexOf > 0 only matches when the path appears after the start of the URL, as it
                // does in a full address. A match also sets the free-registration title.
                if (url.indexOf("h5/organizations/new.html?from=freeTrials") > 0) {
                    setTitle(R.string.free_to_register);
                    freeTrialPage = true;
                }

                if (url.indexOf("h5/free/selectRole.html?mobile=") > 0) {
                    defaultFlow = false;
                }

                // The parent client still decides how every URL is loaded; this override only
                // records flags.
                return super.shouldOverrideUrlLoading(view, url);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The success flag is set after the parent handles the finished page.
                if (url.contains("/success.html")) {
                    registerSuccess = true;
                }
            }
        };
    }

    /**
     * 提示用户
     */
    private void showExitDialog() {
        // On the free-trial page, confirming opens a fresh RegisterActivity. With defaultFlow it
        // opens the free-trial start URL; otherwise it opens selectRole with the logged-in account
        // as the mobile parameter. In both cases this activity then finishes.
        if (freeTrialPage) {
            MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                    .content(getString(R.string.register_cancel_title))
                    .positiveText(getString(R.string.exit))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            if (defaultFlow) {
                                runRegisterActivity(RegisterActivity.this,
                                        AppConstants.getFreeNewUrl(),
                                        getString(R.string.free_trial));
                                freeTrialPage = false;
                            } else {
                                runRegisterActivity(RegisterActivity.this,
                                        Account.getInstance().getSslHttpUrl() + "h5/free/selectRole.html?mobile=" + Account.getInstance().getLoginAccount(),
                                        getString(R.string.try_a_version));
                                freeTrialPage = false;
                            }

                            RegisterActivity.this.finish();
                        }
                    }).build();
            materialDialog.show();
        } else {
            // Outside the free-trial page, confirming only closes the activity.
            MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                    .content(getString(R.string.freeapply_cancel_title))
                    .positiveText(getString(R.string.exit))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            RegisterActivity.this.finish();
                        }
                    }).build();
            materialDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Before the success page has finished, back asks for confirmation; after it, back closes
        // the activity at once.
        if (!registerSuccess) {
            showExitDialog();
        } else {
            finish();
        }
    }
}
