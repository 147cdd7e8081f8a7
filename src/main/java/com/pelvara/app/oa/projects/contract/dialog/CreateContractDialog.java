/*
 * A popup whose showAtLocation calls the helper's animateIn right after the window appears, so
 * viewHelper must be assigned before any show call.
 */
package com.pelvara.app.oa.projects.contract.dialog;

import android.view.View;
import android.widget.PopupWindow;

import com.pelvara.app.oa.projects.contract.utils.CreateContractViewHelper;

public class CreateContractDialog extends PopupWindow {

    CreateContractViewHelper viewHelper;

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        viewHelper.animateIn();
    }
}
