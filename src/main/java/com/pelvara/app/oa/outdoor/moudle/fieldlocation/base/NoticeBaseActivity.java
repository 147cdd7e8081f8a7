/*
 * Shows an ODNoticeModel as a dialog over the lock screen. runActivity packs the notice into an
 * intent extra, and onCreate wakes the screen, disables the keyguard, reads the notice back and
 * builds the dialog. Each way out that the code handles re-enables the keyguard through the shared
 * keyguardLock and then finishes: the positive or negative button, a dialog cancel, or the back
 * key. keyguardLock must therefore be set in onCreate before any of these can run.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.base;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.ODNoticeModel;

public class NoticeBaseActivity extends BaseOrientationActivity {
    private ODNoticeModel notice;
    private KeyguardManager.KeyguardLock keyguardLock;

    /**
     * A null context is ignored. FLAG_ACTIVITY_NEW_TASK lets callers start this from a context
     * that is not an activity, such as the application or a service. The notice travels under
     * bundle_key, the key onCreate reads with getParcelableExtra.
     */
    public static void runActivity(Context context, ODNoticeModel notice) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, NoticeBaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bundle_key", notice);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags turn the screen on and keep it on. They also let the window show above a
        // non-secure lock screen and dismiss it, so the notice is visible without unlocking.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // The keyguard stays disabled until reenableKeyguard is called on this lock, which happens
        // when the back key, a dialog button or a dialog cancel closes the activity.
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("");
        keyguardLock.disableKeyguard();

        notice = getIntent().getParcelableExtra("bundle_key");
        showNoticeDialog();

    }

    /**
     * If the notice extra is missing, no dialog appears and only the back key closes the activity.
     * Title, message and each button are added only when their text is non-empty.
     * autoDismiss(false) leaves closing to the handlers, which each dismiss the dialog themselves.
     */
    private void showNoticeDialog() {
        if (notice != null) {
            AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
            builder.setCancelable(true);
            builder.autoDismiss(false);
            if (!TextUtils.isEmpty(notice.getTitle())) {
                builder.setTitle(notice.getTitle());
            }
            if (!TextUtils.isEmpty(notice.getMessage())) {
                builder.setMessage(notice.getMessage());
            }
            if (!TextUtils.isEmpty(notice.getPositionBtn())) {
                builder.setPositiveButton(notice.getPositionBtn(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (notice.getIntent() != null) {
                            // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target
                            // in its task and removes the activities above it, instead of stacking
                            // a new copy.
                            startActivity(notice.getIntent().addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                        keyguardLock.reenableKeyguard();
                        dialog.dismiss();
                        finish();
                    }
                });
            }
            if (!TextUtils.isEmpty(notice.getNegativeBtn())) {
                builder.setNegativeButton(notice.getNegativeBtn(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        keyguardLock.reenableKeyguard();
                        dialog.dismiss();
                        finish();
                    }
                });
            }

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    keyguardLock.reenableKeyguard();
                    dialog.dismiss();
                    finish();
                }
            });
            builder.show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home and menu presses are consumed and ignored. Back re-enables the keyguard before
        // finishing, matching the dialog's exit paths.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyguardLock.reenableKeyguard();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
