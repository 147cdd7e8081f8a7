/*
 * Shows the outcome of one punch attempt in a dialog. The constructor only stores the result code,
 * the two texts and the admin-link flag. onCreate then inflates the layout, looks up the views,
 * binds the close, acknowledge and admin-link views to onClick and fills the content from the
 * stored fields, so those fields must be set before the dialog is shown. Every click path ends in
 * dismiss().
 */
package com.pelvara.app.oa.attendance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.webactivity.WebActivity;

/**
 * 打卡反馈对话框
 */
public class MySigninMesgDialog extends Dialog implements View.OnClickListener {

    /**
     * Result code from the caller: 0 picks the OK icon, 1 the error icon, and 2 the failed icon
     * with a fixed status text. Any other value leaves the icon and status as the layout defines
     * them.
     */
    private int signinResult;
    private String statusMessage, detailMessage;
    private boolean showAdminLink;
    /**
     * Kept so the admin-link click can start WebActivity after the dialog is gone.
     */
    private Context context;

    private TextView statusView;
    private TextView messageView;
    private ImageView iconView;


    /**
     * @param changeAdmin 显示修改管理员
     */
    public MySigninMesgDialog(Context context, String statusMessage, String detailMessage, int signinResult, boolean changeAdmin) {
        super(context, R.style.myalertdialog);
        this.signinResult = signinResult;
        this.statusMessage = statusMessage;
        this.detailMessage = detailMessage;
        this.context = context;
        this.showAdminLink = changeAdmin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaoqin_signin_dialog_layout);

        statusView = findViewById(R.id.tv_status);
        messageView = findViewById(R.id.tv_mesg);
        iconView = findViewById(R.id.iv_sing_icon);

        bindClickListeners();
        // Must run after the findViewById calls above, since it writes to those views.
        updateContent();
    }

    /**
     * 更新显示的内容
     */
    private void updateContent() {
        switch (signinResult) {
            case 0:
                iconView.setBackgroundResource(R.drawable.sign_ok);
                statusView.setText(statusMessage);
                break;
            case 1:
                iconView.setBackgroundResource(R.drawable.sign_error);
                statusView.setText(statusMessage);
                break;
            case 2:
                iconView.setBackgroundResource(R.drawable.sign_failed);
                // The failed case ignores statusMessage and always shows this fixed text.
                statusView.setText("打卡失败");
                if (showAdminLink) {
                    findViewById(R.id.rl_setadmin).setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        // The detail text is set for every code, unknown ones included.
        messageView.setText(detailMessage);
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // The admin row gets its listener whatever its visibility; updateContent only ever makes
        // it visible, never hides it.
        findViewById(R.id.rl_setadmin).setOnClickListener(this);
        findViewById(R.id.tv_i_known).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_i_known:
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.rl_setadmin:
                String url = AttendanceNetUtils.getKaoqinH5Host() + "/help.html";
                // Dismisses first, then opens the help page (the H5 host plus /help.html) in
                // WebActivity through the stored context.
                dismiss();
                WebActivity.runActivity(context, new WebActivity.Params(url));
                break;
        }
    }
}
