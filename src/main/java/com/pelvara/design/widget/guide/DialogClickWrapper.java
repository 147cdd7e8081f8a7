/*
 * Click listener that first passes the click to an optional UserGuideDialog listener and then
 * always dismisses the dialog, which must be set before any click.
 */
package com.pelvara.design.widget.guide;

import android.view.View;

class DialogClickWrapper implements View.OnClickListener {
    UserGuideDialog dialog;
    UserGuideDialog.OnClickListener listener;

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        dialog.dismiss();
    }
}
