/*
 * Offers two choices in a centered dialog, 80% of the screen width. layout_local reports type 1
 * and layout_web reports type 2 to the listener, each with the state of the ask checkbox, and both
 * then close the dialog. When localAppInstalled is true, the local option's hint text is replaced
 * to say the needed third-party app is installed.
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
import com.pelvara.lib.sdk.utils.Utils;

/**
 * 名片识别方式
 */

public class SelectRecognizeTypeDialog extends Dialog {

    private OnTypeSelectedListener listener;
    private CheckBox askCheckBox;
    /**
     * Only changes the hint text; both options stay clickable either way.
     */
    private boolean localAppInstalled;

    public SelectRecognizeTypeDialog(Context context, boolean localAppInstalled) {
        super(context, R.style.CustomerDialog);
        this.localAppInstalled = localAppInstalled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crm_select_recognize_type);
        Window window = getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = (int) (Utils.getScreenWidth(getContext()) * 0.8d);
        window.setAttributes(attributes);

        askCheckBox = (CheckBox) findViewById(R.id.checkbox_ask);
        // Tapping anywhere in layout_ask flips the checkbox, so the whole row acts as its toggle.
        findViewById(R.id.layout_ask).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                askCheckBox.toggle();
            }
        });

        if (localAppInstalled) {
            TextView tvHintLocal = (TextView) findViewById(R.id.tv_hint_local);
            tvHintLocal.setText("需要安装第三方APP（已安装）");
        }

        findViewById(R.id.layout_local).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    // The checkbox state at tap time is passed as isMark.
                    listener.onTypeSelected(1,
                            askCheckBox.isChecked());
                }
                // Closes even when no listener is set, so the choice is then lost.
                dismiss();
            }
        });

        findViewById(R.id.layout_web).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onTypeSelected(2,
                            askCheckBox.isChecked());
                }
                dismiss();
            }
        });
    }

    /**
     * Read at tap time, so it may be set after the dialog is shown.
     */
    public void setListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTypeSelectedListener {
        /**
         * type is 1 for layout_local and 2 for layout_web.
         */
        void onTypeSelected(int type, boolean isMark);
    }
}
