/*
 * Shows a non-cancellable reminder dialog over the lock screen, waking the display, that prompts
 * the user to punch in or out. onCreate sets the window flags, disables the keyguard and then
 * builds the dialog. The positive button, the negative button and the back key each re-enable the
 * keyguard and finish the activity. The positive button first opens AttendanceActivity.
 */
package com.pelvara.app.oa.attendance.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

/**
 * <p>
 * 上下班提示弹窗
 * </p>
 */
public class AttendanceAlertActivity extends BaseActivity {
    /**
     * Intent extra read by showAlertDialog: true or absent selects the start-of-work message, and
     * false selects the end-of-work one.
     */
    public static final String IS_START = "isStart";
    private AlertDialog alertDialog;
    /**
     * Kept from onCreate so that each exit path calls reenableKeyguard on the same lock that was
     * disabled.
     */
    private KeyguardManager.KeyguardLock keyguardLock;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置锁屏和处理方式
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //禁用键盘锁为了解锁手机
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard is disabled while this alert is up. The back-key path and the dialog
        // buttons turn it back on.
        keyguardLock = keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();
        showAlertDialog();
    }

    private void showAlertDialog() {
        boolean isStart = getIntent().getBooleanExtra(IS_START, true);
        String contentText = isStart ? "要上班了，别忘了考勤打卡哦" : "已经下班了，别忘了考勤打卡哦";
        alertDialog = new AlertDialog.Builder(this, R.style.Attendance_Dialog)
                .setTitle("提醒")
                .setCancelable(false)
                .setMessage(contentText)
                .setPositiveButton("立即打卡", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // AttendanceActivity is started before finish() so that the punch
                                // screen opens as this alert closes.
                                Intent intent = new Intent(AttendanceAlertActivity.this, AttendanceActivity.class);
                                startActivity(intent);
                                keyguardLock.reenableKeyguard();
                                finish();
                            }
                        }
                ).setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        keyguardLock.reenableKeyguard();
                        finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).create();
        alertDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // HOME and MENU are consumed by returning true, so this handler does not let them close
        // the alert.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is the one key that closes the alert. The keyguard is restored, then the dialog
            // is dismissed so its window does not outlive the activity, then the activity
            // finishes.
            keyguardLock.reenableKeyguard();
            alertDialog.dismiss();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
