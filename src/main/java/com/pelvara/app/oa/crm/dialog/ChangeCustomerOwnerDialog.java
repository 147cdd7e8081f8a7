/*
 * Shows a centered confirmation dialog whose title names the given person as the new owner, with a
 * cb_add_to_joint checkbox. Cancel only closes the dialog. Confirm passes the checkbox state to
 * the caller's callback and then closes, but only when a callback was supplied.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;

public class ChangeCustomerOwnerDialog extends Dialog {

    private String ownerName;
    private OnConfirmCallBack confirmCallBack;
    /**
     * Looked up in onCreate, so it exists only after the dialog has been shown once.
     */
    private CheckBox cbAddToJoint;

    public ChangeCustomerOwnerDialog(Context context, String ownerName, OnConfirmCallBack confirmCallBack) {
        super(context);
        this.ownerName = ownerName;
        this.confirmCallBack = confirmCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_owner);
        Window dialogWindow = getWindow();
        if (dialogWindow != null){
            // Zero turns off the window's enter and exit animation.
            dialogWindow.setWindowAnimations(0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
        cbAddToJoint = (CheckBox)findViewById(R.id.cb_add_to_joint);
        ((TextView) findViewById(R.id.tv_title)).setText("确定变更 " + ownerName + " 为负责人？");
        findViewById(R.id.tv_cancel).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // With a null callback the confirm tap does nothing, and the dialog stays open.
                if (confirmCallBack != null){
                    confirmCallBack.onConfirm(cbAddToJoint.isChecked());
                    dismiss();
                }
            }
        });
    }

    public interface OnConfirmCallBack{
        /**
         * isJointOwner is whether cb_add_to_joint was checked at the moment of confirming.
         */
        void onConfirm(boolean isJointOwner);
    }
}
