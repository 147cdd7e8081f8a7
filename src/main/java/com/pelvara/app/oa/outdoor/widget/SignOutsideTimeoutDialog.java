/*
 * Shows a centered, full-width confirm/cancel dialog whose title is the sign_outside_out_time
 * string, built on a shared reconfirm layout. onCreate styles the window, title and buttons, and
 * both buttons route to onClick: cancel dismisses the dialog, while confirm calls the listener and
 * leaves dismissal to it.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class SignOutsideTimeoutDialog extends Dialog implements View.OnClickListener {

    private OnItemClickListener listener;

    /**
     * The listener must be non-null, since a confirm click calls it directly.
     */
    public SignOutsideTimeoutDialog(Context context,OnItemClickListener listener) {
        super(context, R.style.Theme_at_her);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_reconfirm_dialog_layout);

        Window mWindow = getWindow();
        mWindow.setWindowAnimations(R.style.Theme_animation);
        // Window attributes are changed after setContentView so that centering and full width
        // apply to the created window.
        WindowManager.LayoutParams wl = mWindow.getAttributes();

        wl.gravity = Gravity.CENTER;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(wl);
        TextView view = (TextView) findViewById(R.id.task_reconfirm_confirm);
        // Both buttons receive the same 18 sp black styling before sharing this dialog as their
        // click handler.
        setTextSizeSp(view, 18);
        setTextColorValue(view, 0xff000000);
        view.setOnClickListener(this);

        view = (TextView) findViewById(R.id.task_reconfirm_cancle);
        setTextSizeSp(view, 18);
        setTextColorValue(view, 0xff000000);
        view.setOnClickListener(this);

        view = (TextView) findViewById(R.id.task_reconfirm_title);
        view.setText(R.string.sign_outside_out_time);
        setTextSizeSp(view, 14);
        setTextColorValue(view, getContext().getResources().getColor(R.color.color_333333));
        view.setGravity(android.view.Gravity.CENTER_VERTICAL);
    }

    private void setTextSizeSp(TextView view, int size){
        // TextView.setTextSize with a single argument interprets the value in sp units.
        view.setTextSize(size);
    }

    private void setTextColorValue(TextView view, int color){
        view.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_reconfirm_cancle:
                dismiss();
                break;

            case R.id.task_reconfirm_confirm:
                // Confirm does not dismiss the dialog; the listener must do that if it is needed.
                listener.onConfirm(v);
                break;

            default:
                break;
        }
    }

    public interface OnItemClickListener{
        void onConfirm(View v);
    }
}
