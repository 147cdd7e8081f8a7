/*
 * Progress dialog that can appear after a delay. scheduleShow posts a message, and the handler
 * shows the dialog when it arrives unless dismiss has removed it first. state is 1 when idle, 2
 * while a show is pending and 3 after the delayed show.
 */
package com.pelvara.design.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvara.lib.sdk.log.PelvaraLog;

public class DelayProgressDialog extends ProgressDialog {

    private int state = 1;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 15001) {
                state = 3;
                show();
            }
        }
    };

    public DelayProgressDialog(Context context) {
        super(context);
    }

    public void showDelayed() {
        scheduleShow(500);
    }

    public void scheduleShow(long delay) {
        // Only an idle dialog schedules, so repeated calls keep a single pending message.
        if (state == 1) {
            state = 2;
            handler.sendEmptyMessageDelayed(15001, delay);
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            PelvaraLog.logException(e);
            dismiss();
        }

    }

    @Override
    public void dismiss() {
        try {
            // Removing the messages cancels any pending delayed show.
            handler.removeCallbacksAndMessages(null);
            state = 1;
            super.dismiss();
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    public int getState() {
        return state;
    }
}
