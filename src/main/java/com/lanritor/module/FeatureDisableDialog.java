package com.lanritor.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvara.app.oa.R;

/**
 * Tells the user that a feature was turned off for the company (by its administrator or its plan).
 */
public class FeatureDisableDialog extends AlertDialog {

    public FeatureDisableDialog(Context context) {
        super(context);
        setTitle(R.string.module_feature_disabled_title);
        setMessage(context.getString(R.string.module_feature_disabled_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.module_feature_disabled_ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }
}
