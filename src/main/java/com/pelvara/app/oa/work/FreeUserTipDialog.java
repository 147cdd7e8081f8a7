/*
 * Shows a blocking, centered tip for a free-tier account and picks its layout from the
 * server-supplied tip type: a customer layout with a remind button, or an admin layout with buy,
 * authenticate and close buttons. onCreate parses the type and binds views, then updateView fills
 * the text and arranges the buttons. Clicks post requests through the REST client; on success the
 * pressed button is disabled, and the handler marks it again a minute later. Logout and company
 * switching go through Account.
 */
package com.pelvara.app.oa.work;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;

public class FreeUserTipDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private TextView superTitleView;
    private TextView superContentView;
    private TextView customerTitleView;
    private TextView customerContentView;
    private TextView bottomTipView;
    /**
     * Parsed in onCreate from tip.tipType and null before that, so updateView must not run before
     * onCreate.
     */
    private FreeUserTipType tipType;
    private TextView logoutButton;
    /**
     * Set by updateView when the account has more than one company; nothing resets it to false.
     */
    private boolean hasMultipleCompanies;
    private ServerConfig.FreeUserTip tip;

    /**
     * Bound to the looper of the thread that builds the dialog. Each message, sent 60 seconds
     * after a successful request, sets the matching button to its success text and disables it:
     * 1000 for the remind button, 1003 for the second buy button.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1000://联系远程超级管理员
                    ((TextView)findViewById(R.id.constum_remind_btn)).setText(R.string.remind_success);
                    findViewById(R.id.constum_remind_btn).setEnabled(false);
                    break;
                case 1003://公司认证申请付款
                    ((TextView)findViewById(R.id.super_go_to_buy_2)).setText(R.string.replyfor_buy_success);
                    findViewById(R.id.super_go_to_buy_2).setEnabled(false);
                    break;
            }
        }
    };

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException here.
     */
    public FreeUserTipDialog(Context context, ServerConfig.FreeUserTip tip) {
        super(context, R.style.Theme_at_her);
        activity = (Activity) context;
        this.tip = tip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        // valueOf matches constant names exactly, so an unknown or differently cased tipType
        // throws IllegalArgumentException and a null one throws NullPointerException.
        tipType = FreeUserTipType.valueOf(tip.tipType);
        // Customer types bind only the customer views and leave the admin views null, which is why
        // updateView's customer cases never touch them.
        if (tipType.equals(FreeUserTipType.customer_15) || tipType.equals(FreeUserTipType.customer_30)){
            setContentView(R.layout.authenticate_constomer_first_layout);
            customerTitleView = (TextView)findViewById(R.id.constum_note_1);
            customerContentView = (TextView)findViewById(R.id.constum_note_2);
            findViewById(R.id.constum_remind_btn).setOnClickListener(this);
            findViewById(R.id.super_change_company).setOnClickListener(this);
        }else {
            setContentView(R.layout.authenticate_super_first_login_layout);
            superTitleView = (TextView)findViewById(R.id.super_note_1);
            superContentView = (TextView)findViewById(R.id.super_note_2);
            bottomTipView = (TextView)findViewById(R.id.bottom_tip_text);
            findViewById(R.id.super_to_buy_btn).setOnClickListener(this);
            findViewById(R.id.super_change_company).setOnClickListener(this);
            findViewById(R.id.super_go_to_buy_2).setOnClickListener(this);
            findViewById(R.id.authenticate_now).setOnClickListener(this);
            findViewById(R.id.dialog_close_btn).setOnClickListener(this);
        }
        // Centered at 70% of the screen width, e.g. 756 px on a 1080 px screen;
        // setCancelable(false) after setCanceledOnTouchOutside(true) keeps back presses and
        // outside taps from closing it.
        final Window window = getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (Utils.getScreenWidth(activity)*0.7);
        window.setAttributes(lp);
        this.setCancelable(false);

        // Looked up after either branch, so both layouts must define logout_btn; updateView later
        // replaces its layout params.
        logoutButton = ((TextView)findViewById(R.id.logout_btn));
        logoutButton.setOnClickListener(this);

        updateView();
    }

    /**
     * Status 0 shows the two-button row and hides the single buy button; any other value does the
     * reverse. These views exist only in the admin layout.
     */
    private void setButtonLayout(int status) {
        if (status == 0){
            findViewById(R.id.two_btn_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.super_to_buy_btn).setVisibility(View.GONE);
        }else {
            findViewById(R.id.two_btn_layout).setVisibility(View.GONE);
            findViewById(R.id.super_to_buy_btn).setVisibility(View.VISIBLE);
        }
    }

    private void setSuperContent() {
        superContentView.setText(tip.content);
    }

    public void updateView() {
        if (Account.getInstance().getCompanySize() > 1){
            hasMultipleCompanies = true;
        }

        // New params on each call: the logout button is right-aligned beside a visible
        // change-company button, or centered when that button is hidden.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (hasMultipleCompanies){
            findViewById(R.id.super_change_company).setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
            logoutButton.setLayoutParams(params);
        }else {
            findViewById(R.id.super_change_company).setVisibility(View.GONE);
            params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            logoutButton.setLayoutParams(params);
        }

        switch (tipType){
            // admin_1 is the only type that shows the close button.
            case admin_1:
                setButtonLayout(0);
                superTitleView.setText(tip.title);
                setSuperContent();
                findViewById(R.id.dialog_close_btn).setVisibility(View.VISIBLE);
                break;
            case admin_15_un:
                setButtonLayout(0);
                superTitleView.setText(tip.title);
                setSuperContent();
                break;
            case admin_15_reject:
                setButtonLayout(0);
                superTitleView.setText(tip.title);
                setSuperContent();
                break;
            case admin_30:
                setButtonLayout(1);
                superTitleView.setText(tip.title);
                setSuperContent();
                break;
            // An application is already pending, so the single buy button is shown but disabled.
            case admin_apply:
                superTitleView.setText(tip.title);
                setSuperContent();
                bottomTipView.setVisibility(View.VISIBLE);
                setButtonLayout(1);
                findViewById(R.id.super_to_buy_btn).setEnabled(false);
                break;
            case admin_reject_apply:
                superTitleView.setText(tip.title);
                setSuperContent();
                bottomTipView.setVisibility(View.VISIBLE);
                setButtonLayout(0);
                break;
            case admin_un_apply:
                superTitleView.setText(tip.title);
                setSuperContent();
                bottomTipView.setVisibility(View.VISIBLE);
                setButtonLayout(0);
                break;
            case customer_15:
                customerTitleView.setText(tip.title);
                customerContentView.setText(tip.content);
                break;
            case customer_30:
                customerTitleView.setText(tip.title);
                customerContentView.setText(tip.content);
                break;
        }
    }

    /**
     * Showing is skipped while the activity is finishing and when the dialog is already up, so
     * repeated calls do not show it again.
     */
    @Override
    public void show() {
        if (!activity.isFinishing() && !isShowing()){
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (!activity.isFinishing()){
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.constum_remind_btn:
                sendRemind();
                break;
            case R.id.super_change_company:
                // Checked again here even though updateView hides the button when there is only
                // one company.
                if (hasMultipleCompanies) {
                    Account.doExchangeCompany(activity);
                }
                break;
            case R.id.logout_btn:
                if (isShowing()){
                    dismiss();
                }
                // The dialog is dismissed before logout; runOnUiThread runs the task at once
                // because clicks arrive on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Account.doLogout(activity);
                    }
                });
                break;
            case R.id.dialog_close_btn:
                dismiss();
                break;
            case R.id.authenticate_now:
                showAuthenticateDialog();
                break;
            // Both buy buttons send the same request; applyForBuy picks which one to disable from
            // tipType.
            case R.id.super_go_to_buy_2:
                applyForBuy();
                break;
            case R.id.super_to_buy_btn:
                applyForBuy();
                break;
        }
    }

    private void applyForBuy() {
        // Posts with no parameters and handles only success. Then admin_30 keeps the single buy
        // button and disables it, other admin types keep the two-button row and disable its second
        // buy button, and message 1003 is queued 60000 ms later.
        PelvaraRestClient.post(activity, "freeregister/apply", null, null,new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                bottomTipView.setVisibility(View.VISIBLE);
                if (tipType.equals(FreeUserTipType.admin_30)){
                    setButtonLayout(1);
                    ((TextView)findViewById(R.id.super_to_buy_btn)).setText(R.string.replyfor_buy_success);
                    findViewById(R.id.super_to_buy_btn).setEnabled(false);
                }else {
                    setButtonLayout(0);
                    ((TextView)findViewById(R.id.super_go_to_buy_2)).setText(R.string.replyfor_buy_success);
                    findViewById(R.id.super_go_to_buy_2).setEnabled(false);
                }
                handler.sendEmptyMessageDelayed(1003,1000*60);
                Toast.makeText(activity, R.string.replyfor_buy_success_tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendRemind() {
        // Uses the dialog's context for the request and the activity for the toast; on success the
        // remind button is disabled and message 1000 is queued 60000 ms later.
        PelvaraRestClient.post(getContext(), "freeregister/notice", null, null,new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                Toast.makeText(activity, R.string.remind_superman_success_tip, Toast.LENGTH_SHORT).show();
                ((TextView)findViewById(R.id.constum_remind_btn)).setText(R.string.remind_success);
                findViewById(R.id.constum_remind_btn).setEnabled(false);
                handler.sendEmptyMessageDelayed(1000,1000*60);
            }
        });
    }


    private void showAuthenticateDialog(){
        new AuthenticateDialog(activity).show();
    }

    /**
     * Constant names must equal the server's tipType strings because onCreate maps them with
     * valueOf; only customer_15 and customer_30 select the customer layout.
     */
    public enum FreeUserTipType{
        admin_1,//未填写任何资料
        admin_15_un,//保存资料未提交
        admin_15_reject,//驳回
        admin_30,//到期
        admin_apply,//已发起认证申请
        admin_reject_apply,//审核未通过，认证过期
        admin_un_apply,//没有申请
        customer_15,//普通用户
        customer_30,//过期
    }
}
