/*
 * Centered dialog sized to 70% of the screen width. Confirm triggers CrmUtils.downloadCamCard and
 * closes the dialog; cancel only closes it.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

public class DownloadCamCardDialog extends Dialog {

    public DownloadCamCardDialog(Activity context) {
        super(context, R.style.CustomerDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crm_download_camcard);
        Window window = getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        // On a 1080-pixel-wide screen, 1080 × 0.7 = 756 pixels; the int cast drops any fraction.
        attributes.width = (int) (Utils.getScreenWidth(getContext()) * 0.7d);
        window.setAttributes(attributes);

        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CrmUtils.downloadCamCard();
                // Runs after downloadCamCard returns, so the dialog closes whatever that call
                // does, unless it throws.
                dismiss();
            }
        });
    }
}
