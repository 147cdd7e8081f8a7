/*
 * Account-and-security menu. It shows the login account, opens PwdAuthActivity tagged
 * CHANGE_ACCOUNT or CHANGE_PSD, opens the security center, or runs the signature-management
 * callback. That callback is put aside by App.stashObject in actionStart and taken back in
 * onCreate under the same class key. When nothing is stashed, startOaCallback stays null and the
 * signature button does nothing.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AccountStartOaCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;

public class SecretActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Sent as the "from" extra. PwdAuthActivity compares it against these constants to choose the
     * next screen.
     */
    public static final String CHANGE_ACCOUNT = "_change_account";
    public static final String CHANGE_PSD = "_change_psd";
    private AccountStartOaCallback startOaCallback;

    public static void actionStart(Context context, AccountStartOaCallback startOaCallback){
        // Stashed before startActivity so that onCreate can take it out under
        // SecretActivity.class.
        App.stashObject(SecretActivity.class, startOaCallback);
        context.startActivity(new Intent(context, SecretActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_layout);
        initToolbar();
        findViewById(R.id.btn_account).setOnClickListener(this);
        findViewById(R.id.btn_password_reset).setOnClickListener(this);
        findViewById(R.id.btn_security_center).setOnClickListener(this);
        findViewById(R.id.btn_signature_manage).setOnClickListener(this);
        TextView account = (TextView) findViewById(R.id.textview_account);
        account.setText(Account.getInstance().getLoginAccount());
        startOaCallback = (AccountStartOaCallback) App.takeObject(SecretActivity.class);
        // Gives the callback this activity as its context before its onClick can run.
        if (startOaCallback!=null)
            startOaCallback.setFromContext(this);
        setTitle(R.string.accountsecret);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the login account may have been changed on a screen this one opened
        ((TextView) findViewById(R.id.textview_account)).setText(Account.getInstance().getLoginAccount());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_account) {
            Intent intentChangeAccount = new Intent(this, PwdAuthActivity.class);
            intentChangeAccount.putExtra("from", CHANGE_ACCOUNT);
            startActivity(intentChangeAccount);
            // Each menu button records its own analytics event after starting its screen.
            PelvaraAgent.trackTimedEvent("M10025");
        } else if (id == R.id.btn_password_reset) {
            Intent intentChangePsd = new Intent(this, PwdAuthActivity.class);
            intentChangePsd.putExtra("from", CHANGE_PSD);
            startActivity(intentChangePsd);
            PelvaraAgent.trackTimedEvent("M10033");
        } else if (id == R.id.btn_security_center) {
            Intent intentSecurityCenter = new Intent(this, SecurityCenterActivity.class);
            startActivity(intentSecurityCenter);
        } else if (id == R.id.btn_signature_manage) {
            if (startOaCallback!=null)
                startOaCallback.onClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes only for request/result pairs (1, 2) or (3, 4). Any other result leaves the
        // menu open.
        if ((requestCode == 1 && resultCode ==2) || (requestCode == 3 && resultCode == 4)){
            finish();
        }

    }
}
