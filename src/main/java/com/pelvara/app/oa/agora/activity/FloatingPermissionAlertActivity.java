/*
 * Shows a non-cancellable dialog, above the lock screen, saying the floating-window permission is
 * missing, so minimized conference calls will not work. The positive button opens a help web page
 * with the session cookie attached and then finishes. The negative button dismisses the dialog and
 * finishes. navFloatingPermissionAlertActivity starts it in a new task so it can be launched from
 * a context that is not an activity.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;

public class FloatingPermissionAlertActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // show above the lock screen and wake the device
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON  //设置保持屏幕亮度
        );
        showPermissionDialog();
    }

    public static void navFloatingPermissionAlertActivity(Context context) {
        Intent intent = new Intent(context, FloatingPermissionAlertActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void showPermissionDialog() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(FloatingPermissionAlertActivity.this);
        builder.title("浮窗权限未获取");
        builder.content("你的手机没有授权示例应用获得浮窗权限，电话会议最小化不能正常使用。");
        builder.positiveText("查看开启方法");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The help URL is the account's default HTTPS base plus a fixed path. The HZUID
                // value from SecurePref is added as a cookie, and the page's menu is hidden.
                WebActivity.Params params = new WebActivity.Params(Account.getInstance().getDefaultSslHttpUri() + "web-static/module/floatWindowAuth.html");
                params.setMenuFlag(WebActivity.Params.FLAG_M_NONE).addCookie("HZUID", SecurePref.getInstance().getHzuid()).setTitle("浮窗权限帮助页面");
                WebActivity.runActivity(FloatingPermissionAlertActivity.this, params);
                // Finishing here means the empty host activity does not stay behind the opened
                // help page.
                finish();
            }
        });
        builder.negativeText("我知道了");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                finish();
            }
        });
        // Back presses and outside taps cannot close the dialog, so it ends only through a button,
        // and both buttons call finish.
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.build().show();
    }

}
