/*
 * Shows a centered notice telling the user to finish company authentication from a desktop web
 * console, with the console address in the text highlighted. The constructor sizes and places the
 * window, and onCreate sets the content and wires the confirm button to dismiss.
 */
package com.pelvara.app.oa.work;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

public class AuthenticateDialog extends Dialog {

    public AuthenticateDialog(Context context) {
        super(context, R.style.Theme_at_her);
        final Window window = getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is 70% of the screen width, truncated to int; a 1080 px wide screen gives 756 px.
        lp.width = (int) (Utils.getScreenWidth(context)*0.7);
        window.setAttributes(lp);
        this.setCancelable(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.authenticate_go_to_web_layout);
        // setCanceledOnTouchOutside(true) also turns cancelable on, so this later call keeps back
        // presses and outside taps from closing the dialog, leaving the confirm button to dismiss
        // it.
        setCancelable(false);
        // highlight color 0xFF289BF0
        ((TextView)findViewById(R.id.go_to_web_note)).setText(StringUtils.colorMatches(-14115856,
                "请使用电脑网页访问【管理后台】console.example/admin完成企业认证", "console.example/admin"));
        findViewById(R.id.confirm_btn).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
    }
}
