/*
 * Shows the end of password recovery. A "status" of 1, which is also the value used when the extra
 * is missing, shows the success layout; its login button acts like back. Any other status shows
 * the failure layout with the passed "info" text and a help line whose phone number can be tapped
 * to dial. Back always opens OALoginActivity and finishes, so leaving either layout goes to login.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

public class ResetPasswordFinalStausActivity extends BaseActivity{
    /**
     * Callers in this document pass 1 with null info for success, or -1 with the server message
     * for failure.
     */
    public static Intent getIntent(Context context, int status, String info) {
        Intent intent = new Intent(context, ResetPasswordFinalStausActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("info", info);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to 1, so an intent without "status" shows the success layout.
        int status = intent.getIntExtra("status", 1);
        if (status == 1){
            setContentView(R.layout.activity_reset_password_final_staus);
            initToolbar();
            findViewById(R.id.LoginBtn).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Goes through onBackPressed, so the button and the back key share the same
                    // redirect to login.
                    ResetPasswordFinalStausActivity.this.onBackPressed();
                }
            });
        } else {
            setContentView(R.layout.activity_reset_password_final_status_2);
            initToolbar();
            String info = intent.getStringExtra("info");
            TextView errorInfoTv = (TextView) findViewById(R.id.reset_pwd_result_note);
            errorInfoTv.setText(info);
            TextView helpTv = (TextView) findViewById(R.id.reset_pwd_help_note);
            // clickableMatches makes the phone-number part of the sentence tappable, and the
            // callback dials it.
            helpTv.setText(StringUtils.clickableMatches(getResources().getColor(R.color.official_blue), "你也可以拨打 400-000-0000 联系我们，帮助您解决问题", "400-000-0000",
                    new StringUtils.KeywordOnClickCallback() {
                        @Override
                        public void onKeywordClick() {
                            Utils.dialPhone(ResetPasswordFinalStausActivity.this, "400-000-0000");
                        }
                    }));
            // Without LinkMovementMethod, taps on the clickable span would not reach its handler.
            helpTv.setMovementMethod(LinkMovementMethod.getInstance());

        }
        setTitle("密码");
    }
    @Override
    public void onBackPressed() {
        startActivity(OALoginActivity.getIntent(this));
        finish();
    }
}
